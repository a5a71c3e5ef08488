/*
 * Stand-in for the asset server's Java SDK (not available): names an engine host and a project on
 * it. Nothing connects until a ProjectNode logs in.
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
}
