/*
 * Stand-in for the asset server's Java SDK (not available): a command the engine could not carry
 * out (no connection, bad login, unknown node, I/O failure).
 */
package net.nxn.JXDK;

public class CommandFailedException extends Exception
{
    public CommandFailedException( String message )
    {
        super( message );
    }

    public CommandFailedException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
