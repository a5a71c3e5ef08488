/*
 * Holds one status item's text value and its numeric status. A setter marks the item changed
 * through HealthItem.setChanged only when the new value differs from the current one, so a setter
 * that stores the same value again makes no change for IItemCollection.getChanged to report.
 */
package com.dratetro.workgroup.health.common;

/**
 * A health status item with a text value and a status: 0 OK, 1 warning, 2 error.
 */
public class StrHealthStatusItem extends HealthItem
{
    private static final long serialVersionUID = 1L;

    private int m_status;

    private String m_value;

    public StrHealthStatusItem(String name)
    {
        super(name);
    }

    public synchronized int getStatus()
    {
        return m_status;
    }

    public synchronized void setStatus(int status)
    {
        if (status != m_status)
        {
            m_status = status;
            setChanged();
        }
    }

    public synchronized String getValue()
    {
        return m_value;
    }

    public synchronized void setValue(String value)
    {
        // The comparison handles null: null over null and an equal string are no change, while "a"
        // over null, or null over "a", is a change.
        if (value == null ? m_value != null : !value.equals(m_value))
        {
            m_value = value;
            setChanged();
        }
    }

    public synchronized String toString()
    {
        return getName() + " = " + m_value + " (status " + m_status + ")";
    }
}
