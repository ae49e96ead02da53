/*
 * Backs a documentation reference model element that holds a single lazily loaded id string from a
 * Resource binding. resolve hands the element to DocumentationRefMethods, which returns the
 * documentation definition. getId forces the first load, and setId normalizes input and writes
 * only changed text. refreshProperty rebuilds the value and broadcasts initialization, content,
 * validation and enablement events. All access synchronizes on root().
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
import org.eclipse.sapphire.ui.def.ISapphireDocumentationDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentationRef;

public final class SapphireDocumentationRef extends ModelElement implements ISapphireDocumentationRef
{
    // *** Id ***
    
    private Value<String> pId;

    /**
     * Loads the id on first access by forcing refreshProperty, since a null field means not yet
     * loaded, and then returns the cached value.
     */
    public Value<String> getId()
    {
        Value<String> pId = null;
        
        synchronized( root() )
        {
            if( this.pId == null )
            {
                refresh( PROP_ID, true );
            }
            
            pId = this.pId;
        }
        
        return pId;
    }
    
    /**
     * An empty string becomes null, keywords are decoded and the text is normalized. The forced
     * refresh makes sure pId exists before the comparison. The binding is written only if the
     * stored text differs, and a following unforced refresh re-reads it and broadcasts the change.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ID, true );
            
            if( ! equal( this.pId.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    // *** resolve() ***
    
    public ISapphireDocumentationDef resolve()
    {
        synchronized( root() )
        {
            // Resolution runs under the root lock like every other access.
            return DocumentationRefMethods.resolve( this );
        }
    }
    
    // *** IModelElement ***
    
    protected void refreshProperty( final ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            final ModelProperty refinedProperty = property.refine( this );
            
            // Only id is handled here; any other property is ignored by this override.
            if( refinedProperty == PROP_ID )
            {
                // An unforced refresh skips an id that was never loaded.
                if( this.pId != null || force ) 
                {
                    final Value<String> oldValue = this.pId;
                    String val = resource().binding( PROP_ID ).read();
                    // The raw binding text has its keywords encoded and is then normalized, the
                    // reverse of the order used in setId.
                    this.pId = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.pId.init();
                    final EnablementRefreshResult enablementRefresh = refreshPropertyEnablement( PROP_ID );
        
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // An equal rebuilt value keeps the old instance, so earlier returned
                        // references stay valid and no content or validation event fires.
                        // Enablement is still checked below either way.
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
                            // A content event is sent when the stored text or the default text
                            // changed. A validation event is sent independently when validation
                            // changed.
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
                    
                        if( enablementRefresh.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefresh.before(), enablementRefresh.after() ) );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( final ModelProperty property )
    {
        final ModelProperty refinedProperty = property.refine( this );

        // Id reads go to getId so they share its lazy loading; every other property goes to the
        // superclass.
        if( refinedProperty == PROP_ID )
        {
            return getId();
        }
        else
        {
            return super.read( refinedProperty );
        }
    }
    
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        final ValueProperty refinedProperty = (ValueProperty) property.refine( this );
        
        // Id writes are routed through setId after a cast to String. Other properties fall through
        // to the superclass.
        if( refinedProperty == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            super.write( refinedProperty, value );
        }
    }
    
    // *** Constructors ***
    
    public SapphireDocumentationRef( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        // Creates a reference nested under a parent through parentProperty.
        super( TYPE, parent, parentProperty, resource );
    }
    
    public SapphireDocumentationRef( final Resource resource )
    {
        // Creates a root reference with no parent.
        super( TYPE, null, null, resource );
    }
    
}
