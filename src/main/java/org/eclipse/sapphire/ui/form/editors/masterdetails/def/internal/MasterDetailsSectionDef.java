/*
 * Implements a master-details section definition as a model element, where every property lives in
 * the underlying resource and is cached here as a Value, ReferenceValue, ModelElementList or
 * ModelElementHandle. Getters create each cache lazily by calling refresh with force set, which
 * lands in refreshProperty and builds the object from the resource binding. String setters clean
 * and normalize the input, write it through the binding only if it differs from the stored text,
 * and then refresh again so listeners hear about the change. Typed setters encode their argument
 * to text and hand it to the String setter. The generic read and write methods route a
 * ModelProperty to the matching accessor, and every cache access is serialized on the lock
 * returned by root().
 */
package org.eclipse.sapphire.ui.form.editors.masterdetails.def.internal;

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
import org.eclipse.sapphire.ui.def.internal.SapphirePartDefMethods;
import org.eclipse.sapphire.ui.form.editors.masterdetails.def.IMasterDetailsSectionDef;

/**
 * Final model element class that binds the section definition interface to a resource. Its PROP_
 * constants and TYPE come from IMasterDetailsSectionDef, and it compares them by identity
 * throughout, after refining the incoming property against this element.
 */
public final class MasterDetailsSectionDef

    extends ModelElement
    
    implements IMasterDetailsSectionDef
    
