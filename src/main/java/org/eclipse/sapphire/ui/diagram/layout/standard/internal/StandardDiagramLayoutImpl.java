/*
 * Backs a standard diagram layout element with four lazily created properties: two lists holding
 * connection and node layouts, and two single-child handles for the grid and guides layouts. Each
 * getter takes the model root's lock and, on first use, calls refresh with force set to true. That
 * call ends in refreshProperty, which builds the list or handle, initializes it, computes
 * enablement and broadcasts an initialization event. Later refreshes update the existing container
 * and send an enablement event only when the container itself did not notify. read sends generic
 * property access to the typed getters, and disposeProperties disposes only the children that were
 * actually created.
 */
package org.eclipse.sapphire.ui.diagram.layout.standard.internal;

import java.util.Iterator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramConnectionLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramGridLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramGuidesLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramNodeLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.StandardDiagramLayout;

/**
 * Implementation Class for StandardDiagramLayout
 */
  
public final class StandardDiagramLayoutImpl extends ModelElement implements StandardDiagramLayout {

	/**
	 * Stays null until the first access or a forced refresh. Only refreshProperty assigns it, and
	 * nothing here resets it afterwards.
	 */
	private ModelElementList<DiagramConnectionLayout> pDiagramConnectionsLayout;
	private ModelElementList<DiagramNodeLayout> pDiagramNodesLayout;
	/**
	 * A handle rather than a list, so it holds at most one grid layout child. Unlike the lists, it
	 * is initialized without a resource binding.
	 */
	private ModelElementHandle<DiagramGridLayout> pGridLayout;
	private ModelElementHandle<DiagramGuidesLayout> pGuidesLayout;

	// *** Constructors ***
    
