/*
 * Stores the geometry of a diagram connection: a list of bend point elements, a string connection
 * id and integer label coordinates, all mirrored from the resource binding into lazily built
 * caches. Each value property follows one pattern. Its getter forces a refresh to build the cache.
 * Its setter normalizes text, writes to the binding only when that text differs from the cached
 * text, then refreshes so refreshProperty notifies listeners. The bend point list is instead
 * created once, bound to a list binding, and afterwards refreshed in place. Cache access is
 * serialized on root(), and read and write dispatch by refined property identity.
 */
package org.eclipse.sapphire.ui.diagram.geometry.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.diagram.geometry.IBendPoint;
import org.eclipse.sapphire.ui.diagram.geometry.IDiagramConnectionGeometry;

public final class DiagramConnectionGeometry

    extends ModelElement
    
	implements IDiagramConnectionGeometry
	
{
	/**
	 * The list is built once on the first forced refresh and then kept; later refreshes update its
	 * contents rather than replacing the object.
	 */
	private ModelElementList<IBendPoint> connectionBendpoints;
    public ModelElementList<IBendPoint> getConnectionBendpoints()
    {
		synchronized( root() )
		{
			if( this.connectionBendpoints == null )
			{
				// The forced refresh creates and binds the list, since refreshProperty ignores an
				// unbuilt list when force is false.
				refresh( PROP_CONNECTION_BENDPOINTS, true );
			}
			
			return this.connectionBendpoints;
		}
    }
	
	private Value<String> connectionId;
	public Value<String> getConnectionId()
	{
		synchronized( root() )
		{
			if( this.connectionId == null )
			{
				refresh( PROP_CONNECTION_ID, true );
			}
			
			return this.connectionId;
		}
	}

	/**
	 * Only a String setter exists because the id is text. Empty text becomes null, so clearing the
	 * id writes null to the binding.
	 */
	public void setConnectionId( final String value )
	{
		synchronized( root() )
		{
			String val = value;

			if( val != null && val.equals( "" ) )
			{
				val = null;
			}

			val = PROP_CONNECTION_ID.decodeKeywords( val );
			val = service( PROP_CONNECTION_ID, ValueNormalizationService.class ).normalize( val );

			// The forced refresh ensures connectionId is non-null before getText is called on it
			// below.
			refresh( PROP_CONNECTION_ID, true );

			// Identical normalized text skips the write, so repeating a set changes neither the
			// resource nor listeners.
			if( ! equal( this.connectionId.getText( false ), val ) )
			{
				resource().binding( PROP_CONNECTION_ID ).write( val );
				// The unforced refresh rebuilds the cache from the written text and fires the
				// notification.
				refresh( PROP_CONNECTION_ID, false );
			}
		}
	}
	
	private Value<Integer> labelX;
	public Value<Integer> getLabelX()
	{
		synchronized( root() )
		{
			if( this.labelX == null )
			{
				refresh( PROP_LABEL_X, true );
			}
			
			return this.labelX;
		}
	}

	public void setLabelX( final String value )
	{
		synchronized( root() )
		{
			String val = value;

			if( val != null && val.equals( "" ) )
			{
				val = null;
			}

			val = PROP_LABEL_X.decodeKeywords( val );
			val = service( PROP_LABEL_X, ValueNormalizationService.class ).normalize( val );

			refresh( PROP_LABEL_X, true );

			if( ! equal( this.labelX.getText( false ), val ) )
			{
				resource().binding( PROP_LABEL_X ).write( val );
				refresh( PROP_LABEL_X, false );
			}
		}
	}
	
	/**
	 * Encodes the Integer with the property's serialization service and reuses the text setter;
	 * null clears label X.
	 */
	public void setLabelX( final Integer value )
	{
		setLabelX( value != null ? service( PROP_LABEL_X, ValueSerializationService.class ).encode( value ) : (String) null );
	}
	
	/**
	 * Cache for the label's Y coordinate, bound to PROP_LabelY; it follows the same lazy rules as
	 * labelX.
	 */
	private Value<Integer> labely;
	public Value<Integer> getLabelY()
	{
		synchronized( root() )
		{
			if( this.labely == null )
			{
				refresh( PROP_LabelY, true );
			}
			
			return this.labely;
		}
	}

	public void setLabelY( final String value )
	{
		synchronized( root() )
		{
			String val = value;

			if( val != null && val.equals( "" ) )
			{
				val = null;
			}

			val = PROP_LabelY.decodeKeywords( val );
			val = service( PROP_LabelY, ValueNormalizationService.class ).normalize( val );

			// The refresh is forced so labely exists before its text is compared with the
			// normalized input.
			refresh( PROP_LabelY, true );

			if( ! equal( this.labely.getText( false ), val ) )
			{
				resource().binding( PROP_LabelY ).write( val );
				refresh( PROP_LabelY, false );
			}
		}
	}
	
	public void setLabelY( final Integer value )
	{
		setLabelY( value != null ? service( PROP_LabelY, ValueSerializationService.class ).encode( value ) : (String) null );
	}

	public DiagramConnectionGeometry

		( 

			final IModelParticle parent, final ModelProperty parentProperty, final Resource resource 

		)
	
	{
		super( TYPE, parent, parentProperty, resource );
	}
	
	public DiagramConnectionGeometry( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}
	
	/**
	 * Dispatches on the refined property. For a cache that is still null, force decides whether it
	 * gets built; an unforced refresh of an unbuilt property is a no-op.
	 */
	@Override
	protected void refreshProperty( ModelProperty property, final boolean force ) 
	{
		synchronized( root() )
		{
			property = property.refine( this );
			
			if( property == PROP_CONNECTION_BENDPOINTS )
			{
				// On the first forced build, the list is bound and its enablement is computed
				// without notifying, because nothing could have observed the list yet.
				if( this.connectionBendpoints == null )
				{
					if( force )
					{
						this.connectionBendpoints = new ModelElementList<IBendPoint>( this, PROP_CONNECTION_BENDPOINTS );
						final ListBindingImpl binding = resource().binding( PROP_CONNECTION_BENDPOINTS );
						this.connectionBendpoints.init( binding );
						refreshPropertyEnablement( PROP_CONNECTION_BENDPOINTS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONNECTION_BENDPOINTS );
					// refresh() reports whether the list already notified its listeners. The
					// enablement change is announced separately only when it did not, so listeners
					// get one event rather than two.
					final boolean notified = this.connectionBendpoints.refresh();

					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_CONNECTION_BENDPOINTS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_CONNECTION_ID )
			{
				if( this.connectionId != null || force )
				{
					final Value<String> oldValue = this.connectionId;
					final String val = resource().binding( PROP_CONNECTION_ID ).read();
					this.connectionId = new Value<String>( this, PROP_CONNECTION_ID, service( PROP_CONNECTION_ID, ValueNormalizationService.class ).normalize( PROP_CONNECTION_ID.encodeKeywords( val ) ) );
					this.connectionId.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONNECTION_ID );

					// A notification is sent only when a previous cache existed to compare
					// against.
					if( oldValue != null )
					{
                        // Reusing the old instance for equal values lets the identity test below
                        // mean that the content changed. For example, re-reading the same id
                        // yields oldValue, so only an enablement change triggers a notification.
                        if( this.connectionId.equals( oldValue ) )
                        {
                            this.connectionId = oldValue;
                        }                        
						if( this.connectionId != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_CONNECTION_ID, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LABEL_X )
			{
				if( this.labelX != null || force )
				{
					final Value<Integer> oldValue = this.labelX;
					final String val = resource().binding( PROP_LABEL_X ).read();
					// The stored text passes through encodeKeywords and the normalization service
					// before being wrapped, mirroring the decode-and-normalize steps in setLabelX.
					this.labelX = new Value<Integer>( this, PROP_LABEL_X, service( PROP_LABEL_X, ValueNormalizationService.class ).normalize( PROP_LABEL_X.encodeKeywords( val ) ) );
					this.labelX.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL_X );

					if( oldValue != null )
					{
                        if( this.labelX.equals( oldValue ) )
                        {
                            this.labelX = oldValue;
                        }                        	
						if( this.labelX != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_LABEL_X, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LabelY )
			{
				// These are the same rebuild, compare and notify steps as for label X, applied to
				// the Y coordinate.
				if( this.labely != null || force )
				{
					final Value<Integer> oldValue = this.labely;
					final String val = resource().binding( PROP_LabelY ).read();
					this.labely = new Value<Integer>( this, PROP_LabelY, service( PROP_LabelY, ValueNormalizationService.class ).normalize( PROP_LabelY.encodeKeywords( val ) ) );
					this.labely.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LabelY );

					if( oldValue != null )
					{
                        if( this.labely.equals( oldValue ) )
                        {
                            this.labely = oldValue;
                        }                        
						if( this.labely != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_LabelY, enablementRefreshResult );
						}
					}
				}
			}
		}
	}
    
    /**
     * The bend point property returns the live ModelElementList itself; unmatched properties fall
     * back to the superclass.
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public Object read( ModelProperty property )
    {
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
        else if( property == PROP_LabelY )
		{
			return getLabelY();
		}
		else
		{
			return super.read( property );
		}
    }
    
    /**
     * Only value properties arrive here, so the bend point list never reaches this method.
     * Connection id values are cast straight to String.
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONNECTION_ID )
		{
			setConnectionId( (String) value );
		}
        else if( property == PROP_LABEL_X )
		{
			// Non-String values, null included, are cast to Integer and encoded; String values go
			// through the text setter.
			if ( !(value instanceof String) )
			{
				setLabelX( (Integer) value );				
			}
			else
			{
				setLabelX( (String) value );
			}
		}
        else if( property == PROP_LabelY )
		{
			// Label Y follows the same routing, so passing null clears the stored coordinate.
			if ( !(value instanceof String) )
			{
				setLabelY( (Integer) value );				
			}
			else
			{
				setLabelY( (String) value );
			}
		}
		else
		{
			super.write( property, value );
		}
    }
}
