package org.eclipse.sapphire.modeling.serialization;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.services.Service;

/**
 * Turns the values of a property into text and back, by the property's value class: strings as they
 * are, booleans as true or false, enums by constant name in any case, functions as literal text,
 * other classes through their static valueOf( String ) or their String constructor.
 */

public class ValueSerializationService extends Service
{
    public String encode( final Object value )
    {
        if( value == null )
        {
            return null;
        }
        
        return value instanceof Enum ? ( (Enum<?>) value ).name() : value.toString();
    }
    
    /**
     * The content of the text, read for the given element. Text that does not parse throws
     * IllegalArgumentException.
     */
    
    public Object decode( final IModelElement element, final String text )
    {
        final Class<?> type = property().getTypeClass();
        
        if( type == String.class )
        {
            return text;
        }
        else if( type == Boolean.class )
        {
            if( text.equalsIgnoreCase( "true" ) || text.equalsIgnoreCase( "false" ) )
            {
                return Boolean.valueOf( text );
            }
        }
        else if( type.isEnum() )
        {
            for( Object constant : type.getEnumConstants() )
            {
                if( ( (Enum<?>) constant ).name().equalsIgnoreCase( text ) )
                {
                    return constant;
                }
            }
        }
        else if( type == Function.class )
        {
            return Function.literal( element, text );
        }
        else
        {
            try
            {
                try
                {
                    final Method valueOf = type.getMethod( "valueOf", String.class );
                    
                    if( Modifier.isStatic( valueOf.getModifiers() ) && type.isAssignableFrom( valueOf.getReturnType() ) )
                    {
                        return valueOf.invoke( null, text );
                    }
                }
                catch( NoSuchMethodException e )
                {
                    // Try the constructor.
                }
                
                return type.getConstructor( String.class ).newInstance( text );
            }
            catch( InvocationTargetException e )
            {
                throw new IllegalArgumentException( text, e.getCause() );
            }
            catch( ReflectiveOperationException e )
            {
                throw new IllegalStateException( type.getName(), e );
            }
        }
        
        throw new IllegalArgumentException( text );
    }
}
