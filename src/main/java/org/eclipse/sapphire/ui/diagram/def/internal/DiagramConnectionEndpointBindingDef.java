/*
 * Backs an endpoint binding definition with two lazily created, text-backed values: a string
 * property and a Function-typed value. Each getter forces a first refresh that reads the resource
 * binding, keyword-encodes and normalizes the text, and wraps it in a Value. A setter decodes and
 * normalizes its input, refreshes to compare with the stored text, and writes through the binding
 * only on a difference. It then refreshes again so events are broadcast. read and write send these
 * two properties to the typed accessors, and the root element serves as the lock.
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
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.diagram.def.IDiagramConnectionEndpointBindingDef;

public final class DiagramConnectionEndpointBindingDef extends ModelElement implements IDiagramConnectionEndpointBindingDef
{
	/**
	 * Cached value for the property; null until first accessed.
	 */
	private Value<String> pProperty;
	/**
	 * Cached value for the Function-typed property; null until first accessed.
	 */
	private Value<Function> pValue;

	@SuppressWarnings( "unchecked" )
	public DiagramConnectionEndpointBindingDef( final IModelParticle parent,
			final ModelProperty parentProperty,
			final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	public DiagramConnectionEndpointBindingDef( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	public Value<String> getProperty()
	{
		synchronized( this.root() )
		{
			if( this.pProperty == null )
			{
				// A forced refresh is needed, because an unforced one leaves a missing value
				// unbuilt.
				refresh( PROP_PROPERTY, true );
			}

			return this.pProperty;
		}
	}

	public void setProperty( final String value )
	{
		synchronized( this.root() )
		{
			String val = value;
			// Empty input counts as null, so clearing the field removes the stored value.
			if( val != null && val.equals("") ) val = null;
			val = PROP_PROPERTY.decodeKeywords( val );
			val = this.service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( val );

			// Brings pProperty up to date with the resource before the comparison below.
			refresh( PROP_PROPERTY, true );

			// No write happens if the normalized text matches, so setting an unchanged name leaves
			// the resource and listeners untouched.
			if( ! equal( pProperty.getText( false ), val ) )
			{
				resource().binding( PROP_PROPERTY ).write( val );
				refresh( PROP_PROPERTY, false );
			}
		}
	}

	public Value<Function> getValue()
	{
		synchronized( this.root() )
		{
			if( this.pValue == null )
			{
				refresh( PROP_VALUE, true );
			}

			return this.pValue;
		}
	}

	public void setValue( final String value )
	{
		synchronized( this.root() )
		{
			String val = value;
			if( val != null && val.equals("") ) val = null;
			val = PROP_VALUE.decodeKeywords( val );
			val = this.service( PROP_VALUE, ValueNormalizationService.class ).normalize( val );

			refresh( PROP_VALUE, true );

			// Same compare-then-write rule as the property setter, applied to the function text.
			if( ! equal( pValue.getText( false ), val ) )
			{
				resource().binding( PROP_VALUE ).write( val );
				refresh( PROP_VALUE, false );
			}
		}
	}

	public void setValue( final Function value )
	{
		// A Function is encoded to text by the serialization service and stored through the string
		// setter; null clears the value.
		setValue( value == null ? null : this.service( PROP_VALUE, ValueSerializationMasterService.class ).encode( value ) );
	}

	@SuppressWarnings( "unchecked" )
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( this.root() )
		{
			property = property.refine( this );

			if( property == PROP_PROPERTY )
			{
				// Unforced refreshes skip values that were never created.
				if( pProperty != null || force )
				{
					final Value<String> oldValue = pProperty;
					final String val = this.resource().binding( PROP_PROPERTY ).read();
					this.pProperty = new Value
					(
						this,
						PROP_PROPERTY,
						this.service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( PROP_PROPERTY.encodeKeywords( val ) )
					);
					this.pProperty.init();
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_PROPERTY );

					// The first build only broadcasts initialization; change events need an
					// earlier value to compare against.
					if( oldValue == null )
					{
						this.broadcast( new PropertyInitializationEvent( this, PROP_PROPERTY ) );
					}
					else
					{
						if( pProperty.equals( oldValue ) )
						{
							// An equal replacement is discarded, so references to the existing
							// object stay current.
							pProperty = oldValue;
						}
						else
						{
							// A content event fires when either the text or the default text
							// differs.
							if( ! ( equal( pProperty.getText( false ), oldValue.getText( false ) ) &&
									equal( pProperty.getDefaultText(), oldValue.getDefaultText() ) ) )
							{
								this.broadcast( new PropertyContentEvent( this, PROP_PROPERTY ) );
							}

							if( ! pProperty.validation().equals( oldValue.validation() ) )
							{
								this.broadcast( new PropertyValidationEvent( this, PROP_PROPERTY, oldValue.validation(), pProperty.validation() ) );
							}
						}

						// Enablement changes are broadcast whether or not the value itself
						// changed.
						if( enablementRefreshResult.changed() )
						{
							this.broadcast( new PropertyEnablementEvent( this, PROP_PROPERTY, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
			else if( property == PROP_VALUE )
			{
				if( pValue != null || force )
				{
					final Value<Function> oldValue = pValue;
					final String val = this.resource().binding( PROP_VALUE ).read();
					// Same read, encode and normalize steps as for the property value, with its
					// own set of events.
					this.pValue = new Value
					(
						this,
						PROP_VALUE,
						this.service( PROP_VALUE, ValueNormalizationService.class ).normalize( PROP_VALUE.encodeKeywords( val ) )
					);
					this.pValue.init();
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_VALUE );

					if( oldValue == null )
					{
						this.broadcast( new PropertyInitializationEvent( this, PROP_VALUE ) );
					}
					else
					{
						if( pValue.equals( oldValue ) )
						{
							// An equal rebuild keeps the old instance and suppresses content and
							// validation events.
							pValue = oldValue;
						}
						else
						{
							if( ! ( equal( pValue.getText( false ), oldValue.getText( false ) ) &&
									equal( pValue.getDefaultText(), oldValue.getDefaultText() ) ) )
							{
								this.broadcast( new PropertyContentEvent( this, PROP_VALUE ) );
							}

							if( ! pValue.validation().equals( oldValue.validation() ) )
							{
								this.broadcast( new PropertyValidationEvent( this, PROP_VALUE, oldValue.validation(), pValue.validation() ) );
							}
						}

						if( enablementRefreshResult.changed() )
						{
							this.broadcast( new PropertyEnablementEvent( this, PROP_VALUE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
						}
					}
				}
			}
		}
	}

	public Object read( ModelProperty property )
	{
		property = property.refine( this );

		if( property == PROP_PROPERTY )
		{
			return getProperty();
		}
		else if( property == PROP_VALUE )
		{
			return getValue();
		}
		else
		{
			return super.read( property );
		}
	}

	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );

		if( property == PROP_PROPERTY )
		{
			// This property accepts only String input.
			setProperty( (String) value );
		}
		else if( property == PROP_VALUE )
		{
			// Non-String values, null included, are treated as a Function; null ends as a cleared
			// value.
			if( ! ( value instanceof String ) )
			{
				setValue( (Function) value );
			}
			else
			{
				setValue( (String) value );
			}
		}
		else
		{
			super.write( property, value );
		}
	}

}
