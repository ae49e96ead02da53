package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A topic of a piece of documentation: a label and where it links to.
 */

public interface ISapphireDocumentationTopicDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( ISapphireDocumentationTopicDef.class );
    
    // *** Href ***
    
    ValueProperty PROP_HREF = new ValueProperty( TYPE, "Href", String.class );
    
    Value<String> getHref();
    
    void setHref( String value );
    
    // *** Label ***
    
    ValueProperty PROP_LABEL = new ValueProperty( TYPE, "Label", String.class );
    
    Value<String> getLabel();
    
    void setLabel( String value );
}
