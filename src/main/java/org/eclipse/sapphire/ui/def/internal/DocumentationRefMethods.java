package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.ui.def.ISapphireDocumentationDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentationRef;
import org.eclipse.sapphire.ui.def.ISapphireUiDef;

/**
 * Resolves a documentation reference.
 */

public final class DocumentationRefMethods
{
    private DocumentationRefMethods()
    {
    }
    
    /**
     * The documentation definition whose id the reference names, in the definition root that the
     * reference sits in or in the definitions it imports, or null.
     */
    
    public static ISapphireDocumentationDef resolve( final ISapphireDocumentationRef ref )
    {
        final ISapphireUiDef root = ref.nearest( ISapphireUiDef.class );
        final String id = ref.getId().getText();
        
        if( root == null || id == null )
        {
            return null;
        }
        
        return root.getDocumentationDef( id, true );
    }
}
