package org.eclipse.sapphire.ui.diagram.def;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.ui.def.HorizontalAlignment;
import org.eclipse.sapphire.ui.def.VerticalAlignment;

/**
 * The decorator that shows the problems of a diagram node: whether it shows, its size and where
 * it is placed.
 */

public interface IDiagramNodeProblemDecoratorDef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IDiagramNodeProblemDecoratorDef.class );
    
    // *** DecoratorPlacement ***
    
    ValueProperty PROP_DECORATOR_PLACEMENT = new ValueProperty( TYPE, "DecoratorPlacement", DecoratorPlacement.class );
    
    Value<DecoratorPlacement> getDecoratorPlacement();
    
    void setDecoratorPlacement( String value );
    
    void setDecoratorPlacement( DecoratorPlacement value );
    
    // *** HorizontalAlignment ***
    
    ValueProperty PROP_HORIZONTAL_ALIGNMENT = new ValueProperty( TYPE, "HorizontalAlignment", HorizontalAlignment.class );
    
    Value<HorizontalAlignment> getHorizontalAlignment();
    
    void setHorizontalAlignment( String value );
    
    void setHorizontalAlignment( HorizontalAlignment value );
    
    // *** HorizontalMargin ***
    
    ValueProperty PROP_HORIZONTAL_MARGIN = new ValueProperty( TYPE, "HorizontalMargin", Integer.class );
    
    Value<Integer> getHorizontalMargin();
    
    void setHorizontalMargin( String value );
    
    void setHorizontalMargin( Integer value );
    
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
    
    // *** VerticalAlignment ***
    
    ValueProperty PROP_VERTICAL_ALIGNMENT = new ValueProperty( TYPE, "VerticalAlignment", VerticalAlignment.class );
    
    Value<VerticalAlignment> getVerticalAlignment();
    
    void setVerticalAlignment( String value );
    
    void setVerticalAlignment( VerticalAlignment value );
    
    // *** VerticalMargin ***
    
    ValueProperty PROP_VERTICAL_MARGIN = new ValueProperty( TYPE, "VerticalMargin", Integer.class );
    
    Value<Integer> getVerticalMargin();
    
    void setVerticalMargin( String value );
    
    void setVerticalMargin( Integer value );
}
