package com.dratetro.dms.utils;

/**
* What a service definition file holds: the service's info and its input and output
* parameters.
*/
public class ServiceDefinition extends DMSBase
{
	public ServiceInfo iInfo;
	public ServiceParameterList iInputs;
	public ServiceParameterList iOutputs;

	public ServiceDefinition()
	{
	}

	public ServiceInfo getInfo()
	{
		return( iInfo );
	}

	public ServiceParameterList getInputs()
	{
		return( iInputs );
	}

	public ServiceParameterList getOutputs()
	{
		return( iOutputs );
	}
}
