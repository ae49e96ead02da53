/*
 * Declares the diagram connection definition as a model element type. Every property constant is
 * registered against TYPE and paired by name with its accessors: a ValueProperty with a Value
 * getter and setters, an ElementProperty with a child getter, and a ListProperty with a
 * ModelElementList getter. The four action lists give the connection its own actions, handlers,
 * handler factories and filters. The two endpoints set how each end is drawn, and the line and
 * tool palette properties set its look and its palette entry.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.Color;
import org.eclipse.sapphire.ui.LineStyle;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;

/**
 * The definition of a diagram connection: its endpoints, its line, and how it shows in the tool
 * palette.
 */

public interface IDiagramConnectionDef extends ISapphirePartDef
{
    /**
     * TYPE comes first because every property constant below is built with it, and interface
     * fields are initialized in textual order.
     */
    ModelElementType TYPE = new ModelElementType( IDiagramConnectionDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * Handler factories, filters, handlers and actions are lists of definitions that belong to
     * this connection alone.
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
    
    // *** Endpoint1 ***
    
    ElementProperty PROP_ENDPOINT_1 = new ElementProperty( TYPE, "Endpoint1", IDiagramConnectionEndpointDef.class );
    
    /**
     * Endpoint1 and Endpoint2 share the type IDiagramConnectionEndpointDef; this getter returns
     * the element itself, whereas getToolPaletteImage returns a ModelElementHandle.
     */
    IDiagramConnectionEndpointDef getEndpoint1();
    
    // *** Endpoint2 ***
    
    ElementProperty PROP_ENDPOINT_2 = new ElementProperty( TYPE, "Endpoint2", IDiagramConnectionEndpointDef.class );
    
    IDiagramConnectionEndpointDef getEndpoint2();
    
    // *** ImplicitConnection ***
    
    ValueProperty PROP_IMPLICIT_CONNECTION = new ValueProperty( TYPE, "ImplicitConnection", Boolean.class );
    
    /**
     * A Boolean-typed value, so its getter is named with "is"; the setters take either text or a
     * Boolean.
     */
    Value<Boolean> isImplicitConnection();
    
    void setImplicitConnection( String value );
    
    void setImplicitConnection( Boolean value );
    
    // *** LineColor ***
    
    ValueProperty PROP_LINE_COLOR = new ValueProperty( TYPE, "LineColor", Color.class );
    
    /**
     * Color, style and width describe the drawn line, and each has a text setter beside the typed
     * one.
     */
    Value<Color> getLineColor();
    
    void setLineColor( String value );
    
    void setLineColor( Color value );
    
    // *** LineStyle ***
    
    ValueProperty PROP_LINE_STYLE = new ValueProperty( TYPE, "LineStyle", LineStyle.class );
    
    Value<LineStyle> getLineStyle();
    
    void setLineStyle( String value );
    
    void setLineStyle( LineStyle value );
    
    // *** LineWidth ***
    
    ValueProperty PROP_LINE_WIDTH = new ValueProperty( TYPE, "LineWidth", Integer.class );
    
    Value<Integer> getLineWidth();
    
    void setLineWidth( String value );
    
    void setLineWidth( Integer value );
    
    // *** ToolPaletteDesc ***
    
    ValueProperty PROP_TOOL_PALETTE_DESC = new ValueProperty( TYPE, "ToolPaletteDesc", String.class );
    
    /**
     * Description and label are plain String values, so each has only a text setter.
     */
    Value<String> getToolPaletteDesc();
    
    void setToolPaletteDesc( String value );
    
    // *** ToolPaletteImage ***
    
    ElementProperty PROP_TOOL_PALETTE_IMAGE = new ElementProperty( TYPE, "ToolPaletteImage", IDiagramImageChoice.class );
    
    /**
     * The image choice is reached through a handle instead of being returned directly.
     */
    ModelElementHandle<IDiagramImageChoice> getToolPaletteImage();
    
    // *** ToolPaletteLabel ***
    
    ValueProperty PROP_TOOL_PALETTE_LABEL = new ValueProperty( TYPE, "ToolPaletteLabel", String.class );
    
    Value<String> getToolPaletteLabel();
    
    void setToolPaletteLabel( String value );
    
    // *** ToolPaletteLocation ***
    
    ValueProperty PROP_TOOL_PALETTE_LOCATION = new ValueProperty( TYPE, "ToolPaletteLocation", PaletteLocation.class );
    
    /**
     * Where the connection's tool sits in the palette, as a PaletteLocation.
     */
    Value<PaletteLocation> getToolPaletteLocation();
    
    void setToolPaletteLocation( String value );
    
    void setToolPaletteLocation( PaletteLocation value );
}
