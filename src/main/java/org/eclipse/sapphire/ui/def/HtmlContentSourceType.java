package org.eclipse.sapphire.ui.def;

/**
 * Where the content of an HTML panel comes from: given in the definition, or fetched from a URL.
 */

public enum HtmlContentSourceType
{
    EMBEDDED,
    REMOTE
}
