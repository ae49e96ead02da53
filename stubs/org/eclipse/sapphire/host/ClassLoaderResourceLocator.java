/*
 * Stand-in for the resource locator that the host platform gives the definitions it loads: it
 * finds images and other files by path, here through a class loader (a folder is reached through a
 * URLClassLoader over it).
 */
package org.eclipse.sapphire.host;

import java.net.URL;

import org.eclipse.sapphire.modeling.ResourceLocator;

public final class ClassLoaderResourceLocator extends ResourceLocator
{
    private final ClassLoader loader;
    
    public ClassLoaderResourceLocator( final ClassLoader loader )
    {
        this.loader = loader;
    }
    
    @Override
    public URL find( final String path )
    {
        return this.loader.getResource( path );
    }
}
