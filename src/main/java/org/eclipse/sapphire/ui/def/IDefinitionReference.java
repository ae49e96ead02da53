package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Another UI definition that a UI definition imports, by its path: its parts and documentation
 * are found from the importing one.
 */

public interface IDefinitionReference extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDefinitionReference.class );
    
    // *** Path ***
    
    ValueProperty PROP_PATH = new ValueProperty( TYPE, "Path", String.class );
    
    Value<String> getPath();
    
    void setPath( String value );
}
