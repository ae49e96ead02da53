/*
 * Holds an RGB color whose components each lie in 0 to 255, built from three integers or from text
 * made of '#' and six hex digits. It is written back as such text with upper-case digits, so
 * "#ff8000" reads in and prints as "#FF8000".
 */
package org.eclipse.sapphire.ui;

/**
 * A color, written as #RRGGBB in hexadecimal.
 */

public final class Color
{
    private final int red;
    private final int green;
    private final int blue;
    
    public Color( final int red, final int green, final int blue )
    {
        // Any component outside 0 to 255, such as 256 or -1, throws before a field is set.
        if( red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255 )
        {
            throw new IllegalArgumentException();
        }
        
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
    
    /**
     * The color of the text, such as "#FF8000".
     */
    
    public Color( final String text )
    {
        // Each of the three component calls checks the whole text again; "#FF8000" gives 255, 128
        // and 0.
        this( component( text, 1 ), component( text, 3 ), component( text, 5 ) );
    }
    
    private static int component( final String text, final int start )
    {
        // The text must be exactly seven characters, so the two-digit substrings at 1, 3 and 5 are
        // always in range.
        if( ! text.matches( "#[0-9A-Fa-f]{6}" ) )
        {
            throw new IllegalArgumentException( text );
        }
        
        return Integer.parseInt( text.substring( start, start + 2 ), 16 );
    }
                
    @Override
    public boolean equals( final Object obj )
    {
        if( obj instanceof Color )
        {
            final Color color = (Color) obj;
            return this.red == color.red && this.green == color.green && this.blue == color.blue;
        }
        
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // Packs the components into 24 bits, so 255, 128, 0 hashes to 0xFF8000 and two colors
        // share a hash only when they are equal.
        return ( this.red << 16 ) | ( this.green << 8 ) | this.blue;
    }
    
    @Override
    public String toString()
    {
        // Writes two upper-case hex digits per component, so 10, 0, 255 prints as "#0A00FF".
        return String.format( "#%02X%02X%02X", this.red, this.green, this.blue );
    }
}
