/*
 * Holds the definition of one factory case in a master-details content tree as a model element
 * bound to a Resource. It keeps lists (actions, action handlers, handler factories, handler
 * filters, child nodes, hints, listeners, sections), two single-element handles (documentation,
 * properties-view contribution) and several text-backed values (id, image, label, property, type,
 * useModelElementImage, and the visible-when class and parameter). Every field starts null and is
 * built only when a getter calls refresh with force=true, which routes to refreshProperty; later
 * refreshes without force update only fields that already exist. Setters normalize the text, write
 * it through the resource binding and refresh again so listeners hear of the change. All of this
 * runs under the lock of root(), and read/write map generic property access onto the typed getters
 * and setters.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.def.internal;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.internal.SapphirePartDefMethods;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeChildDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeFactoryCaseDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsSectionDef;

/**
 * Each property field stays null until first use, and refreshProperty is the only code that
 * assigns it. The lock on root() is held around every getter, setter and refresh, so a field is
 * created once and never swapped while another caller on the same tree is reading it.
 */
public final class MasterDetailsContentNodeFactoryCaseDef extends ModelElement implements IMasterDetailsContentNodeFactoryCaseDef {
    
    /**
     * A null list means it has not been loaded yet. Once refreshProperty creates a list it is kept
     * and refreshed in place, because refreshProperty only assigns a list field while it is still
     * null.
     */
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<IMasterDetailsContentNodeChildDef> childNodes;
    /**
     * A handle for an optional single child element. Like the lists, it is created on first access
     * and afterwards refreshed in place rather than replaced.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    /**
     * On each refresh a new Value is built from the stored text. The previous instance is kept
     * only when the two compare equal, so the identity of this field changes exactly when its
     * content changes.
     */
    private Value<String> id;
    private Value<Function> image;
    private Value<Function> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private ModelElementHandle<IPropertiesViewContributionDef> propertiesViewContribution;
    private Value<String> property;
    private ModelElementList<IMasterDetailsSectionDef> sections;
    /**
     * Stored and refreshed the same way as the plain values; only the wrapper class differs,
     * carrying both a JavaTypeName and a JavaType type parameter.
     */
    private ReferenceValue<JavaTypeName,JavaType> type;
    private Value<Boolean> useModelElementImage;
    private ReferenceValue<JavaTypeName,JavaType> visibleWhenConditionClass;
    private Value<String> visibleWhenConditionParameter;
    
    /**
     * Creates a definition nested under parent through parentProperty. No property is loaded here;
     * the fields stay null until their getters are first called.
     */
    public MasterDetailsContentNodeFactoryCaseDef(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }
    
    /**
     * Creates a definition with no parent and no parent property, bound directly to the given
     * resource.
     */
    public MasterDetailsContentNodeFactoryCaseDef(final Resource resource) {
        super(TYPE, null, null, resource);
    }
    
    public ModelElementList<ISapphireActionDef> getActions() {
        // Locks on the root rather than on this element, so every element of the same tree shares
        // one monitor for lazy creation and refresh.
        synchronized (root()) {
            // On first access force=true is required, because refreshProperty leaves a null list
            // untouched when force is false.
            if (this.actions == null) {
                refresh(PROP_ACTIONS, true);
            }
            // After the forced refresh this field is non-null, and later calls return the same
            // list instance, since refreshProperty never reassigns a loaded list.
            return this.actions;
        }
    }
    
    /**
     * Same lazy pattern as getActions: the list is created by the first forced refresh and reused
     * afterwards.
     */
    public ModelElementList<ISapphireActionHandlerDef> getActionHandlers() {
        synchronized (root()) {
            if (this.actionHandlers == null) {
                refresh(PROP_ACTION_HANDLERS, true);
            }
            return this.actionHandlers;
        }
    }
    
    /**
     * Lazily creates the handler factory list on the first call, then returns the cached instance.
     */
    public ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories() {
        synchronized (root()) {
            if (this.actionHandlerFactories == null) {
                refresh(PROP_ACTION_HANDLER_FACTORIES, true);
            }
            return this.actionHandlerFactories;
        }
    }
    
    /**
     * Lazily creates the handler filter list on the first call, then returns the cached instance.
     */
    public ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters() {
        synchronized (root()) {
            if (this.actionHandlerFilters == null) {
                refresh(PROP_ACTION_HANDLER_FILTERS, true);
            }
            return this.actionHandlerFilters;
        }
    }
    
    /**
     * The child node definitions are loaded on first access through a forced refresh, exactly like
     * the other lists.
     */
    public ModelElementList<IMasterDetailsContentNodeChildDef> getChildNodes() {
        synchronized (root()) {
            if (this.childNodes == null) {
                refresh(PROP_CHILD_NODES, true);
            }
            return this.childNodes;
        }
    }
    
