/*
 * Backs a properties view contribution definition as a model element with nine properties: seven
 * element lists, one documentation handle and a string id. Each property object is created lazily.
 * A getter that finds its field null calls refresh with force set, and that reaches
 * refreshProperty, the only place these fields are assigned; it either binds a new list or handle
 * to the resource or reads and normalizes the id. Later non-forced refreshes update the existing
 * objects and notify listeners. Every access locks on root(), so the whole model tree shares one
 * monitor. The read and write overrides route generic property access to the typed getters and to
 * setId.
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
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionDef;
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionPageDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;

/**
 * <p>
 * Implementation of IPropertiesViewContributionDef.
 * </p>
 *
 */

public final class PropertiesViewContributionDef

    extends ModelElement
    
    implements IPropertiesViewContributionDef
    
{
    /**
     * The list and handle fields stay null until first requested; once refreshProperty creates one
     * it is never replaced, so a caller may keep the returned object and see later refreshes
     * through it.
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    /**
     * Unlike the lists, the id Value can be swapped for a new instance on refresh when its content
     * changes, so callers should re-read it rather than cache it.
     */
    private Value<String> id;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private ModelElementList<IPropertiesViewContributionPageDef> pages;
    
    /**
     * Creates an element nested under a parent particle through parentProperty, sharing that
     * parent's resource.
     */
    public PropertiesViewContributionDef( final IModelParticle parent,
                                          final ModelProperty parentProperty,
                                          final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Creates a root element with no parent or parent property, backed directly by the given
     * resource.
     */
    public PropertiesViewContributionDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // Locks on the root, the same monitor refreshProperty uses, so two threads cannot both see
        // null and each build a separate list.
        synchronized( root() )
        {
            if( this.actions == null )
            {
                // A forced refresh reaches the PROP_ACTIONS branch of refreshProperty, which
                // builds the list; without force that branch does nothing for a null field.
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
     * Same lazy pattern as the lists, but the documentation is held in a single-element handle
     * rather than a list.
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
     * Triggers a forced read from the resource binding on first call; after that, the stored Value
     * is returned until a refresh replaces it.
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
     * Writes only when the normalized value differs from what is stored, so setting the same id
     * twice writes once and notifies once.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated the same as null, so "" and null both clear the id.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before normalizing, the reverse of refreshProperty, which
            // encodes keywords after reading; this keeps the comparison below in the stored form.
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forces the id to load so this.id is non-null for the comparison; if setId were
            // called before getId, skipping this would dereference null.
            refresh( PROP_ID, true );
            
            // Compares the raw text (getText(false)) with the normalized new value. For example,
            // if the stored text is "x" and value is "x", nothing is written and no notification
            // fires.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // A non-forced refresh re-reads the value just written into a new Value, then
                // notifies listeners because it differs from the old instance.
                refresh( PROP_ID, false );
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
    
    public ModelElementList<IPropertiesViewContributionPageDef> getPages()
    {
        synchronized( root() )
        {
            if( this.pages == null )
            {
                refresh( PROP_PAGES, true );
            }
            
            return this.pages;
        }
    }
    
    /**
     * Each getHint overload delegates to SapphirePartDefMethods under the same root lock as the
     * property getters.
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
     * Central refresh for all nine properties: it builds a property on a forced first refresh and,
     * once the property exists, updates it and decides whether a change notification is needed.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // The branches below compare by identity against the PROP_ constants, so the incoming
            // property is refined for this element first.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // A null field with force unset means nothing has read the property yet; there is
                // nothing to update and no one to notify, so the call is a no-op.
                if( this.actions == null )
                {
                    if( force )
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        // On first creation the enablement is computed but no listener is
                        // notified, because no one has seen an earlier state.
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list so its result is ready when deciding
                    // below whether the list's own refresh already notified.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notified = this.actions.refresh();
                    
                    // This avoids double notification. If the list content changed, its refresh
                    // already notified. If only enablement changed, for example the list is
                    // unchanged and the property became disabled, this sends one notification
                    // carrying the enablement result.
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
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.documentation == null )
                {
                    if( force )
                    {
                        // The documentation handle is initialized without a list binding argument,
                        // unlike the lists above.
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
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
                // Unlike the other branches, an existing id is always rebuilt, and a forced call
                // rebuilds it even when it is already loaded; only the very first unforced call,
                // with id null, is skipped.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    // Reads the raw stored text, then encodes keywords and normalizes it, so
                    // this.id holds the same form that setId compares against.
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // A first load (oldValue null) sends no notification, matching the silent
                    // creation of the list properties.
                    if( oldValue != null )
                    {
                        // An equal new Value is discarded in favour of the old instance, so the
                        // identity test below detects real changes only. For example, re-reading
                        // "a" over "a" keeps the old object, while reading "b" over "a" keeps the
                        // new one.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // Notifies when the content changed (a new instance survived) or when only
                        // the enablement changed.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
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
            else if( property == PROP_PAGES )
            {
                if( this.pages == null )
                {
                    if( force )
                    {
                        this.pages = new ModelElementList<IPropertiesViewContributionPageDef>( this, PROP_PAGES );
                        final ListBindingImpl binding = resource().binding( PROP_PAGES );
                        this.pages.init( binding );
                        refreshPropertyEnablement( PROP_PAGES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGES );
                    final boolean notified = this.pages.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PAGES, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    /**
     * Routes generic reads through the typed getters, so the first read of any of the nine
     * properties creates it under the root lock, as a direct getter call does.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refined before the identity checks, as in refreshProperty, so a refined property still
        // matches its constant.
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
        
        if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        
        if( property == PROP_PAGES )
        {
            return getPages();
        }
        
        // Properties not declared here fall through to the superclass.
        return super.read( property );
    }
    
    /**
     * Only value properties can be written this way, and id is the only value property handled
     * here.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            // The cast requires a String (or null); any other object type fails with
            // ClassCastException before setId runs.
            setId( (String) value );
            return;
        }
        
        // Any other value property is passed to the superclass to handle.
        super.write( property, value );
    }
    
}
