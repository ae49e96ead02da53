/*
 * Backs a properties-view contribution page definition with a model element whose eleven
 * properties are loaded lazily from the underlying Resource. Each getter takes the root lock and,
 * on first access, calls refresh with force set, which reaches refreshProperty and builds the
 * list, handle or Value from the resource binding. Setters clean and normalize the incoming text,
 * write it through the binding only when it differs, then refresh again so listeners hear of the
 * change. The generic read and write entry points route to these typed accessors by comparing
 * refined property instances.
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
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.IFormPartDef;
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionPageDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;

/**
 * Every member that touches state locks on root(), so all elements of one model tree share a
 * single lock and a getter, setter or refresh runs alone against that tree.
 */
public final class PropertiesViewContributionPageDef extends ModelElement implements IPropertiesViewContributionPageDef
{
    /**
     * Each field stays null until its first get or forced refresh; code here must go through the
     * getter rather than the field to see a populated value.
     */
    private Value<String> id;
    private Value<Function> label;
    private Value<Function> image;
    /**
     * The only single-child property; it is backed by a handle rather than a list, and its
     * creation in refreshProperty takes no binding.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<IFormPartDef> content;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    
    public PropertiesViewContributionPageDef( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public PropertiesViewContributionPageDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * A null field means the list has never been requested; the forced refresh builds and binds
     * it, so every call after the first returns the same list instance.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
        synchronized( root() )
        {
            if( this.actions == null )
            {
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
     * Same lazy pattern as the list getters, but the forced refresh builds a ModelElementHandle
     * whose init takes no binding argument.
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
     * For value properties the forced refresh reads the raw text from the binding and wraps it in
     * a Value; a later refresh may swap in a new Value, so callers holding an old instance do not
     * see changes.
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
     * Writes the id in four steps: collapse empty to null, decode keywords, normalize, then write
     * only if the result differs from the current text.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            // Treating an empty string as null means clearing the field by passing "" or null
            // follows the same path and is compared and written the same way.
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forcing the refresh guarantees this.id is non-null before getText is called on it;
            // if the property had never been read, the comparison would otherwise dereference
            // null.
            refresh( PROP_ID, true );
            
            // When the normalized input matches the current text, nothing is written and no change
            // event fires, so repeating the same set is a no-op.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // Because this.id now exists, the unforced refresh still re-reads the binding,
                // builds a new Value and notifies listeners if it differs from the previous one.
                refresh( PROP_ID, false );
            }
        }
    }

    public Value<Function> getImage()
    {
        synchronized( root() )
        {
            if( this.image == null )
            {
                refresh( PROP_IMAGE, true );
            }
            
            return this.image;
        }
    }

    /**
     * Same steps as setId, applied to the image text; the resulting Value is built as a Value of
     * Function in refreshProperty.
     */
    public void setImage( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_IMAGE.decodeKeywords( value );
            value = service( PROP_IMAGE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_IMAGE, true );
            
            if( ! equal( this.image.getText( false ), value ) )
            {
                resource().binding( PROP_IMAGE ).write( value );
                refresh( PROP_IMAGE, false );
            }
        }
    }

    /**
     * Turns the Function into its text form via the property's serialization service and reuses
     * the String setter; a null Function becomes a null string, which clears the value.
     */
    public void setImage( final Function value )
    {
        setImage
        (
            value != null ? service( PROP_IMAGE, ValueSerializationService.class ).encode( value ) : null
        );
    }

    public Value<Function> getLabel()
    {
        synchronized( root() )
        {
            if( this.label == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.label;
        }
    }

    /**
     * Same steps as setId, applied to the label text.
     */
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_LABEL.decodeKeywords( value );
            value = service( PROP_LABEL, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_LABEL, true );
            
            if( ! equal( this.label.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }

    /**
     * Encodes the Function through the serialization service and delegates to the String overload,
     * so both forms share one comparison and write path.
     */
    public void setLabel( final Function value )
    {
        setLabel
        (
            value != null ? service( PROP_LABEL, ValueSerializationService.class ).encode( value ) : null
        );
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

    /**
     * The hint overloads hold the root lock and delegate to SapphirePartDefMethods; the lock keeps
     * the hints list from being refreshed or replaced while the helper reads it.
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
     * Rebuilds or re-reads one property from the resource and decides whether listeners must be
     * told; force controls whether a property that was never loaded gets created now.
     */
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refining first matters because every branch below tests identity with ==; an
            // unrefined instance would match no branch and the call would do nothing.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // A list that was never loaded is created only when forced; an unforced refresh,
                // for example after a write elsewhere, leaves it unloaded so loading stays lazy.
                if( this.actions == null )
                {
                    if( force )
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        // Creation sends no change event, since no listener could have observed a
                        // list that did not exist yet; only enablement is computed.
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list contents so that one combined event
                    // can carry the enablement result.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notified = this.actions.refresh();
                    
                    // Avoids a duplicate event: if the list refresh already notified, nothing more
                    // is sent; otherwise an event goes out only when enablement changed. For
                    // example, contents unchanged and enablement flipped gives one event; both
                    // unchanged gives none.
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
                if( this.documentation == null )
                {
                    if( force )
                    {
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        // Unlike the lists, the handle is initialized without a binding taken from
                        // resource().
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
                // A Value that was never loaded is only built when forced; once it exists, every
                // refresh re-reads it.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    // The raw text is keyword-encoded and then normalized before wrapping, which
                    // mirrors the decode-then-normalize order the setter applies on the way in.
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );

                    // No event on first creation (oldValue null), matching the list branches.
                    if( oldValue != null )
                    {
                        // If the new Value equals the old one, the old instance is kept, so
                        // instance identity changes only when the content really changed. For
                        // example, stored text "x" refreshed to "x" keeps the old Value and sends
                        // an event only if enablement changed.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                         
                        // The comparison with != is deliberate: after the swap above, a different
                        // instance means the content differs.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_IMAGE )
            {
                if( this.image != null || force )
                {
                    final Value<Function> oldValue = this.image;
                    final String val = resource().binding( PROP_IMAGE ).read();
                    this.image = new Value<Function>( this, PROP_IMAGE, service( PROP_IMAGE, ValueNormalizationService.class ).normalize( PROP_IMAGE.encodeKeywords( val ) ) );
                    this.image.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGE );

                    if( oldValue != null )
                    {
                        if( this.image.equals( oldValue ) )
                        {
                            this.image = oldValue;
                        }
                         
                        if( this.image != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IMAGE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                if( this.label != null || force )
                {
                    final Value<Function> oldValue = this.label;
                    final String val = resource().binding( PROP_LABEL ).read();
                    this.label = new Value<Function>( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.label.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );

                    if( oldValue != null )
                    {
                        if( this.label.equals( oldValue ) )
                        {
                            this.label = oldValue;
                        }
                         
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
        }
    }

    /**
     * Generic accessor used by the framework; each known property goes to its typed getter, so
     * lazy loading and locking apply here too, and any other property is handled by ModelElement.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refinement must happen before the identity checks, otherwise no branch matches and the
        // call falls through to super.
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
        else if( property == PROP_IMAGE )
        {
            return getImage();
        }
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else
        {
            return super.read( property );
        }
    }
    
    /**
     * Generic setter for value properties; id takes only a String, while image and label accept
     * either a String or a Function.
     */
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        // The refined property is cast back to ValueProperty, so write relies on refine returning
        // a ValueProperty when given one.
        ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_ID )
        {
            setId( (String) value );
        }
        else if( p == PROP_IMAGE )
        {
            // Any non-String value, including null, goes to the Function overload; null then
            // becomes a null string and clears the image. A value of some other type fails the
            // cast with ClassCastException.
            if( ! ( value instanceof String ) )
            {
                setImage( (Function) value );
            }
            else
            {
                setImage( (String) value );
            }
        }
        else if( p == PROP_LABEL )
        {
            if( ! ( value instanceof String ) )
            {
                setLabel( (Function) value );
            }
            else
            {
                setLabel( (String) value );
            }
        }
        else
        {
            // Properties not declared on this type are passed to ModelElement with the refined
            // instance.
            super.write( p, value );
        }
    }
    
}
