package com.dratetro.dms.utils;

/**
* The capabilities a provider of a service declares, as parameters with constraints.
*/
public class CapabilitiesParameterList extends ParameterList
{
	public String iServiceName;
	public String iProviderName;

	public CapabilitiesParameterList()
	{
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
