/*
 * Keeps an action definition element in step with its backing resource through lazily built
 * property holders. Each getter builds its Value or ModelElementList on first use; each setter
 * cleans its text and writes it through the resource binding only when it differs from what is
 * stored, then rebuilds the holder. refreshProperty is the one place where holders are rebuilt
 * from the binding and where initialization, content, validation and enablement events are
 * broadcast. read and write map a generic ModelProperty onto the matching getter or setter and
 * hand anything else to the superclass. The holder fields are the only state, and every method
 * here that touches them first locks root(), so the whole element tree shares one monitor.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.def.ActionContextRef;
import org.eclipse.sapphire.ui.def.ActionDef;
import org.eclipse.sapphire.ui.def.ActionLocationHint;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ImageReference;
import org.eclipse.sapphire.ui.def.KeyBindingBehavior;
import org.eclipse.sapphire.ui.def.SapphireActionType;
import org.eclipse.sapphire.ui.def.SapphireKeySequence;

/**
 * Value properties follow one cycle: null until first read, then a new holder built on every
 * refresh, with the old holder kept when nothing differs. List properties are created once and
 * afterwards refreshed in place; no code in this class replaces a list field after it is set.
 */
public final class ActionDefImpl extends ModelElement implements ActionDef
{
    /**
     * Null means the property has never been read; refreshProperty leaves a null holder alone
     * unless forced, so no events are sent for a property before its first use.
     */
    private ReferenceValue<JavaTypeName,JavaType>               pConditionClass;
    /**
     * The four list fields are assigned only in the forced branches of refreshProperty, and
     * disposeProperties disposes the elements of whichever of them exist.
     */
    private ModelElementList<ActionContextRef>                  pContexts;
    private Value<String>                                       pDescription;
    private Value<String>                                       pGroup;
    private ModelElementList<ISapphireHint>                     pHints;
    private Value<String>                                       pId;
    private ModelElementList<ImageReference>                    pImages;
    /**
     * Typed properties such as this one are stored as text in the resource; the typed setters
     * encode to text first and refreshProperty builds the typed holder from the text read back.
     */
    private Value<SapphireKeySequence>                          pKeyBinding;
    private Value<KeyBindingBehavior>                           pKeyBindingBehavior;
    /**
     * Label and tool tip hold a Function parsed from stored text; their setters accept either raw
     * text or a Function, which is serialized before it reaches the same text path.
     */
    private Value<Function>                                     pLabel;
    private ModelElementList<ActionLocationHint>                pLocationHints;
    private Value<Function>                                     pToolTip;
    private Value<SapphireActionType>                           pType;
    
