/*
 * Declares a model element that names a listener by a Java class name, stored as a JavaTypeName.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A listener attached to a part, named by its class.
 */

public interface ISapphirePartListenerDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ISapphirePartListenerDef.class );
    
    // *** ListenerClass ***
    
    ValueProperty PROP_LISTENER_CLASS = new ValueProperty( TYPE, "ListenerClass", JavaTypeName.class );
    
    /**
     * Read back as a reference value pairing the stored name with the JavaType it resolves to; it
     * can be set either from text or from a JavaTypeName.
     */
    ReferenceValue<JavaTypeName,JavaType> getListenerClass();
    
    void setListenerClass( String value );
    
    void setListenerClass( JavaTypeName value );
}
