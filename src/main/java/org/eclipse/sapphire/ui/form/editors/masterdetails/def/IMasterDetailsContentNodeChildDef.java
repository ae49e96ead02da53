package org.eclipse.sapphire.ui.form.editors.masterdetails.def;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;

/**
 * What a content node may hold as a child: a node, a factory of nodes, or an include.
 */

public interface IMasterDetailsContentNodeChildDef extends ISapphirePartDef
{
    ModelElementType TYPE = new ModelElementType( IMasterDetailsContentNodeChildDef.class );
}
