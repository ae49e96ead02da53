/*
 * Holds the definition of a diagram node's default action as a model element whose properties are
 * created only when first needed: lists of actions, handlers, handler factories, filters, hints
 * and listeners, one documentation handle, and five string values. Each getter locks on the tree
 * root and, if its field is still null, calls refresh with force so that refreshProperty builds
 * the field from the resource binding. Setters clean up their input, write it through the binding,
 * then refresh without force so the stored Value is rebuilt and listeners are told. The generic
 * read and write methods send property-keyed access to these typed getters and setters, so lazy
 * creation and notification also happen on that path.
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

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
import org.eclipse.sapphire.ui.def.internal.SapphirePartDefMethods;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeDefaultActionDef;

/**
 * Every property is reached through a PROP_ constant compared by identity, after refine, in
 * refreshProperty, read and write; a new property needs a field, a getter, a refreshProperty
 * branch and a read branch, plus a setter and a write branch if it is a string value.
 */
public final class DiagramNodeDefaultActionDef extends ModelElement implements IDiagramNodeDefaultActionDef {

	/**
	 * List fields stay null until their getter or a forced refresh builds them; after that they
	 * are only refreshed in place and never replaced.
	 */
	private ModelElementList<ISapphireActionDef> actions;
	private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
	private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
	private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
	/**
	 * Value fields are replaced by a new Value on each refresh whose content changed; when the
	 * content is equal, the old instance is kept.
	 */
	private Value<String> actionHandlerId;
	private Value<String> actionId;
	private Value<String> description;
	/**
	 * Handle to the single documentation child, built on first access like the lists.
	 */
	private ModelElementHandle<ISapphireDocumentation> documentation;
	private ModelElementList<ISapphireHint> hints;
	private Value<String> id;
	private Value<String> label;
	private ModelElementList<ISapphirePartListenerDef> listeners;
	
	/**
	 * Used for an element nested under a parent; parentProperty is the property of the parent that
	 * holds this element.
	 */
	public DiagramNodeDefaultActionDef( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource ) 
	{
		super( TYPE, parent, parentProperty, resource );
	}
	
