/*
 * Builds HTML documentation for a model element type in one static call. execute first gathers the
 * root type and every element type reachable through list and element properties. It then writes
 * one heading and property table per gathered type, linking each element-typed property to its
 * target's heading by qualified name. Flags and titles read from the op decide whether the output
 * is a full html document or only a body fragment, and the monitor gets one unit of work per type.
 */
package org.eclipse.sapphire.ui.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.ui.IExportModelDocumentationOp;

/**
 * Writes the documentation of a model element type as HTML: the type and every element type it
 * reaches through its list and element properties, each once, with the name and type of each
 * property.
 */

public final class ExportModelDocumentationOpMethods
{
    /**
     * Embedded only when a finished document is created and the op's embed-style flag is true; it
     * styles the property tables written for each type.
     */
    private static final String DEFAULT_STYLE
        = "body { font-family: sans-serif; font-size: 10pt; }\n"
        + "table { border-collapse: collapse; }\n"
        + "th, td { border: 1px solid #a0a0a0; padding: 2px 8px; text-align: left; }\n"
        + "th { background-color: #e8e8e8; }\n";
    
    private ExportModelDocumentationOpMethods()
    {
    }
    
    /**
     * Returns the HTML as a string; op supplies the flags and titles and format is the root type;
     * monitor is called without a null check, so it must be given.
     */
    public static String execute( final IExportModelDocumentationOp op,
                                  final ModelElementType format,
                                  final IProgressMonitor monitor )
    {
        // Types in discovery order: the root stays first, so its section opens the output, and the
        // contains check keeps each type listed once even when properties refer back to a type
        // already seen, as in a cycle A to B to A.
        final List<ModelElementType> types = new ArrayList<ModelElementType>();
        types.add( format );
        
        // The list grows while it is walked, so every type reached is visited once.
        
        for( int i = 0; i < types.size(); i++ )
        {
            for( ModelProperty property : types.get( i ).getProperties() )
            {
                final ModelElementType type = elementType( property );
                
                if( type != null && ! types.contains( type ) )
                {
                    types.add( type );
                }
            }
        }
        
        // Total work equals the number of gathered types, which matches the one worked(1) call
        // made per type below.
        monitor.beginTask( format.getSimpleName(), types.size() );
        
        // Boolean.TRUE.equals treats a null flag like false, so an unset flag yields a fragment
        // with no html, head or body tags.
        final boolean finished = Boolean.TRUE.equals( op.getCreateFinishedDocument().getContent() );
        final String bodyTitle = op.getDocumentBodyTitle().getContent();
        final StringBuilder html = new StringBuilder();
        
        if( finished )
        {
            final String title = op.getDocumentTitle().getContent();
            
            html.append( "<html>\n<head>\n" );
            
            // A null title leaves out the title element; escape could not take null, since it
            // reads the text's length.
            if( title != null )
            {
                html.append( "<title>" ).append( escape( title ) ).append( "</title>\n" );
            }
            
            if( Boolean.TRUE.equals( op.getEmbedDefaultStyle().getContent() ) )
            {
                html.append( "<style type=\"text/css\">\n" ).append( DEFAULT_STYLE ).append( "</style>\n" );
            }
            
            html.append( "</head>\n<body>\n" );
        }
        
        if( bodyTitle != null )
        {
            html.append( "<h1>" ).append( escape( bodyTitle ) ).append( "</h1>\n" );
        }
        
        for( ModelElementType type : types )
        {
            // The qualified name is the anchor id, so the links written below for element-typed
            // properties land on this heading.
            html.append( "<h2 id=\"" ).append( escape( type.getQualifiedName() ) ).append( "\">" );
            html.append( escape( type.getSimpleName() ) ).append( "</h2>\n" );
            html.append( "<table>\n<tr><th>Property</th><th>Type</th></tr>\n" );
            
            for( ModelProperty property : type.getProperties() )
            {
                final ModelElementType elementType = elementType( property );
                
                html.append( "<tr><td>" ).append( escape( property.getName() ) ).append( "</td><td>" );
                
                // Value properties show the simple name of their type class, such as Integer; list
                // and element properties show a link to the target type instead, prefixed with
                // "list of" for lists.
                if( elementType == null )
                {
                    html.append( escape( property.getTypeClass().getSimpleName() ) );
                }
                else
                {
                    if( property instanceof ListProperty )
                    {
                        html.append( "list of " );
                    }
                    
                    html.append( "<a href=\"#" ).append( escape( elementType.getQualifiedName() ) ).append( "\">" );
                    html.append( escape( elementType.getSimpleName() ) ).append( "</a>" );
                }
                
                html.append( "</td></tr>\n" );
            }
            
            html.append( "</table>\n" );
            monitor.worked( 1 );
        }
        
        if( finished )
        {
            html.append( "</body>\n</html>\n" );
        }
        
        monitor.done();
        
        return html.toString();
    }
    
    /**
     * The element type that a list or element property holds, or null for a value property.
     */
    
    private static ModelElementType elementType( final ModelProperty property )
    {
        // ListProperty is tested before ElementProperty and each returns its own getType; any
        // other property yields null, which callers take as a value property that adds no type to
        // the walk and gets no link.
        if( property instanceof ListProperty )
        {
            return ( (ListProperty) property ).getType();
        }
        else if( property instanceof ElementProperty )
        {
            return ( (ElementProperty) property ).getType();
        }
        
        return null;
    }
    
    /**
     * Replaces &, <, > and the double quote with entities, so names and titles can stand in
     * element text and double-quoted attribute values; for example a<b becomes a&lt;b, and every
     * other character is copied unchanged.
     */
    private static String escape( final String text )
    {
        final StringBuilder buf = new StringBuilder();
        
        for( int i = 0; i < text.length(); i++ )
        {
            final char ch = text.charAt( i );
            
            switch( ch )
            {
                case '&':  buf.append( "&amp;" );  break;
                case '<':  buf.append( "&lt;" );   break;
                case '>':  buf.append( "&gt;" );   break;
                case '"':  buf.append( "&quot;" ); break;
                default:   buf.append( ch );
            }
        }
        
        return buf.toString();
    }
}
