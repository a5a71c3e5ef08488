package com.dratetro.dms.utils;

import java.util.Vector;

/**
* Constraints on a parameter's value. Type "Enumeration": the value must be one of iValues
* (ignoring case); other types (e.g. "Export", which marks capability parameters a provider
* only reports) accept any value.
*/
public class ParameterConstraints extends DMSBase
{
	public String iType;
	public Vector<String> iValues = new Vector<>();

	public ParameterConstraints()
	{
	}

	public ParameterConstraints( String type )
	{
		iType = type;
	}

	public String getType()
	{
		return( iType );
	}

	public void setType( String type )
	{
		iType = type;
	}

	public boolean MeetsConstraints( String value, ParameterType type )
	{
		if ( "Enumeration".equals( iType ) )
		{
			for ( String v : iValues )
			{
				if ( v.equalsIgnoreCase( value ) )
					return( true );
			}
			return( false );
		}
		return( true );
	}
}
