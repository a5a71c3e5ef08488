/*
 * Pairs a job's display info with a flag telling whether that job is to be deleted, so both can
 * travel together as one value with plain getters and setters.
 */
package com.dratetro.dms.admin_ui.ui;

import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;

/*******************************************************************
 *  Class to combine the updated UIJobDisplayInfo object 
 *  with the delete boolean.
 ********************************************************************/
public class JobUpdater 
{

	/**
	 * Either field may be replaced after construction through its setter.
	 */
	UIJobDisplayInfo info;
	boolean delete;
	
	//constructor
	public JobUpdater(UIJobDisplayInfo info, boolean delete)
	{
		this.info = info;
		this.delete = delete;
	}
	
	//getters 
	public UIJobDisplayInfo getInfo()
	{
		return this.info;
	}
	
	public boolean getDelete()
	{
		return this.delete;
	}
	
	//setters
	public void setInfo(UIJobDisplayInfo info)
	{
		this.info=info;
	}
	
	public void setDelete(boolean delete)
	{
		this.delete=delete;
	}
}
