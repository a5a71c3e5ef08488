/*
 * Checks the SQL broker store against a HyperSQL server that is started once for the class. A
 * clean session before each test empties every table, so counts and null results hold per test.
 * Helpers build jobs, parameter lists and search templates. Each test adds records with AddRecord
 * and then reads them back by record ID or by a filled template, through GetRecord, GetRecords,
 * UpdateRecord, DeleteRecord and the sp queries for request lists, batch progress, purges and job
 * lists. An empty result from GetRecord or GetRecords comes back as null, not as an empty array.
 */
package com.dratetro.dms.broker.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.HeadlessBroker;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;

import java.util.Date;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The broker's SQL store against a HyperSQL server on a free loopback port, opened the way the
 * Broker opens it (BrokerStore.GetBrokerStore).
 */
public class HSQLBrokerStoreTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. The long literal keeps the
	 * product in long arithmetic.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private static HeadlessBroker database;
	private static SQLBrokerStore store;

	@BeforeClass
	public static void startServer() throws Exception {
		database = HeadlessBroker.database();
		// The store is opened with the same factory call the Broker uses; the cast requires that
		// call to return the SQL implementation for these arguments.
		store = (SQLBrokerStore) BrokerStore.GetBrokerStore("localhost", "dms", "", null, true);
		assertNotNull("store opened", store);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// database is null if startServer failed before assigning it.
		if (database != null)
			database.stop();
	}

	@Before
	public void emptyTables() throws Exception {
		// A clean start before each test empties all tables, so no test sees another test's
		// records.
		store.StartSession(true);
	}

	/**
	 * Both the submit time and the state time are set from one value, which is what the ordering
	 * and age-based purge tests rely on.
	 */
	private static JobInfo job(String id, String service, int state, int priority, long submitTime) {
		JobInfo info = new JobInfo();
		info.setID(new JobID(id));
		info.setService(service);
		info.setUser("user1");
		info.setState(state);
		info.setPriority(priority);
		info.setSubmitTime(new Date(submitTime));
		info.setStateTime(new Date(submitTime));
		return info;
	}

	/**
	 * Adds one parameter per value, all with the same name and sub-job "0", so one call can build
	 * a multi-value list such as the SubJobID list of a batch.
	 */
	private static JobParameterList params(String jobID, String name, String... values) {
		JobParameterList list = new JobParameterList();
		list.setJobID(new JobID(jobID));
		for (String value : values) {
			Parameter p = new Parameter();
			p.setName(name);
			p.setValue(value);
			p.setProfileSubJobID("0");
			list.addElement(p);
		}
		return list;
	}

	/**
	 * A template with only the ID set, so lookups with it match on job ID alone.
	 */
	private static dbJobInfo byID(String id) {
		dbJobInfo search = new dbJobInfo();
		search.setID(new JobID(id));
		return search;
	}

	@Test
	public void jobsAreAddedFoundUpdatedAndDeleted() throws Exception {
		int rec = store.AddRecord(IBrokerStore.kJobTableIndex, job("100", "svcA", 1, 50, 1000));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("101", "svcB", 3, 50, 1000));

		// A lookup by template returns the record ID from AddRecord together with the job
		// document.
		BrokerStoreRecord found = store.GetRecord(IBrokerStore.kJobTableIndex, byID("100"));
		assertEquals(rec, found.GetRecID());
		assertEquals("svcA", ((JobInfo) found.GetXMLDoc()).getService());

		dbJobInfo byService = new dbJobInfo();
		byService.setService("svcB");
		// A template holding only a service or only a state matches on that field alone.
		assertEquals(1, store.GetRecords(IBrokerStore.kJobTableIndex, byService, null).length);
		dbJobInfo byState = new dbJobInfo();
		byState.setState(3);
		assertEquals("101", ((JobInfo) store.GetRecords(IBrokerStore.kJobTableIndex, byState, null)[0].GetXMLDoc()).getID().toString());

		// a full record replaces the stored job, the way Broker.changeJobState writes it
		dbJobInfo update = new dbJobInfo((JobInfo) found.GetXMLDoc(), true);
		update.setState(2);
		update.setProvider("prov1");
		// The field is set by name as text, and reads back as a Date of 5000 ms.
		update.setField("iStartTime", "5000");
		assertTrue(store.UpdateRecord(IBrokerStore.kJobTableIndex, rec, update));
		JobInfo stored = (JobInfo) store.GetRecord(IBrokerStore.kJobTableIndex, rec).GetXMLDoc();
		assertEquals(2, stored.getState());
		assertEquals("prov1", stored.getProvider());
		assertEquals(5000, stored.getStartTime().getTime());

		// a partial record only changes the fields it sets
		JobInfo change = new JobInfo();
		change.setProfileName("profileX");
		// The false flag makes a partial record, so the provider written by the full update above
		// is kept.
		assertTrue(store.UpdateRecord(IBrokerStore.kJobTableIndex, rec, new dbJobInfo(change, false)));
		stored = (JobInfo) store.GetRecord(IBrokerStore.kJobTableIndex, rec).GetXMLDoc();
		assertEquals("profileX", stored.getProfileName());
		assertEquals("prov1", stored.getProvider());

		assertTrue(store.DeleteRecord(IBrokerStore.kJobTableIndex, rec));
		// After the delete, the search returns null, an update of the same record ID fails, and
		// only job 101 remains.
		assertNull(store.GetRecords(IBrokerStore.kJobTableIndex, byID("100"), null));
		assertFalse(store.UpdateRecord(IBrokerStore.kJobTableIndex, rec, update));
		assertEquals(1, store.GetNumRecords(IBrokerStore.kJobTableIndex));
	}

	@Test
	public void eachRecordKindIsKeptUnderItsKeys() throws Exception {
		ServiceInfo service = new ServiceInfo();
		service.setName("svcA");
		service.setUIName("Service A");
		int serviceRec = store.AddRecord(IBrokerStore.kServiceTableIndex, service);
		dbServiceInfo serviceSearch = new dbServiceInfo();
		serviceSearch.setName("svcA");
		assertEquals(serviceRec, store.GetRecord(IBrokerStore.kServiceTableIndex, serviceSearch).GetRecID());
		ServiceInfo serviceChange = new ServiceInfo();
		serviceChange.setUIDescription("described");
		// A partial update adds the description and keeps the UI name set when the record was
		// added.
		store.UpdateRecord(IBrokerStore.kServiceTableIndex, serviceRec, new dbServiceInfo(serviceChange, false));
		ServiceInfo storedService = (ServiceInfo) store.GetRecord(IBrokerStore.kServiceTableIndex, serviceRec).GetXMLDoc();
		assertEquals("Service A", storedService.getUIName());
		assertEquals("described", storedService.getUIDescription());

		ProviderInfo provider = new ProviderInfo();
		provider.setServiceName("svcA");
		provider.setProviderName("prov1");
		provider.setMachineName("host1");
		int providerRec = store.AddRecord(IBrokerStore.kProviderTableIndex, provider);
		dbProviderInfo providerSearch = new dbProviderInfo();
		providerSearch.setServiceName("svcA");
		providerSearch.setProviderName("prov1");
		assertEquals(providerRec, store.GetRecord(IBrokerStore.kProviderTableIndex, providerSearch).GetRecID());
		// Provider records are keyed by both service and provider name, so changing only the
		// provider name finds nothing.
		providerSearch.setProviderName("prov2");
		assertNull(store.GetRecord(IBrokerStore.kProviderTableIndex, providerSearch));

		dbUserInfo user = new dbUserInfo();
		user.setUserName("alice");
		user.setRealName("Alice");
		int userRec = store.AddRecord(IBrokerStore.kUserTableIndex, user);
		UserInfo userChange = new UserInfo();
		userChange.setRealName("Alice B");
		// The user record is updated in part and found again by user name, keeping the name and
		// taking the new real name.
		store.UpdateRecord(IBrokerStore.kUserTableIndex, userRec, new dbUserInfo(userChange, false));
		dbUserInfo userSearch = new dbUserInfo();
		userSearch.setUserName("alice");
		UserInfo storedUser = (UserInfo) store.GetRecord(IBrokerStore.kUserTableIndex, userSearch).GetXMLDoc();
		assertEquals("Alice B", storedUser.getRealName());
		assertEquals("alice", storedUser.getUserName());

		MessageInfo message = new MessageInfo();
		MessageID messageID = new MessageID();
		message.setID(messageID);
		message.setTo(Recipient.createProviderRecipient("svcA", "prov1"));
		message.setBody("stop");
		int messageRec = store.AddRecord(IBrokerStore.kMessageTableIndex, message);
		dbMessageInfo mine = new dbMessageInfo();
		mine.setTo(Recipient.createProviderRecipient("svcA", "prov1"));
		assertEquals(messageRec, store.GetRecords(IBrokerStore.kMessageTableIndex, mine, null)[0].GetRecID());
		dbMessageInfo others = new dbMessageInfo();
		// A user recipient with the same name as the provider does not match, so the kind of
		// recipient is part of the lookup.
		others.setTo(Recipient.createUserRecipient("prov1"));
		assertNull(store.GetRecords(IBrokerStore.kMessageTableIndex, others, null));
		dbMessageInfo byMessageID = new dbMessageInfo();
		byMessageID.setID(messageID);
		assertEquals("stop", ((MessageInfo) store.GetRecord(IBrokerStore.kMessageTableIndex, byMessageID).GetXMLDoc()).getBody());

		ServiceParameterList inputs = new ServiceParameterList();
		inputs.setServiceName("svcA");
		Parameter input = new Parameter();
		input.setName("Format");
		input.setValue("MXF");
		inputs.addElement(input);
		int inputsRec = store.AddRecord(IBrokerStore.kServiceINTableIndex, inputs);
		dbServiceParameterList inputsSearch = new dbServiceParameterList();
		inputsSearch.setServiceName("svcA");
		assertEquals(inputsRec, store.GetRecord(IBrokerStore.kServiceINTableIndex, inputsSearch).GetRecID());
		// Input and output parameter lists are kept in separate tables, so the same template finds
		// nothing in the output table.
		assertNull(store.GetRecord(IBrokerStore.kServiceOUTTableIndex, inputsSearch));
		ServiceParameterList storedInputs = (ServiceParameterList) store.GetRecord(IBrokerStore.kServiceINTableIndex, inputsRec).GetXMLDoc();
		assertEquals("MXF", storedInputs.elementAt(0).getValue());

		Profile profile = new Profile();
		profile.setServiceName("svcA");
		profile.setName("fast");
		profile.setParameters(params("0", "Format", "DV"));
		int profileRec = store.AddRecord(IBrokerStore.kProfilesTableIndex, profile);
		Profile storedProfile = (Profile) store.GetRecord(IBrokerStore.kProfilesTableIndex, profileRec).GetXMLDoc();
		assertEquals("DV", storedProfile.iParams.elementAt(0).getValue());
		storedProfile.setParameters(params("0", "Format", "MPEG"));
		// A full update replaces the profile's parameters; the size check below shows the old DV
		// row is not kept alongside MPEG.
		store.UpdateRecord(IBrokerStore.kProfilesTableIndex, profileRec, new dbProfile(storedProfile, true));
		dbProfile profileSearch = new dbProfile();
		profileSearch.setServiceName("svcA");
		profileSearch.setName("fast");
		storedProfile = (Profile) store.GetRecord(IBrokerStore.kProfilesTableIndex, profileSearch).GetXMLDoc();
		assertEquals(1, storedProfile.iParams.size());
		assertEquals("MPEG", storedProfile.iParams.elementAt(0).getValue());

		int resultsRec = store.AddRecord(IBrokerStore.kJobResultsTableIndex, params("200", "Out", "a.mxf"));
		dbJobParameterList resultsSearch = new dbJobParameterList();
		resultsSearch.setJobID(new JobID("200"));
		assertEquals(resultsRec, store.GetRecord(IBrokerStore.kJobResultsTableIndex, resultsSearch).GetRecID());
		// Job results and job parameters are separate tables, so a results record is not found
		// among parameters.
		assertNull(store.GetRecord(IBrokerStore.kJobParamsTableIndex, resultsSearch));

		dbConnectionInfo connection = new dbConnectionInfo();
		connection.setID(new ConnectionID("c1"));
		int connectionRec = store.AddRecord(IBrokerStore.kConnectionTableIndex, connection);
		// Connections are read back through AllRecords instead of a template.
		assertEquals(connectionRec, store.AllRecords(IBrokerStore.kConnectionTableIndex, null)[0].GetRecID());

		// deleting a list record deletes its parameter rows too
		assertTrue(store.DeleteRecord(IBrokerStore.kProfilesTableIndex, profileRec));
		assertTrue(store.DeleteRecord(IBrokerStore.kServiceINTableIndex, inputsRec));
		assertTrue(store.DeleteRecord(IBrokerStore.kJobResultsTableIndex, resultsRec));
		// After deleting the three list records, no parameter rows remain, so none of the other
		// records added in this test left any in that table.
		assertEquals(0, store.GetNumRecords(IBrokerStore.kParametersTableIndex));
	}

	@Test
	public void capabilitiesAreFoundByServiceAndProvider() throws Exception {
		dbCapabilitiesParameterList caps = new dbCapabilitiesParameterList();
		// Capability lists use the capitalized setter names, and they are searched by service and
		// provider together.
		caps.SetServiceName("svcA");
		caps.SetProviderName("prov1");
		Parameter p = new Parameter();
		p.setName("Resolution");
		p.setValue("HD");
		caps.addElement(p);
		int rec = store.AddRecord(IBrokerStore.kCapabilityTableIndex, caps);

		dbCapabilitiesParameterList search = new dbCapabilitiesParameterList();
		search.SetServiceName("svcA");
		search.SetProviderName("prov1");
		BrokerStoreRecord[] found = store.GetRecords(IBrokerStore.kCapabilityTableIndex, search, null);
		assertEquals(1, found.length);
		assertEquals(rec, found[0].GetRecID());
		assertEquals("HD", ((CapabilitiesParameterList) found[0].GetXMLDoc()).elementAt(0).getValue());
		search.SetProviderName("prov2");
		// With a different provider name, nothing matches.
		assertNull(store.GetRecords(IBrokerStore.kCapabilityTableIndex, search, null));
	}

	@Test
	public void listRequestsGivesTenPendingJobsByPriorityThenAge() throws Exception {
		store.AddRecord(IBrokerStore.kJobTableIndex, job("1", "svcA", 1, 50, 3000));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("2", "svcA", 1, 10, 4000));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("3", "svcA", 1, 50, 1000));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("4", "svcA", 2, 1, 1000));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("5", "svcB", 1, 1, 1000));
		// For svcA, the pending (state 1) jobs are 1 (priority 50, time 3000), 2 (10, 4000), 3
		// (50, 1000) and B6 (1, 1000). Job 4 is in state 2 and job 5 belongs to svcB.
		store.AddRecord(IBrokerStore.kJobTableIndex, job("B6", "svcA", 1, 1, 1000));

		BrokerStoreRecord[] requests = store.spListRequests("svcA");
		// The result is 2, 3, 1: the lower priority number comes first, and among equal priorities
		// the older submit time. B6 is left out even though it is pending with priority 1.
		assertEquals(3, requests.length);
		assertEquals("2", ((JobInfo) requests[0].GetXMLDoc()).getID().toString());
		assertEquals("3", ((JobInfo) requests[1].GetXMLDoc()).getID().toString());
		assertEquals("1", ((JobInfo) requests[2].GetXMLDoc()).getID().toString());

		for (int i = 0; i < 12; i++) {
			store.AddRecord(IBrokerStore.kJobTableIndex, job("x" + i, "svcC", 1, 50, 1000 + i));
		}
		// Twelve pending jobs of svcC are added, but the list is capped at 10.
		assertEquals(10, store.spListRequests("svcC").length);
	}

	@Test
	public void batchPercentageCountsFinishedSubJobs() throws Exception {
		// The sub-jobs are in states 3, 4, 2 and 1, and all are linked to batch B30 through their
		// batch ID.
		int[] states = { 3, 4, 2, 1 };
		String[] ids = new String[states.length];
		int[] recs = new int[states.length];
		for (int i = 0; i < states.length; i++) {
			ids[i] = "30" + i;
			JobInfo sub = job(ids[i], "svcA", states[i], 50, 1000);
			sub.setBatchID(new JobID("B30"));
			recs[i] = store.AddRecord(IBrokerStore.kJobTableIndex, sub);
		}
		store.AddRecord(IBrokerStore.kJobTableIndex, job("B30", "com.dratetro.dms.Batch", 2, 50, 1000));
		// The batch's job parameters hold one SubJobID per sub-job, with all four IDs in a single
		// list.
		store.AddRecord(IBrokerStore.kJobParamsTableIndex, params("B30", "SubJobID", ids));

		// 50% means 2 of the 4 sub-jobs count as done: those in states 3 and 4, but not 2 or 1.
		assertEquals(50.0, store.spCalculateBatchPercentageDone("B30", null), 0.001);

		for (int i = 2; i < states.length; i++) {
			JobInfo sub = (JobInfo) store.GetRecord(IBrokerStore.kJobTableIndex, recs[i]).GetXMLDoc();
			// The third sub-job is set to state 6 and the fourth to the history state; reaching
			// 100% shows both count as done, and an unknown batch gives 0.
			sub.setState(i == 2 ? 6 : JobInfo.kHistoryState);
			store.UpdateRecord(IBrokerStore.kJobTableIndex, recs[i], new dbJobInfo(sub, true));
		}
		assertEquals(100.0, store.spCalculateBatchPercentageDone("B30", null), 0.001);
		assertEquals(0.0, store.spCalculateBatchPercentageDone("B99", null), 0.001);

		// the batch requeue the SQL way is seen when the jobs are read back
		store.spMoveBatchJobsToQueued("B30", 7000);
		JobInfo requeued = (JobInfo) store.GetRecord(IBrokerStore.kJobTableIndex, byID("300")).GetXMLDoc();
		assertEquals(1, requeued.getState());
		assertEquals(7000, requeued.getStateTime().getTime());
	}

	@Test
	public void purgeByStateRemovesJobsWithTheirParametersAndEmptyBatches() throws Exception {
		store.AddRecord(IBrokerStore.kJobTableIndex, job("40", "svcA", 3, 50, 1000));
		store.AddRecord(IBrokerStore.kJobParamsTableIndex, params("40", "In", "a"));
		store.AddRecord(IBrokerStore.kJobResultsTableIndex, params("40", "Out", "b"));
		JobInfo batched = job("41", "svcA", 6, 50, 1000);
		batched.setBatchID(new JobID("B40"));
		store.AddRecord(IBrokerStore.kJobTableIndex, batched);
		// The batch record B40 is in state 6, the same as its only sub-job, 41.
		store.AddRecord(IBrokerStore.kJobTableIndex, job("B40", "com.dratetro.dms.Batch", 6, 50, 1000));
		store.AddRecord(IBrokerStore.kJobParamsTableIndex, params("B40", "SubJobID", "41"));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("42", "svcA", 1, 50, 1000));
		store.AddRecord(IBrokerStore.kJobParamsTableIndex, params("42", "In", "c"));

		// Four job records exist (40, 41, B40 and 42), but the count is 3, so the batch record is
		// not counted.
		assertEquals(3, store.spCountJobs());
		// mask 2 completed, 8 cancelled: jobs 40 and 41 and their batch
		assertEquals(3, store.spPurgeJobs(2 | 8, null, null));

		assertNull(store.GetRecords(IBrokerStore.kJobTableIndex, byID("40"), null));
		assertNull(store.GetRecords(IBrokerStore.kJobTableIndex, byID("41"), null));
		assertNull(store.GetRecords(IBrokerStore.kJobTableIndex, byID("B40"), null));
		assertNotNull(store.GetRecords(IBrokerStore.kJobTableIndex, byID("42"), null));
		assertEquals(1, store.GetNumRecords(IBrokerStore.kJobParamsTableIndex));
		// Job 40's parameters and results went with it, leaving only job 42's parameter row.
		assertEquals(0, store.GetNumRecords(IBrokerStore.kJobResultsTableIndex));
		assertEquals(1, store.spCountJobs());
	}

	@Test
	public void purgeByAgeRemovesOnlyOldJobsInTheStates() throws Exception {
		long now = System.currentTimeMillis();
		// Jobs 50, 52 and 53 are three days old and job 51 is new; their states are 3, 1 and 4,
		// with 51 in state 3.
		store.AddRecord(IBrokerStore.kJobTableIndex, job("50", "svcA", 3, 50, now - 3 * DAY_MS));
		store.AddRecord(IBrokerStore.kJobParamsTableIndex, params("50", "In", "a"));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("51", "svcA", 3, 50, now));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("52", "svcA", 1, 50, now - 3 * DAY_MS));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("53", "svcA", 4, 50, now - 3 * DAY_MS));

		// age 2 days, completed jobs only
		assertEquals(1, store.spAutoPurgeJobs(2, 2));
		assertNull(store.GetRecords(IBrokerStore.kJobTableIndex, byID("50"), null));
		// Job 50's parameter row was removed with it.
		assertEquals(0, store.GetNumRecords(IBrokerStore.kParametersTableIndex));
		assertEquals(3, store.spCountJobs());

		// pending and failed jobs of that age go with their bits
		assertEquals(2, store.spAutoPurgeJobs(2, 1 | 4));
		assertEquals(1, store.spCountJobs());
	}

	@Test
	public void smallJobsListFiltersByStateMaskServiceAndUser() throws Exception {
		store.AddRecord(IBrokerStore.kJobTableIndex, job("60", "svcA", 3, 50, 1000));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("61", "svcA", JobInfo.kHistoryState, 50, 2000));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("62", "svcA", 1, 50, 3000));
		store.AddRecord(IBrokerStore.kJobTableIndex, job("63", "svcB", 3, 50, 4000));

		JobInfo filter = new JobInfo();
		filter.setService("svcA");
		filter.setState(2);
		Vector<Integer> count = new Vector<Integer>();
		// The filter's state 2 acts as a state mask. It matches job 60 (state 3) and job 61
		// (history state) of svcA; pending job 62 and svcB's job 63 are excluded. The total count
		// is written into the passed vector.
		BrokerStoreRecord[] found = store.spSmallJobsList(0, new dbJobInfo(filter, false), null, count);
		assertEquals(Integer.valueOf(2), count.elementAt(0));
		// The newer job 61 (time 2000) is listed before the older job 60 (time 1000).
		assertEquals("61", ((JobInfo) found[0].GetXMLDoc()).getID().toString());
		assertEquals("60", ((JobInfo) found[1].GetXMLDoc()).getID().toString());
	}
}
