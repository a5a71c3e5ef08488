/*
 * Mutable holder for a mob ID, name and media type; the three-argument constructor goes through
 * the setters, and the no-argument one leaves all three null.
 */
package com.dratetro.omm;

public class MMClientLocator
{
	private String iMobID;
	private String iName;
	private String iMediaType;
	
	public MMClientLocator()
	{
	}
	
	public MMClientLocator(String mobID, String name, String mediaType)
	{
		setMobID(mobID);
		setName(name);
		setMediaType(mediaType);
	}

	public String getMobID()
	{
		return iMobID;
	}

	public void setMobID(String mobID)
	{
		this.iMobID = mobID;
	}

	public String getName()
	{
		return iName;
	}

	public void setName(String name)
	{
		this.iName = name;
	}

	public String getMediaType()
	{
		return iMediaType;
	}

	public void setMediaType(String mediaType)
	{
		this.iMediaType = mediaType;
	}
}
