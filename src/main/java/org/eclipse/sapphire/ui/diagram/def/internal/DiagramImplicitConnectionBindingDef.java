/*
 * Backs a diagram definition for implicit connection bindings, with property holders that are
 * built on demand and that read and write through the resource's per-property bindings. Each
 * getter builds its holder on first use by a forced refresh. Each setter cleans up its input,
 * compares it with what is stored and writes only when they differ. refreshProperty rebuilds
 * holders from the binding and fires change events. Every access locks on root(), so reads, writes
 * and refreshes within one model tree never interleave, and the generic read and write route each
 * property to its typed getter or setter.
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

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
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImplicitConnectionBindingDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramLabelDef;
import org.eclipse.sapphire.ui.diagram.def.IModelElementTypeDef;
import org.eclipse.sapphire.ui.diagram.def.ImplicitConnectionWiringStrategy;

/**
 * The unchecked and rawtypes suppressions cover the raw Value, ModelElementHandle and
 * ModelElementList constructions and the casts of looked-up services further down.
 */
@SuppressWarnings({ "unchecked", "unused", "rawtypes" })
public final class DiagramImplicitConnectionBindingDef extends ModelElement implements IDiagramImplicitConnectionBindingDef
{
    // Builds a child element attached to a parent particle under the given property; all storage
    // goes through the supplied resource.
    public DiagramImplicitConnectionBindingDef( final IModelParticle parent, final ModelProperty property, final Resource resource )
    {
        super( TYPE, parent, property, resource );
    }
    
    // Builds a root element with no parent and no owning property, backed only by the resource.
    public DiagramImplicitConnectionBindingDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    // Cached holder for the condition. It stays null until the first read or forced refresh, which
    // lets refreshProperty tell a property that was never loaded from one that was.
    private Value<Function> condition;
    
    // The first call relies on the forced refresh to fill the field. Later calls return the cached
    // holder, which refreshProperty replaces only when the stored text or its enablement changes.
    public Value<Function> getCondition()
    {
        synchronized( root() )
        {
            if( this.condition == null )
            {
                refresh( PROP_CONDITION, true );
            }
            
            return this.condition;
        }
    }
    
    // Writes the condition given as text in four steps: clean the input, load the current stored
    // value, compare the two, and write only when they differ.
    public void setCondition( String value )
    {
        synchronized( root() )
        {
            // An empty string and null are the same request to clear, so both go on as null.
            if( value != null && value.equals( "" ) ) value = null;
            // Keyword decoding and then normalization bring the input into the form in which
            // stored text is kept, so the comparison below does not report a change where there is
            // none.
            value = PROP_CONDITION.decodeKeywords( value );
            value = service( PROP_CONDITION, ValueNormalizationService.class ).normalize( value );
            
            // Forcing the refresh reloads the text from the binding and makes sure the field is
            // set before getText is called on it.
            refresh( PROP_CONDITION, true );
            
            // Example: the stored text is x and x is set again. The texts match, so nothing is
            // written and no listener is told anything.
            if( ! equal( this.condition.getText( false ), value ) )
            {
                // After the write, a non-forced refresh rebuilds the holder from the binding.
                // Because the holder already exists, that refresh notifies listeners.
                resource().binding( PROP_CONDITION ).write( value );
                refresh( PROP_CONDITION, false );
            }
        }
    }
    
    // The property's serialization service encodes the function to text, and the text setter does
    // the rest. A null function skips encoding and clears the property.
    public void setCondition( final Function value )
    {
        setCondition(
            value != null ? service( PROP_CONDITION, ValueSerializationService.class ).encode( value ) : null );
    }
    
    // Holds the connection id as plain text. It has no typed setter, so every write arrives as a
    // string.
    private Value<String> connectionId;
    
    public Value<String> getConnectionId()
    {
        synchronized( root() )
        {
            if( this.connectionId == null )
            {
                refresh( PROP_CONNECTION_ID, true );
            }
            
            return this.connectionId;
        }
    }
    
    // Follows the same clean, load, compare and write sequence as setCondition, applied to the
    // connection id.
    public void setConnectionId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_CONNECTION_ID.decodeKeywords( value );
            value = service( PROP_CONNECTION_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_CONNECTION_ID, true );
            
