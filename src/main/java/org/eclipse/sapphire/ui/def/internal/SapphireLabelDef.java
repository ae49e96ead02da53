/*
 * Implements a label definition model element with nine properties, all loaded lazily from its
 * backing Resource: five element lists (actions, action handlers, handler factories, handler
 * filters, listeners), a hints list, a documentation handle, and two string-backed values (Id and
 * Text). Each getter locks on root(), asks refresh to populate a field that is still null, and
 * returns the cached object. refreshProperty holds the per-property logic that builds lists and
 * handles or reads and normalizes value text from the resource binding. The Id and Text setters
 * normalize input, write to the binding only on a real change, then refresh again so listeners
 * hear about it. read and write route generic property access onto these typed getters and
 * setters.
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
import org.eclipse.sapphire.ui.def.ISapphireLabelDef;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;

/**
 * Every field stays null until its property is first requested. All access and mutation
 * synchronizes on root(), so the element shares one lock with the rest of its model tree and
 * cannot race with refreshes elsewhere in it.
 */
public final class SapphireLabelDef extends ModelElement implements ISapphireLabelDef
{
    // *** Actions (list<ISapphireActionDef>) ***

    private ModelElementList<ISapphireActionDef> actions;

    // *** ActionHandlers (list<ISapphireActionHandlerDef>) ***

    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;

    // *** ActionHandlerFactories (list<ISapphireActionHandlerFactoryDef>) ***

    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    
    // *** ActionHandlerFilters (list<ISapphireActionHandlerFilterDef>) ***

    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    
    // *** Documentation (reference to ISapphireDocumentation) ***

    private ModelElementHandle<ISapphireDocumentation> documentation;
    
    // *** Hints (list<ISapphireHint>) ***

    private ModelElementList<ISapphireHint> hints;

    // *** Id (value) ***

    private Value<String> id;

    // *** Listeners (list<ISapphirePartListenerDef>) ***

    private ModelElementList<ISapphirePartListenerDef> listeners;
    
    // *** Text (value) ***

    private Value<Function> text;
    
