/*
 * Checks that diagram definition elements written into a MemoryResource can be read back through a
 * second element built over the same resource, and that the definition root finds parts by id and
 * type. The first test fills an editor page with palette compartments, grid and guide settings,
 * two nodes from addNode, one connection, one explicit binding and one implicit binding. It then
 * reads them all back through a fresh DiagramEditorPageDef. The second test does the same for an
 * editor page and a default action stored as part definitions. The third writes malformed colour
 * and enum text and checks that it reads back as null content with a failed validation.
 */
package org.eclipse.sapphire.ui.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.sapphire.host.MemoryResource;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.el.FunctionContext;
import org.eclipse.sapphire.ui.Color;
import org.eclipse.sapphire.ui.LineStyle;
import org.eclipse.sapphire.ui.def.HorizontalAlignment;
import org.eclipse.sapphire.ui.def.ISapphireUiDef;
import org.eclipse.sapphire.ui.def.VerticalAlignment;
import org.eclipse.sapphire.ui.def.internal.SapphireUiDef;
import org.eclipse.sapphire.ui.diagram.def.ConnectionEndpointType;
import org.eclipse.sapphire.ui.diagram.def.DecoratorPlacement;
import org.eclipse.sapphire.ui.diagram.def.IDiagramConnectionDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramConnectionEndpointBindingDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramEditorPageDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramExplicitConnectionBindingDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImageDecoratorDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImplicitConnectionBindingDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeDefaultActionDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeImageDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeProblemDecoratorDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramPaletteDef;
import org.eclipse.sapphire.ui.diagram.def.ImplicitConnectionWiringStrategy;
import org.eclipse.sapphire.ui.diagram.def.ProblemDecoratorSize;
import org.eclipse.sapphire.ui.diagram.def.internal.DiagramEditorPageDef;
import org.junit.Test;

public final class DiagramDefTest
{
    /**
     * Adds a node definition whose values are all derived from id, so two nodes differ only by id
     * and a read-back value shows which node it came from. For id "end" the label is "end label"
     * and the image id is "end-state". The two possible images are "end-open", given by id, and
     * "images/end-closed.png", given by path.
     */
    private static IDiagramNodeDef addNode( final IDiagramEditorPageDef page, final String id )
    {
        final IDiagramNodeDef node = page.getDiagramNodeDefs().addNewElement();
        node.setId( id );
        node.getLabel().element().setText( id + " label" );
        node.getHints().addNewElement().setName( "width" );
        // The value goes to get( 0 ), which is the hint added just above only because the node is
        // new and has no other hints.
        node.getHints().get( 0 ).setValue( "120" );
        
        final IDiagramNodeImageDef image = node.getImage().element();
        image.setId( id + "-state" );
        image.getPossibleImages().addNewElement().setImageId( id + "-open" );
        image.getPossibleImages().addNewElement().setImagePath( "images/" + id + "-closed.png" );
        
        final IDiagramImageDecoratorDef decorator = node.getImageDecorators().addNewElement();
        decorator.setImageId( "lock" );
        decorator.setDecoratorPlacement( DecoratorPlacement.IMAGE );
        // Alignment is given as lowercase text here, and the read-back expects the enum
        // HorizontalAlignment.RIGHT.
        decorator.setHorizontalAlignment( "right" );
        decorator.setVerticalMargin( 2 );
        
        final IDiagramNodeProblemDecoratorDef problem = node.getProblemDecorator();
        problem.setSize( ProblemDecoratorSize.SMALL );
        problem.setShowDecorator( false );
        problem.setVerticalAlignment( VerticalAlignment.TOP );
        
        return node;
    }
    
