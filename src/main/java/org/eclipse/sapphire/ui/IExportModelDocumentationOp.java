package org.eclipse.sapphire.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * An operation that exports the documentation of a model element type as HTML, with its settings:
 * the document and body titles, whether to create a finished document, and whether to embed the
 * default style.
 */

public interface IExportModelDocumentationOp extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IExportModelDocumentationOp.class );
    
    // *** CreateFinishedDocument ***
    
    ValueProperty PROP_CREATE_FINISHED_DOCUMENT = new ValueProperty( TYPE, "CreateFinishedDocument", Boolean.class );
    
    Value<Boolean> getCreateFinishedDocument();
    
    void setCreateFinishedDocument( String text );
    
    void setCreateFinishedDocument( Boolean value );
    
    // *** DocumentBodyTitle ***
    
    ValueProperty PROP_DOCUMENT_BODY_TITLE = new ValueProperty( TYPE, "DocumentBodyTitle", String.class );
    
    Value<String> getDocumentBodyTitle();
    
    void setDocumentBodyTitle( String text );
    
    // *** DocumentTitle ***
    
    ValueProperty PROP_DOCUMENT_TITLE = new ValueProperty( TYPE, "DocumentTitle", String.class );
    
    Value<String> getDocumentTitle();
    
    void setDocumentTitle( String text );
    
    // *** EmbedDefaultStyle ***
    
    ValueProperty PROP_EMBED_DEFAULT_STYLE = new ValueProperty( TYPE, "EmbedDefaultStyle", Boolean.class );
    
    Value<Boolean> getEmbedDefaultStyle();
    
    void setEmbedDefaultStyle( String text );
    
    void setEmbedDefaultStyle( Boolean value );
    
    // *** Methods ***
    
    String execute( ModelElementType format, IProgressMonitor monitor );
}
