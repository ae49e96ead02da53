/*
 * Keeps a diagram dimension's height and width, both integer values, in step with the Resource
 * that stores their text. Each is cached as a Value built lazily by refreshProperty when a getter
 * forces a refresh. Setters decode and normalize incoming text and write through the resource
 * binding only when it differs from the current text, then refresh so that listeners are told.
 * Generic read and write dispatch to these accessors, and every accessor locks on the root
 * element.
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
import org.eclipse.sapphire.ui.diagram.def.IDiagramDimension;

public final class DiagramDimension extends ModelElement implements IDiagramDimension {

    /**
     * Each field stays null until it is first read or set; refreshProperty skips an unforced
     * refresh while the field is null.
     */
    private Value<Integer> height;
    private Value<Integer> width;

    public DiagramDimension( final IModelParticle parent,
                          final ModelProperty parentProperty,
                          final Resource resource ) {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Creates a dimension with no parent, backed only by the given resource.
     */
    public DiagramDimension( final Resource resource ) {
        super( TYPE, null, null, resource );
    }

    /**
     * Forces a refresh on the first call so the field is filled, then returns the cached Value
     * until a later refresh swaps it.
     */
    public Value<Integer> getHeight() {
        synchronized ( root() ) {
            if ( this.height == null ) {
                refresh( PROP_HEIGHT, true );
            }

            return this.height;
        }
    }

    /**
     * Empty text counts as null. The text is keyword-decoded and normalized, the current Value is
     * refreshed and compared, and only a different text is written, so calling setHeight twice
     * with the same text writes once.
     */
    public void setHeight( String value ) {
        synchronized ( root() ) {
            if ( value != null ) {
                if ( value.equals( "" ) ) {
                    value = null;
                }
            }

            value = PROP_HEIGHT.decodeKeywords( value );
            value = service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_HEIGHT, true );

            if ( ! equal( this.height.getText( false ), value ) ) {
                resource().binding( PROP_HEIGHT ).write( value );

                refresh( PROP_HEIGHT, false );
            }
        }
    }

    /**
     * An Integer height is encoded by the serialization service; null skips encoding and clears
     * the stored text.
     */
    public void setHeight( final Integer value ) {
        setHeight( value != null ? service( PROP_HEIGHT, ValueSerializationService.class ).encode( value ) : null );
    }

    public Value<Integer> getWidth() {
        synchronized ( root() ) {
            if ( this.width == null ) {
                refresh( PROP_WIDTH, true );
            }

            return this.width;
        }
    }

    public void setWidth( String value ) {
        synchronized ( root() ) {
            if ( value != null ) {
                if ( value.equals( "" ) ) {
                    value = null;
                }
            }

            value = PROP_WIDTH.decodeKeywords( value );
            value = service( PROP_WIDTH, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_WIDTH, true );

            // Comparing before writing avoids a redundant write and an unneeded change event.
            if ( ! equal( this.width.getText( false ), value ) ) {
                resource().binding( PROP_WIDTH ).write( value );

                refresh( PROP_WIDTH, false );
            }
        }
    }

    public void setWidth( final Integer value ) {
        setWidth( value != null ? service( PROP_WIDTH, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Rebuilds height or width from the bound text (keywords encoded, then normalized), refreshes
     * enablement, and notifies listeners when the Value or its enablement changed. A first build,
     * with oldValue null, notifies nobody, and an unforced refresh of an unread property does
     * nothing.
     */
    protected void refreshProperty( ModelProperty property, final boolean force ) {
        synchronized ( root() ) {
            property = property.refine( this );

            if ( property == PROP_HEIGHT ) {
                if ( height == null && ! force ) {
                    return;
                }

                final Value<Integer> oldValue = this.height;
                final String val = resource().binding( PROP_HEIGHT ).read();

                this.height = new Value<Integer>( this, PROP_HEIGHT, 
                    service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( PROP_HEIGHT.encodeKeywords( val ) ) );

                this.height.init();

                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HEIGHT );

                if ( oldValue != null ) {
                    // An equal new Value is discarded in favour of the old instance, so the
                    // identity test below reports no change.
                    if ( this.height.equals( oldValue ) ) {
                        this.height = oldValue;
                    }

                    if ( this.height != oldValue || enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_HEIGHT, enablementRefreshResult );
                    }
                }
            }
            else if ( property == PROP_WIDTH ) {
                // The width branch mirrors height; any other property falls through without
                // effect.
                if ( width == null && ! force ) {
                    return;
                }

                final Value<Integer> oldValue = this.width;
                final String val = resource().binding( PROP_WIDTH ).read();

                this.width = new Value<Integer>( this, PROP_WIDTH, 
                    service( PROP_WIDTH, ValueNormalizationService.class ).normalize( PROP_WIDTH.encodeKeywords( val ) ) );

                this.width.init();

                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_WIDTH );

                if ( oldValue != null ) {
                    if ( this.width.equals( oldValue ) ) {
                        this.width = oldValue;
                    }

                    if ( this.width != oldValue || enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_WIDTH, enablementRefreshResult );
                    }
                }
            }
        }
    }

    /**
     * Returns the lazily built Value for height or width; other properties go to ModelElement.
     */
    public Object read( ModelProperty property ) {
        property = property.refine( this );

        if ( property == PROP_HEIGHT ) {
            return getHeight();
        }

        if ( property == PROP_WIDTH ) {
            return getWidth();
        }

        return super.read( property );
    }

    /**
     * Routes a String to the text setter and anything else to the Integer setter.
     */
    public void write( ValueProperty property, final Object value ) {
        property = (ValueProperty) property.refine( this );

        if ( property == PROP_HEIGHT ) {
            // write(PROP_HEIGHT, 40) boxes to an Integer and is encoded first, while
            // write(PROP_HEIGHT, "40") goes straight to the text setter. Null is not a String, so
            // it reaches the Integer setter and clears the height.
            if ( ! ( value instanceof String ) ) {
                setHeight( (Integer) value );
            }
            else {
                setHeight( (String) value );
            }
        }
        else if ( property == PROP_WIDTH ) {
            if ( ! ( value instanceof String ) ) {
                setWidth( (Integer) value );
            }
            else {
                setWidth( (String) value );
            }
        }
        else {
            // Properties other than height and width are handled by ModelElement.
            super.write( property, value );
        }
    }

}
