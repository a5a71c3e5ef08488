package com.dratetro.omm;

/**
 * Names the catalog (bin) whose mobs queryMobsByCatalog lists; the native side reads the field.
 */
public class MMClientCatalog
{
	private String iName;

	public MMClientCatalog( String name )
	{
		iName = name;
	}
}
