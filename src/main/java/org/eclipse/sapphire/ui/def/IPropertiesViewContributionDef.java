/*
 * Describes what a part adds to the properties view, as five list properties on TYPE. Pages holds
 * the pages shown, and the four action lists hold the actions, handlers, handler factories and
 * handler filters that go with them. Each list getter returns the element list of its
 * ListProperty, whose entry type is the class passed to that constructor.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The pages that a part contributes to the properties view.
 */

public interface IPropertiesViewContributionDef extends ISapphirePartDef
{
    /**
     * TYPE is declared first because every ListProperty below is built from it.
     */
    ModelElementType TYPE = new ModelElementType( IPropertiesViewContributionDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * Entries are ISapphireActionHandlerFactoryDef elements; each page has a list of its own of
     * the same type.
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
    
    // *** Pages ***
    
    ListProperty PROP_PAGES = new ListProperty( TYPE, "Pages", IPropertiesViewContributionPageDef.class );
    
    /**
     * Each entry is an IPropertiesViewContributionPageDef, which carries its own label, image,
     * form content and action lists.
     */
    ModelElementList<IPropertiesViewContributionPageDef> getPages();
}
