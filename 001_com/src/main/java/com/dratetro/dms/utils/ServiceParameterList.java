package com.dratetro.dms.utils;

import java.util.Vector;

/**
* The input (iInOut 0) or output (1) parameters a service declares.
*/
public class ServiceParameterList extends ParameterList
{
	public String iServiceName;
	public Integer iInOut;

	public ServiceParameterList()
	{
	}

	public ServiceParameterList( int version, Vector<Parameter> params, int inOut )
	{
		super( params );
		iVersion = version;
		iInOut = Integer.valueOf( inOut );
	}

	public String getServiceName()
	{
		return( iServiceName );
	}

	public void setServiceName( String serviceName )
	{
		iServiceName = serviceName;
	}

	/**
	 * A list with no parameters set matches on its other fields alone (a search for the list
	 * of a job, provider or service).
	 */
	public int compareTo( DMSBase matchThis )
	{
		if ( matchThis instanceof ParameterList && ( ( ParameterList )matchThis ).size() == 0 )
			return( matchFields( matchThis ) );
		return( super.compareTo( matchThis ) == 0 ? matchFields( matchThis ) : -1 );
	}
}
