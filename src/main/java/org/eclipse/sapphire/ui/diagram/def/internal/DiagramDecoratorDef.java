/*
 * Keeps the five value properties of a diagram decorator definition (placement, horizontal and
 * vertical alignment, horizontal and vertical margin) in step with the Resource that stores their
 * text. Each property has a cached Value field that is built lazily: a getter forces a refresh,
 * and refreshProperty reads the bound text, encodes keywords, normalizes it and wraps it. Setters
 * go the other way. They turn typed values into text, normalize it, write through the resource
 * binding only when the text differs, and then refresh so that listeners hear of the change. The
 * generic read and write methods route a property to the matching getter or setter, and all access
 * locks on the root element.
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
import org.eclipse.sapphire.ui.diagram.def.IDiagramDecoratorDef;

public final class DiagramDecoratorDef extends ModelElement implements IDiagramDecoratorDef {

    /**
     * Cached Value objects, one per property. Null means the property has not been read or set
     * yet, and refreshProperty uses this to skip unforced refreshes.
     */
    private Value<DecoratorPlacement> decoratorPlacement;
    private Value<HorizontalAlignment> horizontalAlignment;
    private Value<Integer> horizontalMargin;
    private Value<VerticalAlignment> verticalAlignment;
    private Value<Integer> verticalMargin;

    /**
     * Creates an element nested under a parent through parentProperty, reading and writing its
     * values through the given resource.
     */
    public DiagramDecoratorDef( final IModelParticle parent,
                                final ModelProperty parentProperty,
                                final Resource resource ) {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Creates an element with no parent and no parent property, backed only by the given resource.
     */
    public DiagramDecoratorDef( final Resource resource ) {
        super( TYPE, null, null, resource );
    }

    /**
     * Builds the Value on the first call by forcing a refresh, which fills the field before it is
     * returned. Later calls return the cached instance until a refresh replaces it. Locking on
     * root() shares one lock with every element of the same tree.
     */
    public Value<DecoratorPlacement> getDecoratorPlacement() {
        synchronized ( root() ) {
            if ( this.decoratorPlacement == null ) {
                refresh( PROP_DECORATOR_PLACEMENT, true );
            }

            return this.decoratorPlacement;
        }
    }

    /**
     * Sets placement from text. The text is cleaned up, compared with the current stored text, and
     * written only when it differs.
     */
    public void setDecoratorPlacement( String value ) {
        synchronized ( root() ) {
            if ( value != null ) {
                // An empty string is treated as no value, so setDecoratorPlacement("") clears the
                // property just as null does.
                if ( value.equals( "" ) ) {
                    value = null;
                }
            }

            // Keywords are decoded before normalizing. This is the reverse of refreshProperty,
            // which encodes keywords in the text it reads back.
            value = PROP_DECORATOR_PLACEMENT.decodeKeywords( value );
            value = service( PROP_DECORATOR_PLACEMENT, ValueNormalizationService.class ).normalize( value );

            // The forced refresh makes sure the field holds a Value built from the current stored
            // text before the comparison below dereferences it, even if no getter was ever called.
            refresh( PROP_DECORATOR_PLACEMENT, true );

            // The write is skipped when the new text equals the current text, so setting the same
            // value twice writes only once and fires no extra event.
            if ( ! equal( this.decoratorPlacement.getText( false ), value ) ) {
                resource().binding( PROP_DECORATOR_PLACEMENT ).write( value );

                // The unforced refresh rebuilds the Value from what was just written. Because the
                // field is already set, it goes ahead and notifies listeners when the new Value
                // differs.
                refresh( PROP_DECORATOR_PLACEMENT, false );
            }
        }
    }

    /**
     * Typed setter. It encodes the enum value to text with the property's serialization service
     * and delegates to the text setter; null skips encoding and clears the property.
     */
    public void setDecoratorPlacement( final DecoratorPlacement value ) {
        setDecoratorPlacement( value != null ? service( PROP_DECORATOR_PLACEMENT, ValueSerializationService.class ).encode( value ) : null );
    }

    public Value<HorizontalAlignment> getHorizontalAlignment() {
        synchronized ( root() ) {
            if ( this.horizontalAlignment == null ) {
                refresh( PROP_HORIZONTAL_ALIGNMENT, true );
            }

            return this.horizontalAlignment;
        }
    }

    public void setHorizontalAlignment( String value ) {
        synchronized ( root() ) {
            if ( value != null ) {
                if ( value.equals( "" ) ) {
                    value = null;
                }
            }

            value = PROP_HORIZONTAL_ALIGNMENT.decodeKeywords( value );
            value = service( PROP_HORIZONTAL_ALIGNMENT, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_HORIZONTAL_ALIGNMENT, true );

            if ( ! equal( this.horizontalAlignment.getText( false ), value ) ) {
                resource().binding( PROP_HORIZONTAL_ALIGNMENT ).write( value );

                refresh( PROP_HORIZONTAL_ALIGNMENT, false );
            }
        }
    }

    /**
     * Encodes the alignment through the serialization service before the text setter runs; null is
     * passed on unencoded.
     */
    public void setHorizontalAlignment( final HorizontalAlignment value ) {
        setHorizontalAlignment( value != null ? service( PROP_HORIZONTAL_ALIGNMENT, ValueSerializationService.class ).encode( value ) : null );
    }

    public Value<Integer> getHorizontalMargin() {
        synchronized ( root() ) {
            if ( this.horizontalMargin == null ) {
                refresh( PROP_HORIZONTAL_MARGIN, true );
            }

            return this.horizontalMargin;
        }
    }

    /**
     * A margin given as text, such as a String passed to write, goes through this setter without
     * being parsed to an Integer first.
     */
    public void setHorizontalMargin( String value ) {
        synchronized ( root() ) {
            if ( value != null ) {
                if ( value.equals( "" ) ) {
                    value = null;
                }
            }

            value = PROP_HORIZONTAL_MARGIN.decodeKeywords( value );
            value = service( PROP_HORIZONTAL_MARGIN, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_HORIZONTAL_MARGIN, true );

            if ( ! equal( this.horizontalMargin.getText( false ), value ) ) {
                resource().binding( PROP_HORIZONTAL_MARGIN ).write( value );

                refresh( PROP_HORIZONTAL_MARGIN, false );
            }
        }
    }

    /**
     * An Integer such as 12 is turned into text by the serialization service before it reaches the
     * text setter; null skips encoding.
     */
    public void setHorizontalMargin( final Integer value ) {
        setHorizontalMargin( value != null ? service( PROP_HORIZONTAL_MARGIN, ValueSerializationService.class ).encode( value ) : null );
    }

    public Value<VerticalAlignment> getVerticalAlignment() {
        synchronized ( root() ) {
            if ( this.verticalAlignment == null ) {
                refresh( PROP_VERTICAL_ALIGNMENT, true );
            }

            return this.verticalAlignment;
        }
    }

    /**
     * This runs the same steps as the other text setters. The forced refresh is needed here too,
     * because verticalAlignment may still be null.
     */
    public void setVerticalAlignment( String value ) {
        synchronized ( root() ) {
            if ( value != null ) {
                if ( value.equals( "" ) ) {
                    value = null;
                }
            }

            value = PROP_VERTICAL_ALIGNMENT.decodeKeywords( value );
            value = service( PROP_VERTICAL_ALIGNMENT, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_VERTICAL_ALIGNMENT, true );

            if ( ! equal( this.verticalAlignment.getText( false ), value ) ) {
                resource().binding( PROP_VERTICAL_ALIGNMENT ).write( value );

                refresh( PROP_VERTICAL_ALIGNMENT, false );
            }
        }
    }

    public void setVerticalAlignment( final VerticalAlignment value ) {
        setVerticalAlignment( value != null ? service( PROP_VERTICAL_ALIGNMENT, ValueSerializationService.class ).encode( value ) : null );
    }

    public Value<Integer> getVerticalMargin() {
        synchronized ( root() ) {
            if ( this.verticalMargin == null ) {
                refresh( PROP_VERTICAL_MARGIN, true );
            }

            return this.verticalMargin;
        }
    }

    public void setVerticalMargin( String value ) {
        synchronized ( root() ) {
            if ( value != null ) {
                if ( value.equals( "" ) ) {
                    value = null;
                }
            }

            value = PROP_VERTICAL_MARGIN.decodeKeywords( value );
            value = service( PROP_VERTICAL_MARGIN, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_VERTICAL_MARGIN, true );

            if ( ! equal( this.verticalMargin.getText( false ), value ) ) {
                resource().binding( PROP_VERTICAL_MARGIN ).write( value );

                refresh( PROP_VERTICAL_MARGIN, false );
            }
        }
    }

    public void setVerticalMargin( final Integer value ) {
        setVerticalMargin( value != null ? service( PROP_VERTICAL_MARGIN, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Rebuilds the cached Value of one property from the resource and fires a change event when it
     * differs. With force false, a property that was never read is left alone, so no Value is
     * created just to be thrown away. On first creation oldValue is null and no listeners are
     * told.
     */
    protected void refreshProperty( ModelProperty property, final boolean force ) {
        synchronized ( root() ) {
            // Refining maps the property to this element's form, so the == checks below compare
            // against this type's constants.
            property = property.refine( this );

            if ( property == PROP_DECORATOR_PLACEMENT ) {
                if ( decoratorPlacement == null && ! force ) {
                    return;
                }

                final Value<DecoratorPlacement> oldValue = this.decoratorPlacement;
                final String val = resource().binding( PROP_DECORATOR_PLACEMENT ).read();

                // The raw bound text is keyword-encoded and then normalized, which mirrors the
                // setter's decode-then-normalize steps.
                this.decoratorPlacement = new Value<DecoratorPlacement>( this, PROP_DECORATOR_PLACEMENT, 
                    service( PROP_DECORATOR_PLACEMENT, ValueNormalizationService.class ).normalize( PROP_DECORATOR_PLACEMENT.encodeKeywords( val ) ) );

                // init() runs before enablement is refreshed and before the comparison, so the new
                // Value is set up before it is compared or reported.
                this.decoratorPlacement.init();

                // Enablement is recomputed on every refresh, so a change in enablement alone still
                // triggers a notification below.
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DECORATOR_PLACEMENT );

                if ( oldValue != null ) {
                    // When the new Value equals the old one, the old instance is kept. Holders of
                    // the earlier object stay current, and the identity test below sees no change.
                    if ( this.decoratorPlacement.equals( oldValue ) ) {
                        this.decoratorPlacement = oldValue;
                    }

                    // Listeners are notified when either the value or its enablement changed, and
                    // the enablement result goes along with the event.
                    if ( this.decoratorPlacement != oldValue || enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_DECORATOR_PLACEMENT, enablementRefreshResult );
                    }
                }
            }
            else if ( property == PROP_HORIZONTAL_ALIGNMENT ) {
                // This branch follows the same steps as placement, for horizontal alignment; an
                // unread property with force false returns at once.
                if ( horizontalAlignment == null && ! force ) {
                    return;
                }

                final Value<HorizontalAlignment> oldValue = this.horizontalAlignment;
                final String val = resource().binding( PROP_HORIZONTAL_ALIGNMENT ).read();

                this.horizontalAlignment = new Value<HorizontalAlignment>( this, PROP_HORIZONTAL_ALIGNMENT, 
                    service( PROP_HORIZONTAL_ALIGNMENT, ValueNormalizationService.class ).normalize( PROP_HORIZONTAL_ALIGNMENT.encodeKeywords( val ) ) );

                this.horizontalAlignment.init();

                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HORIZONTAL_ALIGNMENT );

                if ( oldValue != null ) {
                    if ( this.horizontalAlignment.equals( oldValue ) ) {
                        this.horizontalAlignment = oldValue;
                    }

                    if ( this.horizontalAlignment != oldValue || enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_HORIZONTAL_ALIGNMENT, enablementRefreshResult );
                    }
                }
            }
            else if ( property == PROP_HORIZONTAL_MARGIN ) {
                // The horizontal margin branch has identical steps; the margin is cached as a
                // Value<Integer> built from the normalized text.
                if ( horizontalMargin == null && ! force ) {
                    return;
                }

                final Value<Integer> oldValue = this.horizontalMargin;
                final String val = resource().binding( PROP_HORIZONTAL_MARGIN ).read();

                this.horizontalMargin = new Value<Integer>( this, PROP_HORIZONTAL_MARGIN, 
                    service( PROP_HORIZONTAL_MARGIN, ValueNormalizationService.class ).normalize( PROP_HORIZONTAL_MARGIN.encodeKeywords( val ) ) );

                this.horizontalMargin.init();

                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HORIZONTAL_MARGIN );

                if ( oldValue != null ) {
                    if ( this.horizontalMargin.equals( oldValue ) ) {
                        this.horizontalMargin = oldValue;
                    }

                    if ( this.horizontalMargin != oldValue || enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_HORIZONTAL_MARGIN, enablementRefreshResult );
                    }
                }
            }
            else if ( property == PROP_VERTICAL_ALIGNMENT ) {
                // This is the vertical alignment branch. A property that matches no branch in this
                // chain is ignored by this method.
                if ( verticalAlignment == null && ! force ) {
                    return;
                }

                final Value<VerticalAlignment> oldValue = this.verticalAlignment;
                final String val = resource().binding( PROP_VERTICAL_ALIGNMENT ).read();

                this.verticalAlignment = new Value<VerticalAlignment>( this, PROP_VERTICAL_ALIGNMENT, 
                    service( PROP_VERTICAL_ALIGNMENT, ValueNormalizationService.class ).normalize( PROP_VERTICAL_ALIGNMENT.encodeKeywords( val ) ) );

                this.verticalAlignment.init();

                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERTICAL_ALIGNMENT );

                if ( oldValue != null ) {
                    if ( this.verticalAlignment.equals( oldValue ) ) {
                        this.verticalAlignment = oldValue;
                    }

                    if ( this.verticalAlignment != oldValue || enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_VERTICAL_ALIGNMENT, enablementRefreshResult );
                    }
                }
            }
            else if ( property == PROP_VERTICAL_MARGIN ) {
                // This is the vertical margin branch and the last one; adding a property means
                // adding another branch to this chain.
                if ( verticalMargin == null && ! force ) {
                    return;
                }

                final Value<Integer> oldValue = this.verticalMargin;
                final String val = resource().binding( PROP_VERTICAL_MARGIN ).read();

                this.verticalMargin = new Value<Integer>( this, PROP_VERTICAL_MARGIN, 
                    service( PROP_VERTICAL_MARGIN, ValueNormalizationService.class ).normalize( PROP_VERTICAL_MARGIN.encodeKeywords( val ) ) );

                this.verticalMargin.init();

                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERTICAL_MARGIN );

                if ( oldValue != null ) {
                    if ( this.verticalMargin.equals( oldValue ) ) {
                        this.verticalMargin = oldValue;
                    }

                    if ( this.verticalMargin != oldValue || enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_VERTICAL_MARGIN, enablementRefreshResult );
                    }
                }
            }
        }
    }

    /**
     * Generic read by property. It refines the property, returns the matching lazily built Value,
     * and leaves any other property to ModelElement. The method does not lock itself; the getters
     * take the root lock.
     */
    public Object read( ModelProperty property ) {
        property = property.refine( this );

        if ( property == PROP_DECORATOR_PLACEMENT ) {
            return getDecoratorPlacement();
        }

        if ( property == PROP_HORIZONTAL_ALIGNMENT ) {
            return getHorizontalAlignment();
        }

        if ( property == PROP_HORIZONTAL_MARGIN ) {
            return getHorizontalMargin();
        }

        if ( property == PROP_VERTICAL_ALIGNMENT ) {
            return getVerticalAlignment();
        }

        if ( property == PROP_VERTICAL_MARGIN ) {
            return getVerticalMargin();
        }

        return super.read( property );
    }

    /**
     * Generic write. A String goes to the text setter, and anything else, including null, is cast
     * to the property's typed form.
     */
    public void write( ValueProperty property, final Object value ) {
        property = (ValueProperty) property.refine( this );

        if ( property == PROP_DECORATOR_PLACEMENT ) {
            // Null is not an instance of String, so write(PROP_DECORATOR_PLACEMENT, null) reaches
            // the typed setter, which passes null on and clears the value. A non-String of the
            // wrong type fails with ClassCastException.
            if ( ! ( value instanceof String ) ) {
                setDecoratorPlacement( (DecoratorPlacement) value );
            }
            else {
                setDecoratorPlacement( (String) value );
            }
        }
        else if ( property == PROP_HORIZONTAL_ALIGNMENT ) {
            if ( ! ( value instanceof String ) ) {
                setHorizontalAlignment( (HorizontalAlignment) value );
            }
            else {
                setHorizontalAlignment( (String) value );
            }
        }
        else if ( property == PROP_HORIZONTAL_MARGIN ) {
            // For margins, write(PROP_HORIZONTAL_MARGIN, 8) autoboxes to an Integer and is
            // encoded. write(PROP_HORIZONTAL_MARGIN, "8") skips encoding and is normalized as
            // text.
            if ( ! ( value instanceof String ) ) {
                setHorizontalMargin( (Integer) value );
            }
            else {
                setHorizontalMargin( (String) value );
            }
        }
        else if ( property == PROP_VERTICAL_ALIGNMENT ) {
            if ( ! ( value instanceof String ) ) {
                setVerticalAlignment( (VerticalAlignment) value );
            }
            else {
                setVerticalAlignment( (String) value );
            }
        }
        else if ( property == PROP_VERTICAL_MARGIN ) {
            if ( ! ( value instanceof String ) ) {
                setVerticalMargin( (Integer) value );
            }
            else {
                setVerticalMargin( (String) value );
            }
        }
        else {
            // Properties not handled above, including those this type does not define, are passed
            // to ModelElement.
            super.write( property, value );
        }
    }

}
