/*
 * Implements the tab group page definition as a model element backed by a Resource, with fourteen
 * properties held in fields that start null and are built on first access. Getters lock on root(),
 * ask for a forced refresh when their field is still null, and return whatever refreshProperty has
 * built. List and handle properties wrap resource bindings, while value properties read binding
 * text, encode keywords, normalize it and wrap it in a Value. Setters run that pipeline in reverse
 * and write only when the stored text differs, then refresh so that listeners receive content,
 * validation or enablement events. read and write turn generic property access into these typed
 * calls, and disposeProperties disposes the child elements of every property already loaded.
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
import org.eclipse.sapphire.ui.def.FormPartDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ServiceDef;
import org.eclipse.sapphire.ui.def.TabGroupPageDef;

/**
 * Every property field follows one rule: a null field means the property has not been loaded yet,
 * not that it is empty. Code that reads a field directly, instead of through its getter, must
 * therefore handle null.
 */
public final class TabGroupPageDefImpl

    extends ModelElement
    
    implements TabGroupPageDef
    
{
    /**
     * Each list field is created once, by refreshProperty with force set. After that the same list
     * object is kept and refreshed in place, so references handed out by a getter stay valid.
     */
    private ModelElementList<ActionDef> pActions;
    private ModelElementList<ActionHandlerDef> pActionHandlers;
    private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
    private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
    private ModelElementList<FormPartDef> pContent;
    /**
     * A single optional child element sits behind a handle instead of a list. Unlike the lists, it
     * is initialised without a binding passed from here.
     */
    private ModelElementHandle<ISapphireDocumentation> pDocumentation;
    private ModelElementList<ISapphireHint> pHints;
    /**
     * The value fields below are replaced by a new Value on each refresh that sees a change. A
     * caller holding an old Value can therefore keep a stale snapshot.
     */
    private Value<String> pId;
    /**
     * Image and label are typed as Function, yet setters and refresh move them as serialized text.
     * The typed setters encode a Function to text before storing it.
     */
    private Value<Function> pImage;
    private Value<Function> pLabel;
    private ModelElementList<ISapphirePartListenerDef> pListeners;
    /**
     * This is a Boolean property stored as text. The String setter accepts raw text, and the
     * Boolean setter encodes the value first.
     */
    private Value<Boolean> pScaleVertically;
    private ModelElementList<ServiceDef> pServices;
    private Value<String> pStyle;
    
    /**
     * Used when this element is a child: parent and property tell where it sits in the model tree,
     * and the resource supplies the bindings for its properties.
     */
    public TabGroupPageDefImpl( final IModelParticle parent,
                                final ModelProperty property,
                                final Resource resource )
    {
        // The TYPE constant gives the base class the property set of this definition, and the
        // refine calls and PROP_ comparisons below depend on it.
        super( TabGroupPageDef.TYPE, parent, property, resource );
    }
    
    /**
     * Builds a root element with no parent and no owning property. Its root() lock is then the
     * element itself, as far as the getters here are concerned.
     */
    public TabGroupPageDefImpl( final Resource resource )
    {
        super( TabGroupPageDef.TYPE, null, null, resource );
    }
    
    /**
     * Loads the list lazily. The root lock makes the null check and the creation atomic, so two
     * threads reading first still end up with one list. If the lock were dropped, each thread
     * could build and initialise its own list.
     */
    public ModelElementList<ActionDef> getActions()
    {
        synchronized( root() )
        {
            if( this.pActions == null )
            {
                // The forced refresh is what creates pActions. Without force, refreshProperty
                // leaves a null list untouched, so the getter would return null.
                refresh( PROP_ACTIONS, true );
            }
            
            return this.pActions;
        }
    }
    
    /**
     * Disposes only child elements that have been materialised. A property never read has a null
     * field and is skipped, so disposal never forces loading. Value properties own no child
     * elements and do not appear here.
     */
    protected void disposeProperties()
    {
        if( this.pActions != null )
        {
            // The raw Iterator yields Object, so each item is cast to IModelElement before
            // dispose. Every list below uses the same pattern.
            for( Iterator iterator = this.pActions.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pActionHandlers != null )
        {
            for( Iterator iterator = this.pActionHandlers.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pActionHandlerFactories != null )
        {
            for( Iterator iterator = this.pActionHandlerFactories.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pActionHandlerFilters != null )
        {
            for( Iterator iterator = this.pActionHandlerFilters.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pContent != null )
        {
            for( Iterator iterator = this.pContent.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        // The documentation handle holds at most one child. element(false) may give null, and that
        // case is skipped, so a missing documentation element causes no error.
        if( this.pDocumentation != null )
        {
            // The false argument is passed on purpose here, and a null result only means there is
            // nothing to dispose.
            final IModelElement element = this.pDocumentation.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
        
        if( this.pHints != null )
        {
            for( Iterator iterator = this.pHints.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pListeners != null )
        {
            for( Iterator iterator = this.pListeners.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( this.pServices != null )
        {
            for( Iterator iterator = this.pServices.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
    }
    
    /**
     * Same lazy-load pattern as getActions. The forced refresh builds the list from its resource
     * binding on first access, and later calls return the cached list.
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
     * The content list holds the form parts of this page. It is loaded lazily under the root lock
     * like the other lists.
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
     * Returns the handle, not the element. The handle exists once loaded even when no
     * documentation element is present in the resource.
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
     * Hint elements are loaded here. The getHint helpers further down read through this element,
     * so they see the same lazily built list.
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
     * Returns the cached Value. It can be a different object after any refresh that detects a
     * change, so callers should re-read it instead of holding on to it.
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
     * Stores a new id as text. The incoming value is cleaned the same way refreshProperty cleans
     * text read from the resource, so the comparison below checks like against like.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as absent. setId("") therefore behaves exactly like
            // setId(null), and an empty id is never written as a distinct value.
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            // Keywords are decoded on the way in. refreshProperty encodes them on the way out, so
            // the two directions mirror each other around the binding.
            value = PROP_ID.decodeKeywords( value );
            final ValueNormalizationService valueNormalizationService = service( PROP_ID, ValueNormalizationService.class );
            // Normalizing before the comparison means inputs that differ only in ways the service
            // removes count as equal to the stored text and cause no write.
            value = valueNormalizationService.normalize( value );
            
            // The forced refresh guarantees pId is loaded and current before it is dereferenced.
            // Without it, calling the setter before any getter would hit a null pId.
            refresh( PROP_ID, true );
            
            // The binding is written only when the text actually changes. Example: if the stored
            // id text is "main" and the value normalizes to "main", nothing is written and no
            // event is sent.
            if( ! equal( this.pId.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // A non-forced refresh rebuilds pId from the text just written and broadcasts
                // content, validation or enablement events for the change.
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * The image Value carries the stored text. It is loaded lazily and replaced on refresh only
     * when it differs from the previous one.
     */
    public Value<Function> getImage()
    {
        synchronized( root() )
        {
            if( this.pImage == null )
            {
                refresh( PROP_IMAGE, true );
            }
            
            return this.pImage;
        }
    }
    
    /**
     * Same pipeline as setId: empty text becomes null, keywords are decoded, the text is
     * normalized, and it is written only if it differs from the current text.
     */
    public void setImage( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_IMAGE.decodeKeywords( value );
            final ValueNormalizationService valueNormalizationService = service( PROP_IMAGE, ValueNormalizationService.class );
            value = valueNormalizationService.normalize( value );
            
            refresh( PROP_IMAGE, true );
            
            if( ! equal( this.pImage.getText( false ), value ) )
            {
                resource().binding( PROP_IMAGE ).write( value );
                refresh( PROP_IMAGE, false );
            }
        }
    }
    
    /**
     * Serializes the Function to text through the property's serialization service and reuses the
     * String setter. A null Function skips encoding and clears the property through the same path.
     */
    public void setImage( final Function value )
    {
        setImage( value != null ? service( PROP_IMAGE, ValueSerializationMasterService.class ).encode( value ) : null );
    }
    
    /**
     * Lazily loaded label Value. Refresh keeps the old instance when nothing changed, so repeated
     * calls return the same object between edits.
     */
    public Value<Function> getLabel()
    {
        synchronized( root() )
        {
            if( this.pLabel == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.pLabel;
        }
    }
    
    /**
     * Label text goes through the same empty-to-null, decode, normalize and compare steps before
     * any write, so writing the current label again has no effect.
     */
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_LABEL.decodeKeywords( value );
            final ValueNormalizationService valueNormalizationService = service( PROP_LABEL, ValueNormalizationService.class );
            value = valueNormalizationService.normalize( value );
            
            refresh( PROP_LABEL, true );
            
            if( ! equal( this.pLabel.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    /**
     * Encodes the Function to text and delegates. null stays null and removes the stored label.
     */
    public void setLabel( final Function value )
    {
        setLabel( value != null ? service( PROP_LABEL, ValueSerializationMasterService.class ).encode( value ) : null );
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
     * The Boolean value is held as text inside a Value. An absent value is not treated as false
     * here, and any default comes from the Value itself.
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
     * Accepts raw text for the Boolean property. Empty text becomes null, which clears the stored
     * value instead of writing an empty string.
     */
    public void setScaleVertically( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_SCALE_VERTICALLY.decodeKeywords( value );
            final ValueNormalizationService valueNormalizationService = service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class );
            value = valueNormalizationService.normalize( value );
            
            refresh( PROP_SCALE_VERTICALLY, true );
            
            if( ! equal( this.pScaleVertically.getText( false ), value ) )
            {
                resource().binding( PROP_SCALE_VERTICALLY ).write( value );
                refresh( PROP_SCALE_VERTICALLY, false );
            }
        }
    }
    
    /**
     * Encodes a Boolean through the serialization service before delegating. A null Boolean clears
     * the property instead of encoding anything.
     */
    public void setScaleVertically( final Boolean value )
    {
        setScaleVertically( value != null ? service( PROP_SCALE_VERTICALLY, ValueSerializationMasterService.class ).encode( value ) : null );
    }
    
    /**
     * Service definitions are loaded lazily like the other lists, and their elements are disposed
     * by disposeProperties once loaded.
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
     * The style Value is read from the binding on first access and cached until a refresh sees a
     * change.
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
     * Style text takes the same clean-compare-write path as the other String setters, so an
     * unchanged style causes no write and no events.
     */
    public void setStyle( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_STYLE.decodeKeywords( value );
            final ValueNormalizationService valueNormalizationService = service( PROP_STYLE, ValueNormalizationService.class );
            value = valueNormalizationService.normalize( value );
            
            refresh( PROP_STYLE, true );
            
            if( ! equal( this.pStyle.getText( false ), value ) )
            {
                resource().binding( PROP_STYLE ).write( value );
                refresh( PROP_STYLE, false );
            }
        }
    }
    
    /**
     * Hint lookups are delegated to shared helpers, passing this element. The root lock is held
     * for the lookup, so the hints list cannot be refreshed by another thread part-way through.
     */
    public String getHint(String name) {
        synchronized (root()) {
            return SapphirePartDefMethods.getHint(this, name);
        }
    }
    
    /**
     * This overload passes a fallback value, and the shared helper decides when the fallback is
     * returned.
     */
    public String getHint(String name, String defaultValue) {
        synchronized (root()) {
            return SapphirePartDefMethods.getHint(this, name, defaultValue);
        }
    }
    
    /**
     * The boolean and int overloads differ only in the type of the fallback handed to the shared
     * helper.
     */
    public boolean getHint(String name, boolean defaultValue) {
        synchronized (root()) {
            return SapphirePartDefMethods.getHint(this, name, defaultValue);
        }
    }
    
    public int getHint(String name, int defaultValue) {
        synchronized (root()) {
            return SapphirePartDefMethods.getHint(this, name, defaultValue);
        }
    }
    
    /**
     * Rebuilds or updates one property from the resource and broadcasts the events that follow
     * from any change. With force false, properties not yet loaded stay unloaded, so refreshing
     * never triggers lazy loading by itself.
     */
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Refining maps the property to the form that applies to this element. Every branch
            // below compares by identity against PROP_ constants, so an unrefined property would
            // match none of them.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // First load of a list: only a forced refresh creates it. Enablement is computed
                // and an initialization event announces the new list, and its result is ignored
                // because there is no earlier state to compare.
                if( this.pActions == null )
                {
                    if( force )
                    {
                        this.pActions = new ModelElementList( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.pActions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    // An existing list is refreshed in place. Enablement is computed first so that
                    // the before and after states are known whatever the list refresh does.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notified = this.pActions.refresh();
                    
                    // The list refresh reports whether it already notified listeners. An
                    // enablement event is sent only when it did not, so a single refresh never
                    // produces both. Example: the list is unchanged but enablement flips from true
                    // to false, so notified is false, changed() is true, and one enablement event
                    // goes out.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                // Same create-or-refresh logic as the actions branch, applied to the action
                // handler list.
                if( this.pActionHandlers == null )
                {
                    if( force )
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
                // Create-or-refresh for the action handler factories, with the same rule that an
                // enablement event is sent only when the list itself reported nothing.
                if( this.pActionHandlerFactories == null )
                {
                    if( force )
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
                // Create-or-refresh for action handler filters. A non-forced refresh of an
                // unloaded list does nothing.
                if( this.pActionHandlerFilters == null )
                {
                    if( force )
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
                // Create-or-refresh for the content list of form parts, following the same event
                // rules as the other lists.
                if( this.pContent == null )
                {
                    if( force )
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
                // The handle is created without a binding argument and initialised on its own,
                // unlike the lists, which are initialised with one.
                if( this.pDocumentation == null )
                {
                    if( force )
                    {
                        this.pDocumentation = new ModelElementHandle( this, PROP_DOCUMENTATION );
                        this.pDocumentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                        broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    // As with the lists, the handle's refresh result decides whether a separate
                    // enablement event is still needed.
                    final boolean notified = this.pDocumentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_DOCUMENTATION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Create-or-refresh for the hints list that the getHint helpers read.
                if( this.pHints == null )
                {
                    if( force )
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
                // A value property is rebuilt when it is already loaded or a load is forced. Every
                // pass reads the binding text again and wraps it in a new Value, which is then
                // compared with the previous one.
                if( this.pId != null || force )
                {
                    final Value<String> oldValue = this.pId;
                    final String val = resource().binding( PROP_ID ).read();
                    // The raw binding text has keywords encoded and is then normalized. This
                    // mirrors setId, which decodes and normalizes before writing, so text read and
                    // text compared share one form.
                    this.pId = new Value( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.pId.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // A null old value means this is the first load: an initialization event is
                    // sent, and neither content nor enablement changes are reported.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // When the rebuilt Value equals the old one, the old instance is put back.
                        // Callers holding it keep an up-to-date object, and no content or
                        // validation event is sent.
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
                            // A content event is sent when either the stored text or the default
                            // text changed. Example: stored text stays null but the default
                            // changes from "a" to "b", and listeners are still told.
                            if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) || ! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ID ) );
                            }
                            
                            // Validation is compared on its own, so a change in validation result
                            // is reported even when the text is identical.
                            if( ! this.pId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
                            }
                        }
                        
                        // Enablement is checked outside the equality test above, so an enablement
                        // change is broadcast even when the Value itself was unchanged and the old
                        // instance was kept.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_IMAGE )
            {
                // Same rebuild-and-compare steps as the id branch, for the image property. The
                // Value is built from normalized text and only later read as a Function.
                if( this.pImage != null || force )
                {
                    final Value<Function> oldValue = this.pImage;
                    final String val = resource().binding( PROP_IMAGE ).read();
                    this.pImage = new Value( this, PROP_IMAGE, service( PROP_IMAGE, ValueNormalizationService.class ).normalize( PROP_IMAGE.encodeKeywords( val ) ) );
                    this.pImage.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGE );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_IMAGE ) );
                    }
                    else
                    {
                        // An equal rebuild keeps the old image Value, so getImage keeps returning
                        // the same object between real changes.
                        if( this.pImage.equals( oldValue ) )
                        {
                            this.pImage = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pImage.getText( false ), oldValue.getText( false ) ) || ! equal( this.pImage.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_IMAGE ) );
                            }
                            
                            if( ! this.pImage.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_IMAGE, oldValue.validation(), this.pImage.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_IMAGE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // Same rebuild-and-compare steps, for the label property.
                if( this.pLabel != null || force )
                {
                    final Value<Function> oldValue = this.pLabel;
                    final String val = resource().binding( PROP_LABEL ).read();
                    this.pLabel = new Value( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.pLabel.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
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
                            // Label listeners get a content event when the stored text or the
                            // default text differs from the previous Value.
                            if( ! equal( this.pLabel.getText( false ), oldValue.getText( false ) ) || ! equal( this.pLabel.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_LABEL ) );
                            }
                            
                            if( ! this.pLabel.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_LABEL, oldValue.validation(), this.pLabel.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_LABEL, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // Create-or-refresh for the part listener definitions. Only a forced refresh
                // creates the list.
                if( this.pListeners == null )
                {
                    if( force )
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
                // Rebuilds the Boolean property from its binding text, with the same first-load,
                // equality, content, validation and enablement handling as the other values.
                if( this.pScaleVertically != null || force )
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
                // Create-or-refresh for service definitions, following the list event rules above.
                if( this.pServices == null )
                {
                    if( force )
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
                // Rebuilds the style Value from its binding text, following the same steps as the
                // other value properties.
                if( this.pStyle != null || force )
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
                            // Restoring the old instance on equality keeps getStyle stable when a
                            // refresh finds nothing new.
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
     * Gives generic access by property object. It refines the property, dispatches by identity to
     * the typed getter, and the getter loads the property lazily, so read never returns a null
     * field for these properties.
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
        
        if( property == PROP_IMAGE )
        {
            return getImage();
        }
        
        if( property == PROP_LABEL )
        {
            return getLabel();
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
        
        // Properties this class does not declare are handled by the base class.
        return super.read( property );
    }
    
    /**
     * Gives generic write access for value properties only. The value must be a String, the
     * property's typed object, or null. List and handle properties cannot be written here.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // Refining must come first, because the branches below compare identities against PROP_
        // constants.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            // Id and style are plain strings, so the value is cast directly. null passes the cast
            // and clears the property through the setter.
            setId( (String) value );
            return;
        }
        
        if( property == PROP_IMAGE )
        {
            // Any non-String goes to the typed setter, null included, since null is not an
            // instance of String. Example: write(PROP_IMAGE, null) reaches setImage(Function) with
            // null, skips encoding, and clears the stored text.
            if( ! ( value instanceof String ) )
            {
                setImage( (Function) value );
            }
            else
            {
                setImage( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_LABEL )
        {
            if( ! ( value instanceof String ) )
            {
                setLabel( (Function) value );
            }
            else
            {
                setLabel( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_SCALE_VERTICALLY )
        {
            // Non-String values are cast to Boolean and encoded. String values are taken as raw
            // text and skip encoding.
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
        
        // Value properties not listed above are handled by the base class.
        super.write( property, value );
    }
    
}
