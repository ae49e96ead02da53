package org.eclipse.sapphire.modeling;

/**
 * Where an element keeps its property values. The program that hosts the model supplies it, with a
 * binding for each property and the adapters its elements ask for.
 */

public abstract class Resource
{
    private final Resource parent;
    
    protected Resource( final Resource parent )
    {
        this.parent = parent;
    }
    
    public Resource parent()
    {
        return this.parent;
    }
        
    public abstract ValueBindingImpl binding( ValueProperty property );
    
    public abstract ListBindingImpl binding( ListProperty property );
    
    public abstract ElementBindingImpl binding( ElementProperty property );
    
    /**
     * An adapter of the given type, or null. A resource that has none asks its parent.
     */
    
    public <A> A adapt( final Class<A> adapterType )
    {
        return this.parent == null ? null : this.parent.adapt( adapterType );
    }
}
