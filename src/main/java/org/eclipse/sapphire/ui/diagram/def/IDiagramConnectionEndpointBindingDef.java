/*
 * Binds one end of a connection to the model through a property name held as text and a Value
 * holding a Function, which can be set as text or as a Function.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The binding of an endpoint of a connection to a property of the model.
 */

public interface IDiagramConnectionEndpointBindingDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramConnectionEndpointBindingDef.class );
    
    // *** Property ***
    
    ValueProperty PROP_PROPERTY = new ValueProperty( TYPE, "Property", String.class );
    
    Value<String> getProperty();
    
    void setProperty( String value );
    
    // *** Value ***
    
    ValueProperty PROP_VALUE = new ValueProperty( TYPE, "Value", Function.class );
    
    /**
     * Typed as Function, so setValue accepts the expression either as text or as a Function
     * object.
     */
    Value<Function> getValue();
    
    void setValue( String value );
    
    void setValue( Function value );
}
