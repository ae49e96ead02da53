/*
 * Stand-in for the progress monitor of the host platform, which is not here: it declares only the
 * members that the code calls while it reports the progress of a long operation.
 */
package org.eclipse.core.runtime;

public interface IProgressMonitor
{
    void beginTask( String name, int totalWork );
    
    void worked( int work );
    
    void done();
}
