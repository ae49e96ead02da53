/*
 * Declares the model of a form part holding a list of tab definitions, plus the action, handler,
 * factory and filter lists that form parts here carry.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The definition of a group of tabs.
 */

public interface ISapphireTabGroupDef extends IFormPartDef
{
    /**
     * Declared before the property constants, which are each built with it.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireTabGroupDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * Handler factories, like the other action lists, accept only their ISapphire-prefixed
     * definition types.
     */
    ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories();
    
    // *** ActionHandlerFilters ***
    
    ListProperty PROP_ACTION_HANDLER_FILTERS = new ListProperty( TYPE, "ActionHandlerFilters", ISapphireActionHandlerFilterDef.class );
    
    ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters();
    
    // *** ActionHandlers ***
    
    ListProperty PROP_ACTION_HANDLERS = new ListProperty( TYPE, "ActionHandlers", ISapphireActionHandlerDef.class );
    
    ModelElementList<ISapphireActionHandlerDef> getActionHandlers();
    
    // *** Actions ***
    
    ListProperty PROP_ACTIONS = new ListProperty( TYPE, "Actions", ISapphireActionDef.class );
    
    ModelElementList<ISapphireActionDef> getActions();
    
    // *** Tabs ***
    
    ListProperty PROP_TABS = new ListProperty( TYPE, "Tabs", ISapphireTabDef.class );
    
    /**
     * Tabs holds ISapphireTabDef entries, each with its own content; the list has no setter and is
     * edited through the returned list.
     */
    ModelElementList<ISapphireTabDef> getTabs();
}