    /**
     * Builds an element nested under a parent through the given property; all property holders
     * start null and are filled on demand.
     */
    public ActionDefImpl( final IModelParticle parent,
                        final ModelProperty parentProperty,
                        final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a root element with no parent or parent property, so root() resolves to an element
     * with no parent above it and its monitor guards the whole tree.
     */
    public ActionDefImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * The forced refresh runs the PROP_CONDITION_CLASS branch of refreshProperty, which reads the
     * binding and assigns the field; later calls return that holder until a refresh finds a
     * different value.
     */
    public ReferenceValue<JavaTypeName,JavaType> getConditionClass()
    {
        // Locking root() rather than this means getters, setters and refreshes of every element in
        // the tree take one monitor, and because Java monitors are reentrant the nested refresh
        // call can lock it again.
        synchronized( root() )
        {
            if( this.pConditionClass == null )
            {
                refresh( PROP_CONDITION_CLASS, true );
            }
            
            return this.pConditionClass;
        }
    }
    
    /**
     * Text path for the condition class: clean the text, load the current holder, compare, and
     * write plus refresh only when the cleaned text differs from what is stored.
     */
    public void setConditionClass( String value )
    {
        synchronized( root() )
        {
            // Empty text and null are handled identically from here on, so setConditionClass("")
            // and setConditionClass((String) null) both ask for the value to be cleared.
            value = ( value == null || value.equals( "" ) ? null : value );
            // Keywords are decoded here, the opposite direction to refreshProperty, which encodes
            // keywords in the text it reads from the binding; normalization then runs the same
            // service used when building the holder.
            value = PROP_CONDITION_CLASS.decodeKeywords( value );
            value = service( PROP_CONDITION_CLASS, ValueNormalizationService.class ).normalize( value );
            
            // Forcing a refresh first makes sure the field is non-null for the comparison below
            // and reflects what the resource holds now rather than a holder built earlier.
            refresh( PROP_CONDITION_CLASS, true );
            
            // Unchanged input never reaches the resource: if the stored text is "p.Q" and the
            // cleaned argument is "p.Q", neither the write nor the second refresh happens, so no
            // events follow.
            if( ! equal( this.pConditionClass.getText( false ), value ) )
            {
                // The write goes straight to the binding; the holder still shows the old text
                // until the refresh on the next line rebuilds it.
                resource().binding( PROP_CONDITION_CLASS ).write( value );
                // A non-forced refresh is enough because the field is already non-null; it
                // rebuilds the holder from the binding and broadcasts the content, validation or
                // enablement changes the write caused.
                refresh( PROP_CONDITION_CLASS, false );
            }
        }
    }
    
    /**
     * Serializes the type name with the property's master serialization service and funnels the
     * result through the String setter, so cleaning, comparison and writing live in one place; a
     * null name becomes null text, which clears the value.
     */
    public void setConditionClass( final JavaTypeName value )
    {
        setConditionClass
        (
            value != null
            ? service( PROP_CONDITION_CLASS, ValueSerializationMasterService.class ).encode( value )
            : null
        );
    }

    /**
     * Creates the list on the first call only; later calls return the same ModelElementList, whose
     * contents refreshProperty updates in place rather than replacing it.
     */
    public ModelElementList<ActionContextRef> getContexts()
    {
        synchronized( root() )
        {
            if( this.pContexts == null )
            {
                refresh( PROP_CONTEXTS, true );
            }

            return this.pContexts;
        }
    }
    
    /**
     * Disposes the child elements of each list that was ever created; a list that was never read
     * is still null, holds no elements and is skipped.
     */
    protected void disposeProperties()
    {
        if( this.pContexts != null )
        {
            // Each element is disposed in iteration order; the list fields themselves are left as
            // they are.
            for( final IModelElement element : this.pContexts )
            {
                element.dispose();
            }
        }

        if( this.pHints != null )
        {
            for( final IModelElement element : this.pHints )
            {
                element.dispose();
            }
        }

        if( this.pImages != null )
        {
            for( final IModelElement element : this.pImages )
            {
                element.dispose();
            }
        }

        if( this.pLocationHints != null )
        {
            for( final IModelElement element : this.pLocationHints )
            {
                element.dispose();
            }
        }

    }

    /**
     * Same lazy pattern as getConditionClass: the first call forces the PROP_DESCRIPTION branch of
     * refreshProperty, later calls return the cached holder.
     */
    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( this.pDescription == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.pDescription;
        }
    }
    
    /**
     * Worked case: stored text "Saves", argument "Save"; after cleaning, the texts differ, so
     * "Save" is written and refresh(PROP_DESCRIPTION, false) broadcasts a content event.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            value = ( value == null || value.equals( "" ) ? null : value );
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // Without this forced refresh, the first set on an element whose description was never
            // read would dereference a null field in the comparison below.
            refresh( PROP_DESCRIPTION, true );
            
            if( ! equal( this.pDescription.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    /**
     * Returns the cached group holder, building it through a forced refresh on first access.
     */
    public Value<String> getGroup()
    {
        synchronized( root() )
        {
            if( this.pGroup == null )
            {
                refresh( PROP_GROUP, true );
            }
            
            return this.pGroup;
        }
    }
    
    /**
     * Same clean, compare, write and refresh steps as setDescription; an empty string asks for the
     * group to be cleared.
     */
    public void setGroup( String value )
    {
        synchronized( root() )
        {
            value = ( value == null || value.equals( "" ) ? null : value );
            value = PROP_GROUP.decodeKeywords( value );
            value = service( PROP_GROUP, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_GROUP, true );
            
            // Comparison uses the holder's text from getText(false), so the write is skipped only
            // when that text matches the cleaned argument.
            if( ! equal( this.pGroup.getText( false ), value ) )
            {
                resource().binding( PROP_GROUP ).write( value );
                refresh( PROP_GROUP, false );
            }
        }
    }

