/*
 * Stores the seven value properties of a diagram image decorator definition: placement, horizontal
 * and vertical alignment and margin, image id, and a visibility function. All property text lives
 * in the Resource, and each property's binding reads and writes it. Each getter builds its cached
 * Value on first use by calling refresh. Each string setter cleans the text, compares it with the
 * cached text, and writes through the binding only when they differ. refreshProperty rebuilds a
 * cached Value from the binding, keeps the old instance when nothing changed, and notifies
 * listeners. The generic read and write methods send property-keyed access to these accessors, and
 * every cache access is synchronized on root().
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.HorizontalAlignment;
import org.eclipse.sapphire.ui.def.VerticalAlignment;
import org.eclipse.sapphire.ui.diagram.def.DecoratorPlacement;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImageDecoratorDef;

/**
 * Each property follows the same pattern of cached field, lazy getter, string setter, typed setter
 * and one refreshProperty branch. A new property must be added to all five places, plus read and
 * write, or generic access will fall through to the superclass.
 */
public final class DiagramImageDecoratorDef

    extends ModelElement
    
    implements IDiagramImageDecoratorDef
    
{
    /**
     * A null cache field means the property has not been loaded yet. These fields are assigned
     * only in refreshProperty, so they stay null until a getter or setter asks for the value, and
     * refreshes of untouched properties skip any binding read.
     */
    private Value<DecoratorPlacement> decoratorPlacement;
    private Value<HorizontalAlignment> horizontalAlignment;
    private Value<Integer> horizontalMargin;
    private Value<String> imageId;
    private Value<VerticalAlignment> verticalAlignment;
    private Value<Integer> verticalMargin;
    private Value<Function> visibleWhen;
    
    /**
     * Builds a decorator nested under a parent element, reached through the given parent property.
     * TYPE and the storage resource are passed up to ModelElement.
     */
    public DiagramImageDecoratorDef( final IModelParticle parent,
                                     final ModelProperty parentProperty,
                                     final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a root decorator with no parent and no parent property, so root() on this element is
     * expected to be the lock for its own accessors.
     */
    public DiagramImageDecoratorDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazily loads the placement value. A non-null field is returned as is. Otherwise refresh with
     * requestedValue true forces refreshProperty to build it, because refreshProperty skips
     * properties whose cache is still null unless a value is requested.
     */
    public Value<DecoratorPlacement> getDecoratorPlacement()
    {
        synchronized( root() )
        {
            if( this.decoratorPlacement == null )
            {
                refresh( PROP_DECORATOR_PLACEMENT, true );
            }
            
            return this.decoratorPlacement;
        }
    }

    /**
     * Each setter cleans the incoming text in a fixed order: blank becomes null, keywords are
     * decoded, and the result is normalized. Only then is it compared and written. For example, ""
     * becomes null, so clearing the field and passing null behave the same.
     */
    public void setDecoratorPlacement( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                if( value.equals( "" ) )
                {
                    value = null;
                }
            }
            
            // Keyword decoding maps the text into its stored form. It is the reverse of the
            // encodeKeywords call that refreshProperty applies when reading the text back.
            value = PROP_DECORATOR_PLACEMENT.decodeKeywords( value );
            
            // Normalization here uses the same service that refreshProperty uses, so the text
            // compared below has the same form as the cached text.
            value = service( PROP_DECORATOR_PLACEMENT, ValueNormalizationService.class ).normalize( value );
    
            // This refresh guarantees the cache field is non-null and reflects the current binding
            // before the comparison dereferences it.
            refresh( PROP_DECORATOR_PLACEMENT, true );
    
            // When the cleaned text already matches the cached text from getText(false), nothing
            // is written and no listener is notified. Setting the same value twice therefore costs
            // only a read.
            if( ! equal( this.decoratorPlacement.getText( false ), value ) )
            {
                // The binding write comes first. The refresh with requestedValue false then
                // rebuilds the cache from what the binding now holds, and listeners are told
                // through refreshProperty's change check, not directly here.
                resource().binding( PROP_DECORATOR_PLACEMENT ).write( value );
                refresh( PROP_DECORATOR_PLACEMENT, false );
            }
        }
    }
    
    /**
     * The typed setter turns the enum into text with the serialization service and reuses the
     * string path. A null argument skips encoding and passes null, which clears the stored value.
     */
    public void setDecoratorPlacement( final DecoratorPlacement value )
    {
        setDecoratorPlacement( ( value != null ? service( PROP_DECORATOR_PLACEMENT, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Same lazy-load rule as the placement getter: the first call forces a binding read, and later
     * calls return the cached Value until a refresh replaces it.
     */
    public Value<HorizontalAlignment> getHorizontalAlignment()
    {
        synchronized( root() )
        {
            if( this.horizontalAlignment == null )
            {
                refresh( PROP_HORIZONTAL_ALIGNMENT, true );
            }
            
            return this.horizontalAlignment;
        }
    }

    /**
     * Cleans the horizontal alignment text and writes it in the same order as the placement
     * setter. Only a real text change reaches the binding.
     */
    public void setHorizontalAlignment( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                if( value.equals( "" ) )
                {
                    value = null;
                }
            }
            
            value = PROP_HORIZONTAL_ALIGNMENT.decodeKeywords( value );
            
            value = service( PROP_HORIZONTAL_ALIGNMENT, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_HORIZONTAL_ALIGNMENT, true );
    
            if( ! equal( this.horizontalAlignment.getText( false ), value ) )
            {
                resource().binding( PROP_HORIZONTAL_ALIGNMENT ).write( value );
                refresh( PROP_HORIZONTAL_ALIGNMENT, false );
            }
        }
    }
    
    /**
     * Encodes a HorizontalAlignment to text, or passes null to clear it, then takes the string
     * path.
     */
    public void setHorizontalAlignment( final HorizontalAlignment value )
    {
        setHorizontalAlignment( ( value != null ? service( PROP_HORIZONTAL_ALIGNMENT, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the cached horizontal margin. The Value keeps the raw text as well as its Integer
     * meaning, so text that does not parse can still be held.
     */
    public Value<Integer> getHorizontalMargin()
    {
        synchronized( root() )
        {
            if( this.horizontalMargin == null )
            {
                refresh( PROP_HORIZONTAL_MARGIN, true );
            }
            
            return this.horizontalMargin;
        }
    }

    /**
     * Accepts margin text such as "12". Blank text becomes null before normalization, so an empty
     * input field clears the margin and does not store an empty string.
     */
    public void setHorizontalMargin( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                if( value.equals( "" ) )
                {
                    value = null;
                }
            }
            
            value = PROP_HORIZONTAL_MARGIN.decodeKeywords( value );
            
            value = service( PROP_HORIZONTAL_MARGIN, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_HORIZONTAL_MARGIN, true );
    
            if( ! equal( this.horizontalMargin.getText( false ), value ) )
            {
                resource().binding( PROP_HORIZONTAL_MARGIN ).write( value );
                refresh( PROP_HORIZONTAL_MARGIN, false );
            }
        }
    }
    
    /**
     * Integer 12 is encoded by the serialization service and then follows the same string path as
     * "12". Both calls end with the same stored text.
     */
    public void setHorizontalMargin( final Integer value )
    {
        setHorizontalMargin( ( value != null ? service( PROP_HORIZONTAL_MARGIN, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Loads the image id lazily, like the other getters, with no typed conversion beyond String.
     */
    public Value<String> getImageId()
    {
        synchronized( root() )
        {
            if( this.imageId == null )
            {
                refresh( PROP_IMAGE_ID, true );
            }
            
            return this.imageId;
        }
    }

    /**
     * The image id has only this string setter, because its value type is already String. Blank
     * text is still turned into null before it is stored.
     */
    public void setImageId( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                if( value.equals( "" ) )
                {
                    value = null;
                }
            }
            
            value = PROP_IMAGE_ID.decodeKeywords( value );
            
            value = service( PROP_IMAGE_ID, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_IMAGE_ID, true );
    
            if( ! equal( this.imageId.getText( false ), value ) )
            {
                resource().binding( PROP_IMAGE_ID ).write( value );
                refresh( PROP_IMAGE_ID, false );
            }
        }
    }

    /**
     * Lazily loads the vertical alignment, in the same way as the horizontal one.
     */
    public Value<VerticalAlignment> getVerticalAlignment()
    {
        synchronized( root() )
        {
            if( this.verticalAlignment == null )
            {
                refresh( PROP_VERTICAL_ALIGNMENT, true );
            }
            
            return this.verticalAlignment;
        }
    }

    /**
     * Cleans, compares and writes the vertical alignment text. The second refresh runs only after
     * a real write.
     */
    public void setVerticalAlignment( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                if( value.equals( "" ) )
                {
                    value = null;
                }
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
     * Encodes a VerticalAlignment, or passes null, then uses the string setter.
     */
    public void setVerticalAlignment( final VerticalAlignment value )
    {
        setVerticalAlignment( ( value != null ? service( PROP_VERTICAL_ALIGNMENT, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily loads the vertical margin Value from the binding.
     */
    public Value<Integer> getVerticalMargin()
    {
        synchronized( root() )
        {
            if( this.verticalMargin == null )
            {
                refresh( PROP_VERTICAL_MARGIN, true );
            }
            
            return this.verticalMargin;
        }
    }

    /**
     * Same cleaning and compare-before-write sequence as the horizontal margin setter.
     */
    public void setVerticalMargin( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                if( value.equals( "" ) )
                {
                    value = null;
                }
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
     * Encodes the Integer margin to text, or passes null to clear it, then reuses the string path.
     */
    public void setVerticalMargin( final Integer value )
    {
        setVerticalMargin( ( value != null ? service( PROP_VERTICAL_MARGIN, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Loads the visibility function lazily. The cached Value keeps the function's text form.
     */
    public Value<Function> getVisibleWhen()
    {
        synchronized( root() )
        {
            if( this.visibleWhen == null )
            {
                refresh( PROP_VISIBLE_WHEN, true );
            }
            
            return this.visibleWhen;
        }
    }

    /**
     * The function is stored as text. Cleaning and normalizing it here keeps the comparison
     * consistent with how refreshProperty rebuilds the cached Value.
     */
    public void setVisibleWhen( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                if( value.equals( "" ) )
                {
                    value = null;
                }
            }
            
            value = PROP_VISIBLE_WHEN.decodeKeywords( value );
            
            value = service( PROP_VISIBLE_WHEN, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_VISIBLE_WHEN, true );
    
            if( ! equal( this.visibleWhen.getText( false ), value ) )
            {
                resource().binding( PROP_VISIBLE_WHEN ).write( value );
                refresh( PROP_VISIBLE_WHEN, false );
            }
        }
    }
    
    /**
     * A Function object is serialized to text first, so both setter entry points store the same
     * form.
     */
    public void setVisibleWhen( final Function value )
    {
        setVisibleWhen( ( value != null ? service( PROP_VISIBLE_WHEN, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Rebuilds one property's cached Value from the binding and decides whether listeners must
     * hear about it. refine(this) is applied first because the branches below use identity checks
     * against the PROP_ constants.
     */
    protected void refreshProperty( ModelProperty property,
                                    final boolean requestedValue )
    {
        synchronized( root() )
        {
            property = property.refine( this );
    
            if( property == PROP_DECORATOR_PLACEMENT )
            {
                // A property that was never loaded and is not being requested is skipped, so
                // calling refresh with false on an unloaded property does nothing.
                if( this.decoratorPlacement != null || requestedValue )
                {
                    final Value<DecoratorPlacement> oldValue = this.decoratorPlacement;
                    // The binding text is keyword-encoded and then normalized before wrapping,
                    // which mirrors the setter's decode-then-normalize order.
                    final String val = resource().binding( PROP_DECORATOR_PLACEMENT ).read();
                    this.decoratorPlacement = new Value<DecoratorPlacement>( this, PROP_DECORATOR_PLACEMENT, service( PROP_DECORATOR_PLACEMENT, ValueNormalizationService.class ).normalize( PROP_DECORATOR_PLACEMENT.encodeKeywords( val ) ) );
                    // init() is called on the new Value before it is compared or published.
                    this.decoratorPlacement.init();
                    // Enablement is refreshed on every rebuild, so a notification can fire even
                    // when the text has not changed.
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DECORATOR_PLACEMENT );
    
                    // When oldValue is null this is the first load, so nobody has seen the value
                    // yet and no notification is sent.
                    if( oldValue != null )
                    {
                        // An equal new Value is dropped in favour of the old instance. This keeps
                        // the reference stable for holders, and the identity test below then sees
                        // no change. For example, old text "top" and newly read "top" keep the old
                        // object, and listeners fire only if enablement changed.
                        if( this.decoratorPlacement.equals( oldValue ) )
                        {
                            this.decoratorPlacement = oldValue;
                        }
    
                        if( this.decoratorPlacement != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DECORATOR_PLACEMENT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HORIZONTAL_ALIGNMENT )
            {
                // Same rebuild rule for horizontal alignment: skip when unloaded and not
                // requested.
                if( this.horizontalAlignment != null || requestedValue )
                {
                    final Value<HorizontalAlignment> oldValue = this.horizontalAlignment;
                    final String val = resource().binding( PROP_HORIZONTAL_ALIGNMENT ).read();
                    this.horizontalAlignment = new Value<HorizontalAlignment>( this, PROP_HORIZONTAL_ALIGNMENT, service( PROP_HORIZONTAL_ALIGNMENT, ValueNormalizationService.class ).normalize( PROP_HORIZONTAL_ALIGNMENT.encodeKeywords( val ) ) );
                    this.horizontalAlignment.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HORIZONTAL_ALIGNMENT );
    
                    // Only a reload can notify. An equal value keeps the old instance.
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
                // Margin rebuild follows the same rule. Listeners see a change only when the
                // normalized text differs or enablement changed.
                if( this.horizontalMargin != null || requestedValue )
                {
                    final Value<Integer> oldValue = this.horizontalMargin;
                    final String val = resource().binding( PROP_HORIZONTAL_MARGIN ).read();
                    this.horizontalMargin = new Value<Integer>( this, PROP_HORIZONTAL_MARGIN, service( PROP_HORIZONTAL_MARGIN, ValueNormalizationService.class ).normalize( PROP_HORIZONTAL_MARGIN.encodeKeywords( val ) ) );
                    this.horizontalMargin.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HORIZONTAL_MARGIN );
    
                    // If old and new are equal, for example both "12", the old instance is kept
                    // and no change notification fires unless enablement changed.
                    if( oldValue != null )
                    {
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
            else if( property == PROP_IMAGE_ID )
            {
                // The image id branch rebuilds from the binding text in the same way.
                if( this.imageId != null || requestedValue )
                {
                    final Value<String> oldValue = this.imageId;
                    final String val = resource().binding( PROP_IMAGE_ID ).read();
                    this.imageId = new Value<String>( this, PROP_IMAGE_ID, service( PROP_IMAGE_ID, ValueNormalizationService.class ).normalize( PROP_IMAGE_ID.encodeKeywords( val ) ) );
                    this.imageId.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGE_ID );
    
                    // Equal old and new ids keep the old Value instance.
                    if( oldValue != null )
                    {
                        if( this.imageId.equals( oldValue ) )
                        {
                            this.imageId = oldValue;
                        }
    
                        if( this.imageId != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IMAGE_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VERTICAL_ALIGNMENT )
            {
                // The vertical alignment branch works like the horizontal one.
                if( this.verticalAlignment != null || requestedValue )
                {
                    final Value<VerticalAlignment> oldValue = this.verticalAlignment;
                    final String val = resource().binding( PROP_VERTICAL_ALIGNMENT ).read();
                    this.verticalAlignment = new Value<VerticalAlignment>( this, PROP_VERTICAL_ALIGNMENT, service( PROP_VERTICAL_ALIGNMENT, ValueNormalizationService.class ).normalize( PROP_VERTICAL_ALIGNMENT.encodeKeywords( val ) ) );
                    this.verticalAlignment.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERTICAL_ALIGNMENT );
    
                    // Notification is decided by reference inequality after the equal-value swap,
                    // or by an enablement change.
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
                // The vertical margin branch works like the horizontal margin branch.
                if( this.verticalMargin != null || requestedValue )
                {
                    final Value<Integer> oldValue = this.verticalMargin;
                    final String val = resource().binding( PROP_VERTICAL_MARGIN ).read();
                    this.verticalMargin = new Value<Integer>( this, PROP_VERTICAL_MARGIN, service( PROP_VERTICAL_MARGIN, ValueNormalizationService.class ).normalize( PROP_VERTICAL_MARGIN.encodeKeywords( val ) ) );
                    this.verticalMargin.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERTICAL_MARGIN );
    
                    // Keeps the old instance on equality so an unchanged margin does not notify.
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
            else if( property == PROP_VISIBLE_WHEN )
            {
                // The visibility function branch rebuilds its text-backed Value from the binding.
                if( this.visibleWhen != null || requestedValue )
                {
                    final Value<Function> oldValue = this.visibleWhen;
                    final String val = resource().binding( PROP_VISIBLE_WHEN ).read();
                    this.visibleWhen = new Value<Function>( this, PROP_VISIBLE_WHEN, service( PROP_VISIBLE_WHEN, ValueNormalizationService.class ).normalize( PROP_VISIBLE_WHEN.encodeKeywords( val ) ) );
                    this.visibleWhen.init();
                    final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE_WHEN );
    
                    // On reload, an equal function text keeps the old instance, and listeners fire
                    // only on a real change or an enablement change.
                    if( oldValue != null )
                    {
                        if( this.visibleWhen.equals( oldValue ) )
                        {
                            this.visibleWhen = oldValue;
                        }
    
                        if( this.visibleWhen != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VISIBLE_WHEN, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Gives generic access to the typed getters, so reads through this method also load lazily.
     * Properties not matched here go to ModelElement.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refining first is what lets the identity checks below match the PROP_ constants.
        property = property.refine( this );
        
        if( property == PROP_DECORATOR_PLACEMENT )
        {
            return getDecoratorPlacement();
        }
        else if( property == PROP_HORIZONTAL_ALIGNMENT )
        {
            return getHorizontalAlignment();
        }
        else if( property == PROP_HORIZONTAL_MARGIN )
        {
            return getHorizontalMargin();
        }
        else if( property == PROP_IMAGE_ID )
        {
            return getImageId();
        }
        else if( property == PROP_VERTICAL_ALIGNMENT )
        {
            return getVerticalAlignment();
        }
        else if( property == PROP_VERTICAL_MARGIN )
        {
            return getVerticalMargin();
        }
        else if( property == PROP_VISIBLE_WHEN )
        {
            return getVisibleWhen();
        }
        
        return super.read( property );
    }
    
    /**
     * Sends a generic write to the matching setter. A String value takes the text path. Any other
     * value, including null, is cast to the property's type and takes the typed path, where null
     * clears the value.
     */
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        // The refined property is cast back to ValueProperty so it stays usable for the
        // super.write call below.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DECORATOR_PLACEMENT )
        {
            // null is not an instance of String, so a null value lands here and reaches the typed
            // setter, which forwards null to clear the placement.
            if( ! ( value instanceof String ) )
            {
                setDecoratorPlacement( (DecoratorPlacement) value );
            }
            else
            {
                setDecoratorPlacement( (String) value );
            }
        }
        else if( property == PROP_HORIZONTAL_ALIGNMENT )
        {
            if( ! ( value instanceof String ) )
            {
                setHorizontalAlignment( (HorizontalAlignment) value );
            }
            else
            {
                setHorizontalAlignment( (String) value );
            }
        }
        else if( property == PROP_HORIZONTAL_MARGIN )
        {
            // A String such as "12" goes to the string setter, while Integer 12 goes to the typed
            // setter. Both store the same text.
            if( ! ( value instanceof String ) )
            {
                setHorizontalMargin( (Integer) value );
            }
            else
            {
                setHorizontalMargin( (String) value );
            }
        }
        else if( property == PROP_IMAGE_ID )
        {
            // The image id is cast to String in every case because it has no typed setter.
            setImageId( (String) value );
        }
        else if( property == PROP_VERTICAL_ALIGNMENT )
        {
            if( ! ( value instanceof String ) )
            {
                setVerticalAlignment( (VerticalAlignment) value );
            }
            else
            {
                setVerticalAlignment( (String) value );
            }
        }
        else if( property == PROP_VERTICAL_MARGIN )
        {
            if( ! ( value instanceof String ) )
            {
                setVerticalMargin( (Integer) value );
            }
            else
            {
                setVerticalMargin( (String) value );
            }
        }
        else if( property == PROP_VISIBLE_WHEN )
        {
            // A Function value is serialized by its setter, while a String is treated as the
            // function's text.
            if( ! ( value instanceof String ) )
            {
                setVisibleWhen( (Function) value );
            }
            else
            {
                setVisibleWhen( (String) value );
            }
        }
        else
        {
            // Properties not declared here are handled by ModelElement.
            super.write( property, value );
        }
    }
    
}
