/*
 * Backs a diagram connection definition with lazily built property holders that are read from and
 * written to the element's resource bindings. Each getter forces a refresh when its field is still
 * null, and refreshProperty builds or rebuilds that field: a ModelElementList or
 * ModelElementHandle for child elements, or a Value wrapping the bound string for simple
 * properties. String setters clean and normalize their input, compare it with the current text,
 * and write to the binding only when it differs, then refresh so listeners are told. The generic
 * read and write methods route a refined ModelProperty to the matching getter or setter by
 * identity. Every path that touches the fields synchronizes on root(), so the whole element tree
 * shares one lock.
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
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.Color;
import org.eclipse.sapphire.ui.LineStyle;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.internal.SapphirePartDefMethods;
import org.eclipse.sapphire.ui.diagram.def.IDiagramConnectionDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramConnectionEndpointDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImageChoice;
import org.eclipse.sapphire.ui.diagram.def.PaletteLocation;

/**
 * Getters, setters, hint lookups and refreshProperty all lock root(), so a field is never seen
 * half-built from another thread that uses the same tree.
 */
public final class DiagramConnectionDef

	extends ModelElement
	implements IDiagramConnectionDef
		
{
	/**
	 * Each field caches one property's holder and stays null until first requested; only
	 * refreshProperty assigns these fields, and getters rely on that to fill them.
	 */
	private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
	private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
	private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
	private ModelElementList<ISapphireActionDef> actions;
	private ModelElementHandle<ISapphireDocumentation> documentation;
	/**
	 * The two endpoint handles are kept as handles internally, but their getters unwrap them with
	 * element(), unlike documentation and toolPaletteImage, which are returned as handles.
	 */
	private ModelElementHandle<IDiagramConnectionEndpointDef> endpoint1;
	private ModelElementHandle<IDiagramConnectionEndpointDef> endpoint2;
	private ModelElementList<ISapphireHint> hints;
	/**
	 * Value fields are replaced with a new Value on each refresh that sees a changed binding
	 * string, and are kept as the same instance when the content is equal.
	 */
	private Value<String> id;
	private Value<Boolean> implicitConnection;
	private Value<Color> lineColor;
	private Value<org.eclipse.sapphire.ui.LineStyle> lineStyle;
	private Value<Integer> lineWidth;
	private ModelElementList<ISapphirePartListenerDef> listeners;
	private Value<String> toolPaletteDesc;
	private ModelElementHandle<IDiagramImageChoice> toolPaletteImage;
	private Value<String> toolPaletteLabel;
	private Value<org.eclipse.sapphire.ui.diagram.def.PaletteLocation> toolPaletteLocation;
	
    /**
     * Builds a child element attached to parent under parentProperty, with its properties backed
     * by the given resource.
     */
    public DiagramConnectionDef( final IModelParticle parent,
                                 final ModelProperty parentProperty,
                                 final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	/**
	 * Builds a root element with no parent or parent property, so root() of this element is
	 * expected to resolve to itself and become the lock for its subtree.
	 */
	public DiagramConnectionDef( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * Lazily creates the list on first access by forcing a refresh, then returns the same list
	 * instance on later calls; the list itself tracks later binding changes.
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
	 * Same lazy pattern as getActions: the forced refresh creates the list and binds it to the
	 * resource before it is returned.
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
	 * Returns the handle rather than the contained element, so callers can observe an absent
	 * documentation child without a null field here.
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
	 * The forced refresh guarantees endpoint1 is non-null before element() is called on it, so
	 * this never fails on first access.
	 */
	public IDiagramConnectionEndpointDef getEndpoint1()
	{
		synchronized( root() )
		{
			if( this.endpoint1 == null )
			{
				refresh( PROP_ENDPOINT_1, true );
			}

			return this.endpoint1.element();
		}
	}
	
	public IDiagramConnectionEndpointDef getEndpoint2()
	{
		synchronized( root() )
		{
			if( this.endpoint2 == null )
			{
				refresh( PROP_ENDPOINT_2, true );
			}

			return this.endpoint2.element();
		}
	}
	
	/**
	 * The hints list built here is what the getHint overloads below search through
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
	 * On first call the forced refresh reads the bound string, normalizes it and wraps it; later
	 * calls return the cached Value until a refresh replaces it.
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
	 * Writes a new id through the resource binding, doing nothing when the normalized value
	 * matches the current text, so no redundant write or change event occurs.
	 */
	public void setId( final String value )
	{
		synchronized( root() )
		{
			// An empty string is treated the same as null, so setId("") clears the value just as
			// setId(null) does.
			String userValue = ( value == null || value.equals( "" ) ? null : value );
			// Keywords are decoded before normalizing, the reverse of refreshProperty, which
			// encodes keywords on read before normalizing.
			String actualValue = PROP_ID.decodeKeywords( userValue );
			actualValue = service( PROP_ID, ValueNormalizationService.class ).normalize( actualValue );

			// Forcing the refresh first guarantees this.id is non-null and reflects the binding's
			// current content before the comparison below.
			refresh( PROP_ID, true );
			
			// The comparison uses getText(false) against the fully processed input; for example,
			// when the current text is already null, setId("") ends here without touching the
			// binding.
			if( ! equal( this.id.getText( false ), actualValue ) )
			{
				resource().binding( PROP_ID ).write( actualValue );
				// A non-forced refresh is enough because the field now exists; it rebuilds the
				// Value from the new binding content and notifies listeners when it changed.
				refresh( PROP_ID, false );
			}
		}
	}
	
	public Value<Boolean> isImplicitConnection()
	{
		synchronized( root() )
		{
			if( this.implicitConnection == null )
			{
				refresh( PROP_IMPLICIT_CONNECTION, true );
			}
			
			return this.implicitConnection;
		}
	}
	
	/**
	 * Accepts the textual form and follows the same clean, decode, normalize, compare and write
	 * sequence as setId.
	 */
	public void setImplicitConnection( final String value )
	{
		synchronized( root() )
		{
			String userValue = ( value == null || value.equals( "" ) ? null : value );
			String actualValue = PROP_IMPLICIT_CONNECTION.decodeKeywords( userValue );
			actualValue = service( PROP_IMPLICIT_CONNECTION, ValueNormalizationService.class ).normalize( actualValue );

			refresh( PROP_IMPLICIT_CONNECTION, true );
			
			if( ! equal( this.implicitConnection.getText( false ), actualValue ) )
			{
				resource().binding( PROP_IMPLICIT_CONNECTION ).write( actualValue );
				refresh( PROP_IMPLICIT_CONNECTION, false );
			}
		}
	}
	
	/**
	 * Typed overload: null stays null and clears the property, otherwise the Boolean is encoded by
	 * the property's ValueSerializationService; locking happens in the String overload it
	 * delegates to.
	 */
	public void setImplicitConnection( final Boolean value )
	{
		String string = null;
		
		if( value != null )
		{
			ValueSerializationService serializationService = service( PROP_IMPLICIT_CONNECTION, ValueSerializationService.class );
			string = serializationService.encode( value );
		}
		
		setImplicitConnection( string );
	}
	
	public Value<Color> getLineColor()
	{
		synchronized( root() )
		{
			if( this.lineColor == null )
			{
				refresh( PROP_LINE_COLOR, true );
			}
			
			return this.lineColor;
		}
	}
	
	/**
	 * String form of the line color setter; an empty or null argument clears the stored value.
	 */
	public void setLineColor( final String value )
	{
		synchronized( root() )
		{
			String userValue = ( value == null || value.equals( "" ) ? null : value );
			String actualValue = PROP_LINE_COLOR.decodeKeywords( userValue );
			actualValue = service( PROP_LINE_COLOR, ValueNormalizationService.class ).normalize( actualValue );

			refresh( PROP_LINE_COLOR, true );
			
			if( ! equal( this.lineColor.getText( false ), actualValue ) )
			{
				resource().binding( PROP_LINE_COLOR ).write( actualValue );
				refresh( PROP_LINE_COLOR, false );
			}
		}
	}
	
	/**
	 * Encodes a Color to its serialized text before delegating, so both overloads end in the same
	 * write path and share its change detection.
	 */
	public void setLineColor( final Color value )
	{
		String string = null;
		
		if( value != null )
		{
			ValueSerializationService serializationService = service( PROP_LINE_COLOR, ValueSerializationService.class );
			string = serializationService.encode( value );
		}
		
		setLineColor( string );
	}
	
	public Value<org.eclipse.sapphire.ui.LineStyle> getLineStyle()
	{
		synchronized( root() )
		{
			if( this.lineStyle == null )
			{
				refresh( PROP_LINE_STYLE, true );
			}
			
			return this.lineStyle;
		}
	}
	
	/**
	 * Sets the line style from text, writing to the binding only when the normalized text differs
	 * from what is stored.
	 */
	public void setLineStyle( final String value )
	{
		synchronized( root() )
		{
			String userValue = ( value == null || value.equals( "" ) ? null : value );
			String actualValue = PROP_LINE_STYLE.decodeKeywords( userValue );
			actualValue = service( PROP_LINE_STYLE, ValueNormalizationService.class ).normalize( actualValue );

			refresh( PROP_LINE_STYLE, true );
			
			if( ! equal( this.lineStyle.getText( false ), actualValue ) )
			{
				resource().binding( PROP_LINE_STYLE ).write( actualValue );
				refresh( PROP_LINE_STYLE, false );
			}
		}
	}
	
	/**
	 * Converts a LineStyle through the property's serialization service; a null argument is passed
	 * on as null and clears the property.
	 */
	public void setLineStyle( final org.eclipse.sapphire.ui.LineStyle value )
	{
		String string = null;
		
		if( value != null )
		{
			ValueSerializationService serializationService = service( PROP_LINE_STYLE, ValueSerializationService.class );
			string = serializationService.encode( value );
		}
		
		setLineStyle( string );
	}
	
	public Value<Integer> getLineWidth()
	{
		synchronized( root() )
		{
			if( this.lineWidth == null )
			{
				refresh( PROP_LINE_WIDTH, true );
			}
			
			return this.lineWidth;
		}
	}
	
	/**
	 * The text given here is stored as written after normalization; it is not checked to be a
	 * number at this point.
	 */
	public void setLineWidth( final String value )
	{
		synchronized( root() )
		{
			String userValue = ( value == null || value.equals( "" ) ? null : value );
			String actualValue = PROP_LINE_WIDTH.decodeKeywords( userValue );
			actualValue = service( PROP_LINE_WIDTH, ValueNormalizationService.class ).normalize( actualValue );

			refresh( PROP_LINE_WIDTH, true );
			
			if( ! equal( this.lineWidth.getText( false ), actualValue ) )
			{
				resource().binding( PROP_LINE_WIDTH ).write( actualValue );
				refresh( PROP_LINE_WIDTH, false );
			}
		}
	}
	
	/**
	 * Serializes the Integer before delegating, so setLineWidth((Integer) null) has the same
	 * effect as setLineWidth("").
	 */
	public void setLineWidth( final Integer value )
	{
		String string = null;
		
		if( value != null )
		{
			ValueSerializationService serializationService = service( PROP_LINE_WIDTH, ValueSerializationService.class );
			string = serializationService.encode( value );
		}
		
		setLineWidth( string );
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
	 * Returns the palette description wrapper, building it on first access from the bound text.
	 */
	public Value<String> getToolPaletteDesc()
	{
		synchronized( root() )
		{
			if( this.toolPaletteDesc == null )
			{
				refresh( PROP_TOOL_PALETTE_DESC, true );
			}
			
			return this.toolPaletteDesc;
		}
	}
	
	/**
	 * Writes the palette description through the same compare-then-write sequence, so setting the
	 * current text again fires no change event.
	 */
	public void setToolPaletteDesc( final String value )
	{
		synchronized( root() )
		{
			String userValue = ( value == null || value.equals( "" ) ? null : value );
			String actualValue = PROP_TOOL_PALETTE_DESC.decodeKeywords( userValue );
			actualValue = service( PROP_TOOL_PALETTE_DESC, ValueNormalizationService.class ).normalize( actualValue );

			refresh( PROP_TOOL_PALETTE_DESC, true );
			
			if( ! equal( this.toolPaletteDesc.getText( false ), actualValue ) )
			{
				resource().binding( PROP_TOOL_PALETTE_DESC ).write( actualValue );
				refresh( PROP_TOOL_PALETTE_DESC, false );
			}
		}
	}
	
	/**
	 * The image choice is returned as a handle, built with init() and no list binding in
	 * refreshProperty.
	 */
	public ModelElementHandle<IDiagramImageChoice> getToolPaletteImage()
	{
		synchronized( root() )
		{
			if( this.toolPaletteImage == null )
			{
				refresh( PROP_TOOL_PALETTE_IMAGE, true );
			}
			
			return this.toolPaletteImage;
		}
	}
	
	public Value<String> getToolPaletteLabel()
	{
		synchronized( root() )
		{
			if( this.toolPaletteLabel == null )
			{
				refresh( PROP_TOOL_PALETTE_LABEL, true );
			}
			
			return this.toolPaletteLabel;
		}
	}
	
	/**
	 * Palette label setter; an empty string clears the label instead of storing an empty value.
	 */
	public void setToolPaletteLabel( final String value )
	{
		synchronized( root() )
		{
			String userValue = ( value == null || value.equals( "" ) ? null : value );
			String actualValue = PROP_TOOL_PALETTE_LABEL.decodeKeywords( userValue );
			actualValue = service( PROP_TOOL_PALETTE_LABEL, ValueNormalizationService.class ).normalize( actualValue );

			refresh( PROP_TOOL_PALETTE_LABEL, true );
			
			if( ! equal( this.toolPaletteLabel.getText( false ), actualValue ) )
			{
				resource().binding( PROP_TOOL_PALETTE_LABEL ).write( actualValue );
				refresh( PROP_TOOL_PALETTE_LABEL, false );
			}
		}
	}
	
	public Value<org.eclipse.sapphire.ui.diagram.def.PaletteLocation> getToolPaletteLocation()
	{
		synchronized( root() )
		{
			if( this.toolPaletteLocation == null )
			{
				refresh( PROP_TOOL_PALETTE_LOCATION, true );
			}
			
			return this.toolPaletteLocation;
		}
	}
	
	/**
	 * Accepts the textual palette location, normalizing it before comparing and writing.
	 */
	public void setToolPaletteLocation( final String value )
	{
		synchronized( root() )
		{
			String userValue = ( value == null || value.equals( "" ) ? null : value );
			String actualValue = PROP_TOOL_PALETTE_LOCATION.decodeKeywords( userValue );
			actualValue = service( PROP_TOOL_PALETTE_LOCATION, ValueNormalizationService.class ).normalize( actualValue );

			refresh( PROP_TOOL_PALETTE_LOCATION, true );
			
			if( ! equal( this.toolPaletteLocation.getText( false ), actualValue ) )
			{
				resource().binding( PROP_TOOL_PALETTE_LOCATION ).write( actualValue );
				refresh( PROP_TOOL_PALETTE_LOCATION, false );
			}
		}
	}
	
	/**
	 * Encodes a PaletteLocation for storage; null is forwarded unchanged and clears the location.
	 */
	public void setToolPaletteLocation( final org.eclipse.sapphire.ui.diagram.def.PaletteLocation value )
	{
		String string = null;
		
		if( value != null )
		{
			ValueSerializationService serializationService = service( PROP_TOOL_PALETTE_LOCATION, ValueSerializationService.class );
			string = serializationService.encode( value );
		}
		
		setToolPaletteLocation( string );
	}
	
	/**
	 * Hint lookup is delegated to SapphirePartDefMethods with this element, under the root lock so
	 * the hints list is not rebuilt during the search.
	 */
	public String getHint( final String name )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name );
		}
	}
	
	/**
	 * Overload that lets SapphirePartDefMethods fall back to defaultValue when the hint is not
	 * found.
	 */
	public String getHint( final String name, final String defaultValue )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
	
	/**
	 * Boolean overload of the hint lookup, again taking a default for a missing hint.
	 */
	public boolean getHint( final String name, final boolean defaultValue )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
	
	/**
	 * Integer overload of the hint lookup with a default for a missing hint.
	 */
	public int getHint( final String name, final int defaultValue )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
	
	/**
	 * Builds or refreshes the holder for one property. List and handle properties are created only
	 * when forced and are otherwise refreshed in place. Value properties are rebuilt from the
	 * binding whenever they exist or are forced. A holder built for the first time never notifies
	 * listeners, since there is no previous state to compare against.
	 */
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( root() )
		{
			// The property is refined against this element first so that the identity comparisons
			// with the PROP_ constants below match.
			property = property.refine( this );
			
			if( property == PROP_ACTIONS )
			{
				// With a null list and force false, nothing is built, so a non-forced refresh of a
				// never-read property stays a no-op.
				if( this.actions == null )
				{
					if( force )
					{
						// The new list is initialized with the resource's list binding and then
						// has its enablement computed, with no change notification for this first
						// build.
						this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
						final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
						this.actions.init( binding );
						refreshPropertyEnablement( PROP_ACTIONS );
					}
				}
				else
				{
					// Enablement is refreshed before the list so that any event the list fires
					// afterwards already reflects the new enablement state.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
					
					// The list's refresh reports whether it already notified listeners about a
					// content change.
					boolean notified = this.actions.refresh();
					
					// The extra notification is sent only when the list stayed silent and
					// enablement changed, so one refresh never produces two events for the same
					// property.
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
					
					boolean notified = this.actionHandlers.refresh();
					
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
					
					boolean notified = this.actionHandlerFactories.refresh();
					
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
					
					boolean notified = this.actionHandlerFilters.refresh();
					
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
						// Handles are initialized without a binding argument, unlike lists, which
						// receive their ListBindingImpl in init.
						this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
						this.documentation.init();
						refreshPropertyEnablement( PROP_DOCUMENTATION );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
					
					boolean notified = this.documentation.refresh();
					
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_ENDPOINT_1 )
			{
				// Endpoint handles follow the same handle pattern as documentation: built once on
				// force, then refreshed in place with deduplicated notifications.
				if( this.endpoint1 == null )
				{
					if( force )
					{
						this.endpoint1 = new ModelElementHandle<IDiagramConnectionEndpointDef>( this, PROP_ENDPOINT_1 );
						this.endpoint1.init();
						refreshPropertyEnablement( PROP_ENDPOINT_1 );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENDPOINT_1 );
					
					boolean notified = this.endpoint1.refresh();
					
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_ENDPOINT_1, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_ENDPOINT_2 )
			{
				if( this.endpoint2 == null )
				{
					if( force )
					{
						this.endpoint2 = new ModelElementHandle<IDiagramConnectionEndpointDef>( this, PROP_ENDPOINT_2 );
						this.endpoint2.init();
						refreshPropertyEnablement( PROP_ENDPOINT_2 );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENDPOINT_2 );
					
					boolean notified = this.endpoint2.refresh();
					
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_ENDPOINT_2, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_HINTS )
			{
				if( this.hints == null )
				{
					if( force )
					{
						// The hints list is built and bound like the action lists; later refreshes
						// keep the same list instance.
						this.hints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
						final ListBindingImpl binding = resource().binding( PROP_HINTS );
						this.hints.init( binding );
						refreshPropertyEnablement( PROP_HINTS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
					
					boolean notified = this.hints.refresh();
					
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
				// Value properties are refreshed when already present, even if not forced, so
				// bound-text changes reach an existing Value; a property never read stays unbuilt.
				if( this.id != null || force )
				{
					final Value<String> oldValue = this.id;
					// The raw bound text is read, has its keywords encoded and is normalized,
					// mirroring in reverse what setId does before writing.
					final String val = resource().binding( PROP_ID ).read();
					this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
					this.id.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
					
					// A null oldValue means this is the first build, which sends no event.
					if( oldValue != null )
					{
						// When the rebuilt Value equals the old one, the old instance is put back
						// so holders of the previous object keep a current reference and the
						// identity check below sees no change.
						if( this.id.equals( oldValue ) )
						{
							this.id = oldValue;
						}
						
						// Listeners are notified when the content changed, detected by the
						// instance no longer being the old one, or when enablement alone changed.
						if( this.id != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_IMPLICIT_CONNECTION )
			{
				if( this.implicitConnection != null || force )
				{
					final Value<Boolean> oldValue = this.implicitConnection;
					final String val = resource().binding( PROP_IMPLICIT_CONNECTION ).read();
					// Same rebuild rule as id: the Value is replaced only if its content differs
					// from the previous one.
					this.implicitConnection = new Value<Boolean>( this, PROP_IMPLICIT_CONNECTION, service( PROP_IMPLICIT_CONNECTION, ValueNormalizationService.class ).normalize( PROP_IMPLICIT_CONNECTION.encodeKeywords( val ) ) );
					this.implicitConnection.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMPLICIT_CONNECTION );
					
					if( oldValue != null )
					{
						if( this.implicitConnection.equals( oldValue ) )
						{
							this.implicitConnection = oldValue;
						}
						
						if( this.implicitConnection != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_IMPLICIT_CONNECTION, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LINE_COLOR )
			{
				if( this.lineColor != null || force )
				{
					final Value<Color> oldValue = this.lineColor;
					final String val = resource().binding( PROP_LINE_COLOR ).read();
					// The line color Value is reconstructed from the normalized binding text and
					// compared with the old instance by equals.
					this.lineColor = new Value<Color>( this, PROP_LINE_COLOR, service( PROP_LINE_COLOR, ValueNormalizationService.class ).normalize( PROP_LINE_COLOR.encodeKeywords( val ) ) );
					this.lineColor.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LINE_COLOR );
					
					if( oldValue != null )
					{
						if( this.lineColor.equals( oldValue ) )
						{
							this.lineColor = oldValue;
						}
						
						if( this.lineColor != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_LINE_COLOR, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LINE_STYLE )
			{
				if( this.lineStyle != null || force )
				{
					final Value<LineStyle> oldValue = this.lineStyle;
					final String val = resource().binding( PROP_LINE_STYLE ).read();
					// The line style refresh follows the same read, encode, normalize and compare
					// sequence as the other value properties.
					this.lineStyle = new Value<LineStyle>( this, PROP_LINE_STYLE, service( PROP_LINE_STYLE, ValueNormalizationService.class ).normalize( PROP_LINE_STYLE.encodeKeywords( val ) ) );
					this.lineStyle.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LINE_STYLE );
					
					if( oldValue != null )
					{
						if( this.lineStyle.equals( oldValue ) )
						{
							this.lineStyle = oldValue;
						}
						
						if( this.lineStyle != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_LINE_STYLE, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LINE_WIDTH )
			{
				if( this.lineWidth != null || force )
				{
					final Value<Integer> oldValue = this.lineWidth;
					final String val = resource().binding( PROP_LINE_WIDTH ).read();
					// The line width is stored as normalized text inside the Value; refreshing it
					// does not parse it as a number.
					this.lineWidth = new Value<Integer>( this, PROP_LINE_WIDTH, service( PROP_LINE_WIDTH, ValueNormalizationService.class ).normalize( PROP_LINE_WIDTH.encodeKeywords( val ) ) );
					this.lineWidth.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LINE_WIDTH );
					
					if( oldValue != null )
					{
						if( this.lineWidth.equals( oldValue ) )
						{
							this.lineWidth = oldValue;
						}
						
						if( this.lineWidth != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_LINE_WIDTH, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LISTENERS )
			{
				// The listeners list is created and bound only on a forced refresh; an existing
				// list is refreshed in place.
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
					
					boolean notified = this.listeners.refresh();
					
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_TOOL_PALETTE_DESC )
			{
				// The palette description is rebuilt from the binding and keeps its old instance
				// when the content is unchanged.
				if( this.toolPaletteDesc != null || force )
				{
					final Value<String> oldValue = this.toolPaletteDesc;
					final String val = resource().binding( PROP_TOOL_PALETTE_DESC ).read();
					this.toolPaletteDesc = new Value<String>( this, PROP_TOOL_PALETTE_DESC, service( PROP_TOOL_PALETTE_DESC, ValueNormalizationService.class ).normalize( PROP_TOOL_PALETTE_DESC.encodeKeywords( val ) ) );
					this.toolPaletteDesc.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TOOL_PALETTE_DESC );
					
					if( oldValue != null )
					{
						if( this.toolPaletteDesc.equals( oldValue ) )
						{
							this.toolPaletteDesc = oldValue;
						}
						
						if( this.toolPaletteDesc != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_TOOL_PALETTE_DESC, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_TOOL_PALETTE_IMAGE )
			{
				// The palette image handle is built once on force, then refreshed with the same
				// single-notification rule as the other handles.
				if( this.toolPaletteImage == null )
				{
					if( force )
					{
						this.toolPaletteImage = new ModelElementHandle<IDiagramImageChoice>( this, PROP_TOOL_PALETTE_IMAGE );
						this.toolPaletteImage.init();
						refreshPropertyEnablement( PROP_TOOL_PALETTE_IMAGE );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TOOL_PALETTE_IMAGE );
					
					boolean notified = this.toolPaletteImage.refresh();
					
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_TOOL_PALETTE_IMAGE, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_TOOL_PALETTE_LABEL )
			{
				if( this.toolPaletteLabel != null || force )
				{
					final Value<String> oldValue = this.toolPaletteLabel;
					final String val = resource().binding( PROP_TOOL_PALETTE_LABEL ).read();
					// The palette label refresh keeps the old Value when equal, so unchanged text
					// produces no event unless enablement changed.
					this.toolPaletteLabel = new Value<String>( this, PROP_TOOL_PALETTE_LABEL, service( PROP_TOOL_PALETTE_LABEL, ValueNormalizationService.class ).normalize( PROP_TOOL_PALETTE_LABEL.encodeKeywords( val ) ) );
					this.toolPaletteLabel.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TOOL_PALETTE_LABEL );
					
					if( oldValue != null )
					{
						if( this.toolPaletteLabel.equals( oldValue ) )
						{
							this.toolPaletteLabel = oldValue;
						}
						
						if( this.toolPaletteLabel != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_TOOL_PALETTE_LABEL, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_TOOL_PALETTE_LOCATION )
			{
				if( this.toolPaletteLocation != null || force )
				{
					final Value<PaletteLocation> oldValue = this.toolPaletteLocation;
					final String val = resource().binding( PROP_TOOL_PALETTE_LOCATION ).read();
					// The palette location text is normalized before wrapping, so differences that
					// normalize away do not count as changes.
					this.toolPaletteLocation = new Value<PaletteLocation>( this, PROP_TOOL_PALETTE_LOCATION, service( PROP_TOOL_PALETTE_LOCATION, ValueNormalizationService.class ).normalize( PROP_TOOL_PALETTE_LOCATION.encodeKeywords( val ) ) );
					this.toolPaletteLocation.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TOOL_PALETTE_LOCATION );
					
					if( oldValue != null )
					{
						if( this.toolPaletteLocation.equals( oldValue ) )
						{
							this.toolPaletteLocation = oldValue;
						}
						
						if( this.toolPaletteLocation != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_TOOL_PALETTE_LOCATION, enablementRefreshResult );
						}
					}
				}
			}
		}
	}
	
	/**
	 * Generic read entry point that maps a property to its typed getter, so reads through this
	 * path also trigger lazy building.
	 */
	@Override
	public Object read( ModelProperty property )
	{
		// Refining first makes the identity checks below work for properties that are refined for
		// this element.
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
		
		// For endpoints this returns the unwrapped element, not the handle the field stores.
		if( property == PROP_ENDPOINT_1 )
		{
			return getEndpoint1();
		}
		
		if( property == PROP_ENDPOINT_2 )
		{
			return getEndpoint2();
		}
		
		if( property == PROP_HINTS )
		{
			return getHints();
		}
		
		if( property == PROP_ID )
		{
			return getId();
		}
		
		if( property == PROP_IMPLICIT_CONNECTION )
		{
			return isImplicitConnection();
		}
		
		if( property == PROP_LINE_COLOR )
		{
			return getLineColor();
		}
		
		if( property == PROP_LINE_STYLE )
		{
			return getLineStyle();
		}
		
		if( property == PROP_LINE_WIDTH )
		{
			return getLineWidth();
		}
		
		if( property == PROP_LISTENERS )
		{
			return getListeners();
		}
		
		if( property == PROP_TOOL_PALETTE_DESC )
		{
			return getToolPaletteDesc();
		}
		
		if( property == PROP_TOOL_PALETTE_IMAGE )
		{
			return getToolPaletteImage();
		}
		
		if( property == PROP_TOOL_PALETTE_LABEL )
		{
			return getToolPaletteLabel();
		}
		
		if( property == PROP_TOOL_PALETTE_LOCATION )
		{
			return getToolPaletteLocation();
		}
		
		// Properties not declared by this type are passed to the superclass.
		return super.read( property );
	}
	
	/**
	 * Generic write entry point for value properties, choosing the typed or textual setter from
	 * the runtime type of value.
	 */
	@Override
	public void write( final ValueProperty property, final Object value )
	{
		// The refined property is cast back to ValueProperty for the comparisons and for the
		// fallback super.write call.
		final ValueProperty prop = (ValueProperty) property.refine( this );
		
		if( prop == PROP_ID )
		{
			// The id accepts only text, so value must be a String or null here.
			setId( (String) value );
		}
		else if( prop == PROP_IMPLICIT_CONNECTION )
		{
			// A String goes to the textual setter and anything else goes to the typed one; a null
			// value also takes the typed path, which turns it into a null string and clears the
			// property.
			if( ! ( value instanceof String ) )
			{
				setImplicitConnection( (Boolean) value );
			}
			else
			{
				setImplicitConnection( (String) value );
			}
		}
		else if( prop == PROP_LINE_COLOR )
		{
			if( ! ( value instanceof String ) )
			{
				setLineColor( (Color) value );
			}
			else
			{
				setLineColor( (String) value );
			}
		}
		else if( prop == PROP_LINE_STYLE )
		{
			if( ! ( value instanceof String ) )
			{
				setLineStyle( (LineStyle) value );
			}
			else
			{
				setLineStyle( (String) value );
			}
		}
		else if( prop == PROP_LINE_WIDTH )
		{
			if( ! ( value instanceof String ) )
			{
				setLineWidth( (Integer) value );
			}
			else
			{
				setLineWidth( (String) value );
			}
		}
		else if( prop == PROP_TOOL_PALETTE_DESC )
		{
			// The description has no typed form, so value must be a String or null.
			setToolPaletteDesc( (String) value );
		}
		else if( prop == PROP_TOOL_PALETTE_LABEL )
		{
			setToolPaletteLabel( (String) value );
		}
		else if( prop == PROP_TOOL_PALETTE_LOCATION )
		{
			// The palette location follows the same String-or-typed split as the other typed
			// properties.
			if( ! ( value instanceof String ) )
			{
				setToolPaletteLocation( (PaletteLocation) value );
			}
			else
			{
				setToolPaletteLocation( (String) value );
			}
		}
		else
		{
			// Unrecognized value properties are left to the superclass to handle.
			super.write( prop, value );
		}
	}
	
}
