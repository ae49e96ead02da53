package org.eclipse.sapphire.services;

import org.eclipse.sapphire.modeling.ModelProperty;

/**
 * A service of a property, made once for each property that asks for it.
 */

public abstract class Service
{
    private ModelProperty property;
    
    public void init( final ModelProperty property )
    {
        this.property = property;
    }
    
    public ModelProperty property()
    {
        return this.property;
    }
}
