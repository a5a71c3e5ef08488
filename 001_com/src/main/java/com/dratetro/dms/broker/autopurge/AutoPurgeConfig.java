package com.dratetro.dms.broker.autopurge;

import java.util.Observable;

/**
 * The auto purge settings of the broker (settings file keys @12 to @20): the daily purge at a
 * start time of the chosen job states, and the purge every interval when more jobs than a count
 * are stored. Observers (AutoPurgeConfigListener) hear of each change, of notifyReady once the
 * broker runs, and of notifyShutdown.
 */
public class AutoPurgeConfig extends Observable
{
    public static final String READY = "ready";
    public static final String SHUTDOWN = "shutdown";

    /** Job state masks of Broker.PurgeJobs(int, int). */
    public static final int PENDING = 1, COMPLETED = 2, ERROR = 4, CANCELLED = 8;

    private static final long DEFAULT_INTERVAL = 30 * 60 * 1000L;
    private static final long DEFAULT_JOB_COUNT = 50;

    private static AutoPurgeConfig theInstance = null;

    private boolean m_enabled = false;
    private String m_startTime = "12:00 AM";
    private int m_stateMask = 0;
    private boolean m_intervalEnabled = false;
    private long m_interval = DEFAULT_INTERVAL;
    private long m_jobCount = DEFAULT_JOB_COUNT;
    private boolean m_ready = false;

    public static synchronized AutoPurgeConfig getInstance()
    {
        if (theInstance == null)
            theInstance = new AutoPurgeConfig();
        return theInstance;
    }

    public synchronized void setAutoPurgeProperties(boolean enabled, String startTime, boolean pending,
            boolean cancelled, boolean completed, boolean error)
    {
        m_enabled = enabled;
        m_startTime = startTime;
        m_stateMask = (pending ? PENDING : 0) | (completed ? COMPLETED : 0) | (error ? ERROR : 0)
                | (cancelled ? CANCELLED : 0);
        changed(null);
    }

    public synchronized void setAutoPurgeIntervalProperties(boolean enabled, long interval, long jobCount)
    {
        m_intervalEnabled = enabled;
        m_interval = interval;
        m_jobCount = jobCount;
        changed(null);
    }

    public long getDefaultInterval() { return DEFAULT_INTERVAL; }
    public long getDefaultJobCount() { return DEFAULT_JOB_COUNT; }

    public synchronized boolean isEnabled() { return m_enabled; }
    public synchronized String getStartTime() { return m_startTime; }
    public synchronized int getStateMask() { return m_stateMask; }
    public synchronized boolean isIntervalEnabled() { return m_intervalEnabled; }
    public synchronized long getInterval() { return m_interval; }
    public synchronized long getJobCount() { return m_jobCount; }
    public synchronized boolean isReady() { return m_ready; }

    /** The broker runs: the schedulers may start. */
    public void notifyReady()
    {
        synchronized (this)
        {
            m_ready = true;
        }
        changed(READY);
    }

    /** The broker stops: the schedulers stop. */
    public void notifyShutdown()
    {
        synchronized (this)
        {
            m_ready = false;
        }
        changed(SHUTDOWN);
    }

    private void changed(String what)
    {
        setChanged();
        notifyObservers(what);
    }
}
