/*
 * Backs a model element with two string properties, an image id and an image path, each cached
 * lazily in a Value field and read from or written to the resource binding. Getters fill the cache
 * on first use by forcing a refresh. Setters normalize the input, force a refresh to compare
 * against the stored text, and write only when the two differ. refreshProperty rebuilds a cached
 * Value from the binding, keeps the old instance when equal and notifies listeners on change. All
 * of this runs under a lock on root(), and the generic read and write dispatch to these accessors.
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImageChoice;

/**
 * Allows the diagram element's image to be selected.
 */

public final class DiagramImageChoice extends ModelElement implements IDiagramImageChoice
{
    /**
     * Stays null until first requested; a non-forced refresh leaves a null cache untouched, so a
     * property never read is never reloaded or announced.
     */
    private Value<String> imageId;
    private Value<String> imagePath;
    
    /**
     * Constructs the diagram class representing the model element of the given type.
     * 
     * @param parent the parent of this element or null for a standalone element
     * @param parentProperty the parent property or null for a standalone element
     * @param resource the resource to which this element is bound
     */
    
    public DiagramImageChoice( final IModelParticle parent, 
                                 final ModelProperty parentProperty, 
                                 final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Constructs a standalone (not attached to a parent) diagram class representing the model element
     * of the given type.
     * 
     * @param resource the resource to which this element is bound
     */
    
    public DiagramImageChoice( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getImageId()
    {
        synchronized( root() )
        {
            if( this.imageId == null )
            {
                // Force is required because a non-forced refresh skips a null cache; the forced
                // one reads the binding and fills the field without notifying, since there is no
                // old value.
                refresh( PROP_IMAGE_ID, true );
            }
            
            return this.imageId;
        }
    }

    public void setImageId( String value )
    {
        synchronized( root() )
        {
            // An empty string is folded into null before keyword decoding, so "" and null both
            // mean the property is unset.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_IMAGE_ID.decodeKeywords( value );
            value = service( PROP_IMAGE_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forcing here guarantees imageId is non-null and current, so the dereference on the
            // next line cannot fail even on a first write.
            refresh( PROP_IMAGE_ID, true );
            
            // Compares raw stored text with the normalized input; setting the same id twice writes
            // to the binding only once and fires no listener the second time.
            if( ! equal( this.imageId.getText( false ), value ) )
            {
                resource().binding( PROP_IMAGE_ID ).write( value );
                // The cache is now non-null, so this non-forced refresh re-reads what the binding
                // holds and notifies listeners if it changed.
                refresh( PROP_IMAGE_ID, false );
            }
        }
    }
    
    public Value<String> getImagePath()
    {
        synchronized( root() )
        {
            if( this.imagePath == null )
            {
                refresh( PROP_IMAGE_PATH, true );
            }
            
            return this.imagePath;
        }
    }

    public void setImagePath( String value )
    {
        synchronized( root() )
        {
            // Follows the same steps as setImageId, applied to the path property and its binding.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_IMAGE_PATH.decodeKeywords( value );
            value = service( PROP_IMAGE_PATH, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_IMAGE_PATH, true );
            
            if( ! equal( this.imagePath.getText( false ), value ) )
            {
                resource().binding( PROP_IMAGE_PATH ).write( value );
                refresh( PROP_IMAGE_PATH, false );
            }
        }
    }

    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Properties are matched by identity below, so refining first lets a property passed
            // in for this element match PROP_IMAGE_ID or PROP_IMAGE_PATH.
            property = property.refine( this );
            
            if( property == PROP_IMAGE_ID )
            {
                if( this.imageId != null || force )
                {
                    final Value<String> oldValue = this.imageId;
                    final String val = resource().binding( PROP_IMAGE_ID ).read();
                    // Stored text is keyword-encoded and then normalized, the counterpart of the
                    // setter's decode-then-normalize, so cached values and setter input meet in
                    // the same form.
                    this.imageId = new Value<String>( this, PROP_IMAGE_ID, service( PROP_IMAGE_ID, ValueNormalizationService.class ).normalize( PROP_IMAGE_ID.encodeKeywords( val ) ) );
                    this.imageId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGE_ID );
                    
                    // On a first load there is no old value, so no listener is told.
                    if( oldValue != null )
                    {
                        // Reusing the old instance when equal makes the identity test below mean a
                        // real change; listeners still fire if only enablement changed, for
                        // example same text but the property became disabled.
                        if( this.imageId.equals( oldValue ) )
                        {
                            this.imageId = oldValue;
                        }
                        
                        if( this.imageId != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IMAGE_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_IMAGE_PATH )
            {
                // Same rebuild, compare and notify sequence as the image id branch.
                if( this.imagePath != null || force )
                {
                    final Value<String> oldValue = this.imagePath;
                    final String val = resource().binding( PROP_IMAGE_PATH ).read();
                    this.imagePath = new Value<String>( this, PROP_IMAGE_PATH, service( PROP_IMAGE_PATH, ValueNormalizationService.class ).normalize( PROP_IMAGE_PATH.encodeKeywords( val ) ) );
                    this.imagePath.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGE_PATH );
                    
                    if( oldValue != null )
                    {
                        if( this.imagePath.equals( oldValue ) )
                        {
                            this.imagePath = oldValue;
                        }
                        
                        if( this.imagePath != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IMAGE_PATH, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /* (non-JavaDoc)
     * @see org.eclipse.sapphire.modeling.ModelElement#read(org.eclipse.sapphire.modeling.ModelProperty)
     */

    @Override
    public Object read( ModelProperty property )
    {
        // Refined first so identity comparison works; any other property falls through to the base
        // class.
        property = property.refine( this );
        
        if( property == PROP_IMAGE_ID )
        {
            return getImageId();
        }
        else if( property == PROP_IMAGE_PATH )
        {
            return getImagePath();
        }
        
        return super.read( property );
    }

    /* (non-JavaDoc)
     * @see org.eclipse.sapphire.modeling.ModelElement#write(org.eclipse.sapphire.modeling.ValueProperty, java.lang.Object)
     */

    @Override
    public void write( ValueProperty property, Object value )
    {
        // The value is cast to String for both known properties, so a non-String value throws
        // ClassCastException before any write.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_IMAGE_ID )
        {
            setImageId( (String) value );
        }
        else if( property == PROP_IMAGE_PATH )
        {
            setImagePath( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }

}
