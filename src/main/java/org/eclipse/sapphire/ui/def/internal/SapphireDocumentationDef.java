/*
 * Backs a documentation definition model element with three lazily loaded string values (content,
 * id, title) and a lazily created list of topic child elements, all read from and written to a
 * Resource binding. Getters build a property only on first use by forcing a refresh. Setters
 * normalize the incoming text, make sure the value exists, write to the binding only when the text
 * differs, and then refresh again. refreshProperty rebuilds a value from the binding and chooses
 * which initialization, content, validation and enablement events to broadcast by comparing the
 * new value with the old one. Every access locks on root(), so the whole model tree shares one
 * monitor.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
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
import org.eclipse.sapphire.ui.def.ISapphireDocumentationTopicDef;

public final class SapphireDocumentationDef extends ModelElement implements ISapphireDocumentationDef
{
    // *** Content ***
    
    private Value<String> pContent;

    /**
     * Returns the cached content value, forcing refreshProperty to build it from the binding on
     * the first call, since a null field means not yet loaded. The field is copied to a local
     * while root() is held, so the caller gets the reference seen under the lock.
     */
    public Value<String> getContent()
    {
        Value<String> pContent = null;
        
        synchronized( root() )
        {
            if( this.pContent == null )
            {
                refresh( PROP_CONTENT, true );
            }
            
            pContent = this.pContent;
        }
        
        return pContent;
    }
    
    public void setContent( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated the same as null, so "" and null reach the normalization
            // service and the binding identically.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before normalizing, which is the reverse of refreshProperty,
            // where keywords are encoded on the text read from the binding.
            value = PROP_CONTENT.decodeKeywords( value );
            
            value = service( PROP_CONTENT, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh guarantees pContent is non-null for the comparison below, even if
            // content was never read before this setter ran.
            refresh( PROP_CONTENT, true );
            
            // The binding is written only when the stored text differs. For example, if the
            // binding holds "Intro" and the normalized input is "Intro", nothing is written and no
            // events fire. After a write, the unforced refresh re-reads the binding and broadcasts
            // whatever changed.
            if( ! equal( pContent.getText( false ), value ) )
            {
                resource().binding( PROP_CONTENT ).write( value );
                refresh( PROP_CONTENT, false );
            }
        }
    }

    // *** Id ***
    
    private Value<String> pId;

    /**
     * Uses the same lazy pattern as getContent, for the id value: the first call forces a load
     * from the binding, and later calls return the cached value.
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
     * Follows the same sequence as setContent: an empty string becomes null, keywords are decoded,
     * the text is normalized, and the binding is written only if the text differs from what is
     * stored.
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
            
            if( ! equal( pId.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    // *** Title ***
    
    private Value<String> pTitle;

    /**
     * Uses the same lazy pattern for the title value.
     */
    public Value<String> getTitle()
    {
        Value<String> pTitle = null;
        
        synchronized( root() )
        {
            if( this.pTitle == null )
            {
                refresh( PROP_TITLE, true );
            }
            
            pTitle = this.pTitle;
        }
        
        return pTitle;
    }
    
    /**
     * Follows the same sequence as setContent for title, so a second call with the same text
     * writes nothing and broadcasts nothing.
     */
    public void setTitle( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_TITLE.decodeKeywords( value );
            
            value = service( PROP_TITLE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_TITLE, true );
            
            if( ! equal( pTitle.getText( false ), value ) )
            {
                resource().binding( PROP_TITLE ).write( value );
                refresh( PROP_TITLE, false );
            }
        }
    }
    
    // *** Topics ***
    
    private ModelElementList<ISapphireDocumentationTopicDef> pTopics;

    /**
     * Returns the topic list, creating and binding it on first access through a forced refresh.
     * refreshProperty assigns pTopics only while it is null, so every later call returns the same
     * list instance.
     */
    @SuppressWarnings( "unchecked" )
    
    public ModelElementList<ISapphireDocumentationTopicDef> getTopics()
    {
        ModelElementList<ISapphireDocumentationTopicDef> pTopics = null;
        
        synchronized( root() )
        {
            if( this.pTopics == null )
            {
                refresh( PROP_TOPICS, true );
            }
            
            pTopics = this.pTopics;
        }
        
        return pTopics;
    }
    
    // *** IModelElement ***
    
    protected void disposeProperties()
    {
        // Only the topic list holds child elements that need disposing. If the list was never
        // created, there is nothing to dispose.
        if( this.pTopics != null )
        {
            for( IModelElement element : this.pTopics )
            {
                element.dispose();
            }
        }
    }
    
    /**
     * Rebuilds one property from the resource binding. With force false, a property that was never
     * loaded is left alone, so an outside refresh does not load values nobody has asked for. The
     * branch is chosen by identity comparison against the refined property.
     */
    protected void refreshProperty( final ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // refine maps the incoming property to this element type's version, which the identity
            // checks against the PROP_ constants below depend on.
            final ModelProperty refinedProperty = property.refine( this );
            
            if( refinedProperty == PROP_CONTENT )
            {
                if( this.pContent != null || force ) 
                {
                    final Value<String> oldValue = this.pContent;
                    String val = resource().binding( PROP_CONTENT ).read();
                    // The raw binding text has its keywords encoded and is normalized before it is
                    // wrapped, mirroring the decode-then-normalize order in setContent.
                    this.pContent = new Value<String>( this, PROP_CONTENT, service( PROP_CONTENT, ValueNormalizationService.class ).normalize( PROP_CONTENT.encodeKeywords( val ) ) );
                    this.pContent.init();
                    final EnablementRefreshResult enablementRefresh = refreshPropertyEnablement( PROP_CONTENT );
        
                    // On the first load, only an initialization event is sent, and no content,
                    // validation or enablement comparison is made.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTENT ) );
                    }
                    else
                    {
                        // When the rebuilt value equals the old one, the old instance is kept, so
                        // references already returned by getContent stay current and no content or
                        // validation event is sent.
                        if( this.pContent.equals( oldValue ) )
                        {
                            this.pContent = oldValue;
                        }
                        else
                        {
                            // A content event fires if either the stored text or the default text
                            // changed. A validation event fires separately if the validation
                            // result changed, so one refresh can broadcast both.
                            if( ! equal( this.pContent.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pContent.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_CONTENT ) );
                            }
                            
                            if( ! this.pContent.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_CONTENT, oldValue.validation(), this.pContent.validation() ) );
                            }
                        }
                    
                        // Enablement is checked outside the equality branch, so an enablement
                        // event can fire even when the value itself is unchanged.
                        if( enablementRefresh.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CONTENT, enablementRefresh.before(), enablementRefresh.after() ) );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_ID )
            {
                // Applies the same rebuild-and-compare sequence as the content branch to id,
                // including keeping the old instance when nothing changed.
                if( this.pId != null || force ) 
                {
                    final Value<String> oldValue = this.pId;
                    String val = resource().binding( PROP_ID ).read();
                    this.pId = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.pId.init();
                    final EnablementRefreshResult enablementRefresh = refreshPropertyEnablement( PROP_ID );
        
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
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
            else if( refinedProperty == PROP_TITLE )
            {
                // Applies the same rebuild-and-compare sequence to title.
                if( this.pTitle != null || force ) 
                {
                    final Value<String> oldValue = this.pTitle;
                    String val = resource().binding( PROP_TITLE ).read();
                    this.pTitle = new Value<String>( this, PROP_TITLE, service( PROP_TITLE, ValueNormalizationService.class ).normalize( PROP_TITLE.encodeKeywords( val ) ) );
                    this.pTitle.init();
                    final EnablementRefreshResult enablementRefresh = refreshPropertyEnablement( PROP_TITLE );
        
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_TITLE ) );
                    }
                    else
                    {
                        if( this.pTitle.equals( oldValue ) )
                        {
                            this.pTitle = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pTitle.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pTitle.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_TITLE ) );
                            }
                            
                            if( ! this.pTitle.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_TITLE, oldValue.validation(), this.pTitle.validation() ) );
                            }
                        }
                    
                        if( enablementRefresh.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_TITLE, enablementRefresh.before(), enablementRefresh.after() ) );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_TOPICS )
            {
                // The list is created, bound to the list binding and initialized only on a forced
                // refresh. An unforced refresh of a list that was never created does nothing.
                if( this.pTopics == null )
                {
                    if( force )
                    {
                        this.pTopics = new ModelElementList<ISapphireDocumentationTopicDef>( this, PROP_TOPICS );
                        final ListBindingImpl binding = resource().binding( PROP_TOPICS );
                        this.pTopics.init( binding );
                        this.refreshPropertyEnablement( PROP_TOPICS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TOPICS ) );
                    }
                }
                else
                {
                    // Enablement is recomputed before the list is refreshed. The enablement event
                    // is sent only when the list's refresh returns false, so a refresh that
                    // returns true suppresses it.
                    EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_TOPICS );
                    boolean notified = this.pTopics.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TOPICS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
        }
    }
    
    /**
     * This generic read entry dispatches to the typed getters, so reads through either path share
     * the same lazy loading. Any other property goes to the superclass.
     */
    @Override
    public Object read( final ModelProperty property )
    {
        final ModelProperty refinedProperty = property.refine( this );

        if( refinedProperty == PROP_CONTENT )
        {
            return getContent();
        }
        else if( refinedProperty == PROP_ID )
        {
            return getId();
        }
        else if( refinedProperty == PROP_TITLE )
        {
            return getTitle();
        }
        else if( refinedProperty == PROP_TOPICS )
        {
            return getTopics();
        }
        else
        {
            return super.read( refinedProperty );
        }
    }
    
    /**
     * This generic write entry handles value properties. The refined property is cast to
     * ValueProperty, and the value is cast to String for content, id and title, so a non-String
     * value throws ClassCastException. Topics has no branch here and falls through to the
     * superclass.
     */
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        final ValueProperty refinedProperty = (ValueProperty) property.refine( this );
        
        if( refinedProperty == PROP_CONTENT )
        {
            setContent( (String) value );
        }
        else if( refinedProperty == PROP_ID )
        {
            setId( (String) value );
        }
        else if( refinedProperty == PROP_TITLE )
        {
            setTitle( (String) value );
        }
        else
        {
            super.write( refinedProperty, value );
        }
    }
    
    // *** Constructors ***
    
    public SapphireDocumentationDef( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        // Creates an element nested under a parent through parentProperty.
        super( TYPE, parent, parentProperty, resource );
    }
    
    public SapphireDocumentationDef( final Resource resource )
    {
        // Creates a root element with no parent and no parent property.
        super( TYPE, null, null, resource );
    }
    
}
