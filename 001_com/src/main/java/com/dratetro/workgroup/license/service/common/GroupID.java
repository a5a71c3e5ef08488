/*
 * Wraps a group string as a serializable value; equals, hashCode and toString all go through the
 * string, and null is allowed: two null values are equal, hash to 0 and print "null".
 */
package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * The licence group a request draws from; empty for none.
 */
public class GroupID implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_value;

    public GroupID(String value)
    {
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }

    public boolean equals(Object other)
    {
        return other instanceof GroupID && java.util.Objects.equals(m_value, ((GroupID) other).m_value);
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
