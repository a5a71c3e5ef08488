/*
 * Holds a job's error text and a fatal flag. Equality, hash and string form all go through the
 * description, with a null description read as empty.
 */
package com.dratetro.dms.utils;

/**
* The error a job ended with. equals(String) compares the description, so a JobError with an
* empty description equals "".
*/
public class JobError extends DMSBase
{
	public String iDescription;
	public Boolean iFatal;

	public JobError()
	{
	}

	public JobError( String description )
	{
		iDescription = description;
	}

	public String getDescription()
	{
		return( iDescription );
	}

	public void setDescription( String description )
	{
		iDescription = description;
	}

	public boolean isFatal()
	{
		// A flag that was never set reads as not fatal.
		return( iFatal != null && iFatal.booleanValue() );
	}

	public boolean equals( Object other )
	{
		// A null description is compared as "", so new JobError().equals("") is true.
		if ( other instanceof String )
			return( other.equals( iDescription == null ? "" : iDescription ) );
		// Two JobErrors match on description, and two null descriptions match each other.
		if ( other instanceof JobError )
			return( String.valueOf( iDescription ).equals( String.valueOf( ( ( JobError )other ).iDescription ) ) );
		return( false );
	}

	public int hashCode()
	{
		return( iDescription == null ? 0 : iDescription.hashCode() );
	}

	public String toString()
	{
		return( iDescription == null ? "" : iDescription );
	}
}
