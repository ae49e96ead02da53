/*
 * Adds to a part definition the lists of actions, handlers, handler factories, handler filters and
 * services that a form part declares, plus two value settings. Each list property has only a
 * getter returning its element list, while ScaleVertically takes text or a Boolean and Style takes
 * only text.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A part that can be placed in a form's content, in the newer form of the definitions: with its
 * actions, handlers, services and style.
 */

public interface FormPartDef extends PartDef
{
    /**
     * Built before the property constants below, each of which is created with it.
     */
    ModelElementType TYPE = new ModelElementType( FormPartDef.class );
    
    // *** Actions ***
    
    ListProperty PROP_ACTIONS = new ListProperty( TYPE, "Actions", ActionDef.class );
    
    ModelElementList<ActionDef> getActions();
    
    // *** ActionHandlers ***
    
    ListProperty PROP_ACTION_HANDLERS = new ListProperty( TYPE, "ActionHandlers", ActionHandlerDef.class );
    
    ModelElementList<ActionHandlerDef> getActionHandlers();
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ActionHandlerFactoryDef.class );
    
    ModelElementList<ActionHandlerFactoryDef> getActionHandlerFactories();
    
    // *** ActionHandlerFilters ***
    
    ListProperty PROP_ACTION_HANDLER_FILTERS = new ListProperty( TYPE, "ActionHandlerFilters", ActionHandlerFilterDef.class );
    
    ModelElementList<ActionHandlerFilterDef> getActionHandlerFilters();
    
    // *** ScaleVertically ***
    
    ValueProperty PROP_SCALE_VERTICALLY = new ValueProperty( TYPE, "ScaleVertically", Boolean.class );
    
    /**
     * Decodes only "true" or "false" in any case, so "TRUE" gives true and "1" gives null content
     * with an error status.
     */
    Value<Boolean> getScaleVertically();
    
    void setScaleVertically( String value );
    
    void setScaleVertically( Boolean value );
    
    // *** Services ***
    
    ListProperty PROP_SERVICES = new ListProperty( TYPE, "Services", ServiceDef.class );
    
    ModelElementList<ServiceDef> getServices();
    
    // *** Style ***
    
    ValueProperty PROP_STYLE = new ValueProperty( TYPE, "Style", String.class );
    
    /**
     * Returns the stored text unchanged, or null with an OK status when none is stored.
     */
    Value<String> getStyle();
    
    void setStyle( String value );
}
