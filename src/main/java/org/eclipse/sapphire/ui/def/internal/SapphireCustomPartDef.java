/*
 * Backs the definition of a custom UI part: a set of list properties (actions, handlers, handler
 * factories, handler filters, hints, listeners), a documentation child element, an id string and
 * an implementation class reference. Each property is cached in a field that stays null until its
 * getter calls refresh with check true. refreshProperty then builds it from the resource: lists
 * from a list binding, documentation as an element handle, and id and implClass as values read
 * through keyword encoding and normalization. Setters write through the resource binding only on
 * change and then refresh, which decides whether to notify listeners. Hint lookups are delegated
 * to SapphirePartDefMethods, and every accessor synchronizes on root().
 */
package org.eclipse.sapphire.ui.def.internal;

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
import org.eclipse.sapphire.ui.def.ISapphireCustomPartDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;

public final class SapphireCustomPartDef extends ModelElement implements ISapphireCustomPartDef
{
    /**
     * Each list field below is created once on first access and then kept. Later refreshes update
     * the same list object in place rather than replacing it.
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    /**
     * Handle to the optional documentation child element. Unlike the list fields, it is
     * initialized without a list binding.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    /**
     * Value fields such as this one are rebuilt on each refresh. The previous instance is kept
     * only when the rebuilt value equals it.
     */
    private Value<String> id;
    /**
     * Holds the implementation class as text, typed as a reference from JavaTypeName to JavaType.
     */
    private ReferenceValue<JavaTypeName,JavaType> implClass;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    
    public SapphireCustomPartDef( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( ISapphireCustomPartDef.TYPE, parent, parentProperty, resource );
    }
    
    public SapphireCustomPartDef( final Resource resource )
    {
        super( ISapphireCustomPartDef.TYPE, null, null, resource );
    }
    
    @Override
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // The getters share one pattern: lock root(), create the property through a checked
        // refresh if the field is null, then return the cached object.
        synchronized( root() )
        {
            if( this.actions == null )
            {
                refresh( ISapphireCustomPartDef.PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
    @Override
    public ModelElementList<ISapphireActionHandlerDef> getActionHandlers()
    {
        synchronized( root() )
        {
            if( this.actionHandlers == null )
            {
                refresh( ISapphireCustomPartDef.PROP_ACTION_HANDLERS, true );
            }
            
            return this.actionHandlers;
        }
    }
    
    @Override
    public ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories()
    {
        synchronized( root() )
        {
            if( this.actionHandlerFactories == null )
            {
                refresh( ISapphireCustomPartDef.PROP_ACTION_HANDLER_FACTORIES, true );
            }
            
            return this.actionHandlerFactories;
        }
    }
    
    @Override
    public ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters()
    {
        synchronized( root() )
        {
            if( this.actionHandlerFilters == null )
            {
                refresh( ISapphireCustomPartDef.PROP_ACTION_HANDLER_FILTERS, true );
            }
            
            return this.actionHandlerFilters;
        }
    }
    
    @Override
    public ModelElementHandle<ISapphireDocumentation> getDocumentation()
    {
        synchronized( root() )
        {
            if( this.documentation == null )
            {
                refresh( ISapphireCustomPartDef.PROP_DOCUMENTATION, true );
            }
            
            return this.documentation;
        }
    }
    
    @Override
    public ModelElementList<ISapphireHint> getHints()
    {
        synchronized( root() )
        {
            if( this.hints == null )
            {
                refresh( ISapphireCustomPartDef.PROP_HINTS, true );
            }
            
            return this.hints;
        }
    }
    
    @Override
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                refresh( ISapphireCustomPartDef.PROP_ID, true );
            }
            
            return this.id;
        }
    }
    
    @Override
    public void setId(String id)
    {
        synchronized( root() )
        {
            if( id != null && id.equals( "" ) )
            {
                id = null;
            }
            
            id = ISapphireCustomPartDef.PROP_ID.decodeKeywords( id );
            id = service( ISapphireCustomPartDef.PROP_ID, ValueNormalizationService.class ).normalize( id );
            
            // Guarantees this.id exists before its text is compared, since setId may be the first
            // access.
            refresh( ISapphireCustomPartDef.PROP_ID, true );
            
            // Example: if the current text is "a" and the normalized input is "a", nothing is
            // written and no event fires; with input "b" the binding receives "b" and the refresh
            // below notifies listeners.
            if( ! equal( this.id.getText( false ), id ) )
            {
                resource().binding( ISapphireCustomPartDef.PROP_ID ).write( id );
                // An unchecked refresh is enough here because the field is already non-null; it
                // re-reads the written text.
                refresh( ISapphireCustomPartDef.PROP_ID, false );
            }
        }
    }
    
