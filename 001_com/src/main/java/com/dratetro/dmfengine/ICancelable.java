package com.dratetro.dmfengine;

/**
 * Interface to identify a job that can be cancelled.
 *
 */
public interface ICancelable {

	/**
	 * tests if the job can be canceled for the current job state
	 * @return true if the job can be canceled
	 */
	public boolean isCancelable();
}
