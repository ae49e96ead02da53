package org.eclipse.sapphire.ui.def;

/**
 * Whether an action's key binding works only where the action is offered, or is passed on to
 * the parts inside it.
 */

public enum KeyBindingBehavior
{
    LOCAL,
    PROPAGATED
}
