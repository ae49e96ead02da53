/*
 * Declares the model of a form part that edits the model property named by the Property string. It
 * nests further editor definitions of the same type as child properties, and carries a list of
 * related part definitions with an integer width. It also has the usual action, handler, factory
 * and filter lists.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of the editor of a property, with the editors of its child properties and its
 * related content.
 */

public interface ISapphirePropertyEditorDef extends IFormPartDef
{
    /**
     * Built before the property constants, which refer to it.
     */
    ModelElementType TYPE = new ModelElementType( ISapphirePropertyEditorDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories();
    
    // *** ActionHandlerFilters ***
    
    ListProperty PROP_ACTION_HANDLER_FILTERS = new ListProperty( TYPE, "ActionHandlerFilters", ISapphireActionHandlerFilterDef.class );
    
    ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters();
    
    // *** ActionHandlers ***
    
    ListProperty PROP_ACTION_HANDLERS = new ListProperty( TYPE, "ActionHandlers", ISapphireActionHandlerDef.class );
    
    ModelElementList<ISapphireActionHandlerDef> getActionHandlers();
    
    // *** Actions ***
    
    ListProperty PROP_ACTIONS = new ListProperty( TYPE, "Actions", ISapphireActionDef.class );
    
    ModelElementList<ISapphireActionDef> getActions();
    
    // *** ChildProperties ***
    
    ListProperty PROP_CHILD_PROPERTIES = new ListProperty( TYPE, "ChildProperties", ISapphirePropertyEditorDef.class );
    
    /**
     * This is recursive: child entries are themselves property editor definitions, so they may
     * have children of their own.
     */
    ModelElementList<ISapphirePropertyEditorDef> getChildProperties();
    
    // *** Property ***
    
    ValueProperty PROP_PROPERTY = new ValueProperty( TYPE, "Property", String.class );
    
    /**
     * Holds the property name as plain text; nothing in this interface checks it against a model.
     */
    Value<String> getProperty();
    
    void setProperty( String value );
    
    // *** RelatedContent ***
    
    ListProperty PROP_RELATED_CONTENT = new ListProperty( TYPE, "RelatedContent", ISapphirePartDef.class );
    
    /**
     * Related content accepts any ISapphirePartDef kind.
     */
    ModelElementList<ISapphirePartDef> getRelatedContent();
    
    // *** RelatedContentWidth ***
    
    ValueProperty PROP_RELATED_CONTENT_WIDTH = new ValueProperty( TYPE, "RelatedContentWidth", Integer.class );
    
    /**
     * Integer property: the String setter takes the text form and the Integer setter takes the
     * typed value.
     */
    Value<Integer> getRelatedContentWidth();
    
    void setRelatedContentWidth( String value );
    
    void setRelatedContentWidth( Integer value );
}
