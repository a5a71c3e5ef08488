package com.dratetro.inews.gnews;

import com.dratetro.inews.QueueChangeListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** 
 * The GNEWSQueueNotificationPublisher object receives notifications and invokes the {@link QueueChangeListener#changeReceived() QueueChangeListener.changeReceived()} 
 * for any listeners that have registered for the queue which received the notification.
 */
public class GNEWSQueueNotificationPublisher
{
    /*****************************************************/
    /*       MEMBER VARIABLES                            */
    protected Map<Long, Set<QueueChangeListener>> mQueueListenerMap;
    /*                                                   */
    /*****************************************************/






    /*****************************************************/
    /*       PUBLIC CLASS  METHODS                       */
    /*                                                   */

    /** 
     * This method should be invoked when a notification event is received.
     * @param aQID The ID of the queue which received the notification.
     */
    public void publishNotification(long aQID)
    {
        // mQueueListenerMap is created only by addQueueChangeListener, so until a first
        // registration there is nobody to notify.
        if (mQueueListenerMap == null) return;

        // Keys are boxed Long values, so lookup uses Long equality; a queue with no registrations
        // yields null and nothing is called.
        Set<QueueChangeListener> queueListenerSet;
        synchronized (mQueueListenerMap)
        {
            Set<QueueChangeListener> registered = mQueueListenerMap.get(new Long(aQID));
            queueListenerSet = (registered == null) ? null : new HashSet<QueueChangeListener>(registered);
        }

        if (queueListenerSet != null)
        {
            // Each listener registered for the queue is called once per notification, directly on
            // the thread that calls publishNotification.
            for (QueueChangeListener queueChangeListener : queueListenerSet)
            {
                queueChangeListener.changeReceived();
            }
        }
    }

    /** 
     * Adds a QueueChangeListener to listen for change notifications regarding aQID.
     * @param aQID The queue for the listener to monitor changes on.
     * @param aListener The listener to invoke changeReceived() on when aQID notifications are received.
     */
    public synchronized void addQueueChangeListener(long aQID, QueueChangeListener aListener)
    {
        // Null is rejected here so the sets never contain a null element that publishNotification
        // would call.
        if (aListener == null) throw new IllegalArgumentException("Cannot pass null listener into registerListener.");
        // The map is created on first registration; until then every other method treats the
        // publisher as empty.
        if (mQueueListenerMap == null) mQueueListenerMap = new HashMap<Long, Set<QueueChangeListener>>();

        synchronized (mQueueListenerMap)
        {
            Set<QueueChangeListener> listeners = mQueueListenerMap.get(new Long(aQID));

            if (listeners == null)
            {
                listeners = new HashSet<QueueChangeListener>();
                mQueueListenerMap.put(new Long(aQID), listeners);
            }

            // A HashSet ignores a repeated add of the same listener, so registering twice still
            // gives one call per notification.
            listeners.add(aListener);
        }
    }

    /** 
     * Removes aListener from the set of listeners monitoring notifications for aQID.
     * @param aQID The queue to remove aListener from.
     * @param aListener The listener to remove.  
     */
    public void removeQueueChangeListener(long aQID, QueueChangeListener aListener)
    {
        if (mQueueListenerMap != null)
        {
            synchronized (mQueueListenerMap)
            {
                if (mQueueListenerMap.containsKey(new Long(aQID)))
                {
                    Set<QueueChangeListener> listenerSet = mQueueListenerMap.get(new Long(aQID));
                    // Removing a listener that was never added leaves the set unchanged.
                    listenerSet.remove(aListener);

                    // Empty sets are dropped so that isQueueListener, which only checks key
                    // presence, returns false once the last listener is removed.
                    if (listenerSet.size() == 0) mQueueListenerMap.remove(new Long(aQID));
                }
            }
        }
    }

    /** 
     * Informs users of whether or not aQID has any listeners registered.
     * @param aQID The QID in question
     * @return True if there are listeners registered for aQID, false otherwise.
     */
    public boolean isQueueListener(long aQID)
    {
        boolean retval = false;

        if (mQueueListenerMap != null)
        {
            synchronized (mQueueListenerMap)
            {
                // Key presence is enough because removeQueueChangeListener deletes a queue's key
                // when its last listener goes.
                if (mQueueListenerMap.containsKey(new Long(aQID)))
                {
                    retval = true;
                }
            }
        }

        return retval;
    }

    /*                                                   */
    /*****************************************************/
}
