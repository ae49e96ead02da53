package org.eclipse.sapphire.modeling;

/**
 * A part of a model: an element, or anything else that sits in the tree of elements.
 */

public interface IModelParticle
{
    IModelParticle parent();
    
    IModelParticle root();
    
    Resource resource();
}
