/*
 * Runs an optional repeating purge on a daemon timer. configure replaces any running timer with
 * one built from an AutoPurgeConfig, and each tick purges only while the broker holds more jobs
 * than the configured limit. Both configure and stop are synchronized on the single instance, so
 * they never interleave.
 */
package com.dratetro.dms.broker.autopurge;

import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.broker.GlobalBroker;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Every interval of the settings, purges the jobs in the chosen states when the broker holds
 * more jobs than the job count of the settings.
 */
public class AutoPurgeIntervalScheduler implements AutoPurgeConfigListener.Handler
{
    private static final Logger s_logger = Logger.getLogger(AutoPurgeIntervalScheduler.class.getPackage().getName());

    private static AutoPurgeIntervalScheduler theInstance = null;

    private Timer m_timer = null;

    public static synchronized AutoPurgeIntervalScheduler getInstance()
    {
        if (theInstance == null)
            theInstance = new AutoPurgeIntervalScheduler();
        return theInstance;
    }

    public synchronized void configure(AutoPurgeConfig config)
    {
        stop();
        // A disabled interval or a non-positive one leaves the scheduler stopped, because stop has
        // already run.
        if (!config.isIntervalEnabled() || config.getInterval() <= 0)
            return;
        final int stateMask = config.getStateMask();
        final long jobCount = config.getJobCount();
        // The timer thread is a daemon, so it does not keep the process alive.
        m_timer = new Timer("AutoPurgeIntervalScheduler", true);
        // The interval is both the first delay and the period, in milliseconds. Timer.schedule
        // keeps that delay between the end of one run and the start of the next.
        m_timer.schedule(new TimerTask()
        {
            public void run()
            {
                Broker broker = GlobalBroker.getBroker();
                // The test is strictly greater. With a job count of 1000, 1000 jobs skip the purge
                // and 1001 jobs call PurgeJobs with 0 and the state mask.
                if (broker.CountJobs() > jobCount)
                {
                    int purged = broker.PurgeJobs(0, stateMask);
                    s_logger.info("Interval auto purge: " + purged + " jobs purged");
                }
            }
        }, config.getInterval(), config.getInterval());
    }

    public synchronized void stop()
    {
        if (m_timer != null)
            m_timer.cancel();
        m_timer = null;
    }
}
