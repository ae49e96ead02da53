/*
 * Keeps a diagram connection's layout as a model element with four properties: a list of bend
 * points, a connection id and two label coordinates. Each property is read from and written to the
 * element's resource through a binding for that property. Each property is cached in a field that
 * stays null until first requested. Getters fill that field with an initial refresh, and setters
 * write through the binding and then refresh again. refreshProperty rebuilds the cached value and,
 * by comparing old with new, broadcasts initialization, content, validation or enablement events.
 * Getters, setters and refreshProperty lock on the root element, so one monitor guards the whole
 * tree.
 */
package org.eclipse.sapphire.ui.diagram.layout.standard.internal;

import java.util.Iterator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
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
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramBendPointLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramConnectionLayout;

@SuppressWarnings( "all" )
public final class DiagramConnectionLayoutImpl
	
	extends
	
		ModelElement
		
	implements
	
		DiagramConnectionLayout
	
{
	/**
	 * Bend point list bound to the resource; null until first requested, and once built it is
	 * refreshed in place rather than replaced.
	 */
	private ModelElementList<DiagramBendPointLayout> pConnectionBendpoints;
	/**
	 * Cached value wrappers for the three value properties; each is null until loaded and is
	 * replaced by a new wrapper whenever a refresh finds a different value.
	 */
	private Value<String> pConnectionId;
	private Value<Integer> pLabelX;
	private Value<Integer> pLabelY;
	
	public DiagramConnectionLayoutImpl( final IModelParticle parent,
										final ModelProperty parentProperty,
										final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}
	
	/**
	 * Builds an element with no parent and no parent property over the given resource.
	 */
	public DiagramConnectionLayoutImpl( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}
	
	public ModelElementList<DiagramBendPointLayout> getConnectionBendpoints()
	{
		// Asking for an initial refresh is what fills the field: the list branch of
		// refreshProperty creates the list only when that flag is set.
		synchronized( this.root() )
		{
			if( this.pConnectionBendpoints == null )
			{
				this.refresh( PROP_CONNECTION_BENDPOINTS, true );
			}
			
			return this.pConnectionBendpoints;
		}
	}
	
	@Override
	
	protected void disposeProperties()
	{
		// Read into a local; if the list was never requested there are no bend point elements to
		// dispose and the method does nothing.
		final ModelElementList<DiagramBendPointLayout> list = this.pConnectionBendpoints;
		
		if( list != null )
		{
			for( Iterator<DiagramBendPointLayout> iterator = list.iterator(); iterator.hasNext(); )
			{
				final IModelElement entry = iterator.next();
				// Each bend point element is disposed in list order; the list field itself is left
				// as it is.
				entry.dispose();
			}
		}
	}
	
	public Value<String> getConnectionId()
	{
		synchronized( this.root() )
		{
			if( this.pConnectionId == null )
			{
				this.refresh( PROP_CONNECTION_ID, true );
			}
			
			return this.pConnectionId;
		}
	}
	
	public void setConnectionId( String value )
	{
		synchronized( this.root() )
		{
			// An empty string is turned into null, so setConnectionId("") and
			// setConnectionId(null) take exactly the same path.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			
			// Keywords are decoded and the result normalized by the property's normalization
			// service before it is compared with the current text.
			value = PROP_CONNECTION_ID.decodeKeywords( value );
			value = service( PROP_CONNECTION_ID, ValueNormalizationService.class ).normalize( value );
			
			// The initial refresh guarantees pConnectionId is loaded, since the comparison below
			// dereferences it.
			this.refresh( PROP_CONNECTION_ID, true );
			
			// The binding is written only when the text differs; with stored text "c1",
			// setConnectionId("c1") writes nothing and raises no events.
			if( ! equal( this.pConnectionId.getText( false ), value ) )
			{
				this.resource().binding( PROP_CONNECTION_ID ).write( value );
				// A non-initial refresh re-reads the binding so the cached wrapper and any events
				// reflect what was just written.
				this.refresh( PROP_CONNECTION_ID, false );
			}
		}
	}
	
	public Value<Integer> getLabelX()
	{
		synchronized( this.root() )
		{
			if( this.pLabelX == null )
			{
				this.refresh( PROP_LABEL_X, true );
			}
			
			return this.pLabelX;
		}
	}
	
	public void setLabelX( String value )
	{
		synchronized( this.root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			
			value = PROP_LABEL_X.decodeKeywords( value );
			value = service( PROP_LABEL_X, ValueNormalizationService.class ).normalize( value );
			
			this.refresh( PROP_LABEL_X, true );
			
			if( ! equal( this.pLabelX.getText( false ), value ) )
			{
				this.resource().binding( PROP_LABEL_X ).write( value );
				this.refresh( PROP_LABEL_X, false );
			}
		}
	}
	
	public void setLabelX( final Integer value )
	{
		// A null Integer stays null; otherwise the number is encoded to text by the serialization
		// service, and both cases pass through the string overload, so there is one write path.
		setLabelX( value != null ? service( PROP_LABEL_X, ValueSerializationMasterService.class ).encode( value ) : null );
	}
	
	public Value<Integer> getLabelY()
	{
		synchronized( this.root() )
		{
			if( this.pLabelY == null )
			{
				this.refresh( PROP_LABEL_Y, true );
			}
			
			return this.pLabelY;
		}
	}
	
	public void setLabelY( String value )
	{
		synchronized( this.root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			
			value = PROP_LABEL_Y.decodeKeywords( value );
			value = service( PROP_LABEL_Y, ValueNormalizationService.class ).normalize( value );
			
			this.refresh( PROP_LABEL_Y, true );
			
			if( ! equal( this.pLabelY.getText( false ), value ) )
			{
				this.resource().binding( PROP_LABEL_Y ).write( value );
				this.refresh( PROP_LABEL_Y, false );
			}
		}
	}
	
	public void setLabelY( final Integer value )
	{
		setLabelY( value != null ? service( PROP_LABEL_Y, ValueSerializationMasterService.class ).encode( value ) : null );
	}
	
	@Override
	
	protected void refreshProperty( ModelProperty property,
									final boolean initialRefresh )
	{
		synchronized( this.root() )
		{
			final boolean init = initialRefresh;
			
			// Refining first maps the property to its form for this element, so the identity
			// comparisons below match the PROP_ constants.
			property = property.refine( this );
			
			if( property == PROP_CONNECTION_BENDPOINTS )
			{
				// A missing list is built only on an initial refresh; a plain refresh of a list
				// that was never requested does nothing.
				if( this.pConnectionBendpoints == null )
				{
					if( init )
					{
						this.pConnectionBendpoints = new ModelElementList<DiagramBendPointLayout>( this, PROP_CONNECTION_BENDPOINTS );
						final ListBindingImpl binding = this.resource().binding( PROP_CONNECTION_BENDPOINTS );
						// The list is initialized from the resource's list binding before
						// enablement is computed and before the initialization event goes out.
						this.pConnectionBendpoints.init( binding );
						this.refreshPropertyEnablement( PROP_CONNECTION_BENDPOINTS );
						this.broadcast( new PropertyInitializationEvent( this, PROP_CONNECTION_BENDPOINTS ) );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_CONNECTION_BENDPOINTS );
					
					// An existing list refreshes itself in place; the returned flag tells whether
					// that refresh already notified.
					final boolean notified = this.pConnectionBendpoints.refresh();
					
					// The enablement event is sent only when enablement changed and the list's own
					// refresh did not already notify.
					if( ! notified && enablementRefreshResult.changed() )
					{
						this.broadcast( new PropertyEnablementEvent( this, PROP_CONNECTION_BENDPOINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
					}
				}
			}
			else if( property == PROP_CONNECTION_ID )
			{
				// Skipped when the value was never loaded and this is not an initial refresh, so a
				// plain refresh of an unloaded property reads nothing.
				if( this.pConnectionId != null || init )
				{
					final Value<String> oldValue = this.pConnectionId;
					
					final String val = this.resource().binding( PROP_CONNECTION_ID ).read();
					// The raw binding text has keywords encoded and is then normalized before
					// being wrapped, the mirror of the decode step in the setter.
					this.pConnectionId = new Value<String>( this, PROP_CONNECTION_ID, service( PROP_CONNECTION_ID, ValueNormalizationService.class ).normalize( PROP_CONNECTION_ID.encodeKeywords( val ) ) );
					this.pConnectionId.init();
					
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_CONNECTION_ID );
					
					if( oldValue == null )
					{
						// On first load only an initialization event is sent, with no content or
						// validation comparison.
						this.broadcast( new PropertyInitializationEvent( this, PROP_CONNECTION_ID ) );
					}
					else
					{
						if( this.pConnectionId.equals( oldValue ) )
						{
							// When the new wrapper equals the old one the old instance is kept, so
							// callers holding the earlier wrapper still see the current object and
							// no content or validation event fires.
							this.pConnectionId = oldValue;
						}
						else
						{
							// A content event fires when either the raw text or the default text
							// differs between the two wrappers.
							if( ! equal( this.pConnectionId.getText( false ), oldValue.getText( false ) ) || ! equal( this.pConnectionId.getDefaultText(), oldValue.getDefaultText() ) )
							{
								this.broadcast( new PropertyContentEvent( this, PROP_CONNECTION_ID ) );
							}
							
							if( ! this.pConnectionId.validation().equals( oldValue.validation() ) )
							{
								this.broadcast( new PropertyValidationEvent( this, PROP_CONNECTION_ID, oldValue.validation(), this.pConnectionId.validation() ) );
							}
						}
						
						// Enablement is reported on its own, even when the value itself is
						// unchanged.
						if( enablementRefreshResult.changed() )
						{
							this.broadcast( new PropertyEnablementEvent( this, PROP_CONNECTION_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_LABEL_X )
			{
				if( this.pLabelX != null || init )
				{
					final Value<Integer> oldValue = this.pLabelX;
					
					final String val = this.resource().binding( PROP_LABEL_X ).read();
					this.pLabelX = new Value<Integer>( this, PROP_LABEL_X, service( PROP_LABEL_X, ValueNormalizationService.class ).normalize( PROP_LABEL_X.encodeKeywords( val ) ) );
					this.pLabelX.init();
					
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LABEL_X );
					
					if( oldValue == null )
					{
						this.broadcast( new PropertyInitializationEvent( this, PROP_LABEL_X ) );
					}
					else
					{
						if( this.pLabelX.equals( oldValue ) )
						{
							this.pLabelX = oldValue;
						}
						else
						{
							if( ! equal( this.pLabelX.getText( false ), oldValue.getText( false ) ) || ! equal( this.pLabelX.getDefaultText(), oldValue.getDefaultText() ) )
							{
								this.broadcast( new PropertyContentEvent( this, PROP_LABEL_X ) );
							}
							
							if( ! this.pLabelX.validation().equals( oldValue.validation() ) )
							{
								this.broadcast( new PropertyValidationEvent( this, PROP_LABEL_X, oldValue.validation(), this.pLabelX.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							this.broadcast( new PropertyEnablementEvent( this, PROP_LABEL_X, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_LABEL_Y )
			{
				// Same steps as the connection id branch, with an Integer-typed wrapper.
				if( this.pLabelY != null || init )
				{
					final Value<Integer> oldValue = this.pLabelY;
					
					final String val = this.resource().binding( PROP_LABEL_Y ).read();
					this.pLabelY = new Value<Integer>( this, PROP_LABEL_Y, service( PROP_LABEL_Y, ValueNormalizationService.class ).normalize( PROP_LABEL_Y.encodeKeywords( val ) ) );
					this.pLabelY.init();
					
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LABEL_Y );
					
					if( oldValue == null )
					{
						this.broadcast( new PropertyInitializationEvent( this, PROP_LABEL_Y ) );
					}
					else
					{
						if( this.pLabelY.equals( oldValue ) )
						{
							this.pLabelY = oldValue;
						}
						else
						{
							if( ! equal( this.pLabelY.getText( false ), oldValue.getText( false ) ) || ! equal( this.pLabelY.getDefaultText(), oldValue.getDefaultText() ) )
							{
								this.broadcast( new PropertyContentEvent( this, PROP_LABEL_Y ) );
							}
							
							if( ! this.pLabelY.validation().equals( oldValue.validation() ) )
							{
								this.broadcast( new PropertyValidationEvent( this, PROP_LABEL_Y, oldValue.validation(), this.pLabelY.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							this.broadcast( new PropertyEnablementEvent( this, PROP_LABEL_Y, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
		}
	}
	
	@Override
	
	public Object read( ModelProperty property )
	{
		// Each known property is answered through its getter, so reading also triggers the lazy
		// load; any other property goes to the superclass.
		property = property.refine( this );
		
		if( property == PROP_CONNECTION_BENDPOINTS )
		{
			return getConnectionBendpoints();
		}
		else if( property == PROP_CONNECTION_ID )
		{
			return getConnectionId();
		}
		else if( property == PROP_LABEL_X )
		{
			return getLabelX();
		}
		else if( property == PROP_LABEL_Y )
		{
			return getLabelY();
		}
		
		return super.read( property );
	}
	
	@Override
	
	public void write( ValueProperty property,
					   final Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_CONNECTION_ID )
		{
			// The value is cast to String, so a write for the connection id must pass a String or
			// null.
			final String val = ( String ) value;
			setConnectionId( val );
		}
		else if( property == PROP_LABEL_X )
		{
			// Strings go to the text setter; anything else, including null, is cast to Integer.
			// For example, write(PROP_LABEL_X, 5) calls setLabelX(Integer), which encodes the
			// number and calls setLabelX(String). A null goes through the Integer overload as
			// null. A value of any other type fails the cast.
			if( ! ( value instanceof String ) )
			{
				final Integer val = ( Integer ) value;
				setLabelX( val );
			}
			else
			{
				final String val = ( String ) value;
				setLabelX( val );
			}
		}
		else if( property == PROP_LABEL_Y )
		{
			if( ! ( value instanceof String ) )
			{
				final Integer val = ( Integer ) value;
				setLabelY( val );
			}
			else
			{
				final String val = ( String ) value;
				setLabelY( val );
			}
		}
		else
		{
			// Any value property not defined on this element is handed to the superclass.
			super.write( property, value );
		}
	}

}
