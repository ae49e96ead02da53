package org.eclipse.sapphire.modeling;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The elements of a list property, one for each resource of its binding. A refresh keeps the
 * element of each resource that is still there and creates one, of the type the resource was
 * created with, for each new one.
 */

public final class ModelElementList<T extends IModelElement> extends AbstractList<T>
{
    private final ModelElement parent;
    private final ListProperty property;
    private ListBindingImpl binding;
    private List<T> elements = new ArrayList<T>();
    
    public ModelElementList( final ModelElement parent, final ListProperty property )
    {
        this.parent = parent;
        this.property = property;
    }
    
    public void init( final ListBindingImpl binding )
    {
        this.binding = binding;
        this.elements = read();
    }
    
    /**
     * Re-reads the binding. Returns true when the elements changed, after telling the parent's
     * listeners.
     */
    
    public boolean refresh()
    {
        synchronized( this.parent.root() )
        {
            final List<T> elements = read();
    
            if( elements.equals( this.elements ) )
            {
                return false;
            }
    
            this.elements = elements;
            this.parent.broadcast( new PropertyContentEvent( this.parent, this.property ) );
    
            return true;
        }
    }
    
    private List<T> read()
    {
        final List<T> elements = new ArrayList<T>();
        
        for( Resource resource : this.binding.read() )
        {
            T element = null;
    
            for( T existing : this.elements )
            {
                if( existing.resource() == resource )
                {
                    element = existing;
                    break;
                }
            }
    
            if( element == null )
            {
                element = this.binding.type( resource ).instantiate( this.parent, this.property, resource );
            }
    
            elements.add( element );
        }
        
        return elements;
    }
    
    @Override
    public T get( final int index )
    {
        synchronized( this.parent.root() )
        {
            return this.elements.get( index );
        }
    }
    
    @Override
    public int size()
    {
        synchronized( this.parent.root() )
        {
            return this.elements.size();
        }
    }
    
    /**
     * Adds an element of the list's own type.
     */
    
    public T addNewElement()
    {
        return addNewElement( this.property.getType() );
    }
    
    /**
     * Adds an element of the given type, which must be the list's type or implement it.
     */
    
    public T addNewElement( final ModelElementType type )
    {
        synchronized( this.parent.root() )
        {
            if( type.isAbstract() || ! this.property.getType().isAssignableFrom( type ) )
            {
                throw new IllegalArgumentException( type + " is not a concrete " + this.property.getType() );
            }
    
            final Resource resource = this.binding.add( type );
            refresh();
    
            for( T element : this.elements )
            {
                if( element.resource() == resource )
                {
                    return element;
                }
            }
    
            throw new IllegalStateException();
        }
    }
    
    public boolean remove( final Object element )
    {
        synchronized( this.parent.root() )
        {
            final int index = this.elements.indexOf( element );
    
            if( index < 0 )
            {
                return false;
            }
    
            final T e = this.elements.get( index );
            this.binding.remove( e.resource() );
            refresh();
            e.dispose();
    
            return true;
        }
    }
}
