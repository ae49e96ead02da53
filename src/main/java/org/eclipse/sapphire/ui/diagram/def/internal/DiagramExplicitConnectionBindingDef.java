/*
 * Backs a diagram connection binding definition with seven properties: three text or Function
 * values and four handles on child definition elements. Each property is cached in a field that
 * stays null until first use. Getters build their field lazily through refresh, and setters
 * normalize the incoming text and write it to the resource only when it differs from what is
 * stored. refreshProperty rebuilds each field from the resource and decides whether change and
 * enablement listeners are told. read and write route generic property access onto the typed
 * accessors, and every touch of the cached fields happens while holding the monitor of root().
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramConnectionEndpointBindingDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramExplicitConnectionBindingDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramLabelDef;

public final class DiagramExplicitConnectionBindingDef

    extends ModelElement
    
    implements IDiagramExplicitConnectionBindingDef
    
{
    /**
     * Cached property state: Values for the text properties and ModelElementHandles for child
     * elements. The constructors never set them, so each stays null until its getter or a
     * notifying refresh creates it. After that, refreshProperty either replaces it or keeps it.
     */
    private Value<String> connectionId;
    private ModelElementHandle<IDiagramConnectionEndpointBindingDef> endpoint1;
    private ModelElementHandle<IDiagramConnectionEndpointBindingDef> endpoint2;
    private Value<Function> instanceId;
    private ModelElementHandle<IDiagramLabelDef> label;
    private ModelElementHandle<IPropertiesViewContributionDef> propertiesViewContribution;
    private Value<String> property;
    
    /**
     * Constructor for an element nested under a parent through parentProperty; both are handed to
     * ModelElement together with TYPE.
     */
    public DiagramExplicitConnectionBindingDef( final IModelParticle parent,
                                                final ModelProperty parentProperty,
                                                final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Constructor for an element with no parent, so parent and parentProperty reach the superclass
     * as null.
     */
    public DiagramExplicitConnectionBindingDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    // *** ConnectionId ***

    @Override
    public Value<String> getConnectionId() 
    {
        // The first call finds the field null and refreshes with notify true. refreshProperty only
        // builds a missing field when notify is true, so passing false here would leave the getter
        // returning null.
        synchronized( root() )
        {
            if( this.connectionId == null )
            {
                refresh( PROP_CONNECTION_ID, true );
            }
            
            return this.connectionId;
        }
    }   

    @Override
    public void setConnectionId( String value ) 
    {
        synchronized( root() )
        {
            // Empty text is treated as clearing the property, so "" and null end up stored the
            // same way.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keyword decoding and normalization put the caller's text into the form written to
            // the resource. On read, refreshProperty applies encodeKeywords and then normalizes.
            value = PROP_CONNECTION_ID.decodeKeywords( value );
            value = service( PROP_CONNECTION_ID, ValueNormalizationService.class ).normalize( value );
            
            // Makes sure the field exists and reflects the resource before comparing, since
            // nothing may have read the property yet.
            refresh( PROP_CONNECTION_ID, true );
            
            // The resource is written only on a real change. For example, setting "" when no text
            // is stored compares null with null and writes nothing. After a write the field is
            // non-null, so refresh with notify false still rebuilds it, and refreshProperty
            // notifies listeners because the new Value differs.
            if( ! equal( this.connectionId.getText( false ), value ) )
            {
                resource().binding( PROP_CONNECTION_ID ).write( value );
                refresh( PROP_CONNECTION_ID, false );
            }
        }
    }
    
    // *** Endpoint1 ***

    @Override
    public ModelElementHandle<IDiagramConnectionEndpointBindingDef> getEndpoint1()
    {
        // Same lazy pattern as getConnectionId, but the field is a handle on a child element
        // rather than a Value, and this property has no setter.
        synchronized( root() )
        {
            if( this.endpoint1 == null )
            {
                refresh( PROP_ENDPOINT_1, true );
            }
            
            return this.endpoint1;
        }
    }

    // *** Endpoint2 ***

    @Override
    public ModelElementHandle<IDiagramConnectionEndpointBindingDef> getEndpoint2()
    {
        // Mirrors getEndpoint1 for the second endpoint handle.
        synchronized( root() )
        {
            if( this.endpoint2 == null )
            {
                refresh( PROP_ENDPOINT_2, true );
            }
            
            return this.endpoint2;
        }
    }
    
    // *** InstanceId ***

    @Override
    public Value<Function> getInstanceId()
    {
        // Built lazily like getConnectionId. The Value is typed as Function, while the resource
        // holds the text that setInstanceId writes.
        synchronized( root() )
        {
            if( this.instanceId == null )
            {
                refresh( PROP_INSTANCE_ID, true );
            }
            
            return this.instanceId;
        }
    }

    @Override
    public void setInstanceId( String value )
    {
        // Same clear, normalize, compare and write flow as setConnectionId. The text is either
        // supplied directly or produced by the Function overload below.
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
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

    @Override
    public void setInstanceId( final Function value )
    {
        // Serializes the Function with the property's ValueSerializationService and reuses the
        // text setter. A null Function skips the service and clears the property.
        setInstanceId
        (
            ( value != null ? 
              service( PROP_INSTANCE_ID, ValueSerializationService.class ).encode( value ) :
              null )
        );
    }
    
    // *** Label ***

    @Override
    public ModelElementHandle<IDiagramLabelDef> getLabel()
    {
        // Lazy handle creation, as for the endpoints.
        synchronized( root() )
        {
            if( this.label == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.label;
        }
    }

    // *** PropertiesViewContribution ***

    @Override
    public IPropertiesViewContributionDef getPropertiesViewContribution()
    {
        synchronized( root() )
        {
            if( this.propertiesViewContribution == null )
            {
                refresh( PROP_PROPERTIES_VIEW_CONTRIBUTION, true );
            }
            
            // Unlike the other handle getters, this returns the handle's element() rather than the
            // handle itself.
            return this.propertiesViewContribution.element();
        }
    }

    // *** Property ***
    
    @Override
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

    @Override
    public void setProperty( String value )
    {
        // Same flow as setConnectionId, applied to the property text.
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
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
    
    // *** Property Refreshing ***
    
    protected void refreshProperty( ModelProperty property, boolean notify )
    {
        synchronized( root() )
        {
            // The refined property is what the identity comparisons below test against the PROP_
            // constants.
            property = property.refine( this );
            
            if( property == PROP_CONNECTION_ID )
            {
                // A null field with notify false means nothing has read this value yet, so there
                // is nothing to rebuild or announce. The field stays unbuilt until its getter
                // runs.
                if( this.connectionId != null || notify )
                {
                    final Value<String> oldValue = this.connectionId;
                    
                    // Raw resource text is keyword-encoded and normalized before wrapping, so the
                    // Value always holds the normalized form.
                    String val = resource().binding( PROP_CONNECTION_ID ).read();
                    
                    this.connectionId 
                        = new Value<String>
                              (
                                this, 
                                PROP_CONNECTION_ID, 
                                service( PROP_CONNECTION_ID, ValueNormalizationService.class )
                                    .normalize( PROP_CONNECTION_ID.encodeKeywords( val ) ) 
                              );
                    this.connectionId.init();
                    
                    // Enablement is refreshed on every rebuild, including the first, so it is
                    // current before any listener is told.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONNECTION_ID );
                    
                    // On first creation there is no previous value, so no listener is notified.
                    if( oldValue != null )
                    {
                        // When the rebuilt Value equals the old one, the old instance is kept.
                        // Holders of the earlier object stay current, and the identity test below
                        // then reads as no change.
                        if( this.connectionId.equals( oldValue ) )
                        {
                            this.connectionId = oldValue;
                        }
                        
                        // Listeners are told about a changed value or a changed enablement alone.
                        // For example, unchanged text with enablement flipped still notifies.
                        if( this.connectionId != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONNECTION_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ENDPOINT_1 )
            {
                // A missing handle is created only on a notifying refresh. Creating it notifies no
                // listener and ignores the enablement result.
                if( this.endpoint1 == null )
                {
                    if( notify )
                    {
                        this.endpoint1 = new ModelElementHandle<IDiagramConnectionEndpointBindingDef>( this, PROP_ENDPOINT_1 );
                        this.endpoint1.init();
                        
                        refreshPropertyEnablement( PROP_ENDPOINT_1 );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENDPOINT_1 );
                    // Enablement is refreshed before the handle. Enablement listeners are called
                    // only when the handle's own refresh reported no notification, so the same
                    // refresh does not notify twice.
                    final boolean notified = this.endpoint1.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ENDPOINT_1, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ENDPOINT_2 )
            {
                // Same handle logic as the first endpoint.
                if( this.endpoint2 == null )
                {
                    if( notify )
                    {
                        this.endpoint2 = new ModelElementHandle<IDiagramConnectionEndpointBindingDef>( this, PROP_ENDPOINT_2 );
                        this.endpoint2.init();
                        
                        refreshPropertyEnablement( PROP_ENDPOINT_2 );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENDPOINT_2 );
                    final boolean notified = this.endpoint2.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ENDPOINT_2, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_INSTANCE_ID )
            {
                // Same rebuild, keep-if-equal and notify rules as the connection id, applied to
                // the Function-typed Value.
                if( this.instanceId != null || notify )
                {
                    final Value<Function> oldValue = this.instanceId;
                    
                    String val = resource().binding( PROP_INSTANCE_ID ).read();
                    
                    this.instanceId 
                        = new Value<Function>
                              (
                                this, 
                                PROP_INSTANCE_ID, 
                                service( PROP_INSTANCE_ID, ValueNormalizationService.class )
                                    .normalize( PROP_INSTANCE_ID.encodeKeywords( val ) ) 
                              );
                    this.instanceId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INSTANCE_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.instanceId.equals( oldValue ) )
                        {
                            this.instanceId = oldValue;
                        }
                        
                        if( this.instanceId != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_INSTANCE_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // Same handle logic as the endpoints, for the label child.
                if( this.label == null )
                {
                    if( notify )
                    {
                        this.label = new ModelElementHandle<IDiagramLabelDef>( this, PROP_LABEL );
                        this.label.init();
                        
                        refreshPropertyEnablement( PROP_LABEL );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    final boolean notified = this.label.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTIES_VIEW_CONTRIBUTION )
            {
                // Same handle logic, for the properties view contribution child.
                if( this.propertiesViewContribution == null )
                {
                    if( notify )
                    {
                        this.propertiesViewContribution = new ModelElementHandle<IPropertiesViewContributionDef>( this, PROP_PROPERTIES_VIEW_CONTRIBUTION );
                        this.propertiesViewContribution.init();
                        
                        refreshPropertyEnablement( PROP_PROPERTIES_VIEW_CONTRIBUTION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTIES_VIEW_CONTRIBUTION );
                    final boolean notified = this.propertiesViewContribution.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PROPERTIES_VIEW_CONTRIBUTION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTY )
            {
                // Same value rules as the connection id, for the property text.
                if( this.property != null || notify )
                {
                    final Value<String> oldValue = this.property;
                    
                    String val = resource().binding( PROP_PROPERTY ).read();
                    
                    this.property 
                        = new Value<String>
                              (
                                this, 
                                PROP_PROPERTY, 
                                service( PROP_PROPERTY, ValueNormalizationService.class )
                                    .normalize( PROP_PROPERTY.encodeKeywords( val ) ) 
                              );
                    this.property.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTY );
                    
                    if( oldValue != null )
                    {
                        if( this.property.equals( oldValue ) )
                        {
                            this.property = oldValue;
                        }
                        
                        if( this.property != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PROPERTY, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    // *** Generic Property Accessors ***
    
    @Override
    public Object read( ModelProperty property )
    {
        // Refines before matching so the identity checks see this type's constants; any property
        // not listed goes to ModelElement's read.
        property = property.refine( this );
        
        if( property == PROP_CONNECTION_ID )
        {
            return getConnectionId();
        }
        else if( property == PROP_ENDPOINT_1 )
        {
            return getEndpoint1();
        }
        else if( property == PROP_ENDPOINT_2 )
        {
            return getEndpoint2();
        }
        else if( property == PROP_INSTANCE_ID )
        {
            return getInstanceId();
        }
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
        else if( property == PROP_PROPERTIES_VIEW_CONTRIBUTION )
        {
            // Yields the child element, not its handle, matching getPropertiesViewContribution.
            return getPropertiesViewContribution();
        }
        else if( property == PROP_PROPERTY )
        {
            return getProperty();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, Object value )
    {
        // Only the three value properties are handled here; anything that does not match after
        // refining is passed to ModelElement's write.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONNECTION_ID )
        {
            setConnectionId( (String) value );
        }
        else if( property == PROP_INSTANCE_ID )
        {
            // Dispatch is on the runtime type: a String goes to the text setter, and anything else
            // is cast to Function. A null value is not a String, so it reaches the Function
            // overload, which passes null text and clears the property.
            if( ! ( value instanceof String ) )
            {
                setInstanceId( (Function) value );
            }
            else
            {
                setInstanceId( (String) value );
            }
        }
        else if( property == PROP_PROPERTY )
        {
            setProperty( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
    
}
