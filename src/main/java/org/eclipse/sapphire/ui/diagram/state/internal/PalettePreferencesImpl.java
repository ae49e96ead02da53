/*
 * Holds three integer palette settings (dock location, palette state and palette width) as a model
 * element whose values live in a resource binding as text. Each getter builds its cached
 * Value<Integer> on first use by calling refresh, which ends in refreshProperty. Each String
 * setter normalizes the text, refreshes, compares, writes through the binding only on a real
 * change, then refreshes again so that refreshProperty rebuilds the cache and broadcasts events.
 * The generic read and write methods send a property to the matching accessor. Every path that
 * touches the cache or the binding holds the lock of root(), shared by the whole element tree.
 */
package org.eclipse.sapphire.ui.diagram.state.internal;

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
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.diagram.state.PalettePreferences;

/**
 * Defines the preferences of the pallette.
 */

public final class PalettePreferencesImpl extends ModelElement implements PalettePreferences
{
    /**
     * Cached dock location value; null until the first refresh builds it, and replaced only inside
     * refreshProperty.
     */
    private Value<Integer> pDockLocation;
    /**
     * Cached palette state value, with the same null-until-built rule as the dock location.
     */
    private Value<Integer> pPaletteState;
    /**
     * Cached palette width value, with the same null-until-built rule as the dock location.
     */
    private Value<Integer> pPaletteWidth;
    
