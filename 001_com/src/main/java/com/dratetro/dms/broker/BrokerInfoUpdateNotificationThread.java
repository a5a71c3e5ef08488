/*
 * Fans broker updates (JobInfo, ProviderInfo, ServiceInfo, UserInfo and the string JobListChanged)
 * out to every registered client listener. Producers call addInfoUpdateToQueue, which puts job
 * updates and JobListChanged on priorityQueue and the rest on eventQueue. run() drains both and
 * passes each listener's notification through a SynchronousQueue to a separate notifier thread, so
 * a client stuck in a callback blocks only that thread. When a handoff times out, the notifier
 * thread is replaced and the listener whose delivery was stuck is removed and disconnected. A
 * timer periodically empties priorityQueue and queues JobListChanged.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Title: 			BrokerInfoUpdateNotificationThread</p>
 * <p>Description: 		thread for notifying IUIUpdates instances of JobInfo changes</p>
 * <p/>
 */
public class BrokerInfoUpdateNotificationThread extends Thread
{
    /**
     * Default handoff timeout, 5 * 1000 = 5000 ms, used when the ClientNotificationTimeout system
     * property is missing or not a number.
     */
    public static final long NOTIFY_TIMEOUT_MSEC = 5 * 1000;

    /**
     * One registered client: its ID as given, the machine details looked up from the broker at
     * registration (left null if that lookup fails), and the callback object.
     */
    private class UiListener
    {
        public String clientId = null;
        public String machineIp = null;
        public String machineName = null;
        public IUIUpdates updates = null;

        public String toString()
       	{
       		return "Client(" + clientId + ") Machine(" + machineIp + ", " + machineName + ")";
       	}
    }

    /**
     * Holds JobInfo updates and JobListChanged. This is the queue cleared when JobListChanged is
     * drained and by the periodic timer.
     */
    private ConcurrentLinkedQueue<Object> priorityQueue = new ConcurrentLinkedQueue<Object>();
    /**
     * Holds ProviderInfo, ServiceInfo, UserInfo and any other non-null update; nothing in this
     * class clears it.
     */
    private ConcurrentLinkedQueue<Object> eventQueue = new ConcurrentLinkedQueue<Object>();
    /**
     * Keyed by lower-cased client ID, so IDs that differ only in case share one entry.
     */
    private ConcurrentHashMap<String, UiListener> uiListeners = new ConcurrentHashMap<String, UiListener>();

    /**
     * A SynchronousQueue has no capacity: an offer succeeds only while a notifier thread is
     * waiting in take(). That is how a delivery still in progress is detected.
     */
    private BlockingQueue<Notification> handoffQueue = new SynchronousQueue<Notification>();
    /**
     * Created here but started only in run(). restartNotifierThread replaces it, so this field
     * refers to the current notifier.
     */
    private Thread notifierThread = new Thread(new NotifierLoop(handoffQueue), "Client Notifier");
    private class NotifierLoop implements Runnable
    {
        private BlockingQueue<Notification> queue;

        public NotifierLoop(BlockingQueue<Notification> q)
        {
            queue = q;
        }

        /**
         * Any Throwable from take() or deliverNotification ends this loop. That is how an old
         * thread interrupted by restartNotifierThread while waiting in take() stops.
         * deliverNotification catches listener errors itself, so a failing client does not end the
         * loop, and its boolean result is ignored here.
         */
        public void run()
        {
            boolean bDone = false;
            Notification notification = null;
            
            while(!bDone)
            {
                try
                {
                    notification = queue.take();
                    deliverNotification(notification);
                }
                catch(Throwable ex)
                {
                    bDone = true;
                    logger.severe("EXCEPTION: Notification to: " + notification.listener.toString() + ", ending thread. Exception:\n" + stackTraceToString(ex));
                }
            }
        }
    }

    /**
     * One listener paired with one update. A separate object is made per listener so that a stuck
     * delivery can be traced back to its listener through lastNotification.
     */
    private class Notification
    {
        public UiListener listener = null;
        public Object payload = null;

        Notification(UiListener l, Object o)
        {
            listener = l;
            payload = o;
        }
    }

