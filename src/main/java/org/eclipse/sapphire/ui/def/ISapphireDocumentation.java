package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The documentation of a part: given in place, or a reference to a definition kept in the root.
 */

public interface ISapphireDocumentation extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ISapphireDocumentation.class );
    
    // *** Id ***
    
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id", String.class );
    
    Value<String> getId();
    
    void setId( String value );
}
