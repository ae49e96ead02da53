/*
 * Defines one palette compartment by a String Id and a String Label, each with a Value getter and
 * a text setter. IDiagramPaletteDef keeps these in its Compartments list.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A compartment of a diagram's tool palette.
 */

public interface IDiagramPaletteCompartmentDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramPaletteCompartmentDef.class );
    
    // *** Id ***
    
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id", String.class );
    
    /**
     * Id is a plain String; nothing in this type enforces that it is unique across compartments.
     */
    Value<String> getId();
    
    void setId( String value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", String.class );
    
    Value<String> getLabel();
    
    void setLabel( String value );
}
