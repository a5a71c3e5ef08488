package com.dratetro.workgroup.tm.datamodel;

import com.dratetro.workgroup.tm.TransactionStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class maintains an internal sorted collection of TransactionStatus
 * objects. Anyone who implements TransactionListDataListener can listen for 
 * changes to this collection using TransactionListDataEvent objects 
 */
public class DefaultTransactionListDataModel implements TransactionListDataModel
{
    
    // The State objects of the TransactionStatus class are localized and therefore
    // don't have fixed key values. The following STATE_XXXXXX_ENGLISH constants provide
    // a non-localized way to use the state names. They are used by the status sort order
    // map defined below to set the sort values.
    // Any changes to the TransactionStatus State objects used below in the private TransactionComparer
    // class should also be made here too and vice-versa to ensure all states are present
    
    public static final String STATE_RUNNING_ENGLISH = "Running";
    public static final String STATE_COMPLETED_ENGLISH = "Completed";
    public static final String STATE_ERROR_ENGLISH = "Error";
    public static final String STATE_PAUSED_ENGLISH = "Paused";
    public static final String STATE_PENDING_ENGLISH = "Pending";
    public static final String STATE_CANCELED_ENGLISH = "Cancelled";
    public static final String STATE_UNKNOWN_ENGLISH = "Unknown";
    public static final String STATE_PAUSING_ENGLISH = "Pausing...";
    public static final String STATE_CANCELLING_ENGLISH = "Cancelling...";
    public static final String STATE_RETRYING_ENGLISH = "Retrying...";
    public static final String STATE_RESUMING_ENGLISH = "Resuming...";
    public static final String STATE_CLEARING_ENGLISH = "Clearing...";
    
/**
 * Class used to sort transactions based on their status.  This class tries to be
 * as failsafe as possible but relies on specific Strings being used
 * as state identifiers.
 */
private class TransactionComparer implements Comparator {

    /**
     * 
     * Private Map of Integers indexed as Strings that define the sorting order.
     */
    private Map mStatusSortOrder = new HashMap();
    

    /**
     * Both the English names and the localized names map to the same rank, so sorting works in any
     * locale. Where a translation equals the English text, the second put just rewrites the same
     * rank.
     */
    public TransactionComparer(){
    	super();
    	// Setup the status sort order map.
    	mStatusSortOrder.put( STATE_ERROR_ENGLISH		, new Integer(0) );
    	mStatusSortOrder.put( STATE_RUNNING_ENGLISH		, new Integer(1) );
    	mStatusSortOrder.put( STATE_CLEARING_ENGLISH	, new Integer(2) );
    	mStatusSortOrder.put( STATE_COMPLETED_ENGLISH	, new Integer(3) );
    	mStatusSortOrder.put( STATE_CANCELED_ENGLISH	, new Integer(4) );
    	mStatusSortOrder.put( STATE_CANCELLING_ENGLISH	, new Integer(5) );
    	mStatusSortOrder.put( STATE_PAUSED_ENGLISH		, new Integer(6) );
    	mStatusSortOrder.put( STATE_PAUSING_ENGLISH		, new Integer(7) );
    	mStatusSortOrder.put( STATE_RESUMING_ENGLISH	, new Integer(8) );
    	mStatusSortOrder.put( STATE_RETRYING_ENGLISH	, new Integer(9) );
    	mStatusSortOrder.put( STATE_PENDING_ENGLISH		, new Integer(10) );
    	mStatusSortOrder.put( STATE_UNKNOWN_ENGLISH		, new Integer(11) );
    	
    	// Also add the localized names that the real TransactionStatus states use...
    	mStatusSortOrder.put( TransactionStatus.STATE_ERROR.toString()		, new Integer(0) );
    	mStatusSortOrder.put( TransactionStatus.STATE_RUNNING.toString()	, new Integer(1) );
    	mStatusSortOrder.put( TransactionStatus.STATE_CLEARING.toString()	, new Integer(2) );
    	mStatusSortOrder.put( TransactionStatus.STATE_COMPLETED.toString()	, new Integer(3) );
    	mStatusSortOrder.put( TransactionStatus.STATE_CANCELED.toString()	, new Integer(4) );
    	mStatusSortOrder.put( TransactionStatus.STATE_CANCELLING.toString()	, new Integer(5) );
    	mStatusSortOrder.put( TransactionStatus.STATE_PAUSED.toString()		, new Integer(6) );
    	mStatusSortOrder.put( TransactionStatus.STATE_PAUSING.toString()	, new Integer(7) );
    	mStatusSortOrder.put( TransactionStatus.STATE_RESUMING.toString()	, new Integer(8) );
    	mStatusSortOrder.put( TransactionStatus.STATE_RETRYING.toString()	, new Integer(9) );
    	mStatusSortOrder.put( TransactionStatus.STATE_PENDING.toString()	, new Integer(10) );
    	mStatusSortOrder.put( TransactionStatus.STATE_UNKNOWN.toString()	, new Integer(11) );
    	
    } // end constructor
    
    
    
    
    public int compare(Object o1, Object o2) {
            
            int compareVal;
            TransactionStatus t1 = (TransactionStatus) o1;
            TransactionStatus t2 = (TransactionStatus) o2;

            // A null transaction, or one with a null state, sorts ahead of the other object.
            if ( t1 == null || t1.getState() == null )
            {
            	return ( t2 == null || t2.getState() == null ) ? 0 : -1;
            }
            if ( t2 == null || t2.getState() == null )
            {
            	return 1;
            }
            
            // Cross reference the string sort orders with the og Strings used as state names
            Integer i1 = (Integer)mStatusSortOrder.get( t1.getState().toString() );
            Integer i2 = (Integer)mStatusSortOrder.get( t2.getState().toString() );

            // Null Integers will be less...
            if ( i1 == null )
            {
            	 return ( i2 == null ) ? 0 : -1;
            }
            
            if ( i2 == null )
            {
            	 return 1;
            }
            
            
            // Return the comparison value if different
            compareVal = i1.compareTo( i2 );
            if ( compareVal != 0 )
            {
            	return compareVal;
            }

            // We have the same state, compare the start times so the oldest task appears first,
            // then the transaction IDs.
            int timedelta = Long.compare( t1.getStartTime(), t2.getStartTime() );
            if ( timedelta == 0 )
            	return t1.getTransactionID() - t2.getTransactionID();
            return timedelta;
    }
}



