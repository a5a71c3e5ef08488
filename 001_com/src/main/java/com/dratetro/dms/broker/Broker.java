package com.dratetro.dms.broker;

import com.dratetro.dms.broker.storage.BrokerStore;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbCapabilitiesParameterList;
import com.dratetro.dms.broker.storage.dbConnectionInfo;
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
import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.DMSPopUpMessage;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.EnumerationConstraints;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.JobStuff;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.MessageType;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterConstraints;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.ServiceDefinition;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.SimpleInteger;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.Version;
import com.dratetro.dms.utils.XMLParser;
import com.dratetro.utils.AvFTP;
import com.dratetro.utils.AvMail;
import com.dratetro.utils.AvURL;
import com.dratetro.utils.IniFile;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;

/**
 * This class represents the DMS Broker (the Global Broker).
 * Broker class. Implements IProviders, IServices,
 * IProfiles, ICapabilities, IConnections, IJobs, ILogging
 */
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
	private static final int STATE_PENDING = 1;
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
		System.exit(1);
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
				BrokerStoreRecord[] recs = 	store.GetRecords(IBrokerStore.kConnectionTableIndex, null, null);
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
						store.DeleteRecord(IBrokerStore.kConnectionTableIndex, recs[i].GetRecID());
						}
					}
				Log("Finished deletion of Connection table");

				BrokerStoreRecord[] psrecs = null;
				try
					{
					// A failure reading the profile table (type 12) is only logged. Startup
					// continues and the profiles keep their stored provider counts.
					psrecs = store.GetRecords(IBrokerStore.kProfilesTableIndex, null, null);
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
							store.UpdateRecord(IBrokerStore.kProfilesTableIndex, recordID, aDBProfile);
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

		// LookUpConnection returns -1 when the ID is unknown. Any other value is the record ID
		// used for the heartbeat update.
		int iRes = LookUpConnection(id, ci);
	    if(iRes != -1 && ci.getType() == 2)
	        return DMSResult.errNone;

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
        else if ((ji.getState() == JobInfo.kHistoryState)  &&(ji.getJobError() == null))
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
			BrokerStoreRecord[] recs = store.GetRecords(IBrokerStore.kServiceTableIndex, null, null);
			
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
			try
				{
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
					
				}
				}
			finally
				{
				// Close the session
				ftp.disconnect();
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
	private void showPopUpMessage(String address, String subject, String message)	
	    {
    	DMSPopUpMessage.Send(address, subject, message);	  
    	}
	private static final int FLAG_SET = 1;
	private static final boolean DEFAULT_ENABLED = true;

	private static short sequenceCounter = 0;

	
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
									iSubJobState == JobInfo.kHistoryState)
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
			store.UpdateRecord(IBrokerStore.kJobTableIndex, currentRecID, newInfo);
			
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
			    dbJobInfo dbjobinfIgnore = new dbJobInfo(newInfo);
			    dbjobinfIgnore.setState(JobInfo.kHistoryState);
				store.UpdateRecord(IBrokerStore.kJobTableIndex, currentRecID, dbjobinfIgnore);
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
				BrokerStoreRecord[] brsrs = store.GetRecords(IBrokerStore.kJobTableIndex, dbFindInfo, null);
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
						this.store.DeleteRecord(IBrokerStore.kJobTableIndex, brsr1.GetRecID());
						foundProblem = true;
					}
					if ((js1 == js2)||(js2!=1)) {
						store.DeleteRecord(IBrokerStore.kJobTableIndex,brsr2.GetRecID());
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
			brsr = store.GetRecord(IBrokerStore.kUserTableIndex, dbu);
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
				recID = store.AddRecord(IBrokerStore.kUserTableIndex, admin);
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
			BrokerStoreRecord brsr = store.GetRecord(IBrokerStore.kProviderTableIndex, dbProvInfo);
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
			BrokerStoreRecord brsr = store.GetRecord(IBrokerStore.kServiceTableIndex, dbv);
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
				recID = store.AddRecord(IBrokerStore.kServiceTableIndex, dbv);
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
			BrokerStoreRecord brsr = store.GetRecord(IBrokerStore.kMessageTableIndex, dbi);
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
			BrokerStoreRecord brsr = store.GetRecord(IBrokerStore.kProfilesTableIndex, template);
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
			brsrs = store.GetRecords(IBrokerStore.kJobTableIndex, dbji, null);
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
			BrokerStoreRecord[] brsrs = store.GetRecords(IBrokerStore.kJobTableIndex, dbji, null);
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
			BrokerStoreRecord brsr = store.GetRecord(IBrokerStore.kJobParamsTableIndex, dbjpl);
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
		    BrokerStoreRecord[] brsrs = store.GetRecords(IBrokerStore.kCapabilityTableIndex, dbcpl, null);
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
	 * @param serviceName
	 * @param parameterType
	 * @param result
	 * @return the record ID, or -1 if not found
	 */
	private int lookUpServiceParams(String serviceName,int parameterType, ServiceParameterList result) {
		dbServiceParameterList dbspl = new dbServiceParameterList();
		BrokerStoreRecord brsr = null;
		int recID = -1;
		dbspl.setServiceName(serviceName);
		
		try {
			
			// Type 0 is read from table 8, any other type from table 9
			if (parameterType == 0)
				brsr = store.GetRecord(IBrokerStore.kServiceINTableIndex, dbspl);
			else
				brsr = store.GetRecord(IBrokerStore.kServiceOUTTableIndex, dbspl);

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
			BrokerStoreRecord brsr = store.GetRecord(IBrokerStore.kJobResultsTableIndex, dbjpl);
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

	// Privileges
	private static final int PRIVILEGE_NONE = 0;
	
	public DMSResult GetJobResults(ConnectionID id, JobID jid,
			JobParameterList results) {
		logger.info("ChangeJobState(" + id + "," + jid + "," + results + ")");
		DMSResult result = DMSResult.errNone;
		result = checkPrivileges(id, 1);
		if (result.equals(DMSResult.errNone)) {
			int index;
			index = lookUpJobResults(jid, results);
			if (index == -1) {
				JobInfo ji = new JobInfo();
				index = lookUpJobInfo(jid, ji);
				if (index == -1) {
					result = DMSResult.errUnknownJobID;
				} else {
					int state = ji.getState();
					switch (state) {
					case 3:
					case 4:
					case JobInfo.kHistoryState:
						result = DMSResult.errNoParameters;
						break;
					default:
						result = DMSResult.errJobNotFinished;
					}
				}
			}
		}
		return result;
	}

	// Maps an object index for the given service; the index is returned unchanged.
	private int resolveIndex(String service, int index) throws Exception {
		return index;
	}

	/**
	 * Checks to see if the connection with specified id has the given level of
	 * privilege to do the operation
	 * 
	 * @param id
	 *            ConnectionID to check
	 * @param minPrivilege
	 *            required privilege level
	 * @return DMSResult.errNone if the operation is permitted, otherwise an error.
	 */

	private DMSResult checkPrivileges(ConnectionID id, int minPrivilege) {
		return checkPrivileges(id, minPrivilege, null, null, null);
	}

	private DMSResult checkRecipientPrivileges(ConnectionID id,
			int minPrivilege, Recipient recipient) {
		logger.info("ValidatePrivileges(" + id + "," + minPrivilege + ","
				+ recipient + ")");
		DMSResult result = DMSResult.errInsufficientPrivileges;
		int recipientType = -1;
		if (null != recipient) {
			recipientType = recipient.getType();
		}
		switch (recipientType) {
		case 0:
			result = checkPrivileges(id, minPrivilege, recipient.getName(),
					null, null);
			break;
		case 1:
			result = checkPrivileges(id, minPrivilege, null, recipient.getName(),
					recipient.getService());
			break;
		default:
			result = checkPrivileges(id, minPrivilege, null, null, null);
			break;
		}
		return result;
	}

	private DMSResult checkPrivileges(ConnectionID id, int minPrivilege,
			String user) {
		return checkPrivileges(id, minPrivilege, user, null, null);
	}

	private DMSResult checkPrivileges(ConnectionID id, int minPrivilege,
			String provider, String service) {
		return checkPrivileges(id, minPrivilege, null, provider, service);
	}

	private DMSResult checkPrivileges(ConnectionID id, int minPrivilege,
			String user, String provider, String service) {
		logger.info("ValidatePrivileges(" + id + "," + minPrivilege + ","
				+ user + "," + provider + "," + service + ")");
		DMSResult result = DMSResult.errInsufficientPrivileges;

		/*
		 * The broker must be able to do basic operations. This is the first
		 * check to avoid logging errant privilege errors.
		 */
		if (id != null && ((Object) id).equals(
				BrokerInternalConnectionID.BROKER_INTERNAL_ID)) {
			return DMSResult.errNone;
		}

		/*
		 * No session, no access, except for some special cases.
		 */
		if (id != null) {
			result = isConnectionStillValid(id, true);
		}

		switch (minPrivilege) {
		case PRIVILEGE_NONE:
			result = DMSResult.errNone;
			break;
		default:
			if (null == id) {
				result = DMSResult.errInsufficientPrivileges;
			} else if (result.equals(DMSResult.errNone)) {
				/*
				 * Session is still valid, determine access privilege
				 */
				ConnectionInfo ci = new ConnectionInfo();
				LookUpConnection(id, ci);
				int type = ci.getType();
				if (2 == type) {
					return DMSResult.errNone;
				}
				else if (type == 0) {
					if (!CheckIfServiceIsValid(ci.getService())) {
						Log("ValidatePrivileges: CheckIfServiceIsValid returned false ");
						return DMSResult.errProviderDongleNotFound;
					}
				}
				result = DMSResult.errInsufficientPrivileges;
				switch (minPrivilege) {
				case 1:
					result = DMSResult.errNone;
					break;
				case 2:
					if (type == 1) {
						result = DMSResult.errNone;
					}
					break;
				case 3:
					if (type == 0) {
						if (null != provider && null != service &&
								provider.equalsIgnoreCase(ci.getProvider()) &&
								service.equalsIgnoreCase(ci.getService())) {
							result = DMSResult.errNone;
						}
					} else if (type == 1) {
						if (user != null) {
							if (user.equals(ci.getUserName())) {
								result = DMSResult.errNone;
							}
						}
					}
					break;
				case 4:
					if (type == 0) {
						result = DMSResult.errNone;
					}
					break;
				case 5:
				case 6:
					if (isAdminConnection(ci)) {
						result = DMSResult.errNone;
					} else {
						if (minPrivilege == 5) {
							if (type == 0) {
								if (null != provider && null != service) {
									String cp = ci.getProvider();
									String cs = ci.getService();
									if (provider.equals(cp) &&
										service.equals(cs)) {
										result = DMSResult.errNone;
									}
								}
							} else if (type == 1) {
								if (user != null) {
									if (user.equals(ci.getUserName())) {
										result = DMSResult.errNone;
									}
								}
							}
						}
					}
					break;
				}
			}
		}
		return result;
	}

	private boolean isAdminConnection(ConnectionInfo ci) {
		boolean result = false;
		UserInfo ui = new UserInfo();
		if (ci != null &&
			ci.getType() == 1) {
			String un = ci.getUserName();
			if (un != null) {
				if (lookUpUser(un, ui) != -1) {
					result = ui.isAdmin();
				}
			}
		}
		return result;
	}

	private Recipient recipientFor(ConnectionID connID) {
		Recipient result = null;
		ConnectionInfo ci = new ConnectionInfo();
		if (LookUpConnection(connID, ci) != -1) {
			if (ci.getType() == 0) {
				result = Recipient.createProviderRecipient(
						ci.getService(), ci.getProvider());
			} else {
				result = Recipient.createUserRecipient(ci.getUserName());
			}
		}
		return result;
	}

	private int countConnectedProviders() {
		int count = 0;
		try {
			BrokerStoreRecord[] records = store.GetRecords(IBrokerStore.kProviderTableIndex,
					null, null);
			if (null != records &&
				records.length > 0) {
				for (int i = 0; i < records.length; i++) {
					ProviderInfo pi = (ProviderInfo) records[i].GetXMLDoc();
					if (null != pi) {
						if (isProviderConnected(pi.getServiceName(),
								pi.getProviderName())) { count++; }
					}
				}
			}
		} catch (Exception e) {
			Log("CountConnectedProviders", e);
			count = 0;
		}
		return count;
	}

	private int noIndex() {
		return -1;
	}

	private int noIndexAlt() {
		return -1;
	}

	/**
	 * Requests version information
	 * 
	 * @param id
	 *            ConnectionID of the caller
	 * @param version
	 *            parameter which gets filled with the version information
	 * @return the result of the privilege check
	 */

	public DMSResult GetVersion(ConnectionID id, Version version) {
		logger.info("ValidatePrivileges(" + id + "," + version + ")");
		DMSResult result = DMSResult.errNone;
		result = checkPrivileges(id, PRIVILEGE_NONE);
		version.setRevision(1, 0);
		version.setInfo("AVID DMS Broker Version 1.0");
		return result;
	}

	/**
	 * Makes a copy of the connections table
	 * 
	 * @return Vector Returns vector containing all connections
	 */

	@SuppressWarnings("unchecked")
	Vector copyConnections() {
		Vector result = new Vector();
		try {
			Collection values = connections.values();
			if (null != values) {
				Iterator it = values.iterator();
				ConnectionInfo ci = null;
				while (it.hasNext()) {
					ci = (ConnectionInfo) it.next();
					ConnectionInfo newci = new ConnectionInfo();
					newci.copy(ci);
					result.addElement(newci);
				}
			}
		} catch (Throwable e) {
			result.removeAllElements();
		}
		return result;
	}

	// Removes the first stored connection of the same provider and service.
	private void removeProviderConnections(ConnectionInfo ci) {
		if (ci.getType() == 0) {
			Collection values = connections.values();
			if (values != null) {
				Iterator it = values.iterator();
				ConnectionInfo nci = null;
				while (it.hasNext()) {
					nci = (ConnectionInfo) it.next();
					if (nci.getType() == ci.getType()) {
						if (nci.getService().equals(ci.getService())) {
							if (nci.getProvider().equals(ci.getProvider())) {
								connections.remove(nci.getID().getID());
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Logs in to the DMS system so it can perform other functions
	 * 
	 * @param id
	 *            receives the new connection ID
	 * @param ci
	 *            Information about the prospective user or provider.
	 * @return DMSResult.errNone, or an error.
	 */

	public DMSResult Connect(ConnectionID id, ConnectionInfo ci) {

		logger.info("Connect " + id + "," + ci + ")");
		UserInfo ui = new UserInfo();
		String uName ="";
		boolean userAuth = false;

		DMSResult result = DMSResult.errNone;

		// Give the connection a fresh ID
        id.copy(new ConnectionID());
        
		ci.setID(id);

		LogTimer timer = startTimerWithConnectionInfo("Connect", ci);

		int type = ci.getType();
		Password userPassword = ci.getPassword();

		if (userPassword!=null && !userPassword.isEncrypted()) {
			userPassword.encryptPassword();
		}

		if (type == 0) {
			result = DMSResult.errUnknownProvider;
			String provider = ci.getProvider();
			String service = ci.getService();
			if (provider != null && service != null) {
				if (CheckIfServiceIsValid(service)) {
					// first make sure service exists
					if (!hasService(service)) {
						result = DMSResult.errUnknownService;
						logger.severe("Failed to find service for provider, service=" +
								service + ", provider=" + provider + ",result=" + result);
					} else {
						ProviderInfo pi = new ProviderInfo();
						result = DMSResult.errUnknownProvider;
						int index = lookUpProvider(service, provider, pi);
						if (index == -1) {
							pi.setMachineIP(ci.getMachineIP());
							result = AddProvider(BrokerInternalConnectionID.BROKER_INTERNAL_ID,
													service, provider,
													ci.iMachine,
													ci.iApplication, pi);
						} else {
							result = DMSResult.errNone;
						}
						if (!result.equals(DMSResult.errNone)) {
							logger.severe("Failed to add provider, service=" +
									service + ", provider=" + provider + ",result=" + result);
						} else {
							/*
							 * Mark the profiles with the connected provider
							 */
							result = addProviderToProfiles(service, provider);
							if (!result.equals(DMSResult.errNone)) {
								Log("Encountered error while marking proviles " +
										"with connected providers (" + result +
										")");
								result = DMSResult.errNone;
							}
							releaseProviderJobs(ci);
						}
					}
				} else {
					Log("Connect() - Returned Provider dongle not found for " +
							"service " + service);
					result = DMSResult.errProviderDongleNotFound;
				}
			} else {
				result = DMSResult.errBadConnectionInfo;
			}

		} else if (type == 1) {
			result = DMSResult.errUnknownUser;
			uName = ci.getUserName();
			Password userPass = ci.getPassword();

			if (uName == null || userPass == null) {
				result = DMSResult.errBadConnectionInfo;
				Log("Connect returns: " + result.toString());
				logElapsed("Connect", timer);
				return result;
			}
			
			
			String wgServerName = System
			.getProperty("com.dratetro.dms.broker.WorkgroupServerName");
			result = DMSResult.errBadUserOrPassword;
			boolean doLocalAuth = false;
			if (wgServerName != null) {
				if (wgServerName.length() > 0) {
					result = BrokerHelper.AuthenticateWithWGServer(wgServerName, uName,
							userPassword.getEncryptedPassword(), ui);
					if (result == DMSResult.errNone) {
						ci.setType(1);
						userAuth = true;
					} 
				} else
					doLocalAuth = true;
			} else
				doLocalAuth = true;
			
			if (doLocalAuth == true) {
				if (lookUpUser(uName, ui) != -1) {
					Password storedPassword = ui.getPassword();
					// check
					if (storedPassword.equals(userPass)) {
						result = DMSResult.errNone;
						if (UserInfo.IsAdministratorName(uName)) {
							ci
							.setType(1);
						}
					} else {
						Password tmpPW = ui.getPassword();
						if (tmpPW.toString()!=null && tmpPW.toString().equals("")) {
				            tmpPW.setEncrypted(false);
				            tmpPW.encryptPassword();

							storedPassword = ui.getPassword();
							// check again

							
							if (storedPassword.equals(userPass)) {
								userAuth = true;
								result = DMSResult.errNone;
								if (UserInfo.IsAdministratorName(uName)) {
									ci
									.setType(1);
								}
							} else {
								result = DMSResult.errBadUserOrPassword;
							}
						} else {
							result = DMSResult.errBadUserOrPassword;
						}
					}
				} else {
					result = DMSResult.errBadUserOrPassword;
				}
			}
		} else {
			result = DMSResult.errBadConnectionInfo;
		}
		if (result == DMSResult.errNone) {
			try {
				updateHeartbeat(1, ci);
				if (userAuth == true) {
					DMSResult user = SetUserInfo(BrokerInternalConnectionID.BROKER_INTERNAL_ID, uName, ui);
					if (DMSResult.errUnknownUser == user) {
						AddUser(id, uName, userPassword, ui);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log("Connect", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString()
						+ e.toString());
			}
		}
		logger.info("Connect returns: " + result.toString());
		logElapsed("Connect", timer);
		return result;
	}

	/**
	 * Changes the state of the jobs in state 2 that are assigned to the
	 * given provider connection.
	 * 
	 * @param ci
	 *            the provider connection
	 */
	void releaseProviderJobs(ConnectionInfo ci) {
		if (ci.getType() == 0) {
			JobInfo ji = new JobInfo();
			ji.setProvider(ci.getProvider());
			ji.setService(ci.getService());
			ji.setState(2);
			Vector jobList = new Vector();
			DMSResult result = listJobs(ji, jobList);
			if (result.equals(DMSResult.errNone) && jobList.size() > 0) {
				for (int i = 0; i < jobList.size(); i++) {
					result = changeJobState((JobID) jobList.elementAt(i),
							1, true);
				}
			}
		}
	}

	/**
	 * Logs out of the DMS system
	 * 
	 * @param id
	 *            the connection to close
	 * @return DMSResult.errNone, or DMSResult.errBadConnectionID.
	 */

	public DMSResult Disconnect(ConnectionID id) {
		Log("Broker: Disconnect(" + id + ")");
		DMSResult result = DMSResult.errBadConnectionID;
		ConnectionInfo ci = new ConnectionInfo();

		boolean isCorrectProvider = false;
		String provider ="";
		String service = "";
		try {
			int index = LookUpConnection(id, ci);
			if (index != -1) {
				if (ci.getType() == 0) {
					isCorrectProvider = true;
					provider = ci.getProvider();
					service = ci.getService();
					
					result = removeProviderConnectionFromProfiles(service, provider);
				}
				try {
					connections.remove(id.getID());
					result = DMSResult.errNone;
				} catch (Exception e) {
					Log("Disconnect", e);
					result = new DMSResult(DMSResult.errDatabaseError
							.toString()
							+ e.toString());
				}
			} else {
				Log("Disconnect did not get a valid connection ID. Result: " +
						result.toString() + " ID: " + id.getID());
			}
			if (isCorrectProvider) {
				ProviderInfo pi = new ProviderInfo();
				lookUpProvider(service, provider, pi);
				if (pi.getProviderName().length() > 0) {
					releaseProviderJobs(ci);
				}
				RemoveProviderListener(ci.getProvider());
			} else {
				RemoveUIListener(id.getID());
			}
		} catch (Throwable e) {
			
			logger.log(Level.SEVERE, "#### ERROR: caught during disconnect of " + id.getID() + ": " + e.getLocalizedMessage(), e);
			
		}
		Log("Broker: Disconnect("+ id.getID() + ") returning");

		return result;
	}

	/**
	 * update the heartbeat for a specified connection ID
	 *
	 * @param id Connection ID
	 * @return DMSResult.errNone, or DMSResult.errBadConnectionID
	 */
	public DMSResult Heartbeat(ConnectionID id) {
		logger.info("Heartbeat " + id + ")");
		DMSResult result = DMSResult.errBadConnectionID;
		dbConnectionInfo conInfo = new dbConnectionInfo();
		int index = LookUpConnection(id, conInfo);
		if (index != -1) {
			result = updateHeartbeat(index, conInfo);
		} else {
			Log("Heartbeat did not get a valid connection ID. Result: " +
					result.toString() + " ID: " + id.getID());
		}
		return result;
	}

	/**
	 * Retrieves information of a ConnectionID
	 * 
	 * @param myID
	 *            ConnectionID of the calling client (used for authentication
	 * @param reqID
	 *            ConnectionID to retrieve infromation for. If <code>null
	 *            </code>
	 *            then the info of myID is returned (i.e. info of yourself)
	 * @param myCI
	 *            This parameter will be filled with the
	 *            requested information from calling this function
	 * @return DMSResult.errNone, or the error of the privilege check.
	 */

	public DMSResult GetConnectionInfo(ConnectionID myID, ConnectionID reqID,
			ConnectionInfo myCI) {
		logger.info("GetConnectionInfo " + myID +  "," + reqID +
				"," + myCI + ")");
		DMSResult result = DMSResult.errNone;
		result = checkPrivileges(myID, 5);
		if (result.equals(DMSResult.errNone)) {
			ConnectionInfo ci = new ConnectionInfo();
			if (reqID == null) {
				reqID = myID;
			}
			int index = LookUpConnection(reqID, myCI);
			if (index != -1) {
				result = DMSResult.errNone;
			}
			myCI.setPassword(null);
		}
		return result;
	}

	private DMSResult removeProviderFromProfiles(String service, String provider) {
		return markProfilesWithProviderCore(service, provider,
				1);
	}

	private DMSResult addProviderToProfiles(String service, String provider) {
		return markProfilesWithProviderCore(service, provider,
				2);
	}

	private DMSResult removeProviderConnectionFromProfiles(String service,
			String provider) {
		return markProfilesWithProviderCore(service, provider,
				3);
	}

	private DMSResult
	markProfilesWithProviderCore(String service, String provider, int markType) {
		logger.info("MarkProfilesWithProviderCore " + service + "," +
				provider + "," + markType + ")");
		DMSResult result = DMSResult.errNone;
		ProviderInfo pi = new ProviderInfo();
		int index = lookUpProvider(service, provider, pi);
		if (-1 != index) {
			String txt = pi.getPrivateInfo();
			int idx = -1;
			boolean doLoop = true;
			// the provider's private info holds the profile names separated by '|'
			while (null != txt && doLoop && result.equals(DMSResult.errNone)) {
				doLoop = false;
				idx = txt.indexOf('|');
				String temp = null;
				if (-1 != idx) {
					doLoop = true;
					temp = txt.substring(0, idx);
					txt = txt.substring(idx + 1);
				} else {
					temp = txt;
					txt = null;
				}
				Profile profile = new Profile();
				index = lookUpProfile(service, temp, profile);
				if (-1 != index) {
					switch (markType) {
					case 1:
						profile.RemoveProvider(provider);
						break;
					case 2:
						profile.AddProviderConnection(provider);
						break;
					case 3:
						profile.RemoveProviderConnection(provider);
					default:
					}
					int tableID = 12;
					try {
						dbProfile dbProfile = new dbProfile(profile, true);
						store.UpdateRecord(tableID, index, dbProfile);
					} catch (BrokerStoreException bse) {
						Log("MarkProfilesWithProviderCore", bse);
						String msg = DMSResult.errDatabaseError.toString() + bse.toString();
						result = new DMSResult(msg);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Retrieves the info of several jobs
	 */

	public DMSResult GetJobsInfo(ConnectionID id, Vector<String> jids, HashMap<String, JobInfo> jis) {
		logger.info("GetJobsInfo " + id + "," +
				jids + "," + jis + ")");
		DMSResult result = DMSResult.errNone;
		result = checkPrivileges(id, 5);
		if (!result.equals(DMSResult.errNone)) {
			result = checkPrivileges(id, 4);
		}
		if (result.equals(DMSResult.errNone)) {
			String key = null;
			for (int i = 0; i < jids.size(); i++) {
				key = jids.get(i);
				JobInfo ji = new JobInfo();
				DMSResult tmpResult = GetJobInfo(id, new JobID(key), ji);
				if (!tmpResult.equals(DMSResult.errNone)) {
					jis.put(key, ji);
				} else {
					jis.put(key, ji);
				}
			}
		}
		return result;
	}

	public DMSResult GetJobInfo(ConnectionID id, JobID jid, JobInfo ji) {
		logger.info("GetJobsInfo " + id + "," +
				jid + "," + ji + ")");
		DMSResult result = DMSResult.errNone;
		result = checkPrivileges(id, 1);
		if (result.equals(DMSResult.errNone)) {
			int index = lookUpJobInfo(jid, ji);
			if (index == -1) {
				result = DMSResult.errUnknownJobID;
			}
		}
		return result;
	}

	public DMSResult SetJobInfo(ConnectionID id, JobID jid, JobInfo ji) {
		logger.info("SetJobInfo " + id + "," +
				   jid + "," + ji + ")");
		DMSResult result = DMSResult.errNone;
		result = checkPrivileges(id, 5, getUserOfJob(jid));
		if (!result.equals(DMSResult.errNone)) {
			result = checkPrivileges(id, 3, getProviderOfJob(jid), getServiceOfJob(jid));
		}
		if (result.equals(DMSResult.errNone)) {
			JobInfo curJI = new JobInfo();
			int index = lookUpJobInfo(jid, curJI);
			if (index != -1) {
				curJI.update(ji);
				curJI.setID(jid);
				try {
					int tableID = 0;
					dbJobInfo dbJobInfo = new dbJobInfo(curJI, false);
					store.UpdateRecord(tableID, index, dbJobInfo);

				} catch (BrokerStoreException e) {
					Log("SetJobInfo", e);
					result = new DMSResult(DMSResult.errDatabaseError
							.toString()
							+ e.toString());
				}
				queueInfoUpdate(curJI);
			} else {
				result = DMSResult.errUnknownJobID;
			}
		}
		return result;
	}

	public DMSResult GetJobParams(ConnectionID id, JobID jid,
			JobParameterList jpl) {
		logger.info("GetJobParams " + id + "," + jid + "," + jpl + ")");
		DMSResult result = DMSResult.errNone;
		result = checkPrivileges(id, 1);
		if (result.equals(DMSResult.errNone)) {
			if (jobIdExists(jid)) {
				int index = lookUpJobParams(jid, jpl);
				if (index == -1) {
					result = DMSResult.errNoParameters;
				}
			} else {
				result = DMSResult.errUnknownJobID;
			}
		}
		return result;
	}

	public DMSResult SetJobParams(ConnectionID id, JobID jid,
			JobParameterList jpl) {
		logger.info("SetJobParams " + id + "," + jid + "," + jpl+ ")");
		DMSResult result = DMSResult.errNone;
		result = checkPrivileges(id, 5, getUserOfJob(jid));
		if (result.equals(DMSResult.errNone)) {
			if (jobIdExists(jid)) {
				JobParameterList lNull = new JobParameterList();
				int index = lookUpJobParams(jid, lNull);
				if (index != -1) {
					try {
						store.UpdateRecord(IBrokerStore.kJobParamsTableIndex,
								index, new dbJobParameterList(jpl, true));

					} catch (BrokerStoreException bse) {
						Log("SetJobParams", bse);
						String msg = DMSResult.errDatabaseError.toString() + bse.toString();
						result = new DMSResult(msg);
					}
				} else {
					result = DMSResult.errNoParameters;
				}
			} else {
				result = DMSResult.errUnknownJobID;
			}
		}
		return result;
	}
	private final static int STATE_LIMBO = 0;
	
	private void applyJobParameters(JobInfo info, JobParameterList params)
	{
		if (info == null || params == null)
			return;
		
		int nParams = params.size();
		Parameter curParam = null;
		int i = 0;
		
		for (i = 0; i < nParams; i++) {
			curParam = params.elementAt(i);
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
			info.setState(bInLimbo ? STATE_LIMBO : STATE_PENDING);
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
			store.AddRecord(IBrokerStore.kJobTableIndex, info);
			if (param != null) {
				store.AddRecord(IBrokerStore.kJobParamsTableIndex, param);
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
			recs = store.GetRecords(IBrokerStore.kJobTableIndex, info, null);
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
					store.AddRecord(IBrokerStore.kJobParamsTableIndex, jplist);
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
			JobID jid = jobList.elementAt(idx);
			
			dbJobInfo jinfo = new dbJobInfo();
			jinfo.setID(jid);
			BrokerStoreRecord recs[];
			try {
				recs = store.GetRecords(IBrokerStore.kJobTableIndex, jinfo, null);
				if (recs != null && recs.length > 0)
					store.DeleteRecord(IBrokerStore.kJobTableIndex, recs[0].GetRecID());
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
			Parameter param = profileParams.elementAt(idx1);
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
	}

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
							dr = changeJobState(info, recs[i].GetRecID(), STATE_PENDING, false);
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
		DMSResult dmsResult = checkPrivileges(id, 3, getUserOfJob(jobID));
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
							IBrokerStore.kJobTableIndex,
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
				Parameter param = jpl.elementAt(i);
			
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
			Parameter param = jpl.elementAt(i);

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
		DMSResult dmsResult = checkPrivileges(id, 3, getUserOfJob(jobId));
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
						store.DeleteRecord(IBrokerStore.kJobParamsTableIndex, idx1);
						store.AddRecord(IBrokerStore.kJobParamsTableIndex, lookup);
					}
					else
					if (param != null) {
						param.setJobID(jobId);
						store.AddRecord(IBrokerStore.kJobParamsTableIndex, param);
					}
					// A negative state counts pending parameter submissions. -2 becomes -1 and is
					// stored. -1 becomes 0 and triggers buildSubJobsAndStart with the earlier
					// parameters plus the new ones. State 0 accepts parameters without a state
					// change. A positive state returns errJobNotInLimbo after the parameters have
					// already been stored.
					if (nState < 0) {
						nState++;
						if (nState == STATE_LIMBO) {
							dmsResult = buildSubJobsAndStart(ijob, idx, orig_lookup, param);
						}
						else {
							dmsResult = changeJobState(ijob, idx, nState, false);
						}
					}
					else
					if (nState > STATE_LIMBO) {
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
	
	// helper methods
	
	/**
	 * Expand a JOBINFO_LINK parameter into instances of the referred parameters
	 * based on slot count arrays
	 * 
	 * @param parameters
	 * @param slot_values
	 * @param slot_counts
	 * @param slot_names
	 * @param curValidSlots
	 * @return an int representing the count of valid slots we have
	 */
	private int expandLinkParameters(JobParameterList parameters, int[] slot_values,
			int[] slot_counts, String[] slot_names, int curValidSlots) {
		// Runs after the plain repeated names fill slots 0..curValidSlots-1. For a JOBINFO_LINK
		// value such as "A,B", the slots of A and B are cleared and one slot named
		// "JOBINFO_LINK,A,B," is appended at curValidSlots, so the linked names advance together.
		// The cleared slots leave null gaps, which callers skip or compact.
		int slots = parameters.size();
		String name;
		String value;
		Parameter parameter;
		int count;

		// should be called as many times as there are slots
		
		// search for a JOBINFO_LINK
		for(int i=0; i < slots; i++) {
			parameter = parameters.elementAt(i);
			name = parameter.getName();
			if(name.equals("JOBINFO_LINK")) {
				value = parameter.getValue();
				// expand the links
				StringTokenizer linktokens = new StringTokenizer(value, ",");
				count = 0;
				while(linktokens.hasMoreTokens()) {
					String curToken = linktokens.nextToken();
					int slot = findSlot(curToken,slot_names);
					if(slot != -1) {
						// if it's in the list, get rid of it
						count = slot_counts[slot];
						slot_names[slot] = null;
						slot_values[slot] = 0;
						slot_counts[slot] = 0;
					}
				}
				// If none of the linked names repeats, no combined slot is made, and they are
				// copied whole into every sub job.
				if (count != 0) {
					// create our combined slot -- this will be sorted... 
					// we flag it as a link by having the ","s around it!
					slot_names[curValidSlots] = name + "," + value + ",";
					slot_values[curValidSlots] = 0;
					slot_counts[curValidSlots] = count;
					curValidSlots++;
				}
			}
		}
		return curValidSlots;
	}

	/**
	 * Moves the used slots to the front of the arrays
	 * 
	 * @param slot_values
	 * @param slot_names
	 * @return the number of used slots
	 */
	private int compactSlots(int[] slot_values, String[] slot_names) {
		// Only the two arrays passed in are moved. Callers pass the counts array here so each
		// count stays beside its name. Kept slots stay in order. Example: names
		// {null,"A",null,"B"} become {"A","B",null,null}, and 2 is returned.
		int i;
		int slots = slot_values.length;
		int curValidSlots = 0;
		
		// check if a slot is a slot -- if not, compact
		for(i=0; i<slots; i++) {
			if(slot_names[i] != null) {
				if(curValidSlots!=i) {
					slot_names[curValidSlots] = slot_names[i];
					slot_values[curValidSlots] = slot_values[i];
					slot_names[i]=null;
					slot_values[i]=0;
				}
				curValidSlots++;
			}
		}
		return curValidSlots;
	}

	/**
	 * This method kicks off a job 
	 * A constituent will be created combing every replicating parameter with an entry
	 * for basically every combination of options
	 * 
	 * @param jinfo contains information about the parent job
	 * @param new_state state to set the batch job to
	 * @return a DMSResult
	 */
	private DMSResult reallyKickOffJob(JobInfo jinfo, int new_state)
	{
		// Splits a job into one sub job per combination of its repeated parameters, then turns the
		// parent into a batch that holds the sub job IDs. Without a parameter record (batchRecord
		// -1), a single sub job with no parameters is made.
		logger.info("ReallyKickOffJob("+jinfo+","+new_state+")");
		Vector<JobID> subJobs = new Vector<JobID>();
		JobID parentID = jinfo.getID();
		JobParameterList parameters = new JobParameterList();
		int batchRecord = lookUpJobParams(parentID, parameters);
		// Sub job IDs are made in sequence: the first is nextJobId(toBatchId(parentID)), and each
		// following one is nextJobId of the previous.
		JobID nextSubJobID = toBatchId(parentID);
		JobID subJobID = null;
		String service = jinfo.getService();
		String user = jinfo.getUser();
		String consumer = jinfo.getConsumer();
		String provider = jinfo.getPreferredProvider();
		boolean ignoreResults = jinfo.getIgnoreResults();
		DMSResult ret = DMSResult.errNone;
		JobParameterList curParams = null;
		Vector<JobParameterList> combosList = new Vector<JobParameterList>();
					
		if(batchRecord == -1) {
			combosList.addElement(null);
			curParams = null;
		} else {
			// we will create a combination for every combination of parameters used
			int parms = parameters.size();
			int[] slot_values = new int[parms];
			int[] slot_counts = new int[parms];
			String[] names = new String[parms];
			int slots = 0;
			String name;
	
			Parameter fromParameter;
			// gather the multiplication factors
			for(int i=0; i<parms; i++) {
				// Only names that are not array-capable and occur more than once get a slot.
				// findSlot keeps each name to one slot however many instances it has.
				fromParameter = parameters.elementAt(i);
				name = fromParameter.getName();
				if(name.equals("JOBINFO_LINK")) {
					continue;
				}
				int curSlot = findSlot(name,names);
				if(curSlot == -1) {
					// if the parameter is an array, treat it as just one!
					if(!fromParameter.getCanBeArray()) {
						int count = parameters.CountInstances(name);
						if(count > 1) {
							slot_values[slots]=0;
							slot_counts[slots]=count;
							names[slots]=name;
							slots++;
						}
					}
				}
			}
	
			// unroll the Job Link Parameters into the actual lists we have for calculating constituents 
			slots = expandLinkParameters(parameters, slot_values, slot_counts, names, slots);
			
			// calculate how many possible combinations there are going to be based on the slots
			int nMax = 1;
			// This is the product of the counts, skipping slots cleared by link expansion.
			// Example: A three times and B twice give 6 sub jobs, while a link of A and B, each
			// three times, gives 3.
			for(int i = 0; i < slots; i++) {
				if(names[i] != null) {
					// the count is the count!
					nMax *= slot_counts[i];
				}
			}
			// With no repeats, one sub job gets the full list. Otherwise the slots are compacted
			// first, because the recursion expects them to be contiguous.
			if(nMax==1) {
				combosList.addElement(parameters);
			} else {
				// compact it back up
				slots = compactSlots(slot_counts, names);
				
				// calculate the building of all the combinations for the sample.
				// we save them in the combosList for later
				expandCombinationLevel(0,slots, slot_counts ,slot_values, names, parameters, combosList);
			}
		}
		
		// first we have to construct a list of what we need to do
		// to minimize chance of errors -- if one of these job-starts fails, then start will fail... 
		JobParameterList batchList = new JobParameterList();
		batchList.setJobID(parentID);
		// A sub job whose submit fails is left out of the batch list and does not stop the loop.
		// Its ID is still consumed.
		for(int i=0;i<combosList.size();i++) {
			curParams = combosList.elementAt(i);					
			subJobID=nextJobId(nextSubJobID);
			nextSubJobID = subJobID;
			JobInfo subJobInfo = new JobInfo();
			subJobInfo.setConsumer(consumer);
			subJobInfo.setUser(user);
			subJobInfo.setIgnoreResults(ignoreResults);
			subJobInfo.setPreferredProvider(provider);
			// set this to the batch
			subJobInfo.setBatchID(parentID);
			if(curParams!=null) {
				curParams.setJobID(subJobID);
			}

			// submit as part of a batch
			if(submitSingleJob(user, consumer, service, subJobInfo, curParams, true, subJobID).equals(DMSResult.errNone)) {
				// add to temporary array
				Parameter batchParm = new Parameter("SubJobID");
				batchParm.setType(ParameterType.kString);
				batchParm.setValue(subJobID.toString());
				batchList.addElement(batchParm);
			}
		}
				
		// convert the original job into an empty batch job
		jinfo.setService("com.dratetro.dms.Batch");
		jinfo.setPreferredProvider(null);
		jinfo.setPriority(0);
		jinfo.setIgnoreResults(false);
		// set the state to the original state
		ret = changeJobState(jinfo, new_state, STATE_PENDING, false);
		if(batchRecord != -1) {
			//Delete the previous batch job parameters
			try{
				// The delete runs even when changeJobState failed. Only the add below and the
				// queueing depend on earlier success.
				store.DeleteRecord(IBrokerStore.kJobParamsTableIndex, batchRecord);
			} catch(BrokerStoreException e) {
				e.printStackTrace();
				Log("ReallyKickOffJob",e);
				ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		// but we have the list
		if(ret.equals(DMSResult.errNone)) { // no point adding it if we are going to fail
			if(batchList.size() > 0) {
				try
				{
					// The list of "SubJobID" string parameters is stored under record kind 10, the
					// same kind deleted above. Nothing is written when no sub job was submitted.
					store.AddRecord(IBrokerStore.kJobParamsTableIndex, batchList);
				}
				catch(BrokerStoreException e) 
				{
					Log("ReallyKickOffJob", e);
					e.printStackTrace();
					ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
		}

		// we are done with the parent object
		if(ret.equals(DMSResult.errNone)) {
			// Sub jobs are moved to queued only after the parent and its list are stored.
			ret = moveBatchJobsToQueued(parentID);
		}
		return ret;
	}	

	/**
	 * Find which slot is available for the parameter name given, if any
	 * 
	 * @param name of the parameter you are looking for
	 * @param names the list of slots you are looking at
	 * @return the index in the array
	 */
	private int findSlot(String name, String[] names) {
		// At each index an exact name match is checked first, and a link slot matches any of its
		// members. Null entries are gaps and are skipped. The first matching index is returned, or
		// -1.
		int slots = names.length;
		int i;
		for(i=0;i<slots;i++) {
			if(names[i]!=null) {
				if(name.equals(names[i])) return i;
				// if it's a LINK, look for this parameter in it
				if(names[i].startsWith("JOBINFO_LINK")) {
					// check the list to see if its there
					// this is bad for a set of like words, but its ok
					if(names[i].indexOf("," + name + ",")!=-1) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Builds the sub jobs of a batch from two parameter lists and starts them
	 * 
	 * @param jinfo contains information about the parent job
	 * @param new_state state to set the batch job to
	 * @param parameters
	 * @param combined
	 * @return A DMSResult 
	 */
	private DMSResult buildSubJobsAndStart(JobInfo jinfo, int new_state,
			JobParameterList parameters, JobParameterList combined) {
		// we will create a combination for every combination of parameters used
		Vector<JobID> subJobs = new Vector<JobID>();
		JobID parentID = jinfo.getID();
		JobParameterList wasteBasket = new JobParameterList();
		// The parameters read here are not used. The lookup only supplies the record index, which
		// is deleted once the batch list is rebuilt.
		int batchRecord = lookUpJobParams(parentID, wasteBasket);
		JobID nextSubJobID = toBatchId(parentID);
		JobID subJobID = null;
		String service = jinfo.getService();
		String user = jinfo.getUser();
		String consumer = jinfo.getConsumer();
		String provider = jinfo.getPreferredProvider();
		boolean ignoreResults = jinfo.getIgnoreResults();
		DMSResult ret = DMSResult.errNone;
		JobParameterList curParams = null;
		Vector<JobParameterList> combosList = new Vector<JobParameterList>();

		// With an empty first list, a single sub job without parameters is made, whatever combined
		// holds.
		if(parameters.size()<=0) {
			combosList.addElement(null);
		} else {
			// gather the multiplication factors
			int parms = parameters.size();
			int[] slot_values1 = new int[parms];
			int[] slot_counts1 = new int[parms];
			String[] names1 = new String[parms];
			// countMaxInstances returns the largest repeat count, not a number of slots, and it is
			// at least 1.
			int slots1 = countMaxInstances(parameters,slot_values1,slot_counts1,names1);

			// get the slot/counts of the combined parameters
			int parms2 = combined.size();
			int[] slot_values2 = new int[parms2];
			int[] slot_counts2 = new int[parms2];
			String[] names2 = new String[parms2];
			int slots2 = countMaxInstances(combined,slot_values2,slot_counts2,names2);
			
			JobParameterList subParams = new JobParameterList();
			subParams.Append(parameters);
			subParams.Append(combined);

			// Both values at 1 mean no name repeats in either list, so a single sub job takes both
			// lists appended.
			if(slots1 == 1 && slots2 == 1) {
				// this is the minimal case that we have a array replica which we can just add all parms to every job
				combosList.addElement(subParams);
			} else {
				// compact it back up
				int validSlots1 = compactSlots(slot_counts1, names1);
				
				// compact it back up
				int validSlots2 = compactSlots(slot_counts2, names2);
				
				// This gives slots1 × slots2 sub jobs, where both values are largest repeat
				// counts, and every repeating name of one list advances together. Example: A and B
				// three times in parameters and C twice in combined give 6 jobs, with job (i, j)
				// taking A[i], B[i] and C[j].
				expandCombinations(slots1,validSlots1,slot_counts1,slot_values1,names1,slots2,validSlots2,slot_counts2,slot_values2,names2,subParams,combosList);
			}
		}
		
		// first we have to construct a list of what we need to do
		// to minimize chance of errors -- if one of these job-starts fails, then start will fail... 
		JobParameterList batchList = new JobParameterList();
		batchList.setJobID(parentID);
		for(int i=0; i < combosList.size(); i++) {
			curParams = combosList.elementAt(i);					
			subJobID = nextJobId(nextSubJobID);
			nextSubJobID = subJobID;
			JobInfo subJobInfo = new JobInfo();
			subJobInfo.setConsumer(consumer);
			subJobInfo.setUser(user);
			subJobInfo.setIgnoreResults(ignoreResults);
			subJobInfo.setPreferredProvider(provider);
			// Unlike reallyKickOffJob, sub jobs here copy the parent's notify setting.
			subJobInfo.setNotify(jinfo.getNotify());
			// set this to the batch
			subJobInfo.setBatchID(parentID);
			if(curParams!=null) {
				curParams.setJobID(subJobID);
			}

			// submit as part of a batch
			if(submitSingleJob(user, consumer, service, subJobInfo, curParams, true, subJobID).equals(DMSResult.errNone)) {
				// add to temporary array
				Parameter batchParm = new Parameter("SubJobID");
				batchParm.setType(ParameterType.kString);
				batchParm.setValue(subJobID.toString());
				batchList.addElement(batchParm);
			}
		}
				
		// convert the original job into an empty batch job
		jinfo.setService("com.dratetro.dms.Batch");
		jinfo.setPreferredProvider(null);
		jinfo.setPriority(0);
		jinfo.setIgnoreResults(false);
		// set the state to the original state
		ret = changeJobState(jinfo, new_state, STATE_PENDING, false);
		if(batchRecord != -1) {
			//Delete the previous batch job parameters
			try{
				store.DeleteRecord(IBrokerStore.kJobParamsTableIndex, batchRecord);
			} catch(BrokerStoreException e) {
				e.printStackTrace();
				Log("BuildSubJobsAndStart",e);
				ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		// we have the list
		if(ret.equals(DMSResult.errNone)) { // no point adding it if we are going to fail
			if(batchList.size() > 0) {
				try
				{
					store.AddRecord(IBrokerStore.kJobParamsTableIndex, batchList);
				}
				catch(BrokerStoreException e) 
				{
					e.printStackTrace();
					Log("BuildSubJobsAndStart", e);
					ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
		}

		// we are done with the parent object
		if(ret.equals(DMSResult.errNone)) {
			ret = moveBatchJobsToQueued(parentID);
		}
		return ret;
	}

	/**
	 * @param parameters
	 * @param slot_values
	 * @param slot_counts
	 * @param names
	 * @return The largest instance count of any slot
	 */
	private int countMaxInstances(JobParameterList parameters,
			int[] slot_values, int[] slot_counts, String[] names) {
		// The slot arrays are filled as a side effect, as in the gathering step of
		// reallyKickOffJob. Example: A three times and B twice return 3, and a list with no
		// repeats returns 1.
		int parms = parameters.size();
		int slots1 = 0;
		String name;
		Parameter fromParameter;
		// gather the multiplication factors
		for(int i=0; i<parms; i++) {
			fromParameter = parameters.elementAt(i);
			name = fromParameter.getName();
			if(name.equals("JOBINFO_LINK")) continue;
			int curSlot = findSlot(name,names);
			if(curSlot == -1) {
				// if the parameter is an array, treat it as just one!
				if(!fromParameter.getCanBeArray()) {
					int count = parameters.CountInstances(name);
					if(count > 1) {
						slot_values[slots1]=0;
						slot_counts[slots1]=count;
						names[slots1]=name;
						slots1++;
					}
				}
			}
		}
		
		// unroll the Job Link Parameters into the actual lists we have for calculating constituents 
		slots1 = expandLinkParameters(parameters, slot_values, slot_counts, names, slots1);

		// figure out what the maximum count is
		int nMax = 1;
		for(int i = 0; i < slots1; i++) {
			if(names[i] != null) {
				// the count is the count!
				nMax = (slot_counts[i] > nMax) ? slot_counts[i] : nMax;
			}
		}
		return nMax;
	}

	/**
	 * @param max1
	 * @param slots1
	 * @param slot_counts1
	 * @param slot_values1
	 * @param names1
	 * @param max2
	 * @param slots2
	 * @param slot_counts2
	 * @param slot_values2
	 * @param names2
	 * @param combinedParms
	 * @param combosList
	 */
	private void expandCombinations(int max1, int slots1,
			int[] slot_counts1, int[] slot_values1, String[] names1, int max2, int slots2,
			int[] slot_counts2, int[] slot_values2, String[] names2,
			JobParameterList combinedParms, Vector combosList) {
		// the algorithm goes through every combination of slots where there
		// are multis and adds in all the parameter values that are multiple into every combination
		
		// i, j are the two arrays
		int i,j;
		for(i=0;i<max1;i++) {
			for(j=0;j<slots1;j++) {
				slot_values1[j] = i;
			}
			// for every value of i, loop through every value for j
			for(j=0;j<max2; j++) {
				for(int k = 0; k < slots2; k++) {
					slot_values2[k] = j;
				}
				// for every combination of parm1 and parm2 we bind up a job.
				addSplitCombination(names1,slot_values1,names2,slot_values2,combinedParms,combosList);
			}
		}
	}

	/**
	 * @param names1
	 * @param slot_values1
	 * @param names2
	 * @param slot_values2
	 * @param combinedParms
	 * @param combosList
	 */
	private void addSplitCombination(String[] names1, int[] slot_values1,
			String[] names2, int[] slot_values2, JobParameterList combinedParms, 
			Vector<JobParameterList> combosList) {
		// spin through and construct a thing to bind
		JobParameterList curParams = new JobParameterList();
		// The copies are set to null as slots are used, so each repeating name or link adds its
		// chosen instance only once per combination. The originals stay intact for findSlot.
		String[] names_check1 = new String[names1.length];
		for(int i = 0; i < names1.length; i++) {
			names_check1[i]=names1[i];
		}
		String[] names_check2 = new String[names2.length];
		for(int i = 0; i < names2.length; i++) {
			names_check2[i]=names2[i];
		}
		String name;
		Parameter fromParameter;
		int i;

		// spin through the list and replace anything you find
		for(i=0;i<combinedParms.size();i++) {
			fromParameter = combinedParms.elementAt(i);
			name = fromParameter.getName();
			// Names are looked up in the slots of list 1 first, so a name with a slot in both
			// lists is taken from list 1. Parameters with no slot are added to every combination
			// as the same objects.
			int index = findSlot(name,names1);
			int arrayCheck = -1;
			// check for a different type of thing
			if(index == -1) {
				arrayCheck = findSlot(name,names2);
			}
			// if it's in the "multiple array" check list
			if(index >= 0) {
				addSelectedParameters(name, index, names_check1, slot_values1, combinedParms,
						curParams);
			} else if(arrayCheck >= 0) {
				addSelectedParameters(name, arrayCheck, names_check2, slot_values2, combinedParms, curParams);
			} else {
				// otherwise just add the value
				curParams.addElement(fromParameter);
			}
		}
		combosList.addElement(curParams);
	}

	/**
	 * @param name
	 * @param multiCheckIndex index of the slot to take the parameters from
	 * @param names_check1
	 * @param slot_values1
	 * @param combinedParms
	 * @param curParams
	 */
	private void addSelectedParameters(String name, int multiCheckIndex,
			String[] names_check1, int[] slot_values1, JobParameterList combinedParms, JobParameterList curParams) {
		// A null entry means this slot was already added for this combination, so later instances
		// of the same name are dropped.
		if(names_check1[multiCheckIndex]==null) return;
		Parameter pulled_parameter;
		// if it's a JOBINFO_LINK, add all of it's elements
		if(names_check1[multiCheckIndex].startsWith("JOBINFO_LINK")) {
			// check the list to see if its there
			StringTokenizer links = new StringTokenizer(names_check1[multiCheckIndex],",");
			while(links.hasMoreTokens()) {
				String str = links.nextToken();
				if(str == null || str.length()==0 || str.equals("JOBINFO_LINK")) {
					// do nothing
				} else {
					// first try to find it with the index on the end...
					pulled_parameter = combinedParms.GetParameter(str,slot_values1[multiCheckIndex]);
					if(pulled_parameter == null) {
						pulled_parameter = combinedParms.GetParameter(str);
					}
					if(pulled_parameter!=null) {
						curParams.addElement(pulled_parameter);
					}
				}
			}
		} else {
			// add the single instance of it
			curParams.addElement(
					combinedParms.GetParameter(name, slot_values1[multiCheckIndex]));
		}
		// make sure we don't add this again
		names_check1[multiCheckIndex] = null;
	}

	/**
	 * Expand combinations based on values in array.
	 * Level being the current recursion level, levels being the total number of recursions, 
	 * we mark the arrays key information for building up the actual value lists
	 * @param level 
	 * @param levels total count of levels in this recursion
	 * @param values The possible values for any parameter
	 * @param slotvalues
	 * @param slotnames
	 * @param parameters 
	 * @param vector
	 */
	private void expandCombinationLevel(int level, int levels, int[] values, int[] slotvalues, String[] slotnames, JobParameterList parameters, Vector<JobParameterList> vector) {
		// The combinations run like an odometer: level k covers 0..values[k]-1 and the last level
		// changes fastest. Example: counts {2,3} give (0,0),(0,1),(0,2),(1,0),(1,1),(1,2), six
		// lists in that order. slotvalues is shared and overwritten, so each list must be built at
		// the leaf before the next index is set.
		if(level == levels) {
			addSubsetCombination(slotnames,slotvalues,parameters,vector);
		} else {
			for(int i = 0; i < values[level]; i++) {
				slotvalues[level] = i;
				// go deeper
				expandCombinationLevel(level+1,levels,values,slotvalues,slotnames,parameters,vector);
			}
		}
	}

	/**
	 * @param slotnames
	 * @param slotvalues
	 * @param parameters
	 * @param vector receives the built parameter list
	 */
	private void addSubsetCombination(String[] slotnames, int[] slotvalues, JobParameterList parameters, Vector<JobParameterList> vector) {
		// spin through and construct a thing to bind
		JobParameterList curParams = new JobParameterList();
		String[] slots = new String[slotnames.length];
		// initialize the temporary list with names -- used later
		for(int i = 0; i < slotnames.length; i++) {
			slots[i]=slotnames[i];
		}
		String name;
		Parameter fromParameter;
		int i;
		
		// spin through the list and replace anything you find
		for(i=0;i<parameters.size();i++) {
			fromParameter = parameters.elementAt(i);
			name = fromParameter.getName();
			int index = findSlot(name,slotnames);
			if(index == -1) {
				// if not in list, just add it!
				curParams.addElement(fromParameter);
			} else if (slots[index]!=null) {
				// if we find it in the list
				if(!slots[index].startsWith("JOBINFO_LINK")) {
					// add the single instance of it
					curParams.addElement(
							parameters.GetParameter(name, slotvalues[index]));
					// add it only once
					slots[index] = null;
				} else {
					Parameter pulled_parameter;
					// check the list to see if its there
					StringTokenizer links = new StringTokenizer(slots[index],",");
					// The slot is cleared before its members are added, so further instances of
					// any linked name in the list are skipped.
					slots[index] = null; // make sure we don't add this again
					while(links.hasMoreTokens()) {
						String str = links.nextToken();
						if(str == null || str.length()==0 || str.equals("JOBINFO_LINK")) {
							// do nothing
						} else {
							// first try to find it with the index on the end...
							pulled_parameter = parameters.GetParameter(str,slotvalues[index]);
							if(pulled_parameter == null) {
								pulled_parameter = parameters.GetParameter(str);
							}
							if(pulled_parameter!=null) {
								curParams.addElement(pulled_parameter);
							}
						}
					}
				}
			}
		}
		vector.addElement(curParams);
	}

	/**
	 * This is a helper function to get the user out of a job ID
	 *
	 * @param ID - ID of the job
	 * @return the username of the creator of this job
	 */
	private String getUserOfJob(JobID ID) {
		String user = null;
		JobInfo jobinfo = new JobInfo();
		int pos = lookUpJobInfo(ID,jobinfo);
		if(pos != -1) {
			user = jobinfo.getUser();
		}
		return user;
	}

	/**
	 * This is a helper function to get the provider out of a job ID
	 *
	 * @param ID - ID of the job
	 * @return the provider of this job
	 */
	private String getProviderOfJob(JobID ID) {
		String providerName = null;
		JobInfo jobinfo = new JobInfo();
		int pos = lookUpJobInfo(ID,jobinfo);
		if(pos != -1) {
			providerName = jobinfo.getProvider();
		}
		return providerName;
	}

	/**
	 * This is a helper function to get the service out of a job ID
	 *
	 * @param ID - ID of the job
	 * @return the service of this job
	 */
	private String getServiceOfJob(JobID ID) {
		String service = null;
		JobInfo jobinfo = new JobInfo();
		int pos = lookUpJobInfo(ID,jobinfo);
		if(pos != -1) {
			service = jobinfo.getService();
		}
		return service;
	}	

	/**
	 * This is a helper function to get the provider of a connection
	 *
	 * @param ID - ID of the connection
	 * @return the provider of this connection
	 */
	private String getConnectionProvider(ConnectionID ID) {
		String providerName = null;
		ConnectionInfo providerInfo = new ConnectionInfo();
		// The lookup result is not checked, and the provider is read from the ConnectionInfo
		// either way.
		LookUpConnection(ID, providerInfo);
		providerName = providerInfo.getProvider();
		return providerName;
	}

	/**
	 * See if the given CapabilitiesParameterList matches the given job
	 *
	 * @param p CapabilitiesParameterList to match with
	 * @param j JobInfo to search for a match
	 * @return boolean indicating a match or not
	 */
	private boolean matchesCapabilities(CapabilitiesParameterList p, JobInfo j)
	{
		// A job matches when no capabilities are given or the job has no parameter record.
		boolean found = true;
		int idx = 0;

		if (p != null) {
			JobParameterList jobPRs = new JobParameterList();
			idx = lookUpJobParams(j.getID(), jobPRs);
			if (idx != -1) {
				found = meetsConstraints(jobPRs, p);
			}
		}
		return found;
	}
	
	private boolean meetsConstraints(ParameterList pList, CapabilitiesParameterList capList) {
		int count = capList.size();
		boolean matches = true;
		
		// Only capability parameters with constraints are checked, and a constrained name missing
		// from the job does not fail the match. The loop stops at the first constraint not met.
		for(int i =0; i < count; i++) {
			Parameter parm;
			ParameterConstraints constraints;
			parm = capList.elementAt(i);
			
			// If a Capabilities parameter has constraints, then a matching job will have to
			// meet those constraints
			constraints = parm.getConstraints();
			if (constraints != null) {
				// Make sure the JobParameterList contains the parameter
				parm = pList.GetParameter(parm.getName());
				if (parm != null) {
					matches = constraints.MeetsConstraints(parm.getValue(), parm.getType());
				}
			}
			if (!matches) break;
		}
		return matches;
	}

	/**
	 * Performs an exchange sort on a Vector of JobInfo, sorting by priority and subtime
	 * ACTS ONLY ON THE SORTED LIST GIVEN IN LEFTBOUND TO RIGHTBOUND
	 *
	 * @param v the jobs to sort
	 * @param leftBound Left Bound
	 * @param rightBound Right Bound
	 */
	private void sortByPriority(Vector<JobInfo> v, int leftBound, int rightBound) {
		JobInfo tmp1;
		JobInfo tmp2;
		int priority1;
		int priority2;
		Date subtime1;
		Date subtime2;

		// Sorts by ascending priority value, with the earlier submit time first on ties, over
		// inclusive bounds. An empty range such as (0, -1) does nothing. The exchange sort makes
		// O(n²) comparisons.
		if (v.size() > 0 && rightBound > leftBound) {
			// ensure the bounds are valid.
			if (leftBound < 0) leftBound = 0;
			if (rightBound >= v.size()) rightBound = v.size() - 1;
			for (int i = leftBound; i < rightBound; i++) {
				for (int j = i+1; j <= rightBound; j++) {
					tmp1 = v.elementAt(i);
					tmp2 = v.elementAt(j);
					priority1 = tmp1.getPriority();
					priority2 = tmp2.getPriority();
					subtime1 = tmp1.getSubmitTime();
					subtime2 = tmp2.getSubmitTime();
					if (priority2 < priority1 || (priority1 == priority2 && subtime2.before(subtime1))) {
						v.setElementAt(tmp2, i);
						v.setElementAt(tmp1, j);
					}
				}
			}
		}
	}

	
	// profiling helper methods
	private void startProfiling() {
		// lastActivityTime counts stopSubroutineTimer calls here, not a time.
		lastActivityTime = 0;
		mainElapsedTime = System.currentTimeMillis();
		subroutineTime = 0;
		Log("+++++++++++++++++++++++++++START PROFILING++++++++++++++++++++++++++");
	}
	
	private void startSubroutineTimer() {
		subroutineStartTime = System.currentTimeMillis();
	}

	private void stopSubroutineTimer() {
		lastActivityTime++;
		subroutineTime += System.currentTimeMillis() - subroutineStartTime;
	}
	
	private void reportProfiling(String message) {
		// This turns the start timestamp into elapsed milliseconds, so each startProfiling should
		// be followed by exactly one report.
		mainElapsedTime = System.currentTimeMillis() - mainElapsedTime;
		Log(message);
		Log("  Time spent in main routine: " + mainElapsedTime + "ms");
		Log("  Time spent in subroutine:   " + subroutineTime + "ms");
		if(mainElapsedTime>0) {
			Log("  Subroutine takes up " + (100.0*subroutineTime/mainElapsedTime) + "% of the total time");
		}
		Log("  Subroutine was called " + lastActivityTime + " times");
		Log("+++++++++++++++++++++++++++END PROFILING++++++++++++++++++++++++++");
	}

	
    /* (non-Javadoc)
     * @see com.dratetro.dms.broker.IJobs#ListRequests(com.dratetro.dms.utils.ConnectionID, java.util.Vector)
     * This function is used by providers to find a list of requests for a given service or capability.
     */
    public DMSResult ListRequests(ConnectionID connID, Vector<JobID> requests) {
    	// "-1" parses to a negative limit, which means no limit.
    	return ListRequests(connID, requests,"-1");
    }
	
	private boolean matchesWildcardProvider(String desiredProvider, String callingProvider) {
		// Only '*' is translated. Other regex characters in the name keep their regex meaning, and
		// String.matches requires the whole name to match. Example: "render*" matches "render01"
		// but not "myrender01".
		String desiredPattern = desiredProvider.replace("*", ".*");
		boolean r=callingProvider.matches(desiredPattern);
		logger.info("handleWildcardProvider - desiredProvider="+desiredProvider+",desiredPattern"+desiredPattern+",callingprovider="+callingProvider+",r="+r);
		return  r;
	}

    /* (non-Javadoc)
     * @see com.dratetro.dms.broker.IJobs#ListRequests(com.dratetro.dms.utils.ConnectionID, java.util.Vector)
     * This function is used by providers to find a list of requests for a given service or capability.
     */
    public DMSResult ListRequests(ConnectionID connID, Vector<JobID> requests, String sLimit) {
      	logger.info("ListRequests("+connID+","+requests+","+sLimit+")");
        DMSResult ret = checkPrivileges(connID, 4);
        if(ret.equals(DMSResult.errNone)) { 
			try
			{
				if(store!=null) {
					int limit = -1;
					// get the limit of all the things we are looking for if they gave it to us
					if(sLimit!=null && sLimit.length()>0) {
						// A limit that is not a number throws NumberFormatException, which the
						// last catch logs and reports as an error. A null store leaves ret as
						// errNone.
						limit = Integer.parseInt(sLimit);
					}
					ConnectionInfo info = new ConnectionInfo();
					// get the information about the connection itself, we'll use this to get the service
					int infoRecord = LookUpConnection(connID, info);
					if(infoRecord != -1) {
						BrokerStoreRecord curRecords[] = null;
						JobInfo curInfo = null;
						// Set up the filter mechanisms
							String calling_service = null;
							dbJobInfo filterInfo = new dbJobInfo();
							// we're looking for jobs in the request state. 
							filterInfo.setState(STATE_PENDING);
							// if it's a provider, set the service so we only get information on the service we care about
							if(info.getType()==TYPE_PROVIDER){ // List Request should only be called by a provider
								calling_service = info.getService();
			                    filterInfo.setService(calling_service);
							}
							if(store instanceof SQLBrokerStore)
								curRecords = ((SQLBrokerStore)store).spListRequests(calling_service);
							else 
								//pulling the list of all items that meet our criteria
								curRecords = store.GetRecords(IBrokerStore.kJobTableIndex, filterInfo, null);
						if(curRecords!=null) {
							int numrecords = curRecords.length;
							Vector<JobInfo> tempList = new Vector<JobInfo>(numrecords);
							String callingProvider = info.getProvider();
							String name = info.getService();
							CapabilitiesParameterList capslist = new CapabilitiesParameterList();
							// Capabilities are looked up by the connection's service and provider.
							// Without a capabilities record, every job that has no preferred
							// provider matches.
							int idx = lookUpCapabilities(name, callingProvider, capslist);
							CapabilitiesParameterList filtercaps;
							if (idx == -1) {
								filtercaps = null;
							} else {
								filtercaps = filterParameters(capslist);
							}						
							boolean prefer = false;
							int allowed = 0;
							for(int i = 0; i < numrecords; i++) {
								curInfo = (JobInfo)curRecords[i].GetXMLDoc();
								if(curInfo!=null) {
									String preferredProviderName = curInfo.getPreferredProvider();
									prefer = false;
									boolean matches = false;
									// A job that names a preferred provider goes only to that
									// provider, by exact name or '*' pattern, and skips the
									// capability check. All other jobs must meet the capability
									// constraints.
									if(preferredProviderName!=null && !preferredProviderName.equals("")) {
										// if preferred provider evaluates to ourself, we have a special case
										if(preferredProviderName.equals(callingProvider) 
											|| matchesWildcardProvider(preferredProviderName,callingProvider)) {
											// we'll allow the job on the top of our queue.
											matches = true;
											prefer = true;
										} 
									} else {
										// the filtercaps variable switch to signal as basic capabilities filtering
										if (filtercaps == null){ 
									    	matches = true;
							            } else {
										   	matches = matchesCapabilities(filtercaps, curInfo);
									    }
									}
									if (matches) {
										// if it doesn't have a preferred provider it could run anywhere, 
										// but must match our capabilities
										if (prefer) {
											// Each preferred job is inserted after the earlier
											// preferred ones, so preferred jobs come first in
											// arrival order and the rest follow.
											tempList.insertElementAt(curInfo, allowed);
											allowed++;
										} else {
											tempList.addElement(curInfo);
										}
									}
								}
								// The limit counts accepted jobs and is checked after every
								// record. A limit of 0 therefore stops after the first record and
								// yields errNoJobs.
								if(limit>=0) {
									if(tempList.size()>=limit) {
										break;
									}
								}
							}
							int total = tempList.size();
							if (total > 0) {
								// NONMYSQL requires some backup sorting
								if(!(store instanceof SQLBrokerStore)) {
									// sort the two halves independently -- this is so the preferredlist comes first
									sortByPriority(tempList, 0, allowed-1);
									sortByPriority(tempList, allowed, total-1);
								}
								for(int i = 0; i < total; i++) {
									requests.addElement((tempList.elementAt(i)).getID());
								}
								ret = DMSResult.errNone;
							} else {
								// if there were none, return an error.
								ret = DMSResult.errNoJobs;
							}
						} else {
							ret = DMSResult.errNoJobs;
						}
					} else {
						ret = DMSResult.errNoJobs;
					}
				}
			} catch (BrokerStoreException e) {
				Log("ListRequests", e);
			   	ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			} catch (Exception e) {
				Log("ListRequests", e);
				ret = new DMSResult(DMSResult.errUnknown.toString() + e.toString());
			}
        }
        return ret;
    }
	private static final int LOG_LEVEL = 1;
	private static final int DEFAULT_RANGE = 0;
	private static final long THIRTY_MINUTES_MS = 1800000L;
	private static final short COUNTER_STEP = 1;

	/**
	 * Synchronized so that two callers of this method cannot both see the job in state 1 and both
	 * take it. A position of -1 means the ID is unknown, -2 means several records share it, and
	 * any other value is the job's record position.
	 */
	public synchronized DMSResult AcceptRequests(ConnectionID id, JobID jobID, JobInfo jobInfo, JobParameterList jobParameterList) {
		logger.info("AcceptRequests(" + id + "," + jobID + "," + jobInfo + "," + jobParameterList + ")");
		DMSResult result = checkPrivileges(id, 4);
		if (result.equals(DMSResult.errNone)) {
			int jobPosition = lookUpJobInfo(jobID, jobInfo);
			lookUpJobParams(jobID, jobParameterList);
			if (jobPosition == -1) {
				result = DMSResult.errUnknownJobID;
			} else if (jobPosition == -2) {
				// some have the same ID! Repair one.
				repairJob(jobID);
				result = DMSResult.errJobDuplicateID;
			} else if (jobInfo.getState() == 1) {
				// the job is taken by the provider of this connection
				jobInfo.setProvider(getConnectionProvider(id));
				// Only a job in state 1 can be taken; it moves to state 2 and now carries this
				// connection's provider.
				result = changeJobState(jobInfo, jobPosition, 2, true);
			} else {
				result = DMSResult.errJobNotAvailable;
			}
		}
		return result;
	}

	/**
	 * Returns -1 when the store is not an SQLBrokerStore, so callers cannot tell that case from a
	 * failed count.
	 */
	public int CountJobs() {
		int count = -1;
		if (store instanceof SQLBrokerStore) {
			count = ((SQLBrokerStore) store).spCountJobs();
		}
		return count;
	}

	/**
	 * Returns -1 when the store is not an SQLBrokerStore or the purge throws; store errors are
	 * only logged.
	 */
	public int PurgeJobs(int oldSince, int jobState) {
		int purged = -1;
		LogTimer timer = startTimer();
		if (this.store instanceof SQLBrokerStore) {
			try {
				purged = ((SQLBrokerStore) this.store).spAutoPurgeJobs(oldSince, jobState);
				// Listeners are told the job list changed only when at least one job was purged.
				if (purged > 0) {
					queueInfoUpdate("JobListChanged");
				}
			} catch (BrokerStoreException e) {
				Log("Broker.PurgeJobs ERROR: ", e);
			}
		}
		logElapsed("PurgeJobs(" + purged + ")", timer);
		return purged;
	}

	/**
	 * Results are taken only for a job in state 2 and found under exactly one record. Zero
	 * matching records also lead to a repair and errJobDuplicateID, not errUnknownJobID.
	 */
	public DMSResult SubmitResults(ConnectionID id, JobID jobID, JobInfo updateData, JobParameterList jobParameterList) {
		logger.info("SubmitResults(" + id + "," + jobID + "," + updateData + ")");
		DMSResult result = checkPrivileges(id, 4, updateData == null ? null : updateData.getProvider(), updateData == null ? null : updateData.getService());
		if (result.equals(DMSResult.errNone)) {
			if (updateData == null) {
				result = DMSResult.errBadJobParameters;
			} else {
				if (updateData.getID() == null)
					updateData.setID(jobID);
				try {
					dbJobInfo dbJobInfoToSearchFor = new dbJobInfo();
					dbJobInfoToSearchFor.setID(jobID);
					BrokerStoreRecord record[] = store.GetRecords(IBrokerStore.kJobTableIndex, dbJobInfoToSearchFor, null);
					if (record != null) {
						if (record.length == 1) {
							JobInfo jobInfo = (JobInfo) record[0].GetXMLDoc();
							if (jobInfo.getState() == 2) {
								// The result parameters are stored before the state changes, so
								// they stay stored even if the state change fails.
								updateJobResults(jobID, jobParameterList);
								if (updateData.getJobError() != null && !updateData.getJobError().equals("")) {
									// A "User Abort" error does not fail the job: it goes back to
									// state 1 with no provider, so any provider can take it again.
									if(updateData.getJobError().equals("User Abort")){
												jobInfo.setProvider(null);
												result = changeJobState(jobInfo, record[0].GetRecID(), 1, true);
									}else{
									jobInfo.setJobError(updateData.getJobError());
									result = changeJobState(jobInfo, record[0].GetRecID(), 4, true);
									}
								} else {
									// No error text, or an empty one, means the job finished and
									// moves to state 3; any other error text moves it to state 4.
									result = changeJobState(jobInfo, record[0].GetRecID(), 3, true);
								}
							} else
								result = DMSResult.errJobNotProcessing;
						} else {
							// none or several have this ID: repair it.
							repairJob(
								jobID);
							result = DMSResult.errJobDuplicateID;
						}
					} else {
						result = DMSResult.errUnknownJobID;
					}
				} catch (Exception e) {
					Log("SubmitResults", e);
					result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
		}
		return result;
	}

	/**
	 * Adds the IDs of jobs in state 3 first, then those in state 4. Entries are appended to
	 * whatever jobIDs already holds, and errNoJobs is returned only if the vector is still empty
	 * at the end.
	 */
	public DMSResult ListResults(ConnectionID connectionID, Vector<JobID> jobIDs) {
		logger.info("ListResults(" + connectionID + "," + jobIDs + ")");
		DMSResult result = checkPrivileges(connectionID, 2);
		if (result.equals(DMSResult.errNone)) {
			try {
				dbJobInfo dbJobInfoToSearchFor = new dbJobInfo();
				dbJobInfoToSearchFor.setState(3);
				BrokerStoreRecord[] record = store.GetRecords(IBrokerStore.kJobTableIndex, dbJobInfoToSearchFor, null);
				if (record != null) {
					for (int i = 0; i < record.length; i++) {
						JobInfo jobInfo = (JobInfo) record[i].GetXMLDoc();
						if (jobInfo != null)
							jobIDs.addElement(jobInfo.getID());
					}
				}
				dbJobInfo dbJobInfoToSearchFor2 = new dbJobInfo();
				dbJobInfoToSearchFor2.setState(4);
				BrokerStoreRecord[] record2 = store.GetRecords(IBrokerStore.kJobTableIndex, dbJobInfoToSearchFor2, null);
				if (record2 != null) {
					for (int i = 0; i < record2.length; i++) {
						JobInfo jobInfo = (JobInfo) record2[i].GetXMLDoc();
						if (jobInfo != null)
							jobIDs.addElement(jobInfo.getID());
					}
				}

				if (jobIDs.size() == 0)
					result = DMSResult.errNoJobs;

			} catch (BrokerStoreException e) {
				Log("ListResults", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		return result;
	}

	/**
	 * The privilege check runs against the user who owns the job. An unknown job ID gives
	 * errUnknownJobID before any privilege check.
	 */
	public DMSResult AcceptResults(ConnectionID connectionID, JobID jobID, JobInfo res, JobParameterList jobParameterList) {
		logger.info("ListResults(" + connectionID + "," + jobID + "," + res + "," + jobParameterList + ")");
		DMSResult result = DMSResult.errUnknownJobID;
		if (jobIdExists(jobID)) {
			String userName = getUserOfJob(jobID);
			result = checkPrivileges(connectionID, 3, userName);
			if (result.equals(DMSResult.errNone)) {
				ConnectionInfo connectionInfo = new ConnectionInfo();
				int lookUpResult = LookUpConnection(connectionID, connectionInfo);
				if (lookUpResult != -1) {
					int retVal = lookUpJobInfo(jobID, res);
					if (retVal == -1) {
						result = DMSResult.errUnknownJobID;
					} else if (retVal == -2) {
						// some have the same ID! Repair one.
						repairJob(jobID);
						result = DMSResult.errJobDuplicateID;
					} else {

						lookUpJobResults(jobID, jobParameterList);

						int state = res.getState();
						// State 1000 is accepted here as well, so accepting the same results twice
						// only sets state 1000 again and does not fail.
						if ((state == 4) || (state == 3) || (state == JobInfo.kHistoryState)) {
							result = changeJobState(res, retVal, JobInfo.kHistoryState, true);
						} else {
							result = DMSResult.errJobNotFinished;
						}
					}
				} else {

					result = DMSResult.errBadConnectionID;
					Log("Accept results did not get a valid connection ID. Result: " + result.toString() + " ID: " + connectionID.getID());
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the stored result parameters of a job with the given ones.
	 */
	private void updateJobResults(JobID jobID, JobParameterList jobParameterList) {
		DMSResult result = DMSResult.errNone;

		int retVal = lookUpJobResults(jobID, (JobParameterList) null);
		if (retVal != -1) {
			try {
				store.DeleteRecord(IBrokerStore.kJobResultsTableIndex, retVal);
			} catch (BrokerStoreException e) {
				Log("UpdateJobResults", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		try {
			jobParameterList.setJobID(jobID);
			store.AddRecord(IBrokerStore.kJobResultsTableIndex, jobParameterList);
		} catch (BrokerStoreException e) {
			Log("UpdateJobResults", e);
			result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}
	}

	/**
	 * Always returns errNone. A job whose lookup fails is reported as "?", and an accepted job
	 * (state 1000) is reported as finished or failed depending on whether it has an error.
	 */
	public DMSResult ListJobStates(ConnectionID connectionID, Vector<String> jobIDs, HashMap<String, String> jobStates) {
		logger.info("ListJobStates(" + connectionID + "," + jobIDs + "," + jobStates + ")");
		for (int i = 0; i < jobIDs.size(); i++) {

			String jobId = jobIDs.get(i);
			JobInfo ji = new JobInfo();
			DMSResult result = GetJobInfo(connectionID, new JobID(jobId), ji);
			if (result.equals(DMSResult.errNone)) {
				if (ji.getState() == JobInfo.kHistoryState) {
					JobError jobError = ji.getJobError();
					if ((jobError == null) || (jobError.equals(""))) {
						ji.setState(3); // reported by its error status
					} else {
						ji.setState(4);
					}
				}
				jobStates.put(jobId, ji.getStateName());
			} else {
				jobStates.put(jobId, "?");
			}
		}
		return DMSResult.errNone;
	}

	/**
	 * Lists the jobs matching the search parameters, after checking the
	 * privileges and the connection.
	 */
	public DMSResult ListJobs(ConnectionID connectionID, JobInfo searchParameters, Vector<JobID> JobsListed) {
		logger.info("ListJobs(" + connectionID + "," + searchParameters + "," + JobsListed + ")");
		DMSResult result = checkPrivileges(connectionID, 1);
		if (result.equals(DMSResult.errNone)) {
			ConnectionInfo connectionInfo = new ConnectionInfo();
			int lookUpResult = LookUpConnection(connectionID, connectionInfo);
			if (lookUpResult != -1) {
				result = listJobs(searchParameters, JobsListed);
			} else {
				result = DMSResult.errBadConnectionID;
				Log("List jobs did not get a valid connection ID. Result: " + result.toString() + " ID: " + connectionID.getID());
			}
		}
		return result;
	}

	/**
	 * Lists all the jobs based on search parameters, there is no security applied.
	 * 
	 * @param searchParameters search parameters
	 * @param Jobs the vector to fill with the jobs found
	 * @return Result of execution
	 */
	private DMSResult listJobs(JobInfo searchParameters, Vector<JobID> Jobs) {
		Log("Broker: ListJobs ...");
		DMSResult result = DMSResult.errNoJobs;
		int numJobsSelected = 0;
		if (store != null) {
			try {
				BrokerStoreRecord[] record = store.GetRecords(IBrokerStore.kJobTableIndex, new dbJobInfo(searchParameters, false), null);
				if (record != null) {
					numJobsSelected = record.length;
					for (int i = 0; i < numJobsSelected; i++) {
						JobInfo jobInfo = (JobInfo) record[i].GetXMLDoc();
						if (jobInfo != null)
							Jobs.addElement(jobInfo.getID());
					}
					result = DMSResult.errNone;
				} else {
					result = DMSResult.errNoJobs;
				}
			} catch (BrokerStoreException e) {
				e.printStackTrace();
				Log("ListJobs", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		Log("Broker: ListJobs returning " + numJobsSelected + " jobs");
		return result;
	}

	/**
	 * List all jobs information of jobs matching the search parameters, passed as arguments.
	 * 
	 * @param searchParameters   Search parameters
	 * @param jobsInfoFound Vector to fill with the jobs found
	 * @return Result of the execution
	 */
	public DMSResult ListJobsInfo(ConnectionID connectionID, JobInfo searchParameters, Vector<JobInfo> jobsInfoFound) {
		logger.info("ListJobsInfo(" + connectionID + "," + searchParameters + "," + jobsInfoFound + ")");
		DMSResult result = checkPrivileges(connectionID, 1);
		if (result.equals(DMSResult.errNone)) {
			try {
				if (store != null) {
					ConnectionInfo connectionInfo = new ConnectionInfo();
					int lookUpResult = LookUpConnection(connectionID, connectionInfo);
					if (lookUpResult != -1) {
						dbJobInfo dbInfo = new dbJobInfo();
						String[] excludedFields = { dbInfo.getFieldName(13) };
						BrokerStoreRecord[] record = store.GetRecords(IBrokerStore.kJobTableIndex,  new dbJobInfo(searchParameters, false),excludedFields);
						if (record != null) {
							for (int i = 0; i < record.length; i++) {
								JobInfo jobInfo = (JobInfo) record[i].GetXMLDoc();
								if (jobInfo != null)
									jobsInfoFound.addElement(jobInfo);
							}
							result = DMSResult.errNone;
						} else {
							result = DMSResult.errNoJobs;
						}
					} else {
						result = DMSResult.errBadConnectionID;
						Log("List job info did not get a valid connection ID. Result: " + result.toString() + " ID: " + connectionID.getID());
					}
				}
			} catch (BrokerStoreException e) {
				Log("ListJobsInfo", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		return result;
	}

	/**
	 * List all jobs information of jobs matching the search parameters, passed as arguments.
	 * This method is meant for list jobs by jobState.
	 * 
	 * @param searchParameters   Search parameters
	 * @param jobsInfoFound Vector to fill with the jobs found
	 * @return Result of the execution
	 */
	public DMSResult ListJobsInfoSmall(ConnectionID connectionID, JobInfo searchParameters, String sz_jobState, String sz_rangeMin, String sz_rangeMax, Vector<String> resultTotRec, Vector<JobInfo> jobsInfoFound) {

		logger.info("ListJobsInfoSmall(" + connectionID + "," + searchParameters + "," + sz_jobState + "," + sz_rangeMin + "," + sz_rangeMax + "," + resultTotRec + "," + jobsInfoFound + ")");
		int numJobsSelected = 0;
		DMSResult result = checkPrivileges(connectionID, 1);
		if (result.equals(DMSResult.errNone)) {
			try {
				// A non-numeric sz_jobState throws NumberFormatException, which the
				// BrokerStoreException handler does not catch.
				int jobState = new Integer(sz_jobState).intValue();
				if (store != null) {
					ConnectionInfo connectionInfo = new ConnectionInfo();
					int lookUpResult = LookUpConnection(connectionID, connectionInfo);
					if (lookUpResult != -1) {
						dbJobInfo dbInfo = new dbJobInfo();
						String[] excludedFields = { dbInfo.getFieldName(13) };
						if (store instanceof SQLBrokerStore) {
							SQLBrokerStore sql_store = (SQLBrokerStore) store;
							searchParameters.setState(new Integer(sz_jobState));
							Vector<Integer> vRecFound = new Vector<Integer>();
							BrokerStoreRecord[] record = sql_store.spSmallJobsList(0, new dbJobInfo(searchParameters, false), excludedFields, vRecFound);
							// the store reports the number of records found in the first element
							int recordsFound = vRecFound.elementAt(0).intValue();

							if ((record != null)) {

								if (recordsFound > 0) {
									// resultTotRec always receives exactly one count string on
									// every path that reaches the store.
									for (int i = 0; i < recordsFound; i++) {
										JobInfo jobInfo = (JobInfo) record[i].GetXMLDoc();
										jobsInfoFound.addElement(jobInfo);
									}
									resultTotRec.addElement((new Integer(recordsFound)).toString());
									result = DMSResult.errNone;
								} else {
									resultTotRec.addElement((new Integer(0)).toString());
									result = DMSResult.errNoJobs;
								}
							} else {
								resultTotRec.addElement((new Integer(0)).toString());
								result = DMSResult.errNoJobs;
							}
						} else {
							BrokerStoreRecord[] record = store.GetRecords(IBrokerStore.kJobTableIndex,  new dbJobInfo(searchParameters, false),excludedFields);

							if ((record != null)) {
								numJobsSelected = record.length;

								Vector<JobInfo> jobsInfoFound_2 = new Vector<JobInfo>(10, 10);
								int jobsInfoFound_2Length = 0;

								// For states 3 and 4, accepted jobs (state 1000) are matched by
								// their error below, just as ListJobStates reports them; other
								// states match on the stored state alone.
								if ((jobState != 3) && (jobState != 4)) {

									for (int i = 0; i < numJobsSelected; i++) {
										JobInfo jobInfo = (JobInfo) record[i].GetXMLDoc();
										if (jobInfo != null)
											jobsInfoFound_2.addElement(jobInfo);
									}
									jobsInfoFound_2Length = jobsInfoFound_2.size();
									resultTotRec.addElement((new Integer(jobsInfoFound_2Length)).toString());

								} else {
									for (int i = 0; i < numJobsSelected; i++) {
										JobInfo jobInfo = (JobInfo) record[i].GetXMLDoc();

										if (jobInfo != null) {

											if (jobInfo.getState() == jobState) {
												jobsInfoFound_2.addElement(jobInfo);
											} else if (jobInfo.getState() == JobInfo.kHistoryState) {
												// accepted jobs count as failed or finished by their error
												boolean failed = false;
												JobError jobError = jobInfo.getJobError();
												if ((jobError != null) && (!jobError.equals(""))) {
													failed = true;
												}
												if ((failed && (jobState == 4)) || (!failed && (jobState == 3)))
													jobsInfoFound_2.addElement(jobInfo);
											}
										}
									}

									jobsInfoFound_2Length = jobsInfoFound_2.size();
									resultTotRec.addElement((new Integer(jobsInfoFound_2Length)).toString());
								}

								if (jobsInfoFound_2Length > 0) {

									for (int i = 0; i < jobsInfoFound_2Length; i++) {
										JobInfo jobInfo = jobsInfoFound_2.elementAt(i);
										jobsInfoFound.addElement(jobInfo);
									}

								}
								result = DMSResult.errNone;
							} else {
								resultTotRec.addElement((new Integer(0)).toString());
								result = DMSResult.errNoJobs;
							}
						}
					} else {
						result = DMSResult.errBadConnectionID;
						Log("ListJobsInfoSmall did not get a valid connection ID. Result: " + result.toString() + " ID: " + connectionID.getID());
					}
				}
			} catch (BrokerStoreException e) {
				Log("ListJobsInfoSmall", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		Log("...Leaving ListJobsInfoSmall() " + result.toString() + " returning " + numJobsSelected + " jobs");
		return result;
	}

	/**
	 * Each ID gets its own result in results; the method itself always returns errNone.
	 */
	public DMSResult DeleteJobs(ConnectionID connectionID, Vector<String> JobIDs, HashMap<String, DMSResult> results) {
		logger.info("DeleteJobs(" + connectionID + "," + JobIDs + "," + results + ")");
		for (int i = 0; i < JobIDs.size(); i++) {
			String jobId = JobIDs.get(i);
			DMSResult result = DeleteJob(connectionID, new JobID(jobId));
			results.put(jobId, result);
		}
		return DMSResult.errNone;
	}

	public DMSResult DeleteJob(ConnectionID connectionID, JobID jobID) {
		logger.info("DeleteJobs(" + connectionID + "," + jobID + ")");
		if (jobID != null && jobID.iID != null && jobID.iID.length() > 0) {
			// The job's owning user may delete it with privilege 5. Failing that, the provider and
			// service running it may delete it with privilege 3.
			DMSResult result = checkPrivileges(connectionID, 5, getUserOfJob(jobID));
			if (!result.equals(DMSResult.errNone)) {
				result = checkPrivileges(connectionID, 3, getProviderOfJob(jobID), getServiceOfJob(jobID));
			}
			if (result.equals(DMSResult.errNone)) {
				try {
					ConnectionInfo connInfo = new ConnectionInfo();
					LookUpConnection(connectionID, connInfo);
					// An admin connection that passes the ID "ALL" purges every job, with no age,
					// property or state filter.
					if (isAdminConnection(connInfo) && jobID.iID.equalsIgnoreCase("ALL")) {
						// The store must be an SQLBrokerStore here and below; any other store
						// makes the cast throw ClassCastException.
						SQLBrokerStore sql_store = (SQLBrokerStore) store;
						int OldSince = 0;
						String props = null;
						String jobState = null;
						int delRecRes = sql_store.spPurgeJobs( OldSince, props, jobState);
						if (delRecRes == 0)
							result = DMSResult.errNoJobs;
						else
							result = DMSResult.errNone;
						Log("Delete result: " + result.toString() + " No. of Deleted Rows: " + delRecRes);
					} else {
						JobInfo jobInfo = new JobInfo();
						int jobPosition = lookUpJobInfo(jobID, jobInfo);
						if (jobPosition == -1) {
							result = DMSResult.errUnknownJobID;
						} else if (jobPosition == -2) {
							// some have the same ID! Repair one.
							repairJob(jobID);
							result = DMSResult.errJobDuplicateID;
						} else if (jobInfo.getState() != 2) {

							SQLBrokerStore sql_store = (SQLBrokerStore) store;
							String JobID = jobID.iID;
							int delRecRes = sql_store.spDeleteJob(JobID);
							if (delRecRes == 0)
								result = DMSResult.errNoJobs;
							else
								result = DMSResult.errNone;

							if (result != DMSResult.errDatabaseError) {
								// Listeners are sent the deleted job with state 99.
								jobInfo.setState(99);
								queueInfoUpdate(jobInfo);
							}

							Log("Delete result: " + result.toString() + " No. of Deleted Rows: " + delRecRes);
						} else {
							result = DMSResult.errJobProcessing;
						}
					}
				} catch (BrokerStoreException e) {
					Log("Delete Exception = ", e);
					result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
			return result;
		}
		return DMSResult.errUnknownJobID;
	}

	/**
	 * Walks the list from the end so that removing an entry does not shift entries not yet
	 * visited. Null parameters, parameters without constraints and parameters whose constraint
	 * type is "Export" are removed. An empty result becomes null, so callers must handle null.
	 */
	private CapabilitiesParameterList filterParameters(CapabilitiesParameterList p) {
		int numParms = p.size();
		if (numParms > 0) {
			for (int i = numParms - 1; i >= 0; i--) {
				boolean removeIt = false;
				Parameter parm = p.elementAt(i);
				if (parm != null) {
					if (parm.getConstraints() != null) {
						ParameterConstraints c = parm.getConstraints();
						if (c != null) {
							if (c.getType() == null ? "Export" == null : c.getType().equals("Export"))
								removeIt = true;
						} else
							removeIt = true;
					} else
						removeIt = true;
				} else
					removeIt = true;
				if (removeIt)
					p.remove(i);
			}
		}
		if (p.size() == 0)
			p = null;

		return p;
	}

	public DMSResult PurgeJobs(final ConnectionID connectionID, final String user,
			final String service,
			final int purgeMaskParameter) {

		logger.info("PurgeJobs(" + connectionID + "," + user + ","
				+ service + "," + purgeMaskParameter + ")");

		int deletedRowsNum = 0;
		int purgeMask = 0;
		DMSResult rc = DMSResult.errNone;

		LogTimer p = startTimerWithConnection ("PurgeJobs", connectionID);
		if ((rc = checkPrivileges(connectionID, 5, user)).equals(DMSResult.errNone)) {
			try {
				ConnectionInfo ci = new ConnectionInfo();
				LookUpConnection(connectionID, ci);
				boolean isAdminConnection = isAdminConnection(ci);

				if (store instanceof SQLBrokerStore) {
					SQLBrokerStore sqlStore = (SQLBrokerStore) store;
					// A null user means the jobs of every user, and only an admin connection may
					// ask for that. Otherwise nothing is purged and the result below is errNoJobs.
					if (user != null || (user == null && isAdminConnection)) {
						deletedRowsNum = sqlStore.spPurgeJobs(purgeMaskParameter, service, user);
					}

					if (deletedRowsNum == 0)
						rc = DMSResult.errNoJobs;
					else
						rc = DMSResult.errNone;
					Log("Purge result: " + rc.toString() + " No. of Deleted Rows: " + deletedRowsNum);
				} else {
					// Translate the purge filter bits into the job state mask
					if ((purgeMaskParameter & 8) != 0)
						purgeMask |= 0x40;
					// Example: a parameter of 3 (bits 1 and 2) gives 0x02 | 0x88 = 0x8A. Bit 8
					// alone gives 0x40, and a parameter of 0 leaves the mask at 0.
					if ((purgeMaskParameter & 1) != 0)
						purgeMask |= 2;
					if ((purgeMaskParameter & 2) != 0)
						purgeMask |= 0x88;
					if ((purgeMaskParameter & 4) != 0)
						purgeMask |= 0x110;

					// Table 0 holds the job infos
					BrokerStoreRecord tasks[] = store.AllRecords(IBrokerStore.kJobTableIndex, null);
					// An empty job table gives errNoJobs, and no parameter lists are touched.
					if (tasks == null) {
						rc = DMSResult.errNoJobs;
					} else {
						int count = tasks.length;
						int reducedCount = count;
						Vector<JobID> purgeList = new Vector<JobID>(count);
						JobInfo actJi;

						// Collect the matching jobs; the others are dropped from the record list
						for (int i = 0; i < count; i++) {
							// Records without a job document count as non-matching.
							actJi = (JobInfo) tasks[i].GetXMLDoc();
							if (actJi != null && actJi.testState(purgeMask)
									&& ((user != null && user.equals(actJi.getUser())) || (user == null && isAdminConnection))
									&& (service == null || service.equals(actJi.getService()))) {
								purgeList.addElement(actJi.getID());
							} else {
								// Slots of non-matching jobs are nulled so the second pass
								// collects only the record IDs of matching jobs. reducedCount ends
								// as the number of matches and sizes the ids array exactly.
								tasks[i] = null;
								reducedCount--;
							}
						}
						if (reducedCount > 0) {
							int ids[] = new int[reducedCount];
							int j = 0;
							for (int i = 0; i < count; i++) {
								if (tasks[i] != null) {
									ids[j++] = tasks[i].GetRecID();
								}
							}
							store.DeleteRecords(IBrokerStore.kJobTableIndex, ids);
							rc = DMSResult.errNone;
						} else {
							rc = DMSResult.errNoJobs;
						}

						// Tables holding the parameter lists that belong to the jobs
						int infoObjectTypes[] = new int[2];

						// Parameter list records in tables 10 and 11 are deleted when their job ID
						// is in purgeList.
						infoObjectTypes[0] = IBrokerStore.kJobParamsTableIndex;
						infoObjectTypes[1] = IBrokerStore.kJobResultsTableIndex;
						int idsSize = purgeList.size();
						if (idsSize > 0) {
							for (int j = 0; j < infoObjectTypes.length; j++) {
								BrokerStoreRecord infoObjects[] = store.AllRecords(infoObjectTypes[j], null);
								if (infoObjects != null) {
									int count2 = infoObjects.length;
									int garbage[] = new int[idsSize];
									int garbageSize = 0;
									for (int i = 0; i < count2; i++) {
										for (int g = 0; g < idsSize; g++) {
											JobID id = purgeList.elementAt(g);
											JobParameterList params = (JobParameterList) infoObjects[i].GetXMLDoc();
											// Parameter lists are matched to purged jobs by the
											// string form of the job ID. The break stops after the
											// first match, so each record is listed at most once.
											if (id.toString().equals(params.getJobID().toString())) {
												garbage[garbageSize++] = infoObjects[i].GetRecID();
												break;
											}
										}
									}
									if (garbageSize > 0) {
										store.DeleteRecords(infoObjectTypes[j], garbage);
										// Deleting parameter lists also reports errNone.
										rc = DMSResult.errNone;
									}
								}
							}
						}
					}
				}
			} catch (BrokerStoreException e) {
				// Only store failures are caught. The result carries the database error text
				// followed by the exception text.
				Log("Purge Exception = ", e);
				rc = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		// The job list update is queued on every call, also when the privilege check failed or
		// nothing was deleted.
		queueInfoUpdate("JobListChanged");

		// Only the SQL path sets deletedRowsNum, so after a record-store purge the logged count is
		// 0.
		logElapsed ("PurgeJobs(" + deletedRowsNum + ")", p);

		return rc;
	}

	/*
	* 
	* Purges the jobs of a user that match the given mask
	* 
	*/
	public DMSResult PurgeJobs(String user, String service,
			final int purgeMaskParameter) {

		logger.info("PurgeJobs(" + user + ","
				+ service + "," + purgeMaskParameter + ")");

		int deletedRowsNum = 0;
		int purgeMask = 0;
		DMSResult rc = DMSResult.errNone;

		LogTimer p = startTimer ();

		try {
			// This overload has no privilege check and no connection. On the SQL path the user,
			// null included, is passed unchanged to spPurgeJobs.
			if (store instanceof SQLBrokerStore) {
				SQLBrokerStore sqlStore = (SQLBrokerStore) store;
				deletedRowsNum = sqlStore.spPurgeJobs(purgeMaskParameter, service, user);

				if (deletedRowsNum == 0)
					rc = DMSResult.errNoJobs;
				else
					rc = DMSResult.errNone;
				Log("Purge result: " + rc.toString() + " No. of Deleted Rows: " + deletedRowsNum);
			} else {
				// Translate the purge filter bits into the job state mask
				if ((purgeMaskParameter & 8) != 0)
					purgeMask |= 0x40;
				if ((purgeMaskParameter & 1) != 0)
					purgeMask |= 2;
				if ((purgeMaskParameter & 2) != 0)
					purgeMask |= 0x88;
				if ((purgeMaskParameter & 4) != 0)
					purgeMask |= 0x110;

				// Table 0 holds the job infos
				BrokerStoreRecord tasks[] = store.AllRecords(IBrokerStore.kJobTableIndex, null);
				if (tasks == null) {
					rc = DMSResult.errNoJobs;
				} else {
					int count = tasks.length;
					int reducedCount = count;
					Vector<JobID> purgeList = new Vector<JobID>(count);
					JobInfo actJi;

					// Collect the matching jobs; the others are dropped from the record list
					for (int i = 0; i < count; i++) {
						actJi = (JobInfo) tasks[i].GetXMLDoc();
						// Unlike the connection overload, a null user matches no job here, so the
						// record-store path purges nothing for it.
						if (actJi != null && actJi.testState(purgeMask)
								&& (user != null && user.equals(actJi.getUser()))
								&& (service == null || service.equals(actJi.getService()))) {
							purgeList.addElement(actJi.getID());
						} else {
							tasks[i] = null;
							reducedCount--;
						}
					}
					if (reducedCount > 0) {
						int ids[] = new int[reducedCount];
						int j = 0;
						for (int i = 0; i < count; i++) {
							if (tasks[i] != null) {
								ids[j++] = tasks[i].GetRecID();
							}
						}
						store.DeleteRecords(IBrokerStore.kJobTableIndex, ids);
						rc = DMSResult.errNone;
					} else {
						rc = DMSResult.errNoJobs;
					}

					// Tables holding the parameter lists that belong to the jobs
					int infoObjectTypes[] = new int[2];

					infoObjectTypes[0] = IBrokerStore.kJobParamsTableIndex;
					infoObjectTypes[1] = IBrokerStore.kJobResultsTableIndex;
					int idsSize = purgeList.size();
					if (idsSize > 0) {
						for (int j = 0; j < infoObjectTypes.length; j++) {
							BrokerStoreRecord infoObjects[] = store.AllRecords(infoObjectTypes[j], null);
							if (infoObjects != null) {
								int count2 = infoObjects.length;
								int garbage[] = new int[idsSize];
								int garbageSize = 0;
								for (int i = 0; i < count2; i++) {
									for (int g = 0; g < idsSize; g++) {
										JobID id = purgeList.elementAt(g);
										JobParameterList params = (JobParameterList) infoObjects[i].GetXMLDoc();
										if (id.toString().equals(params.getJobID().toString())) {
											garbage[garbageSize++] = infoObjects[i].GetRecID();
											break;
										}
									}
								}
								if (garbageSize > 0) {
									store.DeleteRecords(infoObjectTypes[j], garbage);
									rc = DMSResult.errNone;
								}
							}
						}
					}
				}
			}
		} catch (BrokerStoreException e) {
			Log("Purge Exception = ", e);
			rc = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}

		queueInfoUpdate("JobListChanged");

		// No connection is known here, so the elapsed time is logged through
		// logElapsedNotAvailable.
		logElapsedNotAvailable ("PurgeJobs(" + deletedRowsNum + ")", p);
		return rc;
	}

	/*
	 * 
	 * Cancels a list of jobs
	 * 
	 */
	public DMSResult CancelJobs(final ConnectionID connectionID,
			final Vector<String> jobIDs,
			final HashMap<String, DMSResult> results) {

		logger.info("CancelJobs(" + connectionID + "," + jobIDs + ","
				+ results + ")");

		// Actually loop over CancelJob procedure
		for (int i = 0; i < jobIDs.size(); i++) {
			String jobID = jobIDs.get(i);
			results.put(jobID, CancelJob(connectionID, new JobID(jobID)));
		}
		return DMSResult.errNone;
	}

	/*
	 * 
	 * Try to cancel the given job
	 * 
	 */
	public DMSResult CancelJob(final ConnectionID connectionID,
			final JobID jobID) {
		DMSResult rc;

		logger.info("CancelJobs(" + connectionID + "," + jobID + ")");

		// Privileges are checked against the owner of the job.
		if ((rc = checkPrivileges(connectionID, 5, getUserOfJob(jobID))).equals(DMSResult.errNone)) {
			// This result stays for any state other than 0, 1 or 2.
			rc = DMSResult.errCantCancel;

			JobInfo ji = new JobInfo();
			int jobIndex = lookUpJobInfo(jobID, ji);
			if (jobIndex == -1) {
				rc = DMSResult.errUnknownJobID;
			} else if (jobIndex == -2) {
				// A duplicate ID is repaired, but the call still fails with errJobDuplicateID and
				// has to be repeated.
				repairJob(jobID);
				rc = DMSResult.errJobDuplicateID;
			} else {
				int state = ji.getState();
				if (state == 1 || state == 0
						|| state == 2) {

					// A job held by a provider is cancelled through a message to that provider
					if (state == 2 && ji.iProvider != null) {

						try {
							// The provider is asked to cancel through a CANCEL_JOB message whose
							// body is the job ID. While the provider is connected the job state is
							// not changed here, so errNone only means the request was sent.
							Recipient rec = Recipient.createProviderRecipient(ji.iService, ji.iProvider);

							MessageInfo mi = new MessageInfo();
							mi.setType(MessageType.CANCEL_JOB);
							mi.setBody(jobID.toString());
							mi.setTo(rec);
							mi.setBody(jobID.toString());
							SubmitMessage(connectionID,rec,mi);
							rc = DMSResult.errNone;

							// Queue a provider notification.

							queueProviderNotification(
									ji.iProvider,
									2);
							// With no provider connected to take the message, the job is moved to
							// state 6 directly.
							if (!isProviderConnected(ji.iService, ji.iProvider)) {
								rc = changeJobState(ji, jobIndex,
										6, true);
							}
						} catch (Exception ex) {
							// Any failure in this block leaves rc at errCantCancel.
							Log("Exception in Canceljob Request", ex);
						}
					} else {
						rc = changeJobState(ji, jobIndex, 6, true);
					}
				}
			}
		}
		return rc;
	}

	/*
	 * 
	 * Restarts the given job if its state allows it.
	 * A job in state 1000 is only restarted if it carries a job error.
	 * 
	 */
	public DMSResult RestartJob(final ConnectionID connectionID,
			final JobID jobID) {
		DMSResult rc;

		logger.info("RestartJob(" + connectionID + "," + jobID + ")");

		if ((rc = checkPrivileges(connectionID, 5, getUserOfJob(jobID))).equals(DMSResult.errNone)) {
			JobInfo ji = new JobInfo();
			int jobIndex = lookUpJobInfo(jobID, ji);
			if (jobIndex == -1) {
				rc = DMSResult.errUnknownJobID;
			} else if (jobIndex == -2) {
				repairJob(jobID);
				rc = DMSResult.errJobDuplicateID;
			} else {
				int state = ji.getState();

				String provider = ji.iProvider;
				// Only states 6 and 4 restart without further conditions, and both go to state 1.
				if (state == 6 || state == 4) {
					rc = changeJobState(ji, jobIndex, 1, true);

					// The notification is queued whatever changeJobState returned. provider may be
					// null when no provider was assigned.
					queueProviderNotification(
							provider,
							3);
				} else if (state == JobInfo.kHistoryState) {
					JobError error = ji.getJobError();
					if (error != null && !error.equals("")) {
						rc = changeJobState(ji, jobIndex, 1, true);
						queueProviderNotification(
								provider,
								3);
					} else {
						rc = DMSResult.errCantRestart;
					}
				} else {
					rc = DMSResult.errCantRestart;
				}
			}
		}
		return rc;
	}

	/*
	 * 
	 * Pauses the given job
	 * 
	 */
	public DMSResult PauseJob(final ConnectionID connectionID,
			final JobID jobID) {
		DMSResult rc;

		logger.info("PauseJob(" + connectionID + "," + jobID + ")");

		if ((rc = checkPrivileges(connectionID, 5, getUserOfJob(jobID))).equals(DMSResult.errNone)) {
			rc = DMSResult.errCantPause;

			JobInfo ji = new JobInfo();
			int jobIndex = lookUpJobInfo(jobID, ji);
			if (jobIndex == -1) {
				rc = DMSResult.errUnknownJobID;
			} else if (jobIndex == -2) {
				repairJob(jobID);
				rc = DMSResult.errJobDuplicateID;
			} else {
				int state = ji.getState();
				if (state == 1 || state == 0
						|| state == 2) {
					// Unlike CancelJob, a job in state 2 held by a provider is paused directly,
					// and the provider gets no message.
					rc = changeJobState(ji, jobIndex, 5, true);
				}
			}
		}
		return rc;
	}

	/*
	 * 
	 * Resumes the given paused job
	 * 
	 */
	public DMSResult ResumeJob(final ConnectionID connectionID,
			final JobID jobID) {
		DMSResult rc;

		logger.info("ResumeJob(" + connectionID + "," + jobID + ")");

		if ((rc = checkPrivileges(connectionID, 5, getUserOfJob(jobID))).equals(DMSResult.errNone)) {
			JobInfo ji = new JobInfo();
			int jobIndex = lookUpJobInfo(jobID, ji);
			if (jobIndex == -1) {
				rc = DMSResult.errUnknownJobID;
			} else if (jobIndex == -2) {
				repairJob(jobID);
				rc = DMSResult.errJobDuplicateID;
			} else {
				// Only a job in state 5 resumes, and it goes back to state 1.
				if (ji.getState() == 5) {
					rc = changeJobState(ji, jobIndex, 1, true);
				} else
					rc = DMSResult.errCantResume;
			}
		}
		return rc;
	}

	/*
	 * 
	 * Attempts to send a message to the given recipient
	 * 
	 */
	public DMSResult SubmitMessage(final ConnectionID connectionID,
			final Recipient recipient,
			final MessageInfo info) {
		DMSResult rc;

		if ((rc = checkPrivileges(connectionID, 1)).equals(DMSResult.errNone)) {

			Recipient from = recipientFor(connectionID);
			// Any ID, recipient or sender already set in info is overwritten. The sender always
			// comes from the connection.
			info.setID(new MessageID());
			info.setTo(recipient);
			info.setFrom(from);

			try {
				// Table 4 holds the messages. rc stays errNone on success.
				store.AddRecord(IBrokerStore.kMessageTableIndex, info);
			} catch (BrokerStoreException e) {
				Log("SubmitMessage", e);
				rc = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		return rc;
	}

	/*
	 * 
	 * Attempts to reply to a message already known by its ID
	 * 
	 */
	public DMSResult SubmitReply(final ConnectionID connectionID,
			final MessageID messageID, final MessageInfo infoReply) {
		DMSResult rc;

		// The check is made against the addressee of the original message. For an unknown message
		// the recipient passed here is null.
		if ((rc = checkRecipientPrivileges(connectionID, 3,
				getRecipientOfMessage(messageID))).equals(DMSResult.errNone)) {

			Recipient myRec = recipientFor(connectionID);
			// The reply goes to the sender of the original message, and the original stays in the
			// store.
			Recipient recTo = getSenderRecipient(messageID);

			if (recTo != null) {
				infoReply.setID(new MessageID());
				infoReply.setFrom(myRec);
				infoReply.setTo(recTo);

				try {
					store.AddRecord(IBrokerStore.kMessageTableIndex, infoReply);
				} catch (BrokerStoreException e) {
					Log("SubmitReply", e);
					rc = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			} else {
				rc = DMSResult.errUnknownMessageID;
			}
		}
		return rc;
	}

	/**
	 * Returns null when the message is unknown.
	 */
	private Recipient getSenderRecipient(final MessageID messageID) {
		Recipient recipient = null;
		MessageInfo infoMsg = new MessageInfo();
		int idx = lookUpMessage(messageID, infoMsg);
		if (idx != -1) {
			recipient = infoMsg.getFrom();
		}

		return recipient;

	}

	/**
	 * Returns null when the message is unknown.
	 */
	private Recipient getRecipientOfMessage(final MessageID messageID) {
		Recipient recipient = null;
		MessageInfo infoMsg = new MessageInfo();
		int idx = lookUpMessage(messageID, infoMsg);
		if (idx != -1) {
			recipient = infoMsg.getTo();
		}

		return recipient;
	}

	/*
	 * 
	 * Loads the list of MessageIDs into the given vector.
	 * The current query filter is ignored
	 * 
	 */
	public DMSResult ListMessages(final ConnectionID connectionID,
			final MessageInfo query,
			Vector<MessageID> list) {
		DMSResult rc;
		if ((rc = checkPrivileges(connectionID, 6))
				.equals(DMSResult.errNone)) {
			try {
				// The query argument is not used, so every message in table 4 is listed. IDs are
				// appended to list without clearing it, and records without a document are
				// skipped.
				BrokerStoreRecord messages[] = store.GetRecords(IBrokerStore.kMessageTableIndex,
						null, null);
				if (messages == null || messages.length <= 0) {
					rc = DMSResult.errNoMessages;
				} else {
					for (int i = 0; i < messages.length; i++) {
						MessageInfo mi = (MessageInfo) messages[i].GetXMLDoc();
						if (mi != null) {
							list.addElement(mi.getID());
						}
					}
				}
			} catch (BrokerStoreException e) {
				Log("ListMessages", e);
				rc = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		return rc;
	}

	/*
	 * 
	 * Loads the IDs of the messages addressed to the caller into the given vector.
	 * 
	 */
	public DMSResult ListMyMessages(final ConnectionID connectionID,
			final Vector<MessageID> list) {
		DMSResult rc;

		if ((rc = checkPrivileges(connectionID, 1))
				.equals(DMSResult.errNone)) {
			Recipient mine = recipientFor(connectionID);
			// A connection with no recipient is reported as having no messages.
			if (mine != null) {
				dbMessageInfo query = new dbMessageInfo();

				query.setTo(mine);
				try {
					BrokerStoreRecord messages[] = store.GetRecords(
							IBrokerStore.kMessageTableIndex, query, null);
					if (messages == null || messages.length <= 0) {
						rc = DMSResult.errNoMessages;
					} else {
						for (int i = 0; i < messages.length; i++) {
							MessageInfo mi = (MessageInfo) messages[i].GetXMLDoc();
							if (mi != null) {
								list.addElement(mi.getID());
							}
						}
					}
				} catch (BrokerStoreException e) {
					Log("ListMyMessages", e);
					rc = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			} else {
				rc = DMSResult.errNoMessages;
			}
		}
		return rc;
	}

	/*
	 * 
	 * Accepts a message: removes it from the store and returns its info.
	 * 
	 */
	public DMSResult AcceptMessage(final ConnectionID connectionID,
			final MessageID msgID,
			final MessageInfo returnInfo) {
		DMSResult rc;

		if ((rc = checkRecipientPrivileges(connectionID, 3,
				getRecipientOfMessage(msgID))).equals(DMSResult.errNone)) {
			// lookUpMessage fills returnInfo and returns the record ID used for the delete.
			int idx = lookUpMessage(msgID, returnInfo);
			if (idx != -1) {
				try {
					store.DeleteRecord(IBrokerStore.kMessageTableIndex, idx);
					rc = DMSResult.errNone;
				} catch (BrokerStoreException e) {
					Log("AcceptMessage", e);
					rc = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}

				// The message body names a job; cancel it if it is in state 2
				// with a provider assigned.
				JobInfo ji = new JobInfo();
				// The job lookup runs even if the delete failed, and its outcome replaces rc. A
				// body that is no known job ID gives errUnknownJobID even when the message was
				// removed.
				JobID jid = new JobID(returnInfo.getBody());
				int jobIdx = lookUpJobInfo(jid, ji);
				if (jobIdx == -1) {
					rc = DMSResult.errUnknownJobID;
				} else if (jobIdx == -2) {
					repairJob(jid);
					rc = DMSResult.errJobDuplicateID;
				} else {
					// For any other state rc keeps the result of the delete.
					if (ji.getState() == 2 && ji.iProvider != null) {
						rc = changeJobState(ji, jobIdx,
								6, true);
					}
				}
			} else {
				rc = DMSResult.errUnknownMessageID;
			}
		}

		return rc;
	}

	/*
	 * 
	 * Gets the current info of the given message
	 * 
	 */
	public DMSResult GetMessageInfo(final ConnectionID connectionID,
			final MessageID messageID,
			final MessageInfo info) {
		DMSResult rc;
		if ((rc = checkPrivileges(connectionID, 5))
				.equals(DMSResult.errNone)) {
			int idx = lookUpMessage(messageID, info);
			if (idx != -1) {
				rc = DMSResult.errNone;
			} else {
				rc = DMSResult.errUnknownMessageID;
			}
		}

		return rc;
	}

	/*
	 * 
	 * Deletes the message entry without reading it
	 * 
	 */
	public DMSResult DeleteMessage(final ConnectionID connectionID,
			final MessageID messageID) {
		DMSResult rc;
		if ((rc = checkPrivileges(connectionID, 5))
				.equals(DMSResult.errNone)) {
			// No message info is wanted here, only the record ID.
			int idx = lookUpMessage(messageID, null);
			if (idx == -1) {
				rc = DMSResult.errUnknownMessageID;
			} else {
				try {
					store.DeleteRecord(IBrokerStore.kMessageTableIndex, idx);
				} catch (BrokerStoreException e) {
					Log("DeleteMessage", e);
					rc = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
		}
		return rc;
	}

	/*
	 * 
	 * Loads the names of the profiles, only those of the given service
	 * if one is given, into the list.
	 * 
	 */
	public synchronized DMSResult ListProfiles(final ConnectionID connectionID,
			final String serviceID,
			final Vector<String> list) {
		DMSResult rc;

		if ((rc = checkPrivileges(connectionID, 0)).equals(DMSResult.errNone)) {
			// A null serviceID leaves the query null, which lists the profiles of every service
			// from table 12.
			dbProfile query = null;
			if (serviceID != null) {
				query = new dbProfile();
				query.setServiceName(serviceID);
			}
			try {
				BrokerStoreRecord profiles[] = store.GetRecords(IBrokerStore.kProfilesTableIndex, query, null);
				if (profiles == null || profiles.length <= 0) {
					rc = DMSResult.errNoKnownProfiles;
				} else {
					for (int i = 0; i < profiles.length; i++) {
						Profile p = (Profile) profiles[i].GetXMLDoc();
						if (p != null) {
							list.addElement(p.getName());
						}
					}
				}
			} catch (BrokerStoreException e) {
				Log("ListProfiles", e);
				rc = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		return rc;
	}

	/**
	 * Runs the same query as ListProfiles but adds whole Profile objects. Unlike ListProfiles,
	 * this method is not synchronized.
	 */
	public DMSResult ListProfilesInfo(final ConnectionID connectionID, final String serviceID, final Vector<Profile> list) {

		DMSResult rc;

		if ((rc = checkPrivileges(connectionID, 0)).equals(DMSResult.errNone)) {
			dbProfile query = null;
			if (serviceID != null) {
				query = new dbProfile();
				query.setServiceName(serviceID);
			}
			try {
				BrokerStoreRecord profiles[] = store.GetRecords(IBrokerStore.kProfilesTableIndex, query, null);
				if (profiles == null || profiles.length <= 0) {
					rc = DMSResult.errNoKnownProfiles;
				} else {
					for (int i = 0; i < profiles.length; i++) {
						Profile p = (Profile) profiles[i].GetXMLDoc();
						if (p != null) {
							list.addElement(p);
						}
					}
				}
			} catch (BrokerStoreException e) {
				Log("ListProfilesInfo", e);
				rc = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		return rc;
	}

	/*
	 * 
	 * Loads the given profile
	 * 
	 */
	public DMSResult GetProfile(final ConnectionID connectionID,
			final String serviceID,
			final String profileName,
			final Profile theProfile) {
		DMSResult rc;

		if ((rc = checkPrivileges(connectionID, 0)).equals(DMSResult.errNone)) {
			// lookUpProfile fills theProfile, and rc stays errNone when the profile is found.
			int idx = lookUpProfile(serviceID, profileName, theProfile);
			if (idx == -1) {
				rc = DMSResult.errUnknownProfile;
			}
		}

		return rc;
	}

	/*
	 * 
	 * Stores the given profile
	 * 
	 */
	public DMSResult AddProfile(final ConnectionID connectionID,
			final String serviceName,
			final String profileName, final Profile pinfo) {
		DMSResult rc = storeProfile(connectionID, serviceName, profileName, pinfo);
		// The update is queued even when storing the profile failed.
		queueInfoUpdate(pinfo);
		return rc;
	}

    private DMSResult storeProfile(ConnectionID cID, String serviceName, String profileName, Profile newProfile) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            getConnectionProvider(cID);
            Profile oldProfile = new Profile();
            int index = lookUpProfile(serviceName, profileName, oldProfile);
            if (index == -1) {
                if (newProfile == null) {
                    newProfile = new Profile();
                }
                newProfile.setServiceName(serviceName);
                newProfile.setName(profileName);
                // Without parameters of its own, the profile takes the input parameters of the service
                if (newProfile.iParams.iList.size() == 0) {
                    ServiceParameterList spl = new ServiceParameterList();
                    GetServiceInputParameterList(cID, serviceName, spl);
                    // Should not find any Credentials in the profile !
                    for (int i = 0; i < spl.size(); i++) {
                        Parameter p = spl.elementAt(i);
                        if ((0 == p.getName().compareToIgnoreCase("mobid")) || (0 == p.getName().compareToIgnoreCase("mmCredentials")) || (0 == p.getName().compareToIgnoreCase("mob"))) {
                            // Removing an element shifts the rest left, so the index is stepped
                            // back to examine the element that moved into slot i. Names are
                            // matched ignoring case.
                            spl.remove(i);
                            i--;
                        }
                    }
                    // add a priority field
                    Parameter p = new Parameter();
                    p.setName("Priority");
                    p.setValue("50");
                    spl.addElement(p);
                    // Every parameter, including Priority, is tagged with sub-job "0".
                    for (int i = 0; i < spl.size(); i++) {
                        p = spl.elementAt(i);
                        p.setProfileSubJobID("0");
                    }
                    newProfile.setParameters(spl);
                }

                try {
                    store.AddRecord(IBrokerStore.kProfilesTableIndex, newProfile);
                } catch (BrokerStoreException e) {
                    e.printStackTrace();
                    Log("AddProfileHelper", e);
                    ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            } else {
                // This result stands even when the update below succeeds. Only a store failure
                // replaces it.
                ret = DMSResult.errProfileExists;
                dbProfile dbP = new dbProfile();
                dbP.AddProvider(newProfile);
                try {
                    store.UpdateRecord(IBrokerStore.kProfilesTableIndex, index, dbP);
                } catch (BrokerStoreException e) {
                    Log("AddProfileHelper", e);
                    ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            }
        }
        return ret;
    }

    /** Broker Implementation
     * Effects:
     * Overwrites the profile with name profileName and service serviceName if it exists. Adds the profile
     * if it does not exist.
     */
    public DMSResult UpdateProfile(ConnectionID cID, String serviceName, String profileName, Profile newProfile) {
        DMSResult ret = DMSResult.errNone;
        // The removal result is ignored, so a profile that did not exist is simply added. Removing
        // first means storeProfile's lookup finds no match and takes the add path.
        removeProfile(cID, serviceName, profileName);
        ret = storeProfile(cID, serviceName, profileName, newProfile);
        // Queued whatever storeProfile returned, including a privilege or store failure.
        queueInfoUpdate(newProfile);
        return ret;
    }

    /** Broker Implementation
     * Deletes the profile with name profileName and service serviceName
     */
    public DMSResult DeleteProfile(ConnectionID cID, String serviceName, String profileName) {
        DMSResult ret = removeProfile(cID, serviceName, profileName);
        if (ret.equals(DMSResult.errNone)) {
            Profile profile = new Profile();
            profile.setName(profileName);
            profile.setServiceName(serviceName);
            profile.SetDeletedFlag(true);
            // Only a successful delete is announced. The notice is a stub carrying just the names
            // and the deleted flag.
            queueInfoUpdate(profile);
        }
        return ret;
    }

    private DMSResult removeProfile(ConnectionID cID, String serviceName, String profileName) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            // Only the index is needed, so no profile is filled in.
            int index = lookUpProfile(serviceName, profileName, (Profile) null);
            if (index == -1) {
                ret = DMSResult.errUnknownProfile;
            } else {
                try {
                    store.DeleteRecord(IBrokerStore.kProfilesTableIndex, index);
                } catch (BrokerStoreException e) {
                    Log("DeleteProfileHelper", e);
                    ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            }
        }
        return ret;
    }

    /** Broker Implementation
     * Adds the names of all the providers registered with Service serviceName to the
     * vector providerList
     */
    public DMSResult ListProviders(ConnectionID cID, String serviceName, Vector<String> providerList) {

        Log("List Providers");
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            BrokerStoreRecord[] records = null;
            dbProviderInfo theFilter = null;
            // A null service name means no filter, so providers of all services are listed.
            if (serviceName != null) {
                theFilter = new dbProviderInfo();
                theFilter.setServiceName(serviceName);
            }
            try {
                records = store.GetRecords(IBrokerStore.kProviderTableIndex, theFilter, null);
                if (records != null && records.length > 0) {
                    for (int i = 0; i < records.length; i++) {
                        ProviderInfo provider = (ProviderInfo) records[i].GetXMLDoc();
                        if (provider != null) {
                            providerList.addElement(provider.getProviderName());
                        }
                    }
                } else {
                    ret = DMSResult.errNoKnownProviders;
                }
            } catch (BrokerStoreException e) {
                Log("ListProviders", e);
                ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }
        return ret;
    }

    private DMSResult collectConnectedProviders(String serviceName, Vector<String> providerList) {
        // Stays errNoConnectedProviders unless at least one stored provider is connected. An empty
        // store gives errNoKnownProviders instead.
        DMSResult ret = DMSResult.errNoConnectedProviders;
        try {
            dbProviderInfo theFilter = null;
            if (serviceName != null) {
                theFilter = new dbProviderInfo();
                theFilter.setServiceName(serviceName);
            }
            BrokerStoreRecord[] records = store.GetRecords(IBrokerStore.kProviderTableIndex, theFilter, null);
            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ProviderInfo pInfo = (ProviderInfo) records[i].GetXMLDoc();
                    if (pInfo != null) {
                        String providerName = pInfo.getProviderName();
                        if (isProviderConnected(pInfo.getServiceName(), providerName)) {
                            providerList.addElement(providerName);
                            ret = DMSResult.errNone; // at least one
                        }
                    }
                }
            } else {
                ret = DMSResult.errNoKnownProviders;
            }
        } catch (BrokerStoreException e) {
            Log("listConnectedProviderGuts", e);
            ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
        }
        return ret;
    }

    private DMSResult collectUnconnectedProviders(String serviceName, Vector<String> providerList) {
        DMSResult ret = DMSResult.errNoConnectedProviders;
        dbProviderInfo theFilter = null;
        if (serviceName != null) {
            theFilter = new dbProviderInfo();
            theFilter.setServiceName(serviceName);
        }
        try {
            BrokerStoreRecord[] records = store.GetRecords(IBrokerStore.kProviderTableIndex, theFilter, null);
            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ProviderInfo pInfo = (ProviderInfo) records[i].GetXMLDoc();
                    if (pInfo != null) {
                        String providerName = pInfo.getProviderName();
                        if (isProviderConnected(serviceName, providerName) == false) {
                            providerList.addElement(providerName);
                            ret = DMSResult.errNone;
                        }
                    }
                }
            } else {
                ret = DMSResult.errNoKnownProviders;
            }
        } catch (BrokerStoreException e) {
            Log("listUnConnectedProviderGuts", e);
            ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
        }
        return ret;
    }

    /** Broker Implementation
     * Adds all the providers connected to the broker with Service serviceName to the
     * vector providerList
     */
    public DMSResult ListConnectedProviders(ConnectionID cID, String serviceName, Vector<String> providerList) {
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            // The collector's result is discarded. The caller gets only the privilege result, even
            // when no provider is connected.
            collectConnectedProviders(serviceName, providerList);
        }
        return ret;
    }

    /** Broker Implementation
     * returns the ProviderInfo object for provider providerName with service serviceName
     */
    public DMSResult GetProviderInfo(ConnectionID cID, String serviceName, String providerName, ProviderInfo providerInfo) {
        DMSResult ret = checkPrivileges(cID, 1);
        if (ret.equals(DMSResult.errNone)) {
            int index = lookUpProvider(serviceName, providerName, providerInfo);
            if (index == -1) {
                // An unknown provider is always reported as not connected.
                providerInfo.setConnected(false);
                ret = DMSResult.errUnknownProvider;
            } else {
                providerInfo.setConnected(isProviderConnected(serviceName, providerName));
            }
        }
        return ret;
    }

    public DMSResult SetCapabilities(ConnectionID cID, String providerName, String serviceName, CapabilitiesParameterList list) {
        Log("SetCapabilities");
        DMSResult ret = checkPrivileges(cID, 4, providerName, serviceName);
        if (ret.equals(DMSResult.errNone)) {
            int index = lookUpCapabilities(serviceName, providerName, (CapabilitiesParameterList) null);
            Log("LookUpCapabilities index=" + index);
            // overwrite an existing entry
            try {
                if (index != -1) {
                    // The old entry is deleted before the new one is added. If AddRecord then
                    // throws, the provider has no capabilities record.
                    store.DeleteRecord(IBrokerStore.kCapabilityTableIndex, index);
                }
                store.AddRecord(IBrokerStore.kCapabilityTableIndex, list);
                ret = DMSResult.errNone;
            } catch (BrokerStoreException e) {
                Log("SetCapabilities", e);
                ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }
        return ret;
    }

    /** Broker Implementation
     * Gets the list of capabilities for a particular provider
     */
    public DMSResult GetCapabilities(ConnectionID cID, String providerName, String serviceName, CapabilitiesParameterList capabilities) {
        DMSResult ret = checkPrivileges(cID, 1, providerName, serviceName);
        if (ret.equals(DMSResult.errNone)) {
            int index = lookUpCapabilities(serviceName, providerName, capabilities);
            if (index == -1) {
                // When nothing is found, the error is narrowed in this order: unknown service
                // first, then unknown provider, and only then no capabilities.
                if (!hasService(serviceName)) {
                    ret = DMSResult.errUnknownService;
                } else if (!providerFound(providerName, serviceName)) {
                    ret = DMSResult.errUnknownProvider;
                } else {
                    ret = DMSResult.errNoCapabilities;
                }

            }

        }
        return ret;
    }

    private DMSResult validateProfile(Profile profile) {
        return DMSResult.errNone;
    }

    private DMSResult checkProfile(Profile profile) {
        return DMSResult.errNone;
    }

    private DMSResult checkProfileCapable(Profile profile, ProviderInfo pInfo) {
        DMSResult ret = DMSResult.errProviderNotCapable;
        String profileName = profile.toString();
        String suffix = pInfo.getPrivateInfo();
        // The private info is a "|"-separated list. StringTokenizer skips empty tokens between
        // adjacent separators and throws if the string is null. A profile matches only when a
        // token equals its toString() exactly.
        StringTokenizer st = new StringTokenizer(suffix, "|");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals(profileName)) {
                ret = DMSResult.errNone;
                break;
            }
        }
        return ret;
    }

    private DMSResult checkProviderSuffix(String providerName, ProviderInfo pInfo) {
        DMSResult ret = DMSResult.errProviderNotCapable;
        String suffix = pInfo.getPrivateInfo();
        StringTokenizer st = new StringTokenizer(suffix, "|");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // Tokens are matched by suffix, not equality. For example, private info
            // "m1.ProvA|m2.ProvB" matches providerName "ProvB" on its second token.
            if (token.endsWith(providerName)) {
                ret = DMSResult.errNone;
                break;
            }
        }
        return ret;
    }

    private DMSResult checkProviderCapable(String serviceName, String providerName, String suffix) {
        DMSResult ret = DMSResult.errNone;
        ProviderInfo pInfo = new ProviderInfo();
        // The provider named by suffix is looked up, and its private info must list providerName.
        int index = lookUpProvider(serviceName, suffix, pInfo);
        if (index != -1) {
            ret = checkProviderSuffix(providerName, pInfo);
        } else {
            ret = DMSResult.errUnknownProvider;
        }
        return ret;
    }

    private DMSResult updateProvider(String serviceName, String incomingProviderName, ProviderInfo pInfo) {
        DMSResult ret = DMSResult.errNone;
        // The record found under incomingProviderName is overwritten with pInfo as given.
        int index = lookUpProvider(serviceName, incomingProviderName, (ProviderInfo) null);
        if (index != -1) {
            try {
                store.UpdateRecord(IBrokerStore.kProviderTableIndex, index, new dbProviderInfo(pInfo, false));
            } catch (BrokerStoreException e) {
                Log("CommonUpdateProvider", e);
                ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        } else {
            ret = DMSResult.errUnknownProvider;
        }
        return ret;
    }

    /** Broker Implementation
     * Sets the ProviderInfo object for provider providerName if the provider exists
     */
    public DMSResult SetProviderInfo(ConnectionID cID, String serviceName, String thisProviderName, ProviderInfo pInfo) {
        DMSResult ret = checkPrivileges(cID, 5, thisProviderName, serviceName);
        if (ret.equals(DMSResult.errNone)) {
            ret = updateProvider(serviceName, thisProviderName, pInfo);
        }
        return ret;
    }

    /**
     * Protected, so a subclass can change the result returned for an already registered provider.
     */
    protected DMSResult returnProviderExist() {
        return DMSResult.errProviderExists;
    }

    /** Broker Implementation
     * Registers provider providerName as ProviderInfo object for service serviceName
     */
    public DMSResult AddProvider(ConnectionID cID, String serviceName, String providerName, String machineName, String applicationName, ProviderInfo pInfo) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            ProviderInfo aProvider = new ProviderInfo();
            int index = LookUpProvider2(serviceName, providerName, aProvider);
            if (index == -1) {
                if (pInfo == null) {
                    pInfo = new ProviderInfo();
                }
                pInfo.setServiceName(serviceName);
                pInfo.setProviderName(providerName);
                pInfo.setMachineName(machineName);
                pInfo.setApplicationName(applicationName);
                try {
                    store.AddRecord(IBrokerStore.kProviderTableIndex, pInfo);
                } catch (BrokerStoreException e) {
                    Log("AddProvider", e);
                    ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            } else {
                ret = returnProviderExist();
            }
            // The update is queued both when the provider is added and when it already exists.
            queueInfoUpdate(pInfo);
        }
        return ret;
    }

    /** Broker Implementation
     * Removes the capabilities of provider providerName for service serviceName, and the provider
     * itself unless it is connected
     */
    public DMSResult DeleteProvider(ConnectionID cID, String serviceName, String providerName) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            int index = -1;
            // Capabilities are removed first, even if the provider later turns out to be connected
            // or unknown. A failure here is only logged and does not change the result.
            index = lookUpCapabilities(serviceName, providerName, (CapabilitiesParameterList) null);
            if (index != -1) {
                try {
                    store.DeleteRecord(IBrokerStore.kCapabilityTableIndex, index);
                } catch (BrokerStoreException e) {
                    Log("DeleteProvider", e);
                }
            }
            index = lookUpProvider(serviceName, providerName, (ProviderInfo) null);
            if (index != -1) {
                if (isProviderConnected(serviceName, providerName) == false) {
                    try {
                        // The provider record is deleted only after it has been removed from every
                        // profile without error.
                        ret = removeProviderFromProfiles(serviceName, providerName);
                        if (ret.equals(DMSResult.errNone)) {
                            store.DeleteRecord(IBrokerStore.kProviderTableIndex, index);
                        }
                    } catch (BrokerStoreException e) {
                        Log("DeleteProvider", e);
                        ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                    }
                } else {
                    ret = DMSResult.errProviderConnected;
                }
            } else {
                ret = DMSResult.errUnknownProvider;
            }
        }
        // This runs outside the privilege check, so an update is queued even when the caller
        // lacked the privilege.
        queueInfoUpdate(new ProviderInfo());
        return ret;
    }

    /** Broker Implementation
     * Adds the names of all the services known to the broker to the vector serviceList
     */
    public DMSResult ListServices(ConnectionID cID, Vector<String> serviceList) {
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            try {
                BrokerStoreRecord[] records = null;
                records = store.GetRecords(IBrokerStore.kServiceTableIndex, null, null);
                if (records != null && records.length > 0) {
                    for (int i = 0; i < records.length; i++) {
                        ServiceInfo serviceInfo = (ServiceInfo) records[i].GetXMLDoc();
                        if (serviceInfo != null) {
                            String serviceName = serviceInfo.getName();
                            // The Batch service is stored but never listed. When it is the only
                            // record, the list is empty and the result is errNone.
                            if (serviceName != null && !serviceName.equals("com.dratetro.dms.Batch")) {
                                serviceList.addElement(serviceName);
                            }
                        }
                    }
                } else {
                    ret = DMSResult.errNoKnownServices;
                }
            } catch (BrokerStoreException e) {
                Log("ListServices", e);
                ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }
        return ret;
    }

    /** Broker Implementation
     * Adds the ServiceInfo of all the services known to the broker to the vector serviceList
     */
    public DMSResult ListServicesInfo(ConnectionID cID, Vector<ServiceInfo> serviceList) {
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            try {
                BrokerStoreRecord[] records = null;
                records = store.GetRecords(IBrokerStore.kServiceTableIndex, null, null);
                if (records != null && records.length > 0) {
                    for (int i = 0; i < records.length; i++) {
                        ServiceInfo serviceInfo = (ServiceInfo) records[i].GetXMLDoc();
                        if (serviceInfo != null) {
                            String serviceName = serviceInfo.getName();
                            if (serviceName != null && !serviceName.equals("com.dratetro.dms.Batch")) {
                                serviceList.addElement(serviceInfo);
                            }
                        }
                    }
                } else {
                    ret = DMSResult.errNoKnownServices;
                }
            } catch (Exception e) {
                Log("List Services Exception ", e);
                ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }
        return ret;
    }

    /** Broker Implementation
     * Adds all the services with a connected provider to the vector serviceList
     */
    public DMSResult ListConnectedServices(ConnectionID cID, Vector<String> serviceList) {
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            // Services are taken from the live connections, not from the store. The set removes
            // duplicates when a service has several providers, and its order is unspecified.
            HashSet hs = new HashSet();
            for (Object objCon : connections.values()) {
                ConnectionInfo con = (ConnectionInfo) objCon;
                // Only provider connections count towards connected services.
                if (con.getType() == Broker.TYPE_PROVIDER) {
                    hs.add(con.getService());
                }
            }
            serviceList.addAll(hs);
        }
        return ret;
    }

    /** Broker Implementation
     * returns the ServiceInfo object for service serviceName
     */
    public DMSResult GetServiceInfo(ConnectionID cID, String serviceName, ServiceInfo serviceInfo) {
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            int index = lookUpService(serviceName, serviceInfo);
            if (index == -1) ret = DMSResult.errUnknownService;
        }
        return ret;
    }

    /** Broker Implementation
     * Sets the ServiceInfo object for service serviceName if the service is known
     */
    public DMSResult SetServiceInfo(ConnectionID cID, String serviceName, ServiceInfo serviceInfo) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            int index = lookUpService(serviceName, (ServiceInfo) null);
            if (index != -1) {
                try {
                    store.UpdateRecord(IBrokerStore.kServiceTableIndex, index, new dbServiceInfo(serviceInfo, false));
                } catch (BrokerStoreException e) {
                    Log("SetServiceInfo", e);
                    ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            } else {
                ret = DMSResult.errUnknownService;
            }
        }
        return ret;
    }

    private ServiceDefinition parseServiceDefinition(String sdfString) throws BadDMSXMLException {
        // Construct an XMLParser object from our input xml file
        XMLParser xmlParser = new XMLParser(sdfString);
        // Get the Object from it
        DMSBase dmsBase = xmlParser.getObject();
        ServiceDefinition sdf = null;
        // Any other kind of root object yields null, which the caller reports as errBadSDF.
        if (dmsBase instanceof ServiceDefinition) {
            sdf = (ServiceDefinition) dmsBase;
        }
        return sdf;
    }

    private DMSResult prepareServiceInfo(ServiceInfo serviceInfo) {
        // check for null
        if (null == serviceInfo) {
            logger.severe("The ServiceInfo in the SDF was null!");
            return DMSResult.errBadServiceInfo;
        }

        // The dmes service gets its GUI from this host
        if (0 == serviceInfo.getName().compareToIgnoreCase("com.dratetro.dms.dmes")) {
            String hostName = "localhost";
            try {
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                Log("AddServiceFromXMLString", e);
            }
            serviceInfo.setGUIURL("http://" + hostName + ":8080/ProEncodeApplet.html");
        }

        String here = "";
        String GUIURL = null;
        String hostName = null;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            logger.log(Level.SEVERE, "Failed to get mashine Name!", e);
            // Registration stops here if the local host name cannot be resolved, even when the GUI
            // URL is empty.
            return DMSResult.errBadMachineName;
        }
        GUIURL = serviceInfo.getGUIURL();
        if (GUIURL == null) {
            // A missing GUI URL is stored as an empty string, never as null.
            serviceInfo.setGUIURL("");
        } else if (!GUIURL.equals("")) {
            here = hostName;
            here = "http://" + here + ":8080/services/" + serviceInfo.getName();
            GUIURL = GUIURL.replaceAll("BASE", here);
            serviceInfo.setGUIURL(GUIURL);
        }
        return DMSResult.errNone;
    }

    private DMSResult addServiceDefinition(ConnectionID cID, ServiceDefinition sdf) {
        // Get the ServiceInfo and add it to the broker
        ServiceInfo serviceInfo = sdf.getInfo();

        // prepare the service info
        DMSResult ret = prepareServiceInfo(serviceInfo);
        if (!ret.equals(DMSResult.errNone)) {
            String err = ret.toString();
            logger.info(ret.toString() + "," + err);
            return ret;
        }

        // Add the service to the broker register
        ret = AddService(cID, serviceInfo.getName(), serviceInfo);
        if (!ret.equals(DMSResult.errNone)) {
            String err = ret.toString();
            logger.info(ret.toString() + "," + err);
            return ret;
        }

        // Get the Input ParameterList and add it to the broker
        ServiceParameterList inputParameterList = sdf.getInputs();
        // Get the Output and add it to the broker
        ServiceParameterList outputParameterList = sdf.getOutputs();

        // set the parameter lists in the broker
        return SetServiceParameterList(cID, serviceInfo.getName(), inputParameterList, outputParameterList);
    }

    /**
     * Broker Implementation
     * Takes an SDF for a service and uses it to do the AddService call
     */
    public DMSResult AddServiceFromXMLString(ConnectionID cID, String sdfString) {
        DMSResult ret = DMSResult.errNone;

        try {
            // parse the SDF
            ServiceDefinition sdf = parseServiceDefinition(sdfString);
            if (null == sdf) {
                String err = "Couldn't read the SDF!";
                logger.info(err);
                return DMSResult.errBadSDF;
            }

            // do the actual adding
            ret = addServiceDefinition(cID, sdf);
            if (!ret.equals(DMSResult.errNone)) {
                String err = "Failed to add the parameter lists (" + ret.toString() + ")!";
                logger.info(err);
                return ret;
            }
        } catch (BadDMSXMLException eBadDMSXML) {
            String err = "Bad XML exception: " + eBadDMSXML;
            logger.log(Level.SEVERE, err, eBadDMSXML);
            return DMSResult.errBadSDF;
        }

        return DMSResult.errNone;
    }

    /**
     * Broker Implementation
     * Registers the service with serviceInfo; an existing lower version of the service is replaced
     */
    public DMSResult AddService(ConnectionID cID, String service, ServiceInfo serviceInfo) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            ServiceInfo oldServiceInfo = new ServiceInfo();
            if (serviceFound(service, oldServiceInfo)) {
                ret = ServiceVersionUtil.toDMSResult(oldServiceInfo, serviceInfo);
                if (ret.equals(DMSResult.errNonConformantVersionService)) {
                    return ret;
                } else if (ret.equals(DMSResult.errSameVersionServiceExists)) {
                    return ret;
                } else if (ret.equals(DMSResult.errLowerVersionServiceExists)) {
                    // Unregister the old service
                    if (!deleteService(cID, service, true).equals(DMSResult.errNone)) {
                        return DMSResult.errServiceUpgradeFailure;
                    }
                    // Continue and register the new service
                    serviceInfo.setName(service);
                    // The old service is already gone at this point. If this add fails, the
                    // service is left unregistered.
                    ret = addServiceRecord(serviceInfo);
                    if (!ret.equals(DMSResult.errNone)) {
                        return DMSResult.errServiceUpgradeFailure;
                    }
                } else if (ret.equals(DMSResult.errHigherVersionServiceExists)) {
                    return DMSResult.errHigherVersionServiceExists;
                }
            } else {
                // The stored name always comes from the service argument and overrides any name
                // already in serviceInfo.
                serviceInfo.setName(service);
                ret = addServiceRecord(serviceInfo);
            }
        }
        // Load this service into the service name hash
        if (ret.equals(DMSResult.errNone)) {
            // The name hash is updated only when the service was actually stored.
            this.loadServiceNames(service, serviceInfo.getUIName());
        }
        // The version rejections above return without queueing an update. This point is reached on
        // success, on a privilege failure and on a store failure for a new service.
        queueInfoUpdate(serviceInfo);
        return ret;
    }

    private DMSResult addServiceRecord(ServiceInfo serviceInfo) {
        DMSResult ret = DMSResult.errNone;
        // A null list of required types is replaced with an empty one before storing.
        if (serviceInfo.getRequiredParameterTypes() == null) {
            serviceInfo.setRequiredParameterTypes(new Vector<>(1));
        }

        try {
            store.AddRecord(IBrokerStore.kServiceTableIndex, serviceInfo);
        } catch (BrokerStoreException e) {
            Log("AddService", e);
            ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
        }
        return ret;
    }

    /**
     * Broker Implementation Deletes the service from the broker
     */
    public DMSResult DeleteService(ConnectionID cID, String service) {
        DMSResult ret = deleteService(cID, service, false);
        // An empty ServiceInfo is queued whatever the delete returned.
        queueInfoUpdate(new ServiceInfo());
        return ret;
    }

	private static final boolean Y_MultipleProviderSameNameServices = true;
	private static final int BASE_LEVEL = 0;
	
	private DMSResult deleteService(ConnectionID connectID, String serviceName, boolean override) {
		DMSResult rsp = checkPrivileges(connectID, 6);
		if (rsp.equals(DMSResult.errNone)) {
			if (hasService(serviceName)) {
				// Make sure there are no dependencies
				DMSResult checkRsp = DMSResult.errNone;
				if (!override) {
					checkRsp = checkServiceDependencies(serviceName);
				}
				if (checkRsp.equals(DMSResult.errNone)) {
					// No reason we can't delete it.
					ServiceParameterList serviceParams = new ServiceParameterList();
					ServiceParameterList serviceOutputParams = new ServiceParameterList();
					int serviceIndex = lookUpService(serviceName, (ServiceInfo) null);
					int inputParamIndex = lookUpServiceParams(serviceName,
									0, serviceParams);
					int outputParamIndex = lookUpServiceParams(serviceName,
									1, serviceOutputParams);
					if (serviceIndex != -1) {
						try {
							store.DeleteRecord(IBrokerStore.kServiceTableIndex,
											serviceIndex);
							if (inputParamIndex != -1) {
								// Also delete any input parameters we might have.
								store
												.DeleteRecord(
															IBrokerStore.kServiceINTableIndex,
															inputParamIndex);
							}
							if (outputParamIndex != -1) {
								// Also delete any OutPut parameters we might have.
								store
												.DeleteRecord(
															IBrokerStore.kServiceOUTTableIndex,
															outputParamIndex);
							}
							rsp = DMSResult.errNone;
						} catch (BrokerStoreException e) {
							Log("DeleteService", e);
							rsp = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
						}
					}
				} else {
					rsp = checkRsp;
				}
			} else {
				rsp = DMSResult.errUnknownService;
			}
		}
		return rsp;
	}
	
	private DMSResult checkServiceDependencies(String serviceName) {
		DMSResult rval = DMSResult.errNone;
		try {
			// There are 3 tables that can have a dependencies on a service.
			// Providers, Profiles and Jobs.
			// Check for providers first.
			dbProviderInfo dependency = new dbProviderInfo();
			dependency.setServiceName(serviceName);
			BrokerStoreRecord[] deps = store.GetRecords(
							IBrokerStore.kProviderTableIndex, dependency, null);
			if (deps != null && deps.length > 0) {
				rval = DMSResult.errDependentProviders;
			} else {
				// Profile dependency check.
				dbProfile depProfile = new dbProfile();
				depProfile.setServiceName(serviceName);
				BrokerStoreRecord[] depsS = store.GetRecords(
								IBrokerStore.kProfilesTableIndex, depProfile, null);
				if (depsS != null && depsS.length > 0) {
					rval = DMSResult.errDependentProfiles;
				} else {
					// Look for a job that depends on this service.
					dbJobInfo depJobInfo = new dbJobInfo();
					depJobInfo.setService(serviceName);
					BrokerStoreRecord[] depJ = store.GetRecords(
									IBrokerStore.kJobTableIndex, depJobInfo, null);
					if (depJ != null && depJ.length > 0) {
						for (int i=0;i<depJ.length;i++) {
							JobInfo tmp = (JobInfo) depJ[i].GetXMLDoc();
							if (tmp != null) {
								int state = tmp.getState();
								// Only jobs that have not yet finished count as dependencies.
								if (state < 3 && state >= 0) {
									rval = DMSResult.errDependentJobs;
									break;
								}
							}
						}
					}
				}
			}
		} catch (BrokerStoreException e) {
			Log("CheckForServiceDependencies", e);
			rval = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
		}
		return rval;
	}

	public DMSResult GetRawServiceInputParameterList(ConnectionID connectID, String serviceName,
					ServiceParameterList serviceParams) {
		return getServiceParameterList(connectID, serviceName,
						0, true, serviceParams, false);

	}
	
	public DMSResult GetServiceInputParameterList(ConnectionID connectID, String serviceName,
					ServiceParameterList serviceParams) {
		return getServiceParameterList(connectID, serviceName,
						0, false, serviceParams, true);

	}

	public DMSResult GetOfflineServiceInputParameterList(ConnectionID connectID,
					String serviceName, ServiceParameterList serviceParams) {
		return getServiceParameterList(connectID, serviceName,
						0, false, serviceParams, false);
	}

	public DMSResult GetServiceOutputParameterList(ConnectionID connectID, String serviceName,
					ServiceParameterList serviceParams) {
		return getServiceParameterList(connectID, serviceName,
						1, false, serviceParams, false);
	}

	private DMSResult getServiceParameterList(ConnectionID connectID, String serviceName,
					int paramType, boolean rawParameters, ServiceParameterList outputParams,
					boolean onlyConnectedProviders) {
		DMSResult rsp = DMSResult.errNone;

		try {
			rsp = checkPrivileges(connectID, 0);
			if (rsp.equals(DMSResult.errNone)) {
				// Make sure the service exists.
				if (hasService(serviceName)) {
					rsp = DMSResult.errNoServiceParameters;
					if (lookUpServiceParams(serviceName, paramType,
									outputParams) != -1) {
						// For input parameters that are not requested raw, merge in the
						// capabilities of the providers of this service.
						if (paramType == 0 && !rawParameters) {
							collectServiceParameters(
											outputParams, serviceName, onlyConnectedProviders);
						}
						rsp = DMSResult.errNone;
					}
				} else {
					rsp = DMSResult.errUnknownService;
				}
			}
		}	catch (Exception e) {
			Log("Exception @GetServiceParameterList ", e);
			e.printStackTrace();
		}
		return rsp;
	}

	public DMSResult GetBrokerSettings(HashMap<String, String> properties) {

		DMSResult rVal = DMSResult.errUnknown;
		try {
			iniFile = new IniFile(System.getProperty("com.dratetro.dms.broker.IniFile", "DMS Broker.ini"));
			properties.put("@1%tDatabase_Computer_Name", iniFile.GetValue("@1%tDatabase_Computer_Name"));
			properties.put("@2%tSMTP_Server", iniFile.GetValue("@2%tSMTP_Server"));
			properties.put("@3%tFrom_Address", iniFile.GetValue("@3%tFrom_Address"));
			properties.put("@4%tSMTP_Username_(Optional)", iniFile.GetValue("@4%tSMTP_Username_(Optional)"));
			properties.put("@5%aSMTP_Password_(Optional)", iniFile.GetValue("@5%aSMTP_Password_(Optional)"));
			properties.put("@6%yClean_Start", iniFile.GetValue("@6%yClean_Start"));
			properties.put("@7%?Debug", iniFile.GetValue("@7%?Debug"));
			properties.put("@8%?DBUserDebug", iniFile.GetValue("@8%?DBUserDebug"));
      properties.put("@9%?DBFileDebug", iniFile.GetValue("@9%?DBFileDebug"));
			properties.put("@10%tInterplay_Engine_Hostname", iniFile.GetValue("@10%tInterplay_Engine_Hostname"));
			properties.put("@11%?Enable_Interplay_Framework_(Optional)", iniFile.GetValue("@11%?Enable_Interplay_Framework_(Optional)"));
			properties.put("@21%?Client_Notification_Timeout_Ms", iniFile.GetValue("@21%?Client_Notification_Timeout_Ms"));
			rVal = DMSResult.errNone;
		} catch (Exception e) {
			Log("GetBrokerSettings", e);
			e.printStackTrace();
		}
		return rVal;
	}

	/** From each Provider pull capable parameters and pull them together, then
	 * merge their constraints into the given service parameter list.
	 */
	private void collectServiceParameters(
					ServiceParameterList list, String serviceName, boolean onlyConnectedProviders) {
		Vector<String> providers = new Vector<String>();
		DMSResult rsp = DMSResult.errNone;

		// Look up all the providers (or all connected providers depending on flag)
		// that we think match this service.

		if (onlyConnectedProviders) {
			rsp = collectConnectedProviders(serviceName, providers);
		} else {
			rsp = collectUnconnectedProviders(serviceName, providers);
		}

		if (rsp.equals(DMSResult.errNone)) {
			// For each provider look up its capability list and merge it.
			CapabilitiesParameterList superParamList = new CapabilitiesParameterList();
			for (int i = 0; i < providers.size(); i++) {
				String providerName = providers.elementAt(i);
					// Look up the Capabilities List they sent.
					CapabilitiesParameterList capaList = new CapabilitiesParameterList();
					// We don't care if we couldn't find a Capabilities List.
					if (lookUpCapabilities(serviceName, providerName, capaList) != -1) {
						mergeParameters(superParamList, capaList);
					}
			}
			mergeParameterConstraints(list, superParamList);
		}
	}

	// Merges the parameters of the second list into the first one.
	private void mergeParameters(ParameterList list, ParameterList parameters) {
		// For each Parameter in the list, find if the list has a Parameter
		// with the same name.
		// - If it does and the types match:
		// - - If the new one has no constraints, it takes the old constraints.
		// - - If both are Enumeration, the new enumeration values are added to the old ones.
		// - If it doesn't, we add the entry to our list.
		int size = parameters.size();
		for (int i = 0; i < size; i++) {
			Parameter newParam = parameters.elementAt(i);
			Parameter oldParam = list.GetParameter(newParam.getName());
			if (oldParam != null) {
				// Found a match!
				if (newParam.getType().equals(oldParam.getType())) {
					ParameterConstraints newConstraints = newParam.getConstraints();
					ParameterConstraints oldConstraints = oldParam.getConstraints();
					if (newConstraints == null && oldConstraints != null) {
						newParam.setConstraints(oldConstraints);
					} else if (newConstraints != null && null != newConstraints.getType() && oldConstraints != null && null != oldConstraints.getType()) {
						if (newConstraints.getType().equals("Enumeration")
										&& oldConstraints.getType().equals("Enumeration")) {
							EnumerationConstraints up = new EnumerationConstraints(newConstraints);
							EnumerationConstraints down = new EnumerationConstraints(oldConstraints);
							for (int j = 0; j < up.size(); j++) {
								down.addEnum(up.getEnum(j));
							}
						}
					}
				}
			} else {
				list.addElement(newParam);
			}
		}
	}

	// This version does not append the parameters of the second list to the first
	// it only combines same named parameter constraints.
	private void mergeParameterConstraints(ParameterList list, ParameterList parameters) {
		// For each Parameter in the list, find if the second list has a Parameter
		// with the same name.
		// - If it does and the types match:
		// - - If the list's parameter has no constraints, it takes the other constraints.
		// - - If both are Enumeration, the other enumeration values are added.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Parameter oldParam = list.elementAt(i);
			Parameter newParam = parameters.GetParameter(oldParam.getName());
			if (newParam != null) {
				// Found a match!
				if (oldParam.getType().equals(newParam.getType())) {
					ParameterConstraints newConstraints = newParam.getConstraints();
					ParameterConstraints oldConstraints = oldParam.getConstraints();
					if (oldConstraints == null && newConstraints != null) {
						oldParam.setConstraints(newConstraints);
					} else if (oldConstraints != null && null != oldConstraints.getType() && newConstraints != null && null != newConstraints.getType()) {
						if (oldConstraints.getType().equals("Enumeration")
										&& newConstraints.getType().equals("Enumeration")) {
							EnumerationConstraints up = new EnumerationConstraints(oldConstraints);
							EnumerationConstraints down = new EnumerationConstraints(newConstraints);
							for (int j = 0; j < down.size(); j++) {
								up.addEnum(down.getEnum(j));
							}
						}
					}
				}
			}
		}
	}

	public DMSResult SetServiceParameterList(ConnectionID connectID, String serviceName,
					ServiceParameterList inputParams, ServiceParameterList outputParams) {
		DMSResult rsp;
		rsp = checkPrivileges(connectID, 6);
		if (rsp.equals(DMSResult.errNone)) {
			if (hasService(serviceName)) {
				ServiceParameterList dbParams = new ServiceParameterList();
				// Look up this service's parameter list
				int index = lookUpServiceParams(serviceName,
								0, dbParams);
				if (index != -1) {
					// Found existing input parameters.
					try {
						store
										.UpdateRecord(
														IBrokerStore.kServiceINTableIndex,
														index, new dbServiceParameterList(inputParams, false));
						rsp = DMSResult.errNone;
					} catch (BrokerStoreException e) {
						Log("SetServiceParameterList", e);
						rsp = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
					}
				} else {
					// Didn't find old input parameters, so create a new
					// entry for them.
					try {
						store.AddRecord(
										IBrokerStore.kServiceINTableIndex,
										inputParams);
						rsp = DMSResult.errNone;
					} catch (BrokerStoreException e) {
						Log("SetServiceParameterList", e);
						rsp = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
					}
				}
				// If they passed in output parameters then
				// create/update the service parameters as well.
				// Only do it if the input parameter list succeeded.
				if (rsp.equals(DMSResult.errNone) && outputParams != null) {
					index = lookUpServiceParams(serviceName,
									1, dbParams);
					if (index != -1) {
						// Found existing output parameters.
						try {
							store
											.UpdateRecord(
															IBrokerStore.kServiceOUTTableIndex,
															index, new dbServiceParameterList(outputParams, false));
							rsp = DMSResult.errNone;
						} catch (BrokerStoreException e) {
							Log("SetServiceParameterList", e);
							rsp = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
						}
					} else {
						// Didn't find old output parameters, so create a new
						// entry for them.
						try {
							store.AddRecord(
											IBrokerStore.kServiceOUTTableIndex,
											outputParams);
							rsp = DMSResult.errNone;
						} catch (BrokerStoreException e) {
							Log("SetServiceParameterList", e);
							rsp = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
						}
					}
				}
			} else {
				rsp = DMSResult.errUnknownService;
			}
		}
		return rsp;
	}

	// ************************************************
	// IUsers.
	// ************************************************

	/** UserInfo will be returned with an encrypted password.
	 */
	public DMSResult ListUsersInfo(ConnectionID connectID, Vector<UserInfo> users) {
		DMSResult rsp = checkPrivileges(connectID, 0);
		if (rsp.equals(DMSResult.errNone)) {
			try {
				BrokerStoreRecord[] records = store.GetRecords(
								IBrokerStore.kUserTableIndex, null, null);
				if (records != null && records.length > 0) {
					for (int i = 0; i < records.length; i++) {
						UserInfo tmp = (UserInfo) records[i].GetXMLDoc();
						if (tmp != null) {
              Password password = tmp.getPassword();
              if (password != null) password.setEncrypted(true);
							users.addElement(tmp);
						}
					}
				} else {
					rsp = DMSResult.errNoKnownUsers;
				}
			} catch (Exception e) {
				Log("ListUsersInfo", e);
				e.printStackTrace();
				rsp = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		return rsp;
	}

	public DMSResult ListUsers(ConnectionID connectID, Vector<String> users) {
		DMSResult rsp = checkPrivileges(connectID, 0);
		if (rsp.equals(DMSResult.errNone)) {
			try {
				BrokerStoreRecord[] records = store.GetRecords(
								IBrokerStore.kUserTableIndex, null, null);
				if (records != null && records.length > 0) {
					Log("ListUsers "+records.length);
					for (int i = 0; i < records.length; i++) {
						UserInfo tmp = (UserInfo) records[i].GetXMLDoc();
						if (tmp != null) {
							users.addElement(tmp.getUserName());
						}
					}
				} else {
					Log("ListUsers NONE");
					rsp = DMSResult.errNoKnownUsers;
				}
			} catch (Exception e) {
				Log("ListUsers", e);
				e.printStackTrace();
				rsp = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		return rsp;
	}

	public DMSResult ListConnectedUsers(ConnectionID connectID, Vector<String> users) {

		DMSResult rsp = checkPrivileges(connectID, 6);
		if (rsp.equals(DMSResult.errNone)) {
			// Ok, we have the right to access this information.
			HashSet<String> hs = new HashSet<String>();
			for (ConnectionInfo ci : connections.values()) {
				if (ci.getType() == 1) {
					hs.add(ci.getUserName());
				}
			}
			// Now add the HashSet users to the vector.
			users.addAll(hs);
		}
		return rsp;
	}

	public DMSResult GetUserInfo(ConnectionID connectID, String name, UserInfo info) {


		Log("GetUserInfo "+name);
		DMSResult rResult = checkPrivileges(connectID, 5,name);
		if (rResult.equals(DMSResult.errNone)) {
			if (lookUpUser(name, info) == -1) {
				info.setPassword(null);
				rResult = DMSResult.errUnknownUser;
			}
		}
		return rResult;
	}

	public DMSResult SetUserInfo(ConnectionID connectID, String name, UserInfo info) {
		Log("SetUserInfo "+name);
		DMSResult rsp = checkPrivileges(connectID, 5,name);
		if (rsp.equals(DMSResult.errNone)) {
			// Go out and find the index, if we find it, replace the
			// UserInfo.
			UserInfo storedInfo = new UserInfo();
			int index = lookUpUser(name, storedInfo);
			if (index != -1) {
				// Found an existing user, make sure we protect the admin
				if (UserInfo.IsAdministratorName(name)) {
					info.setIsAdmin(true);
				} else if (!checkPrivileges(connectID, 6).equals(DMSResult.errNone)) {
					info.setIsAdmin(storedInfo.isAdmin());
				}
				try {
					store.UpdateRecord(IBrokerStore.kUserTableIndex, index,
									new dbUserInfo(info, false));
				} catch (BrokerStoreException e) {
					Log("SetUserInfo", e);
					rsp = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			} else {
				// Didn't find the user.
				rsp = DMSResult.errUnknownUser;
			}
		}
		queueInfoUpdate(info);
		return rsp;
	}

	public synchronized DMSResult AddUser(ConnectionID connectID, String user, Password password,
					UserInfo info) {
		Log("AddUser "+user);
		DMSResult rsp = checkPrivileges(connectID, 5,user);
		if (rsp.equals(DMSResult.errNone)) {
			// Search for the user by name.
			if (lookUpUser(user, (UserInfo) null) == -1) {
				// None found, so create it.
				// Check the password for correctness.
				if (password.isValid()) {
					info.setUserName(user);
					info.setPassword(password);
					try {
						store.AddRecord(IBrokerStore.kUserTableIndex, info);
					} catch (BrokerStoreException e) {
						Log("DMSResult", e);
						rsp = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
					}
				} else {
					// Password was not valid.
					rsp = DMSResult.errBadPassword;
				}
			} else {
				// Found a user with the same name. We can't have two.
				rsp = DMSResult.errUserExists;
			}
		}
		queueInfoUpdate(info);
		return rsp;
	}

	public DMSResult DeleteUser(ConnectionID connectID, String name) {
		Log("DeleteUser "+name);
		DMSResult rsp = checkPrivileges(connectID, 6);
		if (rsp.equals(DMSResult.errNone)) {
			// not allowed to delete the currently logged in user.
			ConnectionInfo ci = new ConnectionInfo();
			if (LookUpConnection(connectID, ci) == -1) {
				rsp = DMSResult.errBadConnectionID;
				Log("DeleteUser did not get a valid connection ID. Result: "
								+ rsp.toString() + " ID: " + connectID.getID() + " Username: " + name);
			} else {
				String loggedInName = ci.getUserName();
				Log("********loggedInName " + loggedInName);
				if (UserInfo.IsAdministratorName(name)) {
					rsp = DMSResult.errCantDeleteAdmin;
				} else {
					if (name.equals(loggedInName)) {
						Log("********errCantDeleteloggedInUser ");
						rsp = DMSResult.errCantDeleteloggedInUser;
					} else {
						// Go out and find the index, if we find it, delete it.
						int index = lookUpUser(name, (UserInfo) null);
						if (index != -1) {
							// Found an existing user, so delete it.
							try {
								store.DeleteRecord(IBrokerStore.kUserTableIndex, index);
							} catch (BrokerStoreException e) {
								Log("DeleteUser", e);
								rsp = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
							}
						} else {
							rsp = DMSResult.errUnknownUser;
						}
					}
				}
			}
		}
		queueInfoUpdate(new UserInfo());
		return rsp;
	}

	public DMSResult ChangePassword(ConnectionID connectID, String name, Password password) {
		Log("ChangePassword "+name);

		DMSResult rResult = checkPrivileges(connectID, 5,name);
		if (rResult.equals(DMSResult.errNone)) {
			// Go out and find the index, if we find it, replace the
			// UserInfo.
			dbUserInfo dbUser = new dbUserInfo();
			int index = lookUpUser(name, dbUser);
			if (index != -1) {
				// Found an existing user, so change the password
				dbUser.setPassword(password);
				try {
					store.UpdateRecord(IBrokerStore.kUserTableIndex, index, dbUser);
				} catch (BrokerStoreException e) {
					Log("ChangePassword", e);
					rResult = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			} else {
				// Didn't find the user.
				rResult = DMSResult.errUnknownUser;
			}
		}
		return rResult;
	}


	// ************************************************
	// Logging.
	// ************************************************
	public void Log(String message) {
		System.out.println(message);
		logger.fine(message);
	}

	public void Log(String message, Throwable p_throwable) {
		System.out.println(message + p_throwable.getMessage());
		logger.log(Level.SEVERE, message, p_throwable);
	}

	// **** UTILITY ****

	// Current time as "@HH:mm:ss".
	private String formatTimestamp() {
		Calendar cal = Calendar.getInstance();
		String returnDate = "@";

		int hours = cal.get(Calendar.HOUR_OF_DAY);
		if (hours < 10) {
			returnDate += "0" + hours;
		} else {
			returnDate += hours;
		}

		int min = cal.get(Calendar.MINUTE);
		if (min < 10) {
			returnDate += ":0" + min;
		} else {
			returnDate += ":" + min;
		}

		int sec = cal.get(Calendar.SECOND);
		if (sec < 10) {
			returnDate += ":0" + sec;
		} else {
			returnDate += ":" + sec;
		}

		return returnDate;
	}

	/*
	 * CheckIfServiceIsValid() purpose:- To use system properties to validate the
	 * service item with a dongle.
	 * Return true if valid service supplied
	 */
	protected boolean CheckIfServiceIsValid(String p_ServiceName) {
		 boolean returnvalue = false;
		 if (p_ServiceName.equalsIgnoreCase("com.dratetro.dms.Batch") ||
		 		 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.transcodeservice") ||
		 		 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.archive") ||
		 		 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.restore") ||
		 		 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.exporttoharrisservice") ||
		 		 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.exporttosundance") ||
				 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.demoservice") ||
				 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.longgopexport") ||
				 p_ServiceName.equalsIgnoreCase(NEARLINE_ARCHIVE_SERVICE) ||
				 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.NearlineRestore") ||
				 p_ServiceName.equalsIgnoreCase(PUB_SERVICE) ||
				 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.PTFService") ||
				 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.InterplayParkService") ||
				 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.ParkRestoreService") ||
			     p_ServiceName.equalsIgnoreCase("com.dratetro.dms.MixDownService") ||
				 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.CopyMedia") ||
				 p_ServiceName.equalsIgnoreCase("com.dratetro.dms.MoveMedia")){
		 returnvalue = true;
		 } else {
		 String STB = System.getProperty("com.dratetro.dms.dongle.STB");
		 String STA = System.getProperty("com.dratetro.dms.dongle.STA");
		 String STP = System.getProperty("com.dratetro.dms.dongle.STP");
     String DP = System.getProperty("com.dratetro.dms.dongle.Proencode");
     String DS = System.getProperty("com.dratetro.dms.dongle.DS");
     if ((p_ServiceName.equals("com.dratetro.dms.dmes") && "true".equalsIgnoreCase(DP)) || 
             (p_ServiceName.equals("com.dratetro.dms.sendtoarchive") && "true".equalsIgnoreCase(STA)) ||
             (p_ServiceName.equals("com.dratetro.dms.sendtoprotools") && "true".equalsIgnoreCase(STP)) ||
             (p_ServiceName.equals("com.dratetro.dms.sendtobrowse") && "true".equalsIgnoreCase(STB)) ||
             (p_ServiceName.equals("com.dratetro.dms.transcode") && "true".equalsIgnoreCase(STB)) ||
             (p_ServiceName.equals("DSRP") && "true".equalsIgnoreCase(DS))){
		 		 returnvalue = true;
        }
		 
		 // Any other service is valid if the dongle property named after the last part of its name is set.
		 String servicename = p_ServiceName;
		 if( p_ServiceName.lastIndexOf(".")>= 0)
			 servicename = p_ServiceName.substring(p_ServiceName.lastIndexOf(".") + 1);
		 String ServiceProvider = System.getProperty("com.dratetro.dms.dongle."+servicename);
		 if(null!=ServiceProvider && ServiceProvider.equalsIgnoreCase("true"))
			 return true;
		 // Log onto the Server logs
		 logger.info("ServiceName="+p_ServiceName+",Result = "+returnvalue);
		 }
		 return returnvalue;
	}}
