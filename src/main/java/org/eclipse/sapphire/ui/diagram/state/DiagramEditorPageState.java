/*
 * Keeps a diagram editor page's zoom level as an Integer Value and its palette settings as a
 * nested PalettePreferences element.
 */
package org.eclipse.sapphire.ui.diagram.state;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The state that a diagram editor page keeps: its zoom level and its palette preferences.
 */

public interface DiagramEditorPageState extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( DiagramEditorPageState.class );
    
    // *** PalettePreferences ***
    
    ElementProperty PROP_PALETTE_PREFERENCES = new ElementProperty( TYPE, "PalettePreferences", PalettePreferences.class );
    
    /**
     * The only way to reach the palette settings from the page state; there is no setter, so they
     * are edited on the returned element.
     */
    PalettePreferences getPalettePreferences();
    
    // *** ZoomLevel ***
    
    ValueProperty PROP_ZOOM_LEVEL = new ValueProperty( TYPE, "ZoomLevel", Integer.class );
    
    /**
     * Stored as an Integer with both a typed and a text setter, like the other numeric settings in
     * these interfaces.
     */
    Value<Integer> getZoomLevel();
    
    void setZoomLevel( String value );
    
    void setZoomLevel( Integer value );
}
