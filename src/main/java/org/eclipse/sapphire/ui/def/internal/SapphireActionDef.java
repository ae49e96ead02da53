/*
 * Exposes an action definition as a model element with seven single-value properties (condition
 * class, description, group, id, key binding, label, type) and four list properties (contexts,
 * hints, images, location hints). Each property is cached in a field that stays null until a
 * getter asks for it; the getter then forces a refresh, and refreshProperty builds the wrapper
 * from the resource binding. Setters turn the incoming text into its stored form, compare it with
 * the cached text, and write to the binding only when it differs, then refresh again so listeners
 * learn of the change. The generic read and write methods send property-keyed access to these
 * typed accessors. All cached fields are read and replaced while holding the lock on root(), so
 * the getters, setters and refreshes of one model tree never interleave.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.ISapphireActionContext;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionImage;
import org.eclipse.sapphire.ui.def.ISapphireActionLocationHint;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.SapphireActionType;
import org.eclipse.sapphire.ui.def.SapphireKeySequence;

/**
 * Every cached field below is assigned only inside refreshProperty, so any code that reads a field
 * directly must first make sure a forced refresh has run.
 */
public final class SapphireActionDef

    extends ModelElement
    implements ISapphireActionDef
    
{
    /**
     * Null means the property has not been read yet; after the first forced refresh it always
     * holds a wrapper, which may be replaced on later refreshes.
     */
    private ReferenceValue<JavaTypeName,JavaType> conditionClass;
    /**
     * List fields differ from value fields: once created, the same list object is kept and
     * refreshed in place, never replaced.
     */
    private ModelElementList<ISapphireActionContext> contexts;
    private Value<String> description;
    private Value<String> group;
    private ModelElementList<ISapphireHint> hints;
    private Value<String> id;
    private ModelElementList<ISapphireActionImage> images;
    private Value<SapphireKeySequence> keyBinding;
    private Value<Function> label;
    private ModelElementList<ISapphireActionLocationHint> locationHints;
    private Value<SapphireActionType> type;
    
    /**
     * Builds an element nested under a parent particle and the parent property that holds it.
     */
    public SapphireActionDef( final IModelParticle parent,
                              final ModelProperty parentProperty,
                              final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a root element: with no parent and no parent property, the resource alone ties it to
     * storage.
     */
    public SapphireActionDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazily builds the wrapper on first call by forcing a refresh. Later calls return the cached
     * instance, which refreshProperty may have swapped for a new one after a value change.
     */
    public ReferenceValue<JavaTypeName,JavaType> getConditionClass()
    {
        synchronized( root() )
        {
            if( this.conditionClass == null )
            {
                // Force is needed here because refreshProperty ignores a non-forced refresh while
                // the field is still null.
                refresh( PROP_CONDITION_CLASS, true );
            }
            
            return this.conditionClass;
        }
    }
    
    /**
     * Stores a condition class given as text. The text is decoded and normalized, compared with
     * what is stored, and written only if it differs, so setting the current value again causes no
     * write and no change event from this path.
     */
    public void setConditionClass( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated like null, so setConditionClass("") and
            // setConditionClass(null) both clear the property.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keyword decoding runs before normalization; refreshProperty applies the reverse
            // steps, encodeKeywords and then normalize, when it reads the value back.
            value = PROP_CONDITION_CLASS.decodeKeywords( value );
            
            value = service( PROP_CONDITION_CLASS, ValueNormalizationService.class ).normalize( value );
            
            // Forcing the refresh makes sure the field is non-null before getText is called on it
            // on the next line, even if the property was never read.
            refresh( PROP_CONDITION_CLASS, true );
            
            if( ! equal( this.conditionClass.getText( false ), value ) )
            {
                // The binding receives the decoded, normalized text, not the caller's raw string.
                resource().binding( PROP_CONDITION_CLASS ).write( value );
                // A non-forced refresh is enough here because the field is already set; it
                // rebuilds the wrapper from the new stored text and fires the change notification.
                refresh( PROP_CONDITION_CLASS, false );
            }
        }
    }
    
    /**
     * Typed overload: the value is encoded to text by the property's serialization service. Null
     * is passed on unchanged, so the String setter clears the property.
     */
    public void setConditionClass( final JavaTypeName value )
    {
        setConditionClass( value != null ? service( PROP_CONDITION_CLASS, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * There is no setter for contexts; callers change the returned list itself, which stays bound
     * to the resource.
     */
    public ModelElementList<ISapphireActionContext> getContexts()
    {
        synchronized( root() )
        {
            if( this.contexts == null )
            {
                refresh( PROP_CONTEXTS, true );
            }
            
            return this.contexts;
        }
    }
    
    /**
     * Same lazy pattern as getConditionClass, producing a plain string value wrapper.
     */
    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }
    
    /**
     * Same pipeline as setConditionClass: empty string becomes null, then decode, normalize,
     * compare, write, and refresh without force.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // Without this forced refresh, a first call before any read would dereference a null
            // description field below.
            refresh( PROP_DESCRIPTION, true );
            
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Returns the cached group wrapper, building it on first access.
     */
    public Value<String> getGroup()
    {
        synchronized( root() )
        {
            if( this.group == null )
            {
                refresh( PROP_GROUP, true );
            }
            
            return this.group;
        }
    }
    
    /**
     * Same compare-then-write pipeline; writing the stored group text again leaves the binding
     * untouched.
     */
    public void setGroup( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_GROUP.decodeKeywords( value );
            
            value = service( PROP_GROUP, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_GROUP, true );
            
            if( ! equal( this.group.getText( false ), value ) )
            {
                resource().binding( PROP_GROUP ).write( value );
                refresh( PROP_GROUP, false );
            }
        }
    }
    
    /**
     * Hints are list-valued, so like contexts they are edited through the returned list rather
     * than through a setter.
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
     * Returns the cached id wrapper, building it on first access.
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
     * Same pipeline as the other string setters; an empty id is stored as null, not as an empty
     * string.
     */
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
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Returns the image list, creating and binding it on first access.
     */
    public ModelElementList<ISapphireActionImage> getImages()
    {
        synchronized( root() )
        {
            if( this.images == null )
            {
                refresh( PROP_IMAGES, true );
            }
            
            return this.images;
        }
    }
    
    /**
     * Holds a key sequence value; the wrapper is built from the stored text by refreshProperty.
     */
    public Value<SapphireKeySequence> getKeyBinding()
    {
        synchronized( root() )
        {
            if( this.keyBinding == null )
            {
                refresh( PROP_KEY_BINDING, true );
            }
            
            return this.keyBinding;
        }
    }
    
    /**
     * Text form of the key binding setter. The text is only decoded and normalized here, and any
     * parsing into a key sequence happens inside the Value wrapper.
     */
    public void setKeyBinding( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_KEY_BINDING.decodeKeywords( value );
            
            value = service( PROP_KEY_BINDING, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_KEY_BINDING, true );
            
            if( ! equal( this.keyBinding.getText( false ), value ) )
            {
                resource().binding( PROP_KEY_BINDING ).write( value );
                refresh( PROP_KEY_BINDING, false );
            }
        }
    }
    
    /**
     * Encodes the key sequence to text with the serialization service and passes it to the String
     * setter; null clears the binding.
     */
    public void setKeyBinding( final SapphireKeySequence value )
    {
        setKeyBinding( value != null ? service( PROP_KEY_BINDING, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * The label is typed as a Function, so the stored text is kept as an expression value rather
     * than a literal string.
     */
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
     * Same compare-then-write pipeline as the other value setters, applied to the label text.
     */
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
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
     * Encodes the Function to text and delegates to the String setter; null clears the label.
     */
    public void setLabel( final Function value )
    {
        setLabel( value != null ? service( PROP_LABEL, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the location hint list, creating and binding it on first access.
     */
    public ModelElementList<ISapphireActionLocationHint> getLocationHints()
    {
        synchronized( root() )
        {
            if( this.locationHints == null )
            {
                refresh( PROP_LOCATION_HINTS, true );
            }
            
            return this.locationHints;
        }
    }
    
    /**
     * Returns the cached action type wrapper, building it on first access.
     */
    public Value<SapphireActionType> getType()
    {
        synchronized( root() )
        {
            if( this.type == null )
            {
                refresh( PROP_TYPE, true );
            }
            
            return this.type;
        }
    }
    
    /**
     * Same pipeline; the type text is stored as given after normalization, and conversion to the
     * enum is left to the wrapper.
     */
    public void setType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_TYPE.decodeKeywords( value );
            
            value = service( PROP_TYPE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_TYPE, true );
            
            if( ! equal( this.type.getText( false ), value ) )
            {
                resource().binding( PROP_TYPE ).write( value );
                refresh( PROP_TYPE, false );
            }
        }
    }
    
    /**
     * Encodes the enum constant to text through the serialization service; null clears the type.
     */
    public void setType( final SapphireActionType value )
    {
        setType( value != null ? service( PROP_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Rebuilds one property's cached state from the resource. For value properties, an unread
     * property (field still null) is rebuilt only when force is true, so outside refreshes never
     * build wrappers nobody asked for. Listeners are notified only when an existing wrapper
     * changes or the property's enablement changes.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Refining first matters because every branch below compares by identity (==) against
            // the PROP_ constants; an unrefined property would match no branch and nothing would
            // happen.
            property = property.refine( this );
            
            if( property == PROP_CONDITION_CLASS )
            {
                if( this.conditionClass != null || force )
                {
                    // The previous wrapper is kept so it can be restored if the rebuilt one turns
                    // out equal.
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.conditionClass;
                    final String val = resource().binding( PROP_CONDITION_CLASS ).read();
                    // Reads the raw stored text, then applies encodeKeywords and normalize, which
                    // reverses the decode step the setter used.
                    this.conditionClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_CONDITION_CLASS, service( PROP_CONDITION_CLASS, ValueNormalizationService.class ).normalize( PROP_CONDITION_CLASS.encodeKeywords( val ) ) );
                    // init runs right after construction and before enablement is refreshed or the
                    // equality check is made.
                    this.conditionClass.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONDITION_CLASS );
                    
                    // On the first build oldValue is null, so no notification is sent; only later
                    // rebuilds can notify.
                    if( oldValue != null )
                    {
                        // Keeping the old instance when the new one is equal preserves identity
                        // for holders of the earlier wrapper. For example, if the binding read "A"
                        // before and reads "A" now, the old wrapper is restored, and no event
                        // fires unless enablement changed.
                        if( this.conditionClass.equals( oldValue ) )
                        {
                            this.conditionClass = oldValue;
                        }
                        
                        // After the swap-back, a different instance means the value really
                        // changed; either that or an enablement change triggers exactly one
                        // notification carrying the enablement result.
                        if( this.conditionClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONDITION_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONTEXTS )
            {
                // A null list with force creates and binds the list once. A null list without
                // force does nothing, the same rule as for value properties.
                if( this.contexts == null )
                {
                    if( force )
                    {
                        this.contexts = new ModelElementList<ISapphireActionContext>( this, PROP_CONTEXTS );
                        final ListBindingImpl binding = resource().binding( PROP_CONTEXTS );
                        this.contexts.init( binding );
                        // The enablement result is not used here, because a freshly created list
                        // has no listeners to notify about it yet.
                        refreshPropertyEnablement( PROP_CONTEXTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult refresh = refreshPropertyEnablement( PROP_CONTEXTS );
                    // Enablement is refreshed before the list refresh. The list's own refresh
                    // returns true when it has already sent a notification.
                    final boolean notified = this.contexts.refresh();
                    
                    // This avoids a second event: a notification for enablement alone is sent only
                    // when the list did not already notify.
                    if( ! notified && refresh.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CONTEXTS, refresh );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // Same rebuild-and-compare sequence as the condition class branch, for the
                // description string.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue != null )
                    {
                        if( this.description.equals( oldValue ) )
                        {
                            // An equal rebuild restores the old wrapper, so an unchanged
                            // description keeps its identity.
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_GROUP )
            {
                // Group branch: rebuilt only if already read or forced, and notifies only on a
                // real change or an enablement change.
                if( this.group != null || force )
                {
                    final Value<String> oldValue = this.group;
                    final String val = resource().binding( PROP_GROUP ).read();
                    this.group = new Value<String>( this, PROP_GROUP, service( PROP_GROUP, ValueNormalizationService.class ).normalize( PROP_GROUP.encodeKeywords( val ) ) );
                    this.group.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_GROUP );
                    
                    if( oldValue != null )
                    {
                        if( this.group.equals( oldValue ) )
                        {
                            this.group = oldValue;
                        }
                        
                        if( this.group != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_GROUP, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Hints list branch, following the same create-once and then refresh-in-place rule
                // as contexts.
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
                    final EnablementRefreshResult refresh = refreshPropertyEnablement( PROP_HINTS );
                    final boolean notified = this.hints.refresh();
                    
                    // The enablement change is reported only when hints.refresh() did not already
                    // notify.
                    if( ! notified && refresh.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, refresh );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id branch: same sequence, so a first forced build of the id is silent.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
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
            else if( property == PROP_IMAGES )
            {
                // Images list branch; after creation the same list instance is refreshed in place.
                if( this.images == null )
                {
                    if( force )
                    {
                        this.images = new ModelElementList<ISapphireActionImage>( this, PROP_IMAGES );
                        final ListBindingImpl binding = resource().binding( PROP_IMAGES );
                        this.images.init( binding );
                        refreshPropertyEnablement( PROP_IMAGES );
                    }
                }
                else
                {
                    final EnablementRefreshResult refresh = refreshPropertyEnablement( PROP_IMAGES );
                    final boolean notified = this.images.refresh();
                    
                    if( ! notified && refresh.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_IMAGES, refresh );
                    }
                }
            }
            else if( property == PROP_KEY_BINDING )
            {
                // Key binding branch: the wrapper is built from the encoded, normalized stored
                // text like the other value properties.
                if( this.keyBinding != null || force )
                {
                    final Value<SapphireKeySequence> oldValue = this.keyBinding;
                    final String val = resource().binding( PROP_KEY_BINDING ).read();
                    this.keyBinding = new Value<SapphireKeySequence>( this, PROP_KEY_BINDING, service( PROP_KEY_BINDING, ValueNormalizationService.class ).normalize( PROP_KEY_BINDING.encodeKeywords( val ) ) );
                    this.keyBinding.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_KEY_BINDING );
                    
                    if( oldValue != null )
                    {
                        if( this.keyBinding.equals( oldValue ) )
                        {
                            this.keyBinding = oldValue;
                        }
                        
                        if( this.keyBinding != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_KEY_BINDING, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // Label branch: the Function-typed wrapper is rebuilt from the stored text, and
                // the old instance is kept if equal.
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
            else if( property == PROP_LOCATION_HINTS )
            {
                // Location hints list branch, created only on a forced refresh while the field is
                // null.
                if( this.locationHints == null )
                {
                    if( force )
                    {
                        this.locationHints = new ModelElementList<ISapphireActionLocationHint>( this, PROP_LOCATION_HINTS );
                        final ListBindingImpl binding = resource().binding( PROP_LOCATION_HINTS );
                        this.locationHints.init( binding );
                        refreshPropertyEnablement( PROP_LOCATION_HINTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult refresh = refreshPropertyEnablement( PROP_LOCATION_HINTS );
                    final boolean notified = this.locationHints.refresh();
                    
                    if( ! notified && refresh.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LOCATION_HINTS, refresh );
                    }
                }
            }
            else if( property == PROP_TYPE )
            {
                // Type branch, the last value property; properties matching no branch are silently
                // ignored by this method.
                if( this.type != null || force )
                {
                    final Value<SapphireActionType> oldValue = this.type;
                    final String val = resource().binding( PROP_TYPE ).read();
                    this.type = new Value<SapphireActionType>( this, PROP_TYPE, service( PROP_TYPE, ValueNormalizationService.class ).normalize( PROP_TYPE.encodeKeywords( val ) ) );
                    this.type.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.type.equals( oldValue ) )
                        {
                            this.type = oldValue;
                        }
                        
                        if( this.type != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read by property. It returns the typed wrapper or list from the matching getter, not
     * raw text, and leaves any other property to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refined for the same reason as in refreshProperty: the branches below compare by
        // identity.
        property = property.refine( this );
        
        if( property == PROP_CONDITION_CLASS )
        {
            return getConditionClass();
        }
        else if( property == PROP_CONTEXTS )
        {
            return getContexts();
        }
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_GROUP )
        {
            return getGroup();
        }
        else if( property == PROP_HINTS )
        {
            return getHints();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_IMAGES )
        {
            return getImages();
        }
        else if( property == PROP_KEY_BINDING )
        {
            return getKeyBinding();
        }
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
        else if( property == PROP_LOCATION_HINTS )
        {
            return getLocationHints();
        }
        else if( property == PROP_TYPE )
        {
            return getType();
        }
        else
        {
            // Properties not declared on this element are resolved by ModelElement.
            return super.read( property );
        }
    }
    
    /**
     * Generic write for value properties only; list properties have no setter and fall through to
     * the superclass. The locking is done inside each setter, not here.
     */
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONDITION_CLASS )
        {
            // A null value is not an instance of String, so it takes the typed branch;
            // setConditionClass((JavaTypeName) null) then passes null on and clears the property.
            if( ! ( value instanceof String ) )
            {
                setConditionClass( (JavaTypeName) value );
            }
            else
            {
                setConditionClass( (String) value );
            }
        }
        else if( property == PROP_DESCRIPTION )
        {
            // Description, group and id accept only String or null; any other type throws
            // ClassCastException at the cast.
            setDescription( (String) value );
        }
        else if( property == PROP_GROUP )
        {
            setGroup( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_KEY_BINDING )
        {
            // A String is routed to the text setter, and anything else is cast to
            // SapphireKeySequence and encoded first.
            if( ! ( value instanceof String ) )
            {
                setKeyBinding( (SapphireKeySequence) value );
            }
            else
            {
                setKeyBinding( (String) value );
            }
        }
        else if( property == PROP_LABEL )
        {
            // Label accepts either raw text or a Function; null goes through the Function overload
            // and clears the label.
            if( ! ( value instanceof String ) )
            {
                setLabel( (Function) value );
            }
            else
            {
                setLabel( (String) value );
            }
        }
        else if( property == PROP_TYPE )
        {
            // Type accepts text or a SapphireActionType constant; a value of any other type fails
            // at the cast.
            if( ! ( value instanceof String ) )
            {
                setType( (SapphireActionType) value );
            }
            else
            {
                setType( (String) value );
            }
        }
        else
        {
            // Value properties not handled above are passed to ModelElement's write.
            super.write( property, value );
        }
    }
    
}
