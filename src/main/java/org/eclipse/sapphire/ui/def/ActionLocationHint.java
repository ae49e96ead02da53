package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A hint of where an action goes among others: before or after the entity whose id it names.
 */

public interface ActionLocationHint extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ActionLocationHint.class );
    
    // *** ReferenceEntityId ***
    
    ValueProperty PROP_REFERENCE_ENTITY_ID = new ValueProperty( TYPE, "ReferenceEntityId", String.class );
    
    Value<String> getReferenceEntityId();
    
    void setReferenceEntityId( String id );
}
