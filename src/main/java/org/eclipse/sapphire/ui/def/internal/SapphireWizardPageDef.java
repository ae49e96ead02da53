/*
 * Holds the definition of a wizard page as a model element whose properties are read from and
 * written to a Resource through one binding per property. Every property field starts null and is
 * filled lazily: a getter calls refresh with enabled set to true, and refreshProperty, the only
 * code here that assigns these fields, builds a ModelElementList, ModelElementHandle or Value from
 * the binding. String setters turn empty text into null, decode and normalize it, bring the field
 * up to date, and write through the binding only when the stored text differs. Typed setters
 * encode to a string and reuse that path, and the generic read and write dispatch to these
 * accessors by refined property identity. The accessors run while holding the monitor of root(),
 * so every element sharing that root shares one lock.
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
import org.eclipse.sapphire.ui.def.ISapphireWizardPageDef;

/**
 * Implements ISapphireWizardPageDef on top of ModelElement and passes TYPE to the base
 * constructor; any property not matched in read or write below falls through to the superclass.
 */
public final class SapphireWizardPageDef

    extends ModelElement
    
    implements ISapphireWizardPageDef
    
{
    /**
     * List-valued fields such as this one are created once, on the first refresh with enabled set
     * to true, and are never reassigned afterwards; later refreshes update the same list object
     * through its own refresh().
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<IFormPartDef> content;
    /**
     * Value fields behave differently from the lists: a refresh may replace the Value object, but
     * a replacement that equals the old one is thrown away, so the old instance stays in place.
     */
    private Value<String> description;
    /**
     * The documentation child is held through a handle that, like the lists, is created once and
     * then refreshed in place.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    private Value<String> id;
    /**
     * Kept as text in the binding; setImage(Function) reaches this field only after encoding the
     * function to a string.
     */
    private Value<Function> image;
    private Value<Boolean> indent;
    private Value<String> initialFocus;
    private Value<String> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    /**
     * The six margin fields hold Integer values whose text lives in the binding; the Integer
     * setters encode to a string before writing.
     */
    private Value<Integer> marginBottom;
    private Value<Integer> marginHeight;
    private Value<Integer> marginLeft;
    private Value<Integer> marginRight;
    private Value<Integer> marginTop;
    private Value<Integer> marginWidth;
    /**
     * The two scroll flags are Boolean values stored as text, with Boolean setters that encode
     * before taking the string path.
     */
    private Value<Boolean> scrollHorizontally;
    private Value<Boolean> scrollVertically;
    
    /**
     * Creates a page nested under parent as the value of parentProperty; the resource supplies the
     * binding that every property reads and writes.
     */
    public SapphireWizardPageDef( final IModelParticle parent,
                                  final ModelProperty parentProperty,
                                  final Resource resource )
    {
        // TYPE is passed so the base class knows which property set this element carries.
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates a page with neither parent nor parent property, so the resource is the only link
     * this element has to stored data.
     */
    public SapphireWizardPageDef( final Resource resource )
    {
        // Both nulls are passed explicitly, leaving parent and parent property unset in the base
        // class.
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazy accessor: while the field is null, refresh(PROP_ACTIONS, true) is asked to build the
     * list from its binding; after that the same list object is returned on every call. If the
     * refresh leaves the field unset, the caller receives null.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // Locking root() rather than this joins the null check and the refresh into one step, as
        // seen by every other accessor on elements with the same root.
        synchronized( root() )
        {
            if( this.actions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
    /**
     * Same lazy pattern as getActions, for the action handler list; the list is built on first
     * access and returned unchanged afterwards.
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
     * Lazy accessor for the handler factory list, created on the first call through an enabled
     * refresh and then reused.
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
     * Lazy accessor for the handler filter list; the first call triggers the enabled refresh that
     * creates it.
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
     * Returns the page's content list, building it through refresh(PROP_CONTENT, true) on first
     * use.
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
     * Unlike the list getters, only the first call refreshes here; later calls return whatever
     * Value the latest refreshProperty run left in the field, which may be a newer object than an
     * earlier caller holds.
     */
    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }

    /**
     * Writes the description as text, and only when it differs from what is stored. Trace for
     * setDescription(""): the empty string becomes null, null goes through decodeKeywords and
     * normalize, the field is refreshed, and null is written unless the stored text already
     * compares equal.
     */
    public void setDescription( final String value )
    {
        // The whole read-compare-write sequence runs under the root lock, so no other accessor on
        // the same root can change the value between the comparison and the write.
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Null and the empty string are treated alike, so callers cannot store empty text
            // distinct from no value.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // decodeKeywords is applied before normalization; refreshProperty does the reverse,
            // calling encodeKeywords on text read from the binding before it normalizes.
            String normalizedUserValue = PROP_DESCRIPTION.decodeKeywords( adjustedValue );
            
            // Normalizing the user's value with the same service used when reading lets the
            // comparison below match equivalent spellings instead of writing them again.
            normalizedUserValue = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Refreshing with enabled set to true before the comparison brings this.description up
            // to date with the resource, so the check below compares against stored text rather
            // than a stale copy.
            refresh( PROP_DESCRIPTION, true );
            
            // A write happens only when the normalized input differs from getText(false); setting
            // the same value twice therefore writes once.
            if( ! equal( this.description.getText( false ), normalizedUserValue ) )
            {
                // After the write the field is refreshed again, with enabled set to false, so it
                // picks up the new stored text and listeners can be told; if write throws, that
                // refresh is skipped and the lock is released as the exception leaves the block.
                resource().binding( PROP_DESCRIPTION ).write( normalizedUserValue );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    /**
     * Returns the handle to the documentation child, creating it with an enabled refresh on the
     * first call and reusing it afterwards.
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
     * Returns the hint list, built lazily; the getHint methods below consult hints through
     * SapphirePartDefMethods rather than reading this list directly.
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
     * Lazy accessor for the page id Value; only the first call forces a refresh.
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
     * Stores the id after blanking empty text to null and normalizing it; no write occurs when the
     * stored text already matches.
     */
    public void setId( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // setId("") and setId(null) both clear the id, because both reach the binding as null.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // The id passes through decodeKeywords and then normalize, in that order, matching the
            // inverse order used when the value is read back.
            String normalizedUserValue = PROP_ID.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_ID, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // This refresh makes sure this.id holds the stored value before it is compared.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), normalizedUserValue ) )
            {
                // The write and the follow-up refresh happen only on a real change, so unchanged
                // input sends no notification.
                resource().binding( PROP_ID ).write( normalizedUserValue );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Returns the image as a Value of Function built from its stored text; lazily refreshed on the
     * first call.
     */
    public Value<Function> getImage()
    {
        synchronized( root() )
        {
            if( this.image == null )
            {
                refresh( PROP_IMAGE, true );
            }
            
            return this.image;
        }
    }

    /**
     * Text form of the image setter; the Function overload below encodes and then delegates here,
     * so both paths share the blank handling, normalization and change check.
     */
    public void setImage( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // An empty string clears the image the same way null does.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // Decoding and normalizing here mirror the encode-then-normalize step in
            // refreshProperty, so both sides of the comparison are in the same form.
            String normalizedUserValue = PROP_IMAGE.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_IMAGE, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Brings this.image up to date before the comparison that decides whether to write.
            refresh( PROP_IMAGE, true );
            
            if( ! equal( this.image.getText( false ), normalizedUserValue ) )
            {
                // The new text goes to the binding only on a difference, followed by a refresh
                // with enabled set to false.
                resource().binding( PROP_IMAGE ).write( normalizedUserValue );
                refresh( PROP_IMAGE, false );
            }
        }
    }

    /**
     * Null stays null and reaches the string setter as a clear; any other Function is turned into
     * text by the property's ValueSerializationService before delegating.
     */
    public void setImage( final Function value )
    {
        setImage( value == null ? null : service( PROP_IMAGE, ValueSerializationService.class ).encode( value ) );
    }

    /**
     * Lazy accessor for the indent flag, returned as a Value of Boolean read from text.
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
     * String setter for the indent flag; text that normalizes to what is already stored causes no
     * write.
     */
    public void setIndent( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Empty text and null both clear the stored flag.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // Keyword decoding precedes normalization, the reverse of the read path.
            String normalizedUserValue = PROP_INDENT.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_INDENT, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // The refresh before comparing reads the current stored text into this.indent.
            refresh( PROP_INDENT, true );
            
            if( ! equal( this.indent.getText( false ), normalizedUserValue ) )
            {
                // Only a changed value is written and then re-read with a refresh whose enabled
                // argument is false.
                resource().binding( PROP_INDENT ).write( normalizedUserValue );
                refresh( PROP_INDENT, false );
            }
        }
    }

    /**
     * A Boolean is encoded to text by ValueSerializationService and then handled by the string
     * setter; a null Boolean clears the value.
     */
    public void setIndent( final Boolean value )
    {
        setIndent( value == null ? null : service( PROP_INDENT, ValueSerializationService.class ).encode( value ) );
    }

    /**
     * Lazy accessor for the initial focus value, kept as a plain String.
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
     * Stores the initial focus text, blanking empty input to null and skipping the write when
     * nothing changed.
     */
    public void setInitialFocus( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Null and "" both become null before any processing.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // The decoded text is normalized next so it is comparable with the stored, normalized
            // text.
            String normalizedUserValue = PROP_INITIAL_FOCUS.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_INITIAL_FOCUS, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Refreshes this.initialFocus first so the comparison sees the resource's current
            // content.
            refresh( PROP_INITIAL_FOCUS, true );
            
            if( ! equal( this.initialFocus.getText( false ), normalizedUserValue ) )
            {
                // Writes and re-reads only on a difference; equal input leaves the resource
                // untouched.
                resource().binding( PROP_INITIAL_FOCUS ).write( normalizedUserValue );
                refresh( PROP_INITIAL_FOCUS, false );
            }
        }
    }

    /**
     * Lazy accessor for the label Value; later calls return the field as the latest refresh left
     * it.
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
     * Sets the label text. Trace for setLabel(null): adjustedValue is null, it is decoded and
     * normalized, the label is refreshed, and null is written only if the stored text does not
     * already compare equal to it.
     */
    public void setLabel( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Clearing with an empty string gives the same result as clearing with null.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // decodeKeywords runs before the normalization service, matching how the stored side
            // was produced.
            String normalizedUserValue = PROP_LABEL.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_LABEL, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // The refresh ensures this.label reflects the resource before getText(false) is
            // compared.
            refresh( PROP_LABEL, true );
            
            if( ! equal( this.label.getText( false ), normalizedUserValue ) )
            {
                // No write and no second refresh happen when the label is unchanged.
                resource().binding( PROP_LABEL ).write( normalizedUserValue );
                refresh( PROP_LABEL, false );
            }
        }
    }

    /**
     * Returns the part listener list, created through an enabled refresh on first access and then
     * reused.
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
     * Lazy accessor for the bottom margin Value of Integer, parsed from its stored text.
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
     * String setter for the bottom margin; the Integer overload delegates here after encoding.
     */
    public void setMarginBottom( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // An empty string clears the margin just as null does.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // The text is decoded and then normalized before comparison.
            String normalizedUserValue = PROP_MARGIN_BOTTOM.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_MARGIN_BOTTOM, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Refreshing first puts the current stored margin into this.marginBottom.
            refresh( PROP_MARGIN_BOTTOM, true );
            
            if( ! equal( this.marginBottom.getText( false ), normalizedUserValue ) )
            {
                // The new text is written only when it differs, then read back with a refresh.
                resource().binding( PROP_MARGIN_BOTTOM ).write( normalizedUserValue );
                refresh( PROP_MARGIN_BOTTOM, false );
            }
        }
    }

    /**
     * Example: setMarginBottom((Integer) null) becomes setMarginBottom((String) null) and clears
     * the margin; a non-null Integer is encoded by ValueSerializationService first.
     */
    public void setMarginBottom( final Integer value )
    {
        setMarginBottom( value == null ? null : service( PROP_MARGIN_BOTTOM, ValueSerializationService.class ).encode( value ) );
    }

    /**
     * Lazy accessor for the margin height value.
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
     * Sets the margin height from text, with the same blank, decode, normalize and compare steps
     * as the other margin setters.
     */
    public void setMarginHeight( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Null and "" are treated as the same clear request.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // Decoding comes before normalization so the result matches the stored form.
            String normalizedUserValue = PROP_MARGIN_HEIGHT.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_MARGIN_HEIGHT, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Brings this.marginHeight up to date before it is compared.
            refresh( PROP_MARGIN_HEIGHT, true );
            
            if( ! equal( this.marginHeight.getText( false ), normalizedUserValue ) )
            {
                // Writes and re-reads only when the normalized text changed.
                resource().binding( PROP_MARGIN_HEIGHT ).write( normalizedUserValue );
                refresh( PROP_MARGIN_HEIGHT, false );
            }
        }
    }

    /**
     * Encodes a non-null Integer to text, or passes null, and delegates to the string setter.
     */
    public void setMarginHeight( final Integer value )
    {
        setMarginHeight( value == null ? null : service( PROP_MARGIN_HEIGHT, ValueSerializationService.class ).encode( value ) );
    }

    /**
     * Lazy accessor for the left margin value.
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
     * Sets the left margin from text; unchanged input leaves the resource as it is.
     */
    public void setMarginLeft( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Blank input becomes null.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // Decoded and then normalized, in the same order as every other value setter.
            String normalizedUserValue = PROP_MARGIN_LEFT.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_MARGIN_LEFT, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Refresh before the compare so stored and requested text are both current.
            refresh( PROP_MARGIN_LEFT, true );
            
            if( ! equal( this.marginLeft.getText( false ), normalizedUserValue ) )
            {
                // Writes only on a difference, followed by a refresh with enabled set to false.
                resource().binding( PROP_MARGIN_LEFT ).write( normalizedUserValue );
                refresh( PROP_MARGIN_LEFT, false );
            }
        }
    }

    /**
     * Integer overload that encodes through ValueSerializationService before reusing the string
     * path.
     */
    public void setMarginLeft( final Integer value )
    {
        setMarginLeft( value == null ? null : service( PROP_MARGIN_LEFT, ValueSerializationService.class ).encode( value ) );
    }

    /**
     * Lazy accessor for the right margin value.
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
     * Sets the right margin from text with the same change check as the other margins.
     */
    public void setMarginRight( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Empty text is folded into null.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // Keyword decoding then normalization.
            String normalizedUserValue = PROP_MARGIN_RIGHT.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_MARGIN_RIGHT, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Updates this.marginRight from the resource before comparing.
            refresh( PROP_MARGIN_RIGHT, true );
            
            if( ! equal( this.marginRight.getText( false ), normalizedUserValue ) )
            {
                // Only a real change is written and then re-read.
                resource().binding( PROP_MARGIN_RIGHT ).write( normalizedUserValue );
                refresh( PROP_MARGIN_RIGHT, false );
            }
        }
    }

    /**
     * Null passes straight through as a clear; other Integers are encoded first.
     */
    public void setMarginRight( final Integer value )
    {
        setMarginRight( value == null ? null : service( PROP_MARGIN_RIGHT, ValueSerializationService.class ).encode( value ) );
    }

    /**
     * Lazy accessor for the top margin value.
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
     * Sets the top margin from text; the Integer overload below funnels into this method.
     */
    public void setMarginTop( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Null and "" both clear the top margin.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // Decoded and normalized so it can be compared with the stored normalized text.
            String normalizedUserValue = PROP_MARGIN_TOP.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_MARGIN_TOP, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Refreshes the field so the comparison uses the current stored value.
            refresh( PROP_MARGIN_TOP, true );
            
            if( ! equal( this.marginTop.getText( false ), normalizedUserValue ) )
            {
                // The binding is written only on a difference, then the field is refreshed again.
                resource().binding( PROP_MARGIN_TOP ).write( normalizedUserValue );
                refresh( PROP_MARGIN_TOP, false );
            }
        }
    }

    /**
     * Encodes the Integer, or passes null, before the string setter runs.
     */
    public void setMarginTop( final Integer value )
    {
        setMarginTop( value == null ? null : service( PROP_MARGIN_TOP, ValueSerializationService.class ).encode( value ) );
    }

    /**
     * Lazy accessor for the margin width value.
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
     * Sets the margin width from text, writing only when it differs from the stored value.
     */
    public void setMarginWidth( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Blank input is stored as null.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // Decode then normalize, matching the read side.
            String normalizedUserValue = PROP_MARGIN_WIDTH.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_MARGIN_WIDTH, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Ensures this.marginWidth is current before the comparison.
            refresh( PROP_MARGIN_WIDTH, true );
            
            if( ! equal( this.marginWidth.getText( false ), normalizedUserValue ) )
            {
                // Write and re-read happen only on a change.
                resource().binding( PROP_MARGIN_WIDTH ).write( normalizedUserValue );
                refresh( PROP_MARGIN_WIDTH, false );
            }
        }
    }

    /**
     * Integer overload: null clears, other values are encoded and passed on.
     */
    public void setMarginWidth( final Integer value )
    {
        setMarginWidth( value == null ? null : service( PROP_MARGIN_WIDTH, ValueSerializationService.class ).encode( value ) );
    }

    /**
     * Lazy accessor for the horizontal scroll flag.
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
     * String setter for horizontal scrolling; text equal to the stored value after normalization
     * causes no write.
     */
    public void setScrollHorizontally( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Empty input clears the flag as null does.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // Decoding precedes normalization.
            String normalizedUserValue = PROP_SCROLL_HORIZONTALLY.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_SCROLL_HORIZONTALLY, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Refreshes the field before it is compared.
            refresh( PROP_SCROLL_HORIZONTALLY, true );
            
            if( ! equal( this.scrollHorizontally.getText( false ), normalizedUserValue ) )
            {
                // Writes and re-reads only when the value changed.
                resource().binding( PROP_SCROLL_HORIZONTALLY ).write( normalizedUserValue );
                refresh( PROP_SCROLL_HORIZONTALLY, false );
            }
        }
    }

    /**
     * Boolean overload: encodes a non-null flag through ValueSerializationService, otherwise
     * passes null.
     */
    public void setScrollHorizontally( final Boolean value )
    {
        setScrollHorizontally( value == null ? null : service( PROP_SCROLL_HORIZONTALLY, ValueSerializationService.class ).encode( value ) );
    }

    /**
     * Lazy accessor for the vertical scroll flag.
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
     * String setter for vertical scrolling, with the same change check as horizontal scrolling.
     */
    public void setScrollVertically( final String value )
    {
        synchronized( root() )
        {
            final String adjustedValue;
            
            // Null and "" both clear the flag.
            if( value == null || value.equals( "" ) )
            {
                adjustedValue = null;
            }
            else
            {
                adjustedValue = value;
            }
            
            // Decode then normalize so both sides of the comparison match in form.
            String normalizedUserValue = PROP_SCROLL_VERTICALLY.decodeKeywords( adjustedValue );
            
            normalizedUserValue = service( PROP_SCROLL_VERTICALLY, ValueNormalizationService.class ).normalize( normalizedUserValue );
    
            // Brings this.scrollVertically up to date before comparing.
            refresh( PROP_SCROLL_VERTICALLY, true );
            
            if( ! equal( this.scrollVertically.getText( false ), normalizedUserValue ) )
            {
                // Only a changed value is written, followed by a refresh with enabled set to
                // false.
                resource().binding( PROP_SCROLL_VERTICALLY ).write( normalizedUserValue );
                refresh( PROP_SCROLL_VERTICALLY, false );
            }
        }
    }

    /**
     * Encodes a non-null Boolean to text, or passes null, then uses the string setter.
     */
    public void setScrollVertically( final Boolean value )
    {
        setScrollVertically( value == null ? null : service( PROP_SCROLL_VERTICALLY, ValueSerializationService.class ).encode( value ) );
    }

    /**
     * Looks up a hint by key through SapphirePartDefMethods, holding the root lock so the hint
     * list cannot change during the lookup.
     */
    public String getHint( final String key )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key );
        }
    }

	/**
	 * Overload taking a String default; the lookup and its default handling belong to
	 * SapphirePartDefMethods and run under the root lock.
	 */
	public String getHint( final String key, final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, defaultValue );
        }
    }

    /**
     * Boolean overload of the hint lookup, delegated under the root lock.
     */
    public boolean getHint( final String key, final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, defaultValue );
        }
    }

	/**
	 * int overload of the hint lookup, also delegated under the root lock.
	 */
	public int getHint( final String key, final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, key, defaultValue );
        }
    }

    /**
     * Central refresh for every property of this page and the only place that assigns the property
     * fields. For lists and the handle it creates the object once when enabled is true and
     * afterwards refreshes it in place; for values it rebuilds from the binding whenever the field
     * exists or enabled is true. Properties not listed match no branch and are ignored here.
     */
    protected void refreshProperty( ModelProperty prop,
                                    final boolean enabled )
    {
        synchronized( root() )
        {
            // The branches compare with ==, so prop must first be refined for this element or no
            // PROP_ constant would match.
            prop = prop.refine( this );
            
            // List branch pattern: creating a missing list sends no notification; an existing list
            // notifies only through the rules below.
            if( prop == PROP_ACTIONS )
            {
                if( this.actions == null )
                {
                    // With enabled set to false and no list yet, nothing is created, so a disabled
                    // refresh never forces a list into existence.
                    if( enabled )
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        
                        // The new list is bound to its resource binding before enablement is
                        // computed, so the enablement step sees an initialized list.
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is recomputed before the list refreshes its contents, and the
                    // result r records whether it changed.
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean composite = this.actions.refresh();
                    
                    // When refresh() returns true, no notification is sent from here even if
                    // enablement changed; listeners hear from this branch only when refresh()
                    // returns false and r.changed() is true.
                    if( ! composite && r.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, r );
                    }
                }
            }
            else if( prop == PROP_ACTION_HANDLERS )
            {
                // Same create-once-then-refresh pattern for action handlers.
                if( this.actionHandlers == null )
                {
                    if( enabled )
                    {
                        this.actionHandlers = new ModelElementList<ISapphireActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    final boolean composite = this.actionHandlers.refresh();
                    
                    if( ! composite && r.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, r );
                    }
                }
            }
            else if( prop == PROP_ACTION_HANDLER_FACTORIES )
            {
                // Same pattern for action handler factories.
                if( this.actionHandlerFactories == null )
                {
                    if( enabled )
                    {
                        this.actionHandlerFactories = new ModelElementList<ISapphireActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );
                        
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    }
                }
                else
                {
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    final boolean composite = this.actionHandlerFactories.refresh();
                    
                    if( ! composite && r.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, r );
                    }
                }
            }
            else if( prop == PROP_ACTION_HANDLER_FILTERS )
            {
                // Same pattern for action handler filters.
                if( this.actionHandlerFilters == null )
                {
                    if( enabled )
                    {
                        this.actionHandlerFilters = new ModelElementList<ISapphireActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    final boolean composite = this.actionHandlerFilters.refresh();
                    
                    if( ! composite && r.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, r );
                    }
                }
            }
            else if( prop == PROP_CONTENT )
            {
                // Same pattern for the content list.
                if( this.content == null )
                {
                    if( enabled )
                    {
                        this.content = new ModelElementList<IFormPartDef>( this, PROP_CONTENT );
                        
                        final ListBindingImpl binding = resource().binding( PROP_CONTENT );
                        this.content.init( binding );
                        refreshPropertyEnablement( PROP_CONTENT );
                    }
                }
                else
                {
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_CONTENT );
                    final boolean composite = this.content.refresh();
                    
                    if( ! composite && r.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CONTENT, r );
                    }
                }
            }
            else if( prop == PROP_DESCRIPTION )
            {
                // Value branch pattern: it runs when the field already exists or enabled is true,
                // so an existing value is re-read even by a disabled refresh.
                if( this.description != null || enabled )
                {
                    // The previous Value is kept so an equal replacement can be discarded and a
                    // change detected.
                    final Value<String> old = this.description;
                    // The raw stored text is read as a String; the typed value is derived later
                    // from this text.
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    // The stored text has its keywords encoded and is then normalized, the mirror
                    // of the decode-then-normalize step in setDescription, so setter comparisons
                    // line up.
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    // Enablement is recomputed after the new Value exists so r reflects its
                    // current state.
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // On the first build old is null and no listener is notified.
                    if( old != null )
                    {
                        // If the rebuilt Value equals the previous one, the old instance is kept
                        // so holders of it still see the current object.
                        if( this.description.equals( old ) )
                        {
                            this.description = old;
                        }
                        
                        // Example: stored text unchanged and enablement unchanged gives
                        // this.description == old and r.changed() false, so no notification;
                        // either a new value or an enablement change alone triggers one.
                        if( this.description != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, r );
                        }
                    }
                }
            }
            else if( prop == PROP_DOCUMENTATION )
            {
                // The documentation handle follows the list pattern: created once with init() when
                // enabled is true, then refreshed in place.
                if( this.documentation == null )
                {
                    if( enabled )
                    {
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    // As with the lists, a true result from refresh() suppresses the notification
                    // for an enablement change here.
                    final boolean composite = this.documentation.refresh();
                    
                    if( ! composite && r.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, r );
                    }
                }
            }
            else if( prop == PROP_HINTS )
            {
                // Same create-once-then-refresh pattern for hints.
                if( this.hints == null )
                {
                    if( enabled )
                    {
                        this.hints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.hints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_HINTS );
                    final boolean composite = this.hints.refresh();
                    
                    if( ! composite && r.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, r );
                    }
                }
            }
            else if( prop == PROP_ID )
            {
                // Same rebuild, compare and notify pattern as description, applied to the id.
                if( this.id != null || enabled )
                {
                    final Value<String> old = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_ID );
                    
                    if( old != null )
                    {
                        if( this.id.equals( old ) )
                        {
                            this.id = old;
                        }
                        
                        if( this.id != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, r );
                        }
                    }
                }
            }
            else if( prop == PROP_IMAGE )
            {
                // Image text is rebuilt into a Value of Function using the same encode and
                // normalize steps.
                if( this.image != null || enabled )
                {
                    final Value<Function> old = this.image;
                    final String val = resource().binding( PROP_IMAGE ).read();
                    this.image = new Value<Function>( this, PROP_IMAGE, service( PROP_IMAGE, ValueNormalizationService.class ).normalize( PROP_IMAGE.encodeKeywords( val ) ) );
                    this.image.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_IMAGE );
                    
                    if( old != null )
                    {
                        if( this.image.equals( old ) )
                        {
                            this.image = old;
                        }
                        
                        if( this.image != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IMAGE, r );
                        }
                    }
                }
            }
            else if( prop == PROP_INDENT )
            {
                // Indent is rebuilt as a Value of Boolean from its stored text.
                if( this.indent != null || enabled )
                {
                    final Value<Boolean> old = this.indent;
                    final String val = resource().binding( PROP_INDENT ).read();
                    this.indent = new Value<Boolean>( this, PROP_INDENT, service( PROP_INDENT, ValueNormalizationService.class ).normalize( PROP_INDENT.encodeKeywords( val ) ) );
                    this.indent.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_INDENT );
                    
                    if( old != null )
                    {
                        if( this.indent.equals( old ) )
                        {
                            this.indent = old;
                        }
                        
                        if( this.indent != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_INDENT, r );
                        }
                    }
                }
            }
            else if( prop == PROP_INITIAL_FOCUS )
            {
                // Initial focus follows the description pattern.
                if( this.initialFocus != null || enabled )
                {
                    final Value<String> old = this.initialFocus;
                    final String val = resource().binding( PROP_INITIAL_FOCUS ).read();
                    this.initialFocus = new Value<String>( this, PROP_INITIAL_FOCUS, service( PROP_INITIAL_FOCUS, ValueNormalizationService.class ).normalize( PROP_INITIAL_FOCUS.encodeKeywords( val ) ) );
                    this.initialFocus.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_INITIAL_FOCUS );
                    
                    if( old != null )
                    {
                        if( this.initialFocus.equals( old ) )
                        {
                            this.initialFocus = old;
                        }
                        
                        if( this.initialFocus != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_INITIAL_FOCUS, r );
                        }
                    }
                }
            }
            else if( prop == PROP_LABEL )
            {
                // Label follows the description pattern.
                if( this.label != null || enabled )
                {
                    final Value<String> old = this.label;
                    final String val = resource().binding( PROP_LABEL ).read();
                    this.label = new Value<String>( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.label.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( old != null )
                    {
                        if( this.label.equals( old ) )
                        {
                            this.label = old;
                        }
                        
                        if( this.label != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL, r );
                        }
                    }
                }
            }
            else if( prop == PROP_LISTENERS )
            {
                // Same create-once-then-refresh pattern for listeners.
                if( this.listeners == null )
                {
                    if( enabled )
                    {
                        this.listeners = new ModelElementList<ISapphirePartListenerDef>( this, PROP_LISTENERS );
                        
                        final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.listeners.init( binding );
                        refreshPropertyEnablement( PROP_LISTENERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_LISTENERS );
                    final boolean composite = this.listeners.refresh();
                    
                    if( ! composite && r.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LISTENERS, r );
                    }
                }
            }
            else if( prop == PROP_MARGIN_BOTTOM )
            {
                // The margin branches rebuild Values of Integer from text and keep the old
                // instance when the value is equal.
                if( this.marginBottom != null || enabled )
                {
                    final Value<Integer> old = this.marginBottom;
                    final String val = resource().binding( PROP_MARGIN_BOTTOM ).read();
                    this.marginBottom = new Value<Integer>( this, PROP_MARGIN_BOTTOM, service( PROP_MARGIN_BOTTOM, ValueNormalizationService.class ).normalize( PROP_MARGIN_BOTTOM.encodeKeywords( val ) ) );
                    this.marginBottom.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_MARGIN_BOTTOM );
                    
                    if( old != null )
                    {
                        if( this.marginBottom.equals( old ) )
                        {
                            this.marginBottom = old;
                        }
                        
                        if( this.marginBottom != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_BOTTOM, r );
                        }
                    }
                }
            }
            else if( prop == PROP_MARGIN_HEIGHT )
            {
                // Margin height: same rebuild, keep-if-equal and notify logic.
                if( this.marginHeight != null || enabled )
                {
                    final Value<Integer> old = this.marginHeight;
                    final String val = resource().binding( PROP_MARGIN_HEIGHT ).read();
                    this.marginHeight = new Value<Integer>( this, PROP_MARGIN_HEIGHT, service( PROP_MARGIN_HEIGHT, ValueNormalizationService.class ).normalize( PROP_MARGIN_HEIGHT.encodeKeywords( val ) ) );
                    this.marginHeight.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_MARGIN_HEIGHT );
                    
                    if( old != null )
                    {
                        if( this.marginHeight.equals( old ) )
                        {
                            this.marginHeight = old;
                        }
                        
                        if( this.marginHeight != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_HEIGHT, r );
                        }
                    }
                }
            }
            else if( prop == PROP_MARGIN_LEFT )
            {
                // Margin left: same logic.
                if( this.marginLeft != null || enabled )
                {
                    final Value<Integer> old = this.marginLeft;
                    final String val = resource().binding( PROP_MARGIN_LEFT ).read();
                    this.marginLeft = new Value<Integer>( this, PROP_MARGIN_LEFT, service( PROP_MARGIN_LEFT, ValueNormalizationService.class ).normalize( PROP_MARGIN_LEFT.encodeKeywords( val ) ) );
                    this.marginLeft.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_MARGIN_LEFT );
                    
                    if( old != null )
                    {
                        if( this.marginLeft.equals( old ) )
                        {
                            this.marginLeft = old;
                        }
                        
                        if( this.marginLeft != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_LEFT, r );
                        }
                    }
                }
            }
            else if( prop == PROP_MARGIN_RIGHT )
            {
                // Margin right: same logic.
                if( this.marginRight != null || enabled )
                {
                    final Value<Integer> old = this.marginRight;
                    final String val = resource().binding( PROP_MARGIN_RIGHT ).read();
                    this.marginRight = new Value<Integer>( this, PROP_MARGIN_RIGHT, service( PROP_MARGIN_RIGHT, ValueNormalizationService.class ).normalize( PROP_MARGIN_RIGHT.encodeKeywords( val ) ) );
                    this.marginRight.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_MARGIN_RIGHT );
                    
                    if( old != null )
                    {
                        if( this.marginRight.equals( old ) )
                        {
                            this.marginRight = old;
                        }
                        
                        if( this.marginRight != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_RIGHT, r );
                        }
                    }
                }
            }
            else if( prop == PROP_MARGIN_TOP )
            {
                // Margin top: same logic.
                if( this.marginTop != null || enabled )
                {
                    final Value<Integer> old = this.marginTop;
                    final String val = resource().binding( PROP_MARGIN_TOP ).read();
                    this.marginTop = new Value<Integer>( this, PROP_MARGIN_TOP, service( PROP_MARGIN_TOP, ValueNormalizationService.class ).normalize( PROP_MARGIN_TOP.encodeKeywords( val ) ) );
                    this.marginTop.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_MARGIN_TOP );
                    
                    if( old != null )
                    {
                        if( this.marginTop.equals( old ) )
                        {
                            this.marginTop = old;
                        }
                        
                        if( this.marginTop != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_TOP, r );
                        }
                    }
                }
            }
            else if( prop == PROP_MARGIN_WIDTH )
            {
                // Margin width: same logic.
                if( this.marginWidth != null || enabled )
                {
                    final Value<Integer> old = this.marginWidth;
                    final String val = resource().binding( PROP_MARGIN_WIDTH ).read();
                    this.marginWidth = new Value<Integer>( this, PROP_MARGIN_WIDTH, service( PROP_MARGIN_WIDTH, ValueNormalizationService.class ).normalize( PROP_MARGIN_WIDTH.encodeKeywords( val ) ) );
                    this.marginWidth.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_MARGIN_WIDTH );
                    
                    if( old != null )
                    {
                        if( this.marginWidth.equals( old ) )
                        {
                            this.marginWidth = old;
                        }
                        
                        if( this.marginWidth != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_WIDTH, r );
                        }
                    }
                }
            }
            else if( prop == PROP_SCROLL_HORIZONTALLY )
            {
                // Horizontal scroll flag rebuilt as a Value of Boolean with the same logic.
                if( this.scrollHorizontally != null || enabled )
                {
                    final Value<Boolean> old = this.scrollHorizontally;
                    final String val = resource().binding( PROP_SCROLL_HORIZONTALLY ).read();
                    this.scrollHorizontally = new Value<Boolean>( this, PROP_SCROLL_HORIZONTALLY, service( PROP_SCROLL_HORIZONTALLY, ValueNormalizationService.class ).normalize( PROP_SCROLL_HORIZONTALLY.encodeKeywords( val ) ) );
                    this.scrollHorizontally.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_SCROLL_HORIZONTALLY );
                    
                    if( old != null )
                    {
                        if( this.scrollHorizontally.equals( old ) )
                        {
                            this.scrollHorizontally = old;
                        }
                        
                        if( this.scrollHorizontally != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SCROLL_HORIZONTALLY, r );
                        }
                    }
                }
            }
            else if( prop == PROP_SCROLL_VERTICALLY )
            {
                // Vertical scroll flag: same logic as the other value branches.
                if( this.scrollVertically != null || enabled )
                {
                    final Value<Boolean> old = this.scrollVertically;
                    final String val = resource().binding( PROP_SCROLL_VERTICALLY ).read();
                    this.scrollVertically = new Value<Boolean>( this, PROP_SCROLL_VERTICALLY, service( PROP_SCROLL_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCROLL_VERTICALLY.encodeKeywords( val ) ) );
                    this.scrollVertically.init();
                    final EnablementRefreshResult r = refreshPropertyEnablement( PROP_SCROLL_VERTICALLY );
                    
                    if( old != null )
                    {
                        if( this.scrollVertically.equals( old ) )
                        {
                            this.scrollVertically = old;
                        }
                        
                        if( this.scrollVertically != old || r.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SCROLL_VERTICALLY, r );
                        }
                    }
                }
            }
        }
    }

    /**
     * Generic read that routes each known property to its lazy getter, so a read through this
     * method also triggers the first refresh.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refining first is required because the dispatch below compares by identity with the
        // PROP_ constants.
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
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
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
        else if( property == PROP_IMAGE )
        {
            return getImage();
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
        
        // Properties not declared in this class are answered by the base element.
        return super.read( property );
    }

    /**
     * Generic write for value properties. A String always goes to the string setter; any other
     * object is cast to the typed overload's parameter type, so null takes the typed path and
     * clears, and an object of another type fails the cast with ClassCastException.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        // The property is refined and cast back to ValueProperty so the identity checks below can
        // match.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            // Description, id, initial focus and label have only string setters, so value is cast
            // straight to String.
            setDescription( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_IMAGE )
        {
            // Example: write(PROP_IMAGE, "text") calls setImage(String), while a Function or null
            // calls setImage(Function), which encodes or clears.
            if( ! ( value instanceof String ) )
            {
                setImage( (Function) value );
            }
            else
            {
                setImage( (String) value );
            }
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
        else if( property == PROP_INITIAL_FOCUS )
        {
            setInitialFocus( (String) value );
        }
        else if( property == PROP_LABEL )
        {
            setLabel( (String) value );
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
        else
        {
            // Any other value property is handed to the base class.
            super.write( property, value );
        }
    }

}
