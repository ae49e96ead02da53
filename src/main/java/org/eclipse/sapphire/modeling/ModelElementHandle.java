package org.eclipse.sapphire.modeling;

/**
 * The element of an element property, if the resource holds one.
 */

public final class ModelElementHandle<T extends IModelElement>
{
    private final ModelElement parent;
    private final ElementProperty property;
    private ElementBindingImpl binding;
    private T element;
    
    public ModelElementHandle( final ModelElement parent, final ElementProperty property )
    {
        this.parent = parent;
        this.property = property;
    }
    
    public void init()
    {
        this.binding = this.parent.resource().binding( this.property );
        this.element = read();
    }
    
    /**
     * Re-reads the binding. Returns true when the element changed, after telling the parent's
     * listeners.
     */
    
    public boolean refresh()
    {
        synchronized( this.parent.root() )
        {
            final T element = read();
    
            if( element == this.element )
            {
                return false;
            }
    
            this.element = element;
            this.parent.broadcast( new PropertyContentEvent( this.parent, this.property ) );
    
            return true;
        }
    }
    
    private T read()
    {
        final Resource resource = this.binding.read();
        
        if( resource == null )
        {
            return null;
        }
        
        if( this.element != null && this.element.resource() == resource )
        {
            return this.element;
        }
        
        return this.binding.type( resource ).instantiate( this.parent, this.property, resource );
    }
    
    /**
     * The element, created with the property's type if there is none.
     */
    
    public T element()
    {
        return element( true );
    }
    
    public T element( final boolean createIfNecessary )
    {
        return element( createIfNecessary, this.property.getType() );
    }
    
    /**
     * The element, created with the given type, which must be the property's type or implement it,
     * if there is none and createIfNecessary is set.
     */
    
    public T element( final boolean createIfNecessary, final ModelElementType type )
    {
        synchronized( this.parent.root() )
        {
            if( this.element == null && createIfNecessary )
            {
                if( type.isAbstract() || ! this.property.getType().isAssignableFrom( type ) )
                {
                    throw new IllegalArgumentException( type + " is not a concrete " + this.property.getType() );
                }
                
                this.binding.create( type );
                refresh();
            }
    
            return this.element;
        }
    }
    
    public void remove()
    {
        synchronized( this.parent.root() )
        {
            final T element = this.element;
    
            if( element != null )
            {
                this.binding.remove();
                refresh();
                element.dispose();
            }
        }
    }
}
