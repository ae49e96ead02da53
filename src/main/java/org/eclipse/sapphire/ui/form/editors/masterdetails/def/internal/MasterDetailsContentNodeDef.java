/*
 * Holds the definition of one master-details content node: its actions, handlers, child nodes,
 * sections, hints and listeners, plus scalar settings such as id, label, image and a visibility
 * condition. All of it is kept in a model element backed by a Resource. Every property field
 * starts null and is filled lazily: a getter calls refresh with force set, and refreshProperty
 * then builds a list or handle over the resource binding, or a Value from the binding's raw text.
 * String setters clean their input, force the field into existence, compare it with the stored
 * text, write to the binding only on a change, and then refresh again so listeners hear of it.
 * read and write route generic property access into these getters and setters, and every access
 * locks root(), so lazy creation and replacement of fields never interleave for elements of one
 * tree.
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
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsSectionDef;

public final class MasterDetailsContentNodeDef extends ModelElement implements IMasterDetailsContentNodeDef
{
    /**
     * Each field below stays null until its property is first read or forced. refreshProperty is
     * the only place that assigns these fields, and a field that is already non-null is what makes
     * later non-forced refreshes do any work.
     */
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<IMasterDetailsContentNodeChildDef> childNodes;
    /**
     * Handles hold a single child element rather than a list. Unlike the lists, they are set up
     * with init() and no binding argument.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    /**
     * Value fields are replaced by a new instance on each refresh unless the new one equals the
     * old one. So a caller's reference stays the current one only while the stored text is
     * unchanged.
     */
    private Value<String> id;
    private Value<Function> image;
    private Value<Function> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private ModelElementHandle<IPropertiesViewContributionDef> propertiesViewContribution;
    private Value<String> property;
    private ModelElementList<IMasterDetailsSectionDef> sections;
    private Value<Boolean> useModelElementImage;
    /**
     * Unlike the other values, this is a ReferenceValue whose text is a JavaTypeName and whose
     * target type is JavaType. Its setter also accepts a JavaTypeName and serializes it to text.
     */
    private ReferenceValue<JavaTypeName,JavaType> visibleWhenConditionClass;
    private Value<String> visibleWhenConditionParameter;
    
    /**
     * Builds a node nested under a parent particle through parentProperty. The given resource
     * supplies the binding for every property read and written below.
     */
    public MasterDetailsContentNodeDef( final IModelParticle parent,
                                        final ModelProperty parentProperty,
                                        final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a node with no parent and no parent property; all of its properties are read and
     * written through the given resource.
     */
    public MasterDetailsContentNodeDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the actions list, creating it on the first call by a forced refresh. Later calls
     * return the same instance, because refreshProperty refreshes an existing list in place and
     * never replaces it.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // Locking root() rather than this makes the null check and the creation one step with
        // respect to refreshProperty, which takes the same lock.
        synchronized( root() )
        {
            if( this.actions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
    /**
     * Same lazy pattern as getActions, applied to the action handler list.
     */
    public ModelElementList<ISapphireActionHandlerDef> getActionHandlers()
    {
        synchronized( root() )
        {
            if( this.actionHandlers == null )
            {
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return this.actionHandlers;
        }
    }
    
    /**
     * Lazy getter for handler factories; when created, the list is bound to
     * PROP_ACTION_HANDLER_FACTORIES on the resource.
     */
    public ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories()
    {
        synchronized( root() )
        {
            if( this.actionHandlerFactories == null )
            {
                refresh( PROP_ACTION_HANDLER_FACTORIES, true );
            }
            
            return this.actionHandlerFactories;
        }
    }
    
    /**
     * Lazy getter for the action handler filters. The list is created once, then reused, and later
     * refreshes update it in place.
     */
    public ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters()
    {
        synchronized( root() )
        {
            if( this.actionHandlerFilters == null )
            {
                refresh( PROP_ACTION_HANDLER_FILTERS, true );
            }
            
            return this.actionHandlerFilters;
        }
    }
    
    /**
     * Child node definitions are listed lazily like the other lists; each entry is an
     * IMasterDetailsContentNodeChildDef.
     */
    public ModelElementList<IMasterDetailsContentNodeChildDef> getChildNodes()
    {
        synchronized( root() )
        {
            if( this.childNodes == null )
            {
                refresh( PROP_CHILD_NODES, true );
            }
            
            return this.childNodes;
        }
    }
    
    /**
     * Returns the handle itself, not its element, so callers get the container and must ask it for
     * the element. Compare getPropertiesViewContribution, which unwraps its handle.
     */
    public ModelElementHandle<ISapphireDocumentation> getDocumentation()
    {
        synchronized( root() )
        {
            if( this.documentation == null )
            {
                refresh( PROP_DOCUMENTATION, true );
            }
            
            return this.documentation;
        }
    }
    
    /**
     * The getHint overloads below pass this whole element to SapphirePartDefMethods rather than
     * reading this list themselves.
     */
    public ModelElementList<ISapphireHint> getHints()
    {
        synchronized( root() )
        {
            if( this.hints == null )
            {
                refresh( PROP_HINTS, true );
            }
            
            return this.hints;
        }
    }
    
    /**
     * After the forced refresh this.id is never null, because the forced branch of refreshProperty
     * always builds a new Value, even when the binding reads null.
     */
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }
    
    /**
     * Writes the id through the resource binding. An empty string is treated as null, so setId("")
     * and setId(null) both clear the value. The input is then passed through decodeKeywords and
     * the property's ValueNormalizationService before it is compared with what is stored. Example:
     * if the stored text is "node" and the caller passes "node", nothing is written and no
     * listener is told.
     */
    public void setId( String value )
    {
        synchronized( root() ) 
        {
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
            
    		value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh guarantees that this.id exists before getText is called on it;
            // without it, a setter called before any getter would dereference null.
            refresh( PROP_ID, true );
            
    		// Writing only on a difference keeps the resource untouched and listeners quiet when
    		// the value is unchanged.
    		if( ! equal( this.id.getText( false ), value ) ) 
    		{
                resource().binding( PROP_ID ).write( value );
                // A non-forced refresh rebuilds the Value from what the binding now holds.
                // refreshProperty then notifies the listeners for PROP_ID if the rebuilt Value
                // differs from the old one or if enablement changed.
                refresh( PROP_ID, false );
    		}
        }
    }
    
    /**
     * The image is stored as text typed as Function; this returns the Value wrapper, not an
     * evaluated function.
     */
    public Value<Function> getImage()
    {
        synchronized( root() )
        {
            if( this.image == null )
            {
                refresh( PROP_IMAGE, true );
            }
            
            return this.image;
        }
    }
    
    /**
     * String form of the image setter, with the same steps as setId: empty becomes null, then
     * decode, normalize, force-create, compare, write and refresh.
     */
    public void setImage( String value )
    {
        synchronized( root() ) 
        {
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
            
    		value = PROP_IMAGE.decodeKeywords( value );
            value = service( PROP_IMAGE, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh makes this.image non-null before its text is compared below.
            refresh( PROP_IMAGE, true );
            
    		// The comparison is on text after normalization, so input that normalizes to the text
    		// already stored never causes a write.
    		if( ! equal( this.image.getText( false ), value ) ) 
    		{
                resource().binding( PROP_IMAGE ).write( value );
                refresh( PROP_IMAGE, false );
    		}
        }
    }
    
    /**
     * Typed overload. A null Function becomes a null string and clears the image; any other
     * Function is turned into text by the property's ValueSerializationService and then takes the
     * string path, so both overloads share one write route.
     */
    public void setImage( final Function value )
    {
        setImage( value != null ? service( PROP_IMAGE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * The label is wrapped lazily like the image, and its text is likewise typed as Function.
     */
    public Value<Function> getLabel()
    {
        synchronized( root() )
        {
            if( this.label == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.label;
        }
    }
    
    /**
     * Same write path as setImage, applied to the label; passing an empty string clears the label.
     */
    public void setLabel( String value )
    {
        synchronized( root() ) 
        {
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
            
    		value = PROP_LABEL.decodeKeywords( value );
            value = service( PROP_LABEL, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_LABEL, true );
            
    		// As in the other setters, the forced refresh above is what makes this.label safe to
    		// dereference here.
    		if( ! equal( this.label.getText( false ), value ) ) 
    		{
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
    		}
        }
    }
    
    /**
     * Serializes a Function label to text and delegates to the string setter; null clears the
     * label.
     */
    public void setLabel( final Function value )
    {
        setLabel( value != null ? service( PROP_LABEL, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Lazy list of part listener definitions, bound to PROP_LISTENERS when first built.
     */
    public ModelElementList<ISapphirePartListenerDef> getListeners()
    {
        synchronized( root() )
        {
            if( this.listeners == null )
            {
                refresh( PROP_LISTENERS, true );
            }
            
            return this.listeners;
        }
    }
    
    /**
     * Unlike getDocumentation, this unwraps the handle and returns its element. Callers never hold
     * the handle, and read() for this property returns the element too.
     */
    public IPropertiesViewContributionDef getPropertiesViewContribution()
    {
        synchronized( root() )
        {
            if( this.propertiesViewContribution == null )
            {
                refresh( PROP_PROPERTIES_VIEW_CONTRIBUTION, true );
            }
            
            return this.propertiesViewContribution.element();
        }
    }
    
    /**
     * Lazy Value holding the text of the property setting.
     */
    public Value<String> getProperty()
    {
        synchronized( root() )
        {
            if( this.property == null )
            {
                refresh( PROP_PROPERTY, true );
            }
            
            return this.property;
        }
    }
    
    /**
     * Writes the property setting's text. Null or "" clears it, and a value equal to the stored
     * text leads to no write.
     */
    public void setProperty( String value )
    {
        synchronized( root() ) 
        {
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
            
    		value = PROP_PROPERTY.decodeKeywords( value );
            value = service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( value );
            
            // Forcing makes sure this.property exists before its text is compared.
            refresh( PROP_PROPERTY, true );
            
    		if( ! equal( this.property.getText( false ), value ) ) 
    		{
                resource().binding( PROP_PROPERTY ).write( value );
                refresh( PROP_PROPERTY, false );
    		}
        }
    }
    
    /**
     * Lazy list of section definitions, each an IMasterDetailsSectionDef.
     */
    public ModelElementList<IMasterDetailsSectionDef> getSections()
    {
        synchronized( root() )
        {
            if( this.sections == null )
            {
                refresh( PROP_SECTIONS, true );
            }
            
            return this.sections;
        }
    }
    
    /**
     * The flag is kept as text; this returns the Value wrapper rather than a primitive, so an
     * unset flag is still represented by a Value object.
     */
    public Value<Boolean> getUseModelElementImage()
    {
        synchronized( root() )
        {
            if( this.useModelElementImage == null )
            {
                refresh( PROP_USE_MODEL_ELEMENT_IMAGE, true );
            }
            
            return this.useModelElementImage;
        }
    }
    
    /**
     * String form of the flag setter. Text such as "true" is decoded and normalized, then written
     * only if it differs from the stored text.
     */
    public void setUseModelElementImage( String value )
    {
        synchronized( root() ) 
        {
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
            
    		value = PROP_USE_MODEL_ELEMENT_IMAGE.decodeKeywords( value );
            value = service( PROP_USE_MODEL_ELEMENT_IMAGE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_USE_MODEL_ELEMENT_IMAGE, true );
            
    		if( ! equal( this.useModelElementImage.getText( false ), value ) ) 
    		{
                resource().binding( PROP_USE_MODEL_ELEMENT_IMAGE ).write( value );
                refresh( PROP_USE_MODEL_ELEMENT_IMAGE, false );
    		}
        }
    }
    
    /**
     * Boolean overload. Null clears the flag; Boolean.TRUE or Boolean.FALSE is encoded to text by
     * the property's ValueSerializationService before the string setter runs.
     */
    public void setUseModelElementImage( final Boolean value )
    {
        setUseModelElementImage( value != null ? service( PROP_USE_MODEL_ELEMENT_IMAGE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the reference whose text names a Java type; like the other getters, it creates the
     * reference on first use.
     */
    public ReferenceValue<JavaTypeName,JavaType> getVisibleWhenConditionClass()
    {
        synchronized( root() )
        {
            if( this.visibleWhenConditionClass == null )
            {
                refresh( PROP_VISIBLE_WHEN_CONDITION_CLASS, true );
            }
            
            return this.visibleWhenConditionClass;
        }
    }
    
    /**
     * Writes the condition class name as text; empty input clears the reference, and an unchanged
     * name causes no write.
     */
    public void setVisibleWhenConditionClass( String value )
    {
        synchronized( root() ) 
        {
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
            
    		value = PROP_VISIBLE_WHEN_CONDITION_CLASS.decodeKeywords( value );
            value = service( PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_VISIBLE_WHEN_CONDITION_CLASS, true );
            
    		if( ! equal( this.visibleWhenConditionClass.getText( false ), value ) ) 
    		{
                resource().binding( PROP_VISIBLE_WHEN_CONDITION_CLASS ).write( value );
                refresh( PROP_VISIBLE_WHEN_CONDITION_CLASS, false );
    		}
        }
    }
    
    /**
     * Serializes a JavaTypeName to text before delegating; null clears the reference.
     */
    public void setVisibleWhenConditionClass( final JavaTypeName value )
    {
        setVisibleWhenConditionClass( value != null ? service( PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Lazy Value for the visibility condition parameter string.
     */
    public Value<String> getVisibleWhenConditionParameter()
    {
        synchronized( root() )
        {
            if( this.visibleWhenConditionParameter == null )
            {
                refresh( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, true );
            }
            
            return this.visibleWhenConditionParameter;
        }
    }
    
    /**
     * Same steps as the other string setters, applied to the condition parameter.
     */
    public void setVisibleWhenConditionParameter( String value )
    {
        synchronized( root() ) 
        {
            if( value != null && value.equals( "" ) ) 
            {
                value = null;
            }
            
    		value = PROP_VISIBLE_WHEN_CONDITION_PARAMETER.decodeKeywords( value );
            value = service( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, true );
            
    		if( ! equal( this.visibleWhenConditionParameter.getText( false ), value ) ) 
    		{
                resource().binding( PROP_VISIBLE_WHEN_CONDITION_PARAMETER ).write( value );
                refresh( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, false );
    		}
        }
    }
    
    /**
     * Hint lookups also lock root(), so they see the same state as the lazy getters and
     * refreshProperty.
     */
    public String getHint( final String hintName )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, hintName );
        }
    }
    
    public String getHint( final String hintName,
                           final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, hintName, defaultValue );
        }
    }
    
    /**
     * The boolean and int overloads follow the same delegation, each passing its typed default
     * through unchanged.
     */
    public boolean getHint( final String hintName,
                            final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, hintName, defaultValue );
        }
    }
    
    public int getHint( final String hintName,
                        final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, hintName, defaultValue );
        }
    }
    
    /**
     * Creates or updates the field for one property. With force false, a property never read stays
     * null and costs nothing; with force true, a null field is created. Lists and handles are
     * refreshed in place, while values are rebuilt from the binding and the old instance is kept
     * when it is equal. Listeners are notified only when an existing field changed, never on first
     * creation.
     */
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // The branches compare with == against the PROP_ constants, so the property must be
            // refined for this element first, or a refined property would match no branch.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                if( this.actions == null )
                {
                    // Without force, a list nobody has read stays null, so refreshing an unread
                    // property never creates it.
                    if( force )
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        // Enablement is computed on creation, but its result is not used: there is
                        // no earlier state to report a change against.
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list, so its result is ready when
                    // deciding whether a separate notification is needed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notified = this.actions.refresh();
                    
                    // When the list refresh reports notified as false but enablement changed, this
                    // sends the single notification; when it reports true, no second event is sent
                    // for the same refresh.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                if( this.actionHandlers == null )
                {
                    if( force )
                    {
                        this.actionHandlers = new ModelElementList<ISapphireActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    }
                }
                else
                {
                    // Same order as for actions: enablement first, then the list, then at most one
                    // extra notification.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    final boolean notified = this.actionHandlers.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                if( this.actionHandlerFactories == null )
                {
                    if( force )
                    {
                        this.actionHandlerFactories = new ModelElementList<ISapphireActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    }
                }
                else
                {
                    // The factories list follows the same rule: one notification at most per
                    // refresh.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    final boolean notified = this.actionHandlerFactories.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                if( this.actionHandlerFilters == null )
                {
                    if( force )
                    {
                        this.actionHandlerFilters = new ModelElementList<ISapphireActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    final boolean notified = this.actionHandlerFilters.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CHILD_NODES )
            {
                if( this.childNodes == null )
                {
                    if( force )
                    {
                        this.childNodes = new ModelElementList<IMasterDetailsContentNodeChildDef>( this, PROP_CHILD_NODES );
                        final ListBindingImpl binding = resource().binding( PROP_CHILD_NODES );
                        this.childNodes.init( binding );
                        refreshPropertyEnablement( PROP_CHILD_NODES );
                    }
                }
                else
                {
                    // Child nodes use the same in-place refresh, so code holding the childNodes
                    // list keeps a live reference.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CHILD_NODES );
                    final boolean notified = this.childNodes.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CHILD_NODES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.documentation == null )
                {
                    if( force )
                    {
                        // A handle is built with init() and no binding, unlike the lists, which
                        // take their ListBindingImpl.
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    // The handle's refresh result takes the place of the list's, and the same
                    // one-notification rule applies.
                    final boolean notified = this.documentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                if( this.hints == null )
                {
                    if( force )
                    {
                        this.hints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                        final ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.hints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    final boolean notified = this.hints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Value branch. It runs when a Value already exists or when forced; a non-forced
                // refresh of an unread value does nothing.
                if( this.id != null  ||  force )
                {
                    final Value<String> oldValue = this.id;
                    // The binding is read as a String, and encodeKeywords followed by
                    // normalization turn the raw stored text into the content of the new Value.
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // A null oldValue means first creation, so nothing is notified.
                    if( oldValue != null )
                    {
                        // Keeping the old instance when the new one is equal lets callers holding
                        // it keep a current reference, and the identity test below then sees no
                        // change.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // Example: if the stored text and enablement are unchanged, the old
                        // instance is kept and no event fires; if the stored text was edited, a
                        // new instance replaces it and the event fires.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_IMAGE )
            {
                // The image follows the id pattern; its Value is typed Function but built from the
                // same kind of normalized text.
                if( this.image != null  ||  force )
                {
                    final Value<Function> oldValue = this.image;
                    final String val = resource().binding( PROP_IMAGE ).read();
                    this.image = new Value<Function>( this, PROP_IMAGE, service( PROP_IMAGE, ValueNormalizationService.class ).normalize( PROP_IMAGE.encodeKeywords( val ) ) );
                    this.image.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGE );
                    
                    if( oldValue != null )
                    {
                        if( this.image.equals( oldValue ) )
                        {
                            this.image = oldValue;
                        }
                        
                        if( this.image != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IMAGE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // The label branch mirrors the image branch, including keeping the old instance
                // when equal.
                if( this.label != null  ||  force )
                {
                    final Value<Function> oldValue = this.label;
                    final String val = resource().binding( PROP_LABEL ).read();
                    this.label = new Value<Function>( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.label.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue != null )
                    {
                        if( this.label.equals( oldValue ) )
                        {
                            this.label = oldValue;
                        }
                        
                        if( this.label != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                if( this.listeners == null )
                {
                    if( force )
                    {
                        this.listeners = new ModelElementList<ISapphirePartListenerDef>( this, PROP_LISTENERS );
                        final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.listeners.init( binding );
                        refreshPropertyEnablement( PROP_LISTENERS );
                    }
                }
                else
                {
                    // Enablement first, then the listener list's refresh, then at most one extra
                    // event.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    final boolean notified = this.listeners.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTIES_VIEW_CONTRIBUTION )
            {
                if( this.propertiesViewContribution == null )
                {
                    if( force )
                    {
                        // The properties view contribution handle is created only on a forced
                        // refresh and refreshed in place afterwards.
                        this.propertiesViewContribution = new ModelElementHandle<IPropertiesViewContributionDef>( this, PROP_PROPERTIES_VIEW_CONTRIBUTION );
                        this.propertiesViewContribution.init();
                        refreshPropertyEnablement( PROP_PROPERTIES_VIEW_CONTRIBUTION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTIES_VIEW_CONTRIBUTION );
                    final boolean notified = this.propertiesViewContribution.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PROPERTIES_VIEW_CONTRIBUTION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTY )
            {
                // Inside this method the parameter named property shadows the field of the same
                // name, so the field must be written as this.property throughout this branch.
                if( this.property != null  ||  force )
                {
                    final Value<String> oldValue = this.property;
                    final String val = resource().binding( PROP_PROPERTY ).read();
                    this.property = new Value<String>( this, PROP_PROPERTY, service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( PROP_PROPERTY.encodeKeywords( val ) ) );
                    this.property.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTY );
                    
                    if( oldValue != null )
                    {
                        if( this.property.equals( oldValue ) )
                        {
                            this.property = oldValue;
                        }
                        
                        if( this.property != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PROPERTY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SECTIONS )
            {
                if( this.sections == null )
                {
                    if( force )
                    {
                        this.sections = new ModelElementList<IMasterDetailsSectionDef>( this, PROP_SECTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_SECTIONS );
                        this.sections.init( binding );
                        refreshPropertyEnablement( PROP_SECTIONS );
                    }
                }
                else
                {
                    // Sections are refreshed in place; notification follows the same rule as the
                    // other lists.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECTIONS );
                    final boolean notified = this.sections.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_SECTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_USE_MODEL_ELEMENT_IMAGE )
            {
                // The flag's text is normalized like the other values before being wrapped as a
                // Value of Boolean.
                if( this.useModelElementImage != null  ||  force )
                {
                    final Value<Boolean> oldValue = this.useModelElementImage;
                    final String val = resource().binding( PROP_USE_MODEL_ELEMENT_IMAGE ).read();
                    this.useModelElementImage = new Value<Boolean>( this, PROP_USE_MODEL_ELEMENT_IMAGE, service( PROP_USE_MODEL_ELEMENT_IMAGE, ValueNormalizationService.class ).normalize( PROP_USE_MODEL_ELEMENT_IMAGE.encodeKeywords( val ) ) );
                    this.useModelElementImage.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_USE_MODEL_ELEMENT_IMAGE );
                    
                    if( oldValue != null )
                    {
                        if( this.useModelElementImage.equals( oldValue ) )
                        {
                            this.useModelElementImage = oldValue;
                        }
                        
                        if( this.useModelElementImage != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_USE_MODEL_ELEMENT_IMAGE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VISIBLE_WHEN_CONDITION_CLASS )
            {
                if( this.visibleWhenConditionClass != null  ||  force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.visibleWhenConditionClass;
                    final String val = resource().binding( PROP_VISIBLE_WHEN_CONDITION_CLASS ).read();
                    // The reference is rebuilt from normalized text; equality with the old
                    // reference decides whether the old instance is kept.
                    this.visibleWhenConditionClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_VISIBLE_WHEN_CONDITION_CLASS, service( PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueNormalizationService.class ).normalize( PROP_VISIBLE_WHEN_CONDITION_CLASS.encodeKeywords( val ) ) );
                    this.visibleWhenConditionClass.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE_WHEN_CONDITION_CLASS );
                    
                    if( oldValue != null )
                    {
                        if( this.visibleWhenConditionClass.equals( oldValue ) )
                        {
                            this.visibleWhenConditionClass = oldValue;
                        }
                        
                        if( this.visibleWhenConditionClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VISIBLE_WHEN_CONDITION_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VISIBLE_WHEN_CONDITION_PARAMETER )
            {
                if( this.visibleWhenConditionParameter != null  ||  force )
                {
                    final Value<String> oldValue = this.visibleWhenConditionParameter;
                    final String val = resource().binding( PROP_VISIBLE_WHEN_CONDITION_PARAMETER ).read();
                    // The condition parameter is rebuilt like the id and notifies only on a real
                    // change or an enablement change.
                    this.visibleWhenConditionParameter = new Value<String>( this, PROP_VISIBLE_WHEN_CONDITION_PARAMETER, service( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, ValueNormalizationService.class ).normalize( PROP_VISIBLE_WHEN_CONDITION_PARAMETER.encodeKeywords( val ) ) );
                    this.visibleWhenConditionParameter.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE_WHEN_CONDITION_PARAMETER );
                    
                    if( oldValue != null )
                    {
                        if( this.visibleWhenConditionParameter.equals( oldValue ) )
                        {
                            this.visibleWhenConditionParameter = oldValue;
                        }
                        
                        if( this.visibleWhenConditionParameter != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Maps a property to its getter, so generic access also triggers lazy creation. Properties not
     * handled here go to super.read. PROP_PROPERTIES_VIEW_CONTRIBUTION yields the unwrapped
     * element, while PROP_DOCUMENTATION yields the handle.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refining first keeps the identity tests below in line with refreshProperty.
        property = property.refine( this );
        
        if( property == PROP_ACTIONS )
        {
            return getActions();
        }
        else if( property == PROP_ACTION_HANDLERS )
        {
            return getActionHandlers();
        }
        else if( property == PROP_ACTION_HANDLER_FACTORIES )
        {
            return getActionHandlerFactories();
        }
        else if( property == PROP_ACTION_HANDLER_FILTERS )
        {
            return getActionHandlerFilters();
        }
        else if( property == PROP_CHILD_NODES )
        {
            return getChildNodes();
        }
        else if( property == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        else if( property == PROP_HINTS )
        {
            return getHints();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_IMAGE )
        {
            return getImage();
        }
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( property == PROP_PROPERTIES_VIEW_CONTRIBUTION )
        {
            return getPropertiesViewContribution();
        }
        else if( property == PROP_PROPERTY )
        {
            return getProperty();
        }
        else if( property == PROP_SECTIONS )
        {
            return getSections();
        }
        else if( property == PROP_USE_MODEL_ELEMENT_IMAGE )
        {
            return getUseModelElementImage();
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_CLASS )
        {
            return getVisibleWhenConditionClass();
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_PARAMETER )
        {
            return getVisibleWhenConditionParameter();
        }
        else
        {
            return super.read( property );
        }
    }

    /**
     * Routes a value write to the matching setter, so writes get the same cleaning, comparison and
     * notification; properties not matched fall through to super.write.
     */
    @Override
    public void write( ValueProperty property,
                       Object value )
    {
        property = (ValueProperty) property.refine( this );

        if( property == PROP_ID )
        {
            // The id accepts only a String or null here; any other object fails the cast with a
            // ClassCastException.
            setId( (String) value );
        }
        else if( property == PROP_IMAGE )
        {
            // A null value is not an instance of String, so it takes the typed branch, where
            // setImage(Function) turns null into a null string and the image is cleared.
            if( ! ( value instanceof String ) )
            {
                setImage( (Function) value );
            }
            else
            {
                setImage( (String) value );
            }
        }
        else if( property == PROP_LABEL )
        {
            // Same split for the label: String text goes straight to setLabel(String), while a
            // Function is serialized first.
            if( ! ( value instanceof String ) )
            {
                setLabel( (Function) value );
            }
            else
            {
                setLabel( (String) value );
            }
        }
        else if( property == PROP_PROPERTY )
        {
            setProperty( (String) value );
        }
        else if( property == PROP_USE_MODEL_ELEMENT_IMAGE )
        {
            // A Boolean or null goes to the typed setter; text such as "true" goes to the string
            // setter unchanged.
            if( ! ( value instanceof String ) )
            {
                setUseModelElementImage( (Boolean) value );
            }
            else
            {
                setUseModelElementImage( (String) value );
            }
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_CLASS )
        {
            // JavaTypeName objects are serialized to text, while class names given as a String
            // skip serialization.
            if( ! ( value instanceof String ) )
            {
                setVisibleWhenConditionClass( (JavaTypeName) value );
            }
            else
            {
                setVisibleWhenConditionClass( (String) value );
            }
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_PARAMETER )
        {
            // The parameter is plain text; a non-String object fails the cast, as with the id.
            setVisibleWhenConditionParameter( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
    
}