    /**
     * Returns the handle itself, not the element it holds. Callers must go through the handle to
     * reach the documentation element, unlike getPropertiesViewContribution.
     */
    public ModelElementHandle<ISapphireDocumentation> getDocumentation() {
        synchronized (root()) {
            if (this.documentation == null) {
                refresh(PROP_DOCUMENTATION, true);
            }
            return this.documentation;
        }
    }
    
    /**
     * The hints list is loaded lazily. The getHint overloads further down pass this whole element
     * to SapphirePartDefMethods rather than this list.
     */
    public ModelElementList<ISapphireHint> getHints() {
        synchronized (root()) {
            if (this.hints == null) {
                refresh(PROP_HINTS, true);
            }
            return this.hints;
        }
    }
    
    /**
     * Returns the cached Value until a later refresh replaces it with a new instance carrying
     * different content.
     */
    public Value<String> getId() {
        synchronized (root()) {
            if (this.id == null) {
                refresh(PROP_ID, true);
            }
            return this.id;
        }
    }
    
    /**
     * Clears or changes the id. The steps are: normalize the input, make sure the current Value
     * exists, compare, then write and refresh only on a real change.
     */
    public void setId(final String value) {
        synchronized (root()) {
            // An empty string is treated like null, so setId("") clears the property instead of
            // storing empty text.
            String encodedValue = value != null && value.equals("") ? null : value;
            // Converts keyword text into its stored form. refreshProperty applies the inverse,
            // encodeKeywords, when reading the text back.
            encodedValue = PROP_ID.decodeKeywords(encodedValue);
            // Uses the same normalization service that refreshProperty applies on read, so the
            // comparison below compares text in the same form.
            encodedValue = service(PROP_ID, ValueNormalizationService.class).normalize(encodedValue);
            // Forces the Value to exist, so the getText(false) call below cannot dereference null
            // when the setter runs before any getter.
            refresh(PROP_ID, true);
            // Skips the write when the stored text already matches. For example, with stored text
            // "a", calling setId("a") writes nothing and fires no event.
            if (! equal(this.id.getText(false), encodedValue)) {
                // The binding is written first, and the following refresh with force=false then
                // rebuilds the Value from what was stored and notifies listeners.
                resource().binding(PROP_ID).write(encodedValue);
                refresh(PROP_ID, false);
            }
        }
    }
    
    /**
     * The image is kept as text and exposed as a Value typed to Function. It is loaded on first
     * access.
     */
    public Value<Function> getImage() {
        synchronized (root()) {
            if (this.image == null) {
                refresh(PROP_IMAGE, true);
            }
            return this.image;
        }
    }
    
    /**
     * Follows the same pipeline as setId: "" becomes null, then keywords are decoded, the text is
     * normalized, compared with the current text, and written only if it differs.
     */
    public void setImage(final String value) {
        synchronized (root()) {
            String encodedValue = value != null && value.equals("") ? null : value;
            encodedValue = PROP_IMAGE.decodeKeywords(encodedValue);
            encodedValue = service(PROP_IMAGE, ValueNormalizationService.class).normalize(encodedValue);
            refresh(PROP_IMAGE, true);
            if (! equal(this.image.getText(false), encodedValue)) {
                resource().binding(PROP_IMAGE).write(encodedValue);
                refresh(PROP_IMAGE, false);
            }
        }
    }
    
    /**
     * Serializes the function to text with the ValueSerializationService, then takes the string
     * path. A null function skips the service and clears the image.
     */
    public void setImage(final Function value) {
        setImage(value != null ? service(PROP_IMAGE, ValueSerializationService.class).encode(value) : null);
    }
    
    /**
     * Returns the label Value, loading it on first access like the other values.
     */
    public Value<Function> getLabel() {
        synchronized (root()) {
            if (this.label == null) {
                refresh(PROP_LABEL, true);
            }
            return this.label;
        }
    }
    
    /**
     * Writes the label text only if its normalized form differs from the current text. An empty
     * string clears the label.
     */
    public void setLabel(final String value) {
        synchronized (root()) {
            String encodedValue = value != null && value.equals("") ? null : value;
            encodedValue = PROP_LABEL.decodeKeywords(encodedValue);
            encodedValue = service(PROP_LABEL, ValueNormalizationService.class).normalize(encodedValue);
            refresh(PROP_LABEL, true);
            if (! equal(this.label.getText(false), encodedValue)) {
                resource().binding(PROP_LABEL).write(encodedValue);
                refresh(PROP_LABEL, false);
            }
        }
    }
    
    /**
     * Encodes the Function to text before delegating, so the string setter alone decides whether
     * anything is written.
     */
    public void setLabel(final Function value) {
        setLabel(value != null ? service(PROP_LABEL, ValueSerializationService.class).encode(value) : null);
    }
    
