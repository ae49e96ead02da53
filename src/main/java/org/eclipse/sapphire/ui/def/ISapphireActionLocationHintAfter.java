package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A hint that an action goes after the entity whose id it names.
 */

public interface ISapphireActionLocationHintAfter extends ISapphireActionLocationHint
{
    ModelElementType TYPE = new ModelElementType( ISapphireActionLocationHintAfter.class );
}
