package org.eclipse.sapphire.modeling.el;

/**
 * Casts a function's result from one class to another.
 */

public abstract class TypeCast
{
    public abstract boolean applicable( FunctionContext context, Function requestor, Object value, Class<?> target );
    
    public abstract Object evaluate( FunctionContext context, Function requestor, Object value, Class<?> target );
}
