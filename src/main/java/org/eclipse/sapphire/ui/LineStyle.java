package org.eclipse.sapphire.ui;

/**
 * The style of a line.
 */

public enum LineStyle
{
    SOLID,
    DASH,
    DOT,
    DASH_DOT
}
