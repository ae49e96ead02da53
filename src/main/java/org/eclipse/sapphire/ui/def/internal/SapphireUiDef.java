/*
 * Holds the root UI definition as a model element with four lazily built lists: documentation
 * definitions, imported definitions, imported packages and part definitions. Each getter calls
 * refresh(property, true) while its field is null, and only refreshProperty creates, binds or
 * refreshes the lists. Lookups by id, class resolution and property resolution are delegated to
 * SapphireUiDefMethods under the root() lock. There are no value properties, so read is overridden
 * but write is not.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.ui.def.IDefinitionReference;
import org.eclipse.sapphire.ui.def.IPackageReference;
import org.eclipse.sapphire.ui.def.ISapphireDocumentationDef;
import org.eclipse.sapphire.ui.def.ISapphirePartDef;
import org.eclipse.sapphire.ui.def.ISapphireUiDef;

/**
 * All state is the four list fields, and all access to them synchronizes on root().
 */
public final class SapphireUiDef

    extends ModelElement
    implements ISapphireUiDef
    
{
    /**
     * These list fields are null until their getter first asks for them. Only refreshProperty
     * assigns them.
     */
    private ModelElementList<ISapphireDocumentationDef> documentationDefs;
    private ModelElementList<IDefinitionReference> importedDefinitions;
    private ModelElementList<IPackageReference> importedPackages;
    private ModelElementList<ISapphirePartDef> partDefs;

    /**
     * Nested form: the element sits under parent through parentProperty.
     */
    public SapphireUiDef( final IModelParticle parent,
                          final ModelProperty parentProperty,
                          final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Root-level form: no parent, so this element is its own lock target through root().
     */
    public SapphireUiDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Lazy getter. The first call builds and binds the list through refresh with necessary true,
     * and later calls return that same instance.
     */
    public ModelElementList<ISapphireDocumentationDef> getDocumentationDefs()
    {
        synchronized( root() )
        {
            if( this.documentationDefs == null )
            {
                refresh( PROP_DOCUMENTATION_DEFS, true );
            }
            
            return this.documentationDefs;
        }
    }

    /**
     * Same lazy pattern, for imported definition references.
     */
    public ModelElementList<IDefinitionReference> getImportedDefinitions()
    {
        synchronized( root() )
        {
            if( this.importedDefinitions == null )
            {
                refresh( PROP_IMPORTED_DEFINITIONS, true );
            }
            
            return this.importedDefinitions;
        }
    }
    
    /**
     * Same lazy pattern, for imported package references.
     */
    public ModelElementList<IPackageReference> getImportedPackages()
    {
        synchronized( root() )
        {
            if( this.importedPackages == null )
            {
                refresh( PROP_IMPORTED_PACKAGES, true );
            }
            
            return this.importedPackages;
        }
    }

    /**
     * Same lazy pattern, for part definitions.
     */
    public ModelElementList<ISapphirePartDef> getPartDefs()
    {
        synchronized( root() )
        {
            if( this.partDefs == null )
            {
                refresh( PROP_PART_DEFS, true );
            }
            
            return this.partDefs;
        }
    }
    
    /**
     * Returns documentation part definition that matches specified id.
     */
    
    public ISapphireDocumentationDef getDocumentationDef( final String id,
                                                          final boolean searchImportedDefinitions )
    {
        synchronized( root() )
        {
            // The lookup runs while the root lock is held. Java monitors are reentrant, so
            // synchronized getters on this tree called during the lookup do not block.
            // searchImportedDefinitions is passed through unchanged.
            return SapphireUiDefMethods.getDocumentationDef( this, id, searchImportedDefinitions );
        }
    }

    /**
     * Returns part definition that matches specified id.
     */
    
    public ISapphirePartDef getPartDef( final String id,
                                        final boolean searchImportedDefinitions,
                                        final Class expectedType )
    {
        synchronized( root() )
        {
            // The id, search flag and expectedType are all forwarded to SapphireUiDefMethods under
            // the root lock.
            return SapphireUiDefMethods.getPartDef( this, id, searchImportedDefinitions, expectedType );
        }
    }
    
    /**
     * Class resolution is delegated under the root lock. The result comes entirely from
     * SapphireUiDefMethods.
     */
    public Class resolveClass( final String className )
    {
        synchronized( root() )
        {
            return SapphireUiDefMethods.resolveClass( this, className );
        }
    }

    /**
     * Resolves a qualified property name through SapphireUiDefMethods, holding the root lock for
     * the call.
     */
    public ModelProperty resolveProperty( final String qualifiedPropertyName )
    {
        synchronized( root() )
        {
            return SapphireUiDefMethods.resolveProperty( this, qualifiedPropertyName );
        }
    }

    /**
     * Same contract as in the other definition elements. With a null field, necessary true creates
     * and binds the list, while false does nothing. With an existing list, it refreshes and
     * possibly notifies. Properties not listed here are ignored.
     */
    protected void refreshProperty( ModelProperty property,
                                    final boolean necessary )
    {
        synchronized( root() )
        {
            // The branches compare with ==, so the property is refined against this element before
            // matching.
            property = property.refine( this );
            
            if( property == PROP_DOCUMENTATION_DEFS )
            {
                if( this.documentationDefs == null )
                {
                    if( necessary )
                    {
                        // Creation binds the list to its resource binding and computes enablement
                        // without firing a change event.
                        this.documentationDefs = new ModelElementList( this, PROP_DOCUMENTATION_DEFS );
                        final ListBindingImpl binding = resource().binding( PROP_DOCUMENTATION_DEFS );
                        this.documentationDefs.init( binding );
                        refreshPropertyEnablement( PROP_DOCUMENTATION_DEFS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list. An event is sent here only when the
                    // list refresh returned false and enablement changed.
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_DOCUMENTATION_DEFS );
                    final boolean notification = this.documentationDefs.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION_DEFS, enablement );
                    }
                }
            }
            else if( property == PROP_IMPORTED_DEFINITIONS )
            {
                if( this.importedDefinitions == null )
                {
                    if( necessary )
                    {
                        // Same creation pattern, for imported definitions.
                        this.importedDefinitions = new ModelElementList( this, PROP_IMPORTED_DEFINITIONS );
                        final ListBindingImpl binding = resource().binding( PROP_IMPORTED_DEFINITIONS );
                        this.importedDefinitions.init( binding );
                        refreshPropertyEnablement( PROP_IMPORTED_DEFINITIONS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_IMPORTED_DEFINITIONS );
                    final boolean notification = this.importedDefinitions.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_IMPORTED_DEFINITIONS, enablement );
                    }
                }
            }
            else if( property == PROP_IMPORTED_PACKAGES )
            {
                if( this.importedPackages == null )
                {
                    if( necessary )
                    {
                        // Same creation pattern, for imported packages.
                        this.importedPackages = new ModelElementList( this, PROP_IMPORTED_PACKAGES );
                        final ListBindingImpl binding = resource().binding( PROP_IMPORTED_PACKAGES );
                        this.importedPackages.init( binding );
                        refreshPropertyEnablement( PROP_IMPORTED_PACKAGES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_IMPORTED_PACKAGES );
                    final boolean notification = this.importedPackages.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_IMPORTED_PACKAGES, enablement );
                    }
                }
            }
            else if( property == PROP_PART_DEFS )
            {
                if( this.partDefs == null )
                {
                    if( necessary )
                    {
                        // Same creation pattern, for part definitions.
                        this.partDefs = new ModelElementList( this, PROP_PART_DEFS );
                        final ListBindingImpl binding = resource().binding( PROP_PART_DEFS );
                        this.partDefs.init( binding );
                        refreshPropertyEnablement( PROP_PART_DEFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablement = refreshPropertyEnablement( PROP_PART_DEFS );
                    final boolean notification = this.partDefs.refresh();
                    
                    if( ! notification && enablement.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PART_DEFS, enablement );
                    }
                }
            }
        }
    }
    
    /**
     * Routes the four list properties to their lazy getters and passes anything else to
     * ModelElement.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_DOCUMENTATION_DEFS )
            return getDocumentationDefs();
        if( property == PROP_IMPORTED_DEFINITIONS )
            return getImportedDefinitions();
        if( property == PROP_IMPORTED_PACKAGES )
            return getImportedPackages();
        if( property == PROP_PART_DEFS )
            return getPartDefs();
        
        return super.read( property );
    }

}
