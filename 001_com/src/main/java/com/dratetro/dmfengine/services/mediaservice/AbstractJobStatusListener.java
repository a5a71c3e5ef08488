package com.dratetro.dmfengine.services.mediaservice;

import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;

import java.rmi.RemoteException;
import java.util.logging.Logger;

/**
 * The Class AbstractJobStatusListener.
 * Helper class that provides a simple way to listen to status updates of 
 * DMS jobs. To use, simply extend this class and override the {@link #onJobUpdate(IMediaService.STATUS, double)}
 * method. When this method is called you will receive status updates to act 
 * upon.
 * <br><br>  
 * The status information is converted to a format usable in the 
 * Media Services plugin framework.
 * 
 * @see IUIUpdates
 * @see IJobStatusListener
 * @see IMediaService
 */
public abstract class AbstractJobStatusListener implements IJobStatusListener, IUIUpdates 
{
    /**
     * The logger is named from Package.toString(), which includes the "package " prefix, so its
     * name differs from the logger name that AbstractMediaSevice uses.
     */
    private final Logger s_logger = Logger.getLogger(AbstractJobStatusListener.class.getPackage().toString());

    /** The job id. */
    protected final MediaServiceJobID jobID;

    /**
     * Instantiates a new abstract job status listener.
     *
     * @param jobID the job id
     */
    public AbstractJobStatusListener(MediaServiceJobID jobID)
    {
        // Subclasses read jobID from onJobUpdate, so it is checked once here instead of on every
        // update.
        if (jobID == null)
        {
            throw new IllegalArgumentException("jobID is null");
        }
        this.jobID = jobID;
    }
    /* (non-Javadoc)
     * @see com.dratetro.dms.broker.IUIUpdates#OnJobInfoUpdate(com.dratetro.dms.utils.JobInfo)
     */
    @Override
    public void OnJobInfoUpdate(JobInfo jobInfo) throws RemoteException {
        // jobInfo must not be null, because getID() is dereferenced for this log line before any
        // other work.
        s_logger.info("OnJobInfoUpdate JobID=" + jobInfo.getID().iID +  " JobInfo=" + jobInfo.getStateName());
        
        // Stays 0.0 when a state other than the done states has no JobStatus, so listeners always
        // receive a number.
        double gpercentDone = 0.0;
        int st = jobInfo.getState();
        // states 1000 and 3 are reported as fully done
        if(st == JobInfo.kHistoryState || st == 3 )
        {
            gpercentDone = 100.0;
        }else
        {
            JobStatus js = jobInfo.getJobStatus();
            if (js != null)
               gpercentDone = js.getPercentDone();
        }

        // The int state is mapped through STATUS.get. Only updates of this listener's job reach
        // onJobUpdate; the broker sends those of every job.
        if (jobID.getJobID().equals(jobInfo.getID().iID))
            onJobUpdate(IMediaService.STATUS.get(st), gpercentDone);
    }

    /* (non-Javadoc)
     * @see com.dratetro.dms.broker.IUIUpdates#OnJobListChanged()
     */
    @Override
    public void OnJobListChanged() throws RemoteException {
    }

    /* (non-Javadoc)
     * @see com.dratetro.dms.broker.IUIUpdates#OnProviderInfoUpdate(com.dratetro.dms.utils.ProviderInfo)
     */
    @Override
    public void OnProviderInfoUpdate(ProviderInfo providerInfo)
            throws RemoteException {
    }

    /* (non-Javadoc)
     * @see com.dratetro.dms.broker.IUIUpdates#OnServiceInfoUpdate(com.dratetro.dms.utils.ServiceInfo)
     */
    @Override
    public void OnServiceInfoUpdate(ServiceInfo serviceInfo)
            throws RemoteException {
    }

    /* (non-Javadoc)
     * @see com.dratetro.dms.broker.IUIUpdates#OnUserInfoUpdate(com.dratetro.dms.utils.UserInfo)
     */
    @Override
    public void OnUserInfoUpdate(UserInfo userInfo) throws RemoteException {
    }
}
