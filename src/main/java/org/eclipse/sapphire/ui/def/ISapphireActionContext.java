package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * A context in which an action or handler is offered.
 */

public interface ISapphireActionContext extends ActionContextRef
{
    ModelElementType TYPE = new ModelElementType( ISapphireActionContext.class );
}
