/*
 * Wraps an int feature number as a serializable value whose equality, hash code and text all come
 * from that number, so two instances built from 7 are equal, hash alike and print "7".
 */
package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * A licensed feature of a product.
 */
public class FeatureID implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int m_value;

    public FeatureID(int value)
    {
        m_value = value;
    }

    public int getValue()
    {
        return m_value;
    }

    public boolean equals(Object other)
    {
        // Objects.equals boxes both ints, so this compares them by value.
        return other instanceof FeatureID && java.util.Objects.equals(m_value, ((FeatureID) other).m_value);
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
