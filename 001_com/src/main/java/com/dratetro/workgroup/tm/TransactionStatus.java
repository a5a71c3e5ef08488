package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * TransactionStatus contains the details of an individual transfer. This is analagous to a row in the AvidStorage
 * client view of transfers.
 */
public class TransactionStatus implements Serializable {
        
    // define this transfer's state
    public static class State implements Serializable {
        private String state; 
        private State( String name ) {state = name;}
        public String toString() { return state; }
        public boolean equals( Object o ) { return null != o && ((State)o).state.equals( state ); }
        public int hashCode() { return state.hashCode();};
    }
    
    /**
     * Each State keeps the localized text fetched once when the class is initialized. toString,
     * equals and hashCode all use that text, so two states whose translations are the same compare
     * equal.
     */
    public static final State STATE_RUNNING= new State(LocalizationHelper.getString("Running"));
    public static final State STATE_COMPLETED = new State(LocalizationHelper.getString("Completed"));
    public static final State STATE_ERROR= new State(LocalizationHelper.getString("Error"));
    public static final State STATE_PAUSED = new State(LocalizationHelper.getString("Paused"));
    public static final State STATE_PENDING = new State(LocalizationHelper.getString("Pending"));
    public static final State STATE_CANCELED= new  State(LocalizationHelper.getString("Cancelled"));
    public static final State STATE_UNKNOWN = new State(LocalizationHelper.getString("Unknown"));
    public static final State STATE_PAUSING= new State(LocalizationHelper.getString("Pausing..."));
    public static final State STATE_CANCELLING= new State(LocalizationHelper.getString("Cancelling..."));
    public static final State STATE_RETRYING= new State(LocalizationHelper.getString("Retrying..."));
    public static final State STATE_RESUMING= new State(LocalizationHelper.getString("Resuming..."));
    
    
    public static final State STATE_CLEARING = new State(LocalizationHelper.getString("Clearing..."));


    // Avid storage transfer types
    public static class XferType implements Serializable {
        private String type;
        private XferType(String name) {type = name;}
        public String toString() {return type;}
        public boolean equals(Object o) {
            if(null == o) return false;
            return ((XferType)o).type.equals(type);
        }
    }

    public static final XferType TYPE_PLAYBACK = new XferType(LocalizationHelper.getString("Playback"));
    public static final XferType TYPE_INGEST = new XferType(LocalizationHelper.getString("Ingest"));
    public static final XferType TYPE_TO_WORKGROUP = new XferType(LocalizationHelper.getString("Workgroup push"));
    public static final XferType TYPE_FROM_WORKGROUP = new XferType(LocalizationHelper.getString("Workgroup pull"));
    public static final XferType TYPE_DET_PUSH = new XferType(LocalizationHelper.getString("DET Push"));
    public static final XferType TYPE_DET_PULL = new XferType(LocalizationHelper.getString("Det Pull"));
    public static final XferType TYPE_DET_REMOVE = new XferType(LocalizationHelper.getString("Det Remove"));
    public static final XferType TYPE_DET_ITERATE = new XferType(LocalizationHelper.getString("Det Iterate"));
    /**
     * TYPE_UNKNOWN uses the same "Unknown" key as STATE_UNKNOWN, but XferType and State values are
     * separate types.
     */
    public static final XferType TYPE_UNKNOWN = new XferType(LocalizationHelper.getString("Unknown"));
    

    
    // Avid storage transfer priority
    //
    public static class Priority implements Serializable, Comparable {
        private String priority;
        private Priority( String name ) {priority = name;}
        public String toString() {return priority;}
        public boolean equals(Object o) {return null != o && ((Priority)o).priority.equals(priority);}
        /**
         * Orders the priorities as UNASSIGNED < NORMAL < PWT. For example, NORMAL vs PWT gives -1,
         * PWT vs NORMAL gives 1, NORMAL vs UNASSIGNED gives 1, and UNASSIGNED vs NORMAL gives -1.
         */
        public int compareTo(Object o) {
            Priority otherPriority = (Priority) o;
            if (equals(otherPriority)) return 0;
            // This must stay ahead of the UNASSIGNED test, because PWT outranks everything,
            // including UNASSIGNED.
            if (equals(PRIORITY_PWT)) return 1;
            if (equals(PRIORITY_UNASSIGNED)) return -1;
            // Only NORMAL reaches this line. It ranks below PWT and above anything else.
            return otherPriority.equals(PRIORITY_PWT) ? -1 : 1;
        }
    }

