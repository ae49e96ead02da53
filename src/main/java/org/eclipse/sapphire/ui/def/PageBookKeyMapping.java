package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A page of a page book, in the newer form of the definitions.
 */

public interface PageBookKeyMapping extends ISapphirePageBookKeyMapping
{
    ModelElementType TYPE = new ModelElementType( PageBookKeyMapping.class );
}
