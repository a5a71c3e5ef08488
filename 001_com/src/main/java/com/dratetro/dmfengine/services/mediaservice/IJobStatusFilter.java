package com.dratetro.dmfengine.services.mediaservice;

/**
 * The Interface IJobStatusFilter.
 * Filters to indicate what status is to be waited for 
 */
public interface IJobStatusFilter 
{
    
    /**
     * Indicates if the specified paramaters are accpeted or if filter is still waiting for 
     * expected status
     *
     * @param jobID the job id
     * @param state the job state
     * @param percentCompleted the percentage completed indicator
     * @return true, if accept
     */
    public boolean accept( MediaServiceJobID jobID, IMediaService.STATUS state, double percentCompleted );
}
