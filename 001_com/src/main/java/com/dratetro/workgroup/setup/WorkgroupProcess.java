package com.dratetro.workgroup.setup;

import java.io.Serializable;

/**
 * The object a workgroup process registers under in the lookup services, with the process's
 * entries.
 */
public class WorkgroupProcess implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final boolean m_daemon;

    private final WorkgroupCapability m_capability;

    WorkgroupProcess(boolean daemon, WorkgroupCapability capability)
    {
        m_daemon = daemon;
        m_capability = capability;
    }

    public boolean isDaemon()
    {
        return m_daemon;
    }

    public WorkgroupCapability getCapability()
    {
        return m_capability;
    }
}
