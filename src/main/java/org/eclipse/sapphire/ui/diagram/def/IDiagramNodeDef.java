/*
 * Defines one kind of diagram node. It names the Java element type the node shows through
 * ElementType and a String Property name. On top of that it layers presentation: a nested image
 * and label, a list of image decorators and one problem decorator, Integer size and spacing, a
 * Boolean Resizable flag, tool palette entries, and the expression-valued InstanceId and
 * VisibleWhen. It also carries action, handler, handler factory and filter lists, and the explicit
 * connection bindings the node embeds. Every member here is a property constant with its accessors
 * over one ModelElementType, added to what ISapphirePartDef declares.
 */
package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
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
 * The definition of a diagram node: its element type, image, label, decorators, size, and how it
 * shows in the tool palette.
 */

public interface IDiagramNodeDef extends ISapphirePartDef
{
    /**
     * Must come before the property constants, because each one passes TYPE to its constructor and
     * interface fields initialize in textual order.
     */
    ModelElementType TYPE = new ModelElementType( IDiagramNodeDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * This list and the three below (filters, handlers, actions) use the same definition types as
     * IDiagramNodeDefaultActionDef.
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
    
    // *** ElementType ***
    
    ValueProperty PROP_ELEMENT_TYPE = new ValueProperty( TYPE, "ElementType", JavaTypeName.class );
    
    /**
     * Returns a ReferenceValue that carries the stored JavaTypeName together with the JavaType it
     * refers to. The setters take the name either as text or as a JavaTypeName.
     */
    ReferenceValue<JavaTypeName,JavaType> getElementType();
    
    void setElementType( String value );
    
    void setElementType( JavaTypeName value );
    
    // *** EmbeddedConnections ***
    
    ListProperty PROP_EMBEDDED_CONNECTIONS = new ListProperty( TYPE, "EmbeddedConnections", IDiagramExplicitConnectionBindingDef.class );
    
    /**
     * Holds IDiagramExplicitConnectionBindingDef entries, the explicit kind of binding, not the
     * implicit binding type declared in this package.
     */
    ModelElementList<IDiagramExplicitConnectionBindingDef> getEmbeddedConnections();
    
    // *** Height ***
    
    ValueProperty PROP_HEIGHT = new ValueProperty( TYPE, "Height", Integer.class );
    
    /**
     * Height and Width are plain Integer values with no range checks declared here.
     */
    Value<Integer> getHeight();
    
    void setHeight( String value );
    
    void setHeight( Integer value );
    
    // *** HorizontalSpacing ***
    
    ValueProperty PROP_HORIZONTAL_SPACING = new ValueProperty( TYPE, "HorizontalSpacing", Integer.class );
    
    /**
     * HorizontalSpacing and VerticalSpacing are separate Integer properties, so each axis is set
     * on its own.
     */
    Value<Integer> getHorizontalSpacing();
    
    void setHorizontalSpacing( String value );
    
    void setHorizontalSpacing( Integer value );
    
    // *** Image ***
    
    ElementProperty PROP_IMAGE = new ElementProperty( TYPE, "Image", IDiagramNodeImageDef.class );
    
    /**
     * The image is a nested IDiagramNodeImageDef reached through a handle. Its PossibleImages list
     * holds IDiagramImageChoice entries, the same type as ToolPaletteImage.
     */
    ModelElementHandle<IDiagramNodeImageDef> getImage();
    
    // *** ImageDecorators ***
    
    ListProperty PROP_IMAGE_DECORATORS = new ListProperty( TYPE, "ImageDecorators", IDiagramImageDecoratorDef.class );
    
    /**
     * Image decorators form a list, while the problem decorator below is a single element.
     */
    ModelElementList<IDiagramImageDecoratorDef> getImageDecorators();
    
    // *** InstanceId ***
    
    ValueProperty PROP_INSTANCE_ID = new ValueProperty( TYPE, "InstanceId", Function.class );
    
    /**
     * Held as an expression Function, like VisibleWhen below and the InstanceId of the implicit
     * connection binding.
     */
    Value<Function> getInstanceId();
    
    void setInstanceId( String value );
    
    void setInstanceId( Function value );
    
    // *** Label ***
    
    ElementProperty PROP_LABEL = new ElementProperty( TYPE, "Label", IDiagramLabelDef.class );
    
    /**
     * Label is a nested IDiagramLabelDef with its own Text, Width and Height, not a String as on
     * IDiagramNodeDefaultActionDef.
     */
    ModelElementHandle<IDiagramLabelDef> getLabel();
    
    // *** ProblemDecorator ***
    
    ElementProperty PROP_PROBLEM_DECORATOR = new ElementProperty( TYPE, "ProblemDecorator", IDiagramNodeProblemDecoratorDef.class );
    
    /**
     * Returns the IDiagramNodeProblemDecoratorDef itself rather than a ModelElementHandle, as
     * getPropertiesViewContribution does, unlike getImage and getLabel.
     */
    IDiagramNodeProblemDecoratorDef getProblemDecorator();
    
    // *** PropertiesViewContribution ***
    
    ElementProperty PROP_PROPERTIES_VIEW_CONTRIBUTION = new ElementProperty( TYPE, "PropertiesViewContribution", IPropertiesViewContributionDef.class );
    
    IPropertiesViewContributionDef getPropertiesViewContribution();
    
    // *** Property ***
    
    ValueProperty PROP_PROPERTY = new ValueProperty( TYPE, "Property", String.class );
    
    Value<String> getProperty();
    
    void setProperty( String value );
    
    // *** Resizable ***
    
    ValueProperty PROP_RESIZABLE = new ValueProperty( TYPE, "Resizable", Boolean.class );
    
    /**
     * Resizable is a Boolean, set as text or as a Boolean.
     */
    Value<Boolean> isResizable();
    
    void setResizable( String value );
    
    void setResizable( Boolean value );
    
    // *** ToolPaletteDesc ***
    
    ValueProperty PROP_TOOL_PALETTE_DESC = new ValueProperty( TYPE, "ToolPaletteDesc", String.class );
    
    /**
     * ToolPaletteDesc and ToolPaletteLabel are plain Strings.
     */
    Value<String> getToolPaletteDesc();
    
    void setToolPaletteDesc( String value );
    
    // *** ToolPaletteImage ***
    
    ElementProperty PROP_TOOL_PALETTE_IMAGE = new ElementProperty( TYPE, "ToolPaletteImage", IDiagramImageChoice.class );
    
    /**
     * The palette image is an IDiagramImageChoice, so it pairs an ImageId with an ImagePath.
     */
    ModelElementHandle<IDiagramImageChoice> getToolPaletteImage();
    
    // *** ToolPaletteLabel ***
    
    ValueProperty PROP_TOOL_PALETTE_LABEL = new ValueProperty( TYPE, "ToolPaletteLabel", String.class );
    
    Value<String> getToolPaletteLabel();
    
    void setToolPaletteLabel( String value );
    
    // *** ToolPaletteLocation ***
    
    ValueProperty PROP_TOOL_PALETTE_LOCATION = new ValueProperty( TYPE, "ToolPaletteLocation", PaletteLocation.class );
    
    /**
     * PaletteLocation has two constants, NODES and CONNECTIONS, so the typed setter chooses
     * between those two.
     */
    Value<PaletteLocation> getToolPaletteLocation();
    
    void setToolPaletteLocation( String value );
    
    void setToolPaletteLocation( PaletteLocation value );
    
    // *** VerticalSpacing ***
    
    ValueProperty PROP_VERTICAL_SPACING = new ValueProperty( TYPE, "VerticalSpacing", Integer.class );
    
    Value<Integer> getVerticalSpacing();
    
    void setVerticalSpacing( String value );
    
    void setVerticalSpacing( Integer value );
    
    // *** VisibleWhen ***
    
    ValueProperty PROP_VISIBLE_WHEN = new ValueProperty( TYPE, "VisibleWhen", Function.class );
    
    /**
     * VisibleWhen is an expression Function, set as text or as a built Function.
     */
    Value<Function> getVisibleWhen();
    
    void setVisibleWhen( String value );
    
    void setVisibleWhen( Function value );
    
    // *** Width ***
    
    ValueProperty PROP_WIDTH = new ValueProperty( TYPE, "Width", Integer.class );
    
    Value<Integer> getWidth();
    
    void setWidth( String value );
    
    void setWidth( Integer value );
}
