package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbMessageInfo;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.MessageType;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.Recipient;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

public class Broker
		implements IProviders, IServices, IProfiles, ICapabilities, IConnections, IJobs, ILogging {

	private static final int	DEFAULT_LEVEL		= 1;

	private static final boolean ENABLED = true;
	
	//- Name of Nearline service
	private static final String NEARLINE_ARCHIVE_SERVICE = "com.dratetro.dms.NearlineArchive";
	private static final String PUB_SERVICE = "com.dratetro.dms.PubService";

	private IBrokerStore		store;

	private static final int	TYPE_PROVIDER		= 0;

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
	 */
	private static final long	SESSION_TIMEOUT_MS	= (30 * 60 * 1000);

	private static final short	CURRENT_VERSION	= 1;

	/**
	 * Static, so the counter is shared by every Broker instance.
	 */
	private static short		counter			= 0;

	private Hashtable<String, String>	properties	= null;

	private static final Logger	logger				= Logger.getLogger(Broker.class.getPackage().getName());

	long lastActivityTime = 0L;

	/**
	 * Holds the start time and connection context of one timed call, from startTimerWithConnection
	 * or startTimer to the matching logElapsed call.
	 */
	public class LogTimer {
		public long startTime = 0;
		public ConnectionID id = null;
		public ConnectionInfo ci = null;
		public String listenerName = "";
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
					BrokerStoreRecord tasks[] = store.AllRecords(0, null);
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
							store.DeleteRecords(0, ids);
							rc = DMSResult.errNone;
						} else {
							rc = DMSResult.errNoJobs;
						}

						// Tables holding the parameter lists that belong to the jobs
						int infoObjectTypes[] = new int[2];

						// Parameter list records in tables 10 and 11 are deleted when their job ID
						// is in purgeList.
						infoObjectTypes[0] = 10;
						infoObjectTypes[1] = 11;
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
											JobID id = (JobID) purgeList.elementAt(g);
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
				BrokerStoreRecord tasks[] = store.AllRecords(0, null);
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
						store.DeleteRecords(0, ids);
						rc = DMSResult.errNone;
					} else {
						rc = DMSResult.errNoJobs;
					}

					// Tables holding the parameter lists that belong to the jobs
					int infoObjectTypes[] = new int[2];

					infoObjectTypes[0] = 10;
					infoObjectTypes[1] = 11;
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
										JobID id = (JobID) purgeList.elementAt(g);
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
				} else if (state == 1000) {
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
				store.AddRecord(4, info);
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
					store.AddRecord(4, infoReply);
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
				BrokerStoreRecord messages[] = store.GetRecords(4,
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
							4, query, null);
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
					store.DeleteRecord(4, idx);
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
					store.DeleteRecord(4, idx);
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
				BrokerStoreRecord profiles[] = store.GetRecords(12, query, null);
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
				BrokerStoreRecord profiles[] = store.GetRecords(12, query, null);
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

}