    /**
     * Part listener definitions are loaded lazily, like the other lists.
     */
    public ModelElementList<ISapphirePartListenerDef> getListeners() {
        synchronized (root()) {
            if (this.listeners == null) {
                refresh(PROP_LISTENERS, true);
            }
            return this.listeners;
        }
    }
    
    /**
     * Creates the handle on first access but, unlike getDocumentation, returns the element held by
     * the handle rather than the handle.
     */
    public IPropertiesViewContributionDef getPropertiesViewContribution() {
        synchronized (root()) {
            if (this.propertiesViewContribution == null) {
                refresh(PROP_PROPERTIES_VIEW_CONTRIBUTION, true);
            }
            return this.propertiesViewContribution.element();
        }
    }
    
    /**
     * The property value is loaded on first access and cached afterwards.
     */
    public Value<String> getProperty() {
        synchronized (root()) {
            if (this.property == null) {
                refresh(PROP_PROPERTY, true);
            }
            return this.property;
        }
    }
    
    /**
     * Uses the same normalize, compare and write sequence as the other string setters. Passing ""
     * or null clears the value.
     */
    public void setProperty(final String value) {
        synchronized (root()) {
            String encodedValue = value != null && value.equals("") ? null : value;
            encodedValue = PROP_PROPERTY.decodeKeywords(encodedValue);
            encodedValue = service(PROP_PROPERTY, ValueNormalizationService.class).normalize(encodedValue);
            refresh(PROP_PROPERTY, true);
            if (! equal(this.property.getText(false), encodedValue)) {
                resource().binding(PROP_PROPERTY).write(encodedValue);
                refresh(PROP_PROPERTY, false);
            }
        }
    }
    
    /**
     * The section definitions are loaded lazily on the first call.
     */
    public ModelElementList<IMasterDetailsSectionDef> getSections() {
        synchronized (root()) {
            if (this.sections == null) {
                refresh(PROP_SECTIONS, true);
            }
            return this.sections;
        }
    }
    
    /**
     * Returns the type reference as a ReferenceValue, loading it from the resource on first
     * access.
     */
    public ReferenceValue<JavaTypeName,JavaType> getType() {
        synchronized (root()) {
            if (this.type == null) {
                refresh(PROP_TYPE, true);
            }
            return this.type;
        }
    }
    
    /**
     * The type name arrives as text and goes through keyword decoding and normalization before it
     * is compared and written.
     */
    public void setType(final String value) {
        synchronized (root()) {
            String encodedValue = value != null && value.equals("") ? null : value;
            encodedValue = PROP_TYPE.decodeKeywords(encodedValue);
            encodedValue = service(PROP_TYPE, ValueNormalizationService.class).normalize(encodedValue);
            refresh(PROP_TYPE, true);
            if (! equal(this.type.getText(false), encodedValue)) {
                resource().binding(PROP_TYPE).write(encodedValue);
                refresh(PROP_TYPE, false);
            }
        }
    }
    
    /**
     * Encodes the JavaTypeName to text with the ValueSerializationService. A null name clears the
     * type without consulting the service.
     */
    public void setType(final JavaTypeName value) {
        setType(value != null ? service(PROP_TYPE, ValueSerializationService.class).encode(value) : null);
    }
    
    /**
     * The boolean flag is stored as text and exposed as Value<Boolean>. It is loaded on first
     * access.
     */
    public Value<Boolean> getUseModelElementImage() {
        synchronized (root()) {
            if (this.useModelElementImage == null) {
                refresh(PROP_USE_MODEL_ELEMENT_IMAGE, true);
            }
            return this.useModelElementImage;
        }
    }
    
    /**
     * Only text that differs from the current text after normalization reaches the binding. An
     * empty string clears the flag.
     */
    public void setUseModelElementImage(final String value) {
        synchronized (root()) {
            String encodedValue = value != null && value.equals("") ? null : value;
            encodedValue = PROP_USE_MODEL_ELEMENT_IMAGE.decodeKeywords(encodedValue);
            encodedValue = service(PROP_USE_MODEL_ELEMENT_IMAGE, ValueNormalizationService.class).normalize(encodedValue);
            refresh(PROP_USE_MODEL_ELEMENT_IMAGE, true);
            if (! equal(this.useModelElementImage.getText(false), encodedValue)) {
                resource().binding(PROP_USE_MODEL_ELEMENT_IMAGE).write(encodedValue);
                refresh(PROP_USE_MODEL_ELEMENT_IMAGE, false);
            }
        }
    }
    
    /**
     * For example, Boolean.TRUE is encoded to its text form by the serialization service and then
     * normalized and compared in the string setter. null clears the flag.
     */
    public void setUseModelElementImage(final Boolean value) {
        setUseModelElementImage(value != null ? service(PROP_USE_MODEL_ELEMENT_IMAGE, ValueSerializationService.class).encode(value) : null);
    }
    