    @Test
    public void editorPageReadsBackPaletteNodesConnectionsAndBindings()
    {
        // Both page objects in this test sit on this one resource, so whatever the first writes is
        // what the second reads.
        final MemoryResource resource = new MemoryResource();
        final IDiagramEditorPageDef page = new DiagramEditorPageDef( resource );
        page.setId( "diagram" );
        // The first compartment gets only an id and the second only a label; the read-back checks
        // each at its own index, which also pins their order.
        page.getPaletteDefinition().getCompartments().addNewElement().setId( "nodes" );
        page.getPaletteDefinition().getCompartments().addNewElement().setLabel( "Connections" );
        page.getGridDefinition().setVisible( true );
        // Visibility is set from the text "false" rather than a boolean, so reading back false
        // also covers conversion of text to Boolean.
        page.getGuidesDefinition().setVisible( "false" );
        addNode( page, "start" );
        addNode( page, "end" );
        
        final IDiagramConnectionDef connection = page.getDiagramConnectionDefs().addNewElement();
        connection.setId( "flow" );
        connection.getEndpoint1().setType( ConnectionEndpointType.NONE );
        // Endpoint 2 takes the text "arrow", which must read back as ConnectionEndpointType.ARROW,
        // while endpoint 1 uses the enum directly.
        connection.getEndpoint2().setType( "arrow" );
        // Read back as the text "#FF8000": 255, 128 and 0 become the hex pairs FF, 80 and 00.
        connection.setLineColor( new Color( 255, 128, 0 ) );
        connection.setLineStyle( LineStyle.DASH_DOT );
        
        final IDiagramExplicitConnectionBindingDef explicit = page.getDiagramConnectionBindingDefs().addNewElement();
        explicit.setConnectionId( "flow" );
        explicit.setProperty( "Transitions" );
        explicit.getEndpoint1().element().setProperty( "Source" );
        // The value holds an expression-like string, and the test expects evaluating it with a
        // bare FunctionContext to return this same text.
        explicit.getEndpoint2().element().setValue( "${ Target }" );
        
        final IDiagramImplicitConnectionBindingDef implicit = page.getImplicitConnectionBindingDefs().addNewElement();
        implicit.setConnectionId( "flow" );
        implicit.setConnectionWiringStrategy( ImplicitConnectionWiringStrategy.SEQUENCE );
        implicit.getModelElementTypes().addNewElement().setType( "com.example.Step" );
        // One type is set as a plain string and one as a JavaTypeName; the read-back checks the
        // qualified name of the first and the simple name "Gate" of the second.
        implicit.getModelElementTypes().addNewElement().setType( new JavaTypeName( "com.example.Gate" ) );
        
        // A second page built on the same resource with nothing copied from the first, so each
        // assertion below checks stored data rather than the objects that wrote it.
        final IDiagramEditorPageDef back = new DiagramEditorPageDef( resource );
        assertEquals( "diagram", back.getId().getContent() );
        
        final IDiagramPaletteDef palette = back.getPaletteDefinition();
        assertEquals( 2, palette.getCompartments().size() );
        assertEquals( "nodes", palette.getCompartments().get( 0 ).getId().getContent() );
        assertEquals( "Connections", palette.getCompartments().get( 1 ).getLabel().getContent() );
        assertTrue( back.getGridDefinition().isVisible().getContent() );
        assertFalse( back.getGuidesDefinition().isVisible().getContent() );
        
        assertEquals( 2, back.getDiagramNodeDefs().size() );
        // Index 1 is the node added second, "end"; because both nodes come from addNode, matching
        // its id and derived values shows that list order survived.
        final IDiagramNodeDef end = back.getDiagramNodeDefs().get( 1 );
        assertEquals( "end", end.getId().getContent() );
        // The label is an expression value, so its content is evaluated to yield the plain string.
        assertEquals( "end label", end.getLabel().element( false ).getText().getContent().evaluate( new FunctionContext() ) );
        // The hint was stored as the text "120" and is expected back as the int 120.
        assertEquals( 120, end.getHint( "width", 0 ) );
        // getText reads the stored text of the image id, where most checks here use getContent.
        assertEquals( "end-state", end.getImage().element( false ).getId().getText() );
        assertEquals( 2, end.getImage().element( false ).getPossibleImages().size() );
        assertEquals( "end-open", end.getImage().element( false ).getPossibleImages().get( 0 ).getImageId().getContent() );
        assertEquals( "images/end-closed.png", end.getImage().element( false ).getPossibleImages().get( 1 ).getImagePath().getContent() );
        final IDiagramImageDecoratorDef decorator = end.getImageDecorators().get( 0 );
        assertEquals( "lock", decorator.getImageId().getContent() );
        assertSame( DecoratorPlacement.IMAGE, decorator.getDecoratorPlacement().getContent() );
        assertSame( HorizontalAlignment.RIGHT, decorator.getHorizontalAlignment().getContent() );
        assertEquals( Integer.valueOf( 2 ), decorator.getVerticalMargin().getContent() );
        assertSame( ProblemDecoratorSize.SMALL, end.getProblemDecorator().getSize().getContent() );
        assertFalse( end.getProblemDecorator().isShowDecorator().getContent() );
        assertSame( VerticalAlignment.TOP, end.getProblemDecorator().getVerticalAlignment().getContent() );
        
        final IDiagramConnectionDef flow = back.getDiagramConnectionDefs().get( 0 );
        assertEquals( "flow", flow.getId().getContent() );
        assertSame( ConnectionEndpointType.NONE, flow.getEndpoint1().getType().getContent() );
        assertSame( ConnectionEndpointType.ARROW, flow.getEndpoint2().getType().getContent() );
        // Both the stored text and the parsed Color are checked, so a wrong text form and a wrong
        // parse fail separately.
        assertEquals( "#FF8000", flow.getLineColor().getText() );
        assertEquals( new Color( 255, 128, 0 ), flow.getLineColor().getContent() );
        assertSame( LineStyle.DASH_DOT, flow.getLineStyle().getContent() );
        
        final IDiagramExplicitConnectionBindingDef explicitBack = back.getDiagramConnectionBindingDefs().get( 0 );
        assertEquals( "flow", explicitBack.getConnectionId().getContent() );
        assertEquals( "Transitions", explicitBack.getProperty().getContent() );
        assertEquals( "Source", explicitBack.getEndpoint1().element( false ).getProperty().getContent() );
        final IDiagramConnectionEndpointBindingDef target = explicitBack.getEndpoint2().element( false );
        assertEquals( "${ Target }", target.getValue().getContent().evaluate( new FunctionContext() ) );
        
        final IDiagramImplicitConnectionBindingDef implicitBack = back.getImplicitConnectionBindingDefs().get( 0 );
        assertEquals( "flow", implicitBack.getConnectionId().getContent() );
        assertSame( ImplicitConnectionWiringStrategy.SEQUENCE, implicitBack.getConnectionWiringStrategy().getContent() );
        assertEquals( 2, implicitBack.getModelElementTypes().size() );
        assertEquals( "com.example.Step", implicitBack.getModelElementTypes().get( 0 ).getType().getContent().qualified() );
        assertEquals( "Gate", implicitBack.getModelElementTypes().get( 1 ).getType().getContent().simple() );
    }
    
