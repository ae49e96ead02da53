/*
 * Declares a split form definition as property constants bound to TYPE. Blocks lists
 * SplitFormBlockDef children, and Orientation, an enum value of HORIZONTAL or VERTICAL, gives the
 * direction in which the blocks follow one another.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The definition of a form split into blocks laid out in one orientation.
 */

public interface SplitFormDef extends FormPartDef
{
    ModelElementType TYPE = new ModelElementType( SplitFormDef.class );
    
    // *** Blocks ***
    
    ListProperty PROP_BLOCKS = new ListProperty( TYPE, "Blocks", SplitFormBlockDef.class );
    
    ModelElementList<SplitFormBlockDef> getBlocks();
    
    // *** Orientation ***
    
    ValueProperty PROP_ORIENTATION = new ValueProperty( TYPE, "Orientation", Orientation.class );
    
    Value<Orientation> getOrientation();
    
    void setOrientation( String value );
    
    /**
     * Orientation can be set from its text or from an enum constant.
     */
    void setOrientation( Orientation value );
}
