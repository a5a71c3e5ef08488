package com.dratetro.mock.dmfengine;

import com.dratetro.dmfengine.services.DependencyServices;
import com.dratetro.dmfengine.services.HostCheckingService;
import com.dratetro.dmfengine.services.IExternalService;
import com.dratetro.dmfengine.services.MixDownServiceJobInfo;
import com.dratetro.dmfengine.services.mediaservice.IMediaService;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;
import com.dratetro.dmfengine.services.mediaservice.MediaServiceFactory;
import com.dratetro.dmfengine.util.STPUtil;
import com.dratetro.dmfservice.IServiceProperties;

import java.io.File;
import java.io.PrintWriter;

/**
 * Mock Mix Down Service for testing 
 */
public class MockMixDownService implements IExternalService, Runnable {
    /**
     * A value of 0 makes doRun finish at once. Any other value makes the background thread take
     * that many one-second steps.
     */
    protected int delayInSeconds;
    protected IMediaService.STATUS returnStatus;
    protected IMediaServiceJobInfo currentJobInfo; 
    /**
     * Set when doRun starts a background run and cleared by cancel.
     */
    private boolean alreadyRan = false;
    
    public IExternalService newInstance(String key) throws IllegalArgumentException {
        // The key is compared with each ServiceID's toString. A null key throws
        // NullPointerException, an unknown key throws IllegalArgumentException, and each call
        // returns a new instance.
        if (key.equals(MediaServiceFactory.ServiceID.Transcode.toString())) {
            return new MockMixDownService.MockTranscode();
        } else if (key.equals(MediaServiceFactory.ServiceID.UploadChecker.toString())) {
            return new HostCheckingService();
        } else if (key.equals(MediaServiceFactory.ServiceID.DependencyServices.toString())) {
            return new DependencyServices();
        }else {
             throw new IllegalArgumentException("No such service : " + key);
        }
    }

    /**
     * Properties are ignored because the mock needs no configuration.
     */
    public void setProperties(IServiceProperties props) {

    }

    public MockMixDownService() {
        // By default, a job reports DONE after 20 one-second steps.
        this(IMediaService.STATUS.DONE, 20);
    }

    public MockMixDownService(IMediaService.STATUS returnStatus, int delayInSeconds) {
        this.returnStatus = returnStatus;
        this.delayInSeconds = delayInSeconds;
        
        // Starting in PROCESSING means getStatus called before doRun reports a job that is still
        // running.
        currentJobInfo = new MixDownServiceJobInfo();
        currentJobInfo.setValue(IMediaServiceJobInfo.JOB_STATUS, IMediaService.STATUS.PROCESSING);
    }
    
    public boolean retryJob() throws IllegalStateException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean cleanUp() {
        return true;
    }

    public boolean cancel() throws IllegalStateException {
        alreadyRan = false;
        return true;
    }

