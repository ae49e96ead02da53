/*
 * Keeps the settings of one tab in a UI definition model: a list of form parts, action, handler,
 * factory, filter, listener and hint lists, a documentation child, and text-backed values for id,
 * image, label, indent, six margins and two scroll flags. Every getter creates its field on first
 * use by calling refresh with force, and refreshProperty is the only code here that builds or
 * replaces those fields from the resource binding. String setters clean and normalize the text,
 * write to the binding only when it differs from the stored text, then refresh so listeners hear
 * of the change. The generic read and write calls route by property to these accessors, and all
 * state is guarded by the root element's monitor.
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
import org.eclipse.sapphire.ui.def.ISapphireTabDef;

/**
 * Each property field stays null until first read, then holds a live wrapper over the resource
 * binding. Every method that touches the fields locks root(), so all elements of one model tree
 * share a single lock. Java monitors are reentrant, which lets setters call refresh while already
 * holding it.
 */
public final class SapphireTabDef extends ModelElement implements ISapphireTabDef {

    /**
     * The list fields are created once, in refreshProperty with force set, and after that the same
     * list object is refreshed in place and never replaced.
     */
    private ModelElementList<ISapphireActionDef> actions;
    private ModelElementList<ISapphireActionHandlerDef> actionHandlers;
    private ModelElementList<ISapphireActionHandlerFactoryDef> actionHandlerFactories;
    private ModelElementList<ISapphireActionHandlerFilterDef> actionHandlerFilters;
    private ModelElementList<IFormPartDef> content;
    /**
     * Handle to an optional single documentation child, built without a list binding, unlike the
     * list properties.
     */
    private ModelElementHandle<ISapphireDocumentation> documentation;
    private ModelElementList<ISapphireHint> hints;
    /**
     * The Value fields are replaced by a new Value when the stored text changes, so a caller
     * holding an old Value keeps seeing the old text.
     */
    private Value<String> id;
    private Value<Function> image;
    private Value<Boolean> indent;
    private Value<Function> label;
    private ModelElementList<ISapphirePartListenerDef> listeners;
    /**
     * The margin values are held as text-backed Value<Integer>; conversion of the text to a number
     * is left to the Value type.
     */
    private Value<Integer> marginBottom;
    private Value<Integer> marginHeight;
    private Value<Integer> marginLeft;
    private Value<Integer> marginRight;
    private Value<Integer> marginTop;
    private Value<Integer> marginWidth;
    /**
     * Scroll flags, stored as text like the other values and set through the same
     * clean-normalize-compare path.
     */
    private Value<Boolean> scrollHorizontally;
    private Value<Boolean> scrollVertically;
    
    /**
     * Builds a tab nested under a parent particle and property; TYPE is passed so the base class
     * knows which model type this element belongs to.
     */
    public SapphireTabDef(final IModelParticle parent,
                     final ModelProperty parentProperty,
                     final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }
    
    /**
     * Builds a tab with no parent and no parent property, so it is the top of its own tree and
     * root() locks on this element itself.
     */
    public SapphireTabDef(final Resource resource) {
        super(TYPE, null, null, resource);
    }
    

    /**
     * Lazy getter: on first call the field is null, refresh with force set makes refreshProperty
     * create the list and bind it, and later calls return that same list without touching the
     * resource.
     */
    public ModelElementList<ISapphireActionDef> getActions() {
        synchronized(root()){
            if (this.actions == null) {
                refresh(PROP_ACTIONS, true);
            }
            return this.actions;
        }
    }

    /**
     * Same lazy pattern as getActions: the first call creates and binds the list, and later calls
     * return the same object.
     */
    public ModelElementList<ISapphireActionHandlerDef> getActionHandlers() {
        synchronized(root()){
            if (this.actionHandlers == null) {
                refresh(PROP_ACTION_HANDLERS, true);
            }
            return this.actionHandlers;
        }
    }

    /**
     * Same lazy pattern; the returned list is kept and refreshed in place, so a caller may hold it
     * across later resource changes.
     */
    public ModelElementList<ISapphireActionHandlerFactoryDef> getActionHandlerFactories() {
        synchronized(root()){
            if (this.actionHandlerFactories == null) {
                refresh(PROP_ACTION_HANDLER_FACTORIES, true);
            }
            return this.actionHandlerFactories;
        }
    }

    /**
     * Same lazy pattern as the other list getters, and it holds the root lock while the list is
     * created.
     */
    public ModelElementList<ISapphireActionHandlerFilterDef> getActionHandlerFilters() {
        synchronized(root()){
            if (this.actionHandlerFilters == null) {
                refresh(PROP_ACTION_HANDLER_FILTERS, true);
            }
            return this.actionHandlerFilters;
        }
    }

    /**
     * Returns the form parts shown in this tab, creating and binding the list on the first call.
     */
    public ModelElementList<IFormPartDef> getContent() {
        synchronized(root()){
            if (this.content == null) {
                refresh(PROP_CONTENT, true);
            }
            return this.content;
        }
    }

    /**
     * Returns the documentation handle, created on first call; whether a child element is present
     * is left to the handle.
     */
    public ModelElementHandle<ISapphireDocumentation> getDocumentation() {
        synchronized(root()){
            if (this.documentation == null) {
                refresh(PROP_DOCUMENTATION, true);
            }
            return this.documentation;
        }
    }

