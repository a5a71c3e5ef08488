/*
 * Stand-in for the asset server's Java SDK (not available): the properties of a project, read by
 * key.
 */
package net.nxn.JXDK;

import java.util.Map;

public class NodeProperties
{
    private final Map<String, String> m_values;

    NodeProperties( Map<String, String> values )
    {
        m_values = values;
    }

    public String getString( PropertyKey key, String defaultValue )
    {
        String value = getString( key );
        return value == null ? defaultValue : value;
    }

    public String getString( PropertyKey key )
    {
        synchronized ( m_values )
        {
            return m_values.get( key.getName() );
        }
    }
}