    /**
     * Stores an editor page and a default action as part definitions of a root definition, then
     * looks them up by id and class through a second root over the same resource. A lookup finds a
     * part only when both its id and its class match.
     */
    @Test
    public void definitionRootFindsPageAndDefaultActionByIdAndType()
    {
        final MemoryResource resource = new MemoryResource();
        final ISapphireUiDef def = new SapphireUiDef( resource );
        def.getPartDefs().addNewElement( IDiagramEditorPageDef.TYPE ).setId( "diagram" );
        // addNewElement with a type does not return the action type itself, so the cast is needed
        // to reach the action's own setters.
        final IDiagramNodeDefaultActionDef action = (IDiagramNodeDefaultActionDef) def.getPartDefs().addNewElement( IDiagramNodeDefaultActionDef.TYPE );
        action.setId( "open" );
        action.setActionId( "Diagram.Open" );
        action.setActionHandlerId( "open.handler" );
        action.setLabel( "Open" );
        
        final ISapphireUiDef back = new SapphireUiDef( resource );
        final IDiagramEditorPageDef page = (IDiagramEditorPageDef) back.getPartDef( "diagram", false, IDiagramEditorPageDef.class );
        // The lookup returns the very list element, as assertSame checks, not an equal copy.
        assertSame( back.getPartDefs().get( 0 ), page );
        // "diagram" exists but as a page, so asking for it as a default action yields null; the
        // next line checks the reverse case.
        assertNull( back.getPartDef( "diagram", false, IDiagramNodeDefaultActionDef.class ) );
        assertNull( back.getPartDef( "open", false, IDiagramEditorPageDef.class ) );
        
        final IDiagramNodeDefaultActionDef actionBack = (IDiagramNodeDefaultActionDef) back.getPartDef( "open", false, IDiagramNodeDefaultActionDef.class );
        assertEquals( "Diagram.Open", actionBack.getActionId().getContent() );
        assertEquals( "open.handler", actionBack.getActionHandlerId().getContent() );
        assertEquals( "Open", actionBack.getLabel().getContent() );
    }
    
    /**
     * One connection is reused for every step, so each setter overwrites the value before it and
     * each assertion sees only the latest text.
     */
    @Test
    public void badColorOrEnumTextShowsAnErrorAndGoodTextReadsBack()
    {
        final IDiagramConnectionDef connection = new DiagramEditorPageDef( new MemoryResource() ).getDiagramConnectionDefs().addNewElement();
        
        // Each string fails in a different way: "#FF80" has four hex digits instead of six,
        // "#GG8000" has letters outside hex, and "#+F8000" puts a sign where a digit belongs.
        // Passing the string as the assertion message names the one that failed.
        for( String bad : new String[] { "#FF80", "#GG8000", "#+F8000" } )
        {
            connection.setLineColor( bad );
            assertNull( bad, connection.getLineColor().getContent() );
            // The bad text gives null content, and validation reports ERROR severity rather than a
            // warning.
            assertSame( bad, Status.Severity.ERROR, connection.getLineColor().validation().severity() );
        }
        
        // Mixed case is accepted: 00, ff and 7F read as 0, 255 and 127.
        connection.setLineColor( "#00ff7F" );
        assertTrue( connection.getLineColor().validation().ok() );
        assertEquals( new Color( 0, 255, 127 ), connection.getLineColor().getContent() );
        
        // "dotted" matches no LineStyle, so content is null and validation fails. "Dash" then
        // reads as LineStyle.DASH, so the text need not match the constant's case.
        connection.setLineStyle( "dotted" );
        assertNull( connection.getLineStyle().getContent() );
        assertFalse( connection.getLineStyle().validation().ok() );
        connection.setLineStyle( "Dash" );
        assertSame( LineStyle.DASH, connection.getLineStyle().getContent() );
        assertTrue( connection.getLineStyle().validation().ok() );
        
        // Endpoint types handle unknown text the same way, with null content and failed
        // validation.
        connection.getEndpoint1().setType( "diamond" );
        assertNull( connection.getEndpoint1().getType().getContent() );
        assertFalse( connection.getEndpoint1().getType().validation().ok() );
    }
}
