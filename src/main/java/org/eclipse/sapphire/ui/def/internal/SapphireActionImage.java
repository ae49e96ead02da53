/*
 * Manages the model state of an image attached to an action: a single value of type Function,
 * stored as text in the backing Resource. getImage loads it lazily through a forced refresh.
 * Setters accept text or a Function, normalize the input and write only when it differs from the
 * stored text. refreshProperty rebuilds the wrapper and notifies listeners only on a real change,
 * all under the root element's lock.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.ISapphireActionImage;

/**
 *  Describes an image associated with an action.
 *
 */

public final class SapphireActionImage extends ModelElement

    implements ISapphireActionImage
    
{
    /**
     * Null until first read. It is replaced only when the stored text or its enablement changes.
     */
    private Value<Function> image;
    
    public SapphireActionImage( final IModelParticle parent,
                                final ModelProperty parentProperty,
                                final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public SapphireActionImage( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    @Override
    public Value<Function> getImage()
    {
        synchronized( root() )
        {
            if( this.image == null )
            {
                // refreshProperty ignores an unloaded value unless forced, so force is needed to
                // create it.
                refresh( PROP_IMAGE, true );
            }
            
            return this.image;
        }
    }

    public void setImage( final String value )
    {
        synchronized( root() )
        {
            String userInput = value;
            
            if( userInput != null && userInput.equals( "" ) )
            {
                // Empty input is treated as null, which clears the image.
                userInput = null;
            }
            
            // 1st level: Keywords decoding
            
            userInput = PROP_IMAGE.decodeKeywords( userInput );
            
            // 2nd level: Value normalization
            
            final ValueNormalizationService valueNormalizationService = service( PROP_IMAGE, ValueNormalizationService.class );
            userInput = valueNormalizationService.normalize( userInput );
            
            // Business logic
            
            refresh( PROP_IMAGE, true );
            
            // Compares the normalized input with the raw stored text loaded by the forced refresh
            // just above. A match means no write and no notification.
            if( ! equal( this.image.getText( false ), userInput ) )
            {
                resource().binding( PROP_IMAGE ).write( userInput );
                refresh( PROP_IMAGE, false );
            }
        }
    }

    public void setImage( final Function value )
    {
        // Serializes the Function to text with the property's serialization service and reuses the
        // string setter. Null skips the service and clears the image.
        final String sv = ( value == null ? null : service( PROP_IMAGE, ValueSerializationService.class ).encode( value ) );
        setImage( sv );
    }
    
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_IMAGE )
            {
                if( this.image != null || force )
                {
                    final Value<Function> oldValue = this.image;
                    final String val = resource().binding( PROP_IMAGE ).read();
                    final ValueNormalizationService vns = service( PROP_IMAGE, ValueNormalizationService.class );
                    this.image = new Value( this, PROP_IMAGE, vns.normalize( PROP_IMAGE.encodeKeywords( val ) ) );
                    this.image.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGE );
                    
                    // No notification on first load. Later, an equal rebuilt value is replaced by
                    // the old instance, so listeners fire only when the text or the enablement
                    // changed.
                    if( oldValue != null )
                    {
                        if( this.image.equals( oldValue ) ) 
                        {
                            this.image = oldValue;
                        }
                        
                        if( this.image != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IMAGE, enablementRefreshResult );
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
        
        if( property == PROP_IMAGE )
        {
            return getImage();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( final ValueProperty property,
                       final Object value )
    {
        final ValueProperty pp = (ValueProperty) property.refine( this );
        
        if( pp == PROP_IMAGE )
        {
            if( value instanceof String )
            {
                setImage( (String) value );
            }
            else
            {
                // Any non-String value, including null, takes the Function overload. A null value
                // therefore clears the image.
                setImage( (Function) value );
            }
        }
        else
        {
            super.write( pp, value );
        }
    }
    
}
