/*
 * Declares a wizard definition as property constants bound to TYPE, each with a getter and, for
 * values, setters. The action-related lists match those of the other ISapphire part definitions,
 * and Pages holds the wizard page definitions as a list. Label and Description are plain strings,
 * while Image is typed as an el Function.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The definition of a wizard and its pages.
 */

public interface ISapphireWizardDef extends ISapphirePartDef
{
    /**
     * TYPE must be declared before the property constants that pass it to their constructors, or
     * they would make an illegal forward reference.
     */
    ModelElementType TYPE = new ModelElementType( ISapphireWizardDef.class );
    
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
    
    // *** Description ***
    
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description", String.class );
    
    Value<String> getDescription();
    
    void setDescription( String value );
    
    // *** Image ***
    
    ValueProperty PROP_IMAGE = new ValueProperty( TYPE, "Image", Function.class );
    
    Value<Function> getImage();
    
    /**
     * Image has two setters because its value can be given as the text of an expression or as an
     * already built Function.
     */
    void setImage( String value );
    
    void setImage( Function value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", String.class );
    
    Value<String> getLabel();
    
    void setLabel( String value );
    
    // *** Pages ***
    
    ListProperty PROP_PAGES = new ListProperty( TYPE, "Pages", ISapphireWizardPageDef.class );
    
    ModelElementList<ISapphireWizardPageDef> getPages();
}
