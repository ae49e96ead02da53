/*
 * Holds the saved state of a content outline: a numeric ratio, a visibility flag and a single root
 * node whose subtree is made of ContentOutlineNodeState elements. The value properties and the
 * root handle are built lazily. A getter that finds its field null forces a refresh.
 * refreshProperty reads the resource binding and broadcasts initialization, content, validation or
 * enablement events. The setters write through the binding only when the normalized text differs.
 * Every access synchronizes on root(), so the whole tree shares one lock.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.state.internal;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.form.editors.masterdetails.state.ContentOutlineNodeState;
import org.eclipse.sapphire.ui.form.editors.masterdetails.state.ContentOutlineState;

public final class ContentOutlineStateImpl

    extends ModelElement
    implements ContentOutlineState
    
{
    /**
     * Null until first read or set. It is replaced by a new Value on each refresh unless the
     * rebuilt Value equals the old one.
     */
    private Value<Double> pRatio;
    /**
     * Handle to the single root node. It is created once on a forced refresh and then refreshed in
     * place, unlike the Value fields, which are rebuilt.
     */
    private ModelElementHandle<ContentOutlineNodeState> pRoot;
    private Value<Boolean> pVisible;
    
    // *** Constructors ***
    
    public ContentOutlineStateImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        // Nested form, tying this state to an enclosing element through parent and parentProperty.
        super( TYPE, parent, parentProperty, resource );
    }
    
    public ContentOutlineStateImpl( final Resource resource )
    {
        // Stand-alone form with no parent, bound only to the resource.
        super( TYPE, null, null, resource );
    }
    
    // *** Ratio ***
    
    /**
     * {@inheritDoc}
     */
    
    public Value<Double> getRatio()
    {
        // Locks the tree root so that lazy creation cannot interleave with a refresh of any
        // element in the same tree.
        synchronized( root() )
        {
            if( this.pRatio == null )
            {
                refresh( PROP_RATIO, true );
            }
            
            return this.pRatio;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    public void setRatio( String value )
    {
        synchronized( root() )
        {
            // An empty string counts as no value, exactly like null.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_RATIO.decodeKeywords( value );
            
            value = service( PROP_RATIO, ValueNormalizationService.class ).normalize( value );
            
            // Forces pRatio into existence before the comparison below dereferences it.
            refresh( PROP_RATIO, true );
            
            // The comparison is on text, not numbers, so whether "0.5" and "0.50" count as the
            // same value depends only on what the normalization service returns.
            if( ! equal( this.pRatio.getText( false ), value ) )
            {
                resource().binding( PROP_RATIO ).write( value );
                
                // Re-reads the binding after the write, so the Value and any content, validation
                // or enablement events reflect what was actually stored.
                refresh( PROP_RATIO, false );
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    public void setRatio( Double value )
    {
        // A Double is encoded to text by the serialization service. Null skips encoding and clears
        // the ratio through the String overload.
        setRatio
        (
            ( value == null ? (String)null : service( PROP_RATIO, ValueSerializationMasterService.class ).encode( value ) )
        );
    }
    
    // *** Root ***
    
    /**
     * {@inheritDoc}
     */
    
    public ContentOutlineNodeState getRoot()
    {
        synchronized( root() )
        {
            if( this.pRoot == null )
            {
                // The forced refresh creates the handle; without it pRoot would still be null on
                // the next line.
                refresh( PROP_ROOT, true );
            }
            
            return this.pRoot.element();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    protected void disposeProperties()
    {
        // Uses element(false), unlike getRoot's element(). Only a non-null result is disposed, and
        // nothing happens if the handle was never created.
        if( this.pRoot != null )
        {
            final IModelElement element = this.pRoot.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
    }

    // *** Visible ***
    
    /**
     * {@inheritDoc}
     */
    
    public Value<Boolean> getVisible()
    {
        synchronized( root() )
        {
            if( this.pVisible == null )
            {
                refresh( PROP_VISIBLE, true );
            }
            
            return this.pVisible;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    public void setVisible( String value )
    {
        synchronized( root() )
        {
            // An empty string becomes null before decoding, so both clear the flag.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_VISIBLE.decodeKeywords( value );
            
            value = service( PROP_VISIBLE, ValueNormalizationService.class ).normalize( value );
            
            // Makes sure pVisible exists and matches the binding before its text is compared.
            refresh( PROP_VISIBLE, true );
            
            if( ! equal( this.pVisible.getText( false ), value ) )
            {
                resource().binding( PROP_VISIBLE ).write( value );
                
                refresh( PROP_VISIBLE, false );
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    public void setVisible( Boolean value )
    {
        // A non-null Boolean is encoded to text and sent through the String overload; null clears
        // the flag.
        setVisible
        (
            ( value == null ? (String)null : service( PROP_VISIBLE, ValueSerializationMasterService.class ).encode( value ) )
        );
    }
    
    // *** Refresh ***
    
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // Refine may swap in the variant of the property that applies here. The identity
            // checks below then compare against the declared constants.
            property = property.refine( this );
            
            if( property == PROP_RATIO )
            {
                // Rebuild rules shared by all value properties: skip if the property was never
                // read and force is off, restore the old instance when the rebuilt Value is equal,
                // and broadcast only the events whose subject changed.
                if( this.pRatio != null || force )
                {
                    final Value<Double> oldValue = this.pRatio;
                    final String val = resource().binding( PROP_RATIO ).read();
                    this.pRatio = new Value<Double>( this, PROP_RATIO, service( PROP_RATIO, ValueNormalizationService.class ).normalize( PROP_RATIO.encodeKeywords( val ) ) );
                    this.pRatio.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RATIO );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_RATIO ) );
                    }
                    else
                    {
                        // An equal Value puts the old instance back, so no content or validation
                        // event is sent.
                        if( this.pRatio.equals( oldValue ) )
                        {
                            this.pRatio = oldValue;
                        }
                        else
                        {
                            // A content event fires when the stored text or the default text
                            // differs.
                            if( ! equal( this.pRatio.getText( false ), oldValue.getText( false ) ) || ! equal( this.pRatio.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_RATIO ) );
                            }
            
                            if( ! this.pRatio.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_RATIO, oldValue.validation(), this.pRatio.validation() ) );
                            }
                        }
            
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast
                            (
                                new PropertyEnablementEvent
                                (
                                    this, PROP_RATIO, enablementRefreshResult.before(), enablementRefreshResult.after()
                                )
                            );
                        }
                    }
                }
            }
            else if( property == PROP_ROOT )
            {
                // The handle is created once, on a forced refresh, and announced with an
                // initialization event. Later refreshes call the handle's refresh instead.
                if( this.pRoot == null )
                {
                    if( force )
                    {
                        this.pRoot = new ModelElementHandle<ContentOutlineNodeState>( this, PROP_ROOT );
                        this.pRoot.init();
                        
                        // Enablement is computed for the new handle, but only the initialization
                        // event is broadcast.
                        refreshPropertyEnablement( PROP_ROOT );
                        broadcast( new PropertyInitializationEvent( this, PROP_ROOT ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROOT );
                    final boolean notified = this.pRoot.refresh();
                    
                    // An enablement event is sent only when the handle refresh returned false and
                    // enablement changed.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast
                        (
                            new PropertyEnablementEvent
                            (
                                this, PROP_ROOT, enablementRefreshResult.before(), enablementRefreshResult.after()
                            )
                        );
                    }
                }
            }
            else if( property == PROP_VISIBLE )
            {
                // Same rebuild and event rules as Ratio, for the Boolean Visible flag.
                if( this.pVisible != null || force )
                {
                    final Value<Boolean> oldValue = this.pVisible;
                    final String val = resource().binding( PROP_VISIBLE ).read();
                    this.pVisible = new Value<Boolean>( this, PROP_VISIBLE, service( PROP_VISIBLE, ValueNormalizationService.class ).normalize( PROP_VISIBLE.encodeKeywords( val ) ) );
                    this.pVisible.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_VISIBLE ) );
                    }
                    else
                    {
                        if( this.pVisible.equals( oldValue ) )
                        {
                            this.pVisible = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pVisible.getText( false ), oldValue.getText( false ) ) || ! equal( this.pVisible.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_VISIBLE ) );
                            }
            
                            if( ! this.pVisible.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_VISIBLE, oldValue.validation(), this.pVisible.validation() ) );
                            }
                        }
            
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast
                            (
                                new PropertyEnablementEvent
                                (
                                    this, PROP_VISIBLE, enablementRefreshResult.before(), enablementRefreshResult.after()
                                )
                            );
                        }
                    }
                }
            }
        }
    }
    
    // *** Accessor Methods ***
    
    public Object read( final ModelProperty property )
    {
        final ModelProperty p = property.refine( this );
        
        // Each known property goes to its getter, so a generic read also triggers lazy creation.
        // For Root this returns the element itself, not the handle.
        if( p == PROP_RATIO )
        {
            return getRatio();
        }
        else if( p == PROP_ROOT )
        {
            return getRoot();
        }
        else if( p == PROP_VISIBLE )
        {
            return getVisible();
        }
        else
        {
            return super.read( p );
        }
    }
    
    public void write( final ValueProperty property, final Object value )
    {
        final ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_RATIO )
        {
            // Null and any non-String value go to the Double overload. A String goes straight to
            // the text setter, where "" clears the ratio.
            if( ! ( value instanceof String ) )
            {
                setRatio( (Double) value );
            }
            else
            {
                setRatio( (String) value );
            }
        }
        else if( p == PROP_VISIBLE )
        {
            if( ! ( value instanceof String ) )
            {
                setVisible( (Boolean) value );
            }
            else
            {
                setVisible( (String) value );
            }
        }
        else
        {
            // Root has no branch here; it and any other property without one are handled by the
            // superclass.
            super.write( p, value );
        }
    }
    
}
