/*
 * Narrows DMSList to JobStuff: isValidObject accepts only JobStuff instances, and elementAt
 * returns elements cast to JobStuff.
 */
package com.dratetro.dms.utils;

/**
* The jobs of a batch submission.
*/
public class JobStuffList extends DMSList
{
	public JobStuffList()
	{
	}

	protected boolean isValidObject( Object obj )
	{
		return( obj instanceof JobStuff );
	}

	public JobStuff elementAt( int index )
	{
		return( ( JobStuff )getElementAt( index ) );
	}
}
