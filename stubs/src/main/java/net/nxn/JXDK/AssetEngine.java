/*
 * Stand-in for the asset server's engine (not available; the SDK stand-in in this package talks to
 * it in memory instead of over the network). One engine per host name, created with create(host),
 * or on first use from the properties file named by the system property ENGINE_FILE (see load);
 * a host without an engine cannot be connected to. It holds one project: a root folder of nodes,
 * the users who may log in, the project's properties and the workspaces with each user's
 * permission.
 */
package net.nxn.JXDK;

import com.dratetro.dms.utils.Encrypter;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public final class AssetEngine
{
    /** System property: the properties file an engine is created from on first use (see load). */
    public static final String ENGINE_FILE = "net.nxn.JXDK.AssetEngine.file";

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

    static synchronized AssetEngine get( String host ) throws CommandFailedException
    {
        AssetEngine engine = host == null ? null : s_engines.get( host.toLowerCase() );
        String file = System.getProperty( ENGINE_FILE );
        return engine == null && host != null && file != null ? load( host, file ) : engine;
    }

    /**
     * Creates the engine of host from the properties file when its key "host" names that host:
     * user.NAME.password, user.NAME.email and user.NAME.admin (true or false) for each user,
     * workspace.WORKSPACE.USER=permission for each workspace. Returns null for another host.
     */
    private static AssetEngine load( String host, String file ) throws CommandFailedException
    {
        Properties props = new Properties();
        try ( Reader in = Files.newBufferedReader( Paths.get( file ) ) )
        {
            props.load( in );
        }
        catch ( IOException e )
        {
            throw new CommandFailedException( "Cannot read the engine file " + file + ": " + e.getMessage(), e );
        }
        if ( !host.equalsIgnoreCase( props.getProperty( "host", "" ).trim() ) )
            return null;
        AssetEngine engine = create( host );
        for ( String key : props.stringPropertyNames() )
        {
            int dot = key.lastIndexOf( '.' );
            if ( key.startsWith( "user." ) && key.endsWith( ".password" ) )
            {
                String user = key.substring( 5, dot );
                engine.addUser( user, props.getProperty( key ), props.getProperty( "user." + user + ".email" ),
                        Boolean.parseBoolean( props.getProperty( "user." + user + ".admin" ) ) );
            }
            else if ( key.startsWith( "workspace." ) && dot > 10 )
                engine.setWorkspacePermission( key.substring( 10, dot ), key.substring( dot + 1 ),
                        Integer.parseInt( props.getProperty( key ).trim() ) );
        }
        return engine;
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

    /**
     * The user whose password the credentials carry, or null. In the scheme "nxncrypt" they carry
     * it in the encrypted form of the broker's Password (Encrypter), so the user's password is
     * compared in that form.
     */
    synchronized UserNode authenticate( UserAuthentification auth )
    {
        UserNode user = auth.m_user == null ? null : m_users.get( auth.m_user.toLowerCase() );
        if ( user == null || !( "nxncrypt".equals( auth.m_scheme ) ? Encrypter.getEncryptedPassword( user.m_password )
                : user.m_password ).equals( auth.m_password ) )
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
