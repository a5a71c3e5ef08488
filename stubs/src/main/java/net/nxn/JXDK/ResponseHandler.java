/*
 * Stand-in for the asset server's Java SDK (not available): receives the engine's progress
 * messages while a command runs. The in-memory engine sends none.
 */
package net.nxn.JXDK;

public class ResponseHandler
{
    public static final ResponseHandler NULL_RESPONSE_HANDLER = new ResponseHandler();

    public ResponseHandler()
    {
    }
}