    private static final Logger logger = Logger.getLogger(
            BrokerInfoUpdateNotificationThread.class.getPackage().getName()
    );
    /**
     * The notification most recently offered to the notifier, kept across publishToListeners
     * calls. When a later offer times out, this is treated as the delivery the notifier was still
     * stuck on.
     */
    private Notification lastNotification = null;
    private Broker broker = null;
    private Properties systemProperties = System.getProperties();
    private long notifyTimeoutMs = BrokerInfoUpdateNotificationThread.NOTIFY_TIMEOUT_MSEC;
    /**
     * Sleep between drain passes: 1 ms unless the ClientNotificationInterval system property
     * overrides it.
     */
    private long notifyIntervalMs = 1;
	private static final Level traceLevel = Level.FINEST;
	private static final Level eventLevel = Level.FINEST;
	
    /**
     * Reads the timeout and interval from system properties here. run() re-reads the timeout on
     * every drain step but never re-reads the interval.
     */
    public BrokerInfoUpdateNotificationThread(Broker b)
    {
        super();
        setName("Client Event Publisher");
        broker = b;

        notifierThread.setDaemon(true);

        notifyTimeoutMs = loadTimeoutMs();
        logger.warning("NOTIFICATION TIMEOUT set to: " + notifyTimeoutMs + "ms");

        notifyIntervalMs = loadIntervalMs();        
    }

    private class TimingRecord
    {
    	public long startTime=0;
    	public String label = "";
    }
    
    /**
     * Returns null unless FINEST logging is enabled, so timing costs nothing otherwise; endTiming
     * treats null as nothing to log.
     */
    private TimingRecord beginTiming(String loglabel, String labeltoInsert)
    {
    	TimingRecord retval=null;
    	if(logger.isLoggable(traceLevel))
    	{
    		retval = new TimingRecord();
    		retval.startTime = System.currentTimeMillis();
    		retval.label = labeltoInsert;
    		logTimingMessage(loglabel + ": Notifying Listener(" + retval.label + ")");
    	}
    	
    	return retval;
    }

    private void endTiming(String loglabel, TimingRecord torecord)
    {
    	if(torecord != null)
    	{
    		long elapsed = System.currentTimeMillis() - torecord.startTime;
    		logTimingMessage("TIMING - " + loglabel + ": " + torecord.label + " Elapsed(" + elapsed + "ms)");
    	}    		
    }
    
    /**
     * A null clientID is ignored, and registering an ID already present replaces the earlier
     * listener. Machine IP and name are filled only when broker is set and LookUpConnection does
     * not return -1.
     */
    public void addUiListener(IUIUpdates listener, String clientID)
    {
        if(clientID != null)
        {
            UiListener newListener = new UiListener();
            newListener.clientId = clientID;
            newListener.updates = listener;

            ConnectionID connectionID = new ConnectionID(clientID);
            ConnectionInfo connectionInfo = new ConnectionInfo();
            if((broker != null) && (broker.LookUpConnection(connectionID, connectionInfo) != -1))
            {
                newListener.machineIp = connectionInfo.getMachineIP();
                newListener.machineName = connectionInfo.getMachine();
            }
        	logEventMessage("EVENT - addUiListener: " + (newListener == null ? clientID : newListener.toString()));
            uiListeners.put(clientID.toLowerCase(), newListener);
        }
    }

    /**
     * Returns true only if a listener was stored under the lower-cased ID.
     */
    public boolean removeUiListener(String clientID)
    {
        boolean result = false;
        if(clientID != null)
        {
    		String lowerClientID = clientID.toLowerCase();
            UiListener existingListener = uiListeners.remove(lowerClientID);
            result = (existingListener != null);
            
        	logEventMessage("EVENT - removeUiListener: " + (existingListener == null ? clientID : existingListener.toString()));
        }
        else
        {
        	logEventMessage("EVENT - removeUiListener: " + clientID);
        }

        return result;
    }

    public int numUiListeners()
    {
        return uiListeners.size();
    }
    
    /**
     * Asks the broker to drop the client's connection; the severe log line is written only when
     * the broker returns a ConnectionInfo.
     */
    private void forceDisconnect(UiListener listener)
    {
		if(broker != null && listener != null)
		{
			ConnectionInfo ci = broker.removeConnection(listener.clientId);
			if(ci != null)
			{
	            logger.severe("Forcibly Disconnecting: " + listener.toString());
			}			
		}    	
    }
    /**
     * Null updates are dropped. An object of an unrecognised type is still queued on eventQueue
     * and later reaches deliverNotification, which returns false for it.
     */
    public void addInfoUpdateToQueue(Object updateObj)
    {
    	logEventInfo("EVENT - QUEUE: ", updateObj);
        if(updateObj != null)
        {
        	if(isPriorityEvent(updateObj))
        		priorityQueue.add(updateObj);
        	else
        		eventQueue.add(updateObj);
        }
    }
    
