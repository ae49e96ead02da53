/*
 * Checks the older action definitions and their newer counterparts against the same rules. Every
 * property written through one root reads back through a new root on the same MemoryResource. Text
 * that does not parse reads back as null content with an error status. The newer lists refuse
 * element types they cannot hold, and handlers and factories of both generations look params up by
 * name.
 */
package org.eclipse.sapphire.ui.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.sapphire.host.MemoryResource;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.el.FunctionContext;
import org.eclipse.sapphire.ui.def.internal.ActionDefImpl;
import org.eclipse.sapphire.ui.def.internal.ActionHandlerDefImpl;
import org.eclipse.sapphire.ui.def.internal.ActionHandlerFactoryDefImpl;
import org.eclipse.sapphire.ui.def.internal.SapphireActionDef;
import org.eclipse.sapphire.ui.def.internal.SapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.internal.SapphireActionHandlerFactoryDef;
import org.junit.Test;

/**
 * Action, handler and handler factory definitions of both generations, through their element
 * classes.
 */

public final class ActionDefTest
{
    /**
     * The parsed key binding expected back, compared with equals against what the text CONTROL+S
     * reads as.
     */
    private static final SapphireKeySequence CONTROL_S = new SapphireKeySequence( "CONTROL+S" );
    
    /**
     * Asserts that the value's text failed to parse: no content and an error-level status.
     */
    private static void assertInvalid( final Value<?> value )
    {
        assertNull( value.getContent() );
        assertEquals( Status.Severity.ERROR, value.validation().severity() );
    }
    
    /**
     * Both action tests add the contexts editor then outline, so the list must hold exactly these
     * two, in that order.
     */
    private static void assertContexts( final ModelElementList<? extends ActionContextRef> contexts )
    {
        assertEquals( 2, contexts.size() );
        assertEquals( "editor", contexts.get( 0 ).getContext().getText() );
        assertEquals( "outline", contexts.get( 1 ).getContext().getText() );
    }
    
    @Test
    public void olderActionDefinitionReadsBackThroughANewRoot()
    {
        final MemoryResource resource = new MemoryResource();
        final ISapphireActionDef action = new SapphireActionDef( resource );
        action.setId( "save" );
        action.setLabel( "Save" );
        // The type is given as text; toggle reads back as SapphireActionType.TOGGLE.
        action.setType( "toggle" );
        action.setKeyBinding( "CONTROL+S" );
        action.getContexts().addNewElement().setContext( "editor" );
        action.getContexts().addNewElement().setContext( "outline" );
        action.getImages().addNewElement().setImage( "save.png" );
        // Location hints are polymorphic: the concrete before-hint type chosen here is the type
        // the reread list element is an instance of.
        action.getLocationHints().addNewElement( ISapphireActionLocationHintBefore.TYPE ).setReferenceEntityId( "close" );
        
        final ISapphireActionDef back = new SapphireActionDef( resource );
        assertEquals( "save", back.getId().getContent() );
        // The label reads back as an expression, which yields Save when evaluated in an empty
        // function context.
        assertEquals( "Save", back.getLabel().getContent().evaluate( new FunctionContext() ) );
        assertEquals( SapphireActionType.TOGGLE, back.getType().getContent() );
        assertEquals( CONTROL_S, back.getKeyBinding().getContent() );
        assertContexts( back.getContexts() );
        assertEquals( "save.png", back.getImages().get( 0 ).getImage().getText() );
        final ISapphireActionLocationHint hint = back.getLocationHints().get( 0 );
        assertTrue( hint instanceof ISapphireActionLocationHintBefore );
        assertEquals( "close", hint.getReferenceEntityId().getText() );
        
        // Unknown type text is stored as written, so a new root sees the text sideways but null
        // content with an error.
        back.setType( "sideways" );
        assertEquals( "sideways", new SapphireActionDef( resource ).getType().getText() );
        assertInvalid( new SapphireActionDef( resource ).getType() );
    }
    
