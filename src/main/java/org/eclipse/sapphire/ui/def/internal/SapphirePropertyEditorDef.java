/*
 * Backs a property-editor definition as a model element whose list, handle and value properties
 * are loaded lazily from the resource's bindings. Each getter loads its field on first use by
 * calling the inherited refresh with force, and this class supplies the per-property work through
 * refreshProperty. Setters clean the input, force a fresh read, write through the binding only
 * when the text really differs, and then refresh again without force so listeners are told. The
 * generic read and write methods route to the typed accessors. Every accessor locks on root(), so
 * the whole model tree shares one monitor.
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
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ISapphirePropertyEditorDef;

/**
 * Every property has a field that stays null until its first access. After that, refreshProperty
 * keeps the field current.
 */
public final class SapphirePropertyEditorDef

    extends ModelElement
    implements ISapphirePropertyEditorDef
    
{
    /**
     * The list and handle fields below are created once and never replaced. Later refreshes update
     * the same object, so callers can hold on to it.
     */
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
	private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
	private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
	private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphirePropertyEditorDef> childProperties;
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    /**
     * The Value fields (id, property, relatedContentWidth) are immutable snapshots. A refresh
     * swaps in a new instance whenever the stored content changes.
     */
    private Value<String> id;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private Value<String> property;
    private ModelElementList<ISapphirePartDef> relatedContent;
    private Value<Integer> relatedContentWidth;
    
    /**
     * Creates a definition nested under a parent particle through the given parent property. TYPE
     * describes the element type to the superclass.
     */
    public SapphirePropertyEditorDef( final IModelParticle parent,
                                      final ModelProperty parentProperty,
                                      final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates a root definition with no parent particle or parent property, backed only by the
     * resource.
     */
    public SapphirePropertyEditorDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazily loads the actions list. Once created, the same list object is returned on every call,
     * because refreshProperty only refreshes it in place.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
    	// Locking on root() instead of this keeps the null check and the load atomic with other
    	// accessors anywhere in the same tree.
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
     * Same lazy-load pattern as getActions, for the action handlers list.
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
	 * Same lazy-load pattern, for the action handler factories list.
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
	 * Same lazy-load pattern, for the action handler filters list.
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
     * Same lazy-load pattern, for the nested property editor definitions. The child type is the
     * same interface, so definitions can nest to any depth.
     */
    public ModelElementList<ISapphirePropertyEditorDef> getChildProperties()
    {
    	synchronized( root() )
    	{
    		if( this.childProperties == null )
    		{
    			refresh( PROP_CHILD_PROPERTIES, true );
    		}
    		
    		return this.childProperties;
    	}
    }

    /**
     * Lazily creates the documentation handle. Unlike the lists, it is initialised without a list
     * binding.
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
     * Same lazy-load pattern, for the hints list. The getHint overloads below read their values
     * from this list through SapphirePartDefMethods.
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
     * Returns the current id snapshot. A later change in the resource can replace the field with a
     * new Value, so a reference held by the caller may go stale; call again to see the latest
     * content.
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
     * Writes the id through the resource binding only when the cleaned value differs from the
     * stored text, then refreshes so listeners are notified.
     */
    public void setId( String value )
    {
    	synchronized( root() )
    	{
	    	// An empty string is turned into null, so clearing the field and setting it to ""
	    	// produce the same write.
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}
	    	
	    	// Keywords are decoded and the value normalized before comparing. This makes the
	    	// comparison below work on the same form that refreshProperty stores after
	    	// encodeKeywords and normalize.
	    	value = PROP_ID.decodeKeywords( value );
	    	value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
	    	
	    	// The forced refresh guarantees that this.id is non-null before getText is called, and
	    	// that it reflects what the resource holds right now rather than an older snapshot.
	    	refresh( PROP_ID, true );
	    	
	    	// When the stored text already equals the cleaned value, nothing is written and no
	    	// notification fires. For example, setting "a" when "a" is stored is a no-op.
	    	if( ! equal( this.id.getText( false ), value ) )
	    	{
	    		resource().binding( PROP_ID ).write( value );
	    		// This refresh runs without force. Because the field is already loaded, it
	    		// rebuilds the Value from what the binding now holds and notifies listeners of the
	    		// change.
	    		refresh( PROP_ID, false );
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
     * Same snapshot semantics as getId, for the property value.
     */
    public Value<String> getProperty()
    {
    	synchronized( root() )
    	{
    		if( this.property == null )
    		{
    			refresh( PROP_PROPERTY, true );
    		}
    		
    		return this.property;
    	}
    }

    /**
     * Same clean, compare and write sequence as setId, applied to the property value.
     */
    public void setProperty( String value )
    {
    	synchronized( root() )
    	{
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}
	    	
	    	value = PROP_PROPERTY.decodeKeywords( value );
	    	value = service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( value );
	    	
	    	refresh( PROP_PROPERTY, true );
	    	
	    	if( ! equal( this.property.getText( false ), value ) )
	    	{
	    		resource().binding( PROP_PROPERTY ).write( value );
	    		refresh( PROP_PROPERTY, false );
	    	}
    	}
    }

    /**
     * Same lazy-load pattern, for the related content part definitions.
     */
    public ModelElementList<ISapphirePartDef> getRelatedContent()
    {
    	synchronized( root() )
    	{
    		if( this.relatedContent == null )
    		{
    			refresh( PROP_RELATED_CONTENT, true );
    		}
    		
    		return this.relatedContent;
    	}
    }

    /**
     * Returns the width as a typed Value<Integer>. Its text comes from the binding in the same way
     * as the string values.
     */
    public Value<Integer> getRelatedContentWidth()
    {
    	synchronized( root() )
    	{
    		if( this.relatedContentWidth == null )
    		{
    			refresh( PROP_RELATED_CONTENT_WIDTH, true );
    		}
    		
    		return this.relatedContentWidth;
    	}
    }

    /**
     * Takes the width as text, so it runs through the same clean, compare and write steps as
     * setId. Conversion to an integer is left to the Value.
     */
    public void setRelatedContentWidth( String value )
    {
    	synchronized( root() )
    	{
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}
	    	
	    	value = PROP_RELATED_CONTENT_WIDTH.decodeKeywords( value );
	    	value = service( PROP_RELATED_CONTENT_WIDTH, ValueNormalizationService.class ).normalize( value );
	    	
	    	refresh( PROP_RELATED_CONTENT_WIDTH, true );
	    	
	    	// The comparison is on text, not on the parsed integer.
	    	if( ! equal( this.relatedContentWidth.getText( false ), value ) )
	    	{
	    		resource().binding( PROP_RELATED_CONTENT_WIDTH ).write( value );
	    		refresh( PROP_RELATED_CONTENT_WIDTH, false );
	    	}
    	}
    }

    /**
     * Typed overload: it encodes the Integer with the property's serialization service and hands
     * the text to the String setter, so both paths share one write routine. A null Integer is
     * passed on as null.
     */
    public void setRelatedContentWidth( final Integer value )
    {
        setRelatedContentWidth( ( value == null ? null : service( PROP_RELATED_CONTENT_WIDTH, ValueSerializationService.class ).encode( value ) ) );
    }
    
    /**
     * Looks up a hint by name, delegating to SapphirePartDefMethods under the tree lock so the
     * hints list cannot change during the lookup.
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
     * Same lookup, returning defaultValue per SapphirePartDefMethods' rules when the hint is not
     * found.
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
     * Boolean variant of the hint lookup, with a default.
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
     * Integer variant of the hint lookup, with a default.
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
	 * Loads or re-syncs one property from the resource. With force false, a property that was
	 * never loaded stays unloaded. With force true, it is created. Lists and handles are refreshed
	 * in place, and values are rebuilt. Listeners are notified only for properties that were
	 * already loaded.
	 */
	@Override
    protected void refreshProperty( ModelProperty property, final boolean force )
	{
        synchronized( root() )
        {
    		// The branches below compare with ==, so the property must first be refined for this
    		// element to match the PROP_ constants.
    		property = property.refine( this );
    		
    		// List branch: on first load, it creates the list, attaches it to the resource's list
    		// binding and computes enablement. No change notification is sent for a first load.
    		if( property == PROP_ACTIONS )
            {
                if( this.actions == null )
                {
                    if( force )
                    {
                    	this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        // The binding for a list property must be a ListBindingImpl; any other
                        // binding type fails here with a ClassCastException.
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                	// Enablement is recomputed before the list refresh so that the list's own
                	// notification, if it sends one, already sees the new enablement.
                	final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                	
                    final boolean notified = this.actions.refresh();
                    
                    // The list refresh reports whether it notified listeners. A separate
                    // notification is sent only when it did not and enablement changed, so
                    // listeners never hear twice about one refresh.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                    	notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
    		
    		else if( property == PROP_ACTION_HANDLERS )
    		{
                // Same create-or-refresh logic as the actions branch, for action handlers.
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
                // Same create-or-refresh logic, for action handler factories.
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
                // Same create-or-refresh logic, for action handler filters.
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
    		
            else if( property == PROP_CHILD_PROPERTIES )
            {
                // Same create-or-refresh logic, for child property editors.
                if( this.childProperties == null )
                {
                    if( force )
                    {
                    	this.childProperties = new ModelElementList<ISapphirePropertyEditorDef>( this, PROP_CHILD_PROPERTIES );
                        final ListBindingImpl binding = resource().binding( PROP_CHILD_PROPERTIES );
                        this.childProperties.init( binding );
                        
                        refreshPropertyEnablement( PROP_CHILD_PROPERTIES );
                    }
                }
                else
                {
                	final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CHILD_PROPERTIES );
                	
                    final boolean notified = this.childProperties.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                    	notifyPropertyChangeListeners( PROP_CHILD_PROPERTIES, enablementRefreshResult );
                    }
                }
            }
            
            else if( property == PROP_DOCUMENTATION )
            {
                // Handle branch: it follows the list logic, but the handle is initialised without
                // a binding argument.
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
                // Same create-or-refresh logic, for hints.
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
                // Value branch: it runs when the value is already loaded or the call is forced. An
                // unloaded value on a non-forced refresh is left alone.
                if( this.id != null || force )
                {
                	final Value<String> oldValue = this.id;
                	// The raw text from the binding is keyword-encoded and then normalized. This
                	// is the same form that setId compares against.
                	final String val = resource().binding( PROP_ID ).read();
                	this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                	this.id.init();
                	
                	final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                	
                	// When oldValue is null this is the first load, so no notification is sent.
                	if( oldValue != null )
                	{
                		// When the new content equals the old, the old instance is kept so that
                		// identity stays stable. For example, if "x" is re-read as "x", the field
                		// stays the same object.
                		if( this.id.equals( oldValue ) )
                		{
                			this.id = oldValue;
                		}
                		
                		// The identity check therefore means the content changed. Listeners hear
                		// about that, or about an enablement change, once.
                		if( this.id != oldValue || enablementRefreshResult.changed() )
                		{
                			notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                		}
                	}
                }
            }
            
            else if( property == PROP_LISTENERS )
            {
                // Same create-or-refresh logic, for listener definitions.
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
            
            else if( property == PROP_PROPERTY )
            {
                // Same rebuild, keep-if-equal and notify logic as the id branch, for the property
                // value.
                if( this.property != null || force )
                {
                	final Value<String> oldValue = this.property;
                	final String val = resource().binding( PROP_PROPERTY ).read();
                	this.property = new Value<String>( this, PROP_PROPERTY, service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( PROP_PROPERTY.encodeKeywords( val ) ) );
                	this.property.init();
                	
                	final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTY );
                	
                	if( oldValue != null )
                	{
                		if( this.property.equals( oldValue ) )
                		{
                			this.property = oldValue;
                		}
                		
                		if( this.property != oldValue || enablementRefreshResult.changed() )
                		{
                			notifyPropertyChangeListeners( PROP_PROPERTY, enablementRefreshResult );
                		}
                	}
                }
            }
            
            else if( property == PROP_RELATED_CONTENT )
            {
                // Same create-or-refresh logic, for related content.
                if( this.relatedContent == null )
                {
                    if( force )
                    {
                    	this.relatedContent = new ModelElementList<ISapphirePartDef>( this, PROP_RELATED_CONTENT );
                        final ListBindingImpl binding = resource().binding( PROP_RELATED_CONTENT );
                        this.relatedContent.init( binding );
                        
                        refreshPropertyEnablement( PROP_RELATED_CONTENT );
                    }
                }
                else
                {
                	final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RELATED_CONTENT );
                	
                    final boolean notified = this.relatedContent.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                    	notifyPropertyChangeListeners( PROP_RELATED_CONTENT, enablementRefreshResult );
                    }
                }
            }
            
            else if( property == PROP_RELATED_CONTENT_WIDTH )
            {
                // Same value logic as the id branch, but the snapshot is a Value<Integer> built
                // from the same normalized text.
                if( this.relatedContentWidth != null || force )
                {
                	final Value<Integer> oldValue = this.relatedContentWidth;
                	final String val = resource().binding( PROP_RELATED_CONTENT_WIDTH ).read();
                	this.relatedContentWidth = new Value<Integer>( this, PROP_RELATED_CONTENT_WIDTH, service( PROP_RELATED_CONTENT_WIDTH, ValueNormalizationService.class ).normalize( PROP_RELATED_CONTENT_WIDTH.encodeKeywords( val ) ) );
                	this.relatedContentWidth.init();
                	
                	final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RELATED_CONTENT_WIDTH );
                	
                	if( oldValue != null )
                	{
                		if( this.relatedContentWidth.equals( oldValue ) )
                		{
                			this.relatedContentWidth = oldValue;
                		}
                		
                		if( this.relatedContentWidth != oldValue || enablementRefreshResult.changed() )
                		{
                			notifyPropertyChangeListeners( PROP_RELATED_CONTENT_WIDTH, enablementRefreshResult );
                		}
                	}
                }
            }
        }
	}
    
    /**
     * Generic read: it routes each known property to its getter, so reading through here also
     * triggers the lazy load. Properties not declared here fall through to the superclass.
     */
    @Override
    @SuppressWarnings( "unchecked" )
    
    public Object read( ModelProperty property )
    {
        // The property is refined first so that the identity comparisons below match this
        // element's constants.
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
        else if( property == PROP_CHILD_PROPERTIES )
        {
            return getChildProperties();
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
        else if( property == PROP_PROPERTY )
        {
            return getProperty();
        }
        else if( property == PROP_RELATED_CONTENT )
        {
            return getRelatedContent();
        }
        else if( property == PROP_RELATED_CONTENT_WIDTH )
        {
            return getRelatedContentWidth();
        }

        return super.read( property );
    }
    
    /**
     * Generic write for value properties only. Each known property goes to its setter, which takes
     * the tree lock itself, and anything else goes to the superclass.
     */
    @Override
    public void write( final ValueProperty property,
                       final Object value )
    {
        // The property is refined before matching. The refined property is also what gets passed
        // to super.write.
        ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_ID )
        {
            setId( (String) value );
        }
        else if( p == PROP_PROPERTY )
        {
            setProperty( (String) value );
        }
        else if( p == PROP_RELATED_CONTENT_WIDTH )
        {
            // The width accepts either text or an Integer. Any other non-String value fails the
            // Integer cast. Null is not a String, so it takes the Integer path, and that overload
            // turns it into a null write.
            if( ! ( value instanceof String ) )
            {
                setRelatedContentWidth( (Integer) value );
            }
            else
            {
                setRelatedContentWidth( (String) value );
            }
        }
        else
        {
            super.write( p, value );
        }
    }

}
