/*
 * Stand-in for the asset server's Java SDK (not available): the SDK's application frame. start
 * initialises the SDK and then runs the application body.
 */
package net.nxn.JXDK;

public abstract class JXDKApplication
{
    protected String[] m_args = new String[0];

    protected abstract void run() throws Exception;

    public void start( String[] args )
    {
        m_args = args;
        try
        {
            run();
        }
        catch ( Exception e )
        {
            throw new IllegalStateException( "JXDK application failed: " + e.getMessage(), e );
        }
    }
}
