package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.ui.def.PropertyEditorDef;

/**
 * Finds the editors of child properties in a property editor definition.
 */

public final class PropertyEditorDefMethods
{
    private PropertyEditorDefMethods()
    {
    }
    
    /**
     * The child property editor definition whose property names the given property, or null.
     */
    
    public static PropertyEditorDef getChildPropertyEditor( final PropertyEditorDef editor, final ModelProperty property )
    {
        for( PropertyEditorDef child : editor.getChildProperties() )
        {
            if( property.getName().equals( child.getProperty().getText() ) )
            {
                return child;
            }
        }
        
        return null;
    }
}
