/*
 * Stand-in for the asset server's Java SDK (not available): a folder entry pointing at another
 * node.
 */
package net.nxn.JXDK;

public class LinkNode extends Node
{
    private final Node m_target;

    LinkNode( AssetEngine engine, String name, Node parent, Node target )
    {
        super( engine, name, parent );
        m_target = target;
    }

    public Node getTarget()
    {
        return m_target;
    }
}
