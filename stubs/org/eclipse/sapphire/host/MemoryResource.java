/*
 * Stand-in for the storage that the host platform gives a model: the platform keeps definitions in
 * files of its own, which are not here. This resource keeps every value, list and child element in
 * memory, remembers the type each child was created with, and answers adapt with the adapters put
 * into it (on the root, for the whole tree).
 */
package org.eclipse.sapphire.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.sapphire.modeling.ElementBindingImpl;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueBindingImpl;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Keeps a model's values, list children and single child elements in hash maps keyed by property
 * name, held only in memory. Each child made by a list add or an element create is a new
 * MemoryResource whose parent is this one and which keeps the type it was created with; both type
 * methods read that back. adapt looks first at adapters given to putAdapter on this instance, then
 * falls back to the superclass. Writing null removes a value, and create replaces any existing
 * child.
 */
public final class MemoryResource extends Resource
{
    private final ModelElementType type;
    private final Map<String,String> values = new HashMap<String,String>();
    private final Map<String,List<MemoryResource>> lists = new HashMap<String,List<MemoryResource>>();
    private final Map<String,MemoryResource> elements = new HashMap<String,MemoryResource>();
    private final Map<Class<?>,Object> adapters = new HashMap<Class<?>,Object>();
    
    public MemoryResource()
    {
        this( null, null );
    }
    
    private MemoryResource( final MemoryResource parent, final ModelElementType type )
    {
        super( parent );
        
        this.type = type;
    }
    
    public <A> void putAdapter( final Class<A> adapterType, final A adapter )
    {
        this.adapters.put( adapterType, adapter );
    }
    
    @Override
    public <A> A adapt( final Class<A> adapterType )
    {
        final Object adapter = this.adapters.get( adapterType );
        return adapter != null ? adapterType.cast( adapter ) : super.adapt( adapterType );
    }
    
    @Override
    public ValueBindingImpl binding( final ValueProperty property )
    {
        final String name = property.getName();
        
        return new ValueBindingImpl()
        {
            @Override
            public String read()
            {
                return MemoryResource.this.values.get( name );
            }
            
            @Override
            public void write( final String value )
            {
                if( value == null )
                {
                    MemoryResource.this.values.remove( name );
                }
                else
                {
                    MemoryResource.this.values.put( name, value );
                }
            }
        };
    }
    
    @Override
    public ListBindingImpl binding( final ListProperty property )
    {
        final List<MemoryResource> list = this.lists.computeIfAbsent( property.getName(), k -> new ArrayList<MemoryResource>() );
        
        return new ListBindingImpl()
        {
            @Override
            public List<Resource> read()
            {
                return new ArrayList<Resource>( list );
            }
            
            @Override
            public ModelElementType type( final Resource resource )
            {
                return ( (MemoryResource) resource ).type;
            }
            
            @Override
            public Resource add( final ModelElementType type )
            {
                final MemoryResource child = new MemoryResource( MemoryResource.this, type );
                list.add( child );
                return child;
            }
            
            @Override
            public void remove( final Resource resource )
            {
                list.remove( resource );
            }
        };
    }
    
    @Override
    public ElementBindingImpl binding( final ElementProperty property )
    {
        final String name = property.getName();
        
        return new ElementBindingImpl()
        {
            @Override
            public Resource read()
            {
                return MemoryResource.this.elements.get( name );
            }
            
            @Override
            public ModelElementType type( final Resource resource )
            {
                return ( (MemoryResource) resource ).type;
            }
            
            @Override
            public Resource create( final ModelElementType type )
            {
                final MemoryResource child = new MemoryResource( MemoryResource.this, type );
                MemoryResource.this.elements.put( name, child );
                return child;
            }
            
            @Override
            public void remove()
            {
                MemoryResource.this.elements.remove( name );
            }
        };
    }
}
