/*
 * Backs an action handler definition whose property values are stored in a Resource binding and
 * loaded lazily. Each getter locks on root() and, on first use, calls refresh with true so
 * refreshProperty can read the binding, normalize the text and cache a Value, ReferenceValue or
 * ModelElementList in a field. Setters normalize the incoming text, refresh, and write to the
 * binding only when the text differs, then refresh again so the cached value and listeners follow.
 * The generic read and write methods route a refined ModelProperty to these typed accessors, and
 * any other property goes to ModelElement.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.ISapphireActionContext;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionImage;
import org.eclipse.sapphire.ui.def.ISapphireActionLocationHint;
import org.eclipse.sapphire.ui.def.ISapphireParam;

/**
 * <p>
 * Implementation of ISapphireActionHandlerDef.
 * </p>
 * 
 */

public final class SapphireActionHandlerDef extends ModelElement implements ISapphireActionHandlerDef
{
    /**
     * Each value field stays null until its property is first read, and refreshProperty only
     * creates a missing field when allowReentrantRefresh is true. After that, refreshProperty may
     * replace the field with a new wrapper, or keep the old one when it is equal.
     */
    private Value<String> action;
    private ReferenceValue<JavaTypeName,JavaType> conditionClass;
    /**
     * List fields are created once, bound to the resource's ListBindingImpl, and afterwards
     * refreshed in place rather than replaced.
     */
    private ModelElementList<ISapphireActionContext> contexts;
    private Value<String> description;
    private Value<String> id;
    private ModelElementList<ISapphireActionImage> images;
    private ReferenceValue<JavaTypeName,JavaType> implClass;
    private Value<Function> label;
    private ModelElementList<ISapphireActionLocationHint> locationHints;
    private ModelElementList<ISapphireParam> params;
    
