/*
 * Runs a provider's side of the broker protocol on one worker thread that start() creates. Each
 * pass of run() connects if needed, sends a heartbeat, polls the engines, then accepts new
 * requests into free slots, and waits a short or long interval. The broker's RMI callback
 * (onNotify) and disconnect() cut the wait short through the _WakeUp monitor. The slot arrays
 * _Engines and _Jobs are shared between the worker, the callback thread and terminate(), so every
 * read or swap of them is made under this object's lock. The setters (broker URL, provider name,
 * max jobs) should be called before start(), since connect() and ensureSlots() read them on the
 * worker.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.Notifiable;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderJOBresults;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The provider's connection to the broker and its job loop. It connects as a provider of its
 * service, registers a callback the broker wakes it with, and on each wake-up or timer tick takes
 * pending jobs (ListRequests, AcceptRequests) onto free engines, reports their progress, submits
 * their results or errors, and aborts the jobs the broker cancels. A lost connection is made
 * again when reconnecting is allowed.
 */
public class connManager
{
    private static final Logger LOG = Logger.getLogger(connManager.class.getPackage().getName());

    /** Reasons the broker gives when it wakes a provider. */
    private static final int kNotifyNewJob = 1;
    /**
     * onNotify tests only for this reason; any other reason, kNotifyNewJob included, just wakes
     * the loop.
     */
    private static final int kNotifyCancel = 2;

    /**
     * The fields from the constructor. _Status may be null (the three-argument constructor passes
     * null), so every use of it is guarded.
     */
    private final IProviderConfiguration _Config;
    private final IProviderStatus _Status;
    private final LoggerInterface _Logger;
    private final String _ServiceName;

    /**
     * The wait between passes while no job runs, and the retry delay after a failed connect. Its
     * setter clamps to at least 1, because wait(0) on the monitor would block until notified.
     */
    private int _StatusTimerSeconds = 10;
    /**
     * The number of slots. A change takes effect when ensureSlots next runs at the start of
     * takeNewJobs.
     */
    private int _MaxJobs = 1;
    /**
     * The shorter wait used while any slot holds a job, so progress and results reach the broker
     * sooner.
     */
    private int _SubmitResultInterval = 5;
    private boolean _ReconnectAllowed = true;
    private String _BrokerUrl;
    private String _ProviderName;
    private String _DefaultWS;
    private String _BinName;
    private String _ProjectName;
    private String _UnityName;
    private boolean _BinNameOfDay;
    private boolean _AllowMultipleInstances;

    private BrokerProxy _Broker;
    private ConnectionID _ConnectionID;
    /**
     * Volatile because the worker, disconnect() and isConnected() read and write these flags from
     * different threads.
     */
    private volatile boolean _Connected = false;
    private volatile boolean _Running = false;
    private Thread _Worker;
    /**
     * _Woken records a wake-up that comes while the worker is not waiting, so its next
     * waitForWakeUp returns at once instead of missing it.
     */
    private final Object _WakeUp = new Object();
    private boolean _Woken = false;
    /**
     * _Callback is the exported object and _CallbackStub the remote reference handed to the
     * broker. They outlive a reconnect, so the object is exported only once until leaveBroker
     * clears them.
     */
    private Notifiable _Callback;
    private Notifiable _CallbackStub;

    /** One slot per engine: the engine and the job it runs (null when free). */
    private IEngine[] _Engines = new IEngine[0];
    /**
     * Parallel to _Engines and always of the same length. Both arrays are replaced, never resized
     * in place, under this object's lock.
     */
    private JOB[] _Jobs = new JOB[0];

    public connManager(IProviderConfiguration config, IProviderStatus status, LoggerInterface logger, String serviceName)
    {
        _Config = config;
        _Status = status;
        _Logger = logger;
        _ServiceName = serviceName;
    }

    public connManager(IProviderConfiguration config, LoggerInterface logger, String serviceName)
    {
        this(config, null, logger, serviceName);
    }

