package org.eclipse.sapphire.modeling;

/**
 * The resource of the element of an element property, if it has one, with the type it was
 * created with.
 */

public abstract class ElementBindingImpl
{
    public abstract Resource read();
    
    public abstract ModelElementType type( Resource resource );
    
    public abstract Resource create( ModelElementType type );
    
    public abstract void remove();
}