    /**
     * Builds the hints list through a forced refresh on first use; the same object is returned
     * afterwards.
     */
    public ModelElementList<ISapphireHint> getHints()
    {
        synchronized( root() )
        {
            if( this.pHints == null )
            {
                refresh( PROP_HINTS, true );
            }

            return this.pHints;
        }
    }

    /**
     * Returns the id holder, creating it through a forced refresh the first time.
     */
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.pId == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.pId;
        }
    }
    
    /**
     * Writes the id only when the cleaned text differs from the stored one, then rebuilds the
     * holder so listeners see the change.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            value = ( value == null || value.equals( "" ) ? null : value );
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ID, true );
            
            // The forced refresh above guarantees pId is non-null here.
            if( ! equal( this.pId.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Builds the images list through a forced refresh on first access and returns the same list
     * afterwards.
     */
    public ModelElementList<ImageReference> getImages()
    {
        synchronized( root() )
        {
            if( this.pImages == null )
            {
                refresh( PROP_IMAGES, true );
            }

            return this.pImages;
        }
    }

    /**
     * Returns the key binding holder; its typed SapphireKeySequence value is produced by the
     * holder from the text refreshProperty reads.
     */
    public Value<SapphireKeySequence> getKeyBinding()
    {
        synchronized( root() )
        {
            if( this.pKeyBinding == null )
            {
                refresh( PROP_KEY_BINDING, true );
            }
            
            return this.pKeyBinding;
        }
    }
    
    /**
     * Text form of the key binding setter; the typed overload below reaches the resource through
     * this method.
     */
    public void setKeyBinding( String value )
    {
        synchronized( root() )
        {
            value = ( value == null || value.equals( "" ) ? null : value );
            value = PROP_KEY_BINDING.decodeKeywords( value );
            value = service( PROP_KEY_BINDING, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_KEY_BINDING, true );
            
            // When the cleaned text equals the stored text, nothing is written and no events
            // follow.
            if( ! equal( this.pKeyBinding.getText( false ), value ) )
            {
                resource().binding( PROP_KEY_BINDING ).write( value );
                refresh( PROP_KEY_BINDING, false );
            }
        }
    }
    
    /**
     * Encodes the key sequence to text with the property's serialization service; a null sequence
     * becomes null text, which clears the binding.
     */
    public void setKeyBinding( final SapphireKeySequence value )
    {
        setKeyBinding
        (
            value != null
            ? service( PROP_KEY_BINDING, ValueSerializationMasterService.class ).encode( value )
            : null
        );
    }

    /**
     * Returns the key binding behavior holder, building it on first use.
     */
    public Value<KeyBindingBehavior> getKeyBindingBehavior()
    {
        synchronized( root() )
        {
            if( this.pKeyBindingBehavior == null )
            {
                refresh( PROP_KEY_BINDING_BEHAVIOR, true );
            }
            
            return this.pKeyBindingBehavior;
        }
    }
    
    /**
     * Accepts behavior text; the enum overload below encodes its value and delegates here.
     */
    public void setKeyBindingBehavior( String value )
    {
        synchronized( root() )
        {
            value = ( value == null || value.equals( "" ) ? null : value );
            value = PROP_KEY_BINDING_BEHAVIOR.decodeKeywords( value );
            value = service( PROP_KEY_BINDING_BEHAVIOR, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_KEY_BINDING_BEHAVIOR, true );
            
            // Equal text means no write and no rebuild.
            if( ! equal( this.pKeyBindingBehavior.getText( false ), value ) )
            {
                resource().binding( PROP_KEY_BINDING_BEHAVIOR ).write( value );
                refresh( PROP_KEY_BINDING_BEHAVIOR, false );
            }
        }
    }
    
    /**
     * Converts the enum constant to text with the property's serialization service, or passes null
     * to clear.
     */
    public void setKeyBindingBehavior( final KeyBindingBehavior value )
    {
        setKeyBindingBehavior
        (
            value != null
            ? service( PROP_KEY_BINDING_BEHAVIOR, ValueSerializationMasterService.class ).encode( value )
            : null
        );
    }

    /**
     * Returns the label holder, whose Function is derived from stored text.
     */
    public Value<Function> getLabel()
    {
        synchronized( root() )
        {
            if( this.pLabel == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.pLabel;
        }
    }
    
    /**
     * Stores label text after the same cleaning as the other text setters.
     */
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            value = ( value == null || value.equals( "" ) ? null : value );
            value = PROP_LABEL.decodeKeywords( value );
            value = service( PROP_LABEL, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_LABEL, true );
            
            // Skips the write when the label text is unchanged.
            if( ! equal( this.pLabel.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    /**
     * Serializes the Function back to text before storing it; null clears the label.
     */
    public void setLabel( final Function value )
    {
        setLabel
        (
            value != null
            ? service( PROP_LABEL, ValueSerializationMasterService.class ).encode( value )
            : null
        );
    }

    /**
     * Builds the location hints list through a forced refresh on first access.
     */
    public ModelElementList<ActionLocationHint> getLocationHints()
    {
        synchronized( root() )
        {
            if( this.pLocationHints == null )
            {
                refresh( PROP_LOCATION_HINTS, true );
            }

            return this.pLocationHints;
        }
    }

    /**
     * Returns the tool tip holder, building it on first use.
     */
    public Value<Function> getToolTip()
    {
        synchronized( root() )
        {
            if( this.pToolTip == null )
            {
                refresh( PROP_TOOL_TIP, true );
            }
            
            return this.pToolTip;
        }
    }
    
    /**
     * Same clean, compare, write and refresh sequence as setLabel.
     */
    public void setToolTip( String value )
    {
        synchronized( root() )
        {
            value = ( value == null || value.equals( "" ) ? null : value );
            value = PROP_TOOL_TIP.decodeKeywords( value );
            value = service( PROP_TOOL_TIP, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_TOOL_TIP, true );
            
            // The forced refresh above ensures pToolTip is non-null here.
            if( ! equal( this.pToolTip.getText( false ), value ) )
            {
                resource().binding( PROP_TOOL_TIP ).write( value );
                refresh( PROP_TOOL_TIP, false );
            }
        }
    }
    
    /**
     * Serializes the Function to text or passes null, then delegates to the text setter.
     */
    public void setToolTip( final Function value )
    {
        setToolTip
        (
            value != null
            ? service( PROP_TOOL_TIP, ValueSerializationMasterService.class ).encode( value )
            : null
        );
    }

    /**
     * Returns the type holder, building it through a forced refresh on first access.
     */
    public Value<SapphireActionType> getType()
    {
        synchronized( root() )
        {
            if( this.pType == null )
            {
                refresh( PROP_TYPE, true );
            }
            
            return this.pType;
        }
    }
    
    /**
     * Stores the action type as text; the enum overload below delegates here.
     */
    public void setType( String value )
    {
        synchronized( root() )
        {
            value = ( value == null || value.equals( "" ) ? null : value );
            value = PROP_TYPE.decodeKeywords( value );
            value = service( PROP_TYPE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_TYPE, true );
            
            // Writes only when the cleaned text differs from the stored one.
            if( ! equal( this.pType.getText( false ), value ) )
            {
                resource().binding( PROP_TYPE ).write( value );
                refresh( PROP_TYPE, false );
            }
        }
    }
    
    /**
     * Encodes the enum constant with the property's serialization service, or passes null to clear
     * the type.
     */
    public void setType( final SapphireActionType value )
    {
        setType
        (
            value != null
            ? service( PROP_TYPE, ValueSerializationMasterService.class ).encode( value )
            : null
        );
    }

    /**
     * Rebuilds the holder for one property from the resource and broadcasts what changed. With
     * force false, a value property that was never read and a list that was never created are left
     * alone, so properties nobody has asked for cost nothing and send no events.
     */
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // The branches below compare with ==, so the incoming property is first refined
            // against this element to get the instance those constants are tested against.
            property = property.refine( this );
            
            if( property == PROP_CONDITION_CLASS )
            {
                // Runs when the holder exists, to keep it current, or when forced, to create it
                // the first time.
                if( this.pConditionClass != null || force )
                {
                    // The previous holder is kept so that it can be compared with the new one and,
                    // when they are equal, put back.
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.pConditionClass;
                    // The binding returns raw stored text, or whatever it holds for an absent
                    // value; keyword encoding and normalization are applied before the holder is
                    // built.
                    final String val = resource().binding( PROP_CONDITION_CLASS ).read();
                    
                    this.pConditionClass = new ReferenceValue<JavaTypeName,JavaType>
                    (
                        this, PROP_CONDITION_CLASS,
                        service( PROP_CONDITION_CLASS, ValueNormalizationService.class ).normalize
                        (
                            PROP_CONDITION_CLASS.encodeKeywords( val )
                        )
                    );
                    
                    // init runs before the comparisons below, which read the new holder's text,
                    // default text and validation.
                    this.pConditionClass.init();

                    // Enablement is recomputed on every rebuild, including the first, although its
                    // result is used only when an old holder exists.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONDITION_CLASS );
                    
                    // First load sends only an initialization event; no content, validation or
                    // enablement events are sent for a property that had no previous state.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_CONDITION_CLASS ) );
                    }
                    else
                    {
                        // When the new holder equals the old one, the old object is put back so
                        // that code still holding it keeps a current reference and no content or
                        // validation event is sent.
                        if( this.pConditionClass.equals( oldValue ) )
                        {
                            this.pConditionClass = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the stored text or the default
                            // text changed, so a change of default alone still notifies listeners.
                            if( ! equal( this.pConditionClass.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pConditionClass.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_CONDITION_CLASS ) );
                            }
                            
                            // Validation is compared separately, so a value whose text is
                            // unchanged but whose validation result changed still produces a
                            // validation event carrying the before and after results.
                            if( ! this.pConditionClass.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_CONDITION_CLASS, oldValue.validation(), this.pConditionClass.validation() ) );
                            }
                        }
                        
                        // Enablement is reported whether or not the value itself changed.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CONDITION_CLASS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_CONTEXTS )
            {
                // List branch: a list is never rebuilt, only created once and then refreshed in
                // place.
                if( this.pContexts == null )
                {
                    // Without force, a list that was never read stays null and nothing is
                    // broadcast.
                    if( force )
                    {
                        this.pContexts = new ModelElementList<ActionContextRef>( this, PROP_CONTEXTS );

                        final ListBindingImpl binding = resource().binding( PROP_CONTEXTS );
                        // The list is attached to the resource's list binding for this property
                        // before enablement is computed or listeners are notified.
                        this.pContexts.init( binding );

                        // The enablement result is not used here; the first load is announced only
                        // by the initialization event.
                        refreshPropertyEnablement( PROP_CONTEXTS );
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTEXTS ) );
                    }
                }
                else
                {
                    // Enablement is computed before the list refresh.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTEXTS );
                    
                    // The list refresh reports whether it already sent notifications of its own.
                    final boolean notified = this.pContexts.refresh();
                    
                    // A separate enablement event is sent only when the list refresh sent nothing;
                    // when it did, no enablement event is added on top.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_CONTEXTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // Description follows the same rebuild rules as the condition class: rebuild when
                // present or forced, keep the old holder when equal.
                if( this.pDescription != null || force )
                {
                    final Value<String> oldValue = this.pDescription;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    
                    // The holder is built from text that went through keyword encoding and then
                    // normalization, in that order.
                    this.pDescription = new Value<String>
                    (
                        this, PROP_DESCRIPTION,
                        service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize
                        (
                            PROP_DESCRIPTION.encodeKeywords( val )
                        )
                    );
                    
                    this.pDescription.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
                    }
                    else
                    {
                        // Equal holders mean the old object is restored and only a changed
                        // enablement can still be broadcast.
                        if( this.pDescription.equals( oldValue ) )
                        {
                            this.pDescription = oldValue;
                        }
                        else
                        {
                            // Either a changed text or a changed default text triggers a content
                            // event.
                            if( ! equal( this.pDescription.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pDescription.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_DESCRIPTION ) );
                            }
                            
                            if( ! this.pDescription.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_DESCRIPTION, oldValue.validation(), this.pDescription.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_DESCRIPTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_GROUP )
            {
                // Group is rebuilt only when it already exists or the caller forces it.
                if( this.pGroup != null || force )
                {
                    final Value<String> oldValue = this.pGroup;
                    final String val = resource().binding( PROP_GROUP ).read();
                    
                    this.pGroup = new Value<String>
                    (
                        this, PROP_GROUP,
                        service( PROP_GROUP, ValueNormalizationService.class ).normalize
                        (
                            PROP_GROUP.encodeKeywords( val )
                        )
                    );
                    
                    this.pGroup.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_GROUP );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_GROUP ) );
                    }
                    else
                    {
                        // Putting back the old holder on equality keeps getGroup returning the
                        // same object when a refresh finds nothing new.
                        if( this.pGroup.equals( oldValue ) )
                        {
                            this.pGroup = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pGroup.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pGroup.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_GROUP ) );
                            }
                            
                            // A validation change is broadcast even when the content is unchanged.
                            if( ! this.pGroup.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_GROUP, oldValue.validation(), this.pGroup.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_GROUP, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Hints list: created on a forced refresh, refreshed in place afterwards.
                if( this.pHints == null )
                {
                    if( force )
                    {
                        this.pHints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );

                        final ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.pHints.init( binding );

                        refreshPropertyEnablement( PROP_HINTS );
                        broadcast( new PropertyInitializationEvent( this, PROP_HINTS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    
                    // The list itself decides what to broadcast about its contents.
                    final boolean notified = this.pHints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // The id holder is rebuilt only when present or forced.
                if( this.pId != null || force )
                {
                    final Value<String> oldValue = this.pId;
                    final String val = resource().binding( PROP_ID ).read();
                    
                    this.pId = new Value<String>
                    (
                        this, PROP_ID,
                        service( PROP_ID, ValueNormalizationService.class ).normalize
                        (
                            PROP_ID.encodeKeywords( val )
                        )
                    );
                    
                    this.pId.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // On equality the old id holder is kept, so no content or validation event
                        // is sent.
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ID ) );
                            }
                            
                            if( ! this.pId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
                            }
                        }
                        
                        // Enablement events are sent for the id whether or not its value changed.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_IMAGES )
            {
                // Images list: same create-once, refresh-in-place rule as the other lists.
                if( this.pImages == null )
                {
                    if( force )
                    {
                        this.pImages = new ModelElementList<ImageReference>( this, PROP_IMAGES );

                        final ListBindingImpl binding = resource().binding( PROP_IMAGES );
                        this.pImages.init( binding );

                        refreshPropertyEnablement( PROP_IMAGES );
                        broadcast( new PropertyInitializationEvent( this, PROP_IMAGES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGES );
                    
                    final boolean notified = this.pImages.refresh();
                    
                    // Only when the images list sent no notification of its own is a separate
                    // enablement event sent.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_IMAGES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_KEY_BINDING )
            {
                // The key binding is rebuilt from text; the typed SapphireKeySequence comes from
                // the holder, not from this method.
                if( this.pKeyBinding != null || force )
                {
                    final Value<SapphireKeySequence> oldValue = this.pKeyBinding;
                    // The stored form is text even though the property is typed, which is why the
                    // setters encode before writing.
                    final String val = resource().binding( PROP_KEY_BINDING ).read();
                    
                    this.pKeyBinding = new Value<SapphireKeySequence>
                    (
                        this, PROP_KEY_BINDING,
                        service( PROP_KEY_BINDING, ValueNormalizationService.class ).normalize
                        (
                            PROP_KEY_BINDING.encodeKeywords( val )
                        )
                    );
                    
                    this.pKeyBinding.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_KEY_BINDING );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_KEY_BINDING ) );
                    }
                    else
                    {
                        // Equal holders mean the old key binding object is restored.
                        if( this.pKeyBinding.equals( oldValue ) )
                        {
                            this.pKeyBinding = oldValue;
                        }
                        else
                        {
                            // A change of stored or default text for the key binding triggers a
                            // content event.
                            if( ! equal( this.pKeyBinding.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pKeyBinding.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_KEY_BINDING ) );
                            }
                            
                            if( ! this.pKeyBinding.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_KEY_BINDING, oldValue.validation(), this.pKeyBinding.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_KEY_BINDING, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_KEY_BINDING_BEHAVIOR )
            {
                // Rebuilds the key binding behavior holder when present or forced.
                if( this.pKeyBindingBehavior != null || force )
                {
                    final Value<KeyBindingBehavior> oldValue = this.pKeyBindingBehavior;
                    final String val = resource().binding( PROP_KEY_BINDING_BEHAVIOR ).read();
                    
                    this.pKeyBindingBehavior = new Value<KeyBindingBehavior>
                    (
                        this, PROP_KEY_BINDING_BEHAVIOR,
                        service( PROP_KEY_BINDING_BEHAVIOR, ValueNormalizationService.class ).normalize
                        (
                            PROP_KEY_BINDING_BEHAVIOR.encodeKeywords( val )
                        )
                    );
                    
                    this.pKeyBindingBehavior.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_KEY_BINDING_BEHAVIOR );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_KEY_BINDING_BEHAVIOR ) );
                    }
                    else
                    {
                        // The old behavior holder is kept when nothing differs.
                        if( this.pKeyBindingBehavior.equals( oldValue ) )
                        {
                            this.pKeyBindingBehavior = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pKeyBindingBehavior.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pKeyBindingBehavior.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_KEY_BINDING_BEHAVIOR ) );
                            }
                            
                            if( ! this.pKeyBindingBehavior.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_KEY_BINDING_BEHAVIOR, oldValue.validation(), this.pKeyBindingBehavior.validation() ) );
                            }
                        }
                        
                        // Enablement for the behavior is reported independently of its value.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_KEY_BINDING_BEHAVIOR, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // Label branch: same rebuild, compare and event rules as the other value
                // properties.
                if( this.pLabel != null || force )
                {
                    final Value<Function> oldValue = this.pLabel;
                    final String val = resource().binding( PROP_LABEL ).read();
                    
                    // The Value<Function> is built from normalized text; parsing the Function is
                    // left to the holder.
                    this.pLabel = new Value<Function>
                    (
                        this, PROP_LABEL,
                        service( PROP_LABEL, ValueNormalizationService.class ).normalize
                        (
                            PROP_LABEL.encodeKeywords( val )
                        )
                    );
                    
                    this.pLabel.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_LABEL ) );
                    }
                    else
                    {
                        // The old label holder is restored on equality.
                        if( this.pLabel.equals( oldValue ) )
                        {
                            this.pLabel = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pLabel.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pLabel.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_LABEL ) );
                            }
                            
                            // A label validation change is broadcast with the previous and new
                            // results.
                            if( ! this.pLabel.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_LABEL, oldValue.validation(), this.pLabel.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_LABEL, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_LOCATION_HINTS )
            {
                // Location hints list: created only on a forced refresh.
                if( this.pLocationHints == null )
                {
                    if( force )
                    {
                        this.pLocationHints = new ModelElementList<ActionLocationHint>( this, PROP_LOCATION_HINTS );

                        final ListBindingImpl binding = resource().binding( PROP_LOCATION_HINTS );
                        this.pLocationHints.init( binding );

                        refreshPropertyEnablement( PROP_LOCATION_HINTS );
                        broadcast( new PropertyInitializationEvent( this, PROP_LOCATION_HINTS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOCATION_HINTS );
                    
                    final boolean notified = this.pLocationHints.refresh();
                    
                    // A separate enablement event is sent only when the list refresh sent none.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_LOCATION_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_TOOL_TIP )
            {
                // Tool tip branch, identical in shape to the label branch.
                if( this.pToolTip != null || force )
                {
                    final Value<Function> oldValue = this.pToolTip;
                    final String val = resource().binding( PROP_TOOL_TIP ).read();
                    
                    this.pToolTip = new Value<Function>
                    (
                        this, PROP_TOOL_TIP,
                        service( PROP_TOOL_TIP, ValueNormalizationService.class ).normalize
                        (
                            PROP_TOOL_TIP.encodeKeywords( val )
                        )
                    );
                    
                    this.pToolTip.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TOOL_TIP );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_TOOL_TIP ) );
                    }
                    else
                    {
                        // The old tool tip holder is kept when equal.
                        if( this.pToolTip.equals( oldValue ) )
                        {
                            this.pToolTip = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pToolTip.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pToolTip.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_TOOL_TIP ) );
                            }
                            
                            if( ! this.pToolTip.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_TOOL_TIP, oldValue.validation(), this.pToolTip.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_TOOL_TIP, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_TYPE )
            {
                // Type branch: rebuild when present or forced.
                if( this.pType != null || force )
                {
                    final Value<SapphireActionType> oldValue = this.pType;
                    final String val = resource().binding( PROP_TYPE ).read();
                    
                    this.pType = new Value<SapphireActionType>
                    (
                        this, PROP_TYPE,
                        service( PROP_TYPE, ValueNormalizationService.class ).normalize
                        (
                            PROP_TYPE.encodeKeywords( val )
                        )
                    );
                    
                    this.pType.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TYPE );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_TYPE ) );
                    }
                    else
                    {
                        // The old type holder is restored on equality so getType keeps returning
                        // the same object.
                        if( this.pType.equals( oldValue ) )
                        {
                            this.pType = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pType.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pType.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_TYPE ) );
                            }
                            
                            if( ! this.pType.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_TYPE, oldValue.validation(), this.pType.validation() ) );
                            }
                        }
                        
                        // Enablement changes for the type are broadcast even when its value is
                        // unchanged.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_TYPE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }

    /**
     * Generic read: returns the holder from the matching getter, so reading through this method
     * also triggers the lazy first load.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refining first lets the == tests below match the constants; a property not matched here
        // goes to the superclass.
        property = property.refine( this );
        
        if( property == PROP_CONDITION_CLASS )
        {
            return getConditionClass();
        }

        if( property == PROP_CONTEXTS )
        {
            return getContexts();
        }

        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }

        if( property == PROP_GROUP )
        {
            return getGroup();
        }

        if( property == PROP_HINTS )
        {
            return getHints();
        }

        if( property == PROP_ID )
        {
            return getId();
        }

        if( property == PROP_IMAGES )
        {
            return getImages();
        }

        if( property == PROP_KEY_BINDING )
        {
            return getKeyBinding();
        }

        if( property == PROP_KEY_BINDING_BEHAVIOR )
        {
            return getKeyBindingBehavior();
        }

        if( property == PROP_LABEL )
        {
            return getLabel();
        }

        if( property == PROP_LOCATION_HINTS )
        {
            return getLocationHints();
        }

        if( property == PROP_TOOL_TIP )
        {
            return getToolTip();
        }

        if( property == PROP_TYPE )
        {
            return getType();
        }

        // Properties this class does not own are read by ModelElement.
        return super.read( property );
    }
    
    /**
     * Generic write for value properties only; list properties have no setter here and fall
     * through to the superclass.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        // Refined for the same reason as in read; the cast keeps the refined result a
        // ValueProperty.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONDITION_CLASS )
        {
            // Any non-String value, including null, goes to the typed overload: null becomes null
            // text there, while a JavaTypeName is serialized first.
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
            // Plain text properties take the value as text; anything other than a String or null
            // fails the cast.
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
            // Key sequences are serialized by the typed overload; text goes straight to the String
            // setter.
            if( ! ( value instanceof String ) )
            {
                setKeyBinding( (SapphireKeySequence) value );
            }
            else
            {
                setKeyBinding( (String) value );
            }
        }
        else if( property == PROP_KEY_BINDING_BEHAVIOR )
        {
            // Enum constants and null take the typed path, text takes the direct path.
            if( ! ( value instanceof String ) )
            {
                setKeyBindingBehavior( (KeyBindingBehavior) value );
            }
            else
            {
                setKeyBindingBehavior( (String) value );
            }
        }
        else if( property == PROP_LABEL )
        {
            // A Function is serialized back to text before storing; a String is stored as given
            // after cleaning.
            if( ! ( value instanceof String ) )
            {
                setLabel( (Function) value );
            }
            else
            {
                setLabel( (String) value );
            }
        }
        else if( property == PROP_TOOL_TIP )
        {
            if( ! ( value instanceof String ) )
            {
                setToolTip( (Function) value );
            }
            else
            {
                setToolTip( (String) value );
            }
        }
        else if( property == PROP_TYPE )
        {
            // Same split as the other typed properties: enum constant or null through the typed
            // setter, text through the String setter.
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
            // Value properties not declared here are written by ModelElement.
            super.write( property, value );
        }
    }
}
