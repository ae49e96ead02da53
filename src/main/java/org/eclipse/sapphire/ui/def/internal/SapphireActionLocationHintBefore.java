/*
 * Holds a single string property, the reference entity id, as a lazily loaded model element backed
 * by a resource binding. The typed getter fills the cached value on first access. The setter
 * normalizes its input, writes to the binding only when the value differs, and then refreshes.
 * refreshProperty rebuilds the cached Value from the resource and decides whether listeners should
 * hear about it. All of this state is guarded by the root() monitor.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.ISapphireActionLocationHintBefore;

public final class SapphireActionLocationHintBefore extends ModelElement implements ISapphireActionLocationHintBefore
{
    /**
     * Starts out null; it becomes non-null at the first access or checked refresh and stays
     * non-null from then on.
     */
    private Value<String> referenceEntityId;
    
    public SapphireActionLocationHintBefore( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( ISapphireActionLocationHintBefore.TYPE, parent, parentProperty, resource );
    }
    
    public SapphireActionLocationHintBefore( final Resource resource )
    {
        super( ISapphireActionLocationHintBefore.TYPE, null, null, resource );
    }
    
    @Override
    public Value<String> getReferenceEntityId()
    {
        // Uses the tree-wide monitor shared with the setter and refreshProperty, so a concurrent
        // refresh cannot swap the field while it is being read.
        synchronized( root() )
        {
            if( this.referenceEntityId == null )
            {
                // Runs a checked refresh, the only path that fills an empty field, so the caller
                // never gets null back.
                refresh( ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID, true );
            }
            
            return this.referenceEntityId;
        }
    }
    
    @Override
    public void setReferenceEntityId(String id)
    {
        synchronized( root() )
        {
            // Treats "" as absent: an empty string and null end in the same stored state.
            if( id != null && id.equals( "" ) )
            {
                id = null;
            }
            
            // Applies the inverse of the encodeKeywords step used on load, then normalizes, so the
            // text comparison below uses one form for both sides.
            id = ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID.decodeKeywords( id );
            id = service( ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID, ValueNormalizationService.class ).normalize( id );
            
            // The setter may run before anything has been read; this guarantees a cached value
            // exists to compare against.
            refresh( ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID, true );
            
            // Skips the write when the normalized input already equals the current text, so no
            // resource change and no event occur.
            if( ! equal( this.referenceEntityId.getText( false ), id ) )
            {
                resource().binding( ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID ).write( id );
                // The unchecked refresh still runs because the field is non-null. It picks up the
                // written text and notifies listeners.
                refresh( ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID, false );
            }
        }
    }
    
    @Override
    @SuppressWarnings( "unchecked" )
    protected void refreshProperty( ModelProperty property, final boolean check )
    {
        synchronized( root() )
        {
            // Refinement has to come before the identity test, or the refined property would fall
            // through and be ignored.
            property = property.refine( this );
            
            if( property == ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID )
            {
                // Skips the work when the value was never loaded and the caller did not ask for it
                // to be created.
                if( this.referenceEntityId != null || check )
                {
                    final Value<String> oldValue = this.referenceEntityId;
                    final String textContent = resource().binding( ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID ).read();
                    final String val = ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID.encodeKeywords( textContent );
                    // Rebuilds the cached value from the bound text after keyword encoding and
                    // normalization.
                    this.referenceEntityId = new Value<String>( this, ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID, service( ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID, ValueNormalizationService.class ).normalize( val ) );
                    this.referenceEntityId.init();
                    // Enablement is refreshed on every pass, so it can trigger a notification on
                    // its own.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID );
                    
                    // There is no old value on the first load, so there is nothing to compare
                    // against and no event fires.
                    if( oldValue != null )
                    {
                        if( this.referenceEntityId.equals( oldValue ) )
                        {
                            // An equal rebuilt value is discarded in favour of the old instance,
                            // which keeps object identity stable for holders of the Value.
                            this.referenceEntityId = oldValue;
                        }
                        
                        if( this.referenceEntityId != oldValue || enablementRefreshResult.changed() )
                        {
                            // Notifies only on a real value change or an enablement change.
                            notifyPropertyChangeListeners( ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // Maps the generic property lookup onto the typed getter; unrecognized properties go to
        // ModelElement.
        property = property.refine( this );
        
        if( property == ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID )
        {
            return getReferenceEntityId();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // Only the reference entity id is intercepted here; the value is cast to String before it
        // is passed to the setter.
        property = (ValueProperty) property.refine( this );
        
        if( property == ISapphireActionLocationHintBefore.PROP_REFERENCE_ENTITY_ID )
        {
            setReferenceEntityId( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
}
