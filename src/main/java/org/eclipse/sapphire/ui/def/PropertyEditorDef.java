/*
 * Declares a property editor definition as property constants bound to TYPE, each with a getter
 * and, for values, String and typed setters. Property names the edited property as a string, and
 * ChildProperties nests further editor definitions of this same type. RelatedContent holds general
 * part definitions, with RelatedContentWidth as a separate Integer. getChildPropertyEditor is the
 * only method that is not a property accessor; it maps a ModelProperty to a PropertyEditorDef.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The definition of the editor of a property, with the editors of its child properties and its
 * related content.
 */

public interface PropertyEditorDef extends FormPartDef
{
    ModelElementType TYPE = new ModelElementType( PropertyEditorDef.class );
    
    // *** ChildProperties ***
    
    ListProperty PROP_CHILD_PROPERTIES = new ListProperty( TYPE, "ChildProperties", PropertyEditorDef.class );
    
    /**
     * The list's element type is PropertyEditorDef itself, so editor definitions can nest inside
     * one another.
     */
    ModelElementList<PropertyEditorDef> getChildProperties();
    
    // *** Height ***
    
    ValueProperty PROP_HEIGHT = new ValueProperty( TYPE, "Height", Integer.class );
    
    Value<Integer> getHeight();
    
    void setHeight( String value );
    
    void setHeight( Integer value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", Function.class );
    
    /**
     * Label is an el Function rather than a plain string, so setLabel accepts either the
     * expression's text or a built Function.
     */
    Value<Function> getLabel();
    
    void setLabel( String value );
    
    void setLabel( Function value );
    
    // *** MarginLeft ***
    
    ValueProperty PROP_MARGIN_LEFT = new ValueProperty( TYPE, "MarginLeft", Integer.class );
    
    Value<Integer> getMarginLeft();
    
    void setMarginLeft( String value );
    
    void setMarginLeft( Integer value );
    
    // *** Property ***
    
    ValueProperty PROP_PROPERTY = new ValueProperty( TYPE, "Property", String.class );
    
    Value<String> getProperty();
    
    void setProperty( String value );
    
    // *** RelatedContent ***
    
    ListProperty PROP_RELATED_CONTENT = new ListProperty( TYPE, "RelatedContent", PartDef.class );
    
    /**
     * RelatedContent uses the broad PartDef type, so it accepts any part definition, not only form
     * parts.
     */
    ModelElementList<PartDef> getRelatedContent();
    
    // *** RelatedContentWidth ***
    
    ValueProperty PROP_RELATED_CONTENT_WIDTH = new ValueProperty( TYPE, "RelatedContentWidth", Integer.class );
    
    Value<Integer> getRelatedContentWidth();
    
    void setRelatedContentWidth( String value );
    
    void setRelatedContentWidth( Integer value );
    
    // *** ShowLabel ***
    
    ValueProperty PROP_SHOW_LABEL = new ValueProperty( TYPE, "ShowLabel", Boolean.class );
    
    Value<Boolean> getShowLabel();
    
    void setShowLabel( String value );
    
    void setShowLabel( Boolean value );
    
    // *** SpanBothColumns ***
    
    ValueProperty PROP_SPAN_BOTH_COLUMNS = new ValueProperty( TYPE, "SpanBothColumns", Boolean.class );
    
    /**
     * ShowLabel and SpanBothColumns are independent Booleans, each with a String and a Boolean
     * setter.
     */
    Value<Boolean> getSpanBothColumns();
    
    void setSpanBothColumns( String value );
    
    void setSpanBothColumns( Boolean value );
    
    // *** Width ***
    
    ValueProperty PROP_WIDTH = new ValueProperty( TYPE, "Width", Integer.class );
    
    Value<Integer> getWidth();
    
    void setWidth( String value );
    
    void setWidth( Integer value );
    
    // *** Methods ***
    
    PropertyEditorDef getChildPropertyEditor( ModelProperty property );
}
