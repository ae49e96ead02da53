package org.eclipse.sapphire.modeling;

/**
 * A model element: an instance of a {@link ModelElementType} whose property values are kept in a
 * {@link Resource}.
 */

public interface IModelElement extends IModelParticle
{
    ModelElementType type();
    
    ModelProperty getParentProperty();
    
    Object read( ModelProperty property );
    
    void write( ValueProperty property, Object value );
    
    void attach( Listener listener );
    
    void detach( Listener listener );
    
    <A> A adapt( Class<A> adapterType );
    
    <T> T nearest( Class<T> type );
    
    void dispose();
}