    /**
     * Returns the hint list that the getHint overloads below consult through
     * SapphirePartDefMethods.
     */
    public ModelElementList<ISapphireHint> getHints() {
        synchronized(root()){
            if (this.hints == null) {
                refresh(PROP_HINTS, true);
            }
            return this.hints;
        }
    }

    /**
     * Returns the current id Value; the first call reads the text from the resource, and later
     * calls return whatever refreshProperty last stored.
     */
    public Value<String> getId() {
        synchronized(root()){
            if (this.id == null) {
                refresh(PROP_ID, true);
            }
            return this.id;
        }
    }
    
    /**
     * Text setter for the id: the value is cleaned and normalized, then written to the binding
     * only if it differs from what is already stored, so setting the same id twice causes no write
     * and no notification.
     */
    public void setId(final String id) {
        synchronized(root()){
            // An empty string is treated like null, so setId("") clears the id rather than storing
            // an empty text.
            String value = id;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            // Keyword decoding here is the inverse of the encodeKeywords step in refreshProperty,
            // so the value compared below is in the same form as the text the Value holds.
            value = PROP_ID.decodeKeywords(value);
            // Normalizing before the comparison makes two spellings that normalize alike count as
            // equal and skip the write.
            value = service(PROP_ID, ValueNormalizationService.class).normalize(value);
            // Forcing a refresh here both creates this.id if no getter ran yet, which the
            // dereference below needs, and reloads it from the resource so the comparison is
            // against current text.
            refresh(PROP_ID,true);
            
            // Example: if the stored text is "main" and the caller passes "main", the texts are
            // equal and nothing is written; passing "other" goes on to write it and refresh.
            if (!equal(this.id.getText(false), value))
            {
                // The decoded, normalized text goes to the binding; a null value is handed to the
                // binding as null.
                resource().binding(PROP_ID).write(value);
                // This refresh is not forced, since the field now exists; it re-reads the written
                // text, builds a new Value and notifies listeners, as refreshProperty shows.
                refresh( PROP_ID, false );
            }
        }
    }
    

    /**
     * Returns the image Value, typed as Function, created from the resource text on first call.
     */
    public Value<Function> getImage() {
        synchronized(root()){
            if (this.image == null) {
                refresh(PROP_IMAGE, true);
            }
            return this.image;
        }
    }
    
    /**
     * Same clean, normalize, compare and write sequence as setId, applied to the image property.
     */
    public void setImage(final String image) {
        synchronized(root()){
            String value = image;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_IMAGE.decodeKeywords(value);
            value = service(PROP_IMAGE, ValueNormalizationService.class).normalize(value);
            refresh(PROP_IMAGE,true);
            
            if (!equal(this.image.getText(false), value))
            {
                resource().binding(PROP_IMAGE).write(value);
                refresh( PROP_IMAGE, false );
            }
        }
    }
    
    /**
     * Typed setter: a Function is turned into text by the property's serialization service and
     * passed to the text setter; null skips the service and clears the value. It locks only inside
     * the text setter.
     */
    public void setImage(final Function image) {
        setImage(image == null ? null : service(PROP_IMAGE, ValueSerializationService.class).encode(image));
    }
    

    /**
     * Returns the indent flag Value, reading it from the resource on the first call.
     */
    public Value<Boolean> getIndent() {
        synchronized(root()){
            if (this.indent == null) {
                refresh(PROP_INDENT, true);
            }
            return this.indent;
        }
    }
    
    /**
     * Text setter for indent; empty text clears it, and an unchanged normalized text causes no
     * write.
     */
    public void setIndent(final String indent) {
        synchronized(root()){
            String value = indent;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_INDENT.decodeKeywords(value);
            value = service(PROP_INDENT, ValueNormalizationService.class).normalize(value);
            refresh(PROP_INDENT,true);
            
            if (!equal(this.indent.getText(false), value))
            {
                resource().binding(PROP_INDENT).write(value);
                refresh( PROP_INDENT, false );
            }
        }
    }
    
    /**
     * Boolean overload: the flag is encoded to text by the serialization service, and null clears
     * the value through the text setter.
     */
    public void setIndent(final Boolean indent) {
        setIndent(indent == null ? null : service(PROP_INDENT, ValueSerializationService.class).encode(indent));
    }
    

    /**
     * Returns the label Value, typed as Function, built lazily like the other values.
     */
    public Value<Function> getLabel() {
        synchronized(root()){
            if (this.label == null) {
                refresh(PROP_LABEL, true);
            }
            return this.label;
        }
    }
    
    /**
     * Text setter for the label, following the same order: empty to null, decode keywords,
     * normalize, forced refresh, compare, write, refresh.
     */
    public void setLabel(final String label) {
        synchronized(root()){
            String value = label;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_LABEL.decodeKeywords(value);
            value = service(PROP_LABEL, ValueNormalizationService.class).normalize(value);
            refresh(PROP_LABEL,true);
            
            if (!equal(this.label.getText(false), value))
            {
                resource().binding(PROP_LABEL).write(value);
                refresh( PROP_LABEL, false );
            }
        }
    }
    
    /**
     * Function overload for the label; encoding happens outside the root lock and the text setter
     * then takes it.
     */
    public void setLabel(final Function label) {
        setLabel(label == null ? null : service(PROP_LABEL, ValueSerializationService.class).encode(label));
    }
    

