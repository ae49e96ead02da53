package org.eclipse.sapphire.modeling;

/**
 * Reads and writes the text of a value property in a resource.
 */

public abstract class ValueBindingImpl
{
    public abstract String read();
    
    public abstract void write( String value );
}
