package com.dratetro.dmfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.dmfengine.IDmfFileStore;
import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.JobStatus;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.appdata.OutputAMAFile;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.autotasks.AbstractTimerTask;
import com.dratetro.dmfengine.autotasks.TimerTaskScheduler;
import com.dratetro.dmfengine.jobstrategy.OnlyJobsNotInJobQueue;
import com.dratetro.dmfengine.services.mediaservice.AbstractJobStatusListener;
import com.dratetro.dmfengine.services.mediaservice.IMediaService;
import com.dratetro.dmfengine.services.mediaservice.MediaServiceJobID;
import com.dratetro.dmfengine.util.WorkflowUtils;
import com.dratetro.dms.utils.JobID;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.JAXBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.restlet.Component;
import org.restlet.data.Protocol;

import stubs.nativehost.NativeHostStandIn;

/**
 * The DMF service as main() starts it (on a free loopback port), with the native host stand-in on
 * another, the service's user folder and settings under a temporary folder, in mock mode.
 */
public class DMFServiceTest {

    /**
     * As a ClassRule the folder is created before startService and deleted only after stopService,
     * so the service's files stay in place for every test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static NativeHostStandIn nativeHost;
    private static Component component;
    private static DMFServiceApplication app;
    private static String base;
    private static String userHome;
    /**
     * One client serves all requests, with a 5 second connect limit; send adds a 20 second limit
     * per request.
     */
    private static final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    @BeforeClass
    public static void startService() throws Exception {
        File home = tmp.newFolder("home");
        File resources = new File(home, "resources");
        resources.mkdirs();
        nativeHost = new NativeHostStandIn(0);
        // The two settings the service reads from resources/dmfservice.properties under the folder
        // that dmfservice.home names. The file is written before DMFServiceApplication is
        // constructed.
        String settings = "servertype=mock\nnativehostport=" + nativeHost.getPort() + "\n";
        Files.write(new File(resources, "dmfservice.properties").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        System.setProperty("dmfservice.home", home.getPath());
        // Kept so stopService can restore the real value for code that runs later in the same JVM.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("user").getPath());

        int port;
        // Binding port 0 and closing the socket at once yields a free port number for the Restlet
        // server to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        component = new Component();
        component.getServers().add(Protocol.HTTP, "127.0.0.1", port);
        app = new DMFServiceApplication();
        // Every route sits under /DMFService, which is why base ends with that path.
        component.getDefaultHost().attach("/DMFService", app);
        component.start();
        base = "http://127.0.0.1:" + port + "/DMFService";
    }

    @AfterClass
    public static void stopService() throws Exception {
        // HTTP is stopped first, then the job manager is halted, then the native host its jobs
        // call is stopped, and only then are the system properties restored.
        component.stop();
        app.getJobManager().halt();
        nativeHost.stop();
        System.setProperty("user.home", userHome);
        System.clearProperty("dmfservice.home");
    }

    /**
     * A null xml sends the request without a body; otherwise the body goes out as application/xml.
     * HttpClient.send does not throw on 4xx or 5xx statuses, so callers check statusCode
     * themselves.
     */
    private static HttpResponse<String> send(String method, String path, String xml) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path)).timeout(Duration.ofSeconds(20));
        if (xml == null) {
            b.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            b.header("Content-Type", "application/xml").method(method, HttpRequest.BodyPublishers.ofString(xml));
        }
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test(timeout = 60000)
    public void openRoutesAnswer() throws Exception {
        HttpResponse<String> r = send("GET", "/heartbeat", null);
        assertEquals(200, r.statusCode());
        assertEquals("ALIVE", r.body());

        r = send("GET", "/config", null);
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("<key>servertype</key>"));

        // The mode is read back both over HTTP and from the application, then set back to Normal
        // so later tests are not left in maintenance mode.
        r = send("PUT", "/config/mode", "<processMode><mode>Maintenance</mode></processMode>");
        assertEquals(200, r.statusCode());
        assertTrue(send("GET", "/config/mode", null).body().contains("<mode>Maintenance</mode>"));
        assertEquals("Maintenance", app.getProcessMode().getMode());
        send("PUT", "/config/mode", "<processMode><mode>Normal</mode></processMode>");
        assertEquals("Normal", app.getProcessMode().getMode());

        r = send("GET", "/servicestatus", null);
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("<activeJobs>0</activeJobs>"));

        r = send("GET", "/admin", null);
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("Active jobs"));

        // A logger message is accepted with 202, not 200.
        r = send("PUT", "/logger", "<wsLoggerMessage><id>7</id><level>1</level><text>plug-in lost its session</text><context>export</context></wsLoggerMessage>");
        assertEquals(202, r.statusCode());

        // A random job id is unknown: GET answers 404, while a PUT carrying a state answers 400.
        r = send("GET", "/jobs/status/" + UUID.randomUUID(), null);
        assertEquals(404, r.statusCode());
        r = send("PUT", "/jobs/status/" + UUID.randomUUID(), "<jobStatus><state>CANCELLED</state></jobStatus>");
        assertEquals(400, r.statusCode());
    }

    @Test(timeout = 60000)
    public void licenceRefusedByTheHostKeepsGatedRoutesClosed() throws Exception {
        // Each listing route is closed with 401 while the licence is refused, and so is creating a
        // profile.
        for (String path : new String[] {"/jobs", "/jobs/status", "/jobs/detail", "/profiles", "/amamediafolders", "/errors", "/activity"}) {
            assertEquals(path, 401, send("GET", path, null).statusCode());
        }
        assertEquals(401, send("POST", "/profiles", "<profileRequest/>").statusCode());
        // The raw page's commands that add watch folders and profiles or run jobs are gated too.
        String dir = tmp.newFolder("rawimport").getPath();
        // Each raw page command that would add watch folders or profiles or run jobs is refused
        // with 401 like the routes above.
        for (String command : new String[] {"importtest=" + dir, "importtestsunder=" + dir, "runtest=0"}) {
            assertEquals(command, 401, send("GET", "/dmfraw?" + command, null).statusCode());
        }

        // The raw page's override takes effect only for an internal user.
        assertTrue(send("GET", "/dmfraw?overwritelicense=set", null).body().contains("cannot be set"));
        // The override request answers that it cannot be set, and the gate stays closed
        // afterwards.
        assertFalse(app.isAuthorized());
        assertEquals(401, send("GET", "/jobs", null).statusCode());
    }

    @Test(timeout = 60000)
    public void severeAndSelectedLogRecordsReachErrorsAndLoggedMessages() throws Exception {
        // With the logged level set to 1, the test expects the level 1 message in the severe list
        // only, the level 2 message among the logged messages only, and the level 16 message in
        // neither.
        send("GET", "/dmfraw?setloggedlevel=1", null);
        send("PUT", "/logger", "<wsLoggerMessage><id>100</id><level>1</level><text>bin could not be opened</text></wsLoggerMessage>");
        send("PUT", "/logger", "<wsLoggerMessage><id>101</id><level>2</level><text>slow volume</text></wsLoggerMessage>");
        send("PUT", "/logger", "<wsLoggerMessage><id>102</id><level>16</level><text>just info</text></wsLoggerMessage>");

        assertTrue(app.getWatchManager().getSevereLogMessages(false).contains("bin could not be opened"));
        assertFalse(app.getWatchManager().getSevereLogMessages(false).contains("slow volume"));
        String logged = send("GET", "/dmfraw?loggedmessages=get", null).body();
        assertTrue(logged, logged.contains("<text>slow volume</text>"));
        assertFalse(logged, logged.contains("just info"));
    }

    @Test(timeout = 60000)
    public void profileRoundTrip() throws Exception {
        String xml = "<profile><profileDetail><profileName>Proxy</profileName></profileDetail>"
                + "<processDefinition><package><activities><activity id=\"copy\" name=\"Copy\"/></activities></package></processDefinition></profile>";
        // The profile is built with JAXB from the same XML shape the HTTP routes exchange.
        ProfileInfo profile = (ProfileInfo) JAXBContext.newInstance(ProfileInfo.class).createUnmarshaller().unmarshal(new StringReader(xml));
        // Creating a profile over HTTP is licence-gated: added through the service's profile manager.
        UUID id = app.getProfileManager().addProfile(profile);

        // A single profile can be read by id with 200 even though listing /profiles is refused.
        HttpResponse<String> r = send("GET", "/profiles/" + id, null);
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("<profileName>Proxy</profileName>"));
        assertTrue(r.body(), r.body().contains("<activity id=\"copy\" name=\"Copy\"/>"));

        String changed = r.body().replace("<profileName>Proxy</profileName>", "<profileName>Proxy HD</profileName>");
        // The body just read, with only the name changed, is accepted with 204, and the change
        // shows both over HTTP and in the profile manager.
        assertEquals(204, send("PUT", "/profiles/" + id, changed).statusCode());
        assertTrue(send("GET", "/profiles/" + id, null).body().contains("<profileName>Proxy HD</profileName>"));
        assertEquals("Proxy HD", app.getProfileManager().getProfile(id).getProfileDetail().getProfileName());
    }

    @Test(timeout = 60000)
    public void mediaGoneAtReconcileStaysForgottenAfterReload() throws Exception {
        File media = tmp.newFile("gone.mxf");
        Files.write(media.toPath(), new byte[256]);
        IDmfFileStore store = app.getWatchManager().getDmfFileStore();
        store.add(media, true);
        assertTrue(store.save());

        Files.delete(media.toPath());
        // reconcile runs after the file was deleted; save then load reads the store back as a
        // restart would, and UNKNOWN shows the entry was not written back.
        store.reconcile();
        assertTrue(store.save());
        // load() reads the saved store back, as a restart does.
        assertTrue(store.load());
        assertEquals(IDmfFileStore.StoreStatus.UNKNOWN, store.contains(media, false));
    }

    @Test(timeout = 60000)
    public void profilePutToAnotherProfilesUriChangesNeither() throws Exception {
        String xml = "<profile><profileDetail><profileName>NAME</profileName></profileDetail>"
                + "<processDefinition><package><activities/></package></processDefinition></profile>";
        UUID addressed = app.getProfileManager().addProfile(profile(xml.replace("NAME", "Proxy")));
        UUID other = app.getProfileManager().addProfile(profile(xml.replace("NAME", "Master")));

        // The body carries the other profile's identity, so the PUT to the first profile's URI is
        // refused with 400 and the other profile keeps its name.
        String changed = send("GET", "/profiles/" + other, null).body().replace("<profileName>Master</profileName>", "<profileName>Master HD</profileName>");
        assertEquals(400, send("PUT", "/profiles/" + addressed, changed).statusCode());
        assertEquals("Master", app.getProfileManager().getProfile(other).getProfileDetail().getProfileName());
    }

    private static ProfileInfo profile(String xml) throws Exception {
        return (ProfileInfo) JAXBContext.newInstance(ProfileInfo.class).createUnmarshaller().unmarshal(new StringReader(xml));
    }

    /** A job over one media file with the given stored profile, as a user submits it by hand. */
    private static JobInfo manualJob(File media, ProfileInfo profile, UUID profileId) {
        // Only the fields a manual submission needs are set: one media path, the profile with its
        // stored id, and the kind "manual".
        JobInfo job = new JobInfo();
        job.setPaths(Collections.singletonList(media.getPath()));
        job.setProfileID(profileId);
        job.setProfile(profile);
        job.setKind("manual");
        return job;
    }

    /**
     * Polls every 250 ms for an automated job whose originating id is the watch folder's id.
     */
    private static JobInfo awaitJobOf(UUID folderId) throws Exception {
        while (true) {
            for (JobInfo job : app.getJobManager().getJobInfosByKind("automated")) {
                if (folderId.equals(job.getOriginatingID())) {
                    return job;
                }
            }
            Thread.sleep(250);
        }
    }

    /**
     * Returns at the first terminal state. For an error it appends the job's message, e.g. "error:
     * <text>", so a failed assertEquals on "completed" shows why the job failed.
     */
    private static String awaitEnd(UUID jobId) throws Exception {
        while (true) {
            JobStatus status = app.getJobManager().getStatusRepository().GetByJobId(jobId);
            String state = status.getCurrentStateName();
            if (state.equals("error")) {
                return state + ": " + status.getErrorMessage();
            }
            if (state.equals("completed") || state.equals("cancelled")) {
                return state;
            }
            Thread.sleep(250);
        }
    }

    private static List<String> outputsOf(AMAMediaFolder folder) {
        List<String> names = new ArrayList<String>();
        // Called with false, getOutputAMAFiles may return null before anything is staged; that
        // case yields an empty list.
        if (folder.getOutputAMAFiles(false) != null) {
            for (OutputAMAFile f : folder.getOutputAMAFiles(false).getOutputAMAFiles()) {
                names.add(f.getFileName());
            }
        }
        return names;
    }

    @Test(timeout = 120000)
    public void mediaDroppedIntoWatchFolderEndsAsStagedOutput() throws Exception {
        File watch = tmp.newFolder("watch");
        File copies = tmp.newFolder("copies");
        UUID profileId = app.getProfileManager().addProfile(profile("<profile><profileDetail><profileName>Copy and proxy</profileName></profileDetail><profileSettings/>"
                + "<processDefinition><package><activities>"
                + "<activity id=\"copy\" name=\"Copy\"><destinationDetail><filesystemPath>" + copies.getPath() + "</filesystemPath></destinationDetail></activity>"
                + "<activity id=\"transcode\" name=\"Transcode\"><outputDetail><filesystemVideoVolume>" + copies.getPath() + "</filesystemVideoVolume><filesystemAudioVolume>" + copies.getPath() + "</filesystemAudioVolume></outputDetail></activity>"
                + "</activities></package></processDefinition></profile>"));
        // Creating a watch folder over HTTP is licence-gated: created through the service's folder manager.
        AMAMediaFolder folder = new AMAMediaFolder(watch.getPath(), profileId, true);
        UUID folderId = app.getAMAMediaFolderManager().addAMAMediaFolder(folder);
        // Adding the folder directly does not open its HTTP detail route, which still answers 401.
        assertEquals(401, send("GET", "/amamediafolders/" + folderId + "?level=outputready", null).statusCode());

        byte[] media = new byte[4096];
        Files.write(new File(watch, "clip.mxf").toPath(), media);

        JobInfo job = awaitJobOf(folderId);
        // The job's path is the watch folder, the platform separator and the dropped file's name.
        assertEquals(watch.getPath() + File.separator + "clip.mxf", job.getPaths().get(0));
        assertEquals("completed", awaitEnd(job.getId()));
        String status = send("GET", "/jobs/status/" + job.getId(), null).body();
        // (?s) lets .* span the newlines of the XML body, so endTime may sit on any line.
        assertTrue(status, status.matches("(?s).*<endTime>\\d+</endTime>.*"));

        assertTrue(new File(copies, "clip.mxf").isFile());
        List<String> staged = outputsOf(folder);
        // The linked AAF staged for the editor, and the mock transcode's result.
        assertEquals(staged.toString(), 2, staged.size());
        assertTrue(staged.toString(), staged.get(0).startsWith(WorkflowUtils.stageAMADirectoryPath) || staged.get(1).startsWith(WorkflowUtils.stageAMADirectoryPath));
        assertTrue(staged.toString(), staged.get(0).startsWith(WorkflowUtils.stageAvidDirectoryPath) || staged.get(1).startsWith(WorkflowUtils.stageAvidDirectoryPath));
        for (String name : staged) {
            assertTrue(name, new File(name).isFile());
            assertTrue(name, name.endsWith(".aaf"));
        }

        // The editor takes a staged file: the output watch removes it from the folder's list.
        String taken = staged.get(0);
        Files.delete(new File(taken).toPath());
        // Waits until the output watch notices the deletion; the test's timeout bounds the wait.
        while (outputsOf(folder).contains(taken)) {
            Thread.sleep(100);
        }
        // Exactly one entry, the deleted file, leaves the list.
        assertEquals(staged.size() - 1, outputsOf(folder).size());
    }

    /**
     * Returns when the job reaches the wanted state, or has already completed or failed. A job
     * that runs past the wanted state therefore returns a different string and fails the assertion
     * instead of leaving the loop waiting.
     */
    private static String awaitState(UUID jobId, String state) throws Exception {
        while (true) {
            JobStatus status = app.getJobManager().getStatusRepository().GetByJobId(jobId);
            String current = status.getCurrentStateName();
            if (current.equals(state) || current.equals("completed") || current.equals("error")) {
                return current.equals("error") ? current + ": " + status.getErrorMessage() : current;
            }
            Thread.sleep(50);
        }
    }

    @Test(timeout = 120000)
    public void jobCancelledThenRetriedAndReprioritisedThroughItsStatus() throws Exception {
        File media = tmp.newFile("take2.mxf");
        Files.write(media.toPath(), new byte[2048]);
        File volume = tmp.newFolder("proxies");
        ProfileInfo profile = profile("<profile><profileDetail><profileName>Proxy</profileName></profileDetail><profileSettings/>"
                + "<processDefinition><package><activities><activity id=\"transcode\" name=\"Transcode\"><outputDetail><filesystemVideoVolume>"
                + volume.getPath() + "</filesystemVideoVolume><filesystemAudioVolume>" + volume.getPath() + "</filesystemAudioVolume></outputDetail></activity></activities></package></processDefinition></profile>");
        JobInfo job = manualJob(media, profile, app.getProfileManager().addProfile(profile));
        // Submitting over HTTP is licence-gated: the job goes to the service's job manager, which
        // hands back the id the job is stored under.
        // The settings' pause between workflow steps (read before each step) gives time to cancel.
        WorkflowUtils.getProperties().setProperty("WorkflowPauseMillis", "300");
        app.getJobManager().addJob(job);
        UUID id = job.getId();
        assertEquals(200, send("GET", "/jobs/status/" + id, null).statusCode());

        // An empty state with a priority changes only the priority and answers 202.
        assertEquals(202, send("PUT", "/jobs/status/" + id, "<jobStatus><state></state><priority>80</priority></jobStatus>").statusCode());
        assertTrue(send("GET", "/jobs/status/" + id, null).body().contains("<priority>80</priority>"));

        // Cancelled while linking.
        assertEquals("link AMA", awaitState(id, "link AMA"));
        assertEquals(202, send("PUT", "/jobs/status/" + id, "<jobStatus><state>CANCELLED</state></jobStatus>").statusCode());
        assertEquals("cancelled", awaitEnd(id));

        // SUBMITTED on a cancelled job retries it.
        assertEquals(202, send("PUT", "/jobs/status/" + id, "<jobStatus><state>SUBMITTED</state></jobStatus>").statusCode());
        // until it completes again, a retried job counts as active
        assertTrue(app.getJobManager().getActiveJobs().stream().anyMatch(j -> j.getJobInfo().getId().equals(id)));
        // The pause is removed so the retried run goes at full speed and later tests run without
        // it.
        WorkflowUtils.getProperties().remove("WorkflowPauseMillis");
        // The retry is taken at the job's next slice: until then its status still says cancelled.
        while (app.getJobManager().getStatusRepository().GetByJobId(id).getCurrentStateName().equals("cancelled")) {
            Thread.sleep(50);
        }
        assertEquals("completed", awaitEnd(id));
        // Pausing a completed job is refused with 400.
        assertEquals(400, send("PUT", "/jobs/status/" + id, "<jobStatus><state>PAUSED</state></jobStatus>").statusCode());
    }

    @Test(timeout = 60000)
    public void keepMaxJobsTaskKeepsTheNewestFinishedJobs() throws Exception {
        File media = tmp.newFile("stills.mxf");
        Files.write(media.toPath(), new byte[512]);
        ProfileInfo profile = profile("<profile><profileDetail><profileName>Link only</profileName></profileDetail><profileSettings/>"
                + "<processDefinition><package><activities/></package></processDefinition></profile>");
        UUID profileId = app.getProfileManager().addProfile(profile);
        List<UUID> ids = new ArrayList<UUID>();
        for (int i = 0; i < 4; i++) {
            JobInfo job = manualJob(media, profile, profileId);
            app.getJobManager().addJob(job);
            assertEquals("completed", awaitEnd(job.getId()));
            ids.add(job.getId());
        }

        ServicePropertiesImpl properties = new ServicePropertiesImpl();
        // The scheduler is configured with a single KeepMaxJobsTask that keeps 2 completed jobs.
        // The task is run directly instead of waiting for its timer.
        properties.reload(new ByteArrayInputStream(("com.dratetro.dmfengine.autotasks.TimerTaskScheduler=com.dratetro.dmfengine.autotasks.KeepMaxJobsTask\n"
                + "com.dratetro.dmfengine.autotasks.KeepMaxJobsTask.completed=2\n").getBytes(StandardCharsets.UTF_8)));
        List<AbstractTimerTask> tasks = new TimerTaskScheduler().generateTasks(properties, app.getJobManager());
        assertEquals(1, tasks.size());
        tasks.get(0).run();

        // Counts every job in the manager, including those finished by other tests, so the limit
        // of 2 applies across all of them. Four jobs finished in order, so the two oldest are
        // removed and the two newest kept.
        int completed = 0;
        for (JobInfo job : app.getJobManager().getJobInfos()) {
            if (app.getJobManager().findJob(job).getState().toString().equals("completed")) {
                completed++;
            }
        }
        assertEquals(2, completed);
        assertEquals(null, app.getJobManager().getJob(ids.get(0)));
        assertEquals(null, app.getJobManager().getJob(ids.get(1)));
        assertEquals(ids.get(2), app.getJobManager().getJob(ids.get(2)).getId());
        assertEquals(ids.get(3), app.getJobManager().getJob(ids.get(3)).getId());
        // A removed job is also gone over HTTP and answers 404.
        assertEquals(404, send("GET", "/jobs/status/" + ids.get(0), null).statusCode());
    }

    @Test(timeout = 60000)
    public void jobInfoOfAListedJobIsNotCreatedAgain() throws Exception {
        File media = tmp.newFile("again.mxf");
        Files.write(media.toPath(), new byte[512]);
        ProfileInfo profile = profile("<profile><profileDetail><profileName>Link only</profileName></profileDetail><profileSettings/>"
                + "<processDefinition><package><activities/></package></processDefinition></profile>");
        JobInfo job = manualJob(media, profile, app.getProfileManager().addProfile(profile));
        app.getJobManager().addJob(job);
        assertEquals("completed", awaitEnd(job.getId()));

        IJob listed = app.getJobManager().findJob(job);
        // Given the manager's jobs and a listing that holds this job's own JobInfo,
        // createJobInfos1 creates nothing, because that job is already in the queue.
        assertTrue(new OnlyJobsNotInJobQueue().createJobInfos1(app.getJobManager().getJobs(), Collections.singletonList(listed.getJobInfo()), null).isEmpty());
    }

    @Test
    public void jobStatusListenerTakesOnlyItsOwnJobsUpdates() throws Exception {
        List<IMediaService.STATUS> seen = new ArrayList<IMediaService.STATUS>();
        // The listener is bound to job "7". An update for job "8" must be ignored, and the update
        // for "7" with state 2 is expected to arrive as PROCESSING.
        AbstractJobStatusListener listener = new AbstractJobStatusListener(new MediaServiceJobID("1", "7")) {
            @Override
            public void onJobUpdate(IMediaService.STATUS state, double percentDone) {
                seen.add(state);
            }
        };
        // One update object is reused for both calls, with its id and state changed in between.
        com.dratetro.dms.utils.JobInfo update = new com.dratetro.dms.utils.JobInfo();
        update.setID(new JobID("8"));
        update.setState(3);
        listener.OnJobInfoUpdate(update);
        update.setID(new JobID("7"));
        update.setState(2);
        listener.OnJobInfoUpdate(update);
        assertEquals(Collections.singletonList(IMediaService.STATUS.PROCESSING), seen);
    }

    @Test(timeout = 60000)
    public void profileKeptWhenItsUpdateCannotBeWritten() throws Exception {
        String xml = "<profile><profileDetail><profileName>NAME</profileName></profileDetail>"
                + "<processDefinition><package><activities/></package></processDefinition></profile>";
        UUID id = app.getProfileManager().addProfile(profile(xml.replace("NAME", "Proxy")));
        ProfileInfo changed = profile(xml.replace("NAME", "Proxy HD"));
        // The changed profile carries the stored profile's GUID, so updateProfile targets that
        // profile.
        changed.getProfileDetail().setProfileGUID(id);

        File profiles = new File(WorkflowUtils.profileDirectoryPath);
        File away = new File(profiles.getPath() + ".away");
        // Moving the profile directory away makes the write fail; the finally block moves it back
        // even if the assertion fails, so later tests still find their profiles.
        assertTrue(profiles.renameTo(away));
        try {
            assertFalse(app.getProfileManager().updateProfile(changed));
        } finally {
            assertTrue(away.renameTo(profiles));
        }
        // A failed write leaves the profile manager's copy with its old name.
        assertEquals("Proxy", app.getProfileManager().getProfile(id).getProfileDetail().getProfileName());
    }
}
