package org.eclipse.sapphire.modeling.el;

/**
 * A function whose result is read when it is needed. A function given as text in a definition is
 * a literal: its result is the text itself. Its origin is the element that holds it.
 */

public abstract class Function
{
    private final Object origin;
    
    protected Function( final Object origin )
    {
        this.origin = origin;
    }
    
    public static Function literal( final Object origin, final Object value )
    {
        return new Function( origin )
        {
            @Override
            public Object evaluate( final FunctionContext context )
            {
                return value;
            }
            
            @Override
            public String toString()
            {
                return String.valueOf( value );
            }
        };
    }
    
    public Object origin()
    {
        return this.origin;
    }
    
    public abstract Object evaluate( FunctionContext context );
    
    /**
     * The result as the target class, cast by the context where it is of another class.
     */
    
    public <T> T evaluate( final FunctionContext context, final Class<T> target )
    {
        return context.cast( this, evaluate( context ), target );
    }
}
