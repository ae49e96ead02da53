/*
 * Declares the model of a form part that holds two lists of part definitions, one for the then
 * branch and one for the else branch. The condition is given as a Java class name plus a string
 * parameter. Like the other form parts here, it also carries lists of actions, action handlers,
 * handler factories and handler filters.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a directive that shows one content or another, depending on a condition.
 */

public interface ISapphireIfElseDirectiveDef extends IFormPartDef
{
    /**
     * Interface fields are set in source order, and every property constant below is built with
     * TYPE, so TYPE must stay first.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireIfElseDirectiveDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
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
    
    // *** ConditionClass ***
    
    ValueProperty PROP_CONDITION_CLASS = new ValueProperty( TYPE, "ConditionClass", JavaTypeName.class );
    
    /**
     * The class is stored as a type name and read back as a reference value that pairs the name
     * with the JavaType it resolves to.
     */
    ReferenceValue<JavaTypeName,JavaType> getConditionClass();
    
    /**
     * This overload takes the name as text; the next one takes an already built JavaTypeName.
     */
    void setConditionClass( String value );
    
    void setConditionClass( JavaTypeName value );
    
    // *** ConditionParameter ***
    
    ValueProperty PROP_CONDITION_PARAMETER = new ValueProperty( TYPE, "ConditionParameter", String.class );
    
    Value<String> getConditionParameter();
    
    void setConditionParameter( String value );
    
    // *** ElseContent ***
    
    ListProperty PROP_ELSE_CONTENT = new ListProperty( TYPE, "ElseContent", ISapphirePartDef.class );
    
    /**
     * Each branch list may hold any part definition kind, and neither list has a setter.
     */
    ModelElementList<ISapphirePartDef> getElseContent();
    
    // *** ThenContent ***
    
    ListProperty PROP_THEN_CONTENT = new ListProperty( TYPE, "ThenContent", ISapphirePartDef.class );
    
    ModelElementList<ISapphirePartDef> getThenContent();
}
