package com.dratetro.dms.pluginhelper;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobInfo;

import java.util.List;
import java.util.Map;

/**
 * The plug-in helper with the job calls added by PluginHelper2: a job's information and result,
 * the jobs of a service, priority changes and retries.
 */
public interface IPluginHelper2 extends IPluginHelper {

    public Map<String, String> GetJobResult(String jidstring) throws Exception;

    public List<JobInfo> ListJobInfo(String serviceName) throws Exception;

    public JobInfo GetJobInfo(String jidstring) throws Exception;

    public JobInfo setJobPriority(String jidstring, int newPriority) throws Exception;

    public DMSResult RetryJob(String jobIDString);
}