    /**
     * Returns the visible-when class reference, loading it lazily like getType.
     */
    public ReferenceValue<JavaTypeName,JavaType> getVisibleWhenConditionClass() {
        synchronized (root()) {
            if (this.visibleWhenConditionClass == null) {
                refresh(PROP_VISIBLE_WHEN_CONDITION_CLASS, true);
            }
            return this.visibleWhenConditionClass;
        }
    }
    
    /**
     * The class name text is decoded, normalized and compared before it is written. An unchanged
     * name causes no write and no event.
     */
    public void setVisibleWhenConditionClass(final String value) {
        synchronized (root()) {
            String encodedValue = value != null && value.equals("") ? null : value;
            encodedValue = PROP_VISIBLE_WHEN_CONDITION_CLASS.decodeKeywords(encodedValue);
            encodedValue = service(PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueNormalizationService.class).normalize(encodedValue);
            refresh(PROP_VISIBLE_WHEN_CONDITION_CLASS, true);
            if (! equal(this.visibleWhenConditionClass.getText(false), encodedValue)) {
                resource().binding(PROP_VISIBLE_WHEN_CONDITION_CLASS).write(encodedValue);
                refresh(PROP_VISIBLE_WHEN_CONDITION_CLASS, false);
            }
        }
    }
    
    /**
     * Encodes the JavaTypeName to text before delegating. null clears the property.
     */
    public void setVisibleWhenConditionClass(final JavaTypeName value) {
        setVisibleWhenConditionClass(value != null ? service(PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueSerializationService.class).encode(value) : null);
    }
    
    /**
     * The visible-when parameter is loaded lazily and cached.
     */
    public Value<String> getVisibleWhenConditionParameter() {
        synchronized (root()) {
            if (this.visibleWhenConditionParameter == null) {
                refresh(PROP_VISIBLE_WHEN_CONDITION_PARAMETER, true);
            }
            return this.visibleWhenConditionParameter;
        }
    }
    
    /**
     * Same string pipeline as the other setters: "" becomes null, keywords are decoded, the text
     * is normalized, and it is written only on a change.
     */
    public void setVisibleWhenConditionParameter(final String value) {
        synchronized (root()) {
            String encodedValue = value != null && value.equals("") ? null : value;
            encodedValue = PROP_VISIBLE_WHEN_CONDITION_PARAMETER.decodeKeywords(encodedValue);
            encodedValue = service(PROP_VISIBLE_WHEN_CONDITION_PARAMETER, ValueNormalizationService.class).normalize(encodedValue);
            refresh(PROP_VISIBLE_WHEN_CONDITION_PARAMETER, true);
            if (! equal(this.visibleWhenConditionParameter.getText(false), encodedValue)) {
                resource().binding(PROP_VISIBLE_WHEN_CONDITION_PARAMETER).write(encodedValue);
                refresh(PROP_VISIBLE_WHEN_CONDITION_PARAMETER, false);
            }
        }
    }
    
    /**
     * Hint lookup is done by SapphirePartDefMethods with this element as the source. The root lock
     * keeps the lookup consistent with concurrent refreshes of the same tree.
     */
    public String getHint(final String name) {
        synchronized (root()) {
            return SapphirePartDefMethods.getHint(this, name);
        }
    }
    
    /**
     * Same lookup, with a fallback string passed to the delegate for when no hint matches.
     */
    public String getHint(final String name, final String defaultValue) {
        synchronized (root()) {
            return SapphirePartDefMethods.getHint(this, name, defaultValue);
        }
    }
    
    /**
     * The boolean overload leaves conversion of the hint text and the use of the default to the
     * delegate.
     */
    public boolean getHint(final String name, final boolean defaultValue) {
        synchronized (root()) {
            return SapphirePartDefMethods.getHint(this, name, defaultValue);
        }
    }
    
    /**
     * The int overload returns a primitive, so the conversion and any fallback to defaultValue
     * happen inside SapphirePartDefMethods.
     */
    public int getHint(final String name, final int defaultValue) {
        synchronized (root()) {
            return SapphirePartDefMethods.getHint(this, name, defaultValue);
        }
    }
    
