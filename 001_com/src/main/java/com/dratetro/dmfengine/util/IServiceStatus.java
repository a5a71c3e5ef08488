package com.dratetro.dmfengine.util;

/**
 * An interface to service status object to be used for adding status updates by services
 * and accessing status updates which describe the state of each service
 */
public interface IServiceStatus
{
	/**
	 * The states a service reports through setServiceUpdate; the error text for the whole system
	 * is kept apart, through setSystemError.
	 */
	public enum Status { SERVICE_OK, SERVICE_RUNNING, SERVICE_FAILED, SERVICE_NOT_RUNNING };

	/**
	 * Sets a service status record
	 * @param vServiceName The name of the service
	 * @param enumServiceStatus The updated service status
	 */
	public void setServiceUpdate(String vServiceName, Status enumServiceStatus);

	/**
	 * Returns the Status of a service name
	 * @param vServiceName Name of the service
	 * @return Status of the service
	 */
	public Status getServiceUpdate(String vServiceName);
	
	/**
	 * Sets the overall system error message
	 * @param errMsg the system error message
	 */
	public void setSystemError(String errMsg);
	
	/**
	 * Returns the system error message
	 * @return the system error message
	 */
	public String getSystemError();
}