    public boolean setPriority(int newPriority) throws IllegalStateException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A null argument gets fresh job info. Otherwise the mock works on jobInfo.clone() rather than
     * the caller's object.
     */
    public void doRun(IMediaServiceJobInfo jobInfo) throws IllegalStateException {
        if (jobInfo == null)
            currentJobInfo = new MixDownServiceJobInfo();
        else
            currentJobInfo = jobInfo.clone();
        
        if (delayInSeconds == 0) {
            //return it completed
            currentJobInfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED , new Double(100));
            currentJobInfo.setValue(IMediaServiceJobInfo.JOB_STATUS, returnStatus);
            currentJobInfo.setValue(IMediaServiceJobInfo.JOB_DETAILS, "Mock job testing");
        } else { // set up a thread that comes back in x seconds
            currentJobInfo.setValue(IMediaServiceJobInfo.JOB_STATUS, IMediaService.STATUS.PROCESSING);
            currentJobInfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED, new Double(0));
            alreadyRan = true;
            // A new thread is started for each call. run takes whatever currentJobInfo holds when
            // the thread starts.
            new Thread(this).start();
        }
    }

    public void run() {
        IMediaServiceJobInfo jobInfo = currentJobInfo;
        try {
            for (int i = 0; i < delayInSeconds; i++) {
                jobInfo.setValue(IMediaServiceJobInfo.JOB_STATUS, IMediaService.STATUS.PROCESSING);
                // Example with a delay of 20: step 5 gives 25 percent, and the last step (19)
                // gives 95 percent. The value 100 is set only after the loop ends.
                double precent = (double) (i * 100) / delayInSeconds;
                jobInfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED , new Double(precent));
                Thread.sleep(1000);
            }
        } catch (InterruptedException ie) {
        }

        // finish it
        jobInfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED, new Double(100));
        // An interrupt ends the loop early, but the job is still finished here with 100 percent
        // and the configured status.
        jobInfo.setValue(IMediaServiceJobInfo.JOB_STATUS, returnStatus);
        jobInfo.setValue(IMediaServiceJobInfo.JOB_DETAILS, "Mock job testing");
    }

    public IMediaServiceJobInfo getStatus() {
        return currentJobInfo;
    }

    /**
     * Always false, because no transcode service queue stands behind the mock.
     */
    public boolean anyJobsActive() {
        // No transcode service queue stands behind the mock.
        return false;
    }    
    
    public static class MockTranscode extends MockMixDownService {
        public MockTranscode(){
            // ERROR is preset with no delay, and doRun overrides it to DONE only when the mock
            // output is written.
            super(IMediaService.STATUS.ERROR, 0);
        }
        
        @Override
        public void doRun(IMediaServiceJobInfo jobInfo) throws IllegalStateException {
            if (jobInfo == null)
                currentJobInfo = new MixDownServiceJobInfo();
            else
                currentJobInfo = jobInfo.clone();
            // Setting ERROR first means every failure path below leaves that status and only fills
            // in the details.
            currentJobInfo.setValue(IMediaServiceJobInfo.JOB_STATUS, IMediaService.STATUS.ERROR);
            currentJobInfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED , new Double(100));
            
            // A null moniker makes new File throw NullPointerException. That happens outside the
            // try, so the exception reaches the caller.
            String inputFileName = (String)currentJobInfo.getValue(IMediaServiceJobInfo.MONIKER);
            
            // for testing only: 
            // copy the input file to simulate the output of a mix down
            File inFile = new File(inputFileName);
            
            try {
                if (inFile.exists()) {
                    // The temporary file is created in the input's folder with the prefix
                    // MockMixDownAAF, so it sits beside the input.
                    File outFile = File.createTempFile("MockMixDownAAF", ".aaf", inFile.getParentFile());
                    STPUtil.copyFile(outFile, inFile.getAbsolutePath());

                    // wrap the AAF file into a LST file and pass back to 
                    // caller as if an output from an external service
                    File lstFile = toMixDownLSTFile(inFile.getParentFile(), outFile.getAbsolutePath());                 
                    // The result is the path of the .lst wrapper, not the path of the .aaf copy.
                    currentJobInfo.setValue(IMediaServiceJobInfo.JOB_RESULT, lstFile.getAbsolutePath());
                    currentJobInfo.setValue(IMediaServiceJobInfo.JOB_STATUS, IMediaService.STATUS.DONE);
                    currentJobInfo.setValue(IMediaServiceJobInfo.JOB_DETAILS, "Mock job done");
                } else {
                    currentJobInfo.setValue(IMediaServiceJobInfo.JOB_DETAILS, "Input moniker not found:" + inputFileName);
                }
            } catch (Exception e) {
                // The status stays ERROR, and the exception message becomes the job details.
                currentJobInfo.setValue(IMediaServiceJobInfo.JOB_DETAILS, e.getMessage());
            }
            
        }
        
        /**
         * Takes a mix down path and converts it to a LST file to simulate
         * an external service that outputs a LST file
         * @param folder the folder the LST file is created in
         * @param filepath
         * @return a LST file
         * @throws Exception 
         */
        static public File toMixDownLSTFile(File  folder, String filepath) throws Exception
        {
            // Writes a single-line XML document holding one aaffilepath element with the given
            // path. The finally block closes the writer even when the write throws.
            PrintWriter pw = null;
            File lstFile = null;

            try {
                lstFile = File.createTempFile("Mock", ".lst", folder);
                // The writer encodes as UTF-8, which matches the encoding declared in the XML
                // header.
                pw = new PrintWriter(lstFile, "UTF-8");
                pw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><startaaflist><aaffilepath>" + filepath + "</aaffilepath></startaaflist>");
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }

            return lstFile;
        }
    }
}
