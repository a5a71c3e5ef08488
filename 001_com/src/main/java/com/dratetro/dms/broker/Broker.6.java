package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterConstraints;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

public class Broker implements IProviders, IServices, IProfiles, ICapabilities, IConnections, IJobs, ILogging {
	private static final int LOG_LEVEL = 1;
	private static final boolean ENABLED = true;
	private static final String NEARLINE_ARCHIVE_SERVICE = "com.dratetro.dms.NearlineArchive";
	private static final String PUB_SERVICE = "com.dratetro.dms.PubService";
	private IBrokerStore store;
	private static final int DEFAULT_RANGE = 0;
	private static final long THIRTY_MINUTES_MS = 1800000L;
	private static final short COUNTER_STEP = 1;
	private static short counter = 0;
	private Hashtable<String, String> properties = null;

	private static final Logger logger = Logger.getLogger(Broker.class.getPackage().getName());
	long lastActivityTime = 0;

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
			lookUpJobParameters(jobID, jobParameterList);
			if (jobPosition == -1) {
				result = DMSResult.errUnknownJobID;
			} else if (jobPosition == -2) {
				// some have the same ID! Repair one.
				repairJob(jobID);
				result = DMSResult.errJobDuplicateID;
			} else if (jobInfo.getState() == 1) {
				// the job is taken by the provider of this connection
				jobInfo.setProvider(getProviderOfConnection(id));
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
		DMSResult result = checkPrivileges(id, 4, updateData.getProvider(), updateData.getService());
		if (result.equals(DMSResult.errNone)) {
			if (updateData == null) {
				result = DMSResult.errBadJobParameters;
			} else {
				if (updateData.getID() == null)
					updateData.setID(jobID);
				try {
					dbJobInfo dbJobInfoToSearchFor = new dbJobInfo();
					dbJobInfoToSearchFor.setID(jobID);
					BrokerStoreRecord record[] = store.GetRecords(0, dbJobInfoToSearchFor, null);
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
				BrokerStoreRecord[] record = store.GetRecords(0, dbJobInfoToSearchFor, null);
				if (record != null) {
					for (int i = 0; i < record.length; i++) {
						JobInfo jobInfo = (JobInfo) record[i].GetXMLDoc();
						if (jobInfo != null)
							jobIDs.addElement(jobInfo.getID());
					}
				}
				dbJobInfo dbJobInfoToSearchFor2 = new dbJobInfo();
				dbJobInfoToSearchFor2.setState(4);
				BrokerStoreRecord[] record2 = store.GetRecords(0, dbJobInfoToSearchFor2, null);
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
						if ((state == 4) || (state == 3) || (state == 1000)) {
							result = changeJobState(res, retVal, 1000, true);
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
				store.DeleteRecord(11, retVal);
			} catch (BrokerStoreException e) {
				Log("UpdateJobResults", e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}
		try {
			jobParameterList.setJobID(jobID);
			store.AddRecord(11, jobParameterList);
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
				if (ji.getState() == 1000) {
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
				BrokerStoreRecord[] record = store.GetRecords(0, new dbJobInfo(searchParameters, false), null);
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
						BrokerStoreRecord[] record = store.GetRecords(0,  new dbJobInfo(searchParameters, false),excludedFields);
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
							int recordsFound = ((Integer) vRecFound.elementAt(0)).intValue();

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
							BrokerStoreRecord[] record = store.GetRecords(0,  new dbJobInfo(searchParameters, false),excludedFields);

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
											} else if (jobInfo.getState() == 1000) {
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
			// service running it may delete it with privilege 4.
			DMSResult result = checkPrivileges(connectionID, 5, getUserOfJob(jobID));
			if (!result.equals(DMSResult.errNone)) {
				result = checkPrivileges(connectionID, 4, getProviderOfJob(jobID), getServiceOfJob(jobID));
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
				Parameter parm = (Parameter) p.elementAt(i);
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

	public class LogTimer {
		public long startTime = 0;
		public ConnectionID id = null;
		public ConnectionInfo ci = null;
		public String listenerName = "";
	}

}
