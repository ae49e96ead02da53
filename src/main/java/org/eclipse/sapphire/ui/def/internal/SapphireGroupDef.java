/*
 * Backs a group definition from the UI definition model with an underlying Resource. Lists, a
 * documentation handle and text-backed values are all read and written through the resource's
 * per-property bindings. Every field starts null and is filled on first access: a getter calls
 * refresh with sync set to true, and refreshProperty creates the object, records its enablement,
 * and later rebuilds it and notifies listeners when it changes. Setters clean and normalize the
 * incoming text and compare it with the current text. They write to the binding only on a
 * difference, then refresh again so the field and listeners reflect what was stored. All state
 * access synchronizes on root(), so every element under the same root shares one lock.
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
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireGroupDef;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;

/**
 * Final model element whose property fields are lazily created caches over resource bindings. A
 * null field means "not loaded yet", not "no value"; code that reads a field directly must first
 * go through the matching getter or refreshProperty.
 */
public final class SapphireGroupDef

    extends ModelElement
    implements ISapphireGroupDef
    
{
    /**
     * List-valued properties. Each list is created once, bound to its ListBindingImpl, and
     * afterwards only refreshed in place, never replaced, so callers may keep the instance they
     * got.
     */
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<IFormPartDef> content;
    /**
     * Documentation is a single child element reached through a handle rather than a list, and it
     * is the only child property initialised without an explicit binding.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    /**
     * Text-backed values. Unlike the lists, these are replaced by a new Value object on each
     * refresh that finds a difference, so a held reference can become stale.
     */
    private Value<String> id;
    private Value<Boolean> indent;
    private Value<String> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    /**
     * Margin values are typed as Integer but stored as text in the resource; the typed setters go
     * through ValueSerializationService to produce that text.
     */
    private Value<Integer> marginBottom;
    private Value<Integer> marginHeight;
    private Value<Integer> marginLeft;
    private Value<Integer> marginRight;
    private Value<Integer> marginTop;
    private Value<Integer> marginWidth;
    private Value<Boolean> scrollHorizontally;
    private Value<Boolean> scrollVertically;
    
    /**
     * Creates an element nested under a parent particle and the parent's property that contains
     * it. No property is read here; each one loads on its first access.
     */
    public SapphireGroupDef( final IModelParticle parent,
                             final ModelProperty parentProperty,
                             final Resource resource )
    {
        // TYPE is the model element type passed up so the base class can resolve properties and
        // services for this element.
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates a root element with no parent, so root() for this instance and its descendants leads
     * back here and its monitor guards the whole tree.
     */
    public SapphireGroupDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the cached list, loading it on the first call. The same instance is returned on
     * every later call, because refreshProperty only refreshes an existing list and never swaps
     * it.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // The lock is the root element, not this one, so a getter here cannot interleave with a
        // refresh or setter running on any other element under the same root.
        synchronized( root() )
        {
            // Only the null case triggers a load; later changes in the resource reach the list
            // through refreshProperty with sync false, not through this getter.
            if( this.actions == null )
            {
                // Passing true is what lets refreshProperty build the list; with false a null list
                // stays null.
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
    /**
     * Same lazy pattern as getActions; the returned list is bound to the PROP_ACTION_HANDLERS
     * binding of the resource.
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
     * Lazily loaded list of action handler factory definitions, created and bound on first access
     * under the root lock.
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
     * Lazily loaded list of action handler filter definitions; a second call returns the same
     * instance.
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
     * Child part definitions of the group. The list is created and bound on first access and later
     * refreshed in place.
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
     * Returns the handle, not the documentation element; the handle exists even when the resource
     * holds no documentation, because creating it depends only on sync.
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
     * Hint elements backing the getHint overloads below; loaded here on first access.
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
     * Loads the id Value on first access. Unlike the lists, a later refresh may replace this
     * object, so callers should re-read it instead of holding on to it.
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
     * Writes a new id in four steps: reduce empty text to null, decode keywords, normalize, and
     * compare with the stored text. The resource is touched only when the normalized text differs.
     * For example, if the normalizer maps "abc " to "abc" and the stored text is "abc", nothing is
     * written and no event fires.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            // Empty and null are treated alike, so setId("") and setId(null) both reach the
            // comparison as null and clear the id.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before normalizing. refreshProperty applies the reverse step,
            // encodeKeywords, when reading, so text written here round-trips through the same
            // property definition.
            value = PROP_ID.decodeKeywords( value );
            // The same normalization service is applied on the read path in refreshProperty, so
            // both sides of the comparison below are normalized the same way.
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forces the field to exist and reflect the resource before it is dereferenced;
            // without this call this.id could still be null on the first set and the comparison
            // would throw.
            refresh( PROP_ID, true );
            
            // The comparison uses getText(false) rather than the Value object, so only the text,
            // not the Value instance, decides whether a write happens.
            if( ! equal( this.id.getText( false ), value ) )
            {
                // The binding is looked up per call from resource(); the write goes straight to
                // the resource, and the cached Value is stale until the next line.
                resource().binding( PROP_ID ).write( value );
                // sync false is enough here because the field already exists; this rebuild is what
                // fires the change notification to listeners.
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Boolean-typed value whose text lives in the resource; loaded on first access like the other
     * values.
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
     * Text form of the indent setter. It follows the same clean, decode, normalize, compare and
     * write order as setId, so passing "" or null clears the stored indent.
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
            
            // Loads the current indent so the text comparison below has something to compare
            // against on the first call.
            refresh( PROP_INDENT, true );
            
            // Equal text means no write and no notification, so repeated identical sets are cheap.
            if( ! equal( this.indent.getText( false ), value ) )
            {
                resource().binding( PROP_INDENT ).write( value );
                refresh( PROP_INDENT, false );
            }
        }
    }
    
    /**
     * Typed overload. A non-null Boolean is turned into text by the property's
     * ValueSerializationService and then takes the text path; null skips encoding and clears the
     * value. For example, setIndent(Boolean.TRUE) becomes whatever text the service encodes and is
     * written only if that text differs from what is stored.
     */
    public void setIndent( Boolean value )
    {
        setIndent( value == null ? null : service( PROP_INDENT, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Label text of the group, loaded lazily under the root lock.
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
     * Text setter for the label, with the same steps as setId. setLabel("") while the stored label
     * is already absent writes nothing, because both sides compare as null.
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
            
            // Any difference in normalized text, including a change in case, leads to one binding
            // write followed by a refresh.
            if( ! equal( this.label.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    /**
     * Part listener definitions, created and bound on first access and refreshed in place
     * afterwards.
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
     * Integer margin below the content, stored as text and parsed by the Value created in
     * refreshProperty.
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
     * Text setter for the bottom margin. The text is not parsed here, so any text that survives
     * normalization can be written; how it converts to Integer is up to the Value built on the
     * next refresh.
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
            
            // Ensures marginBottom is loaded before getText is called on it.
            refresh( PROP_MARGIN_BOTTOM, true );
            
            if( ! equal( this.marginBottom.getText( false ), value ) )
            {
                // Written only when the normalized text differs; after this the refresh rebuilds
                // the Value and notifies listeners.
                resource().binding( PROP_MARGIN_BOTTOM ).write( value );
                refresh( PROP_MARGIN_BOTTOM, false );
            }
        }
    }
    
    /**
     * Typed overload. setMarginBottom(5) encodes 5 through ValueSerializationService and then
     * follows the text path; setMarginBottom((Integer) null) clears the stored margin.
     */
    public void setMarginBottom( Integer value )
    {
        setMarginBottom( value == null ? null : service( PROP_MARGIN_BOTTOM, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Margin height value, lazily loaded; reads the text bound to PROP_MARGIN_HEIGHT.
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
     * Text setter for the margin height with the shared order: empty to null, decode, normalize,
     * load, compare, write, refresh.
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
            
            // When the normalized new text equals the current text, the binding is left untouched
            // and listeners hear nothing.
            if( ! equal( this.marginHeight.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_HEIGHT ).write( value );
                refresh( PROP_MARGIN_HEIGHT, false );
            }
        }
    }
    
    /**
     * Encodes a non-null Integer to text before delegating; null goes through as null and clears
     * the margin height.
     */
    public void setMarginHeight( Integer value )
    {
        setMarginHeight( value == null ? null : service( PROP_MARGIN_HEIGHT, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Left margin value, created on first access and replaced on a later refresh only when its
     * text changes.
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
     * Text setter for the left margin; the order of steps matters because the comparison needs a
     * loaded, normalized current value.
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
            
            // getText(false) on the freshly refreshed field gives the text that the resource holds
            // now, not text cached from an earlier read.
            if( ! equal( this.marginLeft.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_LEFT ).write( value );
                refresh( PROP_MARGIN_LEFT, false );
            }
        }
    }
    
    /**
     * Typed left margin setter. A value such as 10 becomes text via the serialization service,
     * then follows the text path.
     */
    public void setMarginLeft( Integer value )
    {
        setMarginLeft( value == null ? null : service( PROP_MARGIN_LEFT, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Right margin value, loaded lazily under the root lock.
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
     * Text setter for the right margin. "" is reduced to null before keyword decoding, so an empty
     * string never reaches the normalizer.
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
            
            refresh( PROP_MARGIN_RIGHT, true );
            
            if( ! equal( this.marginRight.getText( false ), value ) )
            {
                // The write is followed immediately by a refresh with sync false, which replaces
                // marginRight and fires the change event.
                resource().binding( PROP_MARGIN_RIGHT ).write( value );
                refresh( PROP_MARGIN_RIGHT, false );
            }
        }
    }
    
    /**
     * Typed overload for the right margin; null skips the serialization service entirely.
     */
    public void setMarginRight( Integer value )
    {
        setMarginRight( value == null ? null : service( PROP_MARGIN_RIGHT, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Top margin value; null until the first getter call or sync refresh.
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
     * Text setter for the top margin, with the same clean, compare, write and refresh steps as the
     * other value setters.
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
            
            // Skips the write when the text is unchanged, so setting the same margin twice
            // produces a single event.
            if( ! equal( this.marginTop.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_TOP ).write( value );
                refresh( PROP_MARGIN_TOP, false );
            }
        }
    }
    
    /**
     * Encodes an Integer top margin to text and delegates; null clears.
     */
    public void setMarginTop( Integer value )
    {
        setMarginTop( value == null ? null : service( PROP_MARGIN_TOP, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Margin width value, loaded on first access.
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
     * Text setter for the margin width; the refresh before the comparison guarantees marginWidth
     * is non-null.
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
            
            // The comparison is between normalized texts, so two spellings that normalize alike
            // count as equal and produce no write.
            if( ! equal( this.marginWidth.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_WIDTH ).write( value );
                refresh( PROP_MARGIN_WIDTH, false );
            }
        }
    }
    
    /**
     * Typed overload for the margin width, routed through ValueSerializationService when non-null.
     */
    public void setMarginWidth( Integer value )
    {
        setMarginWidth( value == null ? null : service( PROP_MARGIN_WIDTH, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Boolean value for horizontal scrolling, stored as text in the resource.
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
     * Text setter for horizontal scrolling; "" and null both clear it.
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
            
            // Only a real text change reaches the binding; otherwise the call ends after loading
            // the value.
            if( ! equal( this.scrollHorizontally.getText( false ), value ) )
            {
                resource().binding( PROP_SCROLL_HORIZONTALLY ).write( value );
                refresh( PROP_SCROLL_HORIZONTALLY, false );
            }
        }
    }
    
    /**
     * Typed overload. A Boolean is encoded to text by the serialization service before taking the
     * text path.
     */
    public void setScrollHorizontally( Boolean value )
    {
        setScrollHorizontally( value == null ? null : service( PROP_SCROLL_HORIZONTALLY, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Boolean value for vertical scrolling, loaded lazily.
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
     * Text setter for vertical scrolling, following the shared value-setter sequence.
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
            
            // Equal normalized text means no write and no refresh with sync false, so no listener
            // event.
            if( ! equal( this.scrollVertically.getText( false ), value ) )
            {
                resource().binding( PROP_SCROLL_VERTICALLY ).write( value );
                refresh( PROP_SCROLL_VERTICALLY, false );
            }
        }
    }
    
    /**
     * Encodes a non-null Boolean and delegates; null clears the vertical scrolling value.
     */
    public void setScrollVertically( Boolean value )
    {
        setScrollVertically( value == null ? null : service( PROP_SCROLL_VERTICALLY, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * Looks up a hint by name, with the lookup delegated to SapphirePartDefMethods; holding the
     * root lock keeps the hint list from being refreshed during the lookup.
     */
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    /**
     * Name lookup with a String fallback passed through to SapphirePartDefMethods, under the same
     * root lock.
     */
    public String getHint( final String name, final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Boolean variant; the conversion of the hint text and the use of the fallback are done in
     * SapphirePartDefMethods.
     */
    public boolean getHint( final String name, final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Integer variant of the hint lookup, also delegated under the root lock.
     */
    public int getHint( final String name, final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Central loader and change detector for every property of this element. With sync true a
     * missing field is created; with sync false only fields that already exist are re-read. Lists
     * and the handle refresh in place, while values are rebuilt from the binding text and swapped
     * only when they differ. Properties not matched by any branch are ignored here.
     */
    protected void refreshProperty( ModelProperty property, boolean sync )
    {
        synchronized( root() )
        {
        
            // Refining first makes the identity comparisons below work; an unrefined property
            // would match no branch and nothing would be refreshed.
            property = property.refine( this );
            
            // List branch: creation and later refresh follow different paths depending on whether
            // the field has been loaded.
            if( property == PROP_ACTIONS )
            {
                if( this.actions == null )
                {
                    // Without sync an unloaded list is left unloaded, so background refreshes
                    // never force loading.
                    if( sync )
                    {
                        
                        // The list is built, bound to its resource binding, and only then
                        // published through the getter; enablement is recorded so later refreshes
                        // can detect an enablement change.
                        this.actions = new ModelElementList(this, PROP_ACTIONS);
                        ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        // No event is fired on creation; listeners only hear about changes to a
                        // list that already existed.
                        refreshPropertyEnablement( PROP_ACTIONS );
                        
                    }
                }
                else
                {
                    // Enablement is refreshed before the content so both results are known before
                    // deciding whether to notify.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    
                    // The list refreshes in place and reports a flag; when the flag is true this
                    // branch adds no notification of its own.
                    boolean notify = this.actions.refresh();
                        
                    // An event is sent from here only when the list reported false but enablement
                    // changed, so one refresh issues at most one call from this branch.
                    if( ! notify && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                // Action handler list branch, with the same create-or-refresh logic as actions.
                if( this.actionHandlers == null )
                {
                    if( sync )
                    {
                        
                        // Created only on a sync refresh and bound to the PROP_ACTION_HANDLERS
                        // binding.
                        this.actionHandlers = new ModelElementList(this, PROP_ACTION_HANDLERS);
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                        
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    
                    // Notification for content changes relies on the list's own refresh result;
                    // enablement-only changes are reported below.
                    boolean notify = this.actionHandlers.refresh();
                        
                    if( ! notify && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                // Action handler factory list branch, identical in structure to the other list
                // branches.
                if( this.actionHandlerFactories == null )
                {
                    if( sync )
                    {
                        
                        this.actionHandlerFactories = new ModelElementList(this, PROP_ACTION_HANDLER_FACTORIES);
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                        
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    
                    // The existing list instance is kept; only its contents are refreshed from the
                    // binding.
                    boolean notify = this.actionHandlerFactories.refresh();
                        
                    if( ! notify && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                // Action handler filter list branch.
                if( this.actionHandlerFilters == null )
                {
                    if( sync )
                    {
                        
                        this.actionHandlerFilters = new ModelElementList(this, PROP_ACTION_HANDLER_FILTERS);
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                        
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    
                    // A false result combined with an enablement change is the only case in which
                    // this branch notifies.
                    boolean notify = this.actionHandlerFilters.refresh();
                        
                    if( ! notify && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CONTENT )
            {
                // Content list branch for child part definitions.
                if( this.content == null )
                {
                    if( sync )
                    {
                        
                        // The content list is created once and keeps its identity for the life of
                        // this element.
                        this.content = new ModelElementList(this, PROP_CONTENT);
                        ListBindingImpl binding = resource().binding( PROP_CONTENT );
                        this.content.init( binding );
                        refreshPropertyEnablement( PROP_CONTENT );
                        
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT );
                    
                    boolean notify = this.content.refresh();
                        
                    if( ! notify && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CONTENT, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                // Documentation handle branch. The handle is initialised without a binding passed
                // in, unlike the list branches.
                if( this.documentation == null )
                {
                    if( sync )
                    {
                        
                        // Created only under sync; a non-sync refresh before the first
                        // getDocumentation call leaves it null.
                        this.documentation = new ModelElementHandle(this, PROP_DOCUMENTATION);
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                        
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    
                    // The handle's refresh result is used the same way as a list's, so
                    // enablement-only changes are still reported.
                    boolean notify = this.documentation.refresh();
                        
                    if( ! notify && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Hints list branch; the getHint overloads read through this list once it is
                // loaded.
                if( this.hints == null )
                {
                    if( sync )
                    {
                        
                        this.hints = new ModelElementList(this, PROP_HINTS);
                        ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.hints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                        
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    
                    // Refreshes hint elements in place, so a later getHint call sees the updated
                    // entries.
                    boolean notify = this.hints.refresh();
                        
                    if( ! notify && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Value branch: rebuild when already loaded, or when a sync refresh asks for the
                // first load.
                if( this.id != null || sync )
                {
                    // The previous instance is kept so that an unchanged value can be restored and
                    // the identity check below can detect a real change.
                    Value<String> oldValue = this.id;
                    // The raw binding text goes through keyword encoding and then normalization,
                    // the reverse of the setter's decode-then-normalize order.
                    String val = resource().binding( PROP_ID ).read();
                    this.id = new Value( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    
                    // The new Value is initialised before enablement is computed, so the
                    // enablement refresh sees the rebuilt value.
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // On the first load there is nothing to compare with and no event is fired.
                    if( oldValue != null )
                    {
                        // An equal rebuild is discarded in favour of the old object, so callers
                        // holding the old Value keep an up-to-date reference.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // The event fires when the instance changed, meaning the content differed,
                        // or when only enablement changed.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_INDENT )
            {
                // Indent value branch, the same rebuild, restore and notify steps as the id
                // branch.
                if( this.indent != null || sync )
                {
                    Value<Boolean> oldValue = this.indent;
                    String val = resource().binding( PROP_INDENT ).read();
                    this.indent = new Value( this, PROP_INDENT, service( PROP_INDENT, ValueNormalizationService.class ).normalize( PROP_INDENT.encodeKeywords( val ) ) );
                    
                    this.indent.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INDENT );
                    
                    if( oldValue != null )
                    {
                        // Keeps the old indent Value when the new one is equal, so an unchanged
                        // "true" does not notify.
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
                // Label value branch.
                if( this.label != null || sync )
                {
                    Value<String> oldValue = this.label;
                    String val = resource().binding( PROP_LABEL ).read();
                    this.label = new Value( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    
                    this.label.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue != null )
                    {
                        if( this.label.equals( oldValue ) )
                        {
                            this.label = oldValue;
                        }
                        
                        // The identity check is reliable only because an equal rebuild was swapped
                        // back to oldValue on the line above.
                        if( this.label != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // Part listener list branch.
                if( this.listeners == null )
                {
                    if( sync )
                    {
                        
                        this.listeners = new ModelElementList(this, PROP_LISTENERS);
                        ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.listeners.init( binding );
                        refreshPropertyEnablement( PROP_LISTENERS );
                        
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    
                    // Refreshes listener definitions in place; enablement changes are reported
                    // only when this returns false.
                    boolean notify = this.listeners.refresh();
                        
                    if( ! notify && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_MARGIN_BOTTOM )
            {
                // Bottom margin value branch; the text is rebuilt from the binding and compared
                // with the old Value.
                if( this.marginBottom != null || sync )
                {
                    Value<Integer> oldValue = this.marginBottom;
                    String val = resource().binding( PROP_MARGIN_BOTTOM ).read();
                    this.marginBottom = new Value( this, PROP_MARGIN_BOTTOM, service( PROP_MARGIN_BOTTOM, ValueNormalizationService.class ).normalize( PROP_MARGIN_BOTTOM.encodeKeywords( val ) ) );
                    
                    this.marginBottom.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_BOTTOM );
                    
                    if( oldValue != null )
                    {
                        if( this.marginBottom.equals( oldValue ) )
                        {
                            // An equal margin keeps the old instance, for example when the text
                            // "5" is re-read unchanged.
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
                // Margin height value branch.
                if( this.marginHeight != null || sync )
                {
                    Value<Integer> oldValue = this.marginHeight;
                    String val = resource().binding( PROP_MARGIN_HEIGHT ).read();
                    this.marginHeight = new Value( this, PROP_MARGIN_HEIGHT, service( PROP_MARGIN_HEIGHT, ValueNormalizationService.class ).normalize( PROP_MARGIN_HEIGHT.encodeKeywords( val ) ) );
                    
                    this.marginHeight.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_HEIGHT );
                    
                    if( oldValue != null )
                    {
                        if( this.marginHeight.equals( oldValue ) )
                        {
                            this.marginHeight = oldValue;
                        }
                        
                        // Fires for a content change or an enablement-only change, and never on
                        // the first load.
                        if( this.marginHeight != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_HEIGHT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_LEFT )
            {
                // Left margin value branch.
                if( this.marginLeft != null || sync )
                {
                    Value<Integer> oldValue = this.marginLeft;
                    String val = resource().binding( PROP_MARGIN_LEFT ).read();
                    this.marginLeft = new Value( this, PROP_MARGIN_LEFT, service( PROP_MARGIN_LEFT, ValueNormalizationService.class ).normalize( PROP_MARGIN_LEFT.encodeKeywords( val ) ) );
                    
                    this.marginLeft.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_LEFT );
                    
                    if( oldValue != null )
                    {
                        if( this.marginLeft.equals( oldValue ) )
                        {
                            // Restoring the old instance avoids a spurious event when the rebuilt
                            // text matches.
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
                // Right margin value branch.
                if( this.marginRight != null || sync )
                {
                    Value<Integer> oldValue = this.marginRight;
                    String val = resource().binding( PROP_MARGIN_RIGHT ).read();
                    this.marginRight = new Value( this, PROP_MARGIN_RIGHT, service( PROP_MARGIN_RIGHT, ValueNormalizationService.class ).normalize( PROP_MARGIN_RIGHT.encodeKeywords( val ) ) );
                    
                    this.marginRight.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_RIGHT );
                    
                    if( oldValue != null )
                    {
                        if( this.marginRight.equals( oldValue ) )
                        {
                            this.marginRight = oldValue;
                        }
                        
                        // Notification decision: a new instance or changed enablement.
                        if( this.marginRight != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_RIGHT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MARGIN_TOP )
            {
                // Top margin value branch.
                if( this.marginTop != null || sync )
                {
                    Value<Integer> oldValue = this.marginTop;
                    String val = resource().binding( PROP_MARGIN_TOP ).read();
                    this.marginTop = new Value( this, PROP_MARGIN_TOP, service( PROP_MARGIN_TOP, ValueNormalizationService.class ).normalize( PROP_MARGIN_TOP.encodeKeywords( val ) ) );
                    
                    this.marginTop.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_TOP );
                    
                    if( oldValue != null )
                    {
                        if( this.marginTop.equals( oldValue ) )
                        {
                            // An equal rebuild returns to the previous Value object.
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
                // Margin width value branch.
                if( this.marginWidth != null || sync )
                {
                    Value<Integer> oldValue = this.marginWidth;
                    String val = resource().binding( PROP_MARGIN_WIDTH ).read();
                    this.marginWidth = new Value( this, PROP_MARGIN_WIDTH, service( PROP_MARGIN_WIDTH, ValueNormalizationService.class ).normalize( PROP_MARGIN_WIDTH.encodeKeywords( val ) ) );
                    
                    this.marginWidth.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_WIDTH );
                    
                    if( oldValue != null )
                    {
                        if( this.marginWidth.equals( oldValue ) )
                        {
                            this.marginWidth = oldValue;
                        }
                        
                        // Listeners hear about a width change only after a load has already
                        // happened, never on the initial one.
                        if( this.marginWidth != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MARGIN_WIDTH, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SCROLL_HORIZONTALLY )
            {
                // Horizontal scrolling value branch.
                if( this.scrollHorizontally != null || sync )
                {
                    Value<Boolean> oldValue = this.scrollHorizontally;
                    String val = resource().binding( PROP_SCROLL_HORIZONTALLY ).read();
                    this.scrollHorizontally = new Value( this, PROP_SCROLL_HORIZONTALLY, service( PROP_SCROLL_HORIZONTALLY, ValueNormalizationService.class ).normalize( PROP_SCROLL_HORIZONTALLY.encodeKeywords( val ) ) );
                    
                    this.scrollHorizontally.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCROLL_HORIZONTALLY );
                    
                    if( oldValue != null )
                    {
                        if( this.scrollHorizontally.equals( oldValue ) )
                        {
                            // Keeps the old Boolean Value when the re-read text normalizes to the
                            // same content.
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
                // Vertical scrolling value branch, the last property handled by this method.
                if( this.scrollVertically != null || sync )
                {
                    Value<Boolean> oldValue = this.scrollVertically;
                    String val = resource().binding( PROP_SCROLL_VERTICALLY ).read();
                    this.scrollVertically = new Value( this, PROP_SCROLL_VERTICALLY, service( PROP_SCROLL_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCROLL_VERTICALLY.encodeKeywords( val ) ) );
                    
                    this.scrollVertically.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCROLL_VERTICALLY );
                    
                    if( oldValue != null )
                    {
                        if( this.scrollVertically.equals( oldValue ) )
                        {
                            this.scrollVertically = oldValue;
                        }
                        
                        // Same notification rule as every value branch: instance changed or
                        // enablement changed.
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
     * Generic read entry point. It maps a property to its getter so reads by property share the
     * lazy loading and locking of the getters; properties not declared here fall through to the
     * base class.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refinement comes before the identity checks so a property in the generic form still
        // matches its constant here.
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
        
        // Unmatched properties are handled by ModelElement.
        return super.read( property );
    }
    
    /**
     * Generic write entry point for value properties only, dispatching to the typed or text
     * setters; list and handle properties are not handled by this method.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        // Refined before comparing, as in read, so the identity checks match the constants.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            // Id and label accept only text; the value is cast straight to String.
            setId( (String) value );
        }
        else if( property == PROP_INDENT )
        {
            // Strings take the text setter; anything else, including null, takes the typed setter,
            // which sends null on as a clear and encodes a Boolean to text. A value of any other
            // type makes the cast throw ClassCastException.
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
            setLabel( (String) value );
        }
        else if( property == PROP_MARGIN_BOTTOM )
        {
            // Margin values accept either text or an Integer; for example
            // write(PROP_MARGIN_BOTTOM, 4) goes through setMarginBottom(Integer) and is encoded
            // before the comparison.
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
            // Scroll flags accept text or a Boolean, chosen by the same instanceof test as indent.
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
            // Any other value property is written by the base class.
            super.write( property, value );
        }
    }

}