    /**
     * Returns the listener list, created and bound on the first call like the other lists.
     */
    public ModelElementList<ISapphirePartListenerDef> getListeners() {
        synchronized(root()){
            if (this.listeners == null) {
                refresh(PROP_LISTENERS, true);
            }
            return this.listeners;
        }
    }

    /**
     * Returns the bottom margin Value, reading its text on first use.
     */
    public Value<Integer> getMarginBottom() {
        synchronized(root()){
            if (this.marginBottom == null) {
                refresh(PROP_MARGIN_BOTTOM, true);
            }
            return this.marginBottom;
        }
    }
    
    /**
     * Text setter for the bottom margin; the comparison is on text, so "5" and a differently
     * written text for the same number are equal only if normalization makes them the same.
     */
    public void setMarginBottom(final String marginBottom) {
        synchronized(root()){
            String value = marginBottom;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_MARGIN_BOTTOM.decodeKeywords(value);
            value = service(PROP_MARGIN_BOTTOM, ValueNormalizationService.class).normalize(value);
            refresh(PROP_MARGIN_BOTTOM,true);
            
            if (!equal(this.marginBottom.getText(false), value))
            {
                resource().binding(PROP_MARGIN_BOTTOM).write(value);
                refresh( PROP_MARGIN_BOTTOM, false );
            }
        }
    }
    
    /**
     * Integer overload: encodes the number with the property's serialization service; for example
     * a null Integer skips encoding and clears the margin.
     */
    public void setMarginBottom(final Integer marginBottom) {
        setMarginBottom(marginBottom == null ? null : service(PROP_MARGIN_BOTTOM, ValueSerializationService.class).encode(marginBottom));
    }
    

    /**
     * Returns the margin height Value, created on the first call.
     */
    public Value<Integer> getMarginHeight() {
        synchronized(root()){
            if (this.marginHeight == null) {
                refresh(PROP_MARGIN_HEIGHT, true);
            }
            return this.marginHeight;
        }
    }
    
    /**
     * Text setter for margin height, writing to the binding only when the normalized text changes.
     */
    public void setMarginHeight(final String marginHeight) {
        synchronized(root()){
            String value = marginHeight;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_MARGIN_HEIGHT.decodeKeywords(value);
            value = service(PROP_MARGIN_HEIGHT, ValueNormalizationService.class).normalize(value);
            refresh(PROP_MARGIN_HEIGHT,true);
            
            if (!equal(this.marginHeight.getText(false), value))
            {
                resource().binding(PROP_MARGIN_HEIGHT).write(value);
                refresh( PROP_MARGIN_HEIGHT, false );
            }
        }
    }
    
    /**
     * Integer overload for margin height, delegating to the text setter after encoding.
     */
    public void setMarginHeight(final Integer marginHeight) {
        setMarginHeight(marginHeight == null ? null : service(PROP_MARGIN_HEIGHT, ValueSerializationService.class).encode(marginHeight));
    }
    

    /**
     * Returns the left margin Value, created lazily.
     */
    public Value<Integer> getMarginLeft() {
        synchronized(root()){
            if (this.marginLeft == null) {
                refresh(PROP_MARGIN_LEFT, true);
            }
            return this.marginLeft;
        }
    }
    
    /**
     * Text setter for the left margin, using the same guarded write as the other value setters.
     */
    public void setMarginLeft(final String marginLeft) {
        synchronized(root()){
            String value = marginLeft;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_MARGIN_LEFT.decodeKeywords(value);
            value = service(PROP_MARGIN_LEFT, ValueNormalizationService.class).normalize(value);
            refresh(PROP_MARGIN_LEFT,true);
            
            if (!equal(this.marginLeft.getText(false), value))
            {
                resource().binding(PROP_MARGIN_LEFT).write(value);
                refresh( PROP_MARGIN_LEFT, false );
            }
        }
    }
    
    /**
     * Integer overload for the left margin; null clears the stored text.
     */
    public void setMarginLeft(final Integer marginLeft) {
        setMarginLeft(marginLeft == null ? null : service(PROP_MARGIN_LEFT, ValueSerializationService.class).encode(marginLeft));
    }
    

    /**
     * Returns the right margin Value, created lazily.
     */
    public Value<Integer> getMarginRight() {
        synchronized(root()){
            if (this.marginRight == null) {
                refresh(PROP_MARGIN_RIGHT, true);
            }
            return this.marginRight;
        }
    }
    
    /**
     * Text setter for the right margin; the forced refresh before comparing guarantees the field
     * is non-null.
     */
    public void setMarginRight(final String marginRight) {
        synchronized(root()){
            String value = marginRight;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_MARGIN_RIGHT.decodeKeywords(value);
            value = service(PROP_MARGIN_RIGHT, ValueNormalizationService.class).normalize(value);
            refresh(PROP_MARGIN_RIGHT,true);
            
            if (!equal(this.marginRight.getText(false), value))
            {
                resource().binding(PROP_MARGIN_RIGHT).write(value);
                refresh( PROP_MARGIN_RIGHT, false );
            }
        }
    }
    
    /**
     * Integer overload for the right margin, encoding before the text setter runs.
     */
    public void setMarginRight(final Integer marginRight) {
        setMarginRight(marginRight == null ? null : service(PROP_MARGIN_RIGHT, ValueSerializationService.class).encode(marginRight));
    }
    

