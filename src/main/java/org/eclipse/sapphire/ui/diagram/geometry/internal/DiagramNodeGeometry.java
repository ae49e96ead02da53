/*
 * Backs a diagram node's geometry by reading and writing each property through the resource's
 * per-property binding: a list of embedded connection geometries, plus height, node id, width, x
 * and y. Every property is loaded lazily: a getter finds its field null and calls refresh with
 * force, and refreshProperty builds the Value or list from the binding. Setters clean and
 * normalize the text and compare it with the current text. They write to the binding only when the
 * text differs, then refresh again so listeners hear of the change. The generic read and write
 * methods route each refined property to these typed accessors, and all work holds the lock of
 * root(), so every element under the same root shares one monitor.
 */
package org.eclipse.sapphire.ui.diagram.geometry.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.diagram.geometry.IDiagramConnectionGeometry;
import org.eclipse.sapphire.ui.diagram.geometry.IDiagramNodeGeometry;

public final class DiagramNodeGeometry

    extends ModelElement
    
    implements IDiagramNodeGeometry
    
{
    /**
     * Each field stays null until its property is first requested or force-refreshed, so null
     * means "not loaded yet", not "no value"; refreshProperty relies on this to skip unforced
     * refreshes of properties nobody has read.
     */
    private ModelElementList<IDiagramConnectionGeometry> embeddedConnectionGeometries;
    private Value<Integer> height;
    private Value<String> nodeId;
    private Value<Integer> width;
    private Value<Integer> x;
    private Value<Integer> y;
    
    /**
     * Creates an element nested under a parent through parentProperty; parent and property go to
     * ModelElement together with the shared TYPE.
     */
    public DiagramNodeGeometry( final IModelParticle parent,
                                final ModelProperty parentProperty,
                                final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent or parent property, backed directly by the given resource.
     */
    public DiagramNodeGeometry( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public ModelElementList<IDiagramConnectionGeometry> getEmbeddedConnectionGeometries()
    {
        // Locking on root() rather than on this makes the null check and the lazy load atomic
        // against threads touching any element of the same model.
        synchronized( root() )
        {
            if( this.embeddedConnectionGeometries == null )
            {
                // A forced refresh makes refreshProperty create the list and bind it to the
                // resource's list binding; an unforced one would build nothing and null would be
                // returned.
                refresh( PROP_EMBEDDED_CONNECTION_GEOMETRIES, true );
            }
            
            return this.embeddedConnectionGeometries;
        }
    }
    
    public Value<Integer> getHeight()
    {
        synchronized( root() )
        {
            if( this.height == null )
            {
                // refreshProperty assigns this.height as a side effect, so the field returned
                // below is set by this call.
                refresh( PROP_HEIGHT, true );
            }
            
            return this.height;
        }
    }

    public void setHeight( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated like null, so setHeight("") and setHeight((String) null)
            // both carry null forward and clear the stored value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // The setter decodes keywords before normalizing, while refreshProperty encodes
            // keywords on text read from the binding; the two directions mirror each other so text
            // survives a write and a reload.
            value = PROP_HEIGHT.decodeKeywords( value );
            value = service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( value );

            // Forces the current value to load from the binding, so this.height is non-null for
            // the comparison below even if getHeight was never called.
            refresh( PROP_HEIGHT, true );
            
            // The normalized input is compared with the current getText(false), so setting the
            // same text again does nothing: no binding write and no change event.
            if( ! equal( this.height.getText( false ), value ) )
            {
                resource().binding( PROP_HEIGHT ).write( value );
                // The unforced refresh rebuilds the Value from what the binding now holds; because
                // a value was loaded above, listeners are notified of the change.
                refresh( PROP_HEIGHT, false );
            }
        }
    }
    
    /**
     * Integer overload: the number is turned into text by the property's ValueSerializationService
     * and handed to the String setter; null skips encoding and clears the value.
     */
    public void setHeight( final Integer value )
    {
        setHeight
        ( 
            value != null 
            ? service( PROP_HEIGHT, ValueSerializationService.class ).encode( value ) : null
        );
    }
    
    public Value<String> getNodeId()
    {
        synchronized( root() )
        {
            // Same lazy load as getHeight; node id is the only text-typed value here, so it has no
            // Integer setter.
            if( this.nodeId == null )
            {
                refresh( PROP_NODE_ID, true );
            }
            
            return this.nodeId;
        }
    }

    public void setNodeId( String value )
    {
        synchronized( root() )
        {
            // As in setHeight, blank input becomes null, then keywords are decoded and the text
            // normalized before comparison.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_NODE_ID.decodeKeywords( value );
            value = service( PROP_NODE_ID, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_NODE_ID, true );
            
            // Unchanged text leaves the binding untouched; a differing text is written and then
            // reloaded so listeners see one change event.
            if( ! equal( this.nodeId.getText( false ), value ) )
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
            // Lazily loaded like the other values; the forced refresh fills this.width before it
            // is returned.
            if( this.width == null )
            {
                refresh( PROP_WIDTH, true );
            }
            
            return this.width;
        }
    }

    /**
     * Same steps as setHeight: blank to null, decode keywords, normalize, force-load, then write
     * and refresh only when the text differs.
     */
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

            refresh( PROP_WIDTH, true );
            
            if( ! equal( this.width.getText( false ), value ) )
            {
                resource().binding( PROP_WIDTH ).write( value );
                refresh( PROP_WIDTH, false );
            }
        }
    }
    
    /**
     * Encodes the number through the width property's ValueSerializationService; null bypasses
     * encoding and clears width.
     */
    public void setWidth( final Integer value )
    {
        setWidth
        ( 
            value != null 
            ? service( PROP_WIDTH, ValueSerializationService.class ).encode( value ) : null
        );
    }
    
    public Value<Integer> getX()
    {
        synchronized( root() )
        {
            // Lazily loaded like the other values; a forced refresh fills this.x before it is
            // returned.
            if( this.x == null )
            {
                refresh( PROP_X, true );
            }
            
            return this.x;
        }
    }

    /**
     * Same clean, normalize, compare and write steps as setHeight, applied to x.
     */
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

            refresh( PROP_X, true );
            
            if( ! equal( this.x.getText( false ), value ) )
            {
                resource().binding( PROP_X ).write( value );
                refresh( PROP_X, false );
            }
        }
    }
    
    /**
     * Encodes the number through the x property's serialization service; null clears x.
     */
    public void setX( final Integer value )
    {
        setX
        ( 
            value != null 
            ? service( PROP_X, ValueSerializationService.class ).encode( value ) : null
        );
    }
    
    public Value<Integer> getY()
    {
        synchronized( root() )
        {
            // Lazily loaded like the other values; a forced refresh fills this.y before it is
            // returned.
            if( this.y == null )
            {
                refresh( PROP_Y, true );
            }
            
            return this.y;
        }
    }

    /**
     * Same clean, normalize, compare and write steps as setHeight, applied to y.
     */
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

            refresh( PROP_Y, true );
            
            if( ! equal( this.y.getText( false ), value ) )
            {
                resource().binding( PROP_Y ).write( value );
                refresh( PROP_Y, false );
            }
        }
    }
    
    /**
     * Encodes the number through the y property's serialization service; null clears y.
     */
    public void setY( final Integer value )
    {
        setY
        ( 
            value != null 
            ? service( PROP_Y, ValueSerializationService.class ).encode( value ) : null
        );
    }
    
    /**
     * Rebuilds one property's cached state from the resource, with force deciding whether an
     * unloaded property gets loaded; getters reach it with force true, setters with true before
     * comparing and false after writing.
     */
    @Override
    @SuppressWarnings( "unchecked" )
    protected void refreshProperty( ModelProperty property,
                                    boolean force )
    {
        synchronized( root() )
        {
            // Properties are matched below by identity with the PROP_ constants, so the refined
            // form is used, as read and write also do.
            property = property.refine( this );
            
            if( property == PROP_EMBEDDED_CONNECTION_GEOMETRIES )
            {
                // The list is created once and only on a forced refresh; an unforced refresh of a
                // list never requested does nothing.
                if( this.embeddedConnectionGeometries == null )
                {
                    if( force )
                    {
                        this.embeddedConnectionGeometries = 
                            new ModelElementList( this, PROP_EMBEDDED_CONNECTION_GEOMETRIES );
                        
                        final ListBindingImpl binding 
                            = resource().binding( PROP_EMBEDDED_CONNECTION_GEOMETRIES );
                        // The new list is bound to the resource's list binding before its
                        // enablement is evaluated.
                        embeddedConnectionGeometries.init( binding );
                        
                        // On first creation only enablement is computed; no change event is sent.
                        refreshPropertyEnablement( PROP_EMBEDDED_CONNECTION_GEOMETRIES );
                    }
                }
                else
                {
                    final ModelElement.EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_EMBEDDED_CONNECTION_GEOMETRIES );
                    // The list's own refresh reports whether it already notified listeners; if it
                    // did not, an enablement change alone still sends one event, so listeners get
                    // at most one notification from this branch.
                    final boolean notified = this.embeddedConnectionGeometries.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners
                        (
                            PROP_EMBEDDED_CONNECTION_GEOMETRIES, 
                            enablementRefreshResult
                        );
                    }
                }
            }
            else if( property == PROP_HEIGHT )
            {
                // A value is rebuilt only when already loaded or when forced, so an unforced
                // refresh never creates a value and never fires an event for one nobody has read.
                if( this.height != null || force )
                {
                    final Value<Integer> oldValue = this.height;
                    final String val = resource().binding( PROP_HEIGHT ).read();
                    
                    // The raw binding text is keyword-encoded, then normalized, and wrapped in a
                    // fresh Value; init runs before the new Value is compared with the old one.
                    this.height 
                        = new Value<Integer>
                        (
                            this, PROP_HEIGHT, 
                            service( PROP_HEIGHT, ValueNormalizationService.class ).normalize
                            ( 
                                PROP_HEIGHT.encodeKeywords( val )
                            )
                        );
                    
                    this.height.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_HEIGHT );

                    // A null oldValue means this was the first load, so listeners are not
                    // notified.
                    if( oldValue != null )
                    {
                        // When the rebuilt Value equals the old one, the old instance is put back,
                        // so callers holding the earlier reference keep the current object and the
                        // identity test below means the content changed.
                        if( this.height.equals( oldValue ) )
                        {
                            this.height = oldValue;
                        }
                        
                        // Example: binding text and enablement both unchanged gives the old
                        // instance back and no event; changed text leaves the new instance in
                        // place and sends one event with the enablement result.
                        if( this.height != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HEIGHT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_NODE_ID )
            {
                // Same load, compare and notify steps as for height, applied to node id.
                if( this.nodeId != null || force )
                {
                    final Value<String> oldValue = this.nodeId;
                    final String val = resource().binding( PROP_NODE_ID ).read();
                    
                    this.nodeId 
                        = new Value<String>
                        (
                            this, PROP_NODE_ID, 
                            service( PROP_NODE_ID, ValueNormalizationService.class ).normalize
                            ( 
                                PROP_NODE_ID.encodeKeywords( val )
                            )
                        );
                    
                    this.nodeId.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_NODE_ID );

                    if( oldValue != null )
                    {
                        if( this.nodeId.equals( oldValue ) )
                        {
                            this.nodeId = oldValue;
                        }
                        
                        if( this.nodeId != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_NODE_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_WIDTH )
            {
                // Same load, compare and notify steps as for height, applied to width.
                if( this.width != null || force )
                {
                    final Value<Integer> oldValue = this.width;
                    final String val = resource().binding( PROP_WIDTH ).read();
                    
                    this.width 
                        = new Value<Integer>
                        (
                            this, PROP_WIDTH, 
                            service( PROP_WIDTH, ValueNormalizationService.class ).normalize
                            ( 
                                PROP_WIDTH.encodeKeywords( val )
                            )
                        );
                    
                    this.width.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_WIDTH );

                    if( oldValue != null )
                    {
                        if( this.width.equals( oldValue ) )
                        {
                            this.width = oldValue;
                        }
                        
                        if( this.width != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_WIDTH, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_X )
            {
                // Same load, compare and notify steps as for height, applied to x.
                if( this.x != null || force )
                {
                    final Value<Integer> oldValue = this.x;
                    final String val = resource().binding( PROP_X ).read();
                    
                    this.x 
                        = new Value<Integer>
                        (
                            this, PROP_X, 
                            service( PROP_X, ValueNormalizationService.class ).normalize
                            ( 
                                PROP_X.encodeKeywords( val )
                            )
                        );
                    
                    this.x.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_X );

                    if( oldValue != null )
                    {
                        if( this.x.equals( oldValue ) )
                        {
                            this.x = oldValue;
                        }
                        
                        if( this.x != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_X, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_Y )
            {
                // Same load, compare and notify steps as for height, applied to y.
                if( this.y != null || force )
                {
                    final Value<Integer> oldValue = this.y;
                    final String val = resource().binding( PROP_Y ).read();
                    
                    this.y 
                        = new Value<Integer>
                        (
                            this, PROP_Y, 
                            service( PROP_Y, ValueNormalizationService.class ).normalize
                            ( 
                                PROP_Y.encodeKeywords( val )
                            )
                        );
                    
                    this.y.init();
                    
                    final ModelElement.EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_Y );

                    if( oldValue != null )
                    {
                        if( this.y.equals( oldValue ) )
                        {
                            this.y = oldValue;
                        }
                        
                        if( this.y != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_Y, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    /**
     * Generic accessor that routes each property of this type to its lazy getter, so reads through
     * this path also load on demand.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_EMBEDDED_CONNECTION_GEOMETRIES )
        {
            return getEmbeddedConnectionGeometries();
        }
        else if( property == PROP_HEIGHT )
        {
            return getHeight();
        }
        else if( property == PROP_NODE_ID )
        {
            return getNodeId();
        }
        else if( property == PROP_WIDTH )
        {
            return getWidth();
        }
        else if( property == PROP_X )
        {
            return getX();
        }
        else if( property == PROP_Y )
        {
            return getY();
        }
        
        // Properties this class does not define are handled by ModelElement.
        return super.read( property );
    }

    /**
     * Generic setter for value properties; the embedded connection geometries list is not handled
     * here and falls through to ModelElement.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
    
        if( property == PROP_HEIGHT )
        {
            // Anything that is not a String, null included, goes to the Integer overload, where
            // null clears the value; text goes to the String overload and its blank-to-null
            // handling.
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
            // Node id takes only text, so the value is cast straight to String and null clears it
            // through setNodeId.
            setNodeId( (String) value );
        }
        else if( property == PROP_WIDTH )
        {
            // Same split as for height: a non-String value, null included, goes to the Integer
            // overload.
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
            // Same split as for height: a non-String value, null included, goes to the Integer
            // overload.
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
            // Same split as for height: a non-String value, null included, goes to the Integer
            // overload.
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
            // Value properties this class does not define are written by ModelElement.
            super.write( property, value );
        }
    }
    
}
