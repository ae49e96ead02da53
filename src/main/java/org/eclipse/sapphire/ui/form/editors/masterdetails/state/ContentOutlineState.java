package org.eclipse.sapphire.ui.form.editors.masterdetails.state;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The state of a master-details editor's content outline: whether it is visible, its ratio, and
 * the state of its nodes.
 */

public interface ContentOutlineState extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ContentOutlineState.class );
    
    // *** Ratio ***
    
    ValueProperty PROP_RATIO = new ValueProperty( TYPE, "Ratio", Double.class );
    
    Value<Double> getRatio();
    
    void setRatio( String value );
    
    void setRatio( Double value );
    
    // *** Root ***
    
    ElementProperty PROP_ROOT = new ElementProperty( TYPE, "Root", ContentOutlineNodeState.class );
    
    ContentOutlineNodeState getRoot();
    
    // *** Visible ***
    
    ValueProperty PROP_VISIBLE = new ValueProperty( TYPE, "Visible", Boolean.class );
    
    Value<Boolean> getVisible();
    
    void setVisible( String value );
    
    void setVisible( Boolean value );
}
