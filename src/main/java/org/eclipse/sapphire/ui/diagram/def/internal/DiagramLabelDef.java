/*
 * Keeps a diagram label's height, text and width as cached Value objects that are read from and
 * written to a resource binding. Getters build a cached value on first access through refresh.
 * Setters normalize their input and write it through the binding only when it differs from the
 * stored text, then refresh. refreshProperty rebuilds a cached value from the binding and tells
 * listeners when it changed. read and write send generic property access to these accessors, and
 * all work locks on root().
 */
package org.eclipse.sapphire.ui.diagram.def.internal;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.diagram.def.IDiagramLabelDef;

public final class DiagramLabelDef

    extends ModelElement
    implements IDiagramLabelDef
    
{
	/**
	 * Each field stays null until its first read or write, and refreshProperty only rebuilds a
	 * field that is already set or when notify is true.
	 */
	private Value<Integer> height;
	private Value<Function> text;
	private Value<Integer> width;

	public DiagramLabelDef(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	/**
	 * Builds a root element with no parent or parent property.
	 */
	public DiagramLabelDef(Resource resource) {
		super(TYPE, null, null, resource);
	}

	/**
	 * The first call finds the field null and refreshes with notify true to create it, and later
	 * calls return the cached instance until refreshProperty replaces it.
	 */
	public Value<Integer> getHeight() {
		synchronized (root()) {
			if (this.height == null) {
				refresh(PROP_HEIGHT, true);
			}
			return this.height;
		}
	}

	public void setHeight(String value) {
		synchronized (root()) {
			// An empty string is turned into null, so setHeight("") clears the value just as null
			// does.
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_HEIGHT.decodeKeywords(value);
			value = service(PROP_HEIGHT, ValueNormalizationService.class).normalize(value);
			// The refresh makes sure this.height exists before its stored text is compared, and a
			// write happens only when the text differs, so setting the same value again neither
			// writes nor notifies.
			refresh(PROP_HEIGHT, true);
			if (!equal(this.height.getText(false), value)) {
				resource().binding(PROP_HEIGHT).write(value);
				// The field is already set here, so this refresh rebuilds it from what the binding
				// now holds and notifies listeners if it changed.
				refresh(PROP_HEIGHT, false);
			}
		}
	}

	public void setHeight(Integer value) {
	    // A non-null Integer is encoded to text by the serialization service, while null passes
	    // through to clear the stored value.
	    setHeight(value != null ? service(PROP_HEIGHT, ValueSerializationService.class).encode(value) : null);
	}

	public Value<Function> getText() {
		synchronized (root()) {
			if (this.text == null) {
				refresh(PROP_TEXT, true);
			}
			return this.text;
		}
	}

	public void setText(String value) {
		synchronized (root()) {
			// Same steps as setHeight(String): an empty string becomes null, then decode,
			// normalize, compare and write only on a difference.
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_TEXT.decodeKeywords(value);
			value = service(PROP_TEXT, ValueNormalizationService.class).normalize(value);
			refresh(PROP_TEXT, true);
			if (!equal(this.text.getText(false), value)) {
				resource().binding(PROP_TEXT).write(value);
				refresh(PROP_TEXT, false);
			}
		}
	}

	public void setText(Function value) {
	    // Encodes the Function to text before the String setter stores it.
	    setText(value != null ? service(PROP_TEXT, ValueSerializationService.class).encode(value) : null);
	}

	public Value<Integer> getWidth() {
		synchronized (root()) {
			if (this.width == null) {
				refresh(PROP_WIDTH, true);
			}
			return this.width;
		}
	}

	public void setWidth(String value) {
		synchronized (root()) {
			// Same steps as setHeight(String), applied to the width binding.
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_WIDTH.decodeKeywords(value);
			value = service(PROP_WIDTH, ValueNormalizationService.class).normalize(value);
			refresh(PROP_WIDTH, true);
			if (!equal(this.width.getText(false), value)) {
				resource().binding(PROP_WIDTH).write(value);
				refresh(PROP_WIDTH, false);
			}
		}
	}

	public void setWidth(Integer value) {
	    setWidth(value != null ? service(PROP_WIDTH, ValueSerializationService.class).encode(value) : null);
	}
    
    @Override
    protected void refreshProperty(ModelProperty property, boolean notify) {
        synchronized (root()) {
            // The property is refined first so the identity checks against the constants below
            // match.
            property = property.refine(this);
            
            if(property == PROP_HEIGHT) {
                // If the field was never created and notify is false, nobody has read it yet, so
                // nothing is rebuilt.
                if(this.height != null || notify) {
                    final Value<Integer> oldValue = this.height;
                    final String val = resource().binding(PROP_HEIGHT).read();
                    // The raw binding text goes through encodeKeywords and then normalize, the
                    // reverse of the decodeKeywords step in the setter.
                    this.height = new Value<Integer>(this, PROP_HEIGHT, service(PROP_HEIGHT, ValueNormalizationService.class).normalize(PROP_HEIGHT.encodeKeywords(val)));
                    this.height.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_HEIGHT);
                    
                    // When oldValue is null the value is being created for the first time, and no
                    // notification is sent.
                    if(oldValue != null) {
                        // An equal rebuilt value is replaced by the old instance, so the identity
                        // check below sees only real changes. For example, stored "10" read back
                        // as "10" keeps the old object and notifies only if enablement changed.
                        if(this.height.equals(oldValue)) {
                            this.height = oldValue;
                        }
                        if(this.height != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_HEIGHT, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(property == PROP_TEXT) {
                // Same rebuild, reuse and notify steps as the height branch, for the text
                // property.
                if(this.text != null || notify) {
                    final Value<Function> oldValue = this.text;
                    final String val = resource().binding(PROP_TEXT).read();
                    this.text = new Value<Function>(this, PROP_TEXT, service(PROP_TEXT, ValueNormalizationService.class).normalize(PROP_TEXT.encodeKeywords(val)));
                    this.text.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TEXT);
                    
                    if(oldValue != null) {
                        if(this.text.equals(oldValue)) {
                            this.text = oldValue;
                        }
                        if(this.text != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_TEXT, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(property == PROP_WIDTH) {
                // Same rebuild, reuse and notify steps as the height branch, for the width
                // property.
                if(this.width != null || notify) {
                    final Value<Integer> oldValue = this.width;
                    final String val = resource().binding(PROP_WIDTH).read();
                    this.width = new Value<Integer>(this, PROP_WIDTH, service(PROP_WIDTH, ValueNormalizationService.class).normalize(PROP_WIDTH.encodeKeywords(val)));
                    this.width.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_WIDTH);
                    
                    if(oldValue != null) {
                        if(this.width.equals(oldValue)) {
                            this.width = oldValue;
                        }
                        if(this.width != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_WIDTH, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }
    
    @Override    
    public Object read(final ModelProperty property) {
        // Returns the cached Value objects for the three label properties and hands any other
        // property to ModelElement.
        final ModelProperty refinedProperty = property.refine(this);
        
        if(refinedProperty == PROP_HEIGHT) {
            return getHeight();
        }
        else if(refinedProperty == PROP_TEXT) {
            return getText();
        }
        else if(refinedProperty == PROP_WIDTH) {
            return getWidth();
        }
        else {
            return super.read(refinedProperty);
        }
    }
    
    @Override
    public void write(final ValueProperty property, final Object value) {
        // A non-String value is cast to the typed overload, so null goes to setHeight((Integer)
        // null) and clears the value, while a value of any other type throws ClassCastException.
        final ValueProperty refinedProperty = (ValueProperty) property.refine(this);
        
        if (refinedProperty == PROP_HEIGHT) {
            if(!(value instanceof String))  {
                setHeight((Integer)value);
            } else {
                setHeight((String)value);
            }
        }
        else if (refinedProperty == PROP_TEXT) {
            if (!(value instanceof String)) {
                setText((Function)value);
            } else {
                setText((String)value);
            }
        }
        else if (refinedProperty == PROP_WIDTH) {
            if (!(value instanceof String)) {
                setWidth((Integer)value);
            } else {
                setWidth((String)value);
            }
        }
        else {
            super.write(refinedProperty, value);
        }
    }
    
}
