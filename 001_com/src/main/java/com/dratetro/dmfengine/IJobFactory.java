/*
 * Guice assisted-inject factory. IoCContainer makes createJob return a JobImpl.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.JobInfo;

public interface IJobFactory {
    public IJob createJob(JobInfo jobInfo);
}
