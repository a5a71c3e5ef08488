/*
 * Chains the registered strategies: each strategy's output list becomes the next strategy's input,
 * and the last output is returned. The static block registers only SplitSeqIntoIndividualJob.
 */
package com.dratetro.dmfengine.jobstrategy;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.JobInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class JobAnalyzer implements IJobStrategy {
	
	protected static ArrayList<IJobStrategy> jobStrategies = new ArrayList<IJobStrategy>();
	
	static {
		//add one job strategy by calling jobStrategies.add(strategy) here
		jobStrategies.add(new SplitSeqIntoIndividualJob());
	}
	

	@Override
	public List<JobInfo> createJobInfos1(Collection<IJob> jobs, List<JobInfo> jobInfo1, File tmpFolder) throws Exception {
		
		List<JobInfo> inInfo = jobInfo1;
		// With no strategies registered, the loop never runs and an empty list is returned rather
		// than the input.
		List<JobInfo> result = Collections.emptyList();
		for (IJobStrategy iJobStrategy : jobStrategies) {
			result = iJobStrategy.createJobInfos1(jobs, inInfo, tmpFolder);
			inInfo = result;
		}
		return result;

	}

}
