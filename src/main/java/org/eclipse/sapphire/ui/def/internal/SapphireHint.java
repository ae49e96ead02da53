/*
 * Keeps a model element with two string properties, name and value, whose text lives in a resource
 * binding and is cached here as Value objects. Each getter loads its cache lazily through a forced
 * refresh. Each setter cleans its input, compares it with the stored text and writes to the
 * binding only on a real difference. refreshProperty rebuilds a cached Value from the binding and
 * broadcasts events describing what changed. The generic read and write entry points route both
 * properties to the getters and setters, and every step runs under the lock of the object returned
 * by root().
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
import org.eclipse.sapphire.ui.def.ISapphireHint;

public final class SapphireHint
    
    extends
    
        ModelElement
    
    implements
    
        ISapphireHint
    
{
    /**
     * Cached wrapper of the name text; it stays null until first read or set, and refreshProperty
     * rebuilds it only once it is non-null unless the refresh is forced.
     */
    private Value<String> pName;
    private Value<String> pValue;
    
    /**
     * Builds an element attached to a parent particle and to the parent property that holds it.
     */
    public SapphireHint( final IModelParticle parent,
                         final ModelProperty parentProperty,
                         final Resource resource )
    {
        super( TYPE,
                   parent,
                   parentProperty,
                   resource );
    }

    /**
     * Passes null for parent and parent property, so the element stands alone over the given
     * resource.
     */
    public SapphireHint( final Resource resource )
    {
        super( TYPE, 
                   null,
                   null,
                   resource );
    }
    
    public Value<String> getName()
    {
        synchronized( root() )
        {
            // A null cache means the name was never loaded, so a forced refresh builds it from the
            // binding before it is returned.
            if (this.pName == null) {
                refresh( PROP_NAME, true );
            }
            
            return this.pName;
        }
    }
    public void setName( String value )
    {
        synchronized( root() )
        {
            // An empty string is turned into null, so "" and null take the same path from here on.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Keywords are decoded before normalizing, mirroring refreshProperty, which encodes
            // keywords in the raw binding text before normalizing it.
            value = PROP_NAME.decodeKeywords( value );
            value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
            
            // Forcing the refresh first loads pName and brings it up to date with the binding,
            // since the comparison below dereferences it.
            refresh( PROP_NAME, true );
            
            // Writing only on a difference avoids a redundant resource write and its events:
            // setting "a" over stored "a" stops here, while setting "" over "a" writes null.
            if (! equal( this.pName.getText( false ), value )) {
                resource().binding( PROP_NAME ).write( value );
                // A non-forced refresh is enough because pName is already loaded; it rereads the
                // text just written and broadcasts whatever changed.
                refresh( PROP_NAME, false );
            } 
        }
    }
    public Value<String> getValue()
    {
        synchronized( root() )
        {
            if (this.pValue == null) {
                refresh( PROP_VALUE, true );
            }
            
            return this.pValue;
        }
    }
    public void setValue( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_VALUE.decodeKeywords( value );
            value = service( PROP_VALUE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_VALUE, true );
            
            if (! equal( this.pValue.getText( false ), value )) {
                resource().binding( PROP_VALUE ).write( value );
                refresh( PROP_VALUE, false );
            } 
        }
    }

    /**
     * Rebuilds the cached Value of name or value from the binding and reports how it differs from
     * the old one; any other property is ignored here.
     */
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // The identity checks below compare the refined property, which is why read and write
            // also refine before comparing.
            property = property.refine( this );
            
            if( property == PROP_NAME )
            {
                // Without force, an unloaded property stays unloaded, so a refresh never loads a
                // value nobody has asked for.
                if (this.pName != null || force) 
                {
                    Value<String> oldValue = this.pName;
                    String val = resource().binding( PROP_NAME ).read();
                    // Raw binding text has its keywords encoded and is then normalized, giving the
                    // same form the setter compares against.
                    this.pName = new Value<String>( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords(  val ) ) );
                    this.pName.init();

                    // Enablement is refreshed on every rebuild, even when the new Value turns out
                    // equal to the old one.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME );

                    // The first load sends only an initialization event; content, validation and
                    // enablement events are not sent for it.
                    if (oldValue == null)
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
                    }
                    else 
                    {
                        if( this.pName.equals( oldValue ) )
                        {
                            // When the rebuilt Value equals the old one, the old instance is kept,
                            // so a refresh with no change leaves the cached object as it was.
                            this.pName = oldValue;
                        }
                        else
                        {
                            // A content event fires if either the explicit text or the default
                            // text differs.
                            if ((! equal( this.pName.getText(false), oldValue.getText(false) ) ) || (! equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) ))
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NAME));
                            }
                            
                            // Validation is compared on its own, so a change in the validation
                            // result alone still sends an event carrying both the old and the new
                            // result.
                            if (! this.pName.validation().equals( oldValue.validation()) ) 
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_NAME, oldValue.validation(), this.pName.validation() ));
                            }
                        }
                        
                        // Checked outside the equality branch, so an enablement change is reported
                        // even when the Value itself is equal.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                } 
            }
            else if( property == PROP_VALUE )
            {
                // The value property follows the same load, rebuild and event rules as the name
                // property above.
                if (this.pValue != null || force) 
                {
                    Value<String> oldValue = this.pValue;
                    String val = resource().binding( PROP_VALUE ).read();
                    this.pValue = new Value<String>( this, PROP_VALUE, service( PROP_VALUE, ValueNormalizationService.class ).normalize( PROP_VALUE.encodeKeywords(  val ) ) );
                    this.pValue.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VALUE );

                    if (oldValue == null)
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_VALUE ) );
                    } 
                    else
                    {
                        if( this.pValue.equals( oldValue ) )
                        {
                            this.pValue = oldValue;
                        }
                        else
                        {
                            if ((! equal( this.pValue.getText(false), oldValue.getText(false) ) ) || (! equal( this.pValue.getDefaultText(), oldValue.getDefaultText() ) ))
                            {
                                broadcast( new PropertyContentEvent( this, PROP_VALUE));
                            }
                            
                            if (! this.pValue.validation().equals( oldValue.validation()) ) 
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_VALUE, oldValue.validation(), this.pValue.validation() ));
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_VALUE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                } 

            }
        }
    }
    

    /**
     * Generic reads of name and value go through the lazy getters, so they return the cached Value
     * objects; other properties fall back to ModelElement.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_NAME )
        {
            return getName();
        }
        else if( property == PROP_VALUE )
        {
            return getValue();
        }
        
        return super.read( property );
    }

    
    /**
     * Generic writes are cast to String and passed to the setters, so the empty-to-null, keyword
     * and normalization steps apply to them too.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_NAME )
        {
            setName( (String) value );
            return;
        }
        else if( property == PROP_VALUE )
        {
            setValue( (String) value );
            return;
        }
        
        super.write( property, value );
    }
}
