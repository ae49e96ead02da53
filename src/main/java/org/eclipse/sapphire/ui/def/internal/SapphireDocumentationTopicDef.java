/*
 * Backs a documentation topic model element with two lazily loaded strings, href and label, both
 * read from and written to a Resource binding. Getters force the first load through
 * refreshProperty. Setters normalize input and write only text that differs from what is stored.
 * refreshProperty rebuilds a value and decides which change events to broadcast by comparing it
 * with the previous one. All access synchronizes on root(), so reads, writes and refreshes across
 * the model tree are serialized.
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
import org.eclipse.sapphire.ui.def.ISapphireDocumentationTopicDef;

public final class SapphireDocumentationTopicDef extends ModelElement implements ISapphireDocumentationTopicDef
{
    // *** Href ***
    
    private Value<String> pHref;

    /**
     * Returns href, loading it from the binding on the first call; a null field means not yet
     * loaded.
     */
    public Value<String> getHref()
    {
        Value<String> pHref = null;
        
        synchronized( root() )
        {
            if( this.pHref == null )
            {
                refresh( PROP_HREF, true );
            }
            
            pHref = this.pHref;
        }
        
        return pHref;
    }
    
    public void setHref( String value )
    {
        synchronized( root() )
        {
            // An empty string is turned into null before anything else, so setting "" and setting
            // null behave alike.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before normalization. refreshProperty performs the reverse,
            // encoding keywords on the text it reads.
            value = PROP_HREF.decodeKeywords( value );
            
            value = service( PROP_HREF, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh makes sure pHref is loaded, so the comparison below always has a
            // stored value to compare against.
            refresh( PROP_HREF, true );
            
            // For example, if the stored href is "a.html" and the new input is "b.html", the text
            // differs, so it is written and the unforced refresh re-reads the binding and
            // broadcasts what changed. Setting "a.html" again writes nothing.
            if( ! equal( this.pHref.getText( false ), value ) )
            {
                resource().binding( PROP_HREF ).write( value );
                refresh( PROP_HREF, false );
            }
        }
    }

    // *** Label ***
    
    private Value<String> pLabel;

    /**
     * Uses the same lazy pattern as getHref, for the label value.
     */
    public Value<String> getLabel()
    {
        Value<String> pLabel = null;
        
        synchronized( root() )
        {
            if( this.pLabel == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            pLabel = this.pLabel;
        }
        
        return pLabel;
    }
    
    /**
     * Follows the same sequence as setHref for label: empty to null, decode, normalize, force a
     * load, then write only differing text.
     */
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_LABEL.decodeKeywords( value );
            
            value = service( PROP_LABEL, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_LABEL, true );
            
            if( ! equal( this.pLabel.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }

    // *** IModelElement ***
    
    protected void refreshProperty( final ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // refine maps the property to this element type's version, so the identity checks
            // against PROP_HREF and PROP_LABEL match. Any other property is ignored.
            final ModelProperty refinedProperty = property.refine( this );
            
            if( refinedProperty == PROP_HREF )
            {
                // An unforced refresh leaves a never-loaded href unloaded, so outside refreshes do
                // not trigger loading.
                if( this.pHref != null || force ) 
                {
                    final Value<String> oldValue = this.pHref;
                    String val = resource().binding( PROP_HREF ).read();
                    // The raw binding text has its keywords encoded and is normalized before being
                    // wrapped and initialized.
                    this.pHref = new Value<String>( this, PROP_HREF, service( PROP_HREF, ValueNormalizationService.class ).normalize( PROP_HREF.encodeKeywords( val ) ) );
                    this.pHref.init();
                    final EnablementRefreshResult enablementRefresh = refreshPropertyEnablement( PROP_HREF );
        
                    // The first load broadcasts only an initialization event.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_HREF ) );
                    }
                    else
                    {
                        // An equal rebuilt value keeps the old instance, so references already
                        // returned by getHref remain current and no content or validation event is
                        // sent.
                        if( this.pHref.equals( oldValue ) )
                        {
                            this.pHref = oldValue;
                        }
                        else
                        {
                            // A content event fires if the stored text or the default text
                            // changed. A validation event is decided separately, so both can fire
                            // on one refresh.
                            if( ! equal( this.pHref.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pHref.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_HREF ) );
                            }
                            
                            if( ! this.pHref.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_HREF, oldValue.validation(), this.pHref.validation() ) );
                            }
                        }
                    
                        // The enablement event sits outside the equality branch, so it fires
                        // whenever enablement changed, even if the value did not.
                        if( enablementRefresh.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_HREF, enablementRefresh.before(), enablementRefresh.after() ) );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_LABEL )
            {
                // Applies the same rebuild-and-compare sequence to label.
                if( this.pLabel != null || force ) 
                {
                    final Value<String> oldValue = this.pLabel;
                    String val = resource().binding( PROP_LABEL ).read();
                    this.pLabel = new Value<String>( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.pLabel.init();
                    final EnablementRefreshResult enablementRefresh = refreshPropertyEnablement( PROP_LABEL );
        
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_LABEL ) );
                    }
                    else
                    {
                        if( this.pLabel.equals( oldValue ) )
                        {
                            this.pLabel = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pLabel.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pLabel.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_LABEL ) );
                            }
                            
                            if( ! this.pLabel.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_LABEL, oldValue.validation(), this.pLabel.validation() ) );
                            }
                        }
                    
                        if( enablementRefresh.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_LABEL, enablementRefresh.before(), enablementRefresh.after() ) );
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

        // Reads of href and label go to their getters so they share lazy loading; other properties
        // go to the superclass.
        if( refinedProperty == PROP_HREF )
        {
            return getHref();
        }
        else if( refinedProperty == PROP_LABEL )
        {
            return getLabel();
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
        
        // Writes are routed to the typed setters after a cast to String; anything else goes to the
        // superclass.
        if( refinedProperty == PROP_HREF )
        {
            setHref( (String) value );
        }
        else if( refinedProperty == PROP_LABEL )
        {
            setLabel( (String) value );
        }
        else
        {
            super.write( refinedProperty, value );
        }
    }
    
    // *** Constructors ***
    
    public SapphireDocumentationTopicDef( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        // Creates a topic nested under a parent through parentProperty.
        super( TYPE, parent, parentProperty, resource );
    }
    
    public SapphireDocumentationTopicDef( final Resource resource )
    {
        // Creates a root topic with no parent.
        super( TYPE, null, null, resource );
    }
    
}
