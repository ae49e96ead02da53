/*
 * Defines an action as an element type with value properties for its id, label, description,
 * group, key binding, type and condition class, and list properties for its contexts, images,
 * hints and location hints. Handlers and handler factories declared in ISapphireActionHandlerDef
 * and ISapphireActionHandlerFactoryDef carry a String Action value of their own, the same type as
 * Id here. Each getter returns the wrapper for one property, and each String setter takes that
 * property's text form.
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
 * The definition of an action: its id, label, type, images, key binding, the contexts it is
 * offered in and hints of where it goes.
 */

public interface ISapphireActionDef extends IModelElement
{
    /**
     * Declared first, since every property constant below is built from TYPE.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireActionDef.class );
    
    // *** ConditionClass ***
    
    ValueProperty PROP_CONDITION_CLASS = new ValueProperty( TYPE, "ConditionClass", JavaTypeName.class );
    
    /**
     * ConditionClass is a ReferenceValue: it holds a JavaTypeName and can be resolved to the
     * JavaType that name refers to.
     */
    ReferenceValue<JavaTypeName,JavaType> getConditionClass();
    
    /**
     * The String overload takes the class name as text; the JavaTypeName overload takes a parsed
     * name.
     */
    void setConditionClass( String value );
    
    void setConditionClass( JavaTypeName value );
    
    // *** Contexts ***
    
    ListProperty PROP_CONTEXTS = new ListProperty( TYPE, "Contexts", ISapphireActionContext.class );
    
    /**
     * Each entry is an ISapphireActionContext, which extends ActionContextRef.
     */
    ModelElementList<ISapphireActionContext> getContexts();
    
    // *** Description ***
    
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description", String.class );
    
    /**
     * Description and Group are plain Strings, unlike Label, which is an expression.
     */
    Value<String> getDescription();
    
    void setDescription( String value );
    
    // *** Group ***
    
    ValueProperty PROP_GROUP = new ValueProperty( TYPE, "Group", String.class );
    
    Value<String> getGroup();
    
    void setGroup( String value );
    
    // *** Hints ***
    
    ListProperty PROP_HINTS = new ListProperty( TYPE, "Hints", ISapphireHint.class );
    
    /**
     * Hints holds ISapphireHint entries in list order.
     */
    ModelElementList<ISapphireHint> getHints();
    
    // *** Id ***
    
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id", String.class );
    
    /**
     * Id is a plain String value.
     */
    Value<String> getId();
    
    void setId( String value );
    
    // *** Images ***
    
    ListProperty PROP_IMAGES = new ListProperty( TYPE, "Images", ISapphireActionImage.class );
    
    /**
     * Each entry is an ISapphireActionImage, an ImageReference, so one action can list several
     * images.
     */
    ModelElementList<ISapphireActionImage> getImages();
    
    // *** KeyBinding ***
    
    ValueProperty PROP_KEY_BINDING = new ValueProperty( TYPE, "KeyBinding", SapphireKeySequence.class );
    
    /**
     * KeyBinding is typed as SapphireKeySequence; the String setter takes the sequence in text
     * form.
     */
    Value<SapphireKeySequence> getKeyBinding();
    
    void setKeyBinding( String value );
    
    void setKeyBinding( SapphireKeySequence value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", Function.class );
    
    /**
     * Label is typed as Function, so the String setter takes an expression's text rather than a
     * literal label.
     */
    Value<Function> getLabel();
    
    void setLabel( String value );
    
    void setLabel( Function value );
    
    // *** LocationHints ***
    
    ListProperty PROP_LOCATION_HINTS = new ListProperty( TYPE, "LocationHints", ISapphireActionLocationHint.class );
    
    /**
     * Entries are ISapphireActionLocationHint elements; this package has After and Before
     * subtypes, each naming the id of another entity.
     */
    ModelElementList<ISapphireActionLocationHint> getLocationHints();
    
    // *** Type ***
    
    ValueProperty PROP_TYPE = new ValueProperty( TYPE, "Type", SapphireActionType.class );
    
    /**
     * Type takes values of SapphireActionType, either as a constant or in text form.
     */
    Value<SapphireActionType> getType();
    
    void setType( String value );
    
    void setType( SapphireActionType value );
}
