package com.dratetro.omm;

public class MMClientStorageSpecification {
	
	//The name of the storage server
	private String iServerName;
	
	//The minimum bandwidth
	//for the port
	private int iMinBandwidth;
	
	/**
	 * bw is kept raw; the slush is added only when it is read.
	 */
	public MMClientStorageSpecification(String name, int bw)
	{
		iServerName = name;
		iMinBandwidth = bw; 
	}
	
	public MMClientStorageSpecification()
	{
		
	}
		
	/**
	 * @return Returns the name of the storage server
	 */
	public String getServerName()
	{
		return iServerName;
	}
	
	/**
	 * @param name - The name of the storage server to set.
	 */
	public void setServerName(String name)
	{
		iServerName = name;
	}
	
	/**
	 * @param slush The percentage to add on to the minimum bandwidth
	 * @return Returns the minimum bandwidth with the given slush added on
	 */
	public int getMinBandwidth(int slush)
	{
		// slush is a percentage. With slush 10 and a bandwidth of 205 this gives 1.1 * 205 =
		// 225.5, and the cast truncates it to 225. A negative slush lowers the result.
		double slushMultiplier = 1.0 + (double)slush/100;
		return (int)(slushMultiplier * (double)iMinBandwidth);
	}
	
	/**
	 * @return Returns the minimum bandwidth
	 * with a default of 10% slush added on 
	 */
	public int getMinBandwidth()
	{
		return getMinBandwidth(10);
	}
	
	/**
	 * @param bw The minimum bandwidth to set.
	 */
	public void setMinBandwidth(int bw)
	{
		iMinBandwidth = bw;
	}

}
