/*
 * Implements a page-book definition as a model element whose fourteen properties are read from and
 * written to the element's resource through per-property bindings. Each property field stays null
 * until first use. A getter then calls refresh with force set, and refreshProperty is the only
 * place the field is assigned, so it builds the list, handle or value and broadcasts an
 * initialization event. Value setters normalize their input and write it through the binding only
 * when it differs from the stored text, then refresh again so events fire. The generic read and
 * write dispatch to these typed accessors. Every accessor and the refresh logic lock on root(), so
 * one element tree shares a single monitor.
 */
package org.eclipse.sapphire.ui.def.internal;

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
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.def.ActionDef;
import org.eclipse.sapphire.ui.def.ActionHandlerDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireCompositeDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.PageBookExtDef;
import org.eclipse.sapphire.ui.def.PageBookKeyMapping;
import org.eclipse.sapphire.ui.def.PageBookPartControlMethod;
import org.eclipse.sapphire.ui.def.ServiceDef;

/**
 * Property state lives in the fields below. A null field means the property has never been
 * initialized, and disposeProperties and refreshProperty both depend on that meaning.
 */
public final class PageBookExtDefImpl

	extends ModelElement
	
	implements PageBookExtDef
	
{

	
	/**
	 * List-backed properties are created once, bound to a list binding in refreshProperty, and
	 * after that refreshed in place rather than replaced.
	 */
	private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
	
	
	private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
	
	
	private ModelElementList<ActionHandlerDef> pActionHandlers;
	
	
	private ModelElementList<ActionDef> pActions;
	
	
	/**
	 * Value-backed properties hold an immutable snapshot. refreshProperty replaces the snapshot on
	 * each refresh unless the new one equals the old.
	 */
	private Value<PageBookPartControlMethod> pControlMethod;
	
	
	private Value<String> pControlProperty;
	
	
	/**
	 * Handle-backed properties hold a single child element. Like the lists, they are created once
	 * and refreshed in place.
	 */
	private ModelElementHandle<ISapphireCompositeDef> pDefaultPage;
	
	
	private ModelElementHandle<ISapphireDocumentation> pDocumentation;
	
	
	private ModelElementList<ISapphireHint> pHints;
	
	
	private Value<String> pId;
	
	
	private ModelElementList<ISapphirePartListenerDef> pListeners;
	
	
	private ModelElementList<PageBookKeyMapping> pPages;
	
	
	private Value<Boolean> pScaleVertically;
	
	
	private ModelElementList<ServiceDef> pServices;
	
	
	private Value<String> pStyle;
	
	
	/**
	 * Creates an element that sits under a parent particle as the value of parentProperty. All
	 * property fields start null and are filled lazily.
	 */
	public PageBookExtDefImpl( final IModelParticle parent,
	                           final ModelProperty parentProperty,
	                           final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}
	
	/**
	 * Creates a root element with no parent and no parent property, backed directly by the given
	 * resource.
	 */
	public PageBookExtDefImpl( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}
	
	/**
	 * Lazy getter. A null field is forced into existence through refresh, and later calls return
	 * the same list instance. The other getters follow this pattern.
	 */
	public ModelElementList<ActionDef> getActions()
	{
		// The field is copied into a local while the root lock is held, so the caller gets the
		// instance seen under the lock even if a later refresh runs.
		ModelElementList pActions;
		synchronized( root())
		{
			if( this.pActions == null )
			{
				refresh( PROP_ACTIONS, true );
			}
			pActions = this.pActions;
		}
		return pActions;
	}

	/**
	 * Disposes child elements only for properties that were already initialized and never forces a
	 * property into existence. Value properties are skipped because they hold text snapshots, not
	 * child elements.
	 */
	protected void disposeProperties()
	{
		if( pActions != null )
		{
			for( Iterator it = pActions.iterator(); it.hasNext(); )
			{
				IModelElement e = (IModelElement) it.next();
				e.dispose();
			}
		}
		if( pActionHandlers != null )
		{
			for( Iterator it = pActionHandlers.iterator(); it.hasNext(); )
			{
				IModelElement e = (IModelElement) it.next();
				e.dispose();
			}
		}
		if( pActionHandlerFactories != null )
		{
			for( Iterator it = pActionHandlerFactories.iterator(); it.hasNext(); )
			{
				IModelElement e = (IModelElement) it.next();
				e.dispose();
			}
		}
		if( pActionHandlerFilters != null )
		{
			for( Iterator it = pActionHandlerFilters.iterator(); it.hasNext(); )
			{
				IModelElement e = (IModelElement) it.next();
				e.dispose();
			}
		}
		// A handle may exist without a child element, so element(false) can return null, and the
		// null check guards the dispose.
		if( pDefaultPage != null )
		{
			IModelElement e = pDefaultPage.element( false );
			if( e != null )
			{
				e.dispose();
			}
		}
		if( pDocumentation != null )
		{
			IModelElement e = pDocumentation.element( false );
			if( e != null )
			{
				e.dispose();
			}
		}
		if( pHints != null )
		{
			for( Iterator it = pHints.iterator(); it.hasNext(); )
			{
				IModelElement e = (IModelElement) it.next();
				e.dispose();
			}
		}
		if( pListeners != null )
		{
			for( Iterator it = pListeners.iterator(); it.hasNext(); )
			{
				IModelElement e = (IModelElement) it.next();
				e.dispose();
			}
		}
		if( pPages != null )
		{
			for( Iterator it = pPages.iterator(); it.hasNext(); )
			{
				IModelElement e = (IModelElement) it.next();
				e.dispose();
			}
		}
		if( pServices != null )
		{
			for( Iterator it = pServices.iterator(); it.hasNext(); )
			{
				IModelElement e = (IModelElement) it.next();
				e.dispose();
			}
		}
		
	}
	
	/**
	 * Same lazy pattern as getActions, for the action handler list.
	 */
	public ModelElementList<ActionHandlerDef> getActionHandlers()
	{
		ModelElementList pActionHandlers;
		synchronized( root())
		{
			if( this.pActionHandlers == null )
			{
				refresh( PROP_ACTION_HANDLERS, true );
			}
			pActionHandlers = this.pActionHandlers;
		}
		return pActionHandlers;
	}
	
	/**
	 * Same lazy pattern, for the action handler factory list.
	 */
	public ModelElementList<ActionHandlerFactoryDef> getActionHandlerFactories()
	{
		ModelElementList pActionHandlerFactories;
		synchronized( root())
		{
			if( this.pActionHandlerFactories == null )
			{
				refresh( PROP_ACTION_HANDLER_FACTORIES, true );
			}
			pActionHandlerFactories = this.pActionHandlerFactories;
		}
		return pActionHandlerFactories;
	}
	
	/**
	 * Same lazy pattern, for the action handler filter list.
	 */
	public ModelElementList<ActionHandlerFilterDef> getActionHandlerFilters()
	{
		ModelElementList pActionHandlerFilters;
		synchronized( root())
		{
			if( this.pActionHandlerFilters == null )
			{
				refresh( PROP_ACTION_HANDLER_FILTERS, true );
			}
			pActionHandlerFilters = this.pActionHandlerFilters;
		}
		return pActionHandlerFilters;
	}
	
	/**
	 * Returns the current value snapshot. Because refreshProperty may replace the field, callers
	 * should not cache the result across changes.
	 */
	public Value<PageBookPartControlMethod> getControlMethod()
	{
		Value pControlMethod;
		synchronized( root())
		{
			if( this.pControlMethod == null )
			{
				refresh( PROP_CONTROL_METHOD, true );
			}
			pControlMethod = this.pControlMethod;
		}
		return pControlMethod;
	}
	
	/**
	 * The order of steps matters here. An empty string becomes null, so "" and null both mean
	 * unset. Keywords are decoded, and the text is normalized. The forced refresh guarantees
	 * pControlMethod is non-null before getText is called on it. The binding is written only when
	 * the text differs, and the unforced refresh then rebuilds the snapshot and fires events.
	 * Example: passing "" when nothing is stored gives null, equal(null, null) holds, so nothing
	 * is written and no event fires.
	 */
	public void setControlMethod( String value )
	{
		synchronized( root())
		{
			if( value != null && value.equals( "" ))
			{
				value = null;
			}
			value = PROP_CONTROL_METHOD.decodeKeywords( value );
			value = service( PROP_CONTROL_METHOD, ValueNormalizationService.class ).normalize( value );
			refresh(PROP_CONTROL_METHOD,true);
			if( ! equal( pControlMethod.getText( false ), value ))
			{
				resource().binding( PROP_CONTROL_METHOD ).write( value );
				refresh( PROP_CONTROL_METHOD, false );
			}
		}
	}
	
	/**
	 * Encodes the enum to text through the serialization service and reuses the string setter. A
	 * null value skips encoding and clears the property.
	 */
	public void setControlMethod( final PageBookPartControlMethod value )
	{
		setControlMethod( value != null ? service( PROP_CONTROL_METHOD, ValueSerializationMasterService.class ).encode(value) : null );
	}
	
	/**
	 * Same lazy pattern as getControlMethod, for the control property text.
	 */
	public Value<String> getControlProperty()
	{
		Value pControlProperty;
		synchronized( root())
		{
			if( this.pControlProperty == null )
			{
				refresh( PROP_CONTROL_PROPERTY, true );
			}
			pControlProperty = this.pControlProperty;
		}
		return pControlProperty;
	}
	
	/**
	 * Same normalize, compare and write sequence as setControlMethod(String), applied to the
	 * control property.
	 */
	public void setControlProperty( String value )
	{
		synchronized( root())
		{
			if( value != null && value.equals( "" ))
			{
				value = null;
			}
			value = PROP_CONTROL_PROPERTY.decodeKeywords( value );
			value = service( PROP_CONTROL_PROPERTY, ValueNormalizationService.class ).normalize( value );
			refresh(PROP_CONTROL_PROPERTY,true);
			if( ! equal( pControlProperty.getText( false ), value ))
			{
				resource().binding( PROP_CONTROL_PROPERTY ).write( value );
				refresh( PROP_CONTROL_PROPERTY, false );
			}
		}
	}
	
	/**
	 * Unlike getDocumentation, this returns the child element held by the handle rather than the
	 * handle itself. The forced refresh ensures the handle exists before element() is called.
	 */
	public ISapphireCompositeDef getDefaultPage()
	{
		ISapphireCompositeDef def;
		synchronized( root())
		{
			if( pDefaultPage == null )
			{
				refresh( PROP_DEFAULT_PAGE, true );
			}
			def = pDefaultPage.element();
		}
		return def;
	}
	
	/**
	 * Returns the handle itself, so callers can inspect or manage the documentation child through
	 * it.
	 */
	public ModelElementHandle<ISapphireDocumentation> getDocumentation()
	{
		ModelElementHandle pDocumentation;
		synchronized( root())
		{
			if( this.pDocumentation == null )
			{
				refresh( PROP_DOCUMENTATION, true );
			}
			pDocumentation = this.pDocumentation;
		}
		return pDocumentation;
	}
	
	/**
	 * Same lazy pattern, for the hint list. The getHint overloads below read hints through the
	 * helper class.
	 */
	public ModelElementList<ISapphireHint> getHints()
	{
		ModelElementList pHints;
		synchronized( root())
		{
			if( this.pHints == null )
			{
				refresh( PROP_HINTS, true );
			}
			pHints = this.pHints;
		}
		return pHints;
	}
	
	/**
	 * Same lazy value pattern, for the id text.
	 */
	public Value<String> getId()
	{
		Value pId;
		synchronized( root())
		{
			if( this.pId == null )
			{
				refresh( PROP_ID, true );
			}
			pId = this.pId;
		}
		return pId;
	}
	
	/**
	 * Same normalize, compare and write sequence as setControlMethod(String), applied to the id.
	 */
	public void setId( String value )
	{
		synchronized( root())
		{
			if( value != null && value.equals( "" ))
			{
				value = null;
			}
			value = PROP_ID.decodeKeywords( value );
			value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
			refresh(PROP_ID,true);
			if( ! equal( pId.getText( false ), value ))
			{
				resource().binding( PROP_ID ).write( value );
				refresh( PROP_ID, false );
			}
		}
	}
	
	/**
	 * Same lazy pattern, for the part listener list.
	 */
	public ModelElementList<ISapphirePartListenerDef> getListeners()
	{
		ModelElementList pListeners;
		synchronized( root())
		{
			if( this.pListeners == null )
			{
				refresh( PROP_LISTENERS, true );
			}
			pListeners = this.pListeners;
		}
		return pListeners;
	}
	
	/**
	 * Same lazy pattern, for the page key mapping list.
	 */
	public ModelElementList<PageBookKeyMapping> getPages()
	{
		ModelElementList pPages;
		synchronized( root())
		{
			if( this.pPages == null )
			{
				refresh( PROP_PAGES, true );
			}
			pPages = this.pPages;
		}
		return pPages;
	}
	
	/**
	 * Returns the value snapshot whose text is parsed as a Boolean by the Value type.
	 */
	public Value<Boolean> getScaleVertically()
	{
		Value pScaleVertically;
		synchronized( root())
		{
			if( this.pScaleVertically == null )
			{
				refresh( PROP_SCALE_VERTICALLY, true );
			}
			pScaleVertically = this.pScaleVertically;
		}
		return pScaleVertically;
	}
	
	/**
	 * String form of the setter. Text such as "true" passes through keyword decoding and
	 * normalization before it is compared with the stored text and written.
	 */
	public void setScaleVertically( String value )
	{
		synchronized( root())
		{
			if( value != null && value.equals( "" ))
			{
				value = null;
			}
			value = PROP_SCALE_VERTICALLY.decodeKeywords( value );
			value = service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( value );
			refresh(PROP_SCALE_VERTICALLY,true);
			if( ! equal( pScaleVertically.getText( false ), value ))
			{
				resource().binding( PROP_SCALE_VERTICALLY ).write( value );
				refresh( PROP_SCALE_VERTICALLY, false );
			}
		}
	}
	
	/**
	 * Encodes a Boolean through the serialization service. A null value clears the property.
	 */
	public void setScaleVertically( final Boolean value )
	{
		setScaleVertically( value != null ? service( PROP_SCALE_VERTICALLY, ValueSerializationMasterService.class ).encode(value) : null );
	}
	
	/**
	 * Same lazy pattern, for the service definition list.
	 */
	public ModelElementList<ServiceDef> getServices()
	{
		ModelElementList pServices;
		synchronized( root())
		{
			if( this.pServices == null )
			{
				refresh( PROP_SERVICES, true );
			}
			pServices = this.pServices;
		}
		return pServices;
	}
	
	/**
	 * Same lazy value pattern, for the style text.
	 */
	public Value<String> getStyle()
	{
		Value pStyle;
		synchronized( root())
		{
			if( this.pStyle == null )
			{
				refresh( PROP_STYLE, true );
			}
			pStyle = this.pStyle;
		}
		return pStyle;
	}
	
	/**
	 * Same normalize, compare and write sequence as setControlMethod(String), applied to the
	 * style.
	 */
	public void setStyle( String value )
	{
		synchronized( root())
		{
			if( value != null && value.equals( "" ))
			{
				value = null;
			}
			value = PROP_STYLE.decodeKeywords( value );
			value = service( PROP_STYLE, ValueNormalizationService.class ).normalize( value );
			refresh(PROP_STYLE,true);
			if( ! equal( pStyle.getText( false ), value ))
			{
				resource().binding( PROP_STYLE ).write( value );
				refresh( PROP_STYLE, false );
			}
		}
	}
	
	/**
	 * Delegates hint lookup to SapphirePartDefMethods while holding the root lock, so the hint
	 * list cannot be refreshed during the lookup.
	 */
	public String getHint( String hintFullId )
	{
		synchronized( root())
		{
			return SapphirePartDefMethods.getHint( this, hintFullId );
		}
	}
	
	/**
	 * Overload that forwards a caller-supplied String default to the helper.
	 */
	public String getHint( String hintFullId, String def )
	{
		synchronized( root())
		{
			return SapphirePartDefMethods.getHint( this, hintFullId, def );
		}
	}
	
	/**
	 * Overload with a boolean default, forwarded to the helper under the same lock.
	 */
	public boolean getHint( String hintFullId, boolean def )
	{
		synchronized( root())
		{
			return SapphirePartDefMethods.getHint( this, hintFullId, def );
		}
	}
	
	/**
	 * Overload with an int default, forwarded to the helper under the same lock.
	 */
	public int getHint( String hintFullId, int def )
	{
		synchronized( root())
		{
			return SapphirePartDefMethods.getHint( this, hintFullId, def );
		}
	}
	
	/**
	 * Central refresh for all fourteen properties. When force is false, an uninitialized property
	 * stays uninitialized. List and handle branches create the object on the first forced call and
	 * otherwise refresh it in place. Value branches rebuild a snapshot from the binding on every
	 * call once the property is initialized. Each branch decides which initialization, content,
	 * validation and enablement events to broadcast.
	 */
	protected void refreshProperty( ModelProperty property, boolean force )
	{
		synchronized( root())
		{
			// refine maps the incoming property to the form used by this element, so the identity
			// comparisons with the PROP_ constants below can match.
			property = property.refine( this );
			if( property == PROP_ACTIONS )
			{
				if( pActions == null )
				{
					if( force )
					{
						// First forced call: the list is created, bound to its list binding, its
						// enablement is computed, and listeners get an initialization event
						// instead of a change event.
						pActions = new ModelElementList( this, PROP_ACTIONS );
						ListBindingImpl binding = resource().binding( PROP_ACTIONS );
						pActions.init( binding );
						refreshPropertyEnablement( PROP_ACTIONS );
						broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ));
					}
				}
				else
				{
					// Enablement is recomputed before the list refreshes. An enablement event is
					// sent only when the list reports that it sent no notification of its own, so
					// one refresh does not produce both.
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
					boolean notified = pActions.refresh();
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_ACTION_HANDLERS )
			{
				// Same create-or-refresh logic as the actions branch, for the action handler list.
				if( pActionHandlers == null )
				{
					if( force )
					{
						pActionHandlers = new ModelElementList( this, PROP_ACTION_HANDLERS );
						ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
						pActionHandlers.init( binding );
						refreshPropertyEnablement( PROP_ACTION_HANDLERS );
						broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLERS ));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
					boolean notified = pActionHandlers.refresh();
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLERS, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_ACTION_HANDLER_FACTORIES )
			{
				// Same create-or-refresh logic, for the action handler factory list.
				if( pActionHandlerFactories == null )
				{
					if( force )
					{
						pActionHandlerFactories = new ModelElementList( this, PROP_ACTION_HANDLER_FACTORIES );
						ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
						pActionHandlerFactories.init( binding );
						refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
						broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FACTORIES ));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
					boolean notified = pActionHandlerFactories.refresh();
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_ACTION_HANDLER_FILTERS )
			{
				// Same create-or-refresh logic, for the action handler filter list.
				if( pActionHandlerFilters == null )
				{
					if( force )
					{
						pActionHandlerFilters = new ModelElementList( this, PROP_ACTION_HANDLER_FILTERS );
						ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
						pActionHandlerFilters.init( binding );
						refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
						broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FILTERS ));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
					boolean notified = pActionHandlerFilters.refresh();
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_CONTROL_METHOD )
			{
				// A value property is rebuilt when it already exists or when the caller forces it,
				// so an unforced refresh of a never-read value does nothing.
				if( this.pControlMethod != null || force )
				{
					// The previous snapshot is kept so the new one can be compared with it. A null
					// here marks first initialization.
					final Value<PageBookPartControlMethod> oldValue = this.pControlMethod;
					// The raw stored text is passed through encodeKeywords and then normalized,
					// which mirrors the decodeKeywords step in the setter.
					final String val = resource().binding( PROP_CONTROL_METHOD ).read();
					this.pControlMethod = new Value
					(
						this,
						PROP_CONTROL_METHOD,
						service( PROP_CONTROL_METHOD, ValueNormalizationService.class ).normalize( PROP_CONTROL_METHOD.encodeKeywords( val ) )
					);
					this.pControlMethod.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTROL_METHOD );
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_CONTROL_METHOD ));
					}
					else
					{
						// When the new snapshot equals the old one, the old instance is restored,
						// so callers holding it keep the current object and no content or
						// validation event fires.
						if( this.pControlMethod.equals( oldValue ) )
						{
							this.pControlMethod = oldValue;
						}
						else
						{
							// A content event fires when either the explicit text or the default
							// text changed. Example: stored text going from "a" to "b" fires one,
							// and a change only in the default text also fires one.
							if( ! ( equal( this.pControlMethod.getText( false ), oldValue.getText( false ) ) &&
									equal( this.pControlMethod.getDefaultText(), oldValue.getDefaultText() ) ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_CONTROL_METHOD ));
							}
							// A validation event carries both results and is sent only when the
							// validation result actually changed, independently of the content
							// event.
							if( ! this.pControlMethod.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_CONTROL_METHOD, oldValue.validation(), this.pControlMethod.validation() ));
							}
						}
						// An enablement change is reported even when the snapshot itself is
						// unchanged.
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_CONTROL_METHOD, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_CONTROL_PROPERTY )
			{
				// Same rebuild, compare and broadcast logic as the control method branch, for the
				// control property.
				if( this.pControlProperty != null || force )
				{
					final Value<String> oldValue = this.pControlProperty;
					final String val = resource().binding( PROP_CONTROL_PROPERTY ).read();
					this.pControlProperty = new Value
					(
						this,
						PROP_CONTROL_PROPERTY,
						service( PROP_CONTROL_PROPERTY, ValueNormalizationService.class ).normalize( PROP_CONTROL_PROPERTY.encodeKeywords( val ) )
					);
					this.pControlProperty.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTROL_PROPERTY );
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_CONTROL_PROPERTY ));
					}
					else
					{
						if( this.pControlProperty.equals( oldValue ) )
						{
							this.pControlProperty = oldValue;
						}
						else
						{
							if( ! ( equal( this.pControlProperty.getText( false ), oldValue.getText( false ) ) &&
									equal( this.pControlProperty.getDefaultText(), oldValue.getDefaultText() ) ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_CONTROL_PROPERTY ));
							}
							if( ! this.pControlProperty.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_CONTROL_PROPERTY, oldValue.validation(), this.pControlProperty.validation() ));
							}
						}
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_CONTROL_PROPERTY, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_DEFAULT_PAGE )
			{
				// Handle branch. Unlike the lists, the handle is initialized without an explicit
				// binding argument. The rest mirrors the list branches.
				if( pDefaultPage == null )
				{
					if( force )
					{
						pDefaultPage = new ModelElementHandle( this, PROP_DEFAULT_PAGE );
						pDefaultPage.init();
						refreshPropertyEnablement( PROP_DEFAULT_PAGE );
						broadcast( new PropertyInitializationEvent( this, PROP_DEFAULT_PAGE ));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DEFAULT_PAGE );
					// The handle reports whether it already notified listeners, and that answer
					// decides whether the enablement event is still needed.
					boolean notified = pDefaultPage.refresh();
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_DEFAULT_PAGE, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_DOCUMENTATION )
			{
				// Same handle logic as the default page branch, for documentation.
				if( pDocumentation == null )
				{
					if( force )
					{
						pDocumentation = new ModelElementHandle( this, PROP_DOCUMENTATION );
						pDocumentation.init();
						refreshPropertyEnablement( PROP_DOCUMENTATION );
						broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
					boolean notified = pDocumentation.refresh();
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_DOCUMENTATION, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_HINTS )
			{
				// Same create-or-refresh logic as the actions branch, for the hint list.
				if( pHints == null )
				{
					if( force )
					{
						pHints = new ModelElementList( this, PROP_HINTS );
						ListBindingImpl binding = resource().binding( PROP_HINTS );
						pHints.init( binding );
						refreshPropertyEnablement( PROP_HINTS );
						broadcast( new PropertyInitializationEvent( this, PROP_HINTS ));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
					boolean notified = pHints.refresh();
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_ID )
			{
				// Same value rebuild logic as the control method branch, for the id.
				if( this.pId != null || force )
				{
					final Value<String> oldValue = this.pId;
					final String val = resource().binding( PROP_ID ).read();
					this.pId = new Value
					(
						this,
						PROP_ID,
						service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) )
					);
					this.pId.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_ID ));
					}
					else
					{
						if( this.pId.equals( oldValue ) )
						{
							this.pId = oldValue;
						}
						else
						{
							if( ! ( equal( this.pId.getText( false ), oldValue.getText( false ) ) &&
									equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_ID ));
							}
							if( ! this.pId.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ));
							}
						}
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_LISTENERS )
			{
				// Same create-or-refresh logic, for the listener list.
				if( pListeners == null )
				{
					if( force )
					{
						pListeners = new ModelElementList( this, PROP_LISTENERS );
						ListBindingImpl binding = resource().binding( PROP_LISTENERS );
						pListeners.init( binding );
						refreshPropertyEnablement( PROP_LISTENERS );
						broadcast( new PropertyInitializationEvent( this, PROP_LISTENERS ));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
					boolean notified = pListeners.refresh();
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_LISTENERS, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_PAGES )
			{
				// Same create-or-refresh logic, for the page key mapping list.
				if( pPages == null )
				{
					if( force )
					{
						pPages = new ModelElementList( this, PROP_PAGES );
						ListBindingImpl binding = resource().binding( PROP_PAGES );
						pPages.init( binding );
						refreshPropertyEnablement( PROP_PAGES );
						broadcast( new PropertyInitializationEvent( this, PROP_PAGES ));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGES );
					boolean notified = pPages.refresh();
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_PAGES, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_SCALE_VERTICALLY )
			{
				// Same value rebuild logic, for the Boolean scale-vertically value.
				if( this.pScaleVertically != null || force )
				{
					final Value<Boolean> oldValue = this.pScaleVertically;
					final String val = resource().binding( PROP_SCALE_VERTICALLY ).read();
					this.pScaleVertically = new Value
					(
						this,
						PROP_SCALE_VERTICALLY,
						service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCALE_VERTICALLY.encodeKeywords( val ) )
					);
					this.pScaleVertically.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCALE_VERTICALLY );
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_SCALE_VERTICALLY ));
					}
					else
					{
						if( this.pScaleVertically.equals( oldValue ) )
						{
							this.pScaleVertically = oldValue;
						}
						else
						{
							if( ! ( equal( this.pScaleVertically.getText( false ), oldValue.getText( false ) ) &&
									equal( this.pScaleVertically.getDefaultText(), oldValue.getDefaultText() ) ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_SCALE_VERTICALLY ));
							}
							if( ! this.pScaleVertically.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_SCALE_VERTICALLY, oldValue.validation(), this.pScaleVertically.validation() ));
							}
						}
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_SCALE_VERTICALLY, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_SERVICES )
			{
				// Same create-or-refresh logic, for the service definition list.
				if( pServices == null )
				{
					if( force )
					{
						pServices = new ModelElementList( this, PROP_SERVICES );
						ListBindingImpl binding = resource().binding( PROP_SERVICES );
						pServices.init( binding );
						refreshPropertyEnablement( PROP_SERVICES );
						broadcast( new PropertyInitializationEvent( this, PROP_SERVICES ));
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICES );
					boolean notified = pServices.refresh();
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_SERVICES, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
			else if( property == PROP_STYLE )
			{
				// Same value rebuild logic, for the style.
				if( this.pStyle != null || force )
				{
					final Value<String> oldValue = this.pStyle;
					final String val = resource().binding( PROP_STYLE ).read();
					this.pStyle = new Value
					(
						this,
						PROP_STYLE,
						service( PROP_STYLE, ValueNormalizationService.class ).normalize( PROP_STYLE.encodeKeywords( val ) )
					);
					this.pStyle.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_STYLE );
					if( oldValue == null )
					{
						broadcast( new PropertyInitializationEvent( this, PROP_STYLE ));
					}
					else
					{
						if( this.pStyle.equals( oldValue ) )
						{
							this.pStyle = oldValue;
						}
						else
						{
							if( ! ( equal( this.pStyle.getText( false ), oldValue.getText( false ) ) &&
									equal( this.pStyle.getDefaultText(), oldValue.getDefaultText() ) ) )
							{
								broadcast( new PropertyContentEvent( this, PROP_STYLE ));
							}
							if( ! this.pStyle.validation().equals( oldValue.validation() ) )
							{
								broadcast( new PropertyValidationEvent( this, PROP_STYLE, oldValue.validation(), this.pStyle.validation() ));
							}
						}
						if( enablementRefreshResult.changed() )
						{
							broadcast( new PropertyEnablementEvent( this, PROP_STYLE, enablementRefreshResult.before(), enablementRefreshResult.after() ));
						}
					}
				}
			}
		}
	}

	/**
	 * Generic read that dispatches to the typed getters. Reading any property therefore forces its
	 * lazy initialization. Properties not declared here fall through to the superclass.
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
		else if( property == PROP_CONTROL_METHOD )
		{
			return getControlMethod();
		}
		else if( property == PROP_CONTROL_PROPERTY )
		{
			return getControlProperty();
		}
		else if( property == PROP_DEFAULT_PAGE )
		{
			// Returns the default page element, not its handle, which matches getDefaultPage.
			return getDefaultPage();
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
		else if( property == PROP_PAGES )
		{
			return getPages();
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
	 * Generic write, which only accepts value properties. Enum and Boolean properties accept
	 * either text or the typed value. A null is not an instance of String, so it takes the typed
	 * path, which maps null to a clear.
	 */
	@Override
	public void write( ValueProperty property, Object value )
	{
		property = (ValueProperty) property.refine( this );
		if( property == PROP_CONTROL_METHOD )
		{
			// Example: write(PROP_CONTROL_METHOD, null) calls
			// setControlMethod((PageBookPartControlMethod) null), which passes null text to the
			// string setter and clears the stored value.
			if( ! (value instanceof String) )
			{
				setControlMethod( (PageBookPartControlMethod) value );
			}
			else
			{
				setControlMethod( (String) value );
			}
		}
		else if( property == PROP_CONTROL_PROPERTY )
		{
			// String-only properties are cast directly, so a non-String value here raises
			// ClassCastException.
			setControlProperty( (String) value );
		}
		else if( property == PROP_ID )
		{
			setId( (String) value );
		}
		else if( property == PROP_SCALE_VERTICALLY )
		{
			// Same typed-or-text split as the control method, with a Boolean as the typed form.
			if( ! (value instanceof String) )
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
			// Properties not declared by this element are handed to the superclass.
			super.write( property, value );
		}
	}
	
}
