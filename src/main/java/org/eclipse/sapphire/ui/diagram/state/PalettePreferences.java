/*
 * Stores three palette settings as Integer Values, each with a typed setter and a text setter.
 * DiagramEditorPageState holds one of these as its PalettePreferences element.
 */
package org.eclipse.sapphire.ui.diagram.state;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Where a diagram editor's palette is docked, its state and its width.
 */

public interface PalettePreferences extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( PalettePreferences.class );
    
    // *** DockLocation ***
    
    ValueProperty PROP_DOCK_LOCATION = new ValueProperty( TYPE, "DockLocation", Integer.class );
    
    /**
     * Dock location, palette state and width are all plain Integers; what each number means is
     * left to the code that reads them.
     */
    Value<Integer> getDockLocation();
    
    void setDockLocation( String value );
    
    void setDockLocation( Integer value );
    
    // *** PaletteState ***
    
    ValueProperty PROP_PALETTE_STATE = new ValueProperty( TYPE, "PaletteState", Integer.class );
    
    Value<Integer> getPaletteState();
    
    void setPaletteState( String value );
    
    void setPaletteState( Integer value );
    
    // *** PaletteWidth ***
    
    ValueProperty PROP_PALETTE_WIDTH = new ValueProperty( TYPE, "PaletteWidth", Integer.class );
    
    Value<Integer> getPaletteWidth();
    
    void setPaletteWidth( String value );
    
    void setPaletteWidth( Integer value );
}
