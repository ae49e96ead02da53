package org.eclipse.sapphire.modeling;

/**
 * Finds the resource of another model, such as an imported definition, by its path.
 */

public abstract class ResourceStore
{
    /**
     * The resource at the path, or null if there is none.
     */
    
    public abstract Resource find( String path );
}
