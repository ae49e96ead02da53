package org.eclipse.sapphire.modeling;

import org.eclipse.sapphire.services.Service;

/**
 * Brings the text of a value to the form in which it is stored and compared: without surrounding
 * white space.
 */

public class ValueNormalizationService extends Service
{
    public String normalize( final String text )
    {
        return text == null ? null : text.trim();
    }
}
