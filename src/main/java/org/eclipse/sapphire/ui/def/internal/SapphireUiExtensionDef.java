/*
 * Model element that backs ISapphireUiExtensionDef and holds three child lists: actions, action
 * handlers and action handler factories. Each list is built only when it is first needed. A getter
 * locks root() and, if its field is still null, calls refresh with resolve true, which is expected
 * to reach refreshProperty. refreshProperty is the only code here that assigns the fields, and it
 * builds each ModelElementList over the resource's list binding. A later refresh of a list that
 * already exists re-evaluates its enablement and contents and notifies listeners at most once, and
 * read sends each refined property to its getter.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelProperty;

/**
 * Implementation of ISapphireUiExtensionDef.
 */

public final class SapphireUiExtensionDef

    extends org.eclipse.sapphire.modeling.ModelElement
    
    implements org.eclipse.sapphire.ui.def.ISapphireUiExtensionDef
    
{

    /**
     * Null until the list is first resolved, so null means "not built yet", not "empty"; the two
     * fields below follow the same rule.
     */
    private org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionDef> actions;
    private org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef> actionHandlers;
    private org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef> actionHandlerFactories;

    /**
     * Creates an element nested under parent through parentProperty and backed by resource.
     */
    public SapphireUiExtensionDef( final org.eclipse.sapphire.modeling.IModelParticle parent, final org.eclipse.sapphire.modeling.ModelProperty parentProperty, final org.eclipse.sapphire.modeling.Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with a null parent and null parent property, for an element that is not
     * nested under another.
     */
    public SapphireUiExtensionDef( final org.eclipse.sapphire.modeling.Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Builds the list on the first call and returns the same instance afterwards. refreshProperty
     * takes the same root() lock, and Java monitors are reentrant, so the nested lock does not
     * block.
     */
    public org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionDef> getActions()
    {
        synchronized ( root() )
        {
            if( this.actions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }

    public org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef> getActionHandlers()
    {
        synchronized ( root() )
        {
            if( this.actionHandlers == null )
            {
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return this.actionHandlers;
        }
    }

    public org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef> getActionHandlerFactories()
    {
        synchronized ( root() )
        {
            if( this.actionHandlerFactories == null )
            {
                refresh( PROP_ACTION_HANDLER_FACTORIES, true );
            }
            
            return this.actionHandlerFactories;
        }
    }
    
    /**
     * Brings one property's cached list in line with the resource. A list that was never built is
     * created only when resolve is true, so a refresh with resolve false on a property nobody has
     * read does nothing.
     */
    @Override
    protected void refreshProperty( ModelProperty property, boolean resolve )
    {
        synchronized( root() )
        {
            // The branches below match with ==, so they only succeed against the refined property
            // instance.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                if( this.actions == null )
                {
                    if( resolve )
                    {
                        this.actions = new org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionDef>( this, PROP_ACTIONS );

                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        // The list reads and writes its entries through the resource's binding for
                        // this property.
                        this.actions.init( binding );
                        
                        // The result is dropped because building a list for the first time sends
                        // no change notification.
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the contents so that its result is ready for
                    // the notification decision below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );

                    // Returns true when refreshing the list already notified listeners itself.
                    final boolean notified = this.actions.refresh();
                    
                    // Sends one event only when enablement changed and the list stayed silent, so
                    // a single refresh never sends two events. For example, if the entries are
                    // unchanged but enablement flips, notified is false and changed() is true,
                    // giving exactly one event.
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                if( this.actionHandlers == null )
                {
                    if( resolve )
                    {
                        this.actionHandlers = new org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef>( this, PROP_ACTION_HANDLERS );

                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );

                    final boolean notified = this.actionHandlers.refresh();
                    
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                if( this.actionHandlerFactories == null )
                {
                    if( resolve )
                    {
                        this.actionHandlerFactories = new org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );

                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );

                    final boolean notified = this.actionHandlerFactories.refresh();
                    
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult );
                    }
                }
            }
        }
    }

    /**
     * Generic read entry point that goes through the getters, so a list is built on demand even
     * when it is reached only through read.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_ACTIONS )
        {
            return getActions();
        }
        
        if( property == PROP_ACTION_HANDLERS )
        {
            return getActionHandlers();
        }
        
        if( property == PROP_ACTION_HANDLER_FACTORIES )
        {
            return getActionHandlerFactories();
        }
        
        // Properties not declared by this type fall through to ModelElement.
        return super.read( property );
    }

}
