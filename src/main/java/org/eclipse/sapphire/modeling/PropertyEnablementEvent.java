/*
 * Carries a property's enablement before and after a change along with the element and property;
 * ModelElement sends it in place of a content event only when the two values differ.
 */
package org.eclipse.sapphire.modeling;

/**
 * A property became enabled or disabled.
 */

public final class PropertyEnablementEvent extends PropertyEvent
{
    private final boolean before;
    private final boolean after;
    
    public PropertyEnablementEvent( final IModelElement element, final ModelProperty property, final boolean before, final boolean after )
    {
        super( element, property );
        
        this.before = before;
        this.after = after;
    }
    
    public boolean before()
    {
        return this.before;
    }
    
    public boolean after()
    {
        return this.after;
    }
}
