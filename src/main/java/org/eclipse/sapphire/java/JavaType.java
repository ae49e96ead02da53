package org.eclipse.sapphire.java;

/**
 * A Java type, the target of a reference by JavaTypeName. Nothing in this library resolves one.
 */

public abstract class JavaType
{
}
