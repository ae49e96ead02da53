/*
 * Defines one case of a content node factory as a Sapphire model element. It has every property of
 * IMasterDetailsContentNodeDef (label and image Functions, sections, child nodes, action lists,
 * properties view contribution, visibility condition) plus a Type naming a Java type. Unlike a
 * node definition it extends ISapphirePartDef directly, not IMasterDetailsContentNodeChildDef, so
 * it cannot go into a ChildNodes list. It is reached only through the Cases list of
 * IMasterDetailsContentNodeFactoryDef.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;

/**
 * A case of a content node factory: the nodes and sections it makes for elements of a type.
 */

public interface IMasterDetailsContentNodeFactoryCaseDef extends ISapphirePartDef
{
    /**
     * Declared before the property constants because each takes TYPE as its owner.
     */
    ModelElementType TYPE = new ModelElementType( IMasterDetailsContentNodeFactoryCaseDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * The four action-related lists match those of IMasterDetailsContentNodeDef member for member;
     * none has a setter.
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
    
    // *** ChildNodes ***
    
    ListProperty PROP_CHILD_NODES = new ListProperty( TYPE, "ChildNodes", IMasterDetailsContentNodeChildDef.class );
    
    /**
     * A case can give its generated nodes their own children, typed like a node's ChildNodes, so
     * they may be nodes, factories or includes.
     */
    ModelElementList<IMasterDetailsContentNodeChildDef> getChildNodes();
    
    // *** Image ***
    
    ValueProperty PROP_IMAGE = new ValueProperty( TYPE, "Image", Function.class );
    
    /**
     * Image and Label are expression-language Functions, so one case can give each generated node
     * a label or image computed for it; the String setters store expression text.
     */
    Value<Function> getImage();
    
    void setImage( String value );
    
    void setImage( Function value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", Function.class );
    
    Value<Function> getLabel();
    
    void setLabel( String value );
    
    void setLabel( Function value );
    
    // *** PropertiesViewContribution ***
    
    ElementProperty PROP_PROPERTIES_VIEW_CONTRIBUTION = new ElementProperty( TYPE, "PropertiesViewContribution", IPropertiesViewContributionDef.class );
    
    IPropertiesViewContributionDef getPropertiesViewContribution();
    
    // *** Property ***
    
    ValueProperty PROP_PROPERTY = new ValueProperty( TYPE, "Property", String.class );
    
    /**
     * A property name held as plain text, as in the node definition.
     */
    Value<String> getProperty();
    
    void setProperty( String value );
    
    // *** Sections ***
    
    ListProperty PROP_SECTIONS = new ListProperty( TYPE, "Sections", IMasterDetailsSectionDef.class );
    
    /**
     * Detail sections for nodes that this case produces.
     */
    ModelElementList<IMasterDetailsSectionDef> getSections();
    
    // *** Type ***
    
    ValueProperty PROP_TYPE = new ValueProperty( TYPE, "Type", JavaTypeName.class );
    
    /**
     * The only member that IMasterDetailsContentNodeDef lacks. It is a ReferenceValue over
     * JavaTypeName, so the stored name can be resolved to a JavaType, and it can be set as text or
     * as a JavaTypeName.
     */
    ReferenceValue<JavaTypeName,JavaType> getType();
    
    void setType( String value );
    
    void setType( JavaTypeName value );
    
    // *** UseModelElementImage ***
    
    ValueProperty PROP_USE_MODEL_ELEMENT_IMAGE = new ValueProperty( TYPE, "UseModelElementImage", Boolean.class );
    
    /**
     * Same Boolean flag as in the node definition, placed beside Image.
     */
    Value<Boolean> getUseModelElementImage();
    
    void setUseModelElementImage( String value );
    
    void setUseModelElementImage( Boolean value );
    
    // *** VisibleWhenConditionClass ***
    
    ValueProperty PROP_VISIBLE_WHEN_CONDITION_CLASS = new ValueProperty( TYPE, "VisibleWhenConditionClass", JavaTypeName.class );
    
    /**
     * Visibility condition class for this case, resolvable from JavaTypeName to JavaType.
     */
    ReferenceValue<JavaTypeName,JavaType> getVisibleWhenConditionClass();
    
    void setVisibleWhenConditionClass( String value );
    
    void setVisibleWhenConditionClass( JavaTypeName value );
    
    // *** VisibleWhenConditionParameter ***
    
    ValueProperty PROP_VISIBLE_WHEN_CONDITION_PARAMETER = new ValueProperty( TYPE, "VisibleWhenConditionParameter", String.class );
    
    /**
     * Text that goes with the condition class; it is stored independently of it.
     */
    Value<String> getVisibleWhenConditionParameter();
    
    void setVisibleWhenConditionParameter( String value );
}
