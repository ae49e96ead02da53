package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * A reference to an image, given as a function whose result is the image's path.
 */

public interface ImageReference extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ImageReference.class );
    
    // *** Image ***
    
    ValueProperty PROP_IMAGE = new ValueProperty( TYPE, "Image", Function.class );
    
    Value<Function> getImage();
    
    void setImage( String value );
    
    void setImage( Function value );
}
