package org.eclipse.sapphire.modeling;

import java.net.URL;

/**
 * Finds resources such as images by path, relative to where the model's definitions come from.
 */

public abstract class ResourceLocator
{
    public abstract URL find( String path );
}
