package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a part of the UI, of either generation: what every part has, its id,
 * documentation, hints and listeners.
 */

public interface PartDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( PartDef.class );
    
    // *** Id ***
    
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id", String.class );
    
    Value<String> getId();
    
    void setId( String value );
    
    // *** Documentation ***
    
    ElementProperty PROP_DOCUMENTATION = new ElementProperty( TYPE, "Documentation", ISapphireDocumentation.class );
    
    ModelElementHandle<ISapphireDocumentation> getDocumentation();
    
    // *** Hints ***
    
    ListProperty PROP_HINTS = new ListProperty( TYPE, "Hints", ISapphireHint.class );
    
    ModelElementList<ISapphireHint> getHints();
    
    /**
     * The value of the hint of that name, or null.
     */
    
    String getHint( String name );
    
    String getHint( String name, String defaultValue );
    
    boolean getHint( String name, boolean defaultValue );
    
    int getHint( String name, int defaultValue );
    
    // *** Listeners ***
    
    ListProperty PROP_LISTENERS = new ListProperty( TYPE, "Listeners", ISapphirePartListenerDef.class );
    
    ModelElementList<ISapphirePartListenerDef> getListeners();
}
