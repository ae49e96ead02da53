/*
 * Implements an actuator definition as a model element whose nineteen properties are loaded lazily
 * from a Resource and cached in fields. Getters lock the root element and call refresh with force
 * true while their field is still null. refreshProperty is where each field is built from
 * resource().binding(...). String setters normalize the input, compare it with the cached text,
 * write through the binding only on a change, then refresh again so listeners get content,
 * validation and enablement events. The generic read and write entry points dispatch to these
 * accessors, and disposeProperties tears down loaded child elements.
 */
package org.eclipse.sapphire.ui.def.internal;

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
import org.eclipse.sapphire.ui.def.ActuatorDef;
import org.eclipse.sapphire.ui.def.HorizontalAlignment;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.ImageReference;
import org.eclipse.sapphire.ui.def.ServiceDef;

/**
 * Every accessor synchronizes on root(), so all elements under one root share a single lock for
 * reads, writes and refreshes. Setters call refresh while already holding that lock, which works
 * because Java monitors are reentrant for the same thread.
 */
public final class ActuatorDefImpl

    extends ModelElement
    
    implements ActuatorDef
    
{
    /**
     * Cached property objects, one per property, all null until first loaded and assigned only
     * inside refreshProperty. A list field keeps the same ModelElementList once it is created. A
     * value field is replaced by a new Value on each refresh unless the new one equals the old.
     */
    private ModelElementList<ActionDef> pActions;
    private ModelElementList<ActionHandlerDef> pActionHandlers;
    private ModelElementList<ActionHandlerFactoryDef> pActionHandlerFactories;
    private ModelElementList<ActionHandlerFilterDef> pActionHandlerFilters;
    private Value<String> pActionHandlerId;
    private Value<String> pActionId;
    /**
     * A handle rather than a list, read through element(...), so this property holds at most one
     * child element, unlike the list fields around it.
     */
    private ModelElementHandle<ISapphireDocumentation> pDocumentation;
    private ModelElementList<ISapphireHint> pHints;
    private Value<HorizontalAlignment> pHorizontalAlignment;
    private Value<String> pId;
    private ModelElementList<ImageReference> pImages;
    private Value<Function> pLabel;
    private ModelElementList<ISapphirePartListenerDef> pListeners;
    private Value<Boolean> pScaleVertically;
    private ModelElementList<ServiceDef> pServices;
    private Value<Boolean> pShowImage;
    private Value<Boolean> pShowLabel;
    private Value<Boolean> pSpanBothColumns;
    private Value<String> pStyle;
    
    /**
     * Creates an element nested under parent through parentProperty. All of its property bindings
     * are later obtained from resource.
     */
    public ActuatorDefImpl( final IModelParticle parent,
                            final ModelProperty parentProperty,
                            final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Creates a top-level element: parent and parentProperty are passed to the superclass as null,
     * and resource still supplies every binding.
     */
    public ActuatorDefImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazy getter: while the field is null, refresh with force true makes refreshProperty build
     * the list, bind it to the resource and broadcast a PropertyInitializationEvent. Later calls
     * return the same cached list. The null check and the creation run under the root lock, so two
     * threads cannot both build the list and hand out different instances.
     */
    public ModelElementList<ActionDef> getActions()
    {
        synchronized( root() )
        {
            if( this.pActions == null )
            {
                // Force must be true here, because refreshProperty ignores an unloaded list on an
                // unforced refresh and the getter would then return null.
                refresh( PROP_ACTIONS, true );
            }
            
            return this.pActions;
        }
    }
    
    /**
     * Disposes only children that were actually loaded. A null list field means the property was
     * never read, so it is skipped instead of being created just to be torn down. Value properties
     * hold no child elements and need no disposal here.
     */
    @Override
    protected void disposeProperties()
    {
        if( pActions != null )
        {
            // Each element in the list is disposed in turn. The list object itself stays
            // referenced by the field.
            for( IModelElement element : pActions )
            {
                element.dispose();
            }
        }
        if( pActionHandlers != null )
        {
            for( IModelElement element : pActionHandlers )
            {
                element.dispose();
            }
        }
        if( pActionHandlerFactories != null )
        {
            for( IModelElement element : pActionHandlerFactories )
            {
                element.dispose();
            }
        }
        if( pActionHandlerFilters != null )
        {
            for( IModelElement element : pActionHandlerFilters )
            {
                element.dispose();
            }
        }
        // The documentation handle is handled apart from the lists because it holds at most one
        // element rather than an iterable collection.
        if( pDocumentation != null )
        {
            // element is called with false here, and the null check below treats a null result as
            // no child held, so nothing is disposed.
            final IModelElement element = pDocumentation.element( false );
            
            if( element != null )
            {
                element.dispose();
            }
        }
        if( pHints != null )
        {
            for( IModelElement element : pHints )
            {
                element.dispose();
            }
        }
        if( pImages != null )
        {
            for( IModelElement element : pImages )
            {
                element.dispose();
            }
        }
        if( pListeners != null )
        {
            for( IModelElement element : pListeners )
            {
                element.dispose();
            }
        }
        if( pServices != null )
        {
            for( IModelElement element : pServices )
            {
                element.dispose();
            }
        }
    }
    
    /**
     * Same lazy pattern as getActions. The first call under the root lock builds and binds the
     * list, and later calls return that instance.
     */
    public ModelElementList<ActionHandlerDef> getActionHandlers()
    {
        synchronized( root() )
        {
            if( this.pActionHandlers == null )
            {
                // Forced so that refreshProperty creates the list; an unforced call would leave
                // the field null.
                refresh( PROP_ACTION_HANDLERS, true );
            }
            
            return this.pActionHandlers;
        }
    }
    
    /**
     * Lazy getter for the handler factory list. Because the list is created once, callers may keep
     * the returned reference across refreshes.
     */
    public ModelElementList<ActionHandlerFactoryDef> getActionHandlerFactories()
    {
        synchronized( root() )
        {
            if( this.pActionHandlerFactories == null )
            {
                refresh( PROP_ACTION_HANDLER_FACTORIES, true );
            }
            
            return this.pActionHandlerFactories;
        }
    }
    
    /**
     * Lazy getter for the handler filter list, built on first access from the resource's list
     * binding for PROP_ACTION_HANDLER_FILTERS.
     */
    public ModelElementList<ActionHandlerFilterDef> getActionHandlerFilters()
    {
        synchronized( root() )
        {
            if( this.pActionHandlerFilters == null )
            {
                refresh( PROP_ACTION_HANDLER_FILTERS, true );
            }
            
            return this.pActionHandlerFilters;
        }
    }
    
    /**
     * Returns the cached Value. On first load, the text read from the binding has its keywords
     * encoded and is normalized before wrapping, so getText can differ from the raw resource text.
     * A later refresh may replace the field, so a caller holding an old Value can see stale
     * content.
     */
    public Value<String> getActionHandlerId()
    {
        synchronized( root() )
        {
            if( this.pActionHandlerId == null )
            {
                refresh( PROP_ACTION_HANDLER_ID, true );
            }
            
            return this.pActionHandlerId;
        }
    }
    
    /**
     * String setter. An empty string is turned into null, so "" and null both mean unset. Keywords
     * are decoded and the value normalized before the comparison, so it is compared in the same
     * normalized form as the cached text. Example: the stored text is null and the caller passes
     * "". The value becomes null, equal(null, null) holds, and nothing is written or broadcast.
     */
    public void setActionHandlerId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // The reverse of refreshProperty's encodeKeywords step: the caller's form is turned
            // back into what the binding stores.
            value = PROP_ACTION_HANDLER_ID.decodeKeywords( value );
            value = service( PROP_ACTION_HANDLER_ID, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh ensures pActionHandlerId is non-null before getText is called on
            // it below, even when no getter has run yet. Without it, a first-ever set would throw
            // a NullPointerException.
            refresh( PROP_ACTION_HANDLER_ID, true );
            
            // Writing only on a difference keeps a no-op set from touching the resource or firing
            // any event.
            if( ! equal( this.pActionHandlerId.getText( false ), value ) )
            {
                // The write goes straight to the resource binding, and the cached field still
                // holds the old Value at this point.
                resource().binding( PROP_ACTION_HANDLER_ID ).write( value );
                // The unforced refresh re-reads the binding into a fresh Value and broadcasts
                // content, validation or enablement events for whatever refreshProperty finds
                // changed.
                refresh( PROP_ACTION_HANDLER_ID, false );
            }
        }
    }
    
    /**
     * Lazy getter for the action id. After a successful setActionId, the field holds a new Value
     * instance, so re-read it rather than keep an old one.
     */
    public Value<String> getActionId()
    {
        synchronized( root() )
        {
            if( this.pActionId == null )
            {
                refresh( PROP_ACTION_ID, true );
            }
            
            return this.pActionId;
        }
    }
    
    /**
     * The order here matters: clean the input, force-load the field, compare, write, then refresh
     * without force. Comparing before the forced load could dereference a null field. Skipping the
     * final refresh would leave pActionId holding the text from before the write, and no listener
     * would learn of the change.
     */
    public void setActionId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ACTION_ID.decodeKeywords( value );
            value = service( PROP_ACTION_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_ACTION_ID, true );
            
            // Both sides of this comparison are normalized strings: getText(false) comes from a
            // Value built from normalized text in refreshProperty.
            if( ! equal( this.pActionId.getText( false ), value ) )
            {
                resource().binding( PROP_ACTION_ID ).write( value );
                refresh( PROP_ACTION_ID, false );
            }
        }
    }
    
    /**
     * Returns the handle. It is created, initialized and announced with a
     * PropertyInitializationEvent on first access, and the same handle object is returned
     * afterwards.
     */
    public ModelElementHandle<ISapphireDocumentation> getDocumentation()
    {
        synchronized( root() )
        {
            if( this.pDocumentation == null )
            {
                refresh( PROP_DOCUMENTATION, true );
            }
            
            return this.pDocumentation;
        }
    }
    
    /**
     * Cached hint list. The getHint overloads below do not read this field themselves but pass
     * this element to SapphirePartDefMethods.
     */
    public ModelElementList<ISapphireHint> getHints()
    {
        synchronized( root() )
        {
            if( this.pHints == null )
            {
                refresh( PROP_HINTS, true );
            }
            
            return this.pHints;
        }
    }
    
    /**
     * Typed as HorizontalAlignment, but the cached Value is built from the normalized string read
     * from the binding, as for the plain string properties.
     */
    public Value<HorizontalAlignment> getHorizontalAlignment()
    {
        synchronized( root() )
        {
            if( this.pHorizontalAlignment == null )
            {
                refresh( PROP_HORIZONTAL_ALIGNMENT, true );
            }
            
            return this.pHorizontalAlignment;
        }
    }
    
    /**
     * String form of the alignment setter, used directly and by the enum overload after encoding.
     * It takes the same empty-to-null, decode, normalize, compare and write steps as the other
     * string setters, so a text equal to the cached one causes no write.
     */
    public void setHorizontalAlignment( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_HORIZONTAL_ALIGNMENT.decodeKeywords( value );
            value = service( PROP_HORIZONTAL_ALIGNMENT, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_HORIZONTAL_ALIGNMENT, true );
            
            // The comparison is on text, so two spellings that normalization maps to the same
            // string count as no change.
            if( ! equal( this.pHorizontalAlignment.getText( false ), value ) )
            {
                resource().binding( PROP_HORIZONTAL_ALIGNMENT ).write( value );
                refresh( PROP_HORIZONTAL_ALIGNMENT, false );
            }
        }
    }
    
    /**
     * Enum overload: encodes the constant to text with ValueSerializationMasterService and
     * delegates. null maps to a null string, which unsets the property. It takes no lock itself,
     * because the String overload it calls does.
     */
    public void setHorizontalAlignment( final HorizontalAlignment value )
    {
        setHorizontalAlignment( value != null ? service( PROP_HORIZONTAL_ALIGNMENT, ValueSerializationMasterService.class ).encode( value ) : (String) null);
    }
    
    /**
     * Lazy getter for the id value. Like every getter, it is also what read(PROP_ID) returns.
     */
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.pId == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.pId;
        }
    }
    
    /**
     * Example: the cached text is "a" and setId("b") is called, with normalization leaving "b"
     * unchanged. The binding receives "b". The unforced refresh then builds a new Value, sees that
     * its text differs from "a" and broadcasts a PropertyContentEvent. A repeated setId("b") then
     * writes nothing.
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
            
            // Loads pId if absent. When it is already loaded this forced refresh also re-reads the
            // binding, so the comparison is against the resource's current text rather than a
            // stale cache.
            refresh( PROP_ID, true );
            
            if( ! equal( this.pId.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Lazy getter for the image reference list, built from the resource's list binding for
     * PROP_IMAGES.
     */
    public ModelElementList<ImageReference> getImages()
    {
        synchronized( root() )
        {
            if( this.pImages == null )
            {
                refresh( PROP_IMAGES, true );
            }
            
            return this.pImages;
        }
    }
    
    /**
     * Label Value typed as Function. Like the other values, its text comes from the binding with
     * keywords encoded and then normalized.
     */
    public Value<Function> getLabel()
    {
        synchronized( root() )
        {
            if( this.pLabel == null )
            {
                refresh( PROP_LABEL, true );
            }
            
            return this.pLabel;
        }
    }
    
    /**
     * String form of the label setter. The text is stored as given after cleaning, and the
     * Function typing applies only to the Value built from it on refresh.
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
            
            if( ! equal( this.pLabel.getText( false ), value ) )
            {
                resource().binding( PROP_LABEL ).write( value );
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    /**
     * Function overload: the serialization service turns the function into text first, then the
     * String overload applies the usual steps. A null function clears the label.
     */
    public void setLabel( final Function value )
    {
        setLabel( value != null ? service( PROP_LABEL, ValueSerializationMasterService.class ).encode( value ) : (String) null);
    }
    
    /**
     * Lazy getter for the part listener definitions, built on first access from the list binding
     * for PROP_LISTENERS.
     */
    public ModelElementList<ISapphirePartListenerDef> getListeners()
    {
        synchronized( root() )
        {
            if( this.pListeners == null )
            {
                refresh( PROP_LISTENERS, true );
            }
            
            return this.pListeners;
        }
    }
    
    /**
     * Lazy getter for a Boolean-typed value whose cached form is still built from normalized text
     * read from the binding.
     */
    public Value<Boolean> getScaleVertically()
    {
        synchronized( root() )
        {
            if( this.pScaleVertically == null )
            {
                refresh( PROP_SCALE_VERTICALLY, true );
            }
            
            return this.pScaleVertically;
        }
    }
    
    /**
     * String form of the boolean setter. Any text is accepted here, and what it means is decided
     * by the Value and its validation after the refresh, not by this method.
     */
    public void setScaleVertically( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SCALE_VERTICALLY.decodeKeywords( value );
            value = service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_SCALE_VERTICALLY, true );
            
            // If normalization maps the input to the cached text, the resource is left untouched.
            if( ! equal( this.pScaleVertically.getText( false ), value ) )
            {
                resource().binding( PROP_SCALE_VERTICALLY ).write( value );
                refresh( PROP_SCALE_VERTICALLY, false );
            }
        }
    }
    
    /**
     * Example: setScaleVertically(Boolean.TRUE) passes the serialization service's encoding of
     * TRUE to the String overload. setScaleVertically((Boolean) null) passes null and clears the
     * stored value.
     */
    public void setScaleVertically( final Boolean value )
    {
        setScaleVertically( value != null ? service( PROP_SCALE_VERTICALLY, ValueSerializationMasterService.class ).encode( value ) : (String) null);
    }
    
    /**
     * Lazy getter for the service definitions list, built from the list binding for PROP_SERVICES.
     */
    public ModelElementList<ServiceDef> getServices()
    {
        synchronized( root() )
        {
            if( this.pServices == null )
            {
                refresh( PROP_SERVICES, true );
            }
            
            return this.pServices;
        }
    }
    
    /**
     * Lazy getter for the show-image flag.
     */
    public Value<Boolean> getShowImage()
    {
        synchronized( root() )
        {
            if( this.pShowImage == null )
            {
                refresh( PROP_SHOW_IMAGE, true );
            }
            
            return this.pShowImage;
        }
    }
    
    /**
     * Same guarded write as the other string setters. A value already equal to the cached text
     * produces no event.
     */
    public void setShowImage( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_SHOW_IMAGE.decodeKeywords( value );
            value = service( PROP_SHOW_IMAGE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_SHOW_IMAGE, true );
            
            if( ! equal( this.pShowImage.getText( false ), value ) )
            {
                resource().binding( PROP_SHOW_IMAGE ).write( value );
                refresh( PROP_SHOW_IMAGE, false );
            }
        }
    }
    
    /**
     * Boolean overload, encoding through ValueSerializationMasterService. Only a null Boolean
     * becomes a null string.
     */
    public void setShowImage( final Boolean value )
    {
        setShowImage( value != null ? service( PROP_SHOW_IMAGE, ValueSerializationMasterService.class ).encode( value ) : (String) null);
    }
    
    /**
     * Lazy getter for the show-label flag, loaded under the root lock on first access.
     */
    public Value<Boolean> getShowLabel()
    {
        synchronized( root() )
        {
            if( this.pShowLabel == null )
            {
                refresh( PROP_SHOW_LABEL, true );
            }
            
            return this.pShowLabel;
        }
    }
    
    /**
     * String setter for the show-label flag. An empty string clears it in the same way as null.
     */
    public void setShowLabel( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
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
     * Boolean overload of the show-label setter, delegating after encoding, so the lock is taken
     * only once, in the String overload.
     */
    public void setShowLabel( final Boolean value )
    {
        setShowLabel( value != null ? service( PROP_SHOW_LABEL, ValueSerializationMasterService.class ).encode( value ) : (String) null);
    }
    
    /**
     * Lazy getter for the span-both-columns flag.
     */
    public Value<Boolean> getSpanBothColumns()
    {
        synchronized( root() )
        {
            if( this.pSpanBothColumns == null )
            {
                refresh( PROP_SPAN_BOTH_COLUMNS, true );
            }
            
            return this.pSpanBothColumns;
        }
    }
    
    /**
     * String setter for the span-both-columns flag, following the same normalize, compare, write
     * and refresh sequence.
     */
    public void setSpanBothColumns( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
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
     * Boolean overload of the span-both-columns setter. A null argument clears the property.
     */
    public void setSpanBothColumns( final Boolean value )
    {
        setSpanBothColumns( value != null ? service( PROP_SPAN_BOTH_COLUMNS, ValueSerializationMasterService.class ).encode( value ) : (String) null);
    }
    
    /**
     * Lazy getter for the style value, a plain String property with no typed setter overload.
     */
    public Value<String> getStyle()
    {
        synchronized( root() )
        {
            if( this.pStyle == null )
            {
                refresh( PROP_STYLE, true );
            }
            
            return this.pStyle;
        }
    }
    
    /**
     * Style setter, the only entry point for this property besides write. The usual empty-to-null
     * and normalization steps apply before the change check.
     */
    public void setStyle( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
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
     * Hint lookup by name, delegated to SapphirePartDefMethods with this element while the root
     * lock is held.
     */
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    /**
     * Hint lookup with a String fallback. The result comes entirely from SapphirePartDefMethods.
     */
    public String getHint( final String name, final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Boolean hint lookup with a default, delegated under the root lock like the other overloads.
     */
    public boolean getHint( final String name, final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Integer hint lookup with a default, delegated under the root lock.
     */
    public int getHint( final String name, final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Central loader and change detector. With force true, a missing property object is created.
     * With force false, only already loaded properties are refreshed, so an unforced refresh never
     * builds a property nobody has read. A property that matches no branch is ignored here.
     */
    @Override
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // refine(this) is applied before the identity comparisons below, which match only the
            // exact PROP_ constants.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // First load of a list happens only when forced. An unforced refresh of a
                // never-read list does nothing.
                if( this.pActions == null )
                {
                    if( force )
                    {
                        this.pActions = new ModelElementList( this, PROP_ACTIONS );
                        // The list is bound to the resource before the initialization event is
                        // broadcast, so listeners reacting to it find the list already bound.
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.pActions.init( binding );

                        // The enablement result is discarded on first load, and only the
                        // initialization event goes out.
                        refreshPropertyEnablement( PROP_ACTIONS );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTIONS ) );
                    }
                }
                else
                {
                    // For a loaded list, enablement is refreshed first, then the list refreshes
                    // itself and reports whether it notified listeners.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    
                    final boolean notified = this.pActions.refresh();
                    
                    // A separate enablement event is sent only when the list sent nothing and
                    // enablement changed, which avoids a second event when the list has already
                    // notified.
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
                        // Same create, bind and announce sequence as the actions list, for the
                        // handler definitions.
                        this.pActionHandlers = new ModelElementList( this, PROP_ACTION_HANDLERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.pActionHandlers.init( binding );

                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLERS ) );
                    }
                }
                else
                {
                    // A refresh of the already built handler list: enablement first, then the list
                    // content.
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
                        // First forced load of the factory list.
                        this.pActionHandlerFactories = new ModelElementList( this, PROP_ACTION_HANDLER_FACTORIES );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.pActionHandlerFactories.init( binding );

                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FACTORIES ) );
                    }
                }
                else
                {
                    // The enablement result is captured before the list refresh so its before and
                    // after states can be reported if the list sends nothing.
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
                        // First forced load of the filter list.
                        this.pActionHandlerFilters = new ModelElementList( this, PROP_ACTION_HANDLER_FILTERS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.pActionHandlerFilters.init( binding );

                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_FILTERS ) );
                    }
                }
                else
                {
                    // An unforced refresh of an existing filter list follows the same enablement
                    // and list order as the other lists.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    
                    final boolean notified = this.pActionHandlerFilters.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLER_ID )
            {
                // A value property reloads whenever it is already loaded, or on force. A
                // never-loaded value with force false is skipped.
                if( this.pActionHandlerId != null || force )
                {
                    // The previous Value is kept for comparison, and null here means this is the
                    // first load.
                    final Value<String> oldValue = this.pActionHandlerId;
                    String val = resource().binding( PROP_ACTION_HANDLER_ID ).read();
                    // The raw binding text gets encodeKeywords, the inverse of the setters'
                    // decodeKeywords, and normalization runs last in both, so cached text and
                    // setter input are compared in the same form.
                    this.pActionHandlerId = new Value( this, PROP_ACTION_HANDLER_ID, service( PROP_ACTION_HANDLER_ID, ValueNormalizationService.class ).normalize( PROP_ACTION_HANDLER_ID.encodeKeywords( val ) ) );
                    // init runs before any comparison below, so equals and validation() are
                    // evaluated on a fully initialized Value.
                    this.pActionHandlerId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_ID );
                    
                    // First load sends only an initialization event, and an enablement change is
                    // not reported then.
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_HANDLER_ID ) );
                    }
                    else
                    {
                        // When the new Value equals the old, the old instance is put back, so
                        // callers holding the earlier Value keep seeing the current object and no
                        // content or validation event is sent.
                        if( this.pActionHandlerId.equals( oldValue ) )
                        {
                            this.pActionHandlerId = oldValue;
                        }
                        else
                        {
                            // Example: getText(false) returns null on both the old and new Value,
                            // but getDefaultText changes from "x" to "y". The second comparison
                            // alone triggers the PropertyContentEvent.
                            if( ! equal( this.pActionHandlerId.getText( false ), oldValue.getText( false ) ) || ! equal( this.pActionHandlerId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ACTION_HANDLER_ID ) );
                            }
                            
                            // Validity is compared on its own, so a change in validation with
                            // identical text still reaches listeners, carrying both the old and
                            // new results.
                            if( ! this.pActionHandlerId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ACTION_HANDLER_ID, oldValue.validation(), this.pActionHandlerId.validation() ) );
                            }
                        }
                        
                        // Enablement is checked outside the equality branch, so this event can
                        // fire even when the old Value instance was restored.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ACTION_HANDLER_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_ACTION_ID )
            {
                // The action id branch repeats the reload and compare steps. Only loaded values or
                // forced calls go further.
                if( this.pActionId != null || force )
                {
                    final Value<String> oldValue = this.pActionId;
                    String val = resource().binding( PROP_ACTION_ID ).read();
                    this.pActionId = new Value( this, PROP_ACTION_ID, service( PROP_ACTION_ID, ValueNormalizationService.class ).normalize( PROP_ACTION_ID.encodeKeywords( val ) ) );
                    this.pActionId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_ID );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ACTION_ID ) );
                    }
                    else
                    {
                        // Equal values keep the old instance, so a repeated refresh of an
                        // unchanged action id broadcasts nothing unless enablement moved.
                        if( this.pActionId.equals( oldValue ) )
                        {
                            this.pActionId = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pActionId.getText( false ), oldValue.getText( false ) ) || ! equal( this.pActionId.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_ACTION_ID ) );
                            }
                            
                            if( ! this.pActionId.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_ACTION_ID, oldValue.validation(), this.pActionId.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_ACTION_ID, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                // The documentation handle, like the lists, is created only on a forced refresh.
                if( this.pDocumentation == null )
                {
                    if( force )
                    {
                        // The handle is not given a list binding; init is called with no
                        // arguments, unlike the list properties.
                        this.pDocumentation = new ModelElementHandle( this, PROP_DOCUMENTATION );
                        this.pDocumentation.init();

                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_DOCUMENTATION ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    
                    // refresh on the handle reports whether it notified listeners, which again
                    // suppresses a duplicate enablement event.
                    final boolean notified = this.pDocumentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_DOCUMENTATION, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // First forced load of the hint list used by the getHint overloads.
                if( this.pHints == null )
                {
                    if( force )
                    {
                        this.pHints = new ModelElementList( this, PROP_HINTS );
                        final ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.pHints.init( binding );

                        refreshPropertyEnablement( PROP_HINTS );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_HINTS ) );
                    }
                }
                else
                {
                    // An existing hint list refreshes its enablement first, then its content.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    
                    final boolean notified = this.pHints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_HINTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_HORIZONTAL_ALIGNMENT )
            {
                // Alignment is reloaded from text exactly like the string values. The Value is
                // created raw, so the HorizontalAlignment type parameter applies only to the
                // field.
                if( this.pHorizontalAlignment != null || force )
                {
                    final Value<HorizontalAlignment> oldValue = this.pHorizontalAlignment;
                    String val = resource().binding( PROP_HORIZONTAL_ALIGNMENT ).read();
                    this.pHorizontalAlignment = new Value( this, PROP_HORIZONTAL_ALIGNMENT, service( PROP_HORIZONTAL_ALIGNMENT, ValueNormalizationService.class ).normalize( PROP_HORIZONTAL_ALIGNMENT.encodeKeywords( val ) ) );
                    this.pHorizontalAlignment.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HORIZONTAL_ALIGNMENT );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_HORIZONTAL_ALIGNMENT ) );
                    }
                    else
                    {
                        // Restoring the old instance keeps Value identity stable for callers when
                        // the re-read alignment is unchanged.
                        if( this.pHorizontalAlignment.equals( oldValue ) )
                        {
                            this.pHorizontalAlignment = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pHorizontalAlignment.getText( false ), oldValue.getText( false ) ) || ! equal( this.pHorizontalAlignment.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_HORIZONTAL_ALIGNMENT ) );
                            }
                            
                            if( ! this.pHorizontalAlignment.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_HORIZONTAL_ALIGNMENT, oldValue.validation(), this.pHorizontalAlignment.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_HORIZONTAL_ALIGNMENT, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id branch: reloaded from the binding on every unforced refresh once loaded,
                // including the one that ends setId.
                if( this.pId != null || force )
                {
                    final Value<String> oldValue = this.pId;
                    String val = resource().binding( PROP_ID ).read();
                    this.pId = new Value( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.pId.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_ID ) );
                    }
                    else
                    {
                        // After setId writes new text, this comparison fails and the new Value
                        // stays in the field.
                        if( this.pId.equals( oldValue ) )
                        {
                            this.pId = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pId.getText( false ), oldValue.getText( false ) ) || ! equal( this.pId.getDefaultText(), oldValue.getDefaultText() ) )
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
            else if( property == PROP_IMAGES )
            {
                // First forced load of the image list.
                if( this.pImages == null )
                {
                    if( force )
                    {
                        this.pImages = new ModelElementList( this, PROP_IMAGES );
                        final ListBindingImpl binding = resource().binding( PROP_IMAGES );
                        this.pImages.init( binding );

                        refreshPropertyEnablement( PROP_IMAGES );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_IMAGES ) );
                    }
                }
                else
                {
                    // An existing image list follows the usual enablement-then-content refresh.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGES );
                    
                    final boolean notified = this.pImages.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_IMAGES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // The label is stored as text and wrapped in a Value typed as Function. The same
                // comparison of text, default text and validation decides which events fire.
                if( this.pLabel != null || force )
                {
                    final Value<Function> oldValue = this.pLabel;
                    String val = resource().binding( PROP_LABEL ).read();
                    this.pLabel = new Value( this, PROP_LABEL, service( PROP_LABEL, ValueNormalizationService.class ).normalize( PROP_LABEL.encodeKeywords( val ) ) );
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
                            // The default text counts toward a content change here too, not only
                            // the stored text.
                            if( ! equal( this.pLabel.getText( false ), oldValue.getText( false ) ) || ! equal( this.pLabel.getDefaultText(), oldValue.getDefaultText() ) )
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
                // First forced load of the listener definitions list.
                if( this.pListeners == null )
                {
                    if( force )
                    {
                        this.pListeners = new ModelElementList( this, PROP_LISTENERS );
                        final ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.pListeners.init( binding );

                        refreshPropertyEnablement( PROP_LISTENERS );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_LISTENERS ) );
                    }
                }
                else
                {
                    // An existing listener list follows the usual enablement-then-content refresh.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    
                    final boolean notified = this.pListeners.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_LISTENERS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_SCALE_VERTICALLY )
            {
                // Boolean-typed value reloaded from text. A change only in default text still
                // counts as a content change.
                if( this.pScaleVertically != null || force )
                {
                    final Value<Boolean> oldValue = this.pScaleVertically;
                    String val = resource().binding( PROP_SCALE_VERTICALLY ).read();
                    this.pScaleVertically = new Value( this, PROP_SCALE_VERTICALLY, service( PROP_SCALE_VERTICALLY, ValueNormalizationService.class ).normalize( PROP_SCALE_VERTICALLY.encodeKeywords( val ) ) );
                    this.pScaleVertically.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCALE_VERTICALLY );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SCALE_VERTICALLY ) );
                    }
                    else
                    {
                        // Identical reloads keep the old Value object for the scale flag.
                        if( this.pScaleVertically.equals( oldValue ) )
                        {
                            this.pScaleVertically = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pScaleVertically.getText( false ), oldValue.getText( false ) ) || ! equal( this.pScaleVertically.getDefaultText(), oldValue.getDefaultText() ) )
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
                // First forced load of the service definitions list.
                if( this.pServices == null )
                {
                    if( force )
                    {
                        this.pServices = new ModelElementList( this, PROP_SERVICES );
                        final ListBindingImpl binding = resource().binding( PROP_SERVICES );
                        this.pServices.init( binding );

                        refreshPropertyEnablement( PROP_SERVICES );
                        
                        broadcast( new PropertyInitializationEvent( this, PROP_SERVICES ) );
                    }
                }
                else
                {
                    // An existing service list follows the usual enablement-then-content refresh.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICES );
                    
                    final boolean notified = this.pServices.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        broadcast( new PropertyEnablementEvent( this, PROP_SERVICES, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                    }
                }
            }
            else if( property == PROP_SHOW_IMAGE )
            {
                // Show-image branch, same sequence: read, encode, normalize, wrap, init, then
                // compare with the previous Value.
                if( this.pShowImage != null || force )
                {
                    final Value<Boolean> oldValue = this.pShowImage;
                    String val = resource().binding( PROP_SHOW_IMAGE ).read();
                    this.pShowImage = new Value( this, PROP_SHOW_IMAGE, service( PROP_SHOW_IMAGE, ValueNormalizationService.class ).normalize( PROP_SHOW_IMAGE.encodeKeywords( val ) ) );
                    this.pShowImage.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SHOW_IMAGE );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SHOW_IMAGE ) );
                    }
                    else
                    {
                        // An unchanged show-image value keeps the old instance.
                        if( this.pShowImage.equals( oldValue ) )
                        {
                            this.pShowImage = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pShowImage.getText( false ), oldValue.getText( false ) ) || ! equal( this.pShowImage.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_SHOW_IMAGE ) );
                            }
                            
                            if( ! this.pShowImage.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_SHOW_IMAGE, oldValue.validation(), this.pShowImage.validation() ) );
                            }
                        }
                        
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_SHOW_IMAGE, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_SHOW_LABEL )
            {
                // Show-label branch: skipped entirely when the flag was never loaded and force is
                // false.
                if( this.pShowLabel != null || force )
                {
                    final Value<Boolean> oldValue = this.pShowLabel;
                    String val = resource().binding( PROP_SHOW_LABEL ).read();
                    this.pShowLabel = new Value( this, PROP_SHOW_LABEL, service( PROP_SHOW_LABEL, ValueNormalizationService.class ).normalize( PROP_SHOW_LABEL.encodeKeywords( val ) ) );
                    this.pShowLabel.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SHOW_LABEL );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SHOW_LABEL ) );
                    }
                    else
                    {
                        // An unchanged show-label value keeps the old instance, so only an
                        // enablement change can broadcast.
                        if( this.pShowLabel.equals( oldValue ) )
                        {
                            this.pShowLabel = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pShowLabel.getText( false ), oldValue.getText( false ) ) || ! equal( this.pShowLabel.getDefaultText(), oldValue.getDefaultText() ) )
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
                // Span-both-columns branch with the same reload and event rules as the other
                // values.
                if( this.pSpanBothColumns != null || force )
                {
                    final Value<Boolean> oldValue = this.pSpanBothColumns;
                    String val = resource().binding( PROP_SPAN_BOTH_COLUMNS ).read();
                    this.pSpanBothColumns = new Value( this, PROP_SPAN_BOTH_COLUMNS, service( PROP_SPAN_BOTH_COLUMNS, ValueNormalizationService.class ).normalize( PROP_SPAN_BOTH_COLUMNS.encodeKeywords( val ) ) );
                    this.pSpanBothColumns.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SPAN_BOTH_COLUMNS );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_SPAN_BOTH_COLUMNS ) );
                    }
                    else
                    {
                        // An unchanged span-both-columns value keeps the old instance.
                        if( this.pSpanBothColumns.equals( oldValue ) )
                        {
                            this.pSpanBothColumns = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pSpanBothColumns.getText( false ), oldValue.getText( false ) ) || ! equal( this.pSpanBothColumns.getDefaultText(), oldValue.getDefaultText() ) )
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
                // Style branch, the last case. Any property not matched above falls through with
                // no effect.
                if( this.pStyle != null || force )
                {
                    final Value<String> oldValue = this.pStyle;
                    String val = resource().binding( PROP_STYLE ).read();
                    this.pStyle = new Value( this, PROP_STYLE, service( PROP_STYLE, ValueNormalizationService.class ).normalize( PROP_STYLE.encodeKeywords( val ) ) );
                    this.pStyle.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_STYLE );
                    
                    if( oldValue == null )
                    {
                        broadcast( new PropertyInitializationEvent( this, PROP_STYLE ) );
                    }
                    else
                    {
                        // An unchanged style value keeps the old instance, and only an enablement
                        // change can still produce an event.
                        if( this.pStyle.equals( oldValue ) )
                        {
                            this.pStyle = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pStyle.getText( false ), oldValue.getText( false ) ) || ! equal( this.pStyle.getDefaultText(), oldValue.getDefaultText() ) )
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
        }
    }
    
    /**
     * Generic reader. After refining, it returns the same cached object the matching getter
     * returns, which also triggers lazy loading. Properties not declared here fall through to
     * super.read. The method takes no lock itself and relies on each getter's lock.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refinement happens first, so the identity tests below compare against the PROP_
        // constants as refined for this element.
        property = property.refine( this );
        
        if( property == PROP_ACTIONS )
        {
            return getActions();
        }
        
        if( property == PROP_ACTION_HANDLERS )
        {
            return getActionHandlers();
        }
        
        if( property == PROP_ACTION_HANDLER_FACTORIES )
        {
            return getActionHandlerFactories();
        }
        
        if( property == PROP_ACTION_HANDLER_FILTERS )
        {
            return getActionHandlerFilters();
        }
        
        if( property == PROP_ACTION_HANDLER_ID )
        {
            return getActionHandlerId();
        }
        
        if( property == PROP_ACTION_ID )
        {
            return getActionId();
        }
        
        if( property == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        
        if( property == PROP_HINTS )
        {
            return getHints();
        }
        
        if( property == PROP_HORIZONTAL_ALIGNMENT )
        {
            return getHorizontalAlignment();
        }
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_IMAGES )
        {
            return getImages();
        }
        
        if( property == PROP_LABEL )
        {
            return getLabel();
        }
        
        if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        
        if( property == PROP_SCALE_VERTICALLY )
        {
            return getScaleVertically();
        }
        
        if( property == PROP_SERVICES )
        {
            return getServices();
        }
        
        if( property == PROP_SHOW_IMAGE )
        {
            return getShowImage();
        }
        
        if( property == PROP_SHOW_LABEL )
        {
            return getShowLabel();
        }
        
        if( property == PROP_SPAN_BOTH_COLUMNS )
        {
            return getSpanBothColumns();
        }
        
        if( property == PROP_STYLE )
        {
            return getStyle();
        }
        
        // Any property this class does not declare is left to the superclass.
        return super.read( property );
    }
    
    /**
     * Generic writer for value properties only; list and handle properties are not handled here
     * and go to super.write. For typed properties, a String goes to the String overload, and
     * anything else, including null, is cast for the typed overload.
     */
    @Override
    public void write( ValueProperty property,
                       Object value )
    {
        // The cast back to ValueProperty requires refine to return a ValueProperty for a value
        // property.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ACTION_HANDLER_ID )
        {
            // String-only property: the cast requires value to be a String or null.
            setActionHandlerId( (String) value );
            return;
        }
        
        if( property == PROP_ACTION_ID )
        {
            setActionId( (String) value );
            return;
        }
        
        if( property == PROP_HORIZONTAL_ALIGNMENT )
        {
            // null is not an instance of String, so write(PROP_HORIZONTAL_ALIGNMENT, null) takes
            // the enum overload, which passes a null string on and clears the value.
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
        
        if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        
        if( property == PROP_LABEL )
        {
            if( ! ( value instanceof String ) )
            {
                // Any non-String value must be a Function for this cast; text takes the String
                // branch below.
                setLabel( (Function) value );
            }
            else
            {
                setLabel( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_SCALE_VERTICALLY )
        {
            if( ! ( value instanceof String ) )
            {
                // Non-String values must be Boolean. A String such as one produced by the
                // serialization service goes through the String overload instead.
                setScaleVertically( (Boolean) value );
            }
            else
            {
                setScaleVertically( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_SHOW_IMAGE )
        {
            if( ! ( value instanceof String ) )
            {
                // Same dispatch as the other boolean properties: Boolean or null is encoded, and
                // text is used as given.
                setShowImage( (Boolean) value );
            }
            else
            {
                setShowImage( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_SHOW_LABEL )
        {
            if( ! ( value instanceof String ) )
            {
                // Typed branch for the show-label flag. null reaches setShowLabel(Boolean) and
                // clears the property.
                setShowLabel( (Boolean) value );
            }
            else
            {
                setShowLabel( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_SPAN_BOTH_COLUMNS )
        {
            if( ! ( value instanceof String ) )
            {
                // Typed branch for span-both-columns, with the same cast rule as the other boolean
                // properties.
                setSpanBothColumns( (Boolean) value );
            }
            else
            {
                setSpanBothColumns( (String) value );
            }
            
            return;
        }
        
        if( property == PROP_STYLE )
        {
            // Style has no typed overload, so value must be a String or null here.
            setStyle( (String) value );
            return;
        }
        
        // Value properties not declared in this class are written by the superclass.
        super.write( property, value );
    }
    
}
