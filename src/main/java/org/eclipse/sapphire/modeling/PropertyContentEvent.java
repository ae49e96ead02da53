package org.eclipse.sapphire.modeling;

/**
 * The content of a property changed.
 */

public final class PropertyContentEvent extends PropertyEvent
{
    public PropertyContentEvent( final IModelElement element, final ModelProperty property )
    {
        super( element, property );
    }
}
