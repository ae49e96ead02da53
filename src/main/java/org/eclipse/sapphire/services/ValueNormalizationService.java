package org.eclipse.sapphire.services;

/**
 * The newer name of the value normalization service.
 */

public class ValueNormalizationService extends org.eclipse.sapphire.modeling.ValueNormalizationService
{
}
