/*
 * Stand-in for the asset server's Java SDK (not available): the name of a server or node property.
 * One instance per name and type.
 */
package net.nxn.JXDK;

import java.util.HashMap;
import java.util.Map;

public final class PropertyKey
{
    private static final Map<String, PropertyKey> s_keys = new HashMap<>();

    private final String m_name;
    private final int m_type;

    private PropertyKey( String name, int type )
    {
        m_name = name;
        m_type = type;
    }

    public static synchronized PropertyKey get( String name, int type )
    {
        return s_keys.computeIfAbsent( type + ":" + name, k -> new PropertyKey( name, type ) );
    }

    String getName()
    {
        return m_name;
    }

    @Override
    public String toString()
    {
        return m_name;
    }
}
