package org.eclipse.sapphire.modeling;

/**
 * A property holding a list of elements of a type or of types that implement it.
 */

public final class ListProperty extends ModelProperty
{
    public ListProperty( final ModelElementType type, final String name, final Class<? extends IModelElement> elementClass )
    {
        super( type, name, elementClass );
    }
    
    public ModelElementType getType()
    {
        return ModelElementType.read( getTypeClass() );
    }
}
