/*
 * Holds a dialog definition as a model element whose properties are loaded lazily from a Resource
 * and kept in step with it. Every getter takes the monitor of the model's root, asks refresh to
 * build its backing field on first use, and then returns the cached list, handle or Value.
 * refreshProperty is the one place that builds or rebuilds those fields from the resource bindings
 * and decides whether property change listeners hear about it. String setters clean, decode and
 * normalize the text, write it through the property's binding only when it differs from the
 * current text, and then refresh so listeners see the change. Typed setters encode to text first,
 * and read and write route generic property access to these members.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.IFormPartDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDialogDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;

/**
 * All state sits in the lazily filled fields below, and every getter, string setter, hint lookup
 * and refresh locks root(), so all elements of one model tree share a single monitor.
 */
public final class SapphireDialogDef

    extends ModelElement
    
    implements ISapphireDialogDef
    
{
    /**
     * List-valued properties stay null until first requested, and null means not yet loaded.
     * refreshProperty creates a list only when called with force, so a non-forced refresh that
     * arrives before any getter call leaves the field null.
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    /**
     * The dialog's form part definitions follow the same lazy rule as the other lists and are
     * bound to the resource the same way.
     */
    private ModelElementList<IFormPartDef> content;
    /**
     * A single child handle rather than a list; refreshProperty initialises it with no list
     * binding, unlike the list fields.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    /**
     * Simple values are replaced by a new Value object whenever refreshProperty rereads them,
     * unless the new one equals the old. A caller that holds an earlier Value across a real change
     * keeps the earlier object.
     */
    private Value<String> id;
    /**
     * Boolean and Integer values are still read from and compared as text; the typed setters
     * encode to text before anything is written.
     */
    private Value<Boolean> indent;
    private Value<String> initialFocus;
    private Value<String> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    /**
     * The six margin values each have a text setter and an Integer overload that encodes and then
     * delegates to it.
     */
    private Value<Integer> marginBottom;
    private Value<Integer> marginHeight;
    private Value<Integer> marginLeft;
    private Value<Integer> marginRight;
    private Value<Integer> marginTop;
    private Value<Integer> marginWidth;
    /**
     * The two scroll flags are Boolean values with the same text and typed setter pair as indent.
     */
    private Value<Boolean> scrollHorizontally;
    private Value<Boolean> scrollVertically;

    /**
     * Creates an element nested under parent, where parentProperty is the property of parent that
     * holds it. TYPE is this element's type, passed up to ModelElement.
     */
    public SapphireDialogDef( final IModelParticle parent,
                              final ModelProperty parentProperty,
                              final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates a top-level element with no parent and no parent property, bound directly to
     * resource.
     */
    public SapphireDialogDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the actions list and creates it on the first call. Holding the root lock makes the
     * null check and the creation one step, so two threads cannot each build a separate list.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
        synchronized( root() )
        {
            // The getter expects refresh with force true to fill the field. refreshProperty builds
            // and binds the list in exactly that case, which is why the field is returned right
            // after.
            if( this.actions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
    /**
     * Lazily built list of action handler definitions, created under the root lock on first access
     * like getActions.
     */
    public ModelElementList<ISapphireActionHandlerDef> getActionHandlers()
    {
        synchronized( root() )
        {
            if( this.actionHandlers == null )
            {
                // Forcing is required here: a non-forced refresh leaves a missing list missing,
                // and the getter would then return null.
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return this.actionHandlers;
        }
    }
    
    /**
     * Lazily built list of action handler factory definitions; repeated calls return the same list
     * object once it exists.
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
     * Lazily built list of action handler filter definitions. Later content changes come from
     * refreshProperty refreshing this same list in place, not from replacing it.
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
     * Returns the dialog's form part definitions, creating and binding the list on first access
     * under the root lock.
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
     * Returns the documentation handle. Unlike the lists, the handle is created through init()
     * without a list binding, but the first-access rule is the same.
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
     * Returns the hints list. The getHint methods below are given this element and run under the
     * same lock, so hint lookups and this getter do not interleave with a refresh of the list.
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
     * Returns the current id Value. The object can change after a write, because refreshProperty
     * replaces it when the stored text changes.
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
     * Sets the id from text. Empty text and null both clear it. The text is decoded and
     * normalized, compared with the current text, and written and announced only if it differs.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            // Empty text is treated as no value, so setId("") clears the property exactly as
            // setId(null) does.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keyword text is decoded to its stored form first. refreshProperty applies
            // encodeKeywords on the way back out, so the two steps mirror each other around the
            // binding.
            value = PROP_ID.decodeKeywords( value );

            // Uses the same normalization service that refreshProperty uses when reading, so the
            // comparison below sees both sides in the same form.
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forces the cached Value into existence because the next line dereferences this.id. A
            // setter called before any getter would otherwise find the field null.
            refresh( PROP_ID, true );
            
            // Skips the write when nothing changes. For example, if the current text is a and the
            // processed value is a, nothing is written and no listener is notified.
            if( ! equal( this.id.getText( false ), value ) )
            {
                // Writes through this property's binding, then refreshes without force. The field
                // already exists, so refreshProperty rereads it, sees a differing Value and
                // notifies listeners.
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Returns the indent flag as a Boolean Value built from the stored text.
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
     * Text form of the indent setter, and the path every indent write ends up on. The Boolean
     * overload and write both funnel into it.
     */
    public void setIndent( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Decoding before normalizing keeps the order that is the reverse of refreshProperty,
            // which encodes keywords and then normalizes.
            value = PROP_INDENT.decodeKeywords( value );

            value = service( PROP_INDENT, ValueNormalizationService.class ).normalize( value );
            
            // The refresh must come before the comparison: on a fresh element this.indent is still
            // null and getText would fail.
            refresh( PROP_INDENT, true );
            
            // The comparison is on text, not on parsed Booleans, so two spellings that normalize
            // to different text still count as a change and are written.
            if( ! equal( this.indent.getText( false ), value ) )
            {
                // After the write, the non-forced refresh rebuilds the Value from what the binding
                // now returns, which is what listeners and later getters see.
                resource().binding( PROP_INDENT ).write( value );
                refresh( PROP_INDENT, false );
            }
        }
    }
    
    /**
     * Encodes the Boolean with the property's serialization service and reuses the text path, so
     * both overloads share the emptiness, keyword, normalization and change checks. A null skips
     * encoding and clears the value. The encoding runs before the text setter takes the root lock.
     */
    public void setIndent( final Boolean value )
    {
        setIndent( value != null ? service( PROP_INDENT, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the initial focus Value. Its text is whatever the binding stores after keyword
     * encoding and normalization.
     */
    public Value<String> getInitialFocus()
    {
        synchronized( root() )
        {
            if( this.initialFocus == null )
            {
                refresh( PROP_INITIAL_FOCUS, true );
            }
            
            return this.initialFocus;
        }
    }
    
    /**
     * Text setter for initial focus. It has no typed overload, so write accepts only a String or
     * null for this property.
     */
    public void setInitialFocus( String value )
    {
        synchronized( root() )
        {
            // Maps empty to null so that a cleared field and an absent one look the same to the
            // change check below.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_INITIAL_FOCUS.decodeKeywords( value );

            value = service( PROP_INITIAL_FOCUS, ValueNormalizationService.class ).normalize( value );
            
            // Ensures this.initialFocus is loaded before it is compared; calling the setter on an
            // element whose getter was never used is therefore allowed.
            refresh( PROP_INITIAL_FOCUS, true );
            
            // Equal text means no write and no event. Setting the same focus twice in a row
            // touches the resource once.
            if( ! equal( this.initialFocus.getText( false ), value ) )
            {
                // Only a real change reaches the binding; the refresh that follows is what fires
                // the property change notification.
                resource().binding( PROP_INITIAL_FOCUS ).write( value );
                refresh( PROP_INITIAL_FOCUS, false );
            }
        }
    }
    
    /**
     * Returns the label Value, loading it on first call under the root lock.
     */
    public Value<String> getLabel()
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
     * Text setter for the label. The empty-to-null, decode, normalize, compare and write sequence
     * is shared with every other value setter here.
     */
    public void setLabel( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keyword decoding has to run before normalization so that the normalizer sees the
            // stored form, not the keyword spelling.
            value = PROP_LABEL.decodeKeywords( value );

            value = service( PROP_LABEL, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_LABEL, true );
            
            // For example, setLabel("") when the label is already unset gives null on both sides,
            // so nothing is written.
            if( ! equal( this.label.getText( false ), value ) )
            {
                // The write goes to the resource first; the cached Value is not touched until the
                // following refresh rebuilds it from the binding.
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    /**
     * Returns the part listener definitions list, created and bound to the resource on first
     * access.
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
     * Returns the bottom margin as an Integer Value parsed from the stored text.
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
     * Text setter for the bottom margin; the Integer overload and write with an Integer both end
     * here after encoding.
     */
    public void setMarginBottom( String value )
    {
        synchronized( root() )
        {
            // An empty margin string clears the stored margin instead of storing an empty value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MARGIN_BOTTOM.decodeKeywords( value );

            value = service( PROP_MARGIN_BOTTOM, ValueNormalizationService.class ).normalize( value );
            
            // Loads the current margin if needed, since the comparison below reads
            // this.marginBottom.
            refresh( PROP_MARGIN_BOTTOM, true );
            
            // Text comparison decides the write. For example, if the stored text is 5 and 5 is set
            // again, nothing happens.
            if( ! equal( this.marginBottom.getText( false ), value ) )
            {
                // Writes the new text and then refreshes without force, replacing the Value and
                // notifying listeners because it differs from the old one.
                resource().binding( PROP_MARGIN_BOTTOM ).write( value );
                refresh( PROP_MARGIN_BOTTOM, false );
            }
        }
    }
    
    /**
     * Encodes the Integer through the serialization service, so setMarginBottom(10) becomes the
     * encoded text of 10 and then takes the text path. A null clears the margin.
     */
    public void setMarginBottom( final Integer value )
    {
        setMarginBottom( value != null ? service( PROP_MARGIN_BOTTOM, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the margin height Value, creating it on first call.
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
     * Text setter for margin height with the same sequence as the other margins.
     */
    public void setMarginHeight( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Decoding keywords here matches the encodeKeywords call that refreshProperty makes
            // when reading the stored text back.
            value = PROP_MARGIN_HEIGHT.decodeKeywords( value );

            value = service( PROP_MARGIN_HEIGHT, ValueNormalizationService.class ).normalize( value );
            
            // Forced refresh first, so the comparison never sees a null field.
            refresh( PROP_MARGIN_HEIGHT, true );
            
            // No write and no event if the processed text equals what is stored.
            if( ! equal( this.marginHeight.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_HEIGHT ).write( value );
                refresh( PROP_MARGIN_HEIGHT, false );
            }
        }
    }
    
    /**
     * Integer overload; encoding happens outside the lock, and locking starts in the text setter.
     */
    public void setMarginHeight( final Integer value )
    {
        setMarginHeight( value != null ? service( PROP_MARGIN_HEIGHT, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the left margin Value, creating it on first call.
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
     * Text setter for the left margin.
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

            // Normalizes with the property's own service, the same one refreshProperty applies, so
            // stored and incoming text are compared in one form.
            value = service( PROP_MARGIN_LEFT, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_MARGIN_LEFT, true );
            
            // Compares the stored text with the processed text and writes only on a difference.
            if( ! equal( this.marginLeft.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_LEFT ).write( value );
                refresh( PROP_MARGIN_LEFT, false );
            }
        }
    }
    
    /**
     * Typed entry point; null is passed through as null, which the text setter treats as a clear.
     */
    public void setMarginLeft( final Integer value )
    {
        setMarginLeft( value != null ? service( PROP_MARGIN_LEFT, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the right margin Value, creating it on first call.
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
     * Text setter for the right margin.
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
            
            // Loads the current Value so the equality test below has something to compare against.
            refresh( PROP_MARGIN_RIGHT, true );
            
            // For example, setting 3 when 3 is stored is skipped, while setting 4 writes and
            // notifies.
            if( ! equal( this.marginRight.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_RIGHT ).write( value );
                refresh( PROP_MARGIN_RIGHT, false );
            }
        }
    }
    
    /**
     * Encodes and delegates, so this overload and the text one behave identically once text is
     * reached.
     */
    public void setMarginRight( final Integer value )
    {
        setMarginRight( value != null ? service( PROP_MARGIN_RIGHT, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the top margin Value, creating it on first call.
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
     * Text setter for the top margin.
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
            
            // The forced refresh before the comparison covers the case where nothing has read this
            // margin yet.
            refresh( PROP_MARGIN_TOP, true );
            
            // The write is skipped when the text is unchanged, which also suppresses the refresh
            // and any listener events.
            if( ! equal( this.marginTop.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_TOP ).write( value );
                refresh( PROP_MARGIN_TOP, false );
            }
        }
    }
    
    /**
     * For example, setMarginTop(Integer.valueOf(8)) encodes 8 to text and calls the text setter;
     * setMarginTop((Integer) null) clears it.
     */
    public void setMarginTop( final Integer value )
    {
        setMarginTop( value != null ? service( PROP_MARGIN_TOP, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the margin width Value, creating it on first call.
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
     * Text setter for margin width.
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
            
            // Ensures this.marginWidth is built before it is dereferenced below.
            refresh( PROP_MARGIN_WIDTH, true );
            
            // A changed value goes to the binding and is then reread by a non-forced refresh,
            // which notifies listeners.
            if( ! equal( this.marginWidth.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_WIDTH ).write( value );
                refresh( PROP_MARGIN_WIDTH, false );
            }
        }
    }
    
    /**
     * Integer overload that encodes and then delegates to the text setter.
     */
    public void setMarginWidth( final Integer value )
    {
        setMarginWidth( value != null ? service( PROP_MARGIN_WIDTH, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Returns the horizontal scroll flag as a Boolean Value.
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
     * Text setter for horizontal scrolling.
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
            
            // Forced refresh so the comparison does not fail on a never-loaded field.
            refresh( PROP_SCROLL_HORIZONTALLY, true );
            
            // Writing only on a text difference keeps repeated sets from producing repeated
            // events.
            if( ! equal( this.scrollHorizontally.getText( false ), value ) )
            {
                resource().binding( PROP_SCROLL_HORIZONTALLY ).write( value );
                refresh( PROP_SCROLL_HORIZONTALLY, false );
            }
        }
    }

    /**
     * Encodes the Boolean with the serialization service; null clears the flag.
     */
    public void setScrollHorizontally( final Boolean value )
    {
        setScrollHorizontally( value != null ? service( PROP_SCROLL_HORIZONTALLY, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Returns the vertical scroll flag as a Boolean Value.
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
     * Text setter for vertical scrolling.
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
            
            // Loads the current Value before it is compared, as every value setter here does.
            refresh( PROP_SCROLL_VERTICALLY, true );
            
            // Unchanged text ends the call with no write and no notification.
            if( ! equal( this.scrollVertically.getText( false ), value ) )
            {
                resource().binding( PROP_SCROLL_VERTICALLY ).write( value );
                refresh( PROP_SCROLL_VERTICALLY, false );
            }
        }
    }
    
    /**
     * Encodes the Boolean and delegates to the text setter above.
     */
    public void setScrollVertically( final Boolean value )
    {
        setScrollVertically( value != null ? service( PROP_SCROLL_VERTICALLY, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Looks up a hint by name by handing this element to SapphirePartDefMethods, holding the root
     * lock so the lookup cannot run while the hints list is being refreshed.
     */
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    /**
     * Same lookup with a text fallback passed along as defaultValue.
     */
    public String getHint( final String name, final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Boolean variant; the default is passed to the helper together with this element.
     */
    public boolean getHint( final String name, final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Integer variant; the default is passed to the helper together with this element.
     */
    public int getHint( final String name, final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Builds or rebuilds one property's backing field from the resource. With force false it only
     * refreshes fields already loaded, and with force true it also creates missing ones. It
     * notifies listeners only when an existing field changes or its enablement changes.
     */
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Refines the incoming property to this element's form before the identity comparisons
            // below. A property that matches no branch leaves the method without doing anything.
            property = property.refine( this );

            if( property == PROP_ACTIONS )
            {
                // Without force, a missing list stays missing: nothing can hold it yet, so there
                // is nothing to update or announce.
                if( this.actions == null )
                {
                    if( force )
                    {
                        // Creates the list, binds it to the resource's list binding for this
                        // property, then computes enablement. Creation fires no notification,
                        // since no listener could have seen an earlier state.
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is computed before the content refresh so its result is available
                    // if the list itself reports no change.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    // The list refresh reports whether it already notified. A separate event is
                    // sent only when it did not and enablement changed, so one refresh does not
                    // announce the same property twice.
                    final boolean notified = this.actions.refresh();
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
                    if( force )
                    {
                        // Same create-then-bind order as the actions list; the binding must be
                        // attached by init before the list is used.
                        this.actionHandlers = new ModelElementList<ISapphireActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    }
                }
                else
                {
                    // Existing list: recompute enablement, refresh in place, and notify separately
                    // only for an enablement-only change.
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
                    if( force )
                    {
                        // First forced load of the factories list, bound to the resource's list
                        // binding for this property.
                        this.actionHandlerFactories = new ModelElementList<ISapphireActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    }
                }
                else
                {
                    // In-place refresh of an existing factories list, with the same
                    // single-notification rule.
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
                    if( force )
                    {
                        // First forced load of the filters list.
                        this.actionHandlerFilters = new ModelElementList<ISapphireActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    }
                }
                else
                {
                    // Existing filters list: enablement first, then content, then an event only if
                    // the list stayed silent and enablement changed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    final boolean notified = this.actionHandlerFilters.refresh();
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CONTENT )
            {
                if( this.content == null )
                {
                    if( force )
                    {
                        // First forced load of the content list, bound to the resource's list
                        // binding for this property.
                        this.content = new ModelElementList<IFormPartDef>( this, PROP_CONTENT );
                        ListBindingImpl binding = resource().binding( PROP_CONTENT );
                        this.content.init( binding );
                        refreshPropertyEnablement( PROP_CONTENT );
                    }
                }
                else
                {
                    // An existing content list is refreshed in place, so callers keep one list
                    // object for the element's lifetime.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT );
                    final boolean notified = this.content.refresh();
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CONTENT, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.documentation == null )
                {
                    if( force )
                    {
                        // The handle is created and initialised without a list binding, then its
                        // enablement is computed; like the lists, creation sends no event.
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    // Refreshing the handle reports whether it notified, which governs the
                    // enablement-only event below.
                    final boolean notified = this.documentation.refresh();
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                if( this.hints == null )
                {
                    if( force )
                    {
                        // First forced load of the hints list that the getHint methods depend on.
                        this.hints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                        ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.hints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                    }
                }
                else
                {
                    // Existing hints list: same enablement-then-content order and notification
                    // rule as the other lists.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    final boolean notified = this.hints.refresh();
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Value properties are rebuilt on every refresh once loaded, or on first load when
                // forced. Unlike lists they are recreated from the binding each time rather than
                // updated in place.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    // Reads the raw stored text; encodeKeywords and normalize then turn it into
                    // the same form the setters compare against.
                    final String val = this.resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID,
                        service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    // A first load has no previous Value and so notifies nobody.
                    if( oldValue != null )
                    {
                        // If the rebuilt Value equals the old one, the old instance is kept. The
                        // identity test below then works as a change test, and callers holding the
                        // old object still have the current one.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        // Notifies when the value changed or when only its enablement changed. For
                        // example, unchanged text with flipped enablement still produces one
                        // event.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INDENT )
            {
                if( this.indent != null || force )
                {
                    // Same rebuild for indent: the old Value is kept for comparison before the
                    // field is replaced.
                    final Value<Boolean> oldValue = this.indent;
                    final String val = this.resource().binding( PROP_INDENT ).read();
                    this.indent = new Value<Boolean>( this, PROP_INDENT,
                        service( PROP_INDENT, ValueNormalizationService.class ).normalize( PROP_INDENT.encodeKeywords( val ) ) );
                    this.indent.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INDENT );
                    if( oldValue != null )
                    {
                        // Restoring the old instance on equality keeps the Value object seen by
                        // callers the same when the stored text did not change.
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
            else if( property == PROP_INITIAL_FOCUS )
            {
                if( this.initialFocus != null || force )
                {
                    // The initial focus Value is rebuilt from the binding each time it is
                    // refreshed after its first load.
                    final Value<String> oldValue = this.initialFocus;
                    final String val = this.resource().binding( PROP_INITIAL_FOCUS ).read();
                    this.initialFocus = new Value<String>( this, PROP_INITIAL_FOCUS,
                        service( PROP_INITIAL_FOCUS, ValueNormalizationService.class ).normalize( PROP_INITIAL_FOCUS.encodeKeywords( val ) ) );
                    this.initialFocus.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INITIAL_FOCUS );
                    if( oldValue != null )
                    {
                        if( this.initialFocus.equals( oldValue ) )
                        {
                            this.initialFocus = oldValue;
                        }
                        // An event fires for a new Value or an enablement change; a setter's write
                        // always takes the new-Value path because it only writes differing text.
                        if( this.initialFocus != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_INITIAL_FOCUS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                if( this.label != null || force )
                {
                    // The label rebuild follows the value pattern: read, encode keywords,
                    // normalize, wrap and init.
                    final Value<String> oldValue = this.label;
                    final String val = this.resource().binding( PROP_LABEL ).read();
                    this.label = new Value<String>( this, PROP_LABEL,
                        service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.label.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    if( oldValue != null )
                    {
                        if( this.label.equals( oldValue ) )
                        {
                            this.label = oldValue;
                        }
                        // Identity rather than equality is tested here because equality was
                        // already used above to decide whether to restore the old instance.
                        if( this.label != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                if( this.listeners == null )
                {
                    if( force )
                    {
                        // First forced load of the listeners list, bound to the resource's list
                        // binding for this property.
                        this.listeners = new ModelElementList<ISapphirePartListenerDef>( this, PROP_LISTENERS );
                        ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.listeners.init( binding );
                        refreshPropertyEnablement( PROP_LISTENERS );
                    }
                }
                else
                {
                    // Existing listeners list is refreshed in place with the same notification
                    // rule as the other lists.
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
                if( this.marginBottom != null || force )
                {
                    // The margin Values are rebuilt from text, so an Integer margin is reread
                    // through the same encode and normalize steps as a String value.
                    final Value<Integer> oldValue = this.marginBottom;
                    final String val = this.resource().binding( PROP_MARGIN_BOTTOM ).read();
                    this.marginBottom = new Value<Integer>( this, PROP_MARGIN_BOTTOM,
                        service( PROP_MARGIN_BOTTOM, ValueNormalizationService.class ).normalize( PROP_MARGIN_BOTTOM.encodeKeywords( val ) ) );
                    this.marginBottom.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_BOTTOM );
                    // Skipped on first load; events are only for Values that existed before this
                    // refresh.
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
                if( this.marginHeight != null || force )
                {
                    // Rebuild of margin height on each refresh after its first load.
                    final Value<Integer> oldValue = this.marginHeight;
                    final String val = this.resource().binding( PROP_MARGIN_HEIGHT ).read();
                    this.marginHeight = new Value<Integer>( this, PROP_MARGIN_HEIGHT,
                        service( PROP_MARGIN_HEIGHT, ValueNormalizationService.class ).normalize( PROP_MARGIN_HEIGHT.encodeKeywords( val ) ) );
                    this.marginHeight.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_HEIGHT );
                    if( oldValue != null )
                    {
                        if( this.marginHeight.equals( oldValue ) )
                        {
                            this.marginHeight = oldValue;
                        }
                        // An unchanged value with unchanged enablement produces no event.
                        if( this.marginHeight != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_HEIGHT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_LEFT )
            {
                if( this.marginLeft != null || force )
                {
                    // Rebuild of the left margin from its stored text.
                    final Value<Integer> oldValue = this.marginLeft;
                    final String val = this.resource().binding( PROP_MARGIN_LEFT ).read();
                    this.marginLeft = new Value<Integer>( this, PROP_MARGIN_LEFT,
                        service( PROP_MARGIN_LEFT, ValueNormalizationService.class ).normalize( PROP_MARGIN_LEFT.encodeKeywords( val ) ) );
                    this.marginLeft.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_LEFT );
                    if( oldValue != null )
                    {
                        if( this.marginLeft.equals( oldValue ) )
                        {
                            this.marginLeft = oldValue;
                        }
                        // Notifies on a new Value object or on an enablement change.
                        if( this.marginLeft != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_LEFT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_RIGHT )
            {
                if( this.marginRight != null || force )
                {
                    // Rebuild of the right margin from its stored text.
                    final Value<Integer> oldValue = this.marginRight;
                    final String val = this.resource().binding( PROP_MARGIN_RIGHT ).read();
                    this.marginRight = new Value<Integer>( this, PROP_MARGIN_RIGHT,
                        service( PROP_MARGIN_RIGHT, ValueNormalizationService.class ).normalize( PROP_MARGIN_RIGHT.encodeKeywords( val ) ) );
                    this.marginRight.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_RIGHT );
                    if( oldValue != null )
                    {
                        if( this.marginRight.equals( oldValue ) )
                        {
                            this.marginRight = oldValue;
                        }
                        // A setter's write followed by its non-forced refresh lands here with
                        // differing text, so it always notifies.
                        if( this.marginRight != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_RIGHT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_TOP )
            {
                if( this.marginTop != null || force )
                {
                    // Rebuild of the top margin from its stored text.
                    final Value<Integer> oldValue = this.marginTop;
                    final String val = this.resource().binding( PROP_MARGIN_TOP ).read();
                    this.marginTop = new Value<Integer>( this, PROP_MARGIN_TOP,
                        service( PROP_MARGIN_TOP, ValueNormalizationService.class ).normalize( PROP_MARGIN_TOP.encodeKeywords( val ) ) );
                    this.marginTop.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_TOP );
                    if( oldValue != null )
                    {
                        if( this.marginTop.equals( oldValue ) )
                        {
                            this.marginTop = oldValue;
                        }
                        // The old instance is kept on equality, which makes this test false when
                        // the text is unchanged.
                        if( this.marginTop != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_TOP, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_WIDTH )
            {
                if( this.marginWidth != null || force )
                {
                    // Rebuild of margin width from its stored text.
                    final Value<Integer> oldValue = this.marginWidth;
                    final String val = this.resource().binding( PROP_MARGIN_WIDTH ).read();
                    this.marginWidth = new Value<Integer>( this, PROP_MARGIN_WIDTH,
                        service( PROP_MARGIN_WIDTH, ValueNormalizationService.class ).normalize( PROP_MARGIN_WIDTH.encodeKeywords( val ) ) );
                    this.marginWidth.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_WIDTH );
                    if( oldValue != null )
                    {
                        if( this.marginWidth.equals( oldValue ) )
                        {
                            this.marginWidth = oldValue;
                        }
                        // Notifies on a real value change or an enablement-only change.
                        if( this.marginWidth != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_WIDTH, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SCROLL_HORIZONTALLY )
            {
                if( this.scrollHorizontally != null || force )
                {
                    // Rebuild of the horizontal scroll flag from its stored text.
                    final Value<Boolean> oldValue = this.scrollHorizontally;
                    final String val = this.resource().binding( PROP_SCROLL_HORIZONTALLY ).read();
                    this.scrollHorizontally = new Value<Boolean>( this, PROP_SCROLL_HORIZONTALLY,
                        service( PROP_SCROLL_HORIZONTALLY, ValueNormalizationService.class ).normalize( PROP_SCROLL_HORIZONTALLY.encodeKeywords( val ) ) );
                    this.scrollHorizontally.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCROLL_HORIZONTALLY );
                    if( oldValue != null )
                    {
                        if( this.scrollHorizontally.equals( oldValue ) )
                        {
                            this.scrollHorizontally = oldValue;
                        }
                        // Same change-or-enablement notification rule as every value property.
                        if( this.scrollHorizontally != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SCROLL_HORIZONTALLY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SCROLL_VERTICALLY )
            {
                if( this.scrollVertically != null || force )
                {
                    // Rebuild of the vertical scroll flag from its stored text.
                    final Value<Boolean> oldValue = this.scrollVertically;
                    final String val = this.resource().binding( PROP_SCROLL_VERTICALLY ).read();
                    this.scrollVertically = new Value<Boolean>( this, PROP_SCROLL_VERTICALLY,
                        service( PROP_SCROLL_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCROLL_VERTICALLY.encodeKeywords( val ) ) );
                    this.scrollVertically.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCROLL_VERTICALLY );
                    if( oldValue != null )
                    {
                        if( this.scrollVertically.equals( oldValue ) )
                        {
                            this.scrollVertically = oldValue;
                        }
                        // Last value branch; a property matching none of the branches leaves this
                        // method without effect.
                        if( this.scrollVertically != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SCROLL_VERTICALLY, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    /**
     * Generic read by property: maps each property declared here to its getter, which loads it on
     * first use. The method takes no lock itself, and the getters do the locking.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refined before the identity comparisons, as in refreshProperty, so a refined constant is
        // what has to match.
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
        else if( property == PROP_INITIAL_FOCUS )
        {
            return getInitialFocus();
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
        else
        {
            // Properties not declared by this class are left to ModelElement.
            return super.read( property );
        }
    }
    
    /**
     * Generic write of a value property, routed to the matching setter, which does the locking,
     * normalizing and change check.
     */
    @Override
    public void write( ValueProperty property, 
                       Object value )
    {
        // Refining must happen before the identity tests; the cast holds because refinement of a
        // ValueProperty is treated here as still a ValueProperty.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            // Id has only a text setter, so value must be a String or null; null and empty both
            // clear it.
            setId( (String) value );
        }
        else if( property == PROP_INDENT )
        {
            // A String goes to the text setter unchanged. Anything else, including null, is cast
            // to Boolean and sent through the typed setter, which turns null into a clear. A value
            // of another type fails the cast with ClassCastException.
            if( ! ( value instanceof String ) )
            {
                setIndent( (Boolean) value );
            }
            else
            {
                setIndent( (String) value );
            }
        }
        else if( property == PROP_INITIAL_FOCUS )
        {
            // Text-only property; the cast requires a String or null.
            setInitialFocus( (String) value );
        }
        else if( property == PROP_LABEL )
        {
            // Text-only property; the cast requires a String or null.
            setLabel( (String) value );
        }
        else if( property == PROP_MARGIN_BOTTOM )
        {
            // For example, write(PROP_MARGIN_BOTTOM, Integer.valueOf(4)) encodes 4 through the
            // Integer overload, while write(PROP_MARGIN_BOTTOM, "4") takes the text setter
            // directly.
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
            // Same String-or-typed split as the other margins; null goes to the Integer overload
            // and clears.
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
            // Non-String values are cast to Integer before the typed setter encodes them.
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
            // String values skip encoding and go straight to the text setter.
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
            // Either branch ends in the same text setter, so the change check and notification are
            // identical.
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
            // Same dispatch as the other margins.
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
            // Boolean properties follow the indent rule: a String goes to the text setter,
            // anything else is cast to Boolean.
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
            // Same dispatch as horizontal scrolling.
            if( ! ( value instanceof String ) )
            {
                setScrollVertically( (Boolean) value );
            }
            else
            {
                setScrollVertically( (String) value );
            }
        }
        else
        {
            // Value properties not declared here are passed to ModelElement's write.
            super.write( property, value );
        }
    }

}
