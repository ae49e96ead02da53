/*
 * Stores one bend point of a connection as Integer X and Y, each with a Value getter and setters
 * taking text or an Integer. IDiagramConnectionGeometry keeps these in its ConnectionBendpoints
 * list.
 */
package org.eclipse.sapphire.ui.diagram.geometry;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A bend point of a diagram connection.
 */

public interface IBendPoint extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IBendPoint.class );
    
    // *** X ***
    
    ValueProperty PROP_X = new ValueProperty( TYPE, "X", Integer.class );
    
    Value<Integer> getX();
    
    void setX( String value );
    
    void setX( Integer value );
    
    // *** Y ***
    
    ValueProperty PROP_Y = new ValueProperty( TYPE, "Y", Integer.class );
    
    Value<Integer> getY();
    
    void setY( String value );
    
    void setY( Integer value );
}
