package com.dratetro.dms.utils;

/**
* A view of "Enumeration" constraints: it shares the value list of the constraints it is made
* from, so values added here are added there.
*/
public class EnumerationConstraints extends ParameterConstraints
{
	public EnumerationConstraints()
	{
		super( "Enumeration" );
	}

	public EnumerationConstraints( ParameterConstraints constraints )
	{
		super( "Enumeration" );
		iValues = constraints.iValues;
	}

	public int size()
	{
		return( iValues.size() );
	}

	public String getEnum( int index )
	{
		return( iValues.elementAt( index ) );
	}

	/**
	 * Adds a value the list does not hold yet.
	 */
	public void addEnum( String value )
	{
		if ( !iValues.contains( value ) )
			iValues.addElement( value );
	}
}
