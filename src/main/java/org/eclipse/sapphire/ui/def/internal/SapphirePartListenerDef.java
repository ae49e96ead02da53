/*
 * Keeps one model element whose single property names a Java listener class, stored as text in a
 * resource binding and cached as a ReferenceValue from a JavaTypeName to a JavaType. The getter
 * loads the cache lazily. The String setter cleans and normalizes its input and writes to the
 * binding only when the text differs, while the JavaTypeName setter first encodes the name to
 * text. refreshProperty rebuilds the cache from the binding and broadcasts initialization,
 * content, validation or enablement events, all under the lock of root().
 */
package org.eclipse.sapphire.ui.def.internal;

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
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;

public final class SapphirePartListenerDef

    extends
    
        ModelElement
    
    implements
    
        ISapphirePartListenerDef
    
{
    /**
     * Cached reference to the listener class, null until first read or set.
     */
    private ReferenceValue<JavaTypeName,JavaType> pListenerClass;
    
    public SapphirePartListenerDef( final IModelParticle parent,
                                              final ModelProperty parentProperty,
                                              final Resource resource )
    {
        super( TYPE, 
                   parent,
                   parentProperty,
                   resource );
    }

    public SapphirePartListenerDef( final Resource resource )
    {
        super( TYPE, 
                   null,
                   null,
                   resource );
    }
    
    public ReferenceValue<JavaTypeName,JavaType> getListenerClass()
    {
        synchronized( root() )
        {
            // Loads the reference from the binding on first access by forcing a refresh.
            if (this.pListenerClass == null) {
                refresh( PROP_LISTENER_CLASS, true );
            }
            
            return this.pListenerClass;
        }
    }
    public void setListenerClass(  String value )
    {
        synchronized( root() )
        {
            // Empty text is treated as null.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Keywords are decoded before normalization, the inverse of the encoding done on the
            // read path.
            value = PROP_LISTENER_CLASS.decodeKeywords( value );
            value = service( PROP_LISTENER_CLASS, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh loads pListenerClass before its text is compared below.
            refresh( PROP_LISTENER_CLASS, true );
            
            // Writes and refreshes only when the normalized text differs from the stored text, so
            // setting the same class name again sends no events.
            if (! equal( this.pListenerClass.getText( false ), value )) {
                resource().binding( PROP_LISTENER_CLASS ).write( value );
                refresh( PROP_LISTENER_CLASS, false );
            } 
        }
    }

        /**
         * Encodes a JavaTypeName to text through the serialization service and delegates to the
         * String setter; a null name stays null without using the service.
         */
        public void setListenerClass( final JavaTypeName value )
        {
            setListenerClass( value == null ? null : service( PROP_LISTENER_CLASS, ValueSerializationMasterService.class ).encode(value) );
        }
    
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            // Type and load state are tested together: an unloaded reference is only built when
            // the refresh is forced.
            if( property == PROP_LISTENER_CLASS && (this.pListenerClass != null || force) )
            {
                ReferenceValue<JavaTypeName,JavaType> oldValue = this.pListenerClass;
                String val = resource().binding( PROP_LISTENER_CLASS ).read();
                // Raw binding text has its keywords encoded and is then normalized before the
                // reference is built.
                this.pListenerClass = new ReferenceValue<JavaTypeName, JavaType>( this, PROP_LISTENER_CLASS, service( PROP_LISTENER_CLASS, ValueNormalizationService.class ).normalize( PROP_LISTENER_CLASS.encodeKeywords(  val ) ) );
                this.pListenerClass.init();

                // Enablement is refreshed on every rebuild, whether or not the reference changed.
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENER_CLASS );

                // On first load only an initialization event is sent.
                if (oldValue == null)
                {
                    broadcast( new PropertyInitializationEvent( this, PROP_LISTENER_CLASS ) );
                }
                else 
                {
                    // An equal rebuild restores the old instance, so the cache is unchanged when
                    // nothing differs.
                    if( this.pListenerClass.equals( oldValue ) )
                    {
                        this.pListenerClass = oldValue;
                    }
                    else
                    {
                        // Content changes cover both the explicit and the default text; validation
                        // changes are reported separately with old and new results.
                        if ((! equal( this.pListenerClass.getText(false), oldValue.getText(false) ) ) || (! equal( this.pListenerClass.getDefaultText(), oldValue.getDefaultText() ) ))
                        {
                            broadcast( new PropertyContentEvent( this, PROP_LISTENER_CLASS));
                        }
                        
                        if (! this.pListenerClass.validation().equals( oldValue.validation()) ) 
                        {
                            broadcast( new PropertyValidationEvent( this, PROP_LISTENER_CLASS, oldValue.validation(), this.pListenerClass.validation() ));
                        }
                    }
                    
                    // An enablement change fires even when the reference itself is equal.
                    if( enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_LISTENER_CLASS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            } 
        }
    }

    /**
     * Listener class reads return the lazily loaded reference; other properties go to
     * ModelElement.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_LISTENER_CLASS )
        {
            return getListenerClass();
        }
        
        return super.read( property );
    }

    
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_LISTENER_CLASS )
        {
            // Anything that is not a String, null included, goes to the JavaTypeName overload,
            // which maps null to null, so a null write ends up in the String setter as null.
            if (! (value instanceof String)) {
                setListenerClass( (JavaTypeName) value );
            } else {
                setListenerClass( (String) value );
            }
            return;
        }
         
        super.write( property, value );
    }
}