    /**
     * Constructor for an element nested under a parent particle through parentProperty, backed by
     * the given resource.
     */
    public SapphireLabelDef( final IModelParticle parent,
                             final ModelProperty parentProperty,
                             final Resource resource )
    {
        // Passes the TYPE constant, so the superclass sees the label definition's element type and
        // property set.
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Constructor for an element that has a resource but no parent particle or parent property.
     */
    public SapphireLabelDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazy getter: the first call forces a refresh that creates the list and binds it to the
     * resource, and later calls return that same instance. Doing the null check inside the root()
     * lock keeps two threads from both creating the list.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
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
     * Same lazy pattern as getActions, for the action handler list.
     */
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
     * Same lazy pattern, for the action handler factory list.
     */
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
     * Same lazy pattern, for the action handler filter list.
     */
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
     * Lazy getter for the documentation handle. The handle object is created once and then reused,
     * whether or not a documentation element exists under it.
     */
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
     * Same lazy pattern, for the hints list that the getHint overloads below consult through
     * SapphirePartDefMethods.
     */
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
     * Unlike the list getters, the returned Value can later be swapped for a new instance when
     * refreshProperty sees different text in the resource. A reference kept by a caller may
     * therefore go stale, so callers should call this again after changes.
     */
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
     * Precondition: none on value; null and the empty string both mean the property should be
     * cleared.
     */
    public void setId( String value )
    {
        synchronized( this.root() )
        {
            // An empty string is folded into null, so "" and null store the same way and compare
            // as equal below.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before the write. refreshProperty applies encodeKeywords when
            // it reads the text back, so the binding holds the decoded form.
            value = PROP_ID.decodeKeywords( value );
            
            final ValueNormalizationService normalizationService 
                = service( PROP_ID, ValueNormalizationService.class );
            
            value = normalizationService.normalize( value );

            // This forced refresh guarantees id is non-null before the comparison below. Without
            // it, a first setId on a never-read element would dereference null.
            refresh( PROP_ID, true );
            
            // Writing only on a real change avoids needless binding writes and change events.
            // Example: if the stored text is already null, setId("") becomes null at the top and
            // nothing is written.
            if( ! equal( id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // This non-forced refresh re-reads the binding and builds a new Value. Because the
                // old Value exists, refreshProperty then notifies listeners of the change.
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Same lazy pattern, for the part listener definitions list.
     */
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
     * Returns the Text value, whose typed content is a Function. As with getId, the instance may
     * be replaced on a later refresh.
     */
    public Value<Function> getText()
    {
        synchronized( root() )
        {
            if( this.text == null )
            {
                refresh( PROP_TEXT, true );
            }
            
            return this.text;
        }
    }
    
    /**
     * String form of the Text setter. It follows exactly the same fold, decode, normalize, compare
     * and write steps as setId, applied to PROP_TEXT.
     */
    public void setText( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_TEXT.decodeKeywords( value );
            
            final ValueNormalizationService normalizationService 
                = service( PROP_TEXT, ValueNormalizationService.class );
            
            value = normalizationService.normalize( value );

            // Forced so that text is non-null before getText(false) is called on it.
            refresh( PROP_TEXT, true );
            
            // Skips the binding write and the change events when the normalized text already
            // matches what is stored.
            if( ! equal( text.getText( false ), value ) )
            {
                resource().binding( PROP_TEXT ).write( value );
                refresh( PROP_TEXT, false );
            }
        }
    }
    
    /**
     * Function form of the setter: it serializes the Function to text with the property's
     * ValueSerializationService and hands it to the string setter. A null Function becomes
     * setText(null), which clears the property.
     */
    public void setText( final Function value )
    {
        setText( value != null ? service( PROP_TEXT, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Looks up a hint by name through SapphirePartDefMethods, holding the root lock so the hints
     * list cannot change during the lookup.
     */
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    /**
     * Hint lookup that falls back to defaultValue; the fallback rule lives in
     * SapphirePartDefMethods.
     */
    public String getHint( final String name,
                           final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Boolean form of the hint lookup with a default; conversion and fallback are done by
     * SapphirePartDefMethods.
     */
    public boolean getHint( final String name,
                            final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Integer form of the hint lookup with a default; parsing and fallback are done by
     * SapphirePartDefMethods.
     */
    public int getHint( final String name,
                        final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Central per-property refresh. force=true means create the property's object if it is
     * missing. force=false only updates objects that already exist, so properties nobody has read
     * stay unloaded. A property matching none of the branches is ignored.
     */
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Refining first lets the identity comparisons below match the exact property
            // constants this element uses.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // Lists are only ever created on a forced refresh. On creation no change event is
                // sent, because no listener could hold an earlier state.
                if( this.actions == null )
                {
                    if( force )
                    {
                        // Order matters here: construct the list, attach it to the resource's list
                        // binding, then compute enablement, so enablement is evaluated against an
                        // initialized list.
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // For an existing list, enablement is refreshed first, then the list itself.
                    // The list's refresh reports whether it already notified listeners.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notified = this.actions.refresh();
                    
                    // Fires an event here only when the list stayed silent but enablement changed,
                    // so listeners receive at most one event per refresh.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                // Same create-or-refresh pattern as actions, for action handlers.
                if( this.actionHandlers == null )
                {
                    if( force )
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
                    final boolean notified = this.actionHandlers.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                // Same create-or-refresh pattern, for action handler factories.
                if( this.actionHandlerFactories == null )
                {
                    if( force )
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
                    final boolean notified = this.actionHandlerFactories.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                // Same create-or-refresh pattern, for action handler filters.
                if( this.actionHandlerFilters == null )
                {
                    if( force )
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
                    final boolean notified = this.actionHandlerFilters.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                // The handle is initialized without a binding argument, unlike the lists.
                // Otherwise it follows the same create-or-refresh rules.
                if( this.documentation == null )
                {
                    if( force )
                    {
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    final boolean notified = this.documentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Same create-or-refresh pattern, for hints.
                if( this.hints == null )
                {
                    if( force )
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
                    final boolean notified = this.hints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Value properties rebuild their Value on every refresh, forced or not, once they
                // are loaded; a forced refresh also loads them the first time.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    // Reads the raw string from the resource binding, which may be null when
                    // nothing is stored.
                    String val = resource().binding( PROP_ID ).read();
                    final ValueNormalizationService normalizationService 
                        = service( PROP_ID, ValueNormalizationService.class );
                    
                    // Reverse of the setter: keywords are encoded and then normalized, so a round
                    // trip through setId and this read yields comparable text.
                    val = normalizationService.normalize( PROP_ID.encodeKeywords( val ) );
                    this.id = new Value<String>( this, PROP_ID, val );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // On first load oldValue is null, so no event is fired.
                    if( oldValue != null )
                    {
                        // When the new Value equals the old one, the old instance is kept.
                        // Identity then stays stable for callers, and the check below treats it as
                        // no change.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // Notifies when the Value really changed or enablement flipped. Example:
                        // text read as "A" before and after with enablement unchanged keeps the
                        // old instance and fires nothing.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // Same create-or-refresh pattern, for listeners.
                if( this.listeners == null )
                {
                    if( force )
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
                    final boolean notified = this.listeners.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_TEXT )
            {
                // Same rebuild, compare and notify steps as the Id branch, producing a Value typed
                // as Function.
                if( this.text != null || force )
                {
                    final Value<Function> oldValue = this.text;
                    String val = resource().binding( PROP_TEXT ).read();
                    final ValueNormalizationService normalizationService 
                        = service( PROP_TEXT, ValueNormalizationService.class );
                    
                    val = normalizationService.normalize( PROP_TEXT.encodeKeywords( val ) );
                    this.text = new Value<Function>( this, PROP_TEXT, val );
                    this.text.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TEXT );
                    
                    if( oldValue != null )
                    {
                        if( this.text.equals( oldValue ) )
                        {
                            this.text = oldValue;
                        }
                        
                        if( this.text != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TEXT, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read: after refinement it dispatches to the typed getter, so generic access also
     * triggers lazy loading. Properties not declared here go to the superclass.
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

        if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        
        if( property == PROP_TEXT )
        {
            return getText();
        }
        
        return super.read( property );
    }
    
    /**
     * Generic write for value properties. Only Id and Text are handled here; all other properties
     * go to the superclass.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );

        if( property == PROP_ID )
        {
            // Precondition: value must be a String or null, since it is cast directly.
            setId( (String) value);
            return;
        }

        if( property == PROP_TEXT )
        {
            // Text accepts either a Function or a String. Any non-String, including null because
            // null is not an instance of String, goes through the Function setter. That setter
            // turns null into setText((String) null), which clears the text.
            if( ! ( value instanceof String ) )
                setText( (Function) value );
            else
                setText( (String) value );

            return;
        }

        // Properties other than Id and Text are left to the superclass.
        super.write( property, value );
    }
    
}
