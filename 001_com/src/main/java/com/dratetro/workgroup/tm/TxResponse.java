package com.dratetro.workgroup.tm;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds a transaction list together with the start time of the server.
 *
 */
public class TxResponse implements Serializable {

    /**
     * The only constructor always overwrites these defaults. The given list is held by reference,
     * not copied.
     */
    public List mTxList = new LinkedList();
    public Date mSvrStart = new Date();

    /**
     * 
     * @param txList the transaction list
     * @param svrStart the start time of the server 
     */
    public TxResponse(List txList, Date svrStart) {
        mTxList = txList;
        mSvrStart = svrStart;
    }

    public List getTxList() {
        return mTxList;
    }
    
    public Date getSvrStartTime() {
        return mSvrStart;
    }
    
    public void setTxList( List txlist ) {
        mTxList = txlist;
    }
    
    public void setSvrStartTime( Date start ) {
        mSvrStart = start;
    }
}
