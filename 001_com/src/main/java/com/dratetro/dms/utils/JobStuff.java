/*
 * Bundles what one job of a batch needs before submission: its JobInfo, its parameter list, the
 * service name and a priority, each set and read through plain accessors.
 */
package com.dratetro.dms.utils;

/**
* One job of a batch submission: its info, parameters, service and priority.
*/
public class JobStuff extends DMSBase
{
	public JobInfo iInfo;
	public JobParameterList iParams;
	public String iServiceName;
	public Integer iPriority;

	public JobStuff()
	{
	}

	public JobInfo getInfo()
	{
		return( iInfo );
	}

	public void setInfo( JobInfo info )
	{
		iInfo = info;
	}

	public JobParameterList getParams()
	{
		return( iParams );
	}

	public void setParams( JobParameterList params )
	{
		iParams = params;
	}

	public String getServiceName()
	{
		return( iServiceName );
	}

	public void setServiceName( String serviceName )
	{
		iServiceName = serviceName;
	}

	public int getPriority()
	{
		// An unset priority reads as 0; this field is separate from the priority held inside
		// iInfo.
		return( iPriority == null ? 0 : iPriority.intValue() );
	}

	public void setPriority( int priority )
	{
		iPriority = Integer.valueOf( priority );
	}
}
