/*
 * Pass-through strategy. It returns the very list it was given, unchanged, and ignores the
 * existing jobs and the temp folder.
 */
package com.dratetro.dmfengine.jobstrategy;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.JobInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class SingleJob implements IJobStrategy{
	
	@Override
	public List<JobInfo> createJobInfos1(Collection<IJob> jobsReadyforCreate, List<JobInfo> newjobInfoList, File tempFolder) throws Exception {
		return newjobInfoList;
	}

}
