/*
 * Job that replaces waits on external systems with timed steps. handleSubmittedJob sleeps one
 * second per call and moves the job to STARTED on the fifth call.
 * checkOnTransferManagerSendToPlaybackStatus sleeps one second per call, adds 2 to the stage
 * progress, saves the status each time and marks the job completed when the progress reaches 100.
 * retry resets the submit counter so a retried job waits the full count again.
 */
package com.dratetro.mock.dmfengine;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.IJobStatusRepository;
import com.dratetro.dmfengine.JobImpl;
import com.dratetro.dmfengine.JobStatus;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.services.IExternalService;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MockJob implements functionality used for testing without having to incorporate actual external
 * system dependencies such as Transcode Engine.
 * 
 */
public class MockJobImpl extends JobImpl {
    
    /**
     * With the one-second sleep in each call, the submitted phase lasts about five seconds.
     */
    final protected int SUBMIT_LIMIT = 5;
    final protected int WAIT_XFER_INCREMENT = 2;
    protected int submittedCounter = 0;


    @AssistedInject
    public MockJobImpl(@Assisted JobInfo jobInfo, IJobStatusRepository statusRepository, IExternalService extService) {
        super(jobInfo, statusRepository, extService);
        // The log level is set on the whole package each time a mock job is constructed.
        Logger.getLogger(MockJobImpl.class.getPackage().getName()).setLevel(Level.ALL);        
    }
    
    protected void checkOnTransferManagerSendToPlaybackStatus() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(JobImpl.class.getPackage().getName()).log(Level.SEVERE, null, ex);
        }
        
        JobStatus jobStatus = this.getJobStatus();
        long amtToComplete = jobStatus.getAmountOfStageWorkToBeCompleted();
        long amtComplete = jobStatus.getAmountOfStageWorkCompleted();

        long increment = WAIT_XFER_INCREMENT;
        // Example with 100 to complete: 97 < 98 gives 99, then 99 < 98 is false, which gives 100.
        // Whatever the target, the last step jumps to 100. With a target of 50, for instance, 48 <
        // 48 is false and the value becomes 100.
        amtComplete = (amtComplete < amtToComplete - increment) ? (amtComplete + increment): 100;
        jobStatus.setAmountOfStageWorkCompleted(amtComplete);
        this.statusRepository.Save(jobStatus);

        if (amtComplete == 100) {
            this.setCompleted();
        }
    }
        
    @Override
    protected void handleSubmittedJob() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(JobImpl.class.getPackage().getName()).log(Level.SEVERE, null, ex);
        }
        
        submittedCounter++;
        // Resetting to zero after the switch means that a later return to the submitted state
        // counts five calls again.
        if (submittedCounter >= SUBMIT_LIMIT) {
            submittedCounter = 0;
            this.setState(IJob.State.STARTED);   
        }
    }
    
    @Override
    public void retry() {
        // The counter is cleared before super.retry, so the retried job starts its submitted phase
        // from zero.
        submittedCounter = 0;
        super.retry();
    }
}
