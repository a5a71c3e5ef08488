/*
 * Sends a chosen set of clip IDs from a workgroup to the local machine on a background thread.
 * doTransfer records the source hosts and ID list, builds a second worker that shares the same
 * listener list, and starts it on a new thread. That thread's run reads each clip's metadata
 * stream fully into memory, picks a local TM, and asks the TM client to send the bytes to the
 * workgroup. Listeners get a start callback and then a progress callback for each item that
 * succeeds, while failures go to the exception dialog.
 */
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;
import com.dratetro.workgroup.mm.net.Client;
import com.dratetro.workgroup.tm.abutils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Transfers selected clips from workgroup to local machine - runs in background
 */
public class BackgroundClipTransferWorker implements Runnable, ClipTransferWorker {

    // GUI-related stuff
    private LinkedList mListeners = new LinkedList();

    // variables specifically for background transfer
    private String mSrcTM;
    private String mSrcMM;
    /**
     * Each element is cast to String in run, so the list must hold only String IDs.
     */
    private List mIdList;
    // mechanics - service refs etc
    private Client mMMClient;
    private com.dratetro.workgroup.tm.Client mTMClient;
    private List mLocalTMs;
    private String mTMUsername;
    private ExceptionDialog mExceptionDialog;

    /**
     * These references are copied into the background worker that doTransfer builds, so they must
     * be set before any transfer starts.
     */
    public BackgroundClipTransferWorker(Client mmclient, com.dratetro.workgroup.tm.Client tmclient, String tmusername,
                        List localTMs, ExceptionDialog exceptionDialog) {
        mMMClient = mmclient;
        mTMClient = tmclient;
        mTMUsername = tmusername;
        mLocalTMs = localTMs;
        mExceptionDialog = exceptionDialog;
    }

    public void run() {
        broadcastTransferStarted();
        // The size is read once, so the loop's bound and the total reported to listeners both come
        // from the list as it is when the thread begins.
        int totalitems = mIdList.size();
        for (int i = 0; i < totalitems; i++) {
            String uid = (String)mIdList.get(i);
            boolean errorsFound = false;
            try {
                // get metadata for ID and convert to byte[]
                InputStream metastream = mMMClient.getStreamForMetadata(mSrcMM, uid);
                // Reads 1024-byte chunks until read returns -1, and the finally block closes the
                // stream even when a read throws.
                byte[] buf = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int numbytes;
                try {
                    while ((numbytes = metastream.read(buf)) != -1) {
                        baos.write(buf, 0, numbytes);
                    }
                } finally {
                    metastream.close();
                }
                // send to workgroup
                if (mLocalTMs.size() == 0) throw new Exception(LocalizationHelper.getString("No local TMs are configured to receive workgroup transfers"));
                String localTM = abutils.selectTM(mLocalTMs);
                if (localTM == null) throw new Exception(LocalizationHelper.getString("Unable to connect to a local TM for the transfer request"));
                com.dratetro.workgroup.tm.Client.TransferManagerAddress srcTMaddr = new com.dratetro.workgroup.tm.Client.TransferManagerAddress(mSrcTM);
                mTMClient.sendToWorkgroup(srcTMaddr, mTMUsername, localTM, null, baos.toByteArray());
                // Progress is the item's position rather than a count of successes. With 3 IDs
                // where the second fails, listeners get (1,3) and then (3,3).
                broadcastTransferUpdate(i + 1, totalitems);
            }
            catch (Exception e) {
                // The exception is caught for each item, so one failure does not stop the
                // remaining IDs from being processed.
                mExceptionDialog.show(e, LocalizationHelper.getString("Problem sending transfer request"));
            }
        }
    }

    public void doTransfer(String sourceTMHost, String sourceMMHost, List idlist) {
        mSrcTM = sourceTMHost;
        mSrcMM = sourceMMHost;
        mIdList = idlist;
        // The thread runs a separate worker that holds its own copies of the parameters. The
        // listener list is shared by reference, so addListener and removeListener on this object
        // still reach the running transfer, and both objects lock the same list.
        BackgroundClipTransferWorker w = new BackgroundClipTransferWorker(mMMClient, mTMClient, mTMUsername, mLocalTMs, mExceptionDialog);
        w.mListeners = mListeners;
        w.mSrcTM = sourceTMHost;
        w.mSrcMM = sourceMMHost;
        w.mIdList = idlist;
        Thread t = new Thread(w);
        t.start();
    }

    public void addListener(ClipTransferWorker.ClipTransferWorkerListener listener) {
        synchronized (mListeners) {
            this.mListeners.add(listener);
        }
    }

    public void removeListener(ClipTransferWorker.ClipTransferWorkerListener listener) {
        synchronized (mListeners) {
            this.mListeners.remove(listener);
        }
    }

    /**
     * The list is copied under the lock, so listeners can be added or removed while callbacks run
     * without disturbing the iteration.
     */
    private List listenerSnapshot() {
        synchronized (mListeners) {
            return new LinkedList(mListeners);
        }
    }

    /**
     * This is called from run, so listeners are notified on the transfer thread rather than the
     * Swing event thread.
     */
    private void broadcastTransferStarted() {
        Iterator i = listenerSnapshot().iterator();
        while (i.hasNext()) {
            ClipTransferWorker.ClipTransferWorkerListener l = (ClipTransferWorker.ClipTransferWorkerListener)i.next();
            l.transferStarted();
        }
    }

    private void broadcastTransferUpdate(int item, int totalitems) {
        Iterator i = listenerSnapshot().iterator();
        while (i.hasNext()) {
            ClipTransferWorker.ClipTransferWorkerListener l = (ClipTransferWorker.ClipTransferWorkerListener)i.next();
            l.transferItemCompleted(item, totalitems);
        }
    }

  }
