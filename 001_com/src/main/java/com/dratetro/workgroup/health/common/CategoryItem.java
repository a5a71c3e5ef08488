/*
 * A health item whose name is a category, carrying the ID of the provider whose status items it
 * groups; toString gives "[category] providerID".
 */
package com.dratetro.workgroup.health.common;

/**
 * The category a provider's status items are shown under.
 */
public class CategoryItem extends HealthItem
{
    private static final long serialVersionUID = 1L;

    private final String m_providerID;

    public CategoryItem(String category, String providerID)
    {
        super(category);
        m_providerID = providerID;
    }

    public String getProviderID()
    {
        return m_providerID;
    }

    public String toString()
    {
        return "[" + getName() + "] " + m_providerID;
    }
}