    /**
     * Each clamp keeps the value at 1 or more. For example, SetMaxJobs(0) gives one slot.
     */
    public void SetStatusTimer(int seconds) { _StatusTimerSeconds = Math.max(1, seconds); }
    public void SetMaxJobs(int maxJobs) { _MaxJobs = Math.max(1, maxJobs); }
    public void SetDefaultWS(String ws) { _DefaultWS = ws; }
    public void SetBinName(String name) { _BinName = name; }
    public void SetProjectName(String name) { _ProjectName = name; }
    public void SetUnityName(String name) { _UnityName = name; }
    public void SetBinNameOfDay(boolean value) { _BinNameOfDay = value; }
    public void SetAllowMultipleInstances(boolean value) { _AllowMultipleInstances = value; }
    public void setBroker(String url) { _BrokerUrl = url; }
    public void setProvider(String name) { _ProviderName = name; }
    public void setReconnectAllowed(boolean value) { _ReconnectAllowed = value; }
    public void setSubmitResultInterval(int seconds) { _SubmitResultInterval = Math.max(1, seconds); }

    public boolean isConnected()
    {
        return _Connected;
    }

    /**
     * Synchronized because ensureSlots and terminate swap the array this loops over.
     */
    public synchronized boolean jobRunning()
    {
        for (JOB job : _Jobs)
        {
            if (job != null)
                return true;
        }
        return false;
    }

    /**
     * Starts the job loop on its own thread; it connects first.
     */
    public synchronized void start()
    {
        // A second start() while the loop runs does nothing.
        if (_Running)
            return;
        _Running = true;
        if (_Status != null)
            _Status.setConnectIntiated(true);
        _Worker = new Thread(this::run, "connManager " + _ServiceName);
        // Not a daemon: a provider without a window lives by this loop.
        _Worker.setDaemon(false);
        _Worker.start();
    }