    public static final Priority PRIORITY_NORMAL = new Priority(LocalizationHelper.getString("NORMAL"));
    public static final Priority PRIORITY_PWT = new Priority(LocalizationHelper.getString("PWT"));
    public static final Priority PRIORITY_UNASSIGNED = new Priority(LocalizationHelper.getString("UNASSIGNED"));
    

    //==========================================================================
    // data members
	//==========================================================================
	//
    private int transactionID;
	/**
	 * getPercentComplete uses only the ratio of amountComplete to totalSize, so both must be in
	 * the same unit.
	 */
	private float amountComplete;
	private float totalSize;
	private float transferRate;
	private State state;
	private long startTime;
	private long finishTime;
	private String mediaName;
	private String fileName;
	private String tapeID;
	private int errorCode = 0;
	private String errorString;
	private String workspace;
	private String username;
	private String destination;
	private String source;
	private XferType transactionType;
	private Priority transactionPriority;
	private Client.TransferManagerAddress tmAddress;
	private String attribute;
	/**
	 * This starts at the epoch rather than null, so getTimestamp returns a Date even before
	 * setTimestamp is called.
	 */
	private Date mTimestamp = new Date(0);
	
	/**
	 * Returns true is this transaction is equal to the transaction provided in parameter
	 * @param o the object to compare to.
	 */
	public boolean equals(Object o) {
	    // Identity is the transaction ID together with the transfer manager address. The same ID
	    // reported by two transfer managers gives two distinct transactions.
	    if (!(o instanceof TransactionStatus)) { 
	        return false;
	    }
	    TransactionStatus t2 = (TransactionStatus) o;
	    return ((t2.getTransactionID() == transactionID)
	            && t2.getTmAddress().equals( getTmAddress()));
	}

	/**
	 * Consistent with equals: transactions that are equal share the same transaction ID.
	 */
	public int hashCode() {
	    return transactionID;
	}

	/**
	 * 
	 * @param other
	 * @return true if all the fields are equivalent, otherwise false
	 */
	public boolean isEquivalentTo( TransactionStatus other ) {
		// This starts from identity and then compares every field except the timestamp. Two
		// snapshots of one transfer received at different times can therefore still be equivalent.
		if ( !equals( other ) ) {
			return false;
		}

		// Each object and String field of this instance must be non-null here, or equals throws
		// NullPointerException. A null on the other side just yields false.
		if ( !state.equals( other.state )) {
			return false;
		}
		// Floats are compared with !=, so a NaN in amountComplete, totalSize or transferRate makes
		// an object never equivalent, not even to itself.
		if ( amountComplete != other.amountComplete) {
			return false;
		}
		if ( !attribute.equals( other.attribute )) {
			return false;
		}
		if ( !destination.equals( other.destination)) {
			return false;
		}
		if ( errorCode != other.errorCode)  {
			return false;
		}
		if ( !errorString.equals( other.errorString )) {
			return false;
		}
		if ( !fileName.equals( other.fileName )) {
			return false;
		}
		if ( finishTime != other.finishTime ) {
			return false;
		}

		if ( !mediaName.equals( other.mediaName )) {
			return false;
		}
		
		if ( !source.equals( other.source)) {
			return false;
		}

		if ( startTime != other.startTime ) {
			return false;
		}
		if ( !tapeID.equals( other.tapeID ) ) {
			return false;
		}
		if ( totalSize != other.totalSize ) {
			return false;
		}
		if ( !transactionPriority.equals( other.transactionPriority ) ) {
			return false;
		}
		if ( !transactionType.equals( other.transactionType ) ) {
			return false;
		}
		if ( transferRate != other.transferRate ) {
			return false;
		}
		if ( !username.equals( other.username ) ) {
			return false;
		}
		if ( !workspace.equals( other.workspace ) ) {
			return false;
		}	
		
		return true;
	}

    /**
     * @return tmServerName 
     */
    public String getTmServerName() {
        // The server name is the host of tmAddress, so tmAddress must be set before this is
        // called.
        return tmAddress.mHost;
    }
    
