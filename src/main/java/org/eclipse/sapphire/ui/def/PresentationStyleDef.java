package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a presentation style: the kind of part it applies to and what it looks like.
 */

public interface PresentationStyleDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( PresentationStyleDef.class );
    
    // *** Description ***
    
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description", String.class );
    
    Value<String> getDescription();
    
    void setDescription( String value );
    
    // *** Id ***
    
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id", String.class );
    
    Value<String> getId();
    
    void setId( String value );
    
    // *** PartType ***
    
    ValueProperty PROP_PART_TYPE = new ValueProperty( TYPE, "PartType", String.class );
    
    Value<String> getPartType();
    
    void setPartType( String value );
}
