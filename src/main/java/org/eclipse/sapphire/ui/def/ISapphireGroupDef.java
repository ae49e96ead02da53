package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a group: a composite with a label and a frame.
 */

public interface ISapphireGroupDef extends ISapphireCompositeDef
{
    ModelElementType TYPE = new ModelElementType( ISapphireGroupDef.class );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", String.class );
    
    Value<String> getLabel();
    
    void setLabel( String value );
}
