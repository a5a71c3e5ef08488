package com.dratetro.dms.broker_interface;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The broker's jobs for a client: the list of all jobs (JobInfo in _JobMasterList, display
 * entries in _jobReturnList) and the actions on jobs, each reported as a BrokerInterfaceStatus.
 */
public class JobList extends BrokerBean
{
	private static final Logger s_logger = Logger.getLogger(JobList.class.getName());

	protected String _myID = "JobList";
	protected Status _beanStatus = new Status();
	protected KnownServices _knownServices = new KnownServices();

	protected Vector _JobMasterList = null;
	protected Vector _jobReturnList = null;
	protected Vector _ChangedReturnList = null;
	protected int _jobCount = 0;
	protected int _lastJobCount = 0;
	/** 0 all jobs; 1 queued, 2 processing (see UIJobList.HandleMissingJob) */
	protected int _StateFilter = 0;
	protected JobInfo _lastJobInfo = null;

	/** Timing of the list updates and of the broker calls */
	protected long _LastCaller = 0;
	protected long _JLUtotTime = 0;
	protected int _JLUtimes = 0;
	protected long _BrokerCallsTime = 0;
	protected int _BrokerCallsNum = 0;
	protected long _BrokerMaxTIB = 0;

	private BrokerInterfaceStatus _lastStatus = null;

	@Override
	public void SetProxy(BrokerProxy broker)
	{
		super.SetProxy(broker);
		_knownServices.SetProxy(broker);
		updateBeanState();
	}

	@Override
	public void SetCID(ConnectionID cID)
	{
		super.SetCID(cID);
		_knownServices.SetCID(cID);
		updateBeanState();
	}

	private void updateBeanState()
	{
		_beanStatus.setState(_Broker != null && _cID != null ? Status.RUNNING : Status.NOT_CONNECTED);
	}

	/**
	 * @param level the debug bit of the message; all go to the logger at FINE
	 */
	protected void Log(Object id, int level, String message)
	{
		s_logger.log(Level.FINE, id + ": " + message);
	}

	/**
	 * @return true for errNone; otherwise the bean keeps the error and its last status
	 */
	protected boolean testNoError(DMSResult result, String action)
	{
		if (result.equals(DMSResult.errNone))
			return true;
		_beanStatus.setError(result);
		_beanStatus.setSeverity(Status.err);
		_lastStatus = new BrokerInterfaceStatus(action, null, result);
		Log(_myID, 1, action + ": " + result);
		return false;
	}

	/**
	 * Reads all jobs from the broker into _JobMasterList and _jobCount; the last count is kept in
	 * _lastJobCount.
	 */
	protected synchronized DMSResult GetJobInfoListFromBroker()
	{
		_lastJobCount = _jobCount;
		Vector<JobInfo> jobs = new Vector<JobInfo>();
		long started = System.currentTimeMillis();
		_BrokerCallsNum++;
		DMSResult result = _Broker.ListJobsInfo(_cID, new JobInfo(), jobs);
		long took = System.currentTimeMillis() - started;
		_BrokerCallsTime += took;
		if (took > _BrokerMaxTIB)
			_BrokerMaxTIB = took;
		if (result.equals(DMSResult.errNone) || result.equals(DMSResult.errNoJobs))
		{
			// a batch's own record ("B" id) is left out, as the broker's update callbacks leave it out
			jobs.removeIf(job -> job.getID().iID.startsWith("B"));
			_JobMasterList = jobs;
			_jobCount = jobs.size();
		}
		return result;
	}

	/**
	 * Makes a display entry for every job of _JobMasterList.
	 */
	protected synchronized DMSResult MakeNewCallerReturnList()
	{
		_jobReturnList = new Vector();
		for (int i = 0; _JobMasterList != null && i < _JobMasterList.size(); i++)
			_jobReturnList.addElement(new JobDisplayInfo(_knownServices, (JobInfo) _JobMasterList.elementAt(i)));
		_ChangedReturnList = null;
		return DMSResult.errNone;
	}

	/**
	 * @return the display entries of all the broker's jobs; empty when there are none or the
	 * broker could not be asked
	 */
	public synchronized Vector GetJobList()
	{
		DMSResult result = GetJobInfoListFromBroker();
		if (result.equals(DMSResult.errNoJobs) || testNoError(result, "Get Job List"))
		{
			MakeNewCallerReturnList();
			if (_jobReturnList != null)
				return new Vector(_jobReturnList);
		}
		return new Vector();
	}

	/**
	 * @param jobIDs the IDs (String) of the jobs
	 * @return a status for each job
	 */
	public Vector CancelJob(Vector jobIDs)
	{
		HashMap<String, DMSResult> results = new HashMap<String, DMSResult>();
		DMSResult result = _Broker.CancelJobs(_cID, jobIDs, results);
		return statusOfEach("Cancel Job", jobIDs, result, results);
	}

