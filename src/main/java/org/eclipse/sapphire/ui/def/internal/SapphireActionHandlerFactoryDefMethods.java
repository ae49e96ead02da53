/*
 * Looks up a named parameter of an action handler factory definition of either interface by
 * passing its params to the shared loop in SapphireActionHandlerDefMethods, which returns the
 * value text of the first matching name, or null.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.ui.def.ActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;

/**
 * The parameter lookup of action handler factory definitions of both generations.
 */

public final class SapphireActionHandlerFactoryDefMethods
{
    private SapphireActionHandlerFactoryDefMethods()
    {
    }
    
    public static String getParam( final ISapphireActionHandlerFactoryDef factory, final String name )
    {
        return SapphireActionHandlerDefMethods.getParam( factory.getParams(), name );
    }
    
    public static String getParam( final ActionHandlerFactoryDef factory, final String name )
    {
        return SapphireActionHandlerDefMethods.getParam( factory.getParams(), name );
    }
}
