package com.dratetro.dms.broker;

import com.dratetro.dms.broker.storage.BrokerStore;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSPopUpMessage;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.SimpleInteger;
import com.dratetro.utils.AvFTP;
import com.dratetro.utils.AvMail;
import com.dratetro.utils.AvURL;
import com.dratetro.utils.IniFile;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class Broker implements IProviders,					 
					IServices,
					IProfiles,
					ICapabilities,
					IConnections,
					IJobs,
					ILogging {
					
	/***********************************************************************************************
	//Internal class used to time various Broker methods when logging is enabled.
	************************************************************************************************/						
	public class LogTimer
		{
		public long startTime = 0;
		public ConnectionID id = null;
		public ConnectionInfo ci = null;
		public String listenerName = "";
		}
						
	public static final String Parameter_RequestedProvider = "Requested Provider";			

	
	/**
	 * Highest state index read from JobInfo.kStateNames when describing a job.
	 */
	private static final int MAX_JOB_STATE = 6;
	private static final int STATE_FIVE = 5;
	private static final int STATE_ERROR = 4;
	private static final int PROVIDER_RECORD_TYPE = 3;
	private static final int STATE_PROCESSING = 2;
	private static final int DEFAULT_LEVEL = 1;
	private static final int STATE_SUBMITTED = 0;

	private static final String SEPARATOR_DOT= ".";

   	private static final boolean DEBUG_MODE = false;
	
	private static final boolean ENABLED = true;

	private static final String DMES_SERVICE = "com.dratetro.dms.dmes";
	private static final String SEND_TO_ARCHIVE_SERVICE = "com.dratetro.dms.sendtoarchive";
	private static final String SENDTOBROWSE_SERVICE = "com.dratetro.dms.sendtobrowse";
	private static final String SEND_TO_PROTOOLS_SERVICE = "com.dratetro.dms.sendtoprotools";
	private static final String TRANSCODE_SERVICE = "com.dratetro.dms.transcode";
	private static final String DSRP_TAG ="DSRP";
	
	protected static final String BATCH_SERVICE = "com.dratetro.dms.Batch";

	protected static final String TRANSCODESERVICE = "com.dratetro.dms.transcodeservice";
	/**
	 * Same value as TRANSCODESERVICE, so the two constants compare equal.
	 */
	protected static final String AVIDEDITORTRANSCODESERVICE = "com.dratetro.dms.transcodeservice";
		
	private static final String ARCHIVE_SERVICE = "com.dratetro.dms.archive";
	private static final String RESTORE_SERVICE = "com.dratetro.dms.restore";
	private static final String EXPORT_TO_HARRIS_SERVICE = "com.dratetro.dms.exporttoharrisservice";
	private static final String DEMO_SERVICE = "com.dratetro.dms.demoservice";
	private static final String EXPORT_TO_SUNDANCE_SERVICE = "com.dratetro.dms.exporttosundance";
	private static final String NEARLINE_ARCHIVE_SERVICE = "com.dratetro.dms.NearlineArchive";
	private static final String NEARLINE_RESTORE_SERVICE = "com.dratetro.dms.NearlineRestore";
	
	private static final String MOVE_MEDIA_SERVICE = "com.dratetro.dms.MoveMedia";
	private static final String COPY_MEDIA_SERVICE = "com.dratetro.dms.CopyMedia";
	private static final String PUB_SERVICE = "com.dratetro.dms.PubService";
	private static final String MIX_DOWN_SERVICE = "com.dratetro.dms.MixDownService";
	protected static final String PARTAILTRANSFER = "com.dratetro.dms.PTFService";
	private static final String LONG_GOP_EXPORT_SERVICE = "com.dratetro.dms.longgopexport";
	private static final String INTERPLAY_PARK_SERVICE = "com.dratetro.dms.InterplayParkService";
	private static final String PARK_RESTORE_SERVICE = "com.dratetro.dms.ParkRestoreService";
	
	public static final String All_Jobs = "ALL";
	public static final String BrokerName = "Avid Interplay Media Services Engine";

	private IBrokerStore store;
	private static final int STATE_ONE = 1;
	private static final int TYPE_PROVIDER = 0;


   	private static final String BROKER_VERSION = "AVID DMS Broker Version 1.0";
	private static final int NOT_FOUND = -1;	
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms.
	 */
	private static final long SESSION_TIMEOUT_MS = (30 * 60 * 1000) ;  // 30 minutes
   	private static final short CURRENT_VERSION = 1;
   	private static final short MODE_WRITE = 2;
   	private static final short MODE_APPEND = 3;
   	private static short counter = 0;
   	/**
   	 * Always "\n" rather than the platform separator. FTP notifications, by contrast, use the
   	 * line.separator property.
   	 */
   	private static String  LINE_SEPARATOR = "\n";
	
	private Hashtable<String, String> properties = null;
	private BrokerProviderNotificationThread providerNotifier = null;
	private BrokerInfoUpdateNotificationThread infoUpdateNotifier = null;
	private IniFile iniFile = null;
	private ConcurrentHashMap<String,ConnectionInfo> connections = new ConcurrentHashMap<String,ConnectionInfo>();
	private static final Logger logger = Logger.getLogger(Broker.class.getPackage().getName());
	
	//This is the logging level for timing of various Broker operations.
	private static final Level TIMING_LEVEL = Level.FINEST;
	
	
	long mainElapsedTime = 0;
	long subroutineTime = 0;
	long subroutineStartTime = 0;
	long lastActivityTime = 0;
	
	
	/**
	 * Keep in step with iBrokerPendingServiceJobs: the same value as a string.
	 */
	public static final String strBrokerPendingServiceJobs = "-1";
	public static final int iBrokerPendingServiceJobs = -1;

	/***********************************************************************************************
	 * Starts the timer running for the current execution of the method if the log level of the Broker
	 * is TIMING_LEVEL.
	 * 
	 * @param str associated string message to display
	 * @param id the connection id associated with this current execution of the method, may be null.
	 * 
	 * @return a LogTimer object
	 * 
	 * Method - 	startTimerWithConnection
	 * 
	 ************************************************************************************************/
	private LogTimer startTimerWithConnection(String str, ConnectionID id)
		{
		LogTimer obj = null;
		
		// Timers are created only when FINEST is loggable. Otherwise null is returned, and
		// logElapsed ignores null, so timing costs nothing when it is off.
		if (logger.isLoggable(TIMING_LEVEL))
			{
			try
				{
				obj = new LogTimer();
				obj.startTime = System.currentTimeMillis();
				obj.id = id;
				obj.ci = new ConnectionInfo();
				if (obj.id != null)
					{
					// The lookup fills obj.ci. Any failure is logged and swallowed, so timing can
					// never break the timed method.
					LookUpConnection(obj.id, obj.ci);
					}
				else
					{
					logDebug("TIMING - " + str + ": LogStartTime connection ID is null");
					}
					
				}
			catch (Throwable e) {logDebug("TIMING - " + str + ": Caught exception in connection lookup = " + e.getMessage());}
			}
		
		return obj;
		}

	/***********************************************************************************************
	 * Starts the timer running for the current execution of the method if the log level of the Broker
	 * is TIMING_LEVEL.
	 * 
	 * @param ci current connection information associated with current method.
	 * 
	 * @return a LogTimer object
	 * 
	 * Method - startTimerWithConnectionInfo
	 * 
	 * 
	 ************************************************************************************************/
	private LogTimer startTimerWithConnectionInfo(String str, ConnectionInfo ci)
		{
		LogTimer obj = null;
		if (logger.isLoggable(TIMING_LEVEL))
			{
			obj = new LogTimer();
			obj.startTime = System.currentTimeMillis();
			// ci must be non-null whenever timing is enabled.
			obj.id = ci.iID;
			obj.ci = ci;//Store the connection, not the connection ID
			}
		
		return obj;
		}


	/***********************************************************************************************
	 * Starts the timer running for the current execution of the method if the log level of the Broker
	 * is TIMING_LEVEL.
	 * 
	 * @param listenerName used in the log report when the name of the listener result is also reported.
	 * 
	 * @return a LogTimer object
	 * 
	 * Method - startTimerForListener
	 * 
	 ************************************************************************************************/
	private LogTimer startTimerForListener(String str, String listenerName)
		{
		LogTimer obj = null;
		if (logger.isLoggable(TIMING_LEVEL))
			{
			obj = new LogTimer();
			obj.startTime = System.currentTimeMillis();
			obj.listenerName = listenerName;
			}
		return obj;
		}

	/***********************************************************************************************
	 * Starts the timer running for the current execution of the method if the log level of the Broker
	 * is TIMING_LEVEL. The method is called for a standard method with no connection as part of 
	 * the method signature.
	 * 
	 * @return a LogTimer object
	 * 
	 * Method - startTimer
	 * 
	 ************************************************************************************************/
	private LogTimer startTimer()
		{
		LogTimer obj = null;
		if (logger.isLoggable(TIMING_LEVEL))
			{
			obj = new LogTimer();
			obj.startTime = System.currentTimeMillis();
			}

		return obj;		
		}
		
	/***********************************************************************************************
	 * Logs the elapsed time for the current execution of the method if the log level of the Broker
	 * is TIMING_LEVEL.
	 * 
	 * @param str to attach to the message being logged
	 * @param obj the timer created by an earlier start call. If null nothing is done.
	 * 
	 * @return nothing
	 * 
	 * Method - logElapsed
	 * 
	 * 
	 ************************************************************************************************/
	private void logElapsed(String str, LogTimer obj)
		{
		if (obj != null)
			{
			try
				{
				long endTime = System.currentTimeMillis();
				if (obj.ci != null)
					{
					// Type 1 is shown as USER. Every other type, not just 0, is shown as PROVIDER.
					String strType = (obj.ci.getType() == 1) ? "USER" : "PROVIDER";
					logDebug("TIMING - " + str + ": Connection(" + obj.id + ") Machine("+ obj.ci.getMachineIP() + "," + obj.ci.getMachine() + ") Type(" + strType + ") Elapsed(" + (endTime - obj.startTime) + "ms)");
					}
				else if ((obj.listenerName != null) && (obj.listenerName.length() > 0))
					{
					logDebug("TIMING - " + str + ": Listener(" + obj.listenerName + ") Elapsed(" + (endTime - obj.startTime) + "ms)");
					}
				else
					{
					logDebug("TIMING - " + str + ": Connection(" + obj.id + ") Machine(Unavailable) Type(Unavailable) Elapsed(" + (endTime - obj.startTime) + "ms)");
					}
				}
			catch (Throwable e) {}//Incase our assumptions are wrong !
			}
		}
		
	/***********************************************************************************************
	 * Logs the elapsed time for the current execution of the method if the log level of the Broker
	 * is TIMING_LEVEL, without connection details.
	 * 
	 * @param str to attach to the message being logged
	 * @param obj the timer created by an earlier start call. If null nothing is done.
	 * 
	 * @return nothing
	 * 
	 * Method - logElapsedNotAvailable
	 * 
	 * 
	 ************************************************************************************************/
	private void logElapsedNotAvailable(String str, LogTimer obj)
		{
		if (obj != null)
			{
			try
				{
				long endTime = System.currentTimeMillis();
				String notAvailable = "NA";
				logDebug("TIMING - " + str + ": Connection(" + notAvailable + ") Machine(" + notAvailable + ") Type(" + notAvailable + ") Elapsed(" + (endTime - obj.startTime) + "ms)");
				}
			catch (Throwable e) {}//Incase our assumptions are wrong !
			}
		}

	/***********************************************************************************************
	 * Logs the message as debug. Needs to be sent at the TIMING_LEVEL to be displayed.
	 * 
	 * @param message
	 * 
	 * Method - logDebug
	 * 
	 * 
	 ************************************************************************************************/
	private void logDebug(String message)
		{
		// Messages go out at FINEST, so they appear only when the logger level is FINEST.
		logger.log(TIMING_LEVEL,message);
		}
		

	/***********************************************************************************************
	 * Shows a dialog box and stops the Broker with System.exit; called when the DB won't connect.
	 * 
	 * Method - FailToConnectToDBAndExit
	 * 
	 * 
	 ************************************************************************************************/
	protected void FailToConnectToDBAndExit()
		{
		final String deadText = 
			"Database could not be contacted. Please check your DB configuration and restart Media Services Engine.";
	
		// Log
		Log(deadText);

		// Dialog Box
		JOptionPane.showMessageDialog(null,
			"The Media Services Database could not be contacted. Please check your DB configuration - Media Services Engine cannot continue",
			"Media Services Engine Critical Startup error",
			JOptionPane.ERROR_MESSAGE);

		// Die!!!
		System.exit(0);
		}

	/***********************************************************************************************
	 * 	Opens a Broker  Store / DB
	 *	@param bCleanStart passed on when the broker store is created
	 *	@return nothing
	 *	@exception BrokerStoreException
	 * 
	 * Method - openBrokerStore
	 * 
	 * 
	 ************************************************************************************************/
	private void openBrokerStore(boolean bCleanStart)throws BrokerStoreException
		{
		// If broker store already created then just return
		if (store != null)
			return;
			
		try
			{
        // Create and open database
			String DBPath = System.getProperty("com.dratetro.dms.broker.db.MachineName");

			// Recovery is on only for exactly "Y" (case-sensitive). It goes to StartSession, while
			// bCleanStart goes to GetBrokerStore, so the two flags are independent.
			String Recover = System.getProperty("com.dratetro.dms.broker.db.CleanStart");
			boolean bRecover = false;
			if ((Recover != null) && (Recover.equals("Y")))
				bRecover = true;

			logger.info("Creating Broker Store - path = " + DBPath);
			String FullPath = DBPath + "/" + "dmsdb";
				
			store = BrokerStore.GetBrokerStore(DBPath, "dms","<DB_PASSWORD>",null,bCleanStart);
			logger.info("Full path to DB is " + FullPath + " GetBrokerStore return " + store);

			
			int retry = 1;
			int retryTimer = 10;
			// Waits up to 119 more attempts. Attempts 1 to 6 wait 10, 20, 30, 40, 50 and 60
			// seconds (210 s in total). Every later attempt waits 60 s, so 113 × 60 s = 6780 s. If
			// the store never appears, the full wait is about 6990 s (just under two hours) before
			// the exit dialog.
			while ((retry < 120) && (store == null))
				{
				if (retry > 6) //wait time between cycles
					{
					retryTimer = 60 * 1000;
					}
				else
					{
					retryTimer = (retry * 10) * 1000;		
					}
					
				logger.severe("GetBrokerStore failed retry:" + retryTimer);
		
				try 
					{
					// An interrupted sleep skips that attempt's GetBrokerStore call, but retry
					// still counts up, so an interrupt uses up one attempt.
					Thread.sleep(retryTimer);  
					store = BrokerStore.GetBrokerStore(DBPath, "dms","<DB_PASSWORD>",null,bCleanStart);
					}
				catch (InterruptedException e) 
					{
					// just ignore
					}
					
				retry++;
				}
					
			if (store != null)
				{
				logger.info("Starting Broker Store session...");
						
				store.StartSession(bRecover);

				Log("start deletion of Connection table");
				// Record type 1 is the connection table. No connection outlives a restart, so
				// stale rows would make users or providers look connected.
				BrokerStoreRecord[] recs = 	store.GetRecords(1, null, null);
				if ((recs == null) || (recs.length == 0))
					{
				  } 
				else 
					{
					// 
					// Make sure the Connection table is EMPTY at startup.
					// 
					for (int i = 0; i < recs.length; i++) 
						{
						store.DeleteRecord(1, recs[i].GetRecID());
						}
					}
				Log("Finished deletion of Connection table");

				BrokerStoreRecord[] psrecs = null;
				try
					{
					// A failure reading the profile table (type 12) is only logged. Startup
					// continues and the profiles keep their stored provider counts.
					psrecs = store.GetRecords(12, null, null);
					}
				catch (Exception e)
					{
					e.printStackTrace();
					Log("GetProfileTable",e);
					}

				// Reset the connected provider information of every stored profile
				if ((psrecs != null)  && (psrecs.length != 0))
					{
					for (int i = 0; i < psrecs.length; i++)
						{
						dbProfile aProfile = new dbProfile( (Profile) psrecs[i].GetXMLDoc());
						if (aProfile != null)
							{
							int recordID = psrecs[i].GetRecID();
							// Every connection was just removed, so each profile's
							// connected-provider count goes back to 0 and its name list to empty.
							// This keeps profiles consistent with the cleared connection table.
							aProfile.iCompatibleConnectedProviders = new SimpleInteger(0);
							aProfile.iConnectedProviderNames = "";
							dbProfile aDBProfile = new dbProfile(aProfile,true);
							store.UpdateRecord(12, recordID, aDBProfile);
							}
						}
					}
			
				logger.info("Started Broker Store session successfully");
				}// if (store != null)
			else
				{
				// Put up a window saying that the Broker can't get 
				// hold of the DB and then stop it
				FailToConnectToDBAndExit();
				}
			
			}// try
		catch (BrokerStoreException e)
			{
			// BrokerStoreException is rethrown so the caller can stop startup. A null store never
			// reaches this point, because it ends the process instead.
			Log("Exception at BuildStore ",e);
			e.printStackTrace();
			// Let the caller know about the situation: 
			throw e;                                                                  
			}
			
		}

	/***********************************************************************************************
	 * 	Checks the heartbeat of the connection. If it's timed out simply disconnect.
	 *	@param recid, ConnectionInfo ci, boolean update
	 *	@return true if the connection is still alive
	 * 
	 * Method - checkHeartbeat
	 * 
	 * 
	 ************************************************************************************************/
	private boolean checkHeartbeat(int recid, ConnectionInfo ci, boolean update)
		{
		boolean retval = false;
		Date newtime = ci.getLastHeartbeat();
		Date curtime = new Date();

		// A connection that has never sent a heartbeat counts as just seen, so it cannot time out
		// on this call.
		long timeout = (newtime == null ? curtime.getTime(): newtime.getTime());
		
		// Strictly greater than 1,800,000 ms. A gap of exactly 30 minutes still counts as alive.
		if (curtime.getTime() - timeout > SESSION_TIMEOUT_MS)
			{
			// Timing out has a side effect: the connection is disconnected here, not by the
			// caller.
			DMSResult result = Disconnect(ci.getID());
			Log("The heartbeat interval is greater than the heartbeat timeout. Disconnecting with message: " + result.toString());
			retval = false;
			}
		else
			{
			if (update)
				{
				updateHeartbeat(recid, ci);
				}
			retval = true;
			}
		return retval;
		}
		
	/***********************************************************************************************
	 * 	Updates the heartbeat of the connection
	 *	@param recid, ConnectionInfo ci
	 *	@return the result of the update
	 * 
	 * Method - updateHeartbeat
	 * 
	 * 
	 ************************************************************************************************/
	private DMSResult updateHeartbeat(int recid, ConnectionInfo ci)
		{
		logger.info("UpdateHearBeat(" + recid + "," + ci + ")");
		DMSResult aRes = DMSResult.errNone;

		DMSResult counted = DMSResult.errNone;
		try
			{
			// Update heartbeat and then update the entry in the connection map		
			ci.setLastHeartbeat(new Date());
			// The connection map is keyed by the connection ID string, so this replaces any
			// earlier entry for the same connection. recid is only logged.
			connections.put(ci.getID().getID(),ci);
			aRes = DMSResult.errNone;
			}
		catch (Exception e)
			{
			aRes = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		
		return aRes;
		}

	/***********************************************************************************************
	 * 	Change the state for the job.
	 *	@param id, fromState, reset
	 *	@return the result of the state change
	 * 
	 * Method - changeJobState
	 * 
	 * 
	 ************************************************************************************************/
	private DMSResult changeJobState(JobID id, int fromState, boolean reset)
		{
		logger.info("ChangeJobState(" + id + "," + fromState + "," + reset + ")");
		DMSResult aRes = DMSResult.errUnknownJobID;
        JobInfo jobInfo = new JobInfo();
        // lookUpJobInfo returns -1 when the job is not found, -2 for a duplicate ID, and otherwise
        // the record position, which is passed on.
        int iRes = lookUpJobInfo(id,jobInfo);        

        if(iRes == -1)  // -1 = NOT_FOUND
            aRes = DMSResult.errUnknownJobID;

        else if (iRes == -2) // duplicate
			{
			// A duplicate gets repaired, but this call still reports errJobDuplicateID and changes
			// no state. The caller has to retry.
			this.repairJob(id);
			aRes = DMSResult.errJobDuplicateID;
			}
        else
			aRes = changeJobState(jobInfo, iRes,fromState,reset);
			
		return aRes;
		}

	/***********************************************************************************************
	 * Determines if a user is connected. If a connection exists for a user with the given name
	 * then the method returns true. Note: Case insensitive to userName
	 * 
	 * @param userName
	 * @return boolean
	 * 
	 ************************************************************************************************/
	private boolean isUserConnected(String userName)
		{
		boolean retVal = false;
		//Get all connections and keep looking unil we find a match.
		for (ConnectionInfo connectionInfo : connections.values())
			{
			if (connectionInfo.getType() == 1)
				{
				// Only type 1 (user) connections are compared. userName must not be null.
				if (userName.equalsIgnoreCase(connectionInfo.getUserName()))
					{
					retVal = true;
					break;
					}
				}
			}
			
		return retVal;
		}
		


	/***********************************************************************************************
	 * 	See if the provider name and service are still connected
	 *	@param service, provider
	 *	@return boolean
	 * 
	 * Method - isProviderConnected
	 * 
	 * 
	 ************************************************************************************************/
	private boolean isProviderConnected(String service, String provider)
		{
		boolean retVal = false;
		
		//Get all connections and keep looking unil we find a match.
		for (ConnectionInfo connectionInfo : connections.values())
			{
			// Only type 0 (provider) connections count. Service and provider are each compared
			// without case and must both be non-null.
			if (connectionInfo.getType() == 0)
				{
				if ((service.equalsIgnoreCase(connectionInfo.getService())) && 
					(provider.equalsIgnoreCase(connectionInfo.getProvider())))
					{
					retVal = true;
					break;
					}
				}
			}
			
		return retVal;
		}
  
	
	/***********************************************************************************************
	 * Checks that the connection is known and that its heartbeat has not timed out; a timed out
	 * connection is disconnected by checkHeartbeat.
	 * 
	 *	@param id, update
	 *	@return errNone if successful errBadConnectionID if not found errConnectionTimedOut if timedout (disconnects)
	 * 
	 * Method - isConnectionStillValid
	 * 
	 * 
	 ************************************************************************************************/
	DMSResult isConnectionStillValid( ConnectionID id, boolean update)
		{
		logger.info("IsConnectionStillValid(" + id + "," + update + ")");
        DMSResult aRes = DMSResult.errBadConnectionID;

	    ConnectionInfo ci = new ConnectionInfo();
	    if(ci.getType() == 2)
	        return DMSResult.errNone;

		// LookUpConnection returns -1 when the ID is unknown. Any other value is the record ID
		// used for the heartbeat update.
		int iRes = LookUpConnection(id, ci);

		if(iRes != -1)
			{
			// When update is false, the heartbeat is only checked and its time is not refreshed.
			if (this.checkHeartbeat(iRes, ci, update))
				{
				aRes = DMSResult.errNone;
				}
			else
				{
				aRes = DMSResult.errConnectionTimedOut;
				}
			}
		else
			{
			logger.info("IsConnectionStillValid did not get a valid connection ID." +
			" Result: " + aRes.toString() + " ID: " + id.getID());
			}
        return aRes;
		}		

	/***********************************************************************************************
	 * Returns true if the JobInfo is indicated to have failed.  The conditions for a failed job are:
	 * <UL>
	 *  <LI>State is failed.</LI>
	 *  <LI>An error is applied to the job.</LI>
	 * </UL> 
	 * 
	 * 
	 *	@param JobInfo
	 *	@return boolean
	 * @see JobInfo
	 * 
	 * Method - isJobFailed
	 * 
	 * 
	 ************************************************************************************************/
	private boolean isJobFailed(JobInfo ji)
		{
        boolean retVal = false;
        
        // State 4 is the failed state; its name comes from JobInfo.kStateNames[4] in
        // describeJobIndented.
        if(ji.getState() == 4)
            {
            retVal = true;
            }
        else if (ji.getJobError() != null && !ji.getJobError().equals(""))
            {
            retVal = true;
    		}
        
        return retVal;
        }
    
    
    
	/***********************************************************************************************
	 * Returns true if the JobInfo is indicated to have completed.  The conditions for a completed job are:
	 * <UL>
	 * <LI>State is complete (successfully).</LI>
	 * <LI>State is done and no error is applied to the job.</LI>
	 * </UL> 
	 * 
	 * 
	 *	@param JobInfo
	 *	@return boolean
	 * @see JobInfo
	 * 
	 * Method - isJobComplete
	 * 
	 * 
	 ************************************************************************************************/
	private boolean isJobComplete(JobInfo ji)
		{
        boolean retVal = false;
        
        // State 3 counts as complete whatever error is set. State 1000 counts only when no error
        // is attached.
        if(ji.getState() == 3)
            {
            retVal = true;
            }
        else if ((ji.getState() == 1000)  &&(ji.getJobError() == null))
            {
            retVal = true;
    		}
        
        return retVal;
        }
    
    
	/***********************************************************************************************
	* Builds a summary of the jobs state in a string buffer and returns this buffer.
	* 
	* @param   job information
	* @return a buffer containing a description of the job.
	*  
	* Method - describeJob
	* 
	*************************************************************************************************/
	private StringBuffer describeJob(JobInfo ji)
	    {
		return describeJobIndented(ji, null /* hint: allocate a StringBuffer for me */, 0);
		}
	
	private StringBuffer describeJobInto(JobInfo ji, StringBuffer sb)
	    {
		return describeJobIndented(ji, sb, 0);
		}	

	/**
	 * Appends the string indented by i levels, followed by a line separator.
	 * 
	 * Method - appendIndented
	 * 
	 * 
	 ************************************************************************************************/
	private void appendIndented(StringBuffer sb, String str, int i)
	    {
		// Four spaces per level, e.g. i = 3 gives 12 spaces. Zero or negative i adds no
		// indentation.
		while (i-- > 0)
			sb.append("    "); // 4 spaces
			
		sb.append(str);
		sb.append(LINE_SEPARATOR);
		}
	
	/**
	 * Stores the UI name for the given service, or reloads all service UI names from the store
	 * when no name is given or nothing was loaded yet.
	 * 
	 * Method - loadServiceNames
	 * 
	 * 
	 ************************************************************************************************/
	private void loadServiceNames(String serviceName, String uiName)
		{
		// A single put happens only when the map already exists and a name is given. Otherwise the
		// whole map is rebuilt from the store. In that case the given pair is not stored unless
		// the store already has it.
		if ((properties != null) && (serviceName != null))
			{
			// Hashtable rejects null keys and values, so uiName must be non-null on this path.
			properties.put(serviceName, uiName);
			}
		else
			{
	  		String svcName;
	        String newName;
	        
			// Create new HT
			properties = new Hashtable<String,String>();

  	     try
        {
	
			// Get the list of known service names and their ui name then store them in the HT.
			BrokerStoreRecord[] recs = store.GetRecords(2, null, null);
			
			if ((recs != null) && (recs.length > 0))
				{
				for (int i=0;i<recs.length;i++)
					{
		        ServiceInfo svcInfo = (ServiceInfo) recs[i].GetXMLDoc();

		        if (svcInfo != null)
		            {
		            svcName = svcInfo.getName();
		            newName = svcInfo.getUIName();
		            properties.put(svcName,newName);
		            }
		    	}
		    }
		 }//try
		catch (BrokerStoreException e)
			{
			Log("UpdateServiceNameHash",e);
			}
			}
		}
	
	/***********************************************************************************************
	* Gets the UI name for the specified service from the loaded service names.
	* 
	* @param   String serviceName
	* @return  String, ui name of service, or serviceName if not found in properties
	*  
	* Method - getServiceUIName
	* 
	*************************************************************************************************/
	private String getServiceUIName(String serviceName)
		{
		String uiName = null;
		if (properties == null)
			{
			// Loads on first use. After that the cached names are used until loadServiceNames
			// rebuilds them.
			loadServiceNames(null,null);
			}

		if (properties != null)
			{
			uiName = properties.get(serviceName);
			}

		//If the name wasn't found in properties then just use the service name.
		if (uiName == null)
			{
			// An unknown service is shown by its internal name, so the result is null only if
			// serviceName is null.
			uiName = serviceName;
			}

		return uiName;
		}	
	
	/***********************************************************************************************
	* Gets the formated date/time for the java date.
	* 
	* @param   java date 
	* @return  formated date/time string
	*  
	* Method - formatDate
	* 
	*************************************************************************************************/
	private String formatDate(java.util.Date d)
		{
		String sStatus = null;
		if(d != null) 
			sStatus = DateFormat.getDateTimeInstance().format(d);
		
		return sStatus;
		}
	
	/***********************************************************************************************
	* Returns the contents of the specified input string if it was provided and not null.
	* 
	* @param  a null or valid string. 
	* @return the input string or the default on of not available.
	*  
	* Method - orNotAvailable
	* 
	*************************************************************************************************/
	private String orNotAvailable(String str)
		{
		if (str == null)
			str = "N/A";
		return str;
		}	
		
	/***********************************************************************************************
	* Builds a summary of the jobs state in a string buffer and returns this buffer.
	* 
	* @param job information
	* @param a buffer to use - if null then create
	* @param total indention used to indent the job name and all of its attributes
	* @return a buffer containing a description of the job.
	*  
	* Method - describeJobIndented
	* 
	*************************************************************************************************/
	private  StringBuffer describeJobIndented(JobInfo ji, StringBuffer sb, int indent)
	    {
		if (ji != null)
	        {
			String sVal;
			String sName = ji.getName();
	
			//Create the buffer if one was not provided.
			if (sb == null)
	            {
	            sb = new StringBuffer();
	            }

			//Either Job Name (ID) or just ID
			if (sName == null || sName.equals(""))
	            {
				// Same "(ID)" format as getJobDisplayName, so job names read alike in both places.
				sName = "(ID)" + ji.getID().toString();
	            }
			else
	            {
				sName += " (ID: " + ji.getID().toString() + ")";
	            }
			appendIndented(sb, "         Job: " + sName, indent);
	
			appendIndented(sb, "     Service: " + orNotAvailable(getServiceUIName(ji.getService())), indent);
			appendIndented(sb, "Submitted By: " + orNotAvailable(ji.getUser()), indent);
			appendIndented(sb, "Processed By: " + orNotAvailable(ji.getProvider()), indent);
			appendIndented(sb, "Submitted At: " + orNotAvailable(formatDate(ji.getSubmitTime())), indent);
			appendIndented(sb, "  Started At: " + orNotAvailable(formatDate(ji.getStartTime())), indent);
			appendIndented(sb, "Completed At: " + orNotAvailable(formatDate(ji.getCompleteTime())), indent);
			
			// The failed check runs first. A state 3 job with a non-empty error is therefore
			// reported as failed, not complete.
			if(isJobFailed(ji))
	            {
				appendIndented(sb, "       State: " + JobInfo.kStateNames[4], indent);
				JobError error =  ji.getJobError();
				if (error != null)
	                {
					appendIndented(sb, "  Error Code: " + orNotAvailable(error.toString()), indent);
					appendIndented(sb, "    Severity: " + ((error.isFatal()) ? "Fatal": "Non-Fatal"), indent);
	                }        
	            }
			else if(isJobComplete(ji))
	            {
				appendIndented(sb, "       State: " + JobInfo.kStateNames[3], indent);
				JobStatus status =  ji.getJobStatus();
				if (status != null)
	                {
					sVal = status.getStatusDetail();
					if (sVal != null && !sVal.equals(""))
						appendIndented(sb, "      Status: " + sVal, indent);
	                }
	            }
			else
	            {
	            sVal = "Unknown";
	            int iJobState = ji.getState();
	            // Indexes 0 to MAX_JOB_STATE are read from kStateNames. Any other state, e.g. 1000
	            // with no match above, shows as "Unknown".
	            if (iJobState >= 0 && iJobState <= MAX_JOB_STATE)
	                {
	                sVal = JobInfo.kStateNames[iJobState];
	                }
	                
				appendIndented(sb, "       State: " + sVal, indent);
	            }
	            
			// getService() must not be null here, because equals is called on it.
			if(ji.getService().equals(BATCH_SERVICE))
				{
				// Add Constituent Jobs for Batch Type Jobs
				JobParameterList jpl = new JobParameterList();
				int rc = lookUpJobParams(ji.getID(), jpl);
	
				if (rc != NOT_FOUND)
	                {
					int numSubJobs = jpl.CountInstances("SubJobID");
					if(numSubJobs > 0)
	                    {
	                    appendIndented(sb, "", indent);
						appendIndented(sb, "This is a batch job with " + numSubJobs + " component jobs:", indent);
	                    appendIndented(sb, "", indent);

					    for(int i = 0; i < numSubJobs; i++)
	                        {
				            Parameter param = jpl.GetParameter("SubJobID", i);
		
                            if(param != null)
	                            {
                                String subJobValue = param.getValue();
				                if(subJobValue != null)
	                                {
		       		                JobID subJobID = new JobID(subJobValue);
				        	        JobInfo jiChild = new JobInfo();
		       			            int iRes = lookUpJobInfo(subJobID, jiChild);
		       			            
		 			                // Sub-jobs that cannot be found (negative result) are skipped
		 			                // silently, so the printed count can be higher than the jobs
		 			                // listed.
		 			                if(iRes >= 0)  // found the job
		 			                    {
		     			 	            // Recurses into the same buffer one level deeper. A batch
		     			 	            // inside a batch indents again, e.g. level 2 is 8 spaces.
		     			 	            describeJobIndented(jiChild,sb, indent + 1);
		 			                    }
	 			                } // end if subJobValue != null
	 			            } // end if param != null
			                } // End for number subjobs
		                } // End if we have subjobs
	                } // End if job parameters found
				} // End if BATCH   
			
			// Add newline after job
		    appendIndented(sb, "", indent);
	        } // if(ji != null)

		return sb;
		}
	
	//Returns the best guess at what the Machine name is.		
	private String getMachineName()
		{
		String machineName = null;
		
		//Get a machine name for debugging.
		try
			{
			InetAddress address = InetAddress.getLocalHost();
			if (address != null)
				{
				machineName = address.getHostName();
				// Falls back to the IP address when the host name is empty. Returns null if the
				// local host cannot be resolved, and the message then leaves out the machine part.
				if ((machineName == null) || (machineName.equals("")))
					{
					//If we do not have a machine name then just use the IP Address.
					machineName = address.getHostAddress();
					}
				}
			}
		catch (UnknownHostException e) {Log("GetBrokerMachine",e);}	
		
		return machineName;
		}

	private String buildJobMessage(boolean includeUser, JobInfo ji)
	    {
		String   machineName = getMachineName();
		StringBuffer msg = new StringBuffer();
		
		// Add job information
		msg.append(describeJob(ji));		
		msg.append("--");
			
		//Add Information about the broker.
		msg.append("DMS Broker");
		if (machineName != null) 
			{
			msg.append(" (Machine Name: ");
			msg.append(machineName);			
			msg.append(")");
			}
		msg.append( LINE_SEPARATOR);
	
		return msg.toString();
		}

	/**
	 * Returns JobInfo.getName(). If the JobName is either null or empty, then returns "(ID)#" 
	 * where # is JobInfo.getID().toString() method
	 * @param JobInfo
	 * return String
	 */
	private String getJobDisplayName(JobInfo jinfo)
		{
		String retval = jinfo.getName();
		
		if (retval == null || retval.equals(""))
			{
			retval = "(ID)" + jinfo.getID().toString();
			}
		
		return retval;
		}

	/**
	* Sends an e-mail to the specified recipient using the following Broker  properties:
	* <ul>
	* <li><tt>com.dratetro.dms.broker.smtp.server</tt>
	* <li><tt>com.dratetro.dms.broker.smtp.username</tt>
	* <li><tt>com.dratetro.dms.broker.smtp.password</tt>
	* <li><tt>com.dratetro.dms.broker.from.address</tt>
	* </ul>
	*
	* @param inRecipient e-mail address.
	* @param inSubject the subject of the e-mail.
	* @param inMessage the body of the e-mail.
	*  
	*/
	private  void sendEmailNotification(String inRecipient, String inSubject, String inMessage)
	    {
		String smtpServer, smtpUsername, smtpPassword, fromAddress;

		smtpServer = System.getProperty("com.dratetro.dms.broker.smtp.server");
		smtpUsername = System.getProperty("com.dratetro.dms.broker.smtp.username");
		smtpPassword = System.getProperty("com.dratetro.dms.broker.smtp.password");
		fromAddress = System.getProperty("com.dratetro.dms.broker.from.address");
		
		// The SMTP server and from address are required. The user name and password are passed on
		// as found, even when null.
		if (smtpServer == null || smtpServer.equals("") ||
	        fromAddress == null || fromAddress.equals(""))
	        {
			Log("Cannot send e-mail notification \"" + inSubject + "\"--please configure the Broker's settings first.");
	        }
	    else if (inRecipient == null || inRecipient.equals(""))
	        {
			Log("Cannot send e-mail notificaiton \"" + inSubject + "\"--the notify address is invalid");
	        }
		else 
			{
			 try
				{
					{
					AvMail  m = null;
					
		        	m = new AvMail(smtpServer, smtpUsername, smtpPassword);
		        	// A failed send or any exception is only logged. Notification failures never
		        	// reach the caller.
		        	if (!m.Send(fromAddress, inRecipient, inSubject, inMessage))
		        		{
		        		Log("Cannot send e-mail notification \"" + inSubject + "\"--error: " + m.getError());
		        		}
					}
				}
			catch (Throwable T)
				{
				Log("Caught exception sending eMail notification.",T);
				T.printStackTrace();
				}
			}
		}

	/**
	* Sends the specified text as a file to the given FTP address.<br>
	* The user name, password and file name are taken from the URL; without a user name an
	* anonymous login is used, and without a file name the file is named after the ID with ".txt".
	*
	@param inAddressPath the address to the file, including the name of the server (also can include username and password)
	@param inID used to name the file when the address has no file name
	@param inLogTxt the first part of the file contents
	@param inDetailTxt the part of the file contents written after a blank line
	*/
	private  void sendFtpNotification(String inAddressPath, String inID, String inLogTxt, String inDetailTxt)
	    {
		try
	        {
			//Check to see if supplied address is valid

			AvURL url = new AvURL(inAddressPath);
			String server = null;
			String userName = null;
			String password = null;
			String filename = null;
			int port = 0;
			int reply = 0;
			String tempdir;
				int counter = 0;

			server = url.getHost();
			userName = url.getUserName();
			password = url.getPassword();
			filename = url.getFile();
		    port = url.getPort();
		    
		    //See if we need to use anonymous
		    if (userName == null)
		        {
		        // Without a user name in the URL, an anonymous login is used with a fixed
		        // e-mail-style password.
		        userName = "anonymous";
		        password = "anonymous@mail.example";
		        }

		    //See if we need to generate a name
			if (filename == null || (filename.equals("")))
		        {
		        // Without a file name in the URL, the file is named after the ID, e.g. ID "42"
		        // gives "42.txt".
		        filename = inID + ".txt";
		        }

			// Connect to the server & login
			AvFTP ftp = new AvFTP(false);
			reply = ftp.connect(server,port,userName,password);	

		    // Change into each directory of the path in turn
			while ((reply == 0) && ((tempdir = url.getNextDir()) != null))
				{
				reply = ftp.changeDir(tempdir);
			 	}

			if(reply == 0)
				{
				// Send the log file contents
				String line = System.getProperty("line.separator");
				// The log text, a blank line, and then the detail text, using the platform line
				// separator.
				reply = ftp.putASCIIString(inLogTxt + line + line + inDetailTxt,filename);
					
				// Close the session
				if(reply == 0)
	                {
					ftp.disconnect();
	                }
				}

			// 0 is success. The negative codes below are turned into log messages. Codes not
			// listed fall to the default branch with the number shown.
			switch(reply)
				{
				case 0 :	//success!
					break;

				case -2:
	                {
					Log("Cannot send FTP notification due to unknown host: " + server);
	                }
					break;
				
				case -4:
				case -5:
	                {
					Log("Cannot send FTP notification due to invalid user name or password: " + userName);
	                }
					break;

				case -6:
	                {
					Log("Cannot send FTP notification: server is requesting an account name, which is unsupported by DMS.");
	                }
					break;
	
				case -8:
	                {
					Log("Cannot send FTP notification: The path is invalid: " + url.getPath());
	                }
					break;
				
				case -9:
	                {
					Log("Cannot send FTP notification: The connection was prematurely terminated by the host.");
					}
					break;
				case -10:
	                {
					Log("Cannot send FTP notification: Unable to open a data connection to the host.");
					}
					break;

				default:
					Log("Cannot send FTP notification due to an unknown error (code " + reply + ").");
					break;

				}
	        } // try
	    catch (MalformedURLException urlEx)
	        {
	        // A bad address is logged, not thrown, like every other FTP failure here.
	        Log("Cannot send FTP notification due to bad address: " + inAddressPath,urlEx);
	        urlEx.printStackTrace();
	        }
	    catch (Throwable t)
	        {
	        Log("Cannot send FTP notification: ",t);
	        t.printStackTrace();
	        }
		} // end sendFtpNotification
	
	/**
	* Sends a PopUp Message.
	* 
	*/
	private void showPopUpMessage(String message, String magicCookie, String actionLink)	
	    {
    	DMSPopUpMessage.Send(message, magicCookie, actionLink);	  
    	}	
		
	}
