package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbCapabilitiesParameterList;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.broker.storage.dbJobParameterList;
import com.dratetro.dms.broker.storage.dbMessageInfo;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.broker.storage.dbProviderInfo;
import com.dratetro.dms.broker.storage.dbServiceInfo;
import com.dratetro.dms.broker.storage.dbServiceParameterList;
import com.dratetro.dms.broker.storage.dbUserInfo;
import com.dratetro.dms.upgrade.ServiceUpgraderBroker;
import com.dratetro.dms.upgrade.ServiceVersionUtil;
import com.dratetro.dms.utils.BadDMSXMLException;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceDefinition;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker implements IProviders, IServices, IProfiles, ICapabilities, 
								IConnections, IJobs, ILogging
{
	private static final int FLAG_SET = 1;
	private static final boolean DEFAULT_ENABLED = true;

	// Service names:
	private static final String SENDTOBROWSE_SERVICE = "com.dratetro.dms.sendtobrowse";
	private static final String NEARLINE_ARCHIVE_SERVICE = "com.dratetro.dms.NearlineArchive";
	private static final String PUB_SERVICE = "com.dratetro.dms.PubService";
	
	private IBrokerStore 	store = null;
	
	private static final int TYPE_PROVIDER	= 0;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes.
	 */
	private static final long SESSION_TIMEOUT_MS = 30*60*1000;
		
	private static final short CURRENT_VERSION = 1;

	private static final short MODE_APPEND	= 3;

	private static short sequenceCounter = 0;
	
	private Hashtable<String, String>	properties			= null;
	
	private BrokerProviderNotificationThread	providerNotifier = null;
	private BrokerInfoUpdateNotificationThread infoUpdateNotifier = null;
	
	private ConcurrentHashMap<String, ConnectionInfo> connections =
			new ConcurrentHashMap<String, ConnectionInfo>();

	private static final Logger logger = Logger.getLogger(Broker.class.getPackage().getName());

	long lastActivityTime = 0;

	
	private void sendJobNotification(JobInfo jobInfo) {
		if (jobInfo == null)
			return;
		JobID batchID = jobInfo.getBatchID();
		// The batch state is updated for every sub job change, before and independent of any
		// notification settings.
		if (batchID != null)
			updateBatchJobState(batchID, jobInfo);

		NotifyInfo notify = jobInfo.getNotify();
		if (notify != null) {
			boolean bJobFailed = isJobFailed(jobInfo);
			boolean bJobComplete = isJobComplete(jobInfo);
			if ((bJobFailed && notify.notifyOnErrors()) || (bJobComplete && notify.notifyOnCompletion())) {

				int type = notify.getType();
				// Type 0 means no notification. Types 1 to 3 select email, pop-up or FTP; anything
				// else is only logged.
				if (type != 0) {

					// Construct Notification Message:
					String jobID = jobInfo.getID().toString();
					String jobDisplayName = getJobDisplayName(jobInfo);
					String subject = "Northwind Interplay Media Services Notification -- Job " +
										(bJobFailed ? "Error: " : "Complete: ") + jobDisplayName;
					String message = buildJobMessage(bJobFailed, jobInfo);

					// Now send the notification on to the correct place:
					String address = notify.getAddress();
					switch(type) {
					case 1:
						this.sendEmailNotification(address, subject, message);
						break;
					case 2:
						this.showPopUpMessage(address, subject, message);
						break;
					case 3:
						sendFtpNotification(address, jobID, subject, message);
						break;
					default:
						Log("Failed to send notification about job " + jobID + //$NON-NLS-1$
								" due to unsupported notification type: " + type); //$NON-NLS-1$ 
						break;
					}
				}
			}
		}
	}

	
	/**
	 * Calculate the percentage of the sub jobs of this parent job that have finished
	 * @param parentJobID
	 * @param infoUpdatedSubJob (Pass this in if you are changing the state of the parent job, and the state
	 *   of one of the sub jobs, at the same time, not doing that would result in bogus results.
	 * @return The percentage done as a double
	 */
	private double calculateBatchPercentDone(JobID parentJobID, JobInfo infoUpdatedSubJob)
	{
		if ( store instanceof SQLBrokerStore)
		{
				// A SQL store computes the percentage itself and returns early. It is passed null,
				// so infoUpdatedSubJob has no effect on this path.
				return ((SQLBrokerStore)store).spCalculateBatchPercentageDone(parentJobID.toString(),null);
		}		
		double result = 0.0;
		int countOfSubJobs = 0;
		int countAtStates = 0;
		// The stored state of the updated sub job may not reflect the update yet,
		// so its state is taken from the info passed in
		JobID idUpdatedSubJob = null;
		if (infoUpdatedSubJob != null)
			idUpdatedSubJob = infoUpdatedSubJob.getID();
		JobParameterList subJobs = new JobParameterList();
		int iRetVal = lookUpJobParams(parentJobID, subJobs);	// Read the list of sub jobs for this parent
		// -1 means no parameter record or a read error; the batch then reports 0.0.
		if (iRetVal == -1)
			return result;	// No subjobs, so no percent done
		
		countOfSubJobs = subJobs.CountInstances("SubJobID");
		if (countOfSubJobs > 0) {
			// A sub job ID whose record cannot be found still counts in the denominator but never
			// as finished, so the batch cannot reach 100 while such an ID remains.
			for (int i = 0; i < countOfSubJobs; i++) {
				Parameter pSubJobID = subJobs.GetParameter("SubJobID", i);
				if (pSubJobID != null) {
					String sSubJobID = pSubJobID.getValue();
					if (sSubJobID != null) {
						JobID idSubJob = new JobID(sSubJobID);
						JobInfo infoSubJob = new JobInfo();
						int recID = lookUpJobInfo(idSubJob, infoSubJob);
						if (recID >= 0) {	// Found the job for this sub job ID
							int iSubJobState = infoSubJob.getState();
							if (idUpdatedSubJob != null) {
								// Take the updated state passed in as the newer state
								if (idSubJob.compareTo(idUpdatedSubJob) == 0)
									iSubJobState = infoUpdatedSubJob.getState();
							}
							// Finished, failed, canceled or ignored
							if (iSubJobState == 3 ||
									iSubJobState == 4 ||
									iSubJobState == 6 ||
									iSubJobState == 1000)
								countAtStates += 1;
						}
					}
				}
			}
		}
		// This guard avoids dividing by zero when the batch lists no sub jobs.
		if (countOfSubJobs != 0)
			result = 100.0 * countAtStates / countOfSubJobs;
		return result;
	}
	
	
	private void updateBatchJobState(JobID jid, JobInfo info) {
		JobInfo infoBatch = new JobInfo();
		int recID = lookUpJobInfo(jid, infoBatch);
		if (recID >= 0) {
		    int iCurrentState = info.getState();
            int iStoredState = infoBatch.getState();
            int iNewState = 0;

			// Determine the percent done:
		    double dPercentDone = calculateBatchPercentDone(jid, info);

		    // Keep track of the percent done:
		    if (infoBatch.iStatus == null)
		        infoBatch.iStatus = new JobStatus();
		    // The percentage reaches the store only through changeJobState below. When no new
		    // state is reached, it stays in this local copy.
		    infoBatch.iStatus.iPercentDone = dPercentDone;

		    // See if we have achieved completion:
			if (this.isJobComplete(info)) {
			    // Mark the batch as complete if all the sub-jobs have achieved complete status.
			    if (dPercentDone >= 100.0)
			        iNewState = 3;
			}
			// If a sub job has failed, fail the batch job, but don't fail if we've already failed this job.
			else if (isJobFailed(info)) {
			    // This keeps a batch that has already failed from being failed again, which would
			    // re-stamp its complete time and send a second notification.
			    if (iStoredState != 4)
			        iNewState = 4;
			}
			// If a sub job on a batch started, start the batch job
			else if (iCurrentState == 2 && iStoredState == 1) {
			    iNewState = 2;
			}

			// If we have achieved a new state because of the above logic, update the job status:
			if (iNewState != 0)
			    changeJobState(infoBatch, recID, iNewState, true);
		}
	}
	
	private DMSResult changeJobState(JobInfo currentInfo, int currentRecID, int newState, boolean sendNotification) {
	
		logger.info("ChangeJobState(" + currentInfo + "," + currentRecID + "," + newState + "," + sendNotification + ")"); //$NON-NLS-2$ //$NON-NLS-3$	
		DMSResult result = DMSResult.errNone;
		
		int oldState = currentInfo.getState();
		
		Date stateTime = new Date();
		long lStateTime = stateTime.getTime();	// Get the time of the status change

		dbJobInfo newInfo = new dbJobInfo(currentInfo, true);
		
		switch (newState) {
			case 1:
				// If we are rolling back an update, clear all status info
			    if (oldState > 1) {
				newInfo.setJobStatus(null);
				newInfo.setJobError(null);
				newInfo.setStartTime(null);
				newInfo.setCompleteTime(null);
				newInfo.setProvider(null);
			    }
				break;

			case 2:
				// If we are starting a job, remember when that happened
				newInfo.setField("iStartTime", lStateTime + ""); //$NON-NLS-1$
				break;
								
			case 3:
				// If we are completing a job, remember when that happened
				newInfo.setField("iCompleteTime", lStateTime + ""); //$NON-NLS-1$
					// Set percent complete to 100
					if (currentInfo.iStatus != null) {
						newInfo.setField("iPercentDone", "100.0"); //$NON-NLS-2$
					}
				break;
				
			case 4:
				// If we are completing a job, remember when that happened
				newInfo.setField("iCompleteTime", lStateTime + ""); //$NON-NLS-1$
				// Update the job error record with the new one from the info object being passed in:
				newInfo.setJobError(currentInfo.getJobError());
				break;
				
			case 6:
				// Set percent done 0 if canceling job
				if (currentInfo.iStatus != null)
					newInfo.setField("iPercentDone", "0.0"); //$NON-NLS-2$
				break;
			default:
				break;
		}
		
		// Update our in memory version so it matches what we are putting in the database
		newInfo.setState(newState);
		newInfo.setStateTime(stateTime);
		
		// A store failure is reported through the returned DMSResult, not thrown. The reread and
		// queueing below still run.
		try {
			result = DMSResult.errNone;
			
			// Update the job state
			store.UpdateRecord(0, currentRecID, newInfo);
			
			// Send any required notifications:
			if (sendNotification) 
			    sendJobNotification(newInfo);

			// If the job that just finished or failed had the 'IgnoreResults' flag set to true,
			// then set to Ignored as its state:
			if (currentInfo.getIgnoreResults() &&
					(newState == 3 || newState == 4))
			{
			    // This second write comes after sendJobNotification, so the notification reports
			    // the real finished or failed state and only the stored record ends up as ignored
			    // (1000).
			    dbJobInfo dbjobinfIgnore = new dbJobInfo(currentInfo);
			    dbjobinfIgnore.setState(1000);
				store.UpdateRecord(0, currentRecID, dbjobinfIgnore);
			}
			
		} catch (Exception e) {
		    e.printStackTrace();
			result = new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}
		
		// Get the complete information for the job, including the results:
		JobInfo infoComplete = new JobInfo();
		// The job is read back from the store after the update, so the queued info and the
		// caller's currentInfo both match what was stored, including results. This happens even
		// when the update failed, in which case they reflect the record as it was.
		lookUpJobInfo(currentInfo.getID(), infoComplete);
	    // Queue the updated info:
	    queueInfoUpdate(infoComplete);

	    // Copy the updated information into what was passed into the call:
	    currentInfo.copy(infoComplete);

		return result;
	}
	
	private void repairJob(JobID jid) {
		if (jid != null) {
			
			boolean foundProblem = false;
			Log("RepairJob Invoked to fix: "+jid.toString()); //$NON-NLS-1$
			
			// First check if we have a duplicate job ID
			dbJobInfo dbFindInfo = new dbJobInfo();
			dbFindInfo.setID(jid);
			try {
				BrokerStoreRecord[] brsrs = store.GetRecords(0, dbFindInfo, null);
				if ((brsrs!= null) && (brsrs.length > 1)) {
					Log("  This is a Duplicate ID");
					BrokerStoreRecord brsr1 = brsrs[0];
					BrokerStoreRecord brsr2 = brsrs[1];
					
					JobInfo ji1 = (JobInfo)brsr1.GetXMLDoc();
					JobInfo ji2 = (JobInfo)brsr2.GetXMLDoc();

					int js1 = ji1.getState();
					int js2 = ji2.getState();					
						
					// Only the first two matching records are examined. Both in state 1: the
					// second is deleted. First 3 and second 1: the first is deleted. Both 3: both
					// are deleted. Any further duplicates are left untouched.
					if (js1!= 1) {
						// Found a job in this state, delete it (its junk)
						this.store.DeleteRecord(0, brsr1.GetRecID());
						foundProblem = true;
					}
					if ((js1 == js2)||(js2!=1)) {
						store.DeleteRecord(0,brsr2.GetRecID());
						foundProblem = true;
					}
				}

			} catch (Exception e) {
				Log("RepairJob",e);
			}
			
			if (foundProblem) 
				Log("RepairJob believes it has sucessfully fixed the problem!");
		
		}
	}
	private static class SdfFileFilter implements FilenameFilter {
		public boolean accept(File file, String name) {
			// The match is case-insensitive, so "X.SDF" is accepted. A directory with such a name
			// also passes, which is why autoRegisterSdfFiles checks isFile.
			if (!name.toLowerCase().endsWith(".sdf")) 
				return false;
			return true;
		}
	}

	private String readSdfFile(File file) {
		String sdfData = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = "";
			while (null != (line = reader.readLine())) {
				// Lines are trimmed and joined with no separator, so line breaks and edge
				// whitespace are dropped. A read failure returns whatever was read so far,
				// possibly an empty string.
				sdfData += line.trim();
			}
		} catch (Exception e) {
			String err = "readSDFData, "+e.toString();
			logger.severe("Failed to read SDF "+err+", file="+file.getAbsolutePath());
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}
		}

		return sdfData;
	}	
	
	private boolean hasLowerVersionService(ServiceInfo newServiceInfo) {
		if (newServiceInfo != null) {
			ServiceInfo sinfoOld = new ServiceInfo();
			if (this.serviceFound(newServiceInfo.getName(), sinfoOld)) {
				DMSResult result = ServiceVersionUtil.toDMSResult(sinfoOld, newServiceInfo);
				if (result.equals(DMSResult.errLowerVersionServiceExists)) {
					return true;
				}
			}
		}
		return false;
	}

	private void autoRegisterSdfFiles() {
		final String SDF_DIR = "./sdf";
		// The relative path resolves against the process working directory. listFiles returns null
		// when the directory is missing or not a directory, and then nothing is registered.
		File dir = new File(SDF_DIR);
		File files[] = dir.listFiles(new SdfFileFilter());
		if (files == null)
			return;
		for (int i=0; i<files.length; i++) {
			File file = files[i];
			if (file.isFile()) {
				logger.info("Auto Registering SDF: "+file.getAbsolutePath());
				String sSdf = readSdfFile(file);
				ServiceInfo info = null;
				ServiceDefinition sdf = null;
				boolean add = false;
				try {
					sdf = parseServiceDefinition(sSdf);
					info = sdf.getInfo();
					// This must run before addServiceDefinition, because once the new definition
					// is stored the lookup would compare it with itself and never report an older
					// version.
					add = this.hasLowerVersionService(info);
					DMSResult result = this.addServiceDefinition(BrokerInternalConnectionID.BROKER_INTERNAL_ID,sdf);
					
					if (!result.equals(DMSResult.errNone)) {
						logger.severe("Failed to add service, error="+result);
					}
					
					// The upgrade is based on the version comparison made before adding, not on
					// the add result.
					if (add) {
						logger.info("Auto Upgrading Service: "+info.getName());
						new ServiceUpgraderBroker(this, this, info.getName()).resolveProfiles();
					}
					
					
				} catch (BadDMSXMLException e) {
					logger.log(Level.SEVERE, "Failed to read SDF from "+file.getPath(), e);
				}
			}
		}
	}
	
	/**
	 * Default Constructor
	 * 
	 * Opens the broker store without recreating the DB Objects, then auto registers the SDF files
	 */
	public Broker() {
	 	try {
	 		// A store failure is only logged, so the Broker is still constructed. BrokerStartup
	 		// runs before SDF registration.
	 		openBrokerStore(false);
	 		new BrokerStartup(this);
	 		autoRegisterSdfFiles();
	 	}
	 	catch (BrokerStoreException e) {
	 		Log("Unable to build the Broker Store",e);
	 	}
	}
	
	/**
	 * Constructor opens/creates store for jobs, services, etc
	 * @param recreateDBTables
	 */
	public Broker(boolean recreateDBTables) {
		 try {
	 		// This constructor does not auto-register SDF files.
	 		openBrokerStore(recreateDBTables);
	 		new BrokerStartup(this);
		 }
		 catch (BrokerStoreException e) {
		 		Log("Unable to build the Broker Store",e);
		 }
	}

	
	/**
	 * The constructors start no threads; a caller must invoke this. Each call creates and starts
	 * new threads and replaces the references to earlier ones.
	 */
	public void initThreads() throws SecurityException, IllegalThreadStateException {
		providerNotifier = new BrokerProviderNotificationThread();
		infoUpdateNotifier = new BrokerInfoUpdateNotificationThread(this);
		
		this.providerNotifier.start();
		this.infoUpdateNotifier.start();
	}
	
	/**
	 * Produces a UserInfo object representing selected user
	 * @param userName - Name of the user (login name)
	 * @param result - Object containing user info, we receive data about this user in this object
	 * @return - The recID of the record containing this user
	 */
	private int lookUpUser(String userName, UserInfo result) {
		
		Log("LookUpUser("+userName+","+result+")"); //$NON-NLS-1$,$NON-NLS-2,$NON-NLS-3$
		boolean creatingAdmin = false;
		// Any administrator alias is normalized to "Administrator" before the lookup.
		if (UserInfo.IsAdministratorName(userName)) {
			userName = "Administrator";
			creatingAdmin = true;
		}
	
		dbUserInfo dbu = new dbUserInfo();
		dbu.setUserName(userName);
		
		// Start with an assumption that the user isn't found...
		int recID = -1;
		
		try {
			// Locate the record for the selected user.
			BrokerStoreRecord brsr = null;
			Log("LookUpUserGet user table record");
			brsr = store.GetRecord(6, dbu);
			if (brsr != null) {
				UserInfo userInfo = (UserInfo)brsr.GetXMLDoc();
				if (userInfo != null) {
					Password pw = userInfo.getPassword();
					// Stored passwords are marked as already encrypted so they are not encrypted a
					// second time.
					if (pw != null)
						pw.setEncrypted(true);
					if (result != null)
						result.copy(userInfo);
					recID = brsr.GetRecID();
				}
			}
	
		} catch (BrokerStoreException e) {
			Log("LookUpUser caught exception during record retrieval", e); //$NON-NLS-1$
		}

		// The administrator record is created on the first lookup that finds none, so the first
		// login can succeed on an empty store.
		if ((recID == -1) && creatingAdmin) {	// User isn't found
			try {
				Password p = new Password();
				p.encryptPassword();
				dbUserInfo admin = new dbUserInfo();
				admin.setUserName("Administrator");
				admin.setPassword(p);
				admin.setRealName("Northwind Interplay Media Services Administrator");
				admin.setIsAdmin(true);
				recID = store.AddRecord(6, admin);
				if (result != null)
					result.copy(admin);
			}
			catch (BrokerStoreException e) {
				Log("LookUpUser caught exception during record modification", e);//$NON-NLS-1$
			}
		}
		
		// Return to caller with the user record ID
		return recID;
	}

	protected int LookUpProvider2(String iServiceName, String iProviderName, ProviderInfo iProvInfo) {
		return this.lookUpProvider(iServiceName, iProviderName, iProvInfo);
	}
	
	private int lookUpProvider(String iServiceName, String iProviderName, ProviderInfo iProvInfo) {
		dbProviderInfo dbProvInfo = new dbProviderInfo();
		dbProvInfo.setServiceName(iServiceName);
		// With a null provider name, only the service name is matched, so the first provider of
		// the service is returned.
		if (iProviderName != null)
			dbProvInfo.setProviderName(iProviderName);
		
		int recID = -1;
		try {
			// Locate the record for the selected provider.
			BrokerStoreRecord brsr = store.GetRecord(3, dbProvInfo);
			if (brsr != null) {
				ProviderInfo provInfo = (ProviderInfo)brsr.GetXMLDoc();
				if (provInfo != null) {
					if (iProvInfo != null)
						iProvInfo.copy(provInfo);
					recID = brsr.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			Log("LookUpProvider", e);
		}
		return recID;
	}
	
	// Retrieves the specified service from the database
	private int lookUpService(String iServiceName, ServiceInfo iSvcInfo) {
		dbServiceInfo dbv = new dbServiceInfo();
		dbv.setName(iServiceName);
		
		int recID = -1;
		
		try {
			// Locate the record for the selected service.
			BrokerStoreRecord brsr = store.GetRecord(2, dbv);
			if (brsr != null) {
				ServiceInfo svcInfo = (ServiceInfo)brsr.GetXMLDoc();
				if (svcInfo != null) {
					if (iSvcInfo != null)
						iSvcInfo.copy(svcInfo);
					recID = brsr.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			Log("Exception at LookUpService ", e);
			e.printStackTrace();
		}
		
		// If we didn't find a record for "com.dratetro.dms.Batch" during our
		// search, create one for it.
		if ((recID == -1) && (iServiceName.equals("com.dratetro.dms.Batch"))) {
			try {
				dbv = new dbServiceInfo();
				dbv.setName("com.dratetro.dms.Batch");
				dbv.setUIName("Batch Processor");
				dbv.setUIDescription("The batch job processor built into the DMS Broker");
				dbv.setVersion("1.0");
				dbv.setManufacturer("Northwind Systems Ltd.");
				recID = store.AddRecord(2, dbv);
				if (iSvcInfo != null)
					iSvcInfo.copy(dbv);
			} catch (BrokerStoreException e) {
				Log("Exception at LookUpService ", e);
			}
		}
		return recID;
	}

	// Called to determine whether or not the specified service exists in the database
	private boolean hasService(String iServiceName) {
		int recID = this.lookUpService(iServiceName, (ServiceInfo)null);
		return (recID != -1);
	}
	
	private boolean serviceFound(String iServiceName, ServiceInfo iInfo) {
		int recID = this.lookUpService(iServiceName, iInfo);
		return (recID != -1);
	}
	
	private boolean providerFound(String iProviderName, String iServiceName) {
		int recID = this.lookUpProvider(iServiceName, iProviderName, (ProviderInfo)null);
		return (recID != -1);
	}

	
	/**
	 * Grabs a messageinfo for a given messageID
	 * @param _MessageID
	 * @param _MessageInfo
	 * @return the record ID of the message, or -1 if not found
	 */
	private int lookUpMessage(MessageID _MessageID, MessageInfo _MessageInfo) {
		dbMessageInfo dbi = new dbMessageInfo();
		dbi.setID(_MessageID);
		
		int recID = -1;
		try {
			// Locate the storage record of the selected message.
			BrokerStoreRecord brsr = store.GetRecord(4, dbi);
			if (brsr != null) {
				MessageInfo messageInfo = (MessageInfo)brsr.GetXMLDoc();
				if (messageInfo != null) {
					if (_MessageInfo != null)
						_MessageInfo.copy(messageInfo);
					recID = brsr.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			Log("Exception at LookUpService ", e);
		}
		return recID;
	}
	
	
	public ConnectionInfo removeConnection(String connectionID) {
		return this.connections.remove(connectionID);
	}

	
	//
	// IConnections Methods
	//
	
	/**
	 * Searches our connected client list for the connection ID given within the input, returns the
	 * connection info for this connection ID via the output
	 */
	public int LookUpConnection(ConnectionID connectionID, ConnectionInfo connectionInfo) {
		// The broker's internal connection isn't stored; return the
		// connection info that identifies the broker itself.
		if (connectionID.equals(BrokerInternalConnectionID.BROKER_INTERNAL_ID)) {
			ConnectionInfo bci = new ConnectionInfo();
			bci.setType(2);
			bci.setApplication("Broker");
			bci.setID(connectionID);
			try {
				bci.setMachine(InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e) {
				Log("LookUpConnection ", e); //$NON-NLS-1$
			}
			connectionInfo.copy(bci);
			// Return -1 as the record number because we dont actually store the
			// Broker Connection Info
			return -1;
		}
		int recID = -1;
		try {
			// Get the Connection Info from the collection of connections
			ConnectionInfo ci = this.connections.get(connectionID.getID());
			if (ci != null) {
				if (connectionInfo != null)
					connectionInfo.copy(ci);
				// This is a found flag, not a record number, because connections live only in
				// memory.
				recID = 1;
			}
		} catch (Exception e) {
			Log("LookUpConnection ", e); //$NON-NLS-1$
		}
		return recID;
	}
	
	
	/**
	 * Searches the profile table for the profile given by the service and profile name
	 * 
	 * Returns -1 if the Specified Profile doesn't exist, or a value >= 0 representing the position of the 
	 * profile within the store
	 * 
	 * @param serviceName name of the service the profile belongs to
	 * @param profileName String representing name of profile to look for
	 * @param result Output, receives the profile found
	 * @return -1 if profile not found, else value >= 0
	 */
	private int lookUpProfile(String serviceName, String profileName, Profile result) {
		dbProfile dbp = new dbProfile();
		dbProfile template = new dbProfile();
		dbp.setServiceName(serviceName);
		dbp.setName(profileName);
		template = dbp;
		
		// Set results to -1, meaning profile was not found
		int recID = -1;		
		try {
			// Escape single quotes in the name
			if(null!=template.getName())
				template.setName(template.getName().replaceAll("'", "''"));
			
			// Locate the Storage record for the selected profile
			BrokerStoreRecord brsr = store.GetRecord(12, template);
			if (brsr != null) {
				Profile p = (Profile)brsr.GetXMLDoc();
				if (p != null) {
					if (result != null)
						result.copy(p);
					// Keep the record number we found the profile in
					recID = brsr.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			Log("LookUpProfile", e);
		}
		return recID;
	}
		
	
	/**
	 * Looks up the job records that belong to the batch with the given Job ID
	 * 
	 * @param JobID
	 * @return the matching records, or null if none were found
	 */
	private BrokerStoreRecord[] lookUpBatchJobs(JobID JobID) {
		dbJobInfo dbji = new dbJobInfo();
		dbji.setBatchID(JobID);
		
	    BrokerStoreRecord[] brsrs = null;
		try {
			// Attempt to read the job out of the jobs table with the given batch ID.
			brsrs = store.GetRecords(0, dbji, null);
			// An empty result is turned into null, so callers need to check only for null.
			if ((brsrs != null) && (brsrs.length == 0))
	    		brsrs = null;
		}
		catch (BrokerStoreException e) {
			Log("LookUpJobsForBatchID", e);
		}
		
		return brsrs;
	}

	
	/**
	 * Grabs a JobInfo for a given jobID
	 * 
	 * @param _JobID
	 * @param _JobInfo
	 * @return the record ID, -1 if not found, -2 if the ID is duplicated
	 */
	private int lookUpJobInfo(JobID _JobID, JobInfo _JobInfo) {
		dbJobInfo dbji = new dbJobInfo();
		dbji.setID(_JobID);
		
		int recID = -1;
		try {
			// Locate the record for the selected job.
			BrokerStoreRecord[] brsrs = store.GetRecords(0, dbji, null);
			if (brsrs != null) {	// If we find some matches
			    // This is called for every non-null result, including lengths 0 and 1.
			    logDuplicateJobIds(_JobID, brsrs.length);
				if (brsrs.length == 1) {	// If the job matches a single record
					JobInfo jobInfo = (JobInfo)brsrs[0].GetXMLDoc();
					if (jobInfo != null) {
						if (_JobInfo != null)
							_JobInfo.copy(jobInfo);
						recID = brsrs[0].GetRecID();
					}
				}
				else if (brsrs.length > 1) {	// If we find more than one...
					// If we find more than 1 matching this JobID, then we have
					// encountered what we think of as a Primary Key Violation.
					// Return -2 to indicate this error
					recID = -2;
				} 
			}
		} catch (BrokerStoreException e) {
			Log("LookUpJobInfo", e);
		}
		return recID;
	}
	
	
	/**
	 * Reads the parameter list of the given job
	 * @param JobID
	 * @param result receives the job parameters
	 * @return the record ID, or -1 if not found
	 */
	private int lookUpJobParams(JobID JobID, JobParameterList result) {
		int recID = -1;
		try {
			dbJobParameterList dbjpl = new dbJobParameterList();
			dbjpl.setJobID(JobID);
			
			// Attempt to read the job parameters from a record with the given JobID.
			BrokerStoreRecord brsr = store.GetRecord(10, dbjpl);
			if (brsr != null) {	// If we find that record...
				// Unlike the other lookups, the record ID is kept even if the document is empty.
				// Any exception, including a failed cast, resets it to -1.
				recID = brsr.GetRecID();
				if (result != null)
					result.copy((JobParameterList)brsr.GetXMLDoc());
			}
		} catch (Exception e) {
			Log("LookUpJobParams", e);
			e.printStackTrace();
			recID = -1;
		}
		return recID;
	}
	
	
	/**
	 * Looks up the capabilties parameter list for the specified provider and service
	 * @param serviceName
	 * @param providerName
	 * @param result
	 * @return the record ID, or -1 if not found
	 */
	private int lookUpCapabilities(String serviceName, String providerName,
			CapabilitiesParameterList result) {
		
		dbCapabilitiesParameterList dbcpl = new dbCapabilitiesParameterList();
		dbcpl.SetServiceName(serviceName);
		dbcpl.SetProviderName(providerName);

		int recID = -1;
		try {
		    BrokerStoreRecord[] brsrs = store.GetRecords(7, dbcpl, null);
			// Exactly one record is required. Several matches return -1, the same as none.
			if ((brsrs != null) && (brsrs.length == 1)) {
				CapabilitiesParameterList capParamList = (CapabilitiesParameterList)brsrs[0].GetXMLDoc();
				if (capParamList != null) {
					if (result != null)
						result.copy(capParamList);
					recID = brsrs[0].GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			Log("LookUpCapabilities", e);
		}
		return recID;
	}
	
	
	/**
	 * Looks up the service parameters specified by its service ID and the requested 
	 * parameter type
	 * @param ServiceID_
	 * @param ParameterType
	 * @param result
	 * @return the record ID, or -1 if not found
	 */
	private int lookUpServiceParams(String ServiceID_,int ParameterType, ServiceParameterList result) {
		dbServiceParameterList dbspl = new dbServiceParameterList();
		BrokerStoreRecord brsr = null;
		int recID = -1;
		dbspl.setServiceName(ServiceID_);
		
		try {
			
			// Type 0 is read from table 8, any other type from table 9
			if (ParameterType == 0)
				brsr = store.GetRecord(8, dbspl);
			else
				brsr = store.GetRecord(9, dbspl);

			if (brsr != null) {
				ServiceParameterList serviceParamList = (ServiceParameterList)brsr.GetXMLDoc();
				if (serviceParamList != null) {
					if (result != null)
						result.copy(serviceParamList);
					recID = brsr.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			Log("LookUpServiceParams got exception ", e);
			e.printStackTrace();
		}
		return recID;
	}

	/**
	 * Reads the result parameters of the given job
	 * @param iJobID
	 * @param result
	 * @return the record ID, or -1 if not found
	 */
	private int lookUpJobResults(JobID iJobID, JobParameterList result) {
		dbJobParameterList dbjpl = new dbJobParameterList();
		dbjpl.setJobID(iJobID);
		
		int recID = -1;
		try {
			// Locate the record for the selected job.
			BrokerStoreRecord brsr = store.GetRecord(11, dbjpl);
			if (brsr != null) {
				JobParameterList jobParamList = (JobParameterList)brsr.GetXMLDoc();
				if (jobParamList != null) {
					if (result != null)
						result.copy(jobParamList);
					recID = brsr.GetRecID();
				}
			}
		} catch (BrokerStoreException e) {
			Log("LookUpJobResults", e);
		}
		return recID;
	}
}
