/*
 * Returns a new JobAnalyzer on every call; the given JobInfo is never consulted.
 */
package com.dratetro.dmfengine.jobstrategy;

import com.dratetro.dmfengine.appdata.JobInfo;

public class JobStrategyFactory {

	public static IJobStrategy createJobStrategy(JobInfo jobinfo) {

		IJobStrategy jobStrategy;
		jobStrategy = new JobAnalyzer();
		return jobStrategy;
	}

}
