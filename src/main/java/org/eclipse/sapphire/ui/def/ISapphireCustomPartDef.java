/*
 * Defines a form part implemented by a class that the definition names in ImplClass. Beside that
 * reference it carries the same four action lists as ISapphireCompositeDef, but no content,
 * margins or layout flags of its own.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a part made by a class of the application's own.
 */

public interface ISapphireCustomPartDef extends IFormPartDef
{
    /**
     * Declared before the properties, which are built from TYPE.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireCustomPartDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * Handler factories declared on the custom part.
     */
    ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories();
    
    // *** ActionHandlerFilters ***
    
    ListProperty PROP_ACTION_HANDLER_FILTERS = new ListProperty( TYPE, "ActionHandlerFilters", ISapphireActionHandlerFilterDef.class );
    
    ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters();
    
    // *** ActionHandlers ***
    
    ListProperty PROP_ACTION_HANDLERS = new ListProperty( TYPE, "ActionHandlers", ISapphireActionHandlerDef.class );
    
    /**
     * Handlers declared on the custom part.
     */
    ModelElementList<ISapphireActionHandlerDef> getActionHandlers();
    
    // *** Actions ***
    
    ListProperty PROP_ACTIONS = new ListProperty( TYPE, "Actions", ISapphireActionDef.class );
    
    /**
     * Actions declared on the custom part.
     */
    ModelElementList<ISapphireActionDef> getActions();
    
    // *** ImplClass ***
    
    ValueProperty PROP_IMPL_CLASS = new ValueProperty( TYPE, "ImplClass", JavaTypeName.class );
    
    /**
     * ImplClass is a ReferenceValue: it stores a JavaTypeName and can be resolved to the JavaType
     * of the implementing class.
     */
    ReferenceValue<JavaTypeName,JavaType> getImplClass();
    
    /**
     * The String overload takes the class name as text; the JavaTypeName overload takes a parsed
     * name.
     */
    void setImplClass( String implClass );
    
    void setImplClass( JavaTypeName value );
}
