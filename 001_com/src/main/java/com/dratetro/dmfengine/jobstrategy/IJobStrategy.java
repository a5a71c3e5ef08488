package com.dratetro.dmfengine.jobstrategy;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.JobInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Turns new job infos into the ones to create. Implementations may filter, split or pass them
 * through, and can be chained so that one's output feeds the next.
 */
public interface IJobStrategy {
	/**
	 * default pattern of creating job - one job per jobinfo
	 * @param jobsReadyforCreate list of jobs currently ready for creation. I.E. this input shuold change for every call
	 * @param newjobInfoList new job info for this call
	 * @return parsed and stratagized jobs, or the input if default
	 */
	List<JobInfo> createJobInfos1(Collection<IJob> jobsReadyforCreate, List<JobInfo> newjobInfoList, File tempFolder)
			throws Exception;

}
