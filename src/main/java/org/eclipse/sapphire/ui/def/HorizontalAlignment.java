package org.eclipse.sapphire.ui.def;

/**
 * How a part is aligned horizontally in the space it is given.
 */

public enum HorizontalAlignment
{
    LEFT,
    CENTER,
    RIGHT,
    FILL
}
