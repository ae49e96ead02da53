/*
 * Holds the compartments of a diagram's tool palette as a list bound to the resource, in the way of
 * the other elements: the list is built on first use under the root lock, and later refreshes
 * update it in place and tell listeners of a change.
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.ui.diagram.def.IDiagramPaletteCompartmentDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramPaletteDef;

/**
 * Implements IDiagramPaletteDef with one element-list property; read passes every other property
 * to the superclass.
 */
public final class DiagramPaletteDef extends ModelElement implements IDiagramPaletteDef
{
    /**
     * Null until a forced refresh of PROP_COMPARTMENTS. It is assigned only in refreshProperty and
     * checked for null in getCompartments, refreshProperty and disposeProperties.
     */
    private ModelElementList<IDiagramPaletteCompartmentDef> compartments;
    
    public DiagramPaletteDef( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a root element with no parent and no parent property, over the given resource.
     */
    public DiagramPaletteDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public ModelElementList<IDiagramPaletteCompartmentDef> getCompartments()
    {
        synchronized( root() )
        {
            // If refresh reaches refreshProperty below, the nested synchronized on the same root
            // does not block, because Java monitors are reentrant.
            if( this.compartments == null )
            {
                refresh( PROP_COMPARTMENTS, true );
            }
            
            return this.compartments;
        }
    }
    
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refined first because the check below compares with ==, by identity, against
            // PROP_COMPARTMENTS.
            property = property.refine( this );
            
            if( property == PROP_COMPARTMENTS )
            {
                if( this.compartments == null )
                {
                    // A non-forced refresh of a list that was never built does nothing and sends
                    // no event.
                    if( force )
                    {
                        this.compartments = new ModelElementList<IDiagramPaletteCompartmentDef>( this, PROP_COMPARTMENTS );
                        final ListBindingImpl binding = resource().binding( PROP_COMPARTMENTS );
                        // Binds the new list to the resource's binding for this property before
                        // enablement is refreshed for it.
                        this.compartments.init( binding );
                        refreshPropertyEnablement( PROP_COMPARTMENTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_COMPARTMENTS );
                    // refresh returns whether the list itself already notified listeners.
                    final boolean notified = this.compartments.refresh();
                    
                    // Sends at most one event per refresh from here. If the contents changed, the
                    // list has already notified. If the contents are the same but enablement
                    // changed, this call notifies. If neither changed, nothing is sent.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_COMPARTMENTS, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // Refined as in refreshProperty, so that the == check matches.
        property = property.refine( this );
        
        if( property == PROP_COMPARTMENTS )
        {
            // Goes through getCompartments, so a read builds the list on demand under the root
            // lock.
            return getCompartments();
        }
        
        return super.read( property );
    }
    
    @Override
    protected void disposeProperties()
    {
        // A list that was never built has no children to dispose.
        if( this.compartments != null )
        {
            for( IModelElement element : this.compartments )
            {
                element.dispose();
            }
        }
    }
}
