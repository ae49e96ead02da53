/*
 * Backs a service definition element with two lazily created properties: a reference value naming
 * the implementation type, and a list of override child elements. A getter creates its property on
 * first use by calling refresh with force set, which ends in refreshProperty reading the resource
 * binding. A setter normalizes its input and compares it with the freshly refreshed value. It
 * writes through the binding only when the text differs, then refreshes again so listeners hear
 * about the change. The generic read and write methods route these two properties to the typed
 * accessors, and all property state is guarded by a lock on the model root.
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
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.def.ServiceDef;

/**
 * Defines a service implementation.
 *
 */

public final class ServiceDefImpl extends ModelElement implements ServiceDef
{
    /**
     * Cached reference value for the implementation property; null until first read or forced
     * refresh, then rebuilt from the binding on each refresh.
     */
    private ReferenceValue<JavaTypeName,JavaType> pImplementation;
    /**
     * Override child list; created once under force and afterwards refreshed in place rather than
     * replaced.
     */
    private ModelElementList<ServiceDef.Override> pOverrides;

    @SuppressWarnings( "unchecked" )
    public ServiceDefImpl( final IModelParticle parent,
                           final ModelProperty parentProperty,
                           final Resource resource )
    {
        // Child constructor: ties the element to its parent and to the property that holds it.
        super( TYPE, parent, parentProperty, resource );
    }

    public ServiceDefImpl( final Resource resource )
    {
        // Root constructor: no parent or parent property, only the backing resource.
        super( TYPE, null, null, resource );
    }

    public ReferenceValue<JavaTypeName,JavaType> getImplementation()
    {
        // Locks on the root, so every element of one model shares a single lock with
        // refreshProperty.
        synchronized( this.root() )
        {
            if( this.pImplementation == null )
            {
                // Force is required, because refreshProperty leaves a null value unbuilt when
                // force is false.
                refresh( PROP_IMPLEMENTATION, true );
            }

            return this.pImplementation;
        }
    }

    public void setImplementation( final String value )
    {
        synchronized( this.root() )
        {
            String val = value;
            // An empty string is treated the same as null, so clearing the field removes the
            // stored value.
            if( val != null && val.equals("") ) val = null;
            val = PROP_IMPLEMENTATION.decodeKeywords( val );
            val = this.service( PROP_IMPLEMENTATION, ValueNormalizationService.class ).normalize( val );

            // Refreshing first makes pImplementation non-null and current, so the comparison below
            // sees what the resource holds right now.
            refresh( PROP_IMPLEMENTATION, true );

            // A write happens only on a real difference; setting "a.B" when the stored text is
            // already "a.B" writes nothing and broadcasts nothing.
            if( ! equal( pImplementation.getText( false ), val ) )
            {
                resource().binding( PROP_IMPLEMENTATION ).write( val );
                // The unforced refresh rebuilds the value from the binding and broadcasts
                // whichever content, validation or enablement events apply.
                refresh( PROP_IMPLEMENTATION, false );
            }
        }
    }

    public void setImplementation( final JavaTypeName value )
    {
        // A type name is encoded to text by the serialization service and then takes the string
        // path; null stays null and clears the value.
        setImplementation( value == null ? null : this.service( PROP_IMPLEMENTATION, ValueSerializationMasterService.class ).encode( value ) );
    }

    public ModelElementList<ServiceDef.Override> getOverrides()
    {
        synchronized( this.root() )
        {
            if( this.pOverrides == null )
            {
                // Creates the list on first access; without force, refreshProperty would leave it
                // null.
                refresh( PROP_OVERRIDES, true );
            }

            return this.pOverrides;
        }
    }

    @SuppressWarnings( "unchecked" )
    protected void disposeProperties()
    {
        // Disposes each override child element; if the list was never created, there is nothing to
        // dispose.
        if( this.pOverrides != null )
        {
            for( Iterator iterator = this.pOverrides.iterator(); iterator.hasNext(); )
            {
                final IModelElement element = (IModelElement) iterator.next();
                element.dispose();
            }

            return;
        }
    }

