package org.eclipse.sapphire.ui.diagram.def;

/**
 * How implicit connections join the model elements of a property, one after another.
 */

public enum ImplicitConnectionWiringStrategy
{
    SEQUENCE
}
