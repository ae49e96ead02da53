/*
 * Declares the model of a UI extension: three lists, of action definitions, action handlers and
 * action handler factories, with no filter list and no content.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The definition of an extension of the UI: actions and handlers it adds.
 */

public interface ISapphireUiExtensionDef extends IModelElement
{
    /**
     * Must stay above the list constants, since each one is built with TYPE.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireUiExtensionDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * Each list has a getter only; entries are added through the returned list.
     */
    ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories();
    
    // *** ActionHandlers ***
    
    ListProperty PROP_ACTION_HANDLERS = new ListProperty( TYPE, "ActionHandlers", ISapphireActionHandlerDef.class );
    
    ModelElementList<ISapphireActionHandlerDef> getActionHandlers();
    
    // *** Actions ***
    
    ListProperty PROP_ACTIONS = new ListProperty( TYPE, "Actions", ISapphireActionDef.class );
    
    ModelElementList<ISapphireActionDef> getActions();
}