	private void logTimingMessage(String arg)
	{
		logger.log(traceLevel,arg);
	}
	
	private void logEventMessage(String arg)
	{
		logger.log(eventLevel,arg);
	}
	
	/**
	 * Logs only the five recognised payload kinds; other objects and null produce no log line.
	 */
	private void logEventInfo(String preamble, Object arg)
	{
		if(arg != null)
		{ 
			if(arg instanceof JobInfo)
			{
				JobInfo jobinfo = (JobInfo)arg;
				JobStatus status = jobinfo == null ? null : jobinfo.getJobStatus();
				logEventMessage(preamble + "JobInfo(" + jobinfo.getID() + ", " + jobinfo.getName() + ", " + jobinfo.getStateName() + ", " + (status != null ? (Object)status.getPercentDone() : (Object)"None") + ")");
			}
			else if(arg instanceof ProviderInfo)
			{
				ProviderInfo pi = (ProviderInfo)arg;
				logEventMessage(preamble + "ProviderInfo(" + pi.getProviderName() + ", " + pi.getConnectedString() + ")");
			}
			else if(arg instanceof ServiceInfo)
			{
				ServiceInfo si = (ServiceInfo)arg;
				logEventMessage(preamble + "ServiceInfo(" + si.getUIName() + ")");
			}
			else if(arg instanceof UserInfo)
			{
				UserInfo ui = (UserInfo)arg;
				logEventMessage(preamble + "UserInfo(" + ui.getUserName() + ")");
			}
			else if(arg instanceof String && 0 == ((String)arg).compareTo("JobListChanged"))
			{
				logEventMessage(preamble + "JobListChanged");
			}
		}
	}
	
    /**
     * Counts priorityQueue only, so pending ProviderInfo, ServiceInfo and UserInfo updates in
     * eventQueue are not included.
     */
    public int numInfoUpdatesInQueue()
    {
        return priorityQueue.size();
    }

    /**
     * An empty, missing or unparsable value keeps the 1 ms default, and parse errors are
     * swallowed.
     */
    private long loadIntervalMs()
    {
        long ret = 1;
        String szTimeout = System.getProperty("com.dratetro.dms.broker.ClientNotificationInterval");
        try
        {
        	if(szTimeout != null && szTimeout.length() > 0)
        	{
                ret = Long.parseLong(szTimeout);
                logger.warning("NOTIFICATION INTERVAL changed to: " + ret + "ms");
        	}
        }
        catch(Throwable ex)
        {
        }

        return ret;
    }

    /**
     * Uses a daemon timer, so it does not keep the JVM alive. Each run throws away pending job
     * updates and queues one JobListChanged, so clients reload the whole job list.
     */
    private class QueueTimer
    {
        Timer timer = new Timer("EmptyQueueTimer", true /*daemon*/);
        class ClearQueueTask extends TimerTask
        {
            public void run()
            {
        		logEventMessage("EVENT - QUEUE TIMER: Clearing event queue.");
                priorityQueue.clear();
        		logEventMessage("EVENT - QUEUE TIMER: Sending JobListChanged event to tell clients to refresh joblist");
                priorityQueue.add("JobListChanged");
            }
        }

        public QueueTimer(int timeInSeconds)
        {
            // Delay and period are in ms. run() passes 10 * 60 = 600 s, so the first clear happens
            // after 600000 ms and then every 600000 ms. The int multiplication overflows for
            // values above 2147483 seconds.
            timer.schedule(new ClearQueueTask(), timeInSeconds * 1000, timeInSeconds * 1000);
        }
    }

