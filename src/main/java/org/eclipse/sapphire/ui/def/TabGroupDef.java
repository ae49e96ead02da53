/*
 * Declares a tab group definition whose only property of its own, Tabs, is a list of
 * TabGroupPageDef children bound to TYPE; every other property comes from FormPartDef.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The definition of a group of tabs.
 */

public interface TabGroupDef extends FormPartDef
{
    ModelElementType TYPE = new ModelElementType( TabGroupDef.class );
    
    // *** Tabs ***
    
    ListProperty PROP_TABS = new ListProperty( TYPE, "Tabs", TabGroupPageDef.class );
    
    ModelElementList<TabGroupPageDef> getTabs();
}
