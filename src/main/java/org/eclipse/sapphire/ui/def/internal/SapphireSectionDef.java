/*
 * Keeps a section definition's properties as model objects that are read from and written to this
 * element's Resource through a binding for each property. Each field starts out null and is built
 * on first access: the getter calls refresh with createIfNecessary set, which ends up in
 * refreshProperty, the only code that assigns these fields. String setters clean and normalize
 * their input, compare it with the current text, write to the binding only when the text really
 * differs, and then refresh again so listeners are told. The generic read and write methods route
 * a property constant to the matching getter or setter. Every access path holds the lock object
 * returned by root().
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.IFormPartDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ISapphireSectionDef;

/**
 * Implements ISapphireSectionDef on top of ModelElement, using the inherited TYPE and PROP_
 * constants. Properties are matched by identity (==) after refine(this), so each branch in
 * refreshProperty, read and write must test against the same constant object the getters and
 * setters use.
 */
public final class SapphireSectionDef

    extends ModelElement
    
    implements ISapphireSectionDef
    
{
    /**
     * List-valued properties are held as ModelElementList instances bound to the resource. A null
     * field means the property has not been touched yet, and the getter creates it on demand; once
     * created, a list field is kept and only refreshed, never replaced.
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    /**
     * Scalar properties are held as Value objects built from the binding's stored text. On refresh
     * a new Value replaces the field only when it differs from the old one, so an unchanged
     * property keeps the same instance.
     */
    private Value<Boolean> collapsedInitially;
    private Value<Boolean> collapsible;
    private ModelElementList<IFormPartDef> content;
    /**
     * A handle to at most one child documentation element rather than a list; it is created and
     * refreshed like the list fields, but without a list binding.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    private Value<String> id;
    private Value<Boolean> indent;
    /**
     * The label is typed as an expression Function; its stored form is the text, and the typed
     * setter encodes a Function back to text before storing it.
     */
    private Value<Function> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private Value<Integer> marginLeft;
    private Value<Integer> marginTop;
    private Value<Integer> marginRight;
    private Value<Integer> marginBottom;
    private Value<Integer> marginWidth;
    private Value<Integer> marginHeight;
    private Value<Boolean> scrollHorizontally;
    private Value<Boolean> scrollVertically;
    /**
     * Pairs the stored JavaTypeName with the JavaType it can refer to; it is refreshed through the
     * same text-based path as the plain Value fields.
     */
    private ReferenceValue<JavaTypeName,JavaType> visibleWhenConditionClass;
    private Value<String> visibleWhenConditionParameter;
    
    /**
     * Builds a child element owned by parent and stored under property; all fields stay null until
     * first access.
     */
    public SapphireSectionDef( final IModelParticle parent,
                               final ModelProperty property,
                               final Resource resource )
    {
        super( TYPE, parent, property, resource );
    }
    
    /**
     * Builds a root element with no parent or owning property, so root() is this element itself
     * and its lock guards the whole tree below it.
     */
    public SapphireSectionDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Returns the actions list, creating it on first call; the same list instance is returned on
     * every later call.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // All getters and setters lock the same root() object, so a lazy creation here cannot
        // interleave with a refresh or write of any property in the same model.
        synchronized( root() )
        {
            // The null check happens inside the lock, so two threads calling at the same time
            // cannot both build a list; the second sees the field the first one assigned.
            if( this.actions == null )
            {
                // Relies on refresh reaching refreshProperty below with createIfNecessary true,
                // which assigns this.actions; without that the method would return null.
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
    /**
     * Same lazy pattern as getActions: the action handlers list is built once, bound to the
     * resource, and then reused.
     */
    public ModelElementList<ISapphireActionHandlerDef> getActionHandlers()
    {
        synchronized( root() )
        {
            if( this.actionHandlers == null )
            {
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return this.actionHandlers;
        }
    }

    /**
     * Lazily creates the action handler factories list on first access and returns the cached list
     * afterwards.
     */
    public ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories()
    {
        synchronized( root() )
        {
            if( this.actionHandlerFactories == null )
            {
                refresh( PROP_ACTION_HANDLER_FACTORIES, true );
            }
            
            return this.actionHandlerFactories;
        }
    }

    /**
     * Lazily creates the action handler filters list; later calls return the same instance, which
     * refreshProperty updates in place.
     */
    public ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters()
    {
        synchronized( root() )
        {
            if( this.actionHandlerFilters == null )
            {
                refresh( PROP_ACTION_HANDLER_FILTERS, true );
            }
            
            return this.actionHandlerFilters;
        }
    }
    
    /**
     * Returns the current Value; it may be a different instance after a refresh that saw changed
     * text, so callers should not cache it across changes.
     */
    public Value<Boolean> getCollapsedInitially()
    {
        synchronized( root() )
        {
            if( this.collapsedInitially == null )
            {
                refresh( PROP_COLLAPSED_INITIALLY, true );
            }
            
            return this.collapsedInitially;
        }
    }

    /**
     * Stores new text for the property in several steps: blank to null, keyword decoding,
     * normalization, refreshing the current value, comparing, and writing only on a difference.
     * For example, if normalization leaves "true" as it is and the stored text is already "true",
     * nothing is written and no event fires.
     */
    public void setCollapsedInitially( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as null, so setting "" clears the property the same way
            // as setting null.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // decodeKeywords runs before normalization; refreshProperty applies encodeKeywords
            // when building the Value from stored text.
            value = PROP_COLLAPSED_INITIALLY.decodeKeywords( value );
            // Normalizing before the comparison means inputs that normalize to the same text as
            // the stored value count as unchanged.
            value = service( PROP_COLLAPSED_INITIALLY, ValueNormalizationService.class ).normalize( value );
    
            // Ensures this.collapsedInitially exists and reflects what the resource holds now;
            // without it the getText call below would throw NullPointerException on a property
            // that was never read.
            refresh( PROP_COLLAPSED_INITIALLY, true );
            
            // Compares the current text, as returned by getText(false), with the prepared input
            // through the inherited equal check; a match skips the write entirely.
            if( ! equal( this.collapsedInitially.getText( false ), value ) )
            {
                // The value goes to the resource through the property's binding; the field itself
                // is not touched here.
                resource().binding( PROP_COLLAPSED_INITIALLY ).write( value );
                // The field already exists, so false is enough; this re-reads the binding, builds
                // a new Value, and since the text changed, refreshProperty notifies listeners.
                refresh( PROP_COLLAPSED_INITIALLY, false );
            }
        }
    }
    
    /**
     * Converts the Boolean to text with the property's serialization service and passes it to the
     * String setter; null stays null and clears the property.
     */
    public void setCollapsedInitially( final Boolean value )
    {
        setCollapsedInitially( ( value != null ? service( PROP_COLLAPSED_INITIALLY, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily builds the collapsible Value from the resource on first access and returns the
     * current instance.
     */
    public Value<Boolean> getCollapsible()
    {
        synchronized( root() )
        {
            if( this.collapsible == null )
            {
                refresh( PROP_COLLAPSIBLE, true );
            }
            
            return this.collapsible;
        }
    }

    /**
     * Same pipeline as setCollapsedInitially: "" becomes null, keywords are decoded, the input is
     * normalized, and the binding is written only when the result differs from the current text.
     */
    public void setCollapsible( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_COLLAPSIBLE.decodeKeywords( value );
            value = service( PROP_COLLAPSIBLE, ValueNormalizationService.class ).normalize( value );
    
            // Needed so the comparison below has a non-null field holding the latest stored text.
            refresh( PROP_COLLAPSIBLE, true );
            
            if( ! equal( this.collapsible.getText( false ), value ) )
            {
                // Written only after a real difference is found, so repeated sets with the same
                // text cause no resource write and no event.
                resource().binding( PROP_COLLAPSIBLE ).write( value );
                refresh( PROP_COLLAPSIBLE, false );
            }
        }
    }
    
    /**
     * Serializes a Boolean for the String overload; passing null clears the stored value.
     */
    public void setCollapsible( final Boolean value )
    {
        setCollapsible( ( value != null ? service( PROP_COLLAPSIBLE, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily builds the content list of form part definitions and returns the same bound list on
     * every later call.
     */
    public ModelElementList<IFormPartDef> getContent()
    {
        synchronized( root() )
        {
            if( this.content == null )
            {
                refresh( PROP_CONTENT, true );
            }
            
            return this.content;
        }
    }

    /**
     * Returns the documentation handle, creating it on first access; the handle object stays the
     * same for the life of this element.
     */
    public ModelElementHandle<ISapphireDocumentation> getDocumentation()
    {
        synchronized( root() )
        {
            if( this.documentation == null )
            {
                refresh( PROP_DOCUMENTATION, true );
            }
            
            return this.documentation;
        }
    }

    /**
     * Lazily builds the hints list; the getHint overloads below work on this element and rely on
     * it to reach the hints.
     */
    public ModelElementList<ISapphireHint> getHints()
    {
        synchronized( root() )
        {
            if( this.hints == null )
            {
                refresh( PROP_HINTS, true );
            }
            
            return this.hints;
        }
    }

    /**
     * Returns the id Value, built on first access from the stored text.
     */
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }
    
    /**
     * id has no typed overload, so this is the only setter; "" clears the id, and text that
     * normalizes to the current id causes no write.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
    
            // Refreshes first so the comparison sees the resource's current id rather than a stale
            // or null field.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Returns the indent Value, creating it from the stored text on first access.
     */
    public Value<Boolean> getIndent()
    {
        synchronized( root() )
        {
            if( this.indent == null )
            {
                refresh( PROP_INDENT, true );
            }
            
            return this.indent;
        }
    }

    /**
     * Follows the common setter pipeline; only a change in normalized text reaches the binding.
     */
    public void setIndent( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_INDENT.decodeKeywords( value );
            value = service( PROP_INDENT, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_INDENT, true );
            
            // The refresh above guarantees this.indent is non-null here.
            if( ! equal( this.indent.getText( false ), value ) )
            {
                resource().binding( PROP_INDENT ).write( value );
                refresh( PROP_INDENT, false );
            }
        }
    }
    
    /**
     * Encodes the Boolean to text; null means clear, and it also goes through the "" check
     * harmlessly.
     */
    public void setIndent( final Boolean value )
    {
        setIndent( ( value != null ? service( PROP_INDENT, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the label Value, whose typed content is a Function built from the stored text.
     */
    public Value<Function> getLabel()
    {
        synchronized( root() )
        {
            if( this.label == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.label;
        }
    }

    /**
     * Stores label text as given, after the common cleanup; the text is not evaluated as an
     * expression here.
     */
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_LABEL.decodeKeywords( value );
            value = service( PROP_LABEL, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_LABEL, true );
            
            // The comparison is on text, so two different Function objects that serialize to the
            // same text count as unchanged.
            if( ! equal( this.label.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    /**
     * Encodes the Function to text with the serialization service before storing; null clears the
     * label.
     */
    public void setLabel( final Function value )
    {
        setLabel( ( value != null ? service( PROP_LABEL, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily builds the part listener definitions list and reuses it afterwards.
     */
    public ModelElementList<ISapphirePartListenerDef> getListeners()
    {
        synchronized( root() )
        {
            if( this.listeners == null )
            {
                refresh( PROP_LISTENERS, true );
            }
            
            return this.listeners;
        }
    }

    /**
     * Returns the bottom margin Value, built from stored text on first access.
     */
    public Value<Integer> getMarginBottom()
    {
        synchronized( root() )
        {
            if( this.marginBottom == null )
            {
                refresh( PROP_MARGIN_BOTTOM, true );
            }
            
            return this.marginBottom;
        }
    }

    /**
     * Example: setMarginBottom("") becomes null; if the stored text is also null the method ends
     * without writing, otherwise the binding is cleared and listeners are notified by the second
     * refresh.
     */
    public void setMarginBottom( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MARGIN_BOTTOM.decodeKeywords( value );
            value = service( PROP_MARGIN_BOTTOM, ValueNormalizationService.class ).normalize( value );
    
            // Ensures the field exists before getText is called on it.
            refresh( PROP_MARGIN_BOTTOM, true );
            
            if( ! equal( this.marginBottom.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_BOTTOM ).write( value );
                refresh( PROP_MARGIN_BOTTOM, false );
            }
        }
    }
    
    /**
     * Encodes the Integer to text before storing; for instance 8 becomes its serialized text form
     * and is then compared with the current text.
     */
    public void setMarginBottom( final Integer value )
    {
        setMarginBottom( ( value != null ? service( PROP_MARGIN_BOTTOM, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Returns the margin height Value, creating it lazily.
     */
    public Value<Integer> getMarginHeight()
    {
        synchronized( root() )
        {
            if( this.marginHeight == null )
            {
                refresh( PROP_MARGIN_HEIGHT, true );
            }
            
            return this.marginHeight;
        }
    }

    /**
     * Same common pipeline; a write happens only when the normalized text differs from what is
     * stored.
     */
    public void setMarginHeight( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MARGIN_HEIGHT.decodeKeywords( value );
            value = service( PROP_MARGIN_HEIGHT, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_MARGIN_HEIGHT, true );
            
            // A different text after normalization is the only case that writes and refreshes
            // again.
            if( ! equal( this.marginHeight.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_HEIGHT ).write( value );
                refresh( PROP_MARGIN_HEIGHT, false );
            }
        }
    }
    
    /**
     * Integer overload; null clears the margin height.
     */
    public void setMarginHeight( final Integer value )
    {
        setMarginHeight( ( value != null ? service( PROP_MARGIN_HEIGHT, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Returns the left margin Value, creating it lazily.
     */
    public Value<Integer> getMarginLeft()
    {
        synchronized( root() )
        {
            if( this.marginLeft == null )
            {
                refresh( PROP_MARGIN_LEFT, true );
            }
            
            return this.marginLeft;
        }
    }

    /**
     * Common setter pipeline for the left margin; equal text is a no-op.
     */
    public void setMarginLeft( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MARGIN_LEFT.decodeKeywords( value );
            value = service( PROP_MARGIN_LEFT, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_MARGIN_LEFT, true );
            
            // When the values match, no binding write happens and no notification is sent.
            if( ! equal( this.marginLeft.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_LEFT ).write( value );
                refresh( PROP_MARGIN_LEFT, false );
            }
        }
    }
    
    /**
     * Serializes the Integer and forwards it; null is forwarded as null.
     */
    public void setMarginLeft( final Integer value )
    {
        setMarginLeft( ( value != null ? service( PROP_MARGIN_LEFT, ValueSerializationService.class ).encode( value ) : null ) );
    }
    
    /**
     * Returns the right margin Value, creating it lazily.
     */
    public Value<Integer> getMarginRight()
    {
        synchronized( root() )
        {
            if( this.marginRight == null )
            {
                refresh( PROP_MARGIN_RIGHT, true );
            }
            
            return this.marginRight;
        }
    }

    /**
     * Common setter pipeline for the right margin.
     */
    public void setMarginRight( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MARGIN_RIGHT.decodeKeywords( value );
            value = service( PROP_MARGIN_RIGHT, ValueNormalizationService.class ).normalize( value );
    
            // Refreshing before comparing guards against a null field and picks up changes made
            // directly in the resource.
            refresh( PROP_MARGIN_RIGHT, true );
            
            if( ! equal( this.marginRight.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_RIGHT ).write( value );
                refresh( PROP_MARGIN_RIGHT, false );
            }
        }
    }
    
    /**
     * Integer overload that forwards serialized text to the String setter.
     */
    public void setMarginRight( final Integer value )
    {
        setMarginRight( ( value != null ? service( PROP_MARGIN_RIGHT, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the top margin Value, creating it lazily.
     */
    public Value<Integer> getMarginTop()
    {
        synchronized( root() )
        {
            if( this.marginTop == null )
            {
                refresh( PROP_MARGIN_TOP, true );
            }
            
            return this.marginTop;
        }
    }

    /**
     * Common setter pipeline for the top margin.
     */
    public void setMarginTop( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MARGIN_TOP.decodeKeywords( value );
            value = service( PROP_MARGIN_TOP, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_MARGIN_TOP, true );
            
            if( ! equal( this.marginTop.getText( false ), value ) )
            {
                // After this write, the refresh with false rebuilds the Value and fires the change
                // event.
                resource().binding( PROP_MARGIN_TOP ).write( value );
                refresh( PROP_MARGIN_TOP, false );
            }
        }
    }

    /**
     * Integer overload; null clears the top margin.
     */
    public void setMarginTop( final Integer value )
    {
        setMarginTop( ( value != null ? service( PROP_MARGIN_TOP, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the margin width Value, creating it lazily.
     */
    public Value<Integer> getMarginWidth()
    {
        synchronized( root() )
        {
            if( this.marginWidth == null )
            {
                refresh( PROP_MARGIN_WIDTH, true );
            }
            
            return this.marginWidth;
        }
    }

    /**
     * Common setter pipeline for the margin width.
     */
    public void setMarginWidth( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MARGIN_WIDTH.decodeKeywords( value );
            value = service( PROP_MARGIN_WIDTH, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_MARGIN_WIDTH, true );
            
            // Only a real text difference causes a write.
            if( ! equal( this.marginWidth.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_WIDTH ).write( value );
                refresh( PROP_MARGIN_WIDTH, false );
            }
        }
    }
    
    /**
     * Integer overload forwarding serialized text.
     */
    public void setMarginWidth( final Integer value )
    {
        setMarginWidth( ( value != null ? service( PROP_MARGIN_WIDTH, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the horizontal scroll flag, creating its Value lazily.
     */
    public Value<Boolean> getScrollHorizontally()
    {
        synchronized( root() )
        {
            if( this.scrollHorizontally == null )
            {
                refresh( PROP_SCROLL_HORIZONTALLY, true );
            }
            
            return this.scrollHorizontally;
        }
    }

    /**
     * Common setter pipeline for the horizontal scroll flag.
     */
    public void setScrollHorizontally( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SCROLL_HORIZONTALLY.decodeKeywords( value );
            value = service( PROP_SCROLL_HORIZONTALLY, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_SCROLL_HORIZONTALLY, true );
            
            // Equal text means the binding is left untouched.
            if( ! equal( this.scrollHorizontally.getText( false ), value ) )
            {
                resource().binding( PROP_SCROLL_HORIZONTALLY ).write( value );
                refresh( PROP_SCROLL_HORIZONTALLY, false );
            }
        }
    }
    
    /**
     * Boolean overload; null clears the flag.
     */
    public void setScrollHorizontally( final Boolean value )
    {
        setScrollHorizontally( ( value != null ? service( PROP_SCROLL_HORIZONTALLY, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the vertical scroll flag, creating its Value lazily.
     */
    public Value<Boolean> getScrollVertically()
    {
        synchronized( root() )
        {
            if( this.scrollVertically == null )
            {
                refresh( PROP_SCROLL_VERTICALLY, true );
            }
            
            return this.scrollVertically;
        }
    }

    /**
     * Common setter pipeline for the vertical scroll flag.
     */
    public void setScrollVertically( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SCROLL_VERTICALLY.decodeKeywords( value );
            value = service( PROP_SCROLL_VERTICALLY, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_SCROLL_VERTICALLY, true );
            
            // Equal text means no write and no event.
            if( ! equal( this.scrollVertically.getText( false ), value ) )
            {
                resource().binding( PROP_SCROLL_VERTICALLY ).write( value );
                refresh( PROP_SCROLL_VERTICALLY, false );
            }
        }
    }
    
    /**
     * Boolean overload forwarding serialized text.
     */
    public void setScrollVertically( final Boolean value )
    {
        setScrollVertically( ( value != null ? service( PROP_SCROLL_VERTICALLY, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the condition class reference, creating it lazily from the stored type name text.
     */
    public ReferenceValue<JavaTypeName,JavaType> getVisibleWhenConditionClass()
    {
        synchronized( root() )
        {
            if( this.visibleWhenConditionClass == null )
            {
                refresh( PROP_VISIBLE_WHEN_CONDITION_CLASS, true );
            }
            
            return this.visibleWhenConditionClass;
        }
    }

    /**
     * Stores the condition class as text; only the name is written, and the binding is touched
     * only when the normalized text changes.
     */
    public void setVisibleWhenConditionClass( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_VISIBLE_WHEN_CONDITION_CLASS.decodeKeywords( value );
            value = service( PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueNormalizationService.class ).normalize( value );
    
            // Refresh rebuilds the ReferenceValue from the resource so the comparison uses current
            // text.
            refresh( PROP_VISIBLE_WHEN_CONDITION_CLASS, true );
            
            if( ! equal( this.visibleWhenConditionClass.getText( false ), value ) )
            {
                resource().binding( PROP_VISIBLE_WHEN_CONDITION_CLASS ).write( value );
                refresh( PROP_VISIBLE_WHEN_CONDITION_CLASS, false );
            }
        }
    }
    
    /**
     * Encodes a JavaTypeName to text with the serialization service; null clears the reference.
     */
    public void setVisibleWhenConditionClass( final JavaTypeName value )
    {
        setVisibleWhenConditionClass( ( value != null ? service( PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the condition parameter Value, creating it lazily.
     */
    public Value<String> getVisibleWhenConditionParameter()
    {
        synchronized( root() )
        {
            if( this.visibleWhenConditionParameter == null )
            {
                refresh( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, true );
            }
            
            return this.visibleWhenConditionParameter;
        }
    }

    /**
     * String-only setter for the condition parameter; "" clears it, and an unchanged normalized
     * value writes nothing.
     */
    public void setVisibleWhenConditionParameter( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_VISIBLE_WHEN_CONDITION_PARAMETER.decodeKeywords( value );
            value = service( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, ValueNormalizationService.class ).normalize( value );
    
            refresh( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, true );
            
            // The final setter follows the same compare-then-write rule as all the others.
            if( ! equal( this.visibleWhenConditionParameter.getText( false ), value ) )
            {
                resource().binding( PROP_VISIBLE_WHEN_CONDITION_PARAMETER ).write( value );
                refresh( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, false );
            }
        }
    }

    /**
     * Delegates hint lookup to SapphirePartDefMethods, holding the root lock so the hints list
     * cannot change during the lookup.
     */
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    /**
     * Variant with a String fallback passed through to SapphirePartDefMethods; the lookup runs
     * under the same root lock.
     */
    public String getHint( final String name,
                           final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Boolean-typed variant with a fallback; the result comes from SapphirePartDefMethods under
     * the root lock.
     */
    public boolean getHint( final String name,
                            final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * int-typed variant with a fallback, delegated under the root lock like the others.
     */
    public int getHint( final String name,
                        final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Central refresh for every property of this element. With createIfNecessary false it only
     * updates fields that already exist; with true it also creates missing ones. A newly created
     * field never triggers a notification here; an existing one notifies when its content or
     * enablement changed.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean createIfNecessary )
    {
        // Uses the same root lock as the getters and setters, which call into this method while
        // already holding it.
        synchronized( root() )
        {
            // Refines the incoming property for this element, so the identity checks below compare
            // against the refined constant; a property that matches no branch is ignored.
            property = property.refine( this );
            
            // List branch: create-on-demand when null, otherwise refresh in place.
            if( property == PROP_ACTIONS )
            {
                // A missing list with createIfNecessary false is left null, so a refresh of a
                // never-read property does no work.
                if( this.actions == null )
                {
                    if( createIfNecessary )
                    {
                        // The list is created for this element and property, then bound to the
                        // resource's list binding before anyone can see it.
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        
                        // Enablement is computed on creation, but its result is not used to notify
                        // because no listener could have seen an earlier state.
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list so its result is ready for the
                    // notify decision below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    // The list's own refresh reports whether it already sent a change
                    // notification.
                    final boolean notified = this.actions.refresh();

                    // Notifies here only when the list stayed silent but enablement changed, so a
                    // single refresh never sends two events for the same property.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                if( this.actionHandlers == null )
                {
                    if( createIfNecessary )
                    {
                        this.actionHandlers = new ModelElementList<ISapphireActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    final boolean notified = this.actionHandlers.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                if( this.actionHandlerFactories == null )
                {
                    if( createIfNecessary )
                    {
                        this.actionHandlerFactories = new ModelElementList<ISapphireActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );
                        
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    final boolean notified = this.actionHandlerFactories.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                if( this.actionHandlerFilters == null )
                {
                    if( createIfNecessary )
                    {
                        this.actionHandlerFilters = new ModelElementList<ISapphireActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    final boolean notified = this.actionHandlerFilters.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_COLLAPSED_INITIALLY )
            {
                // Value branch: runs when the field exists or creation is requested; otherwise the
                // property stays unread.
                if( this.collapsedInitially != null || createIfNecessary )
                {
                    // Keeps the previous instance so it can be reused if nothing changed.
                    final Value<Boolean> oldValue = this.collapsedInitially;

                    final Resource res = resource();
                    // Reads the raw stored text from the property's binding; null means nothing is
                    // stored.
                    final String val = res.binding( PROP_COLLAPSED_INITIALLY ).read();
                    // Builds a fresh Value from the stored text after keyword encoding and
                    // normalization, the reverse of the decode step used by the setter.
                    this.collapsedInitially = new Value<Boolean>( this, PROP_COLLAPSED_INITIALLY, service( PROP_COLLAPSED_INITIALLY, ValueNormalizationService.class ).normalize( PROP_COLLAPSED_INITIALLY.encodeKeywords( val ) ) );
                    // init runs before enablement and comparison so the new Value is complete when
                    // it is compared with the old one.
                    this.collapsedInitially.init();
                    
                    // Enablement is refreshed on every pass, even when the text is unchanged.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_COLLAPSED_INITIALLY );
                    
                    // A null old value means this call created the field, so no listener is
                    // notified.
                    if( oldValue != null )
                    {
                        // If the new Value equals the old one, the old instance is restored and
                        // the new one is dropped.
                        if( this.collapsedInitially.equals( oldValue ) )
                        {
                            // Restoring the old instance keeps identity stable, which the check
                            // below uses to tell that nothing changed.
                            this.collapsedInitially = oldValue;
                        }
                        
                        // Notifies when the instance was replaced or enablement changed. For
                        // example, stored text going from "true" to "false" keeps the new instance
                        // and notifies; unchanged text with changed enablement keeps the old
                        // instance and still notifies.
                        if( this.collapsedInitially != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_COLLAPSED_INITIALLY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_COLLAPSIBLE )
            {
                // Same value-refresh rules as collapsedInitially: created on demand, replaced only
                // on change, notified only when an old value existed.
                if( this.collapsible != null || createIfNecessary )
                {
                    final Value<Boolean> oldValue = this.collapsible;

                    final Resource res = resource();
                    final String val = res.binding( PROP_COLLAPSIBLE ).read();
                    // Built from binding text through encodeKeywords and normalization, exactly as
                    // the setter's compare step expects.
                    this.collapsible = new Value<Boolean>( this, PROP_COLLAPSIBLE, service( PROP_COLLAPSIBLE, ValueNormalizationService.class ).normalize( PROP_COLLAPSIBLE.encodeKeywords( val ) ) );
                    this.collapsible.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_COLLAPSIBLE );
                    
                    if( oldValue != null )
                    {
                        // Equal content restores the old instance so identity signals no change.
                        if( this.collapsible.equals( oldValue ) )
                        {
                            this.collapsible = oldValue;
                        }
                        
                        // Notifies on a changed instance or changed enablement only.
                        if( this.collapsible != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_COLLAPSIBLE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONTENT )
            {
                // Content list: created and bound on demand, refreshed in place afterwards.
                if( this.content == null )
                {
                    if( createIfNecessary )
                    {
                        this.content = new ModelElementList<IFormPartDef>( this, PROP_CONTENT );
                        
                        final ListBindingImpl binding = resource().binding( PROP_CONTENT );
                        this.content.init( binding );
                        
                        refreshPropertyEnablement( PROP_CONTENT );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT );
                    // If the list already notified, the enablement change is covered by that
                    // event.
                    final boolean notified = this.content.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CONTENT, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                // Documentation handle: created without a binding argument and initialized; later
                // passes refresh it in place.
                if( this.documentation == null )
                {
                    if( createIfNecessary )
                    {
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        // init runs before the enablement refresh so the handle is ready before
                        // anything reads it.
                        this.documentation.init();
                        
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    // The handle's refresh reports whether it notified, which decides whether the
                    // notification below is still needed.
                    final boolean notified = this.documentation.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Hints list follows the same create-then-refresh rules as the other lists.
                if( this.hints == null )
                {
                    if( createIfNecessary )
                    {
                        this.hints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.hints.init( binding );
                        
                        refreshPropertyEnablement( PROP_HINTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    // An in-place list refresh keeps the same hints instance that the getHint
                    // methods reach.
                    final boolean notified = this.hints.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // id refresh: re-reads the stored text, replaces the Value only on change, and
                // notifies only when an old Value existed.
                if( this.id != null || createIfNecessary )
                {
                    final Value<String> oldValue = this.id;

                    final Resource res = resource();
                    final String val = res.binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        // Equal ids keep the old instance, so identity stays stable for callers.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INDENT )
            {
                // indent refresh follows the same rules as the other Value properties.
                if( this.indent != null || createIfNecessary )
                {
                    final Value<Boolean> oldValue = this.indent;

                    final Resource res = resource();
                    final String val = res.binding( PROP_INDENT ).read();
                    this.indent = new Value<Boolean>( this, PROP_INDENT, service( PROP_INDENT, ValueNormalizationService.class ).normalize( PROP_INDENT.encodeKeywords( val ) ) );
                    this.indent.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INDENT );
                    
                    if( oldValue != null )
                    {
                        if( this.indent.equals( oldValue ) )
                        {
                            this.indent = oldValue;
                        }
                        
                        if( this.indent != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_INDENT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // label refresh builds a Value typed as Function from the stored text; equality
                // decides whether the old instance is kept.
                if( this.label != null || createIfNecessary )
                {
                    final Value<Function> oldValue = this.label;

                    final Resource res = resource();
                    final String val = res.binding( PROP_LABEL ).read();
                    this.label = new Value<Function>( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.label.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue != null )
                    {
                        if( this.label.equals( oldValue ) )
                        {
                            this.label = oldValue;
                        }
                        
                        // Notification depends only on instance replacement or enablement, not on
                        // evaluating the expression.
                        if( this.label != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // Listeners list follows the same create-then-refresh rules as the other lists.
                if( this.listeners == null )
                {
                    if( createIfNecessary )
                    {
                        this.listeners = new ModelElementList<ISapphirePartListenerDef>( this, PROP_LISTENERS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.listeners.init( binding );
                        
                        refreshPropertyEnablement( PROP_LISTENERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    final boolean notified = this.listeners.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_MARGIN_BOTTOM )
            {
                // Bottom margin refresh; unchanged text keeps the previous Value instance.
                if( this.marginBottom != null || createIfNecessary )
                {
                    final Value<Integer> oldValue = this.marginBottom;

                    final Resource res = resource();
                    final String val = res.binding( PROP_MARGIN_BOTTOM ).read();
                    this.marginBottom = new Value<Integer>( this, PROP_MARGIN_BOTTOM, service( PROP_MARGIN_BOTTOM, ValueNormalizationService.class ).normalize( PROP_MARGIN_BOTTOM.encodeKeywords( val ) ) );
                    this.marginBottom.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_BOTTOM );
                    
                    if( oldValue != null )
                    {
                        if( this.marginBottom.equals( oldValue ) )
                        {
                            this.marginBottom = oldValue;
                        }
                        
                        if( this.marginBottom != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_BOTTOM, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_HEIGHT )
            {
                // Margin height refresh; created only on request, then replaced only when the
                // content differs.
                if( this.marginHeight != null || createIfNecessary )
                {
                    final Value<Integer> oldValue = this.marginHeight;

                    final Resource res = resource();
                    final String val = res.binding( PROP_MARGIN_HEIGHT ).read();
                    this.marginHeight = new Value<Integer>( this, PROP_MARGIN_HEIGHT, service( PROP_MARGIN_HEIGHT, ValueNormalizationService.class ).normalize( PROP_MARGIN_HEIGHT.encodeKeywords( val ) ) );
                    this.marginHeight.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_HEIGHT );
                    
                    if( oldValue != null )
                    {
                        if( this.marginHeight.equals( oldValue ) )
                        {
                            this.marginHeight = oldValue;
                        }
                        
                        if( this.marginHeight != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_HEIGHT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_LEFT )
            {
                // Left margin refresh with the same keep-or-replace and notify rules.
                if( this.marginLeft != null || createIfNecessary )
                {
                    final Value<Integer> oldValue = this.marginLeft;

                    final Resource res = resource();
                    final String val = res.binding( PROP_MARGIN_LEFT ).read();
                    this.marginLeft = new Value<Integer>( this, PROP_MARGIN_LEFT, service( PROP_MARGIN_LEFT, ValueNormalizationService.class ).normalize( PROP_MARGIN_LEFT.encodeKeywords( val ) ) );
                    this.marginLeft.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_LEFT );
                    
                    if( oldValue != null )
                    {
                        if( this.marginLeft.equals( oldValue ) )
                        {
                            this.marginLeft = oldValue;
                        }
                        
                        if( this.marginLeft != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_LEFT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_RIGHT )
            {
                // Right margin refresh with the same keep-or-replace and notify rules.
                if( this.marginRight != null || createIfNecessary )
                {
                    final Value<Integer> oldValue = this.marginRight;

                    final Resource res = resource();
                    final String val = res.binding( PROP_MARGIN_RIGHT ).read();
                    this.marginRight = new Value<Integer>( this, PROP_MARGIN_RIGHT, service( PROP_MARGIN_RIGHT, ValueNormalizationService.class ).normalize( PROP_MARGIN_RIGHT.encodeKeywords( val ) ) );
                    this.marginRight.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_RIGHT );
                    
                    if( oldValue != null )
                    {
                        if( this.marginRight.equals( oldValue ) )
                        {
                            this.marginRight = oldValue;
                        }
                        
                        if( this.marginRight != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_RIGHT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_TOP )
            {
                // Top margin refresh with the same keep-or-replace and notify rules.
                if( this.marginTop != null || createIfNecessary )
                {
                    final Value<Integer> oldValue = this.marginTop;

                    final Resource res = resource();
                    final String val = res.binding( PROP_MARGIN_TOP ).read();
                    this.marginTop = new Value<Integer>( this, PROP_MARGIN_TOP, service( PROP_MARGIN_TOP, ValueNormalizationService.class ).normalize( PROP_MARGIN_TOP.encodeKeywords( val ) ) );
                    this.marginTop.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_TOP );
                    
                    if( oldValue != null )
                    {
                        if( this.marginTop.equals( oldValue ) )
                        {
                            this.marginTop = oldValue;
                        }
                        
                        if( this.marginTop != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_TOP, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_WIDTH )
            {
                // Margin width refresh with the same keep-or-replace and notify rules.
                if( this.marginWidth != null || createIfNecessary )
                {
                    final Value<Integer> oldValue = this.marginWidth;

                    final Resource res = resource();
                    final String val = res.binding( PROP_MARGIN_WIDTH ).read();
                    this.marginWidth = new Value<Integer>( this, PROP_MARGIN_WIDTH, service( PROP_MARGIN_WIDTH, ValueNormalizationService.class ).normalize( PROP_MARGIN_WIDTH.encodeKeywords( val ) ) );
                    this.marginWidth.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_WIDTH );
                    
                    if( oldValue != null )
                    {
                        if( this.marginWidth.equals( oldValue ) )
                        {
                            this.marginWidth = oldValue;
                        }
                        
                        if( this.marginWidth != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_WIDTH, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SCROLL_HORIZONTALLY )
            {
                // Horizontal scroll refresh; a first-time creation sends no notification.
                if( this.scrollHorizontally != null || createIfNecessary )
                {
                    final Value<Boolean> oldValue = this.scrollHorizontally;

                    final Resource res = resource();
                    final String val = res.binding( PROP_SCROLL_HORIZONTALLY ).read();
                    this.scrollHorizontally = new Value<Boolean>( this, PROP_SCROLL_HORIZONTALLY, service( PROP_SCROLL_HORIZONTALLY, ValueNormalizationService.class ).normalize( PROP_SCROLL_HORIZONTALLY.encodeKeywords( val ) ) );
                    this.scrollHorizontally.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCROLL_HORIZONTALLY );
                    
                    if( oldValue != null )
                    {
                        if( this.scrollHorizontally.equals( oldValue ) )
                        {
                            this.scrollHorizontally = oldValue;
                        }
                        
                        if( this.scrollHorizontally != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SCROLL_HORIZONTALLY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SCROLL_VERTICALLY )
            {
                // Vertical scroll refresh; a first-time creation sends no notification.
                if( this.scrollVertically != null || createIfNecessary )
                {
                    final Value<Boolean> oldValue = this.scrollVertically;

                    final Resource res = resource();
                    final String val = res.binding( PROP_SCROLL_VERTICALLY ).read();
                    this.scrollVertically = new Value<Boolean>( this, PROP_SCROLL_VERTICALLY, service( PROP_SCROLL_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCROLL_VERTICALLY.encodeKeywords( val ) ) );
                    this.scrollVertically.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCROLL_VERTICALLY );
                    
                    if( oldValue != null )
                    {
                        if( this.scrollVertically.equals( oldValue ) )
                        {
                            this.scrollVertically = oldValue;
                        }
                        
                        if( this.scrollVertically != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SCROLL_VERTICALLY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VISIBLE_WHEN_CONDITION_CLASS )
            {
                // Condition class refresh builds a ReferenceValue instead of a plain Value, but
                // otherwise uses the same read, normalize, compare and notify steps.
                if( this.visibleWhenConditionClass != null || createIfNecessary )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.visibleWhenConditionClass;

                    final Resource res = resource();
                    final String val = res.binding( PROP_VISIBLE_WHEN_CONDITION_CLASS ).read();
                    this.visibleWhenConditionClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_VISIBLE_WHEN_CONDITION_CLASS, service( PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueNormalizationService.class ).normalize( PROP_VISIBLE_WHEN_CONDITION_CLASS.encodeKeywords( val ) ) );
                    this.visibleWhenConditionClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE_WHEN_CONDITION_CLASS );
                    
                    if( oldValue != null )
                    {
                        if( this.visibleWhenConditionClass.equals( oldValue ) )
                        {
                            this.visibleWhenConditionClass = oldValue;
                        }
                        
                        if( this.visibleWhenConditionClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VISIBLE_WHEN_CONDITION_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VISIBLE_WHEN_CONDITION_PARAMETER )
            {
                // Last branch, the condition parameter; a property matching none of the branches
                // falls through and nothing happens.
                if( this.visibleWhenConditionParameter != null || createIfNecessary )
                {
                    final Value<String> oldValue = this.visibleWhenConditionParameter;

                    final Resource res = resource();
                    final String val = res.binding( PROP_VISIBLE_WHEN_CONDITION_PARAMETER ).read();
                    this.visibleWhenConditionParameter = new Value<String>( this, PROP_VISIBLE_WHEN_CONDITION_PARAMETER, service( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, ValueNormalizationService.class ).normalize( PROP_VISIBLE_WHEN_CONDITION_PARAMETER.encodeKeywords( val ) ) );
                    this.visibleWhenConditionParameter.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE_WHEN_CONDITION_PARAMETER );
                    
                    if( oldValue != null )
                    {
                        if( this.visibleWhenConditionParameter.equals( oldValue ) )
                        {
                            this.visibleWhenConditionParameter = oldValue;
                        }
                        
                        if( this.visibleWhenConditionParameter != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read by property: returns the same object the typed getter would, creating it on
     * demand, and hands unknown properties to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refining first makes the identity checks match the constants the getters use.
        property = property.refine( this );
        
        if( property == PROP_ACTIONS )
        {
            return getActions();
        }
        else if( property == PROP_ACTION_HANDLERS )
        {
            return getActionHandlers();
        }
        else if( property == PROP_ACTION_HANDLER_FACTORIES )
        {
            return getActionHandlerFactories();
        }
        else if( property == PROP_ACTION_HANDLER_FILTERS )
        {
            return getActionHandlerFilters();
        }
        else if( property == PROP_COLLAPSED_INITIALLY )
        {
            return getCollapsedInitially();
        }
        else if( property == PROP_COLLAPSIBLE )
        {
            return getCollapsible();
        }
        else if( property == PROP_CONTENT )
        {
            return getContent();
        }
        else if( property == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        else if( property == PROP_HINTS )
        {
            return getHints();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_INDENT )
        {
            return getIndent();
        }
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( property == PROP_MARGIN_BOTTOM )
        {
            return getMarginBottom();
        }
        else if( property == PROP_MARGIN_HEIGHT )
        {
            return getMarginHeight();
        }
        else if( property == PROP_MARGIN_LEFT )
        {
            return getMarginLeft();
        }
        else if( property == PROP_MARGIN_RIGHT )
        {
            return getMarginRight();
        }
        else if( property == PROP_MARGIN_TOP )
        {
            return getMarginTop();
        }
        else if( property == PROP_MARGIN_WIDTH )
        {
            return getMarginWidth();
        }
        else if( property == PROP_SCROLL_HORIZONTALLY )
        {
            return getScrollHorizontally();
        }
        else if( property == PROP_SCROLL_VERTICALLY )
        {
            return getScrollVertically();
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_CLASS )
        {
            return getVisibleWhenConditionClass();
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_PARAMETER )
        {
            return getVisibleWhenConditionParameter();
        }
        else
        {
            // Properties not declared here are left to ModelElement's own handling.
            return super.read( property );
        }
    }

    /**
     * Generic write for value properties. A String value goes to the text setter; any other value,
     * including null, is cast to the property's typed form and goes to the typed setter, which
     * encodes it back to text. A value of another type fails at the cast with ClassCastException.
     */
    @Override
    public void write( ValueProperty property, 
                       Object value )
    {
        // Refined the same way as in read so the comparisons below match.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_COLLAPSED_INITIALLY )
        {
            // null is not an instance of String, so a null value goes to the typed setter, which
            // passes null on and clears the property.
            if( ! ( value instanceof String ) )
            {
                setCollapsedInitially( (Boolean) value );
            }
            else
            {
                setCollapsedInitially( (String) value );
            }
        }
        else if( property == PROP_COLLAPSIBLE )
        {
            if( ! ( value instanceof String ) )
            {
                setCollapsible( (Boolean) value );
            }
            else
            {
                setCollapsible( (String) value );
            }
        }
        else if( property == PROP_ID )
        {
            // id has only a String setter, so any non-null value here must be a String or the cast
            // fails.
            setId( (String) value );
        }
        else if( property == PROP_INDENT )
        {
            if( ! ( value instanceof String ) )
            {
                setIndent( (Boolean) value );
            }
            else
            {
                setIndent( (String) value );
            }
        }
        else if( property == PROP_LABEL )
        {
            // Non-String values are cast to Function and serialized; String values are stored as
            // raw label text.
            if( ! ( value instanceof String ) )
            {
                setLabel( (Function) value );
            }
            else
            {
                setLabel( (String) value );
            }
        }
        else if( property == PROP_MARGIN_BOTTOM )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginBottom( (Integer) value );
            }
            else
            {
                setMarginBottom( (String) value );
            }
        }
        else if( property == PROP_MARGIN_HEIGHT )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginHeight( (Integer) value );
            }
            else
            {
                setMarginHeight( (String) value );
            }
        }
        else if( property == PROP_MARGIN_LEFT )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginLeft( (Integer) value );
            }
            else
            {
                setMarginLeft( (String) value );
            }
        }
        else if( property == PROP_MARGIN_RIGHT )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginRight( (Integer) value );
            }
            else
            {
                setMarginRight( (String) value );
            }
        }
        else if( property == PROP_MARGIN_TOP )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginTop( (Integer) value );
            }
            else
            {
                setMarginTop( (String) value );
            }
        }
        else if( property == PROP_MARGIN_WIDTH )
        {
            if( ! ( value instanceof String ) )
            {
                setMarginWidth( (Integer) value );
            }
            else
            {
                setMarginWidth( (String) value );
            }
        }
        else if( property == PROP_SCROLL_HORIZONTALLY )
        {
            if( ! ( value instanceof String ) )
            {
                setScrollHorizontally( (Boolean) value );
            }
            else
            {
                setScrollHorizontally( (String) value );
            }
        }
        else if( property == PROP_SCROLL_VERTICALLY )
        {
            if( ! ( value instanceof String ) )
            {
                setScrollVertically( (Boolean) value );
            }
            else
            {
                setScrollVertically( (String) value );
            }
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_CLASS )
        {
            if( ! ( value instanceof String ) )
            {
                // Non-String values are cast to JavaTypeName and encoded; a String is taken as the
                // type name text.
                setVisibleWhenConditionClass( (JavaTypeName) value );
            }
            else
            {
                setVisibleWhenConditionClass( (String) value );
            }
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_PARAMETER )
        {
            // String-only property; the value is cast directly to String.
            setVisibleWhenConditionParameter( (String) value );
        }
        else
        {
            // Any other value property is written by the superclass.
            super.write( property, value );
        }
    }

}
