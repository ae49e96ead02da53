/*
 * Declares a service definition as a model element. Implementation holds a Java type name, and its
 * getter returns a ReferenceValue typed by JavaTypeName and JavaType. Overrides lists nested
 * Override elements, each carrying only a string id. Each of the two types binds its property
 * constants to its own TYPE.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a service: its implementation class, and the services it overrides.
 */

public interface ServiceDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ServiceDef.class );
    
    // *** Implementation ***
    
    ValueProperty PROP_IMPLEMENTATION = new ValueProperty( TYPE, "Implementation", JavaTypeName.class );
    
    ReferenceValue<JavaTypeName,JavaType> getImplementation();
    
    void setImplementation( String value );
    
    void setImplementation( JavaTypeName value );
    
    // *** Overrides ***
    
    ListProperty PROP_OVERRIDES = new ListProperty( TYPE, "Overrides", ServiceDef.Override.class );
    
    ModelElementList<ServiceDef.Override> getOverrides();
    
    /**
     * A service that this one overrides, named by its id.
     */
    
    interface Override extends IModelElement
    {
        /**
         * Inside Override, this TYPE hides ServiceDef.TYPE, so the PROP_ID below belongs to
         * Override's type.
         */
        ModelElementType TYPE = new ModelElementType( Override.class );
        
        // *** Id ***
        
        ValueProperty PROP_ID = new ValueProperty( TYPE, "Id", String.class );
        
        Value<String> getId();
        
        void setId( String value );
    }
}
