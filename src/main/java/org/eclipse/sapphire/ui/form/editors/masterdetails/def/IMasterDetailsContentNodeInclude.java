/*
 * Represents a content node that is defined elsewhere and pulled in by part id. Besides the Part
 * text it carries its own action lists, Params, Services and a Style string. Its resolve method
 * turns the reference into a definition. MasterDetailsContentNodeIncludeMethods.resolve does that
 * lookup from the nearest ISapphireUiDef and returns null when there is none or when Part is
 * unset. Being an IMasterDetailsContentNodeChildDef, an include can stand in a ChildNodes list
 * wherever a node may.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.ActionDef;
import org.eclipse.sapphire.ui.def.ActionHandlerDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireParam;
import org.eclipse.sapphire.ui.def.ServiceDef;

/**
 * A content node included from a definition kept elsewhere, named by its part id.
 */

public interface IMasterDetailsContentNodeInclude extends IMasterDetailsContentNodeChildDef
{
    /**
     * Declared before the property constants because each takes TYPE as its owner.
     */
    ModelElementType TYPE = new ModelElementType( IMasterDetailsContentNodeInclude.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ActionHandlerFactoryDef.class );
    
    /**
     * The action lists here use the ActionDef family of types, not the ISapphire-prefixed ones
     * used by node and factory definitions.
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
    
    // *** Params ***
    
    ListProperty PROP_PARAMS = new ListProperty( TYPE, "Params", ISapphireParam.class );
    
    /**
     * Parameters given to the included definition, as a list of ISapphireParam elements.
     */
    ModelElementList<ISapphireParam> getParams();
    
    // *** Part ***
    
    ValueProperty PROP_PART = new ValueProperty( TYPE, "Part", String.class );
    
    /**
     * MasterDetailsContentNodeIncludeMethods.resolve reads this text and returns null when it is
     * null. Otherwise it asks the nearest enclosing ISapphireUiDef for the part with that id,
     * passing true and IMasterDetailsContentNodeDef.class, and casts the result to
     * IMasterDetailsContentNodeChildDef.
     */
    Value<String> getPart();
    
    void setPart( String value );
    
    // *** Services ***
    
    ListProperty PROP_SERVICES = new ListProperty( TYPE, "Services", ServiceDef.class );
    
    /**
     * Service definitions listed on the include.
     */
    ModelElementList<ServiceDef> getServices();
    
    // *** Style ***
    
    ValueProperty PROP_STYLE = new ValueProperty( TYPE, "Style", String.class );
    
    /**
     * Style is plain text, with no typed setter.
     */
    Value<String> getStyle();
    
    void setStyle( String value );
    
    // *** Methods ***
    
    IMasterDetailsContentNodeChildDef resolve();
}
