package com.dratetro.workgroup.tm.ui;

import java.util.List;

/**
 * Interface allowing different algorithms used to manage in-background transferring of clips
 */
public interface ClipTransferWorker {

    /**
     * Method to implement clip transfer
     * @param sourceTM Name of TM on workgroup to use as source
     * @param sourceMM Address of MediaMgr on workgroup to use as source
     * @param list list of items (IDs) to transfer
     */
    public void doTransfer(String sourceTM, String sourceMM, List list);


    /**
     * interface defining callbacks expected by transfer listeners
     */
    public interface ClipTransferWorkerListener {
        /**
         * Called at commencement of transfer
         */
        public void transferStarted();
        /**
         * Called advising of progress
         * @param itemscompleted Number of items completed
         * @param totalitems Total number of items in transaction
         */
        public void transferItemCompleted(int itemscompleted, int totalitems);
    }

    /**
     * Listeners get transferStarted once, then transferItemCompleted as items finish. The
     * implementation decides which thread makes these calls.
     */
    public void addListener(ClipTransferWorkerListener listener);

    /**
     * Takes a listener out so it receives no later callbacks.
     */
    public void removeListener(ClipTransferWorkerListener listener);


}
