/*
 * Keeps a list of dirty listeners guarded by the list's own lock; subclasses call
 * notifyDirtyListeners after an edit, and each listener gets this panel as its source.
 */
package com.dratetro.workgroup.configuration;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A panel that keeps dirty listeners and tells them when a subclass reports an edit.
 */
public class DirtyNotifierJPanel extends JPanel implements IDirtyNotifier
{
    private static final long serialVersionUID = 1L;

    private final ArrayList<IDirtyListener> m_dirtyListeners = new ArrayList<IDirtyListener>();

    public void addDirtyListener(IDirtyListener dirtyListener)
    {
        synchronized (m_dirtyListeners)
        {
            m_dirtyListeners.add(dirtyListener);
        }
    }

    public void removeDirtyListener(IDirtyListener dirtyListener)
    {
        synchronized (m_dirtyListeners)
        {
            m_dirtyListeners.remove(dirtyListener);
        }
    }

    protected void notifyDirtyListeners()
    {
        ArrayList<IDirtyListener> listeners;
        synchronized (m_dirtyListeners)
        {
            // Listeners are told from a copy made under the lock. A listener can then add or
            // remove listeners during dirty() without a ConcurrentModificationException, and the
            // lock stays free while listeners run.
            listeners = new ArrayList<IDirtyListener>(m_dirtyListeners);
        }
        for (IDirtyListener listener : listeners)
        {
            listener.dirty(this);
        }
    }
}
