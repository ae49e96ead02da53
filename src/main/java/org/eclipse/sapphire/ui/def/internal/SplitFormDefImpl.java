/*
 * Implements the split form definition element on the generic ModelElement machinery, with one
 * field per property that stays null until first loaded. Each getter takes the root lock and, when
 * its field is still null, calls refresh with force true, which reaches refreshProperty and builds
 * the field. List and handle properties wrap resource bindings and child elements, while value
 * properties rebuild a Value from the binding's raw text. Setters normalize input, write through
 * the binding only on a real change and then refresh, so listeners receive content, validation and
 * enablement events. read and write route generic property access to these typed members, and
 * disposeProperties disposes the children of loaded properties.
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
import org.eclipse.sapphire.ui.def.Orientation;
import org.eclipse.sapphire.ui.def.ServiceDef;
import org.eclipse.sapphire.ui.def.SplitFormBlockDef;
import org.eclipse.sapphire.ui.def.SplitFormDef;

/**
 * Every public member passes TYPE and the PROP_ constants it compares against, so a property name
 * that does not match one of those constants falls through to the ModelElement base class.
 */
public final class SplitFormDefImpl

	extends ModelElement
	
	implements SplitFormDef
	
{
	/**
	 * A null field means the property has not been loaded yet; refreshProperty, disposeProperties
	 * and the getters all test for null, so a field must not be set to an empty placeholder by
	 * hand.
	 */
	private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
	private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
	private ModelElementList<ActionHandlerDef> pActionHandlers;
	private ModelElementList<ActionDef> pActions;
	private ModelElementList<SplitFormBlockDef> pBlocks;
	/**
	 * A handle rather than a list, so documentation holds at most one child element.
	 */
	private ModelElementHandle<ISapphireDocumentation> pDocumentation;
	private ModelElementList<ISapphireHint> pHints;
	/**
	 * The Value fields are replaced with a new instance on each refresh, except when the new value
	 * equals the old one, in which case the old instance is kept.
	 */
	private Value<String> pId;
	private ModelElementList<ISapphirePartListenerDef> pListeners;
	private Value<Orientation> pOrientation;
	private Value<Boolean> pScaleVertically;
	private ModelElementList<ServiceDef> pServices;
	private Value<String> pStyle;
	
	/**
	 * Creates an element nested under a parent particle through parentProperty, backed by the
	 * given resource.
	 */
	public SplitFormDefImpl( final IModelParticle parent,
							  final ModelProperty parentProperty,
							  final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	/**
	 * Creates a top-level element with no parent and no parent property, backed only by the
	 * resource.
	 */
	public SplitFormDefImpl( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}
	
	@Override
	public ModelElementList<ActionDef> getActions()
	{
		// Locking on root() rather than this means loading and refreshing anywhere in the same
		// model tree happen one at a time, so two threads cannot both see null and build two
		// separate lists.
		synchronized( root() )
		{
			if( this.pActions == null )
			{
				// Force true is needed, because refreshProperty leaves an unloaded list alone when
				// force is false.
				refresh( PROP_ACTIONS, true );
			}
			
			// Non-null here after a forced refresh; later calls return the same list instance
			// without touching the resource again.
			return this.pActions;
		}
	}

	/**
	 * Disposes only the child elements of properties that have been loaded; a null field never
	 * created children, so it is skipped rather than loaded just to be disposed. Value properties
	 * own no child elements and need no handling here.
	 */
	@Override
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

		if( this.pBlocks != null )
		{
			for( IModelElement element : this.pBlocks )
			{
				element.dispose();
			}
		}

		if( this.pDocumentation != null )
		{
			// Passing false keeps the handle from producing a child just for disposal; a null
			// result means there is nothing to dispose.
			IModelElement element = this.pDocumentation.element( false );
			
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

		if( this.pServices != null )
		{
			for( IModelElement element : this.pServices )
			{
				element.dispose();
			}
		}
	}
	
	/**
	 * Same lazy pattern as getActions: load on first call under the root lock, then return the
	 * cached list.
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
	
	@Override
	public ModelElementList<SplitFormBlockDef> getBlocks()
	{
		synchronized( root() )
		{
			if( this.pBlocks == null )
			{
				refresh( PROP_BLOCKS, true );
			}
			
			return this.pBlocks;
		}
	}
	
	/**
	 * Returns the handle itself, not the child element, so callers can ask for the element later
	 * and get null when no documentation exists.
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
	 * Returns the cached Value; after a setter or an external change to the resource,
	 * refreshProperty may swap in a new Value, so callers should not hold an old one and expect it
	 * to update.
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
	 * Accepts raw text, and null or empty clears the property; the steps run in a fixed order:
	 * blank to null, decode keywords, normalize, compare, write.
	 */
	@Override
	public void setId( String value )
	{
		synchronized( root() )
		{
			// Treats "" the same as null, so setId("") and setId(null) both reach the binding as
			// null and clear the value.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
	
			// Decoding keywords here is the reverse of the encodeKeywords applied when
			// refreshProperty reads from the binding, so the stored text and the Value text stay
			// in step.
			value = PROP_ID.decodeKeywords( value );
	        
	        value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
	        
			// Forcing a refresh first makes sure pId exists and reflects the resource's current
			// text before the comparison below, even if getId was never called.
			refresh( PROP_ID, true );
			
			// Writes only when the normalized text differs from the stored text. For example, with
			// stored "a", setId("a") does nothing and fires no events, while setId("") writes null
			// and the refresh that follows broadcasts a PropertyContentEvent.
			if( ! equal( this.pId.getText( false ), value ) )
			{
				resource().binding( PROP_ID ).write( value );
				// Force false is enough here because pId is already loaded; this refresh re-reads
				// the binding and sends the change events.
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
	public Value<Orientation> getOrientation()
	{
		synchronized( root() )
		{
			if( this.pOrientation == null )
			{
				refresh( PROP_ORIENTATION, true );
			}
			
			return this.pOrientation;
		}
	}
	
	/**
	 * String form of the orientation setter, following the same empty-to-null, decode, normalize
	 * and compare-before-write sequence as setId.
	 */
	@Override
	public void setOrientation( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
	
			value = PROP_ORIENTATION.decodeKeywords( value );
	        
	        value = service( PROP_ORIENTATION, ValueNormalizationService.class ).normalize( value );
	        
			refresh( PROP_ORIENTATION, true );
			
			if( ! equal( this.pOrientation.getText( false ), value ) )
			{
				resource().binding( PROP_ORIENTATION ).write( value );
				refresh( PROP_ORIENTATION, false );
			}
		}
	}
	
	/**
	 * Typed form: the ValueSerializationMasterService turns the Orientation into its text, and
	 * null stays null so the property is cleared. The root lock is taken by the String overload
	 * this delegates to.
	 */
	@Override
	public void setOrientation( final Orientation value )
	{
		setOrientation( value != null ? service( PROP_ORIENTATION, ValueSerializationMasterService.class ).encode( value ) : null );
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
	 * String form of the scale-vertically setter, following the same sequence as setId; the text
	 * is stored as written and parsed into a Boolean only through the Value.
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
	 * Typed form: encodes the Boolean through the serialization service and passes null through as
	 * null to clear the property.
	 */
	@Override
	public void setScaleVertically( final Boolean value )
	{
		setScaleVertically( value != null ? service( PROP_SCALE_VERTICALLY, ValueSerializationMasterService.class ).encode( value ) : null );
	}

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
	 * Follows the same sequence as setId, so an empty style is stored as null, and a style equal
	 * to the current text after normalization causes no write.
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
	 * Hint lookup is delegated to SapphirePartDefMethods with this element; holding the root lock
	 * keeps the hints list from being refreshed during the lookup. The overloads differ only in
	 * the type of default they return.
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
	public String getHint( final String name, final String defaultValue )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
	
	@Override
	public boolean getHint( final String name, final boolean defaultValue )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}

	@Override
	public int getHint( final String name, final int defaultValue )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
	
	/**
	 * Called through refresh for one property at a time; force decides whether an unloaded
	 * property gets loaded or stays lazy, and already loaded properties are always refreshed.
	 */
	@Override
	protected void refreshProperty( ModelProperty property,
									final boolean force )
	{
		synchronized( root() )
		{
			// refine maps the incoming property to the form that applies to this element, which is
			// what lets the identity comparisons against the PROP_ constants below match.
			property = property.refine( this );
			
			if( property == PROP_ACTIONS )
			{
				// List branch: if the list was never loaded and force is false, nothing happens,
				// so a broad refresh does not load properties nobody has asked for.
				if( this.pActions == null )
				{
					if( force )
					{
						this.pActions = new ModelElementList<ActionDef>( this, PROP_ACTIONS );
						ListBindingImpl binding = resource().binding( PROP_ACTIONS );
						// The list is bound to the resource's list binding before any event goes
						// out, so listeners reacting to the initialization event find it
						// populated.
						this.pActions.init( binding );
						
						// Enablement is computed at creation, but only the initialization event is
						// broadcast, with no separate enablement event.
						refreshPropertyEnablement( PROP_ACTIONS );
						
						broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
					}
				}
				else
				{
					// Enablement is refreshed before the list contents, so its before and after
					// states are known when deciding whether to broadcast.
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
					
					boolean notified = this.pActions.refresh();
					
					// A separate PropertyEnablementEvent is broadcast only when the list's refresh
					// reports no notification and enablement actually changed, so a single refresh
					// does not send both.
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
						ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
						this.pActionHandlers.init( binding );
						
						refreshPropertyEnablement( PROP_ACTION_HANDLERS );
						
						broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLERS ) );
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
					
					boolean notified = this.pActionHandlers.refresh();
					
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
						ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
						this.pActionHandlerFactories.init( binding );
						
						refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
						
						broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FACTORIES ) );
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
					
					boolean notified = this.pActionHandlerFactories.refresh();
					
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
						ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
						this.pActionHandlerFilters.init( binding );
						
						refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
						
						broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FILTERS ) );
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
					
					boolean notified = this.pActionHandlerFilters.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
					}
				}
			}
			else if( property == PROP_BLOCKS )
			{
				if( this.pBlocks == null )
				{
					if( force )
					{
						this.pBlocks = new ModelElementList<SplitFormBlockDef>( this, PROP_BLOCKS );
						ListBindingImpl binding = resource().binding( PROP_BLOCKS );
						this.pBlocks.init( binding );
						
						refreshPropertyEnablement( PROP_BLOCKS );
						
						broadcast( new PropertyInitializationEvent( this, PROP_BLOCKS ) );
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_BLOCKS );
					
					boolean notified = this.pBlocks.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast( new PropertyEnablementEvent( this, PROP_BLOCKS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
					}
				}
			}
			else if( property == PROP_DOCUMENTATION )
			{
				if( this.pDocumentation == null )
				{
					if( force )
					{
						// A handle has no list binding to pass in; its init takes no arguments.
						this.pDocumentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
						this.pDocumentation.init();
						
						refreshPropertyEnablement( PROP_DOCUMENTATION );
						
						broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ) );
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
					
					// Handles follow the same notified-or-enablement rule as the lists above.
					boolean notified = this.pDocumentation.refresh();
					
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
						ListBindingImpl binding = resource().binding( PROP_HINTS );
						this.pHints.init( binding );
						
						refreshPropertyEnablement( PROP_HINTS );
						
						broadcast( new PropertyInitializationEvent( this, PROP_HINTS ) );
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
					
					boolean notified = this.pHints.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast( new PropertyEnablementEvent( this, PROP_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
					}
				}
			}
			else if( property == PROP_ID )
			{
				// Value branch: rebuilt when already loaded or when forced, so a non-forced
				// refresh of a never-read value does nothing.
				if( this.pId != null || force )
				{
					Value<String> oldValue = this.pId;
					// The binding's raw text is encoded for keywords and then normalized, so the
					// Value holds the same form a setter would produce.
					String val = this.resource().binding( PROP_ID ).read();
					this.pId = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
					this.pId.init();
					
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
					
					// The first load of the value only announces initialization; there is no old
					// value to compare against.
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
					}
					else
					{
						// An equal rebuilt value is discarded and the old instance kept, so
						// repeated refreshes of unchanged data keep the same object and send no
						// content or validation events.
						if( this.pId.equals( oldValue ) )
						{
							this.pId = oldValue;
						}
						else
						{
							// Content is reported changed when either the raw text or the default
							// text differs. For example, with the binding changed from "a" to "b",
							// the texts differ and a PropertyContentEvent goes out.
							if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) ||
								! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_ID ) );
							}
							
							// Validation is checked separately from content, so a change in
							// validation result alone still sends a PropertyValidationEvent
							// carrying both the old and the new result.
							if( ! this.pId.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
							}
						}
						
						// The enablement event is sent whenever enablement changed, even when the
						// value itself was equal and kept.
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
						ListBindingImpl binding = resource().binding( PROP_LISTENERS );
						this.pListeners.init( binding );
						
						refreshPropertyEnablement( PROP_LISTENERS );
						
						broadcast( new PropertyInitializationEvent( this, PROP_LISTENERS ) );
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
					
					boolean notified = this.pListeners.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast( new PropertyEnablementEvent( this, PROP_LISTENERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
					}
				}
			}
			else if( property == PROP_ORIENTATION )
			{
				// Same value pattern as PROP_ID; the stored text is kept as text, and turning it
				// into an Orientation is left to the Value.
				if( this.pOrientation != null || force )
				{
					Value<Orientation> oldValue = this.pOrientation;
					String val = this.resource().binding( PROP_ORIENTATION ).read();
					this.pOrientation = new Value<Orientation>( this, PROP_ORIENTATION, service( PROP_ORIENTATION, ValueNormalizationService.class ).normalize( PROP_ORIENTATION.encodeKeywords( val ) ) );
					this.pOrientation.init();
					
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ORIENTATION );
					
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_ORIENTATION ) );
					}
					else
					{
						if( this.pOrientation.equals( oldValue ) )
						{
							this.pOrientation = oldValue;
						}
						else
						{
							if( ! equal( this.pOrientation.getText( false ), oldValue.getText( false ) ) ||
								! equal( this.pOrientation.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_ORIENTATION ) );
							}
							
							if( ! this.pOrientation.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_ORIENTATION, oldValue.validation(), this.pOrientation.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_ORIENTATION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_SCALE_VERTICALLY )
			{
				// Same value pattern; the Boolean comes from the stored text through the Value, so
				// absent text leaves the Value's text null rather than false.
				if( this.pScaleVertically != null || force )
				{
					Value<Boolean> oldValue = this.pScaleVertically;
					String val = this.resource().binding( PROP_SCALE_VERTICALLY ).read();
					this.pScaleVertically = new Value<Boolean>( this, PROP_SCALE_VERTICALLY, service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCALE_VERTICALLY.encodeKeywords( val ) ) );
					this.pScaleVertically.init();
					
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCALE_VERTICALLY );
					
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
							if( ! equal( this.pScaleVertically.getText( false ), oldValue.getText( false ) ) ||
								! equal( this.pScaleVertically.getDefaultText(), oldValue.getDefaultText() ) )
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
						this.pServices = new ModelElementList<ServiceDef>( this, PROP_SERVICES );
						ListBindingImpl binding = resource().binding( PROP_SERVICES );
						this.pServices.init( binding );
						
						refreshPropertyEnablement( PROP_SERVICES );
						
						broadcast( new PropertyInitializationEvent( this, PROP_SERVICES ) );
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICES );
					
					boolean notified = this.pServices.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast( new PropertyEnablementEvent( this, PROP_SERVICES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
					}
				}
			}
			else if( property == PROP_STYLE )
			{
				// Same value pattern as PROP_ID, for the style text.
				if( this.pStyle != null || force )
				{
					Value<String> oldValue = this.pStyle;
					String val = this.resource().binding( PROP_STYLE ).read();
					this.pStyle = new Value<String>( this, PROP_STYLE, service( PROP_STYLE, ValueNormalizationService.class ).normalize( PROP_STYLE.encodeKeywords( val ) ) );
					this.pStyle.init();
					
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_STYLE );
					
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
							if( ! equal( this.pStyle.getText( false ), oldValue.getText( false ) ) ||
								! equal( this.pStyle.getDefaultText(), oldValue.getDefaultText() ) )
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
	 * Generic read access: each known property goes to its typed getter, so it is loaded on demand
	 * exactly as a direct call would be; any other property goes to the base class.
	 */
	@Override
	public Object read( ModelProperty property )
	{
		// Refined for the same reason as in refreshProperty, so the identity checks below match.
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
		else if( property == PROP_BLOCKS )
		{
			return getBlocks();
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
		else if( property == PROP_ORIENTATION )
		{
			return getOrientation();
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
		else
		{
			return super.read( property );
		}
	}
	
	/**
	 * Generic write access covers value properties only; ID and style values are taken as String,
	 * while orientation and scale-vertically accept either text or a typed value.
	 */
	@Override
	public void write( ValueProperty property, Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_ID )
		{
			setId( (String) value );
		}
		else if( property == PROP_ORIENTATION )
		{
			// A null value is not an instance of String, so it reaches the typed overload, which
			// passes null on and clears the property.
			if( ! ( value instanceof String ) )
			{
				setOrientation( (Orientation) value );
			}
			else
			{
				setOrientation( (String) value );
			}
		}
		else if( property == PROP_SCALE_VERTICALLY )
		{
			// Same split as orientation: a Boolean goes through serialization, text goes directly
			// to the String setter, and null clears the property.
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
			// Value properties not declared here are left to ModelElement's write.
			super.write( property, value );
		}
	}
	
}
