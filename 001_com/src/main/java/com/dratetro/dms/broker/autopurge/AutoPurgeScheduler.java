/*
 * Runs the daily purge on a daemon timer. configure cancels any earlier timer and turns the
 * configured start time into the next matching moment. From then on it calls PurgeJobs with 0 and
 * the state mask every 24 hours. A start time that cannot be parsed, or is null, falls back to
 * midnight.
 */
package com.dratetro.dms.broker.autopurge;

import com.dratetro.dms.broker.GlobalBroker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Purges the jobs in the chosen states once a day at the start time of the settings
 * ("12:00 AM" form).
 */
public class AutoPurgeScheduler implements AutoPurgeConfigListener.Handler
{
    private static final Logger s_logger = Logger.getLogger(AutoPurgeScheduler.class.getPackage().getName());
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static AutoPurgeScheduler theInstance = null;

    private Timer m_timer = null;

    public static synchronized AutoPurgeScheduler getInstance()
    {
        if (theInstance == null)
            theInstance = new AutoPurgeScheduler();
        return theInstance;
    }

    public synchronized void configure(AutoPurgeConfig config)
    {
        stop();
        // A disabled config leaves no timer running, because stop has already run.
        if (!config.isEnabled())
            return;
        final int stateMask = config.getStateMask();
        Calendar first = Calendar.getInstance();
        try
        {
            Calendar time = Calendar.getInstance();
            // Only the hour and minute of the parsed time are used, copied onto today's date, so
            // "2:30 PM" gives 14:30 today. trim allows surrounding spaces. A null start time
            // throws NullPointerException at trim and takes the midnight branch.
            time.setTime(new SimpleDateFormat("h:mm a", Locale.US).parse(config.getStartTime().trim()));
            first.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            first.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        }
        catch (ParseException | NullPointerException e)
        {
            s_logger.severe("Auto purge: bad start time " + config.getStartTime() + ", purging at midnight");
            first.set(Calendar.HOUR_OF_DAY, 0);
            first.set(Calendar.MINUTE, 0);
        }
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        // A moment that has already passed, including exactly now, moves to the same time
        // tomorrow. A 09:00 start configured at 10:15 first fires at 09:00 the next day.
        if (first.getTimeInMillis() <= System.currentTimeMillis())
            first.add(Calendar.DAY_OF_MONTH, 1);

        m_timer = new Timer("AutoPurgeScheduler", true);
        // With a fixed rate, runs keep their 24-hour spacing from the first moment rather than
        // from the end of each run.
        m_timer.scheduleAtFixedRate(new TimerTask()
        {
            public void run()
            {
                int purged = GlobalBroker.getBroker().PurgeJobs(0, stateMask);
                s_logger.info("Auto purge: " + purged + " jobs purged");
            }
        }, first.getTime(), DAY_MS);
    }

    public synchronized void stop()
    {
        if (m_timer != null)
            m_timer.cancel();
        m_timer = null;
    }
}
