package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.dbConnectionInfo;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.broker.storage.dbJobParameterList;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.Version;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker implements IProviders, IServices, IProfiles, ICapabilities,
		IConnections, IJobs, ILogging {

	private static final int DEFAULT_LEVEL = 1;
	private static final boolean ENABLED = true;


	private static final String SEND_TO_ARCHIVE_SERVICE = "com.dratetro.dms.sendtoarchive";
	private static final String SEND_TO_PROTOOLS_SERVICE = "com.dratetro.dms.sendtoprotools";
	private static final String NEARLINE_ARCHIVE_SERVICE = "com.dratetro.dms.NearlineArchive";


	private static final String PUB_SERVICE = "com.dratetro.dms.PubService";

	private IBrokerStore store;

	private static final int STATE_ONE = 1;

	// Privileges
	private static final int PRIVILEGE_NONE = 0;
	private static final long SESSION_TIMEOUT_MS = 1000 * 60 * 30; // 30 min
	private static final short CURRENT_VERSION = 1;

	private static short counter=0;
	
	//properties table
	private Hashtable<String, String> properties = null;

	// connections table
	private ConcurrentHashMap<String, ConnectionInfo> connections = new ConcurrentHashMap<String, ConnectionInfo>();
	
	private static final Logger logger = Logger.getLogger(Broker.class.getPackage().getName());


	public class LogTimer {
		public long startTime = 0;
		public ConnectionID id = null;
		public ConnectionInfo ci = null;
		public String listenerName = "";
	}
	
	long lastActivityTime = 0;
	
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
					case 1000:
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
			BrokerStoreRecord[] records = store.GetRecords(3,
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
							releaseProviderJobs(pi);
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
		}
		if (result == DMSResult.errNone) {
			try {
				updateHeartbeat(1, ci);
				if (userAuth == true) {
					DMSResult user = SetUserInfo(id, uName, ui);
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
	private void releaseProviderJobs(ConnectionInfo ci) {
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
					releaseProviderJobs(pi);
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
		result = checkPrivileges(id, 1);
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
						store.UpdateRecord(10,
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

}
