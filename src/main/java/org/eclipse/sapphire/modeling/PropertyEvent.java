/*
 * Base of the property events: fixes at construction the element concerned and its property, which
 * every subclass passes up, while the subclasses add what changed.
 */
package org.eclipse.sapphire.modeling;

/**
 * What happened to a property of an element.
 */

public abstract class PropertyEvent
{
    private final IModelElement element;
    private final ModelProperty property;
    
    protected PropertyEvent( final IModelElement element, final ModelProperty property )
    {
        this.element = element;
        this.property = property;
    }
    
    public IModelElement element()
    {
        return this.element;
    }
    
    public ModelProperty property()
    {
        return this.property;
    }
}
