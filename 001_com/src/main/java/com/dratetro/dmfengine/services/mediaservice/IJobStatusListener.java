package com.dratetro.dmfengine.services.mediaservice;

/**
 * The Interface IJobStatusListener.
 * 
 * @see IMediaService
 */
public interface IJobStatusListener 
{
    /**
     * Method called when a job status changes.
     *
     * @param state the job state
     * @param percentDone the amount of the job that is done
     * @throws IllegalStateException the illegal state exception
     */
    public void onJobUpdate(IMediaService.STATUS state, double percentDone) throws IllegalStateException;

}
