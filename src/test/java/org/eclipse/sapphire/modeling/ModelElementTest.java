/*
 * Checks, through generated element classes of both generations, the framework rules for property
 * events, unchanged writes, unparsable text and list edits. Each test builds elements on a fresh
 * MemoryResource and records events with listen. Where storage matters, it reads the data back
 * through a new root built on the same resource.
 */
package org.eclipse.sapphire.modeling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.host.MemoryResource;
import org.eclipse.sapphire.ui.diagram.geometry.IDiagramConnectionGeometry;
import org.eclipse.sapphire.ui.diagram.geometry.internal.DiagramConnectionGeometry;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramGridLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramNodeLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.StandardDiagramLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.internal.StandardDiagramLayoutImpl;
import org.junit.Test;

/**
 * The rules of the framework that the element classes rest on, through those classes.
 */

public final class ModelElementTest
{
    /**
     * Attaches a listener that appends every PropertyEvent to the returned list, so a test can
     * count and inspect the events in the order they fire; the listener stays attached for the
     * rest of the test.
     */
    private static List<PropertyEvent> listen( final IModelElement element )
    {
        final List<PropertyEvent> events = new ArrayList<PropertyEvent>();
        element.attach( events::add );
        return events;
    }
    
    @Test
    public void newerGenerationBroadcastsContentAndValidationChanges()
    {
        final DiagramGridLayout grid = new StandardDiagramLayoutImpl( new MemoryResource() ).getGridLayout();
        // The value is read before the listener is attached, so only the writes below are
        // recorded.
        grid.getGridUnit();
        final List<PropertyEvent> events = listen( grid );
        
        grid.setGridUnit( 8 );
        assertEquals( 1, events.size() );
        assertTrue( events.get( 0 ) instanceof PropertyContentEvent );
        assertSame( DiagramGridLayout.PROP_GRID_UNIT, events.get( 0 ).property() );
        
        events.clear();
        // Text that is not an integer fires two events in order: the content change, then a
        // validation change whose status goes from ok to not ok.
        grid.setGridUnit( "abc" );
        assertEquals( 2, events.size() );
        assertTrue( events.get( 0 ) instanceof PropertyContentEvent );
        final PropertyValidationEvent validation = (PropertyValidationEvent) events.get( 1 );
        assertTrue( validation.before().ok() );
        assertFalse( validation.after().ok() );
    }
    
    @Test
    public void olderGenerationNotifiesListenersOfChange()
    {
        final IDiagramConnectionGeometry geometry = new DiagramConnectionGeometry( new MemoryResource() );
        // The same pattern as above, for the older generation: read first, then listen, and one
        // set gives one content event.
        geometry.getLabelY();
        final List<PropertyEvent> events = listen( geometry );
        
        geometry.setLabelY( 4 );
        assertEquals( 1, events.size() );
        assertTrue( events.get( 0 ) instanceof PropertyContentEvent );
        assertSame( IDiagramConnectionGeometry.PROP_LabelY, events.get( 0 ).property() );
    }
    
    @Test
    public void settingTheHeldValueWritesNothingAndTellsNoOne()
    {
        final MemoryResource resource = new MemoryResource();
        final DiagramGridLayout grid = new StandardDiagramLayoutImpl( resource ).getGridLayout();
        grid.setGridUnit( 8 );
        final Value<Integer> before = grid.getGridUnit();
        final List<PropertyEvent> events = listen( grid );
        
        // Text with surrounding spaces and a direct write of the held number both count as the
        // value already held, so no event fires and getGridUnit returns the same Value object as
        // before.
        grid.setGridUnit( " 8 " );
        grid.write( DiagramGridLayout.PROP_GRID_UNIT, 8 );
        assertTrue( events.isEmpty() );
        assertSame( before, grid.getGridUnit() );
    }
    
    @Test
    public void textThatDoesNotParseReadsBackWithAnErrorStatus()
    {
        final MemoryResource resource = new MemoryResource();
        final DiagramGridLayout grid = new StandardDiagramLayoutImpl( resource ).getGridLayout();
        grid.setGridUnit( "abc" );
        grid.setVisible( "maybe" );
        
        // A new root on the same resource shows that unparsable text is stored as written: its
        // content is null with an error status, while the unset vertical grid unit validates ok.
        final DiagramGridLayout back = new StandardDiagramLayoutImpl( resource ).getGridLayout();
        assertEquals( "abc", back.getGridUnit().getText() );
        assertNull( back.getGridUnit().getContent() );
        assertEquals( Status.Severity.ERROR, back.getGridUnit().validation().severity() );
        assertNull( back.isVisible().getContent() );
        assertFalse( back.isVisible().validation().ok() );
        assertTrue( back.getVerticalGridUnit().validation().ok() );
    }
    
    @Test
    public void listAddAndRemoveChangeTheResourceAndTellListeners()
    {
        final MemoryResource resource = new MemoryResource();
        final StandardDiagramLayout layout = new StandardDiagramLayoutImpl( resource );
        final ModelElementList<DiagramNodeLayout> nodes = layout.getDiagramNodesLayout();
        final List<PropertyEvent> events = listen( layout );
        
        final DiagramNodeLayout a = nodes.addNewElement();
        final DiagramNodeLayout b = nodes.addNewElement();
        a.setNodeId( "a" );
        b.setNodeId( "b" );
        // Two adds and two id settings record two events in all at the layout's listener, the
        // first one on the node list property.
        assertEquals( 2, events.size() );
        assertSame( StandardDiagramLayout.PROP_DIAGRAM_NODES_LAYOUT, events.get( 0 ).property() );
        
        // The first removal returns true and fires one more event; the second returns false and
        // fires nothing, leaving b alone at index 0.
        assertTrue( nodes.remove( a ) );
        assertFalse( nodes.remove( a ) );
        assertEquals( 3, events.size() );
        assertEquals( 1, nodes.size() );
        assertSame( b, nodes.get( 0 ) );
        
        // Reading back through a new root shows that the removal reached the resource.
        final ModelElementList<DiagramNodeLayout> back = new StandardDiagramLayoutImpl( resource ).getDiagramNodesLayout();
        assertEquals( 1, back.size() );
        assertEquals( "b", back.get( 0 ).getNodeId().getContent() );
    }
}