    //==========================================================================
    // data members
    //==========================================================================
    //
    private List mListeners = new ArrayList();
    private List mTransactions = new ArrayList();
    private TransactionComparer mComparer = new TransactionComparer();
    
    //==========================================================================
    // constructors
    //==========================================================================
    /**
     * Constructs a DefaultTransactionListDataModel with an inital list of transactions
     * @param transactionList An initial list of TransactionStatus objects (may be empty)
     */
    public DefaultTransactionListDataModel(List transactionList) {
        // Sorts the caller's list in place and keeps it by reference, so the caller sees the new
        // order.
        mTransactions = transactionList;        
        Collections.sort(mTransactions,mComparer);
    }

    
    
    //==========================================================================
    // public methods
    //==========================================================================
	public void mergeTransactionList(List transactions) {
        // Replaces the held list with the given one rather than combining the two. The list is
        // sorted in place before any listener is told, so indices in the event match the sorted
        // order.
        mTransactions = transactions;        
        Collections.sort(mTransactions,mComparer);
        
        // event type 1 signals that the contents changed
        TransactionListDataEvent e = new TransactionListDataEvent( 1, 0, size() -1  );
        Iterator i = mListeners.iterator();
        while ( i.hasNext() ) {
            TransactionListDataListener listener = (TransactionListDataListener) i.next();
            listener.notify( e );
        }
     }

    public void addTransactionListDataListener( TransactionListDataListener l ) {
        mListeners.add( l );
    }
    
    
    public void removeTransactionListDataListener( TransactionListDataListener l ) {
        mListeners.remove( l );
    }

    /**
     * This is a linear search using TransactionStatus.equals, which matches on ID and transfer
     * manager address. It returns the position in the current sorted order, or -1 if the
     * transaction is not found.
     */
    public int getIndexOfTransaction( TransactionStatus tx ) {
        for ( int i = 0; i < mTransactions.size(); i++ ) {
            TransactionStatus t = (TransactionStatus) mTransactions.get( i );
            if ( t.equals( tx )) {
                return i;
            }
        }
        return -1;
    }

    public TransactionStatus getTransaction( int idx ) {
        return (TransactionStatus) mTransactions.get( idx );
    }
    
    public int size() {
        return mTransactions.size();
    }


}
