/*
 * Stand-in for the asset server's Java SDK (not available): a node of the engine's project tree.
 * Folders are plain nodes holding links to the files checked in to them.
 */
package net.nxn.JXDK;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Node
{
    final AssetEngine m_engine;
    final String m_id = UUID.randomUUID().toString();
    final String m_name;
    final Node m_parent;
    private final List<Node> m_children = new ArrayList<>();

    Node( AssetEngine engine, String name, Node parent )
    {
        m_engine = engine;
        m_name = name;
        m_parent = parent;
        if ( engine != null )
            engine.register( this );
    }

    public String getName()
    {
        return m_name;
    }

    public String getId()
    {
        return m_id;
    }

    public Node getParent()
    {
        return m_parent;
    }

    public List<Node> getChildren() throws CommandFailedException
    {
        synchronized ( m_children )
        {
            return new ArrayList<>( m_children );
        }
    }

    /**
     * Adds a link to target (which may be null) under this node.
     */
    public LinkNode addLink( String name, Node target ) throws CommandFailedException
    {
        LinkNode link = new LinkNode( engine(), name, this, target );
        synchronized ( m_children )
        {
            m_children.add( link );
        }
        return link;
    }

    /**
     * Uploads the file as a new asset and links it into this folder under the file's name.
     */
    public LinkNode checkIn( File file ) throws CommandFailedException
    {
        byte[] content;
        try
        {
            content = Files.readAllBytes( file.toPath() );
        }
        catch ( IOException e )
        {
            throw new CommandFailedException( "Cannot read " + file + ": " + e.getMessage(), e );
        }
        String mimeType = URLConnection.guessContentTypeFromName( file.getName() );
        AbstractAssetFileNode asset = new AbstractAssetFileNode( engine(), file.getName(), this,
                mimeType == null ? "application/octet-stream" : mimeType, content );
        return addLink( file.getName(), asset );
    }

    AssetEngine engine() throws CommandFailedException
    {
        if ( m_engine == null )
            throw new CommandFailedException( "Node " + m_name + " is not connected to an engine" );
        return m_engine;
    }
}
