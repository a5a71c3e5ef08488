/*
 * Stand-in for the asset server's Java SDK (not available): a node holding file content.
 */
package net.nxn.JXDK;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileNode extends Node
{
    private final byte[] m_content;

    FileNode( AssetEngine engine, String name, Node parent, byte[] content )
    {
        super( engine, name, parent );
        m_content = content;
    }

    /**
     * Downloads the content into target.
     */
    public void checkOut( File target ) throws CommandFailedException
    {
        try
        {
            Files.write( target.toPath(), m_content );
        }
        catch ( IOException e )
        {
            throw new CommandFailedException( "Cannot write " + target + ": " + e.getMessage(), e );
        }
    }
}
