/*
 * Stand-in for the asset server's Java SDK (not available): a session on a project of an engine.
 * login() connects to the engine of the project's host (see AssetEngine) and checks the user's
 * credentials; the project's nodes, properties and workspaces can be read only while logged in.
 */
package net.nxn.JXDK;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.nxn.JXDK.ref.ObjectMoniker;

public class ProjectNode extends Node
{
    private final Project m_project;
    private final UserAuthentification m_auth;
    private String m_licenseClass;
    private AssetEngine m_session;
    private UserNode m_user;

    public ProjectNode( Project project, UserAuthentification auth, Object context )
    {
        super( null, project.m_name, null );
        m_project = project;
        m_auth = auth;
    }

    public void setLicenseClass( String licenseClass )
    {
        m_licenseClass = licenseClass;
    }

    public synchronized void login() throws CommandFailedException, OperationVetoException
    {
        AssetEngine engine = AssetEngine.get( m_project.m_host );
        if ( engine == null )
            throw new CommandFailedException( "Cannot connect to the engine on host " + m_project.m_host );
        UserNode user = engine.authenticate( m_auth );
        if ( user == null )
            throw new CommandFailedException( "Login failed for user " + m_auth.m_user + " on " + m_project.m_host );
        m_session = engine;
        m_user = user;
    }

    public synchronized void logout()
    {
        m_session = null;
        m_user = null;
    }

    public synchronized UserNode getCurrentUser()
    {
        return m_user;
    }

    public NodeProperties properties() throws CommandFailedException
    {
        return new NodeProperties( session().m_properties );
    }

    @Override
    public List<Node> getChildren() throws CommandFailedException
    {
        return session().m_root.getChildren();
    }

    public Node getNode( ObjectMoniker moniker ) throws CommandFailedException
    {
        Node node = session().lookup( moniker.getNodeId() );
        if ( node == null )
            throw new CommandFailedException( "No node for moniker " + moniker );
        return node;
    }

    /**
     * Workspace name to the logged-in user's permission, for the workspaces of the named server
     * ("" for the engine's own).
     */
    public Map<String, Integer> getWorkspacePermissions( String serverName ) throws CommandFailedException
    {
        AssetEngine engine = session();
        Map<String, Integer> result = new LinkedHashMap<>();
        if ( serverName != null && serverName.length() > 0 && !serverName.equalsIgnoreCase( engine.m_host ) )
            return result;
        synchronized ( engine )
        {
            for ( Map.Entry<String, Map<String, Integer>> ws : engine.m_workspaces.entrySet() )
            {
                Integer permission = ws.getValue().get( m_user.getName().toLowerCase() );
                if ( permission != null )
                    result.put( ws.getKey(), permission );
            }
        }
        return result;
    }

    private synchronized AssetEngine session() throws CommandFailedException
    {
        if ( m_session == null )
            throw new CommandFailedException( "Not logged in to " + m_project.m_host );
        return m_session;
    }
}
