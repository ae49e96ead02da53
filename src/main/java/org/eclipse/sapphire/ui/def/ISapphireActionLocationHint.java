package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A hint of where an action goes among others, under its older name.
 */

public interface ISapphireActionLocationHint extends ActionLocationHint
{
    ModelElementType TYPE = new ModelElementType( ISapphireActionLocationHint.class );
}
