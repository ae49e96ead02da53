/*
 * Holds one spacer definition as a model element whose twelve properties are loaded lazily into
 * private fields and backed by bindings obtained from the element's resource. Getters take the
 * root lock, call refresh with force when the field is still null, and return the object that
 * refreshProperty created. The text setters normalize their input and compare it with the stored
 * text. They write through the binding only when the text differs, then refresh again so that
 * listeners are notified. refreshProperty either builds a property holder for the first time, or
 * updates the existing one and broadcasts initialization, content, validation or enablement
 * events. read and write route generic property access to the typed accessors, and
 * disposeProperties disposes the child elements held by any lists or handle already loaded.
 */
package org.eclipse.sapphire.ui.def.internal;

import java.util.Iterator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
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
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ISapphireSpacerDef;
import org.eclipse.sapphire.ui.def.ServiceDef;

/**
 * Every accessor, mutator and refresh path synchronizes on root(), so all elements under the same
 * root share one lock for these cached fields and their check-then-create steps.
 */
public final class SapphireSpacerDef

    extends ModelElement
    
    implements ISapphireSpacerDef
    
{
    /**
     * Each property field stays null until the property is first read or refreshed with force.
     * Null therefore means "not loaded yet" rather than "empty", and both disposeProperties and
     * refreshProperty branch on that distinction.
     */
    private ModelElementList<ActionDef> pActions;
    private ModelElementList<ActionHandlerDef> pActionHandlers;
    private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
    private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
    /**
     * Documentation is held as a single-child handle rather than a list, so disposal asks the
     * handle for its element instead of iterating.
     */
    private ModelElementHandle<ISapphireDocumentation> pDocumentation;
    private ModelElementList<ISapphireHint> pHints;
    /**
     * For value properties, refreshProperty assigns a new Value object when the content changed
     * and puts the previous object back when the new one is equal, so the field's identity changes
     * only on real change.
     */
    private Value<String> pId;
    private ModelElementList<ISapphirePartListenerDef> pListeners;
    /**
     * Typed as Boolean but stored and compared as text; it can be set either from a String or from
     * a Boolean, which is encoded first.
     */
    private Value<Boolean> pScaleVertically;
    private ModelElementList<ServiceDef> pServices;
    /**
     * Typed as Integer and handled like the Boolean property: the Integer setter encodes its
     * argument and hands the text to the String setter.
     */
    private Value<Integer> pSize;
    private Value<String> pStyle;
    
    /**
     * Creates the element as a child of parent under parentProperty, passing this class's TYPE to
     * the base so that the property constants below apply to it.
     */
    public SapphireSpacerDef( final IModelParticle parent,
                              final ModelProperty parentProperty,
                              final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent and no parent property, backed directly by the given
     * resource.
     */
    public SapphireSpacerDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * All getters follow this pattern: a null field triggers a forced refresh, which reaches
     * refreshProperty, the only place these private fields are assigned.
     */
    @Override
    public ModelElementList<ActionDef> getActions()
    {
        // The null check and the creation happen inside one synchronized block, so two threads
        // cannot both see null and build two separate lists.
        synchronized( root() )
        {
            if( this.pActions == null )
            {
                // With force set to true, refreshProperty creates the list, initializes it from
                // the resource binding and broadcasts an initialization event before this method
                // returns it.
                refresh( PROP_ACTIONS, true );
            }
            
            return this.pActions;
        }
    }
    
    /**
     * Disposes only child elements that this element has already materialized. Properties never
     * loaded are still null and have no children to dispose. Value fields are skipped because they
     * hold text, not elements.
     */
    @Override
    protected void disposeProperties()
    {
        if( pActions != null )
        {
            // The raw Iterator yields plain Objects, hence the cast to IModelElement before
            // calling dispose on each child.
            for( Iterator iterator = pActions.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( pActionHandlers != null )
        {
            for( Iterator iterator = pActionHandlers.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( pActionHandlerFactories != null )
        {
            for( Iterator iterator = pActionHandlerFactories.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( pActionHandlerFilters != null )
        {
            for( Iterator iterator = pActionHandlerFilters.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( pDocumentation != null )
        {
            // Asks the handle for its element with false. A null result means there is no child to
            // dispose, which is checked next.
            IModelElement element = pDocumentation.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
        
        if( pHints != null )
        {
            for( Iterator iterator = pHints.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( pListeners != null )
        {
            for( Iterator iterator = pListeners.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
        
        if( pServices != null )
        {
            for( Iterator iterator = pServices.iterator(); iterator.hasNext(); )
            {
                IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }
        }
    }
    
    /**
     * Same lazy-load pattern as getActions; the first call creates and initializes the action
     * handler list under the root lock.
     */
    @Override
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
    
    @Override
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
    
    @Override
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
     * Returns the handle itself, not the child; callers must go through the handle to reach any
     * documentation element.
     */
    @Override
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
    
    @Override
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
     * The first call builds the Value from the binding's text. Later calls return the cached
     * object until a refresh replaces it.
     */
    @Override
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
     * Turns the requested text into the stored form and writes it only if it differs from what is
     * already stored. The write is followed by a refresh so that listeners see the change.
     */
    @Override
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is turned into null before anything else, so setting "" behaves the
            // same as setting null.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // decodeKeywords is the counterpart of the encodeKeywords call that refreshProperty
            // applies on read, so keyword forms are converted before the text reaches the binding.
            value = PROP_ID.decodeKeywords( value );
            
            // Normalization runs on the decoded text, so inputs that differ only in ways the
            // normalization service removes compare equal below.
            final ValueNormalizationService normalizeService = service( PROP_ID, ValueNormalizationService.class );
            value = normalizeService.normalize( value );
            
            // The forced refresh guarantees pId is non-null before getText is called. It also
            // brings in the latest resource content, so the comparison is made against current
            // data even if the setter runs before any getter.
            refresh( PROP_ID, true );
            
            // If the stored text is already "x" and "x" is set, nothing is written and no events
            // fire. A different text is written and then reported.
            if( ! equal( this.pId.getText( false ), value ) )
            {
                // The binding receives the decoded, normalized text, or null when the property is
                // being cleared.
                resource().binding( PROP_ID ).write( value );
                // This refresh is not forced because pId already exists. It rebuilds the Value
                // from what the binding now returns and broadcasts content or validation events if
                // they changed.
                refresh( PROP_ID, false );
            }
        }
    }
    
    @Override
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
    
    @Override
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
     * Same steps as setId: empty becomes null, keywords are decoded, the text is normalized,
     * compared with the stored text and written only on difference.
     */
    @Override
    public void setScaleVertically( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SCALE_VERTICALLY.decodeKeywords( value );
            
            final ValueNormalizationService normalizeService = service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class );
            value = normalizeService.normalize( value );
            
            refresh( PROP_SCALE_VERTICALLY, true );
            
            if( ! equal( this.pScaleVertically.getText( false ), value ) )
            {
                resource().binding( PROP_SCALE_VERTICALLY ).write( value );
                refresh( PROP_SCALE_VERTICALLY, false );
            }
        }
    }
    
    /**
     * A null Boolean is passed on as null text, which clears the property. Otherwise the value is
     * encoded by the serialization service, and the resulting text goes through the String
     * setter's normalize, compare and write steps.
     */
    @Override
    public void setScaleVertically( final Boolean value )
    {
        setScaleVertically
        (
            ( value != null ? service( PROP_SCALE_VERTICALLY, ValueSerializationMasterService.class ).encode( value ) : null )
        );
    }
    
    /**
     * Same lazy-load pattern; the service list is created and bound on first access.
     */
    @Override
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
    
    @Override
    public Value<Integer> getSize()
    {
        synchronized( root() )
        {
            if( this.pSize == null )
            {
                refresh( PROP_SIZE, true );
            }
            
            return this.pSize;
        }
    }
    
    /**
     * Receives size as text. Non-numeric text is still stored, since the only checks here are
     * normalization and the equality comparison.
     */
    @Override
    public void setSize( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SIZE.decodeKeywords( value );
            
            final ValueNormalizationService normalizeService = service( PROP_SIZE, ValueNormalizationService.class );
            value = normalizeService.normalize( value );
            
            refresh( PROP_SIZE, true );
            
            if( ! equal( this.pSize.getText( false ), value ) )
            {
                resource().binding( PROP_SIZE ).write( value );
                refresh( PROP_SIZE, false );
            }
        }
    }
    
    /**
     * A null Integer clears the size. Otherwise the serialization service encodes it to text
     * before the String overload runs.
     */
    @Override
    public void setSize( final Integer value )
    {
        setSize
        (
            ( value != null ? service( PROP_SIZE, ValueSerializationMasterService.class ).encode( value ) : null )
        );
    }
    
    @Override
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
     * Same normalize, compare, write and refresh sequence as the other text setters, applied to
     * the style property.
     */
    @Override
    public void setStyle( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_STYLE.decodeKeywords( value );
            
            final ValueNormalizationService normalizeService = service( PROP_STYLE, ValueNormalizationService.class );
            value = normalizeService.normalize( value );
            
            refresh( PROP_STYLE, true );
            
            if( ! equal( this.pStyle.getText( false ), value ) )
            {
                resource().binding( PROP_STYLE ).write( value );
                refresh( PROP_STYLE, false );
            }
        }
    }
    
    /**
     * The hint lookups delegate to SapphirePartDefMethods with this element, holding the root lock
     * so the hint list is not modified mid-lookup.
     */
    @Override
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    @Override
    public String getHint( final String name,
                           final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Boolean overload: the default applies according to SapphirePartDefMethods, and the call runs
     * under the same root lock as the other overloads.
     */
    @Override
    public boolean getHint( final String name,
                            final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    @Override
    public int getHint( final String name,
                        final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Dispatches on property identity and either creates the holder for a property, when forced,
     * or refreshes an existing one. It broadcasts the events that match what changed.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // refine may substitute a property variant specific to this element. Since the
            // branches below compare with ==, skipping this step would let a refined property
            // match none of them.
            property = property.refine( this );
            
            // List branch. An unloaded list is created only when force is true, and an existing
            // list refreshes itself.
            if( property == PROP_ACTIONS )
            {
                if( this.pActions == null )
                {
                    // Without force, an unloaded list stays unloaded, so a general refresh never
                    // loads properties that nobody has read.
                    if( force )
                    {
                        // The list is created and assigned before init, so the field is non-null
                        // for any code that runs during initialization.
                        this.pActions = new ModelElementList<ActionDef>( this, PROP_ACTIONS );
                        // The list is bound to the resource's binding for the same property, and
                        // its contents come from that binding.
                        this.pActions.init( resource().binding( PROP_ACTIONS ) );
                        
                        // Enablement is computed on first load, but only the initialization event
                        // is broadcast; no separate enablement event is sent here.
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list, so its before and after states are
                    // known when deciding whether to report them.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    // The list refresh returns whether it already notified listeners.
                    final boolean notified = this.pActions.refresh();
                    
                    // An enablement event is sent only when the list did not notify and enablement
                    // actually changed. If the list already notified, no extra enablement event
                    // follows.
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
                    if( force )
                    {
                        this.pActionHandlers = new ModelElementList<ActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        this.pActionHandlers.init( resource().binding( PROP_ACTION_HANDLERS ) );
                        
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
                    if( force )
                    {
                        this.pActionHandlerFactories = new ModelElementList<ActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );
                        this.pActionHandlerFactories.init( resource().binding( PROP_ACTION_HANDLER_FACTORIES ) );
                        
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
                    if( force )
                    {
                        this.pActionHandlerFilters = new ModelElementList<ActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );
                        this.pActionHandlerFilters.init( resource().binding( PROP_ACTION_HANDLER_FILTERS ) );
                        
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
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.pDocumentation == null )
                {
                    if( force )
                    {
                        // Unlike the lists, the handle is initialized without passing a binding.
                        this.pDocumentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.pDocumentation.init();
                        
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                        broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    // The handle's refresh result is used the same way as a list's: a true result
                    // suppresses the separate enablement event.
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
                    if( force )
                    {
                        this.pHints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                        this.pHints.init( resource().binding( PROP_HINTS ) );
                        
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
                // Value branch. It runs when the value is already loaded or the caller forces it.
                // An unloaded value with force false is left alone.
                if( this.pId != null || force )
                {
                    // The previous Value is kept so the new one can be compared with it, and put
                    // back if they turn out equal.
                    final Value<String> oldValue = this.pId;
                    // Raw text from the binding; it may be null when the resource has no content
                    // for the property.
                    final String val = resource().binding( PROP_ID ).read();
                    // The read text is keyword-encoded and then normalized, which mirrors the
                    // decode-then-normalize order of setId.
                    this.pId = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords(  val ) ) );
                    this.pId.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // On first load only an initialization event is broadcast, even though
                    // enablement was just computed.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // If the new Value equals the old one, the old object is restored, so
                        // references stay the same and no content or validation events fire.
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the stored text or the default
                            // text differs. For example, old text "a" and new text "b" fire it,
                            // while old null and new null with an unchanged default text do not.
                            if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) || ! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ID ) );
                            }
                            
                            // Validation is compared separately, and the event carries both the
                            // old and the new validation results.
                            if( ! this.pId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
                            }
                        }
                        
                        // Enablement is reported independently of content, so a value that is
                        // equal but has changed enablement still produces an enablement event.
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
                    if( force )
                    {
                        this.pListeners = new ModelElementList<ISapphirePartListenerDef>( this, PROP_LISTENERS );
                        this.pListeners.init( resource().binding( PROP_LISTENERS ) );
                        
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
                // Same value-refresh sequence as the id branch, building a Value of Boolean from
                // the binding's encoded and normalized text.
                if( this.pScaleVertically != null || force )
                {
                    final Value<Boolean> oldValue = this.pScaleVertically;
                    final String val = resource().binding( PROP_SCALE_VERTICALLY ).read();
                    this.pScaleVertically = new Value<Boolean>( this, PROP_SCALE_VERTICALLY, service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCALE_VERTICALLY.encodeKeywords(  val ) ) );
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
                // Same list branch as the others, for the service definitions.
                if( this.pServices == null )
                {
                    if( force )
                    {
                        this.pServices = new ModelElementList<ServiceDef>( this, PROP_SERVICES );
                        this.pServices.init( resource().binding( PROP_SERVICES ) );
                        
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
            else if( property == PROP_SIZE )
            {
                // Same value-refresh sequence, building a Value of Integer. Equality, text and
                // validation decide which events fire.
                if( this.pSize != null || force )
                {
                    final Value<Integer> oldValue = this.pSize;
                    final String val = resource().binding( PROP_SIZE ).read();
                    this.pSize = new Value<Integer>( this, PROP_SIZE, service( PROP_SIZE, ValueNormalizationService.class ).normalize( PROP_SIZE.encodeKeywords(  val ) ) );
                    this.pSize.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SIZE );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SIZE ) );
                    }
                    else
                    {
                        if( this.pSize.equals( oldValue ) )
                        {
                            this.pSize = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pSize.getText( false ), oldValue.getText( false ) ) || ! equal( this.pSize.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SIZE ) );
                            }
                            
                            if( ! this.pSize.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SIZE, oldValue.validation(), this.pSize.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SIZE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_STYLE )
            {
                // Same value-refresh sequence for style; the old object is restored when the new
                // Value equals it.
                if( this.pStyle != null || force )
                {
                    final Value<String> oldValue = this.pStyle;
                    final String val = resource().binding( PROP_STYLE ).read();
                    this.pStyle = new Value<String>( this, PROP_STYLE, service( PROP_STYLE, ValueNormalizationService.class ).normalize( PROP_STYLE.encodeKeywords(  val ) ) );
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
     * Generic read. A call for any of these properties goes through the typed getter, so it also
     * triggers lazy loading. Unmatched properties fall through to the base class.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refined first, for the same reason as in refreshProperty: the identity comparisons below
        // need the refined property.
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
        else if( property == PROP_SIZE )
        {
            return getSize();
        }
        else if( property == PROP_STYLE )
        {
            return getStyle();
        }
        else
        {
            return super.read( property );
        }
    }
    
    /**
     * Generic write, limited to value properties. Each one routes to its setter, so the normalize,
     * compare and event steps still apply.
     */
    @Override
    public void write( ValueProperty property,
                       Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            // The cast assumes the caller supplies a String or null for id and style.
            setId( (String) value );
        }
        else if( property == PROP_SCALE_VERTICALLY )
        {
            // Any non-String goes to the Boolean overload. A null value is not an instance of
            // String, so it reaches setScaleVertically(Boolean) with null and clears the property.
            if( ! ( value instanceof String ) ) setScaleVertically( (Boolean) value );
            else setScaleVertically( (String) value );
        }
        else if( property == PROP_SIZE )
        {
            // Same routing as scale-vertically: text uses the String setter, and an Integer or
            // null uses the Integer setter.
            if( ! ( value instanceof String ) ) setSize( (Integer) value );
            else setSize( (String) value );
        }
        else if( property == PROP_STYLE )
        {
            setStyle( (String) value );
        }
        else
        {
            // Value properties not declared here are handed to the base class.
            super.write( property, value );
        }
    }
    
}
