/*
 * Holds the name of a Java package that a UI definition imports, as a model element backed
 * by a Resource in the way of the other elements: the value is read lazily under the root lock,
 * written only on change, and listeners are told of the change.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.IPackageReference;

/**
 * Keeps the Name value cached in a field and rebuilds it from the resource binding; getName and
 * setName hold the root lock, and read and write reach them through those methods.
 */
public final class PackageReference extends ModelElement implements IPackageReference
{
    /**
     * Null until the first read or a forced refresh; after that a Value built from the resource
     * text, swapped only when a re-read gives a different value.
     */
    private Value<String> name;
    
    public PackageReference( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Constructor for an element with no parent or parent property, created straight over a
     * resource.
     */
    public PackageReference( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getName()
    {
        synchronized( root() )
        {
            // Null means the value was never read, so a forced refresh builds it on first access;
            // later calls return the cached instance.
            if( this.name == null )
            {
                refresh( PROP_NAME, true );
            }
            
            return this.name;
        }
    }
    public void setName( String value )
    {
        synchronized( root() )
        {
            // Treats an empty string the same as null, then runs the text through keyword decoding
            // and the normalization service before it is compared.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_NAME.decodeKeywords( value );
            value = service( PROP_NAME, ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh makes this.name non-null and current with the resource; without it
            // the comparison below would dereference null on an element whose name was never read.
            refresh( PROP_NAME, true );
            
            // Writes only on a real change, so setting the same value neither touches the resource
            // nor fires listeners.
            if( ! equal( this.name.getText( false ), value ) )
            {
                resource().binding( PROP_NAME ).write( value );
                // Re-reads what was just written; because name is now non-null, this unforced
                // refresh runs and notifies listeners.
                refresh( PROP_NAME, false );
            }
        }
    }

    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refines the property to this element's variant so that the identity test against
            // PROP_NAME below matches.
            property = property.refine( this );
            
            if( property == PROP_NAME )
            {
                // An unforced refresh of a never-read value does nothing, so the value stays lazy.
                if( this.name != null || force )
                {
                    final Value<String> oldValue = this.name;
                    final String val = resource().binding( PROP_NAME ).read();
                    // Encodes keywords and normalizes, the reverse of the decoding in setName, so
                    // read and written text pass through the same normalization.
                    this.name = new Value<String>( this, PROP_NAME, service( PROP_NAME, ValueNormalizationService.class ).normalize( PROP_NAME.encodeKeywords( val ) ) );
                    this.name.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NAME );

                    if( oldValue != null )
                    {
                        // An equal new value is dropped in favour of the old instance, so the
                        // identity test below notifies only when the value or its enablement
                        // really changed; the first build (oldValue null) notifies no one.
                        if( this.name.equals( oldValue ) )
                        {
                            this.name = oldValue;
                        }
                         
                        if( this.name != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // read and write also refine first, so refined variants of Name reach getName and setName,
        // and every other property goes to the superclass.
        property = property.refine( this );
        
        if( property == PROP_NAME )
        {
            return getName();
        }
        else
        {
            return super.read( property );
        }
    }
    
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_NAME )
        {
            setName( (String) value );
        }
        else
        {
            super.write( p, value );
        }
    }
    
}
