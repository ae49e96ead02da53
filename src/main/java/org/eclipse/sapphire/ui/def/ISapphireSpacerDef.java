/*
 * Declares the model of a form part with one integer Size, set from text or as an Integer; it
 * extends both IFormPartDef and FormPartDef.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of an empty space in a form.
 */

public interface ISapphireSpacerDef extends IFormPartDef, FormPartDef
{
    ModelElementType TYPE = new ModelElementType( ISapphireSpacerDef.class );
    
    // *** Size ***
    
    ValueProperty PROP_SIZE = new ValueProperty( TYPE, "Size", Integer.class );
    
    Value<Integer> getSize();
    
    void setSize( String value );
    
    void setSize( Integer value );
}
