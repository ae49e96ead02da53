/*
 * Model element for a master-details include node definition, holding twelve properties: eight
 * element lists, one documentation handle and three string values (id, part, style). Each getter
 * locks the model root and, while its field is still null, asks for a forced refresh so that
 * refreshProperty can build the property from the resource binding. refreshProperty then either
 * creates the property and broadcasts an initialization event, or re-reads an existing one and
 * broadcasts content, validation or enablement events when something differs. Setters clean the
 * input, compare it with the current text and write through the binding only on change. read and
 * write route generic property access to these accessors, while resolve and getHint delegate to
 * helper classes.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.def.internal;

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
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.ui.def.ActionDef;
import org.eclipse.sapphire.ui.def.ActionHandlerDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphireParam;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ServiceDef;
import org.eclipse.sapphire.ui.def.internal.SapphirePartDefMethods;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeChildDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeInclude;

/**
 * Uses the specified part definition as the part.
 * 
 */

public final class MasterDetailsContentNodeInclude

    extends ModelElement
	implements IMasterDetailsContentNodeInclude
	
{
    /**
     * Each property field stays null until first requested or force-refreshed, and refreshProperty
     * and disposeProperties both treat null as not yet loaded.
     */
    private ModelElementList<ActionDef> pActions;
    private ModelElementList<ActionHandlerDef> pActionHandlers;
    private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
    private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
    /**
     * Documentation is held as a single-element handle, not a list, so creating and disposing it
     * follow a different path from the list fields.
     */
    private ModelElementHandle<ISapphireDocumentation> pDocumentation;
    private ModelElementList<ISapphireHint> pHints;
    /**
     * The three Value fields are replaced by new instances on each refresh rather than mutated,
     * unless the new instance equals the old one.
     */
    private Value<String> pId;
    private ModelElementList<ISapphirePartListenerDef> pListeners;
    private ModelElementList<ISapphireParam> pParams;
    private Value<String> pPart;
    private ModelElementList<ServiceDef> pServices;
    private Value<String> pStyle;
    
    /**
     * Creates an element nested under a parent particle through the given parent property, reading
     * and writing its data through the given resource.
     */
    public MasterDetailsContentNodeInclude( final IModelParticle parent,
										    final ModelProperty parentProperty,
										    final Resource resource )
	{
		// TYPE is the element type passed to ModelElement, and refreshProperty refines properties
		// against this element.
		super( TYPE, parent, parentProperty, resource );
    }
	
	/**
	 * Creates a root element with no parent or parent property, so root() resolves to this element
	 * itself.
	 */
	public MasterDetailsContentNodeInclude( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}
	
	@Override
	public ModelElementList<ActionDef> getActions()
	{
		// All accessors synchronize on the root, so the whole element tree shares one monitor and
		// the null check plus creation cannot interleave with a concurrent refresh.
		synchronized( root() )
		{
			if( this.pActions == null )
			{
				// Forced refresh is what creates the list. An unforced refresh leaves a null field
				// untouched, so without force this getter would return null.
				refresh( PROP_ACTIONS, true );
			}
			
			return this.pActions;
		}
	}
	
	/**
	 * Disposes only the child elements of properties that were actually created. A list that was
	 * never read was never loaded, so it has no children to dispose and stays null.
	 */
	@Override
	protected void disposeProperties()
	{
		if( this.pActions != null )	
		{
			// Raw Iterator with a cast to IModelElement, because the lists differ in element type
			// but all hold model elements.
			for( Iterator iterator = this.pActions.iterator(); iterator.hasNext(); )
			{
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
		
		if( this.pActionHandlers != null )	
		{
			for( Iterator iterator = this.pActionHandlers.iterator(); iterator.hasNext(); )
			{
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
		
		if( this.pActionHandlerFactories != null )	
		{
			for( Iterator iterator = this.pActionHandlerFactories.iterator(); iterator.hasNext(); )
			{
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
		
		if( this.pActionHandlerFilters != null )	
		{
			for( Iterator iterator = this.pActionHandlerFilters.iterator(); iterator.hasNext(); )
			{
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
		
		if( this.pDocumentation != null )
		{
			// Asks the handle for its current element. A null result means no documentation
			// element is present, so there is nothing to dispose.
			IModelElement element = this.pDocumentation.element( false );
			
			if( element != null )
			{
				element.dispose();
			}
		}
		
		if( this.pHints != null )	
		{
			for( Iterator iterator = this.pHints.iterator(); iterator.hasNext(); )
			{
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
		
		if( this.pListeners != null )	
		{
			for( Iterator iterator = this.pListeners.iterator(); iterator.hasNext(); )
			{
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
		
		if( this.pParams != null )	
		{
			for( Iterator iterator = this.pParams.iterator(); iterator.hasNext(); )
			{
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
		
		if( this.pServices != null )	
		{
			for( Iterator iterator = this.pServices.iterator(); iterator.hasNext(); )
			{
				IModelElement element = (IModelElement) iterator.next();
				element.dispose();
			}
		}
	}
	
	@Override
	public ModelElementList<ActionHandlerDef> getActionHandlers()
	{
		synchronized( root() )
		{
			if( this.pActionHandlers == null )
			{
				// Same lazy-creation pattern as getActions, under the same root lock.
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
	public ModelElementHandle<ISapphireDocumentation> getDocumentation()
	{
		synchronized( root() )
		{
			if( this.pDocumentation == null )
			{
				// The handle is created by the forced refresh. The returned handle may still hold
				// no element.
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

	@Override
	public Value<String> getId()
	{
		synchronized( root() )
		{
			// Unlike the lists, a Value is built by reading the binding during the forced refresh,
			// so the first call already carries the stored text.
			if( this.pId == null )
			{
				refresh( PROP_ID, true );
			}
			
			return this.pId;
		}
	}

	/**
	 * Cleans the input in a fixed order: empty string to null, keyword decoding, then
	 * normalization. This ordering means "" and null are written identically, and a value that
	 * normalizes to the current text causes no write and no events.
	 */
	@Override
	public void setId( String value )
	{
		synchronized( root() )
		{
			// Null equivalence.
			
			if( value != null && value.equals( "" ) )
			{
				// Empty text is collapsed to null before any other step, so clearing a field with
				// "" behaves exactly like passing null.
				value = null;
			}

			// Keywords.
			
			value = PROP_ID.decodeKeywords( value );
			
			// Normalization.
			
			value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
			
			// Do nothing if the value is not changing.
			
			refresh( PROP_ID, true );
			
			// Compares the raw stored text, getText(false), with the cleaned input. For example,
			// setting the same id twice writes only once, and the second call just refreshes.
			if( ! equal( this.pId.getText( false ), value ) )
			{
				// Writes the cleaned value to the resource, then re-reads it with an unforced
				// refresh. That is enough here because pId now exists, and the refresh broadcasts
				// the content event.
				resource().binding( PROP_ID ).write( value );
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
	public ModelElementList<ISapphireParam> getParams()
	{
		synchronized( root() )
		{
			if( this.pParams == null )
			{
				refresh( PROP_PARAMS, true );
			}
			
			return this.pParams;
		}
	}

	@Override
	public Value<String> getPart()
	{
		synchronized( root() )
		{
			if( this.pPart == null )
			{
				refresh( PROP_PART, true );
			}
			
			return this.pPart;
		}
	}

	@Override
	public void setPart( String value )
	{
		// Same pipeline as setId, applied to the part property: null equivalence, keyword
		// decoding, normalization, forced refresh, compare, then write and refresh on change.
		synchronized( root() )
		{
			// Null equivalence.
			
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			// Keywords.
			
			value = PROP_PART.decodeKeywords( value );
			
			// Normalization.
			
			value = service( PROP_PART, ValueNormalizationService.class ).normalize( value );
			
			// Do nothing if the value is not changing.
			
			refresh( PROP_PART, true );
			
			if( ! equal( this.pPart.getText( false ), value ) )
			{
				// Only a changed value reaches the resource binding. The following refresh
				// rebuilds pPart from what the binding now reads back.
				resource().binding( PROP_PART ).write( value );
				refresh( PROP_PART, false );
			}
		}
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

	@Override
	public void setStyle( String value )
	{
		// Same pipeline as setId, applied to the style property.
		synchronized( root() )
		{
			// Null equivalence.
			
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			// Keywords.
			
			value = PROP_STYLE.decodeKeywords( value );
			
			// Normalization.
			
			value = service( PROP_STYLE, ValueNormalizationService.class ).normalize( value );
			
			// Do nothing if the value is not changing.
			
			refresh( PROP_STYLE, true );
			
			if( ! equal( this.pStyle.getText( false ), value ) )
			{
				// Writes through the style binding. The unforced refresh then compares old and new
				// Value instances and broadcasts any content or validation change.
				resource().binding( PROP_STYLE ).write( value );
				refresh( PROP_STYLE, false );
			}
		}
	}

	@Override
    public IMasterDetailsContentNodeChildDef resolve()
    {
		// Resolution runs under the root lock so the properties it reads cannot change
		// mid-resolution.
		synchronized( root() )
		{
			return MasterDetailsContentNodeIncludeMethods.resolve( this );
		}
    }

	@Override
    public String getHint( final String name )
    {
		synchronized( root() )
		{
			// All four getHint overloads delegate to SapphirePartDefMethods under the root lock.
			// They differ only in the default value and return type.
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
			// The int overload passes defaultValue through to the helper, so any fallback or
			// parsing rules are the helper's.
			return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
    }

    @Override
	protected void refreshProperty( ModelProperty property,
								   final boolean force )
	{
		synchronized( root() )
		{
			// The property is refined against this element first, so the identity comparisons
			// below match the PROP_ constants declared for this type.
			property = property.refine( this );
			
			if( property == PROP_ACTIONS )
			{
				// When the list is not yet created and force is false, nothing happens. A plain
				// refresh therefore never loads a property nobody has asked for.
				if( this.pActions == null )
				{
					if( force )
					{
						// A new list is bound to the resource binding, its enablement is computed,
						// and then an initialization event is broadcast. The enablement result is
						// not compared here because the initialization event already announces the
						// new property.
						this.pActions = new ModelElementList<ActionDef>( this, PROP_ACTIONS );
						this.pActions.init( resource().binding( PROP_ACTIONS ) );
						
						refreshPropertyEnablement( PROP_ACTIONS );
						broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
					}
				}
				else
				{
					// Enablement is refreshed before the list, so its before/after pair reflects
					// this refresh pass.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
					
					final boolean notified = this.pActions.refresh();
					
					// A separate enablement event is broadcast only when the list's own refresh
					// reported no notification, so listeners get at most one event from this
					// branch per refresh.
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast
						(
							new PropertyEnablementEvent
							(
								this, 
								PROP_ACTIONS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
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
						broadcast
						(
							new PropertyEnablementEvent
							(
								this, 
								PROP_ACTION_HANDLERS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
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
						broadcast
						(
							new PropertyEnablementEvent
							(
								this, 
								PROP_ACTION_HANDLER_FACTORIES,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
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
						broadcast
						(
							new PropertyEnablementEvent
							(
								this, 
								PROP_ACTION_HANDLER_FILTERS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
					}
				}
			}
			else if( property == PROP_DOCUMENTATION )
			{
				if( this.pDocumentation == null )
				{
					if( force )
					{
						// The handle's init takes no binding argument, unlike the list fields.
						this.pDocumentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
						this.pDocumentation.init();
						
						refreshPropertyEnablement( PROP_DOCUMENTATION );
						broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ) );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
					
					// The handle reports through its refresh result whether it already notified,
					// following the same rule as the lists.
					final boolean notified = this.pDocumentation.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast
						(
							new PropertyEnablementEvent
							(
								this, 
								PROP_DOCUMENTATION,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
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
						broadcast
						(
							new PropertyEnablementEvent
							(
								this, 
								PROP_HINTS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
					}
				}
			}
			else if( property == PROP_ID )
			{
				// Value properties are rebuilt whenever they exist or force is set, instead of
				// being refreshed in place.
				if( this.pId != null || force )
				{
					final Value<String> oldValue = this.pId;
					
					final String val = resource().binding( PROP_ID ).read();
					
					// Reading runs in the opposite direction to the setter: the raw binding text
					// has keywords encoded and is then normalized before being wrapped in a new
					// Value.
					this.pId = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
					this.pId.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
					
					// First creation broadcasts only an initialization event. No content,
					// validation or enablement event follows on that pass.
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
					}
					else
					{
						// When the rebuilt Value equals the old one, the old instance is kept.
						// Holders of the earlier reference then keep seeing the current object,
						// and no content or validation event is sent.
						if( this.pId.equals( oldValue ) )
						{
							this.pId = oldValue;
						}
						else
						{
							// A content event fires if either the raw text or the default text
							// differs. For example, an unchanged id whose default text changed
							// still produces a content event.
							if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) ||
								! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_ID ) );
							}
							
							// Validation results are compared separately, and the event carries
							// both the old and the new result.
							if( ! this.pId.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
							}
						}
						
						// The enablement event is independent of the equality check, so it can
						// fire even when the value itself was kept unchanged.
						if( enablementRefreshResult.changed() )
						{
							broadcast
							(
								new PropertyEnablementEvent
								(
									this, 
									PROP_ID,
									enablementRefreshResult.before(),
									enablementRefreshResult.after()
								)
							);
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
						broadcast
						(
							new PropertyEnablementEvent
							(
								this, 
								PROP_LISTENERS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
					}
				}
			}
			else if( property == PROP_PARAMS )
			{
				if( this.pParams == null )
				{
					if( force )
					{
						this.pParams = new ModelElementList<ISapphireParam>( this, PROP_PARAMS );
						this.pParams.init( resource().binding( PROP_PARAMS ) );
						
						refreshPropertyEnablement( PROP_PARAMS );
						broadcast( new PropertyInitializationEvent( this, PROP_PARAMS ) );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PARAMS );
					
					final boolean notified = this.pParams.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						broadcast
						(
							new PropertyEnablementEvent
							(
								this, 
								PROP_PARAMS,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
					}
				}
			}
			else if( property == PROP_PART )
			{
				// Same rebuild-and-compare logic as the id branch, applied to the part value.
				if( this.pPart != null || force )
				{
					final Value<String> oldValue = this.pPart;
					
					final String val = resource().binding( PROP_PART ).read();
					
					this.pPart = new Value<String>( this, PROP_PART, service( PROP_PART, ValueNormalizationService.class ).normalize( PROP_PART.encodeKeywords( val ) ) );
					this.pPart.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PART );
					
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_PART ) );
					}
					else
					{
						// An equal rebuilt part value keeps the old instance, so callers holding
						// the earlier reference see no replacement.
						if( this.pPart.equals( oldValue ) )
						{
							this.pPart = oldValue;
						}
						else
						{
							if( ! equal( this.pPart.getText( false ), oldValue.getText( false ) ) ||
								! equal( this.pPart.getDefaultText(), oldValue.getDefaultText() ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_PART ) );
							}
							
							if( ! this.pPart.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_PART, oldValue.validation(), this.pPart.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							broadcast
							(
								new PropertyEnablementEvent
								(
									this, 
									PROP_PART,
									enablementRefreshResult.before(),
									enablementRefreshResult.after()
								)
							);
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
						broadcast
						(
							new PropertyEnablementEvent
							(
								this, 
								PROP_SERVICES,
								enablementRefreshResult.before(),
								enablementRefreshResult.after()
							)
						);
					}
				}
			}
			else if( property == PROP_STYLE )
			{
				// Same rebuild-and-compare logic as the id branch, applied to the style value.
				if( this.pStyle != null || force )
				{
					final Value<String> oldValue = this.pStyle;
					
					final String val = resource().binding( PROP_STYLE ).read();
					
					this.pStyle = new Value<String>( this, PROP_STYLE, service( PROP_STYLE, ValueNormalizationService.class ).normalize( PROP_STYLE.encodeKeywords( val ) ) );
					this.pStyle.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_STYLE );
					
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_STYLE ) );
					}
					else
					{
						// An equal rebuilt style value is discarded in favour of the old instance,
						// suppressing content and validation events.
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
							broadcast
							(
								new PropertyEnablementEvent
								(
									this, 
									PROP_STYLE,
									enablementRefreshResult.before(),
									enablementRefreshResult.after()
								)
							);
						}
					}
				}
			}
		}
	}
	
	@Override
	public Object read( ModelProperty property )
	{
		// The property is refined first so that identity comparison against the constants works.
		// Unknown properties fall through to the superclass.
		property = property.refine( this );
		
		if( property == PROP_ACTIONS )
		{
			// Dispatching to the getters means a generic read also lazily creates the property,
			// exactly as a direct getter call would.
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
		else if( property == PROP_PARAMS )
		{
			return getParams();
		}
		else if( property == PROP_PART )
		{
			return getPart();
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

	@Override
	public void write( ValueProperty property,
					   Object value )
	{
		// Only the three value properties id, part and style are writable here. After refinement
		// the property is cast back to ValueProperty.
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_ID )
		{
			// The value is cast to String, so a non-String argument for these properties fails
			// with a ClassCastException before the setter runs.
			setId( (String) value );
		}
		else if( property == PROP_PART )
		{
			setPart( (String) value );
		}
		else if( property == PROP_STYLE )
		{
			setStyle( (String) value );
		}
		else
		{
			// Any other value property is handled by the superclass write.
			super.write( property, value );
		}
	}
	
}
