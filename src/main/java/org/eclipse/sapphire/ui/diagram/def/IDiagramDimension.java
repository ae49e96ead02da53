/*
 * A width and height pair held as two Integer values, each read through a Value and set from text
 * or an Integer; TYPE is declared first so that both property constants can be registered against
 * it.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A width and a height.
 */

public interface IDiagramDimension extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramDimension.class );
    
    // *** Height ***
    
    ValueProperty PROP_HEIGHT = new ValueProperty( TYPE, "Height", Integer.class );
    
    Value<Integer> getHeight();
    
    void setHeight( String value );
    
    void setHeight( Integer value );
    
    // *** Width ***
    
    ValueProperty PROP_WIDTH = new ValueProperty( TYPE, "Width", Integer.class );
    
    Value<Integer> getWidth();
    
    void setWidth( String value );
    
    void setWidth( Integer value );
}