    /**
     * Stops the loop and leaves the broker; running jobs are left to their engines.
     */
    public void disconnect()
    {
        // Clearing _Running and then waking the worker makes it leave its wait and exit the loop
        // at once.
        _Running = false;
        wakeUp();
        Thread worker = _Worker;
        // The join is skipped on the worker itself, which cannot wait for its own end. It is
        // bounded to 10 seconds, and leaveBroker runs even if the join times out.
        if (worker != null && worker != Thread.currentThread())
        {
            try { worker.join(10000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        leaveBroker();
        report(Defs.kStatusIdle, null);
        if (_Status != null)
            _Status.setConnectIntiated(false);
    }

    /**
     * Disconnects and kills the engines.
     */
    public void terminate()
    {
        // The arrays are emptied under the lock before any kill, so the loop and jobRunning see no
        // jobs while the old engines are killed.
        disconnect();
        IEngine[] engines;
        synchronized (this)
        {
            engines = _Engines;
            _Engines = new IEngine[0];
            _Jobs = new JOB[0];
        }
        for (IEngine engine : engines)
        {
            if (engine != null)
            {
                try { engine.kill(); } catch (Exception e) { log("Engine kill failed: " + e); }
            }
        }
        report(Defs.kStatusSafeToQuit, null);
    }

    private void run()
    {
        while (_Running)
        {
            // checkBroker's setConnected(false) routes the next pass back here to connect again.
            if (!_Connected && !connect())
            {
                if (!_ReconnectAllowed)
                {
                    _Running = false;
                    break;
                }
                // A failed connect retries after _StatusTimerSeconds, or sooner on a wake-up.
                waitForWakeUp(_StatusTimerSeconds);
                continue;
            }
            try
            {
                // The heartbeat goes first: when it throws, the catch below skips polling and
                // accepting for this pass. Polling before accepting frees the slots of finished
                // jobs so they can take new requests in the same pass.
                checkBroker();
                pollEngines();
                takeNewJobs();
                if (_Status != null)
                    _Status.StillAlive();
            }
            catch (Exception e)
            {
                log("Job loop error: " + e);
            }
            waitForWakeUp(jobRunning() ? _SubmitResultInterval : _StatusTimerSeconds);
        }
    }

    private boolean connect()
    {
        report(Defs.kStatusConnecting, _BrokerUrl);
        if (_Status != null)
            _Status.SetConnectState(Defs.kConnectStateConnecting);
        try
        {
            // A fresh proxy on every connect, so a reconnect does not reuse the old one.
            _Broker = new BrokerProxy(_BrokerUrl);
            ConnectionInfo ci = new ConnectionInfo();
            ci.setType(0);
            ci.setProvider(_ProviderName);
            ci.setService(_ServiceName);
            InetAddress local = InetAddress.getLocalHost();
            ci.setMachine(_Config.getEngineHostname());
            ci.setMachineIP(local.getHostAddress());
            ci.setApplication(_ServiceName);
            ConnectionID id = new ConnectionID();
            DMSResult result = _Broker.Connect(id, ci);
            if (!result.equals(DMSResult.errNone))
            {
                log("Connect to " + _BrokerUrl + " refused: " + result);
                report(Defs.kStatusBrokerError, result.toString());
                setConnected(false);
                return false;
            }
            // The ID is kept only on success; registerCallback and every later broker call need
            // it.
            _ConnectionID = id;
            registerCallback();
            setConnected(true);
            report(Defs.kStatusWaitingForJobs, null);
            log("Connected to " + _BrokerUrl + " as " + _ProviderName + " for " + _ServiceName);
            return true;
        }
        catch (Exception e)
        {
            log("Cannot connect to " + _BrokerUrl + ": " + e);
            report(Defs.kStatusBrokerError, e.getMessage());
            setConnected(false);
            return false;
        }
    }

    private void registerCallback()
    {
        try
        {
            if (_CallbackStub == null)
            {
                _Callback = new Notifiable()
                {
                    public void notify(int reason) throws RemoteException
                    {
                        onNotify(reason);
                    }
                };
                // Port 0 lets the RMI runtime pick any free port for the callback.
                _CallbackStub = (Notifiable) UnicastRemoteObject.exportObject(_Callback, 0);
            }
            // This runs on every connect, so after a reconnect the existing stub is registered
            // under the new connection ID.
            _Broker.AddProviderListener(_CallbackStub, _ConnectionID.toString(), _ServiceName);
        }
        catch (Exception e)
        {
            // Without the callback the timer still polls for jobs.
            log("Provider callback not registered: " + e);
        }
    }

    /**
     * Runs on an RMI thread while the worker may be mid-pass, which is why abortCancelledJobs
     * reads the slots under the lock.
     */
    private void onNotify(int reason)
    {
        if (reason == kNotifyCancel)
            abortCancelledJobs();
        wakeUp();
    }

    private void leaveBroker()
    {
        if (_Broker != null && _ConnectionID != null)
        {
            try
            {
                // The listener is removed before Disconnect, while the connection ID is still
                // valid.
                _Broker.RemoveProviderListener(_ConnectionID.toString());
                _Broker.Disconnect(_ConnectionID);
            }
            catch (Exception e)
            {
                log("Disconnect failed: " + e);
            }
        }
        if (_Callback != null)
        {
            // Unexported forcibly and errors ignored. Clearing both fields makes the next
            // registerCallback export a new object.
            try { UnicastRemoteObject.unexportObject(_Callback, true); } catch (Exception e) { }
            _Callback = null;
            _CallbackStub = null;
        }
        _ConnectionID = null;
        setConnected(false);
    }

    /**
     * The heartbeat keeps the connection alive; a refused one means it was lost.
     */
    private void checkBroker()
    {
        DMSResult result = _Broker.Heartbeat(_ConnectionID);
        if (!result.equals(DMSResult.errNone))
        {
            log("Connection to the broker lost: " + result);
            setConnected(false);
            // Caught by run(), which ends the pass and waits. The next pass reconnects.
            throw new IllegalStateException("connection lost");
        }
    }

    private synchronized void ensureSlots()
    {
        // Resizing copies the overlapping slots. For example, growing from 2 to 4 keeps slots 0
        // and 1 and adds two free ones. Shrinking from 4 to 2 drops slots 2 and 3 from the arrays,
        // jobs and engines alike.
        if (_Engines.length != _MaxJobs)
        {
            IEngine[] engines = new IEngine[_MaxJobs];
            JOB[] jobs = new JOB[_MaxJobs];
            System.arraycopy(_Engines, 0, engines, 0, Math.min(_Engines.length, _MaxJobs));
            System.arraycopy(_Jobs, 0, jobs, 0, Math.min(_Jobs.length, _MaxJobs));
            _Engines = engines;
            _Jobs = jobs;
        }
    }

    private synchronized int freeSlot()
    {
        for (int i = 0; i < _Jobs.length; i++)
        {
            if (_Jobs[i] == null)
                return i;
        }
        // -1 means every slot holds a job.
        return -1;
    }

    private void takeNewJobs() throws Exception
    {
        ensureSlots();
        // With no free slot the broker is not asked for requests at all.
        if (freeSlot() < 0)
            return;
        report(Defs.kStatusWaitingForJobs, null);
        Vector<JobID> requests = new Vector<JobID>();
        DMSResult result = _Broker.ListRequests(_ConnectionID, requests);
        if (!result.equals(DMSResult.errNone))
            return;
        // A request is accepted only while a slot is free. A failed accept skips that job, and
        // requests left over once the slots fill stay with the broker for a later pass.
        for (JobID jobID : requests)
        {
            // Asked again each time, because startJob fills the slot it was given; after a failed
            // start the same slot is offered to the next request.
            int slot = freeSlot();
            if (slot < 0)
                break;
            JobInfo info = new JobInfo();
            JobParameterList params = new JobParameterList();
            if (!_Broker.AcceptRequests(_ConnectionID, jobID, info, params).equals(DMSResult.errNone))
                continue;
            startJob(slot, new JOB(jobID, params));
        }
    }

    private void startJob(int slot, JOB job)
    {
        try
        {
            IEngine engine;
            synchronized (this)
            {
                engine = _Engines[slot];
            }
            // Engines are made lazily, one per slot, and reused by later jobs in that slot.
            if (engine == null)
            {
                engine = _Config.getEngineFactory().CreateEngine(_Logger);
                synchronized (this)
                {
                    _Engines[slot] = engine;
                }
            }
            // _Jobs[slot] is set only after StartJob returns. A throwing start leaves the slot
            // free and reports the error through submit rather than finish.
            engine.StartJob(job);
            engine.setJobRunning(true);
            synchronized (this)
            {
                _Jobs[slot] = job;
            }
            report(Defs.kStatusProcessingJob, job.GetJobID().toString());
            log("Started job " + job.GetJobID());
        }
        catch (Exception e)
        {
            log("Job " + job.GetJobID() + " could not start: " + e.getMessage());
            submit(job, e.getMessage() == null ? e.toString() : e.getMessage(), new JobParameterList());
        }
    }

    /**
     * Reports each running job's progress; a finished job's results, or its error, go to the
     * broker and free the slot.
     */
    private void pollEngines()
    {
        for (int slot = 0; slot < _Jobs.length; slot++)
        {
            JOB job;
            IEngine engine;
            synchronized (this)
            {
                job = _Jobs[slot];
                engine = _Engines[slot];
            }
            if (job == null || engine == null)
                continue;
            ProviderJOBresults status;
            try
            {
                // An engine whose status call throws ends its job as an error, with the
                // exception's message or, failing that, its text.
                status = engine.GetStatus();
            }
            catch (Exception e)
            {
                finish(slot, job, e.getMessage() == null ? e.toString() : e.getMessage(), new JobParameterList());
                continue;
            }
            String state = status.GetStatus();
            if ("Error".equals(state))
            {
                String error = status.GetError();
                // An error state with an empty message is reported as "Error".
                finish(slot, job, error == null || error.length() == 0 ? "Error" : error, new JobParameterList());
            }
            else if ("Processing".equals(state))
            {
                // Every pass while the job runs sends its percentage to the broker under the
                // status name "Processing".
                updateProgress(slot, job, status.GetPerCentDone());
            }
            else
            {
                // "Idle" after completion, or "Warning": the job ended and its results are ready.
                finish(slot, job, null, results(engine, job));
            }
        }
    }

    private void updateProgress(int slot, JOB job, int percent)
    {
        showProgress(slot, percent);
        JobInfo info = new JobInfo();
        JobStatus jobStatus = new JobStatus();
        jobStatus.iStatusName = "Processing";
        jobStatus.iPercentDone = percent;
        info.setJobStatus(jobStatus);
        _Broker.SetJobInfo(_ConnectionID, job.GetJobID(), info);
    }

    private JobParameterList results(IEngine engine, JOB job)
    {
        JobParameterList list = new JobParameterList(job.GetJobID());
        addResult(list, Defs.paramResult, engine.GetResult());
        try
        {
            Vector results = engine.GetResults();
            // Only the first two entries are read: the first as OutMoniker and the second as
            // MetadataOutPath.
            if (results.size() > 0)
                addResult(list, "OutMoniker", (String) results.elementAt(0));
            if (results.size() > 1)
                addResult(list, "MetadataOutPath", (String) results.elementAt(1));
        }
        catch (Exception e)
        {
            // the engine has gone idle after completion: only its result string is left
        }
        return list;
    }

    private static void addResult(JobParameterList list, String name, String value)
    {
        // Null or blank values, such as "  ", add no parameter.
        if (value != null && value.trim().length() > 0)
            list.addElement(new Parameter(name, value, ParameterType.kString));
    }

    private void finish(int slot, JOB job, String error, JobParameterList results)
    {
        synchronized (this)
        {
            // The identity check makes finish do nothing when abortCancelledJobs has already
            // cleared the slot. Without it, an aborted job's results would be submitted as well.
            if (_Jobs[slot] != job)
                return;
            _Jobs[slot] = null;
        }
        IEngine engine = _Engines[slot];
        if (engine != null)
            engine.setJobRunning(false);
        showProgress(slot, 0);
        submit(job, error, results);
    }

    private void submit(JOB job, String error, JobParameterList results)
    {
        // A null error means success, and the results list goes to the broker as it is.
        report(error == null ? Defs.kStatusFinishingJobSuccess : Defs.kStatusFinishingJobError, error);
        JobInfo update = new JobInfo();
        update.setID(job.GetJobID());
        update.setProvider(_ProviderName);
        update.setService(_ServiceName);
        if (error != null)
            update.setJobError(new JobError(error));
        DMSResult result = _Broker.SubmitResults(_ConnectionID, job.GetJobID(), update, results);
        if (!result.equals(DMSResult.errNone))
        {
            log("Results of job " + job.GetJobID() + " not taken: " + result);
            report(Defs.kStatusErrorSubmittingResults, result.toString());
        }
        else
        {
            log("Job " + job.GetJobID() + (error == null ? " completed" : " failed: " + error));
        }
    }

    /**
     * On a cancel notification, each running job the broker no longer has in processing is
     * aborted and its slot freed.
     */
    private void abortCancelledJobs()
    {
        for (int slot = 0; slot < _Jobs.length; slot++)
        {
            JOB job;
            synchronized (this)
            {
                job = _Jobs[slot];
            }
            if (job == null || _Broker == null)
                continue;
            JobInfo info = new JobInfo();
            // A job is aborted only when the broker still answers for it and reports a state other
            // than 2. A failed lookup leaves the job running.
            if (_Broker.GetJobInfo(_ConnectionID, job.GetJobID(), info).equals(DMSResult.errNone) && info.getState() != 2)
            {
                synchronized (this)
                {
                    // Checked again under the lock, since the worker may have finished this job
                    // after it was read.
                    if (_Jobs[slot] != job)
                        continue;
                    report(Defs.kCancelFlatteners, job.GetJobID().toString());
                    _Engines[slot].AbortJob();
                    _Jobs[slot] = null;
                }
                log("Job " + job.GetJobID() + " cancelled");
            }
        }
    }

    private void wakeUp()
    {
        synchronized (_WakeUp)
        {
            _Woken = true;
            _WakeUp.notifyAll();
        }
    }

    private void waitForWakeUp(int seconds)
    {
        synchronized (_WakeUp)
        {
            // No wait when a wake-up is already pending or the loop is stopping. _Woken is reset
            // either way, so one wake-up shortens one wait only.
            if (!_Woken && _Running)
            {
                // The long multiplication keeps large second counts from overflowing an int.
                try { _WakeUp.wait(seconds * 1000L); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
            _Woken = false;
        }
    }

    private void setConnected(boolean connected)
    {
        _Connected = connected;
        if (_Status != null)
        {
            _Status.SetConnected(connected);
            _Status.SetConnectState(connected ? Defs.kConnectStateConnected : Defs.kConnectStateDisconnected);
        }
    }

    /**
     * The window has progress bars for the first four jobs only.
     */
    private void showProgress(int slot, int percent)
    {
        // Slots 4 and up still run and report to the broker; they just get no bar.
        if (_Status != null && slot <= 3)
            _Status.updateProgressBar(slot, percent);
    }

    private void report(int status, String message)
    {
        if (_Status != null)
            _Status.SetStatus(status, message);
    }

    private void log(String message)
    {
        // Each message goes to this class's package logger and, when one was given, to the
        // provider's own logger too.
        LOG.info(message);
        if (_Logger != null)
            _Logger.Log(message, LoggerInterface.Type_Log, "Provider", "connManager");
    }
}
