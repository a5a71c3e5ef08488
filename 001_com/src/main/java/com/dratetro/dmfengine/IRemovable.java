package com.dratetro.dmfengine;

/**
 * Interface to identify a job that can be removed, whether completed or not.
 *
 */
public interface IRemovable {

	/**
	 * Applies whether or not the job has completed.
	 */
	public boolean isRemovable();
}
