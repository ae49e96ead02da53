package org.eclipse.sapphire.modeling;

import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * The value of a value property: the text that is stored, and its content, which is the text
 * parsed as the property's value class. Text that does not parse has no content and an error
 * status.
 */

public class Value<T>
{
    private final IModelElement parent;
    private final ValueProperty property;
    private final String text;
    private T content;
    private Status validation;
    
    public Value( final IModelElement parent, final ValueProperty property, final String text )
    {
        this.parent = parent;
        this.property = property;
        this.text = text;
    }
    
    @SuppressWarnings( "unchecked" )
    public void init()
    {
        this.content = null;
        this.validation = Status.createOkStatus();
        
        final String text = getText();
        
        if( text != null )
        {
            try
            {
                this.content = (T) this.property.service( ValueSerializationService.class ).decode( this.parent, text );
            }
            catch( IllegalArgumentException e )
            {
                this.validation = Status.createErrorStatus( "\"" + text + "\" is not a valid " + this.property.getTypeClass().getSimpleName() + " for " + this.property.getName() );
            }
        }
    }
    
    public String getText()
    {
        return getText( true );
    }
    
    /**
     * The stored text or, if there is none and useDefault is set, the default text.
     */
    
    public String getText( final boolean useDefault )
    {
        return this.text == null && useDefault ? getDefaultText() : this.text;
    }
    
    /**
     * No property declares a default, so there is no default text.
     */
    
    public String getDefaultText()
    {
        return null;
    }
    
    public T getContent()
    {
        return this.content;
    }
    
    public Status validation()
    {
        return this.validation;
    }
    
    @Override
    public boolean equals( final Object obj )
    {
        if( obj instanceof Value )
        {
            final Value<?> value = (Value<?>) obj;
            return this.parent == value.parent && this.property == value.property && ModelElement.equal( this.text, value.text );
        }
        
        return false;
    }
    
    @Override
    public int hashCode()
    {
        return this.property.hashCode() ^ ( this.text == null ? 0 : this.text.hashCode() );
    }
    
    @Override
    public String toString()
    {
        return String.valueOf( this.text );
    }
}
