/*
 * Backs an HTML panel definition with a resource and exposes each of its properties as a lazily
 * built model object. Reads go through the getters, which build the object on first use by calling
 * refresh with force set. Refresh ends in refreshProperty, which reads the binding text, wraps it
 * and broadcasts initialization, content, validation or enablement events. String setters
 * normalize the new text, compare it with the current value, write to the resource binding only on
 * a real change, and then refresh so listeners see it. Typed setters encode their value to text
 * first. Every step locks on root(), so one lock covers the whole model tree.
 */
package org.eclipse.sapphire.ui.def.internal;

import java.util.Iterator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.def.ActionDef;
import org.eclipse.sapphire.ui.def.ActionHandlerDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.HtmlContentSourceType;
import org.eclipse.sapphire.ui.def.HtmlPanelDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ServiceDef;

/**
 * Every property field below starts null and is assigned only inside refreshProperty. A null field
 * therefore means the property has not been touched yet, and both disposeProperties and
 * refreshProperty depend on that meaning.
 */
public final class HtmlPanelDefImpl

    extends ModelElement
    implements HtmlPanelDef

{
    /**
     * The four action lists, together with the hints, listeners and services lists, hold child
     * elements loaded through a list binding. They are created once and then refreshed in place,
     * never replaced, so callers can keep a list reference across refreshes.
     */
    private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
    private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
    private ModelElementList<ActionHandlerDef> pActionHandlers;
    private ModelElementList<ActionDef> pActions;
    /**
     * Holds the resource text for the content property, after keyword encoding and normalization,
     * as a Value typed as Function. Unlike the lists, this field is replaced by a new Value on
     * every refresh whose result differs from the old one.
     */
    private Value<Function> pContent;
    /**
     * Holds the content source type as a Value typed by the HtmlContentSourceType enum. Refresh
     * rebuilds it in the same way as pContent.
     */
    private Value<HtmlContentSourceType> pContentSourceType;
    /**
     * Holds the content URL text, typed as Function like pContent. It is refreshed, normalized and
     * written through exactly the same steps.
     */
    private Value<Function> pContentUrl;
    /**
     * Holds a single optional child element rather than a list or a text value. It is created
     * once, refreshed in place, and its element is disposed in disposeProperties.
     */
    private ModelElementHandle<ISapphireDocumentation> pDocumentation;
    /**
     * Boolean value; its setter accepts either text or a Boolean, and the Boolean is encoded to
     * text before storage.
     */
    private Value<Boolean> pFragment;
    /**
     * Integer value; setHeight(Integer) encodes the number to text, so the resource always stores
     * and compares text.
     */
    private Value<Integer> pHeight;
    private ModelElementList<ISapphireHint> pHints;
    /**
     * String value; it has only a text setter, so write casts whatever it receives to String.
     */
    private Value<String> pId;
    private ModelElementList<ISapphirePartListenerDef> pListeners;
    /**
     * Boolean value handled the same way as pFragment and pShowBorder.
     */
    private Value<Boolean> pScaleVertically;
    private ModelElementList<ServiceDef> pServices;
    private Value<Boolean> pShowBorder;
    /**
     * String value with a text setter only, like pId.
     */
    private Value<String> pStyle;
    
    /**
     * Builds a child element under the given parent and parent property, with the shared TYPE
     * descriptor. No property is loaded here; each one loads on first access.
     */
    public HtmlPanelDefImpl( final IModelParticle parent,
                             final ModelProperty parentProperty,
                             final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds an element with no parent or parent property, so it stands at the top of its tree,
     * bound directly to the given resource.
     */
    public HtmlPanelDefImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the actions list and creates it on the first call. Since pActions is assigned only
     * in refreshProperty, this getter relies on refresh with force true reaching that method.
     * Later calls return the same list instance.
     */
    public ModelElementList<ActionDef> getActions() 
    { 
        // The lock is the root of the model tree, not this element, so a getter here and a write
        // in another element of the same tree cannot interleave.
        synchronized( root() )
        {
            // The null check makes first access the only time a forced refresh runs; after that
            // the list is returned as it is, with no reload.
            if( pActions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return pActions;
        }
    }
    
    /**
     * Disposes the child elements held by the list and handle properties. Value properties hold
     * only text and are skipped. A property never accessed is still null, and its children were
     * never built, so the null checks avoid creating lists merely to dispose them.
     */
    protected void disposeProperties()
    {
        // For example, if only getActions was ever called, only this loop and none of the others
        // below runs.
        if( pActions != null )
        {
            for( Iterator<ActionDef> iterator = pActions.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = iterator.next();
                element.dispose();
            }
        }
        
        // Same pattern for action handlers: dispose each child element only when the list has been
        // built.
        if( pActionHandlers != null )
        {
            for( Iterator<ActionHandlerDef> iterator = pActionHandlers.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = iterator.next();
                element.dispose();
            }
        }
        
        if( pActionHandlerFactories != null )
        {
            for( Iterator<ActionHandlerFactoryDef> iterator = pActionHandlerFactories.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = iterator.next();
                element.dispose();
            }
        }
        
        if( pActionHandlerFilters != null )
        {
            for( Iterator<ActionHandlerFilterDef> iterator = pActionHandlerFilters.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = iterator.next();
                element.dispose();
            }
        }
        
        // The documentation property is a handle, not a list, so it has at most one element to
        // dispose.
        if( this.pDocumentation != null )
        {
            // The element fetched here can be null, so the check below skips disposal when the
            // handle holds no element.
            final IModelElement element = this.pDocumentation.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
        
        // Hints, listeners and services follow the same rule as the action lists: dispose every
        // child element, skipping lists never built.
        if( pHints != null )
        {
            for( Iterator<ISapphireHint> iterator = pHints.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = iterator.next();
                element.dispose();
            }
        }
        
        if( pListeners != null )
        {
            for( Iterator<ISapphirePartListenerDef> iterator = pListeners.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = iterator.next();
                element.dispose();
            }
        }
        
        if( pServices != null )
        {
            for( Iterator<ServiceDef> iterator = pServices.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = iterator.next();
                element.dispose();
            }
        }
    }
    
    /**
     * Lazily builds and returns the action handlers list under the root lock, in the same way as
     * getActions.
     */
    public ModelElementList<ActionHandlerDef> getActionHandlers() 
    { 
        synchronized( root() )
        {
            if( pActionHandlers == null )
            {
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return pActionHandlers;
        }
    }
    
    /**
     * Lazily builds and returns the action handler factories list; the first call forces
     * refreshProperty to create and bind it.
     */
    public ModelElementList<ActionHandlerFactoryDef> getActionHandlerFactories() 
    { 
        synchronized( root() )
        {
            if( pActionHandlerFactories == null )
            {
                refresh( PROP_ACTION_HANDLER_FACTORIES, true );
            }
            
            return pActionHandlerFactories;
        }
    }
    
    /**
     * Lazily builds and returns the action handler filters list on first access; later calls
     * return the same instance.
     */
    public ModelElementList<ActionHandlerFilterDef> getActionHandlerFilters() 
    { 
        synchronized( root() )
        {
            if( pActionHandlerFilters == null )
            {
                refresh( PROP_ACTION_HANDLER_FILTERS, true );
            }
            
            return pActionHandlerFilters;
        }
    }
    
    /**
     * Returns the current content Value, loading it with a forced refresh on first access. The
     * instance returned can later be replaced by a refresh that finds changed content, so a caller
     * holding it may hold an old snapshot.
     */
    public Value<Function> getContent()
    {
        synchronized( root() )
        {
            if( this.pContent == null )
            {
                refresh( PROP_CONTENT, true );
            }
            
            return this.pContent;
        }
    }
    
    /**
     * Stores new content text. The text is first brought to the same normalized form that
     * refreshProperty gives the stored text, so the two compare like for like. The resource is
     * written only when they differ, which keeps repeated identical sets from causing writes or
     * events.
     */
    public void setContent( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as no value. For example, setContent("") goes on as null,
            // so clearing a field and setting null behave the same.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keyword decoding and the normalization on the next line mirror the encodeKeywords
            // and normalize steps used when reading. Without them the comparison below could see a
            // difference where there is none.
            value = PROP_CONTENT.decodeKeywords( value );
            value = service( PROP_CONTENT, ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh makes sure pContent is not null before getText is called on it, and
            // brings it up to date with the resource, so the comparison below is made against
            // current data.
            refresh( PROP_CONTENT, true );
            
            // If the normalized new text already matches the stored text, the method ends with no
            // write and no event.
            if( ! equal( this.pContent.getText( false ), value ) )
            {
                // The write goes to the resource binding, not to the field; the field only changes
                // when the refresh below reads it back.
                resource().binding( PROP_CONTENT ).write( value );
                
                // This refresh is not forced, because pContent is already built. It re-reads the
                // binding and broadcasts content, validation or enablement events as they apply.
                refresh( PROP_CONTENT, false );
            }
        }
    }
    
    /**
     * The typed setter turns a Function into text with the serialization service, then reuses the
     * text path, so there is one place that writes. A null Function passes straight through as
     * null text and clears the property.
     */
    public void setContent( final Function value ) 
    { 
        setContent( value == null ? (String) null : service( PROP_CONTENT, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the content source type Value, built by a forced refresh on the first call.
     */
    public Value<HtmlContentSourceType> getContentSourceType()
    {
        synchronized( root() )
        {
            if( this.pContentSourceType == null )
            {
                refresh( PROP_CONTENT_SOURCE_TYPE, true );
            }
            
            return this.pContentSourceType;
        }
    }
    
    /**
     * Works in the same order as setContent(String): empty becomes null, keywords are decoded, the
     * text is normalized, the field is refreshed, and the resource is written only when the text
     * differs. For example, if the stored text already equals the normalized argument, nothing is
     * written.
     */
    public void setContentSourceType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CONTENT_SOURCE_TYPE.decodeKeywords( value );
            value = service( PROP_CONTENT_SOURCE_TYPE, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh builds pContentSourceType if needed, so getText below never runs
            // on a null field.
            refresh( PROP_CONTENT_SOURCE_TYPE, true );
            
            if( ! equal( this.pContentSourceType.getText( false ), value ) )
            {
                resource().binding( PROP_CONTENT_SOURCE_TYPE ).write( value );
                
                refresh( PROP_CONTENT_SOURCE_TYPE, false );
            }
        }
    }
    
    /**
     * Encodes the enum constant to its text form through the serialization service, then hands it
     * to the text setter; null clears the property.
     */
    public void setContentSourceType( final HtmlContentSourceType value ) 
    { 
        setContentSourceType( value == null ? (String) null : service( PROP_CONTENT_SOURCE_TYPE, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the content URL Value, loading it on first access with a forced refresh.
     */
    public Value<Function> getContentUrl()
    {
        synchronized( root() )
        {
            if( this.pContentUrl == null )
            {
                refresh( PROP_CONTENT_URL, true );
            }
            
            return this.pContentUrl;
        }
    }
    
    /**
     * Text setter for the content URL. Normalization and the compare-before-write step keep an
     * unchanged URL from reaching the resource.
     */
    public void setContentUrl( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CONTENT_URL.decodeKeywords( value );
            value = service( PROP_CONTENT_URL, ValueNormalizationService.class ).normalize( value );
            
            // The refresh must come before the comparison, both so pContentUrl exists and so it
            // reflects changes made to the resource by other means.
            refresh( PROP_CONTENT_URL, true );
            
            if( ! equal( this.pContentUrl.getText( false ), value ) )
            {
                resource().binding( PROP_CONTENT_URL ).write( value );
                
                refresh( PROP_CONTENT_URL, false );
            }
        }
    }
    
    /**
     * A Function is encoded to text by the serialization service; passing null clears the URL
     * through the text path.
     */
    public void setContentUrl( final Function value ) 
    { 
        setContentUrl( value == null ? (String) null : service( PROP_CONTENT_URL, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the documentation handle and creates it on first access. Like the lists, the handle
     * is built once and refreshed in place afterwards.
     */
    public ModelElementHandle<ISapphireDocumentation> getDocumentation() 
    {
        synchronized( root() )
        {
            if( this.pDocumentation == null )
            {
                refresh( PROP_DOCUMENTATION, true );
            }
            
            return this.pDocumentation;
        }
    }
    
    /**
     * Returns the fragment Value, loaded lazily by a forced refresh.
     */
    public Value<Boolean> getFragment()
    {
        synchronized( root() )
        {
            if( this.pFragment == null )
            {
                refresh( PROP_FRAGMENT, true );
            }
            
            return this.pFragment;
        }
    }
    
    /**
     * Text setter for the fragment flag. Text that does not name a boolean is still written as
     * given; the setter checks only whether the text has changed.
     */
    public void setFragment( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_FRAGMENT.decodeKeywords( value );
            value = service( PROP_FRAGMENT, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_FRAGMENT, true );
            
            // The comparison is on text, not parsed booleans, so two spellings that normalize to
            // different strings count as a change.
            if( ! equal( this.pFragment.getText( false ), value ) )
            {
                resource().binding( PROP_FRAGMENT ).write( value );
                
                refresh( PROP_FRAGMENT, false );
            }
        }
    }
    
    /**
     * For example, setFragment(Boolean.TRUE) encodes the Boolean through the serialization service
     * and passes the resulting text to setFragment(String).
     */
    public void setFragment( final Boolean value ) 
    { 
        setFragment( value == null ? (String) null : service( PROP_FRAGMENT, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the height Value, loading it lazily on first access.
     */
    public Value<Integer> getHeight()
    {
        synchronized( root() )
        {
            if( this.pHeight == null )
            {
                refresh( PROP_HEIGHT, true );
            }
            
            return this.pHeight;
        }
    }
    
    /**
     * Text setter for height. An empty string clears the value, the same as null. Any other text
     * is normalized and written if it differs from what is stored.
     */
    public void setHeight( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_HEIGHT.decodeKeywords( value );
            value = service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_HEIGHT, true );
            
            // For example, if the stored text is "10" and the caller passes "10", the texts are
            // equal and nothing is written or broadcast.
            if( ! equal( this.pHeight.getText( false ), value ) )
            {
                resource().binding( PROP_HEIGHT ).write( value );
                
                refresh( PROP_HEIGHT, false );
            }
        }
    }
    
    /**
     * Encodes an Integer to text; for example, setHeight((Integer) null) becomes
     * setHeight((String) null) and clears the value.
     */
    public void setHeight( final Integer value ) 
    { 
        setHeight( value == null ? (String) null : service( PROP_HEIGHT, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the hints list and builds it on the first call. The getHint methods further down
     * reach hints through this element.
     */
    public ModelElementList<ISapphireHint> getHints() 
    { 
        synchronized( root() )
        {
            if( this.pHints == null )
            {
                refresh( PROP_HINTS, true );
            }
            
            return this.pHints;
        }
    }
    
    /**
     * Returns the id Value, loading it with a forced refresh on first access.
     */
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.pId == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.pId;
        }
    }
    
    /**
     * Text setter for id. There is no typed overload, because the property's type is String, so
     * write calls this method directly.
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
            
            // The write below is skipped when the normalized id equals the current one, so
            // repeated identical sets cause no resource traffic.
            if( ! equal( this.pId.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Returns the listeners list, built on first access and kept afterwards.
     */
    public ModelElementList<ISapphirePartListenerDef> getListeners() 
    { 
        synchronized( root() )
        {
            if( this.pListeners == null )
            {
                refresh( PROP_LISTENERS, true );
            }
            
            return this.pListeners;
        }
    }
    
    /**
     * Returns the scale vertically Value, loaded lazily by a forced refresh.
     */
    public Value<Boolean> getScaleVertically()
    {
        synchronized( root() )
        {
            if( this.pScaleVertically == null )
            {
                refresh( PROP_SCALE_VERTICALLY, true );
            }
            
            return this.pScaleVertically;
        }
    }
    
    /**
     * Text setter for the scale vertically flag, following the same steps and write-only-on-change
     * rule as the other value setters.
     */
    public void setScaleVertically( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SCALE_VERTICALLY.decodeKeywords( value );
            value = service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( value );
            
            // Forced so the field exists before getText is called on it.
            refresh( PROP_SCALE_VERTICALLY, true );
            
            if( ! equal( this.pScaleVertically.getText( false ), value ) )
            {
                resource().binding( PROP_SCALE_VERTICALLY ).write( value );
                
                refresh( PROP_SCALE_VERTICALLY, false );
            }
        }
    }
    
    /**
     * Encodes a Boolean to text and defers to the text setter; null clears the flag.
     */
    public void setScaleVertically( final Boolean value ) 
    { 
        setScaleVertically( value == null ? (String) null : service( PROP_SCALE_VERTICALLY, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the services list, built once on first access.
     */
    public ModelElementList<ServiceDef> getServices() 
    { 
        synchronized( root() )
        {
            if( this.pServices == null )
            {
                refresh( PROP_SERVICES, true );
            }
            
            return this.pServices;
        }
    }
    
    /**
     * Returns the show border Value, loaded lazily on first access.
     */
    public Value<Boolean> getShowBorder()
    {
        synchronized( root() )
        {
            if( this.pShowBorder == null )
            {
                refresh( PROP_SHOW_BORDER, true );
            }
            
            return this.pShowBorder;
        }
    }
    
    /**
     * Text setter for the show border flag. Empty input clears it; otherwise the normalized text
     * is written only if it differs from the stored text.
     */
    public void setShowBorder( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SHOW_BORDER.decodeKeywords( value );
            value = service( PROP_SHOW_BORDER, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_SHOW_BORDER, true );
            
            // The comparison uses the freshly refreshed pShowBorder, so a resource change made
            // since the last read is taken into account.
            if( ! equal( this.pShowBorder.getText( false ), value ) )
            {
                resource().binding( PROP_SHOW_BORDER ).write( value );
                
                refresh( PROP_SHOW_BORDER, false );
            }
        }
    }
    
    /**
     * A Boolean is encoded through the serialization service; null goes through as null text.
     */
    public void setShowBorder( final Boolean value ) 
    { 
        setShowBorder( value == null ? (String) null : service( PROP_SHOW_BORDER, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the style Value, built by a forced refresh on the first call.
     */
    public Value<String> getStyle()
    {
        synchronized( root() )
        {
            if( this.pStyle == null )
            {
                refresh( PROP_STYLE, true );
            }
            
            return this.pStyle;
        }
    }
    
    /**
     * Text setter for style. There is no typed overload, so write casts its argument to String
     * before calling it.
     */
    public void setStyle( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_STYLE.decodeKeywords( value );
            value = service( PROP_STYLE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_STYLE, true );
            
            // Writing happens only on a text change; the non-forced refresh after the write
            // re-reads the binding and broadcasts any events.
            if( ! equal( this.pStyle.getText( false ), value ) )
            {
                resource().binding( PROP_STYLE ).write( value );
                
                refresh( PROP_STYLE, false );
            }
        }
    }
    
    /**
     * Looks up a hint by key through SapphirePartDefMethods while holding the root lock, so the
     * hints are not changed by another thread during the lookup.
     */
    public String getHint( final String key ) 
    { 
        synchronized( root() ) 
        { 
            return SapphirePartDefMethods.getHint( this, key ); 
        } 
    }
    
    /**
     * Overload that passes a String default to SapphirePartDefMethods, under the same root lock.
     */
    public String getHint( final String key, final String defaultValue ) 
    { 
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, defaultValue ); 
        }
    }
    
    /**
     * Boolean overload that delegates under the root lock with the given default.
     */
    public boolean getHint( final String key, final boolean defaultValue ) 
    { 
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, defaultValue ); 
        }
    }
    
    /**
     * Int overload that delegates under the root lock with the given default.
     */
    public int getHint( final String key, final int defaultValue ) 
    { 
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, defaultValue ); 
        }
    }
    
    /**
     * Loads or reloads one property from the resource and broadcasts what changed. With force
     * false, a property never accessed stays null and nothing happens. With force true, it is
     * created and an initialization event is sent. An existing property is always refreshed,
     * whatever force is.
     */
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Refining first gives the form of the property used for this element, so the identity
            // checks against the PROP_ constants below match. A property that matches no branch is
            // ignored.
            property = property.refine( this );
            
            // List branch: the list is created once, bound to the resource through a
            // ListBindingImpl, and from then on refreshed in place.
            if( property == PROP_ACTIONS )
            {
                if( this.pActions == null )
                {
                    // Without force a null list is left alone. This is how a non-forced refresh
                    // avoids loading unused properties.
                    if( force )
                    {
                        // The list must exist before init binds it; the enablement refresh and
                        // initialization event follow once the list holds its loaded children.
                        this.pActions = new ModelElementList<ActionDef>( this, PROP_ACTIONS );
                        ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.pActions.init( binding );
                        // The enablement result is not used here, because the initialization event
                        // already stands for the new state.
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    // Enablement is recomputed before the list reloads, so the result reflects the
                    // state before this refresh's own list events are broadcast.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    // The returned flag says whether the list refresh itself notified listeners.
                    final boolean notified = this.pActions.refresh();
                    
                    // An enablement event is sent only when the list did not notify and enablement
                    // changed; for example, an unchanged list whose enablement went from true to
                    // false broadcasts exactly one enablement event.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                // Same list pattern as actions: create and bind on force, otherwise refresh in
                // place.
                if( this.pActionHandlers == null )
                {
                    if( force )
                    {
                        this.pActionHandlers = new ModelElementList<ActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.pActionHandlers.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLERS ) );
                    }
                }
                else
                {
                    // Enablement first, then the list reload, then an enablement event only if the
                    // reload stayed silent.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    final boolean notified = this.pActionHandlers.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                // List pattern for action handler factories, with identical ordering and event
                // rules.
                if( this.pActionHandlerFactories == null )
                {
                    if( force )
                    {
                        this.pActionHandlerFactories = new ModelElementList<ActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.pActionHandlerFactories.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FACTORIES ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    final boolean notified = this.pActionHandlerFactories.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                // List pattern for action handler filters, with identical ordering and event
                // rules.
                if( this.pActionHandlerFilters == null )
                {
                    if( force )
                    {
                        this.pActionHandlerFilters = new ModelElementList<ActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.pActionHandlerFilters.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FILTERS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    final boolean notified = this.pActionHandlerFilters.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_CONTENT )
            {
                // Value branch: runs when the field already exists or the caller forces it, and
                // builds a new Value every time it runs.
                if( this.pContent != null || force )
                {
                    // The previous instance is kept so the new one can be compared with it and, if
                    // equal, swapped back.
                    final Value<Function> oldValue = this.pContent;
                    
                    // The raw text comes from the resource binding on every refresh; nothing is
                    // cached between refreshes.
                    final String val = resource().binding( PROP_CONTENT ).read();
                    // encodeKeywords and normalize are the reverse of the decodeKeywords and
                    // normalize steps in setContent, so stored text and set text end up in the
                    // same form.
                    this.pContent = new Value<Function>( this, PROP_CONTENT, service( PROP_CONTENT, ValueNormalizationService.class ).normalize( PROP_CONTENT.encodeKeywords( val ) ) );
                    // init runs before enablement is computed and before any comparison, so the
                    // new Value is ready by the time its validation is read.
                    this.pContent.init();
                    
                    // Enablement is refreshed whether or not the content changed, and its result
                    // is broadcast on its own further down.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT );
                    
                    // A null old value means this is the first load, so only an initialization
                    // event is sent and no comparison is made.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTENT ) );
                    }
                    else
                    {
                        // When the new Value equals the old one, the old instance is put back, so
                        // code holding the earlier reference still holds the current field object.
                        if( this.pContent.equals( oldValue ) )
                        {
                            this.pContent = oldValue;
                        }
                        else
                        {
                            // There can be identity change without there be change in content.
                            
                            if( ! equal( this.pContent.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pContent.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                // A content event fires if either the stored text or the default
                                // text differs. For example, a changed default with the same
                                // stored text still broadcasts.
                                broadcast( new PropertyContentEvent( this, PROP_CONTENT ) );
                            }
                            
                            // Validation is compared separately, so a Value can report a
                            // validation change with no content event, or the reverse.
                            if( ! this.pContent.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_CONTENT, oldValue.validation(), this.pContent.validation() ) );
                            }
                        }
                        
                        // This check sits outside the equality branch, so an enablement change is
                        // broadcast even when the Value itself was found equal and reused.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CONTENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_CONTENT_SOURCE_TYPE )
            {
                // Content source type follows the same value pattern: build from the binding, keep
                // the old instance if equal, otherwise compare text, default text and validation.
                if( this.pContentSourceType != null || force )
                {
                    final Value<HtmlContentSourceType> oldValue = this.pContentSourceType;
                    
                    final String val = resource().binding( PROP_CONTENT_SOURCE_TYPE ).read();
                    this.pContentSourceType = new Value<HtmlContentSourceType>( this, PROP_CONTENT_SOURCE_TYPE, service( PROP_CONTENT_SOURCE_TYPE, ValueNormalizationService.class ).normalize( PROP_CONTENT_SOURCE_TYPE.encodeKeywords( val ) ) );
                    this.pContentSourceType.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT_SOURCE_TYPE );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTENT_SOURCE_TYPE ) );
                    }
                    else
                    {
                        // Restoring oldValue here keeps the reference returned earlier by
                        // getContentSourceType the same one held in the field.
                        if( this.pContentSourceType.equals( oldValue ) )
                        {
                            this.pContentSourceType = oldValue;
                        }
                        else
                        {
                            // There can be identity change without there be change in content.
                            
                            if( ! equal( this.pContentSourceType.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pContentSourceType.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_CONTENT_SOURCE_TYPE ) );
                            }
                            
                            if( ! this.pContentSourceType.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_CONTENT_SOURCE_TYPE, oldValue.validation(), this.pContentSourceType.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CONTENT_SOURCE_TYPE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_CONTENT_URL )
            {
                // Content URL follows the same value pattern, with its own binding and
                // normalization service.
                if( this.pContentUrl != null || force )
                {
                    final Value<Function> oldValue = this.pContentUrl;
                    
                    final String val = resource().binding( PROP_CONTENT_URL ).read();
                    this.pContentUrl = new Value<Function>( this, PROP_CONTENT_URL, service( PROP_CONTENT_URL, ValueNormalizationService.class ).normalize( PROP_CONTENT_URL.encodeKeywords( val ) ) );
                    this.pContentUrl.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT_URL );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTENT_URL ) );
                    }
                    else
                    {
                        // Equal result: keep the old instance, so no content or validation event
                        // is broadcast.
                        if( this.pContentUrl.equals( oldValue ) )
                        {
                            this.pContentUrl = oldValue;
                        }
                        else
                        {
                            // There can be identity change without there be change in content.
                            
                            if( ! equal( this.pContentUrl.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pContentUrl.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_CONTENT_URL ) );
                            }
                            
                            if( ! this.pContentUrl.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_CONTENT_URL, oldValue.validation(), this.pContentUrl.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CONTENT_URL, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                // The documentation handle is created once under force and then refreshed in
                // place, like the lists, except that init takes no binding.
                if( this.pDocumentation == null )
                {
                    if( force )
                    {
                        this.pDocumentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.pDocumentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                        broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    // As with the lists, the handle's refresh reports whether it notified, and an
                    // enablement event is sent only when it did not.
                    final boolean notified = this.pDocumentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_DOCUMENTATION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_FRAGMENT )
            {
                // Fragment value branch: it is rebuilt whenever it is loaded or forced, and the
                // old instance is kept when the two are equal.
                if( this.pFragment != null || force )
                {
                    final Value<Boolean> oldValue = this.pFragment;
                    
                    final String val = resource().binding( PROP_FRAGMENT ).read();
                    this.pFragment = new Value<Boolean>( this, PROP_FRAGMENT, service( PROP_FRAGMENT, ValueNormalizationService.class ).normalize( PROP_FRAGMENT.encodeKeywords( val ) ) );
                    this.pFragment.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_FRAGMENT );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_FRAGMENT ) );
                    }
                    else
                    {
                        // If the rebuilt Value equals the old one, the old instance is restored
                        // and no content or validation event fires.
                        if( this.pFragment.equals( oldValue ) )
                        {
                            this.pFragment = oldValue;
                        }
                        else
                        {
                            // There can be identity change without there be change in content.
                            
                            if( ! equal( this.pFragment.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pFragment.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_FRAGMENT ) );
                            }
                            
                            if( ! this.pFragment.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_FRAGMENT, oldValue.validation(), this.pFragment.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_FRAGMENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_HEIGHT )
            {
                // Height value branch, following the same read, normalize, compare and broadcast
                // steps.
                if( this.pHeight != null || force )
                {
                    final Value<Integer> oldValue = this.pHeight;
                    
                    final String val = resource().binding( PROP_HEIGHT ).read();
                    this.pHeight = new Value<Integer>( this, PROP_HEIGHT, service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( PROP_HEIGHT.encodeKeywords( val ) ) );
                    this.pHeight.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HEIGHT );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_HEIGHT ) );
                    }
                    else
                    {
                        // For example, if the binding still reads the same height text and the new
                        // Value equals the old, the old instance stays in place.
                        if( this.pHeight.equals( oldValue ) )
                        {
                            this.pHeight = oldValue;
                        }
                        else
                        {
                            // There can be identity change without there be change in content.
                            
                            if( ! equal( this.pHeight.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pHeight.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_HEIGHT ) );
                            }
                            
                            if( ! this.pHeight.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_HEIGHT, oldValue.validation(), this.pHeight.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_HEIGHT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Hints list branch: created and bound under force, otherwise refreshed in place.
                if( this.pHints == null )
                {
                    if( force )
                    {
                        this.pHints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                        ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.pHints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                        broadcast( new PropertyInitializationEvent( this, PROP_HINTS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    final boolean notified = this.pHints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id value branch, with the same sequence as the other value properties.
                if( this.pId != null || force )
                {
                    final Value<String> oldValue = this.pId;
                    
                    final String val = resource().binding( PROP_ID ).read();
                    this.pId = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.pId.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // Equal Values keep the old instance, so callers comparing Values by
                        // reference see no change.
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
                            // There can be identity change without there be change in content.
                            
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
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // Listeners list branch, following the list pattern.
                if( this.pListeners == null )
                {
                    if( force )
                    {
                        this.pListeners = new ModelElementList<ISapphirePartListenerDef>( this, PROP_LISTENERS );
                        ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.pListeners.init( binding );
                        refreshPropertyEnablement( PROP_LISTENERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_LISTENERS ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    final boolean notified = this.pListeners.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_LISTENERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_SCALE_VERTICALLY )
            {
                // Scale vertically value branch, following the value pattern.
                if( this.pScaleVertically != null || force )
                {
                    final Value<Boolean> oldValue = this.pScaleVertically;
                    
                    final String val = resource().binding( PROP_SCALE_VERTICALLY ).read();
                    this.pScaleVertically = new Value<Boolean>( this, PROP_SCALE_VERTICALLY, service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCALE_VERTICALLY.encodeKeywords( val ) ) );
                    this.pScaleVertically.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCALE_VERTICALLY );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SCALE_VERTICALLY ) );
                    }
                    else
                    {
                        if( this.pScaleVertically.equals( oldValue ) )
                        {
                            this.pScaleVertically = oldValue;
                        }
                        else
                        {
                            // There can be identity change without there be change in content.
                            
                            if( ! equal( this.pScaleVertically.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pScaleVertically.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SCALE_VERTICALLY ) );
                            }
                            
                            if( ! this.pScaleVertically.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SCALE_VERTICALLY, oldValue.validation(), this.pScaleVertically.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SCALE_VERTICALLY, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_SERVICES )
            {
                // Services list branch, following the list pattern.
                if( this.pServices == null )
                {
                    if( force )
                    {
                        this.pServices = new ModelElementList<ServiceDef>( this, PROP_SERVICES );
                        ListBindingImpl binding = resource().binding( PROP_SERVICES );
                        this.pServices.init( binding );
                        refreshPropertyEnablement( PROP_SERVICES );
                        broadcast( new PropertyInitializationEvent( this, PROP_SERVICES ) );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICES );
                    final boolean notified = this.pServices.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_SERVICES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_SHOW_BORDER )
            {
                // Show border value branch, following the value pattern.
                if( this.pShowBorder != null || force )
                {
                    final Value<Boolean> oldValue = this.pShowBorder;
                    
                    final String val = resource().binding( PROP_SHOW_BORDER ).read();
                    this.pShowBorder = new Value<Boolean>( this, PROP_SHOW_BORDER, service( PROP_SHOW_BORDER, ValueNormalizationService.class ).normalize( PROP_SHOW_BORDER.encodeKeywords( val ) ) );
                    this.pShowBorder.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SHOW_BORDER );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SHOW_BORDER ) );
                    }
                    else
                    {
                        if( this.pShowBorder.equals( oldValue ) )
                        {
                            this.pShowBorder = oldValue;
                        }
                        else
                        {
                            // There can be identity change without there be change in content.
                            
                            if( ! equal( this.pShowBorder.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pShowBorder.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SHOW_BORDER ) );
                            }
                            
                            if( ! this.pShowBorder.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SHOW_BORDER, oldValue.validation(), this.pShowBorder.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SHOW_BORDER, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_STYLE )
            {
                // Style value branch, the last one. A property that matches none of these branches
                // passes through with no effect.
                if( this.pStyle != null || force )
                {
                    final Value<String> oldValue = this.pStyle;
                    
                    final String val = resource().binding( PROP_STYLE ).read();
                    this.pStyle = new Value<String>( this, PROP_STYLE, service( PROP_STYLE, ValueNormalizationService.class ).normalize( PROP_STYLE.encodeKeywords( val ) ) );
                    this.pStyle.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_STYLE );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_STYLE ) );
                    }
                    else
                    {
                        if( this.pStyle.equals( oldValue ) )
                        {
                            this.pStyle = oldValue;
                        }
                        else
                        {
                            // There can be identity change without there be change in content.
                            
                            if( ! equal( this.pStyle.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pStyle.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_STYLE ) );
                            }
                            
                            if( ! this.pStyle.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_STYLE, oldValue.validation(), this.pStyle.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_STYLE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read by property: returns the same object the matching getter returns, so reading
     * through here also triggers lazy loading.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refined before the identity checks, the same way as in refreshProperty, so a property
        // passed in its unrefined form still maps to the right getter.
        property = property.refine( this );
        
        if( property == PROP_ACTIONS )
        {
            return getActions();
        }
        
        if( property == PROP_ACTION_HANDLERS )
        {
            return getActionHandlers();
        }
        
        if( property == PROP_ACTION_HANDLER_FACTORIES )
        {
            return getActionHandlerFactories();
        }
        
        if( property == PROP_ACTION_HANDLER_FILTERS )
        {
            return getActionHandlerFilters();
        }
        
        if( property == PROP_CONTENT )
        {
            return getContent();
        }
        
        if( property == PROP_CONTENT_SOURCE_TYPE )
        {
            return getContentSourceType();
        }
        
        if( property == PROP_CONTENT_URL )
        {
            return getContentUrl();
        }
        
        if( property == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        
        if( property == PROP_FRAGMENT )
        {
            return getFragment();
        }
        
        if( property == PROP_HEIGHT )
        {
            return getHeight();
        }
        
        if( property == PROP_HINTS )
        {
            return getHints();
        }
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        
        if( property == PROP_SCALE_VERTICALLY )
        {
            return getScaleVertically();
        }
        
        if( property == PROP_SERVICES )
        {
            return getServices();
        }
        
        if( property == PROP_SHOW_BORDER )
        {
            return getShowBorder();
        }
        
        if( property == PROP_STYLE )
        {
            return getStyle();
        }
        
        // Properties not declared here go to the superclass read.
        return super.read( property );
    }

    /**
     * Generic write for value properties. For typed properties, a String argument takes the text
     * setter and anything else, null included, takes the typed setter after a cast. A value of the
     * wrong type fails at the cast with a ClassCastException.
     */
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        // Refined for the same identity checks as in read; the cast back to ValueProperty assumes
        // refining keeps the kind of property.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONTENT )
        {
            // null is not an instance of String, so write(PROP_CONTENT, null) takes this branch;
            // setContent((Function) null) then clears the content through the text path.
            if( ! ( value instanceof String ) )
            {
                setContent( (Function) value );
            }
            else
            {
                setContent( (String) value );
            }
            
            // Each branch returns at once, so a matched property never also reaches super.write.
            return;
        }
        
        if( property == PROP_CONTENT_SOURCE_TYPE )
        {
            if( ! ( value instanceof String ) )
            {
                setContentSourceType( (HtmlContentSourceType) value );
            }
            else
            {
                setContentSourceType( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_CONTENT_URL )
        {
            if( ! ( value instanceof String ) )
            {
                setContentUrl( (Function) value );
            }
            else
            {
                setContentUrl( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_FRAGMENT )
        {
            if( ! ( value instanceof String ) )
            {
                setFragment( (Boolean) value );
            }
            else
            {
                setFragment( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_HEIGHT )
        {
            if( ! ( value instanceof String ) )
            {
                // For example, write(PROP_HEIGHT, 12) goes to setHeight(Integer), while
                // write(PROP_HEIGHT, "12") goes straight to setHeight(String).
                setHeight( (Integer) value );
            }
            else
            {
                setHeight( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_ID )
        {
            // Id has only a text setter, so the value is cast to String directly; passing null
            // clears it.
            setId( (String) value );
            
            return;
        }
        
        if( property == PROP_SCALE_VERTICALLY )
        {
            if( ! ( value instanceof String ) )
            {
                setScaleVertically( (Boolean) value );
            }
            else
            {
                setScaleVertically( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_SHOW_BORDER )
        {
            if( ! ( value instanceof String ) )
            {
                setShowBorder( (Boolean) value );
            }
            else
            {
                setShowBorder( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_STYLE )
        {
            // Style also has only a text setter, so the value is cast to String.
            setStyle( (String) value );
            
            return;
        }
        
        // Value properties not declared here are handed to the superclass write.
        super.write( property, value );
    }
    
}
