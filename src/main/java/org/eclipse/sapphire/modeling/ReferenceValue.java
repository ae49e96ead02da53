package org.eclipse.sapphire.modeling;

/**
 * A value whose content names something else, such as a Java type.
 */

public class ReferenceValue<R,T> extends Value<R>
{
    public ReferenceValue( final IModelElement parent, final ValueProperty property, final String text )
    {
        super( parent, property, text );
    }
}
