/*
 * Holds a model element with two string properties, name and value, stored as text in a resource
 * binding and cached as Value objects. Getters load the cache on first use by forcing a refresh.
 * Setters normalize their input and write to the binding only when the text really changes, then
 * refresh. refreshProperty re-reads the binding, rebuilds the cache and broadcasts initialization,
 * content, validation or enablement events. The generic read and write methods dispatch to these,
 * and all of it is guarded by the lock of root().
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
import org.eclipse.sapphire.ui.def.ISapphireParam;

public final class SapphireParam
    
    extends
    
        ModelElement
    
    implements
    
        ISapphireParam
    
{
    /**
     * Cached name wrapper, null until loaded; once set, non-forced refreshes keep rebuilding it.
     */
    private Value<String> pName;
    private Value<String> pValue;
    
    /**
     * Attaches the new element to the given parent particle and parent property over the resource.
     */
    public SapphireParam( final IModelParticle parent,
                          final ModelProperty parentProperty,
                          final Resource resource )
    {
        super( TYPE,
                   parent,
                   parentProperty,
                   resource );
    }

    /**
     * Standalone form: parent and parent property are null.
     */
    public SapphireParam( final Resource resource )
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
            // First access forces a refresh so the returned Value is built from the binding rather
            // than left null.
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
            // Empty input is folded into null before any further processing.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Decoding keywords here is the inverse of the encoding applied when the binding text
            // is read in refreshProperty.
            value = PROP_NAME.decodeKeywords( value );
            value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh makes sure pName is loaded and current before its text is
            // compared.
            refresh( PROP_NAME, true );
            
            // No write happens when the normalized input already matches the stored text; e.g.
            // null over an unset name, or "" over an unset name, ends here.
            if (! equal( this.pName.getText( false ), value )) {
                resource().binding( PROP_NAME ).write( value );
                // Rereads the newly written text; pName is already loaded, so a plain refresh
                // rebuilds it and sends events for the change.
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
     * Turns the binding's current text into a fresh Value and reports the difference from the
     * cached one; only name and value are handled.
     */
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // PROP_NAME and PROP_VALUE are matched by identity against the refined property.
            property = property.refine( this );
            
            if( property == PROP_NAME )
            {
                // A property that was never loaded is only built when force is true.
                if (this.pName != null || force) 
                {
                    Value<String> oldValue = this.pName;
                    String val = resource().binding( PROP_NAME ).read();
                    // Keyword encoding precedes normalization, producing the same form the setter
                    // compares with.
                    this.pName = new Value<String>( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords(  val ) ) );
                    this.pName.init();

                    // Enablement is refreshed regardless of whether the Value changed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME );

                    // A first load reports only initialization, not content, validation or
                    // enablement.
                    if (oldValue == null)
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NAME ) );
                    }
                    else 
                    {
                        if( this.pName.equals( oldValue ) )
                        {
                            // An equal rebuild keeps the previous instance, so an unchanged
                            // refresh leaves the cache untouched.
                            this.pName = oldValue;
                        }
                        else
                        {
                            // Either the explicit text or the default text changing is enough for
                            // a content event.
                            if ((! equal( this.pName.getText(false), oldValue.getText(false) ) ) || (! equal( this.pName.getDefaultText(), oldValue.getDefaultText() ) ))
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NAME));
                            }
                            
                            // A validation event carries both old and new results and can fire
                            // without a content change.
                            if (! this.pName.validation().equals( oldValue.validation()) ) 
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_NAME, oldValue.validation(), this.pName.validation() ));
                            }
                        }
                        
                        // Enablement events are independent of the equality check above.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_NAME, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                } 
            }
            else if( property == PROP_VALUE )
            {
                // Same rules as for the name property, applied to pValue.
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
     * Name and value reads return the lazily loaded Value objects; everything else is left to
     * ModelElement.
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
     * Name and value writes are cast to String and run through the setters' cleaning and
     * normalization.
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
