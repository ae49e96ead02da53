/*
 * Describes a documentation entry as a model element type: a text content, a title and a list of
 * topic entries, on top of the id it inherits. The root UI definition holds a list of these in its
 * DocumentationDefs property.
 */
package org.eclipse.sapphire.ui.def;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * A piece of documentation: its title, its content and its topics.
 */

public interface ISapphireDocumentationDef extends ISapphireDocumentation
{
    ModelElementType TYPE = new ModelElementType( ISapphireDocumentationDef.class );
    
    // *** Content ***
    
    ValueProperty PROP_CONTENT = new ValueProperty( TYPE, "Content", String.class );
    
    Value<String> getContent();
    
    void setContent( String value );
    
    // *** Title ***
    
    ValueProperty PROP_TITLE = new ValueProperty( TYPE, "Title", String.class );
    
    Value<String> getTitle();
    
    void setTitle( String value );
    
    // *** Topics ***
    
    ListProperty PROP_TOPICS = new ListProperty( TYPE, "Topics", ISapphireDocumentationTopicDef.class );
    
    /**
     * Topics is a list property, so it has no setter; entries are added and removed through the
     * returned list.
     */
    ModelElementList<ISapphireDocumentationTopicDef> getTopics();
}
