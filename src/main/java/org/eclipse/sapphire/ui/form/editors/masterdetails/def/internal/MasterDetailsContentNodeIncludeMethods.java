package org.eclipse.sapphire.ui.form.editors.masterdetails.def.internal;

import org.eclipse.sapphire.ui.def.ISapphireUiDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeChildDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeInclude;

/**
 * Resolves a content node include.
 */

public final class MasterDetailsContentNodeIncludeMethods
{
    private MasterDetailsContentNodeIncludeMethods()
    {
    }
    
    /**
     * The content node definition that the include's part reference names, kept in the definition
     * root the include sits in or in a definition it imports, or null.
     */
    
    public static IMasterDetailsContentNodeChildDef resolve( final IMasterDetailsContentNodeInclude include )
    {
        final ISapphireUiDef root = include.nearest( ISapphireUiDef.class );
        final String part = include.getPart().getText();
        
        if( root == null || part == null )
        {
            return null;
        }
        
        return (IMasterDetailsContentNodeChildDef) root.getPartDef( part, true, IMasterDetailsContentNodeDef.class );
    }
}
