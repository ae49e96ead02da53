package org.eclipse.sapphire.ui.diagram.def;

/**
 * Where the image of a diagram node sits relative to its label.
 */

public enum ImagePlacement
{
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
}
