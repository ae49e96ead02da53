package org.eclipse.sapphire.modeling;

/**
 * A property holding at most one element of a type or of a type that implements it.
 */

public final class ElementProperty extends ModelProperty
{
    public ElementProperty( final ModelElementType type, final String name, final Class<? extends IModelElement> elementClass )
    {
        super( type, name, elementClass );
    }
    
    public ModelElementType getType()
    {
        return ModelElementType.read( getTypeClass() );
    }
}
