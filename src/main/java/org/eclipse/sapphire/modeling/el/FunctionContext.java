package org.eclipse.sapphire.modeling.el;

import java.util.ServiceLoader;

/**
 * What a function is evaluated in. It casts a result to the class the caller needs, through the
 * type casts that the program lists in META-INF/services.
 */

public class FunctionContext
{
    public <T> T cast( final Function requestor, final Object value, final Class<T> target )
    {
        if( value == null || target.isInstance( value ) )
        {
            return target.cast( value );
        }
        
        for( TypeCast cast : ServiceLoader.load( TypeCast.class, TypeCast.class.getClassLoader() ) )
        {
            if( cast.applicable( this, requestor, value, target ) )
            {
                return target.cast( cast.evaluate( this, requestor, value, target ) );
            }
        }
        
        throw new IllegalArgumentException( "Cannot cast " + value.getClass().getName() + " to " + target.getName() );
    }
}
