/*
 * Backs the diagram guides definition, which holds a single Boolean visibility flag kept as text
 * in the resource. isVisible builds the cached Value lazily. Both setVisible overloads end in the
 * text setter, which normalizes and writes only a changed value. refreshProperty rebuilds the
 * Value after reads and writes and chooses when to notify listeners, always while holding the
 * monitor of root().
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
import org.eclipse.sapphire.ui.diagram.def.IDiagramGuidesDef;

public final class DiagramGuidesDef

    extends ModelElement
    
    implements IDiagramGuidesDef
    
{
    /**
     * Stays null until the getter or a notifying refresh creates it.
     */
    private Value<Boolean> visible;
    
    public DiagramGuidesDef( final IModelParticle parent,
                             final ModelProperty parentProperty,
                             final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public DiagramGuidesDef( final Resource resource )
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
                // Notify true is required here, since refreshProperty builds a missing field only
                // when notify is set.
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
            if( value != null && value.equals( "" ) )
            {
                // "" and null both mean no stored text.
                value = null;
            }
            
            value = PROP_VISIBLE.decodeKeywords( value );
            value = service( PROP_VISIBLE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_VISIBLE, true );
            
            // Compares against the current stored text, which the refresh just before guarantees
            // exists. The write and the follow-up refresh happen only on a difference, and that
            // refresh notifies because the field is already non-null.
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
        // Serializes a non-null Boolean with ValueSerializationService before delegating; null
        // passes straight through and clears the flag.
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
                // A flag nobody has read is not rebuilt on a silent refresh.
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
                        // Keeping the old instance on an equal rebuild makes the identity check
                        // below mean "unchanged". Listeners then fire only for a new value or an
                        // enablement change, and never on the first build.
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
        
        // Other properties fall back to ModelElement's read.
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_VISIBLE )
        {
            // Strings take the text path, and everything else, null included, is cast to Boolean.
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