    @Test
    public void newerActionDefinitionReadsBackThroughANewRoot()
    {
        final MemoryResource resource = new MemoryResource();
        final ActionDef action = new ActionDefImpl( resource );
        action.setId( "save" );
        action.setLabel( "Save" );
        action.setType( SapphireActionType.PUSH );
        action.setKeyBinding( CONTROL_S );
        // The newer lists take the element type explicitly; the older context type is accepted and
        // kept, as the instanceof check below shows.
        action.getContexts().addNewElement( ISapphireActionContext.TYPE ).setContext( "editor" );
        action.getContexts().addNewElement( ISapphireActionContext.TYPE ).setContext( "outline" );
        action.getImages().addNewElement( ISapphireActionImage.TYPE ).setImage( "save.png" );
        action.getLocationHints().addNewElement( ISapphireActionLocationHintAfter.TYPE ).setReferenceEntityId( "open" );
        
        final ActionDef back = new ActionDefImpl( resource );
        assertEquals( "save", back.getId().getContent() );
        assertEquals( "Save", back.getLabel().getContent().evaluate( new FunctionContext() ) );
        assertEquals( SapphireActionType.PUSH, back.getType().getContent() );
        assertEquals( CONTROL_S, back.getKeyBinding().getContent() );
        assertContexts( back.getContexts() );
        assertTrue( back.getContexts().get( 0 ) instanceof ISapphireActionContext );
        assertEquals( "save.png", back.getImages().get( 0 ).getImage().getText() );
        final ActionLocationHint hint = back.getLocationHints().get( 0 );
        assertTrue( hint instanceof ISapphireActionLocationHintAfter );
        assertEquals( "open", hint.getReferenceEntityId().getText() );
        
        // Bad type text and a key binding that ends after the plus both read back as errors, while
        // the id still validates.
        back.setType( "sideways" );
        back.setKeyBinding( "CONTROL+" );
        final ActionDef invalid = new ActionDefImpl( resource );
        assertInvalid( invalid.getType() );
        assertInvalid( invalid.getKeyBinding() );
        assertTrue( invalid.getId().validation().ok() );
    }
    
    @Test
    public void newerListsRefuseAnAbstractOrForeignTypeAndAddNothing()
    {
        final ActionDef action = new ActionDefImpl( new MemoryResource() );
        
        // addNewElement throws IllegalArgumentException without a type, with the abstract location
        // hint type, and with a context type in the images list; the isEmpty checks show that the
        // failed calls leave each list unchanged.
        assertThrows( IllegalArgumentException.class, () -> action.getContexts().addNewElement() );
        assertThrows( IllegalArgumentException.class, () -> action.getLocationHints().addNewElement( ISapphireActionLocationHint.TYPE ) );
        assertThrows( IllegalArgumentException.class, () -> action.getImages().addNewElement( ISapphireActionContext.TYPE ) );
        assertTrue( action.getContexts().isEmpty() );
        assertTrue( action.getLocationHints().isEmpty() );
        assertTrue( action.getImages().isEmpty() );
    }
    
    @Test
    public void handlersAndFactoriesOfBothGenerationsAnswerTheirParams()
    {
        final ISapphireActionHandlerDef olderHandler = new SapphireActionHandlerDef( new MemoryResource() );
        final ISapphireActionHandlerFactoryDef olderFactory = new SapphireActionHandlerFactoryDef( new MemoryResource() );
        final ActionHandlerDef newerHandler = new ActionHandlerDefImpl( new MemoryResource() );
        final ActionHandlerFactoryDef newerFactory = new ActionHandlerFactoryDefImpl( new MemoryResource() );
        
        // The same two params, a=1 and b=2, go into each of the four lists, so each getParam must
        // find its own list's values and return null for the unknown name c.
        for( ModelElementList<ISapphireParam> params : Arrays.asList( olderHandler.getParams(), olderFactory.getParams(), newerHandler.getParams(), newerFactory.getParams() ) )
        {
            final ISapphireParam a = params.addNewElement();
            a.setName( "a" );
            a.setValue( "1" );
            final ISapphireParam b = params.addNewElement();
            b.setName( "b" );
            b.setValue( "2" );
        }
        
        assertEquals( "1", olderHandler.getParam( "a" ) );
        assertEquals( "2", olderHandler.getParam( "b" ) );
        assertNull( olderHandler.getParam( "c" ) );
        assertEquals( "1", olderFactory.getParam( "a" ) );
        assertEquals( "2", olderFactory.getParam( "b" ) );
        assertNull( olderFactory.getParam( "c" ) );
        assertEquals( "1", newerHandler.getParam( "a" ) );
        assertEquals( "2", newerHandler.getParam( "b" ) );
        assertNull( newerHandler.getParam( "c" ) );
        assertEquals( "1", newerFactory.getParam( "a" ) );
        assertEquals( "2", newerFactory.getParam( "b" ) );
        assertNull( newerFactory.getParam( "c" ) );
    }
}
