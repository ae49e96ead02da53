package org.eclipse.sapphire.ui.def;

/**
 * How a part is aligned vertically in the space it is given.
 */

public enum VerticalAlignment
{
    TOP,
    CENTER,
    BOTTOM,
    FILL
}
