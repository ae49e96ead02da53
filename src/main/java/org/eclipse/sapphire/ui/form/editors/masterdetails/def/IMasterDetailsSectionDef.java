package org.eclipse.sapphire.ui.form.editors.masterdetails.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.ui.def.IFormPartDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;

/**
 * A section shown in the details part of a master-details editor for a content node.
 */

public interface IMasterDetailsSectionDef extends ISapphirePartDef
{
    ModelElementType TYPE = new ModelElementType( IMasterDetailsSectionDef.class );
    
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
    
    // *** CollapsedInitially ***
    
    ValueProperty PROP_COLLAPSED_INITIALLY = new ValueProperty( TYPE, "CollapsedInitially", Boolean.class );
    
    Value<Boolean> getCollapsedInitially();
    
    void setCollapsedInitially( String value );
    
    void setCollapsedInitially( Boolean value );
    
    // *** Collapsible ***
    
    ValueProperty PROP_COLLAPSIBLE = new ValueProperty( TYPE, "Collapsible", Boolean.class );
    
    Value<Boolean> getCollapsible();
    
    void setCollapsible( String value );
    
    void setCollapsible( Boolean value );
    
    // *** Content ***
    
    ListProperty PROP_CONTENT = new ListProperty( TYPE, "Content", IFormPartDef.class );
    
    ModelElementList<IFormPartDef> getContent();
    
    // *** Indent ***
    
    ValueProperty PROP_INDENT = new ValueProperty( TYPE, "Indent", Boolean.class );
    
    Value<Boolean> getIndent();
    
    void setIndent( String value );
    
    void setIndent( Boolean value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", Function.class );
    
    Value<Function> getLabel();
    
    void setLabel( String value );
    
    void setLabel( Function value );
    
    // *** MarginBottom ***
    
    ValueProperty PROP_MARGIN_BOTTOM = new ValueProperty( TYPE, "MarginBottom", Integer.class );
    
    Value<Integer> getMarginBottom();
    
    void setMarginBottom( String value );
    
    void setMarginBottom( Integer value );
    
    // *** MarginHeight ***
    
    ValueProperty PROP_MARGIN_HEIGHT = new ValueProperty( TYPE, "MarginHeight", Integer.class );
    
    Value<Integer> getMarginHeight();
    
    void setMarginHeight( String value );
    
    void setMarginHeight( Integer value );
    
    // *** MarginLeft ***
    
    ValueProperty PROP_MARGIN_LEFT = new ValueProperty( TYPE, "MarginLeft", Integer.class );
    
    Value<Integer> getMarginLeft();
    
    void setMarginLeft( String value );
    
    void setMarginLeft( Integer value );
    
    // *** MarginRight ***
    
    ValueProperty PROP_MARGIN_RIGHT = new ValueProperty( TYPE, "MarginRight", Integer.class );
    
    Value<Integer> getMarginRight();
    
    void setMarginRight( String value );
    
    void setMarginRight( Integer value );
    
    // *** MarginTop ***
    
    ValueProperty PROP_MARGIN_TOP = new ValueProperty( TYPE, "MarginTop", Integer.class );
    
    Value<Integer> getMarginTop();
    
    void setMarginTop( String value );
    
    void setMarginTop( Integer value );
    
    // *** MarginWidth ***
    
    ValueProperty PROP_MARGIN_WIDTH = new ValueProperty( TYPE, "MarginWidth", Integer.class );
    
    Value<Integer> getMarginWidth();
    
    void setMarginWidth( String value );
    
    void setMarginWidth( Integer value );
    
    // *** ScrollHorizontally ***
    
    ValueProperty PROP_SCROLL_HORIZONTALLY = new ValueProperty( TYPE, "ScrollHorizontally", Boolean.class );
    
    Value<Boolean> getScrollHorizontally();
    
    void setScrollHorizontally( String value );
    
    void setScrollHorizontally( Boolean value );
    
    // *** ScrollVertically ***
    
    ValueProperty PROP_SCROLL_VERTICALLY = new ValueProperty( TYPE, "ScrollVertically", Boolean.class );
    
    Value<Boolean> getScrollVertically();
    
    void setScrollVertically( String value );
    
    void setScrollVertically( Boolean value );
    
    // *** VisibleWhenConditionClass ***
    
    ValueProperty PROP_VISIBLE_WHEN_CONDITION_CLASS = new ValueProperty( TYPE, "VisibleWhenConditionClass", JavaTypeName.class );
    
    ReferenceValue<JavaTypeName,JavaType> getVisibleWhenConditionClass();
    
    void setVisibleWhenConditionClass( String value );
    
    void setVisibleWhenConditionClass( JavaTypeName value );
    
    // *** VisibleWhenConditionParameter ***
    
    ValueProperty PROP_VISIBLE_WHEN_CONDITION_PARAMETER = new ValueProperty( TYPE, "VisibleWhenConditionParameter", String.class );
    
    Value<String> getVisibleWhenConditionParameter();
    
    void setVisibleWhenConditionParameter( String value );
}
