/*
 * Holds the settings of a problem decorator on a diagram node: placement, horizontal and vertical
 * alignment, horizontal and vertical margin, a show flag and a size. Each setting is kept in a
 * cached Value field that stays null until first needed. Getters fill the cache on demand. String
 * setters clean up the text, compare it with the cache and write through the resource binding only
 * on a real change. refreshProperty rebuilds a cache from the binding and notifies listeners,
 * while read and write route generic property access to the typed accessors. Every touch of the
 * cached fields happens while holding the monitor of root().
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.HorizontalAlignment;
import org.eclipse.sapphire.ui.def.VerticalAlignment;
import org.eclipse.sapphire.ui.diagram.def.DecoratorPlacement;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeProblemDecoratorDef;
import org.eclipse.sapphire.ui.diagram.def.ProblemDecoratorSize;

/**
 * Every cached Value is assigned only inside refreshProperty, so each getter and string setter
 * relies on refresh reaching that method before it reads its field.
 */
public final class DiagramNodeProblemDecoratorDef extends ModelElement implements IDiagramNodeProblemDecoratorDef
{
    /**
     * Each field stays null until a getter, a setter or a forced refresh loads it. A null field
     * means the property has not been loaded yet, not that its value is empty.
     */
    private Value<DecoratorPlacement> decoratorPlacement;
    private Value<HorizontalAlignment> horizontalAlignment;
    private Value<Integer> horizontalMargin;
    private Value<Boolean> showDecorator;
    private Value<ProblemDecoratorSize> size;
    private Value<VerticalAlignment> verticalAlignment;
    private Value<Integer> verticalMargin;
    
