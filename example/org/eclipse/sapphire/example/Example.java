/*
 * Builds a definition tree on an in-memory resource, then looks it up through a second root over
 * that same resource, so what is printed comes from the second root rather than from the objects
 * built first. Each child is added through a typed list, which checks the requested type before
 * creating the element.
 */
package org.eclipse.sapphire.example;

import org.eclipse.sapphire.host.MemoryResource;
import org.eclipse.sapphire.ui.def.IFormPartDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireCompositeDef;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePropertyEditorDef;
import org.eclipse.sapphire.ui.def.ISapphireUiDef;
import org.eclipse.sapphire.ui.def.internal.SapphireUiDef;

/**
 * Does the host's part: keeps a definition in memory, fills it with a form that holds a property
 * editor with a hint and an action, then finds the form by id and prints what it reads back.
 */

public final class Example
{
    public static void main( final String[] args )
    {
        final MemoryResource resource = new MemoryResource();
        final ISapphireUiDef root = new SapphireUiDef( resource );
        
        // Passing the concrete type lets the list create a composite: it throws if the type is
        // abstract or not assignable to the list's element type, and it returns the list's element
        // type, hence the cast.
        final ISapphireCompositeDef form = (ISapphireCompositeDef) root.getPartDefs().addNewElement( ISapphireCompositeDef.TYPE );
        form.setId( "main" );
        
        final ISapphirePropertyEditorDef editor = (ISapphirePropertyEditorDef) form.getContent().addNewElement( ISapphirePropertyEditorDef.TYPE );
        editor.setProperty( "Name" );
        
        // With no type given, the list creates an element of its own declared element type.
        final ISapphireHint hint = editor.getHints().addNewElement();
        hint.setName( "width" );
        hint.setValue( "200" );
        
        final ISapphireActionDef action = editor.getActions().addNewElement();
        action.setId( "Example.Browse" );
        action.setLabel( "browse" );
        
        // The lookup goes through a fresh root that shares only the resource with the root used to
        // build the form.
        final ISapphireCompositeDef found = (ISapphireCompositeDef) new SapphireUiDef( resource ).getPartDef( "main", false, ISapphireCompositeDef.class );
        
        System.out.println( "form " + found.getId().getText() + " holds " + found.getContent().size() + " part(s)" );
        
        for( IFormPartDef part : found.getContent() )
        {
            final ISapphirePropertyEditorDef pe = (ISapphirePropertyEditorDef) part;
            // The cast holds because the only part added to the form above is a property editor.
            System.out.println( "  property editor of " + pe.getProperty().getText() + ", hint width = " + pe.getHint( "width", 0 ) );
            
            for( ISapphireActionDef a : pe.getActions() )
            {
                System.out.println( "  action " + a.getId().getText() + " labelled \"" + a.getLabel().getText() + "\"" );
            }
        }
    }
}
