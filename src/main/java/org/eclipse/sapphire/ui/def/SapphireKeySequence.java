/*
 * Parses text such as "control + shift + s" into a set of modifiers and an upper-cased key, the
 * two parts that equality, hashing and printing use. toString writes the modifiers in enum
 * declaration order. For example, "control+shift+s" prints as "SHIFT+CONTROL+S" and equals a
 * sequence parsed from that text.
 */
package org.eclipse.sapphire.ui.def;

import java.util.EnumSet;
import java.util.Set;

/**
 * A key binding: modifiers and a key, written as in "CONTROL+SHIFT+S".
 */

public final class SapphireKeySequence
{
    public enum Modifier
    {
        SHIFT,
        CONTROL,
        ALT
    }
    
    private final Set<Modifier> modifiers = EnumSet.noneOf( Modifier.class );
    private final String key;
    
    public SapphireKeySequence( final String text )
    {
        // The limit of -1 keeps trailing empty pieces. So "CONTROL+" yields a last piece of "" and
        // is rejected below, instead of silently taking CONTROL as the key.
        final String[] parts = text.split( "\\+", -1 );
        
        for( int i = 0; i < parts.length - 1; i++ )
        {
            // Enum.valueOf throws IllegalArgumentException for any name other than SHIFT, CONTROL
            // or ALT, so "CTRL+S" fails. A repeated modifier is kept only once by the set.
            this.modifiers.add( Modifier.valueOf( parts[ i ].trim().toUpperCase() ) );
        }
        
        this.key = parts[ parts.length - 1 ].trim().toUpperCase();
        
        if( this.key.isEmpty() )
        {
            throw new IllegalArgumentException( text );
        }
    }
    
    @Override
    public boolean equals( final Object obj )
    {
        if( obj instanceof SapphireKeySequence )
        {
            final SapphireKeySequence sequence = (SapphireKeySequence) obj;
            return this.modifiers.equals( sequence.modifiers ) && this.key.equals( sequence.key );
        }
        
        return false;
    }
    
    @Override
    public int hashCode()
    {
        return this.modifiers.hashCode() ^ this.key.hashCode();
    }
    
    @Override
    public String toString()
    {
        final StringBuilder text = new StringBuilder();
        
        for( Modifier modifier : this.modifiers )
        {
            text.append( modifier.name() ).append( '+' );
        }
        
        return text.append( this.key ).toString();
    }
}
