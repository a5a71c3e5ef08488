/*
 * Stand-in for the asset server's Java SDK (not available): names an engine host and a project on
 * it.
 */
package net.nxn.JXDK;

public class Project
{
    final String m_host;
    final String m_name;

    public Project( Object context, String host, String name )
    {
        m_host = host;
        m_name = name;
    }

    /**
     * Checks that the host's engine answers.
     */
    public void connect() throws CommandFailedException
    {
        if ( AssetEngine.get( m_host ) == null )
            throw new CommandFailedException( "Cannot connect to the engine on host " + m_host );
    }
}
