/*
 * Backs an if/else directive definition with lazily created property holders, all read from and
 * written through the element's Resource bindings. A getter creates its holder on first use by
 * calling refresh(..., true), which lands in refreshProperty; later non-forced refreshes rebuild
 * or update only holders that already exist. The three string setters clean, compare and write a
 * value, then refresh so listeners hear of the change. read and write dispatch generic property
 * access to those same getters and setters. Every access to the cached fields is guarded by the
 * monitor of root(), so the whole element tree shares one lock.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphireIfElseDirectiveDef;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;

/**
 * Implements the directive as a ModelElement of type TYPE: twelve cached holders, one per
 * property, none built until first asked for or force-refreshed.
 */
public final class SapphireIfElseDirectiveDef

    extends ModelElement
    
    implements ISapphireIfElseDirectiveDef
    
{
    /**
     * Each holder field stays null until a forced refresh builds it; refreshProperty is the only
     * code that assigns these fields, so a null field means nothing has read that property yet.
     */
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionDef> actions;
    /**
     * Unlike the list and handle fields, this field and the other two plain values are replaced
     * with a new object on each refresh, unless the rebuilt value equals the old one.
     */
    private ReferenceValue<JavaTypeName,JavaType> conditionClass;
    private Value<String> conditionParameter;
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphirePartDef> elseContent;
    private ModelElementList<ISapphireHint> hints;
    private Value<String> id;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private ModelElementList<ISapphirePartDef> thenContent;
    
    /**
     * Used when the element is nested: parent and property record where it sits in the model
     * before the base constructor runs.
     */
    public SapphireIfElseDirectiveDef( final IModelParticle parent,
                                       final ModelProperty property,
                                       final Resource resource )
    {
        super( TYPE, parent, property, resource );
    }
    
    /**
     * Builds a root element with no parent or owning property, so root() for this element and its
     * descendants resolves here.
     */
    public SapphireIfElseDirectiveDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * The remaining list and handle getters repeat this pattern.
     */
    @Override
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // Checking and creating under the root monitor ensures two threads cannot both see null
        // and build two different lists for the same property.
        synchronized( root() )
        {
            if( this.actions == null )
            {
                // Forces creation: a non-forced refresh leaves a null list field null, so the
                // force flag is what makes the first call build it.
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
    @Override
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
    
    @Override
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
    
    @Override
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
    
    @Override
    public ReferenceValue<JavaTypeName,JavaType> getConditionClass()
    {
        synchronized( root() )
        {
            if( this.conditionClass == null )
            {
                refresh( PROP_CONDITION_CLASS, true );
            }
            
            return this.conditionClass;
        }
    }
    
    /**
     * Treats an empty string as unset, maps keywords, normalizes the text and writes only when the
     * result differs from what the binding already holds.
     */
    @Override
    public void setConditionClass( String value )
    {
        synchronized( root() )
        {
            // Folds "" into null so clearing the field and passing an empty string take the same
            // path; both end up compared against and written as null.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Turns keyword forms in the caller's text into stored form, the inverse of the
            // encodeKeywords step refreshProperty applies when reading.
            value = PROP_CONDITION_CLASS.decodeKeywords( value );
            
            // Normalized the same way refreshProperty normalizes the stored value, so equal inputs
            // compare equal below instead of causing a spurious write.
            value = service( PROP_CONDITION_CLASS, ValueNormalizationService.class ).normalize( value );
            
            // Forces the holder to exist and to reflect the binding's current text, so
            // conditionClass is non-null and up to date before the comparison.
            refresh( PROP_CONDITION_CLASS, true );
            
            // Skips the write when nothing changes. Example: if the stored text is "a.B" and the
            // caller passes "a.B", no write happens and no listener is notified.
            if( ! equal( this.conditionClass.getText( false ), value ) )
            {
                // The non-forced refresh after the write rebuilds the holder from the binding;
                // because the holder already exists, refreshProperty sees a changed value and
                // notifies listeners.
                resource().binding( PROP_CONDITION_CLASS ).write( value );
                refresh( PROP_CONDITION_CLASS, false );
            }
        }
    }
    
    /**
     * A null type name stays null; any other name is encoded by the property's
     * ValueSerializationService into text and routed through the string setter, so both overloads
     * share one write path.
     */
    @Override
    public void setConditionClass( final JavaTypeName value )
    {
        setConditionClass( value == null ? (String) null : service( PROP_CONDITION_CLASS, ValueSerializationService.class ).encode( value ) );
    }
    
    @Override
    public Value<String> getConditionParameter()
    {
        synchronized( root() )
        {
            if( this.conditionParameter == null )
            {
                refresh( PROP_CONDITION_PARAMETER, true );
            }
            
            return this.conditionParameter;
        }
    }
    
    /**
     * Same sequence as setConditionClass(String): blank to null, decode keywords, normalize, force
     * a fresh read, then write and refresh only when the text differs.
     */
    @Override
    public void setConditionParameter( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CONDITION_PARAMETER.decodeKeywords( value );
            
            value = service( PROP_CONDITION_PARAMETER, ValueNormalizationService.class ).normalize( value );
            
            // Needed before reading conditionParameter below; without it the field could still be
            // null on the first call.
            refresh( PROP_CONDITION_PARAMETER, true );
            
            // Example: the stored text is null and the caller passes "", which became null above,
            // so nothing is written.
            if( ! equal( this.conditionParameter.getText( false ), value ) )
            {
                resource().binding( PROP_CONDITION_PARAMETER ).write( value );
                refresh( PROP_CONDITION_PARAMETER, false );
            }
        }
    }
    
    @Override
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
    
    @Override
    public ModelElementList<ISapphirePartDef> getElseContent()
    {
        synchronized( root() )
        {
            if( this.elseContent == null )
            {
                refresh( PROP_ELSE_CONTENT, true );
            }
            
            return this.elseContent;
        }
    }
    
    @Override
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
    
    @Override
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
     * Follows the same clean, compare, write and refresh steps as the other string setters,
     * applied to the id binding.
     */
    @Override
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ID, true );
            
            // The comparison is against the freshly refreshed id, so a value changed in the
            // resource since the last read is noticed here.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    @Override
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
    
    @Override
    public ModelElementList<ISapphirePartDef> getThenContent()
    {
        synchronized( root() )
        {
            if( this.thenContent == null )
            {
                refresh( PROP_THEN_CONTENT, true );
            }
            
            return this.thenContent;
        }
    }
    
    /**
     * All four hint lookups are delegated to SapphirePartDefMethods under the root lock, so they
     * read the hints list while no other thread can refresh it.
     */
    @Override
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }

    @Override
    public String getHint( final String name,
                           final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    @Override
    public boolean getHint( final String name,
                            final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    @Override
    public int getHint( final String name,
                        final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Builds a holder on first forced refresh, or updates an existing one and notifies listeners
     * when its content or enablement changed.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Branches below use identity, so the refined property must be one of this class's
            // PROP_ constants for anything to happen; any other property matches no branch and is
            // ignored.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // A null list with force false is left alone, so a plain refresh never creates
                // lists nobody has asked for.
                if( this.actions == null )
                {
                    if( force )
                    {
                        // First creation: the list is bound to the resource's list binding, and
                        // enablement is computed, but no listeners are notified because nothing
                        // could have observed the old state.
                        this.actions = new ModelElementList( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list so that its result is ready for the
                    // notification check below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    
                    // The list's own refresh reports whether it already sent a notification; that
                    // flag decides whether this method must send one.
                    final boolean notified = this.actions.refresh();
                    
                    // Sends at most one event: when the list content changed it already notified,
                    // and a pure enablement change is reported here instead. Example: content
                    // unchanged and enablement flipped, so notified is false and changed() is
                    // true, and one event goes out.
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
            else if( property == PROP_CONDITION_CLASS )
            {
                // Value holders are rebuilt when they already exist or when forced; a non-forced
                // refresh of an unread value does nothing.
                if( this.conditionClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.conditionClass;
                    // Reads the raw text from the binding, then applies encodeKeywords and
                    // normalization, the mirror of decodeKeywords and normalize in the setter.
                    final String val = resource().binding( PROP_CONDITION_CLASS ).read();
                    this.conditionClass = new ReferenceValue( this, PROP_CONDITION_CLASS, service( PROP_CONDITION_CLASS, ValueNormalizationService.class ).normalize( PROP_CONDITION_CLASS.encodeKeywords( val ) ) );
                    // init runs before enablement is refreshed, so the new value is fully set up
                    // before any listener can be told about it.
                    this.conditionClass.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONDITION_CLASS );
                    
                    // With no old value this is the first creation, and, as with lists, no event
                    // is sent.
                    if( oldValue != null )
                    {
                        // Keeping the old object when the rebuilt one is equal preserves identity
                        // for code that holds the earlier value, and lets the identity test below
                        // detect "no change".
                        if( this.conditionClass.equals( oldValue ) )
                        {
                            this.conditionClass = oldValue;
                        }
                        
                        // Notifies when the value object was replaced (content differed) or when
                        // only enablement changed, but never twice.
                        if( this.conditionClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONDITION_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONDITION_PARAMETER )
            {
                // Same rebuild, reuse and notify logic as the condition class branch, with a plain
                // Value instead of a ReferenceValue.
                if( this.conditionParameter != null || force )
                {
                    final Value<String> oldValue = this.conditionParameter;
                    final String val = resource().binding( PROP_CONDITION_PARAMETER ).read();
                    this.conditionParameter = new Value( this, PROP_CONDITION_PARAMETER, service( PROP_CONDITION_PARAMETER, ValueNormalizationService.class ).normalize( PROP_CONDITION_PARAMETER.encodeKeywords( val ) ) );
                    this.conditionParameter.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONDITION_PARAMETER );
                    
                    if( oldValue != null )
                    {
                        if( this.conditionParameter.equals( oldValue ) )
                        {
                            this.conditionParameter = oldValue;
                        }
                        
                        if( this.conditionParameter != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONDITION_PARAMETER, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                // The documentation handle follows the list pattern, except that its init takes no
                // binding argument.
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
                    
                    // As with lists, the handle's refresh reports whether it already notified, and
                    // enablement alone triggers an event only if it did not.
                    final boolean notified = this.documentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ELSE_CONTENT )
            {
                if( this.elseContent == null )
                {
                    if( force )
                    {
                        this.elseContent = new ModelElementList( this, PROP_ELSE_CONTENT );
                        final ListBindingImpl binding = resource().binding( PROP_ELSE_CONTENT );
                        this.elseContent.init( binding );
                        refreshPropertyEnablement( PROP_ELSE_CONTENT );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ELSE_CONTENT );
                    
                    final boolean notified = this.elseContent.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ELSE_CONTENT, enablementRefreshResult );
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
                    
                    final boolean notified = this.hints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id follows the value pattern: rebuild from the binding, keep the old object when
                // equal, and notify only on a real change after the first creation.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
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
            else if( property == PROP_THEN_CONTENT )
            {
                if( this.thenContent == null )
                {
                    if( force )
                    {
                        this.thenContent = new ModelElementList( this, PROP_THEN_CONTENT );
                        final ListBindingImpl binding = resource().binding( PROP_THEN_CONTENT );
                        this.thenContent.init( binding );
                        refreshPropertyEnablement( PROP_THEN_CONTENT );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_THEN_CONTENT );
                    
                    final boolean notified = this.thenContent.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_THEN_CONTENT, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    /**
     * Returns the value for the specified property.
     *
     * @param property the property definition
     * @return the property value
     */
    
    @Override
    public Object read( ModelProperty property )
    {
        // Refined first so the identity checks match this class's constants; unknown properties go
        // to the superclass.
        property = property.refine( this );
        
        if( property == PROP_ACTIONS )
        {
            // Goes through the public getter, so reading a property generically also lazily
            // creates its holder and takes the root lock.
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
        else if( property == PROP_CONDITION_CLASS )
        {
            return getConditionClass();
        }
        else if( property == PROP_CONDITION_PARAMETER )
        {
            return getConditionParameter();
        }
        else if( property == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        else if( property == PROP_ELSE_CONTENT )
        {
            return getElseContent();
        }
        else if( property == PROP_HINTS )
        {
            return getHints();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( property == PROP_THEN_CONTENT )
        {
            return getThenContent();
        }
        else
        {
            return super.read( property );
        }
    }
    
    /**
     * Sets the value for the specified property.
     *
     * @param property the property definition
     * @param value the property value
     */
    
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        // The cast assumes refine returns a ValueProperty for a ValueProperty argument; list
        // properties never reach this method since its parameter type is ValueProperty.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONDITION_CLASS )
        {
            // Any non-String value, null included, goes to the JavaTypeName overload. Example:
            // write(PROP_CONDITION_CLASS, null) fails instanceof String, calls
            // setConditionClass((JavaTypeName) null), which forwards a null string and clears the
            // value.
            if( ! ( value instanceof String ) )
            {
                setConditionClass( (JavaTypeName) value );
            }
            else
            {
                setConditionClass( (String) value );
            }
        }
        else if( property == PROP_CONDITION_PARAMETER )
        {
            // The value is cast to String, so a value of another type fails here with
            // ClassCastException before any state changes.
            setConditionParameter( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            // Properties this class does not own, including any that refine to a different object,
            // are handled by ModelElement.
            super.write( property, value );
        }
    }
}
