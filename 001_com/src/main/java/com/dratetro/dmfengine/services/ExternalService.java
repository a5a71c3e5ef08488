/*
 * Runs one external media job at a time through an IMediaService and reports its status. doRun
 * clears the service's parameters, logs in, sets the new parameters and submits the job, then
 * keeps the returned job ID and a cloned job-info record. getStatus polls the service only while
 * that record says PROCESSING, maps the reported status through the static table, and on DONE
 * calls populateResult and then cleanUp, which logs out and clears the job ID. cancel, retryJob
 * and setPriority all act on the stored job ID, so doRun must come first.
 */
package com.dratetro.dmfengine.services;

import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.services.mediaservice.IMediaService;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;
import com.dratetro.dmfengine.services.mediaservice.MediaServiceFactory;
import com.dratetro.dmfengine.services.mediaservice.MediaServiceFailedException;
import com.dratetro.dmfengine.services.mediaservice.MediaServiceJobID;
import com.dratetro.dmfservice.IServiceProperties;

import java.io.File;
import java.util.EnumMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalService implements IExternalService {

    protected Logger s_logger = Logger.getLogger(ExternalService.class.getPackage().getName());
    
    /**
     * Collapses the service's statuses into three: DONE stays DONE, PENDING and PROCESSING become
     * PROCESSING, and CANCELLED, PAUSED, LIMBO, HISTORY and ERROR become ERROR; a status with no
     * entry maps to null.
     */
    static public final EnumMap<IMediaService.STATUS, IMediaService.STATUS> MapDMSStatus2ExtStatus = new EnumMap<IMediaService.STATUS, IMediaService.STATUS>(IMediaService.STATUS.class);

    
    protected boolean               jobInDoneState = false;
    protected IMediaService         mediaService;
    protected MediaServiceJobID     jobID = null;
    protected IMediaServiceJobInfo   currentMSJobinfo;
    protected File resultFile;
    protected IServiceProperties properties;
    
    static {
        // remap dms service media status to dmf motw status
        
        MapDMSStatus2ExtStatus.put(IMediaService.STATUS.DONE, IMediaService.STATUS.DONE);
        MapDMSStatus2ExtStatus.put(IMediaService.STATUS.PENDING, IMediaService.STATUS.PROCESSING);
        MapDMSStatus2ExtStatus.put(IMediaService.STATUS.PROCESSING, IMediaService.STATUS.PROCESSING);
        MapDMSStatus2ExtStatus.put(IMediaService.STATUS.CANCELLED, IMediaService.STATUS.ERROR);
        MapDMSStatus2ExtStatus.put(IMediaService.STATUS.PAUSED, IMediaService.STATUS.ERROR);
        MapDMSStatus2ExtStatus.put(IMediaService.STATUS.LIMBO, IMediaService.STATUS.ERROR);
        MapDMSStatus2ExtStatus.put(IMediaService.STATUS.ERROR, IMediaService.STATUS.ERROR);
        MapDMSStatus2ExtStatus.put(IMediaService.STATUS.HISTORY, IMediaService.STATUS.ERROR);
        
    }
        
    /**
     * Only the Transcode service ID string yields a service, a MixDownServiceImpl; any other ID
     * throws, and a null ID fails with NullPointerException on equals.
     */
    public IExternalService newInstance(final String serviceID) throws IllegalArgumentException {
        if ( serviceID.equals(MediaServiceFactory.ServiceID.Transcode.toString())) return new MixDownServiceImpl();
        throw new IllegalArgumentException("No such service : " + serviceID);
    }

    public ExternalService() {
         mediaService = MediaServiceFactory.newInstance(MediaServiceFactory.ServiceID.Transcode);
    }
    
    public ExternalService(IMediaService service) {
         mediaService = service;
    }
    
    @Override
   public void setProperties(IServiceProperties props) {
        this.properties = props;
    }
    
    @Override
    public boolean cancel() throws IllegalStateException {
       // With no submitted job there is nothing to cancel, so it returns false; the job ID is kept
       // after a successful cancel.
       if (jobID == null) return false;
       try     {
           mediaService.cancelJob(jobID);
       }
       
       catch (Exception e) {
           s_logger.log(Level.SEVERE, "ExternalService cancel job exception:" + e.getMessage(), e);
           // Any service failure is logged and rethrown wrapped, so callers see one exception
           // type.
           throw new MediaServiceFailedException(e);
       }
         
       return true;
    }
    
    @Override
   public boolean retryJob() throws IllegalStateException {
       // Unlike cancel and setPriority, a missing job is an error here rather than a false result.
       if (jobID == null) throw new IllegalStateException("Job not found");
       try     {
           // Setting PROCESSING first is what makes getStatus poll the service again, since it
           // returns the cached record unchanged for any other status.
           this.currentMSJobinfo.setValue(IMediaServiceJobInfo.JOB_STATUS,  IMediaService.STATUS.PROCESSING); 
           return mediaService.retryJob(jobID); 
        }
       
       catch (Exception e) {
           s_logger.log(Level.SEVERE, "ExternalService cancel job exception:" + e.getMessage(), e);
           throw new MediaServiceFailedException(e);
       }
    }
    
    @Override
   public boolean setPriority(int priority) throws IllegalStateException {
       // Without a job it returns false; service exceptions are not wrapped here.
       if (jobID == null) return false;
       return mediaService.setPriority(jobID, priority);
    }
    
    @Override
    public void doRun(IMediaServiceJobInfo jobInfo) throws MediaServiceFailedException {
        s_logger.fine("ExternalService doRun IMediaServiceJobInfo : " +  jobInfo.toString());
        // An earlier job is only logged; the new submission replaces its stored ID.
        if (jobID != null) s_logger.info("ExternalService doRun job already running clean up pervious job:" + jobID.toString());
            
        try { 
             // Clearing first keeps the previous job's parameters from carrying into this
             // submission.
             mediaService.clearParameters();
             s_logger.fine("ExternalService before run after clear : " + mediaService);
             // The clone becomes the status record that getStatus reads and updates.
             currentMSJobinfo = jobInfo.clone();
             mediaService.login(jobInfo);
             mediaService.setParameters(jobInfo.toDMSParameters());
             s_logger.fine("ExternalService before submit job : " + mediaService);
             jobID = mediaService.submitJob(jobInfo);
             s_logger.fine("ExternalService run : " + mediaService.toString());
             
             // An interrupt during this pause lands in the catch below and is rethrown as
             // MediaServiceFailedException.
             Thread.sleep(2000);

             currentMSJobinfo.setValue(IMediaServiceJobInfo.JOB_ID,  jobID.toString());
             // PROCESSING is the one status for which getStatus queries the service.
             currentMSJobinfo.setValue(IMediaServiceJobInfo.JOB_STATUS, IMediaService.STATUS.PROCESSING);           

                              
        }
            catch (Exception e) {
                   // Failures in login, parameter setup or submission all end here, logged and
                   // wrapped.
                   s_logger.log(Level.SEVERE, "ExternalService exception:" + e.getMessage(), e );
                   throw new MediaServiceFailedException(e);
            }
        
    }

    protected JobInfo verifyArgument(  JobInfo inJobInfo)
            throws IllegalArgumentException {
        if (inJobInfo == null) {
            throw new IllegalArgumentException("inJobInfo is null");
        }
        return inJobInfo;
    }

        
    @Override
    public IMediaServiceJobInfo getStatus() {
            
            // Before any doRun the cached record is still null, so null is returned.
            if (jobID == null) return currentMSJobinfo;
            // Any status other than PROCESSING is treated as settled: no further service calls are
            // made for it.
            if (currentMSJobinfo.getJobStatus() != IMediaService.STATUS.PROCESSING) {
                return currentMSJobinfo;
            }
            
            // The service fills the existing record in place rather than returning a new one.
            mediaService.getJobInfo2(jobID, currentMSJobinfo);
            s_logger.fine("ExternalService getStatus DMS return :" + currentMSJobinfo.getJobStatus().toString());
                                 
            // normalize to MOTW job status
            IMediaService.STATUS outputStatus = MapDMSStatus2ExtStatus.get(currentMSJobinfo.getJobStatus());    
            // For example a reported PENDING is stored as PROCESSING, so the next call polls
            // again, while CANCELLED is stored as ERROR and polling stops.
            currentMSJobinfo.setValue(IMediaServiceJobInfo.JOB_STATUS,  outputStatus);  
                           
            try { 
                if ( outputStatus == IMediaService.STATUS.DONE) populateResult( currentMSJobinfo);
            }
            finally {
              // The finally block runs cleanUp even when populateResult throws, so the session is
              // logged out and the job ID cleared before the exception propagates.
              if ( outputStatus == IMediaService.STATUS.DONE) cleanUp();
            }
            
            return currentMSJobinfo;

    }    

    protected void populateResult(IMediaServiceJobInfo input)  throws MediaServiceFailedException {
     
        

    }

    /**
     * Does nothing without a job and returns true in every case; afterwards getStatus returns the
     * cached record without polling.
     */
    public boolean cleanUp() {
        
        boolean deleteJobFromQ = false;
        
        if (jobID != null) {

            if (properties != null) {               
                // The property defaults to true, and with no properties set the flag is also true;
                // here the flag is only logged.
                deleteJobFromQ = Boolean.parseBoolean(properties.getProperty("deletecompletedmsjobs", 
                                    "true")); } 
            else {
                deleteJobFromQ = true;
            }
            
            if (mediaService != null) {
                s_logger.info("ExternalService XXX deleteCompletedJobs is set to " + deleteJobFromQ);
                mediaService.logout();   
            }
            jobID = null;
        }
       
        return true;
    }
    
    @Override
    public boolean anyJobsActive() {
        
        return mediaService.anyJobsActive();
        
    }
    
}
