/*
 * Declares a wizard page definition as property constants bound to TYPE, each with a getter and,
 * for values, setters. Content is a list of form part definitions, so a page is built from the
 * same parts as other forms, and the action lists let the page carry its own actions and handlers.
 * The remaining values shape the page. Indent and the two scroll flags are Booleans, the six
 * margins are Integers, Image is an el Function, and Label, Description and InitialFocus are
 * strings.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The definition of a page of a wizard, with its form content.
 */

public interface ISapphireWizardPageDef extends ISapphirePartDef
{
    /**
     * TYPE must stay above every property constant, because each one passes TYPE to its
     * constructor and a later declaration would be an illegal forward reference.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireWizardPageDef.class );
    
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
    
    // *** Content ***
    
    ListProperty PROP_CONTENT = new ListProperty( TYPE, "Content", IFormPartDef.class );
    
    /**
     * Content takes IFormPartDef children, the ISapphire-era form part type, whereas
     * TabGroupPageDef in this package takes FormPartDef.
     */
    ModelElementList<IFormPartDef> getContent();
    
    // *** Description ***
    
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description", String.class );
    
    Value<String> getDescription();
    
    void setDescription( String value );
    
    // *** Image ***
    
    ValueProperty PROP_IMAGE = new ValueProperty( TYPE, "Image", Function.class );
    
    Value<Function> getImage();
    
    void setImage( String value );
    
    void setImage( Function value );
    
    // *** Indent ***
    
    ValueProperty PROP_INDENT = new ValueProperty( TYPE, "Indent", Boolean.class );
    
    Value<Boolean> getIndent();
    
    /**
     * A typed value such as this Boolean has two setters: a String overload for its text form and
     * a typed overload. The margins and scroll flags follow the same pattern.
     */
    void setIndent( String value );
    
    void setIndent( Boolean value );
    
    // *** InitialFocus ***
    
    ValueProperty PROP_INITIAL_FOCUS = new ValueProperty( TYPE, "InitialFocus", String.class );
    
    /**
     * InitialFocus is typed as a plain string, with nothing in the type tying it to an element of
     * Content.
     */
    Value<String> getInitialFocus();
    
    void setInitialFocus( String value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", String.class );
    
    Value<String> getLabel();
    
    void setLabel( String value );
    
    // *** MarginBottom ***
    
    ValueProperty PROP_MARGIN_BOTTOM = new ValueProperty( TYPE, "MarginBottom", Integer.class );
    
    /**
     * There are six margin values. Four are per side (bottom, left, right and top), and
     * MarginHeight and MarginWidth sit alongside them as separate Integers.
     */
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
    
    /**
     * ScrollHorizontally and ScrollVertically are separate Booleans, so each direction is set on
     * its own.
     */
    Value<Boolean> getScrollHorizontally();
    
    void setScrollHorizontally( String value );
    
    void setScrollHorizontally( Boolean value );
    
    // *** ScrollVertically ***
    
    ValueProperty PROP_SCROLL_VERTICALLY = new ValueProperty( TYPE, "ScrollVertically", Boolean.class );
    
    Value<Boolean> getScrollVertically();
    
    void setScrollVertically( String value );
    
    void setScrollVertically( Boolean value );
}