	/**
	 * @return Returns the amountComplete.
	 */
	public float getAmountComplete() {
		return amountComplete;
	}
	/**
	 * @param amountComplete The amountComplete to set.
	 */
	public void setAmountComplete(float amountComplete) {
		this.amountComplete = amountComplete;
	}
	/**
	 * @return Returns the errorCode.
	 */
	public int getErrorCode() {
		return errorCode;
	}
	/**
	 * @param errorCode The errorCode to set.
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	/**
	 * @return Returns the errorString.
	 */
	public String getErrorString() {
		return errorString;
	}
	/**
	 * @param errorString The errorString to set.
	 */
	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}
	/**
	 * @return Returns the fileName.
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param fileName The fileName to set.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * @return Returns the finishTime.
	 */
	public long getFinishTime() {
		return finishTime;
	}
	/**
	 * @param finishTime The finishTime to set.
	 */
	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}
	/**
	 * @return Returns the mediaName.
	 */
	public String getMediaName() {
		return mediaName;
	}
	/**
	 * @param mediaName The mediaName to set.
	 */
	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}
	/**
	 * @return Returns the startTime.
	 */
	public long getStartTime() {
		return startTime;
	}
	/**
	 * @param startTime The startTime to set.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	/**
	 * @return Returns the state.
	 */
	public State getState() {
		return state;
	}
	/**
	 * @param state The state to set.
	 */
	public void setState(State state) {
		this.state = state;
	}
	/**
	 * @return Returns the tapeID.
	 */
	public String getTapeID() {
		return tapeID;
	}
	/**
	 * @param tapeID The tapeID to set.
	 */
	public void setTapeID(String tapeID) {
		this.tapeID = tapeID;
	}
	/**
	 * @return Returns the totalSize.
	 */
	public float getTotalSize() {
		return totalSize;
	}
	/**
	 * @param totalSize The totalSize to set.
	 */
	public void setTotalSize(float totalSize) {
		this.totalSize = totalSize;
	}
	/**
	 * @return Returns the transferRate.
	 */
	public float getTransferRate() {
		return transferRate;
	}
	/**
	 * @param transferRate The transferRate to set.
	 */
	public void setTransferRate(float transferRate) {
		this.transferRate = transferRate;
	}
	/**
	 * @return Returns the workspace.
	 */
	public String getWorkspace() {
		return workspace;
	}
	/**
	 * @param workspace The workspace to set.
	 */
	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}
	/**
	 * @return Returns the tranactionID.
	 */
	public int getTransactionID() {
		return transactionID;
	}
	/**
	 * @param tranactionID The tranactionID to set.
	 */
	public void setTransactionID(int tranactionID) {
		this.transactionID = tranactionID;
	}
	/**
	 * @return Returns the username.
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * @param username The username to set.
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * @return the destination
	 */
	public String getDestination() {
		return destination;
	}
	
	/**
	 * @param destination The destination to set.
	 */
	
	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	/**
	 * @return the source
	 */
	
	public String getSource() {
		return source;
	}
	
	/**
	 * @param source The source to set.
	 */
	
	public void setSource(String source) {
		this.source = source;
	}
	
	/**
	 * @return Returns the transaction Type.
	 */
	public XferType getTransactionType() {
		return transactionType;
	}
	/**
	 * @param transactionType The transaction Type to set.
	 */
	public void setTransactionType(XferType transactionType) {
		this.transactionType = transactionType;
	}
	/**
	 * @return Returns the transaction Priority.
	 */
	public Priority getTransactionPriority() {
		return transactionPriority;
	}
	/**
	 * @param transactionPriority The transaction Priority to set.
	 */
	public void setTransactionPriority(Priority transactionPriority) {
		this.transactionPriority = transactionPriority;
	}
	public int getPercentComplete() {
		// The result is truncated, not rounded. For example, 37.5 of 150 gives 25, and 149.9 of
		// 150 gives 99. If totalSize is 0, the float division gives Infinity or NaN, which the
		// cast turns into Integer.MAX_VALUE or 0.
		float percent = amountComplete / totalSize * 100;
        return (int) percent;
	}
	/**
	 * @return Returns the tmAddress.
	 */
	public Client.TransferManagerAddress getTmAddress() {
		return tmAddress;
	}
	/**
	 * @param tmAddress The tmAddress to set.
	 */
	public void setTmAddress(Client.TransferManagerAddress tmAddress) {
		this.tmAddress = tmAddress;
	}
	/**
	 * @return Returns the attribute.
	 */
	public String getAttribute() {
		return attribute;
	}
	/**
	 * @param attribute The attribute to set.
	 */
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
    /**
     * @return the time when this object was received from the server.
     */
    public Date getTimestamp() {
        return mTimestamp;
    }
    /**
     * @param time the time when this object was received from the server.
     */
    public void setTimestamp( Date time ) {
        mTimestamp = time;
    }
}
