/*
 * Backs a diagram editor page definition with a model element whose properties are read from and
 * written to a Resource, one binding per property. Each property has a private field that stays
 * null until it is first needed. A getter locks on root() and calls refresh with force true when
 * its field is null; refreshProperty is the only code that assigns these fields, and it builds a
 * list, handle or Value from the resource binding. Setters clean the incoming text, force the
 * current value to load, write through the binding only when the text differs, and then refresh
 * again so listeners hear of the change. The generic read and write methods refine a property
 * against this element and route it to these same getters and setters by identity.
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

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
import org.eclipse.sapphire.ui.def.IPropertiesViewContributionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFactoryDef;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;
import org.eclipse.sapphire.ui.def.ISapphireDocumentation;
import org.eclipse.sapphire.ui.def.ISapphireHint;
import org.eclipse.sapphire.ui.def.ISapphirePartListenerDef;
import org.eclipse.sapphire.ui.def.internal.SapphirePartDefMethods;
import org.eclipse.sapphire.ui.diagram.def.IDiagramConnectionDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramEditorPageDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramExplicitConnectionBindingDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramGridDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramGuidesDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImageChoice;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImplicitConnectionBindingDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeDef;
import org.eclipse.sapphire.ui.diagram.def.IDiagramPaletteDef;

/**
 * TYPE and the PROP_ constants used below are not declared in this class, so they come from
 * IDiagramEditorPageDef or ModelElement; every branch in refreshProperty, read and write compares
 * against them by reference.
 */
public final class DiagramEditorPageDef

    extends ModelElement
    
    implements IDiagramEditorPageDef
    
