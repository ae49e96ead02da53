/*
 * Stand-in for the host platform's store of definition files, in which a definition finds the
 * definitions it imports by their path: here, resources kept in memory under a path.
 */
package org.eclipse.sapphire.host;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ResourceStore;

public final class MemoryResourceStore extends ResourceStore
{
    private final Map<String,Resource> resources = new HashMap<String,Resource>();
    
    public void put( final String path, final Resource resource )
    {
        this.resources.put( path, resource );
    }
    
    @Override
    public Resource find( final String path )
    {
        return this.resources.get( path );
    }
}
