package org.eclipse.sapphire.modeling;

/**
 * A property was read from the resource for the first time.
 */

public final class PropertyInitializationEvent extends PropertyEvent
{
    public PropertyInitializationEvent( final IModelElement element, final ModelProperty property )
    {
        super( element, property );
    }
}
