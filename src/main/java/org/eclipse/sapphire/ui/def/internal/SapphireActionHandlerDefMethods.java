package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.ui.def.ActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireParam;

/**
 * The parameter lookup of action handler definitions of both generations, which the handler
 * factory definitions share.
 */

public final class SapphireActionHandlerDefMethods
{
    private SapphireActionHandlerDefMethods()
    {
    }
    
    public static String getParam( final ISapphireActionHandlerDef handler, final String name )
    {
        return getParam( handler.getParams(), name );
    }
    
    public static String getParam( final ActionHandlerDef handler, final String name )
    {
        return getParam( handler.getParams(), name );
    }
    
    /**
     * The value of the param of that name, or null if there is none.
     */
    
    static String getParam( final Iterable<ISapphireParam> params, final String name )
    {
        for( ISapphireParam param : params )
        {
            if( name.equals( param.getName().getText() ) )
            {
                return param.getValue().getText();
            }
        }
        
        return null;
    }
}
