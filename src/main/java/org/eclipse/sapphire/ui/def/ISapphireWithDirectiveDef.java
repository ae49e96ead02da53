/*
 * Declares a form part definition as a model element type. Each property is a static constant
 * bound to TYPE and paired with an accessor of the same name, so code can reach a property either
 * through the getter or through the constant. The list properties hold child definitions: actions,
 * their handlers, handler factories and filters, and key-to-page mappings. One element property
 * holds a single composite for the default page, and two string values hold the label and the
 * path.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a directive that shows the content for the element at a path, chosen among
 * pages by the element's key.
 */

public interface ISapphireWithDirectiveDef extends IFormPartDef
{
    /**
     * TYPE must stay above the property constants, because each of them passes TYPE to its
     * constructor; declaring it below them would be an illegal forward reference.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireWithDirectiveDef.class );
    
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
    
    // *** DefaultPage ***
    
    ElementProperty PROP_DEFAULT_PAGE = new ElementProperty( TYPE, "DefaultPage", ISapphireCompositeDef.class );
    
    ISapphireCompositeDef getDefaultPage();
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", String.class );
    
    Value<String> getLabel();
    
    void setLabel( String value );
    
    // *** Pages ***
    
    ListProperty PROP_PAGES = new ListProperty( TYPE, "Pages", ISapphirePageBookKeyMapping.class );
    
    /**
     * Unlike DefaultPage, which holds a single composite, Pages holds any number of key mappings,
     * each a separate child element.
     */
    ModelElementList<ISapphirePageBookKeyMapping> getPages();
    
    // *** Path ***
    
    ValueProperty PROP_PATH = new ValueProperty( TYPE, "Path", String.class );
    
    Value<String> getPath();
    
    void setPath( String value );
}
