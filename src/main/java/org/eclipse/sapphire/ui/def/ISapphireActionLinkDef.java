/*
 * Defines a form part, since it extends IFormPartDef, that shows a link for an action. ActionId
 * names the action and ActionHandlerId names a handler, both as plain Strings. The link may
 * declare its own actions, handlers, handler factories and handler filters in four lists of the
 * same types as on ISapphireCompositeDef. Label and ShowImage set the link's text and whether an
 * image is shown.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a link that runs an action.
 */

public interface ISapphireActionLinkDef extends IFormPartDef
{
    /**
     * Declared before the properties, all of which take it in their constructors.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireActionLinkDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories();
    
    // *** ActionHandlerFilters ***
    
    ListProperty PROP_ACTION_HANDLER_FILTERS = new ListProperty( TYPE, "ActionHandlerFilters", ISapphireActionHandlerFilterDef.class );
    
    ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters();
    
    // *** ActionHandlerId ***
    
    ValueProperty PROP_ACTION_HANDLER_ID = new ValueProperty( TYPE, "ActionHandlerId", String.class );
    
    /**
     * ActionHandlerId is a plain String, separate from the ActionHandlers list below.
     */
    Value<String> getActionHandlerId();
    
    void setActionHandlerId( String value );
    
    // *** ActionHandlers ***
    
    ListProperty PROP_ACTION_HANDLERS = new ListProperty( TYPE, "ActionHandlers", ISapphireActionHandlerDef.class );
    
    /**
     * Handler definitions declared on the link itself.
     */
    ModelElementList<ISapphireActionHandlerDef> getActionHandlers();
    
    // *** ActionId ***
    
    ValueProperty PROP_ACTION_ID = new ValueProperty( TYPE, "ActionId", String.class );
    
    /**
     * ActionId is a plain String, the same type as the Id of ISapphireActionDef.
     */
    Value<String> getActionId();
    
    void setActionId( String value );
    
    // *** Actions ***
    
    ListProperty PROP_ACTIONS = new ListProperty( TYPE, "Actions", ISapphireActionDef.class );
    
    ModelElementList<ISapphireActionDef> getActions();
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", String.class );
    
    /**
     * Label here is a plain String, unlike the Function labels of ISapphireActionDef and
     * ISapphireActionHandlerDef.
     */
    Value<String> getLabel();
    
    void setLabel( String value );
    
    // *** ShowImage ***
    
    ValueProperty PROP_SHOW_IMAGE = new ValueProperty( TYPE, "ShowImage", Boolean.class );
    
    /**
     * ShowImage is a Boolean property; the String setter takes its text form, such as "true".
     */
    Value<Boolean> getShowImage();
    
    void setShowImage( String value );
    
    void setShowImage( Boolean value );
}
