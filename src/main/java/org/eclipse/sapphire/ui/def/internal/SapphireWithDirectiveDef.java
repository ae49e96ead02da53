/*
 * Model element that backs ISapphireWithDirectiveDef. It holds seven child lists, two
 * single-element handles (default page and documentation) and three string values (id, label and
 * path). Every field starts null and is created on demand: a getter locks root(), calls refresh
 * with resolve true while its field is null, and refreshProperty builds the list, handle or Value
 * from the resource's bindings. Each setter normalizes its input, forces the property to resolve,
 * writes to the binding only when the text differs, then refreshes again so the cached Value and
 * listeners catch up. read and write choose a getter or setter by comparing the refined property's
 * identity, and hint lookups delegate to SapphirePartDefMethods under the same lock.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Implementation of ISapphireWithDirectiveDef.
 */

public final class SapphireWithDirectiveDef

    extends org.eclipse.sapphire.modeling.ModelElement
    
    implements org.eclipse.sapphire.ui.def.ISapphireWithDirectiveDef
    
{

    /**
     * Lists stay null until they are built; refreshProperty with resolve false leaves a null list
     * null.
     */
    private org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionDef> actions;
    private org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef> actionHandlers;
    private org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphirePageBookKeyMapping> pages;
    /**
     * Handles are built and initialised without a binding argument, unlike the lists.
     */
    private org.eclipse.sapphire.modeling.ModelElementHandle<org.eclipse.sapphire.ui.def.ISapphireCompositeDef> defaultPage;
    private org.eclipse.sapphire.modeling.ModelElementHandle<org.eclipse.sapphire.ui.def.ISapphireDocumentation> documentation;
    private org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireHint> hints;
    /**
     * Cached Value wrappers for the string properties. Once one exists, every refresh builds a
     * replacement, but a replacement equal to the old Value is swapped back for the old instance.
     */
    private org.eclipse.sapphire.modeling.Value<String> id;
    private org.eclipse.sapphire.modeling.Value<String> label;
    private org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphirePartListenerDef> listeners;
    private org.eclipse.sapphire.modeling.Value<String> path;

    /**
     * Creates an element nested under parent through parentProperty and backed by resource.
     */
    public SapphireWithDirectiveDef( final org.eclipse.sapphire.modeling.IModelParticle parent, final org.eclipse.sapphire.modeling.ModelProperty parentProperty, final org.eclipse.sapphire.modeling.Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with a null parent and null parent property, for an element that is not
     * nested under another.
     */
    public SapphireWithDirectiveDef( final org.eclipse.sapphire.modeling.Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Builds the list on the first call through refresh with resolve true; later calls return the
     * same list instance. The root() lock is reentrant, so refreshProperty can take it again.
     */
    public org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionDef> getActions()
    {
        synchronized ( root() )
        {
            if( this.actions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }

    public org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef> getActionHandlers()
    {
        synchronized ( root() )
        {
            if( this.actionHandlers == null )
            {
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return this.actionHandlers;
        }
    }

    public org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef> getActionHandlerFactories()
    {
        synchronized ( root() )
        {
            if( this.actionHandlerFactories == null )
            {
                refresh( PROP_ACTION_HANDLER_FACTORIES, true );
            }
            
            return this.actionHandlerFactories;
        }
    }

    public org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef> getActionHandlerFilters()
    {
        synchronized ( root() )
        {
            if( this.actionHandlerFilters == null )
            {
                refresh( PROP_ACTION_HANDLER_FILTERS, true );
            }
            
            return this.actionHandlerFilters;
        }
    }

    public org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphirePageBookKeyMapping> getPages()
    {
        synchronized ( root() )
        {
            if( this.pages == null )
            {
                refresh( PROP_PAGES, true );
            }
            
            return this.pages;
        }
    }

    /**
     * Returns the handle's element rather than the handle itself, unlike getDocumentation; read
     * therefore also yields the ISapphireCompositeDef for PROP_DEFAULT_PAGE.
     */
    public org.eclipse.sapphire.ui.def.ISapphireCompositeDef getDefaultPage()
    {
        synchronized ( root() )
        {
            if( this.defaultPage == null )
            {
                refresh( PROP_DEFAULT_PAGE, true );
            }
            
            return this.defaultPage.element();
        }
    }

    /**
     * Returns the handle itself, so callers work with the ModelElementHandle, not the
     * documentation element.
     */
    public org.eclipse.sapphire.modeling.ModelElementHandle<org.eclipse.sapphire.ui.def.ISapphireDocumentation> getDocumentation()
    {
        synchronized ( root() )
        {
            if( this.documentation == null )
            {
                refresh( PROP_DOCUMENTATION, true );
            }
            
            return this.documentation;
        }
    }

    public org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireHint> getHints()
    {
        synchronized ( root() )
        {
            if( this.hints == null )
            {
                refresh( PROP_HINTS, true );
            }
            
            return this.hints;
        }
    }

    /**
     * Resolves the id Value on the first call; later calls return whichever Value instance the
     * most recent refresh left in place.
     */
    public org.eclipse.sapphire.modeling.Value<String> getId()
    {
        synchronized ( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }
    
    /**
     * Writes the id through the resource binding, but only when the normalized input differs from
     * the text currently stored.
     */
    public void setId( final String value )
    {
        synchronized ( root() )
        {
            String normalizedValue = value;

            // An empty string is treated as null, so setId("") and setId(null) end up on the same
            // path.
            if( normalizedValue != null && normalizedValue.equals( "" ) )
            {
                normalizedValue = null;
            }
            
            // The write path decodes keywords and then normalizes; the read path in
            // refreshProperty encodes keywords and then normalizes.
            normalizedValue = PROP_ID.decodeKeywords( normalizedValue );
            normalizedValue = service( PROP_ID, ValueNormalizationService.class ).normalize( normalizedValue );
            // Forces this.id to be built so the comparison below never dereferences null, even if
            // getId was never called.
            refresh( PROP_ID, true );
            
            // Compares the current text from getText(false) with the normalized input. For
            // example, if nothing is stored and value is "", both sides are null and nothing is
            // written.
            if( ! equal( this.id.getText( false ), normalizedValue ) )
            {
                this.resource().binding( PROP_ID ).write( normalizedValue );
                // Because this.id is already non-null, this refresh rebuilds the Value from the
                // new stored text and notifies listeners, even with resolve false.
                this.refresh( PROP_ID, false );
            }
        }
    }

    public org.eclipse.sapphire.modeling.Value<String> getLabel()
    {
        synchronized ( root() )
        {
            if( this.label == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.label;
        }
    }
    
    /**
     * Same sequence as setId for the label: turn an empty string into null, decode keywords,
     * normalize, resolve, compare, then write and refresh only when the text differs.
     */
    public void setLabel( final String value )
    {
        synchronized ( root() )
        {
            String normalizedValue = value;

            if( normalizedValue != null && normalizedValue.equals( "" ) )
            {
                normalizedValue = null;
            }
            
            normalizedValue = PROP_LABEL.decodeKeywords( normalizedValue );
            normalizedValue = service( PROP_LABEL, ValueNormalizationService.class ).normalize( normalizedValue );
            refresh( PROP_LABEL, true );
            
            // The label was resolved just above, so this.label is non-null here.
            if( ! equal( this.label.getText( false ), normalizedValue ) )
            {
                this.resource().binding( PROP_LABEL ).write( normalizedValue );
                this.refresh( PROP_LABEL, false );
            }
        }
    }

    public org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphirePartListenerDef> getListeners()
    {
        synchronized ( root() )
        {
            if( this.listeners == null )
            {
                refresh( PROP_LISTENERS, true );
            }
            
            return this.listeners;
        }
    }

    public org.eclipse.sapphire.modeling.Value<String> getPath()
    {
        synchronized ( root() )
        {
            if( this.path == null )
            {
                refresh( PROP_PATH, true );
            }
            
            return this.path;
        }
    }
    
    /**
     * Same sequence as setId and setLabel, applied to the path property.
     */
    public void setPath( final String value )
    {
        synchronized ( root() )
        {
            String normalizedValue = value;

            if( normalizedValue != null && normalizedValue.equals( "" ) )
            {
                normalizedValue = null;
            }
            
            normalizedValue = PROP_PATH.decodeKeywords( normalizedValue );
            normalizedValue = service( PROP_PATH, ValueNormalizationService.class ).normalize( normalizedValue );
            // Guarantees this.path exists before its text is compared.
            refresh( PROP_PATH, true );
            
            if( ! equal( this.path.getText( false ), normalizedValue ) )
            {
                this.resource().binding( PROP_PATH ).write( normalizedValue );
                this.refresh( PROP_PATH, false );
            }
        }
    }

    /**
     * Hint lookups pass this element to SapphirePartDefMethods while holding the root() lock, so a
     * lookup does not interleave with a refresh of the hints list.
     */
    public String getHint( String name )
    {
        synchronized ( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }

    /**
     * The overloads differ only in the type of the default; each passes defaultValue through to
     * the matching SapphirePartDefMethods overload.
     */
    public String getHint( String name, String defaultValue )
    {
        synchronized ( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    public boolean getHint( String name, boolean defaultValue )
    {
        synchronized ( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    public int getHint( String name, int defaultValue )
    {
        synchronized ( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Central refresh dispatcher for all twelve properties. Lists and handles are built only when
     * null and resolve is true; otherwise their enablement and contents are refreshed and
     * listeners are notified at most once. Values are rebuilt from the binding whenever they exist
     * or resolve is true, and the old instance is kept if the new one is equal.
     */
    @Override
    protected void refreshProperty( ModelProperty property, boolean resolve )
    {
        synchronized( root() )
        {
            // Refined first because every branch matches the property with ==.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                if( this.actions == null )
                {
                    // With resolve false and no list yet, nothing is built; the list waits until
                    // its getter asks for it.
                    if( resolve )
                    {
                        this.actions = new org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionDef>( this, PROP_ACTIONS );

                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        
                        // The result is unused because building a property sends no change
                        // notification.
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the contents so that its result can be
                    // combined with the list's own notification below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );

                    final boolean notified = this.actions.refresh();
                    
                    // Sends an event only when the list did not already notify and enablement
                    // changed, so each refresh produces at most one event for this property.
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                if( this.actionHandlers == null )
                {
                    if( resolve )
                    {
                        this.actionHandlers = new org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef>( this, PROP_ACTION_HANDLERS );

                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );

                    final boolean notified = this.actionHandlers.refresh();
                    
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                if( this.actionHandlerFactories == null )
                {
                    if( resolve )
                    {
                        this.actionHandlerFactories = new org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );

                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );

                    final boolean notified = this.actionHandlerFactories.refresh();
                    
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                if( this.actionHandlerFilters == null )
                {
                    if( resolve )
                    {
                        this.actionHandlerFilters = new org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );

                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );

                    final boolean notified = this.actionHandlerFilters.refresh();
                    
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DEFAULT_PAGE )
            {
                if( this.defaultPage == null )
                {
                    if( resolve )
                    {
                        this.defaultPage = new org.eclipse.sapphire.modeling.ModelElementHandle<org.eclipse.sapphire.ui.def.ISapphireCompositeDef>( this, PROP_DEFAULT_PAGE );
                        // Unlike the lists, the handle is initialised without a binding argument.
                        this.defaultPage.init();
                        refreshPropertyEnablement( PROP_DEFAULT_PAGE );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DEFAULT_PAGE );

                    // As with the lists, true means the handle already notified listeners itself.
                    final boolean notified = this.defaultPage.refresh();
                    
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DEFAULT_PAGE, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.documentation == null )
                {
                    if( resolve )
                    {
                        this.documentation = new org.eclipse.sapphire.modeling.ModelElementHandle<org.eclipse.sapphire.ui.def.ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );

                    final boolean notified = this.documentation.refresh();
                    
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                if( this.hints == null )
                {
                    if( resolve )
                    {
                        this.hints = new org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphireHint>( this, PROP_HINTS );

                        final ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.hints.init( binding );
                        
                        refreshPropertyEnablement( PROP_HINTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );

                    final boolean notified = this.hints.refresh();
                    
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // If neither resolve nor this.id is specified, no need to do anything, since the
                // value is resolved lazily.
                
                if( this.id != null || resolve )
                {
                    // Kept so the rebuilt Value can be compared with it and swapped back if it is
                    // equal.
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.id;
                    // Raw stored text, which is keyword-encoded and normalized before being
                    // wrapped.
                    final String val = resource().binding( PROP_ID ).read();
                    
                    // A new Value is built on every refresh, even when the text is unchanged; the
                    // equality check below decides which instance survives.
                    this.id 
                        = new org.eclipse.sapphire.modeling.Value<String>
                        ( 
                            this, 
                            PROP_ID, 
                            service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) )
                        );
                    
                    this.id.init();
                    
                    // Enablement is re-evaluated on every refresh so that a change in enablement
                    // alone can still produce an event.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );

                    // A null oldValue means this is the first resolution, which sends no
                    // notification.
                    if( oldValue != null )
                    {
                        // An equal rebuilt Value is dropped in favour of the old one, so
                        // references callers already hold stay current. For example, if the stored
                        // text is still "a", equals holds, this.id goes back to oldValue, and no
                        // event is sent unless enablement changed.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // this.id differs from oldValue only when the content changed, because an
                        // equal Value was just replaced by oldValue.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }                
            }
            else if( property == PROP_LABEL )
            {
                // If neither resolve nor this.label is specified, no need to do anything, since the
                // value is resolved lazily.
                
                if( this.label != null || resolve )
                {
                    // Same rebuild, swap-back and notify sequence as the id branch, applied to
                    // label.
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.label;
                    final String val = resource().binding( PROP_LABEL ).read();
                    
                    this.label 
                        = new org.eclipse.sapphire.modeling.Value<String>
                        ( 
                            this, 
                            PROP_LABEL, 
                            service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) )
                        );
                    
                    this.label.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );

                    if( oldValue != null )
                    {
                        if( this.label.equals( oldValue ) )
                        {
                            this.label = oldValue;
                        }
                        
                        // An identity check here means "content changed", because an equal rebuild
                        // was restored to oldValue above.
                        if( this.label != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                        }
                    }
                }                
            }
            else if( property == PROP_LISTENERS )
            {
                if( this.listeners == null )
                {
                    if( resolve )
                    {
                        this.listeners = new org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphirePartListenerDef>( this, PROP_LISTENERS );

                        final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.listeners.init( binding );
                        
                        refreshPropertyEnablement( PROP_LISTENERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );

                    final boolean notified = this.listeners.refresh();
                    
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PAGES )
            {
                if( this.pages == null )
                {
                    if( resolve )
                    {
                        this.pages = new org.eclipse.sapphire.modeling.ModelElementList<org.eclipse.sapphire.ui.def.ISapphirePageBookKeyMapping>( this, PROP_PAGES );

                        final ListBindingImpl binding = resource().binding( PROP_PAGES );
                        this.pages.init( binding );
                        
                        refreshPropertyEnablement( PROP_PAGES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGES );

                    final boolean notified = this.pages.refresh();
                    
                    if( notified == false && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PAGES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PATH )
            {
                // If neither resolve nor this.path is specified, no need to do anything, since the
                // value is resolved lazily.
                
                if( this.path != null || resolve )
                {
                    // Same rebuild, swap-back and notify sequence as the id branch, applied to
                    // path.
                    final org.eclipse.sapphire.modeling.Value<String> oldValue = this.path;
                    final String val = resource().binding( PROP_PATH ).read();
                    
                    this.path 
                        = new org.eclipse.sapphire.modeling.Value<String>
                        ( 
                            this, 
                            PROP_PATH, 
                            service( PROP_PATH, ValueNormalizationService.class ).normalize( PROP_PATH.encodeKeywords( val ) )
                        );
                    
                    this.path.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PATH );

                    if( oldValue != null )
                    {
                        if( this.path.equals( oldValue ) )
                        {
                            this.path = oldValue;
                        }
                        
                        if( this.path != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PATH, enablementRefreshResult );
                        }
                    }
                }                
            }
        }
    }

    /**
     * Routes each declared property to its getter, which builds the property on demand;
     * PROP_DEFAULT_PAGE yields the element, while PROP_DOCUMENTATION yields the handle.
     */
    @Override
    public Object read( ModelProperty property )
    {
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
        
        if( property == PROP_DEFAULT_PAGE )
        {
            return getDefaultPage();
        }
        
        if( property == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        
        if( property == PROP_HINTS )
        {
            return getHints();
        }
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_LABEL )
        {
            return getLabel();
        }
        
        if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        
        if( property == PROP_PAGES )
        {
            return getPages();
        }
        
        if( property == PROP_PATH )
        {
            return getPath();
        }
        
        // Properties not declared by this type fall through to ModelElement.
        return super.read( property );
    }

    /**
     * Handles only the three value properties, casting value to String, so a non-String value
     * throws ClassCastException. Every other value property goes to super.write.
     */
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        // Refined before the cast so that the == checks against the value-property constants can
        // match.
        final ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_ID )
        {
            // Goes through the setter so the write gets the same empty-to-null, keyword and
            // normalization handling and the same change check.
            setId( (String) value );
            return;
        }
        
        if( p == PROP_LABEL )
        {
            setLabel( (String) value );
            return;
        }
        
        if( p == PROP_PATH )
        {
            setPath( (String) value );
            return;
        }
        
        super.write( p, value );
    }

}
