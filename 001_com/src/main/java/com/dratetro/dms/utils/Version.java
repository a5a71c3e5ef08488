package com.dratetro.dms.utils;

/**
* The broker's version as GetVersion reports it: major and minor revision and a text.
*/
public class Version extends DMSBase
{
	public Integer iMajor;
	public Integer iMinor;
	public String iInfo;

	public Version()
	{
	}

	public void setRevision( int major, int minor )
	{
		iMajor = Integer.valueOf( major );
		iMinor = Integer.valueOf( minor );
	}

	public void setInfo( String info )
	{
		iInfo = info;
	}

	public String toString()
	{
		return( iInfo + " (" + iMajor + "." + iMinor + ")" );
	}
}
