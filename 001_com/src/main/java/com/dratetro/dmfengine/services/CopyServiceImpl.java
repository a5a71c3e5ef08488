package com.dratetro.dmfengine.services;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of some copy service methods.
 */
public class CopyServiceImpl implements ICopyService
{
    protected static final Logger logger = Logger.getLogger(CopyServiceImpl.class.getName());
    
    /**
     * At most 8 copies run at once. Further requests queue in the pool.
     */
    protected ExecutorService threadPool = Executors.newFixedThreadPool(8);
    
    /**
     * Job state keyed by UUID string. Entries are never removed here, so finished jobs stay
     * queryable.
     */
    protected Map<String,CopyRequest> jobMap = new ConcurrentHashMap<>();

    // Shared instance of the service
    private static CopyServiceImpl singleton = null;
    
    /**
     * C'tor
     */
    public CopyServiceImpl()
    {
        logger.info("c-tor!!");
    }

    /**
     * Submits a new copy request.
     * @param source the source file/folder to copy
     * @param destination the destination into which to copy
     * @return a job ID for the copy job
     */
    public String submitCopyRequest(Path source, Path destination) 
    {
        logger.log(Level.INFO, "submitting new copy request from {0} to {1}", new Object[]{source, destination});
        
        CopyRequest request = new CopyRequest(source,destination);
        String requestID = UUID.randomUUID().toString();
        // The entry is stored before the worker is submitted, so the worker's first progress
        // update finds it.
        jobMap.put(requestID, request);
        
        threadPool.submit(new CopyServiceWorker(this, source.toFile(), destination.toFile(), requestID ));        
        
        logger.log(Level.INFO, "new copy request id: {0}", new Object[]{requestID});
        
        return requestID;
    }

    /**
     * Query method for whether a copy is complete.
     * @param jobID the ID of the copy job in question, as returned by submitCopyRequest
     * @return true if the job has completed, false otherwise
     */
    public boolean complete(String jobID) 
    {
        // Unknown IDs report false, 0 or null rather than throwing.
        if( jobMap.containsKey(jobID) )
        {
            return jobMap.get(jobID).isComplete();
        }
        else
        {
            return false;
        }
    }

    /**
     * Query method for copy progress.
     * @param jobID the ID of the copy job in question, as returned by submitCopyRequest
     * @return value indicating the progress of the copy task, 0 for an unknown job
     */
    public long percentComplete(String jobID) 
    {
        if( jobMap.containsKey(jobID) )
        {
            return jobMap.get(jobID).getPercentComplete();
        }
        else
        {
            return 0L;
        }
    }
    
    /**
     * A value of 100 or more marks the job complete. The worker also sends 100 after an
     * IOException, so "complete" means finished, not succeeded; check getError. Other values,
     * including -1, are stored as given.
     */
    public void updatePercentComplete(String jobID, long percentComplete)
    {
        if( jobMap.containsKey(jobID) )
        {
            jobMap.get(jobID).setPercentComplete(percentComplete);
            
            if( percentComplete >= 100L )
            {
                jobMap.get(jobID).setComplete(true);
            }
        }
    }
    
    /**
     * Get the singleton of the service
     */
    static public CopyServiceImpl getSingleton()
    {
        return singleton;
    }
    
    /**
     * Set the singleton of this service
     */
    static public void setSingleton(ICopyService singleton)
    {
        // A non-CopyServiceImpl argument throws ClassCastException.
        CopyServiceImpl.singleton = (CopyServiceImpl) singleton;
    }

    @Override
    public String getError(String jobID) {
        if( jobMap.containsKey(jobID) )
        {
            return jobMap.get(jobID).getError();
        }
        else
        {
            return null;
        }
    }

    @Override
    public void setError(String jobID, String error) {
        if( jobMap.containsKey(jobID) )
        {
            jobMap.get(jobID).setError(error);
        }
    }
}
