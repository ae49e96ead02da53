/*
 * Declares a tab page definition as property constants bound to TYPE, each with a getter and, for
 * values, setters. It extends PartDef directly rather than a form part type. Throughout, it uses
 * the non-ISapphire definition types: ActionDef with its handler, factory and filter lists,
 * FormPartDef for Content and ServiceDef for Services. Label and Image are el Functions,
 * ScaleVertically is a Boolean and Style is a plain string.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The definition of a page of a tab group, with its form content.
 */

public interface TabGroupPageDef extends PartDef
{
    ModelElementType TYPE = new ModelElementType( TabGroupPageDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ActionHandlerFactoryDef.class );
    
    /**
     * These lists take the ActionDef family of types, unlike the ISapphire-prefixed ones used by
     * the wizard definitions.
     */
    ModelElementList<ActionHandlerFactoryDef> getActionHandlerFactories();
    
    // *** ActionHandlerFilters ***
    
    ListProperty PROP_ACTION_HANDLER_FILTERS = new ListProperty( TYPE, "ActionHandlerFilters", ActionHandlerFilterDef.class );
    
    ModelElementList<ActionHandlerFilterDef> getActionHandlerFilters();
    
    // *** ActionHandlers ***
    
    ListProperty PROP_ACTION_HANDLERS = new ListProperty( TYPE, "ActionHandlers", ActionHandlerDef.class );
    
    ModelElementList<ActionHandlerDef> getActionHandlers();
    
    // *** Actions ***
    
    ListProperty PROP_ACTIONS = new ListProperty( TYPE, "Actions", ActionDef.class );
    
    ModelElementList<ActionDef> getActions();
    
    // *** Content ***
    
    ListProperty PROP_CONTENT = new ListProperty( TYPE, "Content", FormPartDef.class );
    
    ModelElementList<FormPartDef> getContent();
    
    // *** Image ***
    
    ValueProperty PROP_IMAGE = new ValueProperty( TYPE, "Image", Function.class );
    
    Value<Function> getImage();
    
    void setImage( String value );
    
    void setImage( Function value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", Function.class );
    
    /**
     * Label is a Function here, as in PropertyEditorDef, while the wizard definitions keep Label
     * as a plain string.
     */
    Value<Function> getLabel();
    
    void setLabel( String value );
    
    void setLabel( Function value );
    
    // *** ScaleVertically ***
    
    ValueProperty PROP_SCALE_VERTICALLY = new ValueProperty( TYPE, "ScaleVertically", Boolean.class );
    
    Value<Boolean> getScaleVertically();
    
    void setScaleVertically( String value );
    
    void setScaleVertically( Boolean value );
    
    // *** Services ***
    
    ListProperty PROP_SERVICES = new ListProperty( TYPE, "Services", ServiceDef.class );
    
    /**
     * Services holds ServiceDef elements, each naming an implementation type and the services it
     * overrides.
     */
    ModelElementList<ServiceDef> getServices();
    
    // *** Style ***
    
    ValueProperty PROP_STYLE = new ValueProperty( TYPE, "Style", String.class );
    
    /**
     * Style is typed as a plain string value.
     */
    Value<String> getStyle();
    
    void setStyle( String value );
}
