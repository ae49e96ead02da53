/*
 * Provides the model element behind an action handler factory definition: two plain text values
 * (action, description), two Java type references (condition class, implementation class) and two
 * element lists (contexts, params). Each property is cached in a field that stays null until a
 * getter or read() first asks for it, and refresh( property, true ) then builds it from the
 * resource binding. Setters write through the binding and then call refresh( property, false ),
 * which rebuilds the cached value and broadcasts content, validation or enablement events only for
 * what changed. Every read, write and refresh locks on root(), so the whole element tree shares
 * one lock.
 */
package org.eclipse.sapphire.ui.def.internal;

import java.util.Iterator;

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
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.def.ActionContextRef;
import org.eclipse.sapphire.ui.def.ActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireParam;

public final class ActionHandlerFactoryDefImpl

    extends ModelElement
    
    implements ActionHandlerFactoryDef
    
{
    /**
     * Cached property values; null means the property has not been loaded yet, and refreshProperty
     * only rebuilds a value property that is already loaded unless forced.
     */
    private Value<String> pAction;
    private ReferenceValue<JavaTypeName,JavaType> pConditionClass;
    private ModelElementList<ActionContextRef> pContexts;
    private Value<String> pDescription;
    private ReferenceValue<JavaTypeName,JavaType> pImplClass;
    private ModelElementList<ISapphireParam> pParams;
    
    public ActionHandlerFactoryDefImpl( final IModelParticle parent,
                                        final ModelProperty parentProperty,
                                        final Resource resource )
    {
        // Creates an element nested under a parent through the given property, backed by the given
        // resource.
        super( TYPE, parent, parentProperty, resource );
    }
    
    public ActionHandlerFactoryDefImpl( final Resource resource )
    {
        // Creates a root element with no parent and no parent property.
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getAction()
    {
        // Locks on the tree root rather than on this element, so loading here cannot interleave
        // with a refresh or write anywhere else in the same tree.
        synchronized( root() )
        {
            if( this.pAction == null )
            {
                // A forced refresh is the only path that turns a null field into a Value, so the
                // getter never returns null after this branch.
                refresh( PROP_ACTION, true );
            }
            
            return this.pAction;
        }
    }
    
    public void setAction( String value )
    {
        synchronized( root() )
        {
            // Treats "" like null, so an empty string clears the property instead of being stored
            // as empty text.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Brings the input into the same form refreshProperty gives the cached text (keyword
            // handling, then normalization), so the comparison below does not report a change for
            // two spellings of the same value.
            value = PROP_ACTION.decodeKeywords( value );
            
            value = service( PROP_ACTION, ValueNormalizationService.class ).normalize( value );
        
            // Forces pAction to be loaded and current with the resource before it is dereferenced
            // in the comparison; without it pAction could still be null.
            refresh( PROP_ACTION, true );
            
            // Writes only when the text differs; writing the same value again would touch the
            // resource for nothing.
            if( ! equal( pAction.getText( false ), value ) )
            {
                resource().binding( PROP_ACTION ).write( value );
                // A non-forced refresh rebuilds the cached value from what was just written and
                // broadcasts the resulting content, validation or enablement events.
                refresh( PROP_ACTION, false );
            }
        }
    }
    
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
    
    public void setConditionClass( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CONDITION_CLASS.decodeKeywords( value );
            
            // Same sequence as setAction: blank to null, keyword decoding, normalization, forced
            // load, then write only on change.
            value = service( PROP_CONDITION_CLASS, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_CONDITION_CLASS, true );
            
            if( ! equal( pConditionClass.getText( false ), value ) )
            {
                resource().binding( PROP_CONDITION_CLASS ).write( value );
                refresh( PROP_CONDITION_CLASS, false );
            }
        }
    }

    public void setConditionClass( final JavaTypeName value )
    {
        // Turns a type name into its string form with the property's serialization service and
        // passes it to the String setter; null stays null and clears the property.
        setConditionClass( value == null ? null : service( PROP_CONDITION_CLASS, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    public ModelElementList<ActionContextRef> getContexts()
    {
        synchronized( root() )
        {
            if( this.pContexts == null )
            {
                // Lists are created only on a forced refresh, so this call makes sure a list
                // object exists before it is returned.
                refresh( PROP_CONTEXTS, true );
            }
            
            return this.pContexts;
        }
    }
    
    /**
     * Disposes the child elements of both lists, but only for lists that were loaded; a list never
     * loaded has created no children and needs nothing here.
     */
    protected void disposeProperties()
    {
        if( this.pContexts != null )
        {
            for( final Iterator<ActionContextRef> itr = this.pContexts.iterator(); itr.hasNext(); )
            {
                final IModelElement element = itr.next();
                element.dispose();
            }
        }
        
        if( this.pParams != null )
        {
            for( final Iterator<ISapphireParam> itr = this.pParams.iterator(); itr.hasNext(); )
            {
                final IModelElement element = itr.next();
                element.dispose();
            }
        }
    }
    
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
        
            // Same write-through sequence as setAction, applied to the description.
            refresh( PROP_DESCRIPTION, true );
            
            if( ! equal( pDescription.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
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
    
    public void setImplClass( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_IMPL_CLASS.decodeKeywords( value );
            
            value = service( PROP_IMPL_CLASS, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_IMPL_CLASS, true );
            
            if( ! equal( pImplClass.getText( false ), value ) )
            {
                resource().binding( PROP_IMPL_CLASS ).write( value );
                refresh( PROP_IMPL_CLASS, false );
            }
        }
    }

    public void setImplClass( final JavaTypeName value )
    {
        // Type-name overload for the implementation class; it encodes the name through the
        // serialization service and maps null to null.
        setImplClass( value == null ? null : service( PROP_IMPL_CLASS, ValueSerializationMasterService.class ).encode( value ) );
    }
    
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
    
    public String getParam( final String name )
    {
        synchronized( root() )
        {
            // Runs the lookup inside the root lock so the params list cannot change while it is
            // searched.
            return SapphireActionHandlerFactoryDefMethods.getParam( this, name );
        }
    }
    
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // refine returns the property as it applies to this element; the branches below
            // compare by identity against these constants, and an unmatched property is ignored.
            property = property.refine( this );
            
            if( property == PROP_ACTION )
            {
                // An unloaded value with force false is left alone, since nobody has read it and
                // there is no old state to report changes against.
                if( this.pAction != null || force )
                {
                    final Value<String> oldValue = this.pAction;
                    
                    final String val = resource().binding( PROP_ACTION ).read();
                    // The stored text goes through keyword encoding and then normalization;
                    // setAction does the inverse steps on input, so both sides end up in the same
                    // form.
                    this.pAction = new Value<String>( this, PROP_ACTION, service( PROP_ACTION, ValueNormalizationService.class ).normalize( PROP_ACTION.encodeKeywords( val ) ) );
                    this.pAction.init();
                    
                    // Enablement is re-evaluated after the new value is built; its result is used
                    // below only when an older value existed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION );
                    
                    if( oldValue == null )
                    {
                        // On first load, only an initialization event is sent; content, validation
                        // and enablement events need an old value to compare with.
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION ) );
                    }
                    else
                    {
                        if( this.pAction.equals( oldValue ) )
                        {
                            // When the rebuilt value equals the old one, the old instance is kept,
                            // so callers holding it still have the current object and no content
                            // or validation event fires.
                            this.pAction = oldValue;
                        }
                        else
                        {
                            // A content event fires if either the stored text or the default text
                            // changed; for example, an old text of "a" and a new text of null with
                            // the same default still counts as a change.
                            if( ! equal( this.pAction.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pAction.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ACTION ) );
                            }
                            
                            if( ! this.pAction.validation().equals( oldValue.validation() ) )
                            {
                                // The validation event carries both the old and the new results so
                                // listeners can compare them.
                                broadcast( new PropertyValidationEvent( this, PROP_ACTION, oldValue.validation(), this.pAction.validation() ) );
                            }
                        }
                        
                        // Enablement is checked apart from value equality, so an unchanged value
                        // can still produce an enablement event.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ACTION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_CONDITION_CLASS )
            {
                // Same load-or-rebuild logic as the action branch, but it builds a ReferenceValue
                // so the text can be resolved to a Java type.
                if( this.pConditionClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.pConditionClass;
                    
                    final String val = resource().binding( PROP_CONDITION_CLASS ).read();
                    this.pConditionClass = new ReferenceValue( this, PROP_CONDITION_CLASS, service( PROP_CONDITION_CLASS, ValueNormalizationService.class ).normalize( PROP_CONDITION_CLASS.encodeKeywords( val ) ) );
                    this.pConditionClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONDITION_CLASS );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_CONDITION_CLASS ) );
                    }
                    else
                    {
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
            }
            else if( property == PROP_CONTEXTS )
            {
                if( this.pContexts == null )
                {
                    if( force )
                    {
                        // A list is built on the first forced refresh and bound to its list
                        // binding; later refreshes reuse the same list object.
                        this.pContexts = new ModelElementList( this, PROP_CONTEXTS );
                        final ListBindingImpl binding = resource().binding( PROP_CONTEXTS );
                        this.pContexts.init( binding );
                        // The enablement result is not used on creation; the initialization event
                        // is the only notice listeners get.
                        refreshPropertyEnablement( PROP_CONTEXTS );
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTEXTS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTEXTS );
                    
                    // If the list's own refresh reports that it notified, no separate enablement
                    // event is sent from here.
                    final boolean notified = this.pContexts.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CONTEXTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                if( this.pDescription != null || force )
                {
                    final Value<String> oldValue = this.pDescription;
                    
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    // Same value rebuild as the action branch, for the description.
                    this.pDescription = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.pDescription.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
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
            else if( property == PROP_IMPL_CLASS )
            {
                if( this.pImplClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.pImplClass;
                    
                    final String val = resource().binding( PROP_IMPL_CLASS ).read();
                    // Same reference rebuild as the condition class branch, for the implementation
                    // class.
                    this.pImplClass = new ReferenceValue( this, PROP_IMPL_CLASS, service( PROP_IMPL_CLASS, ValueNormalizationService.class ).normalize( PROP_IMPL_CLASS.encodeKeywords( val ) ) );
                    this.pImplClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMPL_CLASS );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_IMPL_CLASS ) );
                    }
                    else
                    {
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
            }
            else if( property == PROP_PARAMS )
            {
                if( this.pParams == null )
                {
                    if( force )
                    {
                        this.pParams = new ModelElementList( this, PROP_PARAMS );
                        final ListBindingImpl binding = resource().binding( PROP_PARAMS );
                        // Params follow the same lazy list pattern as contexts: created and bound
                        // only when forced, refreshed in place after that.
                        this.pParams.init( binding );
                        refreshPropertyEnablement( PROP_PARAMS );
                        broadcast( new PropertyInitializationEvent( this, PROP_PARAMS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PARAMS );
                    
                    final boolean notified = this.pParams.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_PARAMS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // Generic access by property: each known property goes through its getter, so reading it
        // loads it on demand; any other property is passed to the superclass.
        property = property.refine( this );
        
        if( property == PROP_ACTION )
        {
            return getAction();
        }
        else if( property == PROP_CONDITION_CLASS )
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
        else if( property == PROP_IMPL_CLASS )
        {
            return getImplClass();
        }
        else if( property == PROP_PARAMS )
        {
            return getParams();
        }
        else
        {
            return super.read( property );
        }
    }
    
    @Override
    public void write( ValueProperty property,
                       Object value )
    {
        // Only value properties are handled here; the list properties are not matched and go to
        // super.write.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ACTION )
        {
            setAction( (String) value );
        }
        else if( property == PROP_CONDITION_CLASS )
        {
            // Any value that is not a String goes to the JavaTypeName overload; null also goes
            // there, because null instanceof String is false, and that overload turns null into a
            // cleared property.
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
            setDescription( (String) value );
        }
        else if( property == PROP_IMPL_CLASS )
        {
            if( ! ( value instanceof String ) )
            {
                setImplClass( (JavaTypeName) value );
            }
            else
            {
                setImplClass( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }
    
}
