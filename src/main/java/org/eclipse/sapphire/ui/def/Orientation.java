package org.eclipse.sapphire.ui.def;

/**
 * The direction in which parts are laid out one after another.
 */

public enum Orientation
{
    HORIZONTAL,
    VERTICAL
}
