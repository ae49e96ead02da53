/*
 * Checks form part definitions written into a definition root and read back through a new root on
 * the same resource. It covers older composite, group, property editor and section parts, and
 * newer form, spacer and page book parts nested under a page-book page. It also checks lookups of
 * top-level parts by id and type, child property editor lookup, and enum parsing of a split form's
 * orientation.
 */
package org.eclipse.sapphire.ui.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.sapphire.host.MemoryResource;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.ui.def.internal.PropertyEditorDefImpl;
import org.eclipse.sapphire.ui.def.internal.SapphireUiDef;
import org.eclipse.sapphire.ui.def.internal.SplitFormDefImpl;
import org.junit.Test;

/**
 * Form definitions in a definition root, of both generations, and the lookups on their parts.
 */

public final class FormDefTest
{
    @Test
    public void rootReadsBackFormPartsOfBothGenerationsAndFindsTopLevelPartsByIdAndType()
    {
        final MemoryResource resource = new MemoryResource();
        final ISapphireUiDef root = new SapphireUiDef( resource );
        
        // Parts are added with an explicit type, and the cast holds because addNewElement builds
        // that type.
        final ISapphireCompositeDef composite = (ISapphireCompositeDef) root.getPartDefs().addNewElement( ISapphireCompositeDef.TYPE );
        composite.setId( "main" );
        composite.getContent().addNewElement( ISapphireGroupDef.TYPE ).setId( "group" );
        
        final ISapphirePropertyEditorDef editor = (ISapphirePropertyEditorDef) root.getPartDefs().addNewElement( ISapphirePropertyEditorDef.TYPE );
        editor.setId( "editor" );
        editor.setProperty( "Name" );
        // Child properties are a list of nested property editors, kept in insertion order.
        editor.getChildProperties().addNewElement().setProperty( "First" );
        editor.getChildProperties().addNewElement().setProperty( "Last" );
        
        root.getPartDefs().addNewElement( ISapphireSectionDef.TYPE ).setId( "section" );
        
        // The newer parts reach the root only through a page of a page book, the one older part
        // whose content takes them.
        
        final PageBookKeyMapping page = (PageBookKeyMapping) root.getPartDefs().addNewElement( PageBookKeyMapping.TYPE );
        page.setId( "page" );
        final FormDef form = (FormDef) page.getContent().addNewElement( FormDef.TYPE );
        form.setId( "form" );
        ( (ISapphireSpacerDef) form.getContent().addNewElement( ISapphireSpacerDef.TYPE ) ).setSize( 12 );
        // The page book is the form's second child, after the spacer, so indices 0 and 1 below
        // identify them.
        final PageBookExtDef book = (PageBookExtDef) form.getContent().addNewElement( PageBookExtDef.TYPE );
        book.setControlProperty( "Kind" );
        book.getPages().addNewElement().setKey( "a" );
        book.getPages().addNewElement().setKey( "b" );
        
        final ISapphireUiDef back = new SapphireUiDef( resource );
        // There are four top-level parts: main, editor, section and page; the group and the form
        // content are nested and not counted.
        assertEquals( 4, back.getPartDefs().size() );
        
        // The class argument filters by part type: main is found as a composite but, further
        // below, not as a section.
        final ISapphireCompositeDef main = (ISapphireCompositeDef) back.getPartDef( "main", false, ISapphireCompositeDef.class );
        assertEquals( "group", ( (ISapphireGroupDef) main.getContent().get( 0 ) ).getId().getText() );
        
        final ISapphirePropertyEditorDef editor2 = (ISapphirePropertyEditorDef) back.getPartDef( "editor", false, ISapphirePropertyEditorDef.class );
        assertEquals( "Name", editor2.getProperty().getContent() );
        assertEquals( 2, editor2.getChildProperties().size() );
        assertEquals( "Last", editor2.getChildProperties().get( 1 ).getProperty().getContent() );
        
        assertTrue( back.getPartDef( "section", false, ISapphireSectionDef.class ) instanceof ISapphireSectionDef );
        // Lookups on the same root return the same instance, and a supertype such as IFormPartDef
        // matches too.
        assertSame( main, back.getPartDef( "main", false, IFormPartDef.class ) );
        
        final PageBookKeyMapping page2 = (PageBookKeyMapping) back.getPartDef( "page", false, PageBookKeyMapping.class );
        final FormDef form2 = (FormDef) page2.getContent().get( 0 );
        assertEquals( "form", form2.getId().getText() );
        assertEquals( 2, form2.getContent().size() );
        // The spacer size was set as the int 12 and reads back as Integer 12.
        assertEquals( Integer.valueOf( 12 ), ( (ISapphireSpacerDef) form2.getContent().get( 0 ) ).getSize().getContent() );
        final PageBookExtDef book2 = (PageBookExtDef) form2.getContent().get( 1 );
        assertEquals( "Kind", book2.getControlProperty().getContent() );
        assertEquals( 2, book2.getPages().size() );
        assertEquals( "a", book2.getPages().get( 0 ).getKey().getContent() );
        assertEquals( "b", book2.getPages().get( 1 ).getKey().getContent() );
        
        // A wrong type, a part nested below the top level and an unknown id are not found.
        
        assertNull( back.getPartDef( "main", false, ISapphireSectionDef.class ) );
        assertNull( back.getPartDef( "group", false, ISapphireGroupDef.class ) );
        assertNull( back.getPartDef( "none", false, ISapphirePartDef.class ) );
    }
    
    @Test
    public void childPropertyEditorIsFoundByThePropertyName()
    {
        // A newer property editor built directly on a resource, without a root.
        final PropertyEditorDef editor = new PropertyEditorDefImpl( new MemoryResource() );
        editor.getChildProperties().addNewElement().setProperty( "Width" );
        final PropertyEditorDef child = editor.getChildProperties().addNewElement();
        child.setProperty( "Label" );
        
        // The lookup matches the child whose property text equals the given property's name: Label
        // finds the second child, Width the first, and Height, which has no child, gives null.
        assertSame( child, editor.getChildPropertyEditor( PropertyEditorDef.PROP_LABEL ) );
        assertEquals( "Width", editor.getChildPropertyEditor( PropertyEditorDef.PROP_WIDTH ).getProperty().getText() );
        assertNull( editor.getChildPropertyEditor( PropertyEditorDef.PROP_HEIGHT ) );
    }
    
    @Test
    public void enumTextReadsAsTheConstantAndBadTextIsAnError()
    {
        final MemoryResource resource = new MemoryResource();
        final SplitFormDef split = new SplitFormDefImpl( resource );
        // The lowercase text vertical reads back as Orientation.VERTICAL with an ok status.
        split.setOrientation( "vertical" );
        
        final SplitFormDef back = new SplitFormDefImpl( resource );
        assertSame( Orientation.VERTICAL, back.getOrientation().getContent() );
        assertTrue( back.getOrientation().validation().ok() );
        
        back.setOrientation( Orientation.HORIZONTAL );
        assertSame( Orientation.HORIZONTAL, back.getOrientation().getContent() );
        
        // Text matching no constant is kept as written, with null content and an error status.
        back.setOrientation( "sideways" );
        assertEquals( "sideways", back.getOrientation().getText() );
        assertNull( back.getOrientation().getContent() );
        assertEquals( Status.Severity.ERROR, back.getOrientation().validation().severity() );
    }
}
