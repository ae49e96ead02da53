/*
 * Defines a master-details editor page as a Sapphire model element. It holds the page name, header
 * text and image, the outline header text, an initial selection path, page-level action lists, and
 * the RootNode element from which the whole content outline hangs. Child nodes, factories and
 * includes are all reached from that root through ChildNodes lists.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.def;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;

/**
 * The definition of a master-details editor page: its outline's root node and how it shows.
 */

public interface IMasterDetailsEditorPageDef extends ISapphirePartDef
{
    /**
     * Declared before the property constants because each takes TYPE as its owner.
     */
    ModelElementType TYPE = new ModelElementType( IMasterDetailsEditorPageDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * Page-level action lists, separate from the ones each content node defines.
     */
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
    
    // *** InitialSelectionPath ***
    
    ValueProperty PROP_INITIAL_SELECTION_PATH = new ValueProperty( TYPE, "InitialSelectionPath", String.class );
    
    /**
     * A path kept as plain text; this interface does not parse it.
     */
    Value<String> getInitialSelectionPath();
    
    void setInitialSelectionPath( String value );
    
    // *** OutlineHeaderText ***
    
    ValueProperty PROP_OUTLINE_HEADER_TEXT = new ValueProperty( TYPE, "OutlineHeaderText", String.class );
    
    /**
     * Plain text for the outline's header, unlike the Function-typed page header image.
     */
    Value<String> getOutlineHeaderText();
    
    void setOutlineHeaderText( String value );
    
    // *** PageHeaderImage ***
    
    ValueProperty PROP_PAGE_HEADER_IMAGE = new ValueProperty( TYPE, "PageHeaderImage", Function.class );
    
    /**
     * Only the page header image is a Function; the page header text beside it is a plain String,
     * so only the image can be an expression.
     */
    Value<Function> getPageHeaderImage();
    
    void setPageHeaderImage( String value );
    
    void setPageHeaderImage( Function value );
    
    // *** PageHeaderText ***
    
    ValueProperty PROP_PAGE_HEADER_TEXT = new ValueProperty( TYPE, "PageHeaderText", String.class );
    
    /**
     * A plain String with no Function form.
     */
    Value<String> getPageHeaderText();
    
    void setPageHeaderText( String value );
    
    // *** PageName ***
    
    ValueProperty PROP_PAGE_NAME = new ValueProperty( TYPE, "PageName", String.class );
    
    Value<String> getPageName();
    
    void setPageName( String value );
    
    // *** RootNode ***
    
    ElementProperty PROP_ROOT_NODE = new ElementProperty( TYPE, "RootNode", IMasterDetailsContentNodeDef.class );
    
    /**
     * Typed as IMasterDetailsContentNodeDef, not as the child definition, so the root must be a
     * plain node and cannot be a factory or an include. It has no setter and is edited through the
     * returned element.
     */
    IMasterDetailsContentNodeDef getRootNode();
}
