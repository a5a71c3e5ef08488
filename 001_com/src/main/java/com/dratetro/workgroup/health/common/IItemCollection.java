package com.dratetro.workgroup.health.common;

import java.util.Vector;

/**
 * The items of a health status provider, in the order added, with the changes since the last
 * look.
 */
public class IItemCollection
{
    private final Vector<HealthItem> m_items = new Vector<HealthItem>();

    public synchronized void add(HealthItem item)
    {
        m_items.add(item);
    }

    public Vector getItemsVector()
    {
        return new Vector<HealthItem>(m_items);
    }

    /**
     * @return the items added or changed since the last call.
     */
    public synchronized Vector getChanged()
    {
        Vector<HealthItem> changed = new Vector<HealthItem>();
        for (HealthItem item : m_items)
        {
            if (item.takeChanged())
            {
                changed.add(item);
            }
        }
        return changed;
    }
}