    public void run()
    {
        QueueTimer queueTimer = new QueueTimer(10 * 60);

        notifierThread.start();

        // Local copies of the two queue references, swapped after every poll so the loop
        // alternates which queue it tries first; the fields keep pointing at the real queues.
        // Example: with job updates J1 and J2 and a provider update P queued, the polls return J1,
        // P, J2 rather than J1, J2, P.
        Queue<Object> priorityQueue = this.priorityQueue;
        Queue<Object> eventQueue = this.eventQueue;

        while(true)
        {
            try
            {
                // If the sleep is interrupted, that is only logged and the loop carries on.
                sleep(notifyIntervalMs);
            }
            catch (java.lang.InterruptedException ex)
            {
                logger.severe("EXCEPTION: Client Event Publisher Thread was interrupted: \n" + stackTraceToString(ex));
            }

            try
            {
                Object updateObj = null;

                // Drains until both queues are empty, then returns to the sleep.
                do
                {
	                // Re-reads the timeout property on each step. The return value is unused
	                // because loadTimeoutMs updates notifyTimeoutMs itself when the value changes.
	                loadTimeoutMs();
	                updateObj = pollNextEvent(priorityQueue, eventQueue);
	                
	                // Once clients are told to reload the list, pending job updates are redundant.
	                // So the field priorityQueue (the real one, not the swapped local) is cleared
	                // before publishing.
	                if(isJobListChanged(updateObj))
	                {
		        		logEventMessage("EVENT - Clearing notification queue, JobListChanged event occurred.");
	                	this.priorityQueue.clear();
	                }
	
	                if(updateObj != null)
	                    publishToListeners(updateObj, notifyTimeoutMs);
	
	                // swap queues
	                Queue<Object> q = priorityQueue;
	                priorityQueue = eventQueue;
	                eventQueue = q;
                } while(updateObj != null);
            }
            catch(Exception ex)
            {
                // An Exception from publishing is logged and the outer while(true) loop continues
                // with the next sleep.
                logger.severe("EXCEPTION: Client Event Publisher Thread caught exception: \n" + stackTraceToString(ex));
            }
        }
    }

    /**
     * Takes from the first queue given and falls back to the second only when the first is empty;
     * returns null when both are empty.
     */
    private Object pollNextEvent(Queue<Object>priorityQueue, Queue<Object>eventQueue)
    {
        Object updateObj = null;
        if(null == (updateObj = priorityQueue.poll()))
        	updateObj = eventQueue.poll();
        return updateObj;
    }
    
    /**
     * A missing property makes parseLong throw, which is swallowed: the default is returned but
     * notifyTimeoutMs keeps its current value. So during run() a property removed later leaves the
     * last parsed timeout in force, while the constructor assigns the returned default directly.
     */
    private long loadTimeoutMs()
    {
        long ret = BrokerInfoUpdateNotificationThread.NOTIFY_TIMEOUT_MSEC;

        String szTimeout = System.getProperty("com.dratetro.dms.broker.ClientNotificationTimeout");
        try
        {
            ret = Long.parseLong(szTimeout);
            if(ret != this.notifyTimeoutMs)
            {
                this.notifyTimeoutMs = ret;
                logger.warning("NOTIFICATION TIMEOUT changed to: " + this.notifyTimeoutMs + "ms");
            }
        }
        catch(Throwable ex)
        {
        }

        return ret;
    }

    private boolean isJobListChanged(Object updateObj)
    {
    	boolean p = false;
        if(updateObj instanceof String)
        {
            if(0 == ((String)updateObj).compareTo("JobListChanged"))
            {
            	p = true;
            }
        }
    	return p;    	
    }
    
    /**
     * JobInfo updates and JobListChanged count as priority; JobListChanged is matched by exact,
     * case-sensitive string comparison.
     */
    private boolean isPriorityEvent(Object updateObj)
    {
    	boolean p = false;
    	if(updateObj instanceof JobInfo || isJobListChanged(updateObj))
    	{
    		p = true;
    	}
    	return p;
    }
    
