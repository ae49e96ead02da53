/*
 * Backs the diagram editor page state, made of a lazily created palette preferences child and a
 * zoom level value stored as text in the resource. Getters force a refresh on first use, which
 * reaches refreshProperty. Zoom writes all go through setZoomLevel(String): the text is cleaned,
 * normalized and compared with the current text. It is written to the binding only if different,
 * and a following refresh rebuilds the Value and broadcasts events for whatever changed.
 */
package org.eclipse.sapphire.ui.diagram.state.internal;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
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
import org.eclipse.sapphire.ui.diagram.state.DiagramEditorPageState;
import org.eclipse.sapphire.ui.diagram.state.PalettePreferences;

/**
 * Implementation Class for DiagramEditorPageState
 */
  
public final class DiagramEditorPageStateImpl extends ModelElement implements DiagramEditorPageState  
{
	private ModelElementHandle<PalettePreferences> pPalettePreferences;
	/**
	 * Rebuilt as a new Value on each refresh, but the previous instance is put back when the new
	 * one is equal.
	 */
	private Value<Integer> pZoomLevel;

	// *** Constructors ***
    
	public DiagramEditorPageStateImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	public DiagramEditorPageStateImpl( final Resource resource ) 
	{
		super( TYPE, null, null, resource );
	}

	// *** PalettePreferences ***

	public PalettePreferences getPalettePreferences()
	{
		synchronized( root() ) 
		{
			if( this.pPalettePreferences == null ) 
			{
				refresh( PROP_PALETTE_PREFERENCES, true );
			}

			return this.pPalettePreferences.element();
		}
	}
	
	// *** Dispose ***
	
	protected void disposeProperties()
	{
		if( this.pPalettePreferences != null )
		{
			// A handle may be empty, so dispose is called only on an element that is present.
			final IModelElement element = this.pPalettePreferences.element( false );
			
			if( element != null )
			{
				element.dispose();
			}
		}
	}

	// *** ZoomLevel ***

	public Value<Integer> getZoomLevel()
	{
		synchronized( root() )
		{
			if( this.pZoomLevel == null )
			{
				refresh( PROP_ZOOM_LEVEL, true );
			}
			
			return this.pZoomLevel;
		}
	}
	
	public void setZoomLevel( String value ) 
	{
		synchronized( root() )
		{
			// An empty string is treated like null, so both clear the stored zoom level.
			if( value != null && value.equals( "" ) ) 
			{
				value = null;
			}
			
			// The input is decoded and normalized before the comparison, so input that normalizes
			// to the current text causes no write.
			value = PROP_ZOOM_LEVEL.decodeKeywords( value );
			value = service( PROP_ZOOM_LEVEL, ValueNormalizationService.class ).normalize( value );
			
			// The forced refresh guarantees pZoomLevel exists before its text is read; on a
			// first-ever set it would otherwise be null.
			refresh( PROP_ZOOM_LEVEL, true );
			
			if( ! equal( this.pZoomLevel.getText( false ), value ) ) 
			{
				// Only changed text reaches the binding. The unforced refresh then rebuilds the
				// Value from the stored text and broadcasts the resulting events.
				resource().binding( PROP_ZOOM_LEVEL ).write( value );
				refresh( PROP_ZOOM_LEVEL, false );
			}
		}
	}
	
	public void setZoomLevel( final Integer value )
	{
		// A non-null Integer is encoded to text by the serialization service; null passes through
		// and clears the value.
		setZoomLevel
		(
			value != null
				? service( PROP_ZOOM_LEVEL, ValueSerializationMasterService.class ).encode( value )
				: null
		);
	}

	// *** Dispatch Methods ***
    
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
    	    if( property == PROP_PALETTE_PREFERENCES )
    	    {
    	        if( this.pPalettePreferences == null )
    	        {
    	            if( force )
    				{
	    				this.pPalettePreferences = new ModelElementHandle( this, PROP_PALETTE_PREFERENCES );
	    				this.pPalettePreferences.init();
						refreshPropertyEnablement( PROP_PALETTE_PREFERENCES );
	    				broadcast( new PropertyInitializationEvent( this, PROP_PALETTE_PREFERENCES ) );
    				}
    	        }
    	        else
    	        {
    	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PALETTE_PREFERENCES );
    	            final boolean notified = this.pPalettePreferences.refresh();
    
    	            if( ! notified && enablementRefreshResult.changed() )
    	            {
    	                broadcast( new PropertyEnablementEvent( this, PROP_PALETTE_PREFERENCES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
    	            }
    	        }
    	    }
    
    		else if( property == PROP_ZOOM_LEVEL )
    		{
    			// Unlike the palette handle, an existing zoom value is rebuilt even when force is
    			// false; a null field with no force is left alone.
    			if( this.pZoomLevel != null || force )
    			{
    				final Value<Integer> oldValue = this.pZoomLevel;
    				final String val = resource().binding( PROP_ZOOM_LEVEL ).read();
    				// Stored text passes through encodeKeywords, the opposite direction from the
    				// decodeKeywords used on writes, and then through normalization.
    				this.pZoomLevel = new Value<Integer>( this, PROP_ZOOM_LEVEL, service( PROP_ZOOM_LEVEL, ValueNormalizationService.class ).normalize( PROP_ZOOM_LEVEL.encodeKeywords( val ) ) );
    				this.pZoomLevel.init();
    				final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ZOOM_LEVEL );
    				
    				// On first creation only the initialization event is sent; the enablement
    				// result is not broadcast.
    				if( oldValue == null )
    				{
    					broadcast( new PropertyInitializationEvent( this, PROP_ZOOM_LEVEL ) );
    				}
    				else
    				{
    					// Restoring the old instance keeps references held by callers current, and
    					// it means no content or validation events are sent; an enablement event
    					// can still follow.
    					if( this.pZoomLevel.equals( oldValue ) )
    					{
    						this.pZoomLevel = oldValue;
    					}
    					else
    					{
    						// A content event fires if either the text or the default text
    						// changed. For example, stored text going from "100" to "150" produces
    						// one PropertyContentEvent.
    						if( ! equal( this.pZoomLevel.getText( false ), oldValue.getText( false ) ) || ! equal( this.pZoomLevel.getDefaultText(), oldValue.getDefaultText() ) )
    						{
    							broadcast( new PropertyContentEvent( this, PROP_ZOOM_LEVEL ) );
    						}
    						
    						// A validation event, carrying the old and new results, fires only if
    						// validation differs.
    						if( ! this.pZoomLevel.validation().equals( oldValue.validation() ) )
    						{
    							broadcast( new PropertyValidationEvent( this, PROP_ZOOM_LEVEL, oldValue.validation(), this.pZoomLevel.validation() ) );
    						}
    					}
    					
    					if( enablementRefreshResult.changed() )
    					{
    						broadcast( new PropertyEnablementEvent( this, PROP_ZOOM_LEVEL, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
    					}
    				}
    			}
    		}
        }
    }

    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_PALETTE_PREFERENCES )
        {
            return getPalettePreferences();
        }
                
    	else if( property == PROP_ZOOM_LEVEL )
    	{
    		return getZoomLevel();
    	}
        else
        {
            return super.read( property );
        }
    }

	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_ZOOM_LEVEL )
		{
			// Any value that is not a String, including null, goes to the Integer overload. A null
			// value casts cleanly and clears the zoom level.
			if( ! ( value instanceof String ) )
			{
				setZoomLevel( (Integer) value );
			}
			else
			{
				setZoomLevel( (String) value );
			}
		}
		else
		{
			super.write( property, value );
		}
	}
	
}
