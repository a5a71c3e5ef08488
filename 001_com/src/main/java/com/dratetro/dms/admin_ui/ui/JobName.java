/*
 * Holds a job name and tape ID, either set directly or parsed from a key of the form
 * "name@@tapeid", and formats them for display.
 */
package com.dratetro.dms.admin_ui.ui;

import java.io.Serializable;

public class JobName implements Serializable 
{
	//data
	public String iName;
	public String iTapeID;
	
	//Constructor
	public JobName()
	{
	}
	
	public JobName(String jobname, String tapeid)
	{
		this();
		if(jobname!= null)
			this.iName=jobname;
		if(tapeid!= null)
			this.iTapeID=tapeid;
	}
	
	public JobName(String  Key)
	{
		this();
		if(Key != null)
		{
			String[] split= Key.split("@@");
			iName=split[0];
			if(split.length==2)
				iTapeID=split[1];
			else
				iTapeID="";
		}
	}
	
	//Getters and setters
	public String getName()
	{
		return iName;	
	}
	
	public void setName(String jobname)
	{
		iName=jobname;
	}
	
	public String getTapeID()
	{
		return iTapeID;
	}
	
	public void setTapeID(String tapeid)
	{
		iTapeID=tapeid;
	}
	
	/**
	 * Builds "Job Name: <name> , TapeID: <tape>". String concatenation prints a null field as
	 * "null".
	 */
	public String getJobName()
	{
		return "Job Name: "+iName+" , TapeID: "
		+iTapeID;
	}
	
}
