package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * An image decorator of a diagram node: the image, where it is placed, and when it is visible.
 */

public interface IDiagramImageDecoratorDef extends IDiagramDecoratorDef
{
    ModelElementType TYPE = new ModelElementType( IDiagramImageDecoratorDef.class );
    
    // *** ImageId ***
    
    ValueProperty PROP_IMAGE_ID = new ValueProperty( TYPE, "ImageId", String.class );
    
    Value<String> getImageId();
    
    void setImageId( String value );
    
    // *** VisibleWhen ***
    
    ValueProperty PROP_VISIBLE_WHEN = new ValueProperty( TYPE, "VisibleWhen", Function.class );
    
    Value<Function> getVisibleWhen();
    
    void setVisibleWhen( String value );
    
    void setVisibleWhen( Function value );
}
