/*
 * Manages the model state of an action handler factory definition: two text values, two Java type
 * references and two child lists, all loaded lazily from the backing Resource. Getters create a
 * property's wrapper on first use by forcing a refresh, and refreshProperty is the only code that
 * assigns the fields: it reads the bound text, encodes keywords and normalizes it. Setters run the
 * reverse path, then write through the resource binding only when the text differs, and refresh
 * again so listeners hear of the change. read and write route generic property access to these
 * typed members, and every step holds the root element's lock.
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
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.ISapphireActionContext;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireParam;

/**
 *  Definition of an action handler factory.
 *
 */

public final class SapphireActionHandlerFactoryDef extends ModelElement

    implements ISapphireActionHandlerFactoryDef
    
{
    /**
     * Cached wrapper for the action text. It stays null until the first getAction call or forced
     * refresh, and refreshProperty replaces it only when the bound text or its enablement changes.
     */
    private Value<String> action;
    /**
     * Reference values keep the stored type name as text. They follow the same load and store path
     * as the plain text values, with an extra setter overload that serializes a JavaTypeName
     * first.
     */
    private ReferenceValue<JavaTypeName,JavaType> conditionClass;
    /**
     * Child list bound to the resource's list binding. It is created once by a forced refresh and
     * afterwards refreshed in place rather than replaced. There is no setter, so contents change
     * only through the list itself.
     */
    private ModelElementList<ISapphireActionContext> contexts;
    private Value<String> description;
    private ReferenceValue<JavaTypeName,JavaType> implClass;
    /**
     * Same lifecycle as contexts: created once on first forced refresh, then refreshed in place.
     */
    private ModelElementList<ISapphireParam> params;
    
    /**
     * Creates an element nested under parent in parentProperty. Every cached field starts null and
     * is filled on first read.
     */
    public SapphireActionHandlerFactoryDef( final IModelParticle parent,
                                            final ModelProperty parentProperty,
                                            final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates a top-level element backed directly by the resource, with no parent or parent
     * property.
     */
    public SapphireActionHandlerFactoryDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    @Override
    public Value<String> getAction()
    {
        // All accessors lock the root's monitor, so lazy creation, refresh and writes within one
        // model tree never interleave across threads. Java monitors are reentrant, so the nested
        // lock taken in refreshProperty does not block.
        synchronized( root() )
        {
            if( this.action == null )
            {
                // Force is required because refreshProperty skips a value property whose field is
                // still null unless force is true.
                refresh( PROP_ACTION, true );
            }
            
            return this.action;
        }
    }
    
    public void setAction( final String value )
    {
        synchronized( root() )
        {
            String userInput = value;
            
            // Empty text is treated as null, so clearing a field and passing null both remove the
            // stored value rather than writing an empty string.
            if( userInput != null && userInput.equals( "" ) )
            {
                userInput = null;
            }
            
            // 1st level: Keywords decoding
            
            userInput = PROP_ACTION.decodeKeywords( userInput );
            
            // 2nd level: Value normalization
            
            final ValueNormalizationService valueNormalizationService = service( PROP_ACTION, ValueNormalizationService.class );
            // The write path decodes keywords and then normalizes. refreshProperty encodes
            // keywords on the raw stored text and then normalizes, so both sides end in normalized
            // form before they are compared.
            userInput = valueNormalizationService.normalize( userInput );
            
            // Business logic
            
            refresh( PROP_ACTION, true );
            
            // The forced refresh just above ensures this.action is loaded and current before its
            // raw text is compared. When they match, for example null input against an unset
            // property, nothing is written and no listener fires.
            if( ! equal( this.action.getText( false ), userInput ) )
            {
                resource().binding( PROP_ACTION ).write( userInput );
                // The field is already loaded, so an unforced refresh is enough to re-read the
                // written text into a new wrapper and notify listeners.
                refresh( PROP_ACTION, false );
            }
        }
    }
    
    @Override
    public ReferenceValue<JavaTypeName,JavaType> getConditionClass()
    {
        synchronized( root() )
        {
            if( this.conditionClass == null )
            {
                // Same forced first load as getAction.
                refresh( PROP_CONDITION_CLASS, true );
            }
            
            return this.conditionClass;
        }
    }
    
    public void setConditionClass( final String value )
    {
        synchronized( root() )
        {
            String userInput = value;
            
            if( userInput != null && userInput.equals( "" ) )
            {
                userInput = null;
            }
            
            // 1st level: Keywords decoding
            
            userInput = PROP_CONDITION_CLASS.decodeKeywords( userInput );
            
            // 2nd level: Value normalization
            
            final ValueNormalizationService valueNormalizationService = service( PROP_CONDITION_CLASS, ValueNormalizationService.class );
            userInput = valueNormalizationService.normalize( userInput );
            
            // Business logic
            
            refresh( PROP_CONDITION_CLASS, true );
            
            // Compares the raw stored type name text, so a value written in the same normalized
            // form causes no write.
            if( ! equal( this.conditionClass.getText( false ), userInput ) )
            {
                resource().binding( PROP_CONDITION_CLASS ).write( userInput );
                refresh( PROP_CONDITION_CLASS, false );
            }
        }
    }
    
    /**
     * Serializes the type name through the property's serialization service and reuses the string
     * setter, so both overloads share the empty check, normalization and change test. A null
     * argument skips the service and clears the value.
     */
    public void setConditionClass( final JavaTypeName value )
    {
        final String sv = ( value == null ? null : service( PROP_CONDITION_CLASS, ValueSerializationService.class ).encode( value ) );
        setConditionClass( sv );
    }
    
    @Override
    public ModelElementList<ISapphireActionContext> getContexts()
    {
        // The returned list is the same instance on later calls, because refreshProperty refreshes
        // an existing list instead of rebuilding it.
        synchronized( root() )
        {
            if( this.contexts == null )
            {
                refresh( PROP_CONTEXTS, true );
            }
            
            return this.contexts;
        }
    }

    @Override
    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( this.description == null )
            {
                // Same forced first load as the other value getters.
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }
    
    public void setDescription( final String value )
    {
        synchronized( root() )
        {
            String userInput = value;
            
            if( userInput != null && userInput.equals( "" ) )
            {
                userInput = null;
            }
            
            // 1st level: Keywords decoding
            
            userInput = PROP_DESCRIPTION.decodeKeywords( userInput );
            
            // 2nd level: Value normalization
            
            final ValueNormalizationService valueNormalizationService = service( PROP_DESCRIPTION, ValueNormalizationService.class );
            userInput = valueNormalizationService.normalize( userInput );
            
            // Business logic
            
            refresh( PROP_DESCRIPTION, true );
            
            // Writes only when the normalized description differs from the stored raw text, then
            // refreshes to publish the change.
            if( ! equal( this.description.getText( false ), userInput ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( userInput );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    @Override
    public ReferenceValue<JavaTypeName,JavaType> getImplClass()
    {
        synchronized( root() )
        {
            if( this.implClass == null )
            {
                refresh( PROP_IMPL_CLASS, true );
            }
            
            return this.implClass;
        }
    }
    
    public void setImplClass( final String value )
    {
        synchronized( root() )
        {
            String userInput = value;
            
            if( userInput != null && userInput.equals( "" ) )
            {
                userInput = null;
            }
            
            // 1st level: Keywords decoding
            
            userInput = PROP_IMPL_CLASS.decodeKeywords( userInput );
            
            // 2nd level: Value normalization
            
            final ValueNormalizationService valueNormalizationService = service( PROP_IMPL_CLASS, ValueNormalizationService.class );
            userInput = valueNormalizationService.normalize( userInput );
            
            // Business logic
            
            refresh( PROP_IMPL_CLASS, true );
            
            // Same compare-then-write rule as the other setters: equal text means no write and no
            // notification.
            if( ! equal( this.implClass.getText( false ), userInput ) )
            {
                resource().binding( PROP_IMPL_CLASS ).write( userInput );
                refresh( PROP_IMPL_CLASS, false );
            }
        }
    }
    
    public void setImplClass( final JavaTypeName value )
    {
        // Mirrors setConditionClass(JavaTypeName): serialize when non-null, then take the string
        // path.
        final String sv = ( value == null ? null : service( PROP_IMPL_CLASS, ValueSerializationService.class ).encode( value ) );
        setImplClass( sv );
    }
    
    @Override
    public ModelElementList<ISapphireParam> getParams()
    {
        synchronized( root() )
        {
            if( this.params == null )
            {
                refresh( PROP_PARAMS, true );
            }
            
            return this.params;
        }
    }

    @Override
    public String getParam( final String name )
    {
        synchronized( root() )
        {
            // Runs the helper under the same root lock as the other accessors.
            return SapphireActionHandlerFactoryDefMethods.getParam( this, name );
        }
    }
    
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // The branches below compare properties by identity, so the property is refined
            // against this element first.
            property = property.refine( this );
            
            if( property == PROP_ACTION )
            {
                // An unloaded value is left alone unless forced. Refreshing a property nobody has
                // read therefore creates no wrapper and sends no notification.
                if( this.action != null || force )
                {
                    final Value<String> oldValue = this.action;
                    final String val = resource().binding( PROP_ACTION ).read();
                    final ValueNormalizationService vns = service( PROP_ACTION, ValueNormalizationService.class );
                    // The stored text is keyword-encoded and then normalized before wrapping. This
                    // is the counterpart of the setter's decode-then-normalize.
                    this.action = new Value<String>( this, PROP_ACTION, vns.normalize( PROP_ACTION.encodeKeywords( val ) ) );
                    this.action.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION );
                    
                    // On first load there is no old value, so no notification is sent. Listeners
                    // hear only of later changes.
                    if( oldValue != null )
                    {
                        if( this.action.equals( oldValue ) ) 
                        {
                            // When the rebuilt value equals the old one, the old instance is kept.
                            // Holders of the earlier wrapper then still see the current value, and
                            // the identity test below reports no change.
                            this.action = oldValue;
                        }
                        
                        // Listeners fire in two cases: the text changed (a new instance stays in
                        // the field), or the text is equal but enablement changed. For example,
                        // text unchanged and enablement unchanged means oldValue is restored and
                        // nothing fires.
                        if( this.action != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ACTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONDITION_CLASS )
            {
                if( this.conditionClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.conditionClass;
                    final String val = resource().binding( PROP_CONDITION_CLASS ).read();
                    final ValueNormalizationService vns = service( PROP_CONDITION_CLASS, ValueNormalizationService.class );
                    this.conditionClass = new ReferenceValue( this, PROP_CONDITION_CLASS, vns.normalize( PROP_CONDITION_CLASS.encodeKeywords( val ) ) );
                    this.conditionClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONDITION_CLASS );
                    
                    if( oldValue != null )
                    {
                        if( this.conditionClass.equals( oldValue ) ) 
                        {
                            // Keeps the existing reference instance when the rebuilt one is equal,
                            // as for action.
                            this.conditionClass = oldValue;
                        }
                        
                        if( this.conditionClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONDITION_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONTEXTS )
            {
                // A list is built only on a forced first load. An unforced refresh of a list that
                // was never read does nothing.
                if( this.contexts == null )
                {
                    if( force )
                    {
                        this.contexts = new ModelElementList<ISapphireActionContext>( this, PROP_CONTEXTS );
                        final ListBindingImpl binding = resource().binding( PROP_CONTEXTS );
                        // Binds the new list to the resource's list binding. The enablement result
                        // that follows is not used, matching the first-load rule for values, which
                        // also notifies no one.
                        this.contexts.init( binding );
                        refreshPropertyEnablement( PROP_CONTEXTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTEXTS );
                    // The list's own refresh reports whether it already notified. The element
                    // notifies only when it did not and enablement changed, so one refresh never
                    // sends two notifications for the property.
                    final boolean notified = this.contexts.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CONTEXTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    final ValueNormalizationService vns = service( PROP_DESCRIPTION, ValueNormalizationService.class );
                    this.description = new Value<String>( this, PROP_DESCRIPTION, vns.normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    // Description follows the same rebuild, keep-if-equal and notify rule as
                    // action.
                    this.description.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    if( oldValue != null )
                    {
                        if( this.description.equals( oldValue ) ) 
                        {
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_IMPL_CLASS )
            {
                if( this.implClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.implClass;
                    final String val = resource().binding( PROP_IMPL_CLASS ).read();
                    final ValueNormalizationService vns = service( PROP_IMPL_CLASS, ValueNormalizationService.class );
                    // Rebuilds the implementation class reference from the normalized,
                    // keyword-encoded stored text.
                    this.implClass = new ReferenceValue( this, PROP_IMPL_CLASS, vns.normalize( PROP_IMPL_CLASS.encodeKeywords( val ) ) );
                    this.implClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMPL_CLASS );
                    
                    if( oldValue != null )
                    {
                        if( this.implClass.equals( oldValue ) ) 
                        {
                            this.implClass = oldValue;
                        }
                        
                        if( this.implClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IMPL_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PARAMS )
            {
                if( this.params == null )
                {
                    if( force )
                    {
                        // Params follow the same create-once, then refresh-in-place rule as
                        // contexts.
                        this.params = new ModelElementList<ISapphireParam>( this, PROP_PARAMS );
                        final ListBindingImpl binding = resource().binding( PROP_PARAMS );
                        this.params.init( binding );
                        refreshPropertyEnablement( PROP_PARAMS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PARAMS );
                    final boolean notified = this.params.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PARAMS, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        // Each branch goes through its getter, so a generic read lazily loads the property exactly
        // as a typed call would. Properties not declared here fall to the superclass.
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
        
        return super.read( property );
    }
    
    @Override
    public void write( final ValueProperty property,
                       final Object value )
    {
        // Only the four value properties are handled here. The two lists have no write path of
        // their own.
        final ValueProperty pp = (ValueProperty) property.refine( this );
        
        if( pp == PROP_ACTION )
        {
            // value must be a String or null, since the cast rejects any other type.
            setAction( (String) value );
        }
        else if( pp == PROP_CONDITION_CLASS )
        {
            if( value instanceof String )
            {
                setConditionClass( (String) value );
            }
            else
            {
                // Any non-String, including null, takes the JavaTypeName overload. For example,
                // write(PROP_CONDITION_CLASS, null) fails the instanceof test and calls
                // setConditionClass((JavaTypeName) null), which passes null on and clears the
                // stored text.
                setConditionClass( (JavaTypeName) value );
            }
        }
        else if( pp == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( pp == PROP_IMPL_CLASS )
        {
            if( value instanceof String )
            {
                setImplClass( (String) value );
            }
            else
            {
                // Same String-or-JavaTypeName split as the condition class. A null value ends up
                // clearing the implementation class.
                setImplClass( (JavaTypeName) value );
            }
        }
        else
        {
            // Properties not declared by this element are left to the superclass.
            super.write( pp, value );
        }
    }
    
}
