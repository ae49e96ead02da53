/*
 * Declares the model of one tab: a list of form part definitions as its content, a label and an
 * image given as expression Functions, an Indent flag, six integer margins and two scroll flags.
 * It extends ISapphirePartDef and, like the form parts in this package, carries action, handler,
 * factory and filter lists. Tab groups hold these in their Tabs list.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The definition of a tab of a tab group, with its form content.
 */

public interface ISapphireTabDef extends ISapphirePartDef
{
    /**
     * Created before every property constant in this interface. Each constant is built with TYPE,
     * and interface fields are set in source order, so moving a constant above TYPE would pass it
     * null.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireTabDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * The four action lists have getters only; they are changed through the lists returned.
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
    
    // *** Content ***
    
    ListProperty PROP_CONTENT = new ListProperty( TYPE, "Content", IFormPartDef.class );
    
    /**
     * Content is typed IFormPartDef, so only form parts go here; a tab group counts, since
     * ISapphireTabGroupDef is one.
     */
    ModelElementList<IFormPartDef> getContent();
    
    // *** Image ***
    
    ValueProperty PROP_IMAGE = new ValueProperty( TYPE, "Image", Function.class );
    
    /**
     * Image and label are Function values, read back as parsed expressions; each has a String
     * setter for the text form and a typed setter.
     */
    Value<Function> getImage();
    
    void setImage( String image );
    
    void setImage( Function image );
    
    // *** Indent ***
    
    ValueProperty PROP_INDENT = new ValueProperty( TYPE, "Indent", Boolean.class );
    
    /**
     * Boolean flag, settable from text or as a Boolean.
     */
    Value<Boolean> getIndent();
    
    void setIndent( String indent );
    
    void setIndent( Boolean indent );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", Function.class );
    
    Value<Function> getLabel();
    
    void setLabel( String label );
    
    void setLabel( Function label );
    
    // *** MarginBottom ***
    
    ValueProperty PROP_MARGIN_BOTTOM = new ValueProperty( TYPE, "MarginBottom", Integer.class );
    
    /**
     * Each margin is its own Integer property with a String and an Integer setter. MarginHeight
     * and MarginWidth sit beside the four side margins, and nothing here says how they combine.
     */
    Value<Integer> getMarginBottom();
    
    void setMarginBottom( String marginBottom );
    
    void setMarginBottom( Integer marginBottom );
    
    // *** MarginHeight ***
    
    ValueProperty PROP_MARGIN_HEIGHT = new ValueProperty( TYPE, "MarginHeight", Integer.class );
    
    Value<Integer> getMarginHeight();
    
    void setMarginHeight( String marginHeight );
    
    void setMarginHeight( Integer marginHeight );
    
    // *** MarginLeft ***
    
    ValueProperty PROP_MARGIN_LEFT = new ValueProperty( TYPE, "MarginLeft", Integer.class );
    
    Value<Integer> getMarginLeft();
    
    void setMarginLeft( String marginLeft );
    
    void setMarginLeft( Integer marginLeft );
    
    // *** MarginRight ***
    
    ValueProperty PROP_MARGIN_RIGHT = new ValueProperty( TYPE, "MarginRight", Integer.class );
    
    Value<Integer> getMarginRight();
    
    void setMarginRight( String marginRight );
    
    void setMarginRight( Integer marginRight );
    
    // *** MarginTop ***
    
    ValueProperty PROP_MARGIN_TOP = new ValueProperty( TYPE, "MarginTop", Integer.class );
    
    Value<Integer> getMarginTop();
    
    void setMarginTop( String marginTop );
    
    void setMarginTop( Integer marginTop );
    
    // *** MarginWidth ***
    
    ValueProperty PROP_MARGIN_WIDTH = new ValueProperty( TYPE, "MarginWidth", Integer.class );
    
    Value<Integer> getMarginWidth();
    
    void setMarginWidth( String marginWidth );
    
    void setMarginWidth( Integer marginWidth );
    
    // *** ScrollHorizontally ***
    
    ValueProperty PROP_SCROLL_HORIZONTALLY = new ValueProperty( TYPE, "ScrollHorizontally", Boolean.class );
    
    /**
     * The scroll flags are Boolean properties, one per direction, each settable from text or as a
     * Boolean.
     */
    Value<Boolean> getScrollHorizontally();
    
    void setScrollHorizontally( String scrollHorizontally );
    
    void setScrollHorizontally( Boolean scrollHorizontally );
    
    // *** ScrollVertically ***
    
    ValueProperty PROP_SCROLL_VERTICALLY = new ValueProperty( TYPE, "ScrollVertically", Boolean.class );
    
    Value<Boolean> getScrollVertically();
    
    void setScrollVertically( String scrollVertically );
    
    void setScrollVertically( Boolean scrollVertically );
}
