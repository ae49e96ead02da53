/*
 * Reads its property list and its implementation class lazily, the first time each is asked for,
 * and caches both under this type's lock. isAbstract and instantiate both depend on getImplClass,
 * so a type whose implementation class can't be found or doesn't implement the interface is
 * abstract, and instantiating it throws. Instantiation goes through a public constructor taking
 * the parent, the parent property and the resource.
 */
package org.eclipse.sapphire.modeling;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The type of a model element: its interface, the properties the interface declares or inherits,
 * and the class that implements it, found by the naming the files follow: x.y.IFoo is implemented
 * by x.y.internal.Foo, x.y.Foo by x.y.internal.FooImpl, a nested x.y.Foo.Bar by
 * x.y.internal.Foo$BarImpl.
 */

public final class ModelElementType
{
    private final Class<?> modelElementClass;
    /**
     * Null until the first getProperties call fills it with the interface's properties keyed by
     * name.
     */
    private Map<String,ModelProperty> properties;
    private Class<?> implClass;
    /**
     * A separate flag is needed because a null implClass is itself a cached result, meaning no
     * implementation was found, so null can't also mean "not looked up yet".
     */
    private boolean implClassLoaded;
    
    public ModelElementType( final Class<?> modelElementClass )
    {
        this.modelElementClass = modelElementClass;
    }
    
    /**
     * The type that an element interface declares as its TYPE.
     */
    
    public static ModelElementType read( final Class<?> modelElementClass )
    {
        try
        {
            // A missing or inaccessible TYPE field ends in IllegalArgumentException carrying the
            // reflective cause.
            return (ModelElementType) modelElementClass.getField( "TYPE" ).get( null );
        }
        catch( ReflectiveOperationException e )
        {
            throw new IllegalArgumentException( modelElementClass.getName(), e );
        }
    }
    
    public Class<?> getModelElementClass()
    {
        return this.modelElementClass;
    }
    
    public String getSimpleName()
    {
        return this.modelElementClass.getSimpleName();
    }
    
    public String getQualifiedName()
    {
        return this.modelElementClass.getName();
    }
    
    public synchronized List<ModelProperty> getProperties()
    {
        if( this.properties == null )
        {
            final Map<String,ModelProperty> map = new LinkedHashMap<String,ModelProperty>();
            
            // getFields lists public fields, including those inherited from superinterfaces, and
            // putIfAbsent keeps whichever property of a given name it meets first, so each name
            // maps to one property.
            for( Field field : this.modelElementClass.getFields() )
            {
                if( Modifier.isStatic( field.getModifiers() ) && ModelProperty.class.isAssignableFrom( field.getType() ) )
                {
                    try
                    {
                        final ModelProperty property = (ModelProperty) field.get( null );
                        map.putIfAbsent( property.getName(), property );
                    }
                    catch( IllegalAccessException e )
                    {
                        throw new IllegalStateException( e );
                    }
                }
            }
            
            this.properties = map;
        }
        
        // Each call returns a new unmodifiable copy, so callers can't alter the cached map.
        return Collections.unmodifiableList( new ArrayList<ModelProperty>( this.properties.values() ) );
    }
    
    public ModelProperty getProperty( final String name )
    {
        // Called for its side effect of filling the map on first use; an unknown name gives null.
        getProperties();
        return this.properties.get( name );
    }
    
    /**
     * Whether an element of the given type may stand where this type is expected.
     */
    
    public boolean isAssignableFrom( final ModelElementType type )
    {
        // Delegates to Java class assignability: a type whose interface extends this one's passes,
        // and so does this type itself.
        return this.modelElementClass.isAssignableFrom( type.modelElementClass );
    }
    
    public synchronized Class<?> getImplClass()
    {
        if( ! this.implClassLoaded )
        {
            final Class<?> cl = this.modelElementClass;
            final String pkg = cl.getPackageName();
            final String name;
            
            // A nested interface Foo.Bar looks for internal.Foo$BarImpl in the same package.
            if( cl.getEnclosingClass() != null )
            {
                name = pkg + ".internal." + cl.getEnclosingClass().getSimpleName() + "$" + cl.getSimpleName() + "Impl";
            }
            else
            {
                final String simple = cl.getSimpleName();
                
                if( simple.length() > 1 && simple.charAt( 0 ) == 'I' && Character.isUpperCase( simple.charAt( 1 ) ) )
                {
                    name = pkg + ".internal." + simple.substring( 1 );
                }
                else
                {
                    name = pkg + ".internal." + simple + "Impl";
                }
            }
            
            try
            {
                // Loads and initializes the candidate with the interface's own class loader.
                final Class<?> impl = Class.forName( name, true, cl.getClassLoader() );
                // A class found under the expected name that doesn't implement the interface
                // counts as no implementation.
                this.implClass = ( cl.isAssignableFrom( impl ) ? impl : null );
            }
            catch( ClassNotFoundException e )
            {
                this.implClass = null;
            }
            
            // Set even when nothing was found, so the lookup by name runs only once per type.
            this.implClassLoaded = true;
        }
        
        return this.implClass;
    }
    
    /**
     * A type with no implementation class of its own, such as a supertype, can't be instantiated.
     */
    
    public boolean isAbstract()
    {
        return getImplClass() == null;
    }
    
    @SuppressWarnings( "unchecked" )
    public <T extends IModelElement> T instantiate( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        final Class<?> impl = getImplClass();
        
        if( impl == null )
        {
            throw new IllegalStateException( getQualifiedName() + " has no implementation class" );
        }
        
        try
        {
            // Needs a public constructor taking exactly IModelParticle, ModelProperty and
            // Resource; a missing constructor or one that throws is wrapped in
            // IllegalStateException.
            return (T) impl.getConstructor( IModelParticle.class, ModelProperty.class, Resource.class ).newInstance( parent, parentProperty, resource );
        }
        catch( ReflectiveOperationException e )
        {
            throw new IllegalStateException( impl.getName(), e );
        }
    }
    
    public <T extends IModelElement> T instantiate( final Resource resource )
    {
        // Creates a root element, with no parent and no parent property.
        return instantiate( null, null, resource );
    }
    
    @Override
    public String toString()
    {
        return getQualifiedName();
    }
}