	public Vector DeleteJobs(Vector jobIDs)
	{
		HashMap<String, DMSResult> results = new HashMap<String, DMSResult>();
		DMSResult result = _Broker.DeleteJobs(_cID, jobIDs, results);
		return statusOfEach("Delete Job", jobIDs, result, results);
	}

	private Vector statusOfEach(String action, Vector jobIDs, DMSResult result, HashMap<String, DMSResult> results)
	{
		Vector<BrokerInterfaceStatus> statuses = new Vector<BrokerInterfaceStatus>();
		for (Object id : jobIDs)
		{
			DMSResult r = results.get(id);
			statuses.add(new BrokerInterfaceStatus(action, (String) id, r == null ? result : r));
		}
		return statuses;
	}

	/**
	 * Puts a cancelled or failed job back in the queue.
	 * @return false on failure; GetLastStatus tells why
	 */
	public boolean requeueJob(String jobID)
	{
		DMSResult result = _Broker.RestartJob(_cID, new JobID(jobID));
		_lastStatus = new BrokerInterfaceStatus("Retry Job", jobID, result);
		return !_lastStatus.IsError();
	}

	public BrokerInterfaceStatus GetLastStatus()
	{
		return _lastStatus;
	}

	/**
	 * Purges the jobs of a user ("All": every user) and a service ("*": every service) in the
	 * states of the mask (pending 1, completed 2, error 4, cancelled 8), one request per state.
	 * @return a status for each state
	 */
	public Vector PurgeJobs(String user, String service, int stateMask)
	{
		String purgeUser = LocalizationHelper.getString("All").equals(user) ? null : user;
		String purgeService = "*".equals(service) ? null : _knownServices.GetServiceName(service);
		String[] stateNames = { "Pending", "Completed", "Error", "Cancelled" };
		Vector<BrokerInterfaceStatus> statuses = new Vector<BrokerInterfaceStatus>();
		for (int bit = 0; bit < stateNames.length; bit++)
		{
			if ((stateMask & (1 << bit)) != 0)
			{
				DMSResult result = _Broker.PurgeJobs(_cID, purgeUser, purgeService, 1 << bit);
				statuses.add(new BrokerInterfaceStatus("Purge Jobs", LocalizationHelper.getString(stateNames[bit]), result));
			}
		}
		return statuses;
	}

	public BrokerInterfaceStatus setJobPriority(String jobID, int priority)
	{
		JobInfo change = new JobInfo();
		change.setPriority(priority);
		return new BrokerInterfaceStatus("Set Job Priority", jobID, _Broker.SetJobInfo(_cID, new JobID(jobID), change));
	}

	/**
	 * Fills the job's information, its input parameters and its results (Params).
	 * @param found set to whether the broker knows the job
	 */
	public void GetJobDetails(String jobID, LTB found, Vector result, Vector inputs, Vector outputs)
	{
		JobID id = new JobID(jobID);
		JobInfo job = new JobInfo();
		found.value = _Broker.GetJobInfo(_cID, id, job).equals(DMSResult.errNone);
		if (!found.value)
			return;
		JobDisplayInfo display = new JobDisplayInfo(_knownServices, job);
		result.add(new Params("Job ID", display.jobid));
		result.add(new Params("Name", job.getName()));
		result.add(new Params("State", job.getStateName()));
		result.add(new Params("Status", job.getJobStatus() == null ? null : job.getJobStatus().getStatusDetail()));
		result.add(new Params("Percent Complete", String.valueOf(display.pcomplete)));
		result.add(new Params("Error", job.getJobError() == null ? null : job.getJobError().getDescription()));
		result.add(new Params("Service", display.service));
		result.add(new Params("Profile", job.getProfileName()));
		result.add(new Params("User", job.getUser()));
		result.add(new Params("Provider", job.getProvider()));
		result.add(new Params("Priority", String.valueOf(job.getPriority())));
		result.add(new Params("Batch", display.batch));
		result.add(new Params("Submitted", display.DateToString(job.getSubmitTime())));
		result.add(new Params("Started", display.DateToString(job.getStartTime())));
		result.add(new Params("Completed", display.DateToString(job.getCompleteTime())));

		JobParameterList in = new JobParameterList();
		if (_Broker.GetJobParams(_cID, id, in).equals(DMSResult.errNone))
			addParams(in, inputs);
		JobParameterList out = new JobParameterList();
		if (_Broker.GetJobResults(_cID, id, out).equals(DMSResult.errNone))
			addParams(out, outputs);
	}

	static void addParams(ParameterList parameters, Vector to)
	{
		for (int i = 0; i < parameters.size(); i++)
		{
			Parameter p = parameters.elementAt(i);
			to.add(new Params(p.getName(), p.getValue()));
		}
	}
}