	/**
	 * Used for a root element: parent and parent property are both null, so root() resolves to
	 * this element and it owns the lock.
	 */
	public DiagramNodeDefaultActionDef( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * Lazy getter: the first call forces refreshProperty to create the list and bind it to the
	 * resource; later calls return the same instance.
	 */
	public ModelElementList<ISapphireActionDef> getActions()
	{
		// Every element in the tree locks on the same root, so a getter cannot see a half-built
		// field while another thread runs refreshProperty or a setter on any element of that tree.
		synchronized( root() )
		{
			if( this.actions == null )
			{
				// Forcing is required here, because a non-forced refresh leaves a null list field
				// unchanged.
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
	 * Same lazy pattern, for the handler factory list.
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
	 * Same lazy pattern, for the handler filter list.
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
	 * A forced refresh reads, encodes and normalizes the binding's text, then wraps it in a Value;
	 * later calls return the stored Value until a refresh finds different content.
	 */
	@Override
    public Value<String> getActionHandlerId()
    {
        synchronized( root() )
        {
            if( this.actionHandlerId == null )
            {
                refresh( PROP_ACTION_HANDLER_ID, true );
            }
            
            return this.actionHandlerId;
        }
    }
	
	/**
	 * Setter steps: turn the empty string into null, decode keywords, normalize, make sure the
	 * current Value exists, then write only if the text differs from what is stored.
	 */
	public void setActionHandlerId( String value )
    {
        synchronized( root() )
        {
            // Both "" and null therefore mean an absent value. For example, setActionHandlerId("")
            // while the stored text is already null writes nothing and notifies no one.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // decodeKeywords reverses the encodeKeywords step that refreshProperty applies on
            // read, so the text written to the resource is in raw form.
            value = PROP_ACTION_HANDLER_ID.decodeKeywords( value );
            
            // Normalizing here matches the normalization applied on read, so the comparison below
            // checks like against like.
            value = service( PROP_ACTION_HANDLER_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forced so that actionHandlerId is non-null before getText is called below; without
            // this, a setter called before any getter would dereference null.
            refresh( PROP_ACTION_HANDLER_ID, true );
            
            // Skipping equal values avoids a resource write and a change notification when nothing
            // would change.
            if( ! equal( this.actionHandlerId.getText( false ), value ) )
            {
                resource().binding( PROP_ACTION_HANDLER_ID ).write( value );
                // Not forced, because the field already exists. This rereads the binding and
                // notifies listeners when the new Value differs from the old one.
                refresh( PROP_ACTION_HANDLER_ID, false );
            }
        }
    }

	/**
	 * Same lazy value pattern as getActionHandlerId, for the action id.
	 */
	@Override
    public Value<String> getActionId()
    {
        synchronized( root() )
        {
            if( this.actionId == null )
            {
                refresh( PROP_ACTION_ID, true );
            }
            
            return this.actionId;
        }
    }
	
	/**
	 * Same steps as setActionHandlerId: empty becomes null, then decode, normalize, forced
	 * refresh, compare, and write only on a difference.
	 */
	public void setActionId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ACTION_ID.decodeKeywords( value );
            
            value = service( PROP_ACTION_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ACTION_ID, true );
            
            if( ! equal( this.actionId.getText( false ), value ) )
            {
                resource().binding( PROP_ACTION_ID ).write( value );
                refresh( PROP_ACTION_ID, false );
            }
        }
    }

	/**
	 * Same lazy value pattern, for the description text.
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
	 * Same write pipeline; a description equal to the stored text after normalization causes no
	 * write.
	 */
	public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_DESCRIPTION, true );
            
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

	/**
	 * Lazy getter for the documentation handle; the handle is initialized from the element and
	 * property, not from a list binding.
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
	 * Lazy list of hints; the getHint overloads below read through this element.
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
	 * Same lazy value pattern, for the id.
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
	 * Same write pipeline as the other string setters, applied to the id.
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
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
	
	/**
	 * Same lazy value pattern, for the label.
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
	 * Same write pipeline. For example, setLabel("") while the stored label is null leaves the
	 * resource untouched.
	 */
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
            
            if( ! equal( this.label.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }
	
	/**
	 * Same lazy list pattern, for the part listener definitions.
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
	 * Hint lookup is delegated to SapphirePartDefMethods with this element; holding the root lock
	 * keeps the hints list from being rebuilt during the lookup.
	 */
	@Override
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }

	/**
	 * Overload returning defaultValue when the shared helper does not supply one for name.
	 */
	@Override
    public String getHint( final String name, final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

	/**
	 * Boolean form of the lookup; defaultValue is passed straight through to the shared helper.
	 */
	@Override
    public boolean getHint( final String name, final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

	/**
	 * Integer form of the lookup; defaultValue is passed straight through to the shared helper.
	 */
	@Override
    public int getHint( final String name, final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Central dispatch for every property refresh. force creates a missing field; without force,
     * only fields that already exist are updated, so a property nobody has read costs nothing.
     */
    @Override
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( root() )
		{
			// Refining first lets the identity checks below match the PROP_ constants even when a
			// more specific form of the property was passed in.
			property = property.refine( this );
	
			// List branch pattern, repeated for each list: create and bind when null and forced,
			// otherwise refresh the existing list in place.
			if( property == PROP_ACTIONS )
			{
				if( this.actions == null )
				{
					if( force )
					{
						this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
						
						final ListBindingImpl binding = resource().binding( PROP_ACTIONS );						
						// The list is bound to the resource's list binding for this property
						// before anyone can see it through the getter.
						this.actions.init( binding );
						
						// The enablement result is ignored on creation because no listener can
						// have observed the property yet.
						refreshPropertyEnablement( PROP_ACTIONS );
					}
				}
				else
				{
					// Enablement is refreshed before the list, so one notification below can carry
					// both the enablement change and the list change.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
					final boolean notified = this.actions.refresh();
					
					// The list's own refresh reports whether it already notified; notifying here
					// only when it did not avoids a duplicate event when content and enablement
					// both change.
					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_ACTION_HANDLERS )
			{
				// Same create-or-refresh pattern, for action handlers.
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
				// Same create-or-refresh pattern, for handler factories.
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
				// Same create-or-refresh pattern, for handler filters.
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
			else if( property == PROP_ACTION_HANDLER_ID )
            {
                // Value branch: runs when the Value already exists or creation is forced; a null
                // field without force is left alone.
                if( this.actionHandlerId != null || force )
                {
                    final Value<String> oldValue = this.actionHandlerId;
                    
                    // The pipeline is read, then encodeKeywords, then normalize, the mirror of the
                    // setter's decodeKeywords and normalize steps.
                    String val = resource().binding( PROP_ACTION_HANDLER_ID ).read();
                    
                    val = PROP_ACTION_HANDLER_ID.encodeKeywords( val );
                    
                    val = service( PROP_ACTION_HANDLER_ID, ValueNormalizationService.class ).normalize( val );
                    
                    this.actionHandlerId = new Value<String>( this, PROP_ACTION_HANDLER_ID, val );
                    this.actionHandlerId.init();
                    
                    // Enablement is computed after the new Value is initialized, and its result is
                    // needed below to decide on notification.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_ID );
                    
                    // A null oldValue means first creation, so there is nothing to compare and no
                    // listener to notify.
                    if( oldValue != null )
                    {
                        // An equal Value replaces the new instance with the old one, so holders of
                        // the old reference keep a current object and the identity test below
                        // reads as "content changed".
                        if( this.actionHandlerId.equals( oldValue ) )
                        {
                            this.actionHandlerId = oldValue;
                        }
                        
                        // Example: text unchanged but enablement toggled keeps the old instance
                        // yet still notifies, carrying the enablement result.
                        if( this.actionHandlerId != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ACTION_HANDLER_ID, enablementRefreshResult );
                        }
                    }
                }
            }
			else if( property == PROP_ACTION_ID )
            {
                // Same read, encode, normalize and compare sequence, for the action id.
                if( this.actionId != null || force )
                {
                    final Value<String> oldValue = this.actionId;
                    
                    String val = resource().binding( PROP_ACTION_ID ).read();
                    
                    val = PROP_ACTION_ID.encodeKeywords( val );
                    
                    val = service( PROP_ACTION_ID, ValueNormalizationService.class ).normalize( val );
                    
                    this.actionId = new Value<String>( this, PROP_ACTION_ID, val );
                    this.actionId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.actionId.equals( oldValue ) )
                        {
                            this.actionId = oldValue;
                        }
                        
                        if( this.actionId != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ACTION_ID, enablementRefreshResult );
                        }
                    }
                }
            }
			else if( property == PROP_DESCRIPTION )
            {
                // Same value refresh sequence, for the description.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    
                    String val = resource().binding( PROP_DESCRIPTION ).read();
                    
                    val = PROP_DESCRIPTION.encodeKeywords( val );
                    
                    val = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( val );
                    
                    this.description = new Value<String>( this, PROP_DESCRIPTION, val );
                    this.description.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue != null )
                    {
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
			else if( property == PROP_DOCUMENTATION )
			{
				// Documentation handle branch: same pattern as the lists, but init takes no
				// binding argument.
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
					// The handle's refresh reports whether it notified, which again prevents a
					// second notification for an enablement change.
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
                // Same value refresh sequence, for the id.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    
                    String val = resource().binding( PROP_ID ).read();
                    
                    val = PROP_ID.encodeKeywords( val );
                    
                    val = service( PROP_ID, ValueNormalizationService.class ).normalize( val );
                    
                    this.id = new Value<String>( this, PROP_ID, val );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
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
                // Same value refresh sequence, for the label.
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
				// Same create-or-refresh pattern, for listener definitions.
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
		}
	}
    
	/**
	 * Generic read: after refining, each known property is served by its typed getter, so the
	 * first read through this path also triggers lazy creation and takes the root lock there.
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
		else if( property == PROP_ACTION_HANDLER_ID )
        {
            return getActionHandlerId();
        }
		else if( property == PROP_ACTION_ID )
        {
            return getActionId();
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
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
		else if( property == PROP_LISTENERS )
		{
			return getListeners();
		}
		
		// Properties not declared here are handled by the superclass.
		return super.read( property );
	}
	
	/**
	 * Generic write: only the five string value properties are handled here, each through its
	 * setter's clean-up and compare pipeline.
	 */
	@Override
	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_ACTION_HANDLER_ID )
        {
            // The cast requires value to be a String or null; any other type throws
            // ClassCastException before anything is written.
            setActionHandlerId( (String) value );
        }
        else if( property == PROP_ACTION_ID )
        {
            setActionId( (String) value );
        }
        else if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_LABEL )
        {
            setLabel( (String) value );
        }
        else
        {
            // All other value properties, including ones not declared by this type, fall through
            // to the superclass.
            super.write( property, value );
        }
	}
	
}
