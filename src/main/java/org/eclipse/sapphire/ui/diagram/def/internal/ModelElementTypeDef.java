/*
 * Keeps one reference property, type, whose cached value is a ReferenceValue parameterized by
 * JavaTypeName and JavaType and whose text lives in the resource binding. getType builds the cache
 * lazily. The setters push new text to the binding only when it differs from what is stored, and
 * refreshProperty rebuilds the cache and broadcasts initialization, content, validation and
 * enablement events. Typed JavaTypeName input is serialized to text first, so every write goes
 * through the String setter under the model root's lock.
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.diagram.def.IModelElementTypeDef;

/**
 * MODEL ELEMENT IMPLEMENTATION
 * <p>
 * Model Implementation: org.eclipse.sapphire.ui.diagram.def.internal.ModelElementTypeDef
 */

@SuppressWarnings( "unused" )

public final class ModelElementTypeDef extends ModelElement
                                 implements IModelElementTypeDef
{
    /**
     * Cache for the type property. It stays null until first read or set, and a non-forced refresh
     * does not fill it.
     */
    private ReferenceValue<JavaTypeName,JavaType> pType;
    
    public ModelElementTypeDef( final IModelParticle parent,
								final ModelProperty parentProperty,
								final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public ModelElementTypeDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    @Override
    public ReferenceValue<JavaTypeName,JavaType> getType()
    {
        synchronized( root() )
        {
            // The forced refresh loads the reference from the binding on first access, so the
            // returned field is filled.
            if( this.pType == null )
            {
                refresh( PROP_TYPE, true );
            }
            
            return this.pType;
        }
    }

    @Override
    public void setType( String value )
    {
        synchronized( root() )
        {
            // Empty text becomes null, so an empty type name and an absent one are stored the same
            // way.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_TYPE.decodeKeywords( value );
            value = service( PROP_TYPE, ValueNormalizationService.class ).normalize( value );
    
            // Forced so that pType exists before its text is compared below.
            refresh( PROP_TYPE, true );

            // Only differing text reaches the binding. Setting the same normalized name again
            // leaves the resource and listeners untouched.
            if( ! equal( this.pType.getText( false ), value ) )
            {
                final Resource resource = resource();
                
                resource.binding( PROP_TYPE ).write( value );
                
                refresh( PROP_TYPE, false );
            }
        }
    }

    /**
     * Serializes the JavaTypeName to text with the property's serialization service and delegates
     * to the String setter. Null passes straight through and clears the property.
     */
    @Override
    public void setType( final JavaTypeName value )
    {
        setType( value == null ? null : service( PROP_TYPE, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_TYPE )
            {
                if( this.pType != null || force == true )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.pType;
                    final String val = resource().binding( PROP_TYPE ).read();
                    // The reference is rebuilt from binding text after keyword encoding and
                    // normalization, matching the decode-then-normalize order in setType.
                    this.pType = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_TYPE, service( PROP_TYPE, ValueNormalizationService.class ).normalize( PROP_TYPE.encodeKeywords( val ) ) );
                    this.pType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TYPE );
                    
                    // First load: only an initialization event is sent, even if enablement
                    // changed.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_TYPE ) );
                    }
                    else
                    {
                        // An equal rebuild keeps the old ReferenceValue instance and sends no
                        // content or validation event. An enablement change is still reported
                        // below.
                        if( this.pType.equals( oldValue ) )
                        {
                            this.pType = oldValue;
                        }
                        else
                        {
                            // A change in either the explicit text or the default text is enough
                            // for a content event.
                            if( ! equal( this.pType.getText( false ), oldValue.getText( false ) ) || ! equal( this.pType.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_TYPE ) );
                            }
                            
                            if( ! this.pType.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_TYPE, oldValue.validation(), this.pType.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_TYPE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // Refined first so the identity check against PROP_TYPE matches this element's view of the
        // property.
        property = property.refine( this );
        
        if( property == PROP_TYPE )
        {
            return getType();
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
        
        if( property == PROP_TYPE )
        {
            // Any value that is not a String, null included, is cast to JavaTypeName. A null
            // therefore reaches setType(JavaTypeName) and then setType((String) null), clearing
            // the property.
            if( ! ( value instanceof String ) )
            {
                setType( (JavaTypeName) value );
            }
            else
            {
                setType( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }

}
