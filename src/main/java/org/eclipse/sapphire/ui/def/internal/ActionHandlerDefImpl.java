/*
 * Backs an action handler definition whose properties live in a Resource and are exposed as lazily
 * built Value, ReferenceValue and ModelElementList objects. Getters take the root lock, force a
 * refresh when their field is still null, and return the field that only refreshProperty assigns.
 * String setters fold empty input to null, decode keywords, normalize, and compare the result with
 * the freshly refreshed stored text. They write through the resource binding only on a real
 * change, then refresh again so the change is broadcast. refreshProperty rebuilds one property
 * from the binding and emits initialization, content, validation and enablement events by
 * comparing the new object with the old one. read and write route generic property access to the
 * typed accessors.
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
import org.eclipse.sapphire.ui.def.ActionHandlerDef;
import org.eclipse.sapphire.ui.def.ActionLocationHint;
import org.eclipse.sapphire.ui.def.ISapphireParam;
import org.eclipse.sapphire.ui.def.ImageReference;

/**
 * Every property field starts null and is filled on first access. All accessors here synchronize
 * on root(), so every element that returns the same root shares one monitor for these loads and
 * writes.
 */
public final class ActionHandlerDefImpl extends ModelElement implements ActionHandlerDef
{
    /**
     * Cached action value. Null means the property has not been loaded yet, not that it is empty:
     * a loaded property with no stored text is still a Value object, because refreshProperty
     * always builds one.
     */
    private Value<String> pAction;
    /**
     * Condition class kept as a ReferenceValue over JavaTypeName and JavaType, built from text the
     * same way as the plain values.
     */
    private ReferenceValue<JavaTypeName,JavaType> pConditionClass;
    /**
     * Context references. The list object is created once and afterwards refreshed in place, never
     * replaced, and disposeProperties disposes its elements.
     */
    private ModelElementList<ActionContextRef> pContexts;
    /**
     * Cached description text, loaded lazily like pAction.
     */
    private Value<String> pDescription;
    /**
     * Cached id text, loaded lazily like pAction.
     */
    private Value<String> pId;
    /**
     * Image references, a list property handled like pContexts.
     */
    private ModelElementList<ImageReference> pImages;
    /**
     * Implementation class, built as a ReferenceValue over JavaTypeName and JavaType like
     * pConditionClass.
     */
    private ReferenceValue<JavaTypeName,JavaType> pImplClass;
    /**
     * Label typed as Function but stored as text. setLabel accepts either a String or a Function,
     * and the Function form is serialized to text first.
     */
    private Value<Function> pLabel;
    /**
     * Location hints, a list property handled like pContexts.
     */
    private ModelElementList<ActionLocationHint> pLocationHints;
    /**
     * Parameters list. Besides getParams, it is also reachable by name through getParam.
     */
    private ModelElementList<ISapphireParam> pParams;
    /**
     * Tool tip typed as Function, stored and set the same way as pLabel.
     */
    private Value<Function> pToolTip;
    
