/*
 * Describes one named parameter value with its type, sub job, optional constraints, flags and UI
 * texts, all as public fields with accessors. Boxed flags and the outcome read as false or 0 while
 * unset, and the UI description reads as "". clone builds a new Parameter and fills it through
 * copy. toString gives a one-line form, and debugFormat a fuller line ending in "\r\n".
 */
package com.dratetro.dms.utils;

/**
* A named parameter value of a job, profile, service or provider. In a profile each parameter
* belongs to a sub job ("0", "1", ...); a parameter made without one belongs to sub job "0".
*/
public class Parameter extends DMSBase implements Cloneable
{
	public String iName;
	public String iValue;
	public ParameterType iType;
	/**
	 * Profile.buildSubJobs groups parameters by this string and orders the groups numerically, so
	 * IDs are expected to be decimal text such as "0" or "2"; IDs that are not numbers fall back
	 * to plain string order.
	 */
	public String iProfileSubJobID = "0";
	public ParameterConstraints iConstraints;
	public Boolean iCanBeArray;
	public Boolean iRequired;
	public String iUIName;
	public String iUIDescription;
	/**
	 * What a service upgrade did to this parameter (IResolvedParameterResult.OutCome ordinal).
	 */
	public Integer iOutcome;

	public Parameter()
	{
	}

	public Parameter( String name )
	{
		iName = name;
	}

	public Parameter( String name, String value, ParameterType type )
	{
		iName = name;
		iValue = value;
		iType = type;
	}

	public String getName()
	{
		return( iName );
	}

	public void setName( String name )
	{
		iName = name;
	}

	public String getValue()
	{
		return( iValue );
	}

	public void setValue( String value )
	{
		iValue = value;
	}

	public ParameterType getType()
	{
		return( iType );
	}

	public void setType( ParameterType type )
	{
		iType = type;
	}

	public String getProfileSubJobID()
	{
		return( iProfileSubJobID );
	}

	public void setProfileSubJobID( String subJobID )
	{
		iProfileSubJobID = subJobID;
	}

	public ParameterConstraints getConstraints()
	{
		return( iConstraints );
	}

	public void setConstraints( ParameterConstraints constraints )
	{
		iConstraints = constraints;
	}

	public boolean getCanBeArray()
	{
		// A flag that was never set reads as false, as in getRequired.
		return( iCanBeArray != null && iCanBeArray.booleanValue() );
	}

	public void setCanBeArray( boolean canBeArray )
	{
		iCanBeArray = Boolean.valueOf( canBeArray );
	}

	public boolean getRequired()
	{
		return( iRequired != null && iRequired.booleanValue() );
	}

	public void setRequired( boolean required )
	{
		iRequired = Boolean.valueOf( required );
	}

	public String getUIName()
	{
		return( iUIName );
	}

	public void setUIName( String uiName )
	{
		iUIName = uiName;
	}

	public String getUIDescription()
	{
		// Never returns null: an unset description reads as "".
		return( iUIDescription == null ? "" : iUIDescription );
	}

	public void setUIDescription( String uiDescription )
	{
		iUIDescription = uiDescription;
	}

	public int getOutcome()
	{
		// An outcome that was never set reads as 0.
		return( iOutcome == null ? 0 : iOutcome.intValue() );
	}

	public void setOutcome( int outcome )
	{
		iOutcome = Integer.valueOf( outcome );
	}

	/**
	 * A deep copy.
	 */
	public Object clone()
	{
		// The new object starts with sub job "0" and null fields; whatever copy does not set keeps
		// those values.
		Parameter p = new Parameter();
		p.copy( this );
		return( p );
	}

	public String toString()
	{
		// Name "speed", value "2" and sub job "1" print as speed=2 (sub job 1).
		return( iName + "=" + iValue + " (sub job " + iProfileSubJobID + ")" );
	}

	public String debugFormat()
	{
		// Constraints appear only when set, as their type followed by the value list.
		return( "Parameter " + iName + ": value " + iValue + ", type " + iType + ", sub job " + iProfileSubJobID
				+ ( iConstraints != null ? ", constraints " + iConstraints.getType() + " " + iConstraints.iValues : "" ) + "\r\n" );
	}
}
