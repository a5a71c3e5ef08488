package com.dratetro.workgroup.health.common;

import java.io.Serializable;

/**
 * An item a health status provider reports. An item counts as changed from its creation and at
 * each change of its value, until its collection hands it out as changed.
 */
public abstract class HealthItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_name;

    private transient boolean m_changed = true;

    protected HealthItem(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    protected synchronized void setChanged()
    {
        m_changed = true;
    }

    /**
     * @return whether the item changed since the last call.
     */
    synchronized boolean takeChanged()
    {
        boolean changed = m_changed;
        m_changed = false;
        return changed;
    }
}
