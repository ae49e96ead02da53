/*
 * Stores one property editor definition as a model element. Its twenty-one properties are read
 * from and written to a Resource through per-property bindings. Each property sits in a field that
 * stays null until a getter forces a refresh; refreshProperty then builds a Value, list or handle
 * from the binding and broadcasts an initialization event. Setters normalize the text, write it
 * through the binding only when it differs from the cached text, and refresh again so change
 * events go out. Accessors lock on root(); read and write route generic access to the typed
 * accessors.
 */
package org.eclipse.sapphire.ui.def.internal;

import java.util.Iterator;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.def.ActionDef;
import org.eclipse.sapphire.ui.def.ActionHandlerDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.PartDef;
import org.eclipse.sapphire.ui.def.PropertyEditorDef;
import org.eclipse.sapphire.ui.def.ServiceDef;

/**
 * Every property field starts null, and refreshProperty is the only code here that assigns one.
 * Its non-forced paths skip a null field, so a property nobody has asked for is never read from
 * the resource and never broadcasts anything.
 */
public final class PropertyEditorDefImpl

    extends ModelElement
    
    implements PropertyEditorDef
    
{
    /**
     * The list fields hold child model elements bound to the resource through a ListBindingImpl.
     * Each entry is an IModelElement with its own lifetime, which is why disposeProperties walks
     * these lists and disposes every entry.
     */
    private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
    private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
    private ModelElementList<ActionHandlerDef> pActionHandlers;
    private ModelElementList<ActionDef> pActions;
    private ModelElementList<PropertyEditorDef> pChildProperties;
    /**
     * Unlike the lists, documentation is a handle to at most one child element. It is initialized
     * without a list binding and is read back through element(false) when the definition is
     * disposed.
     */
    private ModelElementHandle<ISapphireDocumentation> pDocumentation;
    /**
     * The Value fields wrap normalized text for simple properties. refreshProperty builds a new
     * Value on every reload and keeps the old one only if the two are equal, so a caller holding
     * an earlier Value sees the text as it was when that object was built.
     */
    private Value<Integer> pHeight;
    private ModelElementList<ISapphireHint> pHints;
    private Value<String> pId;
    private Value<Function> pLabel;
    private ModelElementList<ISapphirePartListenerDef> pListeners;
    private Value<Integer> pMarginLeft;
    private Value<String> pProperty;
    private ModelElementList<PartDef> pRelatedContent;
    private Value<Integer> pRelatedContentWidth;
    private Value<Boolean> pScaleVertically;
    private ModelElementList<ServiceDef> pServices;
    private Value<Boolean> pShowLabel;
    private Value<Boolean> pSpanBothColumns;
    private Value<String> pStyle;
    private Value<Integer> pWidth;
    
    /**
     * Creates a nested definition owned by parent under parentProperty and passes the element type
     * TYPE to ModelElement. Nothing is loaded here; every property waits for its first getter or
     * forced refresh.
     */
    public PropertyEditorDefImpl( final IModelParticle parent,
                                  final ModelProperty parentProperty,
                                  final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Creates a definition with no parent particle and no parent property, bound only to the given
     * resource. Loading is lazy here too.
     */
    public PropertyEditorDefImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the actions list and loads it on the first call. The forced refresh leads to
     * refreshProperty's creating branch, the only place that assigns pActions. Later calls find
     * the field set and return the same list object, whose contents refreshProperty keeps current
     * in place.
     */
    public ModelElementList<ActionDef> getActions()
    {
        // Locking on root() instead of this puts loading under the same lock as every other
        // accessor in the tree. Two threads therefore cannot both see null and each build a
        // separate list.
        synchronized( this.root() )
        {
            if( this.pActions == null )
            {
                refresh( PROP_ACTIONS, true );
            }
            
            return this.pActions;
        }
    }
    
    /**
     * Disposes the child elements of each loaded list and of the documentation handle. A field
     * that is still null was never loaded and owns nothing. The Value fields are skipped because
     * they hold text, not child elements. Unlike the accessors, this method takes no lock itself.
     */
    protected void disposeProperties()
    {
        if( this.pActions != null )
        {
            // Each entry is disposed one by one. The list field itself stays assigned, so a getter
            // called afterwards returns this same list rather than loading a new one.
            for( final IModelElement element : this.pActions )
            {
                element.dispose();
            }
        }
        
        if( this.pActionHandlers != null )
        {
            for( final IModelElement element : this.pActionHandlers )
            {
                element.dispose();
            }
        }
        
        if( this.pActionHandlerFactories != null )
        {
            for( final IModelElement element : this.pActionHandlerFactories )
            {
                element.dispose();
            }
        }
        
        if( this.pActionHandlerFilters != null )
        {
            for( final IModelElement element : this.pActionHandlerFilters )
            {
                element.dispose();
            }
        }
        
        if( this.pChildProperties != null )
        {
            for( final IModelElement element : this.pChildProperties )
            {
                element.dispose();
            }
        }
        
        if( this.pDocumentation != null )
        {
            // The handle may hold no element, for example when no documentation was ever set. The
            // result is therefore checked for null before dispose is called.
            final IModelElement element = this.pDocumentation.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
        
        if( this.pHints != null )
        {
            for( final IModelElement element : this.pHints )
            {
                element.dispose();
            }
        }
        
        if( this.pListeners != null )
        {
            for( final IModelElement element : this.pListeners )
            {
                element.dispose();
            }
        }
        
        if( this.pRelatedContent != null )
        {
            for( final IModelElement element : this.pRelatedContent )
            {
                element.dispose();
            }
        }
        
        if( this.pServices != null )
        {
            for( final IModelElement element : this.pServices )
            {
                element.dispose();
            }
        }
    }
    
    /**
     * Same lazy pattern as getActions. Repeated calls return one list instance, which
     * refreshProperty updates through list.refresh instead of replacing it.
     */
    public ModelElementList<ActionHandlerDef> getActionHandlers()
    {
        synchronized( this.root() )
        {
            if( this.pActionHandlers == null )
            {
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return this.pActionHandlers;
        }
    }
    
    /**
     * Until this is first called, pActionHandlerFactories is null and non-forced refreshes of this
     * property do nothing at all.
     */
    public ModelElementList<ActionHandlerFactoryDef> getActionHandlerFactories()
    {
        synchronized( this.root() )
        {
            if( this.pActionHandlerFactories == null )
            {
                refresh( PROP_ACTION_HANDLER_FACTORIES, true );
            }
            
            return this.pActionHandlerFactories;
        }
    }
    
    /**
     * Loads the action handler filters on demand under the tree lock and then returns the cached
     * list.
     */
    public ModelElementList<ActionHandlerFilterDef> getActionHandlerFilters()
    {
        synchronized( this.root() )
        {
            if( this.pActionHandlerFilters == null )
            {
                refresh( PROP_ACTION_HANDLER_FILTERS, true );
            }
            
            return this.pActionHandlerFilters;
        }
    }
    
    /**
     * Returns the nested PropertyEditorDef elements, loaded on demand like the other lists. Each
     * nested entry is disposed along with this element in disposeProperties.
     */
    public ModelElementList<PropertyEditorDef> getChildProperties()
    {
        synchronized( this.root() )
        {
            if( this.pChildProperties == null )
            {
                refresh( PROP_CHILD_PROPERTIES, true );
            }
            
            return this.pChildProperties;
        }
    }
    
    /**
     * Returns the documentation handle, not the element. The handle exists after the first call
     * even when it holds no element.
     */
    public ModelElementHandle<ISapphireDocumentation> getDocumentation()
    {
        synchronized( this.root() )
        {
            if( this.pDocumentation == null )
            {
                refresh( PROP_DOCUMENTATION, true );
            }
            
            return this.pDocumentation;
        }
    }
    
    /**
     * The returned Value is replaced whenever a refresh finds different content. Code that needs
     * the current height should call again rather than keep an older Value.
     */
    public Value<Integer> getHeight()
    {
        synchronized( this.root() )
        {
            if( this.pHeight == null )
            {
                refresh( PROP_HEIGHT, true );
            }
            
            return this.pHeight;
        }
    }
    
    /**
     * Sets height from text. Null and empty both clear the property. The text is keyword-decoded
     * and normalized, mirroring the encode-and-normalize steps refreshProperty applies when
     * reading, so the comparison sees both sides in the same form. Example: if the stored text is
     * 100 and setHeight is called with 100, the texts match, nothing is written and no event
     * fires.
     */
    public void setHeight( String value )
    {
        synchronized( this.root() )
        {
            // An empty argument becomes null, so setting empty and setting null take the same path
            // and write the same thing.
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            // Decoding and normalizing before the comparison make two inputs that normalize alike
            // count as unchanged. That avoids a write and a spurious content event.
            value = PROP_HEIGHT.decodeKeywords( value );
            value = service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( value );
            // The forced refresh makes pHeight non-null even if height was never read, so getText
            // below cannot hit a null field. It also brings the cached text up to date with the
            // resource before comparing.
            refresh( PROP_HEIGHT, true );

            // The comparison uses getText(false), the same form refreshProperty compares. When the
            // texts match, the method returns without touching the resource.
            if( ! equal( this.pHeight.getText( false ), value ) )
            {
                resource().binding( PROP_HEIGHT ).write( value );
                // Now that pHeight is non-null, the non-forced refresh re-reads the binding. It
                // rebuilds the Value and broadcasts content, validation or enablement events for
                // whatever changed.
                refresh( PROP_HEIGHT, false );
            }
        }
    }
    
    /**
     * Typed overload: a non-null Integer is turned into text by the serialization service, and
     * null passes through as null, clearing the property. The encoding runs before the String
     * overload takes the root lock.
     */
    public void setHeight( final Integer value )
    {
        setHeight( value == null ? (String) null : service( PROP_HEIGHT, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    public ModelElementList<ISapphireHint> getHints()
    {
        synchronized( this.root() )
        {
            if( this.pHints == null )
            {
                refresh( PROP_HINTS, true );
            }
            
            return this.pHints;
        }
    }
    
    /**
     * Returns the id Value and loads it from the binding on first access. Its text has gone
     * through encodeKeywords and normalization.
     */
    public Value<String> getId()
    {
        synchronized( this.root() )
        {
            if( this.pId == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.pId;
        }
    }
    
    /**
     * The id is plain text, so this String form is the only setter. Empty and null both clear it,
     * and the binding is written only when the normalized text differs from the cached text.
     */
    public void setId( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            // Refreshing with force first ensures pId exists for the comparison below. Without it,
            // a first-ever setId would dereference a null field.
            refresh( PROP_ID, true );

            if( ! equal( this.pId.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // A write is followed by a non-forced refresh so listeners receive the content
                // event built from the freshly read binding text.
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * The label is held as a Value of Function built from the stored text. Refreshes rebuild it
     * from the binding each time the text changes.
     */
    public Value<Function> getLabel()
    {
        synchronized( this.root() )
        {
            if( this.pLabel == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.pLabel;
        }
    }
    
    /**
     * Sets the label from its text form after the same empty-to-null, decode and normalize steps
     * as the other setters. Equal text leaves the resource untouched.
     */
    public void setLabel( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_LABEL.decodeKeywords( value );
            value = service( PROP_LABEL, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_LABEL, true );

            if( ! equal( this.pLabel.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    /**
     * Serializes the Function to text through the label's serialization service and then delegates
     * to the String setter. A null Function clears the label.
     */
    public void setLabel( final Function value )
    {
        setLabel( value == null ? (String) null : service( PROP_LABEL, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Part listener definitions are loaded lazily like the other lists, and their entries are
     * disposed with this element.
     */
    public ModelElementList<ISapphirePartListenerDef> getListeners()
    {
        synchronized( this.root() )
        {
            if( this.pListeners == null )
            {
                refresh( PROP_LISTENERS, true );
            }
            
            return this.pListeners;
        }
    }
    
    /**
     * Returns the left margin as an Integer-typed Value. The stored form is normalized text, which
     * the Value wraps.
     */
    public Value<Integer> getMarginLeft()
    {
        synchronized( this.root() )
        {
            if( this.pMarginLeft == null )
            {
                refresh( PROP_MARGIN_LEFT, true );
            }
            
            return this.pMarginLeft;
        }
    }
    
    /**
     * Example: cached text 5 and argument 8 differ after normalization, so 8 is written through
     * the margin binding. The follow-up refresh then broadcasts a content event because the old
     * and new texts differ.
     */
    public void setMarginLeft( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_MARGIN_LEFT.decodeKeywords( value );
            value = service( PROP_MARGIN_LEFT, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_MARGIN_LEFT, true );

            if( ! equal( this.pMarginLeft.getText( false ), value ) )
            {
                resource().binding( PROP_MARGIN_LEFT ).write( value );
                refresh( PROP_MARGIN_LEFT, false );
            }
        }
    }
    
    /**
     * A null Integer clears the margin. Otherwise the serialization service produces the text
     * passed to the String setter.
     */
    public void setMarginLeft( final Integer value )
    {
        setMarginLeft( value == null ? (String) null : service( PROP_MARGIN_LEFT, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the property-name Value, loaded through the PROP_PROPERTY binding on first use.
     */
    public Value<String> getProperty()
    {
        synchronized( this.root() )
        {
            if( this.pProperty == null )
            {
                refresh( PROP_PROPERTY, true );
            }
            
            return this.pProperty;
        }
    }
    
    /**
     * Like setId, this property has only a String setter, and write casts whatever it receives for
     * it to String.
     */
    public void setProperty( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_PROPERTY.decodeKeywords( value );
            value = service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_PROPERTY, true );

            if( ! equal( this.pProperty.getText( false ), value ) )
            {
                resource().binding( PROP_PROPERTY ).write( value );
                refresh( PROP_PROPERTY, false );
            }
        }
    }
    
    /**
     * Related content is a list of PartDef children, loaded on demand and disposed together with
     * this definition.
     */
    public ModelElementList<PartDef> getRelatedContent()
    {
        synchronized( this.root() )
        {
            if( this.pRelatedContent == null )
            {
                refresh( PROP_RELATED_CONTENT, true );
            }
            
            return this.pRelatedContent;
        }
    }
    
    /**
     * Lazily loads and returns the related content width as an Integer-typed Value.
     */
    public Value<Integer> getRelatedContentWidth()
    {
        synchronized( this.root() )
        {
            if( this.pRelatedContentWidth == null )
            {
                refresh( PROP_RELATED_CONTENT_WIDTH, true );
            }
            
            return this.pRelatedContentWidth;
        }
    }
    
    /**
     * Clears on null or empty input. Otherwise the width text is decoded, normalized and written
     * only when it differs from the cached text.
     */
    public void setRelatedContentWidth( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_RELATED_CONTENT_WIDTH.decodeKeywords( value );
            value = service( PROP_RELATED_CONTENT_WIDTH, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_RELATED_CONTENT_WIDTH, true );

            if( ! equal( this.pRelatedContentWidth.getText( false ), value ) )
            {
                resource().binding( PROP_RELATED_CONTENT_WIDTH ).write( value );
                refresh( PROP_RELATED_CONTENT_WIDTH, false );
            }
        }
    }
    
    /**
     * Encodes the Integer width to text first. A null argument goes through as null and clears the
     * width.
     */
    public void setRelatedContentWidth( final Integer value )
    {
        setRelatedContentWidth( value == null ? (String) null : service( PROP_RELATED_CONTENT_WIDTH, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the vertical scaling flag as a Boolean-typed Value, read from the binding the first
     * time it is requested.
     */
    public Value<Boolean> getScaleVertically()
    {
        synchronized( this.root() )
        {
            if( this.pScaleVertically == null )
            {
                refresh( PROP_SCALE_VERTICALLY, true );
            }
            
            return this.pScaleVertically;
        }
    }
    
    /**
     * Takes the flag as text. Empty becomes null, and the normalized result is compared against
     * the cached text before anything is written.
     */
    public void setScaleVertically( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_SCALE_VERTICALLY.decodeKeywords( value );
            value = service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_SCALE_VERTICALLY, true );

            if( ! equal( this.pScaleVertically.getText( false ), value ) )
            {
                resource().binding( PROP_SCALE_VERTICALLY ).write( value );
                refresh( PROP_SCALE_VERTICALLY, false );
            }
        }
    }
    
    /**
     * The Boolean overload lets write hand over non-String values. Null clears, and any other
     * value is serialized to text before delegating.
     */
    public void setScaleVertically( final Boolean value )
    {
        setScaleVertically( value == null ? (String) null : service( PROP_SCALE_VERTICALLY, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Service definitions are child elements in a lazily loaded list, disposed along with this
     * element.
     */
    public ModelElementList<ServiceDef> getServices()
    {
        synchronized( this.root() )
        {
            if( this.pServices == null )
            {
                refresh( PROP_SERVICES, true );
            }
            
            return this.pServices;
        }
    }
    
    /**
     * Returns the show-label flag and loads it on first call under the tree lock.
     */
    public Value<Boolean> getShowLabel()
    {
        synchronized( this.root() )
        {
            if( this.pShowLabel == null )
            {
                refresh( PROP_SHOW_LABEL, true );
            }
            
            return this.pShowLabel;
        }
    }
    
    /**
     * Follows the shared setter pipeline: empty to null, keyword decoding, normalization, forced
     * refresh, then a write and non-forced refresh only if the text changed.
     */
    public void setShowLabel( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_SHOW_LABEL.decodeKeywords( value );
            value = service( PROP_SHOW_LABEL, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_SHOW_LABEL, true );

            if( ! equal( this.pShowLabel.getText( false ), value ) )
            {
                resource().binding( PROP_SHOW_LABEL ).write( value );
                refresh( PROP_SHOW_LABEL, false );
            }
        }
    }
    
    /**
     * Encodes a non-null Boolean through the serialization service, and null stays null. The
     * result goes to the String setter.
     */
    public void setShowLabel( final Boolean value )
    {
        setShowLabel( value == null ? (String) null : service( PROP_SHOW_LABEL, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the column-spanning flag as a Boolean-typed Value, created on first access.
     */
    public Value<Boolean> getSpanBothColumns()
    {
        synchronized( this.root() )
        {
            if( this.pSpanBothColumns == null )
            {
                refresh( PROP_SPAN_BOTH_COLUMNS, true );
            }
            
            return this.pSpanBothColumns;
        }
    }
    
    /**
     * Setting the same normalized text twice writes only once. The second call finds getText equal
     * and returns without writing or broadcasting.
     */
    public void setSpanBothColumns( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_SPAN_BOTH_COLUMNS.decodeKeywords( value );
            value = service( PROP_SPAN_BOTH_COLUMNS, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_SPAN_BOTH_COLUMNS, true );

            if( ! equal( this.pSpanBothColumns.getText( false ), value ) )
            {
                resource().binding( PROP_SPAN_BOTH_COLUMNS ).write( value );
                refresh( PROP_SPAN_BOTH_COLUMNS, false );
            }
        }
    }
    
    /**
     * Boolean overload. It serializes the value and delegates, and a null argument clears the
     * flag.
     */
    public void setSpanBothColumns( final Boolean value )
    {
        setSpanBothColumns( value == null ? (String) null : service( PROP_SPAN_BOTH_COLUMNS, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Returns the style name Value, loaded on demand through its binding.
     */
    public Value<String> getStyle()
    {
        synchronized( this.root() )
        {
            if( this.pStyle == null )
            {
                refresh( PROP_STYLE, true );
            }
            
            return this.pStyle;
        }
    }
    
    /**
     * Style is plain text with no typed overload. The String path is the only way to set it, from
     * both direct calls and write.
     */
    public void setStyle( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_STYLE.decodeKeywords( value );
            value = service( PROP_STYLE, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_STYLE, true );

            if( ! equal( this.pStyle.getText( false ), value ) )
            {
                resource().binding( PROP_STYLE ).write( value );
                refresh( PROP_STYLE, false );
            }
        }
    }
    
    /**
     * Returns the width as an Integer-typed Value. The object is replaced on each refresh that
     * finds different content.
     */
    public Value<Integer> getWidth()
    {
        synchronized( this.root() )
        {
            if( this.pWidth == null )
            {
                refresh( PROP_WIDTH, true );
            }
            
            return this.pWidth;
        }
    }
    
    /**
     * Example: cached text 200 and argument empty. The empty argument becomes null, which differs
     * from 200, so null is written and the refresh announces the changed content.
     */
    public void setWidth( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_WIDTH.decodeKeywords( value );
            value = service( PROP_WIDTH, ValueNormalizationService.class ).normalize( value );
            refresh( PROP_WIDTH, true );

            if( ! equal( this.pWidth.getText( false ), value ) )
            {
                resource().binding( PROP_WIDTH ).write( value );
                refresh( PROP_WIDTH, false );
            }
        }
    }
    
    /**
     * Serializes the Integer width before delegating, and passes null through to clear the width.
     */
    public void setWidth( final Integer value )
    {
        setWidth( value == null ? (String) null : service( PROP_WIDTH, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    /**
     * Delegates to PropertyEditorDefMethods while holding the root lock, so the lookup runs
     * against a consistent view of this element's properties.
     */
    public PropertyEditorDef getChildPropertyEditor( final ModelProperty property )
    {
        synchronized( this.root() )
        {
            return PropertyEditorDefMethods.getChildPropertyEditor( this, property );
        }
    }
    
    /**
     * The hint overloads all delegate to SapphirePartDefMethods under the root lock. This one
     * passes only the hint name.
     */
    public String getHint( final String name )
    {
        synchronized( this.root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    /**
     * Passes the caller's String default along with the name to the shared helper.
     */
    public String getHint( final String name,
                           final String defaultValue )
    {
        synchronized( this.root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Boolean form: the name and boolean default go to SapphirePartDefMethods, which produces the
     * result.
     */
    public boolean getHint( final String name,
                            final boolean defaultValue )
    {
        synchronized( this.root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Integer form of the hint lookup, delegated the same way with an int default.
     */
    public int getHint( final String name,
                        final int defaultValue )
    {
        synchronized( this.root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Reloads one property and reports what changed. Lists and the handle are created on a forced
     * first call and otherwise refreshed in place. Value properties are rebuilt from binding text
     * and compared with the previous Value to decide which events to send. A property matching no
     * branch is ignored.
     */
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( this.root() )
        {
            // Every branch below matches with ==, so the incoming property is first passed through
            // refine(this). The refined result is what gets compared against the PROP_ constants.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // A null list means nobody has asked for it yet. Without force the branch does
                // nothing, which keeps background refreshes from loading unused lists.
                if( this.pActions == null )
                {
                    if( force )
                    {
                        // Forced first load: the list is created, bound to the resource, given its
                        // enablement state, and then announced with an initialization event
                        // instead of a content event.
                        this.pActions = new ModelElementList<ActionDef>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.pActions.init( binding );
                        // The enablement result is not inspected on first load. The initialization
                        // event is the only notice sent for this property here.
                        refreshPropertyEnablement( PROP_ACTIONS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    // For an already loaded list, enablement is recomputed before the contents are
                    // refreshed. Both results decide the event below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notified = this.pActions.refresh();
                    
                    // The separate enablement event is sent only when the list's own refresh
                    // reported no notification. When the list did notify, no extra enablement
                    // event is broadcast.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTIONS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

            
            else if( property == PROP_ACTION_HANDLERS )
            {
                if( this.pActionHandlers == null )
                {
                    if( force )
                    {
                        // Same create, bind, enable and announce order as for actions. Reordering
                        // could let the initialization event go out before the binding is
                        // attached.
                        this.pActionHandlers = new ModelElementList<ActionHandlerDef>( this, PROP_ACTION_HANDLERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.pActionHandlers.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLERS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    final boolean notified = this.pActionHandlers.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

            
            else if( property == PROP_ACTION_HANDLER_FACTORIES )
            {
                if( this.pActionHandlerFactories == null )
                {
                    if( force )
                    {
                        // Action handler factories follow the list pattern. They are created only
                        // under force, and later refreshes update the existing list.
                        this.pActionHandlerFactories = new ModelElementList<ActionHandlerFactoryDef>( this, PROP_ACTION_HANDLER_FACTORIES );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.pActionHandlerFactories.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FACTORIES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    final boolean notified = this.pActionHandlerFactories.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

            
            else if( property == PROP_ACTION_HANDLER_FILTERS )
            {
                if( this.pActionHandlerFilters == null )
                {
                    if( force )
                    {
                        // Filters use the same forced creation. An unforced refresh of a
                        // never-loaded filter list leaves the field null.
                        this.pActionHandlerFilters = new ModelElementList<ActionHandlerFilterDef>( this, PROP_ACTION_HANDLER_FILTERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.pActionHandlerFilters.init( binding );
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FILTERS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    final boolean notified = this.pActionHandlerFilters.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

            
            else if( property == PROP_CHILD_PROPERTIES )
            {
                if( this.pChildProperties == null )
                {
                    if( force )
                    {
                        // Nested property editors are built as a list of this same interface type
                        // and bound through PROP_CHILD_PROPERTIES.
                        this.pChildProperties = new ModelElementList<PropertyEditorDef>( this, PROP_CHILD_PROPERTIES );
                        final ListBindingImpl binding = resource().binding( PROP_CHILD_PROPERTIES );
                        this.pChildProperties.init( binding );
                        refreshPropertyEnablement( PROP_CHILD_PROPERTIES );
                        broadcast( new PropertyInitializationEvent( this, PROP_CHILD_PROPERTIES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CHILD_PROPERTIES );
                    final boolean notified = this.pChildProperties.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_CHILD_PROPERTIES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

            
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.pDocumentation == null )
                {
                    if( force )
                    {
                        // The documentation handle is created and initialized with no list binding
                        // passed in, unlike the list properties above.
                        this.pDocumentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.pDocumentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                        broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    // The handle's refresh result plays the same role as a list's: if it notified,
                    // no separate enablement event is added.
                    final boolean notified = this.pDocumentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_DOCUMENTATION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

            
            else if( property == PROP_HEIGHT )
            {
                // Value properties reload when already loaded or when forced. A never-read value
                // with force false is left alone.
                if( this.pHeight != null || force )
                {
                    // The previous Value is kept so the rebuilt one can be compared against it. A
                    // null previous Value means this is the first load.
                    final Value<Integer> oldValue = this.pHeight;
                    
                    // The raw text comes from the binding, then goes through encodeKeywords and
                    // normalization. These mirror the decode and normalize steps in setHeight, so
                    // setter comparisons and refresh comparisons use the same form.
                    String val = resource().binding( PROP_HEIGHT ).read();
                    val = PROP_HEIGHT.encodeKeywords( val );
                    val = service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( val );

                    // A fresh Value is always built first. Whether it survives depends on the
                    // equality check below.
                    this.pHeight = new Value<Integer>( this, PROP_HEIGHT, val );
                    this.pHeight.init();
                    
                    // Enablement is recomputed on every reload. Its change flag is used only when
                    // a previous Value existed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HEIGHT );

                    // First load sends just an initialization event. Content, validation and
                    // enablement events are reserved for later reloads that have something to
                    // compare.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_HEIGHT ) );
                    }
                    else
                    {
                        if( this.pHeight.equals( oldValue ) )
                        {
                            // When the new Value equals the old one, the old object is put back.
                            // Callers holding the earlier reference keep a current object, and no
                            // content or validation event is sent.
                            this.pHeight = oldValue;
                        }
                        else
                        {
                            // A content event fires when either the text or the default text
                            // differs. Example: old text 100 and new text 120 differ, so the event
                            // fires even if both defaults match.
                            if( ! ( equal( this.pHeight.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pHeight.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_HEIGHT ) );
                            }
                            
                            // The validation event carries both the old and new validation
                            // results. It is sent only when they differ, independently of the
                            // content event.
                            if( ! this.pHeight.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_HEIGHT, oldValue.validation(), this.pHeight.validation() ) );
                            }
                        }
                        
                        // The enablement event is checked outside the equality test, so it can
                        // fire even when the content came back unchanged.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_HEIGHT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
            else if( property == PROP_HINTS )
            {
                if( this.pHints == null )
                {
                    if( force )
                    {
                        this.pHints = new ModelElementList<ISapphireHint>( this, PROP_HINTS );
                        final ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.pHints.init( binding );
                        refreshPropertyEnablement( PROP_HINTS );
                        broadcast( new PropertyInitializationEvent( this, PROP_HINTS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    final boolean notified = this.pHints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

            
            else if( property == PROP_ID )
            {
                if( this.pId != null || force )
                {
                    final Value<String> oldValue = this.pId;
                    
                    String val = resource().binding( PROP_ID ).read();
                    val = PROP_ID.encodeKeywords( val );
                    val = service( PROP_ID, ValueNormalizationService.class ).normalize( val );

                    // The id is rebuilt as a String Value from normalized text, using the same
                    // reload-and-compare logic as height.
                    this.pId = new Value<String>( this, PROP_ID, val );
                    this.pId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        if( this.pId.equals( oldValue ) )
                        {
                            // When the rebuilt id equals the old one, the previous Value stays in
                            // place and no content or validation event goes out for the id.
                            this.pId = oldValue;
                        }
                        else
                        {
                            if( ! ( equal( this.pId.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pId.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ID ) );
                            }
                            
                            if( ! this.pId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ID, oldValue.validation(), this.pId.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
            else if( property == PROP_LABEL )
            {
                if( this.pLabel != null || force )
                {
                    final Value<Function> oldValue = this.pLabel;
                    
                    String val = resource().binding( PROP_LABEL ).read();
                    val = PROP_LABEL.encodeKeywords( val );
                    val = service( PROP_LABEL, ValueNormalizationService.class ).normalize( val );

                    // The label Value is typed as Function but is built from text, so text
                    // equality drives the content event just as for plain strings.
                    this.pLabel = new Value<Function>( this, PROP_LABEL, val );
                    this.pLabel.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_LABEL ) );
                    }
                    else
                    {
                        if( this.pLabel.equals( oldValue ) )
                        {
                            this.pLabel = oldValue;
                        }
                        else
                        {
                            if( ! ( equal( this.pLabel.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pLabel.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_LABEL ) );
                            }
                            
                            if( ! this.pLabel.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_LABEL, oldValue.validation(), this.pLabel.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_LABEL, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
            else if( property == PROP_LISTENERS )
            {
                if( this.pListeners == null )
                {
                    if( force )
                    {
                        // Listener definitions get a bound list on forced first access and
                        // in-place refreshes afterwards.
                        this.pListeners = new ModelElementList<ISapphirePartListenerDef>( this, PROP_LISTENERS );
                        final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.pListeners.init( binding );
                        refreshPropertyEnablement( PROP_LISTENERS );
                        broadcast( new PropertyInitializationEvent( this, PROP_LISTENERS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    final boolean notified = this.pListeners.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_LISTENERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

            
            else if( property == PROP_MARGIN_LEFT )
            {
                if( this.pMarginLeft != null || force )
                {
                    final Value<Integer> oldValue = this.pMarginLeft;
                    
                    String val = resource().binding( PROP_MARGIN_LEFT ).read();
                    val = PROP_MARGIN_LEFT.encodeKeywords( val );
                    val = service( PROP_MARGIN_LEFT, ValueNormalizationService.class ).normalize( val );

                    // Margin text is read, encoded, normalized and wrapped. An equal result keeps
                    // the previous Value object.
                    this.pMarginLeft = new Value<Integer>( this, PROP_MARGIN_LEFT, val );
                    this.pMarginLeft.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MARGIN_LEFT );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_MARGIN_LEFT ) );
                    }
                    else
                    {
                        if( this.pMarginLeft.equals( oldValue ) )
                        {
                            this.pMarginLeft = oldValue;
                        }
                        else
                        {
                            if( ! ( equal( this.pMarginLeft.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pMarginLeft.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_MARGIN_LEFT ) );
                            }
                            
                            if( ! this.pMarginLeft.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_MARGIN_LEFT, oldValue.validation(), this.pMarginLeft.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_MARGIN_LEFT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
            else if( property == PROP_PROPERTY )
            {
                if( this.pProperty != null || force )
                {
                    final Value<String> oldValue = this.pProperty;
                    
                    String val = resource().binding( PROP_PROPERTY ).read();
                    val = PROP_PROPERTY.encodeKeywords( val );
                    val = service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( val );

                    // The property-name Value follows the same reload, compare and broadcast
                    // sequence as the other simple values.
                    this.pProperty = new Value<String>( this, PROP_PROPERTY, val );
                    this.pProperty.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTY );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_PROPERTY ) );
                    }
                    else
                    {
                        if( this.pProperty.equals( oldValue ) )
                        {
                            this.pProperty = oldValue;
                        }
                        else
                        {
                            if( ! ( equal( this.pProperty.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pProperty.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_PROPERTY ) );
                            }
                            
                            if( ! this.pProperty.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_PROPERTY, oldValue.validation(), this.pProperty.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_PROPERTY, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
            else if( property == PROP_RELATED_CONTENT )
            {
                if( this.pRelatedContent == null )
                {
                    if( force )
                    {
                        // Related content becomes a bound list of PartDef elements on first forced
                        // access.
                        this.pRelatedContent = new ModelElementList<PartDef>( this, PROP_RELATED_CONTENT );
                        final ListBindingImpl binding = resource().binding( PROP_RELATED_CONTENT );
                        this.pRelatedContent.init( binding );
                        refreshPropertyEnablement( PROP_RELATED_CONTENT );
                        broadcast( new PropertyInitializationEvent( this, PROP_RELATED_CONTENT ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RELATED_CONTENT );
                    final boolean notified = this.pRelatedContent.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_RELATED_CONTENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

            
            else if( property == PROP_RELATED_CONTENT_WIDTH )
            {
                if( this.pRelatedContentWidth != null || force )
                {
                    final Value<Integer> oldValue = this.pRelatedContentWidth;
                    
                    String val = resource().binding( PROP_RELATED_CONTENT_WIDTH ).read();
                    val = PROP_RELATED_CONTENT_WIDTH.encodeKeywords( val );
                    val = service( PROP_RELATED_CONTENT_WIDTH, ValueNormalizationService.class ).normalize( val );

                    // Width of related content is rebuilt from binding text. A changed default
                    // text alone is enough to trigger a content event.
                    this.pRelatedContentWidth = new Value<Integer>( this, PROP_RELATED_CONTENT_WIDTH, val );
                    this.pRelatedContentWidth.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RELATED_CONTENT_WIDTH );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_RELATED_CONTENT_WIDTH ) );
                    }
                    else
                    {
                        if( this.pRelatedContentWidth.equals( oldValue ) )
                        {
                            this.pRelatedContentWidth = oldValue;
                        }
                        else
                        {
                            if( ! ( equal( this.pRelatedContentWidth.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pRelatedContentWidth.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_RELATED_CONTENT_WIDTH ) );
                            }
                            
                            if( ! this.pRelatedContentWidth.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_RELATED_CONTENT_WIDTH, oldValue.validation(), this.pRelatedContentWidth.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_RELATED_CONTENT_WIDTH, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
            else if( property == PROP_SCALE_VERTICALLY )
            {
                if( this.pScaleVertically != null || force )
                {
                    final Value<Boolean> oldValue = this.pScaleVertically;
                    
                    String val = resource().binding( PROP_SCALE_VERTICALLY ).read();
                    val = PROP_SCALE_VERTICALLY.encodeKeywords( val );
                    val = service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( val );

                    // The scale-vertically flag is rebuilt as a Boolean-typed Value and compared
                    // with its predecessor before any event is sent.
                    this.pScaleVertically = new Value<Boolean>( this, PROP_SCALE_VERTICALLY, val );
                    this.pScaleVertically.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCALE_VERTICALLY );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SCALE_VERTICALLY ) );
                    }
                    else
                    {
                        if( this.pScaleVertically.equals( oldValue ) )
                        {
                            this.pScaleVertically = oldValue;
                        }
                        else
                        {
                            if( ! ( equal( this.pScaleVertically.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pScaleVertically.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SCALE_VERTICALLY ) );
                            }
                            
                            if( ! this.pScaleVertically.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SCALE_VERTICALLY, oldValue.validation(), this.pScaleVertically.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SCALE_VERTICALLY, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
            else if( property == PROP_SERVICES )
            {
                if( this.pServices == null )
                {
                    if( force )
                    {
                        // Service definitions are created as a bound list only under force, like
                        // the other lists.
                        this.pServices = new ModelElementList<ServiceDef>( this, PROP_SERVICES );
                        final ListBindingImpl binding = resource().binding( PROP_SERVICES );
                        this.pServices.init( binding );
                        refreshPropertyEnablement( PROP_SERVICES );
                        broadcast( new PropertyInitializationEvent( this, PROP_SERVICES ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICES );
                    final boolean notified = this.pServices.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_SERVICES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }

            
            else if( property == PROP_SHOW_LABEL )
            {
                if( this.pShowLabel != null || force )
                {
                    final Value<Boolean> oldValue = this.pShowLabel;
                    
                    String val = resource().binding( PROP_SHOW_LABEL ).read();
                    val = PROP_SHOW_LABEL.encodeKeywords( val );
                    val = service( PROP_SHOW_LABEL, ValueNormalizationService.class ).normalize( val );

                    // The show-label Value is rebuilt from normalized text. First load announces
                    // initialization only.
                    this.pShowLabel = new Value<Boolean>( this, PROP_SHOW_LABEL, val );
                    this.pShowLabel.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SHOW_LABEL );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SHOW_LABEL ) );
                    }
                    else
                    {
                        if( this.pShowLabel.equals( oldValue ) )
                        {
                            this.pShowLabel = oldValue;
                        }
                        else
                        {
                            if( ! ( equal( this.pShowLabel.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pShowLabel.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SHOW_LABEL ) );
                            }
                            
                            if( ! this.pShowLabel.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SHOW_LABEL, oldValue.validation(), this.pShowLabel.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SHOW_LABEL, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
            else if( property == PROP_SPAN_BOTH_COLUMNS )
            {
                if( this.pSpanBothColumns != null || force )
                {
                    final Value<Boolean> oldValue = this.pSpanBothColumns;
                    
                    String val = resource().binding( PROP_SPAN_BOTH_COLUMNS ).read();
                    val = PROP_SPAN_BOTH_COLUMNS.encodeKeywords( val );
                    val = service( PROP_SPAN_BOTH_COLUMNS, ValueNormalizationService.class ).normalize( val );

                    // Column-spanning flag reload: identical content keeps the old Value, and
                    // otherwise content and validation are compared separately.
                    this.pSpanBothColumns = new Value<Boolean>( this, PROP_SPAN_BOTH_COLUMNS, val );
                    this.pSpanBothColumns.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SPAN_BOTH_COLUMNS );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SPAN_BOTH_COLUMNS ) );
                    }
                    else
                    {
                        if( this.pSpanBothColumns.equals( oldValue ) )
                        {
                            this.pSpanBothColumns = oldValue;
                        }
                        else
                        {
                            if( ! ( equal( this.pSpanBothColumns.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pSpanBothColumns.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SPAN_BOTH_COLUMNS ) );
                            }
                            
                            if( ! this.pSpanBothColumns.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SPAN_BOTH_COLUMNS, oldValue.validation(), this.pSpanBothColumns.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SPAN_BOTH_COLUMNS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
            else if( property == PROP_STYLE )
            {
                if( this.pStyle != null || force )
                {
                    final Value<String> oldValue = this.pStyle;
                    
                    String val = resource().binding( PROP_STYLE ).read();
                    val = PROP_STYLE.encodeKeywords( val );
                    val = service( PROP_STYLE, ValueNormalizationService.class ).normalize( val );

                    // The style Value is rebuilt the same way. A validation change alone, with
                    // identical text, still produces a validation event.
                    this.pStyle = new Value<String>( this, PROP_STYLE, val );
                    this.pStyle.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_STYLE );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_STYLE ) );
                    }
                    else
                    {
                        if( this.pStyle.equals( oldValue ) )
                        {
                            this.pStyle = oldValue;
                        }
                        else
                        {
                            if( ! ( equal( this.pStyle.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pStyle.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_STYLE ) );
                            }
                            
                            if( ! this.pStyle.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_STYLE, oldValue.validation(), this.pStyle.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_STYLE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
            else if( property == PROP_WIDTH )
            {
                if( this.pWidth != null || force )
                {
                    final Value<Integer> oldValue = this.pWidth;
                    
                    String val = resource().binding( PROP_WIDTH ).read();
                    val = PROP_WIDTH.encodeKeywords( val );
                    val = service( PROP_WIDTH, ValueNormalizationService.class ).normalize( val );

                    // Example: width cached as 300 and the binding now returns 300 again. The
                    // Values are equal, the old object is restored, and only an enablement change
                    // could produce an event.
                    this.pWidth = new Value<Integer>( this, PROP_WIDTH, val );
                    this.pWidth.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_WIDTH );

                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_WIDTH ) );
                    }
                    else
                    {
                        if( this.pWidth.equals( oldValue ) )
                        {
                            this.pWidth = oldValue;
                        }
                        else
                        {
                            if( ! ( equal( this.pWidth.getText( false ), oldValue.getText( false ) ) &&
                                    equal
                                    (
                                        this.pWidth.getDefaultText(),
                                        oldValue.getDefaultText()
                                    ) ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_WIDTH ) );
                            }
                            
                            if( ! this.pWidth.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_WIDTH, oldValue.validation(), this.pWidth.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_WIDTH, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }

            
        }
    }
    
    /**
     * Generic read: after refining, each known property goes to its typed getter, so it gets the
     * same lazy loading and locking. Anything not listed is left to ModelElement.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refining first lets a property passed in a different form still match the constants by
        // identity.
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

        
        else if( property == PROP_CHILD_PROPERTIES )
        {
            return getChildProperties();
        }

        
        else if( property == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }

        
        else if( property == PROP_HEIGHT )
        {
            return getHeight();
        }

        
        else if( property == PROP_HINTS )
        {
            return getHints();
        }

        
        else if( property == PROP_ID )
        {
            return getId();
        }

        
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }

        
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }

        
        else if( property == PROP_MARGIN_LEFT )
        {
            return getMarginLeft();
        }

        
        else if( property == PROP_PROPERTY )
        {
            return getProperty();
        }

        
        else if( property == PROP_RELATED_CONTENT )
        {
            return getRelatedContent();
        }

        
        else if( property == PROP_RELATED_CONTENT_WIDTH )
        {
            return getRelatedContentWidth();
        }

        
        else if( property == PROP_SCALE_VERTICALLY )
        {
            return getScaleVertically();
        }

        
        else if( property == PROP_SERVICES )
        {
            return getServices();
        }

        
        else if( property == PROP_SHOW_LABEL )
        {
            return getShowLabel();
        }

        
        else if( property == PROP_SPAN_BOTH_COLUMNS )
        {
            return getSpanBothColumns();
        }

        
        else if( property == PROP_STYLE )
        {
            return getStyle();
        }

        
        else if( property == PROP_WIDTH )
        {
            return getWidth();
        }

        
        // Properties not declared by this element are handed to the superclass implementation
        // unchanged.
        return super.read( property );
    }
    
    /**
     * Generic write for value properties. Typed properties accept either text or their typed
     * object. Any non-String value, including null, goes to the typed overload, which turns null
     * into a clear.
     */
    @Override
    public void write( final ValueProperty property,
                       final Object value )
    {
        // The refined property is cast back to ValueProperty because the branches compare it
        // against value property constants and the superclass write expects that type.
        final ValueProperty prop = (ValueProperty) property.refine( this );
        
        if( prop == PROP_HEIGHT )
        {
            // Null fails the instanceof String test, so writing null reaches setHeight(Integer),
            // which passes null on and clears the height.
            if( ! ( value instanceof String ) )
            {
                setHeight( (Integer) value );
            }
            else
            {
                setHeight( (String) value );
            }
        }
        
        else if( prop == PROP_ID )
        {
            // Id has no typed setter, so the value is cast straight to String. Null stays null and
            // clears the id.
            setId( (String) value );
        }
        
        else if( prop == PROP_LABEL )
        {
            if( ! ( value instanceof String ) )
            {
                setLabel( (Function) value );
            }
            else
            {
                setLabel( (String) value );
            }
        }
        
        else if( prop == PROP_MARGIN_LEFT )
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
        
        else if( prop == PROP_PROPERTY )
        {
            // The property-name value is likewise passed only as String to setProperty.
            setProperty( (String) value );
        }
        
        else if( prop == PROP_RELATED_CONTENT_WIDTH )
        {
            if( ! ( value instanceof String ) )
            {
                setRelatedContentWidth( (Integer) value );
            }
            else
            {
                setRelatedContentWidth( (String) value );
            }
        }
        
        else if( prop == PROP_SCALE_VERTICALLY )
        {
            if( ! ( value instanceof String ) )
            {
                setScaleVertically( (Boolean) value );
            }
            else
            {
                setScaleVertically( (String) value );
            }
        }
        
        else if( prop == PROP_SHOW_LABEL )
        {
            if( ! ( value instanceof String ) )
            {
                setShowLabel( (Boolean) value );
            }
            else
            {
                setShowLabel( (String) value );
            }
        }
        
        else if( prop == PROP_SPAN_BOTH_COLUMNS )
        {
            if( ! ( value instanceof String ) )
            {
                setSpanBothColumns( (Boolean) value );
            }
            else
            {
                setSpanBothColumns( (String) value );
            }
        }
        
        else if( prop == PROP_STYLE )
        {
            // Style is written through its single String setter, the same as id and property.
            setStyle( (String) value );
        }
        
        else if( prop == PROP_WIDTH )
        {
            if( ! ( value instanceof String ) )
            {
                setWidth( (Integer) value );
            }
            else
            {
                setWidth( (String) value );
            }
        }
        
        else
        {
            // Value properties this element does not declare are passed to ModelElement's write
            // with the refined property.
            super.write( prop, value );
        }
    }
}
