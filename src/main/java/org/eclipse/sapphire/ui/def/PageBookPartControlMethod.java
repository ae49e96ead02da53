package org.eclipse.sapphire.ui.def;

/**
 * What chooses the page a page book shows: the value of a property, or the type of the element.
 */

public enum PageBookPartControlMethod
{
    ENUM_VALUE,
    MODEL_ELEMENT_TYPE
}
