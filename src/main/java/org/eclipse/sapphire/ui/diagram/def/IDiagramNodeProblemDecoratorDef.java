package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The decorator that shows the problems of a diagram node: whether it shows, its size and where
 * it is placed.
 */

public interface IDiagramNodeProblemDecoratorDef extends IDiagramDecoratorDef
{
    ModelElementType TYPE = new ModelElementType( IDiagramNodeProblemDecoratorDef.class );
    
    // *** ShowDecorator ***
    
    ValueProperty PROP_SHOW_DECORATOR = new ValueProperty( TYPE, "ShowDecorator", Boolean.class );
    
    Value<Boolean> isShowDecorator();
    
    void setShowDecorator( String value );
    
    void setShowDecorator( Boolean value );
    
    // *** Size ***
    
    ValueProperty PROP_SIZE = new ValueProperty( TYPE, "Size", ProblemDecoratorSize.class );
    
    Value<ProblemDecoratorSize> getSize();
    
    void setSize( String value );
    
    void setSize( ProblemDecoratorSize value );
}
