/*
 * Declares the saved state of a master-details editor page as a model element type, which holds
 * one child element: the content outline state, defined through PROP_CONTENT_OUTLINE_STATE and
 * read with getContentOutlineState.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.state;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The state that a master-details editor page keeps.
 */

public interface MasterDetailsEditorPageState extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( MasterDetailsEditorPageState.class );
    
    // *** ContentOutlineState ***
    
    ElementProperty PROP_CONTENT_OUTLINE_STATE = new ElementProperty( TYPE, "ContentOutlineState", ContentOutlineState.class );
    
    ContentOutlineState getContentOutlineState();
}
