/*
 * Holds the saved state of one node in a master-details content outline: its label, whether it is
 * expanded or selected, and a list of child nodes of the same type, so the state forms a tree.
 * Every property is built lazily. A getter that finds its field null calls refresh with force.
 * refreshProperty then reads the resource binding, wraps the text in a Value or fills the list,
 * and broadcasts events. The setters clean up and normalize the text and write to the binding only
 * when it differs from the current text. Every access locks on root(), so one lock guards the
 * whole tree.
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.state.internal;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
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

/**
 * Properties are matched against the PROP_ constants by identity (==) after refine, never by
 * equals, so every dispatch below depends on refine returning the same constant instance.
 */
public final class ContentOutlineNodeStateImpl

    extends ModelElement
    implements ContentOutlineNodeState
    
{
    /**
     * Null until first read. It is assigned once by a forced refreshProperty and afterwards
     * refreshed in place, never replaced.
     */
    private ModelElementList<ContentOutlineNodeState> pChildren;
    /**
     * Rebuilt as a new Value on each refresh, unless the rebuilt Value equals the old one; in that
     * case the old instance is put back.
     */
    private Value<Boolean> pExpanded;
    private Value<String> pLabel;
    private Value<Boolean> pSelected;
    
    // *** Constructors ***
    
    public ContentOutlineNodeStateImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        // Nested form: parent and parentProperty place this node under an enclosing element, for
        // example as an entry in another node's Children list.
        super( TYPE, parent, parentProperty, resource );
    }
    
    public ContentOutlineNodeStateImpl( final Resource resource )
    {
        // Stand-alone form with no parent and no parent property; the element is tied only to its
        // resource.
        super( TYPE, null, null, resource );
    }
    
    // *** Children ***
    
    /**
     * {@inheritDoc}
     */
    
    public ModelElementList<ContentOutlineNodeState> getChildren()
    {
        // Locks the tree root, not this node, so the lazy creation and the returned reference
        // cannot interleave with a refresh running on any other element of the same tree.
        synchronized( root() )
        {
            if( this.pChildren == null )
            {
                // Force is required here: refreshProperty leaves a null list null on a non-forced
                // refresh, and the return below would then hand back null.
                refresh( PROP_CHILDREN, true );
            }
            
            return this.pChildren;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    protected void disposeProperties()
    {
        // Only a list that was actually created is walked. If Children was never read, no child
        // elements were built and there is nothing to dispose.
        if( this.pChildren != null )
        {
            for( IModelElement element : this.pChildren )
            {
                element.dispose();
            }
        }
    }

    // *** Expanded ***
    
    /**
     * {@inheritDoc}
     */
    
    public Value<Boolean> getExpanded()
    {
        synchronized( root() )
        {
            if( this.pExpanded == null )
            {
                refresh( PROP_EXPANDED, true );
            }
            
            return this.pExpanded;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    public void setExpanded( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as no value, so passing "" and passing null both clear
            // the stored text.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            // Keywords are decoded before normalization. refreshProperty does the opposite when
            // reading: it encodes keywords into the text from the binding and then normalizes it.
            value = PROP_EXPANDED.decodeKeywords( value );
            
            value = service( PROP_EXPANDED, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh makes sure pExpanded exists and matches the binding before it is
            // dereferenced below; on a first call the field would otherwise still be null.
            refresh( PROP_EXPANDED, true );
            
            // Writes happen only on a real change. For example, setting "true" when getText(false)
            // already returns "true" skips the write, the second refresh and any events.
            if( ! equal( this.pExpanded.getText( false ), value ) )
            {
                resource().binding( PROP_EXPANDED ).write( value );
                
                // The non-forced refresh re-reads what was just written, rebuilds the Value and
                // broadcasts content, validation or enablement events for whatever differs from
                // the previous Value.
                refresh( PROP_EXPANDED, false );
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    public void setExpanded( Boolean value )
    {
        // Null stays null instead of being encoded. Any other Boolean is turned into text by the
        // serialization service and passed to the String overload, so both overloads share one
        // write path.
        setExpanded
        (
            ( value == null ? (String)null : service( PROP_EXPANDED, ValueSerializationMasterService.class ).encode( value ) )
        );
    }
    
    // *** Label ***
    
    /**
     * {@inheritDoc}
     */
    
    public Value<String> getLabel()
    {
        synchronized( root() )
        {
            if( this.pLabel == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.pLabel;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            // Same sequence as setExpanded: empty becomes null, decode keywords, normalize, forced
            // refresh, then write and refresh again only if the text changed.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_LABEL.decodeKeywords( value );
            
            value = service( PROP_LABEL, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_LABEL, true );
            
            if( ! equal( this.pLabel.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    // *** Selected ***
    
    /**
     * {@inheritDoc}
     */
    
    public Value<Boolean> getSelected()
    {
        synchronized( root() )
        {
            if( this.pSelected == null )
            {
                refresh( PROP_SELECTED, true );
            }
            
            return this.pSelected;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    public void setSelected( String value )
    {
        // Same write path as setExpanded, applied to the Selected property.
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_SELECTED.decodeKeywords( value );
            
            value = service( PROP_SELECTED, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_SELECTED, true );
            
            if( ! equal( this.pSelected.getText( false ), value ) )
            {
                resource().binding( PROP_SELECTED ).write( value );
                
                refresh( PROP_SELECTED, false );
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    
    public void setSelected( Boolean value )
    {
        // Encodes a non-null Boolean to text and reuses the String setter; null clears the value.
        setSelected
        (
            ( value == null ? (String)null : service( PROP_SELECTED, ValueSerializationMasterService.class ).encode( value ) )
        );
    }
    
    // *** Refresh ***
    
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // Refine may swap in the property variant that applies to this element. The identity
            // checks below compare against the declared constants.
            property = property.refine( this );
            
            if( property == PROP_CHILDREN )
            {
                // The Children list is created at most once. The first forced refresh builds it,
                // binds it to the resource's list binding and announces it; later refreshes only
                // update the existing list.
                if( this.pChildren == null )
                {
                    // Without force, a list that was never read stays unbuilt, so the binding is
                    // not touched until someone asks for the children.
                    if( force )
                    {
                        this.pChildren = new ModelElementList<ContentOutlineNodeState>( this, PROP_CHILDREN );
                        final ListBindingImpl binding = resource().binding( PROP_CHILDREN );
                        this.pChildren.init( binding );
                        
                        // Enablement is computed for the new list, but only an initialization
                        // event is sent, never an enablement event, on this first build.
                        refreshPropertyEnablement( PROP_CHILDREN );
                        broadcast( new PropertyInitializationEvent( this, PROP_CHILDREN ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CHILDREN );
                    // A separate enablement event is sent only when this list refresh returned
                    // false and enablement changed; when it returned true, no extra event is
                    // broadcast.
                    final boolean notified = this.pChildren.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast
                        (
                            new PropertyEnablementEvent
                            (
                                this, PROP_CHILDREN, enablementRefreshResult.before(), enablementRefreshResult.after()
                            )
                        );
                    }
                }
            }
            else if( property == PROP_EXPANDED )
            {
                // A value property is rebuilt when it already exists or when forced. On a
                // non-forced refresh an unread property stays null, so nothing is read from the
                // binding.
                if( this.pExpanded != null || force )
                {
                    final Value<Boolean> oldValue = this.pExpanded;
                    final String val = resource().binding( PROP_EXPANDED ).read();
                    // Text from the binding has keywords encoded and is then normalized, the
                    // mirror of the setter, which decodes and then normalizes.
                    this.pExpanded = new Value<Boolean>( this, PROP_EXPANDED, service( PROP_EXPANDED, ValueNormalizationService.class ).normalize( PROP_EXPANDED.encodeKeywords( val ) ) );
                    this.pExpanded.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EXPANDED );
                    
                    // First build: only an initialization event goes out. Content, validation and
                    // enablement events are left for later refreshes.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_EXPANDED ) );
                    }
                    else
                    {
                        // If the rebuilt Value equals the old one, the old instance is restored.
                        // Callers holding the earlier reference keep the same object, and no
                        // content or validation event fires. Enablement is still checked below.
                        if( this.pExpanded.equals( oldValue ) )
                        {
                            this.pExpanded = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the stored text or the default
                            // text differs. For example, binding text going from null to "true"
                            // fires it even if the defaults match.
                            if( ! equal( this.pExpanded.getText( false ), oldValue.getText( false ) ) || ! equal( this.pExpanded.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_EXPANDED ) );
                            }
            
                            // The validation event carries both the old and the new result, so
                            // listeners can see the transition.
                            if( ! this.pExpanded.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_EXPANDED, oldValue.validation(), this.pExpanded.validation() ) );
                            }
                        }
            
                        // This check sits outside the equal/unequal branch, so an enablement
                        // change alone, with an unchanged value, still produces an event.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast
                            (
                                new PropertyEnablementEvent
                                (
                                    this, PROP_EXPANDED, enablementRefreshResult.before(), enablementRefreshResult.after()
                                )
                            );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                if( this.pLabel != null || force )
                {
                    // Same rebuild, instance-reuse and event rules as Expanded; only the Value
                    // type, String instead of Boolean, differs.
                    final Value<String> oldValue = this.pLabel;
                    final String val = resource().binding( PROP_LABEL ).read();
                    this.pLabel = new Value<String>( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.pLabel.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_LABEL ) );
                    }
                    else
                    {
                        if( this.pLabel.equals( oldValue ) )
                        {
                            this.pLabel = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pLabel.getText( false ), oldValue.getText( false ) ) || ! equal( this.pLabel.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_LABEL ) );
                            }
            
                            if( ! this.pLabel.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_LABEL, oldValue.validation(), this.pLabel.validation() ) );
                            }
                        }
            
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast
                            (
                                new PropertyEnablementEvent
                                (
                                    this, PROP_LABEL, enablementRefreshResult.before(), enablementRefreshResult.after()
                                )
                            );
                        }
                    }
                }
            }
            else if( property == PROP_SELECTED )
            {
                if( this.pSelected != null || force )
                {
                    // Same rebuild and event rules as Expanded, for the Selected flag.
                    final Value<Boolean> oldValue = this.pSelected;
                    final String val = resource().binding( PROP_SELECTED ).read();
                    this.pSelected = new Value<Boolean>( this, PROP_SELECTED, service( PROP_SELECTED, ValueNormalizationService.class ).normalize( PROP_SELECTED.encodeKeywords( val ) ) );
                    this.pSelected.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SELECTED );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SELECTED ) );
                    }
                    else
                    {
                        if( this.pSelected.equals( oldValue ) )
                        {
                            this.pSelected = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pSelected.getText( false ), oldValue.getText( false ) ) || ! equal( this.pSelected.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SELECTED ) );
                            }
            
                            if( ! this.pSelected.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SELECTED, oldValue.validation(), this.pSelected.validation() ) );
                            }
                        }
            
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast
                            (
                                new PropertyEnablementEvent
                                (
                                    this, PROP_SELECTED, enablementRefreshResult.before(), enablementRefreshResult.after()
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
        // Known properties go to their getters, so a generic read also triggers lazy creation. Any
        // other property is passed to the superclass.
        final ModelProperty p = property.refine( this );
        
        if( p == PROP_CHILDREN )
        {
            return getChildren();
        }
        else if( p == PROP_EXPANDED )
        {
            return getExpanded();
        }
        else if( p == PROP_LABEL )
        {
            return getLabel();
        }
        else if( p == PROP_SELECTED )
        {
            return getSelected();
        }
        else
        {
            return super.read( p );
        }
    }
    
    public void write( final ValueProperty property, final Object value )
    {
        final ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_EXPANDED )
        {
            // Anything that is not a String is cast to Boolean, and null takes this branch too.
            // For example, write(PROP_EXPANDED, null) calls setExpanded((Boolean) null), which
            // passes null text on and clears the property.
            if( ! ( value instanceof String ) )
            {
                setExpanded( (Boolean) value );
            }
            else
            {
                setExpanded( (String) value );
            }
        }
        else if( p == PROP_LABEL )
        {
            // Label holds text only, so the value is cast straight to String; null passes through
            // and clears it.
            setLabel( (String) value );
        }
        else if( p == PROP_SELECTED )
        {
            if( ! ( value instanceof String ) )
            {
                setSelected( (Boolean) value );
            }
            else
            {
                setSelected( (String) value );
            }
        }
        else
        {
            // Every property without a branch here, Children included, is handled by the
            // superclass.
            super.write( p, value );
        }
    }
    
}
