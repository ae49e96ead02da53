package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.PartDef;

/**
 * The hint lookups that every part definition delegates to.
 */

public final class SapphirePartDefMethods
{
    private SapphirePartDefMethods()
    {
    }
    
    /**
     * The value of the part's hint of that name, or null if it has none.
     */
    
    public static String getHint( final PartDef part, final String name )
    {
        for( ISapphireHint hint : part.getHints() )
        {
            if( name.equals( hint.getName().getText() ) )
            {
                return hint.getValue().getText();
            }
        }
        
        return null;
    }
    
    public static String getHint( final PartDef part, final String name, final String defaultValue )
    {
        final String value = getHint( part, name );
        return value != null ? value : defaultValue;
    }
    
    /**
     * The hint read as true or false, or the default if it is missing or reads as neither.
     */
    
    public static boolean getHint( final PartDef part, final String name, final boolean defaultValue )
    {
        final String value = getHint( part, name );
        
        if( value != null && ( value.equalsIgnoreCase( "true" ) || value.equalsIgnoreCase( "false" ) ) )
        {
            return Boolean.parseBoolean( value );
        }
        
        return defaultValue;
    }
    
    /**
     * The hint read as an integer, or the default if it is missing or is not one.
     */
    
    public static int getHint( final PartDef part, final String name, final int defaultValue )
    {
        final String value = getHint( part, name );
        
        if( value != null )
        {
            try
            {
                return Integer.parseInt( value );
            }
            catch( NumberFormatException e )
            {
                // Not an integer: the default applies.
            }
        }
        
        return defaultValue;
    }
}
