/*
 * Backs a form definition with a generated model element whose twelve properties are created
 * lazily and kept in step with an underlying Resource. Each getter takes the lock from root() and,
 * on first access, calls refresh with forceInitialization true. That reaches refreshProperty, the
 * only place the private fields are assigned. Setters clean and normalize the text and write it to
 * the resource binding only when it differs, then refresh again so listeners get content,
 * validation or enablement events. read and write dispatch generic property access to these typed
 * accessors, and disposeProperties releases the child elements that have been loaded.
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
import org.eclipse.sapphire.ui.def.FormDef;
import org.eclipse.sapphire.ui.def.FormPartDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ServiceDef;

/**
 * Every public accessor and refreshProperty lock the object from root(), so reads, writes and
 * refreshes on this element are serialized with each other. The PROP_ constants and TYPE are used
 * unqualified and are not declared here, so they come from a supertype. Property comparisons
 * throughout use identity (==) after refine(this).
 */
public final class FormDefImpl extends ModelElement implements FormDef
{
    /**
     * Each property field stays null until the property is first read or refreshed with
     * forceInitialization. refreshProperty is the only writer, and disposeProperties treats null
     * as never loaded.
     */
    private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
    private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
    private ModelElementList<ActionHandlerDef> pActionHandlers;
    private ModelElementList<ActionDef> pActions;
    private ModelElementList<FormPartDef> pContent;
    /**
     * Single-element slot rather than a list. It is created with a plain init() instead of a list
     * binding, and disposal reaches its element through element(false).
     */
    private ModelElementHandle<ISapphireDocumentation> pDocumentation;
    private ModelElementList<ISapphireHint> pHints;
    /**
     * The three Value fields (id, scaleVertically, style) are replaced with a fresh Value on every
     * refresh that detects a change. When nothing changed, the previous instance is kept, so
     * callers that cached the old reference still see the current value.
     */
    private Value<String> pId;
    private ModelElementList<ISapphirePartListenerDef> pListeners;
    private Value<Boolean> pScaleVertically;
    private ModelElementList<ServiceDef> pServices;
    private Value<String> pStyle;
    
    /**
     * Creates an element nested under a parent particle and the property that holds it. Both are
     * passed through to ModelElement together with the shared TYPE.
     */
    public FormDefImpl( final IModelParticle parent, final ModelProperty property, final Resource resource ) 
    {
        super( TYPE, parent, property, resource );
    }
    
