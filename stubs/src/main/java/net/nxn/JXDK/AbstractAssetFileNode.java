/*
 * Stand-in for the asset server's Java SDK (not available): an asset file (e.g. a clip's AAF) with
 * its MIME type and user properties.
 */
package net.nxn.JXDK;

import java.util.HashMap;
import java.util.Map;

public class AbstractAssetFileNode extends FileNode
{
    private final String m_mimeType;
    private final Map<String, String> m_userProperties = new HashMap<>();

    AbstractAssetFileNode( AssetEngine engine, String name, Node parent, String mimeType, byte[] content )
    {
        super( engine, name, parent, content );
        m_mimeType = mimeType;
    }

    public String getMimeType()
    {
        return m_mimeType;
    }

    public void setUserProperty( String key, String value ) throws CommandFailedException
    {
        engine();
        synchronized ( m_userProperties )
        {
            m_userProperties.put( key, value );
        }
    }
}
