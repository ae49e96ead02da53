/*
 * Holds the layout of one diagram node: integer height, width, x and y, a text node id, and a list
 * of embedded connection layouts, all backed by the element's resource bindings. Every value
 * property follows one cycle. Its getter forces the first refresh. Its setter normalizes text,
 * writes only on a difference and refreshes. refreshProperty rebuilds the cached Value and
 * broadcasts events by comparing old and new. The connection list is created and bound once, then
 * refreshed in place. All cached fields are read and replaced under the monitor of root().
 */
package org.eclipse.sapphire.ui.diagram.layout.standard.internal;

import java.util.Iterator;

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
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramConnectionLayout;
import org.eclipse.sapphire.ui.diagram.layout.standard.DiagramNodeLayout;

public final class DiagramNodeLayoutImpl

    extends ModelElement
    
    implements DiagramNodeLayout
    
{
    /**
     * Child list of connection layouts; the shown code assigns it only while it is still null, so
     * once built the same list object is reused.
     */
    private ModelElementList<DiagramConnectionLayout> pEmbeddedConnectionsLayout;
    /**
     * Each cached Value is null until its property is first needed, and is replaced by a new
     * instance only when refreshProperty finds a real change.
     */
    private Value<Integer> pHeight;
    private Value<String> pNodeId;
    private Value<Integer> pWidth;
    private Value<Integer> pX;
    private Value<Integer> pY;
    
    public DiagramNodeLayoutImpl( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public DiagramNodeLayoutImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * The first call forces a refresh that creates and binds the list; later calls return that
     * same list.
     */
    public ModelElementList<DiagramConnectionLayout> getEmbeddedConnectionsLayout()
    {
        synchronized( root() )
        {
            if( this.pEmbeddedConnectionsLayout == null )
            {
                refresh( PROP_EMBEDDED_CONNECTIONS_LAYOUT, true );
            }
            
            return this.pEmbeddedConnectionsLayout;
        }
    }
    
    
    @Override
    
    protected void disposeProperties()
    {
        // Disposes every child element of the list; a list that was never built has no children,
        // so nothing happens.
        if( pEmbeddedConnectionsLayout != null )
        {
            for( final Iterator<DiagramConnectionLayout> itr = pEmbeddedConnectionsLayout.iterator(); itr.hasNext(); )
            {
                final IModelElement element = itr.next();
                element.dispose();
            }
        }
    }
    
    public Value<Integer> getHeight()
    {
        synchronized( root() )
        {
            // With no cached Value yet, a forced refresh builds one from the binding so the result
            // is current.
            if( this.pHeight == null )
            {
                refresh( PROP_HEIGHT, true );
            }
            
            return this.pHeight;
        }
    }
    
    public void setHeight( String value )
    {
        synchronized( root() )
        {
            // Empty text becomes null, so an empty string and null both clear the stored height.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Decoding keywords and normalizing before the comparison means text that normalizes
            // to what is stored produces no write and no events.
            value = PROP_HEIGHT.decodeKeywords( value );
            value = service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh ensures pHeight exists before getText is called on it; on a
            // property never read before, the field would still be null.
            refresh( PROP_HEIGHT, true );
            
            // Example: stored text 40 and incoming 40 skip the write; incoming 48 differs, so 48
            // goes to the resource and the non-forced refresh rebuilds pHeight and broadcasts the
            // change.
            if( ! equal( pHeight.getText( false ), value ) )
            {
                resource().binding( PROP_HEIGHT ).write( value );
                refresh( PROP_HEIGHT, false );
            }
        }
    }
    
    /**
     * A non-null Integer is encoded to text by the serialization service, so setHeight(48) then
     * runs like the text setter; null passes through and clears the height.
     */
    public void setHeight( final Integer value )
    {
        setHeight
        (
            value != null ? service( PROP_HEIGHT, ValueSerializationMasterService.class ).encode( value ) : null
        );
    }
    
    public Value<String> getNodeId()
    {
        synchronized( root() )
        {
            // Same lazy pattern as getHeight; the node id has no typed setter because its value is
            // already text.
            if( this.pNodeId == null )
            {
                refresh( PROP_NODE_ID, true );
            }
            
            return this.pNodeId;
        }
    }
    
    public void setNodeId( String value )
    {
        synchronized( root() )
        {
            // Empty text is treated like null and clears the id.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_NODE_ID.decodeKeywords( value );
            value = service( PROP_NODE_ID, ValueNormalizationService.class ).normalize( value );
            
            // Builds pNodeId first so the comparison below has a Value to read.
            refresh( PROP_NODE_ID, true );
            
            // Only an id whose normalized text differs reaches the resource; the follow-up refresh
            // broadcasts the change.
            if( ! equal( pNodeId.getText( false ), value ) )
            {
                resource().binding( PROP_NODE_ID ).write( value );
                refresh( PROP_NODE_ID, false );
            }
        }
    }
    
    public Value<Integer> getWidth()
    {
        synchronized( root() )
        {
            // A forced refresh builds the width Value on first access.
            if( this.pWidth == null )
            {
                refresh( PROP_WIDTH, true );
            }
            
            return this.pWidth;
        }
    }
    
    public void setWidth( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_WIDTH.decodeKeywords( value );
            value = service( PROP_WIDTH, ValueNormalizationService.class ).normalize( value );
            
            // Refreshing before the comparison keeps pWidth non-null and in step with the binding.
            refresh( PROP_WIDTH, true );
            
            // Example: stored width 120 with incoming text 120 leaves the resource untouched; 150
            // is written and refreshed.
            if( ! equal( pWidth.getText( false ), value ) )
            {
                resource().binding( PROP_WIDTH ).write( value );
                refresh( PROP_WIDTH, false );
            }
        }
    }
    
    public void setWidth( final Integer value )
    {
        // Encodes a non-null Integer through the serialization service; null clears the width.
        setWidth
        (
            value != null ? service( PROP_WIDTH, ValueSerializationMasterService.class ).encode( value ) : null
        );
    }
    
    public Value<Integer> getX()
    {
        synchronized( root() )
        {
            // A forced refresh builds the x Value on first access.
            if( this.pX == null )
            {
                refresh( PROP_X, true );
            }
            
            return this.pX;
        }
    }
    
    public void setX( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_X.decodeKeywords( value );
            value = service( PROP_X, ValueNormalizationService.class ).normalize( value );
            
            // Refreshing before the comparison keeps pX non-null and current.
            refresh( PROP_X, true );
            
            // Writes only when the normalized x text differs from the stored text.
            if( ! equal( pX.getText( false ), value ) )
            {
                resource().binding( PROP_X ).write( value );
                refresh( PROP_X, false );
            }
        }
    }
    
    public void setX( final Integer value )
    {
        // Encodes a non-null Integer for x; null clears it.
        setX
        (
            value != null ? service( PROP_X, ValueSerializationMasterService.class ).encode( value ) : null
        );
    }
    
    public Value<Integer> getY()
    {
        synchronized( root() )
        {
            // A forced refresh builds the y Value on first access.
            if( this.pY == null )
            {
                refresh( PROP_Y, true );
            }
            
            return this.pY;
        }
    }
    
    public void setY( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_Y.decodeKeywords( value );
            value = service( PROP_Y, ValueNormalizationService.class ).normalize( value );
            
            // Refreshing before the comparison keeps pY non-null and current.
            refresh( PROP_Y, true );
            
            // Writes only when the normalized y text differs from the stored text.
            if( ! equal( pY.getText( false ), value ) )
            {
                resource().binding( PROP_Y ).write( value );
                refresh( PROP_Y, false );
            }
        }
    }
    
    public void setY( final Integer value )
    {
        // Encodes a non-null Integer for y; null clears it.
        setY
        (
            value != null ? service( PROP_Y, ValueSerializationMasterService.class ).encode( value ) : null
        );
    }
    
    @SuppressWarnings( "rawtypes" )
    
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        // Holding the root monitor keeps the swap of a cached field and its events consistent with
        // concurrent getters and setters.
        synchronized( root() )
        {
            // Refining first lets the identity checks against the PROP_ constants below match this
            // element's property instances.
            property = property.refine( this );
            
            if( property == PROP_EMBEDDED_CONNECTIONS_LAYOUT )
            {
                // A list never requested is created only when forced; an unforced refresh of an
                // unbuilt list does nothing.
                if( pEmbeddedConnectionsLayout == null )
                {
                    if( force )
                    {
                        // The list is created, bound to the resource's list binding and
                        // initialized, in that order, before any event is sent.
                        this.pEmbeddedConnectionsLayout = new ModelElementList( this, PROP_EMBEDDED_CONNECTIONS_LAYOUT );
                        final ListBindingImpl binding = resource().binding( PROP_EMBEDDED_CONNECTIONS_LAYOUT );
                        this.pEmbeddedConnectionsLayout.init( binding );
                        // Enablement is computed for the new list but not broadcast; the
                        // initialization event stands for the first build.
                        refreshPropertyEnablement( PROP_EMBEDDED_CONNECTIONS_LAYOUT );
                        broadcast( new PropertyInitializationEvent( this, PROP_EMBEDDED_CONNECTIONS_LAYOUT ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EMBEDDED_CONNECTIONS_LAYOUT );
                    
                    // The list refreshes itself against the binding and returns whether it
                    // broadcast a notification.
                    final boolean notified = this.pEmbeddedConnectionsLayout.refresh();
                    
                    // An enablement event is sent here only when it changed and the list's own
                    // refresh reported no notification.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_EMBEDDED_CONNECTIONS_LAYOUT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_HEIGHT )
            {
                // Without force only an already built Value is refreshed, so unread properties are
                // never loaded by a broad refresh.
                if( this.pHeight != null || force )
                {
                    final Value<Integer> oldValue = this.pHeight;
                    
                    final String val = resource().binding( PROP_HEIGHT ).read();
                    
                    // Stored text is keyword-encoded and normalized, the reverse of the setter's
                    // decode then normalize, before the new Value is built and initialized.
                    this.pHeight = new Value
                    (
                        this, PROP_HEIGHT, service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( PROP_HEIGHT.encodeKeywords( val ) )
                    );
                    
                    this.pHeight.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HEIGHT );
                    
                    // The first build announces only initialization, since there is no earlier
                    // Value to compare.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_HEIGHT ) );
                    }
                    else
                    {
                        // An equal new Value is discarded in favour of the old instance, so
                        // references already handed out stay valid and no content or validation
                        // event fires.
                        if( this.pHeight.equals( oldValue ) )
                        {
                            this.pHeight = oldValue;
                        }
                        else
                        {
                            // Example: old text 40 and new text null with the same default differ
                            // in text, so a content event is sent; a change in default text alone
                            // also counts.
                            if( ! equal( this.pHeight.getText( false ), oldValue.getText( false ) ) || ! equal( this.pHeight.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_HEIGHT ) );
                            }
                            
                            // Validation is compared on its own; the event carries both the old
                            // and the new result.
                            if( ! this.pHeight.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_HEIGHT, oldValue.validation(), this.pHeight.validation() ) );
                            }
                        }
                        
                        // An enablement change is broadcast even when the old Value instance was
                        // kept.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_HEIGHT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_NODE_ID )
            {
                // Same rebuild and compare scheme as height, applied to the node id.
                if( this.pNodeId != null || force )
                {
                    final Value<String> oldValue = this.pNodeId;
                    
                    final String val = resource().binding( PROP_NODE_ID ).read();
                    
                    this.pNodeId = new Value
                    (
                        this, PROP_NODE_ID, service( PROP_NODE_ID, ValueNormalizationService.class ).normalize( PROP_NODE_ID.encodeKeywords( val ) )
                    );
                    
                    this.pNodeId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_NODE_ID );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_NODE_ID ) );
                    }
                    else
                    {
                        if( this.pNodeId.equals( oldValue ) )
                        {
                            this.pNodeId = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pNodeId.getText( false ), oldValue.getText( false ) ) || ! equal( this.pNodeId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_NODE_ID ) );
                            }
                            
                            if( ! this.pNodeId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_NODE_ID, oldValue.validation(), this.pNodeId.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_NODE_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_WIDTH )
            {
                // Same scheme for width.
                if( this.pWidth != null || force )
                {
                    final Value<Integer> oldValue = this.pWidth;
                    
                    final String val = resource().binding( PROP_WIDTH ).read();
                    
                    this.pWidth = new Value
                    (
                        this, PROP_WIDTH, service( PROP_WIDTH, ValueNormalizationService.class ).normalize( PROP_WIDTH.encodeKeywords( val ) )
                    );
                    
                    this.pWidth.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_WIDTH );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_WIDTH ) );
                    }
                    else
                    {
                        if( this.pWidth.equals( oldValue ) )
                        {
                            this.pWidth = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pWidth.getText( false ), oldValue.getText( false ) ) || ! equal( this.pWidth.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_WIDTH ) );
                            }
                            
                            if( ! this.pWidth.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_WIDTH, oldValue.validation(), this.pWidth.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_WIDTH, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_X )
            {
                // Same scheme for x.
                if( this.pX != null || force )
                {
                    final Value<Integer> oldValue = this.pX;
                    
                    final String val = resource().binding( PROP_X ).read();
                    
                    this.pX = new Value
                    (
                        this, PROP_X, service( PROP_X, ValueNormalizationService.class ).normalize( PROP_X.encodeKeywords( val ) )
                    );
                    
                    this.pX.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_X );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_X ) );
                    }
                    else
                    {
                        if( this.pX.equals( oldValue ) )
                        {
                            this.pX = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pX.getText( false ), oldValue.getText( false ) ) || ! equal( this.pX.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_X ) );
                            }
                            
                            if( ! this.pX.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_X, oldValue.validation(), this.pX.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_X, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_Y )
            {
                // Same scheme for y.
                if( this.pY != null || force )
                {
                    final Value<Integer> oldValue = this.pY;
                    
                    final String val = resource().binding( PROP_Y ).read();
                    
                    this.pY = new Value
                    (
                        this, PROP_Y, service( PROP_Y, ValueNormalizationService.class ).normalize( PROP_Y.encodeKeywords( val ) )
                    );
                    
                    this.pY.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_Y );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_Y ) );
                    }
                    else
                    {
                        if( this.pY.equals( oldValue ) )
                        {
                            this.pY = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pY.getText( false ), oldValue.getText( false ) ) || ! equal( this.pY.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_Y ) );
                            }
                            
                            if( ! this.pY.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_Y, oldValue.validation(), this.pY.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_Y, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        // Each known property goes to its lazy getter, so a generic read also triggers the first
        // build; unknown properties fall through to the superclass.
        if( property == PROP_EMBEDDED_CONNECTIONS_LAYOUT )
        {
            return getEmbeddedConnectionsLayout();
        }
        
        if( property == PROP_HEIGHT )
        {
            return getHeight();
        }
        
        if( property == PROP_NODE_ID )
        {
            return getNodeId();
        }
        
        if( property == PROP_WIDTH )
        {
            return getWidth();
        }
        
        if( property == PROP_X )
        {
            return getX();
        }
        
        if( property == PROP_Y )
        {
            return getY();
        }
        
        return super.read( property );
    }
    
    @Override
    
    public void write( ValueProperty property, final Object value )
    {
        // The cast holds because refining a value property is expected to return a value property;
        // the identity checks below depend on the refined instance.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_HEIGHT )
        {
            // Anything not a String, including null, is cast to Integer for the typed setter; for
            // example Integer 48 is encoded first, while null clears the height.
            if( ! ( value instanceof String ) )
            {
                setHeight( (Integer) value );
            }
            else
            {
                setHeight( (String) value );
            }
        }
        else if( property == PROP_NODE_ID )
        {
            // Node id values are always cast to String, whatever their type.
            setNodeId( (String) value );
        }
        else if( property == PROP_WIDTH )
        {
            // Same String or Integer split as height, for width.
            if( ! ( value instanceof String ) )
            {
                setWidth( (Integer) value );
            }
            else
            {
                setWidth( (String) value );
            }
        }
        else if( property == PROP_X )
        {
            // Same split for x.
            if( ! ( value instanceof String ) )
            {
                setX( (Integer) value );
            }
            else
            {
                setX( (String) value );
            }
        }
        else if( property == PROP_Y )
        {
            // Same split for y.
            if( ! ( value instanceof String ) )
            {
                setY( (Integer) value );
            }
            else
            {
                setY( (String) value );
            }
        }
        else
        {
            // Properties this class does not declare are left to the superclass.
            super.write( property, value );
        }
    }
    
}
