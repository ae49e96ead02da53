package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A part that can be placed in a form's content, in the older form of the definitions.
 */

public interface IFormPartDef extends ISapphirePartDef
{
    ModelElementType TYPE = new ModelElementType( IFormPartDef.class );
}
