package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A hint that an action goes before the entity whose id it names.
 */

public interface ISapphireActionLocationHintBefore extends ISapphireActionLocationHint
{
    ModelElementType TYPE = new ModelElementType( ISapphireActionLocationHintBefore.class );
}
