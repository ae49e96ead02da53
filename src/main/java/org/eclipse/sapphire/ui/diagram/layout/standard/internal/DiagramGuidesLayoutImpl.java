/*
 * Backs the visible setting of a diagram guides layout with a cached Boolean Value, which is read
 * from and written to the resource binding for PROP_VISIBLE. isVisible forces the first refresh.
 * setVisible normalizes the text, writes only on a difference and then refreshes. refreshProperty
 * rebuilds the Value from the binding and compares it with the previous one to choose which events
 * to broadcast. The cached field is guarded by the monitor of root().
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
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramGuidesLayout;

public final class DiagramGuidesLayoutImpl

    extends ModelElement
    
    implements DiagramGuidesLayout
    
{
    /**
     * Stays null until the property is first read or written; after that refreshProperty keeps it
     * in step with the binding.
     */
    private Value<Boolean> pVisible;
    
    public DiagramGuidesLayoutImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public DiagramGuidesLayoutImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<Boolean> isVisible()
    {
        // Locks on the root element, so this getter, the setters and refreshProperty of every
        // element in the tree share one monitor.
        synchronized( root() )
        {
            if( this.pVisible == null )
            {
                refresh( PROP_VISIBLE, true );
            }
            
            return this.pVisible;
        }
    }
    
    public void setVisible( String value )
    {
        synchronized( root() )
        {
            // Empty text is turned into null, so clearing with an empty string and passing null
            // take the same path.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Text is decoded and normalized before comparison, so input that normalizes to the
            // stored text causes no write.
            value = PROP_VISIBLE.decodeKeywords( value );
            value = service( PROP_VISIBLE, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh builds pVisible from the binding before getText is called on it;
            // on a never-read property the field would otherwise still be null.
            refresh( PROP_VISIBLE, true );
            
            if( ! equal( pVisible.getText( false ), value ) )
            {
                // After the write, a non-forced refresh rebuilds the Value from the binding and
                // broadcasts whatever changed.
                resource().binding( PROP_VISIBLE ).write( value );
                refresh( PROP_VISIBLE, false );
            }
        }
    }
    
    /**
     * A Boolean is encoded to text by the serialization service; null stays null and clears the
     * value.
     */
    public void setVisible( final Boolean value )
    {
        setVisible
        (
            value != null ? service( PROP_VISIBLE, ValueSerializationMasterService.class ).encode( value ) : null
        );
    }
    
    @SuppressWarnings( "rawtypes" )
    
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_VISIBLE )
            {
                // Without force, a never-built Value is left alone; force builds it even on first
                // use.
                if( this.pVisible != null || force )
                {
                    final Value<Boolean> oldValue = this.pVisible;
                    
                    final String val = resource().binding( PROP_VISIBLE ).read();
                    
                    this.pVisible = new Value
                    (
                        this, PROP_VISIBLE, service( PROP_VISIBLE, ValueNormalizationService.class ).normalize( PROP_VISIBLE.encodeKeywords( val ) )
                    );
                    
                    this.pVisible.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE );
                    
                    // The first build only announces initialization, because the other events need
                    // an earlier Value to compare with.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_VISIBLE ) );
                    }
                    else
                    {
                        // An equal new Value is dropped and the old instance kept, so references
                        // already handed out stay current.
                        if( this.pVisible.equals( oldValue ) )
                        {
                            this.pVisible = oldValue;
                        }
                        else
                        {
                            // A content event fires if either the raw text or the default text
                            // changed.
                            if( ! equal( this.pVisible.getText( false ), oldValue.getText( false ) ) || ! equal( this.pVisible.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_VISIBLE ) );
                            }
                            
                            if( ! this.pVisible.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_VISIBLE, oldValue.validation(), this.pVisible.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_VISIBLE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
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
        
        if( property == PROP_VISIBLE )
        {
            return isVisible();
        }
        
        return super.read( property );
    }
    
    @Override
    
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_VISIBLE )
        {
            // Anything not a String, including null, goes to the Boolean setter, where null clears
            // the value.
            if( ! ( value instanceof String ) )
            {
                setVisible( (Boolean) value );
            }
            else
            {
                setVisible( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }
    
}
