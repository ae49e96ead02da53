package org.eclipse.sapphire.ui.def.internal;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ResourceStore;
import org.eclipse.sapphire.ui.def.IDefinitionReference;
import org.eclipse.sapphire.ui.def.IPackageReference;
import org.eclipse.sapphire.ui.def.ISapphireDocumentationDef;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;
import org.eclipse.sapphire.ui.def.ISapphireUiDef;

/**
 * The lookups of a UI definition root: its parts and documentation by id, also in the definitions
 * it imports, and classes and properties by name through the packages it imports.
 */

public final class SapphireUiDefMethods
{
    private SapphireUiDefMethods()
    {
    }
    
    public static ISapphireDocumentationDef getDocumentationDef( final ISapphireUiDef def, final String id, final boolean searchImportedDefinitions )
    {
        return getDocumentationDef( def, id, searchImportedDefinitions, new HashSet<Resource>() );
    }
    
    private static ISapphireDocumentationDef getDocumentationDef( final ISapphireUiDef def, final String id, final boolean searchImportedDefinitions, final Set<Resource> visited )
    {
        visited.add( def.resource() );
        
        for( ISapphireDocumentationDef doc : def.getDocumentationDefs() )
        {
            if( id.equals( doc.getId().getText() ) )
            {
                return doc;
            }
        }
        
        if( searchImportedDefinitions )
        {
            for( ISapphireUiDef imported : getImportedDefinitions( def, visited ) )
            {
                final ISapphireDocumentationDef doc = getDocumentationDef( imported, id, true, visited );
                
                if( doc != null )
                {
                    return doc;
                }
            }
        }
        
        return null;
    }
    
    /**
     * The part of that id among the root's parts that is of the expected type, or null.
     */
    
    public static ISapphirePartDef getPartDef( final ISapphireUiDef def, final String id, final boolean searchImportedDefinitions, final Class<?> expectedType )
    {
        return getPartDef( def, id, searchImportedDefinitions, expectedType, new HashSet<Resource>() );
    }
    
    private static ISapphirePartDef getPartDef( final ISapphireUiDef def, final String id, final boolean searchImportedDefinitions, final Class<?> expectedType, final Set<Resource> visited )
    {
        visited.add( def.resource() );
        
        for( ISapphirePartDef part : def.getPartDefs() )
        {
            if( id.equals( part.getId().getText() ) && expectedType.isInstance( part ) )
            {
                return part;
            }
        }
        
        if( searchImportedDefinitions )
        {
            for( ISapphireUiDef imported : getImportedDefinitions( def, visited ) )
            {
                final ISapphirePartDef part = getPartDef( imported, id, true, expectedType, visited );
                
                if( part != null )
                {
                    return part;
                }
            }
        }
        
        return null;
    }
    
    /**
     * The roots of the definitions that this one imports and that were not searched yet, each
     * opened over the resource that the store of the definition's resource finds at its path.
     */
    
    private static Set<ISapphireUiDef> getImportedDefinitions( final ISapphireUiDef def, final Set<Resource> visited )
    {
        final Set<ISapphireUiDef> result = new LinkedHashSet<ISapphireUiDef>();
        final ResourceStore store = def.adapt( ResourceStore.class );
        
        if( store != null )
        {
            for( IDefinitionReference ref : def.getImportedDefinitions() )
            {
                final String path = ref.getPath().getText();
                final Resource resource = ( path == null ? null : store.find( path ) );
                
                if( resource != null && ! visited.contains( resource ) )
                {
                    result.add( ISapphireUiDef.TYPE.<ISapphireUiDef>instantiate( resource ) );
                }
            }
        }
        
        return result;
    }
    
    /**
     * The class of that name as given, else in the first imported package that has it, or null.
     */
    
    public static Class<?> resolveClass( final ISapphireUiDef def, final String className )
    {
        Class<?> cl = load( className );
        
        for( IPackageReference p : def.getImportedPackages() )
        {
            final String pname = p.getName().getText();
            
            if( cl == null && pname != null )
            {
                cl = load( pname + "." + className );
            }
        }
        
        return cl;
    }
    
    private static Class<?> load( final String name )
    {
        try
        {
            return Class.forName( name, false, SapphireUiDefMethods.class.getClassLoader() );
        }
        catch( ClassNotFoundException e )
        {
            return null;
        }
    }
    
    /**
     * The property named "Type.Property": the type resolved as a class is, then its property of
     * that name; null if either is not found.
     */
    
    public static ModelProperty resolveProperty( final ISapphireUiDef def, final String qualifiedPropertyName )
    {
        final int dot = qualifiedPropertyName.lastIndexOf( '.' );
        
        if( dot < 0 )
        {
            return null;
        }
        
        final Class<?> cl = resolveClass( def, qualifiedPropertyName.substring( 0, dot ) );
        
        if( cl == null )
        {
            return null;
        }
        
        return ModelElementType.read( cl ).getProperty( qualifiedPropertyName.substring( dot + 1 ) );
    }
}
