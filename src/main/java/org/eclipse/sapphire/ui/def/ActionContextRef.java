package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A reference to a context in which an action or handler is offered.
 */

public interface ActionContextRef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ActionContextRef.class );
    
    // *** Context ***
    
    ValueProperty PROP_CONTEXT = new ValueProperty( TYPE, "Context", String.class );
    
    Value<String> getContext();
    
    void setContext( String value );
}
