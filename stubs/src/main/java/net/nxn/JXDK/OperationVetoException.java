/*
 * Stand-in for the asset server's Java SDK (not available): the engine refused an operation, e.g.
 * one the logged-in user has no right to do.
 */
package net.nxn.JXDK;

public class OperationVetoException extends Exception
{
    public OperationVetoException( String message )
    {
        super( message );
    }
}
