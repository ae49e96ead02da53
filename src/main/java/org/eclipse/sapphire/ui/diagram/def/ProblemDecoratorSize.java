package org.eclipse.sapphire.ui.diagram.def;

/**
 * The size of the decorator that shows the problems of a diagram node.
 */

public enum ProblemDecoratorSize
{
    SMALL,
    LARGE
}