    /**
     * Builds a child element attached to parent through parentProperty. TYPE is passed to
     * ModelElement as the element type, and no property is read until an accessor asks for it.
     */
    public ActionHandlerDefImpl( final IModelParticle parent,
                                 final ModelProperty parentProperty,
                                 final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds an element with no parent and no parent property, backed directly by resource.
     */
    public ActionHandlerDefImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Returns the cached action value and loads it on the first call. refreshProperty is the only
     * code that assigns pAction, so the forced refresh is what fills it. Later calls return the
     * same object until a refresh finds a value that is not equal.
     */
    public Value<String> getAction()
    {
        // The lock is taken before the null check so two threads cannot both see null and each
        // build a separate Value.
        synchronized( root() )
        {
            if( this.pAction == null )
            {
                refresh( PROP_ACTION, true );
            }

            return this.pAction;
        }
    }

    /**
     * Writes new action text, where an empty string and null both mean clearing. For example, with
     * stored text "x", setAction("x") normalizes to "x", matches, and causes no write and no
     * event.
     */
    public void setAction( String value )
    {
        synchronized( root() )
        {
            // Empty input is folded to null before any other step, so "" and null reach the
            // binding identically.
            if( value != null && value.equals( "" ) ) value = null;
            // Keyword decoding is the inverse of the encodeKeywords step refreshProperty applies
            // when it reads the value back.
            value = PROP_ACTION.decodeKeywords( value );
            final ValueNormalizationService normservice = service( PROP_ACTION, ValueNormalizationService.class );
            // Normalizing before the comparison puts both sides in the form refreshProperty
            // stores. Input that differs only in ways the service normalizes away is then not
            // rewritten.
            value = normservice.normalize( value );
            
            // A forced refresh first makes sure pAction exists and reflects the resource. Without
            // it, pAction could still be null on first use, or stale if the resource changed
            // underneath.
            refresh( PROP_ACTION, true );
            
            // Only a difference from the current text reaches the binding. Setting the value it
            // already has writes nothing and broadcasts nothing.
            if ( ! equal( pAction.getText( false ), value ) )
            {
                // The write goes to the resource binding, not to pAction. The field is rebuilt
                // from the resource by the refresh that follows.
                resource().binding( PROP_ACTION ).write( value );
                // pAction is already non-null, so this unforced refresh still rebuilds it and
                // broadcasts the content, validation or enablement change it finds.
                refresh( PROP_ACTION, false );
            }
        }
    }

    /**
     * Lazily loads the condition class reference the same way getAction loads its value, under the
     * same root lock.
     */
    public ReferenceValue<JavaTypeName,JavaType> getConditionClass()
    {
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
     * Text setter for the condition class. It normalizes the text, compares it with the refreshed
     * stored text, and writes only on a change, exactly as setAction does.
     */
    public void setConditionClass( String value )
    {
        synchronized( root() )
        {
            // "" is treated as null, so an empty class name clears the property rather than
            // storing an empty reference.
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_CONDITION_CLASS.decodeKeywords( value );
            final ValueNormalizationService normservice = service( PROP_CONDITION_CLASS, ValueNormalizationService.class );
            value = normservice.normalize( value );
            
            // Refresh before comparing so pConditionClass is never null at the comparison below.
            refresh( PROP_CONDITION_CLASS, true );
            
            if ( ! equal( pConditionClass.getText( false ), value ) )
            {
                // Written through the binding, then refreshed unforced to rebuild the
                // ReferenceValue and emit events.
                resource().binding( PROP_CONDITION_CLASS ).write( value );
                refresh( PROP_CONDITION_CLASS, false );
            }
        }
    }
    
    /**
     * Serializes a JavaTypeName with the property's ValueSerializationMasterService and hands the
     * text to the String setter. A null argument skips the service and passes null, which clears
     * the property.
     */
    public void setConditionClass( final JavaTypeName value )
    {
        setConditionClass( value != null ? service( PROP_CONDITION_CLASS, ValueSerializationMasterService.class ).encode( value ) : null );
    }

    /**
     * Returns the contexts list and creates it on the first call. After that the same list object
     * is returned, because refreshProperty only refreshes an existing list.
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
     * Disposes the child elements of each list that was ever loaded. A list still null was never
     * created and holds no elements, so it is skipped. Value fields are left untouched.
     */
    @Override
    protected void disposeProperties()
    {
        if( this.pContexts != null )
        {
            // Each element in the list is disposed in list order. The list object itself stays
            // referenced by its field.
            for( IModelElement element : this.pContexts )
            {
                element.dispose();
            }
        }
        
        if( this.pImages != null )
        {
            for( IModelElement element : this.pImages )
            {
                element.dispose();
            }
        }
        
        if( this.pLocationHints != null )
        {
            for( IModelElement element : this.pLocationHints )
            {
                element.dispose();
            }
        }
        
        if( this.pParams != null )
        {
            for( IModelElement element : this.pParams )
            {
                element.dispose();
            }
        }
    }

    /**
     * Lazily loads the description value, following the same pattern as getAction.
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
     * Description setter, with the same fold-to-null, decode, normalize and compare-before-write
     * steps as setAction.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_DESCRIPTION.decodeKeywords( value );
            final ValueNormalizationService normservice = service( PROP_DESCRIPTION, ValueNormalizationService.class );
            value = normservice.normalize( value );
            
            refresh( PROP_DESCRIPTION, true );
            
            // Unchanged text skips both the binding write and the refresh, so no events fire.
            if ( ! equal( pDescription.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    /**
     * Lazily loads the id value, following the same pattern as getAction.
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
     * Id setter, following the setAction path. Passing "" or null clears the id once normalization
     * and comparison find it differs from the stored text.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_ID.decodeKeywords( value );
            final ValueNormalizationService normservice = service( PROP_ID, ValueNormalizationService.class );
            value = normservice.normalize( value );
            
            refresh( PROP_ID, true );
            
            // The comparison runs against pId as it stands after the forced refresh, so it
            // reflects the latest resource content.
            if ( ! equal( pId.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Returns the images list and creates it on first access. Subsequent refreshes update this
     * same object.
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
     * Lazily loads the implementation class reference, following the same pattern as
     * getConditionClass.
     */
    public ReferenceValue<JavaTypeName,JavaType> getImplClass()
    {
        synchronized( root() )
        {
            if( this.pImplClass == null )
            {
                refresh( PROP_IMPL_CLASS, true );
            }

            return this.pImplClass;
        }
    }

    /**
     * Text setter for the implementation class, normalized and compared before any write, like
     * setConditionClass.
     */
    public void setImplClass( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_IMPL_CLASS.decodeKeywords( value );
            final ValueNormalizationService normservice = service( PROP_IMPL_CLASS, ValueNormalizationService.class );
            value = normservice.normalize( value );
            
            refresh( PROP_IMPL_CLASS, true );
            
            if ( ! equal( pImplClass.getText( false ), value ) )
            {
                // Written through the PROP_IMPL_CLASS binding, then refreshed without force so
                // pImplClass is rebuilt and changes are broadcast.
                resource().binding( PROP_IMPL_CLASS ).write( value );
                refresh( PROP_IMPL_CLASS, false );
            }
        }
    }
    
    /**
     * Encodes the JavaTypeName through the serialization service and delegates to the String
     * setter. null clears.
     */
    public void setImplClass( final JavaTypeName value )
    {
        setImplClass( value != null ? service( PROP_IMPL_CLASS, ValueSerializationMasterService.class ).encode( value ) : null );
    }

    /**
     * Lazily loads the label. The value is typed as Function, but what is cached is built from the
     * stored text.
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
     * String form of the label setter. Text such as an expression string goes through keyword
     * decoding and normalization before it is compared and written.
     */
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_LABEL.decodeKeywords( value );
            final ValueNormalizationService normservice = service( PROP_LABEL, ValueNormalizationService.class );
            value = normservice.normalize( value );
            
            refresh( PROP_LABEL, true );
            
            if ( ! equal( pLabel.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    /**
     * Encodes a Function to text with the property's ValueSerializationMasterService, then takes
     * the String path. For example, setLabel((Function) null) ends up as setLabel((String) null).
     */
    public void setLabel( final Function value )
    {
        setLabel( value != null ? service( PROP_LABEL, ValueSerializationMasterService.class ).encode( value ) : null);
    }

    /**
     * Returns the location hints list and creates it on first access, like getContexts.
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
     * Returns the parameter list and creates it on first access. getParam reads through this class
     * to look up a single entry by name.
     */
    public ModelElementList<ISapphireParam> getParams()
    {
        synchronized( root() )
        {
            if( this.pParams == null )
            {
                refresh( PROP_PARAMS, true );
            }

            return this.pParams;
        }
    }

    /**
     * Lazily loads the tool tip value, typed as Function like the label.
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
     * String form of the tool tip setter. It follows the normalize, compare and write-on-change
     * steps of setAction.
     */
    public void setToolTip( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_TOOL_TIP.decodeKeywords( value );
            final ValueNormalizationService normservice = service( PROP_TOOL_TIP, ValueNormalizationService.class );
            value = normservice.normalize( value );
            
            refresh( PROP_TOOL_TIP, true );
            
            if ( ! equal( pToolTip.getText( false ), value ) )
            {
                resource().binding( PROP_TOOL_TIP ).write( value );
                refresh( PROP_TOOL_TIP, false );
            }
        }
    }

    /**
     * Encodes a Function to text and delegates to the String setter. null is passed on as null.
     */
    public void setToolTip( final Function value )
    {
        setToolTip( value != null ? service( PROP_TOOL_TIP, ValueSerializationMasterService.class ).encode( value ) : null );
    }

    /**
     * Looks up a parameter by name through SapphireActionHandlerDefMethods. The root lock is held
     * so the lookup sees a stable parameter list.
     */
    public String getParam( final String name )
    {
        synchronized( root() )
        {
            return SapphireActionHandlerDefMethods.getParam( this, name );
        }
    }

    /**
     * Rebuilds one property from the resource and reports what changed. With forceAccessorRefresh
     * false, a property that was never loaded is skipped, so properties nobody has read stay
     * unloaded. With it true, a missing property is built. Every branch returns, and a property
     * matching none of the constants does nothing.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean forceAccessorRefresh )
    {
        synchronized( root() )
        {
            // refine maps the property to the one that applies to this element, so the identity
            // comparisons below can match the constants.
            property = property.refine( this );
            
            if( property == PROP_ACTION )
            {
                // An unread value is loaded only when forced. Once loaded, it is rebuilt on every
                // refresh so it can notice external changes.
                if( this.pAction != null || forceAccessorRefresh )
                {
                    // The previous object is kept for comparison and may be restored below.
                    final Value<String> oldValue = this.pAction;
                    // Reads the raw stored string from the resource binding. A fresh Value is
                    // built from it on every pass, even when nothing changed.
                    final String val = this.resource().binding( PROP_ACTION ).read();
                    // Keywords are encoded and then normalized, the reverse of setAction's decode
                    // step, so the cached text matches what setAction compares against.
                    this.pAction = new Value<String>( this, PROP_ACTION, this.service( PROP_ACTION, ValueNormalizationService.class ).normalize( PROP_ACTION.encodeKeywords( val ) ) );
                    this.pAction.init();
                    
                    // Enablement is recomputed on every pass. The result is kept so an enablement
                    // event can be sent even when the value itself is unchanged.
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ACTION );
                    
                    // On first load only an initialization event is sent. There is no earlier
                    // state, so no content, validation or enablement event follows.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION ) );
                    }
                    else
                    {
                        // When the rebuilt value equals the old one, the old object is put back.
                        // Callers holding it keep the current instance, and no content or
                        // validation event is sent.
                        if( this.pAction.equals( oldValue ) )
                        {
                            this.pAction = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the text or the default text
                            // differs. For example, old text null with default "a" and new text
                            // null with default "b" still fires, because the default changed.
                            if( ! equal( this.pAction.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pAction.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ACTION ) );
                            }
                            
                            // A validation event fires only when the validation result changed,
                            // and it carries both the old and the new result.
                            if( ! this.pAction.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ACTION, oldValue.validation(), this.pAction.validation() ) );
                            }
                        }
                    
                        // The enablement event is independent of the value comparison, so it can
                        // fire even when the value object was restored.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ACTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
                
                return;
            }
            
            // Same steps as the action branch, but the new object is a ReferenceValue over
            // JavaTypeName and JavaType.
            if( property == PROP_CONDITION_CLASS )
            {
                if( this.pConditionClass != null || forceAccessorRefresh )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.pConditionClass;
                    final String val = this.resource().binding( PROP_CONDITION_CLASS ).read();
                    this.pConditionClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_CONDITION_CLASS, this.service( PROP_CONDITION_CLASS, ValueNormalizationService.class ).normalize( PROP_CONDITION_CLASS.encodeKeywords( val ) ) );
                    this.pConditionClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_CONDITION_CLASS );
                    
                    // First load of the condition class sends only an initialization event.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_CONDITION_CLASS ) );
                    }
                    else
                    {
                        // An equal rebuild restores the old ReferenceValue instance, keeping
                        // identity stable for holders.
                        if( this.pConditionClass.equals( oldValue ) )
                        {
                            this.pConditionClass = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pConditionClass.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pConditionClass.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_CONDITION_CLASS ) );
                            }
                            
                            if( ! this.pConditionClass.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_CONDITION_CLASS, oldValue.validation(), this.pConditionClass.validation() ) );
                            }
                        }
                    
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CONDITION_CLASS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
                
                return;
            }
            
            // List properties follow a different rule: the list object is created once and later
            // only refreshed in place, never rebuilt.
            if( property == PROP_CONTEXTS )
            {
                if( this.pContexts == null )
                {
                    // Created only when forced, so an unforced refresh never loads a list nobody
                    // has read.
                    if( forceAccessorRefresh )
                    {
                        this.pContexts = new ModelElementList<ActionContextRef>( this, PROP_CONTEXTS );
                        final ListBindingImpl binding = this.resource().binding( PROP_CONTEXTS );
                        // The list is bound to the resource's list binding for contexts and reads
                        // its elements through it.
                        this.pContexts.init( binding );
                        
                        // The enablement result is computed but not reported here, since the
                        // initialization event is the first notice listeners get.
                        this.refreshPropertyEnablement( PROP_CONTEXTS );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTEXTS ) );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list contents, and the result is held
                    // until the list has been refreshed.
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_CONTEXTS );

                    final boolean notified = this.pContexts.refresh();
                    
                    // An enablement change is broadcast only when refresh() returned false. When
                    // it returned true, the list has already sent its own notification.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_CONTEXTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
                
                return;
            }
            
            // Description branch, identical in shape to the action branch: a fresh Value, restored
            // if equal, with events only for real differences.
            if( property == PROP_DESCRIPTION )
            {
                if( this.pDescription != null || forceAccessorRefresh )
                {
                    final Value<String> oldValue = this.pDescription;
                    final String val = this.resource().binding( PROP_DESCRIPTION ).read();
                    this.pDescription = new Value<String>( this, PROP_DESCRIPTION, this.service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.pDescription.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_DESCRIPTION ) );
                    }
                    else
                    {
                        if( this.pDescription.equals( oldValue ) )
                        {
                            this.pDescription = oldValue;
                        }
                        else
                        {
                            // Text or default text changing triggers a content event for the
                            // description.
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
                
                return;
            }
            
            // Id branch, the same rebuild and compare pattern as the action branch.
            if( property == PROP_ID )
            {
                if( this.pId != null || forceAccessorRefresh )
                {
                    final Value<String> oldValue = this.pId;
                    final String val = this.resource().binding( PROP_ID ).read();
                    this.pId = new Value<String>( this, PROP_ID, this.service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.pId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // An unchanged id keeps the old Value object.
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
                    
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
                
                return;
            }
            
            // Images branch, following the list rule: create once when forced, otherwise refresh
            // in place.
            if( property == PROP_IMAGES )
            {
                if( this.pImages == null )
                {
                    if( forceAccessorRefresh )
                    {
                        this.pImages = new ModelElementList<ImageReference>( this, PROP_IMAGES );
                        final ListBindingImpl binding = this.resource().binding( PROP_IMAGES );
                        this.pImages.init( binding );
                        
                        this.refreshPropertyEnablement( PROP_IMAGES );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_IMAGES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_IMAGES );

                    // The images list refreshes itself. Its return value decides whether a
                    // separate enablement event is needed.
                    final boolean notified = this.pImages.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_IMAGES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
                
                return;
            }
            
            // Implementation class branch, rebuilt as a ReferenceValue like the condition class.
            if( property == PROP_IMPL_CLASS )
            {
                if( this.pImplClass != null || forceAccessorRefresh )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.pImplClass;
                    final String val = this.resource().binding( PROP_IMPL_CLASS ).read();
                    this.pImplClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_IMPL_CLASS, this.service( PROP_IMPL_CLASS, ValueNormalizationService.class ).normalize( PROP_IMPL_CLASS.encodeKeywords( val ) ) );
                    this.pImplClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_IMPL_CLASS );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_IMPL_CLASS ) );
                    }
                    else
                    {
                        // Equal rebuild: the previous ReferenceValue is reinstated and no content
                        // or validation event is sent.
                        if( this.pImplClass.equals( oldValue ) )
                        {
                            this.pImplClass = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pImplClass.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pImplClass.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_IMPL_CLASS ) );
                            }
                            
                            if( ! this.pImplClass.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_IMPL_CLASS, oldValue.validation(), this.pImplClass.validation() ) );
                            }
                        }
                    
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_IMPL_CLASS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
                
                return;
            }
            
            // Label branch. The stored text is wrapped as a Value typed Function and compared with
            // the previous one as for the other values.
            if( property == PROP_LABEL )
            {
                if( this.pLabel != null || forceAccessorRefresh )
                {
                    final Value<Function> oldValue = this.pLabel;
                    final String val = this.resource().binding( PROP_LABEL ).read();
                    this.pLabel = new Value<Function>( this, PROP_LABEL, this.service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.pLabel.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_LABEL ) );
                    }
                    else
                    {
                        if( this.pLabel.equals( oldValue ) )
                        {
                            this.pLabel = oldValue;
                        }
                        else
                        {
                            // The label content event covers both the explicit text and the
                            // default text.
                            if( ! equal( this.pLabel.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pLabel.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_LABEL ) );
                            }
                            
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
                
                return;
            }
            
            // Location hints branch, the same list handling as contexts.
            if( property == PROP_LOCATION_HINTS )
            {
                if( this.pLocationHints == null )
                {
                    if( forceAccessorRefresh )
                    {
                        this.pLocationHints = new ModelElementList<ActionLocationHint>( this, PROP_LOCATION_HINTS );
                        final ListBindingImpl binding = this.resource().binding( PROP_LOCATION_HINTS );
                        this.pLocationHints.init( binding );
                        
                        this.refreshPropertyEnablement( PROP_LOCATION_HINTS );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_LOCATION_HINTS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LOCATION_HINTS );

                    // The in-place refresh of location hints reports whether it already notified
                    // listeners.
                    final boolean notified = this.pLocationHints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_LOCATION_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
                
                return;
            }
            
            // Parameters branch, the same list handling as contexts. The list built here is the
            // one getParams and getParam read.
            if( property == PROP_PARAMS )
            {
                if( this.pParams == null )
                {
                    if( forceAccessorRefresh )
                    {
                        this.pParams = new ModelElementList<ISapphireParam>( this, PROP_PARAMS );
                        final ListBindingImpl binding = this.resource().binding( PROP_PARAMS );
                        this.pParams.init( binding );
                        
                        this.refreshPropertyEnablement( PROP_PARAMS );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_PARAMS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_PARAMS );

                    final boolean notified = this.pParams.refresh();
                    
                    // Parameters get a separate enablement event only when refresh() returned
                    // false.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_PARAMS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
                
                return;
            }
            
            // Tool tip branch, handled like the label branch.
            if( property == PROP_TOOL_TIP )
            {
                if( this.pToolTip != null || forceAccessorRefresh )
                {
                    final Value<Function> oldValue = this.pToolTip;
                    final String val = this.resource().binding( PROP_TOOL_TIP ).read();
                    this.pToolTip = new Value<Function>( this, PROP_TOOL_TIP, this.service( PROP_TOOL_TIP, ValueNormalizationService.class ).normalize( PROP_TOOL_TIP.encodeKeywords( val ) ) );
                    this.pToolTip.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_TOOL_TIP );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_TOOL_TIP ) );
                    }
                    else
                    {
                        // An unchanged tool tip keeps the old Value instance.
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
                
                return;
            }
        }
    }
    
    /**
     * Generic read by property. The property is refined first so identity checks match the
     * constants. Each match goes through its getter, so the value is loaded lazily and under the
     * root lock. Anything else is passed to ModelElement.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_ACTION )
        {
            return getAction();
        }
        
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
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_IMAGES )
        {
            return getImages();
        }
        
        if( property == PROP_IMPL_CLASS )
        {
            return getImplClass();
        }
        
        if( property == PROP_LABEL )
        {
            return getLabel();
        }
        
        if( property == PROP_LOCATION_HINTS )
        {
            return getLocationHints();
        }
        
        if( property == PROP_PARAMS )
        {
            return getParams();
        }
        
        if( property == PROP_TOOL_TIP )
        {
            return getToolTip();
        }
        
        // Properties not declared here are left to the superclass.
        return super.read( property );
    }
    
    /**
     * Generic write for value properties only. The list properties have no branch here and are
     * passed to the superclass.
     */
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        // The refined property is cast back to ValueProperty, since only value properties reach
        // this method.
        ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_ACTION )
        {
            setAction( (String) value );
        }
        else if( p == PROP_CONDITION_CLASS )
        {
            // Any value that is not a String, including null, goes to the typed overload. For
            // example, write(PROP_CONDITION_CLASS, null) casts null to JavaTypeName, which becomes
            // setConditionClass((String) null) and clears the value. The value must be a String, a
            // JavaTypeName or null.
            if ( ! ( value instanceof String ) )
            {
                setConditionClass( (JavaTypeName) value );
            }
            else
            {
                setConditionClass( (String) value );
            }
        }
        else if( p == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( p == PROP_ID )
        {
            setId( (String) value );
        }
        else if( p == PROP_IMPL_CLASS )
        {
            // Same dispatch for the implementation class: a String takes the text path, and
            // anything else is cast to JavaTypeName.
            if ( ! ( value instanceof String ) )
            {
                setImplClass( (JavaTypeName) value );
            }
            else
            {
                setImplClass( (String) value );
            }
        }
        else if( p == PROP_LABEL )
        {
            // Label values may be a Function or text. null takes the Function path and ends as a
            // cleared label.
            if ( ! ( value instanceof String ) )
            {
                setLabel( (Function) value );
            }
            else
            {
                setLabel( (String) value );
            }
        }
        else if( p == PROP_TOOL_TIP )
        {
            // Tool tip values are dispatched the same way as the label.
            if ( ! ( value instanceof String ) )
            {
                setToolTip( (Function) value );
            }
            else
            {
                setToolTip( (String) value );
            }
        }
        else
        {
            // Value properties not matched above are written by ModelElement.
            super.write( p, value );
        }
    }
}