    /**
     * Re-reads one property from the resource. With force=true it creates the field if it is
     * missing; with force=false it only updates fields that are already loaded. Listeners are
     * notified only for fields that existed before this call.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void refreshProperty(final ModelProperty property, final boolean force) {
        synchronized (root()) {
            // The refined property is compared by identity against the constants. A property
            // matching none of them falls through every branch and nothing happens.
            final ModelProperty prop = property.refine(this);

             // List pattern. A missing list is created and bound on force. An existing list
             // refreshes itself, and an extra event is sent only for enablement changes the list
             // did not already report.
             if (prop == PROP_ACTIONS) {
                if (this.actions == null) {
                    // Without force an unloaded list stays unloaded, so refreshes caused by
                    // resource changes never load properties that nobody has read.
                    if (force) {
                        this.actions = new ModelElementList<ISapphireActionDef>(this, PROP_ACTIONS);
                        final ListBindingImpl binding = resource().binding(PROP_ACTIONS);
                        this.actions.init(binding);
                        // Enablement is computed on creation, but no event is fired, because no
                        // caller could have seen the list before this point.
                        refreshPropertyEnablement(PROP_ACTIONS);
                    }
                }
                else {
                    // Enablement is recomputed before the list refresh so its result is available
                    // for the decision below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTIONS);
                    // The list's own refresh returns whether it already notified listeners about
                    // content changes.
                    final boolean notified = this.actions.refresh();
                    // Fires an event for enablement alone only when the list stayed silent. A
                    // change in both content and enablement therefore produces a single
                    // notification, not two.
                    if (! notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_ACTIONS, enablementRefreshResult);
                    }
                }
            }
            else if (prop == PROP_ACTION_HANDLERS) {
                if (this.actionHandlers == null) {
                    if (force) {
                        // Created only on the forced path, so this assignment runs at most once
                        // per element.
                        this.actionHandlers = new ModelElementList<ISapphireActionHandlerDef>(this, PROP_ACTION_HANDLERS);
                        final ListBindingImpl binding = resource().binding(PROP_ACTION_HANDLERS);
                        this.actionHandlers.init(binding);
                        refreshPropertyEnablement(PROP_ACTION_HANDLERS);
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_HANDLERS);
                    // The existing list is refreshed in place; the field keeps the same instance.
                    final boolean notified = this.actionHandlers.refresh();
                    if (! notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_ACTION_HANDLERS, enablementRefreshResult);
                    }
                }
            }
            else if (prop == PROP_ACTION_HANDLER_FACTORIES) {
                if (this.actionHandlerFactories == null) {
                    if (force) {
                        // The factory list is bound to its resource binding at creation and reused
                        // on all later refreshes.
                        this.actionHandlerFactories = new ModelElementList<ISapphireActionHandlerFactoryDef>(this, PROP_ACTION_HANDLER_FACTORIES);
                        final ListBindingImpl binding = resource().binding(PROP_ACTION_HANDLER_FACTORIES);
                        this.actionHandlerFactories.init(binding);
                        refreshPropertyEnablement(PROP_ACTION_HANDLER_FACTORIES);
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_HANDLER_FACTORIES);
                    final boolean notified = this.actionHandlerFactories.refresh();
                    if (! notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult);
                    }
                }
            }
            else if (prop == PROP_ACTION_HANDLER_FILTERS) {
                if (this.actionHandlerFilters == null) {
                    if (force) {
                        // The filter list is built and bound here only when it was still null and
                        // force was set.
                        this.actionHandlerFilters = new ModelElementList<ISapphireActionHandlerFilterDef>(this, PROP_ACTION_HANDLER_FILTERS);
                        final ListBindingImpl binding = resource().binding(PROP_ACTION_HANDLER_FILTERS);
                        this.actionHandlerFilters.init(binding);
                        refreshPropertyEnablement(PROP_ACTION_HANDLER_FILTERS);
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_HANDLER_FILTERS);
                    final boolean notified = this.actionHandlerFilters.refresh();
                    if (! notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult);
                    }
                }
            }
            else if (prop == PROP_CHILD_NODES) {
                if (this.childNodes == null) {
                    if (force) {
                        // The child node list is bound once; later refreshes go through the else
                        // branch.
                        this.childNodes = new ModelElementList<IMasterDetailsContentNodeChildDef>(this, PROP_CHILD_NODES);
                        final ListBindingImpl binding = resource().binding(PROP_CHILD_NODES);
                        this.childNodes.init(binding);
                        refreshPropertyEnablement(PROP_CHILD_NODES);
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CHILD_NODES);
                    final boolean notified = this.childNodes.refresh();
                    if (! notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_CHILD_NODES, enablementRefreshResult);
                    }
                }
            }
            else if (prop == PROP_DOCUMENTATION) {
                // Handle pattern. It mirrors the list branches, except that init takes no binding
                // argument.
                if (this.documentation == null) {
                    if (force) {
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>(this, PROP_DOCUMENTATION);
                        this.documentation.init();
                        refreshPropertyEnablement(PROP_DOCUMENTATION);
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DOCUMENTATION);
                    // The handle reports whether it already notified listeners, which decides
                    // whether an enablement-only event is needed below.
                    final boolean notified = this.documentation.refresh();
                    if (! notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_DOCUMENTATION, enablementRefreshResult);
                    }
                }
            }
            else if (prop == PROP_HINTS) {
                if (this.hints == null) {
                    if (force) {
                        // The hints list is created and bound on first forced refresh.
                        this.hints = new ModelElementList<ISapphireHint>(this, PROP_HINTS);
                        final ListBindingImpl binding = resource().binding(PROP_HINTS);
                        this.hints.init(binding);
                        refreshPropertyEnablement(PROP_HINTS);
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_HINTS);
                    final boolean notified = this.hints.refresh();
                    if (! notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_HINTS, enablementRefreshResult);
                    }
                }
            }
            else if (prop == PROP_ID) {
                // Value pattern. A loaded value is rebuilt on every refresh, while an unloaded
                // value is built only when forced.
                if (this.id != null || force) {
                    final Value<String> oldValue = this.id;
                    // Reads the raw stored text, a String or null.
                    final String val = resource().binding(PROP_ID).read();
                    // Applies encodeKeywords and then normalization, the reverse order of the
                    // setter's decode then normalize, so stored text and Value text correspond.
                    this.id = new Value<String>(this, PROP_ID, service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                    // On first load there is no previous value, so no event is fired.
                    if (oldValue != null) {
                        // When the content is equal, the old instance is restored, so holders of
                        // the previous Value still see the current object and the identity check
                        // below reports no change.
                        if (this.id.equals(oldValue)) {
                            this.id = oldValue;
                        }
                        // Example: text unchanged and enablement unchanged means the same instance
                        // and no event. Text changed from "a" to "b" means a new instance and one
                        // event.
                        if (this.id != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (prop == PROP_IMAGE) {
                // The image value is rebuilt only if it was already loaded or the caller forced
                // it.
                if (this.image != null || force) {
                    final Value<Function> oldValue = this.image;
                    final String val = resource().binding(PROP_IMAGE).read();
                    this.image = new Value<Function>(this, PROP_IMAGE, service(PROP_IMAGE, ValueNormalizationService.class).normalize(PROP_IMAGE.encodeKeywords(val)));
                    this.image.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_IMAGE);
                    if (oldValue != null) {
                        // Equal content keeps the old Value<Function> instance, so unchanged text
                        // never produces an image event.
                        if (this.image.equals(oldValue)) {
                            this.image = oldValue;
                        }
                        if (this.image != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_IMAGE, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (prop == PROP_LABEL) {
                // The label follows the same rebuild, compare and notify steps as id and image.
                if (this.label != null || force) {
                    final Value<Function> oldValue = this.label;
                    final String val = resource().binding(PROP_LABEL).read();
                    this.label = new Value<Function>(this, PROP_LABEL, service(PROP_LABEL, ValueNormalizationService.class).normalize(PROP_LABEL.encodeKeywords(val)));
                    this.label.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LABEL);
                    if (oldValue != null) {
                        if (this.label.equals(oldValue)) {
                            this.label = oldValue;
                        }
                        if (this.label != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_LABEL, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (prop == PROP_LISTENERS) {
                if (this.listeners == null) {
                    if (force) {
                        // The listeners list is created only on the forced path and then refreshed
                        // in place.
                        this.listeners = new ModelElementList<ISapphirePartListenerDef>(this, PROP_LISTENERS);
                        final ListBindingImpl binding = resource().binding(PROP_LISTENERS);
                        this.listeners.init(binding);
                        refreshPropertyEnablement(PROP_LISTENERS);
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LISTENERS);
                    final boolean notified = this.listeners.refresh();
                    if (! notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_LISTENERS, enablementRefreshResult);
                    }
                }
            }
            else if (prop == PROP_PROPERTIES_VIEW_CONTRIBUTION) {
                // The properties-view contribution handle is created once and then refreshed; its
                // element is what the getter returns.
                if (this.propertiesViewContribution == null) {
                    if (force) {
                        this.propertiesViewContribution = new ModelElementHandle<IPropertiesViewContributionDef>(this, PROP_PROPERTIES_VIEW_CONTRIBUTION);
                        this.propertiesViewContribution.init();
                        refreshPropertyEnablement(PROP_PROPERTIES_VIEW_CONTRIBUTION);
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_PROPERTIES_VIEW_CONTRIBUTION);
                    final boolean notified = this.propertiesViewContribution.refresh();
                    if (! notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_PROPERTIES_VIEW_CONTRIBUTION, enablementRefreshResult);
                    }
                }
            }
            else if (prop == PROP_PROPERTY) {
                // The property value is rebuilt from binding text when it is loaded or forced.
                if (this.property != null || force) {
                    final Value<String> oldValue = this.property;
                    final String val = resource().binding(PROP_PROPERTY).read();
                    this.property = new Value<String>(this, PROP_PROPERTY, service(PROP_PROPERTY, ValueNormalizationService.class).normalize(PROP_PROPERTY.encodeKeywords(val)));
                    this.property.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_PROPERTY);
                    if (oldValue != null) {
                        if (this.property.equals(oldValue)) {
                            this.property = oldValue;
                        }
                        // Notifies if either the Value instance changed, meaning different
                        // content, or its enablement changed.
                        if (this.property != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_PROPERTY, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (prop == PROP_SECTIONS) {
                if (this.sections == null) {
                    if (force) {
                        // The sections list is created and bound only on a forced first load.
                        this.sections = new ModelElementList<IMasterDetailsSectionDef>(this, PROP_SECTIONS);
                        final ListBindingImpl binding = resource().binding(PROP_SECTIONS);
                        this.sections.init(binding);
                        refreshPropertyEnablement(PROP_SECTIONS);
                    }
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SECTIONS);
                    final boolean notified = this.sections.refresh();
                    if (! notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_SECTIONS, enablementRefreshResult);
                    }
                }
            }
            else if (prop == PROP_TYPE) {
                // The type reference is rebuilt from the stored name text. When the rebuilt
                // reference equals the previous one, the previous instance is kept.
                if (this.type != null || force) {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.type;
                    final String val = resource().binding(PROP_TYPE).read();
                    this.type = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_TYPE, service(PROP_TYPE, ValueNormalizationService.class).normalize(PROP_TYPE.encodeKeywords(val)));
                    this.type.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TYPE);
                    if (oldValue != null) {
                        if (this.type.equals(oldValue)) {
                            this.type = oldValue;
                        }
                        // An unchanged type name with unchanged enablement fires nothing.
                        if (this.type != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_TYPE, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (prop == PROP_USE_MODEL_ELEMENT_IMAGE) {
                // The boolean flag is rebuilt from text like any other value; conversion to
                // Boolean is left to the Value.
                if (this.useModelElementImage != null || force) {
                    final Value<Boolean> oldValue = this.useModelElementImage;
                    final String val = resource().binding(PROP_USE_MODEL_ELEMENT_IMAGE).read();
                    this.useModelElementImage = new Value<Boolean>(this, PROP_USE_MODEL_ELEMENT_IMAGE, service(PROP_USE_MODEL_ELEMENT_IMAGE, ValueNormalizationService.class).normalize(PROP_USE_MODEL_ELEMENT_IMAGE.encodeKeywords(val)));
                    this.useModelElementImage.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_USE_MODEL_ELEMENT_IMAGE);
                    if (oldValue != null) {
                        if (this.useModelElementImage.equals(oldValue)) {
                            this.useModelElementImage = oldValue;
                        }
                        if (this.useModelElementImage != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_USE_MODEL_ELEMENT_IMAGE, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (prop == PROP_VISIBLE_WHEN_CONDITION_CLASS) {
                // The visible-when class reference is refreshed with the same equality-preserving
                // swap as the type.
                if (this.visibleWhenConditionClass != null || force) {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.visibleWhenConditionClass;
                    final String val = resource().binding(PROP_VISIBLE_WHEN_CONDITION_CLASS).read();
                    this.visibleWhenConditionClass = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_VISIBLE_WHEN_CONDITION_CLASS, service(PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueNormalizationService.class).normalize(PROP_VISIBLE_WHEN_CONDITION_CLASS.encodeKeywords(val)));
                    this.visibleWhenConditionClass.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_VISIBLE_WHEN_CONDITION_CLASS);
                    if (oldValue != null) {
                        if (this.visibleWhenConditionClass.equals(oldValue)) {
                            this.visibleWhenConditionClass = oldValue;
                        }
                        if (this.visibleWhenConditionClass != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_VISIBLE_WHEN_CONDITION_CLASS, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (prop == PROP_VISIBLE_WHEN_CONDITION_PARAMETER) {
                // The parameter is rebuilt only if already loaded or forced, and the old instance
                // is kept when content is equal.
                if (this.visibleWhenConditionParameter != null || force) {
                    final Value<String> oldValue = this.visibleWhenConditionParameter;
                    final String val = resource().binding(PROP_VISIBLE_WHEN_CONDITION_PARAMETER).read();
                    this.visibleWhenConditionParameter = new Value<String>(this, PROP_VISIBLE_WHEN_CONDITION_PARAMETER, service(PROP_VISIBLE_WHEN_CONDITION_PARAMETER, ValueNormalizationService.class).normalize(PROP_VISIBLE_WHEN_CONDITION_PARAMETER.encodeKeywords(val)));
                    this.visibleWhenConditionParameter.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_VISIBLE_WHEN_CONDITION_PARAMETER);
                    if (oldValue != null) {
                        if (this.visibleWhenConditionParameter.equals(oldValue)) {
                            this.visibleWhenConditionParameter = oldValue;
                        }
                        if (this.visibleWhenConditionParameter != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_VISIBLE_WHEN_CONDITION_PARAMETER, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Gives generic access by property. Each branch calls the typed getter, so lazy loading and
     * the root lock apply exactly as for direct calls.
     */
    public Object read(final ModelProperty property) {
        final ModelProperty prop = property.refine(this);

        // This method takes no lock itself; each getter acquires the root lock on its own.
        if (prop == PROP_ACTIONS) {
            return getActions();
        }
        else if (prop == PROP_ACTION_HANDLERS) {
            return getActionHandlers();
        }
        else if (prop == PROP_ACTION_HANDLER_FACTORIES) {
            return getActionHandlerFactories();
        }
        else if (prop == PROP_ACTION_HANDLER_FILTERS) {
            return getActionHandlerFilters();
        }
        else if (prop == PROP_CHILD_NODES) {
            return getChildNodes();
        }
        else if (prop == PROP_DOCUMENTATION) {
            return getDocumentation();
        }
        else if (prop == PROP_HINTS) {
            return getHints();
        }
        else if (prop == PROP_ID) {
            return getId();
        }
        else if (prop == PROP_IMAGE) {
            return getImage();
        }
        else if (prop == PROP_LABEL) {
            return getLabel();
        }
        else if (prop == PROP_LISTENERS) {
            return getListeners();
        }
        else if (prop == PROP_PROPERTIES_VIEW_CONTRIBUTION) {
            // Yields the contribution element rather than its handle, unlike the documentation
            // branch, which returns the handle.
            return getPropertiesViewContribution();
        }
        else if (prop == PROP_PROPERTY) {
            return getProperty();
        }
        else if (prop == PROP_SECTIONS) {
            return getSections();
        }
        else if (prop == PROP_TYPE) {
            return getType();
        }
        else if (prop == PROP_USE_MODEL_ELEMENT_IMAGE) {
            return getUseModelElementImage();
        }
        else if (prop == PROP_VISIBLE_WHEN_CONDITION_CLASS) {
            return getVisibleWhenConditionClass();
        }
        else if (prop == PROP_VISIBLE_WHEN_CONDITION_PARAMETER) {
            return getVisibleWhenConditionParameter();
        }
        else {
            // Properties not declared on this type are handed to the superclass.
            return super.read(prop);
        }
    }
    
