/*
 * Accepts job requests, expands each into one or more jobs through a strategy, and runs them on a
 * fixed thread pool driven by one manager thread. addSingleJob saves a status record, records the
 * job in jobs and appends it to submitQueue. run waits on thereIsWorkToBeDone, moves submitted
 * jobs into the priority-ordered activeQueue and hands each to a JobHandler on the executor.
 * postExecHandler either requeues a job or moves it into completedJobs, which stays a subset of
 * jobs. start must run first, since it creates the executor and AMA host and launches the manager
 * thread.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.ActivityStatus;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.appdata.OutputAMAFiles;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.appdata.amamediafolder.DMFErrors;
import com.dratetro.dmfengine.appdata.amamediafolder.OutputReadyFolder;
import com.dratetro.dmfengine.appdata.amamediafolder.OutputReadyResponse;
import com.dratetro.dmfengine.jobstrategy.IJobStrategy;
import com.dratetro.dmfengine.jobstrategy.JobStrategyFactory;
import com.dratetro.dmfengine.natives.AMAHostImpl;
import com.dratetro.dmfengine.natives.IAMAHost;
import com.dratetro.dmfengine.services.IExternalService;
import com.dratetro.dmfengine.services.mediaservice.MediaServiceFactory;
import com.dratetro.dmfengine.util.IResourceManager;
import com.dratetro.dmfengine.util.STPUtil;
import com.dratetro.dmfengine.util.WorkflowUtils;
import com.dratetro.dmfservice.IServiceProperties;
import com.google.inject.Inject;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Job Manager.
 *
 */
public class JobManagerImpl implements IJobManager, IJobManagerStatus, Runnable {

    protected static final Logger s_Logger = Logger.getLogger(JobManagerImpl.class.getPackage().getName());
    /**
     * Set true when run begins and false once its loop exits, so running() reports the manager
     * thread's life.
     */
    protected boolean isRunning;
    /**
     * Checked by run before and after each wait; set by halt().
     */
    protected boolean halt;
    /**
     * Guards every read and change of both queues here, since submitQueue is a plain LinkedList
     * touched by callers of addSingleJob and by the manager thread.
     */
    protected final String queueLock = "queue"; // lock used on job queues
    /**
     * Starts with one permit, so the first loop pass runs at once; each queued job adds a permit,
     * and surplus passes find empty queues and do nothing.
     */
    protected final Semaphore thereIsWorkToBeDone = new Semaphore(1);
    /**
     * Ordered by JobComparator, lowest priority number first; 100 is only the initial capacity.
     */
    protected PriorityBlockingQueue<IJob> activeQueue;
    /**
     * First-in, first-out holding area for jobs not yet moved to activeQueue.
     */
    protected Queue<IJob> submitQueue;
    /**
     * Created lazily by getActivityStatus and polled by checkServiceThread.
     */
    protected IExternalService transcodeConsolidateService = null;
    /**
     * Volatile because the polling thread writes it and getActivityStatus reads it on caller
     * threads.
     */
    protected volatile boolean isExternalServiceActive = false;
    /**
     * Created in the synchronized getActivityStatus and interrupted in halt under the same
     * monitor, so at most one polling thread exists.
     */
    protected Thread checkServiceThread = null;
    // Completed jobs are kept in memory so their state can still be checked.
    protected final ConcurrentHashMap<UUID, IJob> completedJobs = new ConcurrentHashMap<UUID, IJob>();
    // All jobs added to the Job Manager are listed here: completed and incomplete
    protected final ConcurrentHashMap<UUID, IJob> jobs = new ConcurrentHashMap<UUID, IJob>();
    /**
     * The manager thread started by start, running this object's run.
     */
    protected Thread t;

    /**
     * The injected fields are filled after construction, so the constructor cannot use them.
     */
    @Inject
    protected IJobStatusRepository repository;

    @Inject
    protected IJobFactory jobFactory;

    @Inject
    protected IResourceManager resource; // resource manager

    @Inject
    protected IServiceProperties properties;

