/*
 * Implements one diagram node definition as a model element whose properties live in a Resource
 * and are read and written through per-property bindings. Each getter loads its property lazily by
 * forcing refreshProperty, which builds a list, handle, plain value or reference value and, on
 * later refreshes, notifies listeners only when content or enablement changed. Each String setter
 * turns empty text into null, decodes keywords, normalizes, and writes through the binding only if
 * the stored text differs. The generic read and write methods dispatch by refined property
 * identity to these accessors. All of this runs under the lock on root().
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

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
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.internal.SapphirePartDefMethods;
import org.eclipse.sapphire.ui.diagram.def.IDiagramExplicitConnectionBindingDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImageChoice;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImageDecoratorDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramLabelDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeImageDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeProblemDecoratorDef;
import org.eclipse.sapphire.ui.diagram.def.PaletteLocation;

/**
 * Final element type for a diagram node definition; TYPE and the PROP_ constants it compares
 * against are inherited from IDiagramNodeDef, and every branch below matches them by identity.
 */
public final class DiagramNodeDef extends ModelElement implements IDiagramNodeDef {

    /**
     * Every property field starts null and is assigned only inside refreshProperty, so a getter
     * that finds null must force a refresh before returning; list and handle fields are created
     * once and then refreshed in place, never replaced.
     */
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementHandle<ISapphireDocumentation> documentation;
    /**
     * Only reference-valued property: it goes through the same read, normalize and compare cycle
     * as the plain values, but is built as a ReferenceValue with JavaTypeName and JavaType as its
     * type arguments.
     */
    private ReferenceValue<JavaTypeName,JavaType> elementType;
    private ModelElementList<IDiagramExplicitConnectionBindingDef> embeddedConnections;
    /**
     * Plain value fields such as this one hold text from the binding wrapped in a Value; unlike
     * lists, a reload may swap the field for a new instance when the stored text changes.
     */
    private Value<Integer> height;
    private ModelElementList<ISapphireHint> hints;
    private Value<Integer> horizontalSpacing;
    private Value<String> id;
    /**
     * Handle fields are created in refreshProperty with init() and no binding argument, unlike
     * list fields, which are initialized with the ListBindingImpl taken from the resource.
     */
    private ModelElementHandle<IDiagramNodeImageDef> image;
    private ModelElementList<IDiagramImageDecoratorDef> imageDecorators;
    /**
     * Function-typed values (this one and visibleWhen) are kept as text; their setters accept
     * either raw text or a Function that the serialization service encodes back into text.
     */
    private Value<Function> instanceId;
    private ModelElementHandle<IDiagramLabelDef> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    private ModelElementHandle<IDiagramNodeProblemDecoratorDef> problemDecorator;
    private ModelElementHandle<IPropertiesViewContributionDef> propertiesViewContribution;
    private Value<String> property;
    private Value<Boolean> resizable;
    private Value<String> toolPaletteDesc;
    private ModelElementHandle<IDiagramImageChoice> toolPaletteImage;
    private Value<String> toolPaletteLabel;
    private Value<PaletteLocation> toolPaletteLocation;
    private Value<Integer> verticalSpacing;
    private Value<Function> visibleWhen;
    private Value<Integer> width;
    
    /**
     * Constructor for a node nested in another element: the parent and the parent property it sits
     * under are handed to ModelElement together with TYPE and the backing resource.
     */
    public DiagramNodeDef( IModelParticle parent, ModelProperty parentProperty, Resource resource ) 
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Constructor with no parent or parent property, for a node definition built directly on a
     * resource; all property fields remain null until first accessed.
     */
    public DiagramNodeDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Lazily exposes the action list. A null field triggers refresh with force true, which must
     * reach the PROP_ACTIONS branch of refreshProperty since that is the only place the field is
     * set; later calls return that same list instance.
     */
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // The monitor is root(), not this, so every element in one tree shares a single lock; Java
        // monitors are reentrant, so the nested refresh, setter and refreshProperty calls re-enter
        // it without blocking.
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
     * Same lazy load as getActions for handler definitions; because refreshProperty updates this
     * list in place, a caller may keep the returned reference and still see later changes.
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
     * Factory list: created on the first forced refresh, then only refreshed in place, so the
     * reference returned here stays the live one.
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
     * Creation under force does not depend on what the binding holds, so this getter always
     * returns a non-null list once the forced refresh has run.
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
     * Returns the ModelElementHandle itself, so callers reach the documentation child through the
     * handle; getProblemDecorator and getPropertiesViewContribution instead unwrap their handles
     * with element().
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
     * The returned ReferenceValue reflects the text at the time of the call; a later reload with
     * different text replaces this.elementType, so callers should call again rather than cache it.
     */
    public ReferenceValue<JavaTypeName,JavaType> getElementType()
    {
        synchronized( root() )
        {
            if( this.elementType == null )
            {
                refresh( PROP_ELEMENT_TYPE, true );
            }
            
            return this.elementType;
        }
    }

    /**
     * Writes the element type as text. An empty string is made null first, so empty and null input
     * both clear the value; the result then passes through decodeKeywords and the normalization
     * service, the same service refreshProperty applies after encodeKeywords when reading.
     */
    public void setElementType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ELEMENT_TYPE.decodeKeywords( value );
            value = service( PROP_ELEMENT_TYPE, ValueNormalizationService.class ).normalize( value );
            
