/*
 * Root of the standard diagram layout model: two lists, one of node layouts and one of connection
 * layouts, and two single elements for grid and guides settings. Connection layouts can also sit
 * under a node through DiagramNodeLayout, so this list is not the only place they are stored.
 */
package org.eclipse.sapphire.ui.diagram.layout.standard;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;

/**
 * The layout of a diagram as the standard layout stores it: its nodes, its connections, and the grid
 * and guides settings.
 */

public interface StandardDiagramLayout extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( StandardDiagramLayout.class );
    
    // *** DiagramConnectionsLayout ***
    
    ListProperty PROP_DIAGRAM_CONNECTIONS_LAYOUT = new ListProperty( TYPE, "DiagramConnectionsLayout", DiagramConnectionLayout.class );
    
    ModelElementList<DiagramConnectionLayout> getDiagramConnectionsLayout();
    
    // *** DiagramNodesLayout ***
    
    ListProperty PROP_DIAGRAM_NODES_LAYOUT = new ListProperty( TYPE, "DiagramNodesLayout", DiagramNodeLayout.class );
    
    ModelElementList<DiagramNodeLayout> getDiagramNodesLayout();
    
    // *** GridLayout ***
    
    ElementProperty PROP_GRID_LAYOUT = new ElementProperty( TYPE, "GridLayout", DiagramGridLayout.class );
    
    /**
     * Element properties hold exactly one child element and have only a getter here, so grid and
     * guides settings are changed through the returned element's own setters.
     */
    DiagramGridLayout getGridLayout();
    
    // *** GuidesLayout ***
    
    ElementProperty PROP_GUIDES_LAYOUT = new ElementProperty( TYPE, "GuidesLayout", DiagramGuidesLayout.class );
    
    DiagramGuidesLayout getGuidesLayout();
}