    @Inject
    protected IExternalService externalService;

    /**
     * Default only; start replaces it with the numberofthreadsinthreadpool property, which itself
     * defaults to 4.
     */
    protected int numberOfThreads = 4;
    /**
     * Null until start; run's shutdown and getNumberOfQueuedJobs depend on it.
     */
    protected ExecutorService executor;

    /**
     * Null until start, so jobs added earlier are given a null host.
     */
    private IAMAHost amaHost = null;

    public JobManagerImpl() {
        super();

        isRunning = false;
        activeQueue = new PriorityBlockingQueue<IJob>(100, new JobComparator());
        submitQueue = new LinkedList<IJob>();
    }

    @Override
    public void addJob(JobInfo jobInfo) throws Exception {
        Logger.getLogger(JobImpl.class.getPackage().getName()).log(Level.INFO, "Original JobInfo***{0}", jobInfo);
        jobInfo.isValid();

        IJobStrategy strategy = JobStrategyFactory.createJobStrategy(jobInfo);
        File tempDir = STPUtil.createTmpDir("RNC");
        List<JobInfo> jobInfos = strategy.createJobInfos1(this.jobs.values(), Collections.singletonList(jobInfo), tempDir);

        // Each expanded JobInfo is scheduled on its own through addSingleJob.
        for (JobInfo job : jobInfos) {
            addSingleJob(job);
        }
        // Each job is stored under a new id (JobImpl): the request carries the first one's.
        if (!jobInfos.isEmpty()) {
            jobInfo.setId(jobInfos.get(0).getId());
        }
    }

    /**
     * Fills missing group id, clip name and group name, builds the job, saves its status and
     * queues it, waking the manager thread.
     */
    public void addSingleJob(JobInfo jobInfo) {
        if (null == jobInfo.getGroupID()) { // job group has not been assigned so we create one
            jobInfo.setGroupID(UUID.randomUUID());
        }

        if (null == jobInfo.getClipName()
                || jobInfo.getClipName().length() == 0) { // job has no clip name so we create one
            // Takes the last element of the first path; for example a path ending in comp.xml
            // gives "comp.xml | " plus the display timestamp. An empty path list makes get(0)
            // throw.
            Path p = Paths.get(jobInfo.getPaths().get(0)); // first path should be the composition file
            int count = p.getNameCount();
            String clipName = p.getName(count - 1).toString() + " | " + WorkflowUtils.getDisplayTimeStamp();
            jobInfo.setClipName(clipName);
            Logger.getLogger(JobImpl.class.getPackage().getName()).log(Level.INFO, "Setting job {0} clip name to {1}", new Object[]{jobInfo.getId().toString(), jobInfo.getClipName()});
        }

        if (null == jobInfo.getGroupName()
                || jobInfo.getGroupName().length() == 0) { // job has no group name so we create one
            Path p = Paths.get(jobInfo.getPaths().get(0)); // first path should be the composition file
            // Must follow the clip-name step, since the group name defaults to the clip name set
            // there.
            String groupName = jobInfo.getClipName();
            jobInfo.setGroupName(groupName);
            Logger.getLogger(JobImpl.class.getPackage().getName()).log(Level.INFO, "Setting job {0} group name to {1}", new Object[]{jobInfo.getId().toString(), jobInfo.getGroupName()});
        }

        jobInfo.setAMAHost(getAmaHost());

        IJob job = this.jobFactory.createJob(jobInfo); // create IJob object
        job.setState(IJob.State.SUBMITTED); // job is submitted

        // GetByJobId returns a copy; Save then stores a new copy with its version raised by one.
        JobStatus jobStatus = this.repository.GetByJobId(job.getJobInfo().getId());

        Logger.getLogger(JobImpl.class.getPackage().getName()).log(Level.INFO, "Job==> {0}: seq={1} {2} submitted ({3}) {4}", new Object[]{job.getJobSeqID(), job.getJobSeqID(), jobInfo.getId().toString(), jobInfo.toString(), jobStatus.toString()});

        assert jobStatus != null;
        this.repository.Save(jobStatus); // save status of job

        // putIfAbsent keeps any entry already held under the same id.
        this.jobs.putIfAbsent(jobInfo.getId(), job);
        boolean success = false;
        synchronized (this.queueLock) { // to modify queue it must be locked
            success = this.submitQueue.add(job); // add job to job queue
        }

        // Adds one permit per queued job so the manager thread wakes.
        if (success) {
            this.thereIsWorkToBeDone.release();
        }
    }

