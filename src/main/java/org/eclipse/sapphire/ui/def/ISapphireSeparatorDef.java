/*
 * Declares the model of a separator form part with a plain text label and the action, handler,
 * factory and filter lists that form parts here carry.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a separator line, with an optional label.
 */

public interface ISapphireSeparatorDef extends IFormPartDef
{
    /**
     * Declared first so that the property constants below, each built with TYPE, see it already
     * set.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireSeparatorDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * Each of the four action lists has only a getter; entries are added and removed through the
     * returned list.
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
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", String.class );
    
    /**
     * The label is a plain String, not a Function as in the section and tab definitions.
     */
    Value<String> getLabel();
    
    void setLabel( String value );
}
