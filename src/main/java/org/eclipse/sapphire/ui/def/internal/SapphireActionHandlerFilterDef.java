/*
 * Manages the model state of an action handler filter definition: one child list of contexts and
 * one Java type reference for the implementation class, both loaded lazily from the backing
 * Resource. Getters force a refresh on first use, and refreshProperty builds or rebuilds the
 * cached fields and notifies listeners only on real changes. The class setter normalizes input and
 * writes through the resource binding only when the text differs. All access holds the root
 * element's lock.
 */
package org.eclipse.sapphire.ui.def.internal;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
import org.eclipse.sapphire.ui.def.ISapphireActionContext;
import org.eclipse.sapphire.ui.def.ISapphireActionHandlerFilterDef;

/**
 *  Definition of an action handler filter.
 *
 */

public final class SapphireActionHandlerFilterDef extends ModelElement

    implements ISapphireActionHandlerFilterDef
    
{
    /**
     * Bound to the resource's list binding. It is created once on the first forced refresh, then
     * refreshed in place, and it has no setter.
     */
    private ModelElementList<ISapphireActionContext> contexts;
    /**
     * Null until first read. refreshProperty replaces it only when the stored text or its
     * enablement changes.
     */
    private ReferenceValue<JavaTypeName,JavaType> implClass;
    
    public SapphireActionHandlerFilterDef( final IModelParticle parent,
                                           final ModelProperty parentProperty,
                                           final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public SapphireActionHandlerFilterDef( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    @Override
    public ModelElementList<ISapphireActionContext> getContexts()
    {
        // Locks the root so that lazy creation here cannot interleave with a refresh or write
        // elsewhere in the same tree.
        synchronized( root() )
        {
            if( this.contexts == null )
            {
                refresh( PROP_CONTEXTS, true );
            }
            
            return this.contexts;
        }
    }
    
    @Override
    public ReferenceValue<JavaTypeName,JavaType> getImplClass()
    {
        synchronized( root() )
        {
            if( this.implClass == null )
            {
                refresh( PROP_IMPL_CLASS, true );
            }
            
            return this.implClass;
        }
    }
    
    public void setImplClass( final String value )
    {
        synchronized( root() )
        {
            String userInput = value;
            
            // Empty input becomes null, so clearing and passing null both remove the stored class
            // name.
            if( userInput != null && userInput.equals( "" ) )
            {
                userInput = null;
            }
            
            // 1st level: Keywords decoding
            
            userInput = PROP_IMPL_CLASS.decodeKeywords( userInput );
            
            // 2nd level: Value normalization
            
            final ValueNormalizationService valueNormalizationService = service( PROP_IMPL_CLASS, ValueNormalizationService.class );
            userInput = valueNormalizationService.normalize( userInput );
            
            // Business logic
            
            refresh( PROP_IMPL_CLASS, true );
            
            // The forced refresh above guarantees implClass is loaded before comparing. Equal
            // normalized text means no write and no notification.
            if( ! equal( this.implClass.getText( false ), userInput ) )
            {
                resource().binding( PROP_IMPL_CLASS ).write( userInput );
                // Re-reads the written text and notifies listeners, since the field is already
                // loaded.
                refresh( PROP_IMPL_CLASS, false );
            }
        }
    }
    
    public void setImplClass( final JavaTypeName value )
    {
        // Serializes the type name and reuses the string setter. Null skips serialization and
        // clears the value.
        final String sv = ( value == null ? null : service( PROP_IMPL_CLASS, ValueSerializationService.class ).encode( value ) );
        setImplClass( sv );
    }
    
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            // The list is built only on a forced first load. Later refreshes defer notification to
            // the list's own refresh, and notify here only when it did not notify and enablement
            // changed.
            if( property == PROP_CONTEXTS )
            {
                if( this.contexts == null )
                {
                    if( force )
                    {
                        this.contexts = new ModelElementList<ISapphireActionContext>( this, PROP_CONTEXTS );
                        final ListBindingImpl binding = resource().binding( PROP_CONTEXTS );
                        this.contexts.init( binding );
                        refreshPropertyEnablement( PROP_CONTEXTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTEXTS );
                    final boolean notified = this.contexts.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CONTEXTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_IMPL_CLASS )
            {
                // An unloaded value is skipped unless forced. A rebuilt reference equal to the old
                // one is discarded in favour of the old instance, so listeners fire only on a text
                // or enablement change.
                if( this.implClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.implClass;
                    final String val = resource().binding( PROP_IMPL_CLASS ).read();
                    final ValueNormalizationService vns = service( PROP_IMPL_CLASS, ValueNormalizationService.class );
                    this.implClass = new ReferenceValue( this, PROP_IMPL_CLASS, vns.normalize( PROP_IMPL_CLASS.encodeKeywords( val ) ) );
                    this.implClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMPL_CLASS );
                    
                    // No notification on first load, when there is no old value.
                    if( oldValue != null )
                    {
                        if( this.implClass.equals( oldValue ) ) 
                        {
                            this.implClass = oldValue;
                        }
                        
                        if( this.implClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IMPL_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        // Reads go through the getters, so they load lazily just like typed access.
        if( property == PROP_CONTEXTS )
        {
            return getContexts();
        }
        else if( property == PROP_IMPL_CLASS )
        {
            return getImplClass();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( final ValueProperty property,
                       final Object value )
    {
        final ValueProperty pp = (ValueProperty) property.refine( this );
        
        if( pp == PROP_IMPL_CLASS )
        {
            if( value instanceof String )
            {
                setImplClass( (String) value );
            }
            else
            {
                // Non-String values, including null, take the JavaTypeName overload. A null value
                // therefore clears the stored class name.
                setImplClass( (JavaTypeName) value );
            }
        }
        else
        {
            // Properties not declared here are left to the superclass.
            super.write( pp, value );
        }
    }
    
}
