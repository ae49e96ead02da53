package org.eclipse.sapphire.modeling;

/**
 * Receives the property events of the element it is attached to.
 */

public interface Listener
{
    void handle( PropertyEvent event );
}
