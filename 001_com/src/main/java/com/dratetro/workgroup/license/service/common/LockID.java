/*
 * Wraps the lock string as a serializable value compared, hashed and printed through that string
 * alone; a null string is accepted, equals another null one, hashes to 0 and prints "null".
 */
package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * What a licence is locked to, kept by the licensed service.
 */
public class LockID implements ILockID, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_value;

    public LockID(String value)
    {
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }

    public boolean equals(Object other)
    {
        return other instanceof LockID && java.util.Objects.equals(m_value, ((LockID) other).m_value);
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
