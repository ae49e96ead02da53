/*
 * Implements a model element with three string value properties: description, id and part type.
 * Each property's current value is cached in a Value field and kept in step with the backing
 * resource binding. Getters fill the cache on first use through a forced refresh. Setters clean up
 * the input, compare it with the cached text, and write to the binding only when it differs.
 * refreshProperty rebuilds a cached Value from the binding and broadcasts initialization, content,
 * validation and enablement events. Every accessor locks root(), so one monitor guards the whole
 * element tree.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.ui.def.PresentationStyleDef;

public final class PresentationStyleDefImpl extends ModelElement implements PresentationStyleDef {

    /**
     * Each cached Value stays null until its first read or forced refresh. refreshProperty treats
     * null as "not loaded yet": it skips unforced refreshes and reports initialization instead of
     * change.
     */
    private Value<String> pDescription;
    private Value<String> pId;
    private Value<String> pPartType;

    /**
     * Builds a child element held by parentProperty of parent, backed by the given resource.
     */
    public PresentationStyleDefImpl(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Builds a root element with no parent, so root() resolves to this instance.
     */
    public PresentationStyleDefImpl(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    /**
     * Loads the value lazily; later calls return the cached instance until a refresh replaces it.
     */
    public Value<String> getDescription() {
        synchronized (root()) {
            if(pDescription == null) {
                refresh(PROP_DESCRIPTION, true);
            }
            return pDescription;
        }
    }

    /**
     * Both "" and null mean an absent value, so the empty string is turned into null before any
     * comparison. For example, setDescription("") against a stored null text writes nothing and
     * fires no events.
     */
    public void setDescription(String value) {
        synchronized (root()) {
            if(value != null && value.equals("")) {
                value = null;
            }
            // Decoding and then normalizing puts the input in the same form as the stored text, so
            // the equality check below compares like with like.
            value = PROP_DESCRIPTION.decodeKeywords(value);
            value = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);
            // The forced refresh loads pDescription if it is still null and syncs it with the
            // resource. This keeps the getText call below from dereferencing null or comparing
            // against stale data.
            refresh(PROP_DESCRIPTION, true);
            if(!equal(pDescription.getText(false), value)) {
                // The write happens only on a real change, so an unchanged value causes no
                // resource write and no events. The refresh after it rebuilds the Value and
                // broadcasts what changed.
                resource().binding(PROP_DESCRIPTION).write(value);
                refresh(PROP_DESCRIPTION, false);
            }
        }
    }

    /**
     * Same lazy loading as getDescription, applied to the id property.
     */
    public Value<String> getId() {
        synchronized (root()) {
            if(pId == null) {
                refresh(PROP_ID, true);
            }
            return pId;
        }
    }

    /**
     * Same sequence as setDescription: empty becomes null, then decode, normalize, forced refresh,
     * and a write only when the text differs.
     */
    public void setId(String value) {
        synchronized (root()) {
            if(value != null && value.equals("")) {
                value = null;
            }
            value = PROP_ID.decodeKeywords(value);
            value = service(PROP_ID, ValueNormalizationService.class).normalize(value);
            refresh(PROP_ID, true);
            if(!equal(pId.getText(false), value)) {
                resource().binding(PROP_ID).write(value);
                refresh(PROP_ID, false);
            }
        }
    }

    /**
     * Same lazy loading as getDescription, applied to the part type property.
     */
    public Value<String> getPartType() {
        synchronized (root()) {
            if(pPartType == null) {
                refresh(PROP_PART_TYPE, true);
            }
            return pPartType;
        }
    }

    /**
     * Same sequence as setDescription, applied to the part type binding.
     */
    public void setPartType(String value) {
        synchronized (root()) {
            if(value != null && value.equals("")) {
                value = null;
            }
            value = PROP_PART_TYPE.decodeKeywords(value);
            value = service(PROP_PART_TYPE, ValueNormalizationService.class).normalize(value);
            refresh(PROP_PART_TYPE, true);
            if(!equal(pPartType.getText(false), value)) {
                resource().binding(PROP_PART_TYPE).write(value);
                refresh(PROP_PART_TYPE, false);
            }
        }
    }

    /**
     * Rebuilds the cached Value for one property from the resource and reports the differences as
     * events. A property that has never been loaded is refreshed only when force is true.
     */
    protected void refreshProperty(ModelProperty property, boolean force) {
        synchronized (root()) {
            // refine swaps in this element's own variant of the property, which the identity
            // checks (==) below depend on.
            property = property.refine(this);
            if(property == PROP_DESCRIPTION) {
                if(pDescription != null || force) {
                    final Value<String> oldValue = pDescription;
                    final String val = resource().binding(PROP_DESCRIPTION).read();
                    // The raw binding text is keyword-encoded first and then normalized, mirroring
                    // the setter's decode-then-normalize steps.
                    this.pDescription = new Value(this, PROP_DESCRIPTION, service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                    this.pDescription.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
                    // The first load broadcasts only an initialization event. No content,
                    // validation or enablement events fire at that point, even if enablement
                    // changed.
                    if(oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_DESCRIPTION));
                    }
                    else {
                        // When the new Value equals the old one, the old instance is kept, so
                        // holders of the earlier reference still see the current object.
                        if(pDescription.equals(oldValue)) {
                            this.pDescription = oldValue;
                        }
                        else {
                            // A content event fires when either the explicit text or the default
                            // text changed.
                            if(!equal(pDescription.getText(false), oldValue.getText(false)) || !equal(pDescription.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_DESCRIPTION));
                            }
                            // The validation event carries both the old and the new results.
                            if(!pDescription.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation()));
                            }
                        }
                        // Enablement is checked apart from content, so an enablement change is
                        // broadcast even when the value itself is equal.
                        if(enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if(property == PROP_ID) {
                // Same refresh logic as the description branch, using pId and the id binding.
                if(pId != null || force) {
                    final Value<String> oldValue = pId;
                    final String val = resource().binding(PROP_ID).read();
                    this.pId = new Value(this, PROP_ID, service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
                    this.pId.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                    if(oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_ID));
                    }
                    else {
                        if(pId.equals(oldValue)) {
                            this.pId = oldValue;
                        }
                        else {
                            if(!equal(pId.getText(false), oldValue.getText(false)) || !equal(pId.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_ID));
                            }
                            if(!pId.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_ID, oldValue.validation(), this.pId.validation()));
                            }
                        }
                        if(enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if(property == PROP_PART_TYPE) {
                // Same refresh logic as the description branch, using pPartType and the part type
                // binding.
                if(pPartType != null || force) {
                    final Value<String> oldValue = pPartType;
                    final String val = resource().binding(PROP_PART_TYPE).read();
                    this.pPartType = new Value(this, PROP_PART_TYPE, service(PROP_PART_TYPE, ValueNormalizationService.class).normalize(PROP_PART_TYPE.encodeKeywords(val)));
                    this.pPartType.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_PART_TYPE);
                    if(oldValue == null) {
                        broadcast(new PropertyInitializationEvent(this, PROP_PART_TYPE));
                    }
                    else {
                        if(pPartType.equals(oldValue)) {
                            this.pPartType = oldValue;
                        }
                        else {
                            if(!equal(pPartType.getText(false), oldValue.getText(false)) || !equal(pPartType.getDefaultText(), oldValue.getDefaultText())) {
                                broadcast(new PropertyContentEvent(this, PROP_PART_TYPE));
                            }
                            if(!pPartType.validation().equals(oldValue.validation())) {
                                broadcast(new PropertyValidationEvent(this, PROP_PART_TYPE, oldValue.validation(), this.pPartType.validation()));
                            }
                        }
                        if(enablementRefreshResult.changed()) {
                            broadcast(new PropertyEnablementEvent(this, PROP_PART_TYPE, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes generic reads of the three properties to their typed getters after refining the
     * property. Any other property goes to the superclass.
     */
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);
        if(property == PROP_DESCRIPTION) {
            return getDescription();
        }
        if(property == PROP_ID) {
            return getId();
        }
        if(property == PROP_PART_TYPE) {
            return getPartType();
        }
        return super.read(property);
    }

    /**
     * Routes generic writes to the typed setters. The value is cast to String, so a non-String
     * argument for these properties throws ClassCastException. Other properties go to the
     * superclass.
     */
    @Override
    public void write(ValueProperty property, Object value) {
        property = (ValueProperty) property.refine(this);
        if(property == PROP_DESCRIPTION) {
            setDescription((String)value);
            return;
        }
        if(property == PROP_ID) {
            setId((String)value);
            return;
        }
        if(property == PROP_PART_TYPE) {
            setPartType((String)value);
            return;
        }
        super.write(property, value);
    }

}
