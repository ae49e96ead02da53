/*
 * Declares a single list property, Compartments, made of IDiagramPaletteCompartmentDef elements.
 * DiagramPaletteDef implements it.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The tool palette of a diagram editor page: its compartments.
 */

public interface IDiagramPaletteDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramPaletteDef.class );
    
    // *** Compartments ***
    
    ListProperty PROP_COMPARTMENTS = new ListProperty( TYPE, "Compartments", IDiagramPaletteCompartmentDef.class );
    
    /**
     * No setter is declared; the list is reached only through this getter.
     */
    ModelElementList<IDiagramPaletteCompartmentDef> getCompartments();
}
