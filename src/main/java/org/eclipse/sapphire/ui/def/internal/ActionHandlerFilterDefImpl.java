/*
 * Provides the model element behind an action handler filter definition, with one list of context
 * references and one Java type reference for the implementation class. Both properties are cached
 * in fields that stay null until first asked for; a forced refresh then builds them from the
 * resource binding. setImplClass normalizes its input, writes it through the binding and calls a
 * non-forced refresh, which rebuilds the cached value and broadcasts only the events for what
 * changed. All access locks on root(), so the whole element tree shares one lock.
 */
package org.eclipse.sapphire.ui.def.internal;

import java.util.Iterator;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PropertyContentEvent;
import org.eclipse.sapphire.modeling.PropertyEnablementEvent;
import org.eclipse.sapphire.modeling.PropertyInitializationEvent;
import org.eclipse.sapphire.modeling.PropertyValidationEvent;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.services.ValueNormalizationService;
import org.eclipse.sapphire.services.ValueSerializationMasterService;
import org.eclipse.sapphire.ui.def.ActionContextRef;
import org.eclipse.sapphire.ui.def.ActionHandlerFilterDef;

public final class ActionHandlerFilterDefImpl

    extends ModelElement
    
    implements ActionHandlerFilterDef
    
{
    /**
     * Cached properties; null means not yet loaded. The getters force the first load, and
     * refreshProperty only updates what was already loaded unless forced.
     */
    private ModelElementList<ActionContextRef> pContexts;
    private ReferenceValue<JavaTypeName,JavaType> pImplClass;
    
    public ActionHandlerFilterDefImpl( final IModelParticle parent,
                                       final ModelProperty parentProperty,
                                       final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public ActionHandlerFilterDefImpl( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public ModelElementList<ActionContextRef> getContexts()
    {
        synchronized( root() )
        {
            if( this.pContexts == null )
            {
                // The context list exists only after a forced refresh, so this call guarantees a
                // non-null list before it is returned.
                refresh( PROP_CONTEXTS, true );
            }
            
            return this.pContexts;
        }
    }
    
    /**
     * Disposes child elements only when the context list was loaded; an unloaded list holds no
     * children.
     */
    protected void disposeProperties()
    {
        if( this.pContexts != null )
        {
            for( final Iterator<ActionContextRef> itr = this.pContexts.iterator(); itr.hasNext(); )
            {
                final IModelElement element = itr.next();
                element.dispose();
            }
        }
    }
    
    public ReferenceValue<JavaTypeName,JavaType> getImplClass()
    {
        synchronized( root() )
        {
            if( this.pImplClass == null )
            {
                refresh( PROP_IMPL_CLASS, true );
            }
            
            return this.pImplClass;
        }
    }
    
    public void setImplClass( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated like null, so passing "" clears the implementation class.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_IMPL_CLASS.decodeKeywords( value );
            
            // Keyword decoding followed by normalization gives the input the same form as the
            // cached text, so the comparison below detects only real changes.
            value = service( PROP_IMPL_CLASS, ValueNormalizationService.class ).normalize( value );
            
            // Loads pImplClass before it is dereferenced in the comparison; otherwise it could
            // still be null.
            refresh( PROP_IMPL_CLASS, true );
            
            if( ! equal( pImplClass.getText( false ), value ) )
            {
                // Writes only on change, then a non-forced refresh rebuilds the cached reference
                // and broadcasts the resulting events.
                resource().binding( PROP_IMPL_CLASS ).write( value );
                refresh( PROP_IMPL_CLASS, false );
            }
        }
    }

    public void setImplClass( final JavaTypeName value )
    {
        // Encodes a type name into text with the serialization service; null passes through as
        // null and clears the property.
        setImplClass( value == null ? null : service( PROP_IMPL_CLASS, ValueSerializationMasterService.class ).encode( value ) );
    }
    
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Refines the property for this element; the identity checks below match only the two
            // known constants.
            property = property.refine( this );
            
            if( property == PROP_CONTEXTS )
            {
                if( this.pContexts == null )
                {
                    if( force )
                    {
                        this.pContexts = new ModelElementList( this, PROP_CONTEXTS );
                        final ListBindingImpl binding = resource().binding( PROP_CONTEXTS );
                        this.pContexts.init( binding );
                        // On creation, the enablement result is discarded and listeners get only
                        // the initialization event.
                        refreshPropertyEnablement( PROP_CONTEXTS );
                        broadcast( new PropertyInitializationEvent( this, PROP_CONTEXTS ) );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTEXTS );
                    
                    // The enablement event is sent only when the list's refresh did not already
                    // report a notification.
                    final boolean notified = this.pContexts.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_CONTEXTS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
            else if( property == PROP_IMPL_CLASS )
            {
                // An unloaded reference is rebuilt only when forced; a loaded one is always
                // re-read from the binding.
                if( this.pImplClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.pImplClass;
                    
                    final String val = resource().binding( PROP_IMPL_CLASS ).read();
                    this.pImplClass = new ReferenceValue( this, PROP_IMPL_CLASS, service( PROP_IMPL_CLASS, ValueNormalizationService.class ).normalize( PROP_IMPL_CLASS.encodeKeywords( val ) ) );
                    this.pImplClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IMPL_CLASS );
                    
                    if( oldValue == null )
                    {
                        // The first load sends only an initialization event, because there is no
                        // old value to compare with.
                        broadcast( new PropertyInitializationEvent( this, PROP_IMPL_CLASS ) );
                    }
                    else
                    {
                        if( this.pImplClass.equals( oldValue ) )
                        {
                            // When the rebuilt reference equals the old one, the old instance is
                            // kept and no content or validation event fires.
                            this.pImplClass = oldValue;
                        }
                        else
                        {
                            if( ! equal( this.pImplClass.getText( false ), oldValue.getText( false ) ) ||
                                ! equal( this.pImplClass.getDefaultText(), oldValue.getDefaultText() ) )
                            {
                                broadcast( new PropertyContentEvent( this, PROP_IMPL_CLASS ) );
                            }
                            
                            if( ! this.pImplClass.validation().equals( oldValue.validation() ) )
                            {
                                broadcast( new PropertyValidationEvent( this, PROP_IMPL_CLASS, oldValue.validation(), this.pImplClass.validation() ) );
                            }
                        }
                        
                        // Enablement changes are reported even when the value itself is unchanged.
                        if( enablementRefreshResult.changed() )
                        {
                            broadcast( new PropertyEnablementEvent( this, PROP_IMPL_CLASS, enablementRefreshResult.before(), enablementRefreshResult.after() ) );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // Reading either property goes through its getter and so loads it on demand; other
        // properties go to the superclass.
        property = property.refine( this );
        
        if( property == PROP_CONTEXTS )
        {
            return getContexts();
        }
        else if( property == PROP_IMPL_CLASS )
        {
            return getImplClass();
        }
        else
        {
            return super.read( property );
        }
    }
    
    @Override
    public void write( ValueProperty property,
                       Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_IMPL_CLASS )
        {
            // Non-String values, including null, go through the JavaTypeName overload, which maps
            // null to null before the String setter runs.
            if( ! ( value instanceof String ) )
            {
                setImplClass( (JavaTypeName) value );
            }
            else
            {
                setImplClass( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }
    
}
