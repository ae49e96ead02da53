/*
 * Checks that three diagram storage models keep their values through a MemoryResource. Each test
 * writes through one object, builds a second object of the same class over the same resource, and
 * compares what it reads. The standard layout holds node bounds, a connection's label position and
 * bend points, and grid and guide settings. Node geometry holds bounds plus embedded connection
 * geometries, and editor page state holds a zoom level and palette preferences. Several values are
 * set as strings to show that such text is read back as an Integer.
 */
package org.eclipse.sapphire.ui.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.sapphire.host.MemoryResource;
import org.eclipse.sapphire.ui.diagram.geometry.IBendPoint;
import org.eclipse.sapphire.ui.diagram.geometry.IDiagramConnectionGeometry;
import org.eclipse.sapphire.ui.diagram.geometry.IDiagramNodeGeometry;
import org.eclipse.sapphire.ui.diagram.geometry.internal.DiagramNodeGeometry;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramBendPointLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramConnectionLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramNodeLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.StandardDiagramLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.internal.StandardDiagramLayoutImpl;
import org.eclipse.sapphire.ui.diagram.state.DiagramEditorPageState;
import org.eclipse.sapphire.ui.diagram.state.internal.DiagramEditorPageStateImpl;
import org.junit.Test;

public final class DiagramLayoutTest
{
    @Test
    public void standardLayoutReadsBackNodesConnectionsGridAndGuides()
    {
        final MemoryResource resource = new MemoryResource();
        final StandardDiagramLayout layout = new StandardDiagramLayoutImpl( resource );
        
        final DiagramNodeLayout a = layout.getDiagramNodesLayout().addNewElement();
        a.setNodeId( "a" );
        a.setX( 10 );
        a.setY( 20 );
        // Width is given as the text "100" and height as an int; both must read back as Integer.
        a.setWidth( "100" );
        a.setHeight( 50 );
        // Node b gets only its id, so the read-back checks nothing else on it.
        layout.getDiagramNodesLayout().addNewElement().setNodeId( "b" );
        
        final DiagramConnectionLayout c = layout.getDiagramConnectionsLayout().addNewElement();
        c.setConnectionId( "a-b" );
        c.setLabelX( 5 );
        // The first bend point gets only an x and the second gets both coordinates; checking the
        // second at index 1 shows that both are stored as separate entries in order.
        c.getConnectionBendpoints().addNewElement().setX( 1 );
        final DiagramBendPointLayout p = c.getConnectionBendpoints().addNewElement();
        p.setX( 2 );
        p.setY( 3 );
        
        layout.getGridLayout().setVisible( true );
        layout.getGridLayout().setGridUnit( 8 );
        layout.getGuidesLayout().setVisible( false );
        
        // A second layout on the same resource, with nothing reused from the first object.
        final StandardDiagramLayout back = new StandardDiagramLayoutImpl( resource );
        
        // Two entries are expected even though node b has no bounds, so a node with only an id is
        // kept.
        assertEquals( 2, back.getDiagramNodesLayout().size() );
        final DiagramNodeLayout a2 = back.getDiagramNodesLayout().get( 0 );
        assertEquals( "a", a2.getNodeId().getContent() );
        assertEquals( Integer.valueOf( 10 ), a2.getX().getContent() );
        assertEquals( Integer.valueOf( 20 ), a2.getY().getContent() );
        assertEquals( Integer.valueOf( 100 ), a2.getWidth().getContent() );
        assertEquals( Integer.valueOf( 50 ), a2.getHeight().getContent() );
        assertEquals( "b", back.getDiagramNodesLayout().get( 1 ).getNodeId().getText() );
        
        final DiagramConnectionLayout c2 = back.getDiagramConnectionsLayout().get( 0 );
        assertEquals( "a-b", c2.getConnectionId().getContent() );
        assertEquals( Integer.valueOf( 5 ), c2.getLabelX().getContent() );
        assertEquals( 2, c2.getConnectionBendpoints().size() );
        assertEquals( Integer.valueOf( 2 ), c2.getConnectionBendpoints().get( 1 ).getX().getContent() );
        assertEquals( Integer.valueOf( 3 ), c2.getConnectionBendpoints().get( 1 ).getY().getContent() );
        
        assertTrue( back.getGridLayout().isVisible().getContent() );
        assertEquals( Integer.valueOf( 8 ), back.getGridLayout().getGridUnit().getContent() );
        assertFalse( back.getGuidesLayout().isVisible().getContent() );
    }
    
    @Test
    public void nodeGeometryReadsBackBoundsAndConnectionBendPoints()
    {
        final MemoryResource resource = new MemoryResource();
        final IDiagramNodeGeometry node = new DiagramNodeGeometry( resource );
        node.setNodeId( "n" );
        node.setX( 1 );
        node.setY( 2 );
        node.setWidth( 30 );
        // Height is given as the text "40" and is expected back as Integer 40.
        node.setHeight( "40" );
        
        final IDiagramConnectionGeometry c = node.getEmbeddedConnectionGeometries().addNewElement();
        c.setConnectionId( "c" );
        c.setLabelX( 7 );
        c.setLabelY( 8 );
        // Each bend point gets one coordinate, an x of 11 on the first and a y of 12 on the
        // second, and the read-back checks each at its own index.
        c.getConnectionBendpoints().addNewElement().setX( 11 );
        c.getConnectionBendpoints().addNewElement().setY( 12 );
        
        // Read back through a fresh geometry object over the same resource.
        final IDiagramNodeGeometry back = new DiagramNodeGeometry( resource );
        assertEquals( "n", back.getNodeId().getContent() );
        assertEquals( Integer.valueOf( 1 ), back.getX().getContent() );
        assertEquals( Integer.valueOf( 2 ), back.getY().getContent() );
        assertEquals( Integer.valueOf( 30 ), back.getWidth().getContent() );
        assertEquals( Integer.valueOf( 40 ), back.getHeight().getContent() );
        
        final IDiagramConnectionGeometry c2 = back.getEmbeddedConnectionGeometries().get( 0 );
        assertEquals( "c", c2.getConnectionId().getContent() );
        assertEquals( Integer.valueOf( 7 ), c2.getLabelX().getContent() );
        assertEquals( Integer.valueOf( 8 ), c2.getLabelY().getContent() );
        final IBendPoint second = c2.getConnectionBendpoints().get( 1 );
        assertEquals( Integer.valueOf( 11 ), c2.getConnectionBendpoints().get( 0 ).getX().getContent() );
        assertEquals( Integer.valueOf( 12 ), second.getY().getContent() );
    }
    
    @Test
    public void editorPageStateReadsBackZoomAndPalettePreferences()
    {
        final MemoryResource resource = new MemoryResource();
        final DiagramEditorPageState state = new DiagramEditorPageStateImpl( resource );
        state.setZoomLevel( 150 );
        state.getPalettePreferences().setDockLocation( 8 );
        state.getPalettePreferences().setPaletteState( 4 );
        // Palette width is given as the text "125" and read back as Integer 125, like the values
        // set as ints above.
        state.getPalettePreferences().setPaletteWidth( "125" );
        
        final DiagramEditorPageState back = new DiagramEditorPageStateImpl( resource );
        assertEquals( Integer.valueOf( 150 ), back.getZoomLevel().getContent() );
        assertEquals( Integer.valueOf( 8 ), back.getPalettePreferences().getDockLocation().getContent() );
        assertEquals( Integer.valueOf( 4 ), back.getPalettePreferences().getPaletteState().getContent() );
        assertEquals( Integer.valueOf( 125 ), back.getPalettePreferences().getPaletteWidth().getContent() );
    }
}
