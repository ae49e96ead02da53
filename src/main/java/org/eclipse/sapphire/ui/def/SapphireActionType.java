package org.eclipse.sapphire.ui.def;

/**
 * The kind of an action: one that runs when invoked, or one that toggles a state.
 */

public enum SapphireActionType
{
    PUSH,
    TOGGLE
}