            // Forcing the refresh guarantees this.elementType is loaded and current before it is
            // compared; without it a never-read property would leave the field null and getText
            // would throw.
            refresh( PROP_ELEMENT_TYPE, true );
            
            // Writes only when the normalized input differs from the stored text from getText(
            // false ); setting the same type name twice writes once, and the second call skips the
            // binding write.
            if( ! equal( this.elementType.getText( false ), value ) )
            {
                resource().binding( PROP_ELEMENT_TYPE ).write( value );
                // Non-forced reload after the write: the field already exists, so refreshProperty
                // rebuilds it from the binding and, as the new value no longer equals the old,
                // notifies listeners there.
                refresh( PROP_ELEMENT_TYPE, false );
            }
        }
    }

    /**
     * Typed overload: a non-null JavaTypeName is encoded to text by the property's
     * ValueSerializationService and passed to the String setter; null is passed through unchanged.
     */
    public void setElementType( final JavaTypeName value )
    {
        setElementType( value != null ? service( PROP_ELEMENT_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * List of explicit connection binding definitions held by this node, loaded lazily and
     * afterwards refreshed in place like the other lists.
     */
    public ModelElementList<IDiagramExplicitConnectionBindingDef> getEmbeddedConnections()
    {
        synchronized( root() )
        {
            if( this.embeddedConnections == null )
            {
                refresh( PROP_EMBEDDED_CONNECTIONS, true );
            }
            
            return this.embeddedConnections;
        }
    }
    
    /**
     * Height is stored as text in the binding and wrapped in a Value<Integer>; this getter never
     * parses the text itself.
     */
    public Value<Integer> getHeight()
    {
        synchronized( root() )
        {
            if( this.height == null )
            {
                refresh( PROP_HEIGHT, true );
            }
            
            return this.height;
        }
    }

    /**
     * Same pipeline as setElementType; for example setHeight( "" ) becomes null before decoding,
     * so clearing an editor field clears the height instead of writing an empty string.
     */
    public void setHeight( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_HEIGHT.decodeKeywords( value );
            value = service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( value );
            
            // Loads the current height before the comparison below, since the field may still be
            // null if nothing has read it yet.
            refresh( PROP_HEIGHT, true );
            
            // When the binding already holds text equal to the normalized input, for instance
            // stored 40 and input 40 left unchanged by normalization, nothing is written; input 60
            // differs, so it is written and reloaded.
            if( ! equal( this.height.getText( false ), value ) )
            {
                resource().binding( PROP_HEIGHT ).write( value );
                refresh( PROP_HEIGHT, false );
            }
        }
    }

    /**
     * setHeight( 40 ) serializes the Integer through the property's ValueSerializationService and
     * then follows the String path; a null Integer reaches the String setter as null.
     */
    public void setHeight( final Integer value )
    {
        setHeight( value != null ? service( PROP_HEIGHT, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Hint definitions as a list built on the resource's PROP_HINTS list binding; the getHint
     * overloads below read hints through SapphirePartDefMethods.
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
     * Horizontal spacing, kept as text in a Value<Integer> and rebuilt on reload only when the
     * stored text changes.
     */
    public Value<Integer> getHorizontalSpacing()
    {
        synchronized( root() )
        {
            if( this.horizontalSpacing == null )
            {
                refresh( PROP_HORIZONTAL_SPACING, true );
            }
            
            return this.horizontalSpacing;
        }
    }

    /**
     * Empty input clears the spacing; otherwise the decoded, normalized text is written only if it
     * differs from what the binding holds.
     */
    public void setHorizontalSpacing( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_HORIZONTAL_SPACING.decodeKeywords( value );
            value = service( PROP_HORIZONTAL_SPACING, ValueNormalizationService.class ).normalize( value );
            
            // Forced refresh so the comparison below never sees a null field.
            refresh( PROP_HORIZONTAL_SPACING, true );
            
            if( ! equal( this.horizontalSpacing.getText( false ), value ) )
            {
                resource().binding( PROP_HORIZONTAL_SPACING ).write( value );
                refresh( PROP_HORIZONTAL_SPACING, false );
            }
        }
    }

    /**
     * Integer overload: encodes through the serialization service, then defers to the String
     * setter for the empty, normalize and compare steps.
     */
    public void setHorizontalSpacing( final Integer value )
    {
        setHorizontalSpacing( value != null ? service( PROP_HORIZONTAL_SPACING, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Identifier of this node definition as a plain Value<String>, loaded on first access.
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
     * Id has only this String setter, so write() casts any value for PROP_ID straight to String;
     * the same empty-to-null and compare-before-write rules apply.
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
            
            refresh( PROP_ID, true );
            
            // A repeated setId with identical normalized text writes nothing to the binding.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Handle for the node image definition; returned as the handle, not the element inside it.
     */
    public ModelElementHandle<IDiagramNodeImageDef> getImage()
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
     * Image decorator definitions, a list that stays the same instance across reloads.
     */
    public ModelElementList<IDiagramImageDecoratorDef> getImageDecorators()
    {
        synchronized( root() )
        {
            if( this.imageDecorators == null )
            {
                refresh( PROP_IMAGE_DECORATORS, true );
            }
            
            return this.imageDecorators;
        }
    }
    
    /**
     * Instance id as a Value<Function>; the text read from the binding is wrapped, and the
     * Function type is carried by the Value.
     */
    public Value<Function> getInstanceId()
    {
        synchronized( root() )
        {
            if( this.instanceId == null )
            {
                refresh( PROP_INSTANCE_ID, true );
            }
            
            return this.instanceId;
        }
    }

    /**
     * Text path for the instance id expression; empty text becomes null before decoding, so an
     * empty expression is never written as such.
     */
    public void setInstanceId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_INSTANCE_ID.decodeKeywords( value );
            value = service( PROP_INSTANCE_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_INSTANCE_ID, true );
            
            // The write happens only if the normalized expression text differs from the text
            // already stored.
            if( ! equal( this.instanceId.getText( false ), value ) )
            {
                resource().binding( PROP_INSTANCE_ID ).write( value );
                refresh( PROP_INSTANCE_ID, false );
            }
        }
    }

    /**
     * Function overload: the expression is turned back into text by the serialization service
     * before taking the String path.
     */
    public void setInstanceId( final Function value )
    {
        setInstanceId( value != null ? service( PROP_INSTANCE_ID, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Handle for the node label definition, created once and refreshed in place.
     */
    public ModelElementHandle<IDiagramLabelDef> getLabel()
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
     * Part listener definitions bound to PROP_LISTENERS; the list reference stays valid across
     * refreshes.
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
     * Unlike the other handle getters this returns the element held by the handle via element(),
     * so read( PROP_PROBLEM_DECORATOR ) also yields that element; what element() gives when no
     * child exists is up to ModelElementHandle.
     */
    public IDiagramNodeProblemDecoratorDef getProblemDecorator()
    {
        synchronized( root() )
        {
            if( this.problemDecorator == null )
            {
                refresh( PROP_PROBLEM_DECORATOR, true );
            }
            
            return this.problemDecorator.element();
        }
    }
    
    /**
     * Also unwraps its handle with element(), so callers get the contribution element instead of
     * the handle.
     */
    public IPropertiesViewContributionDef getPropertiesViewContribution()
    {
        synchronized( root() )
        {
            if( this.propertiesViewContribution == null )
            {
                refresh( PROP_PROPERTIES_VIEW_CONTRIBUTION, true );
            }
            
            return this.propertiesViewContribution.element();
        }
    }
    
    /**
     * The node's property text; inside refreshProperty the parameter named property shadows this
     * field, which is why that method writes this.property.
     */
    public Value<String> getProperty()
    {
        synchronized( root() )
        {
            if( this.property == null )
            {
                refresh( PROP_PROPERTY, true );
            }
            
            return this.property;
        }
    }

    /**
     * String-only setter: empty becomes null, then decode, normalize, compare and write only on a
     * difference.
     */
    public void setProperty( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_PROPERTY.decodeKeywords( value );
            value = service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_PROPERTY, true );
            
            if( ! equal( this.property.getText( false ), value ) )
            {
                resource().binding( PROP_PROPERTY ).write( value );
                refresh( PROP_PROPERTY, false );
            }
        }
    }

    /**
     * Named with an is prefix but returns the Value<Boolean> wrapper, not a primitive, so callers
     * read the wrapped content themselves.
     */
    public Value<Boolean> isResizable()
    {
        synchronized( root() )
        {
            if( this.resizable == null )
            {
                refresh( PROP_RESIZABLE, true );
            }
            
            return this.resizable;
        }
    }

    /**
     * Text form of the resizable flag; the compare against getText( false ) prevents a write when
     * the stored text already matches.
     */
    public void setResizable( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_RESIZABLE.decodeKeywords( value );
            value = service( PROP_RESIZABLE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_RESIZABLE, true );
            
            if( ! equal( this.resizable.getText( false ), value ) )
            {
                resource().binding( PROP_RESIZABLE ).write( value );
                refresh( PROP_RESIZABLE, false );
            }
        }
    }

    /**
     * Boolean overload: encodes through the serialization service, and a null Boolean becomes a
     * null String, which the String setter then compares and writes like any other value.
     */
    public void setResizable( final Boolean value )
    {
        setResizable( value != null ? service( PROP_RESIZABLE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Palette description text, a Value<String> rebuilt on reload only if the binding's text
     * changed.
     */
    public Value<String> getToolPaletteDesc()
    {
        synchronized( root() )
        {
            if( this.toolPaletteDesc == null )
            {
                refresh( PROP_TOOL_PALETTE_DESC, true );
            }
            
            return this.toolPaletteDesc;
        }
    }

    /**
     * Writes the description through the binding when the normalized text differs; empty input
     * clears it.
     */
    public void setToolPaletteDesc( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_TOOL_PALETTE_DESC.decodeKeywords( value );
            value = service( PROP_TOOL_PALETTE_DESC, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_TOOL_PALETTE_DESC, true );
            
            if( ! equal( this.toolPaletteDesc.getText( false ), value ) )
            {
                resource().binding( PROP_TOOL_PALETTE_DESC ).write( value );
                refresh( PROP_TOOL_PALETTE_DESC, false );
            }
        }
    }
    
    /**
     * Handle for the palette image choice; handles are initialized without a binding argument.
     */
    public ModelElementHandle<IDiagramImageChoice> getToolPaletteImage()
    {
        synchronized( root() )
        {
            if( this.toolPaletteImage == null )
            {
                refresh( PROP_TOOL_PALETTE_IMAGE, true );
            }
            
            return this.toolPaletteImage;
        }
    }
    
    /**
     * Palette label as a Value<String>, loaded lazily under the root lock.
     */
    public Value<String> getToolPaletteLabel()
    {
        synchronized( root() )
        {
            if( this.toolPaletteLabel == null )
            {
                refresh( PROP_TOOL_PALETTE_LABEL, true );
            }
            
            return this.toolPaletteLabel;
        }
    }

    /**
     * Same empty-to-null and compare-before-write rules as the other String setters.
     */
    public void setToolPaletteLabel( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_TOOL_PALETTE_LABEL.decodeKeywords( value );
            value = service( PROP_TOOL_PALETTE_LABEL, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_TOOL_PALETTE_LABEL, true );
            
            if( ! equal( this.toolPaletteLabel.getText( false ), value ) )
            {
                resource().binding( PROP_TOOL_PALETTE_LABEL ).write( value );
                refresh( PROP_TOOL_PALETTE_LABEL, false );
            }
        }
    }
    
    /**
     * Palette location wrapped in a Value<PaletteLocation>, read from the binding as text.
     */
    public Value<PaletteLocation> getToolPaletteLocation()
    {
        synchronized( root() )
        {
            if( this.toolPaletteLocation == null )
            {
                refresh( PROP_TOOL_PALETTE_LOCATION, true );
            }
            
            return this.toolPaletteLocation;
        }
    }

    /**
     * Text path for the palette location; the typed overload below also ends here.
     */
    public void setToolPaletteLocation( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_TOOL_PALETTE_LOCATION.decodeKeywords( value );
            value = service( PROP_TOOL_PALETTE_LOCATION, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_TOOL_PALETTE_LOCATION, true );
            
            if( ! equal( this.toolPaletteLocation.getText( false ), value ) )
            {
                resource().binding( PROP_TOOL_PALETTE_LOCATION ).write( value );
                refresh( PROP_TOOL_PALETTE_LOCATION, false );
            }
        }
    }

    /**
     * PaletteLocation overload: the value is encoded to text by the serialization service before
     * taking the String path.
     */
    public void setToolPaletteLocation( final PaletteLocation value )
    {
        setToolPaletteLocation( value != null ? service( PROP_TOOL_PALETTE_LOCATION, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Vertical spacing counterpart of getHorizontalSpacing, handled by its own branch in
     * refreshProperty.
     */
    public Value<Integer> getVerticalSpacing()
    {
        synchronized( root() )
        {
            if( this.verticalSpacing == null )
            {
                refresh( PROP_VERTICAL_SPACING, true );
            }
            
            return this.verticalSpacing;
        }
    }

    /**
     * Empty text clears the vertical spacing; otherwise the normalized text is written only when
     * it changes.
     */
    public void setVerticalSpacing( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_VERTICAL_SPACING.decodeKeywords( value );
            value = service( PROP_VERTICAL_SPACING, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_VERTICAL_SPACING, true );
            
            if( ! equal( this.verticalSpacing.getText( false ), value ) )
            {
                resource().binding( PROP_VERTICAL_SPACING ).write( value );
                refresh( PROP_VERTICAL_SPACING, false );
            }
        }
    }

    /**
     * Integer overload for vertical spacing, serialized to text before the String setter runs.
     */
    public void setVerticalSpacing( final Integer value )
    {
        setVerticalSpacing( value != null ? service( PROP_VERTICAL_SPACING, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Visibility condition as a Value<Function>, rebuilt on reload when the stored expression text
     * changes.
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
     * Text path for the visibility expression; the forced refresh inside makes sure the comparison
     * has a loaded value.
     */
    public void setVisibleWhen( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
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
     * Function overload, encoded to text by the property's serialization service.
     */
    public void setVisibleWhen( final Function value )
    {
        setVisibleWhen( value != null ? service( PROP_VISIBLE_WHEN, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Width, last of the value properties; like height it is text in the binding exposed as
     * Value<Integer>.
     */
    public Value<Integer> getWidth()
    {
        synchronized( root() )
        {
            if( this.width == null )
            {
                refresh( PROP_WIDTH, true );
            }
            
            return this.width;
        }
    }

    /**
     * Example: with width text 100 stored, setWidth( "100" ) writes nothing if normalization
     * leaves it unchanged, while setWidth( "120" ) writes and reloads.
     */
    public void setWidth( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_WIDTH.decodeKeywords( value );
            value = service( PROP_WIDTH, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_WIDTH, true );
            
            if( ! equal( this.width.getText( false ), value ) )
            {
                resource().binding( PROP_WIDTH ).write( value );
                refresh( PROP_WIDTH, false );
            }
        }
    }

    /**
     * Integer overload; a null Integer ends up as a null String in the setter above.
     */
    public void setWidth( final Integer value )
    {
        setWidth( value != null ? service( PROP_WIDTH, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * All four getHint overloads take the root lock and delegate to SapphirePartDefMethods with
     * this element; a String, boolean or int default selects the matching static overload.
     */
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }

    /**
     * Variant with a String default that SapphirePartDefMethods applies when it resolves no hint.
     */
    public String getHint( final String name, final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Boolean variant, delegated under the same lock.
     */
    public boolean getHint( final String name, final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Int variant, delegated under the same lock.
     */
    public int getHint( final String name, final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Central loader and change detector for every property. With force true it creates a missing
     * field; with force false it only updates fields that already exist, so a property nobody has
     * read is never loaded by a non-forced refresh. Lists and handles refresh in place; values are
     * rebuilt from the binding on each call.
     */
    @Override
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // Refines the property for this element before the checks below; they compare with ==,
            // so a property that refines to none of these constants matches no branch and the call
            // does nothing.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // First creation: the list is built, given the resource's list binding and its
                // enablement is computed; the enablement result is not used and no listener is
                // notified when the list is created.
                if( this.actions == null )
                {
                    if( force )
                    {
                        this.actions = new ModelElementList<ISapphireActionDef>( this, PROP_ACTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Existing list: enablement is recomputed first, then the list refreshes
                    // itself; the element fires its own event only when the list's refresh
                    // returned false and enablement changed, so this branch yields at most one
                    // event, from the list or from here.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    final boolean notified = this.actions.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                // Handler list: created under force, otherwise refreshed with the same notify-once
                // rule as the actions branch.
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
                // Factory list branch, identical in shape to the actions branch.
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
                // Filter list branch; a call without force on a never-loaded list does nothing.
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
            else if( property == PROP_DOCUMENTATION )
            {
                // Handle creation calls init() with no binding, unlike the list branches; no event
                // fires when the handle is created.
                if( this.documentation == null )
                {
                    if( force )
                    {
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    // Reloading a handle: the handle's refresh returns false when it did not
                    // notify, and only then does a changed enablement produce an event here.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    final boolean notified = this.documentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ELEMENT_TYPE )
            {
                // Values load when already present or forced: the binding's raw text is
                // keyword-encoded, normalized and wrapped in a fresh ReferenceValue that is
                // initialized before comparison.
                if( this.elementType != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.elementType;
                    String val = resource().binding( PROP_ELEMENT_TYPE ).read();
                    this.elementType = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_ELEMENT_TYPE, service( PROP_ELEMENT_TYPE, ValueNormalizationService.class ).normalize( PROP_ELEMENT_TYPE.encodeKeywords( val ) ) );
                    this.elementType.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ELEMENT_TYPE );
                    
                    // With no old value, the first forced load, nothing is notified. On a reload
                    // an equal new value is dropped and the old instance kept, so identity holds
                    // and the != test below means the content changed; for example unchanged
                    // resource text a.B keeps the old instance and fires only if enablement
                    // changed.
                    if( oldValue != null )
                    {
                        if( this.elementType.equals( oldValue ) )
                        {
                            this.elementType = oldValue;
                        }
                        
                        if( this.elementType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ELEMENT_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EMBEDDED_CONNECTIONS )
            {
                // Embedded connection list branch, following the list rules above.
                if( this.embeddedConnections == null )
                {
                    if( force )
                    {
                        this.embeddedConnections = new ModelElementList<IDiagramExplicitConnectionBindingDef>( this, PROP_EMBEDDED_CONNECTIONS );
                        final ListBindingImpl binding = resource().binding( PROP_EMBEDDED_CONNECTIONS );
                        this.embeddedConnections.init( binding );
                        refreshPropertyEnablement( PROP_EMBEDDED_CONNECTIONS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EMBEDDED_CONNECTIONS );
                    final boolean notified = this.embeddedConnections.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EMBEDDED_CONNECTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HEIGHT )
            {
                // Example: the field holds text 40 and the resource now reads 60, so the new Value
                // differs, the field keeps the 60 instance and listeners are notified; if the
                // resource still reads 40, the field reverts to the old instance and stays silent
                // unless enablement changed.
                if( this.height != null || force )
                {
                    final Value<Integer> oldValue = this.height;
                    String val = resource().binding( PROP_HEIGHT ).read();
                    this.height = new Value<Integer>( this, PROP_HEIGHT, service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( PROP_HEIGHT.encodeKeywords( val ) ) );
                    this.height.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HEIGHT );
                    
                    if( oldValue != null )
                    {
                        if( this.height.equals( oldValue ) )
                        {
                            this.height = oldValue;
                        }
                        
                        if( this.height != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HEIGHT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Hints list branch, created once under force and refreshed in place after that.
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
            else if( property == PROP_HORIZONTAL_SPACING )
            {
                // Horizontal spacing reload: rebuilt from the binding text, and the old instance
                // is restored when equal.
                if( this.horizontalSpacing != null || force )
                {
                    final Value<Integer> oldValue = this.horizontalSpacing;
                    String val = resource().binding( PROP_HORIZONTAL_SPACING ).read();
                    this.horizontalSpacing = new Value<Integer>( this, PROP_HORIZONTAL_SPACING, service( PROP_HORIZONTAL_SPACING, ValueNormalizationService.class ).normalize( PROP_HORIZONTAL_SPACING.encodeKeywords( val ) ) );
                    this.horizontalSpacing.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HORIZONTAL_SPACING );
                    
                    if( oldValue != null )
                    {
                        if( this.horizontalSpacing.equals( oldValue ) )
                        {
                            this.horizontalSpacing = oldValue;
                        }
                        
                        if( this.horizontalSpacing != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HORIZONTAL_SPACING, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Id reload; event on content or enablement change, none on first load.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    String val = resource().binding( PROP_ID ).read();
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
            else if( property == PROP_IMAGE )
            {
                // Image handle branch, following the handle rules above.
                if( this.image == null )
                {
                    if( force )
                    {
                        this.image = new ModelElementHandle<IDiagramNodeImageDef>( this, PROP_IMAGE );
                        this.image.init();
                        refreshPropertyEnablement( PROP_IMAGE );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGE );
                    final boolean notified = this.image.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_IMAGE, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_IMAGE_DECORATORS )
            {
                // Image decorator list branch.
                if( this.imageDecorators == null )
                {
                    if( force )
                    {
                        this.imageDecorators = new ModelElementList<IDiagramImageDecoratorDef>( this, PROP_IMAGE_DECORATORS );
                        final ListBindingImpl binding = resource().binding( PROP_IMAGE_DECORATORS );
                        this.imageDecorators.init( binding );
                        refreshPropertyEnablement( PROP_IMAGE_DECORATORS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMAGE_DECORATORS );
                    final boolean notified = this.imageDecorators.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_IMAGE_DECORATORS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_INSTANCE_ID )
            {
                // Instance id reload: the expression text is re-read and wrapped as a
                // Value<Function>, and an equal result keeps the old instance.
                if( this.instanceId != null || force )
                {
                    final Value<Function> oldValue = this.instanceId;
                    String val = resource().binding( PROP_INSTANCE_ID ).read();
                    this.instanceId = new Value<Function>( this, PROP_INSTANCE_ID, service( PROP_INSTANCE_ID, ValueNormalizationService.class ).normalize( PROP_INSTANCE_ID.encodeKeywords( val ) ) );
                    this.instanceId.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INSTANCE_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.instanceId.equals( oldValue ) )
                        {
                            this.instanceId = oldValue;
                        }
                        
                        if( this.instanceId != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_INSTANCE_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL )
            {
                // Label handle branch.
                if( this.label == null )
                {
                    if( force )
                    {
                        this.label = new ModelElementHandle<IDiagramLabelDef>( this, PROP_LABEL );
                        this.label.init();
                        refreshPropertyEnablement( PROP_LABEL );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LABEL );
                    final boolean notified = this.label.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LABEL, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                // Listener list branch.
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
            else if( property == PROP_PROBLEM_DECORATOR )
            {
                // Problem decorator handle; getProblemDecorator unwraps it after this branch has
                // created it.
                if( this.problemDecorator == null )
                {
                    if( force )
                    {
                        this.problemDecorator = new ModelElementHandle<IDiagramNodeProblemDecoratorDef>( this, PROP_PROBLEM_DECORATOR );
                        this.problemDecorator.init();
                        refreshPropertyEnablement( PROP_PROBLEM_DECORATOR );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROBLEM_DECORATOR );
                    final boolean notified = this.problemDecorator.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PROBLEM_DECORATOR, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTIES_VIEW_CONTRIBUTION )
            {
                // Properties view contribution handle, unwrapped by its getter.
                if( this.propertiesViewContribution == null )
                {
                    if( force )
                    {
                        this.propertiesViewContribution = new ModelElementHandle<IPropertiesViewContributionDef>( this, PROP_PROPERTIES_VIEW_CONTRIBUTION );
                        this.propertiesViewContribution.init();
                        refreshPropertyEnablement( PROP_PROPERTIES_VIEW_CONTRIBUTION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTIES_VIEW_CONTRIBUTION );
                    final boolean notified = this.propertiesViewContribution.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PROPERTIES_VIEW_CONTRIBUTION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTY )
            {
                // Here the parameter named property shadows the field, so the field must be
                // written as this.property; without the this. prefix the code would assign or
                // compare the method parameter.
                if( this.property != null || force )
                {
                    final Value<String> oldValue = this.property;
                    String val = resource().binding( PROP_PROPERTY ).read();
                    this.property = new Value<String>( this, PROP_PROPERTY, service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( PROP_PROPERTY.encodeKeywords( val ) ) );
                    this.property.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTY );
                    
                    if( oldValue != null )
                    {
                        if( this.property.equals( oldValue ) )
                        {
                            this.property = oldValue;
                        }
                        
                        if( this.property != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PROPERTY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_RESIZABLE )
            {
                // Resizable reload, rebuilt as a Value<Boolean> from the binding text.
                if( this.resizable != null || force )
                {
                    final Value<Boolean> oldValue = this.resizable;
                    String val = resource().binding( PROP_RESIZABLE ).read();
                    this.resizable = new Value<Boolean>( this, PROP_RESIZABLE, service( PROP_RESIZABLE, ValueNormalizationService.class ).normalize( PROP_RESIZABLE.encodeKeywords( val ) ) );
                    this.resizable.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESIZABLE );
                    
                    if( oldValue != null )
                    {
                        if( this.resizable.equals( oldValue ) )
                        {
                            this.resizable = oldValue;
                        }
                        
                        if( this.resizable != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_RESIZABLE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_TOOL_PALETTE_DESC )
            {
                // Palette description reload.
                if( this.toolPaletteDesc != null || force )
                {
                    final Value<String> oldValue = this.toolPaletteDesc;
                    String val = resource().binding( PROP_TOOL_PALETTE_DESC ).read();
                    this.toolPaletteDesc = new Value<String>( this, PROP_TOOL_PALETTE_DESC, service( PROP_TOOL_PALETTE_DESC, ValueNormalizationService.class ).normalize( PROP_TOOL_PALETTE_DESC.encodeKeywords( val ) ) );
                    this.toolPaletteDesc.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TOOL_PALETTE_DESC );
                    
                    if( oldValue != null )
                    {
                        if( this.toolPaletteDesc.equals( oldValue ) )
                        {
                            this.toolPaletteDesc = oldValue;
                        }
                        
                        if( this.toolPaletteDesc != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TOOL_PALETTE_DESC, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_TOOL_PALETTE_IMAGE )
            {
                // Palette image handle branch.
                if( this.toolPaletteImage == null )
                {
                    if( force )
                    {
                        this.toolPaletteImage = new ModelElementHandle<IDiagramImageChoice>( this, PROP_TOOL_PALETTE_IMAGE );
                        this.toolPaletteImage.init();
                        refreshPropertyEnablement( PROP_TOOL_PALETTE_IMAGE );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TOOL_PALETTE_IMAGE );
                    final boolean notified = this.toolPaletteImage.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_TOOL_PALETTE_IMAGE, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_TOOL_PALETTE_LABEL )
            {
                // Palette label reload.
                if( this.toolPaletteLabel != null || force )
                {
                    final Value<String> oldValue = this.toolPaletteLabel;
                    String val = resource().binding( PROP_TOOL_PALETTE_LABEL ).read();
                    this.toolPaletteLabel = new Value<String>( this, PROP_TOOL_PALETTE_LABEL, service( PROP_TOOL_PALETTE_LABEL, ValueNormalizationService.class ).normalize( PROP_TOOL_PALETTE_LABEL.encodeKeywords( val ) ) );
                    this.toolPaletteLabel.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TOOL_PALETTE_LABEL );
                    
                    if( oldValue != null )
                    {
                        if( this.toolPaletteLabel.equals( oldValue ) )
                        {
                            this.toolPaletteLabel = oldValue;
                        }
                        
                        if( this.toolPaletteLabel != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TOOL_PALETTE_LABEL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_TOOL_PALETTE_LOCATION )
            {
                // Palette location reload into a Value<PaletteLocation>.
                if( this.toolPaletteLocation != null || force )
                {
                    final Value<PaletteLocation> oldValue = this.toolPaletteLocation;
                    String val = resource().binding( PROP_TOOL_PALETTE_LOCATION ).read();
                    this.toolPaletteLocation = new Value<PaletteLocation>( this, PROP_TOOL_PALETTE_LOCATION, service( PROP_TOOL_PALETTE_LOCATION, ValueNormalizationService.class ).normalize( PROP_TOOL_PALETTE_LOCATION.encodeKeywords( val ) ) );
                    this.toolPaletteLocation.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TOOL_PALETTE_LOCATION );
                    
                    if( oldValue != null )
                    {
                        if( this.toolPaletteLocation.equals( oldValue ) )
                        {
                            this.toolPaletteLocation = oldValue;
                        }
                        
                        if( this.toolPaletteLocation != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TOOL_PALETTE_LOCATION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VERTICAL_SPACING )
            {
                // Vertical spacing reload.
                if( this.verticalSpacing != null || force )
                {
                    final Value<Integer> oldValue = this.verticalSpacing;
                    String val = resource().binding( PROP_VERTICAL_SPACING ).read();
                    this.verticalSpacing = new Value<Integer>( this, PROP_VERTICAL_SPACING, service( PROP_VERTICAL_SPACING, ValueNormalizationService.class ).normalize( PROP_VERTICAL_SPACING.encodeKeywords( val ) ) );
                    this.verticalSpacing.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERTICAL_SPACING );
                    
                    if( oldValue != null )
                    {
                        if( this.verticalSpacing.equals( oldValue ) )
                        {
                            this.verticalSpacing = oldValue;
                        }
                        
                        if( this.verticalSpacing != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VERTICAL_SPACING, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VISIBLE_WHEN )
            {
                // Visibility expression reload; the old Value<Function> instance is kept when the
                // new one is equal.
                if( this.visibleWhen != null || force )
                {
                    final Value<Function> oldValue = this.visibleWhen;
                    String val = resource().binding( PROP_VISIBLE_WHEN ).read();
                    this.visibleWhen = new Value<Function>( this, PROP_VISIBLE_WHEN, service( PROP_VISIBLE_WHEN, ValueNormalizationService.class ).normalize( PROP_VISIBLE_WHEN.encodeKeywords( val ) ) );
                    this.visibleWhen.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VISIBLE_WHEN );
                    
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
            else if( property == PROP_WIDTH )
            {
                // Width reload, the last branch; a property matching none of the branches leaves
                // everything untouched.
                if( this.width != null || force )
                {
                    final Value<Integer> oldValue = this.width;
                    String val = resource().binding( PROP_WIDTH ).read();
                    this.width = new Value<Integer>( this, PROP_WIDTH, service( PROP_WIDTH, ValueNormalizationService.class ).normalize( PROP_WIDTH.encodeKeywords( val ) ) );
                    this.width.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_WIDTH );
                    
                    if( oldValue != null )
                    {
                        if( this.width.equals( oldValue ) )
                        {
                            this.width = oldValue;
                        }
                        
                        if( this.width != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_WIDTH, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read by property: refines, then dispatches by identity to the typed getter, so it
     * loads lazily exactly as a direct getter call would; it takes no lock itself, since each
     * getter does.
     */
    @Override
    public Object read( ModelProperty property )
    {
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
        else if( property == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        else if( property == PROP_ELEMENT_TYPE )
        {
            return getElementType();
        }
        else if( property == PROP_EMBEDDED_CONNECTIONS )
        {
            return getEmbeddedConnections();
        }
        else if( property == PROP_HEIGHT )
        {
            return getHeight();
        }
        else if( property == PROP_HINTS )
        {
            return getHints();
        }
        else if( property == PROP_HORIZONTAL_SPACING )
        {
            return getHorizontalSpacing();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_IMAGE )
        {
            return getImage();
        }
        else if( property == PROP_IMAGE_DECORATORS )
        {
            return getImageDecorators();
        }
        else if( property == PROP_INSTANCE_ID )
        {
            return getInstanceId();
        }
        else if( property == PROP_LABEL )
        {
            return getLabel();
        }
        else if( property == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( property == PROP_PROBLEM_DECORATOR )
        {
            // Returns the unwrapped problem decorator element, not its handle.
            return getProblemDecorator();
        }
        else if( property == PROP_PROPERTIES_VIEW_CONTRIBUTION )
        {
            // Also returns the element rather than the handle.
            return getPropertiesViewContribution();
        }
        else if( property == PROP_PROPERTY )
        {
            return getProperty();
        }
        else if( property == PROP_RESIZABLE )
        {
            // Uses isResizable, the only accessor here with an is prefix.
            return isResizable();
        }
        else if( property == PROP_TOOL_PALETTE_DESC )
        {
            return getToolPaletteDesc();
        }
        else if( property == PROP_TOOL_PALETTE_IMAGE )
        {
            return getToolPaletteImage();
        }
        else if( property == PROP_TOOL_PALETTE_LABEL )
        {
            return getToolPaletteLabel();
        }
        else if( property == PROP_TOOL_PALETTE_LOCATION )
        {
            return getToolPaletteLocation();
        }
        else if( property == PROP_VERTICAL_SPACING )
        {
            return getVerticalSpacing();
        }
        else if( property == PROP_VISIBLE_WHEN )
        {
            return getVisibleWhen();
        }
        else if( property == PROP_WIDTH )
        {
            return getWidth();
        }
        else
        {
            // Properties not declared here are left to ModelElement.
            return super.read( property );
        }
    }
    
    /**
     * Generic write for value properties. A String always takes the String setter; any other
     * object, null included, is cast to the typed overload, so write( PROP_HEIGHT, null ) calls
     * setHeight( (Integer) null ), which passes null to the String setter.
     */
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        // The refined property is cast back to ValueProperty, which assumes refining a value
        // property yields a value property; branches again compare by identity.
        final ValueProperty prop = (ValueProperty) property.refine( this );
        
        if( prop == PROP_ELEMENT_TYPE )
        {
            if( ! ( value instanceof String ) )
            {
                setElementType( (JavaTypeName) value );
            }
            else
            {
                setElementType( (String) value );
            }
        }
        else if( prop == PROP_HEIGHT )
        {
            if( ! ( value instanceof String ) )
            {
                setHeight( (Integer) value );
            }
            else
            {
                setHeight( (String) value );
            }
        }
        else if( prop == PROP_HORIZONTAL_SPACING )
        {
            if( ! ( value instanceof String ) )
            {
                setHorizontalSpacing( (Integer) value );
            }
            else
            {
                setHorizontalSpacing( (String) value );
            }
        }
        else if( prop == PROP_ID )
        {
            // Id has no typed overload, so callers must pass a String or null here.
            setId( (String) value );
        }
        else if( prop == PROP_INSTANCE_ID )
        {
            if( ! ( value instanceof String ) )
            {
                setInstanceId( (Function) value );
            }
            else
            {
                setInstanceId( (String) value );
            }
        }
        else if( prop == PROP_PROPERTY )
        {
            // String-only property, passed through to setProperty.
            setProperty( (String) value );
        }
        else if( prop == PROP_RESIZABLE )
        {
            if( ! ( value instanceof String ) )
            {
                setResizable( (Boolean) value );
            }
            else
            {
                setResizable( (String) value );
            }
        }
        else if( prop == PROP_TOOL_PALETTE_DESC )
        {
            // Description is String-only.
            setToolPaletteDesc( (String) value );
        }
        else if( prop == PROP_TOOL_PALETTE_LABEL )
        {
            // Palette label is String-only.
            setToolPaletteLabel( (String) value );
        }
        else if( prop == PROP_TOOL_PALETTE_LOCATION )
        {
            // Non-String values must be PaletteLocation instances for the cast to succeed.
            if( ! ( value instanceof String ) )
            {
                setToolPaletteLocation( (PaletteLocation) value );
            }
            else
            {
                setToolPaletteLocation( (String) value );
            }
        }
        else if( prop == PROP_VERTICAL_SPACING )
        {
            if( ! ( value instanceof String ) )
            {
                setVerticalSpacing( (Integer) value );
            }
            else
            {
                setVerticalSpacing( (String) value );
            }
        }
        else if( prop == PROP_VISIBLE_WHEN )
        {
            if( ! ( value instanceof String ) )
            {
                setVisibleWhen( (Function) value );
            }
            else
            {
                setVisibleWhen( (String) value );
            }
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
            // Value properties not handled above go to ModelElement; list and handle properties
            // have no setters in this class.
            super.write( prop, value );
        }
    }
    
}