    /**
     * Builds an element nested under a parent, reached through parentProperty and stored in the
     * given resource.
     */
    public PalettePreferencesImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource ) 
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a root element with no parent or parent property; its root() is expected to be the
     * lock the accessors share.
     */
    public PalettePreferencesImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    @Override
    public Value<Integer> getDockLocation()
    {
        // Locks on the root rather than this, so all elements of one tree serialize their reads
        // and writes.
        synchronized (this.root())
        {
            if (this.pDockLocation == null)
            {
                // Passes true because refreshProperty skips a property whose cache is still null
                // unless the flag is set; with false the field would stay null.
                this.refresh(PROP_DOCK_LOCATION, true);
            }
            return this.pDockLocation;
        }
    }

    @Override
    public void setDockLocation(final String value)
    {
        synchronized (this.root())
        {
            // The empty-string check, decoding and normalization all run before the comparison, so
            // "" and null compare as the same absent value.
            String newValue = value;
            // An empty string is treated as no value.
            if( newValue != null && newValue.equals( "" ) )
            {
                newValue = null;
            }
            // Decodes keywords on the way in, while refreshProperty encodes keywords on the way
            // out.
            newValue = PROP_DOCK_LOCATION.decodeKeywords( newValue );
            // The same normalization service runs on the read path, so both sides of the
            // comparison below are in the same form.
            newValue = service( PROP_DOCK_LOCATION, ValueNormalizationService.class ).normalize( newValue );
            // Refreshes before comparing, so the cached text matches what the binding holds now
            // and the field is surely non-null.
            refresh( PROP_DOCK_LOCATION, true );
            // Skips the write when nothing changes. For example, if the binding holds "3",
            // setDockLocation("3") writes nothing and sends no events.
            if( ! equal( this.pDockLocation.getText( false ), newValue ) )
            {
                this.resource().binding(PROP_DOCK_LOCATION).write(newValue);
                // The cache is non-null by now, so refresh with false still rebuilds it, and
                // refreshProperty then broadcasts the content event for the new text.
                this.refresh(PROP_DOCK_LOCATION, false);
            }
        }
    }
    
    /**
     * Turns an Integer into text with the serialization service and sends it to the String setter,
     * so both overloads share one write path.
     */
    @Override
    public void setDockLocation( Integer value )
    {
        if ( value != null )
        {
            setDockLocation( service( PROP_DOCK_LOCATION, ValueSerializationMasterService.class ).encode( value ) );
        }
        else
        {
            // The cast picks the String overload, which clears the value; a bare null would match
            // both overloads and not compile.
            setDockLocation( (String) null );
        }
    }

    @Override
    public Value<Integer> getPaletteState()
    {
        synchronized (this.root())
        {
            if (this.pPaletteState == null)
            {
                this.refresh(PROP_PALETTE_STATE, true);
            }
            return this.pPaletteState;
        }
    }

    /**
     * Same steps as setDockLocation(String): it treats empty as null, decodes, normalizes,
     * refreshes, compares and writes only on a change.
     */
    @Override
    public void setPaletteState(final String value)
    {
        synchronized (this.root())
        {
            String newValue = value;
            // An empty string is treated as no value.
            if( newValue != null && newValue.equals( "" ) )
            {
                newValue = null;
            }
            newValue = PROP_PALETTE_STATE.decodeKeywords( newValue );
            newValue = service( PROP_PALETTE_STATE, ValueNormalizationService.class ).normalize( newValue );
            // Refreshes so that the comparison uses the text held now and pPaletteState is not
            // null.
            refresh( PROP_PALETTE_STATE, true );
            if( ! equal( this.pPaletteState.getText( false ), newValue ) )
            {
                this.resource().binding(PROP_PALETTE_STATE).write(newValue);
                this.refresh(PROP_PALETTE_STATE, false);
            }
        }
    }
    
    @Override
    public void setPaletteState( Integer value )
    {
        if ( value != null )
        {
            // Encodes the Integer to text so the String setter does the normalize, compare and
            // write steps.
            setPaletteState( service( PROP_PALETTE_STATE, ValueSerializationMasterService.class ).encode( value ) );
        }
        else
        {
            setPaletteState( (String) null );
        }
    }

    @Override
    public Value<Integer> getPaletteWidth()
    {
        synchronized (this.root())
        {
            if (this.pPaletteWidth == null)
            {
                this.refresh(PROP_PALETTE_WIDTH, true);
            }
            return this.pPaletteWidth;
        }
    }

    /**
     * Same steps as setDockLocation(String), applied to the width property.
     */
    @Override
    public void setPaletteWidth(final String value)
    {
        synchronized (this.root())
        {
            String newValue = value;
            // An empty string is treated as no value.
            if( newValue != null && newValue.equals( "" ) )
            {
                newValue = null;
            }
            newValue = PROP_PALETTE_WIDTH.decodeKeywords( newValue );
            newValue = service( PROP_PALETTE_WIDTH, ValueNormalizationService.class ).normalize( newValue );
            // Refreshes so that the comparison uses the text held now and pPaletteWidth is not
            // null.
            refresh( PROP_PALETTE_WIDTH, true );
            if( ! equal( this.pPaletteWidth.getText( false  ), newValue ) )
            {
                this.resource().binding(PROP_PALETTE_WIDTH).write(newValue);
                this.refresh(PROP_PALETTE_WIDTH, false);
            }
        }
    }
    
    @Override
    public void setPaletteWidth( Integer value )
    {
        if ( value != null )
        {
            // Encodes the Integer to text so the String setter does the normalize, compare and
            // write steps.
            setPaletteWidth( service( PROP_PALETTE_WIDTH, ValueSerializationMasterService.class ).encode( value ) );
        }
        else
        {
            setPaletteWidth( (String) null );
        }
    }

    @Override
    protected void refreshProperty(ModelProperty property, boolean refresh)
    {
        synchronized (this.root()) 
        {
            // Refines to the variant of the property that applies to this element, so the identity
            // checks against the PROP constants below match.
            property = property.refine( this );
            if( property == PROP_DOCK_LOCATION )
            {
                // With a null cache and refresh false, nothing is built; a property never read
                // stays unbuilt and sends no events.
                if ( this.pDockLocation != null || refresh )
                {
                    // Keeps the previous instance so the new one can be compared with it and the
                    // right events chosen.
                    final Value<Integer> oldValue = this.pDockLocation;
                    String val = this.resource().binding(PROP_DOCK_LOCATION).read();
                    // Encodes keywords in the stored text, then normalizes it the same way the
                    // setters normalize their input.
                    val = PROP_DOCK_LOCATION.encodeKeywords( val );
                    val = service( PROP_DOCK_LOCATION, ValueNormalizationService.class ).normalize( val );
                    this.pDockLocation = new Value<Integer>(this, PROP_DOCK_LOCATION, val);
                    this.pDockLocation.init();
                    // Enablement is recomputed on every rebuild, even when the value itself turns
                    // out unchanged.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_DOCK_LOCATION);
                    if (oldValue == null)
                    {
                        // On the first build only an initialization event is sent; there is
                        // nothing earlier to compare content, validation or enablement against.
                        broadcast(new PropertyInitializationEvent(this, PROP_DOCK_LOCATION));
                    }
                    else 
                    {
                        if (this.pDockLocation.equals(oldValue))
                        {
                            // An equal rebuild keeps the old instance, so holders of the earlier
                            // reference still see the current value and no content or validation
                            // events fire.
                            this.pDockLocation = oldValue;
                        } 
                        else 
                        {
                            // A content event fires when either the raw text or the default text
                            // differs; a changed default alone is enough.
                            if( ! equal( this.pDockLocation.getText( false ), oldValue.getText( false ) ) || 
                                ! equal( this.pDockLocation.getDefaultText(), oldValue.getDefaultText() ) ) 
                            {
                                broadcast(new PropertyContentEvent(this, PROP_DOCK_LOCATION));
                            }
                            // Sends the validation results before and after when they differ,
                            // separate from the content check.
                            if (!this.pDockLocation.validation().equals(oldValue.validation())) 
                            {
                                broadcast(new PropertyValidationEvent(this, PROP_DOCK_LOCATION, oldValue.validation(), this.pDockLocation.validation()));
                            }
                        }
                        // Checked outside the equality branch, so an enablement change is reported
                        // even when the value stayed equal.
                        if (enablementRefreshResult.changed()) 
                        {
                            broadcast(new PropertyEnablementEvent(this, PROP_DOCK_LOCATION, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if( property == PROP_PALETTE_STATE )
            {
                // Same rebuild and event logic as the dock location branch, applied to palette
                // state.
                if ( this.pPaletteState != null || refresh )
                {
                    final Value<Integer> oldValue = this.pPaletteState;
                    String val = this.resource().binding(PROP_PALETTE_STATE).read();
                    val = PROP_PALETTE_STATE.encodeKeywords( val );
                    val = service( PROP_PALETTE_STATE, ValueNormalizationService.class ).normalize( val );
                    this.pPaletteState = new Value<Integer>(this, PROP_PALETTE_STATE, val);
                    this.pPaletteState.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_PALETTE_STATE);
                    if (oldValue == null)
                    {
                        broadcast(new PropertyInitializationEvent(this, PROP_PALETTE_STATE));
                    }
                    else 
                    {
                        if (this.pPaletteState.equals(oldValue)) 
                        {
                            // An equal rebuild keeps the old instance and sends no content or
                            // validation events.
                            this.pPaletteState = oldValue;
                        } 
                        else 
                        {
                            if( ! equal( this.pPaletteState.getText( false ), oldValue.getText( false ) ) || 
                                ! equal( this.pPaletteState.getDefaultText(), oldValue.getDefaultText() ) ) 
                            {
                                broadcast(new PropertyContentEvent(this, PROP_PALETTE_STATE));
                            }
                            if (!this.pPaletteState.validation().equals(oldValue.validation())) 
                            {
                                broadcast(new PropertyValidationEvent(this, PROP_PALETTE_STATE, oldValue.validation(), this.pPaletteState.validation()));
                            }
                        }
                        if (enablementRefreshResult.changed()) 
                        {
                            broadcast(new PropertyEnablementEvent(this, PROP_PALETTE_STATE, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
            else if( property == PROP_PALETTE_WIDTH )
            {
                // Same rebuild and event logic as the dock location branch, applied to palette
                // width.
                if ( this.pPaletteWidth != null || refresh )
                {
                    final Value<Integer> oldValue = this.pPaletteWidth;
                    String val = this.resource().binding(PROP_PALETTE_WIDTH).read();
                    val = PROP_PALETTE_WIDTH.encodeKeywords( val );
                    val = service( PROP_PALETTE_WIDTH, ValueNormalizationService.class ).normalize( val );
                    this.pPaletteWidth = new Value<Integer>(this, PROP_PALETTE_WIDTH, val);
                    this.pPaletteWidth.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_PALETTE_WIDTH);
                    if (oldValue == null)
                    {
                        broadcast(new PropertyInitializationEvent(this, PROP_PALETTE_WIDTH));
                    }
                    else 
                    {
                        if (this.pPaletteWidth.equals(oldValue))
                        {
                            // An equal rebuild keeps the old instance and sends no content or
                            // validation events.
                            this.pPaletteWidth = oldValue;
                        }
                        else 
                        {
                            if( ! equal( this.pPaletteWidth.getText( false ), oldValue.getText( false ) ) || 
                                ! equal( this.pPaletteWidth.getDefaultText(), oldValue.getDefaultText() ) ) 
                            {
                                broadcast(new PropertyContentEvent(this, PROP_PALETTE_WIDTH));
                            }
                            if (!this.pPaletteWidth.validation().equals(oldValue.validation())) 
                            {
                                broadcast(new PropertyValidationEvent(this, PROP_PALETTE_WIDTH, oldValue.validation(), this.pPaletteWidth.validation()));
                            }
                        }
                        // An enablement change is reported here whether or not the value changed.
                        if (enablementRefreshResult.changed()) 
                        {
                            broadcast(new PropertyEnablementEvent(this, PROP_PALETTE_WIDTH, enablementRefreshResult.before(), enablementRefreshResult.after()));
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read(ModelProperty property)
    {
        // Refines before the identity checks; any property not listed here goes to the superclass
        // read.
        property = property.refine(this);
        if (property == PROP_DOCK_LOCATION)
        {
            // Goes through the getter, so a read also builds the cache lazily.
            return this.getDockLocation();
        }
        else if (property == PROP_PALETTE_STATE)
        {
            return this.getPaletteState();
        }
        else if (property == PROP_PALETTE_WIDTH)
        {
            return this.getPaletteWidth();
        }
        else return super.read(property);
    }

    @Override
    public void write(final ValueProperty property, final Object value)
    {
        // Any value that is not a String goes to the Integer overload, so a null clears the
        // property, while a non-Integer object fails the cast with a ClassCastException.
        final ValueProperty p = (ValueProperty) property.refine(this);
        if (p == PROP_DOCK_LOCATION) 
        {
            if( ! (value instanceof String ) ) 
            {
                setDockLocation( (Integer) value );
            } 
            else 
            {
                setDockLocation( (String) value );
            }
        }
        else if (p == PROP_PALETTE_STATE)
        {
            if( ! (value instanceof String ) ) 
            {
                setPaletteState( (Integer) value );
            } 
            else 
            {
                setPaletteState( (String) value );
            }
        }
        else if (p == PROP_PALETTE_WIDTH)
        {
            if( ! (value instanceof String ) ) 
            {
                setPaletteWidth( (Integer) value );
            } 
            else 
            {
                setPaletteWidth( (String) value );
            }
        }
        else super.write(p, value);
    }
}
