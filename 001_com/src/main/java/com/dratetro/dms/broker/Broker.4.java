package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuff;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The Global Broker
 */
public class Broker
	implements IProviders,
		IServices,
		IProfiles,
		ICapabilities,
		IConnections,
		IJobs,
		ILogging {

	private final static int PROVIDER_RECORD_TYPE			= 3;
	private final static int DEFAULT_LEVEL = 1;

	private static final String SEND_TO_PROTOOLS_SERVICE = "com.dratetro.dms.sendtoprotools";
	private static final String NEARLINE_ARCHIVE_SERVICE = "com.dratetro.dms.NearlineArchive";
	private static final String PUB_SERVICE = "com.dratetro.dms.PubService";

	// Data members
	private IBrokerStore store;
	private final static int STATE_ONE = 1;
	private final static int STATE_ZERO = 0;
	/**
	 * 30*60*1000 = 1,800,000 ms.
	 */
	private static final long SESSION_TIMEOUT_MS = 30*60*1000;  // default= 30 minutes
	private static final short CURRENT_VERSION = 1;
 	private static short counter = 0;
 	
 	private Hashtable<String, String> properties=null;
 	
	private BrokerProviderNotificationThread providerNotifier=null;
	private BrokerInfoUpdateNotificationThread infoUpdateNotifier=null;
 	
 	private static final Logger logger = Logger.getLogger(Broker.class.getPackage().getName());
	
	long lastActivityTime=0;
	
	public class LogTimer {
		public long startTime = 0;
		public ConnectionID id = null;;
		public ConnectionInfo ci = null;;
		public String listenerName = "";
	};
	
	private void applyJobParameters(JobInfo info, JobParameterList params)
	{
		if (info == null || params == null)
			return;
		
		int nParams = params.size();
		Parameter curParam = null;
		int i = 0;
		
		for (i = 0; i < nParams; i++) {
			curParam = (Parameter) params.elementAt(i);
			if (curParam == null) {
				// A null entry is logged and skipped; the remaining parameters are still applied.
				Log("Broker: CheckForJobInfoParams: What the heck. Why did some body pass NULL param to me ");
				continue;
			}

			String curParamName = curParam.getName();
			String curParamValue = curParam.getValue();
			
			// Only names starting with JOBINFO_ are read here; all others are ignored.
			if (curParamName.startsWith("JOBINFO_"))
			{
				if (curParamName.equals("JOBINFO_NAME"))
				{
					info.setName(curParamValue);
				}
				else if (curParamName.equals("JOBINFO_PRIORITY"))
				{
					// A non-integer value is logged and the priority stays unchanged.
					try {
						info.setPriority(Integer.parseInt(curParamValue));
					}
					catch (NumberFormatException e) {
						Log("Trying to set the priority to the non-integral value of " + curParamValue, e);
					}
				}
				else if (curParamName.equals("JOBINFO_PREF_PROVIDER"))
				{
					info.setPreferredProvider(curParamValue);
				}
				else if (curParamName.equals("JOBINFO_CONSUMER"))
				{
					info.setConsumer(curParamValue);
				}
				else if (curParamName.equals("JOBINFO_USER"))
				{
					info.setUser(curParamValue);
				}
				else if (curParamName.equals("JOBINFO_IGNORE_RESULTS"))
				{
					// The value counts as true when it starts with 'T' or 't' or parses to a
					// non-zero integer. "true" and "1" give true; "0" and "no" give false.
					// Non-numeric values are logged and then judged by the first character alone.
					boolean b = false;
					char firstChar = curParamValue.charAt(0);
					int intval = 0;
					try {
						Integer i1 = Integer.valueOf(curParamValue);
						intval = i1.intValue();
					} catch (NumberFormatException e) {
						// so it wasn't an int
						Log("CheckForJobInfoParams", e);
					}
					if (firstChar == 'T' || firstChar == 't' || intval != 0)
					{
						b = true;
					}
					info.setIgnoreResults(b);
				}
				else
				if (curParamName.equals("JOBINFO_NOTIFY"))
				{
					Log("Warning: Trying to specify notification via JOBINFO_NOTIFY parameter--not yet supported.");
				}
			}
		
		}
	}
	
	private DMSResult submitSingleJob(
		String sUserName,
		String sApp,
		String sService,
		JobInfo info,
		JobParameterList param,
		boolean bInLimbo,
		JobID jobID)
	{
		return submitSingleJob(sUserName, sApp, sService, info, param, bInLimbo, jobID, false);
	}

	private DMSResult submitSingleJob(
		String sUserName,
		String sApp,
		String sService,
		JobInfo info,
		JobParameterList param,
		boolean bInLimbo,
		JobID jobID,
		boolean ignoreServiceCheck)
	{
		logger.info(
			"SubmitASingleJob("
				+ sUserName
				+ ","
				+ sApp
				+ ","
				+ sService
				+ ","
				+ info
				+ ","
				+ param
				+ ","
				+ bInLimbo
				+ ","
				+ jobID
				+ ","
				+ ignoreServiceCheck
				+ ")");
		DMSResult dmsResult = DMSResult.errNone;
		// ignoreServiceCheck skips only the hasService lookup. CheckIfServiceIsValid always runs,
		// and its failure is reported as errProviderDongleNotFound.
		if (ignoreServiceCheck == false && hasService(sService) == false)
			return DMSResult.errUnknownService;
		if (CheckIfServiceIsValid(sService) == false)
			return DMSResult.errProviderDongleNotFound;
		try {
			Date submitTime = new Date();
			info.setService(sService);
			info.setID(jobID);
			info.setSubmitTime(submitTime);
			info.setConsumer(sApp);
			// State 0 holds the job in limbo until it is moved; state 1 queues it at once.
			info.setState(bInLimbo ? STATE_ZERO : STATE_ONE);
			info.setStateTime(submitTime);
			info.setUser(sUserName);

			// Parameters are applied after the defaults above, so JOBINFO_CONSUMER and
			// JOBINFO_USER parameters override the connection's application and user.
			if (param != null) {
				param.setJobID(jobID);
				applyJobParameters(info, param);
			}

			// Record type 0 holds the job info and type 10 its parameter list; the lookups in this
			// class use the same types.
			store.AddRecord(0, info);
			if (param != null) {
				store.AddRecord(10, param);
			}
			dmsResult = DMSResult.errNone;
		}
		catch (Exception e) {
			e.printStackTrace();
			Log(
				"SubmitASingleJob",
				e);
			dmsResult = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}

		return dmsResult;
	}

	public DMSResult SubmitJob(
		ConnectionID id,
		String sService,
		JobInfo info,
		JobParameterList param,
		JobID jobID)
	{
		logger.info(
			"SubmitJob("
				+ id
				+ ","
				+ sService
				+ ","
				+ info
				+ ","
				+ info
				+ ","
				+ param
				+ ","
				+ jobID
				+ ")");
		DMSResult dmsResult = checkPrivileges(id, DEFAULT_LEVEL);

		if (dmsResult.equals(DMSResult.errNone)) {
			// Generate a new JID; it is copied back to the caller on success
			JobID newjid = newJobId();
			String userAndApp[] = new String[2];
			dmsResult = getInfoFromConnectionId(id, userAndApp);
			if (dmsResult.equals(DMSResult.errNone)) {
				dmsResult =
					submitSingleJob(
						userAndApp[0],
						userAndApp[1],
						sService,
						info,
						param,
						false,
						newjid);
				// A null jobID is allowed. The new ID is copied back only when the submission
				// succeeded.
				if (jobID != null && dmsResult.equals(DMSResult.errNone)) {
					jobID.copy(newjid);
				}
			}
		}
		return dmsResult;
	}

	/**
	 * Fill in passed strings with user and application info
	 */
	private DMSResult getInfoFromConnectionId(
		ConnectionID id,
		String[] userAndApp)
	{
		logger.info("GetInfoFromConnectionID(" + id + "," + userAndApp + ")");
		DMSResult dmsResult = DMSResult.errNone;
		ConnectionInfo info = new ConnectionInfo();
		if (LookUpConnection(id, info) == -1) {
			dmsResult = DMSResult.errBadConnectionID;
			Log(
				"The connection ID is invalid. Result is: "
					+ dmsResult.toString()
					+ " ID: "
					+ id.getID());
		}
		else {
			String userName = info.getUserName();
			String adminName = "Administrator";
			// Any casing of "Administrator" is normalised to that exact spelling; other user names
			// are kept as given. userAndApp needs at least two slots.
			if (userName.equalsIgnoreCase(adminName))
			{
				userAndApp[0] = adminName;
			}
			else
			{
				userAndApp[0] = info.getUserName();
				
			}
			userAndApp[1] = info.getApplication();
		}
		return dmsResult;
	}

	private boolean jobIdExists(JobID jobId)
	{
		boolean exists = false;
		BrokerStoreRecord[] recs = null;
		dbJobInfo info = new dbJobInfo();
		info.setID(jobId);
		// A store error counts as "not found", so ID generation goes ahead instead of failing.
		try {
			recs = store.GetRecords(0, info, null);
		} catch (BrokerStoreException e) {
			recs = null;
			Log("JobIDExists", e);
		}

		if (recs != null && recs.length > 0) {
			logDuplicateJobIds(jobId, recs.length);
			exists = true;
		}
		
		return exists;
	}
	
	private void logDuplicateJobIds(JobID jobId, int count)
	{
		if (count > 1)
		{
			Log("We have " + count + " jobs with ID of " + jobId.toString() + ".");
		}
	}

	private JobID newBatchJobId()
	{
		JobID base = newJobId();
		return new JobID("B" + base.toString());
	}
	
	private JobID newJobId()
	{
		return nextJobId(null);
	}
	
	/**
	 * Derives the next unused ID. With a base, the number after the last '.' is incremented and
	 * used without a store lookup ("X.3" gives "X.4", "X" gives "X.1"). Without a base, a fresh
	 * JobID is checked against the store, and ".1", ".2", ... are appended until one is free. A
	 * non-numeric suffix after the last '.' makes Integer.parseInt throw.
	 */
	private JobID nextJobId(JobID baseJobId)
	{
		boolean ok = false;
		JobID jid = null;
		String sbase = "";
		int seq = 1;

		if (baseJobId != null)
		{
			String id = baseJobId.toString();
			int idx = id.lastIndexOf(".");
			if (idx != -1)
			{
				sbase = id.substring(0, idx);
				seq = Integer.parseInt(id.substring(idx + 1));
				seq++;
			}
			else
				sbase = id;
			jid = new JobID(sbase + "." + seq);
			ok = true;
		}
		else
		{
			jid = new JobID();
			sbase = jid.toString();
		}

		while (ok == false)
		{
			ok = jobIdExists(jid) == false;
			if (ok == false)
			{
				jid = new JobID(sbase + "." + seq++);
			}
		}

		return jid;
	}
	
	/**
	 * Drops the first character, the "B" that newBatchJobId prepends. Sub-job IDs then grow from
	 * the bare base through nextJobId, so batch "B123" gives sub-jobs "123.1", "123.2".
	 */
	private JobID toBatchId(JobID jobID)
	{
		String sJobID = jobID.toString();
		return new JobID(sJobID.substring(1));
	}

	public DMSResult SubmitBatch(
		ConnectionID id,
		String sProfileName,
		JobStuffList infos,
		NotifyInfo notify,
		Vector<JobID> childJobIDs,
		JobID batchID)
	{
		logger.info(
			"SubmitBatch("
				+ id
				+ ","
				+ sProfileName
				+ ","
				+ infos
				+ ","
				+ notify
				+ ","
				+ childJobIDs
				+ ","
				+ batchID
				+ ")");
		DMSResult dmsResult = checkPrivileges(id, DEFAULT_LEVEL);

		if (dmsResult.equals(DMSResult.errNone)) {

			String userAndApp[] = new String[2];
			getInfoFromConnectionId(id, userAndApp);
			JobInfo batchInfo = new JobInfo();

			// Generate the JID for the batch info
			JobID bjid = newBatchJobId();

			// The caller receives the batch ID before any record is written, so it is set even
			// when the submission below fails.
			if (batchID != null) {
				// hand the new batch id back to the caller
				batchID.copy(bjid);
			}

			batchInfo.setNotify(notify);
			batchInfo.setName(sProfileName);
			batchInfo.setProfileName(sProfileName);

			// Create batch record
			dmsResult =
				submitSingleJob(
					userAndApp[0],
					userAndApp[1],
					"com.dratetro.dms.Batch",
					batchInfo,
					null,
					false,
					bjid);

			// Submit the batch records

			if (dmsResult.equals(DMSResult.errNone)) {

				// We keep a list of the records we add to the broker store; if none
				// of them fail, we move them all into the queued state, otherwise
				// we delete them.

				JobParameterList jplist = new JobParameterList(bjid);
				JobID sub_id = toBatchId(bjid);

				ParameterList profileParams = null;
				int nParamListInstances = 0;
				int nSubJobCount = 0;
				int nSubJobIdx = 0;
				Vector pparamlist = new Vector();

				Profile profileInfo = new Profile();
				// The profile is looked up with the service of the first entry only, and its
				// sub-job lists apply to every entry. With no entries or an unknown profile, each
				// entry becomes a single job.
				if (infos.size() > 0
					&& GetProfile(
						id,
						infos.elementAt(0).getServiceName(),
						sProfileName,
						profileInfo)
						!= DMSResult.errUnknownProfile) {
					nSubJobIdx = 1;
					pparamlist = profileInfo.buildSubJobs();
					nSubJobCount = pparamlist.size();
				}

				/**
				 * This boolean is for processing the sub jobs.  The service is checked
				 * for the first sub job only; once that one is submitted successfully
				 * the check is skipped for the others.
				 */
				boolean serviceOkForSubJob = false;
				// infoidx advances only after all of an entry's jobs succeed. On failure both
				// loops end and dmsResult keeps the error.
				for (int infoidx = 0; infoidx < infos.size();)
				{
					// Every sub-job reuses this entry's JobInfo. submitSingleJob overwrites its
					// ID, state and times before each write.
					JobStuff jobStuff = infos.elementAt(infoidx);
					jobStuff.getInfo().setPriority(jobStuff.getPriority());
					jobStuff.getInfo().setBatchID(bjid);
					jobStuff.getInfo().setProfileName(sProfileName);
					jobStuff.getInfo().setNotify(notify);

					int sjCnt = nSubJobCount;
					boolean breakOutOfBothLoops = false;
					if (sjCnt > 0) {
// We are doing sub jobs so submit each sub job
						for (int sjIdx = 0; sjIdx < sjCnt; sjIdx++)
						{
// First apply the params we got from the profile
							sub_id = nextJobId(sub_id);
							profileParams = (ParameterList)pparamlist.elementAt(sjIdx);
							JobParameterList params = applyProfileParams(profileParams, jobStuff);

// now submit at the broker level with the new parameter list
							dmsResult = submitSingleJob(
								userAndApp[0],
								userAndApp[1],
								jobStuff.getServiceName(),
								jobStuff.getInfo(),
								params,
								true,
								sub_id,
								serviceOkForSubJob);
							// After the first submission, hasService is skipped for every later
							// sub-job and entry, even if that first submission failed. A failure
							// ends both loops anyway.
							serviceOkForSubJob = true;
// This stores the job id's so that we can remove the records, if necessary
							if (processJobResults(dmsResult, childJobIDs, jplist, sub_id) == false)
							{
								breakOutOfBothLoops = true;
								break;
							}
						}
						if (breakOutOfBothLoops == false)
							infoidx++;
					}
					else {
// no profile sub jobs.  We do only one submission with our info
						sub_id = nextJobId(sub_id);
						JobParameterList params = jobStuff.getParams();
						// Without a profile, display_name is appended to the caller's own
						// parameter list, not to a copy.
						params.addElement(
							new Parameter(
								"display_name",
								jobStuff.getInfo().getName(),
								ParameterType.kString));

						dmsResult =
							submitSingleJob(
								userAndApp[0],
								userAndApp[1],
								jobStuff.getServiceName(),
								jobStuff.getInfo(),
								params,
								true,
								sub_id);
						serviceOkForSubJob = true;
						// Store the job id's so that we can remove the records, if necessary
						if (processJobResults(dmsResult, childJobIDs, jplist, sub_id))
							infoidx++;
						else
							break;
					}
					if (breakOutOfBothLoops)
						break;

				}

				if (dmsResult.equals(DMSResult.errNone)) {
					// Everything was submitted correctly, so move the
					// entire batch to the queue.
					dmsResult = moveBatchJobsToQueued(bjid);
				}

				// The SubJobID list is stored under the batch ID whatever the outcome above. A
				// store error here replaces any earlier result.
				try {
					store.AddRecord(10, jplist);
				} catch (BrokerStoreException e) {
					Log("SubmitBatch", e);
					dmsResult =
						new DMSResult(
							DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
		}
		else
			if (dmsResult.equals(DMSResult.errProviderDongleNotFound)) {
			dmsResult = DMSResult.errProviderDongleNotFound;
		}

		/*
		 * Notify the providers that match the services of the batch
		 */
		NotifyProvidersOfSubmitBatch(infos);
		return dmsResult;
	}

	protected boolean processJobResults(DMSResult dmsResult, Vector<JobID> jobList, ParameterList jplist, JobID jobId)
	{
		// On success the ID is added to both the caller's list and jplist. On failure, each job
		// already in jobList has its first matching info record deleted; the failed ID itself was
		// never added. The result is always false on failure, and a store error stops the cleanup
		// early.
		if (dmsResult.equals(DMSResult.errNone)) {

			jobList.addElement(jobId);
			Parameter sub_param = new Parameter("SubJobID");
			sub_param.setType(ParameterType.kString);
			sub_param.setValue(jobId.toString());
			jplist.addElement(sub_param);
			return true;
		}
		
		/**
		 * Now, remove any of the jobs that we created
		 * up this point.
		 */

		int nSize = jobList.size();
		if ( nSize <= 0)
			return false;
			
		for (int idx = 0; idx < nSize; idx++)
		{
			JobID jid = (JobID)jobList.elementAt(idx);
			
			dbJobInfo jinfo = new dbJobInfo();
			jinfo.setID(jid);
			BrokerStoreRecord recs[];
			try {
				recs = store.GetRecords(0, jinfo, null);
				if (recs != null && recs.length > 0)
					store.DeleteRecord(0, recs[0].GetRecID());
			}
			catch (Exception e)
			{
				Log("processJobResults", e);
				return false;
			}
		}
		return false;
	}

	protected JobParameterList applyProfileParams(ParameterList profileParams, JobStuff jobStuff)
	{
		JobParameterList jobParamList = jobStuff.getParams();
		// Builds a new list, so profile entries are never appended to the caller's list.
		JobParameterList params = new JobParameterList();
		params.Append(jobParamList);
		for (int idx1 = 0; idx1 < profileParams.size(); idx1++)
		{
			Parameter param = (Parameter) profileParams.elementAt(idx1);
			// A "priority" profile entry (any case) replaces the job priority instead of becoming
			// a parameter, and it must parse as an integer. Other profile entries are added only
			// when the job lacks a parameter of that name, so the job's own values win.
			if (param.getName().compareToIgnoreCase("priority") == 0)
			{
				// reset the job priority
				Integer newPri = new Integer(param.getValue());
				jobStuff.getInfo().setPriority(newPri);
				jobStuff.setPriority(newPri);
			}
			else if (params.GetParameter(param.getName()) == null)
			{
				params.addElement(param);
			}
		}
		if (params.GetParameter("display_name") == null)
			params.addElement(
				new Parameter(
					"display_name",
					jobStuff.getInfo().getName(),
					ParameterType.kString));
		// The "Requested Provider" parameter sets the info object's preferred provider.
		Parameter rProvider = params.GetParameter("Requested Provider");
		if (rProvider != null) {
			jobStuff.getInfo().setPreferredProvider(rProvider.getValue());
		}
		return params;
	}
	
	public void AddProviderListener(Notifiable source, String uid, String serviceName)
	{
		providerNotifier.addProviderListener(source, uid, serviceName);
	}
	
	public void RemoveProviderListener(String id)
	{
		LogTimer logTimer = startTimerForListener("RemoveProviderListener", id);
		providerNotifier.removeProviderListener(id);
		logElapsed("RemoveProviderListener", logTimer);
	}

	public void AddUIListener(IUIUpdates source, String name)
	{
		infoUpdateNotifier.addUiListener(source, name);
	}
	
	public void RemoveUIListener(String name)
	{
		LogTimer logTimer = startTimerForListener("RemoveUIListener", name);
		if (infoUpdateNotifier.removeUiListener(name) == false) {
			Log("RemoveUIListener failed to remove listener " + name);
		}
		logElapsed("RemoveUIListener", logTimer);
	};

	/**
	 * Notifies each connected provider whose service matches the
	 * service of a job in the given list.
	 */
	public void NotifyProvidersOfSubmitBatch(JobStuffList infos)
	{
		// search the list of providers
		try {
				BrokerStoreRecord []recs = store.GetRecords(PROVIDER_RECORD_TYPE, null, null);
				if (recs != null && recs.length > 0) {

				// Indexes are drawn at random and removed from the list, so every provider record
				// is visited exactly once, in random order.
				Vector<Integer> v = new Vector<Integer>();
				int i = 0;
				for (i = 0; i < recs.length; i++) {
					v.add(new Integer(i));
				}
				Random rand = new Random(System.currentTimeMillis());
				int rand_num = 0;
				Integer rand_number;

				// Visit the providers in random order

				while (v.size() > 0) {
					rand_num = rand.nextInt(v.size());
					rand_number = v.elementAt(rand_num);
					v.removeElementAt(rand_num);

					ProviderInfo pinfo = (ProviderInfo)recs[rand_number.intValue()].GetXMLDoc();
					if (pinfo != null) {
					
					
						String theProviderServiceName = pinfo.getServiceName();
						String theProviderName = pinfo.getProviderName();
	
						if (isProviderConnected(theProviderServiceName, theProviderName)) {
							int nInfos = infos.size();
							// One notification is queued per matching job, so a provider can be
							// queued several times for one batch. The service match is exact and
							// case-sensitive.
							for (int j = 0; j < nInfos; j++) {
								if (0 == infos.elementAt(j).getServiceName().compareTo(theProviderServiceName)) {
									queueProviderNotification(theProviderName, 1);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Any error is logged and swallowed; it does not change the batch result.
			Log("Exception in NotifyProviders ", e);
		}
	}
	
	/**
	 * Queues an info update for the UI listeners. Batch parent jobs,
	 * whose IDs begin with 'B', are skipped.
	 */
	private boolean queueInfoUpdate(Object info)
	{
		// Batch parent IDs begin with "B" (see newBatchJobId) and produce no UI update. The method
		// returns true in every case.
		if (info instanceof JobInfo && ((JobInfo)info).getID().iID.substring(0, 1).compareTo("B") == 0)
		{
			return true;
		}
		if (infoUpdateNotifier != null) {
			infoUpdateNotifier.addInfoUpdateToQueue(info);
		}
		
		return true;
	}

	private boolean queueProviderNotification(String name, int level)
	{
		providerNotifier.addProviderNotificationToQueue(name, level);
		return true;
	}

	private DMSResult moveBatchJobsToQueued(JobID jid)
	{
		Log("MoveBatchJobsToQueued JobID = " + jid.toString());
		DMSResult dr = DMSResult.errNone;

		try
		{
			// The SQL store moves the whole batch with one stored procedure call stamped with the
			// current time in ms, then queues a UI update for each batch record. Other stores set
			// each record to state 1 one at a time and stop at the first failure.
			if (store instanceof SQLBrokerStore)
			{
				// BatchMove Stored
				((SQLBrokerStore)store).spMoveBatchJobsToQueued(jid.toString(), (new Date()).getTime());
				// After the move, get the batch info records and queue an info update for each
				BrokerStoreRecord[] recs = lookUpBatchJobs(jid);
				if (recs != null) {
					for (int i = 0; i < recs.length; i++) {
						if (dr.equals(DMSResult.errNone)) {
							JobInfo info, binfo;
							info = binfo = (JobInfo)recs[i].GetXMLDoc();
							queueInfoUpdate((Object)info);
							info.copy(binfo);
						}
						else
							break;
					}
				}
			}
			else
			{
				BrokerStoreRecord[] recs = lookUpBatchJobs(jid);
				if (recs != null)
				{
					for (int i = 0; i < recs.length; i++) {
						if (dr.equals(DMSResult.errNone)) {
							JobInfo info = (JobInfo)recs[i].GetXMLDoc();
							dr = changeJobState(info, recs[i].GetRecID(), STATE_ONE, false);
						}
						else
							break;
					}
				}
			}
		}
		catch (BrokerStoreException e)
		{
			Log("MoveBatchJobsToQueued Exception = ", e);
			dr = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}
		return dr;
	}

	public DMSResult AllocateJob(
		ConnectionID id,
		String sService,
		JobInfo info,
		int nSubJobs,
		JobID jobID)
	{
		logger.info(
			"AllocateJob("
				+ id
				+ ","
				+ sService
				+ ","
				+ info
				+ ","
				+ nSubJobs
				+ ","
				+ jobID
				+ ")");
		boolean bInLimbo = nSubJobs != -1;

		// Check access
		//-----------------------------------------
		DMSResult dmsResult = checkPrivileges(id, DEFAULT_LEVEL);
		if (dmsResult.equals(DMSResult.errNone)) {
			String userAndApp[] = new String[2];
			// get user and application for the info record
			//-----------------------------------------
			dmsResult = getInfoFromConnectionId(id, userAndApp);
			if (dmsResult.equals(DMSResult.errNone)) {
				// Generate a new batch id and allocate the list of jobs
				//-----------------------------------------
				JobID newjid = newBatchJobId();
				// jobID must be non-null. The caller gets the "B"-prefixed ID before the job
				// record is written.
				jobID.copy(newjid);
				dmsResult =
					submitSingleJob(
						userAndApp[0],
						userAndApp[1],
						sService,
						info,
						null,
						true,
						newjid);
				if (dmsResult.equals(DMSResult.errNone)) {
					if (nSubJobs == -1) {
						dmsResult =
							reallyKickOffJob(info, lookUpJobInfo(jobID, new JobInfo()));
					}
					else {
						// even if nSubjobs is 0 we'll still set the jobstate correctly
						if (nSubJobs != -1) {
							// The state becomes the negative number of parameter submissions still
							// expected. For example, nSubJobs 3 gives state -3. Each
							// AddJobParameters call raises it by one, and reaching 0 builds the
							// sub-jobs and starts them. nSubJobs 0 gives state 0.
							dmsResult = changeJobState(jobID, -nSubJobs, false);
						}
					}
				}
			}
		}
		return dmsResult;
	}

	public DMSResult AddToJobInfo(ConnectionID id, JobID jobID, JobInfo info)
	{
		logger.info("AddToJobInfo(" + id + "," + jobID + "," + info + ")");
		DMSResult dmsResult = checkPrivileges(id, 0);
		if (dmsResult.equals(DMSResult.errNone)) {
			JobInfo ijob = new JobInfo();
			int idx = lookUpJobInfo(jobID, ijob);
			// An index of 0 or more locates the record; -1 means an unknown ID and -2 a duplicate
			// ID. Job info may be replaced only while the state is negative.
			if (idx >= 0) {
				try {
					int nState = ijob.getState();
					if (nState < 0) {
						store.UpdateRecord(
							0,
							idx,
							new dbJobInfo(info, false));
						
					}
					else 
					{
						dmsResult = DMSResult.errJobNotInLimbo;
					}
				}
				catch (BrokerStoreException e) {
					Log("AddToJobInfo", e);
					dmsResult =
						new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
			else if (idx == -1) {
				dmsResult = DMSResult.errUnknownJobID;
			} else if (idx == -2) {
				dmsResult = DMSResult.errJobDuplicateID;
			}
		}
		return dmsResult;
	}

	/**
	 * check to see if a link parameter already exists and if not
	 * then search through the list to ascertain if each parameter
	 * name exists the same number of times in the list, which would
	 * suggest that this may be an ArrayParameter.  If so add the
	 * parameter name to a list and we'll send out the new parameter
	 * when we are done.  If any parameter does not fit in with the
	 * counts found so far, no link parameter is added.
	 */
	private boolean addLinkParameter(JobParameterList jpl) {
		
		Parameter newParam;
		boolean bRetVal = false;
		String linkPair = "";
		int commonOccurenceCount = 0;
		int i = 0;
		int j = 0;
	
		int nParams = jpl.size();
		String[] groupNameList;
		groupNameList = new String[nParams];
		
		// If we already have link value, ignore the list
		int nFound = jpl.CountInstances("JOBINFO_LINK"); 
		if (nFound == 0) {
			for (i = 0, j = 0; i < nParams; i++) {
				Parameter param = (Parameter)jpl.elementAt(i);
			
				String sVal = param.getName();
				nFound = jpl.CountInstances(sVal);
				if (commonOccurenceCount == 0) {
					// use the occurrence count of the first parameter
					commonOccurenceCount = nFound;
				}
				else if (commonOccurenceCount != nFound || param.getCanBeArray() == true) {
					// if the name and count ocurrences are out of synch or
					// if this parameter can actually be an array parameter,
					// give up on the link parameter
					commonOccurenceCount = 0;
					break;
				}
				else {
					// This name appeared the correct number of times but make
					// sure it is not already in the list
					if (findSlot(sVal, groupNameList) == -1) {
						groupNameList[j++] = sVal;
					}
				}
	 		}
	 		
	 		// Example: a, b, a, b. Every name occurs twice. The first entry only sets the count,
	 		// so names are collected from later entries and the link value is "b,a". With a, a, b
	 		// the counts are 2 then 1, so no link is added. A common count of 1 never links.
	 		if (commonOccurenceCount > 1) {
		 		// We have  list of "counted" items so let's add the link param.
		 		for (i = 0; i < nParams; i++) {
		 			if (groupNameList[i] != null) {
		 				if (i != 0)	{
		 					linkPair += ",";
		 				}
		 				linkPair += groupNameList[i];
		 			}
		 		}
	
				if (linkPair.length() > 0) {
					
					// Attach to the end of the param list
					
					newParam = new Parameter();
		 			newParam.setName("JOBINFO_LINK");
		 			newParam.setType(ParameterType.kString);
		 			newParam.setValue(linkPair);
		 			jpl.addElement(newParam);
	
		 			newParam = null;
					bRetVal = true;
				}
			}
	 	}
	
	 	return bRetVal;
	}
	
	/**
	 * Remove all "mobid" parameters from the parameter list
	 */
	private void removeMobIdParameters(JobParameterList jpl) {
		String pname = "mobid";
		// Walks backwards so that removing an entry does not shift entries not yet visited. Only
		// names exactly equal to "mobid" (case-sensitive) are removed.
		for (int i = jpl.size()-1; i >= 0; --i) {
			Parameter param = (Parameter)jpl.elementAt(i);

			if ( null == param )
				continue;
			
			if ( pname.equals(param.getName()) == true ) {
				jpl.remove(i);
			}
		}
	}

	public DMSResult AddJobParameters(
		ConnectionID id,
		JobID jobId,
		JobParameterList param)
	{
		logger.info("AddJobParameters(" + id + "," + jobId + "," + param + ")");
		DMSResult dmsResult = checkPrivileges(id, 0);
		if (dmsResult.equals(DMSResult.errNone)) {
			JobInfo ijob = new JobInfo();
			int idx = lookUpJobInfo(jobId, ijob);
			if (idx >= 0) {
				addLinkParameter(param);
				try {
					int nState = ijob.getState();
					JobParameterList lookup = new JobParameterList();
					int idx1 = lookUpJobParams(jobId, lookup);
					// save of original jpl so we dont use the modified
					// lookup when checking for arrays and params
					JobParameterList orig_lookup = new JobParameterList();
					lookUpJobParams(jobId,orig_lookup);
					// An existing parameter record is replaced by deleting it and adding the
					// appended list. Otherwise the new list becomes the job's parameter record.
					if (idx1 != -1) {
						lookup.Append(param);
						store.DeleteRecord(10, idx1);
						store.AddRecord(10, lookup);
					}
					else
					if (param != null) {
						param.setJobID(jobId);
						store.AddRecord(10, param);
					}
					// A negative state counts pending parameter submissions. -2 becomes -1 and is
					// stored. -1 becomes 0 and triggers buildSubJobsAndStart with the earlier
					// parameters plus the new ones. State 0 accepts parameters without a state
					// change. A positive state returns errJobNotInLimbo after the parameters have
					// already been stored.
					if (nState < 0) {
						nState++;
						if (nState == STATE_ZERO) {
							dmsResult = buildSubJobsAndStart(ijob, idx, orig_lookup, param);
						}
						else {
							dmsResult = changeJobState(ijob, idx, nState, false);
						}
					}
					else
					if (nState > STATE_ZERO) {
						dmsResult = DMSResult.errJobNotInLimbo;
					}
				}
				catch (BrokerStoreException e) {
					Log("AddJobParameters", e);
					dmsResult =
						new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
			else if (idx == -1) {
				dmsResult = DMSResult.errUnknownJobID;
			} else if (idx == -2) {
				dmsResult = DMSResult.errJobDuplicateID;
			}
		}
		return dmsResult;
	}

	public DMSResult KickOffJob(ConnectionID id, JobID jobId)
	{
		logger.info("KickOffJob(" + id + "," + jobId + ")");
		DMSResult dmsResult = checkPrivileges(id, 3, getUserOfJob(jobId));
		if (dmsResult.equals(DMSResult.errNone)) {
			JobInfo ijob = new JobInfo();
			int idx = lookUpJobInfo(jobId, ijob);
			if (idx >= 0) {
				// Jobs with a negative state (waiting for parameters) or state 0 (in limbo) can be
				// started; positive states cannot. Privilege level 3 is checked against the job's
				// owner.
				if (ijob.getState() <= 0) {
					dmsResult = reallyKickOffJob(ijob, idx);
				}
				else {
					dmsResult = DMSResult.errJobNotInLimbo;
				}
			}
			else if (idx == -1) {
				dmsResult = DMSResult.errUnknownJobID;
			} else if (idx == -2) {
				dmsResult = DMSResult.errJobDuplicateID;
			}
		}
		return dmsResult;
	}
	
}
