/*
 * Pairs the property's validation Status before and after a change with the element and property
 * kept by PropertyEvent; both statuses are stored exactly as given.
 */
package org.eclipse.sapphire.modeling;

/**
 * The validation result of a property changed.
 */

public final class PropertyValidationEvent extends PropertyEvent
{
    private final Status before;
    private final Status after;
    
    public PropertyValidationEvent( final IModelElement element, final ModelProperty property, final Status before, final Status after )
    {
        super( element, property );
        
        this.before = before;
        this.after = after;
    }
    
    public Status before()
    {
        return this.before;
    }
    
    public Status after()
    {
        return this.after;
    }
}
