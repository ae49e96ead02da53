/*
 * Holds the X and Y coordinates of a bend point as integer Values, each cached from the text that
 * the resource binding stores. Getters build the cache lazily through a forced refresh. Setters
 * normalize incoming text and compare it with the cached text. They write to the binding only when
 * the two differ, then refresh so refreshProperty rebuilds the cache and notifies listeners.
 * Generic read and write dispatch to these accessors by refined property identity, and every cache
 * access locks root().
 */
package org.eclipse.sapphire.ui.diagram.geometry.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.diagram.geometry.IBendPoint;

public final class BendPoint

    extends ModelElement
    
	implements IBendPoint
	
{
	/**
	 * Cached X value; stays null until a getter or setter forces a refresh, and only
	 * refreshProperty assigns it.
	 */
	private Value<Integer> x;
	public Value<Integer> getX()
	{
		// Locking root() makes all elements in one tree share a single lock, so readers and
		// writers see a consistent cache.
		synchronized( root() )
		{
			if( this.x == null )
			{
				// The refresh must be forced, because an unforced refresh leaves a null cache
				// untouched.
				refresh( PROP_X, true );
			}
			
			return this.x;
		}
	}

	public void setX( final String value )
	{
		synchronized( root() )
		{
			String val = value;

			// Empty text is treated as no value, so clearing the field writes null to the binding.
			if( val != null && val.equals( "" ) )
			{
				val = null;
			}

			val = PROP_X.decodeKeywords( val );
			val = service( PROP_X, ValueNormalizationService.class ).normalize( val );

			// The forced refresh guarantees this.x is non-null and matches the resource before
			// getText is called below.
			refresh( PROP_X, true );

			// Identical normalized text skips the write, so setting the same value twice touches
			// neither the resource nor listeners.
			if( ! equal( this.x.getText( false ), val ) )
			{
				resource().binding( PROP_X ).write( val );
				// The unforced refresh rebuilds the cache from the written text and fires the
				// change notification.
				refresh( PROP_X, false );
			}
		}
	}
	
	/**
	 * Encodes the Integer with the property's serialization service and reuses the text path; null
	 * clears the value.
	 */
	public void setX( final Integer value )
	{
		setX( value != null ? service( PROP_X, ValueSerializationService.class ).encode( value ) : (String) null );
	}
	
	private Value<Integer> y;
	public Value<Integer> getY()
	{
		synchronized( root() )
		{
			if( this.y == null )
			{
				refresh( PROP_Y, true );
			}
			
			return this.y;
		}
	}

	public void setY( final String value )
	{
		synchronized( root() )
		{
			String val = value;

			if( val != null && val.equals( "" ) )
			{
				val = null;
			}

			val = PROP_Y.decodeKeywords( val );
			val = service( PROP_Y, ValueNormalizationService.class ).normalize( val );

			refresh( PROP_Y, true );

			if( ! equal( this.y.getText( false ), val ) )
			{
				resource().binding( PROP_Y ).write( val );
				refresh( PROP_Y, false );
			}
		}
	}
	
	public void setY( final Integer value )
	{
		setY( value != null ? service( PROP_Y, ValueSerializationService.class ).encode( value ) : (String) null );
	}

	public BendPoint

		( 

			final IModelParticle parent, final ModelProperty parentProperty, final Resource resource 

		)
	
	{
		super( TYPE, parent, parentProperty, resource );
	}
	
	public BendPoint( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}
	
	/**
	 * Rebuilds the cached X or Y from the binding text. When force is false and the cache is null,
	 * nothing happens.
	 */
	@Override
	protected void refreshProperty( ModelProperty property, final boolean force ) 
	{
		synchronized( root() )
		{
			property = property.refine( this );
			
			if( property == PROP_X )
			{
				if( this.x != null || force )
				{
					final Value<Integer> oldValue = this.x;
					final String val = resource().binding( PROP_X ).read();
					this.x = new Value<Integer>( this, PROP_X, service( PROP_X, ValueNormalizationService.class ).normalize( PROP_X.encodeKeywords( val ) ) );
					this.x.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_X );

					// No notification on the first build, since no earlier value could have been
					// observed.
					if( oldValue != null )
					{
                        // Keeping the old instance when the values are equal lets the identity
                        // test below mean that the content changed. For example, re-reading
                        // unchanged text keeps oldValue, so listeners hear only about an
                        // enablement change.
                        if( this.x.equals( oldValue ) )
                        {
                            this.x = oldValue;
                        }
                        
						if( this.x != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_X, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_Y )
			{
				if( this.y != null || force )
				{
					final Value<Integer> oldValue = this.y;
					final String val = resource().binding( PROP_Y ).read();
					this.y = new Value<Integer>( this, PROP_Y, service( PROP_Y, ValueNormalizationService.class ).normalize( PROP_Y.encodeKeywords( val ) ) );
					this.y.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_Y );

					if( oldValue != null )
					{
                        if( this.y.equals( oldValue ) )
                        {
                            this.y = oldValue;
                        }						
						if( this.y != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_Y, enablementRefreshResult );
						}
					}
				}
			}
		}
	}

    /**
     * refine maps the property to this element's variant first, so identity comparison with PROP_X
     * and PROP_Y works.
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_X )
		{
			return getX();
		}
		else if( property == PROP_Y )
		{
			return getY();
		}
		else
		{
			return super.read( property );
		}
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_X )
		{
			// Any non-String value, null included, is cast to Integer; a null then clears X
			// through the Integer setter.
			if ( !(value instanceof String) )
			{
				setX( (Integer) value );				
			}
			else
			{
				setX( (String) value );
			}
		}
		else if( property == PROP_Y )
		{
			if ( !(value instanceof String) )
			{
				setY( (Integer) value );				
			}
			else
			{
				setY( (String) value );
			}
		}
		else
		{
			super.write( property, value );
		}
    }
}
