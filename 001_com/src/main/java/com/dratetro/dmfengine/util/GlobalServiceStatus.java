package com.dratetro.dmfengine.util;

import java.util.Hashtable;

/**
 * This is a singleton class which is accessed through the IServiceStatus interface. 
 */
public class GlobalServiceStatus implements IServiceStatus
{
	/**
	 * The single instance is created when the class loads; getInstance always returns this same
	 * object, so all services share one status table.
	 */
	protected static GlobalServiceStatus serverStatus = new GlobalServiceStatus();

	/**
	 * Hashtable synchronizes each call, so services on different threads can post and read status;
	 * a null name or status throws NullPointerException.
	 */
	protected Hashtable<String, Status> serviceTable;	

	protected String systemError;

	protected GlobalServiceStatus()
	{
		serviceTable = new Hashtable<String, Status>();
		systemError = "";
	}
	/**
	 * Returns a global singleton server status object
	 * @return a global singleton server status object
	 */	
	public static IServiceStatus getInstance()
	{
		return serverStatus;
	}

	/**
	 * Sets a service status record
	 * @param vServiceName The name of the service
	 * @param enumServiceStatus The updated service status
	 */
	public void setServiceUpdate(String vServiceName, Status enumServiceStatus)
	{
		serviceTable.put(vServiceName, enumServiceStatus);
	}

	/**
	 * Returns the Status of a service name
	 * @param vServiceName name of the service
	 * @return Status of the service
	 */
	public Status getServiceUpdate(String vServiceName)
	{
		// Returns null for a service that has never reported.
		return serviceTable.get(vServiceName);
	}
	
	public void setSystemError(String errMsg)
	{
		this.systemError = errMsg; 
	}

	public String getSystemError()
	{
		return this.systemError;
	}
}
