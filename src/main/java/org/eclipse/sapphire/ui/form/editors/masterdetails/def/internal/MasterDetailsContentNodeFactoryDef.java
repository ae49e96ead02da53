/*
 * Backs the definition of a master-details content node factory with a Resource, exposing its
 * action, handler, case, hint, listener and documentation children plus four text values (id,
 * property, visible-when condition class and parameter). Every cached property field stays null
 * until first requested; a getter then calls refresh with force true and returns the field that
 * refreshProperty has built from the resource binding. Setters clean and normalize their input,
 * force a refresh so the cached value exists, write only on a real change, and refresh again so
 * listeners learn of the new state. The generic read and write methods route by property identity
 * to these typed getters and setters. All access to the cached fields happens inside
 * synchronized(root()), so every element of one model tree shares a single lock.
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
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.internal.SapphirePartDefMethods;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeFactoryCaseDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeFactoryDef;

public final class MasterDetailsContentNodeFactoryDef extends ModelElement implements IMasterDetailsContentNodeFactoryDef
{
    /**
     * Cached property wrappers, one per model property; null means "not yet materialized", and
     * refreshProperty only creates them when a forced refresh asks for it.
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<IMasterDetailsContentNodeFactoryCaseDef> cases;
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    private Value<String> id;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private Value<String> property;
    private ReferenceValue<JavaTypeName,JavaType> visibleWhenConditionClass;
    private Value<String> visibleWhenConditionParameter;
    
    /**
     * Creates an element nested in a parent particle under parentProperty, with storage taken from
     * the given resource.
     */
    public MasterDetailsContentNodeFactoryDef( final IModelParticle parent,
                                               final ModelProperty parentProperty,
                                               final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Creates a root element with no parent or parent property; root() then resolves to the tree
     * holding this element.
     */
    public MasterDetailsContentNodeFactoryDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Lazily materializes the actions list; later calls return the same list instance, which
     * refreshProperty updates in place instead of replacing.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // Locking on the root rather than on this element makes lazy creation and refresh mutually
        // exclusive across the whole model tree.
        synchronized( root() )
        {
            if( this.actions == null )
            {
                // A forced refresh is what creates the list; an unforced one would leave the field
                // null and this getter would return null.
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
    /**
     * Same lazy pattern as getActions, for the action handler definitions.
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
     * Same lazy pattern as getActions, for the action handler factory definitions.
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
     * Same lazy pattern as getActions, for the action handler filter definitions.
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
     * Same lazy pattern as getActions, for the case definitions this factory holds.
     */
    public ModelElementList<IMasterDetailsContentNodeFactoryCaseDef> getCases()
    {
        synchronized( root() )
        {
            if( this.cases == null )
            {
                refresh( PROP_CASES, true );
            }
            
            return this.cases;
        }
    }
    
    /**
     * Lazily creates the handle for the single documentation child; the handle object is kept
     * while its contents are refreshed.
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
     * Same lazy pattern as getActions; the getHint methods below read from this list through
     * SapphirePartDefMethods.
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
     * Returns the cached id value, building it from the resource on first use; later refreshes may
     * swap in a new Value instance when the stored text changes.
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
     * Writes a new id through the resource binding, skipping the write when the normalized input
     * already matches the current text.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is turned into null so that "" and null take the same path through
            // decoding, normalization and comparison.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keyword decoding and then the property's normalization service bring the input into
            // the form that is compared and written.
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forced so this.id is non-null before getText below; on an element whose id was never
            // read, skipping this would throw a NullPointerException.
            refresh( PROP_ID, true );
            
            // Only a real change reaches the binding, so setting the current value again causes
            // neither a write nor a change notification.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // Unforced refresh after the write rebuilds the cached Value from what the binding
                // now holds; since an old value exists, listeners are notified.
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Same lazy pattern as getActions, for the part listener definitions.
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
     * Returns the cached value of the property text, building it on first use exactly as getId
     * does for the id.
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
     * Same clean, normalize, compare and write sequence as setId, applied to the property value.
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
            
            // Forced so this.property is non-null before its text is compared.
            refresh( PROP_PROPERTY, true );
            
            if( ! equal( this.property.getText( false ), value ) )
            {
                resource().binding( PROP_PROPERTY ).write( value );
                refresh( PROP_PROPERTY, false );
            }
        }
    }
    
    /**
     * Returns the condition class as a ReferenceValue whose text is a JavaTypeName that can
     * resolve to a JavaType; created lazily like the other values.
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
     * String form of the setter; follows the same clean, normalize, compare and write sequence as
     * setId.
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
            
            // Forced so this.visibleWhenConditionClass is non-null before its text is compared.
            refresh( PROP_VISIBLE_WHEN_CONDITION_CLASS, true );
            
            if( ! equal( this.visibleWhenConditionClass.getText( false ), value ) )
            {
                resource().binding( PROP_VISIBLE_WHEN_CONDITION_CLASS ).write( value );
                refresh( PROP_VISIBLE_WHEN_CONDITION_CLASS, false );
            }
        }
    }
    
    /**
     * Typed form: a JavaTypeName is turned into text by the property's serialization service and
     * passed to the String setter, which takes the lock; null stays null and clears the value.
     */
    public void setVisibleWhenConditionClass( final JavaTypeName value )
    {
        setVisibleWhenConditionClass
        (
            value == null 
                ? null
                : service( PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueSerializationService.class ).encode( value )
        );
    }
    
    /**
     * Returns the cached condition parameter text, built lazily like the other values.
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
     * Same clean, normalize, compare and write sequence as setId, for the condition parameter.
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
            
            // Forced so this.visibleWhenConditionParameter is non-null before its text is
            // compared.
            refresh( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, true );
            
            if( ! equal( this.visibleWhenConditionParameter.getText( false ), value ) )
            {
                resource().binding( PROP_VISIBLE_WHEN_CONDITION_PARAMETER ).write( value );
                refresh( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, false );
            }
        }
    }

    /**
     * The getHint overloads hold the root lock while SapphirePartDefMethods looks the hint up from
     * this element; the overloads differ only in the fallback type returned when no hint matches.
     */
    @Override
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }

    @Override
    public String getHint( final String name, final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    @Override
    public boolean getHint( final String name, final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    @Override
    public int getHint( final String name, final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Brings one cached property into line with the resource. Fields that are still null are
     * created only when force is true, so an unforced refresh never materializes anything. List
     * and handle fields are refreshed in place, while value fields are rebuilt on every refresh
     * and the old instance is kept when the content matches.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refining maps the incoming property to this element's version, so the identity
            // checks against the PROP_ constants below match; an unrefined property would fall
            // through every branch and do nothing.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // First materialization: the list is bound to its resource binding and its
                // enablement is computed, but no event is sent because nothing could have been
                // listening yet.
                if( this.actions == null )
                {
                    if( force )
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is recomputed before the list refresh; the list reports whether
                    // it already notified, and the element sends its own event only when it did
                    // not but enablement changed, so listeners get at most one event from here.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notified = this.actions.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                // Same create-or-refresh logic as the actions branch, for action handlers.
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
                // Same create-or-refresh logic as the actions branch, for action handler
                // factories.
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
                // Same create-or-refresh logic as the actions branch, for action handler filters.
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
            else if( property == PROP_CASES )
            {
                // Same create-or-refresh logic as the actions branch, for cases.
                if( this.cases == null )
                {
                    if( force )
                    {
                        this.cases = new ModelElementList<IMasterDetailsContentNodeFactoryCaseDef>( this, PROP_CASES );
                        final ListBindingImpl binding = resource().binding( PROP_CASES );
                        this.cases.init( binding );
                        refreshPropertyEnablement( PROP_CASES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CASES );
                    final boolean notified = this.cases.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CASES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.documentation == null )
                {
                    if( force )
                    {
                        // Unlike the lists, the documentation handle is initialized with no
                        // binding passed in here.
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    final boolean notified = this.documentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Same create-or-refresh logic as the actions branch, for hints.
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
                // Value properties are rebuilt whenever they already exist or the refresh is
                // forced; a never-read value stays null on an unforced refresh.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    // The raw stored string goes through keyword encoding and then normalization
                    // before being wrapped, the same normalization service the setter applies.
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // A null old value means this is first creation, so no event is sent.
                    if( oldValue != null )
                    {
                        // If the rebuilt value equals the old one, the old instance is kept; for
                        // example, rereading an unchanged id with unchanged enablement leaves
                        // this.id identical to oldValue and sends no event.
                        if( this.id.equals( oldValue ) ) this.id = oldValue;
                        
                        // Reference inequality here therefore means the content changed; a change
                        // in enablement alone also triggers the notification.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // Same create-or-refresh logic as the actions branch, for listeners.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    final boolean notified = this.listeners.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTY )
            {
                // Same rebuild, keep-if-equal and notify logic as the id branch, for the property
                // value.
                if( this.property != null || force )
                {
                    final Value<String> oldValue = this.property;
                    final String val = resource().binding( PROP_PROPERTY ).read();
                    this.property = new Value<String>( this, PROP_PROPERTY, service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( PROP_PROPERTY.encodeKeywords( val ) ) );
                    this.property.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTY );
                    
                    if( oldValue != null )
                    {
                        if( this.property.equals( oldValue ) ) this.property = oldValue;
                        
                        if( this.property != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PROPERTY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VISIBLE_WHEN_CONDITION_CLASS )
            {
                // Same rebuild, keep-if-equal and notify logic as the id branch, but the result is
                // wrapped in a ReferenceValue.
                if( this.visibleWhenConditionClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.visibleWhenConditionClass;
                    final String val = resource().binding( PROP_VISIBLE_WHEN_CONDITION_CLASS ).read();
                    this.visibleWhenConditionClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_VISIBLE_WHEN_CONDITION_CLASS, service( PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueNormalizationService.class ).normalize( PROP_VISIBLE_WHEN_CONDITION_CLASS.encodeKeywords( val ) ) );
                    this.visibleWhenConditionClass.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE_WHEN_CONDITION_CLASS );
                    
                    if( oldValue != null )
                    {
                        if( this.visibleWhenConditionClass.equals( oldValue ) ) this.visibleWhenConditionClass = oldValue;
                        
                        if( this.visibleWhenConditionClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VISIBLE_WHEN_CONDITION_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VISIBLE_WHEN_CONDITION_PARAMETER )
            {
                // Same rebuild, keep-if-equal and notify logic as the id branch, for the condition
                // parameter.
                if( this.visibleWhenConditionParameter != null || force )
                {
                    final Value<String> oldValue = this.visibleWhenConditionParameter;
                    final String val = resource().binding( PROP_VISIBLE_WHEN_CONDITION_PARAMETER ).read();
                    this.visibleWhenConditionParameter = new Value<String>( this, PROP_VISIBLE_WHEN_CONDITION_PARAMETER, service( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, ValueNormalizationService.class ).normalize( PROP_VISIBLE_WHEN_CONDITION_PARAMETER.encodeKeywords( val ) ) );
                    this.visibleWhenConditionParameter.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE_WHEN_CONDITION_PARAMETER );
                    
                    if( oldValue != null )
                    {
                        if( this.visibleWhenConditionParameter.equals( oldValue ) ) this.visibleWhenConditionParameter = oldValue;
                        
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
     * Generic read: after refining, each known property is served by its typed getter, so reads
     * through this path also materialize lazily and take the root lock there; any other property
     * goes to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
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
        else if( property == PROP_CASES )
        {
            return getCases();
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
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( property == PROP_PROPERTY )
        {
            return getProperty();
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_CLASS )
        {
            return getVisibleWhenConditionClass();
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_PARAMETER )
        {
            return getVisibleWhenConditionParameter();
        }
        
        return super.read( property );
    }
    
    /**
     * Generic write for value properties only: refines the property, then calls the matching
     * setter with the value cast to what that setter takes; any other property goes to the
     * superclass.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_PROPERTY )
        {
            setProperty( (String) value );
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_CLASS )
        {
            // The condition class accepts either text or a JavaTypeName; a null value is not an
            // instance of String, so it takes the JavaTypeName overload, which passes null on and
            // clears the stored class.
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
            setVisibleWhenConditionParameter( (String) value );
        }
        else
        {
            // Properties not handled above, including ones declared by a supertype, are left to
            // the superclass implementation.
            super.write( property, value );
        }
    }
    
}
