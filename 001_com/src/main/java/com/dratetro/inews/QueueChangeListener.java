package com.dratetro.inews;

/**
 * Should be implemented by classes who are interested in being notified upon
 * changes to a queue.
 * See {@link Queue#addQueueChangeListener(QueueChangeListener)}.
 */
public interface QueueChangeListener {

	/**
	 * Invoked when a change is received for a queue this listener
	 * is listening to.
	 */
	public void changeReceived();
}
