/*
 * Holds a list of TMServerStatus entries, marks each one online or offline from a list of offline
 * server names, and tells registered listeners with one event spanning the whole list.
 * updateTMServerOfflineList does nothing when the new list equals the last one applied; otherwise
 * it sets every status, then notifies listeners.
 */
package com.dratetro.workgroup.tm.datamodel;

import com.dratetro.workgroup.tm.TMServerStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ListDataEvent;

public class DefaultTMServerStatusListDataModel implements TMServerStatusListDataModel {
    private List mListeners = new ArrayList();
    private List mTmServers = new ArrayList();
    private List mLastOfflineList = new ArrayList();
        
    /**
     * Constructs the model over the given list of TMServerStatus objects
     */
    public DefaultTMServerStatusListDataModel( List tmservers ) {
        // The given list is kept as is, so updates change the status of the caller's own elements.
        mTmServers = tmservers;
    }
    
    public TMServerStatus getServer( int idx ) {
        return (TMServerStatus) mTmServers.get( idx );
    }
    
    public int getIndexOfServer( TMServerStatus tms ) {
        for ( int i = 0; i < mTmServers.size(); i++ ) {
            TMServerStatus server = (TMServerStatus) mTmServers.get( i );
            if ( server.equals( tms )) {
                return i;
            }
        }
        // Returned when no entry is equal to tms under TMServerStatus.equals.
        return -1;
    }
 
    public int size() {
        return mTmServers.size();
    }
    
    public void addTMServerListDataListener( TMServerStatusListDataListener l ) {
        mListeners.add( l );
    }

    public void removeTMServerListDataListener( TMServerStatusListDataListener l ) {
        mListeners.remove( l );
    }

    public void updateTMServerOfflineList( List offlineservers ) {
        // The last list starts empty, so a first call with an empty list returns here and leaves
        // every status unchanged.
        if ( offlineservers.equals( mLastOfflineList ) ) {
            return;
        }
        
        // set the status in the TMServerStatus objects
        Iterator it = mTmServers.iterator();
        while ( it.hasNext() ) {
            TMServerStatus tms = (TMServerStatus) it.next();
            // Offline entries are matched by server name string, not by TMServerStatus object.
            if ( offlineservers.contains( tms.getTmServerName() )) {
                tms.setStatus( TMServerStatus.TM_OFFLINE );
            } else {
                tms.setStatus( TMServerStatus.TM_ONLINE );
            }
        }
        
        // now fire the notification 
        ListDataEvent e = new ListDataEvent( this, ListDataEvent.CONTENTS_CHANGED, 0, size() - 1 );
        // The event spans index 0 to size() - 1; with no servers that is 0 to -1.
        Iterator i = mListeners.iterator();
        while ( i.hasNext() ) {
            TMServerStatusListDataListener listener = (TMServerStatusListDataListener) i.next();
            listener.notify( e );
        }
        
        // Stored only after every listener returns, so if a listener throws, the same list is
        // applied again on the next call.
        mLastOfflineList = offlineservers;
    }
}
