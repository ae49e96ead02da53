/*
 * Declares the two settings of an action handler filter definition, the Contexts list and the
 * ImplClass value, as property constants beside their accessors.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a filter that decides which action handlers are offered, with its contexts.
 */

public interface ActionHandlerFilterDef extends IModelElement
{
    /**
     * Initialized before the two property constants, which are both built with it.
     */
    ModelElementType TYPE = new ModelElementType( ActionHandlerFilterDef.class );
    
    // *** Contexts ***
    
    ListProperty PROP_CONTEXTS = new ListProperty( TYPE, "Contexts", ActionContextRef.class );
    
    ModelElementList<ActionContextRef> getContexts();
    
    // *** ImplClass ***
    
    ValueProperty PROP_IMPL_CLASS = new ValueProperty( TYPE, "ImplClass", JavaTypeName.class );
    
    /**
     * Its content is null both when no text is stored and when the text fails to decode;
     * validation tells the two cases apart.
     */
    ReferenceValue<JavaTypeName,JavaType> getImplClass();
    
    void setImplClass( String value );
    
    void setImplClass( JavaTypeName value );
}
