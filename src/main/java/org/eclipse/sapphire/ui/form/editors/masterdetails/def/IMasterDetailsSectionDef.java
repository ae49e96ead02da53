package org.eclipse.sapphire.ui.form.editors.masterdetails.def;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.ui.def.ISapphireSectionDef;

/**
 * A section shown in the details part of a master-details editor for a content node.
 */

public interface IMasterDetailsSectionDef extends ISapphireSectionDef
{
    ModelElementType TYPE = new ModelElementType( IMasterDetailsSectionDef.class );
}
