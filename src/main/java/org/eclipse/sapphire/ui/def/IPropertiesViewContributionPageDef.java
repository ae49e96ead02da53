/*
 * Describes one page of a properties view contribution. Its form content is a list of IFormPartDef
 * entries, and its label and image are expressions. The four action lists repeat those of
 * IPropertiesViewContributionDef with the same names and entry types, here scoped to the page.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * A page that a part contributes to the properties view, with its form content.
 */

public interface IPropertiesViewContributionPageDef extends ISapphirePartDef
{
    /**
     * Declared before the properties because each ListProperty and ValueProperty takes TYPE in its
     * constructor.
     */
    ModelElementType TYPE = new ModelElementType( IPropertiesViewContributionPageDef.class );
    
    // *** ActionHandlerFactories ***
    
    ListProperty PROP_ACTION_HANDLER_FACTORIES = new ListProperty( TYPE, "ActionHandlerFactories", ISapphireActionHandlerFactoryDef.class );
    
    /**
     * These factories sit at page level, beside the ones the contribution as a whole declares.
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
    
    /**
     * Action definitions the page declares for itself.
     */
    ModelElementList<ISapphireActionDef> getActions();
    
    // *** Content ***
    
    ListProperty PROP_CONTENT = new ListProperty( TYPE, "Content", IFormPartDef.class );
    
    /**
     * Content holds IFormPartDef entries in list order; any type that extends IFormPartDef, such
     * as ISapphireCompositeDef, can be an entry.
     */
    ModelElementList<IFormPartDef> getContent();
    
    // *** Image ***
    
    ValueProperty PROP_IMAGE = new ValueProperty( TYPE, "Image", Function.class );
    
    /**
     * Image is typed as Function, so the value is an expression; the String setter takes its text
     * form and the Function setter takes one already built.
     */
    Value<Function> getImage();
    
    void setImage( String value );
    
    void setImage( Function value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", Function.class );
    
    /**
     * Label is an expression as well, with the same pair of setters as Image.
     */
    Value<Function> getLabel();
    
    void setLabel( String value );
    
    void setLabel( Function value );
}
