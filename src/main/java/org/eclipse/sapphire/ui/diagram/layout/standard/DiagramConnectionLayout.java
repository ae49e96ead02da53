/*
 * Describes, as a Sapphire model element, how one diagram connection is drawn: an ordered list of
 * DiagramBendPointLayout elements, a text ConnectionId, and the label's x and y values.
 * StandardDiagramLayout holds a list of these for the whole diagram, and DiagramNodeLayout holds
 * another for the connections a node embeds.
 */
package org.eclipse.sapphire.ui.diagram.layout.standard;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The layout of a diagram connection: its bend points and where its label sits.
 */

public interface DiagramConnectionLayout extends IModelElement
{
    /**
     * Declared before the property constants because each of them takes TYPE as its owner; Java
     * rejects a forward reference to a static field in an initializer, so it has to stay first.
     */
    ModelElementType TYPE = new ModelElementType( DiagramConnectionLayout.class );
    
    // *** ConnectionBendpoints ***
    
    ListProperty PROP_CONNECTION_BENDPOINTS = new ListProperty( TYPE, "ConnectionBendpoints", DiagramBendPointLayout.class );
    
    /**
     * Bend points are a list property with no setter, so they are added, removed and reordered
     * through the returned list.
     */
    ModelElementList<DiagramBendPointLayout> getConnectionBendpoints();
    
    // *** ConnectionId ***
    
    ValueProperty PROP_CONNECTION_ID = new ValueProperty( TYPE, "ConnectionId", String.class );
    
    Value<String> getConnectionId();
    
    void setConnectionId( String value );
    
    // *** LabelX ***
    
    ValueProperty PROP_LABEL_X = new ValueProperty( TYPE, "LabelX", Integer.class );
    
    Value<Integer> getLabelX();
    
    /**
     * Text overload of the Integer setter below, for callers that hold the value as written text.
     */
    void setLabelX( String value );
    
    void setLabelX( Integer value );
    
    // *** LabelY ***
    
    ValueProperty PROP_LABEL_Y = new ValueProperty( TYPE, "LabelY", Integer.class );
    
    Value<Integer> getLabelY();
    
    void setLabelY( String value );
    
    void setLabelY( Integer value );
}
