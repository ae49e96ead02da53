/*
 * Declares a page book definition as property constants bound to TYPE. ControlMethod, an enum
 * value, selects how the shown page is chosen, and ControlProperty holds, as a string, the name of
 * a property to choose by. Pages maps keys to pages through PageBookKeyMapping children, and
 * DefaultPage holds a single composite.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a page book: a part that shows one of its pages, chosen by the key of the
 * current model element.
 */

public interface PageBookExtDef extends FormPartDef
{
    ModelElementType TYPE = new ModelElementType( PageBookExtDef.class );
    
    // *** ControlMethod ***
    
    ValueProperty PROP_CONTROL_METHOD = new ValueProperty( TYPE, "ControlMethod", PageBookPartControlMethod.class );
    
    Value<PageBookPartControlMethod> getControlMethod();
    
    void setControlMethod( String value );
    
    /**
     * The String overload takes the enum's text, and this overload takes a constant directly:
     * ENUM_VALUE or MODEL_ELEMENT_TYPE.
     */
    void setControlMethod( PageBookPartControlMethod value );
    
    // *** ControlProperty ***
    
    ValueProperty PROP_CONTROL_PROPERTY = new ValueProperty( TYPE, "ControlProperty", String.class );
    
    Value<String> getControlProperty();
    
    void setControlProperty( String value );
    
    // *** DefaultPage ***
    
    ElementProperty PROP_DEFAULT_PAGE = new ElementProperty( TYPE, "DefaultPage", ISapphireCompositeDef.class );
    
    ISapphireCompositeDef getDefaultPage();
    
    // *** Pages ***
    
    ListProperty PROP_PAGES = new ListProperty( TYPE, "Pages", PageBookKeyMapping.class );
    
    ModelElementList<PageBookKeyMapping> getPages();
}
