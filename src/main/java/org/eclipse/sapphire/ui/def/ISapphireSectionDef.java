/*
 * Declares the model of a section: a composite definition with a label given as an expression
 * Function, two Boolean flags on collapsing, and a visibility condition made of a Java class name
 * plus a string parameter.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The definition of a section: a composite with a title and a description.
 */

public interface ISapphireSectionDef extends ISapphireCompositeDef
{
    ModelElementType TYPE = new ModelElementType( ISapphireSectionDef.class );
    
    // *** CollapsedInitially ***
    
    ValueProperty PROP_COLLAPSED_INITIALLY = new ValueProperty( TYPE, "CollapsedInitially", Boolean.class );
    
    /**
     * Both collapse flags are Boolean properties, each with setters for the text form and for the
     * typed value.
     */
    Value<Boolean> getCollapsedInitially();
    
    void setCollapsedInitially( String value );
    
    void setCollapsedInitially( Boolean value );
    
    // *** Collapsible ***
    
    ValueProperty PROP_COLLAPSIBLE = new ValueProperty( TYPE, "Collapsible", Boolean.class );
    
    Value<Boolean> getCollapsible();
    
    void setCollapsible( String value );
    
    void setCollapsible( Boolean value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", Function.class );
    
    /**
     * The label is a Function, so it is read back as a parsed expression rather than plain text.
     */
    Value<Function> getLabel();
    
    void setLabel( String value );
    
    void setLabel( Function value );
    
    // *** VisibleWhenConditionClass ***
    
    ValueProperty PROP_VISIBLE_WHEN_CONDITION_CLASS = new ValueProperty( TYPE, "VisibleWhenConditionClass", JavaTypeName.class );
    
    /**
     * The condition class is stored as a JavaTypeName and read back paired with the JavaType it
     * resolves to; the parameter below is kept as plain text.
     */
    ReferenceValue<JavaTypeName,JavaType> getVisibleWhenConditionClass();
    
    void setVisibleWhenConditionClass( String value );
    
    void setVisibleWhenConditionClass( JavaTypeName value );
    
    // *** VisibleWhenConditionParameter ***
    
    ValueProperty PROP_VISIBLE_WHEN_CONDITION_PARAMETER = new ValueProperty( TYPE, "VisibleWhenConditionParameter", String.class );
    
    Value<String> getVisibleWhenConditionParameter();
    
    void setVisibleWhenConditionParameter( String value );
}
