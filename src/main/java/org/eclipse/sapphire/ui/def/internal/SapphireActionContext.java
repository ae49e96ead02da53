/*
 * Holds one text property, context, as a model element backed by a Resource. getContext loads it
 * lazily under the root lock through a forced refresh, setContext normalizes and writes only on
 * change, then refreshes to notify listeners, and read and write route the generic property calls
 * to these accessors.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.ISapphireActionContext;

public final class SapphireActionContext extends ModelElement implements ISapphireActionContext
{
    /**
     * Stays null until the first getContext or forced refresh builds it from the binding.
     */
    private Value<String> context;
    
    public SapphireActionContext( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public SapphireActionContext( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getContext()
    {
        synchronized( root() )
        {
            if( this.context == null )
            {
                refresh( PROP_CONTEXT, true );
            }
            
            return this.context;
        }
    }

    /**
     * Empty input becomes null, keywords are decoded and the text is normalized; the forced
     * refresh ensures this.context exists before the comparison, and the binding is written only
     * if the text differs, followed by an unforced refresh that fires the change event.
     */
    public void setContext( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_CONTEXT.decodeKeywords( value );
            value = service( PROP_CONTEXT, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_CONTEXT, true );
            
            if( ! equal( this.context.getText( false ), value ) )
            {
                resource().binding( PROP_CONTEXT ).write( value );
                refresh( PROP_CONTEXT, false );
            }
        }
    }

    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_CONTEXT )
            {
                // Never-loaded values are created only when forced; an existing one is re-read,
                // and the old instance is kept when the new Value is equal, so an event fires only
                // on a real content change or an enablement change.
                if( this.context != null || force )
                {
                    final Value<String> oldValue = this.context;
                    final String val = resource().binding( PROP_CONTEXT ).read();
                    this.context = new Value<String>( this, PROP_CONTEXT, service( PROP_CONTEXT, ValueNormalizationService.class ).normalize( PROP_CONTEXT.encodeKeywords( val ) ) );
                    this.context.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTEXT );

                    if( oldValue != null )
                    {
                        if( this.context.equals( oldValue ) )
                        {
                            this.context = oldValue;
                        }
                         
                        if( this.context != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONTEXT, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_CONTEXT )
        {
            return getContext();
        }
        else
        {
            return super.read( property );
        }
    }
    
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        // Refinement comes before the identity test; a non-String value passed for context fails
        // the cast with ClassCastException.
        ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_CONTEXT )
        {
            setContext( (String) value );
        }
        else
        {
            super.write( p, value );
        }
    }
    
}
