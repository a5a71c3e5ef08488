/*
 * Wraps an int product number as a serializable value compared, hashed and printed by that number
 * alone, so instances built from the same int are equal and print it in decimal.
 */
package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * The licensed product.
 */
public class ProductID implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int m_value;

    public ProductID(int value)
    {
        m_value = value;
    }

    public int getValue()
    {
        return m_value;
    }

    public boolean equals(Object other)
    {
        return other instanceof ProductID && java.util.Objects.equals(m_value, ((ProductID) other).m_value);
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
