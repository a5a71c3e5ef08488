/*
 * Names a parameter's value type. kString and kMMCredentials are shared instances, and equals and
 * hashCode both go through iName, so any instance with the same name matches them.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

/**
* The type of a parameter's value; types are equal when their names are.
*/
public class ParameterType implements Serializable
{
	public static final ParameterType kString = new ParameterType( "String" );
	public static final ParameterType kMMCredentials = new ParameterType( "MMCredentials" );

	public String iName;

	public ParameterType( String name )
	{
		iName = name;
	}

	public String getName()
	{
		return( iName );
	}

	public boolean equals( Object other )
	{
		// String.valueOf lets two null names match.
		return( other instanceof ParameterType && String.valueOf( iName ).equals( String.valueOf( ( ( ParameterType )other ).iName ) ) );
	}

	public int hashCode()
	{
		return( iName == null ? 0 : iName.hashCode() );
	}

	public String toString()
	{
		return( iName );
	}
}
