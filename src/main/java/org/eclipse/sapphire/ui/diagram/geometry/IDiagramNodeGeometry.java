/*
 * Records where one node sits and how big it is, keyed by a String NodeId. It holds Integer X, Y,
 * Width and Height, plus a list of IDiagramConnectionGeometry entries for the connections embedded
 * in that node. Each value property has a Value getter and setters taking text or the typed value;
 * the list has only a getter.
 */
package org.eclipse.sapphire.ui.diagram.geometry;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The bounds of a diagram node and the geometry of the connections it embeds.
 */

public interface IDiagramNodeGeometry extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramNodeGeometry.class );
    
    // *** EmbeddedConnectionGeometries ***
    
    ListProperty PROP_EMBEDDED_CONNECTION_GEOMETRIES = new ListProperty( TYPE, "EmbeddedConnectionGeometries", IDiagramConnectionGeometry.class );
    
    /**
     * Each entry carries its own ConnectionId along with its bend points and label position.
     */
    ModelElementList<IDiagramConnectionGeometry> getEmbeddedConnectionGeometries();
    
    // *** Height ***
    
    ValueProperty PROP_HEIGHT = new ValueProperty( TYPE, "Height", Integer.class );
    
    Value<Integer> getHeight();
    
    void setHeight( String value );
    
    void setHeight( Integer value );
    
    // *** NodeId ***
    
    ValueProperty PROP_NODE_ID = new ValueProperty( TYPE, "NodeId", String.class );
    
    /**
     * NodeId is a plain String; this type does not check it against any node definition.
     */
    Value<String> getNodeId();
    
    void setNodeId( String value );
    
    // *** Width ***
    
    ValueProperty PROP_WIDTH = new ValueProperty( TYPE, "Width", Integer.class );
    
    Value<Integer> getWidth();
    
    void setWidth( String value );
    
    void setWidth( Integer value );
    
    // *** X ***
    
    ValueProperty PROP_X = new ValueProperty( TYPE, "X", Integer.class );
    
    /**
     * X and Y are separate Integer values, so a position can be set one axis at a time.
     */
    Value<Integer> getX();
    
    void setX( String value );
    
    void setX( Integer value );
    
    // *** Y ***
    
    ValueProperty PROP_Y = new ValueProperty( TYPE, "Y", Integer.class );
    
    Value<Integer> getY();
    
    void setY( String value );
    
    void setY( Integer value );
}
