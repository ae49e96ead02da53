/*
 * Runs ExportModelDocumentationOp on the StandardDiagramLayout type and checks the HTML it
 * returns. The checks cover one heading per reachable model type, property rows with links to
 * element types, escaping of the body title, and whether the html, head, style and body wrapping
 * appears for each finished-document and style setting. A shared progress monitor checks the total
 * work and records both the work reported and whether done was called. The last test only checks
 * that the op's settings are stored in its resource and read back by a second op.
 */
package org.eclipse.sapphire.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sapphire.host.MemoryResource;
import org.eclipse.sapphire.ui.IExportModelDocumentationOp;
import org.eclipse.sapphire.ui.diagram.layout.standard.StandardDiagramLayout;
import org.junit.Test;

public final class ExportModelDocumentationOpTest
{
    /**
     * Both fields are instance state, and JUnit builds a new test instance per method, so each
     * test starts at zero and false.
     */
    private int worked;
    private boolean done;
    
    private final IProgressMonitor monitor = new IProgressMonitor()
    {
        public void beginTask( final String name, final int totalWork )
        {
            // Six matches the six h2 headings the tests expect in the output.
            assertEquals( 6, totalWork );
        }
        
        public void worked( final int work )
        {
            ExportModelDocumentationOpTest.this.worked += work;
        }
        
        public void done()
        {
            ExportModelDocumentationOpTest.this.done = true;
        }
    };
    
    private static int count( final String text, final String part )
    {
        // split keeps trailing empty strings when the limit is -1, so an occurrence at the very
        // end still counts. For "x<h2y<h2" and "<h2" the pieces are "x", "y" and "", giving 2. The
        // part is a regex, and the strings passed here use only characters with no special meaning
        // in one.
        return text.split( part, -1 ).length - 1;
    }
    
    /**
     * Builds an op over the given resource with fixed titles. The body title contains <, > and &,
     * so tests can check that they come out escaped. finished and style are Boolean so that a test
     * can pass null.
     */
    private static IExportModelDocumentationOp op( final MemoryResource resource, final Boolean finished, final Boolean style )
    {
        final IExportModelDocumentationOp op = new ExportModelDocumentationOp( resource );
        op.setDocumentTitle( "Layout" );
        op.setDocumentBodyTitle( "Layout <standard> & more" );
        op.setCreateFinishedDocument( finished );
        op.setEmbedDefaultStyle( style );
        return op;
    }
    
    @Test
    public void exportsTheTypeAndEveryTypeItReachesOnce()
    {
        final String html = op( new MemoryResource(), true, true ).execute( StandardDiagramLayout.TYPE, this.monitor );
        
        assertTrue( html.startsWith( "<html>\n<head>\n<title>Layout</title>\n<style" ) );
        assertTrue( html.contains( "<body>\n<h1>Layout &lt;standard&gt; &amp; more</h1>\n" ) );
        assertTrue( html.endsWith( "</body>\n</html>\n" ) );
        
        for( String type : new String[] { "StandardDiagramLayout", "DiagramConnectionLayout", "DiagramNodeLayout",
                                          "DiagramGridLayout", "DiagramGuidesLayout", "DiagramBendPointLayout" } )
        {
            assertEquals( type, 1, count( html, ">" + type + "</h2>" ) );
        }
        
        // Exactly six h2 headings in all, so no type is written twice and no other type is added.
        assertEquals( 6, count( html, "<h2" ) );
        // A list property links to its element type by an anchor made of the package name and the
        // type's simple name.
        assertTrue( html.contains( "<tr><td>DiagramNodesLayout</td><td>list of <a href=\"#" + StandardDiagramLayout.class.getPackageName() + ".DiagramNodeLayout\">DiagramNodeLayout</a></td></tr>" ) );
        assertTrue( html.contains( "<tr><td>GridLayout</td><td><a href=" ) );
        assertTrue( html.contains( "<tr><td>GridUnit</td><td>Integer</td></tr>" ) );
        assertTrue( html.contains( "<tr><td>Visible</td><td>Boolean</td></tr>" ) );
        // Six units worked in total, matching the total announced in beginTask.
        assertEquals( 6, this.worked );
        assertTrue( this.done );
    }
    
    @Test
    public void withoutFinishedDocumentReturnsTheBodyContentAlone()
    {
        // A null finished setting gives the body alone, starting at the h1, with no wrapping tags.
        final String html = op( new MemoryResource(), null, true ).execute( StandardDiagramLayout.TYPE, this.monitor );
        
        assertTrue( html.startsWith( "<h1>Layout &lt;standard&gt; &amp; more</h1>\n<h2" ) );
        assertFalse( html.contains( "<html" ) );
        assertFalse( html.contains( "<head" ) );
        assertFalse( html.contains( "<style" ) );
        assertFalse( html.contains( "<body" ) );
        assertEquals( 6, count( html, "<h2" ) );
    }
    
    @Test
    public void finishedDocumentWithoutStyleHasOnlyItsTitleInTheHead()
    {
        final String html = op( new MemoryResource(), true, false ).execute( StandardDiagramLayout.TYPE, this.monitor );
        
        assertTrue( html.startsWith( "<html>\n<head>\n<title>Layout</title>\n</head>\n<body>\n" ) );
        assertFalse( html.contains( "<style" ) );
    }
    
    @Test
    public void settingsReadBackOverTheSameResource()
    {
        final MemoryResource resource = new MemoryResource();
        // The op is built only to store its settings and is never executed.
        op( resource, true, false );
        
        final IExportModelDocumentationOp back = new ExportModelDocumentationOp( resource );
        assertEquals( "Layout", back.getDocumentTitle().getContent() );
        assertEquals( "Layout <standard> & more", back.getDocumentBodyTitle().getContent() );
        assertTrue( back.getCreateFinishedDocument().getContent() );
        assertFalse( back.getEmbedDefaultStyle().getContent() );
    }
}
