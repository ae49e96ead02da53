/*
 * Defines a generator of content nodes as a Sapphire model element. It names a property as text,
 * carries an ordered list of IMasterDetailsContentNodeFactoryCaseDef cases that hold the per-node
 * label, image, sections and children, and has its own action lists and visibility condition. It
 * extends IMasterDetailsContentNodeChildDef, so it can appear in any node's ChildNodes list next
 * to fixed nodes and includes.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;

/**
 * A factory of content nodes, one for each element of a list property, chosen among its cases.
 */

public interface IMasterDetailsContentNodeFactoryDef extends IMasterDetailsContentNodeChildDef
{
    /**
     * Declared before the property constants because each takes TYPE as its owner.
     */
    ModelElementType TYPE = new ModelElementType( IMasterDetailsContentNodeFactoryDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * Action lists at factory level, separate from those each case defines for the nodes it
     * produces.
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
    
    // *** Cases ***
    
    ListProperty PROP_CASES = new ListProperty( TYPE, "Cases", IMasterDetailsContentNodeFactoryCaseDef.class );
    
    /**
     * Cases are a list with no setter; each case has its own Type, and the factory itself has no
     * label, image or sections, so those come from the cases.
     */
    ModelElementList<IMasterDetailsContentNodeFactoryCaseDef> getCases();
    
    // *** Property ***
    
    ValueProperty PROP_PROPERTY = new ValueProperty( TYPE, "Property", String.class );
    
    /**
     * The property, named as text, whose elements the factory turns into nodes.
     */
    Value<String> getProperty();
    
    void setProperty( String value );
    
    // *** VisibleWhenConditionClass ***
    
    ValueProperty PROP_VISIBLE_WHEN_CONDITION_CLASS = new ValueProperty( TYPE, "VisibleWhenConditionClass", JavaTypeName.class );
    
    /**
     * Visibility condition for the factory as a whole; each case also has its own condition pair.
     */
    ReferenceValue<JavaTypeName,JavaType> getVisibleWhenConditionClass();
    
    void setVisibleWhenConditionClass( String value );
    
    void setVisibleWhenConditionClass( JavaTypeName value );
    
    // *** VisibleWhenConditionParameter ***
    
    ValueProperty PROP_VISIBLE_WHEN_CONDITION_PARAMETER = new ValueProperty( TYPE, "VisibleWhenConditionParameter", String.class );
    
    Value<String> getVisibleWhenConditionParameter();
    
    void setVisibleWhenConditionParameter( String value );
}
