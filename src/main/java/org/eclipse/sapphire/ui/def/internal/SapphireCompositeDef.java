/*
 * Backs a composite part definition with a model element whose properties are read from and
 * written to a Resource through per-property bindings. Every property field starts null and is
 * filled on demand: a getter asks for a forced refresh, and refreshProperty builds the list,
 * handle or Value from the binding and re-checks enablement. Setters turn their input into
 * normalized text and write it to the binding only when it differs from what is stored. They then
 * refresh without force so listeners hear of the change. The generic read and write methods
 * dispatch to these getters and setters, and all of them lock the object returned by root().
 */
package org.eclipse.sapphire.ui.def.internal;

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
import org.eclipse.sapphire.ui.def.IFormPartDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireCompositeDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;

/**
 * Concrete model element for ISapphireCompositeDef; TYPE and the PROP_* constants it compares
 * against come from that interface.
 */
public final class SapphireCompositeDef

    extends ModelElement
    implements ISapphireCompositeDef
    
{
    /**
     * List and handle fields stay null until first requested; refreshProperty is the only place
     * they are assigned, and once set they are kept and refreshed in place rather than replaced.
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<IFormPartDef> content;
    /**
     * Single child element held through a handle instead of a list; it is created with init() and
     * no binding argument.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    /**
     * Value fields are rebuilt from the binding on each refresh, but an equal rebuilt Value is
     * dropped in favour of the old instance, so a field changes identity only when its content
     * changes.
     */
    private Value<String> id;
    private Value<Boolean> indent;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private Value<Integer> marginBottom;
    private Value<Integer> marginHeight;
    private Value<Integer> marginLeft;
    private Value<Integer> marginRight;
    private Value<Integer> marginTop;
    private Value<Integer> marginWidth;
    private Value<Boolean> scrollHorizontally;
    private Value<Boolean> scrollVertically;
    
    /**
     * Builds a nested element attached to a parent particle under the given parent property,
     * stored in the given resource.
     */
    public SapphireCompositeDef( final IModelParticle parent,
                                 final ModelProperty parentProperty,
                                 final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds an element with no parent and no parent property, so it sits directly on the
     * resource.
     */
    public SapphireCompositeDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

	/**
	 * Returns the actions list, creating it on the first call; later calls return the same list
	 * instance.
	 */
	public ModelElementList<ISapphireActionDef> getActions()
	{
		// Every accessor locks the same root() object, so reads, writes and refreshes on elements
		// sharing that root never interleave.
		synchronized( root() )
		{
	        // Null means the list was never built; an already built list is returned as is without
	        // being refreshed here.
	        if( this.actions == null )
	        {
	            // Forced refresh is what creates the field: refreshProperty with force true builds
	            // the list, binds it and sets its enablement, so the return below is non-null
	            // afterwards.
	            refresh( PROP_ACTIONS, true );
	        }
	        
	        return this.actions;
		}
	}
    
	/**
	 * Same lazy build-on-first-call pattern as getActions, for the action handler definitions.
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
    
	/**
	 * Lazily built list of action handler factory definitions, created through the forced refresh
	 * on the first call.
	 */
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
    
	/**
	 * Lazily built list of action handler filter definitions; the same list instance is returned
	 * on every later call.
	 */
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
	 * Lazily built list of the form parts this composite contains, bound through PROP_CONTENT.
	 */
	public ModelElementList<IFormPartDef> getContent()
	{
		synchronized( root() )
		{
	        if( this.content == null )
	        {
	            refresh( PROP_CONTENT, true );
	        }
	        
	        return this.content;
		}
	}
    
	/**
	 * Returns the handle for the single documentation child, building the handle on first call;
	 * the handle is not null afterwards even when no documentation child exists.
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
	 * Lazily built list of hint elements; the getHint overloads below read hints through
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
	 * Returns the id Value, reading and normalizing it from the binding on first call; later calls
	 * return the cached Value until a refresh replaces it.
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
	 * Setter pipeline shared by all string setters: empty text becomes null, keywords are decoded,
	 * the text is normalized, and the binding is written only when that result differs from the
	 * stored text.
	 */
	public void setId( String value )
	{
		synchronized( root() )
		{
	    	// Empty string and null both mean unset, so setId("") takes the same path as
	    	// setId(null).
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}

	    	// Decoding runs before normalization, the reverse of refreshProperty, which encodes
	    	// keywords after reading and then normalizes.
	    	value = PROP_ID.decodeKeywords( value );
	    	// Normalizing before the comparison below means two spellings that normalize to the
	    	// same text count as no change and cause no write.
	    	value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
	    	
	        // Forced refresh guarantees this.id exists before it is dereferenced below; without it
	        // a setter called before any getter would hit a null field.
	        refresh( PROP_ID, true );
	        

	        // getText(false) is compared against the prepared value; when they match, nothing is
	        // written and no listener is notified, so repeating the same set is a no-op.
	        if( ! equal( this.id.getText( false ), value ) )
	        {
	            // Only this line changes the resource; everything before it just prepares and
	            // compares the text.
	            resource().binding( PROP_ID ).write( value );
	            // Unforced refresh rebuilds the Value from what the binding now holds and, since
	            // the text differs from the old Value, notifies property change listeners.
	            refresh( PROP_ID, false );
	        }
	    }
	}
    
	/**
	 * Returns the indent Value, built from the binding text on the first call like the other value
	 * getters.
	 */
	public Value<Boolean> getIndent()
	{
		synchronized( root() )
		{
	        if( this.indent == null )
	        {
	            refresh( PROP_INDENT, true );
	        }
	        
	        return this.indent;
		}
	}
    
	/**
	 * Same pipeline as setId, applied to PROP_INDENT; the text is stored as given after decoding
	 * and normalizing, and no conversion to Boolean happens here.
	 */
	public void setIndent( String value )
	{
		synchronized( root() )
		{
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}

	    	value = PROP_INDENT.decodeKeywords( value );
	    	value = service( PROP_INDENT, ValueNormalizationService.class ).normalize( value );
	    	
	        refresh( PROP_INDENT, true );
	        

	        // A change from null to some text, or between two different texts, passes this test
	        // and leads to a write; null to null does not.
	        if( ! equal( this.indent.getText( false ), value ) )
	        {
	            resource().binding( PROP_INDENT ).write( value );
	            refresh( PROP_INDENT, false );
	        }
	    }
	}
    
	/**
	 * Typed overload: a Boolean is turned into text by the property's serialization service and
	 * then passed through the string setter, so both overloads share one write path.
	 */
	public void setIndent( final Boolean value )
	{
		// Null skips encoding and reaches the string setter as null, which clears the stored value
		// whenever something was stored.
		setIndent( value == null ? null : service( PROP_INDENT, ValueSerializationService.class ).encode( value ) );
	}
    
	/**
	 * Lazily built list of part listener definitions, bound through PROP_LISTENERS.
	 */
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
	 * Returns the bottom margin Value, creating it from the binding on first access.
	 */
	public Value<Integer> getMarginBottom()
	{
		synchronized( root() )
		{
	        if( this.marginBottom == null )
	        {
	            refresh( PROP_MARGIN_BOTTOM, true );
	        }
	        
	        return this.marginBottom;
		}
	}
    
	/**
	 * String setter for the bottom margin; the text is written as normalized text, so the Integer
	 * form is only produced when the Value is read.
	 */
	public void setMarginBottom( String value )
	{
		synchronized( root() )
		{
	    	// For example setMarginBottom("") becomes null here; if the binding already holds no
	    	// text, the comparison below matches and nothing is written.
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}

	    	value = PROP_MARGIN_BOTTOM.decodeKeywords( value );
	    	value = service( PROP_MARGIN_BOTTOM, ValueNormalizationService.class ).normalize( value );
	    	
	        // Ensures marginBottom is built before it is read in the comparison, even when
	        // getMarginBottom was never called.
	        refresh( PROP_MARGIN_BOTTOM, true );
	        

	        if( ! equal( this.marginBottom.getText( false ), value ) )
	        {
	            resource().binding( PROP_MARGIN_BOTTOM ).write( value );
	            refresh( PROP_MARGIN_BOTTOM, false );
	        }
	    }
	}
    
	/**
	 * Typed overload: setMarginBottom(Integer 5) encodes 5 to text with the serialization service,
	 * then follows the string path above.
	 */
	public void setMarginBottom( final Integer value )
	{
		// Encoding happens outside the root() lock; the lock is taken only inside the string
		// setter that performs the write.
		setMarginBottom( value == null ? null : service( PROP_MARGIN_BOTTOM, ValueSerializationService.class ).encode( value ) );
	}
    
	/**
	 * Returns the margin height Value, lazily created through a forced refresh.
	 */
	public Value<Integer> getMarginHeight()
	{
		synchronized( root() )
		{
	        if( this.marginHeight == null )
	        {
	            refresh( PROP_MARGIN_HEIGHT, true );
	        }
	        
	        return this.marginHeight;
		}
	}
    
	/**
	 * Same normalize-compare-write sequence as the other string setters, for PROP_MARGIN_HEIGHT.
	 */
	public void setMarginHeight( String value )
	{
		synchronized( root() )
		{
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}

	    	value = PROP_MARGIN_HEIGHT.decodeKeywords( value );
	    	value = service( PROP_MARGIN_HEIGHT, ValueNormalizationService.class ).normalize( value );
	    	
	        refresh( PROP_MARGIN_HEIGHT, true );
	        

	        if( ! equal( this.marginHeight.getText( false ), value ) )
	        {
	            resource().binding( PROP_MARGIN_HEIGHT ).write( value );
	            refresh( PROP_MARGIN_HEIGHT, false );
	        }
	    }
	}
    
	/**
	 * Integer overload for the margin height; null clears, any other number is encoded to text
	 * first.
	 */
	public void setMarginHeight( final Integer value )
	{
		setMarginHeight( value == null ? null : service( PROP_MARGIN_HEIGHT, ValueSerializationService.class ).encode( value ) );
	}
    
	/**
	 * Returns the left margin Value, built on first call.
	 */
	public Value<Integer> getMarginLeft()
	{
		synchronized( root() )
		{
	        if( this.marginLeft == null )
	        {
	            refresh( PROP_MARGIN_LEFT, true );
	        }
	        
	        return this.marginLeft;
		}
	}
    
	/**
	 * String setter for the left margin; an empty string clears the value the same way null does.
	 */
	public void setMarginLeft( String value )
	{
		synchronized( root() )
		{
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}

	    	value = PROP_MARGIN_LEFT.decodeKeywords( value );
	    	value = service( PROP_MARGIN_LEFT, ValueNormalizationService.class ).normalize( value );
	    	
	        refresh( PROP_MARGIN_LEFT, true );
	        

	        if( ! equal( this.marginLeft.getText( false ), value ) )
	        {
	            resource().binding( PROP_MARGIN_LEFT ).write( value );
	            refresh( PROP_MARGIN_LEFT, false );
	        }
	    }
	}
    
	/**
	 * Integer overload for the left margin, delegating to the string setter after encoding.
	 */
	public void setMarginLeft( final Integer value )
	{
		setMarginLeft( value == null ? null : service( PROP_MARGIN_LEFT, ValueSerializationService.class ).encode( value ) );
	}
    
	/**
	 * Returns the right margin Value, built on first call.
	 */
	public Value<Integer> getMarginRight()
	{
		synchronized( root() )
		{
	        if( this.marginRight == null )
	        {
	            refresh( PROP_MARGIN_RIGHT, true );
	        }
	        
	        return this.marginRight;
		}
	}
    
	/**
	 * String setter for the right margin, writing to the binding only when the normalized text
	 * differs.
	 */
	public void setMarginRight( String value )
	{
		synchronized( root() )
		{
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}

	    	value = PROP_MARGIN_RIGHT.decodeKeywords( value );
	    	value = service( PROP_MARGIN_RIGHT, ValueNormalizationService.class ).normalize( value );
	    	
	        refresh( PROP_MARGIN_RIGHT, true );
	        

	        if( ! equal( this.marginRight.getText( false ), value ) )
	        {
	            resource().binding( PROP_MARGIN_RIGHT ).write( value );
	            refresh( PROP_MARGIN_RIGHT, false );
	        }
	    }
	}
    
	/**
	 * Integer overload for the right margin, delegating to the string setter after encoding.
	 */
	public void setMarginRight( final Integer value )
	{
		setMarginRight( value == null ? null : service( PROP_MARGIN_RIGHT, ValueSerializationService.class ).encode( value ) );
	}
    
	/**
	 * Returns the top margin Value, built on first call.
	 */
	public Value<Integer> getMarginTop()
	{
		synchronized( root() )
		{
	        if( this.marginTop == null )
	        {
	            refresh( PROP_MARGIN_TOP, true );
	        }
	        
	        return this.marginTop;
		}
	}
    
	/**
	 * String setter for the top margin, following the shared normalize-compare-write order.
	 */
	public void setMarginTop( String value )
	{
		synchronized( root() )
		{
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}

	    	value = PROP_MARGIN_TOP.decodeKeywords( value );
	    	value = service( PROP_MARGIN_TOP, ValueNormalizationService.class ).normalize( value );
	    	
	        refresh( PROP_MARGIN_TOP, true );
	        

	        if( ! equal( this.marginTop.getText( false ), value ) )
	        {
	            resource().binding( PROP_MARGIN_TOP ).write( value );
	            refresh( PROP_MARGIN_TOP, false );
	        }
	    }
	}
    
	/**
	 * Integer overload for the top margin, delegating to the string setter after encoding.
	 */
	public void setMarginTop( final Integer value )
	{
		setMarginTop( value == null ? null : service( PROP_MARGIN_TOP, ValueSerializationService.class ).encode( value ) );
	}
    
	/**
	 * Returns the margin width Value, built on first call.
	 */
	public Value<Integer> getMarginWidth()
	{
		synchronized( root() )
		{
	        if( this.marginWidth == null )
	        {
	            refresh( PROP_MARGIN_WIDTH, true );
	        }
	        
	        return this.marginWidth;
		}
	}
    
	/**
	 * String setter for the margin width, following the shared normalize-compare-write order.
	 */
	public void setMarginWidth( String value )
	{
		synchronized( root() )
		{
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}

	    	value = PROP_MARGIN_WIDTH.decodeKeywords( value );
	    	value = service( PROP_MARGIN_WIDTH, ValueNormalizationService.class ).normalize( value );
	    	
	        refresh( PROP_MARGIN_WIDTH, true );
	        

	        if( ! equal( this.marginWidth.getText( false ), value ) )
	        {
	            resource().binding( PROP_MARGIN_WIDTH ).write( value );
	            refresh( PROP_MARGIN_WIDTH, false );
	        }
	    }
	}
    
	/**
	 * Integer overload for the margin width, delegating to the string setter after encoding.
	 */
	public void setMarginWidth( final Integer value )
	{
		setMarginWidth( value == null ? null : service( PROP_MARGIN_WIDTH, ValueSerializationService.class ).encode( value ) );
	}
    
	/**
	 * Returns the horizontal scroll flag Value, built on first call.
	 */
	public Value<Boolean> getScrollHorizontally()
	{
		synchronized( root() )
		{
	        if( this.scrollHorizontally == null )
	        {
	            refresh( PROP_SCROLL_HORIZONTALLY, true );
	        }
	        
	        return this.scrollHorizontally;
		}
	}
    
	/**
	 * String setter for the horizontal scroll flag; text is stored after normalizing and is not
	 * checked against Boolean form here.
	 */
	public void setScrollHorizontally( String value )
	{
		synchronized( root() )
		{
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}

	    	value = PROP_SCROLL_HORIZONTALLY.decodeKeywords( value );
	    	value = service( PROP_SCROLL_HORIZONTALLY, ValueNormalizationService.class ).normalize( value );
	    	
	        refresh( PROP_SCROLL_HORIZONTALLY, true );
	        

	        if( ! equal( this.scrollHorizontally.getText( false ), value ) )
	        {
	            resource().binding( PROP_SCROLL_HORIZONTALLY ).write( value );
	            refresh( PROP_SCROLL_HORIZONTALLY, false );
	        }
	    }
	}
    
	/**
	 * Boolean overload: encodes the flag to text, or passes null to clear it.
	 */
	public void setScrollHorizontally( final Boolean value )
	{
		setScrollHorizontally( value == null ? null : service( PROP_SCROLL_HORIZONTALLY, ValueSerializationService.class ).encode( value ) );
	}
    
	/**
	 * Returns the vertical scroll flag Value, built on first call.
	 */
	public Value<Boolean> getScrollVertically()
	{
		synchronized( root() )
		{
	        if( this.scrollVertically == null )
	        {
	            refresh( PROP_SCROLL_VERTICALLY, true );
	        }
	        
	        return this.scrollVertically;
		}
	}
    
	/**
	 * String setter for the vertical scroll flag, following the shared normalize-compare-write
	 * order.
	 */
	public void setScrollVertically( String value )
	{
		synchronized( root() )
		{
	    	if( value != null && value.equals( "" ) )
	    	{
	    		value = null;
	    	}

	    	value = PROP_SCROLL_VERTICALLY.decodeKeywords( value );
	    	value = service( PROP_SCROLL_VERTICALLY, ValueNormalizationService.class ).normalize( value );
	    	
	        refresh( PROP_SCROLL_VERTICALLY, true );
	        

	        if( ! equal( this.scrollVertically.getText( false ), value ) )
	        {
	            resource().binding( PROP_SCROLL_VERTICALLY ).write( value );
	            refresh( PROP_SCROLL_VERTICALLY, false );
	        }
	    }
	}
    
	/**
	 * Boolean overload for the vertical scroll flag, delegating to the string setter after
	 * encoding or passing null.
	 */
	public void setScrollVertically( final Boolean value )
	{
		setScrollVertically( value == null ? null : service( PROP_SCROLL_VERTICALLY, ValueSerializationService.class ).encode( value ) );
	}
    
	/**
	 * Looks up a hint by name through SapphirePartDefMethods while holding the root lock, so the
	 * hints list cannot change during the lookup.
	 */
	public String getHint( final String name )
	{
		synchronized( root() )
		{
	        return SapphirePartDefMethods.getHint( this, name );
		}
	}
    
	/**
	 * Hint lookup with a string fallback; how the fallback is chosen is left to
	 * SapphirePartDefMethods.
	 */
	public String getHint( final String name, final String defaultValue )
	{
		synchronized( root() )
		{
	        return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
    
	/**
	 * Boolean form of the hint lookup, with a fallback used as SapphirePartDefMethods decides.
	 */
	public boolean getHint( final String name, final boolean defaultValue )
	{
		synchronized( root() )
		{
	        return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
    
	/**
	 * Integer form of the hint lookup, with a fallback used as SapphirePartDefMethods decides.
	 */
	public int getHint( final String name, final int defaultValue )
	{
		synchronized( root() )
		{
	        return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
    
    /**
     * Central refresh for every property of this element: with force set it creates missing
     * fields, and without force it only updates fields that already exist. It fires listeners only
     * on a real change in content or enablement.
     */
    protected void refreshProperty( ModelProperty property,
    								final boolean force )
    {
		// Takes the same root() lock as the getters and setters, so a refresh cannot run in the
		// middle of a setter's compare-and-write.
		synchronized( root() )
		{
        // The property is refined against this element before the identity checks, so a property
        // passed in another form still matches one of the PROP_* branches.
        property = property.refine( this );
        
        // List branches follow one pattern: a missing list is built only when forced, and an
        // existing list is refreshed and may notify.
        if( property == PROP_ACTIONS )
        {
            // Unforced refresh of a list that was never requested does nothing, so refreshes do
            // not build lists nobody asked for.
            if( this.actions == null )
            {
                // Creation path: a new list, bound to the resource's list binding, with enablement
                // computed; no listener is notified for the first build.
                if( force )
                {
                    this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                	
                    // The binding comes from the resource for this property and is handed to the
                    // list, which reads its items through it.
                    final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                    this.actions.init( binding );
                    
    	            // Enablement is set right after creation so the first caller sees a correct
    	            // state; its result is ignored because nothing was observed before.
    	            refreshPropertyEnablement( PROP_ACTIONS );
                }
            }
            else
            {
    			// Enablement is recomputed before the list contents, so a single notification can
    			// carry both changes.
    			final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                // The list's own refresh reports whether it already notified listeners about
                // changed items.
                final boolean notified = this.actions.refresh();
                
                // Notifies here only when the list stayed silent but enablement changed, so
                // listeners hear once per refresh rather than twice.
                if( ! notified && enablementRefreshResult.changed() )
	            {
					notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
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
                final boolean notified = this.actionHandlers.refresh();
                
                if( ! notified && enablementRefreshResult.changed() )
	            {
					notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, enablementRefreshResult );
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
                final boolean notified = this.actionHandlerFactories.refresh();
                
                if( ! notified && enablementRefreshResult.changed() )
	            {
					notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult );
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
                final boolean notified = this.actionHandlerFilters.refresh();
                
                if( ! notified && enablementRefreshResult.changed() )
	            {
					notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
	            }
            }
        }
        else if( property == PROP_CONTENT )
        {
            if( this.content == null )
            {
                if( force )
                {
                    this.content = new ModelElementList<IFormPartDef>( this, PROP_CONTENT );
                	
                    final ListBindingImpl binding = resource().binding( PROP_CONTENT );
                    this.content.init( binding );
                    
    	            refreshPropertyEnablement( PROP_CONTENT );
                }
            }
            else
            {
    			final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT );
                final boolean notified = this.content.refresh();
                
                if( ! notified && enablementRefreshResult.changed() )
	            {
					notifyPropertyChangeListeners( PROP_CONTENT, enablementRefreshResult );
	            }
            }
        }
        else if( property == PROP_DOCUMENTATION )
        {
            // The documentation handle follows the list pattern, but it is created with init()
            // alone since it takes no list binding.
            if( this.documentation == null )
            {
                if( force )
                {
                    this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                    this.documentation.init();
                    
    	            refreshPropertyEnablement( PROP_DOCUMENTATION );
                }
            }
            else
            {
    			final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                // Like a list, the handle reports whether its refresh already notified, which
                // decides the enablement-only notification below.
                final boolean notified = this.documentation.refresh();
                
                if( ! notified && enablementRefreshResult.changed() )
	            {
					notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
	            }
            }
        }
        else if( property == PROP_HINTS )
        {
            if( this.hints == null )
            {
                if( force )
                {
                    this.hints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                	
                    final ListBindingImpl binding = resource().binding( PROP_HINTS );
                    this.hints.init( binding );
                    
    	            refreshPropertyEnablement( PROP_HINTS );
                }
            }
            else
            {
    			final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                final boolean notified = this.hints.refresh();
                
                if( ! notified && enablementRefreshResult.changed() )
	            {
					notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
	            }
            }
        }
        else if( property == PROP_ID )
        {
            // Value branches run when the Value already exists or when forced; an unforced refresh
            // of a Value never read is skipped.
            if( this.id != null || force )
            {
        		// The previous instance is kept so it can be compared with the rebuilt one and
        		// restored if nothing changed.
        		final Value<String> oldValue = this.id;
    	        // Raw text is read from the binding on every refresh, so changes made to the
    	        // resource outside this class are picked up here.
    	        final String val = resource().binding( PROP_ID ).read();
    	        final ValueNormalizationService normalizer = service( PROP_ID, ValueNormalizationService.class );
                // Raw text goes through keyword encoding and then normalization, mirroring the
                // setter, which decodes and normalizes before writing.
                this.id = new Value<String>( this, PROP_ID, normalizer.normalize( PROP_ID.encodeKeywords( val ) ) );
                // The new Value is initialized before any comparison or notification uses it.
                this.id.init();
                
	            // Enablement is recomputed each time, so a Value with unchanged text can still
	            // produce a notification when only its enablement changed.
	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
    			
    			// With no previous Value this was the first build, and no listener is notified.
    			if( oldValue != null )
    			{
    				// When the rebuilt Value equals the old one, the old instance is kept, so
    				// callers holding it still hold the current Value.
    				if( this.id.equals( oldValue ) )
    				{
    					this.id = oldValue;
    				}
    				
    				// After the swap-back, a different instance means the content changed; for
    				// example, text going from "a" to "b" notifies even when enablement stays the
    				// same.
    				if( this.id != oldValue || enablementRefreshResult.changed() )
    				{
    					notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
    				}
    			}
            }
        }
        else if( property == PROP_INDENT )
        {
            if( this.indent != null || force )
            {
        		final Value<Boolean> oldValue = this.indent;
    	        final String val = resource().binding( PROP_INDENT ).read();
    	        final ValueNormalizationService normalizer = service( PROP_INDENT, ValueNormalizationService.class );
                this.indent = new Value<Boolean>( this, PROP_INDENT, normalizer.normalize( PROP_INDENT.encodeKeywords( val ) ) );
                this.indent.init();
                
	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INDENT );
    			
    			// As for id, the first build of indent notifies nobody; later refreshes notify on
    			// changed content or changed enablement.
    			if( oldValue != null )
    			{
    				if( this.indent.equals( oldValue ) )
    				{
    					this.indent = oldValue;
    				}
    				
    				if( this.indent != oldValue || enablementRefreshResult.changed() )
    				{
    					notifyPropertyChangeListeners( PROP_INDENT, enablementRefreshResult );
    				}
    			}
            }
        }
        else if( property == PROP_LISTENERS )
        {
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
                final boolean notified = this.listeners.refresh();
                
                if( ! notified && enablementRefreshResult.changed() )
	            {
					notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
	            }
            }
        }
        else if( property == PROP_MARGIN_BOTTOM )
        {
            // Same Value rebuild, swap-back and notify sequence, for the bottom margin; the
            // setters' unforced refresh after a write ends up here.
            if( this.marginBottom != null || force )
            {
        		final Value<Integer> oldValue = this.marginBottom;
    	        final String val = resource().binding( PROP_MARGIN_BOTTOM ).read();
    	        final ValueNormalizationService normalizer = service( PROP_MARGIN_BOTTOM, ValueNormalizationService.class );
                this.marginBottom = new Value<Integer>( this, PROP_MARGIN_BOTTOM, normalizer.normalize( PROP_MARGIN_BOTTOM.encodeKeywords( val ) ) );
                this.marginBottom.init();
                
	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_BOTTOM );
    			
    			if( oldValue != null )
    			{
    				if( this.marginBottom.equals( oldValue ) )
    				{
    					this.marginBottom = oldValue;
    				}
    				
    				if( this.marginBottom != oldValue || enablementRefreshResult.changed() )
    				{
    					notifyPropertyChangeListeners( PROP_MARGIN_BOTTOM, enablementRefreshResult );
    				}
    			}
            }
        }
        else if( property == PROP_MARGIN_HEIGHT )
        {
            if( this.marginHeight != null || force )
            {
        		final Value<Integer> oldValue = this.marginHeight;
    	        final String val = resource().binding( PROP_MARGIN_HEIGHT ).read();
    	        final ValueNormalizationService normalizer = service( PROP_MARGIN_HEIGHT, ValueNormalizationService.class );
                this.marginHeight = new Value<Integer>( this, PROP_MARGIN_HEIGHT, normalizer.normalize( PROP_MARGIN_HEIGHT.encodeKeywords( val ) ) );
                this.marginHeight.init();
                
	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_HEIGHT );
    			
    			if( oldValue != null )
    			{
    				if( this.marginHeight.equals( oldValue ) )
    				{
    					this.marginHeight = oldValue;
    				}
    				
    				if( this.marginHeight != oldValue || enablementRefreshResult.changed() )
    				{
    					notifyPropertyChangeListeners( PROP_MARGIN_HEIGHT, enablementRefreshResult );
    				}
    			}
            }
        }
        else if( property == PROP_MARGIN_LEFT )
        {
            if( this.marginLeft != null || force )
            {
        		final Value<Integer> oldValue = this.marginLeft;
    	        final String val = resource().binding( PROP_MARGIN_LEFT ).read();
    	        final ValueNormalizationService normalizer = service( PROP_MARGIN_LEFT, ValueNormalizationService.class );
                this.marginLeft = new Value<Integer>( this, PROP_MARGIN_LEFT, normalizer.normalize( PROP_MARGIN_LEFT.encodeKeywords( val ) ) );
                this.marginLeft.init();
                
	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_LEFT );
    			
    			if( oldValue != null )
    			{
    				if( this.marginLeft.equals( oldValue ) )
    				{
    					this.marginLeft = oldValue;
    				}
    				
    				if( this.marginLeft != oldValue || enablementRefreshResult.changed() )
    				{
    					notifyPropertyChangeListeners( PROP_MARGIN_LEFT, enablementRefreshResult );
    				}
    			}
            }
        }
        else if( property == PROP_MARGIN_RIGHT )
        {
            if( this.marginRight != null || force )
            {
        		final Value<Integer> oldValue = this.marginRight;
    	        final String val = resource().binding( PROP_MARGIN_RIGHT ).read();
    	        final ValueNormalizationService normalizer = service( PROP_MARGIN_RIGHT, ValueNormalizationService.class );
                this.marginRight = new Value<Integer>( this, PROP_MARGIN_RIGHT, normalizer.normalize( PROP_MARGIN_RIGHT.encodeKeywords( val ) ) );
                this.marginRight.init();
                
	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_RIGHT );
    			
    			if( oldValue != null )
    			{
    				if( this.marginRight.equals( oldValue ) )
    				{
    					this.marginRight = oldValue;
    				}
    				
    				if( this.marginRight != oldValue || enablementRefreshResult.changed() )
    				{
    					notifyPropertyChangeListeners( PROP_MARGIN_RIGHT, enablementRefreshResult );
    				}
    			}
            }
        }
        else if( property == PROP_MARGIN_TOP )
        {
            if( this.marginTop != null || force )
            {
        		final Value<Integer> oldValue = this.marginTop;
    	        final String val = resource().binding( PROP_MARGIN_TOP ).read();
    	        final ValueNormalizationService normalizer = service( PROP_MARGIN_TOP, ValueNormalizationService.class );
                this.marginTop = new Value<Integer>( this, PROP_MARGIN_TOP, normalizer.normalize( PROP_MARGIN_TOP.encodeKeywords( val ) ) );
                this.marginTop.init();
                
	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_TOP );
    			
    			if( oldValue != null )
    			{
    				if( this.marginTop.equals( oldValue ) )
    				{
    					this.marginTop = oldValue;
    				}
    				
    				if( this.marginTop != oldValue || enablementRefreshResult.changed() )
    				{
    					notifyPropertyChangeListeners( PROP_MARGIN_TOP, enablementRefreshResult );
    				}
    			}
            }
        }
        else if( property == PROP_MARGIN_WIDTH )
        {
            if( this.marginWidth != null || force )
            {
        		final Value<Integer> oldValue = this.marginWidth;
    	        final String val = resource().binding( PROP_MARGIN_WIDTH ).read();
    	        final ValueNormalizationService normalizer = service( PROP_MARGIN_WIDTH, ValueNormalizationService.class );
                this.marginWidth = new Value<Integer>( this, PROP_MARGIN_WIDTH, normalizer.normalize( PROP_MARGIN_WIDTH.encodeKeywords( val ) ) );
                this.marginWidth.init();
                
	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_WIDTH );
    			
    			if( oldValue != null )
    			{
    				if( this.marginWidth.equals( oldValue ) )
    				{
    					this.marginWidth = oldValue;
    				}
    				
    				if( this.marginWidth != oldValue || enablementRefreshResult.changed() )
    				{
    					notifyPropertyChangeListeners( PROP_MARGIN_WIDTH, enablementRefreshResult );
    				}
    			}
            }
        }
        else if( property == PROP_SCROLL_HORIZONTALLY )
        {
            if( this.scrollHorizontally != null || force )
            {
        		final Value<Boolean> oldValue = this.scrollHorizontally;
    	        final String val = resource().binding( PROP_SCROLL_HORIZONTALLY ).read();
    	        final ValueNormalizationService normalizer = service( PROP_SCROLL_HORIZONTALLY, ValueNormalizationService.class );
                this.scrollHorizontally = new Value<Boolean>( this, PROP_SCROLL_HORIZONTALLY, normalizer.normalize( PROP_SCROLL_HORIZONTALLY.encodeKeywords( val ) ) );
                this.scrollHorizontally.init();
                
	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCROLL_HORIZONTALLY );
    			
    			if( oldValue != null )
    			{
    				if( this.scrollHorizontally.equals( oldValue ) )
    				{
    					this.scrollHorizontally = oldValue;
    				}
    				
    				if( this.scrollHorizontally != oldValue || enablementRefreshResult.changed() )
    				{
    					notifyPropertyChangeListeners( PROP_SCROLL_HORIZONTALLY, enablementRefreshResult );
    				}
    			}
            }
        }
        else if( property == PROP_SCROLL_VERTICALLY )
        {
            if( this.scrollVertically != null || force )
            {
        		final Value<Boolean> oldValue = this.scrollVertically;
    	        final String val = resource().binding( PROP_SCROLL_VERTICALLY ).read();
    	        final ValueNormalizationService normalizer = service( PROP_SCROLL_VERTICALLY, ValueNormalizationService.class );
                this.scrollVertically = new Value<Boolean>( this, PROP_SCROLL_VERTICALLY, normalizer.normalize( PROP_SCROLL_VERTICALLY.encodeKeywords( val ) ) );
                this.scrollVertically.init();
                
	            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCROLL_VERTICALLY );
    			
    			if( oldValue != null )
    			{
    				if( this.scrollVertically.equals( oldValue ) )
    				{
    					this.scrollVertically = oldValue;
    				}
    				
    				if( this.scrollVertically != oldValue || enablementRefreshResult.changed() )
    				{
    					notifyPropertyChangeListeners( PROP_SCROLL_VERTICALLY, enablementRefreshResult );
    				}
    			}
            }
        }
		}
    }
    
    /**
     * Generic read by property: each known property goes to its getter, so reading through this
     * method also builds missing fields lazily.
     */
    @Override
    public Object read( ModelProperty property )
    {
    	// Refined before the identity checks, as in refreshProperty, so the dispatch matches the
    	// same PROP_* instances.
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
        else if( property == PROP_CONTENT )
        {
            return getContent();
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
        else if( property == PROP_INDENT )
        {
            return getIndent();
        }
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( property == PROP_MARGIN_BOTTOM )
        {
            return getMarginBottom();
        }
        else if( property == PROP_MARGIN_HEIGHT )
        {
            return getMarginHeight();
        }
        else if( property == PROP_MARGIN_LEFT )
        {
            return getMarginLeft();
        }
        else if( property == PROP_MARGIN_RIGHT )
        {
            return getMarginRight();
        }
        else if( property == PROP_MARGIN_TOP )
        {
            return getMarginTop();
        }
        else if( property == PROP_MARGIN_WIDTH )
        {
            return getMarginWidth();
        }
        else if( property == PROP_SCROLL_HORIZONTALLY )
        {
            return getScrollHorizontally();
        }
        else if( property == PROP_SCROLL_VERTICALLY )
        {
            return getScrollVertically();
        }
        
        // Properties not declared here fall through to the superclass.
        return super.read( property );
    }

    /**
     * Generic write for value properties; list and element properties are not handled here and go
     * to the superclass.
     */
    @SuppressWarnings( "unchecked" )
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // The refined property is cast back to ValueProperty, which assumes refining a value
        // property yields a value property.
        property = (ValueProperty) property.refine( this );
        
        // Id has only a string setter, so the value must be a String or null.
        if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        else if( property == PROP_INDENT )
        {
            // Strings go to the string setter; anything else, null included, goes to the typed
            // overload, which passes null on and clears the value.
            if( ! ( value instanceof String ) )
            {
                // A non-String value must be a Boolean here, since it is cast before the typed
                // setter is called.
                setIndent( (Boolean) value );
            }
            else
            {
                setIndent( (String) value );
            }
            
            return;
        }
        else if( property == PROP_MARGIN_BOTTOM )
        {
            if( ! ( value instanceof String ) )
            {
                // A non-String value must be an Integer here; for example
                // write(PROP_MARGIN_BOTTOM, 7) encodes 7 to text and writes it only if it differs.
                setMarginBottom( (Integer) value );
            }
            else
            {
                setMarginBottom( (String) value );
            }
            
            return;
        }
        else if( property == PROP_MARGIN_HEIGHT )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginHeight( (Integer) value );
            }
            else
            {
                setMarginHeight( (String) value );
            }
            
            return;
        }
        else if( property == PROP_MARGIN_LEFT )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginLeft( (Integer) value );
            }
            else
            {
                setMarginLeft( (String) value );
            }
            
            return;
        }
        else if( property == PROP_MARGIN_RIGHT )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginRight( (Integer) value );
            }
            else
            {
                setMarginRight( (String) value );
            }
            
            return;
        }
        else if( property == PROP_MARGIN_TOP )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginTop( (Integer) value );
            }
            else
            {
                setMarginTop( (String) value );
            }
            
            return;
        }
        else if( property == PROP_MARGIN_WIDTH )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginWidth( (Integer) value );
            }
            else
            {
                setMarginWidth( (String) value );
            }
            
            return;
        }
        else if( property == PROP_SCROLL_HORIZONTALLY )
        {
            if( ! ( value instanceof String ) )
            {
                setScrollHorizontally( (Boolean) value );
            }
            else
            {
                setScrollHorizontally( (String) value );
            }
            
            return;
        }
        else if( property == PROP_SCROLL_VERTICALLY )
        {
            if( ! ( value instanceof String ) )
            {
                setScrollVertically( (Boolean) value );
            }
            else
            {
                setScrollVertically( (String) value );
            }
            
            return;
        }
        
        // Unknown value properties are delegated to the superclass write.
        super.write( property, value );
    }

}
