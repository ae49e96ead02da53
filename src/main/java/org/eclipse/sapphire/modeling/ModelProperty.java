package org.eclipse.sapphire.modeling;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.sapphire.services.Service;

/**
 * A property of a model element type. Its kind is given by the subclass: a value, a list of
 * elements or a single element.
 */

public abstract class ModelProperty
{
    private final ModelElementType modelElementType;
    private final String name;
    private final Class<?> typeClass;
    private final Map<Class<?>,Object> services = new HashMap<Class<?>,Object>();
    
    protected ModelProperty( final ModelElementType modelElementType, final String name, final Class<?> typeClass )
    {
        this.modelElementType = modelElementType;
        this.name = name;
        this.typeClass = typeClass;
    }
    
    public ModelElementType getModelElementType()
    {
        return this.modelElementType;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    /**
     * The class of the property's values: the value class of a value property, the element
     * interface of a list or element property.
     */
    
    public Class<?> getTypeClass()
    {
        return this.typeClass;
    }
    
    /**
     * The property of the same name as seen by the given element's type.
     */
    
    public ModelProperty refine( final IModelElement element )
    {
        final ModelProperty refined = element.type().getProperty( this.name );
        return refined != null ? refined : this;
    }
    
    /**
     * No property declares keywords, so text passes unchanged both ways.
     */
    
    public String encodeKeywords( final String text )
    {
        return text;
    }
    
    public String decodeKeywords( final String text )
    {
        return text;
    }
    
    @SuppressWarnings( "unchecked" )
    public synchronized <S> S service( final Class<S> serviceType )
    {
        Object service = this.services.get( serviceType );
        
        if( service == null )
        {
            try
            {
                final Service s = (Service) serviceType.getDeclaredConstructor().newInstance();
                s.init( this );
                service = s;
            }
            catch( ReflectiveOperationException e )
            {
                throw new IllegalArgumentException( serviceType.getName(), e );
            }
            
            this.services.put( serviceType, service );
        }
        
        return (S) service;
    }
    
    @Override
    public String toString()
    {
        return this.modelElementType.getSimpleName() + "." + this.name;
    }
}
