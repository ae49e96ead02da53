/*
 * Backs a separator definition as a model element with nine properties: six element lists, one
 * documentation handle and two string values (id and label). Every property field starts null and
 * is built lazily the first time its getter asks for it through refresh with force set, and
 * refreshProperty is the only code that assigns these fields. Setters normalize the text, write it
 * through the resource binding and then refresh, so listeners learn of the change from
 * refreshProperty. The generic read and write entry points route to the typed getters and setters,
 * and all state is guarded by the lock of root().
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
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ISapphireSeparatorDef;

public final class SapphireSeparatorDef extends ModelElement

    implements ISapphireSeparatorDef
    
{
    /**
     * Each of these fields stays null until its property is first requested; refreshProperty
     * creates it only when called with force, and later refreshes replace or update it in place.
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    private Value<String> id;
    private Value<String> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    
    /**
     * Used for an element nested under a parent; the parent and the property that holds it are
     * passed up to ModelElement together with the resource that stores the data.
     */
    public SapphireSeparatorDef( final IModelParticle parent, 
                                 final ModelProperty parentProperty, 
                                 final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent and no parent property, the form used for a top-level
     * element read straight from a resource.
     */
    public SapphireSeparatorDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public ModelElementList<ISapphireActionDef> getActions()
    {
        // Locking on root() rather than this means the whole element tree shares one lock, so a
        // getter here cannot interleave with a refresh or write running on any other element of
        // the same tree.
        synchronized( root() )
        {
            // First access materializes the list: refresh with force true makes refreshProperty
            // build it and bind it to the resource. Later calls skip this and return the same list
            // instance.
            if( this.actions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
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
     * Same lazy pattern as the lists, but the field is a ModelElementHandle, which refreshProperty
     * initializes without a list binding.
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
     * Unlike the lists, the returned Value object is replaced whenever refreshProperty finds that
     * the stored text changed, so callers holding an old instance keep seeing the old text.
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
    
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is turned into null, so setting "" and clearing the id take the same
            // path and store the same thing.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // decodeKeywords is applied before writing and encodeKeywords after reading in
            // refreshProperty, so text passes through the binding in decoded form and is held in
            // the Value in encoded form.
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // This forced refresh guarantees this.id is non-null before the comparison below;
            // without it, calling setId on an element whose id was never read would dereference a
            // null field.
            refresh( PROP_ID, true );
            
            // Writing happens only when the normalized input differs from the current text, so
            // setting the same value twice causes no binding write and no change notification.
            if( ! equal( this.id.getText(false), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // The non-forced refresh rereads the binding, builds a new Value and notifies
                // listeners because the text now differs from the old instance.
                refresh( PROP_ID, false );
            }
        }
    }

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
    
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            // Mirrors setId step for step; for example setLabel("") becomes null, is decoded and
            // normalized, and is written only if the current label text is not already equal to
            // it.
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
     * All four getHint overloads hold the root lock and pass this element to
     * SapphirePartDefMethods, which gets the hint and applies the default given in the overloads
     * that take one.
     */
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }

    public String getHint( final String name, 
                           final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    public boolean getHint( final String name, 
                            final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    public int getHint( final String name, 
                        final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // refine maps the incoming property to the form used for this element, which is needed
            // because every branch below compares against the PROP_ constants by identity.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // A list that was never requested is built only when force is set; a non-forced
                // refresh of an untouched property does nothing, so background refreshes never
                // materialize lazy lists.
                if( this.actions == null )
                {
                    if( force )
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        // The enablement result is ignored on creation because no listener can yet
                        // hold the new list, so there is nothing to notify.
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list contents. The list's own refresh
                    // reports whether it already notified listeners, and a separate enablement
                    // notification is sent only when it did not, so one refresh never notifies
                    // twice.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notified = this.actions.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                // Same create-or-refresh pattern as the actions branch, applied to the action
                // handler list and its binding.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                // Same create-or-refresh pattern, applied to the action handler factory list.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                // Same create-or-refresh pattern, applied to the action handler filter list.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.documentation == null )
                {
                    if( force )
                    {
                        // The handle is initialized with no binding argument, unlike the lists; on
                        // later refreshes its own refresh result decides whether an
                        // enablement-only notification is still needed.
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    final boolean notified = this.documentation.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Same create-or-refresh pattern, applied to the hint list that the getHint
                // overloads read from.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // A value property is rebuilt either when it already exists or when force asks for
                // it; when it is null and force is false, nothing is read.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    // The raw text from the binding is keyword-encoded and then normalized, so the
                    // stored Value holds the same normalized form that setId compares against.
                    String val = resource().binding( PROP_ID ).read();
                    
                    val = PROP_ID.encodeKeywords( val );
                    val = service( PROP_ID, ValueNormalizationService.class ).normalize( val );
                    
                    this.id = new Value<String>( this, PROP_ID, val );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // No notification is sent on first creation, when oldValue is null. After
                    // that, if the new Value equals the old one, the old instance is kept, so the
                    // identity test below sees no change. For example, stored text "a" read again
                    // as "a" keeps the old object and notifies only if enablement changed; text
                    // changed to "b" keeps the new object and notifies.
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // The label is handled exactly like the id: it is reread, encoded, normalized and
                // replaced, and the old instance is kept when equal.
                if( this.label != null || force )
                {
                    final Value<String> oldValue = this.label;
                    String val = resource().binding( PROP_LABEL ).read();
                    
                    val = PROP_LABEL.encodeKeywords( val );
                    val = service( PROP_LABEL, ValueNormalizationService.class ).normalize( val );
                    
                    this.label = new Value<String>( this, PROP_LABEL, val );
                    this.label.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue != null )
                    {
                        // Restoring the old instance when equal keeps the Value identity stable
                        // for callers, and it is what makes the identity comparison below a test
                        // for a real change in content.
                        if( this.label.equals( oldValue ) )
                        {
                            this.label = oldValue;
                        }
                        
                        if( this.label != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // Same create-or-refresh pattern, applied to the part listener definition list.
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
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( final ModelProperty property )
    {
        // The property is refined first so that the identity comparisons match the constants this
        // class declares; anything else goes to the superclass.
        ModelProperty prop = property;
        prop = prop.refine( this );
        
        if( prop == PROP_ACTIONS )
        {
            // Going through the getters rather than the fields means a generic read materializes
            // lazy properties and takes the root lock, just as a typed call would.
            return getActions();
        }
        else if( prop == PROP_ACTION_HANDLERS )
        {
            return getActionHandlers();
        }
        else if( prop == PROP_ACTION_HANDLER_FACTORIES )
        {
            return getActionHandlerFactories();
        }
        else if( prop == PROP_ACTION_HANDLER_FILTERS )
        {
            return getActionHandlerFilters();
        }
        else if( prop == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        else if( prop == PROP_HINTS )
        {
            return getHints();
        }
        else if( prop == PROP_ID )
        {
            return getId();
        }
        else if( prop == PROP_LABEL )
        {
            return getLabel();
        }
        else if( prop == PROP_LISTENERS )
        {
            return getListeners();
        }
        else
        {
            return super.read( prop );
        }
    }

    @Override
    public void write( final ValueProperty property,
                       final Object value )
    {
        ValueProperty prop = property;
        // Only the two value properties id and label are handled here. The value is cast to
        // String, so a non-String argument for either one fails with a ClassCastException before
        // any write.
        prop = (ValueProperty) prop.refine( this );
        
        if( prop == PROP_ID )
        {
            setId( (String) value );
        }
        else if( prop == PROP_LABEL )
        {
            setLabel( (String) value );
        }
        else
        {
            // Value properties other than id and label are left to the superclass.
            super.write( prop, value );
        }
    }

}
