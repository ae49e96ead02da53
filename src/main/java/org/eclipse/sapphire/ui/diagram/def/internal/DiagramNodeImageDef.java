/*
 * Backs a diagram node's image definition: four single values (height, id, placement, width) and a
 * list of image choices, each read through the element's resource bindings. Getters build their
 * cached value lazily with a forced refresh, all under a lock on the root element. Text setters
 * blank-to-null, decode keywords and normalize the input, then write to the binding only when the
 * text differs, followed by a non-forced refresh. refreshProperty rebuilds a cached value from the
 * binding, keeps the old instance when equal and notifies listeners only on a real value or
 * enablement change. read and write route generic property access to the typed getters and
 * setters.
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.diagram.def.IDiagramImageChoice;
import org.eclipse.sapphire.ui.diagram.def.IDiagramNodeImageDef;
import org.eclipse.sapphire.ui.diagram.def.ImagePlacement;

public final class DiagramNodeImageDef extends ModelElement implements IDiagramNodeImageDef
{
    /**
     * Cached values stay null until the first getter call or a forced refresh; refreshProperty
     * replaces them, or keeps the old instance when nothing changed.
     */
    private Value<Integer> height;
    private Value<Function> id;
    private Value<ImagePlacement> placement;
    /**
     * Created once on a forced refresh and afterwards refreshed in place rather than replaced.
     */
    private ModelElementList<IDiagramImageChoice> possibleImages;
    private Value<Integer> width;
    
    /**
     * Used for an element nested inside a parent particle under the given parent property.
     */
    public DiagramNodeImageDef(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource)
    {
        super(TYPE, parent, parentProperty, resource);
    }
    
    /**
     * Used for an element with no parent, so it has no parent property either.
     */
    public DiagramNodeImageDef(final Resource resource)
    {
        super(TYPE, null, null, resource);
    }
    
    public Value<Integer> getHeight()
    {
        // Locking on the root serializes this lazy fill with setters and refreshes anywhere in the
        // same element tree.
        synchronized (root())
        {
            if (this.height == null)
            {
                // The refresh must be forced: refreshProperty skips a property whose field is
                // still null unless forced, and the getter returns the field that this refresh
                // fills.
                refresh(PROP_HEIGHT, true);
            }
            
            return this.height;
        }
    }

    public void setHeight(String value)
    {
        synchronized (root())
        {
            // An empty string is treated like null, so clearing the text removes the value instead
            // of writing "" to the binding.
            if (value != null && value.equals(""))
            {
                value = null;
            }

            // Keywords are decoded before writing; refreshProperty applies encodeKeywords to the
            // text it reads back, so the two steps mirror each other.
            value = PROP_HEIGHT.decodeKeywords(value);
            value = service(PROP_HEIGHT, ValueNormalizationService.class).normalize(value);
            
            // A forced refresh makes this.height non-null and current before the comparison; on a
            // first call the field could still be null and getText would fail.
            refresh(PROP_HEIGHT, true);
            
            // Compares the raw text (getText(false)) with the normalized input, so setting "10"
            // while the binding already holds "10" writes nothing and fires no event.
            if (! equal(this.height.getText(false), value))
            {            
                resource().binding(PROP_HEIGHT).write(value);            
                // The non-forced refresh rebuilds the Value from what was just written and
                // notifies listeners if it differs from the previous one.
                refresh(PROP_HEIGHT, false);
            }
        }
    }

    public void setHeight(final Integer value)
    {
        // A non-null Integer is encoded to text by the property's serialization service; null
        // passes through and clears the value.
        setHeight(value != null ? service(PROP_HEIGHT, ValueSerializationService.class).encode(value) : null);
    }
    
    public Value<Function> getId()
    {
        synchronized (root())
        {
            if (this.id == null)
            {
                // Forced for the same reason as in getHeight: the field may still be null.
                refresh(PROP_ID, true);
            }
            
            return this.id;
        }
    }

    /**
     * Follows the same blank, decode, normalize, compare and write steps as setHeight(String).
     */
    public void setId(String value)
    {
        synchronized (root())
        {
            if (value != null && value.equals(""))
            {
                value = null;
            }

            value = PROP_ID.decodeKeywords(value);
            value = service(PROP_ID, ValueNormalizationService.class).normalize(value);
            
            refresh(PROP_ID, true);
            
            if (! equal(this.id.getText(false), value))
            {            
                resource().binding(PROP_ID).write(value);            
                refresh(PROP_ID, false);
            }
        }
    }

    public void setId(final Function value)
    {
        // A Function is encoded to text first; null clears the value.
        setId(value != null ? service(PROP_ID, ValueSerializationService.class).encode(value) : null);
    }
    
    public Value<ImagePlacement> getPlacement()
    {
        synchronized (root())
        {
            if (this.placement == null)
            {
                // Forced so that a null field is filled before it is returned.
                refresh(PROP_PLACEMENT, true);
            }
            
            return this.placement;
        }
    }

    /**
     * Follows the same blank, decode, normalize, compare and write steps as setHeight(String).
     */
    public void setPlacement(String value)
    {
        synchronized (root())
        {
            if (value != null && value.equals(""))
            {
                value = null;
            }

            value = PROP_PLACEMENT.decodeKeywords(value);
            value = service(PROP_PLACEMENT, ValueNormalizationService.class).normalize(value);
            
            refresh(PROP_PLACEMENT, true);
            
            if (! equal(this.placement.getText(false), value))
            {            
                resource().binding(PROP_PLACEMENT).write(value);            
                refresh(PROP_PLACEMENT, false);
            }
        }
    }

    public void setPlacement(final ImagePlacement value)
    {
        // An ImagePlacement is encoded to text first; null clears the value.
        setPlacement(value != null ? service(PROP_PLACEMENT, ValueSerializationService.class).encode(value) : null);
    }
    
    public ModelElementList<IDiagramImageChoice> getPossibleImages()
    {
        synchronized (root())
        {
            if (this.possibleImages == null)
            {
                // A forced refresh creates the list and binds it the first time it is asked for.
                refresh(PROP_POSSIBLE_IMAGES, true);
            }
            
            return this.possibleImages;
        }
    }

    public Value<Integer> getWidth()
    {
        synchronized (root())
        {
            if (this.width == null)
            {
                // Forced so that a null field is filled before it is returned.
                refresh(PROP_WIDTH, true);
            }
            
            return this.width;
        }
    }

    /**
     * Follows the same blank, decode, normalize, compare and write steps as setHeight(String).
     */
    public void setWidth(String value)
    {
        synchronized (root())
        {
            if (value != null && value.equals(""))
            {
                value = null;
            }

            value = PROP_WIDTH.decodeKeywords(value);
            value = service(PROP_WIDTH, ValueNormalizationService.class).normalize(value);
            
            refresh(PROP_WIDTH, true);
            
            if (! equal(this.width.getText(false), value))
            {            
                resource().binding(PROP_WIDTH).write(value);            
                refresh(PROP_WIDTH, false);
            }
        }
    }

    public void setWidth(final Integer value)
    {
        // A non-null Integer is encoded to text first; null clears the value.
        setWidth(value != null ? service(PROP_WIDTH, ValueSerializationService.class).encode(value) : null);
    }
    
    /**
     * Rebuilds the cached state of one property from its binding. With force false, properties
     * never read are left unbuilt; with force true they are created.
     */
    protected void refreshProperty(ModelProperty property, final boolean force)
    {
        synchronized (root())
        {
            // Refining first makes the identity comparisons below match the property instance this
            // element actually uses.
            property = property.refine(this);
            
            if (property == PROP_HEIGHT)
            {
                // Without force, a height that was never read stays null, so untouched properties
                // cost no binding reads.
                if (this.height != null || force)
                {
                    final Value<Integer> oldValue = this.height;
                    
                    String val = resource().binding(PROP_HEIGHT).read();
                    // The binding text goes through encodeKeywords and then normalization, which
                    // reverses the decode step done in setHeight.
                    this.height = new Value<Integer>(   this, 
                                                        PROP_HEIGHT, 
                                                        service( PROP_HEIGHT, ValueNormalizationService.class ).normalize( PROP_HEIGHT.encodeKeywords( val ) ) );
                    this.height.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_HEIGHT);
                    
                    if (oldValue != null)
                    {
                        // An equal new Value is thrown away in favour of the old instance, so
                        // anyone holding the old reference still sees the current value.
                        if (this.height.equals(oldValue))
                        {
                            this.height = oldValue;
                        }
                        
                        // Notifies only when the instance was replaced or enablement changed; on
                        // the first load oldValue is null and no event fires.
                        if (this.height != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_HEIGHT, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_ID)
            {
                // Same rebuild, keep-if-equal and notify steps as for height.
                if (this.id != null || force)
                {
                    final Value<Function> oldValue = this.id;
                    
                    String val = resource().binding(PROP_ID).read();
                    this.id = new Value<Function>(   this, 
                                                        PROP_ID, 
                                                        service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                    
                    if (oldValue != null)
                    {
                        if (this.id.equals(oldValue))
                        {
                            this.id = oldValue;
                        }
                        
                        if (this.id != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_PLACEMENT)
            {
                // Same rebuild, keep-if-equal and notify steps as for height.
                if (this.placement != null || force)
                {
                    final Value<ImagePlacement> oldValue = this.placement;
                    
                    String val = resource().binding(PROP_PLACEMENT).read();
                    this.placement = new Value<ImagePlacement>(   this, 
                                                        PROP_PLACEMENT, 
                                                        service( PROP_PLACEMENT, ValueNormalizationService.class ).normalize( PROP_PLACEMENT.encodeKeywords( val ) ) );
                    this.placement.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_PLACEMENT);
                    
                    if (oldValue != null)
                    {
                        if (this.placement.equals(oldValue))
                        {
                            this.placement = oldValue;
                        }
                        
                        if (this.placement != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_PLACEMENT, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_POSSIBLE_IMAGES)
            {
                // The list is only built when forced; a plain refresh of an unread list does
                // nothing.
                if (this.possibleImages == null)
                {
                    if (force)
                    {
                        this.possibleImages = new ModelElementList<IDiagramImageChoice>(this, PROP_POSSIBLE_IMAGES);
                        
                        final ListBindingImpl binding = resource().binding(PROP_POSSIBLE_IMAGES);                           
                        // The list is bound to the resource's list binding before enablement is
                        // computed; no event fires on creation.
                        this.possibleImages.init(binding);
                        
                        refreshPropertyEnablement(PROP_POSSIBLE_IMAGES);
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_POSSIBLE_IMAGES);
                    // refresh reports whether the list already notified, so a separate enablement
                    // event is sent only when it did not, which avoids double notification.
                    final boolean notified = this.possibleImages.refresh();
                    
                    if (! notified && enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(PROP_POSSIBLE_IMAGES, enablementRefreshResult);
                    }
                }
            }
            else if (property == PROP_WIDTH)
            {
                // Same rebuild, keep-if-equal and notify steps as for height.
                if (this.width != null || force)
                {
                    final Value<Integer> oldValue = this.width;
                    
                    String val = resource().binding(PROP_WIDTH).read();
                    this.width = new Value<Integer>(   this, 
                                                        PROP_WIDTH, 
                                                        service( PROP_WIDTH, ValueNormalizationService.class ).normalize( PROP_WIDTH.encodeKeywords( val ) ) );
                    this.width.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_WIDTH);
                    
                    if (oldValue != null)
                    {
                        if (this.width.equals(oldValue))
                        {
                            this.width = oldValue;
                        }
                        
                        if (this.width != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_WIDTH, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read(ModelProperty property)
    {
        // Refined so the identity checks below match; properties not handled here fall through to
        // the superclass.
        property = property.refine(this);
        
        if(property == PROP_HEIGHT)
        {
            return getHeight();
        }
        if(property == PROP_ID)
        {
            return getId();
        }
        if(property == PROP_PLACEMENT)
        {
            return getPlacement();
        }
        if(property == PROP_POSSIBLE_IMAGES)
        {
            return getPossibleImages();
        }
        if(property == PROP_WIDTH)
        {
            return getWidth();
        }
        
        return super.read(property);
    }
    
    @Override
    public void write(ValueProperty property, Object value)
    {
        // A String value goes to the text setter; any other value, including null, goes to the
        // typed setter and must be of the property's type for the cast to succeed.
        property = (ValueProperty) property.refine(this);
        
        if(property == PROP_HEIGHT)
        {
            if(value instanceof String == false)
            {
                setHeight((Integer) value);
            }
            else
            {
                setHeight((String) value);
            }
            return;
        }
        if(property == PROP_ID)
        {
            if(value instanceof String == false)
            {
                setId((Function) value);
            }
            else
            {
                setId((String) value);
            }
            return;
        }
        if(property == PROP_PLACEMENT)
        {
            if(value instanceof String == false)
            {
                setPlacement((ImagePlacement) value);
            }
            else
            {
                setPlacement((String) value);
            }
            return;
        }
        if(property == PROP_WIDTH)
        {
            if(value instanceof String == false)
            {
                setWidth((Integer) value);
            }
            else
            {
                setWidth((String) value);
            }
            return;
        }
        
        // Properties not matched here, including the possible-images list, are passed to the
        // superclass.
        super.write(property, value);
    }
}