	public StandardDiagramLayoutImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource ) {
		// TYPE is the element type constant inherited from StandardDiagramLayout. parent and
		// parentProperty place this element inside an enclosing model element.
		super( TYPE, parent, parentProperty, resource );
	}

	public StandardDiagramLayoutImpl( final Resource resource ) {
		// Builds an element with no parent and no parent property.
		super( TYPE, null, null, resource );
	}

	// *** DiagramConnectionsLayout ***
    
    public ModelElementList<DiagramConnectionLayout> getDiagramConnectionsLayout() {
		// Locking on root() makes the null check, the lazy creation and the return one step
		// relative to other threads using the same model.
		synchronized( root() ) {
			if( this.pDiagramConnectionsLayout == null ) {
				// force=true is required here: with false, refreshProperty skips an uncreated
				// property and this getter would return null.
				refresh( PROP_DIAGRAM_CONNECTIONS_LAYOUT, true );
			}
			
			return this.pDiagramConnectionsLayout;
		}
	}

	// *** Dispose ***
	
	protected void disposeProperties() {
		// A null field means the list was never accessed, so it has no children; checking avoids
		// creating the list just to dispose it.
		if( this.pDiagramConnectionsLayout != null ) {
			for( final Iterator<? extends IModelElement> itr = this.pDiagramConnectionsLayout.iterator(); itr.hasNext(); ) {
				final IModelElement element = itr.next();
				element.dispose();
			}
		}

		if( this.pDiagramNodesLayout != null ) {
			for( final Iterator<? extends IModelElement> itr = this.pDiagramNodesLayout.iterator(); itr.hasNext(); ) {
				final IModelElement element = itr.next();
				element.dispose();
			}
		}

		if( this.pGridLayout != null ) {
			// The handle may hold no element, so the result is checked for null before dispose is
			// called.
			final IModelElement element = this.pGridLayout.element( false );
			
			if( element != null ) {
				element.dispose();
			}
		}

		if( this.pGuidesLayout != null ) {
			final IModelElement element = this.pGuidesLayout.element( false );
			
			if( element != null ) {
				element.dispose();
			}
		}
	}

	// *** DiagramNodesLayout ***
	
	public ModelElementList<DiagramNodeLayout> getDiagramNodesLayout() {
		synchronized( root() ) {
			if( this.pDiagramNodesLayout == null ) {
				refresh( PROP_DIAGRAM_NODES_LAYOUT, true );
			}
			
			return this.pDiagramNodesLayout;
		}
	}
	
	// *** GridLayout ***

	public DiagramGridLayout getGridLayout() {
		synchronized( root() ) {
			// After the forced refresh the handle exists, so the element() call below cannot hit a
			// null field.
			if( this.pGridLayout == null ) {
				refresh( PROP_GRID_LAYOUT, true );
			}
			
			return this.pGridLayout.element();
		}
	}

	// *** GuidesLayout ***

	public DiagramGuidesLayout getGuidesLayout() {
		synchronized( root() ) {
			if( this.pGuidesLayout == null ) {
				refresh( PROP_GUIDES_LAYOUT, true );
			}
			
			return this.pGuidesLayout.element();
		}
	}

	// *** Dispatch Methods ***
    
    protected void refreshProperty( ModelProperty property, boolean force ) {
        synchronized( this.root() ) {
            // refine maps the incoming property onto this element's own property, so the identity
            // comparisons below can match the PROP_ constants.
            property = property.refine( this );
            
            if( property == PROP_DIAGRAM_CONNECTIONS_LAYOUT ) {
                if( this.pDiagramConnectionsLayout == null ) {
                	// Without force, a property that was never accessed stays uncreated; only the
                	// getters and explicit forced refreshes create containers.
                	if( force ) {
						this.pDiagramConnectionsLayout = new ModelElementList( this, PROP_DIAGRAM_CONNECTIONS_LAYOUT );
						// The list draws its contents from the resource's binding for this
						// property. init runs before the enablement refresh and the broadcast, so
						// listeners receive an already-populated list.
						final ListBindingImpl binding = this.resource().binding( PROP_DIAGRAM_CONNECTIONS_LAYOUT );
						this.pDiagramConnectionsLayout.init( binding );
						// The enablement result is discarded on creation; the initialization event
						// alone announces the new property.
						this.refreshPropertyEnablement( PROP_DIAGRAM_CONNECTIONS_LAYOUT );
						this.broadcast( new PropertyInitializationEvent( this, PROP_DIAGRAM_CONNECTIONS_LAYOUT ) );
                	}
                }
                else {
                    // Enablement is refreshed before the list so that its before and after states
                    // are available for a possible event.
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DIAGRAM_CONNECTIONS_LAYOUT );
                    final boolean notified = this.pDiagramConnectionsLayout.refresh();
    
                    // An enablement event goes out only if the list refresh reported no
                    // notification and enablement changed. For example, if enablement flips while
                    // the contents stay the same, exactly one PropertyEnablementEvent is
                    // broadcast.
                    if( ! notified ) {
                        if( enablementRefreshResult.changed() ) {
                            this.broadcast( new PropertyEnablementEvent( this, PROP_DIAGRAM_CONNECTIONS_LAYOUT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_DIAGRAM_NODES_LAYOUT ) {
                if( this.pDiagramNodesLayout == null ) {
                	if( force ) {
						this.pDiagramNodesLayout = new ModelElementList( this, PROP_DIAGRAM_NODES_LAYOUT );
						final ListBindingImpl binding = this.resource().binding( PROP_DIAGRAM_NODES_LAYOUT );
						this.pDiagramNodesLayout.init( binding );
						this.refreshPropertyEnablement( PROP_DIAGRAM_NODES_LAYOUT );
						this.broadcast( new PropertyInitializationEvent( this, PROP_DIAGRAM_NODES_LAYOUT ) );
                	}
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_DIAGRAM_NODES_LAYOUT );
                    final boolean notified = this.pDiagramNodesLayout.refresh();
    
                    if( ! notified ) {
                        if( enablementRefreshResult.changed() ) {
                            this.broadcast( new PropertyEnablementEvent( this, PROP_DIAGRAM_NODES_LAYOUT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_GRID_LAYOUT ) {
                if( this.pGridLayout == null ) {
                	if( force ) {
						// The handle is created and initialized without the resource binding step
						// used for the two lists.
						this.pGridLayout = new ModelElementHandle( this, PROP_GRID_LAYOUT );
						this.pGridLayout.init();
						this.refreshPropertyEnablement( PROP_GRID_LAYOUT );
						this.broadcast( new PropertyInitializationEvent( this, PROP_GRID_LAYOUT ) );
                	}
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_GRID_LAYOUT );
                    // Same rule as for the lists: if the handle's refresh reports that it
                    // notified, the enablement event below is suppressed.
                    final boolean notified = this.pGridLayout.refresh();
    
                    if( ! notified ) {
                        if( enablementRefreshResult.changed() ) {
                            this.broadcast( new PropertyEnablementEvent( this, PROP_GRID_LAYOUT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_GUIDES_LAYOUT ) {
                if( this.pGuidesLayout == null ) {
                	if( force ) {
						this.pGuidesLayout = new ModelElementHandle( this, PROP_GUIDES_LAYOUT );
						this.pGuidesLayout.init();
						this.refreshPropertyEnablement( PROP_GUIDES_LAYOUT );
						this.broadcast( new PropertyInitializationEvent( this, PROP_GUIDES_LAYOUT ) );
                	}
                }
                else {
                    final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_GUIDES_LAYOUT );
                    final boolean notified = this.pGuidesLayout.refresh();
    
                    if( ! notified ) {
                        if( enablementRefreshResult.changed() ) {
                            this.broadcast( new PropertyEnablementEvent( this, PROP_GUIDES_LAYOUT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }

    public Object read( ModelProperty property ) {
        // Reading any of these four properties through this method creates it lazily, just as the
        // getters do.
        property = property.refine( this );
        
        if( property == PROP_DIAGRAM_CONNECTIONS_LAYOUT ) {
            return getDiagramConnectionsLayout();
        }
        else if( property == PROP_DIAGRAM_NODES_LAYOUT ) {
            return getDiagramNodesLayout();
        }
        else if( property == PROP_GRID_LAYOUT ) {
            return getGridLayout();
        }
        else if( property == PROP_GUIDES_LAYOUT ) {
            return getGuidesLayout();
        }
        else {
            // Any property not declared here is handled by ModelElement.
            return super.read( property );
        }
    }
	
}
