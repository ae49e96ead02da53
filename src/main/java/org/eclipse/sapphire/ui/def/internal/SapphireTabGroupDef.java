/*
 * Holds a tab group definition as a model element with nine properties: seven element lists
 * (actions, action handlers, handler factories, handler filters, hints, listeners, tabs), one
 * documentation handle and one string id value. Each property field stays null until its getter
 * calls refresh(property, true). Only refreshProperty assigns the fields, either building and
 * binding the container or refreshing an existing one and raising change events. read and write
 * route generic property access to the typed getters and setId. Every path synchronizes on root(),
 * so the whole element tree shares one lock.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ISapphireTabDef;
import org.eclipse.sapphire.ui.def.ISapphireTabGroupDef;

/**
 * The public surface is the typed getters plus generic read and write. Everything that touches
 * resource bindings goes through refreshProperty or setId.
 */
public final class SapphireTabGroupDef

    extends ModelElement
	implements ISapphireTabGroupDef
    
{
	/**
	 * The property fields are null until first requested. Only refreshProperty assigns them. While
	 * a field is null, refreshing with necessary false leaves it untouched.
	 */
	private ModelElementList<ISapphireActionDef> actions;
	private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
	private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
	private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
	private ModelElementHandle<ISapphireDocumentation> documentation;
	private ModelElementList<ISapphireHint> hints;
    /**
     * Unlike the list fields, id is replaced by a new Value on every refresh. The old instance is
     * put back when the new one is equal, so its identity changes only on a real change.
     */
    private Value<String> id;
	private ModelElementList<ISapphirePartListenerDef> listeners;
	private ModelElementList<ISapphireTabDef> tabs;
	
    /**
     * Used for an element nested in a parent under parentProperty. TYPE is the element type passed
     * to ModelElement.
     */
    public SapphireTabGroupDef( final IModelParticle parent,
						        final ModelProperty parentProperty,
						        final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Root-level form with no parent or parent property, so root() resolves to this element.
     */
    public SapphireTabGroupDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Returns the lazily built actions list. The first call goes through refresh with necessary
     * true, which is expected to leave this.actions non-null. Later calls return the same list
     * instance.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // The null check and the creation happen under the tree-wide lock. Two threads therefore
        // cannot both build and bind a list for the same property.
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
     * Same lazy pattern as getActions, for action handlers.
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
     * Same lazy pattern, for action handler factories.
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
     * Same lazy pattern, for action handler filters.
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
     * Same lazy pattern, but the result is a single-element handle rather than a list.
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
     * Same lazy pattern, for hints. The getHint overloads below read hints through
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
     * Returns the current id Value, building it on first use. The returned instance may be swapped
     * for a new one on a later refresh if the stored text changes.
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
     * Sets the id in three steps. First it maps "" to null. Then it decodes keywords and
     * normalizes the value with the property's ValueNormalizationService. Finally it writes to the
     * resource binding only when the result differs from the stored text. For example, calling
     * setId("") while nothing is stored gives null on both sides, so nothing is written and no
     * event fires.
     */
    public void setId( final String value )
    {
        synchronized( root() )
        {
            // Treating the empty string as null makes clearing the field and leaving it unset
            // compare equal, which avoids a needless write.
            String newValue = ( value != null && value.equals( "" ) ? null : value );
            newValue = PROP_ID.decodeKeywords( newValue );
            newValue = service( PROP_ID, ValueNormalizationService.class ).normalize( newValue );
            
            // Forces this.id to exist. The comparison below dereferences it, so without this step
            // a setId call before any getId would hit a null field.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), newValue ) )
            {
                resource().binding( PROP_ID ).write( newValue );
                // Now that id is non-null, refreshing with necessary false rebuilds the Value from
                // the binding. It fires a change event if the text or the enablement changed.
                refresh( PROP_ID, false );
            }
        }
    }
    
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
    
    public ModelElementList<ISapphireTabDef> getTabs()
    {
        synchronized( root() )
        {
            if( this.tabs == null )
            {
                refresh( PROP_TABS, true );
            }
            
            return this.tabs;
        }
    }
    
    /**
     * The hint overloads all delegate to SapphirePartDefMethods while holding the root lock. The
     * typed versions pass defaultValue through for the helper to use.
     */
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    public String getHint( final String name, final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    public boolean getHint( final String name, final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    public int getHint( final String name, final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Brings one property's cached state in line with the resource. If the field is null and
     * necessary is true, it creates and binds the container. If the field is null and necessary is
     * false, it does nothing. If the field already exists, it refreshes it and notifies listeners.
     * Properties not matched here are ignored.
     */
    protected void refreshProperty( ModelProperty property,
			                        final boolean necessary )
    {
		synchronized( root() )
		{
            // Every branch below compares by identity (==) against the PROP_ constants, so the
            // property is refined against this element first.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                if( this.actions == null )
                {
                    if( necessary )
                    {
                        // On creation the list is bound to its resource binding and enablement is
                        // computed, but no change event fires, since there was no earlier state to
                        // differ from.
                        this.actions = new ModelElementList( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list itself. This branch fires its own
                    // event only when the list refresh returned false and enablement changed, so
                    // it adds at most one event of its own.
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notification = this.actions.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablement );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                if( this.actionHandlers == null )
                {
                    if( necessary )
                    {
                        // Same creation pattern as actions, for action handlers.
                        this.actionHandlers = new ModelElementList( this, PROP_ACTION_HANDLERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    }
                }
                else
                {
                    // Same refresh-then-notify rule as for actions.
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    final boolean notification = this.actionHandlers.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, enablement );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                if( this.actionHandlerFactories == null )
                {
                    if( necessary )
                    {
                        // Same creation pattern, for handler factories.
                        this.actionHandlerFactories = new ModelElementList( this, PROP_ACTION_HANDLER_FACTORIES );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    final boolean notification = this.actionHandlerFactories.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, enablement );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                if( this.actionHandlerFilters == null )
                {
                    if( necessary )
                    {
                        // Same creation pattern, for handler filters.
                        this.actionHandlerFilters = new ModelElementList( this, PROP_ACTION_HANDLER_FILTERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    final boolean notification = this.actionHandlerFilters.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablement );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.documentation == null )
                {
                    if( necessary )
                    {
                        // The documentation handle is initialized without an explicit
                        // ListBindingImpl, unlike the list properties.
                        this.documentation = new ModelElementHandle( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    // Same refresh-then-notify rule: notify only if the handle's refresh returned
                    // false and enablement changed.
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    final boolean notification = this.documentation.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablement );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                if( this.hints == null )
                {
                    if( necessary )
                    {
                        // Same creation pattern, for hints.
                        this.hints = new ModelElementList( this, PROP_HINTS );
                        final ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.hints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_HINTS );
                    final boolean notification = this.hints.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablement );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // The id is rebuilt whenever it already exists, or when a caller requires it. With
                // necessary false and no prior Value, nothing is read from the resource.
                if( this.id != null || necessary )
                {
                    final Value<String> oldValue = this.id;
                    // The raw text from the binding is keyword-encoded and then normalized. This
                    // is the mirror of setId, which decodes keywords before normalizing.
                    String newValue = resource().binding( PROP_ID ).read();
                    
                    this.id = new Value
                    (
                        this, 
                        PROP_ID, 
                        service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( newValue  ) ) 
                    );
                    
                    this.id.init();
                    
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_ID );
                    
                    // A null oldValue means this is the first build, so no change event is sent.
                    if( oldValue != null )
                    {
                        // Reusing the equal old instance keeps identity stable for callers. For
                        // example, if the stored text is unchanged and enablement is unchanged, id
                        // stays the same object and no event fires. If only enablement flipped, an
                        // event fires with the same instance.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablement.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablement );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                if( this.listeners == null )
                {
                    if( necessary )
                    {
                        // Same creation pattern, for part listeners.
                        this.listeners = new ModelElementList( this, PROP_LISTENERS );
                        final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.listeners.init( binding );
                        refreshPropertyEnablement( PROP_LISTENERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_LISTENERS );
                    final boolean notification = this.listeners.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LISTENERS, enablement );
                    }
                }
            }
            else if( property == PROP_TABS )
            {
                if( this.tabs == null )
                {
                    if( necessary )
                    {
                        // Same creation pattern, for tabs.
                        this.tabs = new ModelElementList( this, PROP_TABS );
                        final ListBindingImpl binding = resource().binding( PROP_TABS );
                        this.tabs.init( binding );
                        refreshPropertyEnablement( PROP_TABS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_TABS );
                    final boolean notification = this.tabs.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_TABS, enablement );
                    }
                }
            }
		}
    }

	/**
	 * Generic read entry point. Each known property routes to its typed getter, so lazy creation
	 * and locking apply. Unknown properties fall through to ModelElement.
	 */
	@Override
	public Object read( ModelProperty property )
	{
		property = property.refine( this );
		
		if( property == PROP_ACTIONS )
			return getActions();
		if( property == PROP_ACTION_HANDLERS )
			return getActionHandlers();
		if( property == PROP_ACTION_HANDLER_FACTORIES )
			return getActionHandlerFactories();
		if( property == PROP_ACTION_HANDLER_FILTERS )
			return getActionHandlerFilters();
		if( property == PROP_DOCUMENTATION )
			return getDocumentation();
		if( property == PROP_HINTS )
			return getHints();
		if( property == PROP_ID )
			return getId();
		if( property == PROP_LISTENERS )
			return getListeners();
		if( property == PROP_TABS )
			return getTabs();
		
		return super.read( property );
	}

	/**
	 * Generic write entry point. Only id is handled here, and value must be a String or the cast
	 * throws ClassCastException. Other value properties go to ModelElement.
	 */
	@Override
	public void write( ValueProperty property, Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_ID )
		{
			setId( (String) value );
		}
		else
		{
			super.write( property, value );
		}
	}

}
