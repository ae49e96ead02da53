package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * An image of an action, given as a function whose result is the image's path.
 */

public interface ISapphireActionImage extends ImageReference
{
    ModelElementType TYPE = new ModelElementType( ISapphireActionImage.class );
}
