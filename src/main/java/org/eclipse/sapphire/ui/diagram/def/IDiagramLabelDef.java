/*
 * Defines a label's size as integer Height and Width, and its Text as an expression Function
 * rather than a literal String. Each property has a Value getter plus one setter taking text and
 * one taking the typed value.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The label of a diagram node or connection: its text and size.
 */

public interface IDiagramLabelDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramLabelDef.class );
    
    // *** Height ***
    
    ValueProperty PROP_HEIGHT = new ValueProperty( TYPE, "Height", Integer.class );
    
    Value<Integer> getHeight();
    
    void setHeight( String value );
    
    void setHeight( Integer value );
    
    // *** Text ***
    
    ValueProperty PROP_TEXT = new ValueProperty( TYPE, "Text", Function.class );
    
    /**
     * Typed as Function, so setText( String ) gives the expression as text and setText( Function )
     * passes one already built.
     */
    Value<Function> getText();
    
    void setText( String value );
    
    void setText( Function value );
    
    // *** Width ***
    
    ValueProperty PROP_WIDTH = new ValueProperty( TYPE, "Width", Integer.class );
    
    /**
     * Width and Height are independent Integer values; nothing here ties one to the other.
     */
    Value<Integer> getWidth();
    
    void setWidth( String value );
    
    void setWidth( Integer value );
}