    /**
     * Builds an element nested under a parent through parentProperty. All the cached fields start
     * null, so nothing is read from the resource at construction.
     */
    public DiagramNodeProblemDecoratorDef( final IModelParticle parent,
                                        final ModelProperty parentProperty,
                                        final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds an element with no parent and no parent property, backed directly by the given
     * resource.
     */
    public DiagramNodeProblemDecoratorDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Lazy getter. On the first call the field is null, so a forced refresh builds it from the
     * binding. Later calls return the cached instance until a refresh replaces it.
     */
    public Value<DecoratorPlacement> getDecoratorPlacement()
    {
        // Locks on root() so that the null check and the load cannot interleave with a setter or
        // refresh on the same tree.
        synchronized( root() )
        {
            if ( this.decoratorPlacement == null )
            {
                // Force is required here: refreshProperty skips any property whose field is still
                // null unless force is true, so an unforced call would leave the getter returning
                // null.
                refresh( PROP_DECORATOR_PLACEMENT, true );
            }
            
            return this.decoratorPlacement;
        }
    }

    /**
     * Writes new text for the placement. Steps are: blank to null, keyword decoding,
     * normalization, load the current value, and write only if the text differs.
     */
    public void setDecoratorPlacement( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated like null, so setDecoratorPlacement("") and
            // setDecoratorPlacement((String) null) behave the same way.
            if ( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before normalization; refreshProperty applies encodeKeywords to
            // text read from the binding, which is the reverse direction.
            value = PROP_DECORATOR_PLACEMENT.decodeKeywords( value );
            // The normalized text is what gets compared and written, so two inputs that normalize
            // alike count as the same value.
            value = service( PROP_DECORATOR_PLACEMENT, ValueNormalizationService.class ).normalize( value );
            // A forced refresh guarantees the field is non-null for the comparison below, even
            // when the property was never read. Without it, the first call on a fresh element
            // would dereference null.
            refresh( PROP_DECORATOR_PLACEMENT, true );
            
            // When the cached text already equals the new value, nothing is written and no
            // listener is notified, so setting the same value twice is a no-op.
            if( ! equal( this.decoratorPlacement.getText( false ), value ) )
            {
                // The change goes to the resource binding first. The cache is rebuilt from what
                // the binding then returns, not from the argument.
                resource().binding( PROP_DECORATOR_PLACEMENT ).write( value );
                // An unforced refresh is enough here because the field was loaded above. It
                // replaces the cache and notifies listeners when the stored value changed.
                refresh( PROP_DECORATOR_PLACEMENT, false );
            }
        }
    }

    /**
     * Typed setter: encodes the value to text with the property's serialization service and reuses
     * the string path. A null value stays null, so the stored text is cleared if it was set.
     */
    public void setDecoratorPlacement( final DecoratorPlacement value )
    {
        setDecoratorPlacement( value != null ? service( PROP_DECORATOR_PLACEMENT, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazy getter for horizontal alignment. It follows the same forced-load pattern as the
     * placement getter.
     */
    public Value<HorizontalAlignment> getHorizontalAlignment()
    {
        synchronized( root() )
        {
            if ( this.horizontalAlignment == null )
            {
                refresh( PROP_HORIZONTAL_ALIGNMENT, true );
            }
            
            return this.horizontalAlignment;
        }
    }

    /**
     * String setter for horizontal alignment. It treats blanks as null, decodes and normalizes the
     * text, loads the cache, and writes only on a difference.
     */
    public void setHorizontalAlignment( String value )
    {
        synchronized( root() )
        {
            if ( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_HORIZONTAL_ALIGNMENT.decodeKeywords( value );
            value = service( PROP_HORIZONTAL_ALIGNMENT, ValueNormalizationService.class ).normalize( value );
            // Loading before the comparison keeps this.horizontalAlignment non-null at the check
            // below.
            refresh( PROP_HORIZONTAL_ALIGNMENT, true );
            
            if( ! equal( this.horizontalAlignment.getText( false ), value ) )
            {
                resource().binding( PROP_HORIZONTAL_ALIGNMENT ).write( value );
                refresh( PROP_HORIZONTAL_ALIGNMENT, false );
            }
        }
    }

    /**
     * Typed setter for horizontal alignment. It encodes the value to text and delegates; null
     * clears the stored text.
     */
    public void setHorizontalAlignment( final HorizontalAlignment value )
    {
        setHorizontalAlignment( value != null ? service( PROP_HORIZONTAL_ALIGNMENT, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazy getter for the horizontal margin. It returns a Value over Integer built from the bound
     * text.
     */
    public Value<Integer> getHorizontalMargin()
    {
        synchronized( root() )
        {
            if ( this.horizontalMargin == null )
            {
                refresh( PROP_HORIZONTAL_MARGIN, true );
            }
            
            return this.horizontalMargin;
        }
    }

    /**
     * String setter for the horizontal margin. The text passes through the same clean-up and
     * change check as the other setters before it reaches the binding.
     */
    public void setHorizontalMargin( String value )
    {
        synchronized( root() )
        {
            if ( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_HORIZONTAL_MARGIN.decodeKeywords( value );
            value = service( PROP_HORIZONTAL_MARGIN, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_HORIZONTAL_MARGIN, true );
            
            // Only a normalized text that differs from the cached one reaches the binding and
            // triggers a notification.
            if( ! equal( this.horizontalMargin.getText( false ), value ) )
            {
                resource().binding( PROP_HORIZONTAL_MARGIN ).write( value );
                refresh( PROP_HORIZONTAL_MARGIN, false );
            }
        }
    }

    /**
     * Typed setter for the horizontal margin. The Integer is encoded to text first, so margins set
     * as numbers and as strings meet on the same comparison.
     */
    public void setHorizontalMargin( final Integer value )
    {
        setHorizontalMargin( value != null ? service( PROP_HORIZONTAL_MARGIN, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazy getter for the show flag. It follows the same forced-load pattern as the others, under
     * an is-prefixed name.
     */
    public Value<Boolean> isShowDecorator()
    {
        synchronized( root() )
        {
            if ( this.showDecorator == null )
            {
                refresh( PROP_SHOW_DECORATOR, true );
            }
            
            return this.showDecorator;
        }
    }

    /**
     * String setter for the show flag. Empty text becomes null before keyword decoding and
     * normalization.
     */
    public void setShowDecorator( String value )
    {
        synchronized( root() )
        {
            if ( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SHOW_DECORATOR.decodeKeywords( value );
            value = service( PROP_SHOW_DECORATOR, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_SHOW_DECORATOR, true );
            
            // Comparing with the cached text avoids a write and a listener event when the flag is
            // set to its current value.
            if( ! equal( this.showDecorator.getText( false ), value ) )
            {
                resource().binding( PROP_SHOW_DECORATOR ).write( value );
                refresh( PROP_SHOW_DECORATOR, false );
            }
        }
    }

    /**
     * Typed setter for the show flag. A Boolean is encoded to text and delegated; null clears it.
     */
    public void setShowDecorator( final Boolean value )
    {
        setShowDecorator( value != null ? service( PROP_SHOW_DECORATOR, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazy getter for the decorator size.
     */
    public Value<ProblemDecoratorSize> getSize()
    {
        synchronized( root() )
        {
            if ( this.size == null )
            {
                refresh( PROP_SIZE, true );
            }
            
            return this.size;
        }
    }

    /**
     * String setter for the size. It uses the same blank, decode, normalize, load and compare
     * sequence before writing.
     */
    public void setSize( String value )
    {
        synchronized( root() )
        {
            if ( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SIZE.decodeKeywords( value );
            value = service( PROP_SIZE, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_SIZE, true );
            
            if( ! equal( this.size.getText( false ), value ) )
            {
                resource().binding( PROP_SIZE ).write( value );
                refresh( PROP_SIZE, false );
            }
        }
    }

    /**
     * Typed setter for the size. It encodes the size with the serialization service and delegates
     * to the string setter.
     */
    public void setSize( final ProblemDecoratorSize value )
    {
        setSize( value != null ? service( PROP_SIZE, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazy getter for vertical alignment.
     */
    public Value<VerticalAlignment> getVerticalAlignment()
    {
        synchronized( root() )
        {
            if ( this.verticalAlignment == null )
            {
                refresh( PROP_VERTICAL_ALIGNMENT, true );
            }
            
            return this.verticalAlignment;
        }
    }

    /**
     * String setter for vertical alignment. The cache is force-loaded before the comparison so the
     * field is never null there.
     */
    public void setVerticalAlignment( String value )
    {
        synchronized( root() )
        {
            if ( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_VERTICAL_ALIGNMENT.decodeKeywords( value );
            value = service( PROP_VERTICAL_ALIGNMENT, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_VERTICAL_ALIGNMENT, true );
            
            if( ! equal( this.verticalAlignment.getText( false ), value ) )
            {
                resource().binding( PROP_VERTICAL_ALIGNMENT ).write( value );
                refresh( PROP_VERTICAL_ALIGNMENT, false );
            }
        }
    }

    /**
     * Typed setter for vertical alignment. It encodes the value and delegates; null clears it.
     */
    public void setVerticalAlignment( final VerticalAlignment value )
    {
        setVerticalAlignment( value != null ? service( PROP_VERTICAL_ALIGNMENT, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazy getter for the vertical margin.
     */
    public Value<Integer> getVerticalMargin()
    {
        synchronized( root() )
        {
            if ( this.verticalMargin == null )
            {
                refresh( PROP_VERTICAL_MARGIN, true );
            }
            
            return this.verticalMargin;
        }
    }

    /**
     * String setter for the vertical margin. It follows the same clean-up and change check as the
     * horizontal margin.
     */
    public void setVerticalMargin( String value )
    {
        synchronized( root() )
        {
            if ( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_VERTICAL_MARGIN.decodeKeywords( value );
            value = service( PROP_VERTICAL_MARGIN, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_VERTICAL_MARGIN, true );
            
            if( ! equal( this.verticalMargin.getText( false ), value ) )
            {
                resource().binding( PROP_VERTICAL_MARGIN ).write( value );
                refresh( PROP_VERTICAL_MARGIN, false );
            }
        }
    }

    /**
     * Typed setter for the vertical margin. The Integer is encoded to text before delegating.
     */
    public void setVerticalMargin( final Integer value )
    {
        setVerticalMargin( value != null ? service( PROP_VERTICAL_MARGIN, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Rebuilds the cache of one property from its binding. A property whose field is null is
     * skipped unless force is set, so untouched properties stay unloaded. Listeners are told only
     * when a previously loaded value changed, or when its enablement changed.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // The property is refined against this element before the identity comparisons below,
            // so the comparisons match against the PROP_ constants.
            property = property.refine( this );
            
            if( property == PROP_DECORATOR_PLACEMENT )
            {
                // Example: if nothing has read the placement yet and force is false, the field is
                // null and the whole branch is skipped.
                if( this.decoratorPlacement != null || force )
                {
                    final Value<DecoratorPlacement> oldValue = this.decoratorPlacement;
                    // The raw text comes straight from the resource binding. It is then run
                    // through encodeKeywords and normalization to produce the Value's text.
                    final String val = resource().binding( PROP_DECORATOR_PLACEMENT ).read();
                    this.decoratorPlacement 
                        = new Value<DecoratorPlacement>( this, PROP_DECORATOR_PLACEMENT, service( PROP_DECORATOR_PLACEMENT, ValueNormalizationService.class ).normalize( PROP_DECORATOR_PLACEMENT.encodeKeywords( val ) ) );
                    // The new Value is initialized before enablement is refreshed and before it is
                    // compared with the old one.
                    this.decoratorPlacement.init();
                    // Enablement is recomputed on every rebuild. Its result can cause a
                    // notification even when the value itself is unchanged.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DECORATOR_PLACEMENT );
                    
                    // A null oldValue means this was the first load, so no listener is notified
                    // for it.
                    if( oldValue != null )
                    {
                        // When the rebuilt value equals the old one, the old instance is kept, so
                        // callers holding it still see the current object.
                        if( this.decoratorPlacement.equals( oldValue ) )
                        {
                            this.decoratorPlacement = oldValue;
                        }
                        
                        // Example: when the old and new values are equal and enablement did not
                        // change, the identity check fails and the changed flag is false, so
                        // nothing is sent.
                        if( this.decoratorPlacement != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DECORATOR_PLACEMENT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HORIZONTAL_ALIGNMENT )
            {
                // Horizontal alignment follows the same rules: skip when unloaded and not forced,
                // rebuild from the binding, keep the old instance if equal, and notify on a
                // change.
                if( this.horizontalAlignment != null || force )
                {
                    final Value<HorizontalAlignment> oldValue = this.horizontalAlignment;
                    final String val = resource().binding( PROP_HORIZONTAL_ALIGNMENT ).read();
                    this.horizontalAlignment 
                        = new Value<HorizontalAlignment>( this, PROP_HORIZONTAL_ALIGNMENT, service( PROP_HORIZONTAL_ALIGNMENT, ValueNormalizationService.class ).normalize( PROP_HORIZONTAL_ALIGNMENT.encodeKeywords( val ) ) );
                    this.horizontalAlignment.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HORIZONTAL_ALIGNMENT );
                    
                    // After the first load, a notification fires only if the instance was replaced
                    // or enablement changed.
                    if( oldValue != null )
                    {
                        if( this.horizontalAlignment.equals( oldValue ) )
                        {
                            this.horizontalAlignment = oldValue;
                        }
                        
                        if( this.horizontalAlignment != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HORIZONTAL_ALIGNMENT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HORIZONTAL_MARGIN )
            {
                // Horizontal margin branch. The Integer Value is rebuilt from the bound text after
                // keyword encoding and normalization.
                if( this.horizontalMargin != null || force )
                {
                    final Value<Integer> oldValue = this.horizontalMargin;
                    final String val = resource().binding( PROP_HORIZONTAL_MARGIN ).read();
                    this.horizontalMargin 
                        = new Value<Integer>( this, PROP_HORIZONTAL_MARGIN, service( PROP_HORIZONTAL_MARGIN, ValueNormalizationService.class ).normalize( PROP_HORIZONTAL_MARGIN.encodeKeywords( val ) ) );
                    this.horizontalMargin.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HORIZONTAL_MARGIN );
                    
                    if( oldValue != null )
                    {
                        // When the values are equal, the old instance is restored so the reference
                        // stays stable for holders.
                        if( this.horizontalMargin.equals( oldValue ) )
                        {
                            this.horizontalMargin = oldValue;
                        }
                        
                        if( this.horizontalMargin != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HORIZONTAL_MARGIN, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SHOW_DECORATOR )
            {
                // Show-flag branch. It has the same lazy skip and the same equality-based reuse of
                // the old instance.
                if( this.showDecorator != null || force )
                {
                    final Value<Boolean> oldValue = this.showDecorator;
                    final String val = resource().binding( PROP_SHOW_DECORATOR ).read();
                    this.showDecorator 
                        = new Value<Boolean>( this, PROP_SHOW_DECORATOR, service( PROP_SHOW_DECORATOR, ValueNormalizationService.class ).normalize( PROP_SHOW_DECORATOR.encodeKeywords( val ) ) );
                    this.showDecorator.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SHOW_DECORATOR );
                    
                    if( oldValue != null )
                    {
                        if( this.showDecorator.equals( oldValue ) )
                        {
                            this.showDecorator = oldValue;
                        }
                        
                        if( this.showDecorator != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SHOW_DECORATOR, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SIZE )
            {
                // Size branch. An unforced refresh of a size that was never loaded does nothing.
                if( this.size != null || force )
                {
                    final Value<ProblemDecoratorSize> oldValue = this.size;
                    final String val = resource().binding( PROP_SIZE ).read();
                    this.size 
                        = new Value<ProblemDecoratorSize>( this, PROP_SIZE, service( PROP_SIZE, ValueNormalizationService.class ).normalize( PROP_SIZE.encodeKeywords( val ) ) );
                    this.size.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SIZE );
                    
                    if( oldValue != null )
                    {
                        if( this.size.equals( oldValue ) )
                        {
                            this.size = oldValue;
                        }
                        
                        // Listeners hear about a size change when a new instance was kept or
                        // enablement changed.
                        if( this.size != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SIZE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VERTICAL_ALIGNMENT )
            {
                // Vertical alignment branch. It rebuilds from the binding under the same rules as
                // the others.
                if( this.verticalAlignment != null || force )
                {
                    final Value<VerticalAlignment> oldValue = this.verticalAlignment;
                    final String val = resource().binding( PROP_VERTICAL_ALIGNMENT ).read();
                    this.verticalAlignment 
                        = new Value<VerticalAlignment>( this, PROP_VERTICAL_ALIGNMENT, service( PROP_VERTICAL_ALIGNMENT, ValueNormalizationService.class ).normalize( PROP_VERTICAL_ALIGNMENT.encodeKeywords( val ) ) );
                    this.verticalAlignment.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERTICAL_ALIGNMENT );
                    
                    if( oldValue != null )
                    {
                        if( this.verticalAlignment.equals( oldValue ) )
                        {
                            this.verticalAlignment = oldValue;
                        }
                        
                        if( this.verticalAlignment != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VERTICAL_ALIGNMENT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VERTICAL_MARGIN )
            {
                // Vertical margin branch. It follows the same rules; a property matching none of
                // the seven branches falls through untouched.
                if( this.verticalMargin != null || force )
                {
                    final Value<Integer> oldValue = this.verticalMargin;
                    final String val = resource().binding( PROP_VERTICAL_MARGIN ).read();
                    this.verticalMargin 
                        = new Value<Integer>( this, PROP_VERTICAL_MARGIN, service( PROP_VERTICAL_MARGIN, ValueNormalizationService.class ).normalize( PROP_VERTICAL_MARGIN.encodeKeywords( val ) ) );
                    this.verticalMargin.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERTICAL_MARGIN );
                    
                    if( oldValue != null )
                    {
                        if( this.verticalMargin.equals( oldValue ) )
                        {
                            this.verticalMargin = oldValue;
                        }
                        
                        if( this.verticalMargin != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VERTICAL_MARGIN, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read. It refines the property and returns the matching lazy getter's Value, falling
     * back to the superclass for any other property. It takes no lock of its own, but each getter
     * locks root().
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_DECORATOR_PLACEMENT )
        {
            return getDecoratorPlacement();
        }
        
        if( property == PROP_HORIZONTAL_ALIGNMENT )
        {
            return getHorizontalAlignment();
        }
        
        if( property == PROP_HORIZONTAL_MARGIN )
        {
            return getHorizontalMargin();
        }
        
        if( property == PROP_SHOW_DECORATOR )
        {
            return isShowDecorator();
        }
        
        if( property == PROP_SIZE )
        {
            return getSize();
        }
        
        if( property == PROP_VERTICAL_ALIGNMENT )
        {
            return getVerticalAlignment();
        }
        
        if( property == PROP_VERTICAL_MARGIN )
        {
            return getVerticalMargin();
        }
        
        // Properties not declared here are left to ModelElement.
        return super.read( property );
    }

    /**
     * Generic write. Any value that is not a String, including null, goes to the typed setter
     * through a cast; a String goes to the text setter.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DECORATOR_PLACEMENT )
        {
            // A null value is not a String, so it takes the typed path; the typed setter passes
            // null on, which clears the property. A value of the wrong type fails the cast with a
            // ClassCastException.
            if( ! ( value instanceof String ) )
            {
                setDecoratorPlacement( (DecoratorPlacement) value );
            }
            else
            {
                setDecoratorPlacement( (String) value );
            }
            
            // The return stops the fall-through to super.write once a known property has been
            // handled.
            return;
        }
        
        if( property == PROP_HORIZONTAL_ALIGNMENT )
        {
            if( ! ( value instanceof String ) )
            {
                setHorizontalAlignment( (HorizontalAlignment) value );
            }
            else
            {
                setHorizontalAlignment( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_HORIZONTAL_MARGIN )
        {
            if( ! ( value instanceof String ) )
            {
                // Margins take Integer in the typed path, so a value of another numeric type here
                // fails the cast.
                setHorizontalMargin( (Integer) value );
            }
            else
            {
                setHorizontalMargin( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_SHOW_DECORATOR )
        {
            if( ! ( value instanceof String ) )
            {
                // The show flag takes Boolean in the typed path.
                setShowDecorator( (Boolean) value );
            }
            else
            {
                setShowDecorator( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_SIZE )
        {
            if( ! ( value instanceof String ) )
            {
                setSize( (ProblemDecoratorSize) value );
            }
            else
            {
                setSize( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_VERTICAL_ALIGNMENT )
        {
            if( ! ( value instanceof String ) )
            {
                setVerticalAlignment( (VerticalAlignment) value );
            }
            else
            {
                setVerticalAlignment( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_VERTICAL_MARGIN )
        {
            if( ! ( value instanceof String ) )
            {
                setVerticalMargin( (Integer) value );
            }
            else
            {
                setVerticalMargin( (String) value );
            }
            
            return;
        }

        // Value properties not declared here are handed to ModelElement.
        super.write( property, value );
    }
}
