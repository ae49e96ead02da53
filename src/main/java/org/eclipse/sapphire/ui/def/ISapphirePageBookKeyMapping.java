/*
 * Declares the model of one page of a page book: a key string that picks the page, a list of form
 * part definitions shown on it, a style, a ScaleVertically flag and a list of services. It extends
 * ISapphirePartDef and carries action lists too. These lists are typed with ActionDef,
 * ActionHandlerDef, ActionHandlerFactoryDef and ActionHandlerFilterDef, not the ISapphire-prefixed
 * types that the sibling definitions use.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A page of a page book: the key that selects it and the form content it shows.
 */

public interface ISapphirePageBookKeyMapping extends ISapphirePartDef
{
    ModelElementType TYPE = new ModelElementType( ISapphirePageBookKeyMapping.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ActionHandlerFactoryDef.class );
    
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
    
    /**
     * Content takes FormPartDef entries; like every list property here, it has only a getter.
     */
    ModelElementList<FormPartDef> getContent();
    
    // *** Key ***
    
    ValueProperty PROP_KEY = new ValueProperty( TYPE, "Key", String.class );
    
    Value<String> getKey();
    
    void setKey( String key );
    
    // *** ScaleVertically ***
    
    ValueProperty PROP_SCALE_VERTICALLY = new ValueProperty( TYPE, "ScaleVertically", Boolean.class );
    
    /**
     * This Boolean flag has a String setter for its text form and a Boolean setter for the typed
     * value.
     */
    Value<Boolean> getScaleVertically();
    
    void setScaleVertically( String scaleVertically );
    
    void setScaleVertically( Boolean scaleVertically );
    
    // *** Services ***
    
    ListProperty PROP_SERVICES = new ListProperty( TYPE, "Services", ServiceDef.class );
    
    /**
     * Services is a list of ServiceDef entries, read and changed through the returned list.
     */
    ModelElementList<ServiceDef> getServices();
    
    // *** Style ***
    
    ValueProperty PROP_STYLE = new ValueProperty( TYPE, "Style", String.class );
    
    Value<String> getStyle();
    
    void setStyle( String style );
}