    /**
     * Returns the top margin Value, created lazily.
     */
    public Value<Integer> getMarginTop() {
        synchronized(root()){
            if (this.marginTop == null) {
                refresh(PROP_MARGIN_TOP, true);
            }
            return this.marginTop;
        }
    }
    
    /**
     * Text setter for the top margin; an equal normalized text leaves the binding untouched and
     * fires no event.
     */
    public void setMarginTop(final String marginTop) {
        synchronized(root()){
            String value = marginTop;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_MARGIN_TOP.decodeKeywords(value);
            value = service(PROP_MARGIN_TOP, ValueNormalizationService.class).normalize(value);
            refresh(PROP_MARGIN_TOP,true);
            
            if (!equal(this.marginTop.getText(false), value))
            {
                resource().binding(PROP_MARGIN_TOP).write(value);
                refresh( PROP_MARGIN_TOP, false );
            }
        }
    }
    
    /**
     * Integer overload for the top margin, with null mapped to clearing.
     */
    public void setMarginTop(final Integer marginTop) {
        setMarginTop(marginTop == null ? null : service(PROP_MARGIN_TOP, ValueSerializationService.class).encode(marginTop));
    }
    

    /**
     * Returns the margin width Value, created lazily.
     */
    public Value<Integer> getMarginWidth() {
        synchronized(root()){
            if (this.marginWidth == null) {
                refresh(PROP_MARGIN_WIDTH, true);
            }
            return this.marginWidth;
        }
    }
    
    /**
     * Text setter for margin width, following the shared clean, compare and write order.
     */
    public void setMarginWidth(final String marginWidth) {
        synchronized(root()){
            String value = marginWidth;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_MARGIN_WIDTH.decodeKeywords(value);
            value = service(PROP_MARGIN_WIDTH, ValueNormalizationService.class).normalize(value);
            refresh(PROP_MARGIN_WIDTH,true);
            
            if (!equal(this.marginWidth.getText(false), value))
            {
                resource().binding(PROP_MARGIN_WIDTH).write(value);
                refresh( PROP_MARGIN_WIDTH, false );
            }
        }
    }
    
    /**
     * Integer overload for margin width, delegating after encoding.
     */
    public void setMarginWidth(final Integer marginWidth) {
        setMarginWidth(marginWidth == null ? null : service(PROP_MARGIN_WIDTH, ValueSerializationService.class).encode(marginWidth));
    }
    

    /**
     * Returns the horizontal scroll flag Value, created lazily.
     */
    public Value<Boolean> getScrollHorizontally() {
        synchronized(root()){
            if (this.scrollHorizontally == null) {
                refresh(PROP_SCROLL_HORIZONTALLY, true);
            }
            return this.scrollHorizontally;
        }
    }
    
    /**
     * Text setter for horizontal scrolling; empty text clears the flag.
     */
    public void setScrollHorizontally(final String scrollHorizontally) {
        synchronized(root()){
            String value = scrollHorizontally;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_SCROLL_HORIZONTALLY.decodeKeywords(value);
            value = service(PROP_SCROLL_HORIZONTALLY, ValueNormalizationService.class).normalize(value);
            refresh(PROP_SCROLL_HORIZONTALLY,true);
            
            if (!equal(this.scrollHorizontally.getText(false), value))
            {
                resource().binding(PROP_SCROLL_HORIZONTALLY).write(value);
                refresh( PROP_SCROLL_HORIZONTALLY, false );
            }
        }
    }
    
    /**
     * Boolean overload for horizontal scrolling, encoded to text first.
     */
    public void setScrollHorizontally(final Boolean scrollHorizontally) {
        setScrollHorizontally(scrollHorizontally == null ? null : service(PROP_SCROLL_HORIZONTALLY, ValueSerializationService.class).encode(scrollHorizontally));
    }
    

    /**
     * Returns the vertical scroll flag Value, created lazily.
     */
    public Value<Boolean> getScrollVertically() {
        synchronized(root()){
            if (this.scrollVertically == null) {
                refresh(PROP_SCROLL_VERTICALLY, true);
            }
            return this.scrollVertically;
        }
    }
    
    /**
     * Text setter for vertical scrolling with the same guarded write.
     */
    public void setScrollVertically(final String scrollVertically) {
        synchronized(root()){
            String value = scrollVertically;
            if ( value!=null && value.equals("") ) {
                value = null;
            }
            value = PROP_SCROLL_VERTICALLY.decodeKeywords(value);
            value = service(PROP_SCROLL_VERTICALLY, ValueNormalizationService.class).normalize(value);
            refresh(PROP_SCROLL_VERTICALLY,true);
            
            if (!equal(this.scrollVertically.getText(false), value))
            {
                resource().binding(PROP_SCROLL_VERTICALLY).write(value);
                refresh( PROP_SCROLL_VERTICALLY, false );
            }
        }
    }
    
    /**
     * Boolean overload for vertical scrolling; null clears the flag.
     */
    public void setScrollVertically(final Boolean scrollVertically) {
        setScrollVertically(scrollVertically == null ? null : service(PROP_SCROLL_VERTICALLY, ValueSerializationService.class).encode(scrollVertically));
    }
    

