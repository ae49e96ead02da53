/*
 * Holds four export settings (two Boolean flags and two String titles) as a model element whose
 * values live in a backing Resource and are cached here as Value objects. Each getter builds its
 * cached Value on first use through a forced refresh. Each String setter normalizes its input,
 * compares it with the cached text and writes through the resource binding only when they differ,
 * then refreshes. refreshProperty rebuilds a cached Value from the binding and notifies listeners
 * on change, while read and write route generic property access to the typed accessors. Every
 * access to cached state and execute locks on root().
 */
package org.eclipse.sapphire.ui.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.IExportModelDocumentationOp;

public final class ExportModelDocumentationOp

    extends ModelElement
    implements IExportModelDocumentationOp
    
{
    /**
     * Cached Values start null and are assigned only in refreshProperty, which rebuilds a non-null
     * cache or answers a forced refresh, so a property that was never read stays unloaded.
     */
    private Value<Boolean> createFinishedDocument;
	private Value<String> documentBodyTitle;
	private Value<String> documentTitle;
	private Value<Boolean> embedDefaultStyle;

	/**
	 * Creates an element nested under a parent through the given property, bound to the supplied
	 * resource.
	 */
	public ExportModelDocumentationOp( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	/**
	 * Creates a root element: no parent and no parent property, only the resource.
	 */
	public ExportModelDocumentationOp( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

    public Value<Boolean> getCreateFinishedDocument()
    {
        // Locking on root() serializes this lazy load with setters and refreshes anywhere in the
        // same model tree.
        synchronized( root() )
        {
            // On first access the field is still null, and only a forced refresh fills it, so a
            // plain refresh here would return null.
            if( this.createFinishedDocument == null )
            {
                refresh( PROP_CREATE_FINISHED_DOCUMENT, true );
            }
            
            return this.createFinishedDocument;
        }
    }

    /**
     * To restore default value, pass <code>null</code> or empty string.
     */

    public void setCreateFinishedDocument( final String text )
    {
        synchronized( root() )
        {
            // Empty string and null both mean "restore default", so empty is folded into null
            // before any processing.
            String _text = text;
            
            if( _text != null && _text.equals( "" ) )
            {
                _text = null;
            }
            
            // Keyword decoding followed by normalization is the inverse of the
            // encodeKeywords-then-normalize pipeline in refreshProperty, so the comparison below
            // weighs text in the same form the cache holds.
            _text = PROP_CREATE_FINISHED_DOCUMENT.decodeKeywords( _text );
            _text = service( PROP_CREATE_FINISHED_DOCUMENT, ValueNormalizationService.class ).normalize( _text );
            
            // A forced refresh both syncs the cache with the resource and guarantees the field is
            // non-null before getText is called on it.
            refresh( PROP_CREATE_FINISHED_DOCUMENT, true );
            
            // The write is skipped when the stored text already matches, so setting the same value
            // twice causes no resource write and no listener notification.
            if( ! equal( this.createFinishedDocument.getText( false ), _text ) )
            {
                // Write first, then a non-forced refresh: the cache is already non-null, so it is
                // rebuilt from what was just written and listeners fire if the value changed.
                resource().binding( PROP_CREATE_FINISHED_DOCUMENT ).write( _text );
                refresh( PROP_CREATE_FINISHED_DOCUMENT, false );
            }
        }
    }

    public void setCreateFinishedDocument( final Boolean value )
    {
        // The Boolean overload only encodes: Boolean.TRUE becomes its serialized text and then
        // takes the String path, while null stays null and restores the default.
        setCreateFinishedDocument( value != null ? service( PROP_CREATE_FINISHED_DOCUMENT, ValueSerializationService.class ).encode( value ) : null );
    }
    
    public Value<String> getDocumentBodyTitle()
    {
        synchronized( root() )
        {
            if( this.documentBodyTitle == null )
            {
                refresh( PROP_DOCUMENT_BODY_TITLE, true );
            }
            
            return this.documentBodyTitle;
        }
    }

    /**
     * To restore default value, pass <code>null</code> or empty string.
     */

    public void setDocumentBodyTitle( final String text )
    {
        synchronized( root() )
        {
            String _text = text;
            
            if( _text != null && _text.equals( "" ) )
            {
                _text = null;
            }
            
            _text = PROP_DOCUMENT_BODY_TITLE.decodeKeywords( _text );
            // Same decode-then-normalize step as the other setters, so the stored title matches
            // the form refreshProperty produces.
            _text = service( PROP_DOCUMENT_BODY_TITLE, ValueNormalizationService.class ).normalize( _text );
            
            refresh( PROP_DOCUMENT_BODY_TITLE, true );
            
            // Equal text means no write, which also means no change notification for this title.
            if( ! equal( this.documentBodyTitle.getText( false ), _text ) )
            {
                resource().binding( PROP_DOCUMENT_BODY_TITLE ).write( _text );
                refresh( PROP_DOCUMENT_BODY_TITLE, false );
            }
        }
    }

	public Value<String> getDocumentTitle()
	{
		synchronized( root() )
		{
			if( this.documentTitle == null )
			{
				refresh( PROP_DOCUMENT_TITLE, true );
			}
			
			return this.documentTitle;
		}
	}

	/**
	 * To restore default value, pass <code>null</code> or empty string.
	 */

    public void setDocumentTitle( final String text )
	{
		synchronized( root() )
		{
			String _text = text;
			
			if( _text != null && _text.equals( "" ) )
			{
				_text = null;
			}
			
			_text = PROP_DOCUMENT_TITLE.decodeKeywords( _text );
			// Normalized under the same rules the cache uses, so an input differing only in ways
			// normalization removes counts as unchanged.
			_text = service( PROP_DOCUMENT_TITLE, ValueNormalizationService.class ).normalize( _text );
			
			refresh( PROP_DOCUMENT_TITLE, true );
			
			if( ! equal( this.documentTitle.getText( false ), _text ) )
			{
			    // The binding write happens inside the root lock, so no refresh can interleave
			    // between the write and the refresh that follows.
			    resource().binding( PROP_DOCUMENT_TITLE ).write( _text );
				refresh( PROP_DOCUMENT_TITLE, false );
			}
		}
	}

    public Value<Boolean> getEmbedDefaultStyle()
    {
        synchronized( root() )
        {
            if( this.embedDefaultStyle == null )
            {
                refresh( PROP_EMBED_DEFAULT_STYLE, true );
            }
            
            return this.embedDefaultStyle;
        }
    }

    /**
     * To restore default value, pass <code>null</code> or empty string.
     */

    public void setEmbedDefaultStyle( final String text )
    {
        synchronized( root() )
        {
            String _text = text;
            
            if( _text != null && _text.equals( "" ) )
            {
                _text = null;
            }
            
            _text = PROP_EMBED_DEFAULT_STYLE.decodeKeywords( _text );
            _text = service( PROP_EMBED_DEFAULT_STYLE, ValueNormalizationService.class ).normalize( _text );
            
            refresh( PROP_EMBED_DEFAULT_STYLE, true );
            
            // Compares with the freshly refreshed cache, not a possibly stale one, because the
            // forced refresh above ran first.
            if( ! equal( this.embedDefaultStyle.getText( false ), _text ) )
            {
                resource().binding( PROP_EMBED_DEFAULT_STYLE ).write( _text );
                refresh( PROP_EMBED_DEFAULT_STYLE, false );
            }
        }
    }

    public void setEmbedDefaultStyle( final Boolean value )
    {
        // Null is passed through unencoded, so write(PROP_EMBED_DEFAULT_STYLE, null) resets the
        // flag to its default.
        setEmbedDefaultStyle( value != null ? service( PROP_EMBED_DEFAULT_STYLE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    public String execute( final ModelElementType format, final IProgressMonitor monitor )
    {
        synchronized( root() )
        {
            // All the export work is done by ExportModelDocumentationOpMethods; holding the root
            // lock keeps the settings from changing while it runs.
            return ExportModelDocumentationOpMethods.execute( this, format, monitor );
        }
    }
	
	@Override
	protected void refreshProperty( ModelProperty property,
                                    final boolean forceRefresh )
	{
		synchronized( root() )
		{
			// Refining maps the property to this element's concrete definition, which the identity
			// (==) comparisons below depend on.
			property = property.refine( this );
			
			if( property == PROP_CREATE_FINISHED_DOCUMENT )
			{
				// Skips properties that were never loaded unless forced, so refreshing a cold
				// property costs nothing.
				if( this.createFinishedDocument != null || forceRefresh )
				{
					final Value<Boolean> oldValue = this.createFinishedDocument;
					final String val = resource().binding( PROP_CREATE_FINISHED_DOCUMENT ).read();
					
					// The raw binding text is keyword-encoded, then normalized, mirroring in
					// reverse the decode step in the setters.
					this.createFinishedDocument = new Value<Boolean>( this, PROP_CREATE_FINISHED_DOCUMENT, service( PROP_CREATE_FINISHED_DOCUMENT, ValueNormalizationService.class ).normalize( PROP_CREATE_FINISHED_DOCUMENT.encodeKeywords( val ) ) );
					this.createFinishedDocument.init();
					
		            // Enablement is recomputed on every rebuild because a notification can be
		            // needed even when the value itself is unchanged.
		            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CREATE_FINISHED_DOCUMENT );
					
					// A null old value means first load: the cache is filled silently, with no
					// notification.
					if( oldValue != null )
					{
					    // Reusing the old instance when the new one equals it keeps references
					    // held by callers stable and turns the identity check below into a real
					    // change test.
					    if( this.createFinishedDocument.equals( oldValue ) )
					    {
					        this.createFinishedDocument = oldValue;
					    }
					    
						// Listeners fire if either the value or its enablement changed; for
						// example, an unchanged value whose enablement flipped still notifies.
						if( this.createFinishedDocument != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_CREATE_FINISHED_DOCUMENT, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_DOCUMENT_BODY_TITLE )
            {
                if( this.documentBodyTitle != null || forceRefresh )
                {
                    final Value<String> oldValue = this.documentBodyTitle;
                    final String val = resource().binding( PROP_DOCUMENT_BODY_TITLE ).read();
                    
                    // Same rebuild pipeline as the other branches: read the binding, encode
                    // keywords, normalize, then init.
                    this.documentBodyTitle = new Value<String>( this, PROP_DOCUMENT_BODY_TITLE, service( PROP_DOCUMENT_BODY_TITLE, ValueNormalizationService.class ).normalize( PROP_DOCUMENT_BODY_TITLE.encodeKeywords( val ) ) );
                    this.documentBodyTitle.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENT_BODY_TITLE );
                    
                    if( oldValue != null )
                    {
                        if( this.documentBodyTitle.equals( oldValue ) )
                        {
                            this.documentBodyTitle = oldValue;
                        }
                        
                        // After the equality swap, a different instance here means the title
                        // really changed.
                        if( this.documentBodyTitle != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DOCUMENT_BODY_TITLE, enablementRefreshResult );
                        }
                    }
                }
            }
			else if( property == PROP_DOCUMENT_TITLE )
			{
				if( this.documentTitle != null || forceRefresh )
				{
					final Value<String> oldValue = this.documentTitle;
					final String val = resource().binding( PROP_DOCUMENT_TITLE ).read();
					
					// The new Value is always built and initialized before the comparison, even
					// when it will be thrown away for the old one.
					this.documentTitle = new Value<String>( this, PROP_DOCUMENT_TITLE, service( PROP_DOCUMENT_TITLE, ValueNormalizationService.class ).normalize( PROP_DOCUMENT_TITLE.encodeKeywords( val ) ) );
					this.documentTitle.init();
					
		            final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DOCUMENT_TITLE );
					
					if( oldValue != null )
					{
					    if( this.documentTitle.equals( oldValue ) )
					    {
					        this.documentTitle = oldValue;
					    }
					    
						// Notification carries the enablement result so listeners learn about both
						// kinds of change in a single event.
						if( this.documentTitle != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_DOCUMENT_TITLE, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EMBED_DEFAULT_STYLE )
            {
                if( this.embedDefaultStyle != null || forceRefresh )
                {
                    final Value<Boolean> oldValue = this.embedDefaultStyle;
                    final String val = resource().binding( PROP_EMBED_DEFAULT_STYLE ).read();
                    
                    // Rebuilt from the binding exactly like the create-finished-document flag,
                    // since both are Boolean values.
                    this.embedDefaultStyle = new Value<Boolean>( this, PROP_EMBED_DEFAULT_STYLE, service( PROP_EMBED_DEFAULT_STYLE, ValueNormalizationService.class ).normalize( PROP_EMBED_DEFAULT_STYLE.encodeKeywords( val ) ) );
                    this.embedDefaultStyle.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EMBED_DEFAULT_STYLE );
                    
                    if( oldValue != null )
                    {
                        if( this.embedDefaultStyle.equals( oldValue ) )
                        {
                            this.embedDefaultStyle = oldValue;
                        }
                        
                        if( this.embedDefaultStyle != oldValue || enablementRefreshResult.changed() )
                        {
                            // Reached only on a rebuild of an already loaded value, never on first
                            // load.
                            notifyPropertyChangeListeners( PROP_EMBED_DEFAULT_STYLE, enablementRefreshResult );
                        }
                    }
                }
            }
		}
	}

	@Override
	public Object read( ModelProperty property )
	{
		// Refined first so identity matching against the PROP_ constants works for properties
		// passed in unrefined.
		property = property.refine( this );
		
		if( property == PROP_CREATE_FINISHED_DOCUMENT )
		{
		    return getCreateFinishedDocument();
		}
		else if( property == PROP_DOCUMENT_BODY_TITLE )
        {
            return getDocumentBodyTitle();
        }
		else if( property == PROP_DOCUMENT_TITLE )
		{
		    return getDocumentTitle();
		}
		else if( property == PROP_EMBED_DEFAULT_STYLE )
		{
		    return getEmbedDefaultStyle();
		}
		else
		{
			// Properties not declared by this class are handled by ModelElement.
			return super.read( property );
		}
	}
	
	@Override
	public void write( ValueProperty property,
                       final Object value )
	{
		// Refined the same way as in read; the cast keeps the ValueProperty type for the super
		// call below.
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_CREATE_FINISHED_DOCUMENT )
		{
            // Any non-String value, null included, goes to the Boolean overload, so null restores
            // the default while String input is parsed as text.
            if( ! ( value instanceof String ) )
            {
                setCreateFinishedDocument( (Boolean) value );
            }
            else
            {
                setCreateFinishedDocument( (String) value );
            }
		}
		else if( property == PROP_DOCUMENT_BODY_TITLE )
        {
            // Title properties accept only text, so the value is passed on as a String.
            setDocumentBodyTitle( (String) value );
        }
		else if( property == PROP_DOCUMENT_TITLE )
		{
		    setDocumentTitle( (String) value );
		}
		else if( property == PROP_EMBED_DEFAULT_STYLE )
		{
            if( ! ( value instanceof String ) )
            {
                setEmbedDefaultStyle( (Boolean) value );
            }
            else
            {
                setEmbedDefaultStyle( (String) value );
            }
		}
		else
		{
			// Unknown value properties fall through to ModelElement's write.
			super.write( property, value );
		}
	}

}
