/*
 * Checks lookups that start at a definition root. These are documentation references resolved
 * locally and through imported definitions held in a MemoryResourceStore, hint reads with typed
 * defaults, class and property names resolved through imported packages, and action images found
 * through a class loader. Parts are added as composites with addPart, and the image test writes
 * its files under a temporary folder.
 */
package org.eclipse.sapphire.ui.def;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.eclipse.sapphire.host.ClassLoaderResourceLocator;
import org.eclipse.sapphire.host.MemoryResource;
import org.eclipse.sapphire.host.MemoryResourceStore;
import org.eclipse.sapphire.modeling.ImageData;
import org.eclipse.sapphire.modeling.ResourceLocator;
import org.eclipse.sapphire.modeling.ResourceStore;
import org.eclipse.sapphire.modeling.el.FunctionContext;
import org.eclipse.sapphire.ui.def.internal.SapphireUiDef;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The lookups of a definition root and of the parts and references under it, through the element
 * classes.
 */

public final class DefinitionRootTest
{
    /**
     * A fresh directory for each test; the image test uses it as the root of its class path.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    
    private static ISapphireCompositeDef addPart( final ISapphireUiDef root )
    {
        return (ISapphireCompositeDef) root.getPartDefs().addNewElement( ISapphireCompositeDef.TYPE );
    }
    
    /**
     * Registers the resource in the store under path and records that path as an import of root,
     * so that lookups from root can reach the resource's definitions.
     */
    private static void importDefinition( final ISapphireUiDef root, final MemoryResourceStore store, final String path, final MemoryResource resource )
    {
        store.put( path, resource );
        root.getImportedDefinitions().addNewElement().setPath( path );
    }
    
    /**
     * Writes the bytes to path under the temporary folder, creating parent directories first; each
     * image file holds one byte, so the test can tell which file was loaded.
     */
    private void write( final String path, final byte... bytes ) throws IOException
    {
        final File file = new File( this.folder.getRoot(), path );
        file.getParentFile().mkdirs();
        Files.write( file.toPath(), bytes );
    }
    
    @Test
    public void documentationReferenceResolvesInTheRootAndInImportedDefinitions()
    {
        final MemoryResource resource = new MemoryResource();
        final ISapphireUiDef root = new SapphireUiDef( resource );
        final ISapphireDocumentationDef local = root.getDocumentationDefs().addNewElement();
        local.setId( "local" );
        // The documentation child is obtained as a reference element, which resolves its id
        // against documentation definitions.
        final ISapphireDocumentationRef ref = (ISapphireDocumentationRef) addPart( root ).getDocumentation().element( true, ISapphireDocumentationRef.TYPE );
        
        ref.setId( "local" );
        assertSame( local, ref.resolve() );
        ref.setId( "unknown" );
        assertNull( ref.resolve() );
        
        final MemoryResourceStore store = new MemoryResourceStore();
        // The store is registered as an adapter on the root's resource, and the imports below are
        // found through it.
        resource.putAdapter( ResourceStore.class, store );
        final MemoryResource otherResource = new MemoryResource();
        final ISapphireUiDef other = new SapphireUiDef( otherResource );
        other.getDocumentationDefs().addNewElement().setId( "shared" );
        other.getDocumentationDefs().get( 0 ).setTitle( "Shared" );
        importDefinition( root, store, "other.sdef", otherResource );
        // The imports form a cycle, root to other and back; the lookup of an unknown id still ends
        // and returns null.
        importDefinition( other, store, "root.sdef", resource );
        
        ref.setId( "shared" );
        assertEquals( "Shared", ref.resolve().getTitle().getText() );
        // Called with false, the root's own getDocumentationDef does not see the imported
        // definition, although the reference resolves it.
        assertNull( root.getDocumentationDef( "shared", false ) );
        ref.setId( "unknown" );
        assertNull( ref.resolve() );
    }
    
