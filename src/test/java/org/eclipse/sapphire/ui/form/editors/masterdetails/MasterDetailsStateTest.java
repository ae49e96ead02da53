/*
 * Writes a content outline state through one MasterDetailsEditorPageStateImpl and reads it back
 * through a second over the same MemoryResource. It covers the outline's visibility and ratio, and
 * a three-level tree of root, child and grandchild with labels and expanded and selected flags.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.sapphire.host.MemoryResource;
import org.eclipse.sapphire.ui.form.editors.masterdetails.state.ContentOutlineNodeState;
import org.eclipse.sapphire.ui.form.editors.masterdetails.state.ContentOutlineState;
import org.eclipse.sapphire.ui.form.editors.masterdetails.state.MasterDetailsEditorPageState;
import org.eclipse.sapphire.ui.form.editors.masterdetails.state.internal.MasterDetailsEditorPageStateImpl;
import org.junit.Test;

public final class MasterDetailsStateTest
{
    @Test
    public void pageStateReadsBackOutlineWithNestedNodes()
    {
        final MemoryResource resource = new MemoryResource();
        final ContentOutlineState outline = new MasterDetailsEditorPageStateImpl( resource ).getContentOutlineState();
        outline.setVisible( true );
        // 0.25 is exact in binary, so the read-back can compare with a delta of 0.0.
        outline.setRatio( 0.25 );
        
        final ContentOutlineNodeState root = outline.getRoot();
        root.setLabel( "root" );
        root.setExpanded( true );
        final ContentOutlineNodeState child = root.getChildren().addNewElement();
        child.setLabel( "child" );
        // Selected is given as the text "true" and read back as Boolean true.
        child.setSelected( "true" );
        // A grandchild shows that children lists nest, each node holding its own list.
        child.getChildren().addNewElement().setLabel( "grandchild" );
        
        // A fresh page state on the same resource, from which the outline is reached again rather
        // than reused.
        final MasterDetailsEditorPageState back = new MasterDetailsEditorPageStateImpl( resource );
        final ContentOutlineState outline2 = back.getContentOutlineState();
        assertTrue( outline2.getVisible().getContent() );
        assertEquals( 0.25, outline2.getRatio().getContent(), 0.0 );
        
        final ContentOutlineNodeState root2 = outline2.getRoot();
        assertEquals( "root", root2.getLabel().getContent() );
        assertTrue( root2.getExpanded().getContent() );
        assertEquals( 1, root2.getChildren().size() );
        final ContentOutlineNodeState child2 = root2.getChildren().get( 0 );
        assertEquals( "child", child2.getLabel().getContent() );
        assertTrue( child2.getSelected().getContent() );
        assertFalse( child2.getChildren().isEmpty() );
        assertEquals( "grandchild", child2.getChildren().get( 0 ).getLabel().getContent() );
    }
}
