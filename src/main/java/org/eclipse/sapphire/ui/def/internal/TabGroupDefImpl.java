/*
 * Implements a tab-group definition element whose twelve properties are loaded lazily from a
 * backing Resource and kept in step with it. Each getter takes the model root's lock and, while
 * its field is still null, calls refresh with force true; refreshProperty is where a forced
 * refresh builds a ModelElementList, a ModelElementHandle or a Value from the resource binding.
 * The setters for the three value properties clean their input, refresh, compare with the current
 * text, and write to the binding only on a real change. refreshProperty broadcasts initialization,
 * content, validation and enablement events. read and write send generic property access to the
 * typed methods, and disposeProperties disposes only the children already loaded.
 */
package org.eclipse.sapphire.ui.def.internal;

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
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ServiceDef;
import org.eclipse.sapphire.ui.def.TabGroupDef;
import org.eclipse.sapphire.ui.def.TabGroupPageDef;

public final class TabGroupDefImpl

    extends ModelElement
    
    implements TabGroupDef
    
{
    /**
     * Every property field starts null and stays null until that property is read or refreshed
     * with force. Null means not loaded yet, not an empty list, so code that walks these fields
     * must check for null first.
     */
    private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
    private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
    private ModelElementList<ActionHandlerDef> pActionHandlers;
    private ModelElementList<ActionDef> pActions;
    private ModelElementHandle<ISapphireDocumentation> pDocumentation;
    private ModelElementList<ISapphireHint> pHints;
    private Value<String> pId;
    private ModelElementList<ISapphirePartListenerDef> pListeners;
    private Value<Boolean> pScaleVertically;
    private ModelElementList<ServiceDef> pServices;
    private Value<String> pStyle;
    private ModelElementList<TabGroupPageDef> pTabs;
    
    /**
     * Builds an element that sits under parent through parentProperty, with the same TYPE as the
     * root form below. No property is read from resource here; all loading waits for the first
     * getter or forced refresh.
     */
    public TabGroupDefImpl( final IModelParticle parent,
                            final ModelProperty parentProperty,
                            final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a root element with no parent and no parent property, bound straight to resource. As
     * with the other constructor, the property fields stay null until first access.
     */
    public TabGroupDefImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazy getter. Locking root() serialises loading with refreshProperty and the setters on the
     * same model. The forced refresh creates the list only on the first call, so every later call
     * returns the same instance until disposal.
     */
    public ModelElementList<ActionDef> getActions()
    {
        synchronized( root() )
        {
            if( this.pActions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.pActions;
        }
    }
    
    /**
     * Disposes the children of every list, and the handle's element, that has already been
     * created. Fields still null are skipped, so disposal never loads a property from the resource
     * just to throw it away. Only child elements are disposed; the list and handle objects stay in
     * their fields.
     */
    protected void disposeProperties()
    {
        if( this.pActions != null )
        {
            for( IModelElement element : this.pActions )
            {
                element.dispose();
            }
        }
        
        if( this.pActionHandlers != null )
        {
            for( IModelElement element : this.pActionHandlers )
            {
                element.dispose();
            }
        }
        
        if( this.pActionHandlerFactories != null )
        {
            for( IModelElement element : this.pActionHandlerFactories )
            {
                element.dispose();
            }
        }
        
        if( this.pActionHandlerFilters != null )
        {
            for( IModelElement element : this.pActionHandlerFilters )
            {
                element.dispose();
            }
        }
        
        // The documentation property is a single handle, not a list, so at most one element is
        // disposed here, and only if the handle returns one.
        if( this.pDocumentation != null )
        {
            final IModelElement element = this.pDocumentation.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
        
        if( this.pHints != null )
        {
            for( IModelElement element : this.pHints )
            {
                element.dispose();
            }
        }
        
        if( this.pListeners != null )
        {
            for( IModelElement element : this.pListeners )
            {
                element.dispose();
            }
        }
        
        if( pServices != null )
        {
            for( IModelElement element : pServices )
            {
                element.dispose();
            }
        }
        
        if( this.pTabs != null )
        {
            for( IModelElement element : this.pTabs )
            {
                element.dispose();
            }
        }
    }
    
    /**
     * Lazy getter for the action handlers, built like getActions. The list is created on the first
     * call and the same instance is returned after that.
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
     * Lazy getter for the action handler factories. It follows the same pattern under the root
     * lock: a forced refresh runs only while the field is null.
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
     * Lazy getter for the action handler filters. The list is bound to the resource through a
     * forced refresh on first access.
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
     * Lazy getter for the documentation handle. It returns the handle, not the child element, so
     * callers must ask the handle for the element, which may be absent.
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
     * Lazy getter for the hints list. The getHint overloads below read hints through
     * SapphirePartDefMethods, passing this element rather than this list.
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
     * Lazy getter for the id Value. Unlike the lists, this Value may be replaced by a new instance
     * on a later refresh when the stored text changes, so callers should not cache it across
     * changes.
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
     * Writes the id. An empty string becomes null, keywords are decoded, and the value is
     * normalized. The property is then refreshed with force, and the binding is written only if
     * the result differs from the current raw text. For example, if the stored id is "main" and
     * normalization leaves "main" unchanged, setId("main") writes nothing and fires no event.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as null.
            if( value != null )
            {
                if( value.equals( "" ) )
                {
                    value = null;
                }
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            // The forced refresh here makes sure pId holds the resource's current value before the
            // comparison below. The comparison dereferences pId, so without this refresh a first
            // set before any getId would find the field null.
            refresh( PROP_ID, true );
            
            // The comparison uses getText(false), the raw stored text, so a value that only
            // matches the default text is still written when it differs from what is stored.
            if( ! equal( this.pId.getText( false ), value ) )
            {
                // After the write, a refresh without force is enough because pId is already
                // loaded. That refresh rebuilds the Value from the binding and broadcasts any
                // content, validation or enablement change.
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Lazy getter for the part listener definitions. It follows the same null-check and
     * forced-refresh pattern as the other list getters.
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
     * Lazy getter for the scale-vertically Value. The typed Boolean Value is built from the
     * normalized text read from the binding, not from a Boolean stored directly.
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
     * Text form of the scale-vertically setter, following the same steps as setId: it cleans empty
     * input, decodes keywords, normalizes, refreshes with force, and writes only on a change. The
     * text is not checked as a Boolean here; whatever string survives normalization is written.
     */
    public void setScaleVertically( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as null.
            if( value != null )
            {
                if( value.equals( "" ) )
                {
                    value = null;
                }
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
     * Boolean form. A non-null value is encoded to text by the ValueSerializationMasterService for
     * this property, then passed to the text setter. Null passes through as null, which takes the
     * same path as an empty string.
     */
    public void setScaleVertically( final Boolean value )
    {
        setScaleVertically( value == null ? null : service( PROP_SCALE_VERTICALLY, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Lazy getter for the service definitions. It follows the same pattern as the other list
     * getters.
     */
    public ModelElementList<ServiceDef> getServices()
    {
        synchronized( root() )
        {
            if( pServices == null )
            {
                refresh( PROP_SERVICES, true );
            }
            
            return pServices;
        }
    }
    
    /**
     * Lazy getter for the style Value. It loads on first access and may be replaced by a new
     * instance when a later refresh sees different text.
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
     * Sets style with the same rules as setId. Both "" and null become null before keyword
     * decoding and normalization. The forced refresh loads pStyle so the change check never sees a
     * null field.
     */
    public void setStyle( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as null.
            if( value != null )
            {
                if( value.equals( "" ) )
                {
                    value = null;
                }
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
     * Lazy getter for the tab pages list. It is created and bound to the resource on first access
     * like the other lists.
     */
    public ModelElementList<TabGroupPageDef> getTabs()
    {
        synchronized( root() )
        {
            if( this.pTabs == null )
            {
                refresh( PROP_TABS, true );
            }
            
            return this.pTabs;
        }
    }
    
    /**
     * All four getHint overloads take the root lock and pass the lookup to SapphirePartDefMethods
     * with this element. They differ only in the type of defaultValue they pass and return.
     */
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    public String getHint( final String name, final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    public boolean getHint( final String name, final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    public int getHint( final String name, final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Refines the incoming property to this type's version first, so the identity comparisons with
     * the PROP_ constants can match. A property that matches no branch is ignored. For a list or
     * handle property, a null field with force true is created and bound; a null field without
     * force stays unloaded; an existing field is refreshed in place. A value property is rebuilt
     * whenever it is already loaded or force is true.
     */
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                if( this.pActions == null )
                {
                    if( force )
                    {
                        // Creation order matters: the list is built, bound to the resource's list
                        // binding, and only then are enablement computed and the initialization
                        // event broadcast. Listeners therefore never see an event for an unbound
                        // list.
                        this.pActions = new ModelElementList<ActionDef>( this, PROP_ACTIONS );
                        ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.pActions.init( binding );
                        
                        // On first creation the enablement result is not compared or broadcast. An
                        // initialization event is the only notification for a newly loaded
                        // property.
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list itself. The before and after states
                    // are then available for the event decision below, whatever the list refresh
                    // does.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    
                    final boolean canSendEnablementChangeEvent = this.pActions.refresh();

                    // An enablement event is sent only when the list refresh returned false and
                    // enablement really changed. For example, going from enabled to disabled with
                    // refresh returning false broadcasts the event with before true and after
                    // false. A true result from refresh suppresses the event.
                    if( ! canSendEnablementChangeEvent && enablementRefreshResult.changed() )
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
                        // Same creation sequence as the actions branch: the list is built and
                        // bound, enablement is computed, and then the initialization event is
                        // broadcast.
                        this.pActionHandlers = new ModelElementList<ActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.pActionHandlers.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLERS ) );
                    }
                }
                else
                {
                    // Same update rule as the actions branch. The enablement event goes out only
                    // when the list refresh returns false and enablement changed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    
                    final boolean canSendEnablementChangeEvent = this.pActionHandlers.refresh();

                    if( ! canSendEnablementChangeEvent && enablementRefreshResult.changed() )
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
                        // Action handler factories follow the shared list pattern: the list is
                        // created and bound only when force is true and the field is still null.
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
                    
                    final boolean canSendEnablementChangeEvent = this.pActionHandlerFactories.refresh();

                    if( ! canSendEnablementChangeEvent && enablementRefreshResult.changed() )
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
                        // Action handler filters follow the same list pattern. Without force, a
                        // property never read stays null and no event is sent.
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
                    
                    final boolean canSendEnablementChangeEvent = this.pActionHandlerFilters.refresh();

                    if( ! canSendEnablementChangeEvent && enablementRefreshResult.changed() )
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
                        // The documentation handle is initialised without a list binding argument,
                        // unlike the list properties. Otherwise it follows the same init,
                        // enablement and initialization-event order.
                        this.pDocumentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.pDocumentation.init();
                        
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                        broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    
                    // The handle's refresh result controls the enablement event in the same way as
                    // a list refresh result.
                    final boolean canSendEnablementChangeEvent = this.pDocumentation.refresh();

                    if( ! canSendEnablementChangeEvent && enablementRefreshResult.changed() )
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
                        // Hints use the shared list pattern. After they are created, refreshes
                        // only update the existing list instance and never replace it.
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
                    
                    final boolean canSendEnablementChangeEvent = this.pHints.refresh();

                    if( ! canSendEnablementChangeEvent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Value properties are rebuilt from the raw binding text on every eligible
                // refresh. The text has its keywords encoded and is then normalized, so pId always
                // holds normalized text whether it came from setId or directly from the resource.
                if( this.pId != null || force )
                {
                    final Value<String> oldValue = this.pId;
                    
                    String val = resource().binding( PROP_ID ).read();
                    val = PROP_ID.encodeKeywords( val );
                    val = service( PROP_ID, ValueNormalizationService.class ).normalize( val );
                    
                    // A new Value is built each time and compared with the old one below. The
                    // field changes only when the two differ.
                    this.pId = new Value<String>( this, PROP_ID, val );
                    this.pId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );

                    // On first load only an initialization event is sent. Content, validation and
                    // enablement changes are not reported, because there is no earlier state to
                    // compare against.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // If the rebuilt Value equals the old one, the old instance is put back.
                        // Callers holding the earlier object keep a current reference, and no
                        // content or validation event fires. Enablement is still checked
                        // afterwards.
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the raw text or the default text
                            // differs. For example, stored text null in both, but a default that
                            // changed from "a" to "b", still broadcasts a content event.
                            if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) || ! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ID ) );
                            }
                            
                            // Validation is compared on its own, so a change of validation result
                            // alone raises a PropertyValidationEvent carrying both the old and the
                            // new result, even when the text is unchanged.
                            if( ! this.pId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
                            }
                        }
                        
                        // The enablement check sits outside the equals test, so an enablement
                        // change is broadcast even when the value itself kept its old instance.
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
                        // Listener definitions use the shared list creation pattern under the same
                        // root lock.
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
                    
                    final boolean canSendEnablementChangeEvent = this.pListeners.refresh();

                    if( ! canSendEnablementChangeEvent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_LISTENERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_SCALE_VERTICALLY )
            {
                // Scale-vertically follows the same rebuild-and-compare steps as the id. The
                // Boolean Value is built from normalized text, so equality and events are decided
                // on that text and its validation.
                if( this.pScaleVertically != null || force )
                {
                    final Value<Boolean> oldValue = this.pScaleVertically;
                    
                    String val = resource().binding( PROP_SCALE_VERTICALLY ).read();
                    val = PROP_SCALE_VERTICALLY.encodeKeywords( val );
                    val = service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( val );
                    
                    this.pScaleVertically = new Value<Boolean>( this, PROP_SCALE_VERTICALLY, val );
                    this.pScaleVertically.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCALE_VERTICALLY );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SCALE_VERTICALLY ) );
                    }
                    else
                    {
                        // An unchanged scale-vertically Value keeps its old instance, as with the
                        // id. Content and validation events are skipped, but enablement is still
                        // checked afterwards.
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
                if( this.pServices == null )
                {
                    if( force )
                    {
                        // Service definitions use the shared list creation pattern: they are
                        // created only under force while the field is null.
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
                    
                    final boolean canSendEnablementChangeEvent = this.pServices.refresh();

                    if( ! canSendEnablementChangeEvent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_SERVICES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_STYLE )
            {
                // Style uses the same value-property rules as the id. It is rebuilt only if
                // already loaded or forced, and the old instance is kept when the rebuilt Value is
                // equal.
                if( this.pStyle != null || force )
                {
                    final Value<String> oldValue = this.pStyle;
                    
                    String val = resource().binding( PROP_STYLE ).read();
                    val = PROP_STYLE.encodeKeywords( val );
                    val = service( PROP_STYLE, ValueNormalizationService.class ).normalize( val );
                    
                    this.pStyle = new Value<String>( this, PROP_STYLE, val );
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
                            // As with the id, a change in either the raw text or the default text
                            // is enough to broadcast a content event for style.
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
            else if( property == PROP_TABS )
            {
                if( this.pTabs == null )
                {
                    if( force )
                    {
                        // Tab pages use the shared list pattern. The instance created here is the
                        // one that getTabs returns from then on.
                        this.pTabs = new ModelElementList<TabGroupPageDef>( this, PROP_TABS );
                        ListBindingImpl binding = resource().binding( PROP_TABS );
                        this.pTabs.init( binding );
                        
                        refreshPropertyEnablement( PROP_TABS );
                        broadcast( new PropertyInitializationEvent( this, PROP_TABS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TABS );
                    
                    final boolean canSendEnablementChangeEvent = this.pTabs.refresh();

                    if( ! canSendEnablementChangeEvent && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_TABS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
        }
    }

    /**
     * Refines the property first so identity checks against the PROP_ constants work for this
     * type. Each match goes through its lazy getter, so reading a property never loaded yet
     * triggers its forced load. Unmatched properties go to the superclass.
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
        else if( property == PROP_TABS )
        {
            return getTabs();
        }
        else
        {
            return super.read( property );
        }
	}

    /**
     * Routes generic value writes to the typed setters after refinement. Id and style cast the
     * value to String, so a value of any other non-null type fails with a ClassCastException.
     * Properties not listed here go to the superclass.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_SCALE_VERTICALLY )
        {
            // Scale-vertically accepts either a String or a Boolean. A null value is not an
            // instance of String, so it takes the Boolean path, where null is passed on as null.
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
            super.write( property, value );
        }
    }
    
}
