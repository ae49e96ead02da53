package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A reference to a documentation definition, by its id.
 */

public interface ISapphireDocumentationRef extends ISapphireDocumentation
{
    ModelElementType TYPE = new ModelElementType( ISapphireDocumentationRef.class );
    
    // *** Methods ***
    
    ISapphireDocumentationDef resolve();
}
