package com.dratetro.dmfservice;

/**
 * The service's version, shown in the log and the footer of /admin: the implementation version of
 * the package in the jar's manifest, or "unknown" when run from classes.
 */
public class ServiceVersion
{
	public ServiceVersion()
	{
	}

	@Override
	public String toString()
	{
		String version = getClass().getPackage().getImplementationVersion();
		return (version == null) ? "unknown" : version;
	}
}
