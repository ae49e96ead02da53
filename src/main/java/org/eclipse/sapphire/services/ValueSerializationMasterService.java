package org.eclipse.sapphire.services;

import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * The newer name of the value serialization service.
 */

public class ValueSerializationMasterService extends ValueSerializationService
{
}
