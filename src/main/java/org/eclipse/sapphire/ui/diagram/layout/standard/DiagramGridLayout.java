/*
 * Describes a diagram's grid settings as a Sapphire model element: a grid unit, a separate
 * vertical grid unit, and a visibility flag, each readable as a typed Value and settable from
 * either typed or text input. StandardDiagramLayout holds one of these as its GridLayout element.
 */
package org.eclipse.sapphire.ui.diagram.layout.standard;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The grid of a diagram: its units and whether it is visible.
 */

public interface DiagramGridLayout extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( DiagramGridLayout.class );
    
    // *** GridUnit ***
    
    ValueProperty PROP_GRID_UNIT = new ValueProperty( TYPE, "GridUnit", Integer.class );
    
    Value<Integer> getGridUnit();
    
    void setGridUnit( String value );
    
    void setGridUnit( Integer value );
    
    // *** VerticalGridUnit ***
    
    ValueProperty PROP_VERTICAL_GRID_UNIT = new ValueProperty( TYPE, "VerticalGridUnit", Integer.class );
    
    /**
     * Kept apart from GridUnit, so horizontal and vertical spacing can differ; nothing in this
     * interface ties the two values together.
     */
    Value<Integer> getVerticalGridUnit();
    
    void setVerticalGridUnit( String value );
    
    void setVerticalGridUnit( Integer value );
    
    // *** Visible ***
    
    ValueProperty PROP_VISIBLE = new ValueProperty( TYPE, "Visible", Boolean.class );
    
    Value<Boolean> isVisible();
    
    void setVisible( String value );
    
    void setVisible( Boolean value );
}
