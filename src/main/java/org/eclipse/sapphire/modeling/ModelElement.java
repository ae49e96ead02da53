package org.eclipse.sapphire.modeling;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of every generated element class. It holds the element's type, its place in the tree and
 * its resource, sends property events to the attached listeners, and hands the generated code the
 * services of its properties. Each generated class caches its property values and rebuilds them
 * in refreshProperty.
 */

public abstract class ModelElement implements IModelElement
{
    private final ModelElementType type;
    private final IModelParticle parent;
    private final ModelProperty parentProperty;
    private final Resource resource;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private boolean disposed;
    
    public ModelElement( final ModelElementType type, final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        this.type = type;
        this.parent = parent;
        this.parentProperty = parentProperty;
        this.resource = resource;
    }
    
    public ModelElementType type()
    {
        return this.type;
    }
    
    public IModelParticle parent()
    {
        return this.parent;
    }
    
    public ModelProperty getParentProperty()
    {
        return this.parentProperty;
    }
    
    public IModelParticle root()
    {
        return this.parent == null ? this : this.parent.root();
    }
    
    public Resource resource()
    {
        return this.resource;
    }
        
    /**
     * Re-reads a property from the resource. With force set, a property that was never read is
     * read now; without it, only one already read is updated.
     */
    
    public final void refresh( final ModelProperty property, final boolean force )
    {
        refreshProperty( property, force );
    }
    
    protected void refreshProperty( final ModelProperty property, final boolean force )
    {
        throw new IllegalArgumentException( property.toString() );
    }
    
    /**
     * No property declares an enablement condition, so every property stays enabled.
     */
    
    protected EnablementRefreshResult refreshPropertyEnablement( final ModelProperty property )
    {
        return new EnablementRefreshResult( true, true );
    }
    
    public static final class EnablementRefreshResult
    {
        private final boolean before;
        private final boolean after;
        
        public EnablementRefreshResult( final boolean before, final boolean after )
        {
            this.before = before;
            this.after = after;
        }
        
        public boolean before()
        {
            return this.before;
        }
        
        public boolean after()
        {
            return this.after;
        }
        
        public boolean changed()
        {
            return this.before != this.after;
        }
    }
    
    public void attach( final Listener listener )
    {
        this.listeners.add( listener );
    }
    
    public void detach( final Listener listener )
    {
        this.listeners.remove( listener );
    }
    
    public void broadcast( final PropertyEvent event )
    {
        for( Listener listener : this.listeners )
        {
            listener.handle( event );
        }
    }
    
    /**
     * The older form of broadcast: tells the listeners that the property changed, or that its
     * enablement changed.
     */
    
    protected void notifyPropertyChangeListeners( final ModelProperty property, final EnablementRefreshResult enablement )
    {
        broadcast( enablement.changed() ? new PropertyEnablementEvent( this, property, enablement.before(), enablement.after() ) : new PropertyContentEvent( this, property ) );
    }
    
    public <S> S service( final ModelProperty property, final Class<S> serviceType )
    {
        return property.service( serviceType );
    }
    
    public static boolean equal( final Object a, final Object b )
    {
        return a == null ? b == null : a.equals( b );
    }
    
    public Object read( final ModelProperty property )
    {
        throw new IllegalArgumentException( property.toString() );
    }
    
    public void write( final ValueProperty property, final Object value )
    {
        throw new IllegalArgumentException( property.toString() );
    }
    
    public <A> A adapt( final Class<A> adapterType )
    {
        if( adapterType.isInstance( this ) )
        {
            return adapterType.cast( this );
        }
        
        return this.resource.adapt( adapterType );
    }
    
    /**
     * This element or the closest of its ancestors that is of the given type, or null.
     */
    
    public <T> T nearest( final Class<T> type )
    {
        for( IModelParticle p = this; p != null; p = p.parent() )
        {
            if( type.isInstance( p ) )
            {
                return type.cast( p );
            }
        }
        
        return null;
    }
    
    public void dispose()
    {
        synchronized( root() )
        {
            if( ! this.disposed )
            {
                this.disposed = true;
                disposeProperties();
                this.listeners.clear();
            }
        }
    }
    
    protected void disposeProperties()
    {
    }
    
    @Override
    public String toString()
    {
        return this.type.getSimpleName();
    }
}
