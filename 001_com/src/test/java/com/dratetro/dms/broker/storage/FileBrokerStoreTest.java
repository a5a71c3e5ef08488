/*
 * Checks the file-backed broker store by opening it three times on one directory. The first
 * session adds jobs and a service, changes one job and deletes another. The second reopens without
 * clearing and checks counts, lookups and record ID numbering. The third opens with a clean start.
 * StartSession must be called before a store is used, and EndSession closes the first session
 * before the reopen.
 */
package com.dratetro.dms.broker.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.ServiceInfo;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file store keeps its records across a restart on the same directory.
 */
public class FileBrokerStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every job belongs to service svcA; only the ID and state vary.
	 */
	private static JobInfo job(String id, int state) {
		JobInfo info = new JobInfo();
		info.setID(new JobID(id));
		info.setService("svcA");
		info.setState(state);
		return info;
	}

	@Test
	public void recordsSurviveARestart() throws Exception {
		String dir = new File(folder.getRoot(), "store").getPath();
		FileBrokerStore store = new FileBrokerStore(dir);
		store.StartSession(false);
		int first = store.AddRecord(IBrokerStore.kJobTableIndex, job("1", 1));
		int second = store.AddRecord(IBrokerStore.kJobTableIndex, job("2", 1));
		ServiceInfo service = new ServiceInfo();
		service.setName("svcA");
		store.AddRecord(IBrokerStore.kServiceTableIndex, service);
		JobInfo change = new JobInfo();
		change.setState(3);
		// The false flag makes this a partial record, so only the state is changed on job 2.
		assertTrue(store.UpdateRecord(IBrokerStore.kJobTableIndex, second, new dbJobInfo(change, false)));
		assertTrue(store.DeleteRecord(IBrokerStore.kJobTableIndex, first));
		store.EndSession();

		// Opening the same directory again without a clean start has to read back what the first
		// session left.
		FileBrokerStore reopened = new FileBrokerStore(dir);
		reopened.StartSession(false);
		assertEquals(1, reopened.GetNumRecords(IBrokerStore.kJobTableIndex));
		dbJobInfo search = new dbJobInfo();
		search.setID(new JobID("2"));
		// The lookup by the job ID field returns the record ID assigned in the first session and
		// the updated state.
		BrokerStoreRecord found = reopened.GetRecord(IBrokerStore.kJobTableIndex, search);
		assertEquals(second, found.GetRecID());
		assertEquals(3, ((JobInfo) found.GetXMLDoc()).getState());
		// Looking up by the deleted record ID returns null, and deleting it again returns false.
		assertNull(reopened.GetRecord(IBrokerStore.kJobTableIndex, first));
		assertFalse(reopened.DeleteRecord(IBrokerStore.kJobTableIndex, first));
		dbServiceInfo byName = new dbServiceInfo();
		byName.setName("svcA");
		// The service added in the first session is found by name after the restart.
		assertEquals(1, reopened.GetRecords(IBrokerStore.kServiceTableIndex, byName, null).length);
		// record IDs go on after the last one given out, deleted ones included
		assertEquals(second + 1, reopened.AddRecord(IBrokerStore.kJobTableIndex, job("3", 1)));

		// a clean start empties the tables
		FileBrokerStore clean = new FileBrokerStore(dir);
		// Passing true empties the tables, and AllRecords then returns null rather than an empty
		// array.
		clean.StartSession(true);
		assertNull(clean.AllRecords(IBrokerStore.kJobTableIndex, null));
	}
}
