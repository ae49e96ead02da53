/*
 * Holds the path of another UI definition that a UI definition imports, as a model element
 * backed by a Resource in the way of the other elements: the value is read lazily under the root
 * lock, written only on change, and listeners are told of the change.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.IDefinitionReference;

public final class DefinitionReference extends ModelElement implements IDefinitionReference
{
    /**
     * Holds the cached Value of PROP_PATH. It stays null until a first read or a forced refresh,
     * which lets refreshProperty skip reloading a value nobody has read yet.
     */
    private Value<String> path;
    
    public DefinitionReference( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public DefinitionReference( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getPath()
    {
        synchronized( root() )
        {
            // The first read loads the value with force, since refreshProperty ignores unforced
            // refreshes while the cache is still null.
            if( this.path == null )
            {
                refresh( PROP_PATH, true );
            }
            
            return this.path;
        }
    }
    public void setPath( String value )
    {
        synchronized( root() )
        {
            // An empty string is stored as null, so "" and null count as the same unset path.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_PATH.decodeKeywords( value );
            value = service( PROP_PATH, ValueNormalizationService.class ).normalize( value );
            
            // Refreshing first ensures this.path is loaded before the comparison below; without
            // it, a first call to setPath would dereference a null cache.
            refresh( PROP_PATH, true );
            
            // The value is written only when the normalized text differs, so setting the current
            // value writes nothing and fires no event. The unforced refresh then rebuilds the
            // Value from the resource and notifies listeners.
            if( ! equal( this.path.getText( false ), value ) )
            {
                resource().binding( PROP_PATH ).write( value );
                refresh( PROP_PATH, false );
            }
        }
    }

    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_PATH )
            {
                if( this.path != null || force )
                {
                    final Value<String> oldValue = this.path;
                    final String val = resource().binding( PROP_PATH ).read();
                    this.path = new Value<String>( this, PROP_PATH, service( PROP_PATH, ValueNormalizationService.class ).normalize( PROP_PATH.encodeKeywords( val ) ) );
                    this.path.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PATH );

                    // A null oldValue means this was the first load, so no listener is notified.
                    if( oldValue != null )
                    {
                        // An equal new Value is dropped in favour of the old instance. Holders of
                        // the old instance keep the same object, and no change is reported unless
                        // the enablement changed.
                        if( this.path.equals( oldValue ) )
                        {
                            this.path = oldValue;
                        }
                         
                        if( this.path != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PATH, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // read and write route PROP_PATH through getPath and setPath so that the lazy load,
        // empty-string handling, normalization and change events all apply; every other property
        // is passed on to ModelElement.
        property = property.refine( this );
        
        if( property == PROP_PATH )
        {
            return getPath();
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
        
        if( p == PROP_PATH )
        {
            setPath( (String) value );
        }
        else
        {
            super.write( p, value );
        }
    }
    
}
