/*
 * Implements a page-book key mapping model element with thirteen properties: eight child lists,
 * one single-child handle and four text values. All of them are built lazily from a Resource and
 * kept in step with it. Each getter creates its backing field on first use by forcing a refresh,
 * and relies on that refresh reaching refreshProperty, the only place the fields are assigned.
 * Setters normalize their input, force the current value to load, and write to the resource
 * binding only when the text differs, then refresh again so listeners hear about the change. The
 * generic read and write methods route by property to those getters and setters, disposeProperties
 * tears down the children of whatever lists and handle were created, and every path that touches
 * the fields locks on the object returned by root().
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
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.def.ActionDef;
import org.eclipse.sapphire.ui.def.ActionHandlerDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.FormPartDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.PageBookKeyMapping;
import org.eclipse.sapphire.ui.def.ServiceDef;

/**
 * TYPE, handed to the base class by both constructors, ties each instance to the
 * PageBookKeyMapping model type whose PROP_ constants the methods below compare against.
 */
public final class PageBookKeyMappingImpl

    extends ModelElement
    implements PageBookKeyMapping
    
{
    /**
     * Every property field stays null until its first forced refresh; null means the property was
     * never read, and the getters, refreshProperty and disposeProperties all test for null rather
     * than for emptiness.
     */
    private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
    private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
    private ModelElementList<ActionHandlerDef> pActionHandlers;
    private ModelElementList<ActionDef> pActions;
    /**
     * The content list holds FormPartDef children and is handled exactly like the action lists:
     * created once, then refreshed in place.
     */
    private ModelElementList<FormPartDef> pContent;
    /**
     * Documentation is a single optional child held through a handle rather than a list, so it is
     * created with init() and no list binding, and disposal asks the handle for its element
     * instead of iterating.
     */
    private ModelElementHandle<ISapphireDocumentation> pDocumentation;
    private ModelElementList<ISapphireHint> pHints;
    /**
     * The four Value fields hold snapshots that refreshProperty replaces with new instances
     * whenever the stored text is reread, unless the new snapshot equals the old one.
     */
    private Value<String> pId;
    private Value<String> pKey;
    private ModelElementList<ISapphirePartListenerDef> pListeners;
    private Value<Boolean> pScaleVertically;
    private ModelElementList<ServiceDef> pServices;
    private Value<String> pStyle;
    
    /**
     * Builds an element nested under a parent particle in the given property, sharing the resource
     * passed in.
     */
    public PageBookKeyMappingImpl( final IModelParticle parent,
                                     final ModelProperty property,
                                     final Resource resource )
    {
        super( TYPE, parent, property, resource );
    }
    
    /**
     * Builds a top-level element with no parent and no owning property, backed directly by the
     * resource.
     */
    public PageBookKeyMappingImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the actions list, creating it on the first call; later calls return the same
     * instance, since refreshProperty only refreshes an existing list in place and never replaces
     * it.
     */
    public ModelElementList<ActionDef> getActions()
    {
        // Locking on root() keeps the null check and the creation together, so two threads can't
        // each build a list for the same property.
        synchronized( root() )
        {
            if( this.pActions == null )
            {
                // Force must be true here: refreshProperty skips creation of a missing list when
                // force is false, and the field would then still be null on return.
                refresh( PROP_ACTIONS, true );
            }
            
            return this.pActions;
        }
    }


    /**
     * Disposes only the child elements this instance has materialized; value properties are
     * skipped because they hold text, not elements, and the fields themselves are not reset to
     * null.
     */
    @Override
    protected void disposeProperties()
    {
        // A null list was never read, so it has no children to dispose and is not built just for
        // teardown.
        if ( this.pActions != null )
        {
            // Each entry is taken as an IModelElement and disposed one at a time; the same loop
            // shape repeats for every list below.
            for ( Iterator itr = this.pActions.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }
        
        if ( this.pActionHandlers != null )
        {
            for ( Iterator itr = this.pActionHandlers.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }
        
        if ( this.pActionHandlerFactories != null )
        {
            for ( Iterator itr = this.pActionHandlerFactories.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }
        
        if ( this.pActionHandlerFilters != null )
        {
            for ( Iterator itr = this.pActionHandlerFilters.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }
        
        if ( this.pContent != null )
        {
            for ( Iterator itr = this.pContent.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }
        
        // The documentation handle may exist with no element behind it, so the element is fetched
        // with false and disposed only when one comes back.
        if ( this.pDocumentation != null )
        {
            final IModelElement element = this.pDocumentation.element( false );

            if( element != null )
            {
                element.dispose();
            }
        }
        
        if ( this.pHints != null )
        {
            for ( Iterator itr = this.pHints.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }
        
        if ( this.pListeners != null )
        {
            for ( Iterator itr = this.pListeners.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }
        
        if ( this.pServices != null )
        {
            for ( Iterator itr = this.pServices.iterator(); itr.hasNext(); )
            {
                final IModelElement element = (IModelElement) itr.next();
                element.dispose();
            }
        }
    }
    
    /**
     * Same lazy pattern as getActions: the handler list is built by the first forced refresh and
     * reused afterwards.
     */
    public ModelElementList<ActionHandlerDef> getActionHandlers()
    {
        synchronized( root() )
        {
            if( this.pActionHandlers == null )
            {
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return this.pActionHandlers;
        }
    }
    
    /**
     * Lazily built list of handler factory definitions, following the same create-once rule as the
     * other lists.
     */
    public ModelElementList<ActionHandlerFactoryDef> getActionHandlerFactories()
    {
        synchronized( root() )
        {
            if( this.pActionHandlerFactories == null )
            {
                refresh( PROP_ACTION_HANDLER_FACTORIES, true );
            }
            
            return this.pActionHandlerFactories;
        }
    }
    
    /**
     * Lazily built list of handler filter definitions; the first call binds it to the resource,
     * later calls return that same list.
     */
    public ModelElementList<ActionHandlerFilterDef> getActionHandlerFilters()
    {
        synchronized( root() )
        {
            if( this.pActionHandlerFilters == null )
            {
                refresh( PROP_ACTION_HANDLER_FILTERS, true );
            }
            
            return this.pActionHandlerFilters;
        }
    }
    
    /**
     * Returns the content list of form part definitions, creating and binding it on first access.
     */
    public ModelElementList<FormPartDef> getContent()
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
     * Returns the handle, not the documentation element itself; the handle is created on first
     * call even when no documentation child exists.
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
     * Lazily built list of hint definitions; the getHint methods below read through this element,
     * so they depend on the same data.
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
     * Returns the current snapshot of the id; a later refresh may swap the field for a new Value,
     * so a caller keeping an old snapshot won't see later changes.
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
     * Stores new id text through the resource binding, skipping the write when nothing would
     * change; for instance, if decoding and normalization leave the input as "a" and the stored
     * text is already "a", nothing is written and no event fires.
     */
    public void setId( String id )
    {
        synchronized( root() )
        {
            // Empty text is treated as absent, so an empty string and null continue down the same
            // path from here on.
            if( id != null )
            {
                if ( id.equals( "" ) )
                {
                    id = null;
                }
            }
            
            // Keywords are decoded before normalization, so the text compared and written is the
            // decoded form; refreshProperty applies encodeKeywords to text read back from the
            // binding.
            id = PROP_ID.decodeKeywords( id );
            id = service( PROP_ID, ValueNormalizationService.class ).normalize( id );
            
            // Forcing a refresh first guarantees pId is non-null and reflects the resource as it
            // is now, so the comparison below never dereferences null and never compares against
            // stale text.
            refresh( PROP_ID, true );
            
            // Only the stored text, via getText(false), is compared, not the whole Value; equal
            // text means no write and no events.
            if( ! equal( this.pId.getText( false ), id ) )
            {
                // After writing, an unforced refresh rebuilds the snapshot from the binding and
                // broadcasts content, validation or enablement events for whatever changed.
                resource().binding( PROP_ID ).write( id );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Lazily built key value, created by a forced refresh on first access like the id.
     */
    public Value<String> getKey()
    {
        synchronized( root() )
        {
            if( this.pKey == null )
            {
                refresh( PROP_KEY, true );
            }
            
            return this.pKey;
        }
    }
    
    /**
     * Same steps as setId applied to the key: empty becomes null, the text is decoded and
     * normalized, the current value is loaded by force, and the binding is written only when the
     * raw text differs.
     */
    public void setKey( String key )
    {
        synchronized( root() )
        {
            if( key != null )
            {
                if ( key.equals( "" ) )
                {
                    key = null;
                }
            }
            
            key = PROP_KEY.decodeKeywords( key );
            key = service( PROP_KEY, ValueNormalizationService.class ).normalize( key );
            
            // Without this forced refresh pKey could still be null on a first call and the
            // comparison below would fail.
            refresh( PROP_KEY, true );
            
            if( ! equal( this.pKey.getText( false ), key ) )
            {
                resource().binding( PROP_KEY ).write( key );
                refresh( PROP_KEY, false );
            }
        }
    }
    
    /**
     * Lazily built list of part listener definitions, disposed along with the other lists in
     * disposeProperties.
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
     * Lazily built boolean-typed value; its text comes from the binding just as the string values
     * do.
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
     * Text form of the setter, used for string input and by the Boolean overload after encoding;
     * comparison and write both work on text, never on a Boolean.
     */
    public void setScaleVertically( String scaleVertically )
    {
        synchronized( root() )
        {
            if( scaleVertically != null )
            {
                if ( scaleVertically.equals( "" ) )
                {
                    scaleVertically = null;
                }
            }
            
            // Decoding and normalization run on the text exactly as in setId, so a Boolean encoded
            // by the overload goes through them too.
            scaleVertically = PROP_SCALE_VERTICALLY.decodeKeywords( scaleVertically );
            scaleVertically = service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( scaleVertically );
            
            refresh( PROP_SCALE_VERTICALLY, true );
            
            // Comparing text rather than parsed booleans means two spellings that parse to the
            // same boolean still count as different and trigger a write.
            if( ! equal( this.pScaleVertically.getText( false ), scaleVertically ) )
            {
                resource().binding( PROP_SCALE_VERTICALLY ).write( scaleVertically );
                refresh( PROP_SCALE_VERTICALLY, false );
            }
        }
    }
    
    /**
     * Boolean form: a non-null value is turned into text by the ValueSerializationMasterService
     * for this property and then follows the text path; null passes through as null, which then
     * joins the path an empty string takes.
     */
    public void setScaleVertically( final Boolean scaleVertically )
    {
        setScaleVertically( scaleVertically == null ? null : service( PROP_SCALE_VERTICALLY, ValueSerializationMasterService.class ).encode( scaleVertically ) );
    }
    
    /**
     * Lazily built list of service definitions, created and bound on first access.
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
     * Lazily built style value; like every value getter, the returned snapshot may be replaced by
     * a later refresh.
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
     * Same write-if-changed sequence as setId, applied to the style text.
     */
    public void setStyle( String style )
    {
        synchronized( root() )
        {
            if( style != null )
            {
                if ( style.equals( "" ) )
                {
                    style = null;
                }
            }
            
            style = PROP_STYLE.decodeKeywords( style );
            style = service( PROP_STYLE, ValueNormalizationService.class ).normalize( style );
            
            // The forced refresh ensures pStyle exists before its text is compared below.
            refresh( PROP_STYLE, true );
            
            if( ! equal( this.pStyle.getText( false ), style ) )
            {
                resource().binding( PROP_STYLE ).write( style );
                refresh( PROP_STYLE, false );
            }
        }
    }
    
    /**
     * Hint lookup is delegated to SapphirePartDefMethods with this element, under the root lock so
     * it doesn't interleave with other root-locked work on this model.
     */
    public String getHint( String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    /**
     * Variant with a String default; how the name and default are resolved is left to
     * SapphirePartDefMethods.
     */
    public String getHint( String name, String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Boolean variant with a default, delegated in the same way under the root lock.
     */
    public boolean getHint( String name, boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Integer variant with a default, delegated in the same way under the root lock.
     */
    public int getHint( String name, int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    
    /**
     * Central refresh dispatcher: list and handle properties are either built on a forced first
     * call or refreshed in place, while value properties reread their text from the binding and
     * rebuild the snapshot. With force false nothing is created, so refreshing a property that was
     * never read does nothing and broadcasts nothing. Initialization, content, validation and
     * enablement events each go out only when their part changed.
     */
    @Override
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // The identity comparisons below are made against the refined property; a property
            // matching no branch is left alone without any error.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                if( this.pActions == null )
                {
                    // Only a forced call creates the list; an unforced refresh of a list that was
                    // never read returns with nothing done.
                    if( force )
                    {
                        this.pActions = new ModelElementList<ActionDef>( this, PROP_ACTIONS );
                        // The list is bound to this property's resource binding before enablement
                        // is computed, so the initialization event that follows announces a fully
                        // set up list.
                        ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.pActions.init( binding );
                        // The enablement result is ignored on creation: the initialization event
                        // is the only event sent for a new property.
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list contents; an enablement event is
                    // broadcast here only when the list reports no change of its own and
                    // enablement did change.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean changed = this.pActions.refresh();
                    
                    if( ! changed && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                if( this.pActionHandlers == null )
                {
                    if( force )
                    {
                        // Same create-or-refresh pattern as the actions list, for the handler
                        // definitions.
                        this.pActionHandlers = new ModelElementList<ActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.pActionHandlers.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLERS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    final boolean changed = this.pActionHandlers.refresh();
                    
                    if( ! changed && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                if( this.pActionHandlerFactories == null )
                {
                    if( force )
                    {
                        // Same pattern again; each list keeps its own binding from
                        // resource().binding for its property.
                        this.pActionHandlerFactories = new ModelElementList<ActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.pActionHandlerFactories.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FACTORIES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    final boolean changed = this.pActionHandlerFactories.refresh();
                    
                    if( ! changed && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                if( this.pActionHandlerFilters == null )
                {
                    if( force )
                    {
                        // Filter definitions follow the same create, bind, enablement,
                        // initialization order.
                        this.pActionHandlerFilters = new ModelElementList<ActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.pActionHandlerFilters.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FILTERS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    final boolean changed = this.pActionHandlerFilters.refresh();
                    
                    if( ! changed && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_CONTENT )
            {
                if( this.pContent == null )
                {
                    if( force )
                    {
                        // Content list created with the same steps as the other lists.
                        this.pContent = new ModelElementList<FormPartDef>( this, PROP_CONTENT );
                        ListBindingImpl binding = resource().binding( PROP_CONTENT );
                        this.pContent.init( binding );
                        refreshPropertyEnablement( PROP_CONTENT );
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTENT ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT );
                    final boolean changed = this.pContent.refresh();
                    
                    if( ! changed && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_CONTENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.pDocumentation == null )
                {
                    if( force )
                    {
                        // Unlike the lists, the handle is initialized without a binding passed in
                        // here.
                        this.pDocumentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.pDocumentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                        broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    // As for the lists, an enablement event goes out only when the handle itself
                    // reports no change.
                    final boolean changed = this.pDocumentation.refresh();
                    
                    if( ! changed && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_DOCUMENTATION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                if( this.pHints == null )
                {
                    if( force )
                    {
                        // Hints list created with the same steps; getHint reads from the element,
                        // so it sees this list once built.
                        this.pHints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                        ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.pHints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                        broadcast( new PropertyInitializationEvent( this, PROP_HINTS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    final boolean changed = this.pHints.refresh();
                    
                    if( ! changed && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // An unread value is not built by an unforced refresh; forced calls always
                // rebuild, even when a snapshot already exists.
                if( this.pId == null && ! force )
                {
                    return;
                }
                
                // The previous snapshot is kept to decide which events to send and to be put back
                // if nothing changed.
                final Value<String> oldValue = this.pId;
                // The binding holds the decoded text the setter wrote; encodeKeywords is applied
                // before normalization, mirroring the decode-then-normalize order in setId.
                String val = resource().binding( PROP_ID ).read();
                this.pId = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                this.pId.init();
                // Enablement is refreshed after the new snapshot exists, and its result is used
                // only when an old snapshot existed.
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                
                // First build: only an initialization event is sent, whatever the enablement
                // result.
                if( oldValue == null )
                {
                    broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                }
                else
                {
                    // When the rebuilt value equals the old one, the old instance is put back so
                    // the field keeps its identity and no content or validation event fires.
                    if( this.pId.equals( oldValue ) )
                    {
                        this.pId = oldValue;
                    }
                    else
                    {
                        // A content event needs a change in the stored text or in the default
                        // text; for example, old text null with default "x" and new text null with
                        // default "y" still fires one.
                        if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) ||
                              ! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
                        {
                            broadcast( new PropertyContentEvent( this, PROP_ID ) );
                        }
                        
                        // Validation is compared separately, so a change in validation with
                        // identical text sends only a validation event carrying both the old and
                        // the new result.
                        if( ! this.pId.validation().equals( oldValue.validation() ) )
                        {
                            broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
                        }
                    }
                    
                    // Enablement is reported on its own, even when the old snapshot was put back.
                    if( enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_KEY )
            {
                // The key follows the same rebuild-and-compare logic as the id.
                if( this.pKey == null && ! force )
                {
                    return;
                }
                
                final Value<String> oldValue = this.pKey;
                String val = resource().binding( PROP_KEY ).read();
                // Read, encode, normalize and wrap, the same sequence the id uses.
                this.pKey = new Value<String>( this, PROP_KEY, service( PROP_KEY, ValueNormalizationService.class ).normalize( PROP_KEY.encodeKeywords( val ) ) );
                this.pKey.init();
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_KEY );
                
                if( oldValue == null )
                {
                    broadcast( new PropertyInitializationEvent( this, PROP_KEY ) );
                }
                else
                {
                    // Reinstating the equal old snapshot keeps pKey stable for callers that
                    // compare instances.
                    if( this.pKey.equals( oldValue ) )
                    {
                        this.pKey = oldValue;
                    }
                    else
                    {
                        if( ! equal( this.pKey.getText( false ), oldValue.getText( false ) ) ||
                              ! equal( this.pKey.getDefaultText(), oldValue.getDefaultText() ) )
                        {
                            broadcast( new PropertyContentEvent( this, PROP_KEY ) );
                        }
                        
                        if( ! this.pKey.validation().equals( oldValue.validation() ) )
                        {
                            broadcast( new PropertyValidationEvent( this, PROP_KEY, oldValue.validation(), this.pKey.validation() ) );
                        }
                    }
                    
                    if( enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_KEY, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    final boolean changed = this.pListeners.refresh();
                    
                    if( ! changed && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_LISTENERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_SCALE_VERTICALLY )
            {
                // The boolean value follows the same path; its text is read and normalized as a
                // string, and only the wrapping Value is typed Boolean.
                if( this.pScaleVertically == null && ! force )
                {
                    return;
                }
                
                final Value<Boolean> oldValue = this.pScaleVertically;
                String val = resource().binding( PROP_SCALE_VERTICALLY ).read();
                // Normalization works on the raw text, so a stored text that is not a boolean
                // literal still produces a snapshot here.
                this.pScaleVertically = new Value<Boolean>( this, PROP_SCALE_VERTICALLY, service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCALE_VERTICALLY.encodeKeywords( val ) ) );
                this.pScaleVertically.init();
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCALE_VERTICALLY );
                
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
            else if( property == PROP_SERVICES )
            {
                // Services list, created and refreshed with the same steps as the other lists.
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
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICES );
                    final boolean changed = this.pServices.refresh();
                    
                    if( ! changed && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_SERVICES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_STYLE )
            {
                // The style value follows the same rebuild-and-compare logic as the id.
                if( this.pStyle == null && ! force )
                {
                    return;
                }
                
                final Value<String> oldValue = this.pStyle;
                String val = resource().binding( PROP_STYLE ).read();
                this.pStyle = new Value<String>( this, PROP_STYLE, service( PROP_STYLE, ValueNormalizationService.class ).normalize( PROP_STYLE.encodeKeywords( val ) ) );
                this.pStyle.init();
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_STYLE );
                
                if( oldValue == null )
                {
                    broadcast( new PropertyInitializationEvent( this, PROP_STYLE ) );
                }
                else
                {
                    // An unchanged style keeps its old snapshot, so no content or validation event
                    // is sent.
                    if( this.pStyle.equals( oldValue ) )
                    {
                        this.pStyle = oldValue;
                    }
                    else
                    {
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
    
    
    /**
     * Generic read by property: the property is refined, then matched by identity to its getter,
     * so any read creates the property lazily just as calling the getter would. This method takes
     * no lock itself; each getter takes the root lock on its own.
     */
    @Override
    public Object read( ModelProperty property )
    {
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
        
        if( property == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        
        if( property == PROP_HINTS )
        {
            return getHints();
        }
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_KEY )
        {
            return getKey();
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
        
        if( property == PROP_STYLE )
        {
            return getStyle();
        }
        
        // Properties not declared by this type fall through to the base class.
        return super.read( property );
    }
    
    
    /**
     * Generic write for the four value properties; the value is cast to String and handed to the
     * matching setter, which does its own normalization and change check.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        
        if( property == PROP_KEY )
        {
            setKey( (String) value );
            return;
        }
        
        if( property == PROP_SCALE_VERTICALLY )
        {
            // Any value that isn't a String takes the Boolean path: Boolean.TRUE is encoded by the
            // serialization service, and null also lands here, since null is not an instance of
            // String, and becomes null text.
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
        
        if( property == PROP_STYLE )
        {
            setStyle( (String) value );
            return;
        }
        
        // Properties not handled here are passed on to the base class.
        super.write( property, value );
    }
    
}