    /**
     * Hint lookup is delegated to SapphirePartDefMethods with this element, under the root lock so
     * the hint list cannot change during the lookup.
     */
    public String getHint(String name) {
        synchronized(root()) {                           
            return SapphirePartDefMethods.getHint( this, name );
        }
    }
    
    /**
     * Overload that passes a default along to SapphirePartDefMethods, which decides when the
     * default applies.
     */
    public String getHint(String name, String defaultValue) {
        synchronized(root()) {                           
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Boolean overload of the hint lookup, delegated with its default.
     */
    public boolean getHint(String name, boolean defaultValue) {
        synchronized(root()) {                           
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    
    /**
     * Integer overload of the hint lookup, delegated with its default.
     */
    public int getHint(String name, int defaultValue) {
        synchronized(root()) {                           
            return SapphirePartDefMethods.getHint( this, name, defaultValue );
        }
    }
    

    /**
     * Builds or reloads one property's field. With force false, a property never read stays null
     * and is skipped, so refreshing unused properties costs nothing; with force true it is
     * created. List and handle properties are refreshed in place, while value properties are
     * rebuilt from the binding text and swapped in only when their content differs.
     */
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized(root()) {
            // The property is refined for this element before the identity checks, so every branch
            // compares against the refined constant.
            property = property.refine(this);
                    
            // List branch, repeated for each list property: create and bind on a forced first
            // call, otherwise refresh the existing list.
            if (property==PROP_ACTIONS) {
                if (this.actions == null) {
                    // Without force a missing list stays missing; only getters force creation, so
                    // a plain refresh never builds a list nobody asked for.
                    if (force) {
                        this.actions = new ModelElementList<ISapphireActionDef>(this, PROP_ACTIONS);
                        ListBindingImpl binding = resource().binding(PROP_ACTIONS);
                        this.actions.init(binding);
                        // Enablement is computed at creation, but its result is not used to
                        // notify, since no listener can have seen the property yet.
                        refreshPropertyEnablement(PROP_ACTIONS);
                    }
                }
                else {
                    // Enablement is refreshed before the list so its result is ready for the check
                    // below.
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTIONS);
                    // The list's refresh reports whether it already notified listeners itself.
                    boolean notified = this.actions.refresh();
                    // Listeners are told about an enablement change here only when the list did
                    // not already notify, so one refresh causes at most one event from this
                    // branch.
                    if (!notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_ACTIONS, enablementRefreshResult);
                    }
                }
            }
            else if (property==PROP_ACTION_HANDLERS) {
                if (this.actionHandlers == null) {
                    if (force) {
                        this.actionHandlers = new ModelElementList<ISapphireActionHandlerDef>(this, PROP_ACTION_HANDLERS);
                        ListBindingImpl binding = resource().binding(PROP_ACTION_HANDLERS);
                        this.actionHandlers.init(binding);
                        refreshPropertyEnablement(PROP_ACTION_HANDLERS);
                    }
                }
                else {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_HANDLERS);
                    boolean notified = this.actionHandlers.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_ACTION_HANDLERS, enablementRefreshResult);
                    }
                }
            }
            else if (property==PROP_ACTION_HANDLER_FACTORIES) {
                if (this.actionHandlerFactories == null) {
                    if (force) {
                        this.actionHandlerFactories = new ModelElementList<ISapphireActionHandlerFactoryDef>(this, PROP_ACTION_HANDLER_FACTORIES);
                        ListBindingImpl binding = resource().binding(PROP_ACTION_HANDLER_FACTORIES);
                        this.actionHandlerFactories.init(binding);
                        refreshPropertyEnablement(PROP_ACTION_HANDLER_FACTORIES);
                    }
                }
                else {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_HANDLER_FACTORIES);
                    boolean notified = this.actionHandlerFactories.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_ACTION_HANDLER_FACTORIES, enablementRefreshResult);
                    }
                }
            }
            else if (property==PROP_ACTION_HANDLER_FILTERS) {
                if (this.actionHandlerFilters == null) {
                    if (force) {
                        this.actionHandlerFilters = new ModelElementList<ISapphireActionHandlerFilterDef>(this, PROP_ACTION_HANDLER_FILTERS);
                        ListBindingImpl binding = resource().binding(PROP_ACTION_HANDLER_FILTERS);
                        this.actionHandlerFilters.init(binding);
                        refreshPropertyEnablement(PROP_ACTION_HANDLER_FILTERS);
                    }
                }
                else {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ACTION_HANDLER_FILTERS);
                    boolean notified = this.actionHandlerFilters.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_ACTION_HANDLER_FILTERS, enablementRefreshResult);
                    }
                }
            }
            else if (property==PROP_CONTENT) {
                if (this.content == null) {
                    if (force) {
                        this.content = new ModelElementList<IFormPartDef>(this, PROP_CONTENT);
                        ListBindingImpl binding = resource().binding(PROP_CONTENT);
                        this.content.init(binding);
                        refreshPropertyEnablement(PROP_CONTENT);
                    }
                }
                else {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CONTENT);
                    boolean notified = this.content.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_CONTENT, enablementRefreshResult);
                    }
                }
            }
            else if (property==PROP_DOCUMENTATION) {
                if (this.documentation == null) {
                    if (force) {
                        // The documentation handle is initialized without a list binding, unlike
                        // the list properties above.
                        this.documentation = new ModelElementHandle<ISapphireDocumentation>(this, PROP_DOCUMENTATION);
                        this.documentation.init();
                        refreshPropertyEnablement(PROP_DOCUMENTATION);
                    }
                }
                else {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DOCUMENTATION);
                    // Like the lists, the handle reports whether it notified, and enablement
                    // changes are announced only if it did not.
                    boolean notified = this.documentation.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_DOCUMENTATION, enablementRefreshResult);
                    }
                }
            }
            else if (property==PROP_HINTS) {
                if (this.hints == null) {
                    if (force) {
                        this.hints = new ModelElementList<ISapphireHint>(this, PROP_HINTS);
                        ListBindingImpl binding = resource().binding(PROP_HINTS);
                        this.hints.init(binding);
                        refreshPropertyEnablement(PROP_HINTS);
                    }
                }
                else {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_HINTS);
                    boolean notified = this.hints.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_HINTS, enablementRefreshResult);
                    }
                }
            }
            else if (property==PROP_ID) {
                // Value branch, repeated for each value property: an existing value is always
                // reloaded, and a missing one only when forced.
                if (this.id != null || force)
                {
                    // The previous Value is kept so an unchanged reload can put the old instance
                    // back and skip the event.
                    Value<String> oldValue = this.id;
                    // The raw text comes straight from the resource binding on every refresh, so
                    // edits made directly in the resource are picked up here.
                    String val = resource().binding(PROP_ID).read();
                    // Keywords are encoded and the text normalized before wrapping, matching the
                    // decode-then-normalize steps in setId so both sides compare in the same form.
                    this.id = new Value<String>(this, PROP_ID, service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
                    this.id.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                    // On first creation oldValue is null, so no event fires; only later refreshes
                    // can notify.
                    if (oldValue!=null) {
                        // If the new Value equals the old one, the old instance is restored, so
                        // callers holding it keep an identical object.
                        if (this.id.equals(oldValue)) {
                            this.id = oldValue;
                        }
                        // After that swap, a different instance means the content really changed;
                        // an event also fires when only enablement changed.
                        if (this.id != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_IMAGE) {
                if (this.image != null || force)
                {
                    Value<Function> oldValue = this.image;
                    String val = resource().binding(PROP_IMAGE).read();
                    this.image = new Value<Function>(this, PROP_IMAGE, service(PROP_IMAGE, ValueNormalizationService.class).normalize(PROP_IMAGE.encodeKeywords(val)));
                    this.image.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_IMAGE);
                    if (oldValue!=null) {
                        if (this.image.equals(oldValue)) {
                            this.image = oldValue;
                        }
                        if (this.image != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_IMAGE, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_INDENT) {
                if (this.indent != null || force)
                {
                    Value<Boolean> oldValue = this.indent;
                    String val = resource().binding(PROP_INDENT).read();
                    this.indent = new Value<Boolean>(this, PROP_INDENT, service(PROP_INDENT, ValueNormalizationService.class).normalize(PROP_INDENT.encodeKeywords(val)));
                    this.indent.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_INDENT);
                    if (oldValue!=null) {
                        if (this.indent.equals(oldValue)) {
                            this.indent = oldValue;
                        }
                        if (this.indent != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_INDENT, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_LABEL) {
                if (this.label != null || force)
                {
                    Value<Function> oldValue = this.label;
                    String val = resource().binding(PROP_LABEL).read();
                    this.label = new Value<Function>(this, PROP_LABEL, service(PROP_LABEL, ValueNormalizationService.class).normalize(PROP_LABEL.encodeKeywords(val)));
                    this.label.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LABEL);
                    if (oldValue!=null) {
                        if (this.label.equals(oldValue)) {
                            this.label = oldValue;
                        }
                        if (this.label != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_LABEL, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_LISTENERS) {
                // Listener list branch, with the same create-or-refresh rules as the other lists.
                if (this.listeners == null) {
                    if (force) {
                        this.listeners = new ModelElementList<ISapphirePartListenerDef>(this, PROP_LISTENERS);
                        ListBindingImpl binding = resource().binding(PROP_LISTENERS);
                        this.listeners.init(binding);
                        refreshPropertyEnablement(PROP_LISTENERS);
                    }
                }
                else {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LISTENERS);
                    boolean notified = this.listeners.refresh();
                    if (!notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_LISTENERS, enablementRefreshResult);
                    }
                }
            }
            else if (property==PROP_MARGIN_BOTTOM) {
                // Margin and scroll branches follow the same rebuild, compare and restore steps as
                // the id branch.
                if (this.marginBottom != null || force)
                {
                    Value<Integer> oldValue = this.marginBottom;
                    String val = resource().binding(PROP_MARGIN_BOTTOM).read();
                    this.marginBottom = new Value<Integer>(this, PROP_MARGIN_BOTTOM, service(PROP_MARGIN_BOTTOM, ValueNormalizationService.class).normalize(PROP_MARGIN_BOTTOM.encodeKeywords(val)));
                    this.marginBottom.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_MARGIN_BOTTOM);
                    if (oldValue!=null) {
                        if (this.marginBottom.equals(oldValue)) {
                            this.marginBottom = oldValue;
                        }
                        if (this.marginBottom != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_MARGIN_BOTTOM, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_MARGIN_HEIGHT) {
                if (this.marginHeight != null || force)
                {
                    Value<Integer> oldValue = this.marginHeight;
                    String val = resource().binding(PROP_MARGIN_HEIGHT).read();
                    this.marginHeight = new Value<Integer>(this, PROP_MARGIN_HEIGHT, service(PROP_MARGIN_HEIGHT, ValueNormalizationService.class).normalize(PROP_MARGIN_HEIGHT.encodeKeywords(val)));
                    this.marginHeight.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_MARGIN_HEIGHT);
                    if (oldValue!=null) {
                        if (this.marginHeight.equals(oldValue)) {
                            this.marginHeight = oldValue;
                        }
                        if (this.marginHeight != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_MARGIN_HEIGHT, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_MARGIN_LEFT) {
                if (this.marginLeft != null || force)
                {
                    Value<Integer> oldValue = this.marginLeft;
                    String val = resource().binding(PROP_MARGIN_LEFT).read();
                    this.marginLeft = new Value<Integer>(this, PROP_MARGIN_LEFT, service(PROP_MARGIN_LEFT, ValueNormalizationService.class).normalize(PROP_MARGIN_LEFT.encodeKeywords(val)));
                    this.marginLeft.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_MARGIN_LEFT);
                    if (oldValue!=null) {
                        if (this.marginLeft.equals(oldValue)) {
                            this.marginLeft = oldValue;
                        }
                        if (this.marginLeft != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_MARGIN_LEFT, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_MARGIN_RIGHT) {
                if (this.marginRight != null || force)
                {
                    Value<Integer> oldValue = this.marginRight;
                    String val = resource().binding(PROP_MARGIN_RIGHT).read();
                    this.marginRight = new Value<Integer>(this, PROP_MARGIN_RIGHT, service(PROP_MARGIN_RIGHT, ValueNormalizationService.class).normalize(PROP_MARGIN_RIGHT.encodeKeywords(val)));
                    this.marginRight.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_MARGIN_RIGHT);
                    if (oldValue!=null) {
                        if (this.marginRight.equals(oldValue)) {
                            this.marginRight = oldValue;
                        }
                        if (this.marginRight != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_MARGIN_RIGHT, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_MARGIN_TOP) {
                if (this.marginTop != null || force)
                {
                    Value<Integer> oldValue = this.marginTop;
                    String val = resource().binding(PROP_MARGIN_TOP).read();
                    this.marginTop = new Value<Integer>(this, PROP_MARGIN_TOP, service(PROP_MARGIN_TOP, ValueNormalizationService.class).normalize(PROP_MARGIN_TOP.encodeKeywords(val)));
                    this.marginTop.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_MARGIN_TOP);
                    if (oldValue!=null) {
                        if (this.marginTop.equals(oldValue)) {
                            this.marginTop = oldValue;
                        }
                        if (this.marginTop != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_MARGIN_TOP, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_MARGIN_WIDTH) {
                if (this.marginWidth != null || force)
                {
                    Value<Integer> oldValue = this.marginWidth;
                    String val = resource().binding(PROP_MARGIN_WIDTH).read();
                    this.marginWidth = new Value<Integer>(this, PROP_MARGIN_WIDTH, service(PROP_MARGIN_WIDTH, ValueNormalizationService.class).normalize(PROP_MARGIN_WIDTH.encodeKeywords(val)));
                    this.marginWidth.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_MARGIN_WIDTH);
                    if (oldValue!=null) {
                        if (this.marginWidth.equals(oldValue)) {
                            this.marginWidth = oldValue;
                        }
                        if (this.marginWidth != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_MARGIN_WIDTH, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_SCROLL_HORIZONTALLY) {
                if (this.scrollHorizontally != null || force)
                {
                    Value<Boolean> oldValue = this.scrollHorizontally;
                    String val = resource().binding(PROP_SCROLL_HORIZONTALLY).read();
                    this.scrollHorizontally = new Value<Boolean>(this, PROP_SCROLL_HORIZONTALLY, service(PROP_SCROLL_HORIZONTALLY, ValueNormalizationService.class).normalize(PROP_SCROLL_HORIZONTALLY.encodeKeywords(val)));
                    this.scrollHorizontally.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCROLL_HORIZONTALLY);
                    if (oldValue!=null) {
                        if (this.scrollHorizontally.equals(oldValue)) {
                            this.scrollHorizontally = oldValue;
                        }
                        if (this.scrollHorizontally != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_SCROLL_HORIZONTALLY, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property==PROP_SCROLL_VERTICALLY) {
                if (this.scrollVertically != null || force)
                {
                    Value<Boolean> oldValue = this.scrollVertically;
                    String val = resource().binding(PROP_SCROLL_VERTICALLY).read();
                    this.scrollVertically = new Value<Boolean>(this, PROP_SCROLL_VERTICALLY, service(PROP_SCROLL_VERTICALLY, ValueNormalizationService.class).normalize(PROP_SCROLL_VERTICALLY.encodeKeywords(val)));
                    this.scrollVertically.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SCROLL_VERTICALLY);
                    if (oldValue!=null) {
                        if (this.scrollVertically.equals(oldValue)) {
                            this.scrollVertically = oldValue;
                        }
                        if (this.scrollVertically != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_SCROLL_VERTICALLY, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }

    /**
     * Generic read: after refining, each known property goes to its getter, so this path also
     * creates fields lazily and takes the root lock.
     */
    @Override
    public Object read(ModelProperty property) {
        // Refining first lets the identity comparisons below match the constants this class uses.
        property = property.refine(this);
        
        if (property == PROP_ACTIONS) {
            return getActions();
        }
        if (property == PROP_ACTION_HANDLERS) {
            return getActionHandlers();
        }
        if (property == PROP_ACTION_HANDLER_FACTORIES) {
            return getActionHandlerFactories();
        }
        if (property == PROP_ACTION_HANDLER_FILTERS) {
            return getActionHandlerFilters();
        }
        if (property == PROP_CONTENT) {
            return getContent();
        }
        if (property == PROP_DOCUMENTATION) {
            return getDocumentation();
        }
        if (property == PROP_HINTS) {
            return getHints();
        }
        if (property == PROP_ID) {
            return getId();
        }
        if (property == PROP_IMAGE) {
            return getImage();
        }
        if (property == PROP_INDENT) {
            return getIndent();
        }
        if (property == PROP_LABEL) {
            return getLabel();
        }
        if (property == PROP_LISTENERS) {
            return getListeners();
        }
        if (property == PROP_MARGIN_BOTTOM) {
            return getMarginBottom();
        }
        if (property == PROP_MARGIN_HEIGHT) {
            return getMarginHeight();
        }
        if (property == PROP_MARGIN_LEFT) {
            return getMarginLeft();
        }
        if (property == PROP_MARGIN_RIGHT) {
            return getMarginRight();
        }
        if (property == PROP_MARGIN_TOP) {
            return getMarginTop();
        }
        if (property == PROP_MARGIN_WIDTH) {
            return getMarginWidth();
        }
        if (property == PROP_SCROLL_HORIZONTALLY) {
            return getScrollHorizontally();
        }
        if (property == PROP_SCROLL_VERTICALLY) {
            return getScrollVertically();
        }
        // Properties not handled by this tab fall through to the base element.
        return super.read(property);
    }
    
    /**
     * Generic write for value properties: each property is routed to its setter, and the runtime
     * type of value chooses between the text and typed overloads.
     */
    @Override
    public void write(ValueProperty property, Object value) {
        // The refined property is cast back to ValueProperty so the comparisons below match the
        // value-property constants.
        property = (ValueProperty) property.refine(this);
        
        // Id has only a text setter, so the value goes straight to setId as a String.
        if (property == PROP_ID) {
            setId((String) value);
            return;
        }
        if (property == PROP_IMAGE) {
            // Any non-String, including null, takes the typed path; a null therefore reaches
            // setImage(Function) and clears the image through the text setter.
            if (!(value instanceof String)) {
                setImage((Function)value);
                return;
            }
            else {
                setImage((String)value);
                return;
            }
        }
        if (property == PROP_INDENT) {
            // Same rule for indent: a Boolean or null uses the typed setter, a String the text
            // setter.
            if (!(value instanceof String)) {
                setIndent((Boolean)value);
                return;
            }
            else {
                setIndent((String)value);
                return;
            }
        }
        if (property == PROP_LABEL) {
            if (!(value instanceof String)) {
                setLabel((Function)value);
                return;
            }
            else {
                setLabel((String)value);
                return;
            }
        }
        if (property == PROP_MARGIN_BOTTOM) {
            // Margin values follow the same rule; an Integer such as 5 is encoded by the
            // serialization service before the text setter compares it.
            if (!(value instanceof String)) {
                setMarginBottom((Integer)value);
                return;
            }
            else {
                setMarginBottom((String)value);
                return;
            }
        }
        if (property == PROP_MARGIN_HEIGHT) {
            if (!(value instanceof String)) {
                setMarginHeight((Integer)value);
                return;
            }
            else {
                setMarginHeight((String)value);
                return;
            }
        }
        if (property == PROP_MARGIN_LEFT) {
            if (!(value instanceof String)) {
                setMarginLeft((Integer)value);
                return;
            }
            else {
                setMarginLeft((String)value);
                return;
            }
        }
        if (property == PROP_MARGIN_RIGHT) {
            if (!(value instanceof String)) {
                setMarginRight((Integer)value);
                return;
            }
            else {
                setMarginRight((String)value);
                return;
            }
        }
        if (property == PROP_MARGIN_TOP) {
            if (!(value instanceof String)) {
                setMarginTop((Integer)value);
                return;
            }
            else {
                setMarginTop((String)value);
                return;
            }
        }
        if (property == PROP_MARGIN_WIDTH) {
            if (!(value instanceof String)) {
                setMarginWidth((Integer)value);
                return;
            }
            else {
                setMarginWidth((String)value);
                return;
            }
        }
        if (property == PROP_SCROLL_HORIZONTALLY) {
            // The scroll flags use the same String versus typed split as indent.
            if (!(value instanceof String)) {
                setScrollHorizontally((Boolean)value);
                return;
            }
            else {
                setScrollHorizontally((String)value);
                return;
            }
        }
        if (property == PROP_SCROLL_VERTICALLY) {
            if (!(value instanceof String)) {
                setScrollVertically((Boolean)value);
                return;
            }
            else {
                setScrollVertically((String)value);
                return;
            }
        }
        
        // Value properties this tab does not declare are written by the base element.
        super.write(property, value);
    }

}
