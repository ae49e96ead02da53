/*
 * Defines a factory that makes handlers for one action. Action names the action, ImplClass refers
 * to the class that implements the factory, and ConditionClass, Contexts and Description have the
 * same types as on ISapphireActionHandlerDef. Params holds named parameters, and getParam gives a
 * String for a parameter name. Unlike a handler definition, a factory carries no id, label, images
 * or location hints.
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
 * The definition of a factory that makes the handlers of an action, with its contexts and
 * parameters.
 */

public interface ISapphireActionHandlerFactoryDef extends IModelElement
{
    /**
     * Declared before the properties, which are built from it.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireActionHandlerFactoryDef.class );
    
    // *** Action ***
    
    ValueProperty PROP_ACTION = new ValueProperty( TYPE, "Action", String.class );
    
    /**
     * Action is a plain String, as on ISapphireActionHandlerDef.
     */
    Value<String> getAction();
    
    void setAction( String value );
    
    // *** ConditionClass ***
    
    ValueProperty PROP_CONDITION_CLASS = new ValueProperty( TYPE, "ConditionClass", JavaTypeName.class );
    
    /**
     * Resolves from a JavaTypeName to a JavaType, like the condition class of a handler.
     */
    ReferenceValue<JavaTypeName,JavaType> getConditionClass();
    
    void setConditionClass( String value );
    
    void setConditionClass( JavaTypeName value );
    
    // *** Contexts ***
    
    ListProperty PROP_CONTEXTS = new ListProperty( TYPE, "Contexts", ISapphireActionContext.class );
    
    /**
     * Each entry is an ISapphireActionContext.
     */
    ModelElementList<ISapphireActionContext> getContexts();
    
    // *** Description ***
    
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description", String.class );
    
    Value<String> getDescription();
    
    void setDescription( String value );
    
    // *** ImplClass ***
    
    ValueProperty PROP_IMPL_CLASS = new ValueProperty( TYPE, "ImplClass", JavaTypeName.class );
    
    /**
     * ImplClass holds the factory class's name as a JavaTypeName; the returned ReferenceValue can
     * resolve it to a JavaType.
     */
    ReferenceValue<JavaTypeName,JavaType> getImplClass();
    
    void setImplClass( String value );
    
    void setImplClass( JavaTypeName value );
    
    // *** Params ***
    
    ListProperty PROP_PARAMS = new ListProperty( TYPE, "Params", ISapphireParam.class );
    
    /**
     * Params holds ISapphireParam entries; getParam below takes a parameter name and returns a
     * String.
     */
    ModelElementList<ISapphireParam> getParams();
    
    // *** Methods ***
    
    String getParam( String name );
}