    /**
     * Listeners are notified one at a time, each handoff waiting up to timeoutMs. On a failed
     * offer, the listener removed is the one in lastNotification, not nextListener, and
     * nextListener's notification becomes lastNotification either way. Example: with listeners A
     * then B, where A's callback hangs, B's offer times out after 5000 ms. A is then removed and
     * disconnected, and B is delivered by the new notifier.
     */
    private void publishToListeners(Object updateObj, long timeoutMs)
    {
        Collection listeners = uiListeners.values();
        Iterator iter = listeners.iterator();
    	logEventInfo("EVENT - PUBLISH(" + listeners.size() + "): ", updateObj);

    	while(iter.hasNext())
        {
            UiListener nextListener = (UiListener)iter.next();

            Notification notify = new Notification(nextListener, updateObj);
            if(false == offerNotification(notify, timeoutMs))
            {
                if(lastNotification != null)
                {
                    logger.severe("NOTIFICATION TIMEOUT: Removing connections for: " + lastNotification.listener.toString());
                    removeUiListener(lastNotification.listener.clientId);
                    forceDisconnect(lastNotification.listener);
                }
            }
            lastNotification = notify;
        }
    }

    /**
     * Returns false whenever the first offer times out or throws, even if the retry after the
     * restart succeeds, because the retry's result is not checked.
     */
    private boolean offerNotification(Notification notification, long timeoutMs)
    {
        boolean ret = true;
        try
        {
            if(!handoffQueue.offer(notification, timeoutMs, TimeUnit.MILLISECONDS))
            {
                restartNotifierThread();
                // Timed hand-off, so the new thread has time to reach take() before this
                // notification is given up.
                handoffQueue.offer(notification, timeoutMs, TimeUnit.MILLISECONDS);
                ret = false;
            }
        }
        catch(Throwable ex)
        {
            // handoffQueue.offer() can throw exceptions
            logger.severe("EXCEPTION: Notification to: " + notification.listener.toString() + ", FAILED: " + ex.getLocalizedMessage() + "\n" + stackTraceToString(ex));
            restartNotifierThread();
            ret = false;
        }

        return ret;
    }

    /**
     * Interrupts the old notifier and starts a fresh daemon thread that takes from the same
     * handoffQueue.
     */
    private void restartNotifierThread()
    {
        logger.severe("Notification Timeout on previous notification, Killing notification Thread(" + notifierThread.getId() + ") and starting new one.");
        notifierThread.interrupt();

        notifierThread = new Thread(new NotifierLoop(handoffQueue), "Client Notifier");
        notifierThread.setDaemon(true);
        notifierThread.start();
    }

    /**
     * Dispatches on the payload type to the matching IUIUpdates callback. A String other than
     * JobListChanged is accepted with nothing called and returns true, while an unrecognised type
     * returns false. A RemoteException removes and disconnects the client; any other Throwable is
     * only logged and the listener stays registered.
     */
    private boolean deliverNotification(Notification notification)
    {
        boolean ret = true;

        Object updateObj = notification.payload;
        IUIUpdates listener = notification.listener.updates;
        UiListener uiListener = notification.listener;

    	TimingRecord torecord = beginTiming("EVENT - NOTIFY", uiListener.toString());

        if(listener != null)
        {
            try
            {
                if(updateObj instanceof JobInfo)
                {
                    listener.OnJobInfoUpdate((JobInfo)updateObj);
                }
                else if(updateObj instanceof ProviderInfo)
                {
                    listener.OnProviderInfoUpdate((ProviderInfo)updateObj);
                }
                else if(updateObj instanceof ServiceInfo)
                {
                    listener.OnServiceInfoUpdate((ServiceInfo)updateObj);
                }
                else if(updateObj instanceof UserInfo)
                {
                    listener.OnUserInfoUpdate((UserInfo)updateObj);
                }
                else if(updateObj instanceof String)
                {
                    if(0 == ((String)updateObj).compareTo("JobListChanged"))
                    {
                        listener.OnJobListChanged();
                    }
                }
                else
                {
                    ret = false;
                }
            }
            catch (RemoteException ex)
            {
                logger.severe("EXCEPTION: Notification to: " + uiListener.toString() 
                		+ ", FAILED: " + ex.getLocalizedMessage() + "\n" 
                		+ stackTraceToString(ex));
                removeUiListener(uiListener.clientId);
                forceDisconnect(uiListener);
                ret = false;
            }
            catch(Throwable ex)
            {
                logger.severe("ERROR: Notification to: " + uiListener.toString() 
                		+ ", FAILED: " + ex.getLocalizedMessage() + "\n" 
                		+ stackTraceToString(ex));
                ret = false;
            }
        }
        else
        {
            logger.severe("Notification to: " + uiListener.toString() + ", UI listener not registered!");
            ret = false;
        }

    	endTiming("NOTIFY", torecord);

        return ret;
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
