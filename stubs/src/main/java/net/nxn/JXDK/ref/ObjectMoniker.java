/*
 * Stand-in for the asset server's Java SDK (not available): the text form of a node's address,
 * "node/<node id>".
 */
package net.nxn.JXDK.ref;

import net.nxn.JXDK.Node;

public final class ObjectMoniker
{
    private final String m_text;

    public ObjectMoniker( Node node )
    {
        m_text = "node/" + node.getId();
    }

    public ObjectMoniker( String text )
    {
        m_text = text;
    }

    public String getNodeId()
    {
        return m_text.substring( m_text.lastIndexOf( '/' ) + 1 );
    }

    @Override
    public String toString()
    {
        return m_text;
    }
}