    @Override
    public ReferenceValue<JavaTypeName,JavaType> getImplClass()
    {
        synchronized( root() )
        {
            if( this.implClass == null )
            {
                refresh( ISapphireCustomPartDef.PROP_IMPL_CLASS, true );
            }
            
            return this.implClass;
        }
    }
    
    @Override
    public void setImplClass(String implClass)
    {
        synchronized( root() )
        {
            // "" is cleared to null, so an empty class name removes the value rather than storing
            // empty text.
            if( implClass != null && implClass.equals( "" ) )
            {
                implClass = null;
            }
            
            // Decodes and normalizes the input, mirroring the encoding and normalization that
            // refreshProperty applies to the stored text.
            implClass = ISapphireCustomPartDef.PROP_IMPL_CLASS.decodeKeywords( implClass );
            implClass = service( ISapphireCustomPartDef.PROP_IMPL_CLASS, ValueNormalizationService.class ).normalize( implClass );
            
            refresh( ISapphireCustomPartDef.PROP_IMPL_CLASS, true );
            
            // Compares against the current text and writes only when it actually differs.
            if( ! equal( this.implClass.getText( false ), implClass ) )
            {
                resource().binding( ISapphireCustomPartDef.PROP_IMPL_CLASS ).write( implClass );
                refresh( ISapphireCustomPartDef.PROP_IMPL_CLASS, false );
            }
        }
    }
    
    @Override
    public void setImplClass( final JavaTypeName value )
    {
        // Converts the typed name to text with the property's ValueSerializationService and reuses
        // the String setter; a null name passes null straight through, which clears the value.
        setImplClass( ( value == null ? null : service( ISapphireCustomPartDef.PROP_IMPL_CLASS, ValueSerializationService.class ).encode( value ) ) );
    }
    
    @Override
    public ModelElementList<ISapphirePartListenerDef> getListeners()
    {
        synchronized( root() )
        {
            if( this.listeners == null )
            {
                refresh( ISapphireCustomPartDef.PROP_LISTENERS, true );
            }
            
            return this.listeners;
        }
    }
    
    @Override
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            // Hint lookups run under the root lock so the hints list cannot change part-way
            // through a lookup.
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
    
