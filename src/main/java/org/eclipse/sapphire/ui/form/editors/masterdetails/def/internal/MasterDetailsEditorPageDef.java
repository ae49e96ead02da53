/*
 * Backs a master-details editor page definition with a model element whose properties are read
 * from and written to a Resource through per-property bindings. Each property is loaded lazily: a
 * getter locks the shared root, forces a refresh the first time, and then returns the cached field
 * that refreshProperty filled. Value setters clean up their input, compare it with the current
 * stored text, and write through the binding only when it differs. A non-forced refresh then
 * rebuilds the value and notifies listeners. The generic read and write methods route property
 * constants to these typed getters and setters, and fall back to the superclass for anything else.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.def.internal;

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
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.internal.SapphirePartDefMethods;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsContentNodeDef;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsEditorPageDef;

/**
 * Every accessor locks on root(), so all elements of one model tree share a single lock for lazy
 * loading, refreshing and writing.
 */
public final class MasterDetailsEditorPageDef extends ModelElement implements IMasterDetailsEditorPageDef {

	/**
	 * A null field means the property has not been loaded yet. refreshProperty leaves it null
	 * until a forced refresh asks for it.
	 */
	private Value<String> id;
	private ModelElementList<ISapphirePartListenerDef> listeners;
	private Value<String> pageName;
	private Value<Function> pageHeaderImage;
	private Value<String> pageHeaderText;
	private Value<String> outlineHeaderText;
	private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
	private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
	private ModelElementList<ISapphireActionDef> actions;
	private ModelElementHandle<ISapphireDocumentation> documentation;	
	private ModelElementList<ISapphireHint> hints;
	private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
	/**
	 * Holds the handle itself. getRootNode hands out only the element inside it.
	 */
	private ModelElementHandle<IMasterDetailsContentNodeDef> rootNode;
	/**
	 * Like the other Value fields, this one is replaced by a new Value instance when its stored
	 * text changes, and it is kept as the same instance when the text is unchanged.
	 */
	private Value<String> initialSelectionPath;
	
	/**
	 * Used for an element nested under a parent particle through parentProperty.
	 */
	public MasterDetailsEditorPageDef( final IModelParticle parent,
							   	   	   final ModelProperty parentProperty,
							   	   	   final Resource resource ) 
	{
		super( TYPE, parent, parentProperty, resource );
	}

