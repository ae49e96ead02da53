/*
 * Exposes one string property, the reference entity id, as a model element whose value is cached
 * lazily and backed by a resource binding. getReferenceEntityId loads the value on first use, and
 * setReferenceEntityId writes a new value through to the resource. Both route through
 * refreshProperty, which re-reads the binding and rebuilds the cached Value. Every accessor locks
 * root(), so reads, writes and refreshes on the same element tree never interleave. The generic
 * read and write entry points map the property object back to these typed accessors.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.ISapphireActionLocationHintAfter;

public final class SapphireActionLocationHintAfter extends ModelElement implements ISapphireActionLocationHintAfter
{
    /**
     * Cached value of the reference entity id. It is null until the first read, or the first
     * refresh with check set to true; after that it is always non-null.
     */
    private Value<String> referenceEntityId;
    
    public SapphireActionLocationHintAfter( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( ISapphireActionLocationHintAfter.TYPE, parent, parentProperty, resource );
    }
    
    public SapphireActionLocationHintAfter( final Resource resource )
    {
        super( ISapphireActionLocationHintAfter.TYPE, null, null, resource );
    }
    
    @Override
    public Value<String> getReferenceEntityId()
    {
        // Locks the root of the element tree, the same monitor that setReferenceEntityId and
        // refreshProperty take, so the cached field is never seen half-built.
        synchronized( root() )
        {
            if( this.referenceEntityId == null )
            {
                // A refresh with check true is what creates the value when the field is still
                // null, so this first read is never answered with null.
                refresh( ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID, true );
            }
            
            return this.referenceEntityId;
        }
    }
    
    @Override
    public void setReferenceEntityId(String id)
    {
        synchronized( root() )
        {
            // An empty string is folded into null, so setReferenceEntityId("") behaves exactly
            // like setReferenceEntityId(null).
            if( id != null && id.equals( "" ) )
            {
                id = null;
            }
            
            // Decoding then normalizing puts the input into the same form that refreshProperty
            // builds from the resource text with encodeKeywords and normalize, so the comparison
            // below compares like with like.
            id = ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID.decodeKeywords( id );
            id = service( ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID, ValueNormalizationService.class ).normalize( id );
            
            // Ensures the cached value exists before getText is called on it, because a set may
            // come before any get.
            refresh( ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID, true );
            
            // Writes only when the normalized input differs from the current text. Setting the
            // value it already holds therefore leaves the resource untouched and fires no
            // notification.
            if( ! equal( this.referenceEntityId.getText( false ), id ) )
            {
                resource().binding( ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID ).write( id );
                // check is false here, but the field is already non-null, so the refresh still
                // re-reads the binding and notifies listeners of the change.
                refresh( ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID, false );
            }
        }
    }
    
    @Override
    @SuppressWarnings( "unchecked" )
    protected void refreshProperty( ModelProperty property, final boolean check )
    {
        synchronized( root() )
        {
            // Refines the property for this element first, so the identity comparison below
            // matches the constant this class dispatches on.
            property = property.refine( this );
            
            if( property == ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID )
            {
                // When nothing is cached and check is false, the value has never been read and
                // nothing needs refreshing, so the method does nothing.
                if( this.referenceEntityId != null || check )
                {
                    final Value<String> oldValue = this.referenceEntityId;
                    final String textContent = resource().binding( ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID ).read();
                    final String val = ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID.encodeKeywords( textContent );
                    // The text goes resource, then encodeKeywords, then normalization, then a new
                    // Value; this is the reverse of the decode done in setReferenceEntityId.
                    this.referenceEntityId = new Value<String>( this, ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID, service( ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID, ValueNormalizationService.class ).normalize( val ) );
                    this.referenceEntityId.init();
                    // The enablement result is computed before the comparison, so a change in
                    // enablement alone can still cause a notification.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID );
                    
                    // On the very first load there is no earlier value, so no change event fires.
                    if( oldValue != null )
                    {
                        if( this.referenceEntityId.equals( oldValue ) )
                        {
                            // An equal new value is swapped back for the old instance. The
                            // identity test below then reads "unchanged" and listeners keep the
                            // same Value object.
                            this.referenceEntityId = oldValue;
                        }
                        
                        if( this.referenceEntityId != oldValue || enablementRefreshResult.changed() )
                        {
                            // Fires when the value changed, or when the value is the same but
                            // enablement changed.
                            notifyPropertyChangeListeners( ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // Refines first, then compares by identity against the property constant; any other
        // property is passed to ModelElement.
        property = property.refine( this );
        
        if( property == ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID )
        {
            return getReferenceEntityId();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // Refines and casts the property; only the reference entity id is handled here, and its
        // value is expected to be a String.
        property = (ValueProperty) property.refine( this );
        
        if( property == ISapphireActionLocationHintAfter.PROP_REFERENCE_ENTITY_ID )
        {
            setReferenceEntityId( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
}
