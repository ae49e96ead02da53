package org.eclipse.sapphire.ui.diagram.def;

/**
 * Where a node or connection shows in a diagram's tool palette.
 */

public enum PaletteLocation
{
    NODES,
    CONNECTIONS
}
