package com.dratetro.dms.admin_ui.ui;

import javax.swing.SwingUtilities;

/**
 * Runs a task on a background thread and notifies the event-dispatching
 * thread when it has finished.
 *
 *
 */

public abstract class SwingWorker {
    
	/** The value. */
	private Object value;  // see getValue(), setValue()
    
	/** The thread. */
	private Thread thread;
    
	/** The thread holder. */
	private WorkerThread threadHolder;
	
    
    /**
     * Gets the value.
     *
     * @return the value
     */
    protected synchronized Object getValue() { 
        // Synchronized so a value written on the worker thread is visible to the thread that reads
        // it.
        return value; 
    }
    
    
    /**
     * Sets the value.
     *
     * @param newObj the value to set;
     */
    private synchronized void setValue(Object newObj) { 
        value = newObj; 
    }
    
    
    /**
     * Creates the value returned by the <code>get</code> method.
     * The call is made off the event-dispatching thread.
     */
    public abstract Object construct();
    
    
    /**
     * Called on the event-dispatching thread (not on the worker thread)
     * after the <code>construct</code> method has returned.
     */
    public void finished() {  
    }
    
    
    /**
     * Interrupts the workers thread.
     */
    public void interrupt() {
        // Interrupting only requests a stop, and construct must check for it. Clearing the holder
        // makes get() return the current value at once, which may still be null.
        Thread t = threadHolder.getThread();
        if (t != null) {
            t.interrupt();
        }
        threadHolder.clear();
    }
    
    
    /**
     * Returns the value returned byt he <code>construct method</code>,
     * if it is available.
     * If the value is not available, this method
     * will block until it becomes available.
     * Note that you cannot call <code>get</code> on the
     * event-dispatching thread,
     * because that could hang the GUI.
     *
     * @return the value.
     */
    public Object get() {
        while (true) {
            Thread t = threadHolder.getThread();
            if (t == null) {
                return getValue();
            }
            try {
                t.join();
            }
            catch (InterruptedException e) {
                // The interrupt status is restored so the caller can see it, and null is returned
                // instead of the value.
                Thread.currentThread().interrupt();
                // propagate
                return null;
            }
        }
    }
    
    
    
    /**
     * Worker thread internal class.
     */
    private static class WorkerThread {
        private Thread thread;
        
        WorkerThread(Thread thread) { 
            this.thread = thread; 
        }
        
        synchronized Thread getThread() {
            return thread;
        }
        
        synchronized void clear() {
            thread = null;
        }
    };
    
    
    /**
     * Constructor.
     */
    public SwingWorker() {
        final Runnable finishedTask = new Runnable() {
            public void run() {
                finished();
            }
        };
        
        final Runnable workTask = new Runnable() {
            public void run() {
                try {
                    // If construct throws, the finally still clears the holder so get() stops
                    // waiting, but invokeLater is never reached, so finished() does not run and
                    // the value stays unset.
                    setValue(construct());
                }
                finally {
                    threadHolder.clear();
                }
                final Runnable ft = finishedTask;
                // finished() runs on the event-dispatching thread after the value is stored, so it
                // can call get() without blocking.
                SwingUtilities.invokeLater(ft);
            }
        };
        
        // The thread is only created here and does not run until start() is called.
        final Thread t = new Thread(workTask);
        this.threadHolder = new WorkerThread(t);
    }
    
    
    /**
     * Starts the worker running.
     */
    public void start() {
        // After interrupt() or completion the holder is empty, so this does nothing. A second call
        // while the worker runs makes Thread.start throw IllegalThreadStateException.
        final Thread t = threadHolder.getThread();
        if (t != null) {
            t.start();
        }
    }
    
}
