/*
 * Declares the root of a UI definition: lists of part definitions, documentation definitions,
 * imported definitions and imported packages, and lookup methods over them.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ModelProperty;

/**
 * The root of a UI definition: its parts, its documentation, and the packages and definitions it
 * imports.
 */

public interface ISapphireUiDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ISapphireUiDef.class );
    
    // *** DocumentationDefs ***
    
    ListProperty PROP_DOCUMENTATION_DEFS = new ListProperty( TYPE, "DocumentationDefs", ISapphireDocumentationDef.class );
    
    ModelElementList<ISapphireDocumentationDef> getDocumentationDefs();
    
    // *** ImportedDefinitions ***
    
    ListProperty PROP_IMPORTED_DEFINITIONS = new ListProperty( TYPE, "ImportedDefinitions", IDefinitionReference.class );
    
    ModelElementList<IDefinitionReference> getImportedDefinitions();
    
    // *** ImportedPackages ***
    
    ListProperty PROP_IMPORTED_PACKAGES = new ListProperty( TYPE, "ImportedPackages", IPackageReference.class );
    
    ModelElementList<IPackageReference> getImportedPackages();
    
    // *** PartDefs ***
    
    ListProperty PROP_PART_DEFS = new ListProperty( TYPE, "PartDefs", ISapphirePartDef.class );
    
    ModelElementList<ISapphirePartDef> getPartDefs();
    
    // *** Methods ***
    
    ISapphireDocumentationDef getDocumentationDef( String id, boolean searchImportedDefinitions );
    
    /**
     * Takes an id, a flag saying whether imported definitions are searched as well as this root's
     * own list, and the class the result is expected to be.
     */
    ISapphirePartDef getPartDef( String id, boolean searchImportedDefinitions, Class expectedType );
    
    /**
     * Takes a class name as text and returns a raw Class.
     */
    Class resolveClass( String className );
    
    /**
     * Takes a qualified property name and returns the ModelProperty it names.
     */
    ModelProperty resolveProperty( String qualifiedPropertyName );
}
