/*
 * Declares a model type with one Boolean property, Visible, that turns a diagram's grid on or off.
 * isVisible reads it through a Value wrapper, and both setVisible overloads write the same
 * PROP_VISIBLE.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Whether a diagram shows its grid.
 */

public interface IDiagramGridDef extends IModelElement
{
    /**
     * Declared before the property constant because PROP_VISIBLE passes TYPE to its constructor,
     * and interface fields are initialized in textual order.
     */
    ModelElementType TYPE = new ModelElementType( IDiagramGridDef.class );
    
    // *** Visible ***
    
    ValueProperty PROP_VISIBLE = new ValueProperty( TYPE, "Visible", Boolean.class );
    
    Value<Boolean> isVisible();
    
    void setVisible( String value );
    
    void setVisible( Boolean value );
}
