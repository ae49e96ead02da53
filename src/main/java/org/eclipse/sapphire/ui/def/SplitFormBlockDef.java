package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A block of a split form: a form, laid out beside the other blocks.
 */

public interface SplitFormBlockDef extends FormPartDef
{
    ModelElementType TYPE = new ModelElementType( SplitFormBlockDef.class );
}
