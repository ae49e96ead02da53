/*
 * Names one Java type through its Type reference property. IDiagramImplicitConnectionBindingDef
 * lists these in its ModelElementTypes.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A model element type, named by its Java type.
 */

public interface IModelElementTypeDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IModelElementTypeDef.class );
    
    // *** Type ***
    
    ValueProperty PROP_TYPE = new ValueProperty( TYPE, "Type", JavaTypeName.class );
    
    /**
     * The ReferenceValue pairs the stored JavaTypeName with the JavaType it refers to. setType
     * takes the name as text or as a JavaTypeName.
     */
    ReferenceValue<JavaTypeName,JavaType> getType();
    
    void setType( String value );
    
    void setType( JavaTypeName value );
}
