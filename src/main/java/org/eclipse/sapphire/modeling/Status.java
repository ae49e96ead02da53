/*
 * Carries the outcome of validating a value as a severity plus an optional message. Value.init
 * starts each value with the shared OK status and swaps in a new error status when decoding its
 * text throws IllegalArgumentException.
 */
package org.eclipse.sapphire.modeling;

/**
 * The result of validating a value: ok, or an error with its message.
 */

public final class Status
{
    public enum Severity
    {
        OK,
        ERROR
    }
    
    /**
     * Every createOkStatus call returns this one instance, with a null message, so OK results are
     * shared rather than created each time.
     */
    private static final Status OK_STATUS = new Status( Severity.OK, null );
    
    private final Severity severity;
    private final String message;
    
    private Status( final Severity severity, final String message )
    {
        this.severity = severity;
        this.message = message;
    }
    
    public static Status createOkStatus()
    {
        return OK_STATUS;
    }
    
    public static Status createErrorStatus( final String message )
    {
        return new Status( Severity.ERROR, message );
    }
    
    public Severity severity()
    {
        return this.severity;
    }
        
    public boolean ok()
    {
        return this.severity == Severity.OK;
    }
    
    @Override
    public boolean equals( final Object obj )
    {
        if( obj instanceof Status )
        {
            final Status status = (Status) obj;
            return this.severity == status.severity && ModelElement.equal( this.message, status.message );
        }
        
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // A null message adds 0, so the OK status hashes to the hash of Severity.OK alone.
        return this.severity.hashCode() ^ ( this.message == null ? 0 : this.message.hashCode() );
    }
    
    @Override
    public String toString()
    {
        // An error made with "bad" prints as "ERROR: bad"; the OK status has no message and prints
        // as "OK".
        return this.message == null ? this.severity.name() : this.severity.name() + ": " + this.message;
    }
}
