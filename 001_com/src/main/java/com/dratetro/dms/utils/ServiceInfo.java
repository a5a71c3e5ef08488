/*
 * Holds the descriptive fields of one service as public fields with plain accessors. No setter
 * checks or copies its argument, so setRequiredParameterTypes keeps the caller's own Vector and
 * later changes to it show here.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
* A service the broker knows: its name, the names shown to users, version, manufacturer, the
* URL of its settings screen and the types of its required parameters.
*/
public class ServiceInfo extends DMSBase
{
	public String iName;
	public String iUIName;
	public String iUIDescription;
	public String iVersion;
	public String iManufacturer;
	public String iGUIURL;
	/**
	 * Raw Vector, so the type of its elements is not checked by this class.
	 */
	public Vector iRequiredParameterTypes;

	public ServiceInfo()
	{
	}

	public String getName()
	{
		return( iName );
	}

	public void setName( String name )
	{
		iName = name;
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
		return( iUIDescription );
	}

	public void setUIDescription( String uiDescription )
	{
		iUIDescription = uiDescription;
	}

	public String getVersion()
	{
		return( iVersion );
	}

	public void setVersion( String version )
	{
		iVersion = version;
	}

	public String getManufacturer()
	{
		return( iManufacturer );
	}

	public void setManufacturer( String manufacturer )
	{
		iManufacturer = manufacturer;
	}

	public String getGUIURL()
	{
		return( iGUIURL );
	}

	public void setGUIURL( String guiURL )
	{
		iGUIURL = guiURL;
	}

	public Vector getRequiredParameterTypes()
	{
		return( iRequiredParameterTypes );
	}

	public void setRequiredParameterTypes( Vector types )
	{
		iRequiredParameterTypes = types;
	}

	public String toString()
	{
		// String concatenation prints a missing field as "null": name "Render" with no version set
		// gives "Render null".
		return( iName + " " + iVersion );
	}
}
