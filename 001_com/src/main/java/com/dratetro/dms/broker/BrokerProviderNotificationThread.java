/*
 * Delivers job wake-ups to providers. Callers queue a provider name and an int reason with
 * addProviderNotificationToQueue. run() sleeps intervalMs, drains the queue, looks up the
 * Notifiable registered under that provider name case-insensitively and calls its notify(reason).
 * Events for providers with no registered listener are discarded, and failures are logged without
 * ending the loop. Delivery runs on this thread, so a slow notify delays every later event.
 */
package com.dratetro.dms.broker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrokerProviderNotificationThread extends Thread
{
	private static final Level traceLevel = Level.FINEST;
    private static final Logger logger = Logger.getLogger(
            BrokerProviderNotificationThread.class.getPackage().getName()
    );

    /**
     * One queued wake-up; reason is passed unchanged to Notifiable.notify.
     */
    private class ProviderEvent
    {
        String providerName = "";
        int reason = 0;
    }

    /**
     * A registered provider callback. Events are matched on the map key, not on label.
     */
    private class ProviderListener
    {
        Notifiable notifiable = null;
        String label = null;
    }

    /**
     * Holds only ProviderEvent objects, since run() casts every polled item to that type.
     */
    private ConcurrentLinkedQueue<Object> eventQueue = new ConcurrentLinkedQueue<Object>();
    /**
     * Keyed by lower-cased provider ID, so a second registration under the same ID in any case
     * replaces the first.
     */
    private ConcurrentHashMap<String, ProviderListener> listeners = new ConcurrentHashMap<String, ProviderListener>();
    private long intervalMs = 1;

    /**
     * An empty, missing or unparsable value keeps the 1 ms default, and parse errors are
     * swallowed.
     */
    private long loadIntervalMs()
    {
        long ret = 1;
        String szTimeout = System.getProperty("com.dratetro.dms.broker.ProviderNotificationInterval");
        try
        {
        	if(szTimeout != null && szTimeout.length() > 0)
        	{
                ret = Long.parseLong(szTimeout);
                logger.warning("Provider Notification INTERVAL changed to: " + ret + "ms");
        	}
        }
        catch(Throwable ex)
        {
        }

        return ret;
    }

    public BrokerProviderNotificationThread()
    {
        setName("Provider Event Publisher");
        intervalMs = loadIntervalMs();
    }

    /**
     * A null providerID is logged and then ignored.
     */
    public void addProviderListener(Notifiable listener, String providerID, String label)
    {
        logger.log(traceLevel, "EVENT - addProviderListener: " + providerID);
        
        if(providerID != null)
        {
            ProviderListener newListener = new ProviderListener();
            newListener.notifiable = listener;
            newListener.label = label;
            listeners.put(providerID.toLowerCase(), newListener);
        }
    }

    /**
     * The argument is the provider ID used at registration, matched in lower case. Returns true
     * only if an entry was removed.
     */
    public boolean removeProviderListener(String clientID)
    {
        logger.log(traceLevel, "EVENT - removeProviderListener: " + clientID);

        boolean result = false;
        if(clientID != null)
        {
        	String lowerClientID = clientID.toLowerCase();
        	ProviderListener existingListener = listeners.remove(lowerClientID);
        	result = (existingListener != null);
        }
        return result;
    }

    public int numProviderListeners()
    {
        return listeners.size();
    }

    /**
     * pname is not checked: a null name is queued, then throws at toLowerCase in run(), where the
     * error is caught and logged.
     */
    public void addProviderNotificationToQueue(String pname, int reason)
    {
        ProviderEvent providerEvent = new ProviderEvent();
        providerEvent.providerName = pname;
        providerEvent.reason = reason;
        eventQueue.add(providerEvent);
    }

    /**
     * An interrupted sleep is logged and the loop continues; nothing in the loop sets bDone.
     */
    public void run()
    {
        boolean bDone = false;

        while(!bDone)
        {
            try
            {
                sleep(intervalMs);
            }
            catch (java.lang.InterruptedException ex)
            {
                logger.severe("EXCEPTION: Provider Event Publisher Thread was interrupted: \n" + stackTraceToString(ex));
            }

            try
            {
                Object updateObj = null;
                // Drains everything queued before sleeping again, including events added while the
                // drain is running.
                while((updateObj = eventQueue.poll()) != null)
                {
                    ProviderEvent pevent = (ProviderEvent)updateObj;

                    int reason = pevent.reason;
                    String providerName = pevent.providerName;

                    Notifiable providerProxy = null;
                    try
                    {
                        // The listener is looked up at delivery time, so a provider removed after
                        // its event was queued receives nothing.
                        ProviderListener listener = listeners.get(providerName.toLowerCase());
                        if(listener != null)
                            providerProxy = listener.notifiable;
                        if(providerProxy != null)
                        {
                            StringBuffer buffer = new StringBuffer("Notify Provider ");
                            buffer.append(providerName);
                            // The reason code only changes the log text: 1, 2 and 3 have their own
                            // wording, and any other value is logged as unknown but still passed
                            // to notify.
                            switch(reason)
                            {
	                            case 1:
	                            	buffer.append(" :New Job");
                            	break;
	                            case 2:
	                            	buffer.append(" :Cancel Job");
                            	break;
	                            case 3:
	                            	buffer.append(" :Job queued - restarted");
                            	break;
                            	default:
                            		buffer.append(" : reason unknown");
                            }
                            logger.info("BrokerProviderNotificationThread::run " + buffer);
                            providerProxy.notify(reason);
                        }
                    }
                    catch(Throwable ex)
                    {
                        // This catch covers a single event, so one provider's failure is logged
                        // and the drain moves on to the next event.
                        logger.severe("EXCEPTION: Provider Event Publisher Thread: " + providerName + ":\n" + stackTraceToString(ex));
                    }
                }
            }
            catch(Throwable ex)
            {
                logger.severe("EXCEPTION: Provider Event Publisher:\n" + stackTraceToString(ex));
            }
        }
    }

    /**
     * Renders the full stack trace into a string for the log, falling back to 'Stack Unavailable'
     * if printing itself fails.
     */
    private static String stackTraceToString(Throwable ex)
    {
        String ret = "Stack Unavailable";
        try
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            ret = sw.toString();
        }
        catch(Throwable ex2)
        {
        }

        return ret;
    }
}
