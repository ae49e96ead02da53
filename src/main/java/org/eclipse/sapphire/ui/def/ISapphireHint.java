/*
 * Declares a model element holding one name and one value, both plain string properties that are
 * read through Value wrappers and set from strings.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A hint given to a part: a name and a value.
 */

public interface ISapphireHint extends IModelElement
{
    /**
     * Declared before the property constants because each of them is built against it.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireHint.class );
    
    // *** Name ***
    
    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name", String.class );
    
    Value<String> getName();
    
    void setName( String value );
    
    // *** Value ***
    
    ValueProperty PROP_VALUE = new ValueProperty( TYPE, "Value", String.class );
    
    Value<String> getValue();
    
    void setValue( String value );
}
