/*
 * Holds a diagram's grid settings (a grid unit, a vertical grid unit and a visibility flag) as a
 * model element backed by bindings on its resource, one for each property. Each value is cached in
 * a wrapper field that an initial refresh loads on first request. Setters normalize the text,
 * write it through the binding only when it differs, and then refresh again. refreshProperty
 * rebuilds a wrapper from the binding and compares it with the previous one to decide which events
 * to broadcast. All of this runs under the root element's monitor.
 */
package org.eclipse.sapphire.ui.diagram.layout.standard.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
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
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramGridLayout;

@SuppressWarnings( "all" )
public final class DiagramGridLayoutImpl
	
	extends
	
		ModelElement
		
	implements
	
		DiagramGridLayout
	
{
	/**
	 * Cached wrappers, null until first loaded; after that every refresh re-reads the binding and
	 * keeps the old wrapper if nothing changed.
	 */
	private Value<Integer> pGridUnit;
	private Value<Integer> pVerticalGridUnit;
	private Value<Boolean> pVisible;
	
	public DiagramGridLayoutImpl( final IModelParticle parent,
								  final ModelProperty parentProperty,
								  final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}
	
	/**
	 * Builds an element with no parent and no parent property, bound only to the given resource.
	 */
	public DiagramGridLayoutImpl( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}
	
	public Value<Integer> getGridUnit()
	{
		synchronized( this.root() )
		{
			// The initial flag is required here: refreshProperty creates a missing wrapper only
			// when it is set.
			if( this.pGridUnit == null )
			{
				this.refresh( PROP_GRID_UNIT, true );
			}
			
			return this.pGridUnit;
		}
	}
	
	public void setGridUnit( String value )
	{
		synchronized( this.root() )
		{
			// An empty string is turned into null, so both follow the same normalization and
			// comparison path.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			
			value = PROP_GRID_UNIT.decodeKeywords( value );
			value = service( PROP_GRID_UNIT, ValueNormalizationService.class ).normalize( value );
			
			// Ensures pGridUnit is loaded before its text is compared below.
			this.refresh( PROP_GRID_UNIT, true );
			
			// The resource is written only on a real change; with stored text "8",
			// setGridUnit("8") leaves the binding untouched and broadcasts nothing.
			if( ! equal( this.pGridUnit.getText( false ), value ) )
			{
				this.resource().binding( PROP_GRID_UNIT ).write( value );
				// A non-initial refresh picks up the written text and raises the matching content
				// or validation events.
				this.refresh( PROP_GRID_UNIT, false );
			}
		}
	}
	
	public void setGridUnit( final Integer value )
	{
		// The Integer is encoded to text by the serialization service; null stays null. Either way
		// the string overload does the comparison and write.
		setGridUnit( value != null ? service( PROP_GRID_UNIT, ValueSerializationMasterService.class ).encode( value ) : null );
	}
	
	public Value<Integer> getVerticalGridUnit()
	{
		synchronized( this.root() )
		{
			if( this.pVerticalGridUnit == null )
			{
				this.refresh( PROP_VERTICAL_GRID_UNIT, true );
			}
			
			return this.pVerticalGridUnit;
		}
	}
	
	public void setVerticalGridUnit( String value )
	{
		synchronized( this.root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			
			value = PROP_VERTICAL_GRID_UNIT.decodeKeywords( value );
			value = service( PROP_VERTICAL_GRID_UNIT, ValueNormalizationService.class ).normalize( value );
			
			this.refresh( PROP_VERTICAL_GRID_UNIT, true );
			
			if( ! equal( this.pVerticalGridUnit.getText( false ), value ) )
			{
				this.resource().binding( PROP_VERTICAL_GRID_UNIT ).write( value );
				this.refresh( PROP_VERTICAL_GRID_UNIT, false );
			}
		}
	}
	
	public void setVerticalGridUnit( final Integer value )
	{
		setVerticalGridUnit( value != null ? service( PROP_VERTICAL_GRID_UNIT, ValueSerializationMasterService.class ).encode( value ) : null );
	}
	
	public Value<Boolean> isVisible()
	{
		synchronized( this.root() )
		{
			if( this.pVisible == null )
			{
				this.refresh( PROP_VISIBLE, true );
			}
			
			return this.pVisible;
		}
	}
	
	public void setVisible( String value )
	{
		synchronized( this.root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
			
			value = PROP_VISIBLE.decodeKeywords( value );
			value = service( PROP_VISIBLE, ValueNormalizationService.class ).normalize( value );
			
			this.refresh( PROP_VISIBLE, true );
			
			if( ! equal( this.pVisible.getText( false ), value ) )
			{
				this.resource().binding( PROP_VISIBLE ).write( value );
				this.refresh( PROP_VISIBLE, false );
			}
		}
	}
	
	public void setVisible( final Boolean value )
	{
		// Boolean values are encoded the same way as the integer properties before joining the
		// string path.
		setVisible( value != null ? service( PROP_VISIBLE, ValueSerializationMasterService.class ).encode( value ) : null );
	}
	
	@Override
	
	protected void refreshProperty( ModelProperty property,
									final boolean initialRefresh )
	{
		synchronized( this.root() )
		{
			final boolean init = initialRefresh;
			
			// Refining first makes the identity checks against the PROP_ constants below match
			// this element's form of the property.
			property = property.refine( this );
			
			if( property == PROP_GRID_UNIT )
			{
				// A wrapper that was never loaded is left alone unless this is an initial refresh,
				// so no unrequested read of the binding happens.
				if( this.pGridUnit != null || init )
				{
					final Value<Integer> oldValue = this.pGridUnit;
					
					final String val = this.resource().binding( PROP_GRID_UNIT ).read();
					// The raw binding text is keyword-encoded, then normalized, then wrapped;
					// init() runs before the wrapper is compared or published.
					this.pGridUnit = new Value<Integer>( this, PROP_GRID_UNIT, service( PROP_GRID_UNIT, ValueNormalizationService.class ).normalize( PROP_GRID_UNIT.encodeKeywords( val ) ) );
					this.pGridUnit.init();
					
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_GRID_UNIT );
					
					// The first load sends only an initialization event.
					if( oldValue == null )
					{
						this.broadcast( new PropertyInitializationEvent( this, PROP_GRID_UNIT ) );
					}
					else
					{
						if( this.pGridUnit.equals( oldValue ) )
						{
							// An equal wrapper is discarded in favour of the old instance, so
							// holders of the old reference stay current and no content or
							// validation event fires.
							this.pGridUnit = oldValue;
						}
						else
						{
							// A content event is raised when either the raw text or the default
							// text differs.
							if( ! equal( this.pGridUnit.getText( false ), oldValue.getText( false ) ) || ! equal( this.pGridUnit.getDefaultText(), oldValue.getDefaultText() ) )
							{
								this.broadcast( new PropertyContentEvent( this, PROP_GRID_UNIT ) );
							}
							
							if( ! this.pGridUnit.validation().equals( oldValue.validation() ) )
							{
								// The validation event carries the old result first and the new
								// one second.
								this.broadcast( new PropertyValidationEvent( this, PROP_GRID_UNIT, oldValue.validation(), this.pGridUnit.validation() ) );
							}
						}
						
						// Enablement changes are reported even when the value is unchanged.
						if( enablementRefreshResult.changed() )
						{
							this.broadcast( new PropertyEnablementEvent( this, PROP_GRID_UNIT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_VERTICAL_GRID_UNIT )
			{
				if( this.pVerticalGridUnit != null || init )
				{
					final Value<Integer> oldValue = this.pVerticalGridUnit;
					
					final String val = this.resource().binding( PROP_VERTICAL_GRID_UNIT ).read();
					this.pVerticalGridUnit = new Value<Integer>( this, PROP_VERTICAL_GRID_UNIT, service( PROP_VERTICAL_GRID_UNIT, ValueNormalizationService.class ).normalize( PROP_VERTICAL_GRID_UNIT.encodeKeywords( val ) ) );
					this.pVerticalGridUnit.init();
					
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_VERTICAL_GRID_UNIT );
					
					if( oldValue == null )
					{
						this.broadcast( new PropertyInitializationEvent( this, PROP_VERTICAL_GRID_UNIT ) );
					}
					else
					{
						if( this.pVerticalGridUnit.equals( oldValue ) )
						{
							this.pVerticalGridUnit = oldValue;
						}
						else
						{
							if( ! equal( this.pVerticalGridUnit.getText( false ), oldValue.getText( false ) ) || ! equal( this.pVerticalGridUnit.getDefaultText(), oldValue.getDefaultText() ) )
							{
								this.broadcast( new PropertyContentEvent( this, PROP_VERTICAL_GRID_UNIT ) );
							}
							
							if( ! this.pVerticalGridUnit.validation().equals( oldValue.validation() ) )
							{
								this.broadcast( new PropertyValidationEvent( this, PROP_VERTICAL_GRID_UNIT, oldValue.validation(), this.pVerticalGridUnit.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							this.broadcast( new PropertyEnablementEvent( this, PROP_VERTICAL_GRID_UNIT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_VISIBLE )
			{
				// Visibility follows the same refresh steps with a Boolean-typed wrapper.
				if( this.pVisible != null || init )
				{
					final Value<Boolean> oldValue = this.pVisible;
					
					final String val = this.resource().binding( PROP_VISIBLE ).read();
					this.pVisible = new Value<Boolean>( this, PROP_VISIBLE, service( PROP_VISIBLE, ValueNormalizationService.class ).normalize( PROP_VISIBLE.encodeKeywords( val ) ) );
					this.pVisible.init();
					
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_VISIBLE );
					
					if( oldValue == null )
					{
						this.broadcast( new PropertyInitializationEvent( this, PROP_VISIBLE ) );
					}
					else
					{
						if( this.pVisible.equals( oldValue ) )
						{
							this.pVisible = oldValue;
						}
						else
						{
							if( ! equal( this.pVisible.getText( false ), oldValue.getText( false ) ) || ! equal( this.pVisible.getDefaultText(), oldValue.getDefaultText() ) )
							{
								this.broadcast( new PropertyContentEvent( this, PROP_VISIBLE ) );
							}
							
							if( ! this.pVisible.validation().equals( oldValue.validation() ) )
							{
								this.broadcast( new PropertyValidationEvent( this, PROP_VISIBLE, oldValue.validation(), this.pVisible.validation() ) );
							}
						}
						
						if( enablementRefreshResult.changed() )
						{
							this.broadcast( new PropertyEnablementEvent( this, PROP_VISIBLE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
		}
	}
	
	@Override
	
	public Object read( ModelProperty property )
	{
		// Known properties go through their getters, which load them on demand; others fall back
		// to the superclass.
		property = property.refine( this );
		
		if( property == PROP_GRID_UNIT )
		{
			return getGridUnit();
		}
		else if( property == PROP_VERTICAL_GRID_UNIT )
		{
			return getVerticalGridUnit();
		}
		else if( property == PROP_VISIBLE )
		{
			return isVisible();
		}
		
		return super.read( property );
	}
	
	@Override
	
	public void write( ValueProperty property,
					   final Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_GRID_UNIT )
		{
			// Strings take the text setter; anything else, null included, is cast to Integer and
			// encoded. For example, write(PROP_GRID_UNIT, 10) goes to setGridUnit(Integer) and
			// then to setGridUnit(String).
			if( ! ( value instanceof String ) )
			{
				final Integer val = ( Integer ) value;
				setGridUnit( val );
			}
			else
			{
				final String val = ( String ) value;
				setGridUnit( val );
			}
		}
		else if( property == PROP_VERTICAL_GRID_UNIT )
		{
			if( ! ( value instanceof String ) )
			{
				final Integer val = ( Integer ) value;
				setVerticalGridUnit( val );
			}
			else
			{
				final String val = ( String ) value;
				setVerticalGridUnit( val );
			}
		}
		else if( property == PROP_VISIBLE )
		{
			// For visibility the non-string value is cast to Boolean, so write(PROP_VISIBLE,
			// Boolean.TRUE) is encoded by the serialization service before being written.
			if( ! ( value instanceof String ) )
			{
				final Boolean val = ( Boolean ) value;
				setVisible( val );
			}
			else
			{
				final String val = ( String ) value;
				setVisible( val );
			}
		}
		else
		{
			// Any value property not defined on this element is handed to the superclass.
			super.write( property, value );
		}
	}

}
