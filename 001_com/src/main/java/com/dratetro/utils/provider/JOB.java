package com.dratetro.utils.provider;

import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobParameterList;

import java.io.Serializable;

/**
 * A job handed to a provider's engine: the broker's job id and the job's parameters.
 */
public class JOB implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final JobID iJobID;
    private final JobParameterList iJobParams;

    public JOB(JobID jobID, JobParameterList jobParams)
    {
        iJobID = jobID;
        iJobParams = jobParams;
    }

    public JobID GetJobID()
    {
        return iJobID;
    }

    public JobParameterList GetJobParams()
    {
        return iJobParams;
    }
}
