package com.dratetro.dms.utils;

/**
* A provider of a service: where it runs, whether it is connected, and its private info (the
* names of the profiles it can run, separated by '|').
*/
public class ProviderInfo extends DMSBase
{
	public String iProviderName;
	public String iServiceName;
	public String iUIServiceName;
	public String iApplicationName;
	public String iMachineName;
	public String iMachineIP;
	public Boolean iConnected;
	public String iPrivateInfo;

	public ProviderInfo()
	{
	}

	public String getProviderName()
	{
		return( iProviderName );
	}

	public void setProviderName( String providerName )
	{
		iProviderName = providerName;
	}

	public String getServiceName()
	{
		return( iServiceName );
	}

	public void setServiceName( String serviceName )
	{
		iServiceName = serviceName;
	}

	public String getUIServiceName()
	{
		return( iUIServiceName );
	}

	public void setUIServiceName( String uiServiceName )
	{
		iUIServiceName = uiServiceName;
	}

	public String getApplicationName()
	{
		return( iApplicationName );
	}

	public void setApplicationName( String applicationName )
	{
		iApplicationName = applicationName;
	}

	public String getMachineName()
	{
		return( iMachineName );
	}

	public void setMachineName( String machineName )
	{
		iMachineName = machineName;
	}

	public String getMachineIP()
	{
		return( iMachineIP );
	}

	public void setMachineIP( String machineIP )
	{
		iMachineIP = machineIP;
	}

	public boolean getConnected()
	{
		return( iConnected != null && iConnected.booleanValue() );
	}

	public void setConnected( boolean connected )
	{
		iConnected = Boolean.valueOf( connected );
	}

	/**
	 * "Connected" or "Disconnected" (the admin UI's provider filter reads it by name).
	 */
	public String getConnectedString()
	{
		return( getConnected() ? "Connected" : "Disconnected" );
	}

	public String getPrivateInfo()
	{
		return( iPrivateInfo );
	}

	public String toString()
	{
		return( iServiceName + "/" + iProviderName );
	}
}
