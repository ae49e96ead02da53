package org.eclipse.sapphire.modeling;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The bytes of an image.
 */

public final class ImageData
{
    private final byte[] contents;
    
    public ImageData( final byte[] contents )
    {
        this.contents = contents.clone();
    }
    
    /**
     * The image at the URL, or null if it can't be read.
     */
    
    public static ImageData readFromUrl( final URL url )
    {
        try( InputStream in = url.openStream() )
        {
            return new ImageData( in.readAllBytes() );
        }
        catch( IOException e )
        {
            return null;
        }
    }
    
    public byte[] contents()
    {
        return this.contents.clone();
    }
}
