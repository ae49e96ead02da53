/*
 * Binds a connection to the model. ConnectionId is plain text and InstanceId is a Function value.
 * Both endpoints bind through IDiagramConnectionEndpointBindingDef, and Label and
 * PropertiesViewContribution add a label definition and properties view content. Property is a
 * plain String with a text setter.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionDef;

/**
 * The binding of a connection to the model elements of a property, each element a connection.
 */

public interface IDiagramExplicitConnectionBindingDef extends IModelElement
{
    /**
     * TYPE comes before the property constants that are built from it.
     */
    ModelElementType TYPE = new ModelElementType( IDiagramExplicitConnectionBindingDef.class );
    
    // *** ConnectionId ***
    
    ValueProperty PROP_CONNECTION_ID = new ValueProperty( TYPE, "ConnectionId", String.class );
    
    Value<String> getConnectionId();
    
    void setConnectionId( String value );
    
    // *** Endpoint1 ***
    
    ElementProperty PROP_ENDPOINT_1 = new ElementProperty( TYPE, "Endpoint1", IDiagramConnectionEndpointBindingDef.class );
    
    /**
     * The endpoints and the label are reached through a ModelElementHandle, whereas
     * getPropertiesViewContribution returns the element directly.
     */
    ModelElementHandle<IDiagramConnectionEndpointBindingDef> getEndpoint1();
    
    // *** Endpoint2 ***
    
    ElementProperty PROP_ENDPOINT_2 = new ElementProperty( TYPE, "Endpoint2", IDiagramConnectionEndpointBindingDef.class );
    
    ModelElementHandle<IDiagramConnectionEndpointBindingDef> getEndpoint2();
    
    // *** InstanceId ***
    
    ValueProperty PROP_INSTANCE_ID = new ValueProperty( TYPE, "InstanceId", Function.class );
    
    /**
     * A Function value, settable as text or as a Function.
     */
    Value<Function> getInstanceId();
    
    void setInstanceId( String value );
    
    void setInstanceId( Function value );
    
    // *** Label ***
    
    ElementProperty PROP_LABEL = new ElementProperty( TYPE, "Label", IDiagramLabelDef.class );
    
    ModelElementHandle<IDiagramLabelDef> getLabel();
    
    // *** PropertiesViewContribution ***
    
    ElementProperty PROP_PROPERTIES_VIEW_CONTRIBUTION = new ElementProperty( TYPE, "PropertiesViewContribution", IPropertiesViewContributionDef.class );
    
    IPropertiesViewContributionDef getPropertiesViewContribution();
    
    // *** Property ***
    
    ValueProperty PROP_PROPERTY = new ValueProperty( TYPE, "Property", String.class );
    
    /**
     * Plain text with a String setter only, as on the editor page definition.
     */
    Value<String> getProperty();
    
    void setProperty( String value );
}
