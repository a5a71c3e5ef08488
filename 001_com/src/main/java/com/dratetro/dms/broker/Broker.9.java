package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.broker.storage.dbProviderInfo;
import com.dratetro.dms.broker.storage.dbServiceParameterList;
import com.dratetro.dms.broker.storage.dbUserInfo;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.EnumerationConstraints;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterConstraints;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.utils.IniFile;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker
				implements IProviders, IServices, IProfiles, ICapabilities, IConnections, IJobs, ILogging {

	static private final String PUB_SERVICE = "com.dratetro.dms.PubService";
	static private final String NEARLINE_ARCHIVE_SERVICE = "com.dratetro.dms.NearlineArchive";

	private static final boolean Y_MultipleProviderSameNameServices = true;

	/* Broker Info */
	private static final short CURRENT_VERSION = 1;
	private static final String BROKER_VERSION = "AVID DMS Broker Version 1.0";
	private static final int BASE_LEVEL = 0;
	private static final int DEFAULT_LEVEL = 1;
	private static final long SESSION_TIMEOUT_MS = 30 * 60000;		// 30 Minutes

	private static short counter = 0;

	private IBrokerStore store;

	private Hashtable<String,String> properties = null;
	private IniFile iniFile = null;

	// Holds all connections.
	private ConcurrentHashMap<String,ConnectionInfo> connections = new ConcurrentHashMap<String,ConnectionInfo>();

	static private final Logger logger = Logger.getLogger(Broker.class.getPackage().getName());

	long lastActivityTime = 0;

	// Accepts files ending in ".sdf".
	private static class SdfFileFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.toLowerCase().endsWith(".sdf")) {
				return true;
			} else {
				return false;
			}
		}
	}
	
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
							store.DeleteRecord(2,
											serviceIndex);
							if (inputParamIndex != -1) {
								// Also delete any input parameters we might have.
								store
												.DeleteRecord(
															8,
															inputParamIndex);
							}
							if (outputParamIndex != -1) {
								// Also delete any OutPut parameters we might have.
								store
												.DeleteRecord(
															9,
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
							3, dependency, null);
			if (deps != null && deps.length > 0) {
				rval = DMSResult.errDependentProviders;
			} else {
				// Profile dependency check.
				dbProfile depProfile = new dbProfile();
				depProfile.setServiceName(serviceName);
				BrokerStoreRecord[] depsS = store.GetRecords(
								12, depProfile, null);
				if (depsS != null && depsS.length > 0) {
					rval = DMSResult.errDependentProfiles;
				} else {
					// Look for a job that depends on this service.
					dbJobInfo depJobInfo = new dbJobInfo();
					depJobInfo.setService(serviceName);
					BrokerStoreRecord[] depJ = store.GetRecords(
									0, depJobInfo, null);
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
			iniFile = new IniFile("DMS Broker.ini");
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
				String providerName = (String) providers.elementAt(i);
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
														8,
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
										8,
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
															9,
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
											9,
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
								6, null, null);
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
								6, null, null);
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
			int index = lookUpUser(name, (UserInfo) null);
			if (index != -1) {
				// Found an existing user, make sure we protect the admin
				if (UserInfo.IsAdministratorName(name)) {
					info.setIsAdmin(true);
				}
				try {
					store.UpdateRecord(6, index,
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
						store.AddRecord(6, info);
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
								store.DeleteRecord(6, index);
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
					store.UpdateRecord(6, index, dbUser);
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
     if ((p_ServiceName.equals("com.dratetro.dms.dmes") && DP.equalsIgnoreCase("true")) || 
             (p_ServiceName.equals("com.dratetro.dms.sendtoarchive") && STA.equalsIgnoreCase("true")) ||
             (p_ServiceName.equals("com.dratetro.dms.sendtoprotools") && STP.equalsIgnoreCase("true")) ||
             (p_ServiceName.equals("com.dratetro.dms.sendtobrowse") && STB.equalsIgnoreCase("true")) ||
             (p_ServiceName.equals("com.dratetro.dms.transcode") && STB.equalsIgnoreCase("true")) ||
             (p_ServiceName.equals("DSRP") && DS.equalsIgnoreCase("true"))){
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
	}

	public class LogTimer {
		public long startTime = 0;
		public ConnectionID id = null;
		public ConnectionInfo ci = null;
		public String listenerName = "";

	}
}
