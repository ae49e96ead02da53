/*
 * Declares the diagram editor page definition as a model element type whose property constants,
 * all registered against TYPE, pair by name with a getter, and value properties also with setters.
 * The page gathers the node and connection definitions, the explicit and implicit connection
 * bindings, and the image decorators. Beside these it holds page-level settings: name, header text
 * and image, palette, grid, guides and properties view contribution. Property is plain text, and
 * SideBySideLayoutStorage is a Boolean flag. Its four action lists follow the same structure as
 * those of IDiagramConnectionDef, but at page scope.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;

/**
 * The definition of a diagram editor page: its nodes, connections, bindings, palette, grid and
 * guides.
 */

public interface IDiagramEditorPageDef extends ISapphirePartDef
{
    /**
     * TYPE is declared first because the constants below are built from it in textual order.
     */
    ModelElementType TYPE = new ModelElementType( IDiagramEditorPageDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * Page-scoped lists of handler factories, filters, handlers and actions, with the same element
     * types as in a connection definition.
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
    
    // *** DiagramConnectionBindingDefs ***
    
    ListProperty PROP_DIAGRAM_CONNECTION_BINDING_DEFS = new ListProperty( TYPE, "DiagramConnectionBindingDefs", IDiagramExplicitConnectionBindingDef.class );
    
    /**
     * Explicit and implicit connection bindings are kept in two separate lists with different
     * element types.
     */
    ModelElementList<IDiagramExplicitConnectionBindingDef> getDiagramConnectionBindingDefs();
    
    // *** DiagramConnectionDefs ***
    
    ListProperty PROP_DIAGRAM_CONNECTION_DEFS = new ListProperty( TYPE, "DiagramConnectionDefs", IDiagramConnectionDef.class );
    
    /**
     * Connection definitions, each an IDiagramConnectionDef with its own endpoints, line and
     * palette settings.
     */
    ModelElementList<IDiagramConnectionDef> getDiagramConnectionDefs();
    
    // *** DiagramImageDecorators ***
    
    ListProperty PROP_DIAGRAM_IMAGE_DECORATORS = new ListProperty( TYPE, "DiagramImageDecorators", IDiagramImageChoice.class );
    
    /**
     * Image decorators are IDiagramImageChoice elements, the same type as a connection's tool
     * palette image.
     */
    ModelElementList<IDiagramImageChoice> getDiagramImageDecorators();
    
    // *** DiagramNodeDefs ***
    
    ListProperty PROP_DIAGRAM_NODE_DEFS = new ListProperty( TYPE, "DiagramNodeDefs", IDiagramNodeDef.class );
    
    ModelElementList<IDiagramNodeDef> getDiagramNodeDefs();
    
    // *** GridDefinition ***
    
    ElementProperty PROP_GRID_DEFINITION = new ElementProperty( TYPE, "GridDefinition", IDiagramGridDef.class );
    
    /**
     * Grid and guides are single child elements returned directly, not through a handle.
     */
    IDiagramGridDef getGridDefinition();
    
    // *** GuidesDefinition ***
    
    ElementProperty PROP_GUIDES_DEFINITION = new ElementProperty( TYPE, "GuidesDefinition", IDiagramGuidesDef.class );
    
    IDiagramGuidesDef getGuidesDefinition();
    
    // *** ImplicitConnectionBindingDefs ***
    
    ListProperty PROP_IMPLICIT_CONNECTION_BINDING_DEFS = new ListProperty( TYPE, "ImplicitConnectionBindingDefs", IDiagramImplicitConnectionBindingDef.class );
    
    ModelElementList<IDiagramImplicitConnectionBindingDef> getImplicitConnectionBindingDefs();
    
    // *** PageHeaderImage ***
    
    ValueProperty PROP_PAGE_HEADER_IMAGE = new ValueProperty( TYPE, "PageHeaderImage", Function.class );
    
    /**
     * The header image is a Function value, while the header text is a plain String.
     */
    Value<Function> getPageHeaderImage();
    
    void setPageHeaderImage( String value );
    
    void setPageHeaderImage( Function value );
    
    // *** PageHeaderText ***
    
    ValueProperty PROP_PAGE_HEADER_TEXT = new ValueProperty( TYPE, "PageHeaderText", String.class );
    
    Value<String> getPageHeaderText();
    
    void setPageHeaderText( String value );
    
    // *** PageName ***
    
    ValueProperty PROP_PAGE_NAME = new ValueProperty( TYPE, "PageName", String.class );
    
    Value<String> getPageName();
    
    void setPageName( String value );
    
    // *** PaletteDefinition ***
    
    ElementProperty PROP_PALETTE_DEFINITION = new ElementProperty( TYPE, "PaletteDefinition", IDiagramPaletteDef.class );
    
    /**
     * The palette definition is a single child element.
     */
    IDiagramPaletteDef getPaletteDefinition();
    
    // *** PropertiesViewContribution ***
    
    ElementProperty PROP_PROPERTIES_VIEW_CONTRIBUTION = new ElementProperty( TYPE, "PropertiesViewContribution", IPropertiesViewContributionDef.class );
    
    /**
     * Uses the same contribution type as an explicit connection binding.
     */
    IPropertiesViewContributionDef getPropertiesViewContribution();
    
    // *** Property ***
    
    ValueProperty PROP_PROPERTY = new ValueProperty( TYPE, "Property", String.class );
    
    /**
     * Held as plain text, with a String setter only.
     */
    Value<String> getProperty();
    
    void setProperty( String value );
    
    // *** SideBySideLayoutStorage ***
    
    ValueProperty PROP_SIDE_BY_SIDE_LAYOUT_STORAGE = new ValueProperty( TYPE, "SideBySideLayoutStorage", Boolean.class );
    
    /**
     * A Boolean flag with an "is" getter and setters for text or a Boolean.
     */
    Value<Boolean> isSideBySideLayoutStorage();
    
    void setSideBySideLayoutStorage( String value );
    
    void setSideBySideLayoutStorage( Boolean value );
}
