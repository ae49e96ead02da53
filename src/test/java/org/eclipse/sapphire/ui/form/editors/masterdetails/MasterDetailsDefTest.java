/*
 * Checks master-details definitions: an editor page with its root node, sections, and a child list
 * mixing plain nodes, a factory with cases and an include, all read back through a second
 * SapphireUiDef over the same resource. It also checks that an include resolves a part id only to
 * a content node. That node is found either in the include's own definition or in one reached
 * through imported definitions held in a MemoryResourceStore. Part lookup by id also needs a
 * matching class. assertRefused fails a test when a list accepts an element type it should reject.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.eclipse.sapphire.host.MemoryResource;
import org.eclipse.sapphire.host.MemoryResourceStore;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ResourceStore;
import org.eclipse.sapphire.modeling.el.FunctionContext;
import org.eclipse.sapphire.ui.def.ISapphirePropertyEditorDef;
import org.eclipse.sapphire.ui.def.ISapphireUiDef;
import org.eclipse.sapphire.ui.def.internal.SapphireUiDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeChildDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeFactoryCaseDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeFactoryDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeInclude;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsEditorPageDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsSectionDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.internal.MasterDetailsContentNodeInclude;
import org.junit.Test;

public final class MasterDetailsDefTest
{
    @Test
    public void pageReadsBackRootNodeWithChildrenFactoryCasesIncludeAndSections()
    {
        final MemoryResource resource = new MemoryResource();
        // The page is created as a part definition of a root definition, so a later SapphireUiDef
        // over the same resource finds it at index 0.
        final IMasterDetailsEditorPageDef page = (IMasterDetailsEditorPageDef) new SapphireUiDef( resource ).getPartDefs().addNewElement( IMasterDetailsEditorPageDef.TYPE );
        page.setId( "editor" );
        page.setPageName( "Overview" );
        page.setOutlineHeaderText( "Contents" );
        
        final IMasterDetailsContentNodeDef root = page.getRootNode();
        root.setLabel( "Root" );
        final IMasterDetailsSectionDef section = root.getSections().addNewElement();
        section.setLabel( "General" );
        section.setMarginLeft( 5 );
        // "abc" is not a number; it is kept as text, reads back with null content and fails
        // validation.
        section.setMarginTop( "abc" );
        ( (ISapphirePropertyEditorDef) section.getContent().addNewElement( ISapphirePropertyEditorDef.TYPE ) ).setProperty( "Name" );
        
        final ModelElementList<IMasterDetailsContentNodeChildDef> children = root.getChildNodes();
        // The child list takes several element types, so each add names its type and the result
        // must be cast.
        final IMasterDetailsContentNodeDef node = (IMasterDetailsContentNodeDef) children.addNewElement( IMasterDetailsContentNodeDef.TYPE );
        node.setLabel( "Child" );
        node.getSections().addNewElement().setLabel( "Details" );
        final IMasterDetailsContentNodeFactoryDef factory = (IMasterDetailsContentNodeFactoryDef) children.addNewElement( IMasterDetailsContentNodeFactoryDef.TYPE );
        factory.setProperty( "Items" );
        // The first case sets only a type, while the second also sets a label and a section, so
        // the read-back tells them apart by index.
        factory.getCases().addNewElement().setType( "a.Item" );
        final IMasterDetailsContentNodeFactoryCaseDef special = factory.getCases().addNewElement();
        special.setType( "a.SpecialItem" );
        special.setLabel( "Special" );
        special.getSections().addNewElement().setLabel( "Special Details" );
        ( (IMasterDetailsContentNodeInclude) children.addNewElement( IMasterDetailsContentNodeInclude.TYPE ) ).setPart( "shared" );
        
        // Both a section and the base child type itself are refused. The size check after them
        // shows that no refused add left an element behind; the three are the node, the factory
        // and the include.
        assertRefused( children, IMasterDetailsSectionDef.TYPE );
        assertRefused( children, IMasterDetailsContentNodeChildDef.TYPE );
        assertEquals( 3, children.size() );
        
        // A new root on the same resource, whose first part is the page written above.
        final IMasterDetailsEditorPageDef page2 = (IMasterDetailsEditorPageDef) new SapphireUiDef( resource ).getPartDefs().get( 0 );
        assertEquals( "editor", page2.getId().getText() );
        assertEquals( "Overview", page2.getPageName().getContent() );
        assertEquals( "Contents", page2.getOutlineHeaderText().getContent() );
        
        final IMasterDetailsContentNodeDef root2 = page2.getRootNode();
        // The root label is an expression value and is evaluated to get the plain text.
        assertEquals( "Root", root2.getLabel().getContent().evaluate( new FunctionContext() ) );
        final IMasterDetailsSectionDef section2 = root2.getSections().get( 0 );
        assertEquals( "General", section2.getLabel().getText() );
        assertEquals( Integer.valueOf( 5 ), section2.getMarginLeft().getContent() );
        // The bad margin keeps its text "abc" even though its content is null.
        assertEquals( "abc", section2.getMarginTop().getText() );
        assertNull( section2.getMarginTop().getContent() );
        assertFalse( section2.getMarginTop().validation().ok() );
        assertEquals( "Name", ( (ISapphirePropertyEditorDef) section2.getContent().get( 0 ) ).getProperty().getText() );
        
        final ModelElementList<IMasterDetailsContentNodeChildDef> children2 = root2.getChildNodes();
        assertEquals( 3, children2.size() );
        final IMasterDetailsContentNodeDef node2 = (IMasterDetailsContentNodeDef) children2.get( 0 );
        assertEquals( "Child", node2.getLabel().getText() );
        assertEquals( "Details", node2.getSections().get( 0 ).getLabel().getText() );
        final IMasterDetailsContentNodeFactoryDef factory2 = (IMasterDetailsContentNodeFactoryDef) children2.get( 1 );
        assertEquals( "Items", factory2.getProperty().getText() );
        assertEquals( 2, factory2.getCases().size() );
        assertEquals( "a.Item", factory2.getCases().get( 0 ).getType().getText() );
        final IMasterDetailsContentNodeFactoryCaseDef special2 = factory2.getCases().get( 1 );
        assertEquals( "a.SpecialItem", special2.getType().getText() );
        assertEquals( "Special", special2.getLabel().getText() );
        assertEquals( "Special Details", special2.getSections().get( 0 ).getLabel().getText() );
        assertEquals( "shared", ( (IMasterDetailsContentNodeInclude) children2.get( 2 ) ).getPart().getText() );
    }
    
    @Test
    public void includeResolvesToContentNodeOfRootOrImportedDefinition()
    {
        final MemoryResource resource = new MemoryResource();
        final ISapphireUiDef def = new SapphireUiDef( resource );
        final IMasterDetailsContentNodeDef shared = (IMasterDetailsContentNodeDef) def.getPartDefs().addNewElement( IMasterDetailsContentNodeDef.TYPE );
        shared.setId( "shared" );
        def.getPartDefs().addNewElement( IMasterDetailsEditorPageDef.TYPE ).setId( "page" );
        final IMasterDetailsEditorPageDef page = (IMasterDetailsEditorPageDef) def.getPartDefs().addNewElement( IMasterDetailsEditorPageDef.TYPE );
        page.setId( "editor" );
        final IMasterDetailsContentNodeInclude include = (IMasterDetailsContentNodeInclude) page.getRootNode().getChildNodes().addNewElement( IMasterDetailsContentNodeInclude.TYPE );
        
        // With no part set, resolve finds nothing.
        assertNull( include.resolve() );
        include.setPart( "shared" );
        // Resolves to the very element stored under "shared", not an equal copy.
        assertSame( shared, include.resolve() );
        include.setPart( "unknown" );
        assertNull( include.resolve() );
        include.setPart( "page" );
        // "page" names an editor page, not a content node, so it does not resolve.
        assertNull( include.resolve() );
        
        final MemoryResource otherResource = new MemoryResource();
        final ISapphireUiDef other = new SapphireUiDef( otherResource );
        other.getPartDefs().addNewElement( IMasterDetailsContentNodeDef.TYPE ).setId( "imported" );
        // The other definition imports "main.sdef", and main imports "other.sdef" below, so the
        // two definitions import each other.
        other.getImportedDefinitions().addNewElement().setPath( "main.sdef" );
        final MemoryResourceStore store = new MemoryResourceStore();
        store.put( "other.sdef", otherResource );
        store.put( "main.sdef", resource );
        // Both resources get the store as their ResourceStore adapter, so an import path in either
        // definition is looked up in it.
        resource.putAdapter( ResourceStore.class, store );
        otherResource.putAdapter( ResourceStore.class, store );
        def.getImportedDefinitions().addNewElement().setPath( "other.sdef" );
        
        include.setPart( "imported" );
        // Comes back as the child type; the test checks that it is a content node carrying the
        // imported id.
        final IMasterDetailsContentNodeChildDef imported = include.resolve();
        assertTrue( imported instanceof IMasterDetailsContentNodeDef );
        assertEquals( "imported", imported.getId().getText() );
        include.setPart( "missing" );
        // "missing" is in neither definition, and resolve still returns null despite the import
        // cycle.
        assertNull( include.resolve() );
        
        // An include built on its own resource, outside any root definition, finds nothing even
        // for an id that exists in another definition.
        final IMasterDetailsContentNodeInclude loose = new MasterDetailsContentNodeInclude( new MemoryResource() );
        loose.setPart( "shared" );
        assertNull( loose.resolve() );
    }
    
    /**
     * The content node with id "editor" is added first, so getting the page back shows that lookup
     * passes over parts of another class instead of taking the first id match.
     */
    @Test
    public void pageIsFoundByIdOnlyWithItsType()
    {
        final ISapphireUiDef def = new SapphireUiDef( new MemoryResource() );
        def.getPartDefs().addNewElement( IMasterDetailsContentNodeDef.TYPE ).setId( "editor" );
        final IMasterDetailsEditorPageDef page = (IMasterDetailsEditorPageDef) def.getPartDefs().addNewElement( IMasterDetailsEditorPageDef.TYPE );
        page.setId( "editor" );
        
        assertSame( page, def.getPartDef( "editor", false, IMasterDetailsEditorPageDef.class ) );
        assertNull( def.getPartDef( "editor", false, IMasterDetailsSectionDef.class ) );
        assertNull( def.getPartDef( "other", false, IMasterDetailsEditorPageDef.class ) );
    }
    
    /**
     * Passes only if addNewElement throws IllegalArgumentException, which is caught and not
     * examined further. If the call returns, fail reports the simple name of the refused type; any
     * other exception escapes and fails the test.
     */
    private static void assertRefused( final ModelElementList<?> list,
                                       final ModelElementType type )
    {
        try
        {
            list.addNewElement( type );
            fail( type.getSimpleName() );
        }
        catch( IllegalArgumentException e )
        {
        }
    }
}
