/*
 * Records the state of one content outline node as a Sapphire model element: its label text,
 * Boolean expanded and selected flags, and a Children list of the same type. Because Children
 * holds ContentOutlineNodeState elements, one root element can describe a whole outline tree at
 * any depth.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.state;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The state of a node of a content outline: its label, whether it is expanded or selected, and its
 * child nodes.
 */

public interface ContentOutlineNodeState extends IModelElement
{
    /**
     * Declared before PROP_CHILDREN, which uses TYPE both as owner and, through the same class, as
     * its element type.
     */
    ModelElementType TYPE = new ModelElementType( ContentOutlineNodeState.class );
    
    // *** Children ***
    
    ListProperty PROP_CHILDREN = new ListProperty( TYPE, "Children", ContentOutlineNodeState.class );
    
    /**
     * A recursive list: each child has its own Children, so walking the state tree means
     * descending through this list.
     */
    ModelElementList<ContentOutlineNodeState> getChildren();
    
    // *** Expanded ***
    
    ValueProperty PROP_EXPANDED = new ValueProperty( TYPE, "Expanded", Boolean.class );
    
    /**
     * Expanded and Selected are separate Boolean properties, so a node can be selected without
     * being expanded or expanded without being selected.
     */
    Value<Boolean> getExpanded();
    
    void setExpanded( String value );
    
    void setExpanded( Boolean value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", String.class );
    
    Value<String> getLabel();
    
    void setLabel( String value );
    
    // *** Selected ***
    
    ValueProperty PROP_SELECTED = new ValueProperty( TYPE, "Selected", Boolean.class );
    
    Value<Boolean> getSelected();
    
    void setSelected( String value );
    
    void setSelected( Boolean value );
}
