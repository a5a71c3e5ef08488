/*
 * Wraps the node string as a serializable value; equality, hash code and text all follow the
 * string, and with a null string two instances are equal, hash to 0 and print "null".
 */
package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * The node (service) asking for a licence.
 */
public class NodeID implements INodeID, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_value;

    public NodeID(String value)
    {
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }

    public boolean equals(Object other)
    {
        return other instanceof NodeID && java.util.Objects.equals(m_value, ((NodeID) other).m_value);
    }

    public int hashCode()
    {
        return java.util.Objects.hashCode(m_value);
    }

    public String toString()
    {
        return String.valueOf(m_value);
    }
}
