/*
 * Declares the settings of an action handler definition as static property constants beside their
 * accessors, in the same layout as an action definition. Getters return Value objects decoded from
 * stored text. Each value property has a text setter and, for a non-String class, a typed one. The
 * list properties, including Params, have only a getter.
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
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The definition of a handler of an action: the action it handles, its implementation class, its
 * contexts, images, location hints and parameters.
 */

public interface ActionHandlerDef extends IModelElement
{
    /**
     * Built before the property constants below, each of which is created with it.
     */
    ModelElementType TYPE = new ModelElementType( ActionHandlerDef.class );
    
    // *** Action ***
    
    ValueProperty PROP_ACTION = new ValueProperty( TYPE, "Action", String.class );
    
    /**
     * Kept as the stored text, unchanged by decoding; it is null when none is stored, since Value
     * has no default text.
     */
    Value<String> getAction();
    
    void setAction( String value );
    
    // *** ConditionClass ***
    
    ValueProperty PROP_CONDITION_CLASS = new ValueProperty( TYPE, "ConditionClass", JavaTypeName.class );
    
    ReferenceValue<JavaTypeName,JavaType> getConditionClass();
    
    void setConditionClass( String value );
    
    void setConditionClass( JavaTypeName value );
    
    // *** Contexts ***
    
    ListProperty PROP_CONTEXTS = new ListProperty( TYPE, "Contexts", ActionContextRef.class );
    
    ModelElementList<ActionContextRef> getContexts();
    
    // *** Description ***
    
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description", String.class );
    
    Value<String> getDescription();
    
    void setDescription( String value );
    
    // *** Id ***
    
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id", String.class );
    
    Value<String> getId();
    
    void setId( String value );
    
    // *** Images ***
    
    ListProperty PROP_IMAGES = new ListProperty( TYPE, "Images", ImageReference.class );
    
    ModelElementList<ImageReference> getImages();
    
    // *** ImplClass ***
    
    ValueProperty PROP_IMPL_CLASS = new ValueProperty( TYPE, "ImplClass", JavaTypeName.class );
    
    /**
     * Content comes from the JavaTypeName value class through the property's
     * ValueSerializationService. Text it cannot decode leaves null content and an error status
     * that quotes the text.
     */
    ReferenceValue<JavaTypeName,JavaType> getImplClass();
    
    void setImplClass( String value );
    
    void setImplClass( JavaTypeName value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", Function.class );
    
    /**
     * Plain text such as "Open" decodes to a literal Function returning "Open", with this handler
     * definition as its origin.
     */
    Value<Function> getLabel();
    
    void setLabel( String value );
    
    void setLabel( Function value );
    
    // *** LocationHints ***
    
    ListProperty PROP_LOCATION_HINTS = new ListProperty( TYPE, "LocationHints", ActionLocationHint.class );
    
    ModelElementList<ActionLocationHint> getLocationHints();
    
    // *** Params ***
    
    ListProperty PROP_PARAMS = new ListProperty( TYPE, "Params", ISapphireParam.class );
    
    ModelElementList<ISapphireParam> getParams();
    
    // *** ToolTip ***
    
    ValueProperty PROP_TOOL_TIP = new ValueProperty( TYPE, "ToolTip", Function.class );
    
    /**
     * Any stored text decodes to a literal Function, so this value never carries a decoding error.
     */
    Value<Function> getToolTip();
    
    void setToolTip( String value );
    
    void setToolTip( Function value );
    
    // *** Methods ***
    
    String getParam( String name );
}
