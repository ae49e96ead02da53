/*
 * Describes one end of a diagram connection by a single Type value from ConnectionEndpointType,
 * which can be set as text or as the enum constant.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * An endpoint of a diagram connection: how its end is drawn.
 */

public interface IDiagramConnectionEndpointDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramConnectionEndpointDef.class );
    
    // *** Type ***
    
    ValueProperty PROP_TYPE = new ValueProperty( TYPE, "Type", ConnectionEndpointType.class );
    
    /**
     * The possible values are NONE, ARROW and CIRCLE.
     */
    Value<ConnectionEndpointType> getType();
    
    void setType( String value );
    
    void setType( ConnectionEndpointType value );
}
