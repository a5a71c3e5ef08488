/*
 * Runs the job engine in-process from the command line. main stores the media path and profile
 * UUID in static fields, builds the service application to get its job manager, and submits jobs
 * described by STPTest entries. It then polls the status repository once a second until every job
 * is completed or in error, halts the manager and exits the JVM. sendToPlayback reads the static
 * fields, so main must set them before any job is submitted. allCompleted only prints job states.
 */
package com.dratetro.dmftest;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.IJobStatusRepository;
import com.dratetro.dmfengine.JobStatus;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.util.WorkflowUtils;
import com.dratetro.dmfservice.DMFServiceApplication;
import com.dratetro.dmfservice.IoCContainer;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class tests the JobManager in-process and can start and stop the
 * JobManager.
 */
public class JobManagerTester {

    /**
     * The media file each test job takes, and the id of a profile in the profiles folder.
     */
    private static String mediaPath;
    private static UUID profileID;

    public JobManagerTester() {
    }

    /**
     * Starts the engine as the service does (its IoCContainer bindings), runs numberOfJobs
     * sendToPlayback_RPS1 calls, polls once a second until every job is completed or in error,
     * then halts. Arguments: the media file path and a profile id.
     */
    public static void main(String[] args) {
        // A missing argument throws ArrayIndexOutOfBoundsException, and a malformed UUID makes
        // UUID.fromString throw IllegalArgumentException. Both happen before the engine is built.
        mediaPath = args[0];
        profileID = UUID.fromString(args[1]);
        // Setting the IoCContainer package to FINE makes the container's binding messages visible
        // during the run.
        Logger.getLogger(IoCContainer.class.getPackage().getName()).setLevel(Level.FINE);
        // The service builds the engine from its IoCContainer (mock bindings when its settings say
        // servertype=mock), shares the managers through WorkflowUtils and starts them.
        DMFServiceApplication app = new DMFServiceApplication();
        IJobManager manager = app.getJobManager();
        // An instance is needed because STPTest is an inner class and can only be created with an
        // enclosing object.
        JobManagerTester jmt = new JobManagerTester();
        IJobStatusRepository statusRepository = manager.getStatusRepository();
        // Each iteration submits every non-null entry of the tests array. With 1, that is four
        // jobs: test1, test1s, test2 and test2s.
        int numberOfJobs = 1;
        for (int i = 0; i < numberOfJobs; i++) {
            jmt.sendToPlayback_RPS1(manager);
        }

        // The check runs before the sleep, so the loop still sleeps one second after the jobs
        // finish. If the repository holds no jobs at all, the first check already returns true.
        boolean done = false;
        while (!done) {
            done = allJobsInCompletedOrErrorState(statusRepository);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(JobManagerTester.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        JobStatus[] status = statusRepository.GetAll();

        manager.halt();

        System.out.println("Done!");
        // The service's other managers keep threads running.
        System.exit(0);
    }

    /**
     * Counts the jobs whose state name is exactly "completed" or "error" and compares that count
     * with the number of jobs. An empty repository gives 0 == 0 and returns true. Jobs in error
     * are logged on every poll, so each one is reported once a second until the loop ends.
     */
    private static boolean allJobsInCompletedOrErrorState(IJobStatusRepository statusRepository) {
        JobStatus[] status = statusRepository.GetAll();
        int jobsInCompleteOrErrorStateCounter = 0;

        for (int i = 0; i < status.length; i++) {
            String state = status[i].getCurrentStateName();
            if (state.equals("completed") || state.equals("error")) {
                jobsInCompleteOrErrorStateCounter++;
            }
            if (state.equals("error")) {
                Logger.getLogger(JobManagerTester.class.getName()).log(Level.SEVERE, "job {0} returned error state", new Object[]{status[i].getJobId().toString()});
            }
        }

        return jobsInCompleteOrErrorStateCounter == status.length;
    }

    /**
     * Builds a JobInfo with a single path, the profile looked up by id through WorkflowUtils, kind
     * "manual", priority "50" as a string, and the test's name as the clip name. Any exception
     * from the lookup or from addJob reaches the caller, which logs it.
     */
    private static JobInfo sendToPlayback(IJobManager manager, STPTest test) throws Exception {

        JobInfo p = new JobInfo();
        p.setPaths(Collections.singletonList(mediaPath));
        p.setProfileID(profileID);
        p.setProfile(WorkflowUtils.getProfileManager().getProfile(profileID));
        p.setKind("manual");
        p.setPriority("50");
        p.setClipName(test.getName());
        manager.addJob(p);
        return p;
    }

    /**
     * Of these fields, only the name is read when a job is submitted. The other values are stored
     * but never passed to the JobInfo.
     */
    public class STPTest {
        private final String vcID;
        private final String mobID;
        private final String tapeID;
        private final String name;
        private final String audioMode;

        /**
         * The parameter order (vcID, audioMode, mobID, tapeID, name) differs from the order of the
         * fields, so callers must pass arguments in the parameter order.
         */
        public STPTest(String vcID, String audioMode, String mobID, String tapeID, String name) {
            this.vcID = vcID;
            this.mobID = mobID;
            this.tapeID = tapeID;
            this.name = name;
            this.audioMode = audioMode;
        }

        public String getVCID() {
            return vcID;
        }

        public String getAudioMode() {
            return audioMode;
        }

        public String getMobID() {
            return mobID;
        }

        public String getTapeID() {
            return tapeID;
        }

        public String getName() {
            return name;
        }
    };

    private void sendToPlayback_RPS1(IJobManager manager) {
        String mseHostName = "transcode.example";
        String mseUserName = "administrator";
        String mseUserPassword = "@002AOGHKIKLELBHJAGG";
        String amHostname = "workgroup.example";
        String amUser = "administrator";
        String amPassword = "@002AOGHKIKLELBHJAGG";
        String workspace = "D_WS1";
        String teHostname = "transfer.example";
        String teDestination = "transfer.example:6534/cet-ftp-generic";

        // Submission uses only the last argument as the clip name, so test1 and test1s become jobs
        // with the same clip name "as_is_direct_dnx145".
        STPTest test1 = new STPTest("1242", "direct",
                "060a2b340101010101010f0013-000000-4d6be5cfd2f24212-060e2b347f7f-2a80", "DIRECT1",
                "as_is_direct_dnx145");
        STPTest test1s = new STPTest("1242", "stereo",
                "060a2b340101010101010f0013-000000-4d6be5cfd2f24212-060e2b347f7f-2a80", "DIRECT1s",
                "as_is_direct_dnx145");
        STPTest test2 = new STPTest("1242", "direct",
                "060a2b340101010101010f0013-000000-4d6be636661d4214-060e2b347f7f-2a80", "STEREO1",
                "as_is_stereo_dnx145");
        STPTest test2s = new STPTest("1242", "stereo",
                "060a2b340101010101010f0013-000000-4d6be636661d4214-060e2b347f7f-2a80", "STEREO2",
                "as_is_stereo_dnx145");
        /*
         * ------------- fade
         */
        STPTest test3 = new STPTest("1242", "direct",
                "060a2b340101010101010f0013-000000-4d6beab4f1d84225-060e2b347f7f-2a80", "FADE1",
                "mix_needed_fade_dnx145");
        /*
         * ----------------- mix vol pan
         */
        STPTest test5 = new STPTest("1242", "direct",
                "060a2b340101010101010f0013-000000-4d6beab5f62c4225-060e2b347f7f-2a80", "PANVOL1",
                "mix_needed_panvol_dnx145");
        /*
         * ----------------- rate mix
         */
        STPTest test7 = new STPTest("1242", "direct",
                "060a2b340101010101010f0013-000000-4d6beab5f5134225-060e2b347f7f-2a80", "RATEMIX1",
                "mix_needed_rate_dnx145");
        /*
         * ------------ width mix
         */
        STPTest test9 = new STPTest("1242", "direct",
                "060a2b340101010101010f0013-000000-4d6beab4f33f4225-060e2b347f7f-2a80", "WIDTHMIX1",
                "mix_needed_rate_width_dnx145");

        STPTest test11 = new STPTest("1242", "direct",
                "060a2b340101010101010f0013-000000-4d6beab5f4194225-060e2b347f7f-2a80", "BOTHMIX1",
                "mix_needed_width_dnx145");

        // Only the descriptors listed here are submitted. Null slots are skipped by the loop.
        STPTest tests[] = { test1, test1s, test2, test2s, null };
        for (STPTest test : tests) {
            if (test == null) {
                continue;
            }
            // Each submission has its own try, so a failed job is logged and the remaining tests
            // are still submitted.
            try {
                JobInfo job = sendToPlayback(manager, test);
                System.out.println(test.getName() + " submitted as job " + job.getId());
            } catch (Exception ex) {
                Logger.getLogger(JobManagerTester.class.getName()).log(Level.SEVERE, "job " + test.getName() + " not submitted", ex);
            }
        }
    }

    /**
     * Prints each known job's id and current state name, looking up each status in the repository.
     * It returns true whatever those states are.
     */
    private static boolean allCompleted(IJobManager jobManager) {
        boolean result = true;
        Set<JobInfo> s = jobManager.getJobInfos();
        Iterator<JobInfo> iter = s.iterator();
        while (iter.hasNext()) {
            JobInfo jobInfo = iter.next();
            JobStatus stat = jobManager.getStatusRepository().GetByJobId(jobInfo.getId());
            System.out.println(jobInfo.getId().toString() + " " + stat.getCurrentStateName());
        }
        return result;
    }

}