    @SuppressWarnings( "unchecked" )
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( this.root() )
        {
            // Refining the property first lets the identity comparisons below match the constants
            // this element uses.
            property = property.refine( this );

            if( property == PROP_IMPLEMENTATION )
            {
                // A value that was never created is built only under force, so a plain refresh
                // does not load properties nobody has asked for.
                if( pImplementation != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = pImplementation;
                    final String val = this.resource().binding( PROP_IMPLEMENTATION ).read();
                    // Raw text from the binding has its keywords encoded and is then normalized
                    // before being wrapped.
                    this.pImplementation = new ReferenceValue
                    (
                        this,
                        PROP_IMPLEMENTATION,
                        this.service( PROP_IMPLEMENTATION, ValueNormalizationService.class ).normalize( PROP_IMPLEMENTATION.encodeKeywords( val ) )
                    );
                    this.pImplementation.init();
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_IMPLEMENTATION );

                    // First creation only announces initialization; the comparison events below
                    // apply only when an earlier value existed.
                    if( oldValue == null )
                    {
                        this.broadcast( new PropertyInitializationEvent( this, PROP_IMPLEMENTATION ) );
                    }
                    else
                    {
                        if( pImplementation.equals( oldValue ) )
                        {
                            // Keeping the old instance when it is equal means callers holding the
                            // previous object still hold the current one.
                            pImplementation = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the text or the default text
                            // changed.
                            if( ! ( equal( pImplementation.getText( false ), oldValue.getText( false ) ) &&
                                    equal( pImplementation.getDefaultText(), oldValue.getDefaultText() ) ) )
                            {
                                this.broadcast( new PropertyContentEvent( this, PROP_IMPLEMENTATION ) );
                            }

                            if( ! pImplementation.validation().equals( oldValue.validation() ) )
                            {
                                this.broadcast( new PropertyValidationEvent( this, PROP_IMPLEMENTATION, oldValue.validation(), pImplementation.validation() ) );
                            }
                        }

                        // Enablement changes are reported even when the value itself is unchanged.
                        if( enablementRefreshResult.changed() )
                        {
                            this.broadcast( new PropertyEnablementEvent( this, PROP_IMPLEMENTATION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_OVERRIDES )
            {
                // The list is created only once, and only when forced; later refreshes update it
                // in place.
                if( pOverrides == null )
                {
                    if( force )
                    {
                        this.pOverrides = new ModelElementList<ServiceDef.Override>( this, PROP_OVERRIDES );
                        final ListBindingImpl binding = this.resource().binding( PROP_OVERRIDES );
                        this.pOverrides.init( binding );
                        this.refreshPropertyEnablement( PROP_OVERRIDES );
                        this.broadcast( new PropertyInitializationEvent( this, PROP_OVERRIDES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_OVERRIDES );
                    // When the list refresh reports that it already notified listeners, no
                    // separate enablement event is sent here.
                    final boolean notified = this.pOverrides.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            this.broadcast( new PropertyEnablementEvent( this, PROP_OVERRIDES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }

    public Object read( ModelProperty property )
    {
        property = property.refine( this );

        if( property == PROP_IMPLEMENTATION )
        {
            // Reads go through the getter, so the property is created on demand.
            return getImplementation();
        }
        else if( property == PROP_OVERRIDES )
        {
            return getOverrides();
        }
        else
        {
            return super.read( property );
        }
    }

    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );

        if( property == PROP_IMPLEMENTATION )
        {
            // Values must be a String or a JavaTypeName; null also takes this branch, reaches the
            // string setter as null and clears the value.
            if( ! ( value instanceof String ) )
            {
                setImplementation( (JavaTypeName) value );
            }
            else
            {
                setImplementation( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }

}
