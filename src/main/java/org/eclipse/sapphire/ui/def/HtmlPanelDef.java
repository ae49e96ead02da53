/*
 * Describes an HTML panel definition as typed properties on TYPE, for use as a form part. Each
 * property constant ties a name and a value type to TYPE, and the getter and setters after it read
 * and write that property on an element. ContentSourceType holds an HtmlContentSourceType beside
 * the two sources, Content and ContentUrl; Fragment, Height and ShowBorder hold further settings
 * of the panel.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The definition of a panel that shows HTML content, given in the definition or fetched from a
 * URL.
 */

public interface HtmlPanelDef extends FormPartDef
{
    /**
     * TYPE comes before the property constants because each of them passes it to its constructor;
     * interface fields initialize in textual order, and a use of TYPE above its declaration would
     * not compile.
     */
    ModelElementType TYPE = new ModelElementType( HtmlPanelDef.class );
    
    // *** Content ***
    
    ValueProperty PROP_CONTENT = new ValueProperty( TYPE, "Content", Function.class );
    
    /**
     * Content is typed as Function, so its value is an expression rather than fixed text, held in
     * the returned Value.
     */
    Value<Function> getContent();
    
    /**
     * The String overload takes the text form of the expression; the Function overload takes one
     * already built.
     */
    void setContent( String value );
    
    void setContent( Function value );
    
    // *** ContentSourceType ***
    
    ValueProperty PROP_CONTENT_SOURCE_TYPE = new ValueProperty( TYPE, "ContentSourceType", HtmlContentSourceType.class );
    
    /**
     * Only the two constants of HtmlContentSourceType, EMBEDDED and REMOTE, are valid typed values
     * here.
     */
    Value<HtmlContentSourceType> getContentSourceType();
    
    void setContentSourceType( String value );
    
    void setContentSourceType( HtmlContentSourceType value );
    
    // *** ContentUrl ***
    
    ValueProperty PROP_CONTENT_URL = new ValueProperty( TYPE, "ContentUrl", Function.class );
    
    /**
     * ContentUrl is also a Function, so the URL can be given as an expression.
     */
    Value<Function> getContentUrl();
    
    void setContentUrl( String value );
    
    void setContentUrl( Function value );
    
    // *** Fragment ***
    
    ValueProperty PROP_FRAGMENT = new ValueProperty( TYPE, "Fragment", Boolean.class );
    
    Value<Boolean> getFragment();
    
    void setFragment( String value );
    
    void setFragment( Boolean value );
    
    // *** Height ***
    
    ValueProperty PROP_HEIGHT = new ValueProperty( TYPE, "Height", Integer.class );
    
    /**
     * Height is an Integer property; the String setter takes its text form, such as "200".
     */
    Value<Integer> getHeight();
    
    void setHeight( String value );
    
    void setHeight( Integer value );
    
    // *** ShowBorder ***
    
    ValueProperty PROP_SHOW_BORDER = new ValueProperty( TYPE, "ShowBorder", Boolean.class );
    
    Value<Boolean> getShowBorder();
    
    void setShowBorder( String value );
    
    void setShowBorder( Boolean value );
}