    @Override
    @SuppressWarnings( "unchecked" )
    protected void refreshProperty( ModelProperty property, final boolean check )
    {
        synchronized( root() )
        {
            // Refines the property before dispatch, because every branch below compares by
            // identity against the declared constants.
            property = property.refine( this );
            
            if( property == ISapphireCustomPartDef.PROP_ACTIONS )
            {
                // Lists follow a two-state rule. If the list is absent, it is created only when
                // check is true; if it is present, it is refreshed in place.
                if( this.actions == null )
                {
                    if( check ) 
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>( this, ISapphireCustomPartDef.PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( ISapphireCustomPartDef.PROP_ACTIONS );
                        // The list is bound to its resource list binding at creation, so it reads
                        // its children from the resource.
                        this.actions.init( binding );
                        // The enablement result is ignored at creation time because nothing has
                        // been published to listeners yet.
                        refreshPropertyEnablement( ISapphireCustomPartDef.PROP_ACTIONS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireCustomPartDef.PROP_ACTIONS );
                    // refresh() reports whether the list already notified listeners itself.
                    final boolean notified = this.actions.refresh();
                    
                    // Fires only when the list stayed silent but enablement changed, so one
                    // refresh never produces two events for the same property.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( ISapphireCustomPartDef.PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == ISapphireCustomPartDef.PROP_ACTION_HANDLERS )
            {
                if( this.actionHandlers == null )
                {
                    if( check ) 
                    {
                        // Same lazy creation as the actions list, for the action handlers.
                        this.actionHandlers = new ModelElementList<ISapphireActionHandlerDef>( this, ISapphireCustomPartDef.PROP_ACTION_HANDLERS );
                        final ListBindingImpl binding = resource().binding( ISapphireCustomPartDef.PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        refreshPropertyEnablement( ISapphireCustomPartDef.PROP_ACTION_HANDLERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireCustomPartDef.PROP_ACTION_HANDLERS );
                    final boolean notified = this.actionHandlers.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( ISapphireCustomPartDef.PROP_ACTION_HANDLERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == ISapphireCustomPartDef.PROP_ACTION_HANDLER_FACTORIES )
            {
                if( this.actionHandlerFactories == null )
                {
                    if( check ) 
                    {
                        // Handler factories follow the same create-or-refresh rule.
                        this.actionHandlerFactories = new ModelElementList<ISapphireActionHandlerFactoryDef>( this, ISapphireCustomPartDef.PROP_ACTION_HANDLER_FACTORIES );
                        final ListBindingImpl binding = resource().binding( ISapphireCustomPartDef.PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        refreshPropertyEnablement( ISapphireCustomPartDef.PROP_ACTION_HANDLER_FACTORIES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireCustomPartDef.PROP_ACTION_HANDLER_FACTORIES );
                    final boolean notified = this.actionHandlerFactories.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( ISapphireCustomPartDef.PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == ISapphireCustomPartDef.PROP_ACTION_HANDLER_FILTERS )
            {
                if( this.actionHandlerFilters == null )
                {
                    if( check ) 
                    {
                        // Handler filters follow the same create-or-refresh rule.
                        this.actionHandlerFilters = new ModelElementList<ISapphireActionHandlerFilterDef>( this, ISapphireCustomPartDef.PROP_ACTION_HANDLER_FILTERS );
                        final ListBindingImpl binding = resource().binding( ISapphireCustomPartDef.PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( binding );
                        refreshPropertyEnablement( ISapphireCustomPartDef.PROP_ACTION_HANDLER_FILTERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireCustomPartDef.PROP_ACTION_HANDLER_FILTERS );
                    final boolean notified = this.actionHandlerFilters.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( ISapphireCustomPartDef.PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == ISapphireCustomPartDef.PROP_DOCUMENTATION )
            {
                if( this.documentation == null )
                {
                    if( check ) 
                    {
                        // The handle is initialized without a binding argument, unlike the lists,
                        // but it follows the same create-on-check rule.
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, ISapphireCustomPartDef.PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( ISapphireCustomPartDef.PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireCustomPartDef.PROP_DOCUMENTATION );
                    // The handle's refresh also reports whether it notified, and that result
                    // controls the extra enablement event below.
                    final boolean notified = this.documentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( ISapphireCustomPartDef.PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == ISapphireCustomPartDef.PROP_HINTS )
            {
                if( this.hints == null )
                {
                    if( check ) 
                    {
                        // This hints list is the data that the getHint overloads read through
                        // SapphirePartDefMethods.
                        this.hints = new ModelElementList<ISapphireHint>( this, ISapphireCustomPartDef.PROP_HINTS );
                        final ListBindingImpl binding = resource().binding( ISapphireCustomPartDef.PROP_HINTS );
                        this.hints.init( binding );
                        refreshPropertyEnablement( ISapphireCustomPartDef.PROP_HINTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireCustomPartDef.PROP_HINTS );
                    final boolean notified = this.hints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( ISapphireCustomPartDef.PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == ISapphireCustomPartDef.PROP_ID )
            {
                // Value properties are rebuilt on every refresh once loaded. When unloaded, they
                // are built only when check is true.
                if( this.id != null || check )
                {
                    final Value<String> oldValue = this.id;
                    final String textContent = resource().binding( ISapphireCustomPartDef.PROP_ID ).read();
                    final String val = ISapphireCustomPartDef.PROP_ID.encodeKeywords( textContent );
                    // The stored text goes through encodeKeywords and then normalization before it
                    // is wrapped; setId applies the inverse steps to its input.
                    this.id = new Value<String>( this, ISapphireCustomPartDef.PROP_ID, service( ISapphireCustomPartDef.PROP_ID, ValueNormalizationService.class ).normalize( val ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireCustomPartDef.PROP_ID );
                    
                    // The first load has no previous value, so it publishes no event.
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) )
                        {
                            // Restores the old instance when the rebuilt value is equal, so the
                            // identity test below detects "no change".
                            this.id = oldValue;
                        }
                        
                        // Notifies on a new value, or on an unchanged value whose enablement
                        // changed.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( ISapphireCustomPartDef.PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == ISapphireCustomPartDef.PROP_IMPL_CLASS )
            {
                if( this.implClass != null || check )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.implClass;
                    final String textContent = resource().binding( ISapphireCustomPartDef.PROP_IMPL_CLASS ).read();
                    final String val = ISapphireCustomPartDef.PROP_IMPL_CLASS.encodeKeywords( textContent );
                    // Built as a ReferenceValue rather than a plain Value, but the text pipeline
                    // is the same as for the id.
                    this.implClass = new ReferenceValue<JavaTypeName,JavaType>( this, ISapphireCustomPartDef.PROP_IMPL_CLASS, service( ISapphireCustomPartDef.PROP_IMPL_CLASS, ValueNormalizationService.class ).normalize( val ) );
                    this.implClass.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireCustomPartDef.PROP_IMPL_CLASS );
                    
                    if( oldValue != null )
                    {
                        if( this.implClass.equals( oldValue ) )
                        {
                            // An equal rebuild keeps the existing reference object, so listeners
                            // see no spurious change.
                            this.implClass = oldValue;
                        }
                        
                        if( this.implClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( ISapphireCustomPartDef.PROP_IMPL_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == ISapphireCustomPartDef.PROP_LISTENERS )
            {
                if( this.listeners == null )
                {
                    if( check ) 
                    {
                        // The listeners list is created lazily from its binding like the other
                        // lists.
                        this.listeners = new ModelElementList<ISapphirePartListenerDef>( this, ISapphireCustomPartDef.PROP_LISTENERS );
                        final ListBindingImpl binding = resource().binding( ISapphireCustomPartDef.PROP_LISTENERS );
                        this.listeners.init( binding );
                        refreshPropertyEnablement( ISapphireCustomPartDef.PROP_LISTENERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireCustomPartDef.PROP_LISTENERS );
                    // Refreshing in place lets existing holders of this list see the updated
                    // contents.
                    final boolean notified = this.listeners.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( ISapphireCustomPartDef.PROP_LISTENERS, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // Dispatches each known property to its typed getter, which also triggers lazy loading;
        // unknown properties go to ModelElement.
        property = property.refine( this );
        
        if( property == ISapphireCustomPartDef.PROP_ACTIONS )
        {
            return getActions();
        }
        else if( property == ISapphireCustomPartDef.PROP_ACTION_HANDLERS )
        {
            return getActionHandlers();
        }
        else if( property == ISapphireCustomPartDef.PROP_ACTION_HANDLER_FACTORIES )
        {
            return getActionHandlerFactories();
        }
        else if( property == ISapphireCustomPartDef.PROP_ACTION_HANDLER_FILTERS )
        {
            return getActionHandlerFilters();
        }
        else if( property == ISapphireCustomPartDef.PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        else if( property == ISapphireCustomPartDef.PROP_HINTS )
        {
            return getHints();
        }
        else if( property == ISapphireCustomPartDef.PROP_ID )
        {
            return getId();
        }
        else if( property == ISapphireCustomPartDef.PROP_IMPL_CLASS )
        {
            return getImplClass();
        }
        else if( property == ISapphireCustomPartDef.PROP_LISTENERS )
        {
            return getListeners();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // Only id and implClass are writable value properties here; everything else is handed to
        // ModelElement.
        property = (ValueProperty) property.refine( this );
        
        if( property == ISapphireCustomPartDef.PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == ISapphireCustomPartDef.PROP_IMPL_CLASS )
        {
            // A null value is not a String, so it takes the JavaTypeName branch;
            // setImplClass((JavaTypeName) null) then passes null on and clears the class.
            if( ! ( value instanceof String ) )
            {
                setImplClass( (JavaTypeName) value );
            }
            else
            {
                // A String is stored as given, after the empty-string, decode and normalize steps
                // in setImplClass.
                setImplClass( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }
}
