/*
 * Backs the diagram grid definition, whose only property is a Boolean visibility flag stored as
 * text in the resource. isVisible builds the cached Value on first use. The two setVisible
 * overloads normalize the text and write it only when it differs from what is stored.
 * refreshProperty rebuilds the Value from the resource and decides whether listeners hear about
 * it, and all access to the field happens under the monitor of root().
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.diagram.def.IDiagramGridDef;

public final class DiagramGridDef

    extends ModelElement
    
    implements IDiagramGridDef
    
{
    /**
     * Null until first read or a notifying refresh builds it.
     */
    private Value<Boolean> visible;
    
    public DiagramGridDef( final IModelParticle parent,
                           final ModelProperty parentProperty,
                           final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public DiagramGridDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    // *** Visible ***

    @Override
    public Value<Boolean> isVisible()
    {
        synchronized( root() )
        {
            if( this.visible == null )
            {
                // Passing notify true is what makes refreshProperty build the missing field; with
                // false it would stay null.
                refresh( PROP_VISIBLE, true );
            }
            
            return this.visible;
        }
    }

    @Override
    public void setVisible( String value )
    {
        synchronized( root() )
        {
            // Empty text clears the flag just as null does.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_VISIBLE.decodeKeywords( value );
            value = service( PROP_VISIBLE, ValueNormalizationService.class ).normalize( value );
            
            // The refresh ensures the field exists and is current, so the comparison sees the
            // stored text. Setting the same value twice therefore writes and notifies only once.
            refresh( PROP_VISIBLE, true );
            
            if( ! equal( this.visible.getText( false ), value ) )
            {
                resource().binding( PROP_VISIBLE ).write( value );
                refresh( PROP_VISIBLE, false );
            }
        }
    }

    @Override
    public void setVisible( final Boolean value )
    {
        // A Boolean is serialized by the property's ValueSerializationService and handed to the
        // text setter; null clears the flag.
        setVisible
        (
            ( value != null ? 
              service( PROP_VISIBLE, ValueSerializationService.class ).encode( value ) :
              null )
        );
    }

    // *** Property Refreshing ***
    
    protected void refreshProperty( ModelProperty property, boolean notify )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_VISIBLE )
            {
                // When nothing has read the flag and notify is false, there is nothing to rebuild.
                if( this.visible != null || notify )
                {
                    final Value<Boolean> oldValue = this.visible;
                    
                    String val = resource().binding( PROP_VISIBLE ).read();
                    
                    this.visible 
                        = new Value<Boolean>
                              (
                                this, 
                                PROP_VISIBLE, 
                                service( PROP_VISIBLE, ValueNormalizationService.class )
                                    .normalize( PROP_VISIBLE.encodeKeywords( val ) ) 
                              );
                    this.visible.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE );
                    
                    if( oldValue != null )
                    {
                        // An equal rebuild keeps the old instance, so only a changed text or a
                        // changed enablement notifies. The first build notifies no one.
                        if( this.visible.equals( oldValue ) )
                        {
                            this.visible = oldValue;
                        }
                        
                        if( this.visible != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VISIBLE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    // *** Generic Property Accessors ***
    
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_VISIBLE )
        {
            return isVisible();
        }
        
        // Any property other than the visibility flag is read by ModelElement.
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_VISIBLE )
        {
            // Non-String input, null included, goes to the Boolean overload, where null becomes
            // null text and clears the flag.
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