    @Test
    public void partHintsReadAsStoredOrFallBackToTheDefault()
    {
        final ISapphireCompositeDef part = addPart( new SapphireUiDef( new MemoryResource() ) );
        final String[][] hints = { { "label", "Name" }, { "expand", "TRUE" }, { "columns", "3" }, { "odd", "yes" } };
        
        for( String[] hint : hints )
        {
            final ISapphireHint h = part.getHints().addNewElement();
            h.setName( hint[ 0 ] );
            h.setValue( hint[ 1 ] );
        }
        
        assertEquals( "Name", part.getHint( "label" ) );
        assertNull( part.getHint( "missing" ) );
        assertEquals( "Name", part.getHint( "label", "x" ) );
        assertEquals( "x", part.getHint( "missing", "x" ) );
        // Boolean and integer hints parse the stored text: TRUE reads as true and 3 as 3, while
        // odd parses as neither, so its defaults true and 7 come back, as they do for a missing
        // name.
        assertTrue( part.getHint( "expand", false ) );
        assertTrue( part.getHint( "odd", true ) );
        assertEquals( 3, part.getHint( "columns", 7 ) );
        assertEquals( 7, part.getHint( "missing", 7 ) );
        assertEquals( 7, part.getHint( "odd", 7 ) );
    }
    
    @Test
    public void rootResolvesClassesAndPropertiesThroughItsImportedPackages()
    {
        final ISapphireUiDef root = new SapphireUiDef( new MemoryResource() );
        root.getImportedPackages().addNewElement().setName( "java.util" );
        root.getImportedPackages().addNewElement().setName( "org.eclipse.sapphire.ui.def" );
        
        assertSame( ISapphireHint.class, root.resolveClass( "ISapphireHint" ) );
        assertSame( java.util.List.class, root.resolveClass( "List" ) );
        // Simple names are tried against each imported package, so List resolves to
        // java.util.List; a qualified name resolves as written, and an unknown name gives null.
        assertSame( String.class, root.resolveClass( "java.lang.String" ) );
        assertNull( root.resolveClass( "NoSuchClass" ) );
        // A property is named Class.Property, with the class resolved as above; an unknown
        // property, an unknown class or a missing class part gives null.
        assertSame( ISapphireHint.PROP_VALUE, root.resolveProperty( "ISapphireHint.Value" ) );
        assertSame( ISapphireHint.PROP_NAME, root.resolveProperty( "org.eclipse.sapphire.ui.def.ISapphireHint.Name" ) );
        assertNull( root.resolveProperty( "ISapphireHint.NoSuchProperty" ) );
        assertNull( root.resolveProperty( "NoSuchClass.Value" ) );
        assertNull( root.resolveProperty( "Value" ) );
    }
    
    @Test
    public void actionImageIsFoundInAnImportedPackageElseAsWritten() throws IOException
    {
        write( "a/b/x.png", (byte) 1 );
        write( "x.png", (byte) 2 );
        write( "a/b/c/y.png", (byte) 3 );
        write( "c/y.png", (byte) 4 );
        write( "z.png", (byte) 5 );
        
        final MemoryResource resource = new MemoryResource();
        final ISapphireUiDef root = new SapphireUiDef( resource );
        root.getImportedPackages().addNewElement().setName( "q.r" );
        root.getImportedPackages().addNewElement().setName( "a.b" );
        final String[] paths = { "x.png", "c/y.png", "z.png" };
        // Traced: x.png is found as a/b/x.png (1) ahead of the root x.png (2); c/y.png reads the
        // file as written (4), not a/b/c/y.png (3); z.png exists only as written (5).
        final byte[] expected = { 1, 4, 5 };
        
        // A null parent makes the loader search only the temporary folder.
        try( URLClassLoader loader = new URLClassLoader( new URL[] { this.folder.getRoot().toURI().toURL() }, null ) )
        {
            resource.putAdapter( ResourceLocator.class, new ClassLoaderResourceLocator( loader ) );
            final ISapphireActionImage image = addPart( root ).getActions().addNewElement().getImages().addNewElement();
            
            for( int i = 0; i < paths.length; i++ )
            {
                image.setImage( paths[ i ] );
                assertArrayEquals( paths[ i ], new byte[] { expected[ i ] }, image.getImage().getContent().evaluate( new FunctionContext(), ImageData.class ).contents() );
            }
            
            // An image found nowhere evaluates to null.
            image.setImage( "none.png" );
            assertNull( image.getImage().getContent().evaluate( new FunctionContext(), ImageData.class ) );
        }
    }
}
