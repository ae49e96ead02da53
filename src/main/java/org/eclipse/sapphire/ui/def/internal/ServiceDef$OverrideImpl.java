/*
 * Backs a service override element with one string value property, the id, held as a Value cached
 * in a field. getId loads the value lazily through a forced refresh. setId cleans the incoming
 * text, writes it through the resource binding only when it differs from the current text, and
 * then refreshes without force. refreshProperty re-reads the binding, builds a fresh Value, and
 * decides which content, validation, enablement or initialization events to broadcast by comparing
 * it with the previous one.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.ui.def.ServiceDef;

public final class ServiceDef$OverrideImpl

    extends ModelElement
    implements ServiceDef.Override
    
{
    /**
     * Null until first read or write; once set it is replaced on each refresh, or kept when
     * unchanged.
     */
    private Value<String> pId;
    
    public ServiceDef$OverrideImpl( final IModelParticle parent,
                      final ModelProperty parentProperty,
                      final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public ServiceDef$OverrideImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.pId == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.pId;
        }
    }
    
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as null, so clearing the id and setting it to "" end up
            // writing the same thing.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded and the value normalized first, so the comparison below uses
            // the same form that refreshProperty produces when it reads.
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh guarantees pId exists before its text is compared.
            refresh( PROP_ID, true );
            
            // getText(false) is compared rather than the Value itself. Example: setting "" when
            // the stored text is already null writes nothing.
            if( ! equal( this.pId.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                
                // An unforced refresh re-reads the written value and broadcasts any resulting
                // content or validation changes.
                refresh( PROP_ID, false );
            }
        }
    }
    
    // Re-reads the value from the resource and broadcasts events for whatever changed.
    
    protected void refreshProperty( ModelProperty property,
                               final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_ID )
            {
                // An unforced refresh does nothing until the value has been loaded once.
                if( this.pId != null || force )
                {
                    final Value<String> oldValue = this.pId;
                    final String val = resource().binding( PROP_ID ).read();
                    // The raw binding text is keyword-encoded and then normalized, reversing the
                    // decoding done in setId.
                    this.pId = new Value( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.pId.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // When the new Value equals the old one, the old instance is kept, so
                        // holders of the previous reference still see the current Value.
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the text or the default text
                            // differs.
                            if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ID ) );
                            }
                            
                            if( ! this.pId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
                            }
                        }
                        
                        // Enablement changes are reported even when the value itself did not
                        // change.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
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
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, Object value )
    {
        // The cast back to ValueProperty is needed because refine returns a ModelProperty; a write
        // to the id goes through setId and its cleanup.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
    
}