    /**
     * Generic write path for value properties only. Lists and element handles have no branch here
     * and go to super.write.
     */
    public void write(final ValueProperty property, final Object value) {
        // The cast relies on refine returning a ValueProperty when given one.
        final ValueProperty prop = (ValueProperty) property.refine(this);

        if (prop == PROP_ID) {
            // The id takes text only. A value that is neither String nor null would fail the cast.
            setId((String) value);
        }
        else if (prop == PROP_IMAGE) {
            // Any non-String value, including null, goes to the typed overload. null passes
            // through it unchanged and clears the image, while a Function is serialized first.
            if (! (value instanceof String)) {
                setImage((Function) value);
            }
            else {
                setImage((String) value);
            }
        }
        else if (prop == PROP_LABEL) {
            // The label accepts either text or a Function; null is routed to the Function overload
            // and clears the label.
            if (! (value instanceof String)) {
                setLabel((Function) value);
            }
            else {
                setLabel((String) value);
            }
        }
        else if (prop == PROP_PROPERTY) {
            // The property takes text only and is cast directly.
            setProperty((String) value);
        }
        else if (prop == PROP_TYPE) {
            // A JavaTypeName is encoded through the typed overload, and a String goes straight to
            // the text setter.
            if (! (value instanceof String)) {
                setType((JavaTypeName) value);
            }
            else {
                setType((String) value);
            }
        }
        else if (prop == PROP_USE_MODEL_ELEMENT_IMAGE) {
            // For example, Boolean.FALSE goes to the Boolean overload, while the text form goes to
            // the string setter, and both end in the same compare and write.
            if (! (value instanceof String)) {
                setUseModelElementImage((Boolean) value);
            }
            else {
                setUseModelElementImage((String) value);
            }
        }
        else if (prop == PROP_VISIBLE_WHEN_CONDITION_CLASS) {
            // The visible-when class accepts a JavaTypeName or its text; null clears it through
            // the typed overload.
            if (! (value instanceof String)) {
                setVisibleWhenConditionClass((JavaTypeName) value);
            }
            else {
                setVisibleWhenConditionClass((String) value);
            }
        }
        else if (prop == PROP_VISIBLE_WHEN_CONDITION_PARAMETER) {
            // The parameter takes text only.
            setVisibleWhenConditionParameter((String) value);
        }
        else {
            // Value properties not declared on this type are written by the superclass.
            super.write(prop, value);
        }
    }
    
}