{
    /**
     * Every field below is a lazily built cache that stays null until its getter runs or a forced
     * refresh reaches refreshProperty. After that it is replaced or refreshed only inside
     * refreshProperty, under the root() lock.
     */
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionDef> actions;
    private Value<Boolean> collapsedInitially;
    private Value<Boolean> collapsible;
    private ModelElementList<IFormPartDef> content;
    /**
     * Unlike the list properties, this one is a single child element held through a handle, which
     * refreshProperty initializes without passing it a list binding.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    private Value<String> id;
    private Value<Boolean> indent;
    /**
     * The label is stored as text in the resource but typed as a Function, so its typed setter
     * encodes a Function through the value serialization service.
     */
    private Value<Function> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private Value<Integer> marginBottom;
    private Value<Integer> marginHeight;
    private Value<Integer> marginLeft;
    private Value<Integer> marginRight;
    private Value<Integer> marginTop;
    private Value<Integer> marginWidth;
    private Value<Boolean> scrollHorizontally;
    private Value<Boolean> scrollVertically;
    /**
     * Holds the type name as a reference value, pairing the stored JavaTypeName text with the
     * JavaType it refers to.
     */
    private ReferenceValue<JavaTypeName,JavaType> visibleWhenConditionClass;
    private Value<String> visibleWhenConditionParameter;
    
    /**
     * Builds an element that sits under a parent particle through the given property. The element
     * type passed up is always TYPE, so the property constants used below match this element.
     */
    public MasterDetailsSectionDef( final IModelParticle parent,
                                    final ModelProperty parentProperty,
                                    final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds a top-level element with no parent and no parent property, backed directly by the
     * given resource.
     */
    public MasterDetailsSectionDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the cached actions list and builds it on first call. A forced refresh of
     * PROP_ACTIONS reaches refreshProperty, which creates the list and attaches it to its resource
     * binding, so later calls return the same list instance.
     */
    @Override
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // Getters, setters and refreshProperty all lock on the same root object, so a getter can
        // never see a cache that refreshProperty is halfway through replacing.
        synchronized( root() )
        {
            if( this.actions == null )
            {
                // Force is needed here because refreshProperty does nothing for a list that does
                // not exist yet unless force is true.
                refresh( PROP_ACTIONS, true );
            }
            
            return this.actions;
        }
    }
    
    /**
     * Same lazy pattern as getActions. The first call creates the action handlers list and binds
     * it; later calls return the cached list unchanged.
     */
    @Override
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
     * Lazily builds and returns the action handler factories list via a forced refresh of
     * PROP_ACTION_HANDLER_FACTORIES.
     */
    @Override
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
     * Lazily builds and returns the action handler filters list. Callers always get the same list
     * object once it exists.
     */
    @Override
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
     * Returns the cached collapsed-initially value, reading it from the resource on first use.
     * Later reads return the cached Value until a refresh finds that the resource text has
     * changed.
     */
    @Override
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
     * Text setter shared by the typed setter and write(). It writes to the resource only when the
     * cleaned text differs from what is already stored, so repeating the same value causes no
     * write and no change event.
     */
    @Override
    public void setCollapsedInitially( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as null, so passing "" clears the property exactly like
            // passing null.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keyword decoding runs before normalization so the comparison below works on the same
            // form that refreshProperty stores after its own encode and normalize steps.
            value = PROP_COLLAPSED_INITIALLY.decodeKeywords( value );
            
            // The same normalization service is applied when refreshProperty builds the cached
            // value, so both sides of the comparison below are normalized alike.
            value = service( PROP_COLLAPSED_INITIALLY, ValueNormalizationService.class ).normalize( value );
            
            // Forcing the refresh guarantees the cached field is non-null before getText is called
            // on it, which matters on the first write when no getter has run yet.
            refresh( PROP_COLLAPSED_INITIALLY, true );
            
            // Compares the stored text with the new value through the inherited equal helper. Two
            // nulls count as equal, so clearing an already empty property skips the write.
            if( ! equal( this.collapsedInitially.getText( false ), value ) )
            {
                // The write goes straight to the resource binding; the cached Value is not touched
                // here.
                resource().binding( PROP_COLLAPSED_INITIALLY ).write( value );
                // A non-forced refresh rebuilds the cached Value from what was just written and
                // fires the property change event if the resulting value differs from the old one.
                refresh( PROP_COLLAPSED_INITIALLY, false );
            }
        }
    }

    /**
     * Encodes the Boolean through the property's serialization service and passes the text on. A
     * null argument stays null, so the text setter clears the stored value.
     */
    @Override
    public void setCollapsedInitially( final Boolean value )
    {
        setCollapsedInitially( ( value != null ? service( PROP_COLLAPSED_INITIALLY, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily reads the collapsible flag from the resource and caches it as a Value of Boolean.
     */
    @Override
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
     * Cleans and normalizes the text, then writes it only if it differs from the stored text. For
     * example, setting the same text twice writes once and notifies once.
     */
    @Override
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
            
            refresh( PROP_COLLAPSIBLE, true );
            
            if( ! equal( this.collapsible.getText( false ), value ) )
            {
                resource().binding( PROP_COLLAPSIBLE ).write( value );
                refresh( PROP_COLLAPSIBLE, false );
            }
        }
    }

    /**
     * Typed entry point for the collapsible flag; the encoded text, or null, goes through the text
     * setter so the same compare-then-write rule applies.
     */
    @Override
    public void setCollapsible( final Boolean value )
    {
        setCollapsible( ( value != null ? service( PROP_COLLAPSIBLE, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the list of form part definitions under this section, creating and binding it on the
     * first call.
     */
    @Override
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
     * Returns the documentation handle, creating it on first use. The handle is built even when no
     * documentation element exists in the resource.
     */
    @Override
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
     * Returns the hints list, built lazily. The getHint methods below read their answers from this
     * element through SapphirePartDefMethods.
     */
    @Override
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
     * Lazily reads the id text from the resource and caches it as a Value of String.
     */
    @Override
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
     * Id has no typed overload, so this is the only way the id is set, including from write(). An
     * empty string clears it.
     */
    @Override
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
            
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Returns the cached indent flag, read from the resource the first time it is requested.
     */
    @Override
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
     * Same clean, normalize, compare and write sequence as the other value setters, applied to the
     * indent flag.
     */
    @Override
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
            
            if( ! equal( this.indent.getText( false ), value ) )
            {
                resource().binding( PROP_INDENT ).write( value );
                refresh( PROP_INDENT, false );
            }
        }
    }

    /**
     * Encodes a non-null Boolean to text before delegating; a null clears the indent property in
     * the resource.
     */
    @Override
    public void setIndent( final Boolean value )
    {
        setIndent( ( value != null ? service( PROP_INDENT, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the label as a Value of Function, built from the stored text on the first call.
     */
    @Override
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
     * Stores label text after keyword decoding and normalization, skipping the write when the
     * stored text already matches.
     */
    @Override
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
            
            if( ! equal( this.label.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }

    /**
     * Converts a Function to its serialized text with the label's serialization service, then uses
     * the text setter so change detection works on text.
     */
    @Override
    public void setLabel( final Function value )
    {
        setLabel( ( value != null ? service( PROP_LABEL, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the part listener definitions list, creating and binding it the first time it is
     * requested.
     */
    @Override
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
     * Lazily reads the bottom margin and caches it as a Value of Integer.
     */
    @Override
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
     * Writes bottom margin text, with an empty string treated as a request to clear the stored
     * value.
     */
    @Override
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
            
            refresh( PROP_MARGIN_BOTTOM, true );
            
            if( ! equal( this.marginBottom.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_BOTTOM ).write( value );
                refresh( PROP_MARGIN_BOTTOM, false );
            }
        }
    }

    /**
     * Encodes an Integer margin to text; for example, passing null for a previously set margin
     * clears it, because null reaches the text setter unchanged.
     */
    @Override
    public void setMarginBottom( final Integer value )
    {
        setMarginBottom( ( value != null ? service( PROP_MARGIN_BOTTOM, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily reads the margin height and caches it as a Value of Integer.
     */
    @Override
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
     * Writes margin height text only when it differs from the stored text after normalization.
     */
    @Override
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
            
            if( ! equal( this.marginHeight.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_HEIGHT ).write( value );
                refresh( PROP_MARGIN_HEIGHT, false );
            }
        }
    }

    /**
     * Typed margin height setter that serializes the Integer and delegates to the text setter.
     */
    @Override
    public void setMarginHeight( final Integer value )
    {
        setMarginHeight( ( value != null ? service( PROP_MARGIN_HEIGHT, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily reads the left margin and caches it as a Value of Integer.
     */
    @Override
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
     * Writes left margin text through the binding, then refreshes so listeners see the new value.
     */
    @Override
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
            
            if( ! equal( this.marginLeft.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_LEFT ).write( value );
                refresh( PROP_MARGIN_LEFT, false );
            }
        }
    }

    /**
     * Serializes the Integer left margin, or passes null on to clear it.
     */
    @Override
    public void setMarginLeft( final Integer value )
    {
        setMarginLeft( ( value != null ? service( PROP_MARGIN_LEFT, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily reads the right margin and caches it as a Value of Integer.
     */
    @Override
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
     * Writes right margin text using the shared compare-then-write sequence.
     */
    @Override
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
                resource().binding( PROP_MARGIN_RIGHT ).write( value );
                refresh( PROP_MARGIN_RIGHT, false );
            }
        }
    }

    /**
     * Serializes the Integer right margin before delegating to the text setter.
     */
    @Override
    public void setMarginRight( final Integer value )
    {
        setMarginRight( ( value != null ? service( PROP_MARGIN_RIGHT, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily reads the top margin and caches it as a Value of Integer.
     */
    @Override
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
     * Writes top margin text when it differs from the stored text, then refreshes the cache.
     */
    @Override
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
                resource().binding( PROP_MARGIN_TOP ).write( value );
                refresh( PROP_MARGIN_TOP, false );
            }
        }
    }

    /**
     * Serializes the Integer top margin, keeping null as null.
     */
    @Override
    public void setMarginTop( final Integer value )
    {
        setMarginTop( ( value != null ? service( PROP_MARGIN_TOP, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily reads the margin width and caches it as a Value of Integer.
     */
    @Override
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
     * Writes margin width text using the same empty-to-null, decode, normalize and compare steps.
     */
    @Override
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
            
            if( ! equal( this.marginWidth.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_WIDTH ).write( value );
                refresh( PROP_MARGIN_WIDTH, false );
            }
        }
    }

    /**
     * Serializes the Integer margin width and delegates to the text setter.
     */
    @Override
    public void setMarginWidth( final Integer value )
    {
        setMarginWidth( ( value != null ? service( PROP_MARGIN_WIDTH, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily reads the horizontal scroll flag and caches it as a Value of Boolean.
     */
    @Override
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
     * Writes horizontal scroll text only if it differs from the stored text, then refreshes and
     * notifies.
     */
    @Override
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
            
            if( ! equal( this.scrollHorizontally.getText( false ), value ) )
            {
                resource().binding( PROP_SCROLL_HORIZONTALLY ).write( value );
                refresh( PROP_SCROLL_HORIZONTALLY, false );
            }
        }
    }

    /**
     * Encodes the Boolean horizontal scroll flag, or passes null to clear it.
     */
    @Override
    public void setScrollHorizontally( final Boolean value )
    {
        setScrollHorizontally( ( value != null ? service( PROP_SCROLL_HORIZONTALLY, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily reads the vertical scroll flag and caches it as a Value of Boolean.
     */
    @Override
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
     * Writes vertical scroll text through the binding when it changes.
     */
    @Override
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
            
            if( ! equal( this.scrollVertically.getText( false ), value ) )
            {
                resource().binding( PROP_SCROLL_VERTICALLY ).write( value );
                refresh( PROP_SCROLL_VERTICALLY, false );
            }
        }
    }

    /**
     * Encodes the Boolean vertical scroll flag before delegating to the text setter.
     */
    @Override
    public void setScrollVertically( final Boolean value )
    {
        setScrollVertically( ( value != null ? service( PROP_SCROLL_VERTICALLY, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Returns the visible-when condition class as a reference value, built from the stored type
     * name text on first use.
     */
    @Override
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
     * Stores type name text. The compare uses the stored text, not the resolved type, so
     * re-setting the same name does nothing.
     */
    @Override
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
            
            refresh( PROP_VISIBLE_WHEN_CONDITION_CLASS, true );
            
            if( ! equal( this.visibleWhenConditionClass.getText( false ), value ) )
            {
                resource().binding( PROP_VISIBLE_WHEN_CONDITION_CLASS ).write( value );
                refresh( PROP_VISIBLE_WHEN_CONDITION_CLASS, false );
            }
        }
    }

    /**
     * Serializes a JavaTypeName to text and delegates; a null name clears the property.
     */
    @Override
    public void setVisibleWhenConditionClass( final JavaTypeName value )
    {
        setVisibleWhenConditionClass( ( value != null ? service( PROP_VISIBLE_WHEN_CONDITION_CLASS, ValueSerializationService.class ).encode( value ) : null ) );
    }

    /**
     * Lazily reads the visible-when condition parameter and caches it as a Value of String.
     */
    @Override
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
     * The parameter is plain text with no typed overload, so write() reaches this setter directly
     * with a String cast.
     */
    @Override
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
            
            if( ! equal( this.visibleWhenConditionParameter.getText( false ), value ) )
            {
                resource().binding( PROP_VISIBLE_WHEN_CONDITION_PARAMETER ).write( value );
                refresh( PROP_VISIBLE_WHEN_CONDITION_PARAMETER, false );
            }
        }
    }
    
    /**
     * Looks up a hint by name through the shared helper while holding the root lock, so the hints
     * list cannot be rebuilt during the lookup.
     */
    @Override
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }

    /**
     * Hint lookup that falls back to the given text default; the fallback rule lives in
     * SapphirePartDefMethods.
     */
    @Override
    public String getHint( final String name,
                           final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Boolean form of the hint lookup; conversion and defaulting are done by the shared helper.
     */
    @Override
    public boolean getHint( final String name,
                            final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Integer form of the hint lookup, delegated to the shared helper with the caller's default.
     */
    @Override
    public int getHint( final String name,
                        final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Central refresh for every property, dispatched by identity on the refined property. List and
     * handle properties are created only when forced and refreshed in place after that. Value
     * properties are rebuilt from the resource and keep their old instance when equal. A property
     * not matched here is ignored.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Refining first turns the incoming property into the variant that applies to this
            // element, so the identity checks below match the constants used by the getters.
            property = property.refine( this );

            if( property == PROP_ACTIONS )
            {
                // A list that was never requested is not created by an unforced refresh, so
                // refreshes driven by the resource cost nothing until a getter has run.
                if( this.actions == null )
                {
                    if( force )
                    {
                        // Construction, binding and enablement refresh happen in this order so the
                        // list is wired to the resource before anyone can reach it. No event
                        // fires, since no listener could have seen the list yet.
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list so its result is known when deciding
                    // below whether a separate notification is still needed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    // The list refresh reports whether it already notified listeners; that flag is
                    // used below to avoid firing the event twice.
                    final boolean notified = this.actions.refresh();
                    
                    // Fires an event only for an enablement change the list refresh did not
                    // already announce. For example, unchanged content with changed enablement
                    // gives one event, and changed content gives none from here.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                // Same create-when-forced, refresh-when-present handling as the actions list,
                // applied to the action handlers.
                if( this.actionHandlers == null )
                {
                    if( force )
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
                // Action handler factories follow the same list rule: build and bind only when
                // forced, otherwise refresh and add at most one enablement event.
                if( this.actionHandlerFactories == null )
                {
                    if( force )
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
                // Action handler filters use the same list handling, with the same guard against a
                // second event.
                if( this.actionHandlerFilters == null )
                {
                    if( force )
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
                // A value is rebuilt when it already exists or when forced; an unforced refresh of
                // a never-read value does nothing.
                if( this.collapsedInitially != null || force )
                {
                    // The old instance is kept so it can be compared with the fresh one and
                    // restored if nothing changed.
                    final Value<Boolean> oldValue = this.collapsedInitially;
                    final String val = resource().binding( PROP_COLLAPSED_INITIALLY ).read();
                    // The raw resource text is keyword-encoded, then normalized, before it becomes
                    // the Value. This is the counterpart of the decode and normalize steps in the
                    // setter.
                    this.collapsedInitially = new Value<Boolean>( this, PROP_COLLAPSED_INITIALLY, service( PROP_COLLAPSED_INITIALLY, ValueNormalizationService.class ).normalize( PROP_COLLAPSED_INITIALLY.encodeKeywords( val ) ) );
                    this.collapsedInitially.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_COLLAPSED_INITIALLY );
                    
                    // When oldValue is null this is the first build, so no listener is notified.
                    if( oldValue != null )
                    {
                        // When the new Value equals the old one the old instance is put back, so
                        // callers holding the earlier object keep an identical, current one.
                        if( this.collapsedInitially.equals( oldValue ) )
                        {
                            this.collapsedInitially = oldValue;
                        }
                        
                        // After the swap-back, differing identity means the value really changed.
                        // An event fires for that or for an enablement change alone.
                        if( this.collapsedInitially != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_COLLAPSED_INITIALLY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_COLLAPSIBLE )
            {
                // Collapsible uses the same value handling: rebuild from the resource, keep the
                // old instance when equal, notify on real change.
                if( this.collapsible != null || force )
                {
                    final Value<Boolean> oldValue = this.collapsible;
                    final String val = resource().binding( PROP_COLLAPSIBLE ).read();
                    this.collapsible = new Value<Boolean>( this, PROP_COLLAPSIBLE, service( PROP_COLLAPSIBLE, ValueNormalizationService.class ).normalize( PROP_COLLAPSIBLE.encodeKeywords( val ) ) );
                    this.collapsible.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_COLLAPSIBLE );
                    
                    if( oldValue != null )
                    {
                        if( this.collapsible.equals( oldValue ) )
                        {
                            this.collapsible = oldValue;
                        }
                        
                        if( this.collapsible != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_COLLAPSIBLE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CONTENT )
            {
                // Content list handling mirrors the other lists: create and bind only when forced,
                // otherwise refresh and add an event only for an unannounced enablement change.
                if( this.content == null )
                {
                    if( force )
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
                    final boolean notified = this.content.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CONTENT, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                // The documentation handle is created only when forced, like the lists.
                if( this.documentation == null )
                {
                    if( force )
                    {
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        // The handle is initialized without a list binding, unlike the lists
                        // above.
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    // An existing handle refreshes itself; the enablement event fires only if the
                    // handle refresh did not already notify.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    final boolean notified = this.documentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Hints list handling follows the same list rule as actions.
                if( this.hints == null )
                {
                    if( force )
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
                    final boolean notified = this.hints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id is rebuilt from the resource text when present or forced, and the old
                // instance is restored when the new one is equal.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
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
                // Indent follows the same value refresh: rebuild, compare, keep the old instance
                // if equal, notify only on change.
                if( this.indent != null || force )
                {
                    final Value<Boolean> oldValue = this.indent;
                    final String val = resource().binding( PROP_INDENT ).read();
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
                // The label Value is rebuilt from encoded, normalized text; equal results keep the
                // old instance and stay silent.
                if( this.label != null || force )
                {
                    final Value<Function> oldValue = this.label;
                    final String val = resource().binding( PROP_LABEL ).read();
                    this.label = new Value<Function>( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
                    this.label.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    
                    if( oldValue != null )
                    {
                        if( this.label.equals( oldValue ) )
                        {
                            this.label = oldValue;
                        }
                        
                        if( this.label != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // Listeners list handling matches the other lists.
                if( this.listeners == null )
                {
                    if( force )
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
                // Bottom margin value refresh: a rebuilt value that equals the old one leaves
                // identity and listeners untouched.
                if( this.marginBottom != null || force )
                {
                    final Value<Integer> oldValue = this.marginBottom;
                    final String val = resource().binding( PROP_MARGIN_BOTTOM ).read();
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
                // Margin height value refresh, following the same rebuild-and-compare rule.
                if( this.marginHeight != null || force )
                {
                    final Value<Integer> oldValue = this.marginHeight;
                    final String val = resource().binding( PROP_MARGIN_HEIGHT ).read();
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
                // Left margin value refresh, following the same rebuild-and-compare rule.
                if( this.marginLeft != null || force )
                {
                    final Value<Integer> oldValue = this.marginLeft;
                    final String val = resource().binding( PROP_MARGIN_LEFT ).read();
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
                // Right margin value refresh, following the same rebuild-and-compare rule.
                if( this.marginRight != null || force )
                {
                    final Value<Integer> oldValue = this.marginRight;
                    final String val = resource().binding( PROP_MARGIN_RIGHT ).read();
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
                // Top margin value refresh, following the same rebuild-and-compare rule.
                if( this.marginTop != null || force )
                {
                    final Value<Integer> oldValue = this.marginTop;
                    final String val = resource().binding( PROP_MARGIN_TOP ).read();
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
                // Margin width value refresh, following the same rebuild-and-compare rule.
                if( this.marginWidth != null || force )
                {
                    final Value<Integer> oldValue = this.marginWidth;
                    final String val = resource().binding( PROP_MARGIN_WIDTH ).read();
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
                // Horizontal scroll value refresh, following the same rebuild-and-compare rule.
                if( this.scrollHorizontally != null || force )
                {
                    final Value<Boolean> oldValue = this.scrollHorizontally;
                    final String val = resource().binding( PROP_SCROLL_HORIZONTALLY ).read();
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
                // Vertical scroll value refresh, following the same rebuild-and-compare rule.
                if( this.scrollVertically != null || force )
                {
                    final Value<Boolean> oldValue = this.scrollVertically;
                    final String val = resource().binding( PROP_SCROLL_VERTICALLY ).read();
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
                // The reference value is rebuilt the same way. Its equality check decides whether
                // the old instance, with whatever it already resolved, is kept.
                if( this.visibleWhenConditionClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.visibleWhenConditionClass;
                    final String val = resource().binding( PROP_VISIBLE_WHEN_CONDITION_CLASS ).read();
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
                // Condition parameter value refresh, the last branch; any other property passes
                // through refreshProperty with no effect.
                if( this.visibleWhenConditionParameter != null || force )
                {
                    final Value<String> oldValue = this.visibleWhenConditionParameter;
                    final String val = resource().binding( PROP_VISIBLE_WHEN_CONDITION_PARAMETER ).read();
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
     * Generic read by property, returning the same lazily built caches as the typed getters. It
     * takes no lock itself because each getter locks on root().
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refined before the identity checks so a property passed in from elsewhere still matches
        // this element's constants.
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
        // Properties not declared here are left to the superclass read.
        return super.read( property );
    }

    /**
     * Generic write for value properties. A String argument goes to the text setter; anything
     * else, including null, goes to the typed setter with a cast, which throws ClassCastException
     * if the object is of another type.
     */
    @Override
    public void write( ValueProperty property,
                       Object val )
    {
        // The refined property is cast back to ValueProperty so the identity checks below compare
        // like with like.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_COLLAPSED_INITIALLY )
        {
            // A null val fails the instanceof test and reaches the typed setter as null, which
            // clears the property just as an empty string would.
            if( ! ( val instanceof String ) )
            {
                setCollapsedInitially( (Boolean) val );
            }
            else
            {
                setCollapsedInitially( (String) val );
            }
        }
        else if( property == PROP_COLLAPSIBLE )
        {
            if( ! ( val instanceof String ) )
            {
                setCollapsible( (Boolean) val );
            }
            else
            {
                setCollapsible( (String) val );
            }
        }
        else if( property == PROP_ID )
        {
            // Id has no typed setter, so any value is cast straight to String.
            setId( (String) val );
        }
        else if( property == PROP_INDENT )
        {
            if( ! ( val instanceof String ) )
            {
                setIndent( (Boolean) val );
            }
            else
            {
                setIndent( (String) val );
            }
        }
        else if( property == PROP_LABEL )
        {
            if( ! ( val instanceof String ) )
            {
                setLabel( (Function) val );
            }
            else
            {
                setLabel( (String) val );
            }
        }
        else if( property == PROP_MARGIN_BOTTOM )
        {
            if( ! ( val instanceof String ) )
            {
                setMarginBottom( (Integer) val );
            }
            else
            {
                setMarginBottom( (String) val );
            }
        }
        else if( property == PROP_MARGIN_HEIGHT )
        {
            if( ! ( val instanceof String ) )
            {
                setMarginHeight( (Integer) val );
            }
            else
            {
                setMarginHeight( (String) val );
            }
        }
        else if( property == PROP_MARGIN_LEFT )
        {
            if( ! ( val instanceof String ) )
            {
                setMarginLeft( (Integer) val );
            }
            else
            {
                setMarginLeft( (String) val );
            }
        }
        else if( property == PROP_MARGIN_RIGHT )
        {
            if( ! ( val instanceof String ) )
            {
                setMarginRight( (Integer) val );
            }
            else
            {
                setMarginRight( (String) val );
            }
        }
        else if( property == PROP_MARGIN_TOP )
        {
            if( ! ( val instanceof String ) )
            {
                setMarginTop( (Integer) val );
            }
            else
            {
                setMarginTop( (String) val );
            }
        }
        else if( property == PROP_MARGIN_WIDTH )
        {
            if( ! ( val instanceof String ) )
            {
                setMarginWidth( (Integer) val );
            }
            else
            {
                setMarginWidth( (String) val );
            }
        }
        else if( property == PROP_SCROLL_HORIZONTALLY )
        {
            if( ! ( val instanceof String ) )
            {
                setScrollHorizontally( (Boolean) val );
            }
            else
            {
                setScrollHorizontally( (String) val );
            }
        }
        else if( property == PROP_SCROLL_VERTICALLY )
        {
            if( ! ( val instanceof String ) )
            {
                setScrollVertically( (Boolean) val );
            }
            else
            {
                setScrollVertically( (String) val );
            }
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_CLASS )
        {
            if( ! ( val instanceof String ) )
            {
                // A non-String value must be a JavaTypeName here; it is serialized to text inside
                // the typed setter.
                setVisibleWhenConditionClass( (JavaTypeName) val );
            }
            else
            {
                setVisibleWhenConditionClass( (String) val );
            }
        }
        else if( property == PROP_VISIBLE_WHEN_CONDITION_PARAMETER )
        {
            // The condition parameter is always cast to String, since it has no typed overload.
            setVisibleWhenConditionParameter( (String) val );
        }
        else
        {
            // Value properties not declared in this class fall through to the superclass write.
            super.write( property, val );
        }
    }

}