            if( ! equal( this.connectionId.getText( false ), value ) )
            {
                resource().binding( PROP_CONNECTION_ID ).write( value );
                refresh( PROP_CONNECTION_ID, false );
            }
        }
    }
    
    // Holds the wiring strategy enum, which the resource stores as its serialized text.
    private Value<ImplicitConnectionWiringStrategy> connectionWiringStrategy;
    
    public Value<ImplicitConnectionWiringStrategy> getConnectionWiringStrategy()
    {
        synchronized( root() )
        {
            if( this.connectionWiringStrategy == null )
            {
                refresh( PROP_CONNECTION_WIRING_STRATEGY, true );
            }
            
            return this.connectionWiringStrategy;
        }
    }
    
    // Accepts the strategy as text. The text is normalized and compared with the stored value
    // before anything is written.
    public void setConnectionWiringStrategy( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_CONNECTION_WIRING_STRATEGY.decodeKeywords( value );
            value = service( PROP_CONNECTION_WIRING_STRATEGY, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_CONNECTION_WIRING_STRATEGY, true );
            
            if( ! equal( this.connectionWiringStrategy.getText( false ), value ) )
            {
                resource().binding( PROP_CONNECTION_WIRING_STRATEGY ).write( value );
                refresh( PROP_CONNECTION_WIRING_STRATEGY, false );
            }
        }
    }
    
    // Encodes the enum constant with the property's serialization service, so typed writes always
    // produce text from that one encoder.
    public void setConnectionWiringStrategy( final ImplicitConnectionWiringStrategy value )
    {
        setConnectionWiringStrategy(
            value != null ? service( PROP_CONNECTION_WIRING_STRATEGY, ValueSerializationService.class ).encode( value ) : null );
    }
    
    // Holds the instance id as an expression function that is stored as text, the same way as the
    // condition.
    private Value<Function> instanceId;
    
    public Value<Function> getInstanceId()
    {
        synchronized( root() )
        {
            if( this.instanceId == null )
            {
                refresh( PROP_INSTANCE_ID, true );
            }
            
            return this.instanceId;
        }
    }
    
    // Follows the same clean, load, compare and write sequence as setCondition, applied to the
    // instance id.
    public void setInstanceId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_INSTANCE_ID.decodeKeywords( value );
            value = service( PROP_INSTANCE_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_INSTANCE_ID, true );
            
            if( ! equal( this.instanceId.getText( false ), value ) )
            {
                resource().binding( PROP_INSTANCE_ID ).write( value );
                refresh( PROP_INSTANCE_ID, false );
            }
        }
    }
    
    // Encodes the function through the instance id's serialization service; null clears the
    // property.
    public void setInstanceId( final Function value )
    {
        setInstanceId(
            value != null ? service( PROP_INSTANCE_ID, ValueSerializationService.class ).encode( value ) : null );
    }
    
    // Handle to a single nested label definition. It is built only by a forced refresh, and this
    // class gives it no setter.
    private ModelElementHandle<IDiagramLabelDef> label;
    
    public ModelElementHandle<IDiagramLabelDef> getLabel()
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
    
    // List of nested element type definitions, tied to the resource's list binding when it is
    // first built.
    private ModelElementList<IModelElementTypeDef> modelElementTypes;
    
    public ModelElementList<IModelElementTypeDef> getModelElementTypes()
    {
        synchronized( root() )
        {
            if( this.modelElementTypes == null )
            {
                refresh( PROP_MODEL_ELEMENT_TYPES, true );
            }
            
            return this.modelElementTypes;
        }
    }
    
    // Handle for the nested properties view contribution. Its getter hands out the element inside
    // the handle, not the handle itself.
    private ModelElementHandle<IPropertiesViewContributionDef> propertiesViewContribution;
    
    public IPropertiesViewContributionDef getPropertiesViewContribution()
    {
        synchronized( root() )
        {
            if( this.propertiesViewContribution == null )
            {
                refresh( PROP_PROPERTIES_VIEW_CONTRIBUTION, true );
            }
            
            // Unwraps the handle, so callers receive the nested definition rather than its holder.
            return this.propertiesViewContribution.element();
        }
    }
    
    // Holds the property name as plain text, with only a text setter.
    private Value<String> property;
    
    public Value<String> getProperty()
    {
        synchronized( root() )
        {
            if( this.property == null )
            {
                refresh( PROP_PROPERTY, true );
            }
            
            return this.property;
        }
    }
    
    // Follows the same clean, load, compare and write sequence as setCondition, applied to the
    // property name.
    public void setProperty( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_PROPERTY.decodeKeywords( value );
            value = service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_PROPERTY, true );
            
            if( ! equal( this.property.getText( false ), value ) )
            {
                resource().binding( PROP_PROPERTY ).write( value );
                refresh( PROP_PROPERTY, false );
            }
        }
    }
    
    // Rebuilds the holder for one property from the resource and tells listeners when something
    // they can observe has changed. With force false, a property that was never read is left
    // alone, so an untouched property costs no binding reads. With force true, a missing holder is
    // built.
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refining gives this element's own version of the property, which the identity
            // comparisons below depend on.
            property = property.refine( this );
            
            if( property == PROP_CONDITION )
            {
                // Unloaded value properties are skipped unless forced, which keeps loading lazy.
                if( this.condition != null || force )
                {
                    Value<Function> oldValue = this.condition;
                    // The raw text is keyword-encoded and normalized, the reverse of the decode
                    // step in the setter, before it is wrapped in a new Value.
                    String val = resource().binding( PROP_CONDITION ).read();
                    this.condition = new Value( DiagramImplicitConnectionBindingDef.this, PROP_CONDITION, service( PROP_CONDITION, ValueNormalizationService.class ).normalize( PROP_CONDITION.encodeKeywords( val ) ) );
                    
                    this.condition.init();
                    // Enablement is refreshed on every rebuild, because its change alone can be
                    // reason to notify.
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONDITION );
                    
                    // No event is sent on the first build: oldValue is null, so no listener has
                    // seen a value yet.
                    if( oldValue != null )
                    {
                        // Keeping the old instance when the new one is equal holds identity
                        // steady, so the check below fires only on a real change. Example: the
                        // binding still reads x, the new Value equals the old one, the old one is
                        // restored, and no event goes out unless enablement changed.
                        if( this.condition.equals( oldValue ) ) this.condition = oldValue;
                        
                        if( this.condition != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONDITION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONNECTION_ID )
            {
                if( this.connectionId != null || force )
                {
                    Value<String> oldValue = this.connectionId;
                    // Rebuilds the connection id the same way as the condition: read, encode,
                    // normalize, compare with the old holder, then notify.
                    String val = resource().binding( PROP_CONNECTION_ID ).read();
                    this.connectionId = new Value( DiagramImplicitConnectionBindingDef.this, PROP_CONNECTION_ID, service( PROP_CONNECTION_ID, ValueNormalizationService.class ).normalize( PROP_CONNECTION_ID.encodeKeywords( val ) ) );
                    
                    this.connectionId.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONNECTION_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.connectionId.equals( oldValue ) ) this.connectionId = oldValue;
                        
                        if( this.connectionId != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONNECTION_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONNECTION_WIRING_STRATEGY )
            {
                if( this.connectionWiringStrategy != null || force )
                {
                    Value<ImplicitConnectionWiringStrategy> oldValue = this.connectionWiringStrategy;
                    // Rebuilds the wiring strategy from its stored text by the same steps as the
                    // condition.
                    String val = resource().binding( PROP_CONNECTION_WIRING_STRATEGY ).read();
                    this.connectionWiringStrategy = new Value( DiagramImplicitConnectionBindingDef.this, PROP_CONNECTION_WIRING_STRATEGY, service( PROP_CONNECTION_WIRING_STRATEGY, ValueNormalizationService.class ).normalize( PROP_CONNECTION_WIRING_STRATEGY.encodeKeywords( val ) ) );
                    
                    this.connectionWiringStrategy.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONNECTION_WIRING_STRATEGY );
                    
                    if( oldValue != null )
                    {
                        if( this.connectionWiringStrategy.equals( oldValue ) ) this.connectionWiringStrategy = oldValue;
                        
                        if( this.connectionWiringStrategy != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONNECTION_WIRING_STRATEGY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INSTANCE_ID )
            {
                if( this.instanceId != null || force )
                {
                    Value<Function> oldValue = this.instanceId;
                    // Rebuilds the instance id from its stored text by the same steps as the
                    // condition.
                    String val = resource().binding( PROP_INSTANCE_ID ).read();
                    this.instanceId = new Value( DiagramImplicitConnectionBindingDef.this, PROP_INSTANCE_ID, service( PROP_INSTANCE_ID, ValueNormalizationService.class ).normalize( PROP_INSTANCE_ID.encodeKeywords( val ) ) );
                    
                    this.instanceId.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INSTANCE_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.instanceId.equals( oldValue ) ) this.instanceId = oldValue;
                        
                        if( this.instanceId != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_INSTANCE_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // A handle is created once, and only when forced. Later refreshes never replace
                // it; they refresh it in place.
                if( this.label == null )
                {
                    if( force )
                    {
                        this.label = new ModelElementHandle( DiagramImplicitConnectionBindingDef.this, PROP_LABEL );
                        this.label.init();
                        refreshPropertyEnablement( PROP_LABEL );
                    }
                }
                else
                {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    // The handle's own refresh reports whether it has already notified. The event
                    // below covers only an enablement change it did not report, so listeners are
                    // not told twice.
                    boolean notified = this.label.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_MODEL_ELEMENT_TYPES )
            {
                if( this.modelElementTypes == null )
                {
                    if( force )
                    {
                        // The list is tied to the resource's list binding at creation, and later
                        // refreshes reuse the same list.
                        this.modelElementTypes = new ModelElementList( this, PROP_MODEL_ELEMENT_TYPES );
                        final ListBindingImpl binding = resource().binding( PROP_MODEL_ELEMENT_TYPES );
                        
                        this.modelElementTypes.init( binding );
                        refreshPropertyEnablement( PROP_MODEL_ELEMENT_TYPES );
                    }
                }
                else
                {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MODEL_ELEMENT_TYPES );
                    
                    // Same rule as for the label: notify here only when the list did not, and
                    // enablement changed.
                    boolean notified = this.modelElementTypes.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_MODEL_ELEMENT_TYPES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTIES_VIEW_CONTRIBUTION )
            {
                if( this.propertiesViewContribution == null )
                {
                    if( force )
                    {
                        // Built only when forced, like the label handle, and refreshed in place
                        // afterwards.
                        this.propertiesViewContribution = new ModelElementHandle( DiagramImplicitConnectionBindingDef.this, PROP_PROPERTIES_VIEW_CONTRIBUTION );
                        this.propertiesViewContribution.init();
                        refreshPropertyEnablement( PROP_PROPERTIES_VIEW_CONTRIBUTION );
                    }
                }
                else
                {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTIES_VIEW_CONTRIBUTION );
                    
                    // As with the label, an enablement-only change is announced here only if the
                    // handle's refresh sent no event.
                    boolean notified = this.propertiesViewContribution.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PROPERTIES_VIEW_CONTRIBUTION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTY )
            {
                if( this.property != null || force )
                {
                    Value<String> oldValue = this.property;
                    // Rebuilds the property name from its stored text by the same steps as the
                    // condition.
                    String val = resource().binding( PROP_PROPERTY ).read();
                    this.property = new Value( DiagramImplicitConnectionBindingDef.this, PROP_PROPERTY, service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( PROP_PROPERTY.encodeKeywords( val ) ) );
                    
                    this.property.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTY );
                    
                    if( oldValue != null )
                    {
                        if( this.property.equals( oldValue ) ) this.property = oldValue;
                        
                        if( this.property != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PROPERTY, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    // Generic read by property. It dispatches to the typed getters, so holders are built on demand
    // just as they are there, and anything not declared here goes to the superclass.
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_CONDITION )
        {
            return getCondition();
        }
        else if( property == PROP_CONNECTION_ID )
        {
            return getConnectionId();
        }
        else if( property == PROP_CONNECTION_WIRING_STRATEGY )
        {
            return getConnectionWiringStrategy();
        }
        else if( property == PROP_INSTANCE_ID )
        {
            return getInstanceId();
        }
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
        else if( property == PROP_MODEL_ELEMENT_TYPES )
        {
            return getModelElementTypes();
        }
        else if( property == PROP_PROPERTIES_VIEW_CONTRIBUTION )
        {
            // Returns the nested element, not the handle, matching getPropertiesViewContribution.
            return getPropertiesViewContribution();
        }
        else if( property == PROP_PROPERTY )
        {
            return getProperty();
        }
        else
        {
            return super.read( property );
        }
    }
    
    // Generic write for value properties: a String goes to the text setter, and anything else goes
    // to the typed setter for that property.
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONDITION )
        {
            // null is not an instance of String, so write(PROP_CONDITION, null) reaches
            // setCondition((Function) null), which passes null text on and clears the condition.
            if( !( value instanceof String ) )
            {
                setCondition( (Function) value );
            }
            else
            {
                setCondition( (String) value );
            }
            
            return;
        }
        else if( property == PROP_CONNECTION_ID )
        {
            // The connection id accepts only text: the value must be a String or null, or the cast
            // fails.
            setConnectionId( (String) value );
            
            return;
        }
        else if( property == PROP_CONNECTION_WIRING_STRATEGY )
        {
            // A String such as one read from a definition file goes through text normalization; an
            // enum constant or null goes through the serializer first.
            if( !( value instanceof String ) )
            {
                setConnectionWiringStrategy( (ImplicitConnectionWiringStrategy) value );
            }
            else
            {
                setConnectionWiringStrategy( (String) value );
            }
            
            return;
        }
        else if( property == PROP_INSTANCE_ID )
        {
            // Same split as for the condition: text is handled directly, and a function or null is
            // encoded first.
            if( !( value instanceof String ) )
            {
                setInstanceId( (Function) value );
            }
            else
            {
                setInstanceId( (String) value );
            }
            
            return;
        }
        else if( property == PROP_PROPERTY )
        {
            // The property name accepts only text: the value must be a String or null, or the cast
            // fails.
            setProperty( (String) value );
            
            return;
        }
        
        // Value properties that this element does not declare are passed to the superclass.
        super.write( property, value );
    }
}
