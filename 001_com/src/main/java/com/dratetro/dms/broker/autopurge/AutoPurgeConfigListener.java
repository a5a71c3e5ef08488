package com.dratetro.dms.broker.autopurge;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Passes the changes of AutoPurgeConfig on to the registered schedulers: they (re)start with the
 * settings once the broker is ready, and stop at shutdown.
 */
public class AutoPurgeConfigListener implements Observer
{
    /** A scheduler driven by the auto purge settings. */
    public interface Handler
    {
        void configure(AutoPurgeConfig config);
        void stop();
    }

    private static AutoPurgeConfigListener theInstance = null;

    private final Vector<Handler> m_handlers = new Vector<Handler>();

    public static synchronized AutoPurgeConfigListener getInstance()
    {
        if (theInstance == null)
            theInstance = new AutoPurgeConfigListener();
        return theInstance;
    }

    public void registerHandler(Handler handler)
    {
        if (!m_handlers.contains(handler))
            m_handlers.add(handler);
    }

    public void update(Observable o, Object arg)
    {
        AutoPurgeConfig config = (AutoPurgeConfig) o;
        for (Handler handler : m_handlers)
        {
            if (AutoPurgeConfig.SHUTDOWN.equals(arg))
                handler.stop();
            else if (config.isReady())
                handler.configure(config);
        }
    }
}