    @Override
    public IJob findJob(JobInfo jobInfo) {
        return this.jobs.get(jobInfo.getId());
    }

    @Override
    public boolean removeJob(UUID id, boolean remove_record) {
        IJob job = this.jobs.get(id);

        if (job == null) {
            return false;
        }

        if (remove_record == false) {
            JobStatus jobStatus = this.repository.GetByJobId(job.getJobInfo().getId());

            if (null != jobStatus) {
                jobStatus.setFilter(true);
                this.repository.Save(jobStatus);
            }
            return true;
        } else if (job instanceof IRemovable) {
            if (!((IRemovable) job).isRemovable()) {
                Logger.getLogger(JobImpl.class.getPackage().getName()).log(Level.INFO, "Job {0}: {1} is not in a removable state", new Object[]{job.getJobSeqID(), id.toString()});
                return true;
            }
        }

        // Marked dead before being unlinked from the map, queues and completed set.
        job.dead(); // set state to DEAD

        // can remove in any state (SUBMITTED, ACTIVE or COMPLETED) and can stop us from getting in that state or move us from one state to another.
        boolean listed = null != this.jobs.remove(id);
        // Searched in activeQueue, then submitQueue, then completedJobs; a job being run by the
        // pool is in none of them.
        boolean removed = removeJobFromQueue(id, this.activeQueue);
        if (!removed) {
            removed = removeJobFromQueue(id, this.submitQueue);
        }

        if (!removed) {
            removed = null != this.completedJobs.remove(id);
        }

        // Looked up by job id, then deleted by the status record's own ID.
        JobStatus jobStatus = this.repository.GetByJobId(id);
        if (jobStatus != null) {
            this.repository.Delete(jobStatus);
        }

        // True if the job was found in the map or in any queue or the completed set.
        removed = removed || listed;
        if (removed) {
            Logger.getLogger(JobImpl.class.getPackage().getName()).log(Level.INFO, "Removed job {0}: {1}", new Object[]{job.getJobSeqID(), id.toString()});
        }
        return removed;
    }

    @Override
    public boolean cancelJob(UUID id) {
        IJob job = this.jobs.get(id);

        if (job == null) {
            return false;
        }

        return markCancel(job);
    }

    /**
     * Always returns true; a job that is not ICancelable, or not cancelable now, is left
     * unchanged.
     */
    private boolean markCancel(IJob job) {
        // whatever the state, cancelable means cancel means set state to cancelled
        if (job instanceof ICancelable) {
            if (((ICancelable) job).isCancelable()) {
                job.cancel(); // job sets itself to CANCELED
            }
        }

        // If not cancelable, do nothing!
        return true;
    }

    @Override
    public boolean changeJobPriority(UUID id, int priority) {
        IJob job = this.jobs.get(id);

        if (job == null) {
            return false;
        }

        job.setPriorityLevel(priority);
        return true;
    }

    @Override
    public boolean retryJob(UUID id) {
        IJob job = this.jobs.get(id);

        if (job == null) {
            return false;
        }

        // A job that is not IRetryable is always retried.
        if (job instanceof IRetryable && !((IRetryable) job).isRetryable()) // if we can't retry, just pretend it worked
        {
            return true;
        }

        job.retry(); // just change the state
        // Removed from completedJobs so it counts as active again before it is requeued.
        this.completedJobs.remove(id); // a retried job is active again
        activateJob(job); // put (back) on the queue

        return true;
    }

