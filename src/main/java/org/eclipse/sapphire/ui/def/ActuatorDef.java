/*
 * Extends the form part definition with the settings of an actuator, each a property constant
 * beside its accessors. Getters return Value objects whose content is decoded from stored text.
 * The three Boolean flags, the alignment and the label each take text or a typed value, the two
 * ids take only text, and the Images list has only a getter.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.el.Function;

/**
 * The definition of an actuator: a part that runs an action when activated, shown as a link,
 * button or image.
 */

public interface ActuatorDef extends FormPartDef
{
    /**
     * Created before the property constants below, which are built with it.
     */
    ModelElementType TYPE = new ModelElementType( ActuatorDef.class );
    
    // *** ActionHandlerId ***
    
    ValueProperty PROP_ACTION_HANDLER_ID = new ValueProperty( TYPE, "ActionHandlerId", String.class );
    
    Value<String> getActionHandlerId();
    
    void setActionHandlerId( String value );
    
    // *** ActionId ***
    
    ValueProperty PROP_ACTION_ID = new ValueProperty( TYPE, "ActionId", String.class );
    
    Value<String> getActionId();
    
    void setActionId( String value );
    
    // *** HorizontalAlignment ***
    
    ValueProperty PROP_HORIZONTAL_ALIGNMENT = new ValueProperty( TYPE, "HorizontalAlignment", HorizontalAlignment.class );
    
    Value<HorizontalAlignment> getHorizontalAlignment();
    
    void setHorizontalAlignment( String value );
    
    void setHorizontalAlignment( HorizontalAlignment value );
    
    // *** Images ***
    
    ListProperty PROP_IMAGES = new ListProperty( TYPE, "Images", ImageReference.class );
    
    ModelElementList<ImageReference> getImages();
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", Function.class );
    
    /**
     * Any text decodes to a literal Function that returns that text, with this actuator definition
     * as its origin.
     */
    Value<Function> getLabel();
    
    void setLabel( String value );
    
    void setLabel( Function value );
    
    // *** ShowImage ***
    
    ValueProperty PROP_SHOW_IMAGE = new ValueProperty( TYPE, "ShowImage", Boolean.class );
    
    /**
     * Only "true" or "false", in any case, decode. "yes" leaves null content and an error status,
     * and no stored text leaves null content with an OK status.
     */
    Value<Boolean> getShowImage();
    
    void setShowImage( String value );
    
    void setShowImage( Boolean value );
    
    // *** ShowLabel ***
    
    ValueProperty PROP_SHOW_LABEL = new ValueProperty( TYPE, "ShowLabel", Boolean.class );
    
    Value<Boolean> getShowLabel();
    
    void setShowLabel( String value );
    
    void setShowLabel( Boolean value );
    
    // *** SpanBothColumns ***
    
    ValueProperty PROP_SPAN_BOTH_COLUMNS = new ValueProperty( TYPE, "SpanBothColumns", Boolean.class );
    
    Value<Boolean> getSpanBothColumns();
    
    void setSpanBothColumns( String value );
    
    void setSpanBothColumns( Boolean value );
}
