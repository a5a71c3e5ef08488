/*
 * Stand-in for the asset server's engine (not available; the SDK stand-in in this package talks to
 * it in memory instead of over the network). One engine per host name, created with create(host);
 * a host without an engine cannot be connected to. It holds one project: a root folder of nodes,
 * the users who may log in, the project's properties and the workspaces with each user's
 * permission.
 */
package net.nxn.JXDK;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AssetEngine
{
    private static final Map<String, AssetEngine> s_engines = new HashMap<>();

    final String m_host;
    final Node m_root;
    final Map<String, Node> m_nodes = new HashMap<>();
    final Map<String, UserNode> m_users = new HashMap<>();
    final Map<String, String> m_properties = new HashMap<>();
    final Map<String, Map<String, Integer>> m_workspaces = new LinkedHashMap<>();

    private AssetEngine( String host )
    {
        m_host = host;
        m_root = new Node( this, "", null );
    }

    /**
     * Starts an empty engine for the host, replacing any earlier one.
     */
    public static synchronized AssetEngine create( String host )
    {
        AssetEngine engine = new AssetEngine( host );
        s_engines.put( host.toLowerCase(), engine );
        return engine;
    }

    static synchronized AssetEngine get( String host )
    {
        return host == null ? null : s_engines.get( host.toLowerCase() );
    }

    public synchronized UserNode addUser( String name, String password, String email, boolean admin )
    {
        UserNode user = new UserNode( this, name, password, email, admin );
        m_users.put( name.toLowerCase(), user );
        return user;
    }

    public synchronized void setProperty( String key, String value )
    {
        m_properties.put( key, value );
    }

    public synchronized void setWorkspacePermission( String workspace, String user, int permission )
    {
        m_workspaces.computeIfAbsent( workspace, w -> new HashMap<>() ).put( user.toLowerCase(), permission );
    }

    /**
     * The project's root folder.
     */
    public Node getRootFolder()
    {
        return m_root;
    }

    synchronized UserNode authenticate( UserAuthentification auth )
    {
        UserNode user = auth.m_user == null ? null : m_users.get( auth.m_user.toLowerCase() );
        if ( user == null || !user.m_password.equals( auth.m_password ) )
            return null;
        return user;
    }

    synchronized void register( Node node )
    {
        m_nodes.put( node.m_id, node );
    }

    synchronized Node lookup( String id )
    {
        return m_nodes.get( id );
    }
}
