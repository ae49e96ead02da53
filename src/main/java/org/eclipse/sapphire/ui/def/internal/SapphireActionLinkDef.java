/*
 * Holds an action link definition as a model element whose twelve properties live in fields that
 * stay null until first asked for. Each getter takes the lock on root(), and if its field is null
 * it calls refresh with true; refreshProperty is the only shown code that assigns these fields,
 * building lists and the handle over the resource's bindings and value wrappers from text read
 * through a binding. Setters clean and normalize incoming text, compare it with the stored text,
 * write through the resource binding only on a difference, then refresh with false so listeners
 * hear of the change. read and write route generic property access to the typed getters and
 * setters and hand unknown properties to the superclass.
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
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireActionLinkDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;

public final class SapphireActionLinkDef

    extends ModelElement
    
    implements ISapphireActionLinkDef
    
{
    /**
     * Child-list fields (here and the other ModelElementList fields) are created once by
     * refreshProperty and then kept; later refreshes update the same list object instead of
     * replacing it.
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    /**
     * Value fields, unlike the lists, are rebuilt from the binding on every refresh, and
     * refreshProperty swaps a new instance in only when the read text differs from the old one.
     */
    private Value<String> actionHandlerId;
    private Value<String> actionId;
    /**
     * Single child handle; like the lists it is created once, and later refreshes go through its
     * own refresh call.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    private Value<String> id;
    private Value<String> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private Value<Boolean> showImage;

    /**
     * Builds an element nested under a parent through the given parent property, so root()
     * resolves above this element and the lock is shared with the rest of that tree.
     */
    public SapphireActionLinkDef(final IModelParticle parent,
                                  final ModelProperty parentProperty,
                                  final Resource resource)
    {
        super(TYPE, parent, parentProperty, resource);
    }
    
    /**
     * Builds a top-level element with no parent and no parent property, reading and writing
     * through the given resource.
     */
    public SapphireActionLinkDef(final Resource resource)
    {
        super(TYPE, null, null, resource);
    }
       
    /**
     * Every getter follows this shape: under the root lock, a null field triggers refresh with
     * forceRefresh set to true, which makes refreshProperty create and bind the list; later calls
     * return the same list object.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
        synchronized(root())
        {
            if (this.actions == null)
            {
                refresh(PROP_ACTIONS, true);
            }
            
            return this.actions;
        }
    }
    
    public ModelElementList<ISapphireActionHandlerDef> getActionHandlers()
    {
        synchronized(root())
        {
            if (this.actionHandlers == null)
            {
                refresh(PROP_ACTION_HANDLERS, true);
            }
            
            return this.actionHandlers;
        }
    }
    
    public ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories()
    {
        synchronized(root())
        {
            if (this.actionHandlerFactories == null)
            {
                refresh(PROP_ACTION_HANDLER_FACTORIES, true);
            }
            
            return this.actionHandlerFactories;
        }
    }
    
    public ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters()
    {
        synchronized(root())
        {
            if (this.actionHandlerFilters == null)
            {
                refresh(PROP_ACTION_HANDLER_FILTERS, true);
            }
            
            return this.actionHandlerFilters;
        }
    }
    
    public Value<String> getActionHandlerId()
    {
        synchronized(root())
        {
            if (this.actionHandlerId == null)
            {
                refresh(PROP_ACTION_HANDLER_ID, true);
            }
            
            return this.actionHandlerId;
        }
    }
    
    /**
     * Setter pipeline shared by all string-valued properties. An empty string is turned into null
     * so that "" and an absent value are treated alike. Keywords are then decoded and the result
     * normalized. A forced refresh comes before the comparison because the field may still be
     * null. A write happens only if the stored text differs. For example, calling with "abc" twice
     * writes once; the second call finds equal text and changes nothing.
     */
    public void setActionHandlerId(String value)
    {
        synchronized(root())
        {
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            // decodeKeywords comes first here, while refreshProperty calls encodeKeywords on text
            // read from the binding, so the two paths are inverses around stored text.
            value = PROP_ACTION_HANDLER_ID.decodeKeywords(value);
            value = service(PROP_ACTION_HANDLER_ID, ValueNormalizationService.class).normalize(value);
            
            // The field must be non-null before getText(false) is called below, so the refresh is
            // forced even if the value was never read.
            refresh(PROP_ACTION_HANDLER_ID, true);
            
            if (! equal(this.actionHandlerId.getText(false), value))
            {
                // Only after the binding has the new text does the non-forced refresh re-read it,
                // swap in a new Value and notify listeners.
                resource().binding(PROP_ACTION_HANDLER_ID).write(value);
                refresh(PROP_ACTION_HANDLER_ID, false);
            }
        }
    }
    
    public Value<String> getActionId()
    {
        synchronized(root())
        {
            if (this.actionId == null)
            {
                refresh(PROP_ACTION_ID, true);
            }
            
            return this.actionId;
        }
    }
    
    /**
     * Same clean, normalize, compare and write sequence as setActionHandlerId, applied to the
     * action id.
     */
    public void setActionId(String value)
    {
        synchronized(root())
        {
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_ACTION_ID.decodeKeywords(value);
            value = service(PROP_ACTION_ID, ValueNormalizationService.class).normalize(value);
            
            // Forced so that the actionId field exists before its text is compared.
            refresh(PROP_ACTION_ID, true);
            
            if (! equal(this.actionId.getText(false), value))
            {
                resource().binding(PROP_ACTION_ID).write(value);
                refresh(PROP_ACTION_ID, false);
            }
        }
    }
    
    /**
     * The handle is created lazily like the lists; refreshProperty initialises it without passing
     * a binding.
     */
    public ModelElementHandle<ISapphireDocumentation> getDocumentation()
    {
        synchronized(root())
        {
            if (this.documentation == null)
            {
                refresh(PROP_DOCUMENTATION, true);
            }
            
            return this.documentation;
        }
    }
    
    /**
     * Lazily creates the hints list; the getHint overloads below read hints through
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
    
    public Value<String> getId()
    {
        synchronized(root())
        {
            if (this.id == null)
            {
                refresh(PROP_ID, true);
            }
            
            return this.id;
        }
    }
    
    /**
     * Same sequence as the other string setters. Clearing the id with "" or null clears the stored
     * text, and if nothing is stored the call writes nothing.
     */
    public void setId(String value)
    {
        synchronized(root())
        {
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords(value);
            value = service(PROP_ID, ValueNormalizationService.class).normalize(value);
            
            // Forced refresh guarantees this.id is non-null before getText(false) is called on it.
            refresh(PROP_ID, true);
            
            if (! equal(this.id.getText(false), value))
            {
                resource().binding(PROP_ID).write(value);
                refresh(PROP_ID, false);
            }
        }
    }
    
    public Value<String> getLabel()
    {
        synchronized(root())
        {
            if (this.label == null)
            {
                refresh(PROP_LABEL, true);
            }
            
            return this.label;
        }
    }
    
    /**
     * Same sequence for the label. A label that normalizes to text equal to the stored one causes
     * no write and no event.
     */
    public void setLabel(String value)
    {
        synchronized(root())
        {
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_LABEL.decodeKeywords(value);
            value = service(PROP_LABEL, ValueNormalizationService.class).normalize(value);
            
            // Forced refresh so the label field can be compared even on the first call.
            refresh(PROP_LABEL, true);
            
            if (! equal(this.label.getText(false), value))
            {
                resource().binding(PROP_LABEL).write(value);
                refresh(PROP_LABEL, false);
            }
        }
    }
    
    /**
     * Lazily creates the part-listener definition list over its resource binding.
     */
    public ModelElementList<ISapphirePartListenerDef> getListeners()
    {
        synchronized(root())
        {
            if (this.listeners == null)
            {
                refresh(PROP_LISTENERS, true);
            }
            
            return this.listeners;
        }
    }
    
    /**
     * The value is typed Boolean, but it is stored and compared as text; the conversion to Boolean
     * is left to the Value object.
     */
    public Value<Boolean> getShowImage()
    {
        synchronized(root())
        {
            if (this.showImage == null)
            {
                refresh(PROP_SHOW_IMAGE, true);
            }
            
            return this.showImage;
        }
    }
    
    /**
     * Text form of the setter. The string is stored after keyword decoding and normalization, so
     * it must already be in serialized form; the Boolean overload below produces that form.
     */
    public void setShowImage(String value)
    {
        synchronized(root())
        {
            if (value != null && value.equals(""))
            {
                value = null;
            }
            
            value = PROP_SHOW_IMAGE.decodeKeywords(value);
            value = service(PROP_SHOW_IMAGE, ValueNormalizationService.class).normalize(value);
            
            refresh(PROP_SHOW_IMAGE, true);
            
            if (! equal(this.showImage.getText(false), value))
            {
                resource().binding(PROP_SHOW_IMAGE).write(value);
                refresh(PROP_SHOW_IMAGE, false);
            }
        }
    }
    
    /**
     * Turns the Boolean into text with the property's serialization service. Null skips encoding
     * and passes null, which the text setter treats like an empty string and so clears the stored
     * value.
     */
    public void setShowImage(final Boolean value)
    {
        setShowImage(value != null ? service(PROP_SHOW_IMAGE, ValueSerializationService.class).encode(value) : null);
    }
    
    /**
     * The getHint overloads take the root lock so the hints list cannot change while
     * SapphirePartDefMethods searches it, and they return its answer unchanged.
     */
    public String getHint(final String name)
    {
        synchronized(root())
        {
            return SapphirePartDefMethods.getHint(this, name);
        }
    }

    /**
     * Same lookup; defaultValue is passed through with the name.
     */
    public String getHint(final String name, final String defaultValue)
    {
        synchronized(root())
        {
            return SapphirePartDefMethods.getHint(this, name, defaultValue);
        }
    }

    /**
     * Boolean form of the lookup with a fallback for a missing hint.
     */
    public boolean getHint(final String name, final boolean defaultValue)
    {
        synchronized(root())
        {
            return SapphirePartDefMethods.getHint(this, name, defaultValue);
        }
    }

    /**
     * Integer form of the lookup with a fallback for a missing hint.
     */
    public int getHint(final String name, final int defaultValue)
    {
        synchronized(root())
        {
            return SapphirePartDefMethods.getHint(this, name, defaultValue);
        }
    }

    /**
     * Central refresh dispatcher for the properties named here. forceRefresh only matters while a
     * field is still null: false then leaves it null, since nothing has read it; true creates it.
     * Once a field exists, every refresh updates it and may notify listeners.
     */
    @Override
    protected void refreshProperty(ModelProperty property,
                                   final boolean forceRefresh)
    {
        synchronized(root())
        {
            // The property is refined for this element first, because the branches below compare
            // it by identity (==) against the PROP_ constants.
            property = property.refine(this);
            
            if (property == PROP_ACTIONS)
            {
                // First creation of the list: it is built, bound to the resource's list binding
                // and has its enablement computed, and listeners are not notified because no one
                // has seen an earlier state.
                if (this.actions == null)
                {
                    if (forceRefresh)
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>(this, PROP_ACTIONS);
                        
                        final ListBindingImpl binding = resource().binding(PROP_ACTIONS);
                        
                        this.actions.init(binding);
                        
                        refreshPropertyEnablement(PROP_ACTIONS);
                    }
                }
                else
                {
                    // Enablement is recomputed before the list refresh. The list's refresh returns
                    // true when it has already notified, so a separate enablement event is sent
                    // only when it did not and enablement changed; this avoids two events for one
                    // refresh.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTIONS);

                    final boolean notified = this.actions.refresh();
                    
                    if (! notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_ACTIONS, enablementRefreshResult);
                    }
                }
            }
            else if (property == PROP_ACTION_HANDLERS)
            {
                // Same create-or-refresh rule as the actions list, for action handler definitions.
                if (this.actionHandlers == null)
                {
                    if (forceRefresh)
                    {
                        this.actionHandlers = new ModelElementList<ISapphireActionHandlerDef>(this, PROP_ACTION_HANDLERS);
                        
                        final ListBindingImpl binding = resource().binding(PROP_ACTION_HANDLERS);
                        
                        this.actionHandlers.init(binding);
                        
                        refreshPropertyEnablement(PROP_ACTION_HANDLERS);
                    }
                }
                else
                {
                    // Enablement first, then the list refresh; an extra event is sent only if the
                    // list stayed silent and enablement changed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_HANDLERS);

                    final boolean notified = this.actionHandlers.refresh();
                    
                    if (! notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_ACTION_HANDLERS, enablementRefreshResult);
                    }
                }
            }
            else if (property == PROP_ACTION_HANDLER_FACTORIES)
            {
                // Same create-or-refresh rule, for action handler factory definitions.
                if (this.actionHandlerFactories == null)
                {
                    if (forceRefresh)
                    {
                        this.actionHandlerFactories = new ModelElementList<ISapphireActionHandlerFactoryDef>(this, PROP_ACTION_HANDLER_FACTORIES);
                        
                        final ListBindingImpl binding = resource().binding(PROP_ACTION_HANDLER_FACTORIES);
                        
                        this.actionHandlerFactories.init(binding);
                        
                        refreshPropertyEnablement(PROP_ACTION_HANDLER_FACTORIES);
                    }
                }
                else
                {
                    // An enablement change is reported only if the list refresh sent no
                    // notification itself.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_HANDLER_FACTORIES);

                    final boolean notified = this.actionHandlerFactories.refresh();
                    
                    if (! notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult);
                    }
                }
            }
            else if (property == PROP_ACTION_HANDLER_FILTERS)
            {
                // Same create-or-refresh rule, for action handler filter definitions.
                if (this.actionHandlerFilters == null)
                {
                    if (forceRefresh)
                    {
                        this.actionHandlerFilters = new ModelElementList<ISapphireActionHandlerFilterDef>(this, PROP_ACTION_HANDLER_FILTERS);
                        
                        final ListBindingImpl binding = resource().binding(PROP_ACTION_HANDLER_FILTERS);
                        
                        this.actionHandlerFilters.init(binding);
                        
                        refreshPropertyEnablement(PROP_ACTION_HANDLER_FILTERS);
                    }
                }
                else
                {
                    // An enablement change is reported only if the list refresh sent no
                    // notification itself.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_HANDLER_FILTERS);

                    final boolean notified = this.actionHandlerFilters.refresh();
                    
                    if (! notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult);
                    }
                }
            }
            else if (property == PROP_ACTION_HANDLER_ID)
            {
                // Value properties are rebuilt whenever they already exist or the refresh is
                // forced; the raw text is read again from the binding each time.
                if (this.actionHandlerId != null || forceRefresh)
                {
                    final Value<String> oldValue = this.actionHandlerId;
                    
                    final String val = resource().binding(PROP_ACTION_HANDLER_ID).read();
                    
                    // Stored text has keywords encoded and is then normalized, the mirror of the
                    // setter, which decodes before normalizing.
                    this.actionHandlerId 
                        = new Value<String>(this, PROP_ACTION_HANDLER_ID, service(PROP_ACTION_HANDLER_ID, ValueNormalizationService.class).normalize(PROP_ACTION_HANDLER_ID.encodeKeywords(val)));
                    
                    this.actionHandlerId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_HANDLER_ID);
                    
                    // A null old value means this is first creation, so no event is fired.
                    if (oldValue != null)
                    {
                        // If the new Value equals the old one, the old instance is put back, so
                        // the identity test below is true only when the content really changed.
                        if (this.actionHandlerId.equals(oldValue))
                        {
                            this.actionHandlerId = oldValue;
                        }
                        
                        // Fires on a content change or an enablement change. For example, a
                        // re-read that yields the same text but a changed enablement still sends
                        // one event.
                        if (this.actionHandlerId != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_ACTION_HANDLER_ID, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_ACTION_ID)
            {
                // Same rebuild, compare and notify sequence for the action id.
                if (this.actionId != null || forceRefresh)
                {
                    final Value<String> oldValue = this.actionId;
                    
                    final String val = resource().binding(PROP_ACTION_ID).read();
                    
                    this.actionId 
                        = new Value<String>(this, PROP_ACTION_ID, service(PROP_ACTION_ID, ValueNormalizationService.class).normalize(PROP_ACTION_ID.encodeKeywords(val)));
                    
                    this.actionId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_ID);
                    
                    if (oldValue != null)
                    {
                        // Restoring the old instance on equality keeps outside references to the
                        // old Value valid and lets the identity check detect real changes.
                        if (this.actionId.equals(oldValue))
                        {
                            this.actionId = oldValue;
                        }
                        
                        if (this.actionId != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_ACTION_ID, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_DOCUMENTATION)
            {
                // The documentation handle is created and initialised only on a forced refresh,
                // and its enablement is set without an event.
                if (this.documentation == null)
                {
                    if (forceRefresh)
                    {
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>(this, PROP_DOCUMENTATION);
                        this.documentation.init();
                        refreshPropertyEnablement(PROP_DOCUMENTATION);
                    }
                }
                else
                {
                    // Same rule as the lists: an enablement-only change is reported when the
                    // handle's own refresh did not already notify.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DOCUMENTATION);
                    
                    final boolean notified = this.documentation.refresh();
                    
                    if (! notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_DOCUMENTATION, enablementRefreshResult);
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Same create-or-refresh rule, for the hints list.
                if( this.hints == null )
                {
                    if( forceRefresh )
                    {
                        this.hints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );

                        final ListBindingImpl binding = resource().binding( PROP_HINTS );

                        this.hints.init( binding );

                        refreshPropertyEnablement( PROP_HINTS );
                    }
                }
                else
                {
                    // An event is sent only for an enablement change that the list refresh did not
                    // already cover.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );

                    final boolean notified = this.hints.refresh();

                    if( !notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if (property == PROP_ID)
            {
                // Same rebuild, compare and notify sequence for the id value.
                if (this.id != null || forceRefresh)
                {
                    final Value<String> oldValue = this.id;
                    
                    final String val = resource().binding(PROP_ID).read();
                    
                    this.id 
                        = new Value<String>(this, PROP_ID, service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
                    
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                    
                    if (oldValue != null)
                    {
                        // An equal re-read keeps the previous Value instance, so an unchanged id
                        // sends no event unless enablement moved.
                        if (this.id.equals(oldValue))
                        {
                            this.id = oldValue;
                        }
                        
                        if (this.id != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_LABEL)
            {
                // Same rebuild, compare and notify sequence for the label.
                if (this.label != null || forceRefresh)
                {
                    final Value<String> oldValue = this.label;
                    
                    final String val = resource().binding(PROP_LABEL).read();
                    
                    this.label 
                        = new Value<String>(this, PROP_LABEL, service(PROP_LABEL, ValueNormalizationService.class).normalize(PROP_LABEL.encodeKeywords(val)));
                    
                    this.label.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LABEL);
                    
                    if (oldValue != null)
                    {
                        // The previous label instance is kept when its content is unchanged.
                        if (this.label.equals(oldValue))
                        {
                            this.label = oldValue;
                        }
                        
                        if (this.label != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_LABEL, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_LISTENERS)
            {
                // Same create-or-refresh rule, for the part-listener definitions.
                if (this.listeners == null)
                {
                    if (forceRefresh)
                    {
                        this.listeners = new ModelElementList<ISapphirePartListenerDef>(this, PROP_LISTENERS);
                        
                        final ListBindingImpl binding = resource().binding(PROP_LISTENERS);
                        
                        this.listeners.init(binding);
                        
                        refreshPropertyEnablement(PROP_LISTENERS);
                    }
                }
                else
                {
                    // Enablement is recomputed before the list refresh; an event is sent only when
                    // the list refresh did not notify.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LISTENERS);
                    
                    final boolean notified = this.listeners.refresh();
                    
                    if (! notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_LISTENERS, enablementRefreshResult);
                    }
                }
            }
            else if (property == PROP_SHOW_IMAGE)
            {
                // Boolean value refresh: the text is read and normalized like the string
                // properties, and the Value is typed Boolean.
                if (this.showImage != null || forceRefresh)
                {
                    final Value<Boolean> oldValue = this.showImage;
                    
                    final String val = resource().binding(PROP_SHOW_IMAGE).read();
                    
                    this.showImage 
                        = new Value<Boolean>(this, PROP_SHOW_IMAGE, service(PROP_SHOW_IMAGE, ValueNormalizationService.class).normalize(PROP_SHOW_IMAGE.encodeKeywords(val)));
                    
                    this.showImage.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SHOW_IMAGE);
                    
                    if (oldValue != null)
                    {
                        // Restoring the old instance on equality means a re-read of the same text
                        // counts as unchanged.
                        if (this.showImage.equals(oldValue))
                        {
                            this.showImage = oldValue;
                        }
                        
                        if (this.showImage != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_SHOW_IMAGE, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }

    /**
     * Generic read access. Each known property goes to its getter, so reading through this path
     * also triggers lazy creation and takes the root lock; other properties go to the superclass.
     */
    @Override
    public Object read(ModelProperty property)
    {
        // Refined so the identity comparisons below match the constants this class uses.
        property = property.refine(this);
        
        if (property == PROP_ACTIONS)
        {
            return getActions();
        }
        else if (property == PROP_ACTION_HANDLERS)
        {
            return getActionHandlers();
        }
        else if (property == PROP_ACTION_HANDLER_FACTORIES)
        {
            return getActionHandlerFactories();
        }
        else if (property == PROP_ACTION_HANDLER_FILTERS)
        {
            return getActionHandlerFilters();
        }
        else if (property == PROP_ACTION_HANDLER_ID)
        {
            return getActionHandlerId();
        }
        else if (property == PROP_ACTION_ID)
        {
            return getActionId();
        }
        else if (property == PROP_DOCUMENTATION)
        {
            return getDocumentation();
        }
        else if( property == PROP_HINTS )
        {
            return getHints();
        }
        else if (property == PROP_ID)
        {
            return getId();
        }
        else if (property == PROP_LABEL)
        {
            return getLabel();
        }
        else if (property == PROP_LISTENERS)
        {
            return getListeners();
        }
        else if (property == PROP_SHOW_IMAGE)
        {
            return getShowImage();
        }
        else
        {
            return super.read(property);
        }
    }
    
    /**
     * Generic write access for value properties only. The value is cast to String for the text
     * properties, so passing another type there raises a ClassCastException.
     */
    @Override
    public void write(ValueProperty property, final Object value)
    {
        // Refined before the identity comparisons, as in read and refreshProperty.
        property = (ValueProperty) property.refine(this);
        
        if (property == PROP_ACTION_HANDLER_ID)
        {
            setActionHandlerId((String) value);
        }
        else if (property == PROP_ACTION_ID)
        {
            setActionId((String) value);
        }
        else if (property == PROP_ID)
        {
            setId((String) value);
        }
        else if (property == PROP_LABEL)
        {
            setLabel((String) value);
        }
        else if (property == PROP_SHOW_IMAGE)
        {
            // showImage accepts either form. Anything that is not a String, null included, is cast
            // to Boolean; for example, null reaches setShowImage((Boolean) null), which passes
            // null on and clears the stored value.
            if (! (value instanceof String))
            {
                setShowImage((Boolean) value);
            }
            else
            {
                setShowImage((String) value);
            }
        }
        else
        {
            // Properties not named here, such as those of a superclass, are left to the
            // superclass's write.
            super.write(property, value);
        }
    }
    
}
