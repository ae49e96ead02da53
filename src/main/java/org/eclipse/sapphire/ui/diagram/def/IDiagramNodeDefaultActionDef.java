/*
 * Describes an action by String ActionId and ActionHandlerId, with a plain-text Label and
 * Description. Four lists hold action, handler, handler factory and handler filter definitions, of
 * the same types a node definition uses. It extends ISapphirePartDef and declares only property
 * constants with their accessors.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;

/**
 * The action a diagram node runs by default, with its handler.
 */

public interface IDiagramNodeDefaultActionDef extends ISapphirePartDef
{
    /**
     * Must come first among the constants, since the property constants pass TYPE to their
     * constructors and interface fields initialize in textual order.
     */
    ModelElementType TYPE = new ModelElementType( IDiagramNodeDefaultActionDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories();
    
    // *** ActionHandlerFilters ***
    
    ListProperty PROP_ACTION_HANDLER_FILTERS = new ListProperty( TYPE, "ActionHandlerFilters", ISapphireActionHandlerFilterDef.class );
    
    ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters();
    
    // *** ActionHandlerId ***
    
    ValueProperty PROP_ACTION_HANDLER_ID = new ValueProperty( TYPE, "ActionHandlerId", String.class );
    
    /**
     * Only a String id; nothing in this type ties it to an entry of getActionHandlers.
     */
    Value<String> getActionHandlerId();
    
    void setActionHandlerId( String value );
    
    // *** ActionHandlers ***
    
    ListProperty PROP_ACTION_HANDLERS = new ListProperty( TYPE, "ActionHandlers", ISapphireActionHandlerDef.class );
    
    ModelElementList<ISapphireActionHandlerDef> getActionHandlers();
    
    // *** ActionId ***
    
    ValueProperty PROP_ACTION_ID = new ValueProperty( TYPE, "ActionId", String.class );
    
    /**
     * ActionId is likewise a String with no typed link to an entry of getActions.
     */
    Value<String> getActionId();
    
    void setActionId( String value );
    
    // *** Actions ***
    
    ListProperty PROP_ACTIONS = new ListProperty( TYPE, "Actions", ISapphireActionDef.class );
    
    ModelElementList<ISapphireActionDef> getActions();
    
    // *** Description ***
    
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description", String.class );
    
    Value<String> getDescription();
    
    void setDescription( String value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", String.class );
    
    /**
     * Label here is a String value, unlike a node definition's Label, which is a nested
     * IDiagramLabelDef.
     */
    Value<String> getLabel();
    
    void setLabel( String value );
}
