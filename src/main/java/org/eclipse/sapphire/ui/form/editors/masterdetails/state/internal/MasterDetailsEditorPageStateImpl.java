/*
 * Holds the state of a master-details editor page, which consists of one property: a handle to the
 * content outline state element. The handle is created lazily by a forced refresh the first time
 * getContentOutlineState or read asks for it. After that it is refreshed in place, and disposal
 * passes down to the held element if there is one. All access is synchronized on root(), the lock
 * shared with the outline and node states below it.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.state.internal;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.ui.form.editors.masterdetails.state.ContentOutlineState;
import org.eclipse.sapphire.ui.form.editors.masterdetails.state.MasterDetailsEditorPageState;

public final class MasterDetailsEditorPageStateImpl

    extends ModelElement
    implements MasterDetailsEditorPageState
    
{
    /**
     * Null until first requested; assigned once in refreshProperty and never replaced.
     */
    private ModelElementHandle<ContentOutlineState> pContentOutlineState;
    
    // *** Constructors ***
    
    public MasterDetailsEditorPageStateImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public MasterDetailsEditorPageStateImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    // *** ContentOutlineState ***
    
    /**
     * {@inheritDoc}
     */
    
    public ContentOutlineState getContentOutlineState()
    {
        synchronized( root() )
        {
            if( this.pContentOutlineState == null )
            {
                // Force is needed here: a non-forced refresh leaves a missing handle null, and the
                // next line would then dereference null.
                refresh( PROP_CONTENT_OUTLINE_STATE, true );
            }
            
            return this.pContentOutlineState.element();
        }
    }
    
    protected void disposeProperties()
    {
        if( this.pContentOutlineState != null )
        {
            // Uses element(false), unlike the getter's element(). Only a non-null element is
            // disposed, and a never-created handle is skipped entirely.
            final IModelElement element = this.pContentOutlineState.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
    }
    
    // *** Refresh ***
    
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_CONTENT_OUTLINE_STATE )
            {
                // The first forced refresh builds the handle, computes enablement and sends only
                // an initialization event. Non-forced refreshes before that do nothing.
                if( this.pContentOutlineState == null )
                {
                    if( force )
                    {
                        this.pContentOutlineState = new ModelElementHandle<ContentOutlineState>( this, PROP_CONTENT_OUTLINE_STATE );
                        this.pContentOutlineState.init();
                        
                        refreshPropertyEnablement( PROP_CONTENT_OUTLINE_STATE );
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTENT_OUTLINE_STATE ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT_OUTLINE_STATE );
                    final boolean notified = this.pContentOutlineState.refresh();
                    
                    // An enablement event is sent only when the handle refresh returned false and
                    // enablement changed.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast
                        (
                            new PropertyEnablementEvent
                            (
                                this, PROP_CONTENT_OUTLINE_STATE, enablementRefreshResult.before(), enablementRefreshResult.after()
                            )
                        );
                    }
                }
            }
        }
    }
    
    // *** Accessor Methods ***
    
    public Object read( final ModelProperty property )
    {
        final ModelProperty p = property.refine( this );
        
        if( p == PROP_CONTENT_OUTLINE_STATE )
        {
            return getContentOutlineState();
        }
        else
        {
            // Any other property, including ones declared by the superclass, is read there.
            return super.read( p );
        }
    }
    
}
