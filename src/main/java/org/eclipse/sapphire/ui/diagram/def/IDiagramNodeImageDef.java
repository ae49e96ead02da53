/*
 * Holds a node's image definition: an Id expression, a Placement from ImagePlacement, integer
 * Height and Width, and a list of IDiagramImageChoice entries that each pair an id with a path.
 * Each value property has a Value getter and two setters, one taking text and one the typed value.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The image of a diagram node: its id, placement, size and the images to choose from.
 */

public interface IDiagramNodeImageDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramNodeImageDef.class );
    
    // *** Height ***
    
    ValueProperty PROP_HEIGHT = new ValueProperty( TYPE, "Height", Integer.class );
    
    Value<Integer> getHeight();
    
    void setHeight( String value );
    
    void setHeight( Integer value );
    
    // *** Id ***
    
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id", Function.class );
    
    /**
     * Id is an expression Function, not the plain String used by ImageId in IDiagramImageChoice.
     */
    Value<Function> getId();
    
    void setId( String value );
    
    void setId( Function value );
    
    // *** Placement ***
    
    ValueProperty PROP_PLACEMENT = new ValueProperty( TYPE, "Placement", ImagePlacement.class );
    
    /**
     * Placement is one of LEFT, TOP, RIGHT and BOTTOM; the String overload gives it as text.
     */
    Value<ImagePlacement> getPlacement();
    
    void setPlacement( String value );
    
    void setPlacement( ImagePlacement value );
    
    // *** PossibleImages ***
    
    ListProperty PROP_POSSIBLE_IMAGES = new ListProperty( TYPE, "PossibleImages", IDiagramImageChoice.class );
    
    /**
     * Only a getter is declared, so this list is reached through the returned ModelElementList.
     */
    ModelElementList<IDiagramImageChoice> getPossibleImages();
    
    // *** Width ***
    
    ValueProperty PROP_WIDTH = new ValueProperty( TYPE, "Width", Integer.class );
    
    Value<Integer> getWidth();
    
    void setWidth( String value );
    
    void setWidth( Integer value );
}
