package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The definition of a part of the UI, under its older name.
 */

public interface ISapphirePartDef extends PartDef
{
    ModelElementType TYPE = new ModelElementType( ISapphirePartDef.class );
}
