/*
 * Keeps two text properties, id and label, for a model element, reading and writing them through
 * the resource's property bindings. Each property is cached in a Value that the getter builds on
 * first use and that refreshProperty rebuilds, comparing old and new objects to decide which
 * change events to broadcast. The setters first normalize the incoming text and force the cache to
 * exist. They write to the binding only when the stored text differs, then refresh again so
 * listeners hear of the change. The generic read and write calls route to these typed accessors,
 * and every accessor locks on the model root.
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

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
import org.eclipse.sapphire.ui.diagram.def.IDiagramPaletteCompartmentDef;

/**
 * MODEL ELEMENT IMPLEMENTATION
 * <p>
 * Model Implementation: org.eclipse.sapphire.ui.diagram.def.internal.DiagramPaletteCompartmentDef
 */

@SuppressWarnings( "unused" )

public final class DiagramPaletteCompartmentDef extends ModelElement
                                          implements IDiagramPaletteCompartmentDef
{
    /**
     * Cached values for the two properties. Null means not yet loaded, and a non-forced refresh
     * leaves a null field untouched, so a property nobody has read is never built.
     */
    private Value<String> pId;
    private Value<String> pLabel;
    
    /**
     * Creates an element nested under a parent through the given property, backed by the given
     * resource.
     */
    public DiagramPaletteCompartmentDef( final IModelParticle parent,
										 final ModelProperty parentProperty,
										 final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates a top-level element with no parent or parent property, backed only by the resource.
     */
    public DiagramPaletteCompartmentDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    @Override
    public Value<String> getId()
    {
        // Locking on the root rather than on this element makes every element of one model share a
        // single monitor, so a get cannot interleave with a refresh elsewhere in the same tree.
        synchronized( root() )
        {
            // On first access the forced refresh reads the binding, and the return below relies on
            // it having filled pId.
            if( this.pId == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.pId;
        }
    }

    @Override
    public void setId( String value )
    {
        synchronized( root() )
        {
            // Empty text is treated exactly like null, so setId("") and setId(null) both store no
            // value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before normalizing, the reverse of the encodeKeywords step
            // applied when refreshProperty reads the binding.
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
    
            // Forcing the refresh guarantees pId is non-null before its text is compared, even if
            // getId was never called.
            refresh( PROP_ID, true );

            // The binding is written only when the normalized text differs from the stored text.
            // For example, with "a" stored, setId("a") writes nothing and fires no event.
            if( ! equal( this.pId.getText( false ), value ) )
            {
                final Resource resource = resource();
                
                resource.binding( PROP_ID ).write( value );
                
                // The non-forced refresh rebuilds pId from what was just written and broadcasts
                // whatever content, validation or enablement change results.
                refresh( PROP_ID, false );
            }
        }
    }

    @Override
    public Value<String> getLabel()
    {
        synchronized( root() )
        {
            if( this.pLabel == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.pLabel;
        }
    }

    @Override
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_LABEL.decodeKeywords( value );
            value = service( PROP_LABEL, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_LABEL, true );

            if( ! equal( this.pLabel.getText( false ), value ) )
            {
                final Resource resource = resource();
                
                resource.binding( PROP_LABEL ).write( value );
                
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    /**
     * Rebuilds the cached Value for one property from its binding and broadcasts events that
     * describe how it changed. Other properties are ignored here, and a null cache with force
     * false is left as it is.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // The property is refined for this element first because the branches below compare it
            // by identity against PROP_ID and PROP_LABEL.
            property = property.refine( this );
            
            if( property == PROP_ID )
            {
                if( this.pId != null || force == true )
                {
                    final Value<String> oldValue = this.pId;
                    // Raw binding text is keyword-encoded and normalized before it is wrapped,
                    // mirroring the decode-then-normalize order in setId.
                    final String val = resource().binding( PROP_ID ).read();
                    this.pId = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.pId.init();
                    
                    // Enablement is re-evaluated on every rebuild, whether or not the value itself
                    // changed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // A null old value marks the first load, so only an initialization event is
                    // sent, and any enablement change found above is not broadcast.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // When the rebuilt value equals the old one, the old instance is restored,
                        // so holders of it keep the current object and no content or validation
                        // event is sent.
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
                            // A content event fires if either the explicit text or the default
                            // text changed. For example, stored text going from null to "x"
                            // changes getText(false) even when the default stays the same.
                            if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) || ! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ID ) );
                            }
                            
                            // Validation is compared on its own, so an event can fire with
                            // unchanged text, and it carries both the old and new results.
                            if( ! this.pId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // Same steps as the id branch, with pLabel as the cache.
                if( this.pLabel != null || force == true )
                {
                    final Value<String> oldValue = this.pLabel;
                    final String val = resource().binding( PROP_LABEL ).read();
                    this.pLabel = new Value<String>( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.pLabel.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_LABEL ) );
                    }
                    else
                    {
                        if( this.pLabel.equals( oldValue ) )
                        {
                            this.pLabel = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pLabel.getText( false ), oldValue.getText( false ) ) || ! equal( this.pLabel.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_LABEL ) );
                            }
                            
                            if( ! this.pLabel.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_LABEL, oldValue.validation(), this.pLabel.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_LABEL, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes a generic read to the typed getter so its lazy load and locking apply. Unknown
     * properties go to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
        else
        {
            return super.read( property );
        }
    }

    /**
     * Routes a generic write to the typed setter after refining the property. The value is cast to
     * String, so both properties take only text here.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_LABEL )
        {
            setLabel( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }

}