    /**
     * Creates a top-level element with no parent and no owning property, backed only by the given
     * resource.
     */
    public FormDefImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Returns the lazily created actions list. The first call builds and binds it through refresh,
     * and later calls return the same list instance.
     */
    public ModelElementList<ActionDef> getActions()
    {
        synchronized( root() )
        {
            // A null field means the list was never initialized. refresh with true forces
            // refreshProperty to build it, so the return below is non-null on that path, provided
            // refresh dispatches as expected.
            if( this.pActions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.pActions;
        }
    }
    
    /**
     * Disposes the child elements of every list property that has been loaded, plus the
     * documentation element if one exists. Properties whose field is still null are skipped, so
     * disposal never forces a property to load. The Value properties hold no child elements and
     * are not visited here. Unlike the accessors, this method takes no lock itself.
     */
    protected void disposeProperties()
    {
        if( pActions != null )
        {
            // Raw Iterator with a cast, because each list is iterated only to call dispose on its
            // elements.
            for( Iterator iterator = pActions.iterator(); iterator.hasNext(); )
            {
                ( (IModelElement) iterator.next() ).dispose();
            }
        }
        
        if( pActionHandlers != null )
        {
            for( Iterator iterator = pActionHandlers.iterator(); iterator.hasNext(); )
            {
                ( (IModelElement) iterator.next() ).dispose();
            }
        }
        
        if( pActionHandlerFactories != null )
        {
            for( Iterator iterator = pActionHandlerFactories.iterator(); iterator.hasNext(); )
            {
                ( (IModelElement) iterator.next() ).dispose();
            }
        }
        
        if( pActionHandlerFilters != null )
        {
            for( Iterator iterator = pActionHandlerFilters.iterator(); iterator.hasNext(); )
            {
                ( (IModelElement) iterator.next() ).dispose();
            }
        }
        
        if( pContent != null )
        {
            for( Iterator iterator = pContent.iterator(); iterator.hasNext(); )
            {
                ( (IModelElement) iterator.next() ).dispose();
            }
        }
        
        // The documentation handle may exist while holding no element, so the element is fetched
        // and checked for null before it is disposed.
        if( pDocumentation != null )
        {
            final IModelElement element = pDocumentation.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
        
        if( pHints != null )
        {
            for( Iterator iterator = pHints.iterator(); iterator.hasNext(); )
            {
                ( (IModelElement) iterator.next() ).dispose();
            }
        }
        
        if( pListeners != null )
        {
            for( Iterator iterator = pListeners.iterator(); iterator.hasNext(); )
            {
                ( (IModelElement) iterator.next() ).dispose();
            }
        }
        
        if( pServices != null )
        {
            for( Iterator iterator = pServices.iterator(); iterator.hasNext(); )
            {
                ( (IModelElement) iterator.next() ).dispose();
            }
        }
    }

    /**
     * Same lazy pattern as getActions: the first call forces initialization of the action handler
     * list, and later calls return the cached list.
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
     * Returns the list of form parts that make up the form's content, created and bound on first
     * access.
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
     * Returns the handle, not the element. A caller still has to ask the handle for the
     * documentation element, which may be absent.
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
     * Returns the current id Value, creating it from the resource on first access. After setId or
     * an external change, this may be a different Value instance.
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
     * Stores a new id in the resource. The input is cleaned in a fixed order: empty string to
     * null, then keyword decoding, then normalization. The result is written only if it differs
     * from the stored text, which avoids writes and events when nothing would change.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as no value. For example, setId("") continues with null,
            // so the stored id is cleared rather than set to empty text.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keyword decoding runs before normalization, matching the reverse order in
            // refreshProperty. There, text read from the binding is keyword-encoded first and
            // normalized afterwards.
            value = PROP_ID.decodeKeywords( value );
            
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forces pId to exist and reflect the resource before the comparison below. Without
            // this, pId could be null on a first-time set and the dereference would fail.
            refresh( PROP_ID, true );
            
            // Compares raw text, passing false to getText, against the cleaned input. If the
            // resource already holds the same text, nothing is written and no event fires.
            if( ! equal( this.pId.getText( false ), value ) )
            {
                // The write goes straight to the resource binding. The following refresh with
                // false then rebuilds pId from what the binding now reads and broadcasts any
                // content, validation or enablement change.
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }            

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
     * Returns the scale-vertically flag as a Value<Boolean>, created on first access. The text
     * behind it is kept as a String, as the setters show.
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
     * String form of the setter. It follows the same empty-to-null, decode, normalize, refresh,
     * compare, write sequence as setId, so the text is stored as given after cleaning and is not
     * parsed here.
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
            
            refresh( PROP_SCALE_VERTICALLY, true );
            
            if( ! equal( this.pScaleVertically.getText( false ), value ) )
            {
                resource().binding( PROP_SCALE_VERTICALLY ).write( value );
                refresh( PROP_SCALE_VERTICALLY, false );
            }
        }
    }

    /**
     * Boolean form of the setter. It turns the Boolean into text with the property's serialization
     * service and delegates to the String overload. A null Boolean becomes null text, which clears
     * the stored value.
     */
    public void setScaleVertically( final Boolean value )
    {
        setScaleVertically( value == null ? null : service( PROP_SCALE_VERTICALLY, ValueSerializationMasterService.class ).encode( value ) );
    }

    /**
     * Returns the list of service definitions, created and bound on first access.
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
     * Same write sequence as setId, applied to the style property: empty becomes null, then
     * decode, normalize, refresh, and a write only if the text differs.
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
            
            if( ! equal( this.pStyle.getText( false ), value ) )
            {
                resource().binding( PROP_STYLE ).write( value );
                refresh( PROP_STYLE, false );
            }
        }
    }

    /**
     * Hint lookups delegate to SapphirePartDefMethods with this element. They hold the root lock
     * so that the hints list cannot be refreshed while the lookup runs.
     */
    public String getHint( final String key )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key );
        }
    }
    
    /**
     * Overload with a String fallback. The lookup itself and how the fallback is applied are left
     * to SapphirePartDefMethods.
     */
    public String getHint( final String key, final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, defaultValue );
        }
    }
    
    /**
     * Boolean variant of the hint lookup with a default. The conversion of the hint text is done
     * by SapphirePartDefMethods.
     */
    public boolean getHint( final String key, final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, defaultValue );
        }
    }
    
    /**
     * Int variant of the hint lookup with a default. The conversion of the hint text is done by
     * SapphirePartDefMethods.
     */
    public int getHint( final String key, final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, defaultValue );
        }
    }
    
    /**
     * Central refresh for every property. It creates a property when forceInitialization is true
     * and its field is null. When the field already exists, it reconciles the property with the
     * resource. When the field is null and forceInitialization is false, it does nothing, so
     * unread properties stay unloaded. The branches differ only in kind: list properties, one
     * element handle, and Value properties.
     */
    protected void refreshProperty( ModelProperty property, final boolean forceInitialization )
    {
        synchronized( root() )
        {
            // Branches compare with ==, so the refined form of the property must be used. Without
            // this, a refined variant would match no branch and be silently ignored.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // A list property that was never loaded is created only when forced. A plain
                // refresh of an unloaded list is a no-op, and no event is sent.
                if( this.pActions == null )
                {
                    if( forceInitialization )
                    {
                        // Initialization order: create the list, bind it to the resource, refresh
                        // enablement, then announce PropertyInitializationEvent. Listeners
                        // therefore see a bound list with its enablement already computed.
                        this.pActions = new ModelElementList( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.pActions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list contents. Its result is held back so
                    // that at most one enablement event is sent, and only when the list refresh
                    // did not already notify.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    
                    final boolean notified = this.pActions.refresh();
                    
                    // For example, if enablement changed but the list contents did not, refresh
                    // returns false and a PropertyEnablementEvent is broadcast. If the list
                    // refresh already notified, the separate enablement event is suppressed.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                if( this.pActionHandlers == null )
                {
                    if( forceInitialization )
                    {
                        this.pActionHandlers = new ModelElementList( this, PROP_ACTION_HANDLERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.pActionHandlers.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLERS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    
                    final boolean notified = this.pActionHandlers.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                if( this.pActionHandlerFactories == null )
                {
                    if( forceInitialization )
                    {
                        this.pActionHandlerFactories = new ModelElementList( this, PROP_ACTION_HANDLER_FACTORIES );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.pActionHandlerFactories.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FACTORIES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    
                    final boolean notified = this.pActionHandlerFactories.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                if( this.pActionHandlerFilters == null )
                {
                    if( forceInitialization )
                    {
                        this.pActionHandlerFilters = new ModelElementList( this, PROP_ACTION_HANDLER_FILTERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.pActionHandlerFilters.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FILTERS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    
                    final boolean notified = this.pActionHandlerFilters.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_CONTENT )
            {
                if( this.pContent == null )
                {
                    if( forceInitialization )
                    {
                        this.pContent = new ModelElementList( this, PROP_CONTENT );
                        final ListBindingImpl binding = resource().binding( PROP_CONTENT );
                        this.pContent.init( binding );
                        refreshPropertyEnablement( PROP_CONTENT );
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTENT ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT );
                    
                    final boolean notified = this.pContent.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_CONTENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.pDocumentation == null )
                {
                    if( forceInitialization )
                    {
                        // The documentation handle is created without a list binding and
                        // initialized on its own. The rest of the branch mirrors the list
                        // properties: enablement first, then a single enablement event only if the
                        // handle's refresh did not notify.
                        this.pDocumentation = new ModelElementHandle( this, PROP_DOCUMENTATION );
                        this.pDocumentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                        broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    
                    final boolean notified = this.pDocumentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_DOCUMENTATION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                if( this.pHints == null )
                {
                    if( forceInitialization )
                    {
                        this.pHints = new ModelElementList( this, PROP_HINTS );
                        final ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.pHints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                        broadcast( new PropertyInitializationEvent( this, PROP_HINTS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    
                    final boolean notified = this.pHints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Value properties are rebuilt when they already exist or when forced. This
                // differs from the lists, which are updated in place; here a new Value is made
                // each time and compared with the previous one.
                if( this.pId != null || forceInitialization )
                {
                    // The previous Value is kept to decide which events to send and, if nothing
                    // changed, to be restored as the field's value.
                    final Value<String> oldValue = this.pId;
                    final String val = resource().binding( PROP_ID ).read();
                    
                    // Raw text from the binding is keyword-encoded and then normalized before it
                    // is wrapped in a new Value. This is the reverse of setId, which decodes
                    // keywords before writing.
                    this.pId = new Value( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.pId.init();
                    
                    // Enablement is recomputed after the new Value is in place. Its change is
                    // reported below on every non-initial refresh, whether or not the value itself
                    // changed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // On first creation there is no old value to compare with, so only the
                    // initialization event is sent, even if enablement differs from some earlier
                    // state.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // An equal new Value is discarded in favour of the old instance, so object
                        // identity stays stable for holders and no content or validation events
                        // are sent.
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
                            // A content event fires if either the stored text or the default text
                            // differs. For example, a default that changes while the stored text
                            // stays null still counts as a content change.
                            if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) || ! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ID ) );
                            }
                            
                            // Validation is compared on its own, so a validation event can fire
                            // even when the text is unchanged. It carries both the old and the new
                            // result.
                            if( ! this.pId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
                            }
                        }
                        
                        // Enablement is reported outside the equality branch, so an unchanged
                        // value can still produce an enablement event.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                if( this.pListeners == null )
                {
                    if( forceInitialization )
                    {
                        this.pListeners = new ModelElementList( this, PROP_LISTENERS );
                        final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.pListeners.init( binding );
                        refreshPropertyEnablement( PROP_LISTENERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_LISTENERS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    
                    final boolean notified = this.pListeners.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_LISTENERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_SCALE_VERTICALLY )
            {
                // Same rebuild-and-compare logic as the id branch. The stored text is wrapped in a
                // Value typed as Boolean, and the conversion is left to the Value.
                if( this.pScaleVertically != null || forceInitialization )
                {
                    final Value<Boolean> oldValue = this.pScaleVertically;
                    final String val = resource().binding( PROP_SCALE_VERTICALLY ).read();
                    
                    this.pScaleVertically = new Value( this, PROP_SCALE_VERTICALLY, service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCALE_VERTICALLY.encodeKeywords( val ) ) );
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
                            if( ! equal( this.pScaleVertically.getText( false ), oldValue.getText( false ) ) || ! equal( this.pScaleVertically.getDefaultText(), oldValue.getDefaultText() ) )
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
                // List branch for services, identical in shape to the other list properties:
                // create, bind, enablement, initialization event when forced, and in-place refresh
                // otherwise.
                if( this.pServices == null )
                {
                    if( forceInitialization )
                    {
                        this.pServices = new ModelElementList( this, PROP_SERVICES );
                        final ListBindingImpl binding = resource().binding( PROP_SERVICES );
                        this.pServices.init( binding );
                        refreshPropertyEnablement( PROP_SERVICES );
                        broadcast( new PropertyInitializationEvent( this, PROP_SERVICES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICES );
                    
                    final boolean notified = this.pServices.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_SERVICES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_STYLE )
            {
                // Same rebuild-and-compare logic as the id branch, applied to the style text.
                if( this.pStyle != null || forceInitialization )
                {
                    final Value<String> oldValue = this.pStyle;
                    final String val = resource().binding( PROP_STYLE ).read();
                    
                    this.pStyle = new Value( this, PROP_STYLE, service( PROP_STYLE, ValueNormalizationService.class ).normalize( PROP_STYLE.encodeKeywords( val ) ) );
                    this.pStyle.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_STYLE );
                    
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
                            if( ! equal( this.pStyle.getText( false ), oldValue.getText( false ) ) || ! equal( this.pStyle.getDefaultText(), oldValue.getDefaultText() ) )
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
     * Generic read by property. The property is refined and routed to the typed getter, so a read
     * goes through the same lazy initialization and locking as a direct call. Properties not
     * handled here fall through to ModelElement.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_ACTIONS )
        {
            return getActions();
        }
        else if( property == PROP_ACTION_HANDLERS )
        {
            return getActionHandlers();
        }
        else if( property == PROP_ACTION_HANDLER_FACTORIES )
        {
            return getActionHandlerFactories();
        }
        else if( property == PROP_ACTION_HANDLER_FILTERS )
        {
            return getActionHandlerFilters();
        }
        else if( property == PROP_CONTENT )
        {
            return getContent();
        }
        else if( property == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        else if( property == PROP_HINTS )
        {
            return getHints();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( property == PROP_SCALE_VERTICALLY )
        {
            return getScaleVertically();
        }
        else if( property == PROP_SERVICES )
        {
            return getServices();
        }
        else if( property == PROP_STYLE )
        {
            return getStyle();
        }
        
        // Any property this class does not define is left to the superclass, including refined
        // variants that match none of the branches above.
        return super.read( property );
    }
    
    /**
     * Generic write, accepting only value properties. It routes to the typed setters, so writes go
     * through the same cleaning, comparison and event logic.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // Refined for the same reason as in read: the checks below use identity, so an unrefined
        // variant would miss and be passed to super.write instead.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_SCALE_VERTICALLY )
        {
            // Anything that is not a String goes to the Boolean overload. That includes null,
            // since null is not an instance of String: write(PROP_SCALE_VERTICALLY, null) calls
            // setScaleVertically((Boolean) null), which clears the value. A non-Boolean,
            // non-String object would fail the cast.
            if( ! ( value instanceof String ) )
            {
                setScaleVertically( (Boolean) value );
            }
            else
            {
                setScaleVertically( (String) value );
            }
        }
        else if( property == PROP_STYLE )
        {
            setStyle( (String) value );
        }
        else
        {
            // Value properties not declared here are handed to ModelElement unchanged.
            super.write( property, value );
        }
    }
    
}
