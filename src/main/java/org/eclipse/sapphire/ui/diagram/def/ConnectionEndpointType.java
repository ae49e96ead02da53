package org.eclipse.sapphire.ui.diagram.def;

/**
 * How the end of a diagram connection is drawn.
 */

public enum ConnectionEndpointType
{
    NONE,
    ARROW,
    CIRCLE
}
