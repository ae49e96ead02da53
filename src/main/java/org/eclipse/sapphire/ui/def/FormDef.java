package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The definition of a form: a part that lays out other form parts.
 */

public interface FormDef extends SplitFormBlockDef
{
    ModelElementType TYPE = new ModelElementType( FormDef.class );
    
    // *** Content ***
    
    ListProperty PROP_CONTENT = new ListProperty( TYPE, "Content", FormPartDef.class );
    
    ModelElementList<FormPartDef> getContent();
}
