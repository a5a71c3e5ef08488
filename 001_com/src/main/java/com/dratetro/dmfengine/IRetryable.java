package com.dratetro.dmfengine;

/**
 * Interface to identify a job that can be retried.
 *
 */
public interface IRetryable {

	/**
	 * Checked before retrying a job.
	 */
	public boolean isRetryable();
}