{
    /**
     * Lists of child definitions. Each stays null until a forced refresh creates it in
     * refreshProperty; after that the same list object is kept and only refreshed in place, so a
     * list returned by a getter stays the live one.
     */
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<IDiagramExplicitConnectionBindingDef> diagramConnectionBindingDefs;
    private ModelElementList<IDiagramConnectionDef> diagramConnectionDefs;
    private ModelElementList<IDiagramImageChoice> diagramImageDecorators;
    private ModelElementList<IDiagramNodeDef> diagramNodeDefs;
    /**
     * Handles for single child elements. Like the lists, each is built once on a forced refresh
     * and then refreshed in place.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementHandle<IDiagramGridDef> gridDefinition;
    private ModelElementHandle<IDiagramGuidesDef> guidesDefinition;
    private ModelElementList<ISapphireHint> hints;
    /**
     * Value fields, unlike lists and handles, get a new Value instance whenever a refresh reads
     * content that differs from the old one, so a caller holding an earlier Value keeps seeing the
     * old text.
     */
    private Value<String> id;
    private ModelElementList<IDiagramImplicitConnectionBindingDef> implicitConnectionBindingDefs;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    /**
     * Declared as Value<Function>, but the binding reads and writes it as a string; the Function
     * setter turns a Function into text through ValueSerializationService before the shared String
     * path runs.
     */
    private Value<Function> pageHeaderImage;
    private Value<String> pageHeaderText;
    private Value<String> pageName;
    private ModelElementHandle<IDiagramPaletteDef> paletteDefinition;
    private ModelElementHandle<IPropertiesViewContributionDef> propertiesViewContribution;
    private Value<String> property;
    /**
     * A Boolean flag kept as text in the resource; the Boolean setter encodes it to a string, and
     * passing null or an empty string sends null to the binding when something is currently
     * stored.
     */
    private Value<Boolean> sideBySideLayoutStorage;
    
    /**
     * Creates a child element attached to parent through parentProperty. None of this class's
     * property fields is filled here; each one loads the first time a getter or a forced refresh
     * asks for it.
     */
    public DiagramEditorPageDef( final IModelParticle parent,
                                 final ModelProperty parentProperty,
                                 final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with null for both parent and parent property; as with the other
     * constructor, the property fields start unloaded.
     */
    public DiagramEditorPageDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the actions list and creates it on the first call: refresh with force true leads to
     * refreshProperty, which builds the list and binds it to the resource. Later calls return the
     * cached object without rereading anything here. The unchecked warning is suppressed because
     * refreshProperty creates the list with the raw ModelElementList type.
     */
    @SuppressWarnings("unchecked")
    public ModelElementList<ISapphireActionDef> getActions()
    {
        // Every getter and setter locks on the object root() returns, so elements that share that
        // object never run lazy creation or writes at the same moment. The null check and the
        // creation must stay inside the same lock, or two threads could each build a list and one
        // would be lost.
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
     * Same lazy pattern for action handlers. A second call never rereads the resource; only a
     * later refreshProperty call, made while the list exists, refreshes its contents.
     */
    @SuppressWarnings("unchecked")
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
     * Lazy getter for action handler factories, built on the first call and cached in its field.
     */
    @SuppressWarnings("unchecked")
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
     * Lazy getter for action handler filters; the list returned is the same object that later
     * refreshes update in place.
     */
    @SuppressWarnings("unchecked")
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
     * Returns the explicit connection bindings, typed IDiagramExplicitConnectionBindingDef, under
     * PROP_DIAGRAM_CONNECTION_BINDING_DEFS; the implicit bindings live in a separate list reached
     * through getImplicitConnectionBindingDefs.
     */
    @SuppressWarnings("unchecked")
    public ModelElementList<IDiagramExplicitConnectionBindingDef> getDiagramConnectionBindingDefs()
    {
        synchronized( root() )
        {
            if( this.diagramConnectionBindingDefs == null )
            {
                refresh( PROP_DIAGRAM_CONNECTION_BINDING_DEFS, true );
            }
            
            return this.diagramConnectionBindingDefs;
        }
    }
    
    /**
     * Lazy getter for connection definitions, cached after the first forced refresh.
     */
    @SuppressWarnings("unchecked")
    public ModelElementList<IDiagramConnectionDef> getDiagramConnectionDefs()
    {
        synchronized( root() )
        {
            if( this.diagramConnectionDefs == null )
            {
                refresh( PROP_DIAGRAM_CONNECTION_DEFS, true );
            }
            
            return this.diagramConnectionDefs;
        }
    }
    
    /**
     * Lazy getter for image decorators, which are a list of IDiagramImageChoice elements.
     */
    @SuppressWarnings("unchecked")
    public ModelElementList<IDiagramImageChoice> getDiagramImageDecorators()
    {
        synchronized( root() )
        {
            if( this.diagramImageDecorators == null )
            {
                refresh( PROP_DIAGRAM_IMAGE_DECORATORS, true );
            }
            
            return this.diagramImageDecorators;
        }
    }
    
    /**
     * Lazy getter for node definitions, cached after the first forced refresh.
     */
    @SuppressWarnings("unchecked")
    public ModelElementList<IDiagramNodeDef> getDiagramNodeDefs()
    {
        synchronized( root() )
        {
            if( this.diagramNodeDefs == null )
            {
                refresh( PROP_DIAGRAM_NODE_DEFS, true );
            }
            
            return this.diagramNodeDefs;
        }
    }
    
    /**
     * Returns the documentation handle itself. The grid, guides, palette and properties view
     * getters unwrap their handles instead, so read returns a handle for PROP_DOCUMENTATION but
     * returns elements for those four.
     */
    @SuppressWarnings("unchecked")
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
     * Loads the grid handle on first use and returns the element it holds through element(), not
     * the handle. What element() gives when the resource has no grid is decided by
     * ModelElementHandle.
     */
    public IDiagramGridDef getGridDefinition()
    {
        synchronized( root() )
        {
            if( this.gridDefinition == null )
            {
                refresh( PROP_GRID_DEFINITION, true );
            }
            
            return this.gridDefinition.element();
        }
    }
    
    /**
     * Same as getGridDefinition, but for the guides handle.
     */
    public IDiagramGuidesDef getGuidesDefinition()
    {
        synchronized( root() )
        {
            if( this.guidesDefinition == null )
            {
                refresh( PROP_GUIDES_DEFINITION, true );
            }
            
            return this.guidesDefinition.element();
        }
    }
    
    /**
     * Lazy getter for the hint list. The getHint overloads further down do not read this field;
     * they pass this element to SapphirePartDefMethods.
     */
    @SuppressWarnings("unchecked")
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
     * Returns the current id Value and loads it on the first call. A later refresh may swap in a
     * new Value, so a caller that needs the latest text should call this again rather than keep
     * the result.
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
     * Stores a new id through the resource binding, and writes only when the cleaned text differs
     * from what is loaded. Example: with the loaded id text main, setId("main") forces a load,
     * finds main equal to main and writes nothing, so no listener fires. setId("other") writes
     * other, and the second refresh rereads it and notifies.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            // An empty string is handled exactly like null, so setId("") and setId(null) take the
            // same path from here on.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // The text goes through decodeKeywords and then the property's
            // ValueNormalizationService before it is compared or written. The read side in
            // refreshProperty applies encodeKeywords and then normalize to what the binding
            // returns.
            value = PROP_ID.decodeKeywords( value );    
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // Forces the id Value to exist. Without this, calling setId before any getId would
            // dereference a null field in the comparison below.
            refresh( PROP_ID, true );
            
            // Compares against the loaded Value's getText(false); only a difference leads to a
            // write, so repeating the same value causes no write and no event.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                // The binding write is not reflected in the field until this non-forced refresh
                // rereads it. The field already exists, so the refresh runs, builds a new Value
                // and notifies listeners because the text changed.
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Lazy getter for implicit connection binding definitions, kept apart from the explicit ones.
     */
    @SuppressWarnings("unchecked")
    public ModelElementList<IDiagramImplicitConnectionBindingDef> getImplicitConnectionBindingDefs()
    {
        synchronized( root() )
        {
            if( this.implicitConnectionBindingDefs == null )
            {
                refresh( PROP_IMPLICIT_CONNECTION_BINDING_DEFS, true );
            }
            
            return this.implicitConnectionBindingDefs;
        }
    }
    
    /**
     * Lazy getter for part listener definitions.
     */
    @SuppressWarnings("unchecked")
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
     * Returns the page header image as a Value<Function>, built on the first call from the
     * binding's text.
     */
    public Value<Function> getPageHeaderImage()
    {
        synchronized( root() )
        {
            if( this.pageHeaderImage == null )
            {
                refresh( PROP_PAGE_HEADER_IMAGE, true );
            }
            
            return this.pageHeaderImage;
        }
    }

    /**
     * Text path for the header image. It follows the setId steps: empty becomes null, then
     * decodeKeywords and normalize, a forced load, a comparison, and a write plus a non-forced
     * refresh only when the text differs.
     */
    public void setPageHeaderImage( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_PAGE_HEADER_IMAGE.decodeKeywords( value );    
            value = service( PROP_PAGE_HEADER_IMAGE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_PAGE_HEADER_IMAGE, true );
            
            if( ! equal( this.pageHeaderImage.getText( false ), value ) )
            {
                resource().binding( PROP_PAGE_HEADER_IMAGE ).write( value );
                refresh( PROP_PAGE_HEADER_IMAGE, false );
            }
        }
    }
        
    /**
     * Converts a Function to text with the property's ValueSerializationService and hands it to
     * the String setter, so both entry points share one comparison and write. A null Function
     * becomes null text without the service being called.
     */
    public void setPageHeaderImage( final Function value )
    {
        setPageHeaderImage
        (
            value == null ? null : service( PROP_PAGE_HEADER_IMAGE, ValueSerializationService.class ).encode( value )
        );
    }
    
    /**
     * Lazy getter for the header text Value.
     */
    public Value<String> getPageHeaderText()
    {
        synchronized( root() )
        {
            if( this.pageHeaderText == null )
            {
                refresh( PROP_PAGE_HEADER_TEXT, true );
            }
            
            return this.pageHeaderText;
        }
    }
    
    /**
     * Header text setter with the setId steps; setting the same text twice writes to the binding
     * only once.
     */
    public void setPageHeaderText( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_PAGE_HEADER_TEXT.decodeKeywords( value );    
            value = service( PROP_PAGE_HEADER_TEXT, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_PAGE_HEADER_TEXT, true );
            
            if( ! equal( this.pageHeaderText.getText( false ), value ) )
            {
                resource().binding( PROP_PAGE_HEADER_TEXT ).write( value );
                refresh( PROP_PAGE_HEADER_TEXT, false );
            }
        }
    }

    /**
     * Lazy getter for the page name Value.
     */
    public Value<String> getPageName()
    {
        synchronized( root() )
        {
            if( this.pageName == null )
            {
                refresh( PROP_PAGE_NAME, true );
            }
            
            return this.pageName;
        }
    }
    
    /**
     * Page name setter with the setId steps; an empty name is treated as null before comparison.
     */
    public void setPageName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_PAGE_NAME.decodeKeywords( value );    
            value = service( PROP_PAGE_NAME, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_PAGE_NAME, true );
            
            if( ! equal( this.pageName.getText( false ), value ) )
            {
                resource().binding( PROP_PAGE_NAME ).write( value );
                refresh( PROP_PAGE_NAME, false );
            }
        }
    }

    /**
     * Loads the palette handle on first use and returns the element it holds.
     */
    public IDiagramPaletteDef getPaletteDefinition()
    {
        synchronized( root() )
        {
            if( this.paletteDefinition == null )
            {
                refresh( PROP_PALETTE_DEFINITION, true );
            }
            
            return this.paletteDefinition.element();
        }
    }
    
    /**
     * Loads the properties view contribution handle on first use and returns its element.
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
     * Lazy getter for the PROP_PROPERTY Value. The field named property is separate from the
     * ModelProperty parameter named property in refreshProperty and read.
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
     * Setter for PROP_PROPERTY; it follows the setId steps.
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
     * Returns the Boolean Value for side-by-side layout storage, built from the stored text on the
     * first call.
     */
    public Value<Boolean> isSideBySideLayoutStorage()
    {
        synchronized( root() )
        {
            if( this.sideBySideLayoutStorage == null )
            {
                refresh( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE, true );
            }
            
            return this.sideBySideLayoutStorage;
        }
    }
    
    /**
     * Text path for the flag, following the setId steps; "" and null both reach the comparison as
     * null.
     */
    public void setSideBySideLayoutStorage( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_SIDE_BY_SIDE_LAYOUT_STORAGE.decodeKeywords( value );    
            value = service( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE, true );
            
            if( ! equal( this.sideBySideLayoutStorage.getText( false ), value ) )
            {
                resource().binding( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE ).write( value );
                refresh( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE, false );
            }
        }
    }
    
    /**
     * Boolean path: encodes the flag through ValueSerializationService and calls the String
     * setter, while null skips the service and reaches the binding as null if a value is stored.
     */
    public void setSideBySideLayoutStorage( final Boolean value )
    {
        setSideBySideLayoutStorage
        (
            value == null ? null : service( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE, ValueSerializationService.class ).encode( value )
        );
    }
    
    /**
     * The hint lookups hold the root lock and delegate to SapphirePartDefMethods with this
     * element; the overloads differ only in the default they pass along and the type they return.
     */
    public String getHint( final String name )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name );
        }
    }

    public String getHint( final String name,
                           final String defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * The boolean and int overloads return primitives, so their defaultValue goes as a primitive
     * to the matching SapphirePartDefMethods overload.
     */
    public boolean getHint( final String name,
                            final boolean defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    public int getHint( final String name,
                        final int defaultValue )
    {
        synchronized( root() )
        {
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }

    /**
     * Rebuilds or refreshes the field for one property from the resource. When force is false and
     * the field is still null, nothing happens, so a property that nobody has read is never loaded
     * by a non-forced refresh. Lists and handles are created once and then refreshed in place;
     * Values are reread and replaced only when their content changes. In each branch, listeners
     * get at most one notification per call.
     */
    @SuppressWarnings("unchecked")
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // Refining comes first because every branch below compares by reference with the PROP_
            // constants; a property that matches none of them leaves the method without any
            // effect.
            property = property.refine( this );
            
            if( property == PROP_ACTIONS )
            {
                // First load of the list happens only when force is true, which is how the getters
                // call it.
                if( this.actions == null )
                {
                    if( force )
                    {
                        // Uses the raw ModelElementList constructor, which is why this method
                        // suppresses unchecked warnings.
                        this.actions = new ModelElementList( this, PROP_ACTIONS );
                        
                        // The list reads its items through the resource's ListBindingImpl for
                        // PROP_ACTIONS, which is handed to it once at init.
                        ListBindingImpl binding = resource().binding( PROP_ACTIONS );
                        this.actions.init( binding );
                        
                        // The enablement result of a first load is discarded and no listener is
                        // notified, because no caller holds this list yet.
                        refreshPropertyEnablement( PROP_ACTIONS );
                    }
                }
                else
                {
                    // Enablement is refreshed before the list so that the single notice below can
                    // carry its result.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIONS );
                    
                    // The list's own refresh reports whether it already notified listeners of a
                    // change in its items.
                    boolean notified = this.actions.refresh();
                    
                    // A separate notice goes out only when the list stayed quiet but enablement
                    // changed, so one refresh never yields two events. Example: items unchanged
                    // and enablement flipped gives notified false and changed true, so one notice;
                    // items changed gives notified true, so no extra notice.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIONS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ACTION_HANDLERS )
            {
                // Action handlers follow the actions steps exactly: create and bind on force,
                // otherwise refresh enablement and then the list.
                if( this.actionHandlers == null )
                {
                    if( force )
                    {
                        this.actionHandlers = new ModelElementList( this, PROP_ACTION_HANDLERS );
                        
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLERS );
                        this.actionHandlers.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLERS );
                    
                    boolean notified = this.actionHandlers.refresh();
                    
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
                        this.actionHandlerFactories = new ModelElementList( this, PROP_ACTION_HANDLER_FACTORIES );
                        
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FACTORIES );
                        this.actionHandlerFactories.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FACTORIES );
                    
                    boolean notified = this.actionHandlerFactories.refresh();
                    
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
                        this.actionHandlerFilters = new ModelElementList( this, PROP_ACTION_HANDLER_FILTERS );
                        
                        ListBindingImpl binding = resource().binding( PROP_ACTION_HANDLER_FILTERS );
                        this.actionHandlerFilters.init( binding );
                        
                        refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTION_HANDLER_FILTERS );
                    
                    boolean notified = this.actionHandlerFilters.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DIAGRAM_CONNECTION_BINDING_DEFS )
            {
                // Explicit connection bindings use the same list steps, bound through the binding
                // for PROP_DIAGRAM_CONNECTION_BINDING_DEFS.
                if( this.diagramConnectionBindingDefs == null )
                {
                    if( force )
                    {
                        this.diagramConnectionBindingDefs = new ModelElementList( this, PROP_DIAGRAM_CONNECTION_BINDING_DEFS );
                        
                        ListBindingImpl binding = resource().binding( PROP_DIAGRAM_CONNECTION_BINDING_DEFS );
                        this.diagramConnectionBindingDefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_DIAGRAM_CONNECTION_BINDING_DEFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DIAGRAM_CONNECTION_BINDING_DEFS );
                    
                    boolean notified = this.diagramConnectionBindingDefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DIAGRAM_CONNECTION_BINDING_DEFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DIAGRAM_CONNECTION_DEFS )
            {
                if( this.diagramConnectionDefs == null )
                {
                    if( force )
                    {
                        this.diagramConnectionDefs = new ModelElementList( this, PROP_DIAGRAM_CONNECTION_DEFS );
                        
                        ListBindingImpl binding = resource().binding( PROP_DIAGRAM_CONNECTION_DEFS );
                        this.diagramConnectionDefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_DIAGRAM_CONNECTION_DEFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DIAGRAM_CONNECTION_DEFS );
                    
                    boolean notified = this.diagramConnectionDefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DIAGRAM_CONNECTION_DEFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DIAGRAM_IMAGE_DECORATORS )
            {
                if( this.diagramImageDecorators == null )
                {
                    if( force )
                    {
                        this.diagramImageDecorators = new ModelElementList( this, PROP_DIAGRAM_IMAGE_DECORATORS );
                        
                        ListBindingImpl binding = resource().binding( PROP_DIAGRAM_IMAGE_DECORATORS );
                        this.diagramImageDecorators.init( binding );
                        
                        refreshPropertyEnablement( PROP_DIAGRAM_IMAGE_DECORATORS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DIAGRAM_IMAGE_DECORATORS );
                    
                    boolean notified = this.diagramImageDecorators.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DIAGRAM_IMAGE_DECORATORS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DIAGRAM_NODE_DEFS )
            {
                // Node definitions follow the same list steps as actions.
                if( this.diagramNodeDefs == null )
                {
                    if( force )
                    {
                        this.diagramNodeDefs = new ModelElementList( this, PROP_DIAGRAM_NODE_DEFS );
                        
                        ListBindingImpl binding = resource().binding( PROP_DIAGRAM_NODE_DEFS );
                        this.diagramNodeDefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_DIAGRAM_NODE_DEFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DIAGRAM_NODE_DEFS );
                    
                    boolean notified = this.diagramNodeDefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DIAGRAM_NODE_DEFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DOCUMENTATION )
            {
                if( this.documentation == null )
                {
                    if( force )
                    {
                        // Handles are created and then given init() with no argument, whereas
                        // lists receive their ListBindingImpl at init.
                        this.documentation = new ModelElementHandle( this, PROP_DOCUMENTATION );
                        this.documentation.init();
                        
                        refreshPropertyEnablement( PROP_DOCUMENTATION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENTATION );
                    
                    // Handle refresh also reports whether it notified, so the same single-notice
                    // rule as for lists applies.
                    boolean notified = this.documentation.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_DOCUMENTATION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_GRID_DEFINITION )
            {
                if( this.gridDefinition == null )
                {
                    if( force )
                    {
                        // The grid handle is built like the documentation handle;
                        // getGridDefinition unwraps it only after this branch has run.
                        this.gridDefinition = new ModelElementHandle( this, PROP_GRID_DEFINITION );
                        this.gridDefinition.init();
                        
                        refreshPropertyEnablement( PROP_GRID_DEFINITION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_GRID_DEFINITION );
                    
                    boolean notified = this.gridDefinition.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_GRID_DEFINITION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_GUIDES_DEFINITION )
            {
                if( this.guidesDefinition == null )
                {
                    if( force )
                    {
                        this.guidesDefinition = new ModelElementHandle( this, PROP_GUIDES_DEFINITION );
                        this.guidesDefinition.init();
                        
                        refreshPropertyEnablement( PROP_GUIDES_DEFINITION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_GUIDES_DEFINITION );
                    
                    boolean notified = this.guidesDefinition.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_GUIDES_DEFINITION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_HINTS )
            {
                // Hints follow the list steps; SapphirePartDefMethods receives this element, not
                // this list.
                if( this.hints == null )
                {
                    if( force )
                    {
                        this.hints = new ModelElementList( this, PROP_HINTS );
                        
                        ListBindingImpl binding = resource().binding( PROP_HINTS );
                        this.hints.init( binding );
                        
                        refreshPropertyEnablement( PROP_HINTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HINTS );
                    
                    boolean notified = this.hints.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HINTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // The Value branch runs when the Value already exists or when force is true.
                // Unlike a list, an existing Value is reread from the binding on every call, even
                // when the call is not forced.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    
                    // Reads the raw text from the resource's value binding. On the way in it
                    // passes through encodeKeywords and then the normalization service, while
                    // setId applies decodeKeywords and then normalize before writing.
                    String val = resource().binding( PROP_ID ).read();
                    this.id = new Value( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    // init is called on every new Value, including one that is thrown away below
                    // because it equals the old one.
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // On the first load oldValue is null, so nothing is compared and no listener
                    // fires.
                    if( oldValue != null )
                    {
                        // If the new Value equals the old one, the old instance is put back, so
                        // callers holding it still have the current object and the identity check
                        // below stays false.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        // Notifies when the instance was replaced or enablement changed. Example:
                        // the stored id going from main to other gives a new instance and one
                        // notice; main to main with enablement unchanged gives none.
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_IMPLICIT_CONNECTION_BINDING_DEFS )
            {
                if( this.implicitConnectionBindingDefs == null )
                {
                    if( force )
                    {
                        this.implicitConnectionBindingDefs = new ModelElementList( this, PROP_IMPLICIT_CONNECTION_BINDING_DEFS );
                        
                        ListBindingImpl binding = resource().binding( PROP_IMPLICIT_CONNECTION_BINDING_DEFS );
                        this.implicitConnectionBindingDefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_IMPLICIT_CONNECTION_BINDING_DEFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMPLICIT_CONNECTION_BINDING_DEFS );
                    
                    boolean notified = this.implicitConnectionBindingDefs.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_IMPLICIT_CONNECTION_BINDING_DEFS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_LISTENERS )
            {
                if( this.listeners == null )
                {
                    if( force )
                    {
                        this.listeners = new ModelElementList( this, PROP_LISTENERS );
                        
                        ListBindingImpl binding = resource().binding( PROP_LISTENERS );
                        this.listeners.init( binding );
                        
                        refreshPropertyEnablement( PROP_LISTENERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LISTENERS );
                    
                    boolean notified = this.listeners.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LISTENERS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PAGE_HEADER_IMAGE )
            {
                // The header image uses the same Value steps; the Value is built with the raw
                // constructor from normalized text and held in the field typed Value<Function>.
                if( this.pageHeaderImage != null || force )
                {
                    final Value<Function> oldValue = this.pageHeaderImage;
                    
                    String val = resource().binding( PROP_PAGE_HEADER_IMAGE ).read();
                    this.pageHeaderImage = new Value( this, PROP_PAGE_HEADER_IMAGE, service( PROP_PAGE_HEADER_IMAGE, ValueNormalizationService.class ).normalize( PROP_PAGE_HEADER_IMAGE.encodeKeywords( val ) ) );
                    this.pageHeaderImage.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGE_HEADER_IMAGE );
                    
                    if( oldValue != null )
                    {
                        if( this.pageHeaderImage.equals( oldValue ) )
                        {
                            this.pageHeaderImage = oldValue;
                        }
                        
                        if( this.pageHeaderImage != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PAGE_HEADER_IMAGE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PAGE_HEADER_TEXT )
            {
                // Header text uses the same Value steps as id: reread, keep the old instance when
                // equal, and notify on replacement or an enablement change.
                if( this.pageHeaderText != null || force )
                {
                    final Value<String> oldValue = this.pageHeaderText;
                    
                    String val = resource().binding( PROP_PAGE_HEADER_TEXT ).read();
                    this.pageHeaderText = new Value( this, PROP_PAGE_HEADER_TEXT, service( PROP_PAGE_HEADER_TEXT, ValueNormalizationService.class ).normalize( PROP_PAGE_HEADER_TEXT.encodeKeywords( val ) ) );
                    this.pageHeaderText.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGE_HEADER_TEXT );
                    
                    if( oldValue != null )
                    {
                        if( this.pageHeaderText.equals( oldValue ) )
                        {
                            this.pageHeaderText = oldValue;
                        }
                        
                        if( this.pageHeaderText != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PAGE_HEADER_TEXT, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PAGE_NAME )
            {
                // Page name uses the same Value steps as id.
                if( this.pageName != null || force )
                {
                    final Value<String> oldValue = this.pageName;
                    
                    String val = resource().binding( PROP_PAGE_NAME ).read();
                    this.pageName = new Value( this, PROP_PAGE_NAME, service( PROP_PAGE_NAME, ValueNormalizationService.class ).normalize( PROP_PAGE_NAME.encodeKeywords( val ) ) );
                    this.pageName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGE_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.pageName.equals( oldValue ) )
                        {
                            this.pageName = oldValue;
                        }
                        
                        if( this.pageName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PAGE_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PALETTE_DEFINITION )
            {
                if( this.paletteDefinition == null )
                {
                    if( force )
                    {
                        // The palette handle is built like the other handles; getPaletteDefinition
                        // returns its element.
                        this.paletteDefinition = new ModelElementHandle( this, PROP_PALETTE_DEFINITION );
                        this.paletteDefinition.init();
                        
                        refreshPropertyEnablement( PROP_PALETTE_DEFINITION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PALETTE_DEFINITION );
                    
                    boolean notified = this.paletteDefinition.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PALETTE_DEFINITION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTIES_VIEW_CONTRIBUTION )
            {
                if( this.propertiesViewContribution == null )
                {
                    if( force )
                    {
                        this.propertiesViewContribution = new ModelElementHandle( this, PROP_PROPERTIES_VIEW_CONTRIBUTION );
                        this.propertiesViewContribution.init();
                        
                        refreshPropertyEnablement( PROP_PROPERTIES_VIEW_CONTRIBUTION );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PROPERTIES_VIEW_CONTRIBUTION );
                    
                    boolean notified = this.propertiesViewContribution.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PROPERTIES_VIEW_CONTRIBUTION, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_PROPERTY )
            {
                // PROP_PROPERTY uses the same Value steps as id; here this.property is the Value
                // field, while the local property is the refined ModelProperty.
                if( this.property != null || force )
                {
                    final Value<String> oldValue = this.property;
                    
                    String val = resource().binding( PROP_PROPERTY ).read();
                    this.property = new Value( this, PROP_PROPERTY, service( PROP_PROPERTY, ValueNormalizationService.class ).normalize( PROP_PROPERTY.encodeKeywords( val ) ) );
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
            else if( property == PROP_SIDE_BY_SIDE_LAYOUT_STORAGE )
            {
                // The side-by-side flag uses the same Value steps; equality is checked on the
                // rebuilt Value, so rereading the same text keeps the old Boolean Value instance.
                if( this.sideBySideLayoutStorage != null || force )
                {
                    final Value<Boolean> oldValue = this.sideBySideLayoutStorage;
                    
                    String val = resource().binding( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE ).read();
                    this.sideBySideLayoutStorage = new Value( this, PROP_SIDE_BY_SIDE_LAYOUT_STORAGE, service( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE, ValueNormalizationService.class ).normalize( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE.encodeKeywords( val ) ) );
                    this.sideBySideLayoutStorage.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE );
                    
                    if( oldValue != null )
                    {
                        if( this.sideBySideLayoutStorage.equals( oldValue ) )
                        {
                            this.sideBySideLayoutStorage = oldValue;
                        }
                        
                        if( this.sideBySideLayoutStorage != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SIDE_BY_SIDE_LAYOUT_STORAGE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read by property: it refines the property, matches it by reference and calls the
     * typed getter, so a generic read also triggers lazy loading. For the grid, guides, palette
     * and properties view it returns the element, not the handle. Anything unmatched goes to
     * ModelElement.read with the refined property.
     */
    @Override
    public Object read( final ModelProperty property )
    {
        final ModelProperty p = property.refine( this );
        
        if( p == PROP_ACTIONS )
        {
            return getActions();
        }
        else if( p == PROP_ACTION_HANDLERS )
        {
            return getActionHandlers();
        }
        else if( p == PROP_ACTION_HANDLER_FACTORIES )
        {
            return getActionHandlerFactories();
        }
        else if( p == PROP_ACTION_HANDLER_FILTERS )
        {
            return getActionHandlerFilters();
        }
        else if( p == PROP_DIAGRAM_CONNECTION_BINDING_DEFS )
        {
            return getDiagramConnectionBindingDefs();
        }
        else if( p == PROP_DIAGRAM_CONNECTION_DEFS )
        {
            return getDiagramConnectionDefs();
        }
        else if( p == PROP_DIAGRAM_IMAGE_DECORATORS )
        {
            return getDiagramImageDecorators();
        }
        else if( p == PROP_DIAGRAM_NODE_DEFS )
        {
            return getDiagramNodeDefs();
        }
        else if( p == PROP_DOCUMENTATION )
        {
            return getDocumentation();
        }
        else if( p == PROP_GRID_DEFINITION )
        {
            return getGridDefinition();
        }
        else if( p == PROP_GUIDES_DEFINITION )
        {
            return getGuidesDefinition();
        }
        else if( p == PROP_HINTS )
        {
            return getHints();
        }
        else if( p == PROP_ID )
        {
            return getId();
        }
        else if( p == PROP_IMPLICIT_CONNECTION_BINDING_DEFS )
        {
            return getImplicitConnectionBindingDefs();
        }
        else if( p == PROP_LISTENERS )
        {
            return getListeners();
        }
        else if( p == PROP_PAGE_HEADER_IMAGE )
        {
            return getPageHeaderImage();
        }
        else if( p == PROP_PAGE_HEADER_TEXT )
        {
            return getPageHeaderText();
        }
        else if( p == PROP_PAGE_NAME )
        {
            return getPageName();
        }
        else if( p == PROP_PALETTE_DEFINITION )
        {
            return getPaletteDefinition();
        }
        else if( p == PROP_PROPERTIES_VIEW_CONTRIBUTION )
        {
            return getPropertiesViewContribution();
        }
        else if( p == PROP_PROPERTY )
        {
            return getProperty();
        }
        else if( p == PROP_SIDE_BY_SIDE_LAYOUT_STORAGE )
        {
            return isSideBySideLayoutStorage();
        }
        
        return super.read( p );
    }
    
    /**
     * Generic write for value properties only. It calls the matching setter and returns right
     * away, so super.write is reached only for properties not listed here. For id, header text,
     * page name and property, value is cast straight to String, so it must be a String or null, or
     * the cast throws ClassCastException.
     */
    @Override
    public void write( final ValueProperty property,
                       final Object value )
    {
        // read assigns the refine result to a ModelProperty, so here it is cast back to
        // ValueProperty for the comparisons and for super.write.
        final ValueProperty p = (ValueProperty) property.refine( this );
        
        if( p == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        else if( p == PROP_PAGE_HEADER_IMAGE )
        {
            // Any value that is not a String, null included, takes the Function overload, where
            // null becomes null text. Any other type fails at the cast with ClassCastException.
            if( ! ( value instanceof String ) )
            {
                setPageHeaderImage( (Function) value );
            }
            else
            {
                setPageHeaderImage( (String) value );
            }
            
            return;
        }
        else if( p == PROP_PAGE_HEADER_TEXT )
        {
            setPageHeaderText( (String) value );
            return;
        }
        else if( p == PROP_PAGE_NAME )
        {
            setPageName( (String) value );
            return;
        }
        else if( p == PROP_PROPERTY )
        {
            setProperty( (String) value );
            return;
        }
        else if( p == PROP_SIDE_BY_SIDE_LAYOUT_STORAGE )
        {
            // Same split for the flag: Strings go straight to the text setter, and anything else,
            // null included, is cast to Boolean and encoded there.
            if( ! ( value instanceof String ) )
            {
                setSideBySideLayoutStorage( (Boolean) value );
            }
            else
            {
                setSideBySideLayoutStorage( (String) value );
            }
            
            return;
        }

        // Value properties not handled above fall through to ModelElement.write with the refined
        // property.
        super.write( p, value );
    }
    
}
