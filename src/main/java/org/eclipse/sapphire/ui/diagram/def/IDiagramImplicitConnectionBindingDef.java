/*
 * Gathers what a diagram needs to draw connections between the elements of a list property.
 * Property names that list as a String, and ModelElementTypes lists the Java types that take part.
 * ConnectionWiringStrategy picks how they are joined. Condition and InstanceId are expression
 * Functions, Label is a nested label definition, and PropertiesViewContribution is a nested
 * definition for the properties view. Every member is a property constant over one
 * ModelElementType, paired with its getter and setters.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionDef;

/**
 * The binding of a connection that is implied by the order of the model elements of a property.
 */

public interface IDiagramImplicitConnectionBindingDef extends IModelElement
{
    /**
     * Must precede the property constants, since each passes TYPE to its constructor and interface
     * fields initialize in textual order.
     */
    ModelElementType TYPE = new ModelElementType( IDiagramImplicitConnectionBindingDef.class );
    
    // *** Condition ***
    
    ValueProperty PROP_CONDITION = new ValueProperty( TYPE, "Condition", Function.class );
    
    /**
     * Condition is held as an expression Function rather than a Boolean value; setCondition
     * accepts it either as text or as a built Function.
     */
    Value<Function> getCondition();
    
    void setCondition( String value );
    
    void setCondition( Function value );
    
    // *** ConnectionId ***
    
    ValueProperty PROP_CONNECTION_ID = new ValueProperty( TYPE, "ConnectionId", String.class );
    
    /**
     * ConnectionId is a plain String id with no typed link to a connection definition in this
     * type.
     */
    Value<String> getConnectionId();
    
    void setConnectionId( String value );
    
    // *** ConnectionWiringStrategy ***
    
    ValueProperty PROP_CONNECTION_WIRING_STRATEGY = new ValueProperty( TYPE, "ConnectionWiringStrategy", ImplicitConnectionWiringStrategy.class );
    
    /**
     * SEQUENCE is the only constant of ImplicitConnectionWiringStrategy, so the typed setter can
     * store nothing else.
     */
    Value<ImplicitConnectionWiringStrategy> getConnectionWiringStrategy();
    
    void setConnectionWiringStrategy( String value );
    
    void setConnectionWiringStrategy( ImplicitConnectionWiringStrategy value );
    
    // *** InstanceId ***
    
    ValueProperty PROP_INSTANCE_ID = new ValueProperty( TYPE, "InstanceId", Function.class );
    
    /**
     * Like Condition, InstanceId is an expression Function and can be set as text or as a
     * Function.
     */
    Value<Function> getInstanceId();
    
    void setInstanceId( String value );
    
    void setInstanceId( Function value );
    
    // *** Label ***
    
    ElementProperty PROP_LABEL = new ElementProperty( TYPE, "Label", IDiagramLabelDef.class );
    
    /**
     * Label is a nested IDiagramLabelDef reached through a handle, whereas
     * getPropertiesViewContribution returns its element directly.
     */
    ModelElementHandle<IDiagramLabelDef> getLabel();
    
    // *** ModelElementTypes ***
    
    ListProperty PROP_MODEL_ELEMENT_TYPES = new ListProperty( TYPE, "ModelElementTypes", IModelElementTypeDef.class );
    
    /**
     * Each entry names one Java type through the Type reference of IModelElementTypeDef.
     */
    ModelElementList<IModelElementTypeDef> getModelElementTypes();
    
    // *** PropertiesViewContribution ***
    
    ElementProperty PROP_PROPERTIES_VIEW_CONTRIBUTION = new ElementProperty( TYPE, "PropertiesViewContribution", IPropertiesViewContributionDef.class );
    
    IPropertiesViewContributionDef getPropertiesViewContribution();
    
    // *** Property ***
    
    ValueProperty PROP_PROPERTY = new ValueProperty( TYPE, "Property", String.class );
    
    /**
     * Property is stored only as a String name.
     */
    Value<String> getProperty();
    
    void setProperty( String value );
}
