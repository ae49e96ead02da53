package org.eclipse.sapphire.ui.diagram.def;

/**
 * Where a decorator of a diagram node is placed: on the node's image or on its label.
 */

public enum DecoratorPlacement
{
    IMAGE,
    LABEL
}