    /**
     * Used when this element sits under a parent particle through parentProperty; all fields start
     * null and load on first access.
     */
    public SapphireActionHandlerDef( final IModelParticle parent,
                                     final ModelProperty parentProperty,
                                     final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent particle or parent property, directly on the given
     * resource.
     */
    public SapphireActionHandlerDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazy getter: a null field means the property was never loaded, so refresh is called with
     * true, which lets refreshProperty create the field. The null check and the load sit under one
     * lock, so two threads sharing root() cannot both see null and load it twice.
     */
    public Value<String> getAction()
    {
        synchronized( root() )
        {
            if(this.action == null)
            {
                refresh(PROP_ACTION, true);
            }

            return this.action;
        }
    }
    
    public void setAction(final String value)
    {
        // The whole read-compare-write sequence holds the root lock, so the comparison and the
        // write see the same state.
        synchronized( root() )
        {
            final String oldValue;
            final String newValue;

            // The empty string and null both mean an unset property; "" becomes null before
            // normalizing. Despite its name, oldValue holds the incoming value after that mapping,
            // not the previous one.
            if(value != null && value.equals(""))
            {
                oldValue = null;
            }
            else
            {
                oldValue = value;
            }

            // The incoming text passes through the property's decodeKeywords and then its
            // ValueNormalizationService, the reverse order of the encodeKeywords-then-normalize
            // step in refreshProperty. Both sides therefore compare normalized text.
            final String encodedValue = PROP_ACTION.decodeKeywords(oldValue);
            final ValueNormalizationService normalizationService = service(PROP_ACTION, ValueNormalizationService.class);
            newValue = normalizationService.normalize(encodedValue);

            // Refresh with true first, so this.action is never null here and holds what the
            // binding currently contains before comparing.
            refresh(PROP_ACTION, true);

            // The comparison uses getText(false). Writing only on a difference avoids a binding
            // write and change notification when, for example, setAction("") is called on a
            // property that is already unset.
            if(!equal(this.action.getText(false), newValue))
            {
                resource().binding(PROP_ACTION).write(newValue);
                // Refresh without reentrant loading re-reads the text just written. Because the
                // field now exists, refreshProperty replaces it and notifies listeners of the
                // change.
                refresh(PROP_ACTION, false);
            }
        }
    }
    
    /**
     * Same lazy pattern as getAction, but the cached wrapper is a ReferenceValue that pairs the
     * JavaTypeName text with the JavaType it refers to.
     */
    public ReferenceValue<JavaTypeName,JavaType> getConditionClass()
    {
        synchronized( root() )
        {
            if(this.conditionClass == null)
            {
                refresh(PROP_CONDITION_CLASS, true);
            }

            return this.conditionClass;
        }
    }
    
    /**
     * Same normalize, refresh, compare and conditional write sequence as setAction, applied to the
     * condition class text.
     */
    public void setConditionClass(final String value)
    {
        synchronized( root() )
        {
            final String oldValue;
            final String newValue;

            if(value != null && value.equals(""))
            {
                oldValue = null;
            }
            else
            {
                oldValue = value;
            }

            final String encodedValue = PROP_CONDITION_CLASS.decodeKeywords(oldValue);
            final ValueNormalizationService normalizationService = service(PROP_CONDITION_CLASS, ValueNormalizationService.class);
            newValue = normalizationService.normalize(encodedValue);

            refresh(PROP_CONDITION_CLASS, true);

            if(!equal(this.conditionClass.getText(false), newValue))
            {
                resource().binding(PROP_CONDITION_CLASS).write(newValue);
                refresh(PROP_CONDITION_CLASS, false);
            }
        }
    }
    
    /**
     * Turns a JavaTypeName into text with the property's ValueSerializationService, then uses the
     * String setter, which takes the lock. Null passes through as null and so clears the property.
     */
    public void setConditionClass(final JavaTypeName value)
    {
        setConditionClass((value != null ? service(PROP_CONDITION_CLASS, ValueSerializationService.class).encode(value) : null));
    }
    
    /**
     * Lazy getter for a list. Once created, the same ModelElementList instance is returned on
     * every call, because refreshProperty refreshes it rather than replacing it.
     */
    public ModelElementList<ISapphireActionContext> getContexts()
    {
        synchronized( root() )
        {
            if(this.contexts == null)
            {
                refresh(PROP_CONTEXTS, true);
            }

            return this.contexts;
        }
    }
    
    /**
     * Lazily loads the description the same way as getAction.
     */
    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if(this.description == null)
            {
                refresh(PROP_DESCRIPTION, true);
            }

            return this.description;
        }
    }
    
    /**
     * Same sequence as setAction: "" becomes null, the text is decoded and normalized, and the
     * binding is written only when the current text differs.
     */
    public void setDescription(final String value)
    {
        synchronized( root() )
        {
            final String oldValue;
            final String newValue;

            if(value != null && value.equals(""))
            {
                oldValue = null;
            }
            else
            {
                oldValue = value;
            }

            final String encodedValue = PROP_DESCRIPTION.decodeKeywords(oldValue);
            final ValueNormalizationService normalizationService = service(PROP_DESCRIPTION, ValueNormalizationService.class);
            newValue = normalizationService.normalize(encodedValue);

            refresh(PROP_DESCRIPTION, true);

            if(!equal(this.description.getText(false), newValue))
            {
                resource().binding(PROP_DESCRIPTION).write(newValue);
                refresh(PROP_DESCRIPTION, false);
            }
        }
    }
    
    /**
     * Lazily loads the id the same way as getAction.
     */
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if(this.id == null)
            {
                refresh(PROP_ID, true);
            }

            return this.id;
        }
    }
    
    /**
     * Same conditional write sequence as setAction, applied to the id property.
     */
    public void setId(final String value)
    {
        synchronized( root() )
        {
            final String oldValue;
            final String newValue;

            if(value != null && value.equals(""))
            {
                oldValue = null;
            }
            else
            {
                oldValue = value;
            }

            final String encodedValue = PROP_ID.decodeKeywords(oldValue);
            final ValueNormalizationService normalizationService = service(PROP_ID, ValueNormalizationService.class);
            newValue = normalizationService.normalize(encodedValue);

            refresh(PROP_ID, true);

            if(!equal(this.id.getText(false), newValue))
            {
                resource().binding(PROP_ID).write(newValue);
                refresh(PROP_ID, false);
            }
        }
    }
    
    /**
     * Lazily creates the images list on first access, then always returns that same instance.
     */
    public ModelElementList<ISapphireActionImage> getImages()
    {
        synchronized( root() )
        {
            if(this.images == null)
            {
                refresh(PROP_IMAGES, true);
            }

            return this.images;
        }
    }
    
    /**
     * Lazily loads the implementation class reference the same way as getConditionClass.
     */
    public ReferenceValue<JavaTypeName,JavaType> getImplClass()
    {
        synchronized( root() )
        {
            if(this.implClass == null)
            {
                refresh(PROP_IMPL_CLASS, true);
            }

            return this.implClass;
        }
    }
    
    /**
     * Same conditional write sequence as setAction. Text passed here is stored as-is after
     * normalizing, and the JavaTypeName overload below also ends up here.
     */
    public void setImplClass(final String value)
    {
        synchronized( root() )
        {
            final String oldValue;
            final String newValue;

            if(value != null && value.equals(""))
            {
                oldValue = null;
            }
            else
            {
                oldValue = value;
            }

            final String encodedValue = PROP_IMPL_CLASS.decodeKeywords(oldValue);
            final ValueNormalizationService normalizationService = service(PROP_IMPL_CLASS, ValueNormalizationService.class);
            newValue = normalizationService.normalize(encodedValue);

            refresh(PROP_IMPL_CLASS, true);

            if(!equal(this.implClass.getText(false), newValue))
            {
                resource().binding(PROP_IMPL_CLASS).write(newValue);
                refresh(PROP_IMPL_CLASS, false);
            }
        }
    }
    
    /**
     * Serializes the JavaTypeName to text, or keeps null, and delegates to the String setter.
     */
    public void setImplClass(final JavaTypeName value)
    {
        setImplClass((value != null ? service(PROP_IMPL_CLASS, ValueSerializationService.class).encode(value) : null));
    }
    
    /**
     * The label is cached as a Value of Function, built from the normalized text read from the
     * binding.
     */
    public Value<Function> getLabel()
    {
        synchronized( root() )
        {
            if(this.label == null)
            {
                refresh(PROP_LABEL, true);
            }

            return this.label;
        }
    }
    
    /**
     * Same conditional write sequence as setAction, applied to the label's textual form.
     */
    public void setLabel(final String value)
    {
        synchronized( root() )
        {
            final String oldValue;
            final String newValue;

            if(value != null && value.equals(""))
            {
                oldValue = null;
            }
            else
            {
                oldValue = value;
            }

            final String encodedValue = PROP_LABEL.decodeKeywords(oldValue);
            final ValueNormalizationService normalizationService = service(PROP_LABEL, ValueNormalizationService.class);
            newValue = normalizationService.normalize(encodedValue);

            refresh(PROP_LABEL, true);

            if(!equal(this.label.getText(false), newValue))
            {
                resource().binding(PROP_LABEL).write(newValue);
                refresh(PROP_LABEL, false);
            }
        }
    }
    
    /**
     * Encodes the Function to text with the label's ValueSerializationService, or keeps null, so
     * labels set as objects and as text share one write path.
     */
    public void setLabel(final Function value)
    {
        setLabel((value != null ? service(PROP_LABEL, ValueSerializationService.class).encode(value) : null));
    }
    
    /**
     * Lazily creates the location hints list on first access, then always returns that same
     * instance.
     */
    public ModelElementList<ISapphireActionLocationHint> getLocationHints()
    {
        synchronized( root() )
        {
            if(this.locationHints == null)
            {
                refresh(PROP_LOCATION_HINTS, true);
            }

            return this.locationHints;
        }
    }
    
    /**
     * Lazily creates the params list on first access, then always returns that same instance.
     */
    public ModelElementList<ISapphireParam> getParams()
    {
        synchronized( root() )
        {
            if(this.params == null)
            {
                refresh(PROP_PARAMS, true);
            }

            return this.params;
        }
    }
    
    @Override
    
    public String getParam(String name)
    {
        // Holds the same root lock as the property accessors while the lookup runs in
        // SapphireActionHandlerDefMethods.
        synchronized( root() )
        {
            return SapphireActionHandlerDefMethods.getParam(this, name);
        }
    }
                
    /**
     * Re-reads one property from the resource. For value properties, the rule is: when the field
     * is loaded, or allowReentrantRefresh is true, rebuild the wrapper from the binding and notify
     * listeners only if the content or enablement changed. For list properties, the rule is:
     * create the list once when allowed, otherwise refresh it in place.
     */
    @Override    
    protected void refreshProperty(final ModelProperty property,
                                   final boolean allowReentrantRefresh)
    {
        synchronized( root() )
        {
            final ValueNormalizationService normalizationService;
            final String value;
            
            // Properties are compared by identity after refine(this), so the comparisons in this
            // method and in read and write match the refined constants, not whatever subtype
            // instance was passed in.
            final ModelProperty refinedProperty = property.refine(this);

            if(refinedProperty == PROP_ACTION)
            {
                // An unloaded field is left unloaded unless reentrant loading is allowed. The
                // second refresh in each setter, called with false, therefore only updates
                // properties that someone has already read.
                if(this.action != null || allowReentrantRefresh)
                {
                    final Value<String> oldValue = this.action;
                    value = resource().binding(PROP_ACTION).read();

                    normalizationService = service(PROP_ACTION, ValueNormalizationService.class);
                    // Stored text is passed through encodeKeywords before normalizing, the inverse
                    // of decodeKeywords in setAction. The new wrapper is built before it is
                    // compared with the old one.
                    this.action = new Value<String>(this, PROP_ACTION, normalizationService.normalize(PROP_ACTION.encodeKeywords(value)));
                    this.action.init();
               
                    // Enablement is recalculated on every refresh. Its result can trigger a
                    // notification even when the value itself is unchanged.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION);

                    // A null oldValue means this is the first load, so no listener is notified;
                    // nobody could have seen an earlier value.
                    if(oldValue != null)
                    {
                        // When the new wrapper is equal to the old one, the old instance is kept.
                        // Holders of the old reference stay current, and the identity test below
                        // reads as "content changed".
                        if(this.action.equals(oldValue))
                        {
                            this.action = oldValue;
                        }

                        // Example: the binding still holds the same text but enablement flipped.
                        // The old instance is kept, yet changed() is true, so listeners are still
                        // notified.
                        if(this.action != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_ACTION, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_CONDITION_CLASS)
            {
                // Same rebuild-compare-notify sequence as for the action property, using a
                // ReferenceValue wrapper.
                if(this.conditionClass != null || allowReentrantRefresh)
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.conditionClass;
                    value = resource().binding(PROP_CONDITION_CLASS).read();

                    normalizationService = service(PROP_CONDITION_CLASS, ValueNormalizationService.class);
                    this.conditionClass = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_CONDITION_CLASS, normalizationService.normalize(PROP_CONDITION_CLASS.encodeKeywords(value)));
                    this.conditionClass.init();
               
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CONDITION_CLASS);

                    if(oldValue != null)
                    {
                        if(this.conditionClass.equals(oldValue))
                        {
                            this.conditionClass = oldValue;
                        }

                        if(this.conditionClass != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_CONDITION_CLASS, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_CONTEXTS)
            {
                // A list is created once and initialized with its ListBindingImpl. On that first
                // creation only enablement is computed, and no change is announced.
                if(this.contexts == null)
                {
                    if(allowReentrantRefresh)
                    {
                        this.contexts = new ModelElementList<ISapphireActionContext>(this, PROP_CONTEXTS);
                        final ListBindingImpl binding = resource().binding(PROP_CONTEXTS);
                        this.contexts.init(binding);
 
                        refreshPropertyEnablement(PROP_CONTEXTS);
                    }
                }
                else
                {
                    // Enablement is refreshed before the list, so both results are ready for the
                    // decision below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CONTEXTS);
                    final boolean notified = this.contexts.refresh();

                    // refresh() on the list reports whether it already notified listeners. A
                    // separate notification is sent only for an enablement change the list did not
                    // cover, which avoids announcing the same change twice.
                    if(!notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_CONTEXTS, enablementRefreshResult);
                    }
                }
            }
            else if(refinedProperty == PROP_DESCRIPTION)
            {
                // Same rebuild-compare-notify sequence as for the action property, applied to the
                // description.
                if(this.description != null || allowReentrantRefresh)
                {
                    final Value<String> oldValue = this.description;
                    value = resource().binding(PROP_DESCRIPTION).read();

                    normalizationService = service(PROP_DESCRIPTION, ValueNormalizationService.class);
                    this.description = new Value<String>(this, PROP_DESCRIPTION, normalizationService.normalize(PROP_DESCRIPTION.encodeKeywords(value)));
                    this.description.init();
               
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

                    if(oldValue != null)
                    {
                        if(this.description.equals(oldValue))
                        {
                            this.description = oldValue;
                        }

                        if(this.description != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_DESCRIPTION, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_ID)
            {
                // Same rebuild-compare-notify sequence as for the action property, applied to the
                // id.
                if(this.id != null || allowReentrantRefresh)
                {
                    final Value<String> oldValue = this.id;
                    value = resource().binding(PROP_ID).read();

                    normalizationService = service(PROP_ID, ValueNormalizationService.class);
                    this.id = new Value<String>(this, PROP_ID, normalizationService.normalize(PROP_ID.encodeKeywords(value)));
                    this.id.init();
               
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);

                    if(oldValue != null)
                    {
                        if(this.id.equals(oldValue))
                        {
                            this.id = oldValue;
                        }

                        if(this.id != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_IMAGES)
            {
                // Same create-once, then refresh-in-place handling as the contexts list.
                if(this.images == null)
                {
                    if(allowReentrantRefresh)
                    {
                        this.images = new ModelElementList<ISapphireActionImage>(this, PROP_IMAGES);
                        final ListBindingImpl binding = resource().binding(PROP_IMAGES);
                        this.images.init(binding);
 
                        refreshPropertyEnablement(PROP_IMAGES);
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_IMAGES);
                    final boolean notified = this.images.refresh();

                    if(!notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_IMAGES, enablementRefreshResult);
                    }
                }
            }
            else if(refinedProperty == PROP_IMPL_CLASS)
            {
                // Same rebuild-compare-notify sequence as for the condition class, applied to the
                // implementation class reference.
                if(this.implClass != null || allowReentrantRefresh)
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.implClass;
                    value = resource().binding(PROP_IMPL_CLASS).read();

                    normalizationService = service(PROP_IMPL_CLASS, ValueNormalizationService.class);
                    this.implClass = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_IMPL_CLASS, normalizationService.normalize(PROP_IMPL_CLASS.encodeKeywords(value)));
                    this.implClass.init();
               
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_IMPL_CLASS);

                    if(oldValue != null)
                    {
                        if(this.implClass.equals(oldValue))
                        {
                            this.implClass = oldValue;
                        }

                        if(this.implClass != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_IMPL_CLASS, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_LABEL)
            {
                // Same sequence as the other value properties, but the wrapper is a Value of
                // Function built from the normalized label text.
                if(this.label != null || allowReentrantRefresh)
                {
                    final Value<Function> oldValue = this.label;
                    value = resource().binding(PROP_LABEL).read();

                    normalizationService = service(PROP_LABEL, ValueNormalizationService.class);
                    this.label = new Value<Function>(this, PROP_LABEL, normalizationService.normalize(PROP_LABEL.encodeKeywords(value)));
                    this.label.init();
               
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LABEL);

                    if(oldValue != null)
                    {
                        if(this.label.equals(oldValue))
                        {
                            this.label = oldValue;
                        }

                        if(this.label != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_LABEL, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_LOCATION_HINTS)
            {
                // Same create-once, then refresh-in-place handling as the contexts list.
                if(this.locationHints == null)
                {
                    if(allowReentrantRefresh)
                    {
                        this.locationHints = new ModelElementList<ISapphireActionLocationHint>(this, PROP_LOCATION_HINTS);
                        final ListBindingImpl binding = resource().binding(PROP_LOCATION_HINTS);
                        this.locationHints.init(binding);
 
                        refreshPropertyEnablement(PROP_LOCATION_HINTS);
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LOCATION_HINTS);
                    final boolean notified = this.locationHints.refresh();

                    if(!notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_LOCATION_HINTS, enablementRefreshResult);
                    }
                }
            }
            else if(refinedProperty == PROP_PARAMS)
            {
                // Same create-once, then refresh-in-place handling as the contexts list.
                if(this.params == null)
                {
                    if(allowReentrantRefresh)
                    {
                        this.params = new ModelElementList<ISapphireParam>(this, PROP_PARAMS);
                        final ListBindingImpl binding = resource().binding(PROP_PARAMS);
                        this.params.init(binding);
 
                        refreshPropertyEnablement(PROP_PARAMS);
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_PARAMS);
                    final boolean notified = this.params.refresh();

                    if(!notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_PARAMS, enablementRefreshResult);
                    }
                }
            }
        }
    }
                    
    /**
     * Generic read by property: each known property goes through its lazy getter, so reading here
     * also loads a property that was never loaded. Unknown properties fall back to ModelElement.
     */
    @Override    
    public Object read(final ModelProperty property)
    {
        final ModelProperty refinedProperty = property.refine(this);

        if(refinedProperty == PROP_ACTION)
        {
            return getAction();
        }
        else if(refinedProperty == PROP_CONDITION_CLASS)
        {
            return getConditionClass();
        }
        else if(refinedProperty == PROP_CONTEXTS)
        {
            return getContexts();
        }
        else if(refinedProperty == PROP_DESCRIPTION)
        {
            return getDescription();
        }
        else if(refinedProperty == PROP_ID)
        {
            return getId();
        }
        else if(refinedProperty == PROP_IMAGES)
        {
            return getImages();
        }
        else if(refinedProperty == PROP_IMPL_CLASS)
        {
            return getImplClass();
        }
        else if(refinedProperty == PROP_LABEL)
        {
            return getLabel();
        }
        else if(refinedProperty == PROP_LOCATION_HINTS)
        {
            return getLocationHints();
        }
        else if(refinedProperty == PROP_PARAMS)
        {
            return getParams();
        }

        return super.read(refinedProperty);
    }
    
    @Override    
    public void write(final ValueProperty property, final Object value)
    {
        // The cast assumes the refined property of a ValueProperty is still a ValueProperty. List
        // properties are not handled below and fall through to ModelElement.
        final ValueProperty refinedProperty = (ValueProperty) property.refine(this);

        // A value that is not a String fails the cast here with ClassCastException.
        if(refinedProperty == PROP_ACTION)
        {
            setAction((String) value);
        }
        else if(refinedProperty == PROP_CONDITION_CLASS)
        {
            // A String goes to the text setter; anything else is cast to JavaTypeName. Null is not
            // an instance of String, so null goes to the JavaTypeName overload, which passes null
            // on and clears the property.
            if(!(value instanceof String))
            {
                setConditionClass((JavaTypeName) value);
            }
            else
            {
                setConditionClass((String) value);
            }
        }
        else if(refinedProperty == PROP_DESCRIPTION)
        {
            setDescription((String) value);
        }
        else if(refinedProperty == PROP_ID)
        {
            setId((String) value);
        }
        else if(refinedProperty == PROP_IMPL_CLASS)
        {
            // Same String or JavaTypeName dispatch as the condition class, including null taking
            // the JavaTypeName path.
            if(!(value instanceof String))
            {
                setImplClass((JavaTypeName) value);
            }
            else
            {
                setImplClass((String) value);
            }
        }
        else if(refinedProperty == PROP_LABEL)
        {
            // A non-String value, including null, is treated as a Function and serialized before
            // the text setter runs.
            if(!(value instanceof String))
            {
                setLabel((Function) value);
            }
            else
            {
                setLabel((String) value);
            }
        }
	    else
	    {
	        // Properties not handled above, such as values declared outside this element type, are
	        // written by ModelElement.
	        super.write(refinedProperty, value);
	    }
    }
}
