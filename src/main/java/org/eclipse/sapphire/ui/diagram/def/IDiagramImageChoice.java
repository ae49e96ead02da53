/*
 * Pairs a String ImageId with a String ImagePath. IDiagramNodeImageDef keeps a list of these in
 * PossibleImages, and a node definition holds one as its ToolPaletteImage.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * An image that can be chosen: its id and its path.
 */

public interface IDiagramImageChoice extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramImageChoice.class );
    
    // *** ImageId ***
    
    ValueProperty PROP_IMAGE_ID = new ValueProperty( TYPE, "ImageId", String.class );
    
    /**
     * The id is a plain String, unlike the Id of IDiagramNodeImageDef, which is an expression
     * Function.
     */
    Value<String> getImageId();
    
    void setImageId( String value );
    
    // *** ImagePath ***
    
    ValueProperty PROP_IMAGE_PATH = new ValueProperty( TYPE, "ImagePath", String.class );
    
    Value<String> getImagePath();
    
    void setImagePath( String value );
}