    /**
     * Matches by JobInfo id and removes only the first match.
     */
    protected boolean removeJobFromQueue(UUID id, Queue<IJob> queue) {
        synchronized (this.queueLock) {
            Iterator<IJob> iter = queue.iterator();
            while (iter.hasNext()) {
                IJob job = iter.next();
                UUID thisID = job.getJobInfo().getId();
                if (thisID.equals(id)) {
                    iter.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queue.remove throws when empty, so callers pop no more than a count taken just before.
     */
    protected IJob popJob(Queue<IJob> queue) {
        synchronized (this.queueLock) {
            return queue.remove();
        }
    }

    protected int numJobs(Queue<IJob> queue) {
        synchronized (this.queueLock) {
            return queue.size();
        }
    }

    /**
     * Called from the manager thread, retryJob and postExecHandler, so it may run on several
     * threads at once.
     */
    protected void activateJob(IJob job) {
        boolean success = false;
        synchronized (this.queueLock) {
            success = this.activeQueue.add(job);
        }

        if (success) {
            this.thereIsWorkToBeDone.release();
        }
    }

    /**
     * On interruption the error is logged and the method returns, so the loop makes a pass anyway.
     */
    protected void waitForJobsToBeSubmittedOrNeedProcessing() {
        try {
            this.thereIsWorkToBeDone.acquire();
        } catch (InterruptedException ex) {
            Logger.getLogger(JobManagerImpl.class.getPackage().getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void run() {
        Logger.getLogger(JobManagerImpl.class.getPackage().getName()).log(Level.INFO, resource.getString("RUNNING"));
        this.isRunning = true;
        while (!this.halt) {
            waitForJobsToBeSubmittedOrNeedProcessing();
            // halt() releases a permit, which is what lets the blocked wait return so this check
            // can end the loop.
            if (this.halt) {
                break;
            }

            // Submitted jobs are moved first so they are dispatched in the same pass.
            activateSubmittedJobs();
            processActiveJobs();
        }
        this.isRunning = false;
        // shutdown lets already handed-off handlers finish; the wait lasts up to 120 seconds, and
        // an interruption is counted as terminated.
        this.executor.shutdown();
        boolean terminated = false;
        try {
            terminated = this.executor.awaitTermination(120, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Logger.getLogger(JobManagerImpl.class.getPackage().getName()).log(Level.SEVERE, null, ex);
            terminated = true;
        }

        if (terminated) {
            Logger.getLogger(JobManagerImpl.class.getPackage().getName()).log(Level.INFO, "terminated = true");
        } else {
            Logger.getLogger(JobManagerImpl.class.getPackage().getName()).log(Level.INFO, "terminated = false");
        }
    }

    @Override
    public boolean running() {
        return this.isRunning;
    }

    @Override
    public void start() {
        setAmaHost(AMAHostImpl.getInstance()); // initialize AMA host here

        if (!amaHost.startHost()) {
            Logger.getLogger(JobImpl.class.getPackage().getName()).log(Level.SEVERE, "Cannot load AMA host");
        }

        numberOfThreads = this.properties.getPropertyInt("numberofthreadsinthreadpool", 4);
        this.executor = Executors.newFixedThreadPool(numberOfThreads);

        this.t = new Thread(this); // create a Job Manager thread and start running
        this.t.start();
    }

    @Override
    public void halt() {
        this.halt = true;
        this.thereIsWorkToBeDone.release();
        synchronized (this) {
            if (checkServiceThread != null) {
                checkServiceThread.interrupt();
            }
        }
    }

    @Override
    public void activateSubmittedJobs() { // moves jobs from SUBMITTED queue to active queue
        int n = numJobs(this.submitQueue); // gets the jobs from the queue
        for (int i = 0; i < n; i++) {
            IJob job = popJob(this.submitQueue);
            activateJob(job); // moves to activated queue
        }
    }

    protected void processActiveJobs() {
        // Jobs are popped in priority order, each wrapped in a JobHandler and handed to the pool.
        int n = numJobs(this.activeQueue);

        for (int i = 0; i < n; i++) {
            IJob job = popJob(this.activeQueue); // get the job from queue
            JobHandler handler = new JobHandler(job, this); // perform Pre&Post processing, calls Job.Execute
            this.executor.execute(handler);
        }
        // If jobs reached activeQueue while dispatching, one more permit ensures another pass
        // follows.
        if (numJobs(this.activeQueue) > 0) {
            this.thereIsWorkToBeDone.release();
        }
    }

    /**
     * Runs each handler on the caller's thread, one after another, in priority order, with no
     * extra permit released afterwards.
     */
    public void processActiveJobsOutsideOfThreadPool() {
        int n = numJobs(this.activeQueue);

        for (int i = 0; i < n; i++) {
            IJob job = popJob(this.activeQueue); // get the job from queue
            JobHandler handler = new JobHandler(job, this); // perform Pre&Post processing, calls Job.Execute
            //execute handler
            handler.run();
        }

    }

    @Override
    public JobInfo getJob(UUID id) {
        IJob job = this.jobs.get(id);

        return (job != null) ? job.getJobInfo() : null;
    }

    @Override
    public Collection<IJob> getJobs() {
        return Collections.unmodifiableCollection(this.jobs.values());
    }

    @Override
    public Collection<IJob> getActiveJobs() {
        List<IJob> result = new LinkedList<IJob>();
        for (IJob job : this.jobs.values()) {
            if (!this.completedJobs.containsKey(job.getJobInfo().getId())) {
                result.add(job);
            }
        }
        return result;
    }

    @Override
    public Set<JobInfo> getJobInfos() {
        Set<JobInfo> result = new HashSet<JobInfo>(this.jobs.size());

        for (IJob job : this.jobs.values()) {
            result.add(job.getJobInfo());
        }

        return result;
    }

    @Override
    public Set<UUID> getJobIDs() {
        return this.jobs.keySet();
    }

    /**
     * @param repository the repository to set
     */
    @Override
    public void setStatusRepository(IJobStatusRepository repository) {
        this.repository = repository;
    }

    /**
     * @return the current repository
     */
    @Override
    public IJobStatusRepository getStatusRepository() {
        return this.repository;
    }

    /**
     * Any state other than COMPLETED, CANCELLED or ERROR goes back to activeQueue for another run;
     * those three go to completeJob.
     */
    public void postExecHandler(IJob job) {
        if (!job.getState().equals(IJob.State.COMPLETED)
                && !job.getState().equals(IJob.State.CANCELLED)
                && !job.getState().equals(IJob.State.ERROR)) {
            activateJob(job);
        } else {
            completeJob(job);
        }
    }

    /**
     * Resources are released before the job is recorded; putIfAbsent keeps the first entry if the
     * job completes twice.
     */
    protected void completeJob(IJob job) {
        job.releaseResources(); // release resources held by the job

        this.completedJobs.putIfAbsent(job.getJobInfo().getId(), job);
    }

    @Override
    public int getNumberOfActiveJobs() {
        return this.jobs.size() - this.completedJobs.size();
    }

    @Override
    public int getNumberOfCompletedJobs() {
        return this.completedJobs.size();
    }

    @Override
    public int getNumberOfSubmittedJobs() {
        return numJobs(this.submitQueue);
    }

    @Override
    public int getNumberOfQueuedJobs() {
        if (this.executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor tpe = (ThreadPoolExecutor) this.executor;
            return tpe.getQueue().size();
        } else {
            return 0;
        }
    }

    @Override
    public Set<JobInfo> getJobInfosByKind(String kind) {
        Set<JobInfo> result = new HashSet<JobInfo>();

        for (IJob job : this.jobs.values()) {
            if (job.getJobInfo().getKind().equals(kind)) {
                result.add(job.getJobInfo());
            }
        }

        return result;
    }

    @Override
    public Set<UUID> getJobIDsByKind(String kind) {
        Set<UUID> result = new HashSet<UUID>();

        for (IJob job : this.jobs.values()) {
            if (job.getJobInfo().getKind().equals(kind)) {
                result.add(job.getJobInfo().getId());
            }
        }

        return result;
    }

    /**
     * Subtracting levels puts lower numbers first; for levels 10 and 50 the result is -40, so the
     * level-10 job is dispatched first.
     */
    public static class JobComparator implements Comparator<IJob> {

        @Override
        public int compare(IJob x, IJob y) {
            // Lower number means higher priority,
            // e.g., 0 is higher priority than 99.
            int result = x.getPriorityLevel() - y.getPriorityLevel();
            return result;
        }
    }

    /**
     * @return the amaHost
     */
    public IAMAHost getAmaHost() {
        return amaHost;
    }

    /**
     * @param instance the amaHost to set
     */
    private void setAmaHost(AMAHostImpl instance) {
        this.amaHost = instance;
    }

    /**
     * One entry per media folder, flagged ready when its output file list is non-empty, checked
     * under that list's own lock; a folder with no output files object is not ready.
     */
    private OutputReadyResponse getListOutputReady() {
        List<OutputReadyFolder> readyList = new LinkedList<OutputReadyFolder>();
        IAMAMediaFolderManager amaMediaFolder_manager = WorkflowUtils.getAmaMediaFolderManager();

        Set<UUID> folderIDs = amaMediaFolder_manager.getAMAMediaFolderIDs();

        for (UUID id : folderIDs) {
            boolean outputReady = false;
            AMAMediaFolder folder = amaMediaFolder_manager.getAMAMediaFolder(id);
            OutputAMAFiles outputFiles = folder.getOutputAMAFiles(false);
            if (null != outputFiles) {
                synchronized (outputFiles.getLock()) {
                    if (outputFiles.getOutputAMAFiles().size() > 0) {
                        outputReady = true;
                    }
                }
            }

            readyList.add(new OutputReadyFolder("http://localhost:58885/DMFService/amamediafolders/" + id, outputReady));
        }
        OutputReadyResponse outputReadyResponse = new OutputReadyResponse(readyList);

        return outputReadyResponse;
    }

    /**
     * clear is passed through to the watch manager's severe-message lookup.
     */
    private DMFErrors getDmfErrors(boolean clear) {
        IWatchManager watch_manager = WorkflowUtils.getWatchManager();
        DMFErrors errors = new DMFErrors(watch_manager.getSevereLogMessages(clear));

        return errors;
    }

    @Override
    public synchronized ActivityStatus getActivityStatus(boolean clear) {
        // setup transcodeService if not already done
        if (transcodeConsolidateService == null) {
            transcodeConsolidateService = externalService.newInstance(MediaServiceFactory.ServiceID.Transcode.toString());
        }
        if (checkServiceThread == null) {
            checkServiceThread = new Thread(new Runnable() {
                public void run() {
                    boolean done = false;
                    while (!done) {
                        try {
                            isExternalServiceActive = transcodeConsolidateService.anyJobsActive();
                            // An interrupt during the sleep ends the loop; one arriving during
                            // anyJobsActive leaves the interrupt flag set, so the next sleep
                            // throws at once.
                            Thread.sleep(5000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(JobManagerImpl.class.getName()).log(Level.WARNING, "CheckService thread interrupted: {0}", ex.getMessage());
                            done = true;
                        }
                    }
                }
            });
            checkServiceThread.start();
        }

        /*
         * if number of jobs running or waiting in DMF are greater than 0 return "StatusActive".
         * otherwise ask transcoding service. if its jobs active, return "StatusActive" else return "StatusIdle"
         */
        String activityStatus = "StatusUnknown";

        if (getNumberOfActiveJobs() > 0) {
            activityStatus = "StatusActive";
        } else {
            activityStatus = (isExternalServiceActive ? "StatusActive" : "StatusIdle");
        }

        return new ActivityStatus(activityStatus, getDmfErrors(clear), getListOutputReady());
    }

}
