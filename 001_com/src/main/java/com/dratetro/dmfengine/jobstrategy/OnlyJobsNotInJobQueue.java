package com.dratetro.dmfengine.jobstrategy;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.JobInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class OnlyJobsNotInJobQueue implements IJobStrategy{

    /** server logger. */
    protected final static Logger s_Logger = Logger.getLogger(OnlyJobsNotInJobQueue.class.getPackage().getName());

	@Override
	public List<JobInfo> createJobInfos1(Collection<IJob> jobs, List<JobInfo> newjobInfoList, File tmpFolder) throws Exception {
		
		List<JobInfo> result = new ArrayList<JobInfo>(newjobInfoList.size());

		for (JobInfo newjobInfo : newjobInfoList) {
			// A JobInfo is dropped when it equals the JobInfo of a listed job. Survivors keep their
			// input order.
			if( jobs.stream().noneMatch(job -> newjobInfo.equals(job.getJobInfo()))) {
				result.add(newjobInfo);
			}
		}
		return result;
	}

}
