/*
 * Holds the wizard definition model element and lazily caches each of its properties: action,
 * handler, factory, filter, hint, listener and page lists, a documentation handle, and
 * description, id, image and label values. Every getter and setter locks on root(). A getter asks
 * refresh for a clean pass when its field is still null, and refreshProperty then builds the
 * cached object from the resource binding. Setters normalize the incoming text, write it to the
 * binding only when it differs from the current text, then refresh without clean so listeners
 * learn of the change. The generic read and write methods route a property to the matching getter
 * or setter, or to the superclass.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ISapphireWizardDef;
import org.eclipse.sapphire.ui.def.ISapphireWizardPageDef;

public final class SapphireWizardDef extends ModelElement implements ISapphireWizardDef
{
    /**
     * Each field stays null until its property is first loaded, and null means "not loaded", not
     * "empty". They are assigned only in refreshProperty, which is why every getter checks for
     * null before returning.
     */
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionDef> actions;
    private Value<String> description;
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    private Value<String> id;
    /**
     * Although typed as a Function value, the image is built in refreshProperty from the same
     * normalized string text as the other values. Callers therefore see the stored text as well as
     * the typed value.
     */
    private Value<Function> image;
    private Value<String> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private ModelElementList<ISapphireWizardPageDef> pages;

   /**
    * Creates an element nested under a parent particle through the given parent property. Its data
    * lives in the given resource.
    */
   public SapphireWizardDef( final IModelParticle parent,
                               final ModelProperty parentProperty,
                               final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates a root element with no parent and no parent property. Every root() lock taken by
     * this element's methods therefore synchronizes on its own root.
     */
    public SapphireWizardDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * The list is created on first use. A clean refresh lets refreshProperty build it and bind it
     * to the resource. Later calls return that same list instance.
     */
    @Override
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // Locking on root() serializes this lazy load with every other getter, setter and refresh
        // in the same model tree. Without it, two threads could each find the field null and build
        // two lists.
        synchronized( root() )
        {
            if( this.actions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }

    /**
     * Follows the same lazy pattern as getActions. The returned list is the single cached
     * instance, bound to the action handlers binding.
     */
    @Override
    public ModelElementList<ISapphireActionHandlerDef> getActionHandlers()
    {
        synchronized( root() )
        {
            if( this.actionHandlers == null )
            {
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return this.actionHandlers;
        }
    }
    
    /**
     * Follows the same lazy pattern as getActions, for the action handler factories list.
     */
    @Override
    public ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories()
    {
        synchronized( root() )
        {
            if( this.actionHandlerFactories == null )
            {
                refresh( PROP_ACTION_HANDLER_FACTORIES, true );
            }
            
            return this.actionHandlerFactories;
        }
    }

    /**
     * Follows the same lazy pattern as getActions, for the action handler filters list.
     */
    @Override
    public ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters()
    {
        synchronized( root() )
        {
            if( this.actionHandlerFilters == null )
            {
                refresh( PROP_ACTION_HANDLER_FILTERS, true );
            }
            
            return this.actionHandlerFilters;
        }
    }

    /**
     * The first call reads the description through a clean refresh. Later calls return the cached
     * Value until a refresh replaces it with an unequal one.
     */
    @Override
    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }

    /**
     * The new text goes through the same decoding and normalization that stored values pass
     * through. Only a real difference reaches the resource, so setting the current value again
     * writes nothing and sends no notification.
     */
    @Override
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as clearing the property. For example, setDescription("")
            // continues as null, exactly like setDescription(null).
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // The clean refresh ensures that this.description exists and reflects the resource
            // before it is compared. Without it, the first call on a fresh element would
            // dereference a null field.
            refresh( PROP_DESCRIPTION, true );
            
            // The comparison uses getText(false), so normalized new text is compared against the
            // stored text. If the resource holds nothing and value is null, nothing is written.
            if( ! equal( this.description.getText(false), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // A non-clean refresh rebuilds the Value from what was just written. It then
                // notifies listeners because the new instance differs from the old one.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    /**
     * The handle is created on first use by a clean refresh. Unlike the lists, it is initialized
     * without a list binding.
     */
    @Override
    public ModelElementHandle<ISapphireDocumentation> getDocumentation()
    {
        synchronized( root() )
        {
            if( this.documentation == null )
            {
                refresh( PROP_DOCUMENTATION, true );
            }
            
            return this.documentation;
        }
    }

    /**
     * Follows the same lazy pattern as getActions. The getHint overloads below read hints via
     * SapphirePartDefMethods.
     */
    @Override
    public ModelElementList<ISapphireHint> getHints()
    {
        synchronized( root() )
        {
            if( this.hints == null )
            {
                refresh( PROP_HINTS, true );
            }
            
            return this.hints;
        }
    }
    
    /**
     * Lazily loads the id value in the same way as getDescription.
     */
    @Override
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }

    /**
     * Follows the same steps as setDescription. Empty text becomes null, the text is decoded and
     * normalized, and it is written only when it differs from the current id text.
     */
    @Override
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
            
            if( ! equal( this.id.getText(false), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * The first call loads the image value through a clean refresh. The cached Value carries the
     * stored text as a Function-typed value.
     */
    @Override
    public Value<Function> getImage()
    {
        synchronized( root() )
        {
            if( this.image == null )
            {
                refresh( PROP_IMAGE, true );
            }
            
            return this.image;
        }
    }

    /**
     * Accepts the image in its textual form and handles it exactly like setDescription. Empty text
     * clears the property, and writing happens only on a difference.
     */
    @Override
    public void setImage( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_IMAGE.decodeKeywords( value );
            value = service( PROP_IMAGE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_IMAGE, true );
            
            if( ! equal( this.image.getText(false), value ) )
            {
                resource().binding( PROP_IMAGE ).write( value );
                refresh( PROP_IMAGE, false );
            }
        }
    }
    
    /**
     * Converts a Function to text with the property's serialization service, then reuses the
     * string setter. A null function becomes a null string, so it clears the image just as an
     * empty string does.
     */
    @Override
    public void setImage( final Function value )
    {
        setImage( value != null ? service( PROP_IMAGE, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazily loads the label value in the same way as getDescription.
     */
    @Override
    public Value<String> getLabel()
    {
        synchronized( root() )
        {
            if( this.label == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.label;
        }
    }

    /**
     * Follows the same steps as setDescription. The label text is written only when its normalized
     * form differs from the stored text.
     */
    @Override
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
            
            if( ! equal( this.label.getText(false), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }

    /**
     * Follows the same lazy pattern as getActions, for the part listener definitions list.
     */
    @Override
    public ModelElementList<ISapphirePartListenerDef> getListeners()
    {
        synchronized( root() )
        {
            if( this.listeners == null )
            {
                refresh( PROP_LISTENERS, true );
            }
            
            return this.listeners;
        }
    }

    /**
     * Follows the same lazy pattern as getActions, for the wizard pages list.
     */
    @Override
    public ModelElementList<ISapphireWizardPageDef> getPages()
    {
        synchronized( root() )
        {
            if( this.pages == null )
            {
                refresh( PROP_PAGES, true );
            }
            
            return this.pages;
        }
    }
    
    /**
     * Every hint lookup is delegated to SapphirePartDefMethods under the root lock. This keeps the
     * lookup consistent with concurrent changes to the hints list.
     */
    @Override
    public String getHint( final String key )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key );
        }
    }
    
    /**
     * Does the same as the single-argument lookup but passes default_ along.
     * SapphirePartDefMethods decides when that default applies.
     */
    @Override
    public String getHint( final String key, final String default_ )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, default_ );
        }
    }
    
    /**
     * This overload supplies a boolean default and returns a boolean.
     */
    @Override
    public boolean getHint( final String key, final boolean default_ )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, default_ );
        }
    }
    
    /**
     * This overload supplies an int default and returns an int.
     */
    @Override
    public int getHint( final String key, final int default_ )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, default_ );
        }
    }
    
    /**
     * Loads or reloads one property. When clean is true, the cached object is created if missing.
     * When clean is false, only an already loaded property is refreshed, and an unloaded one is
     * left alone. Listeners are notified only when a loaded property actually changes.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean clean )
    {
        synchronized( root() )
        {
            // The property is refined for this element before the identity comparisons below.
            // Every branch compares it with == against the PROP_ constants, so an unrefined
            // property would match none of them and nothing would happen.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // A list that has never been loaded is built only on a clean pass. A non-clean
                // refresh of an unloaded list does nothing, so a list nobody has requested is
                // never created. No notification is sent on first creation, because there is no
                // prior state to differ from.
                if( this.actions == null )
                {
                    if( clean )
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the elements. A separate notification goes
                    // out only when the list reports no element change but enablement did change.
                    // This ensures an enablement-only change still reaches listeners.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean elementsAffected = this.actions.refresh();
                    
                    if( ! elementsAffected && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                // Uses the same create-or-refresh logic as the actions branch, for the action
                // handlers list.
                if( this.actionHandlers == null )
                {
                    if( clean )
                    {
                        this.actionHandlers = new ModelElementList<ISapphireActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    final boolean elementsAffected = this.actionHandlers.refresh();
                    
                    if( ! elementsAffected && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                // Uses the same create-or-refresh logic as the actions branch, for the action
                // handler factories list.
                if( this.actionHandlerFactories == null )
                {
                    if( clean )
                    {
                        this.actionHandlerFactories = new ModelElementList<ISapphireActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    final boolean elementsAffected = this.actionHandlerFactories.refresh();
                    
                    if( ! elementsAffected && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                // Uses the same create-or-refresh logic as the actions branch, for the action
                // handler filters list.
                if( this.actionHandlerFilters == null )
                {
                    if( clean )
                    {
                        this.actionHandlerFilters = new ModelElementList<ISapphireActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    final boolean elementsAffected = this.actionHandlerFilters.refresh();
                    
                    if( ! elementsAffected && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // A value property is reread when it is already loaded or when a clean pass is
                // requested. This differs from the lists, which are never rebuilt once created.
                if( this.description != null || clean )
                {
                    final Value<String> oldValue = this.description;
                    // The raw text is read from the resource, then keyword-encoded and normalized.
                    // This is the inverse order of the setter's decode-then-normalize, so both
                    // sides compare the same form.
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue != null )
                    {
                        // When the new Value equals the old one, the old instance is kept. The
                        // identity test on the next line then sees no change, and listeners hear
                        // nothing unless enablement changed.
                        if( this.description.equals( oldValue ) ) this.description = oldValue;
                        
                        // Listeners are notified only for a reload, because oldValue is null on
                        // first load. They are notified when the value differs or when enablement
                        // changed. For example, rereading unchanged text with unchanged enablement
                        // produces no event.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                // The documentation handle follows the list pattern. It is created once on a clean
                // pass, then refreshed in place. It is initialized without a binding argument.
                if( this.documentation == null )
                {
                    if( clean )
                    {
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    // As with the lists, a separate notification is sent only when the handle
                    // reports no change of its element but enablement changed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    final boolean elementsAffected = this.documentation.refresh();
                    
                    if( ! elementsAffected && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Uses the same create-or-refresh logic as the actions branch, for the hints list
                // that the getHint methods consult.
                if( this.hints == null )
                {
                    if( clean )
                    {
                        this.hints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                        final ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.hints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    final boolean elementsAffected = this.hints.refresh();
                    
                    if( ! elementsAffected && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Rereads and renormalizes the id like the description branch. It keeps the old
                // instance when the values are equal.
                if( this.id != null || clean )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) ) this.id = oldValue;
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_IMAGE )
            {
                // Rereads the image text like the description branch. The text is wrapped in a
                // Function-typed Value, and the old instance is kept when equal.
                if( this.image != null || clean )
                {
                    final Value<Function> oldValue = this.image;
                    final String val = resource().binding( PROP_IMAGE ).read();
                    this.image = new Value<Function>( this, PROP_IMAGE, service( PROP_IMAGE, ValueNormalizationService.class ).normalize( PROP_IMAGE.encodeKeywords( val ) ) );
                    this.image.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGE );
                    
                    if( oldValue != null )
                    {
                        if( this.image.equals( oldValue ) ) this.image = oldValue;
                        
                        if( this.image != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IMAGE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // Rereads and renormalizes the label like the description branch. A notification
                // goes out only on a value or enablement change.
                if( this.label != null || clean )
                {
                    final Value<String> oldValue = this.label;
                    final String val = resource().binding( PROP_LABEL ).read();
                    this.label = new Value<String>( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.label.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue != null )
                    {
                        if( this.label.equals( oldValue ) ) this.label = oldValue;
                        
                        if( this.label != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // Uses the same create-or-refresh logic as the actions branch, for the part
                // listeners list.
                if( this.listeners == null )
                {
                    if( clean )
                    {
                        this.listeners = new ModelElementList<ISapphirePartListenerDef>( this, PROP_LISTENERS );
                        final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.listeners.init( binding );
                        refreshPropertyEnablement( PROP_LISTENERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    final boolean elementsAffected = this.listeners.refresh();
                    
                    if( ! elementsAffected && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PAGES )
            {
                // Uses the same create-or-refresh logic as the actions branch, for the pages list.
                if( this.pages == null )
                {
                    if( clean )
                    {
                        this.pages = new ModelElementList<ISapphireWizardPageDef>( this, PROP_PAGES );
                        final ListBindingImpl binding = resource().binding( PROP_PAGES );
                        this.pages.init( binding );
                        refreshPropertyEnablement( PROP_PAGES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGES );
                    final boolean elementsAffected = this.pages.refresh();
                    
                    if( ! elementsAffected && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PAGES, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    /**
     * Generic read access. It dispatches to the typed getter, so the lazy loading and root locking
     * apply here too. Properties this class does not recognize fall through to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refinement must come first, because the dispatch below compares by identity against the
        // PROP_ constants.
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
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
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
        else if( property == PROP_IMAGE )
        {
            return getImage();
        }
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( property == PROP_PAGES )
        {
            return getPages();
        }
        
        return super.read( property );
    }
    
    /**
     * Generic write access for the four value properties, routed through the typed setters so that
     * normalization and change detection still apply. Any other property goes to the superclass.
     */
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_IMAGE )
        {
            // Values that are not strings take the Function path, and that includes null.
            // setImage(Function) then turns null into a null string, so writing null still clears
            // the image.
            if( ! ( value instanceof String ) )
            {
                setImage( (Function) value );
            }
            else
            {
                setImage( (String) value );
            }
        }
        else if( property == PROP_LABEL )
        {
            setLabel( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
    
}
