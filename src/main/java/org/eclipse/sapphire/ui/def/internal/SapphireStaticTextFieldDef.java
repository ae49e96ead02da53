/*
 * Backs a static text field definition with property holders that are built lazily from a
 * Resource. Each getter locks the model root and, while its field is still null, forces a refresh;
 * refreshProperty then creates the list, handle or value from the resource's binding for that
 * property. Setters turn empty input into null, decode keywords and normalize, then force the
 * current value into existence. They write to the binding only on a real change, and refresh again
 * afterwards so listeners hear of it. The generic read and write methods route a refined property
 * to the matching getter or setter, and the hint lookups delegate to SapphirePartDefMethods.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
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
import org.eclipse.sapphire.ui.def.ISapphireStaticTextFieldDef;

/**
 * Final model element whose state lives in the ten fields below. Each field stays null until a
 * getter or a forced refresh creates it.
 */
public final class SapphireStaticTextFieldDef

    extends ModelElement
    
    implements ISapphireStaticTextFieldDef
    
{
    /**
     * The list fields are filled once by refreshProperty. Later refreshes keep the same list
     * instance and only refresh its content.
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    /**
     * A single-child handle rather than a list. Unlike the lists, it is initialized without a
     * binding argument.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    /**
     * Each refresh replaces a value field with a new Value object, unless the new one equals the
     * old; in that case the old instance is kept.
     */
    private Value<String> id;
    private Value<String> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private Value<String> text;
    
    /**
     * Passes TYPE to ModelElement together with the parent, the property that holds this element
     * and the backing resource.
     */
    public SapphireStaticTextFieldDef( final IModelParticle parent,
		      				           final ModelProperty parentProperty,
		      				           final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Variant with no parent and no parent property, for an element reached only through its
     * resource.
     */
    public SapphireStaticTextFieldDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    @Override
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // Locks on the root element, so the whole tree shares one monitor and the null check
        // cannot interleave with another thread's refresh or write.
        synchronized( root() )
        {
            if( this.actions == null )
            {
                // Only a forced refresh creates the list; an unforced one leaves a null field
                // untouched (see refreshProperty).
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
    @Override
    public ModelElementList<ISapphireActionHandlerDef> getActionHandlers()
    {
        synchronized( root() )
        {
            if( this.actionHandlers == null )
            {
                // Same lazy creation as getActions; the list object returned is the same on every
                // later call.
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return this.actionHandlers;
        }
    }
    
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
    
    @Override
    public ModelElementHandle<ISapphireDocumentation> getDocumentation()
    {
        synchronized( root() )
        {
            if( this.documentation == null )
            {
                // Builds the handle on first access; later calls return that same handle object.
                refresh( PROP_DOCUMENTATION, true );
            }
            
            return this.documentation;
        }
    }
    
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
    
    @Override
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                // For values, the forced refresh reads the binding and wraps the normalized text,
                // so even the first call reflects the resource.
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }

    @Override
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated like null, so the two inputs lead to the same comparison
            // and the same write.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Decodes keywords before normalizing. This reverses refreshProperty, which encodes
            // keywords in the text read from the binding before it normalizes.
            value = PROP_ID.decodeKeywords( value );
            
            final ValueNormalizationService normalizationService = service( PROP_ID, ValueNormalizationService.class );
            // Uses the same normalization service as refreshProperty, so the comparison below is
            // between texts in the same form.
            value = normalizationService.normalize( value );
            
            // Forces this.id into existence so the comparison below never dereferences a null
            // field, and picks up any change already present in the resource.
            refresh( PROP_ID, true );
            
            // The current text, taken with getText(false), is compared with the cleaned input. If
            // they match, nothing is written and no listener is notified. Example: with "a"
            // stored, setId("a") returns right after the refresh.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // This unforced refresh runs after the write. Because this.id is now non-null, it
                // re-reads the binding and builds a new Value. That Value differs from the old
                // one, so listeners are notified.
                refresh( PROP_ID, false );
            }
        }
    }
    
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

    @Override
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            // As in setId, empty input becomes null before any decoding.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_LABEL.decodeKeywords( value );
            
            final ValueNormalizationService normalizationService = service( PROP_LABEL, ValueNormalizationService.class );
            value = normalizationService.normalize( value );
            
            refresh( PROP_LABEL, true );
            
            // Skips the write when the label text already matches the cleaned input. This also
            // covers null against an unset label.
            if( ! equal( this.label.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                // Re-reads the just-written label so the field holds the new Value and listeners
                // fire.
                refresh( PROP_LABEL, false );
            }
        }
    }
    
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
    
    @Override
    public Value<String> getText()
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

    @Override
    public void setText( String value )
    {
        synchronized( root() )
        {
            // Empty text is folded into null, the same as for id and label.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_TEXT.decodeKeywords( value );
            
            final ValueNormalizationService normalizationService = service( PROP_TEXT, ValueNormalizationService.class );
            value = normalizationService.normalize( value );
            
            // This forced refresh guarantees that this.text exists before getText(false) is called
            // on it.
            refresh( PROP_TEXT, true );
            
            if( ! equal( this.text.getText( false ), value ) )
            {
                resource().binding( PROP_TEXT ).write( value );
                // The follow-up refresh swaps in the new Value and notifies, as in setId.
                refresh( PROP_TEXT, false );
            }
        }
    }
    
    @Override
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            // The shared helper receives this element and the name. The root lock is held so no
            // refresh can run during the lookup.
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    @Override
    public String getHint( final String name,
                           final String defaultValue )
    {
        synchronized( root() )
        {
            // Same delegation, passing a String default; the helper decides when that default is
            // returned.
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    @Override
    public boolean getHint( final String name,
                            final boolean defaultValue )
    {
        synchronized( root() )
        {
            // Boolean overload; the default and the conversion are handled by the helper.
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    @Override
    public int getHint( final String name,
                        final int defaultValue )
    {
        synchronized( root() )
        {
            // Integer overload, delegated in the same way.
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
	/**
	 * Central refresh for one property at a time: it creates or updates that property's field and
	 * decides whether listeners are told.
	 */
	@Override
	protected void refreshProperty( final ModelProperty property,
	                                final boolean force )
	{
		synchronized( root() )
		{
		    // refine maps the given property to the one this element uses, so the identity checks
		    // below compare against this class's own constants. A property that matches no branch
		    // is ignored.
		    ModelProperty p = property.refine( this );
		    
            if( p == PROP_ACTIONS )
            {
                if( this.actions == null )
                {
                    // When force is false, a list that was never read stays null, so a resource
                    // change does not build lists nobody has asked for.
                    if( force )
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        // Backs the list directly with the resource's binding.
                        this.actions.init( resource().binding( PROP_ACTIONS ) );
                        // Enablement is computed on creation, but its result is dropped; creating
                        // a field never triggers a notification.
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the content, so its result is ready for the
                    // check below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    
                    // The returned flag tells whether the list already sent its own notification
                    // during this refresh.
                    final boolean notified = this.actions.refresh();
                    
                    // Notifies only when the list stayed silent but enablement changed, so one
                    // refresh never reports the same property twice.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( p == PROP_ACTION_HANDLERS )
            {
                // Same lazy create-or-refresh pattern as the actions branch.
                if( this.actionHandlers == null )
                {
                    if( force )
                    {
                        this.actionHandlers = new ModelElementList<ISapphireActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( resource().binding( PROP_ACTION_HANDLERS ) );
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
            else if( p == PROP_ACTION_HANDLER_FACTORIES )
            {
                // Same pattern for the factories list.
                if( this.actionHandlerFactories == null )
                {
                    if( force )
                    {
                        this.actionHandlerFactories = new ModelElementList<ISapphireActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( resource().binding( PROP_ACTION_HANDLER_FACTORIES ) );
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
            else if( p == PROP_ACTION_HANDLER_FILTERS )
            {
                // Same pattern for the filters list.
                if( this.actionHandlerFilters == null )
                {
                    if( force )
                    {
                        this.actionHandlerFilters = new ModelElementList<ISapphireActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( resource().binding( PROP_ACTION_HANDLER_FILTERS ) );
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
            else if( p == PROP_DOCUMENTATION )
            {
                if( this.documentation == null )
                {
                    if( force )
                    {
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        // The handle's init takes no binding, unlike the lists' init calls.
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    
                    // As with the lists, the handle reports whether it notified on its own, which
                    // prevents a second notification.
                    final boolean notified = this.documentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( p == PROP_HINTS )
            {
                // Same pattern for the hints list that the getHint lookups use.
                if( this.hints == null )
                {
                    if( force )
                    {
                        this.hints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                        this.hints.init( resource().binding( PROP_HINTS ) );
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
            else if( p == PROP_ID )
            {
                // A value is rebuilt when it was already read or when the refresh is forced; a
                // null field with force false stays null.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    // Raw text from the resource, which may be null.
                    final String val = resource().binding( PROP_ID ).read();
                    // The read path encodes keywords and then normalizes, mirroring the
                    // decode-then-normalize order in setId.
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // On first creation oldValue is null, so no notification is sent.
                    if( oldValue != null )
                    {
                        // An equal new Value is discarded in favour of the old instance. Holders
                        // of the old object keep a current one, and the identity check below then
                        // means "unchanged".
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // Example: if the binding text goes from "a" to "b", the new Value is
                        // unequal, this.id != oldValue, and listeners are told. If the text is
                        // unchanged but enablement flipped, they are still notified.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( p == PROP_LABEL )
            {
                // Same rebuild rule as id: runs when already read or when forced.
                if( this.label != null || force )
                {
                    final Value<String> oldValue = this.label;
                    final String val = resource().binding( PROP_LABEL ).read();
                    // Encode, then normalize, as for id.
                    this.label = new Value<String>( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.label.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue != null )
                    {
                        if( this.label.equals( oldValue ) )
                        {
                            this.label = oldValue;
                        }
                        
                        // Notifies on a content change or an enablement change; an equal label
                        // keeps the old instance.
                        if( this.label != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( p == PROP_LISTENERS )
            {
                // Same lazy list pattern for the listener definitions.
                if( this.listeners == null )
                {
                    if( force )
                    {
                        this.listeners = new ModelElementList<ISapphirePartListenerDef>( this, PROP_LISTENERS );
                        this.listeners.init( resource().binding( PROP_LISTENERS ) );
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
            else if( p == PROP_TEXT )
            {
                // Same rebuild rule as id and label.
                if( this.text != null || force )
                {
                    final Value<String> oldValue = this.text;
                    final String val = resource().binding( PROP_TEXT ).read();
                    this.text = new Value<String>( this, PROP_TEXT, service( PROP_TEXT, ValueNormalizationService.class ).normalize( PROP_TEXT.encodeKeywords( val ) ) );
                    this.text.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TEXT );
                    
                    if( oldValue != null )
                    {
                        // Keeps the old Value when equal, so repeated refreshes without changes
                        // stay silent.
                        if( this.text.equals( oldValue ) )
                        {
                            this.text = oldValue;
                        }
                        
                        // Fires for a changed text or a changed enablement, never on first
                        // creation.
                        if( this.text != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TEXT, enablementRefreshResult );
                        }
                    }
                }
            }
		}
	}

    @Override
    public Object read( final ModelProperty property )
    {
        // Refines the property once, then dispatches by identity to the getters, which do their
        // own locking and lazy creation.
        final ModelProperty p = property.refine( this );
        
        if( p == PROP_ACTIONS )
        {
            return getActions();
        }
        else if( p == PROP_ACTION_HANDLERS )
        {
            return getActionHandlers();
        }
        else if( p == PROP_ACTION_HANDLER_FACTORIES )
        {
            return getActionHandlerFactories();
        }
        else if( p == PROP_ACTION_HANDLER_FILTERS )
        {
            return getActionHandlerFilters();
        }
        else if( p == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        else if( p == PROP_HINTS )
        {
            return getHints();
        }
        else if( p == PROP_ID )
        {
            return getId();
        }
        else if( p == PROP_LABEL )
        {
            return getLabel();
        }
        else if( p == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( p == PROP_TEXT )
        {
            return getText();
        }
        else
        {
            // Unmatched properties fall through to ModelElement, which receives the refined
            // property rather than the original one.
            return super.read( p );
        }
    }

    @Override
    public void write( final ValueProperty property,
                       final Object value )
    {
        // Only the three value properties have setters here. The String casts throw
        // ClassCastException for any other value type before anything is written.
        final ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_ID )
        {
            setId( (String) value );
        }
        else if( p == PROP_LABEL )
        {
            setLabel( (String) value );
        }
        else if( p == PROP_TEXT )
        {
            setText( (String) value );
        }
        else
        {
            // Any other value property is written by ModelElement.
            super.write( p, value );
        }
    }

}
