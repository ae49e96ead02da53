/*
 * Places a decorator of a diagram node through five values. DecoratorPlacement picks the image or
 * the label, and the horizontal and vertical alignments from the definition package, together with
 * two Integer margins, set its position on each axis. Each value has a getter that returns a Value
 * and setters for text and for the typed value.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.HorizontalAlignment;
import org.eclipse.sapphire.ui.def.VerticalAlignment;

/**
 * A decorator of a diagram node: where it is placed and aligned.
 */

public interface IDiagramDecoratorDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramDecoratorDef.class );
    
    // *** DecoratorPlacement ***
    
    ValueProperty PROP_DECORATOR_PLACEMENT = new ValueProperty( TYPE, "DecoratorPlacement", DecoratorPlacement.class );
    
    /**
     * Either IMAGE or LABEL, as declared in DecoratorPlacement.
     */
    Value<DecoratorPlacement> getDecoratorPlacement();
    
    void setDecoratorPlacement( String value );
    
    void setDecoratorPlacement( DecoratorPlacement value );
    
    // *** HorizontalAlignment ***
    
    ValueProperty PROP_HORIZONTAL_ALIGNMENT = new ValueProperty( TYPE, "HorizontalAlignment", HorizontalAlignment.class );
    
    Value<HorizontalAlignment> getHorizontalAlignment();
    
    void setHorizontalAlignment( String value );
    
    void setHorizontalAlignment( HorizontalAlignment value );
    
    // *** HorizontalMargin ***
    
    ValueProperty PROP_HORIZONTAL_MARGIN = new ValueProperty( TYPE, "HorizontalMargin", Integer.class );
    
    /**
     * The Integer margin that pairs with the horizontal alignment.
     */
    Value<Integer> getHorizontalMargin();
    
    void setHorizontalMargin( String value );
    
    void setHorizontalMargin( Integer value );
    
    // *** VerticalAlignment ***
    
    ValueProperty PROP_VERTICAL_ALIGNMENT = new ValueProperty( TYPE, "VerticalAlignment", VerticalAlignment.class );
    
    /**
     * The vertical counterparts of the alignment and the margin above.
     */
    Value<VerticalAlignment> getVerticalAlignment();
    
    void setVerticalAlignment( String value );
    
    void setVerticalAlignment( VerticalAlignment value );
    
    // *** VerticalMargin ***
    
    ValueProperty PROP_VERTICAL_MARGIN = new ValueProperty( TYPE, "VerticalMargin", Integer.class );
    
    Value<Integer> getVerticalMargin();
    
    void setVerticalMargin( String value );
    
    void setVerticalMargin( Integer value );
}
