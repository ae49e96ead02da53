package org.eclipse.sapphire.modeling;

/**
 * A property holding text, read as the property's value class.
 */

public final class ValueProperty extends ModelProperty
{
    public ValueProperty( final ModelElementType type, final String name, final Class<?> valueClass )
    {
        super( type, name, valueClass );
    }
}
