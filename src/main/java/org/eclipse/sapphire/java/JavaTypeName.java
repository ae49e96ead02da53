/*
 * Wraps a qualified type name checked at construction, and equals, hashCode and toString use that
 * text alone, so equal names are interchangeable as map keys.
 */
package org.eclipse.sapphire.java;

/**
 * The qualified name of a Java type.
 */

public final class JavaTypeName
{
    private final String qualified;
    
    public JavaTypeName( final String qualified )
    {
        if( qualified.isEmpty() || qualified.contains( " " ) )
        {
            throw new IllegalArgumentException( qualified );
        }
        
        this.qualified = qualified;
    }
    
    public String qualified()
    {
        return this.qualified;
    }
    
    public String simple()
    {
        // Text after the last dot: "java.util.Map" gives "Map"; with no dot, lastIndexOf gives -1
        // and the whole name is kept.
        return this.qualified.substring( this.qualified.lastIndexOf( '.' ) + 1 );
    }
    
    @Override
    public boolean equals( final Object obj )
    {
        return obj instanceof JavaTypeName && ( (JavaTypeName) obj ).qualified.equals( this.qualified );
    }
    
    @Override
    public int hashCode()
    {
        return this.qualified.hashCode();
    }
    
    @Override
    public String toString()
    {
        return this.qualified;
    }
}
