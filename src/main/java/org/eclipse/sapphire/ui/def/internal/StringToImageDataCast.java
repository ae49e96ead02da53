/*
 * Converts a string path into image data by resolving it through the resource locator adapted from
 * the model element that owns the calling function. applicable reports whether such a locator
 * exists, and evaluate relies on that check having passed, since it casts the origin and uses the
 * locator directly. A bare file name is tried first under each imported package of the enclosing
 * definition, then the path is tried as written.
 */
package org.eclipse.sapphire.ui.def.internal;

import java.net.URL;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImageData;
import org.eclipse.sapphire.modeling.ResourceLocator;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.el.FunctionContext;
import org.eclipse.sapphire.modeling.el.TypeCast;
import org.eclipse.sapphire.ui.def.IPackageReference;
import org.eclipse.sapphire.ui.def.ISapphireUiDef;

/**
 * Type cast which converts string paths to ImageData.
 *
 */

public final class StringToImageDataCast extends TypeCast
{
    @Override
    public boolean applicable( final FunctionContext context,
                               final Function requestor,
                               final Object value,
                               final Class<?> target )
    {
        // The cast is offered only when the function's origin is a model element that can supply a
        // resource locator.
        final Object origin = requestor.origin();

        if( origin instanceof IModelElement )
        {
            return ( (IModelElement) origin ).adapt( ResourceLocator.class ) != null;
        }
        else
        {
            return false;
        }
    }

    @Override
    public Object evaluate( final FunctionContext context,
                            final Function requestor,
                            final Object value,
                            final Class<?> target )
    {
        final IModelElement element = (IModelElement) requestor.origin();
        final ResourceLocator resourceLocator = element.adapt( ResourceLocator.class );

        URL url = null;
        final String path = (String) value;

        // First associate the path with the imported java packages, if we have the luxury of having a sdef as the
        // top-level model element.

        if( path != null && ! path.contains( "/" ) )
        {
            // Package lookup applies only to names without a slash, and only when the element sits
            // inside a UI definition.
            final ISapphireUiDef sdef = element.nearest( ISapphireUiDef.class );

            if( sdef != null )
            {
                for( IPackageReference p : sdef.getImportedPackages() )
                {
                    final String pname = p.getName().getContent();

                    // Imported packages that have no name are skipped.
                    if( pname != null )
                    {
                        // If we have a sdef, convert the java package name to a path.

                        final String possibleFullPath = pname.replace( '.', '/' ) + "/" + path;
                        // For package a.b and path x.png the candidate is a/b/x.png; the first
                        // package whose candidate resolves wins.
                        url = resourceLocator.find( possibleFullPath );

                        if( url != null )
                        {
                            break;
                        }
                    }
                }
            }
        }

        // If nothing has worked out yet, let's give it a chance by interpreting the path literally.

        if( url == null )
        {
            // Also reached when no package candidate resolved, or when the path contains a slash.
            url = resourceLocator.find( path );
        }

        // Returns null when neither lookup located the resource.
        if( url != null )
        {
            return ImageData.readFromUrl( url );
        }
        else
        {
            return null;
        }
    }

}
