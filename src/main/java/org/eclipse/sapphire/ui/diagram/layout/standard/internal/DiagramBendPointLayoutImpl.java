/*
 * Keeps two Integer value properties, X and Y, whose text is stored through the resource's
 * property bindings and cached as Value objects. Getters build a cache on first access. Setters
 * take text or an Integer: the Integer is serialized to text, then normalized and compared with
 * the stored text, and written only on a real change. refreshProperty rebuilds a cache from its
 * binding and broadcasts initialization, content, validation or enablement events by comparing old
 * and new values. All access locks on the model root, and the generic read and write calls
 * dispatch to the typed accessors.
 */
package org.eclipse.sapphire.ui.diagram.layout.standard.internal;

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
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramBendPointLayout;

/**
 * MODEL ELEMENT IMPLEMENTATION
 * <p>
 * Model Implementation: org.eclipse.sapphire.ui.diagram.layout.standard.internal.DiagramBendPointLayoutImpl
 */

@SuppressWarnings( "unused" )

public final class DiagramBendPointLayoutImpl extends ModelElement
                                       implements DiagramBendPointLayout
{
    /**
     * Cached values for X and Y. Null until first read or set, and a non-forced refresh leaves a
     * null field alone.
     */
    private Value<Integer> pX;
    private Value<Integer> pY;
    
    public DiagramBendPointLayoutImpl( final IModelParticle parent,
									   final ModelProperty parentProperty,
									   final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public DiagramBendPointLayoutImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    @Override
    public Value<Integer> getX()
    {
        // The root lock is shared with every other element of the same model, so reads and
        // refreshes anywhere in the tree are serialized.
        synchronized( root() )
        {
            if( this.pX == null )
            {
                // The forced refresh fills pX from the binding, and the return relies on that.
                refresh( PROP_X, true );
            }
            
            return this.pX;
        }
    }

    @Override
    public void setX( String value )
    {
        synchronized( root() )
        {
            // Empty text is treated as null, so setX("") clears X just like setX((String) null).
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before normalizing, the reverse of the encodeKeywords step used
            // when the binding is read.
            value = PROP_X.decodeKeywords( value );
            value = service( PROP_X, ValueNormalizationService.class ).normalize( value );
    
            // Forcing the refresh makes pX non-null before the comparison below, even if getX was
            // never called.
            refresh( PROP_X, true );

            // A write happens only when the texts differ. With "5" stored, setX("5") leaves the
            // binding untouched and fires nothing.
            if( ! equal( this.pX.getText( false ), value ) )
            {
                final Resource resource = resource();
                
                resource.binding( PROP_X ).write( value );
                
                // Rebuilds pX from the new binding text and broadcasts the resulting change
                // events.
                refresh( PROP_X, false );
            }
        }
    }

    /**
     * Encodes the Integer as text with the property's serialization service and delegates to the
     * String setter. Null is passed on and clears X.
     */
    @Override
    public void setX( final Integer value )
    {
        setX( value == null ? null : service( PROP_X, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    @Override
    public Value<Integer> getY()
    {
        synchronized( root() )
        {
            if( this.pY == null )
            {
                refresh( PROP_Y, true );
            }
            
            return this.pY;
        }
    }

    @Override
    public void setY( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_Y.decodeKeywords( value );
            value = service( PROP_Y, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_Y, true );

            if( ! equal( this.pY.getText( false ), value ) )
            {
                final Resource resource = resource();
                
                resource.binding( PROP_Y ).write( value );
                
                refresh( PROP_Y, false );
            }
        }
    }

    @Override
    public void setY( final Integer value )
    {
        setY( value == null ? null : service( PROP_Y, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Rebuilds the cache for X or Y from its binding and broadcasts change events. Other
     * properties are ignored, and a null cache with force false is left unbuilt.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_X )
            {
                if( this.pX != null || force == true )
                {
                    final Value<Integer> oldValue = this.pX;
                    final String val = resource().binding( PROP_X ).read();
                    // The Value is built from normalized, keyword-encoded text. No parsing to
                    // Integer happens in this method.
                    this.pX = new Value<Integer>( this, PROP_X, service( PROP_X, ValueNormalizationService.class ).normalize( PROP_X.encodeKeywords( val ) ) );
                    this.pX.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_X );
                    
                    // A first load only announces initialization. Any enablement change is not
                    // broadcast then.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_X ) );
                    }
                    else
                    {
                        // An equal rebuild restores the old instance, so existing holders keep the
                        // same object and no content or validation event fires.
                        if( this.pX.equals( oldValue ) )
                        {
                            this.pX = oldValue;
                        }
                        else
                        {
                            // A content event needs only the explicit text or the default text to
                            // differ.
                            if( ! equal( this.pX.getText( false ), oldValue.getText( false ) ) || ! equal( this.pX.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_X ) );
                            }
                            
                            // Validation is compared on its own, and the event carries both the
                            // old and new results.
                            if( ! this.pX.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_X, oldValue.validation(), this.pX.validation() ) );
                            }
                        }
                        
                        // Enablement changes are reported for any non-first refresh, even when the
                        // value object was kept.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_X, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_Y )
            {
                // Same steps as the X branch, with pY as the cache.
                if( this.pY != null || force == true )
                {
                    final Value<Integer> oldValue = this.pY;
                    final String val = resource().binding( PROP_Y ).read();
                    this.pY = new Value<Integer>( this, PROP_Y, service( PROP_Y, ValueNormalizationService.class ).normalize( PROP_Y.encodeKeywords( val ) ) );
                    this.pY.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_Y );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_Y ) );
                    }
                    else
                    {
                        if( this.pY.equals( oldValue ) )
                        {
                            this.pY = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pY.getText( false ), oldValue.getText( false ) ) || ! equal( this.pY.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_Y ) );
                            }
                            
                            if( ! this.pY.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_Y, oldValue.validation(), this.pY.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_Y, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // Refining first lets the identity checks below match this element's property instances.
        property = property.refine( this );
        
        if( property == PROP_X )
        {
            return getX();
        }
        else if( property == PROP_Y )
        {
            return getY();
        }
        else
        {
            return super.read( property );
        }
    }

    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_X )
        {
            // Anything that is not a String goes to the Integer setter, null included. For
            // example, write(PROP_X, 7) encodes 7 to text and ends in setX(String), while
            // write(PROP_X, "7") goes there directly.
            if( ! ( value instanceof String ) )
            {
                setX( (Integer) value );
            }
            else
            {
                setX( (String) value );
            }
        }
        else if( property == PROP_Y )
        {
            // Y follows the same rule: non-String values, null included, are cast to Integer.
            if( ! ( value instanceof String ) )
            {
                setY( (Integer) value );
            }
            else
            {
                setY( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }

}