	/**
	 * Builds a top-level element with no parent and no parent property, bound only to the given
	 * resource.
	 */
	public MasterDetailsEditorPageDef( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * Same pattern as every getter here: lock, load on first use, then return the cached list, so
	 * repeated calls return the same list instance.
	 */
	public ModelElementList<ISapphireActionDef> getActions()
	{
		// The lock is held across the null check and the refresh, so two threads cannot both build
		// the list.
		synchronized( root() )
		{
			if( this.actions == null )
			{
				// Force is required, because refreshProperty creates a missing list only when
				// force is true.
				refresh( PROP_ACTIONS, true );
			}
			
			return this.actions;
		}
	}
	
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
	 * Returns the handle rather than its element, unlike getRootNode.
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
	 * Returns a Value wrapper rather than raw text. Its stored text reflects the binding as of the
	 * last refresh.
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
	 * Assigns the page id after normalizing it. When the result equals what is already stored,
	 * nothing is written and no notification fires.
	 */
	public void setId( final String value )
	{
		synchronized( root() )
		{
			// Despite its name, _oldValue holds the incoming value. The empty string and null are
			// both turned into null, so they clear the property the same way.
			String _oldValue = ( value == null || value.equals( "" ) ? null : value );
			// decodeKeywords here mirrors the encodeKeywords step that refreshProperty applies
			// when reading, so the two sides are compared in the same form. Normalization runs
			// after it for the same reason.
			_oldValue = PROP_ID.decodeKeywords( _oldValue );
			_oldValue = service( PROP_ID, ValueNormalizationService.class ).normalize( _oldValue );
			
			// A forced refresh makes sure this.id is non-null before getText is called on it, and
			// brings it in line with the binding's current content.
			refresh( PROP_ID, true );
			
			// Example: setId("") turns into null. If the stored text is already null, the write
			// and the notification are both skipped.
			if( ! equal( this.id.getText( false ), _oldValue ) )
			{
				// This write goes straight to the binding, not to this.id. The cached Value stays
				// stale until the refresh that follows.
				resource().binding( PROP_ID ).write( _oldValue );
				// A non-forced refresh rebuilds the Value from the binding. Because the text now
				// differs, refreshProperty keeps the new instance and notifies listeners.
				refresh( PROP_ID, false );
			}
		}
	}
	
	public Value<String> getInitialSelectionPath()
	{
		synchronized( root() )
		{
			if( this.initialSelectionPath == null )
			{
				refresh( PROP_INITIAL_SELECTION_PATH, true );
			}
			
			return this.initialSelectionPath;
		}
	}
	
	/**
	 * Same steps as setId, applied to the initial selection path: clean up, load, compare, write,
	 * then refresh.
	 */
	public void setInitialSelectionPath( final String value )
	{
		synchronized( root() )
		{
			String _oldValue = ( value == null || value.equals( "" ) ? null : value );
			_oldValue = PROP_INITIAL_SELECTION_PATH.decodeKeywords( _oldValue );
			_oldValue = service( PROP_INITIAL_SELECTION_PATH, ValueNormalizationService.class ).normalize( _oldValue );
			
			refresh( PROP_INITIAL_SELECTION_PATH, true );
			
			if( ! equal( this.initialSelectionPath.getText( false ), _oldValue ) )
			{
				resource().binding( PROP_INITIAL_SELECTION_PATH ).write( _oldValue );
				refresh( PROP_INITIAL_SELECTION_PATH, false );
			}
		}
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
	
	public Value<String> getOutlineHeaderText()
	{
		synchronized( root() )
		{
			if( this.outlineHeaderText == null )
			{
				refresh( PROP_OUTLINE_HEADER_TEXT, true );
			}
			
			return this.outlineHeaderText;
		}
	}
	
	/**
	 * Same steps as setId, applied to the outline header text.
	 */
	public void setOutlineHeaderText( final String value )
	{
		synchronized( root() )
		{
			String _oldValue = ( value == null || value.equals( "" ) ? null : value );
			_oldValue = PROP_OUTLINE_HEADER_TEXT.decodeKeywords( _oldValue );
			_oldValue = service( PROP_OUTLINE_HEADER_TEXT, ValueNormalizationService.class ).normalize( _oldValue );
			
			refresh( PROP_OUTLINE_HEADER_TEXT, true );
			
			if( ! equal( this.outlineHeaderText.getText( false ), _oldValue ) )
			{
				resource().binding( PROP_OUTLINE_HEADER_TEXT ).write( _oldValue );
				refresh( PROP_OUTLINE_HEADER_TEXT, false );
			}
		}
	}
	
	public Value<Function> getPageHeaderImage()
	{
		synchronized( root() )
		{
			if( this.pageHeaderImage == null )
			{
				refresh( PROP_PAGE_HEADER_IMAGE, true );
			}
			
			return this.pageHeaderImage;
		}
	}
	
	/**
	 * Takes the text form of the image property. The Function overload below encodes its argument
	 * and then comes here.
	 */
	public void setPageHeaderImage( String value )
	{
		synchronized( root() )
		{
			String _oldValue = ( value == null || value.equals( "" ) ? null : value );
			
			_oldValue = PROP_PAGE_HEADER_IMAGE.decodeKeywords( _oldValue );
			_oldValue = service( PROP_PAGE_HEADER_IMAGE, ValueNormalizationService.class ).normalize( _oldValue );
			
			refresh( PROP_PAGE_HEADER_IMAGE, true );
			
			if( ! equal( this.pageHeaderImage.getText( false ), _oldValue ) )
			{
				resource().binding( PROP_PAGE_HEADER_IMAGE ).write( _oldValue );
				refresh( PROP_PAGE_HEADER_IMAGE, false );
			}
		}
	}
	
	/**
	 * Not synchronized itself. Locking happens in the String overload it delegates to.
	 */
	public void setPageHeaderImage( final Function value )
	{
		// A null Function stays null and so clears the property. Any other Function is turned into
		// text by the property's serialization service.
		final String encodedValue = ( value != null ? service( PROP_PAGE_HEADER_IMAGE, ValueSerializationService.class ).encode( value ) : null );
		setPageHeaderImage( encodedValue );
	}
	
	public Value<String> getPageHeaderText()
	{
		synchronized( root() )
		{
			if( this.pageHeaderText == null )
			{
				refresh( PROP_PAGE_HEADER_TEXT, true );
			}
			
			return this.pageHeaderText;
		}
	}
	
	/**
	 * Same steps as setId, applied to the page header text.
	 */
	public void setPageHeaderText( final String value )
	{
		synchronized( root() )
		{
			String _oldValue = ( value == null || value.equals( "" ) ? null : value );
			_oldValue = PROP_PAGE_HEADER_TEXT.decodeKeywords( _oldValue );
			_oldValue = service( PROP_PAGE_HEADER_TEXT, ValueNormalizationService.class ).normalize( _oldValue );
			
			refresh( PROP_PAGE_HEADER_TEXT, true );
			
			if( ! equal( this.pageHeaderText.getText( false ), _oldValue ) )
			{
				resource().binding( PROP_PAGE_HEADER_TEXT ).write( _oldValue );
				refresh( PROP_PAGE_HEADER_TEXT, false );
			}
		}
	}
	
	public Value<String> getPageName()
	{
		synchronized( root() )
		{
			if( this.pageName == null )
			{
				refresh( PROP_PAGE_NAME, true );
			}
			
			return this.pageName;
		}
	}
	
	/**
	 * Same steps as setId, applied to the page name.
	 */
	public void setPageName( String value )
	{
		synchronized( root() )
		{
			String _oldValue = ( value == null || value.equals( "" ) ? null : value );
			_oldValue = PROP_PAGE_NAME.decodeKeywords( _oldValue );
			_oldValue = service( PROP_PAGE_NAME, ValueNormalizationService.class ).normalize( _oldValue );
			
			refresh( PROP_PAGE_NAME, true );
			
			if( ! equal( this.pageName.getText( false ), _oldValue ) )
			{
				resource().binding( PROP_PAGE_NAME ).write( _oldValue );
				refresh( PROP_PAGE_NAME, false );
			}
		}
	}
	
	/**
	 * Loads the root-node handle on first use, like the other getters, but unwraps it.
	 */
	public IMasterDetailsContentNodeDef getRootNode()
	{
		synchronized( root() )
		{
			if( this.rootNode == null )
			{
				refresh( PROP_ROOT_NODE, true );
			}
			
			// Returns the element held by the handle, not the handle, so read(PROP_ROOT_NODE) also
			// yields the element.
			return this.rootNode.element();
		}
	}
	
	/**
	 * All four getHint overloads delegate to SapphirePartDefMethods under the root lock. The lock
	 * keeps the hints list from being refreshed concurrently while it is searched.
	 */
	public String getHint( final String name )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name );
		}
	}
	
	public String getHint( final String name, final String defaultValue )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
	
	public boolean getHint( final String name, final boolean defaultValue )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
	
	public int getHint( final String name, final int defaultValue )
	{
		synchronized( root() )
		{
			return SapphirePartDefMethods.getHint( this, name, defaultValue );
		}
	}
	
    /**
     * Rebuilds the cached state of a single property. List and handle properties are refreshed in
     * place once they exist. Value properties are re-read from the binding and replaced only when
     * their content changed.
     */
    @Override
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() ) 
        {
            // Refining first maps the caller's constant onto the form used by this element, so the
            // identity comparisons below match.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // Without force, a list that was never loaded stays unloaded, so a non-forced
                // refresh does not touch its binding.
                if( this.actions == null )
                {
                    // A first load sends no change notification. It only computes the enablement
                    // state.
                    if( force )
                    {
                    	this.actions = new ModelElementList( this, PROP_ACTIONS );
                    	final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                    	this.actions.init( binding );
                        // The enablement result is ignored here, because nothing was observed
                        // earlier that could have changed.
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is computed before the list refresh, so a notification sent by
                    // the list already sees the new enablement.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    // The list's refresh reports whether it already notified listeners.
                    final boolean notified = this.actions.refresh();
                    
                    // A separate notification is sent only when the list stayed silent and
                    // enablement alone changed. This avoids a second event for one refresh.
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
                    	this.actionHandlers = new ModelElementList( this, PROP_ACTION_HANDLERS );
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
                    	this.actionHandlerFactories = new ModelElementList( this, PROP_ACTION_HANDLER_FACTORIES );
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
                    	this.actionHandlerFilters = new ModelElementList( this, PROP_ACTION_HANDLER_FILTERS );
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
            else if( property == PROP_DOCUMENTATION )
            {
                // Handles are created without a binding argument, unlike lists. Otherwise they
                // follow the same load-or-refresh rules.
                if( this.documentation == null )
                {
                    if( force )
                    {
                    	this.documentation = new ModelElementHandle( this, PROP_DOCUMENTATION );
                    	this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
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
                    	this.hints = new ModelElementList( this, PROP_HINTS );
                    	final ListBindingImpl binding = resource().binding( PROP_HINTS );
                    	this.hints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    boolean notified = this.hints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }            
            else if( property == PROP_ID )
            {
                // A Value property is re-read whenever it is already loaded, or on its first load
                // when forced.
                if( this.id != null || force )
                {
                    // Keeps the previous instance to compare against after the rebuild.
                    final Value<String> oldValue = this.id;
                    // The binding returns raw stored text, which may be null when nothing is
                    // stored.
                    final String val = resource().binding( PROP_ID ).read();
                    
                    // Stored text is keyword-encoded and then normalized, the reverse order of the
                    // setter's decode-then-normalize path.
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // On a first load oldValue is null, so no notification is sent.
                    if( oldValue != null )
                    {
                        // Example: old text "a" and re-read text "a" compare equal, so the old
                        // instance is kept. Callers holding it still see a current value.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // Identity differs only when the content changed, for example from "a" to
                        // "b". A notification also fires if only enablement changed.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INITIAL_SELECTION_PATH )
            {
                // Same rebuild-and-compare steps as PROP_ID, for the initial selection path.
                if( this.initialSelectionPath != null || force )
                {
                    final Value<String> oldValue = this.initialSelectionPath;
                    final String val = resource().binding( PROP_INITIAL_SELECTION_PATH ).read();
                    
                    this.initialSelectionPath 
                        = new Value<String>( this, PROP_INITIAL_SELECTION_PATH, service( PROP_INITIAL_SELECTION_PATH, ValueNormalizationService.class ).normalize( PROP_INITIAL_SELECTION_PATH.encodeKeywords( val ) ) );
                    
                    this.initialSelectionPath.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INITIAL_SELECTION_PATH );
                    
                    if( oldValue != null )
                    {
                        if( this.initialSelectionPath.equals( oldValue ) )
                        {
                            this.initialSelectionPath = oldValue;
                        }
                        
                        if( this.initialSelectionPath != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_INITIAL_SELECTION_PATH, enablementRefreshResult );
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
                    	this.listeners = new ModelElementList( this, PROP_LISTENERS );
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
            else if( property == PROP_OUTLINE_HEADER_TEXT )
            {
                // Same rebuild-and-compare steps as PROP_ID, for the outline header text.
                if( this.outlineHeaderText != null || force )
                {
                    final Value<String> oldValue = this.outlineHeaderText;
                    final String val = resource().binding( PROP_OUTLINE_HEADER_TEXT ).read();
                    
                    this.outlineHeaderText 
                        = new Value<String>( this, PROP_OUTLINE_HEADER_TEXT, service( PROP_OUTLINE_HEADER_TEXT, ValueNormalizationService.class ).normalize( PROP_OUTLINE_HEADER_TEXT.encodeKeywords( val ) ) );
                    
                    this.outlineHeaderText.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_OUTLINE_HEADER_TEXT );
                    
                    if( oldValue != null )
                    {
                        if( this.outlineHeaderText.equals( oldValue ) )
                        {
                            this.outlineHeaderText = oldValue;
                        }
                        
                        if( this.outlineHeaderText != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_OUTLINE_HEADER_TEXT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PAGE_HEADER_IMAGE )
            {
                // The raw text is read as a String even though the Value is typed as Function.
                // Conversion is left to the Value.
                if( this.pageHeaderImage != null || force )
                {
                    final Value<Function> oldValue = this.pageHeaderImage;
                    final String val = resource().binding( PROP_PAGE_HEADER_IMAGE ).read();
                    
                    this.pageHeaderImage 
                        = new Value<Function>( this, PROP_PAGE_HEADER_IMAGE, service( PROP_PAGE_HEADER_IMAGE, ValueNormalizationService.class ).normalize( PROP_PAGE_HEADER_IMAGE.encodeKeywords( val ) ) );
                    
                    this.pageHeaderImage.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGE_HEADER_IMAGE );
                    
                    if( oldValue != null )
                    {
                        if( this.pageHeaderImage.equals( oldValue ) )
                        {
                            this.pageHeaderImage = oldValue;
                        }
                        
                        if( this.pageHeaderImage != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PAGE_HEADER_IMAGE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PAGE_HEADER_TEXT )
            {
                // Same rebuild-and-compare steps as PROP_ID, for the page header text.
                if( this.pageHeaderText != null || force )
                {
                    final Value<String> oldValue = this.pageHeaderText;
                    final String val = resource().binding( PROP_PAGE_HEADER_TEXT ).read();
                    
                    this.pageHeaderText 
                        = new Value<String>( this, PROP_PAGE_HEADER_TEXT, service( PROP_PAGE_HEADER_TEXT, ValueNormalizationService.class ).normalize( PROP_PAGE_HEADER_TEXT.encodeKeywords( val ) ) );
                    
                    this.pageHeaderText.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGE_HEADER_TEXT );
                    
                    if( oldValue != null )
                    {
                        if( this.pageHeaderText.equals( oldValue ) )
                        {
                            this.pageHeaderText = oldValue;
                        }
                        
                        if( this.pageHeaderText != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PAGE_HEADER_TEXT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PAGE_NAME )
            {
                // Same rebuild-and-compare steps as PROP_ID, for the page name.
                if( this.pageName != null || force )
                {
                    final Value<String> oldValue = this.pageName;
                    final String val = resource().binding( PROP_PAGE_NAME ).read();
                    
                    this.pageName 
                        = new Value<String>( this, PROP_PAGE_NAME, service( PROP_PAGE_NAME, ValueNormalizationService.class ).normalize( PROP_PAGE_NAME.encodeKeywords( val ) ) );
                    
                    this.pageName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGE_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.pageName.equals( oldValue ) )
                        {
                            this.pageName = oldValue;
                        }
                        
                        if( this.pageName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PAGE_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ROOT_NODE )
            {
                // Same rules as the documentation handle: create only when forced, otherwise
                // refresh and notify only on a silent enablement change.
                if( this.rootNode == null )
                {
                    if( force )
                    {
                    	this.rootNode = new ModelElementHandle( this, PROP_ROOT_NODE );
                    	this.rootNode.init();
                        refreshPropertyEnablement( PROP_ROOT_NODE );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROOT_NODE );
                    final boolean notified = this.rootNode.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ROOT_NODE, enablementRefreshResult );
                    }
                }
            }
        }
    }
	
    /**
     * Generic read that dispatches to the typed getters, so reading through a property constant
     * also triggers lazy loading and locking.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refined for the same reason as in refreshProperty, so the identity checks match this
        // element's constants.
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
        else if( property == PROP_INITIAL_SELECTION_PATH )
        {
            return getInitialSelectionPath();
        }
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( property == PROP_OUTLINE_HEADER_TEXT )
        {
            return getOutlineHeaderText();
        }
        else if( property == PROP_PAGE_HEADER_IMAGE )
        {
            return getPageHeaderImage();
        }
        else if( property == PROP_PAGE_HEADER_TEXT )
        {
            return getPageHeaderText();
        }
        else if( property == PROP_PAGE_NAME )
        {
            return getPageName();
        }
        else if( property == PROP_ROOT_NODE )
        {
            // Yields the content element, not the ModelElementHandle that the documentation branch
            // returns.
            return getRootNode();
        }
        else
        {
            return super.read( property );
        }
    }
    
    /**
     * Generic write for value properties only. List and handle properties fall through to the
     * superclass.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // Refining keeps its ValueProperty type, which is why the cast back to ValueProperty holds
        // here.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_INITIAL_SELECTION_PATH )
        {
            setInitialSelectionPath( (String) value );
        }
        else if( property == PROP_OUTLINE_HEADER_TEXT )
        {
            setOutlineHeaderText( (String) value );
        }
        else if( property == PROP_PAGE_HEADER_IMAGE )
        {
            // Both Function and String values are accepted. A null value is not a String, so it
            // goes to the Function overload, which turns it into null and clears the property.
            if( ! ( value instanceof String ) )
            {
                setPageHeaderImage( (Function) value );
            }
            else
            {
                setPageHeaderImage( (String) value );
            }
        }
        else if( property == PROP_PAGE_HEADER_TEXT )
        {
            setPageHeaderText( (String) value );
        }
        else if( property == PROP_PAGE_NAME )
        {
            setPageName( (String) value );
        }
        else
        {
            // The other branches cast the value to String, so a non-String value for those
            // properties fails with ClassCastException before any write.
            super.write( property, value );
        }
    }

}
