/*
 * Backs an endpoint definition whose single property is an enumerated endpoint type stored as text
 * in the resource. getType builds the Value on first access through a forced refresh. setType
 * normalizes its input and writes through the binding only when the text differs, then refreshes
 * to broadcast content, validation and enablement events. read and write route the type property
 * to these accessors and pass other properties to the superclass; every access to the cached value
 * locks the model root.
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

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
import org.eclipse.sapphire.ui.diagram.def.ConnectionEndpointType;
import org.eclipse.sapphire.ui.diagram.def.IDiagramConnectionEndpointDef;

public final class DiagramConnectionEndpointDef extends ModelElement implements IDiagramConnectionEndpointDef
{
	/**
	 * Cached type value; null until first read, and replaced on each refresh that finds a change.
	 */
	private Value<ConnectionEndpointType> pType;

	@SuppressWarnings( "unchecked" )
	public DiagramConnectionEndpointDef( final IModelParticle parent,
			final ModelProperty parentProperty,
			final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	public DiagramConnectionEndpointDef( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	public Value<ConnectionEndpointType> getType()
	{
		synchronized( this.root() )
		{
			if( this.pType == null )
			{
				// Force makes refreshProperty build the value even though none exists yet.
				refresh( PROP_TYPE, true );
			}

			return this.pType;
		}
	}

	public void setType( final String value )
	{
		synchronized( this.root() )
		{
			String val = value;
			// An empty string is stored as null, which clears the type.
			if( val != null && val.equals("") ) val = null;
			val = PROP_TYPE.decodeKeywords( val );
			val = this.service( PROP_TYPE, ValueNormalizationService.class ).normalize( val );

			refresh( PROP_TYPE, true );

			// Compares against the freshly read text, so setting the same type again writes
			// nothing.
			if( ! equal( pType.getText( false ), val ) )
			{
				resource().binding( PROP_TYPE ).write( val );
				refresh( PROP_TYPE, false );
			}
		}
	}

	public void setType( final ConnectionEndpointType value )
	{
		// An enum constant is turned into its text form by the serialization service; null clears
		// the type.
		setType( value == null ? null : this.service( PROP_TYPE, ValueSerializationMasterService.class ).encode( value ) );
	}

	@SuppressWarnings( "unchecked" )
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( this.root() )
		{
			property = property.refine( this );

			if( property == PROP_TYPE )
			{
				// Without force, a refresh only rebuilds a value that already exists.
				if( pType != null || force )
				{
					final Value<ConnectionEndpointType> oldValue = pType;
					final String val = this.resource().binding( PROP_TYPE ).read();
					this.pType = new Value
					(
						this,
						PROP_TYPE,
						this.service( PROP_TYPE, ValueNormalizationService.class ).normalize( PROP_TYPE.encodeKeywords( val ) )
					);
					this.pType.init();
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_TYPE );

					if( oldValue == null )
					{
						// First creation is announced as initialization, with no content or
						// validation comparison.
						this.broadcast( new PropertyInitializationEvent( this, PROP_TYPE ) );
					}
					else
					{
						if( pType.equals( oldValue ) )
						{
							// When the rebuilt value equals the old one, the old instance is kept
							// and no content or validation event is sent.
							pType = oldValue;
						}
						else
						{
							if( ! ( equal( pType.getText( false ), oldValue.getText( false ) ) &&
									equal( pType.getDefaultText(), oldValue.getDefaultText() ) ) )
							{
								this.broadcast( new PropertyContentEvent( this, PROP_TYPE ) );
							}

							if( ! pType.validation().equals( oldValue.validation() ) )
							{
								this.broadcast( new PropertyValidationEvent( this, PROP_TYPE, oldValue.validation(), pType.validation() ) );
							}
						}

						// Enablement can change independently of the stored text, so it is checked
						// separately.
						if( enablementRefreshResult.changed() )
						{
							this.broadcast( new PropertyEnablementEvent( this, PROP_TYPE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
		}
	}

	public Object read( ModelProperty property )
	{
		property = property.refine( this );

		if( property == PROP_TYPE )
		{
			return getType();
		}
		else
		{
			return super.read( property );
		}
	}

	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );

		if( property == PROP_TYPE )
		{
			// Strings go through the text setter; anything else, null included, must be a
			// ConnectionEndpointType.
			if( ! ( value instanceof String ) )
			{
				setType( (ConnectionEndpointType) value );
			}
			else
			{
				setType( (String) value );
			}
		}
		else
		{
			super.write( property, value );
		}
	}

}
