package org.eclipse.sapphire.modeling;

import java.util.List;

/**
 * The resources of the elements of a list property, each with the type it was created with.
 */

public abstract class ListBindingImpl
{
    public abstract List<Resource> read();
    
    public abstract ModelElementType type( Resource resource );
    
    public abstract Resource add( ModelElementType type );
    
    public abstract void remove( Resource resource );
}
