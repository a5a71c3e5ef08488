/*
 * One Broker, its database and an Administrator connection are built once and shared by every test
 * in the class. A test that needs a service takes the next unused name from FREE_SERVICES through
 * service(), registers it from XML, and drives jobs through SubmitJob, ListRequests with
 * AcceptRequests, and SubmitResults. Each broker call is checked by its DMSResult code, and job
 * progress by the state GetJobInfo reports: 1 after submission, 2 once a provider accepts, 3 after
 * results, 4 after a provider error and 6 after a cancel. Tests that check a refusal build their
 * ConnectionInfo inline, since connectUser asserts success.
 */
package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.HeadlessBroker;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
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
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import net.nxn.JXDK.AssetEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The broker core through its own API, on a HyperSQL server at a free loopback port, started as
 * GlobalBroker starts it (store, start-up housekeeping, notification threads, batch service).
 * Each test uses its own service, so jobs of one test are not seen by another.
 */
public class BrokerTest {

	/**
	 * connectDisconnectAndPrivileges passes this name to a SubmitJob on a disconnected ID and
	 * expects errBadConnectionID, whether or not another test has registered the service yet.
	 */
	private static final String TRANSCODE = "com.dratetro.dms.transcodeservice";
	/** services that need no licence */
	private static final String[] FREE_SERVICES = { TRANSCODE, "com.dratetro.dms.archive",
			"com.dratetro.dms.restore", "com.dratetro.dms.demoservice", "com.dratetro.dms.longgopexport",
			"com.dratetro.dms.NearlineRestore", "com.dratetro.dms.PTFService", "com.dratetro.dms.MixDownService",
			"com.dratetro.dms.CopyMedia", "com.dratetro.dms.MoveMedia" };

	/**
	 * Handle on the database server, stopped after all tests; the null check covers a startBroker
	 * that failed before assigning it.
	 */
	private static HeadlessBroker database;
	private static Broker broker;
	private static ConnectionID admin;
	/**
	 * Index of the next unused name in FREE_SERVICES; it is static, so it keeps advancing across
	 * tests and no two tests share a service.
	 */
	private static int serviceCount = 0;

	@BeforeClass
	public static void startBroker() throws Exception {
		database = HeadlessBroker.database();
		// Set before the Broker is constructed and cleared in stopServer.
		System.setProperty("com.dratetro.dms.broker.db.MachineName", "localhost");

		broker = new Broker(true);
		broker.initThreads();
		assertEquals(DMSResult.errNone, BatchDefs.InitializeBatchService(broker));
		// Administrator with an empty password; every call that needs administrative rights in
		// these tests goes through this connection.
		admin = connectUser("Administrator", "");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		System.clearProperty("com.dratetro.dms.broker.db.MachineName");
		if (database != null)
			database.stop();
	}

	private static ConnectionID connectUser(String name, String password) {
		ConnectionID id = new ConnectionID();
		ConnectionInfo ci = new ConnectionInfo();
		// Type 1 is the user form of a connection, with user name and password; connectProvider
		// uses type 0 with a service and provider name instead.
		ci.setType(1);
		ci.setUserName(name);
		ci.setPassword(new Password(password));
		ci.setApplication("BrokerTest");
		// The assertion makes any refused login fail the calling test at once.
		assertEquals(DMSResult.errNone, broker.Connect(id, ci));
		return id;
	}

	private static DMSResult connectProvider(ConnectionID id, String service, String provider) {
		ConnectionInfo ci = new ConnectionInfo();
		ci.setType(0);
		ci.setService(service);
		ci.setProvider(provider);
		ci.setMachine("localhost");
		ci.setApplication(provider);
		// The code is returned unchecked so that licensedServiceProviderRefusedWithoutDongle can
		// expect a refusal.
		return broker.Connect(id, ci);
	}

	/** registers a service from its XML definition (one input parameter "Quality") */
	private static String service(String version) throws Exception {
		// Takes the next free name, then advances the index.
		String name = FREE_SERVICES[serviceCount++];
		assertEquals(DMSResult.errNone, broker.AddServiceFromXMLString(admin, sdf(name, version)));
		return name;
	}

	private static String sdf(String name, String version) throws Exception {
		// The definition gives "Quality" the default "High", which serviceAddFromXml and
		// profileAddUpdateDelete read back.
		return HeadlessBroker.sdf(name, version, new Parameter("Quality", "High", ParameterType.kString));
	}

	private static JobInfo job(JobID id) {
		JobInfo info = new JobInfo();
		assertEquals(DMSResult.errNone, broker.GetJobInfo(admin, id, info));
		return info;
	}

	private static JobID submit(ConnectionID user, String service) {
		return submit(user, service, false);
	}

	private static JobID submit(ConnectionID user, String service, boolean ignoreResults) {
		JobInfo info = new JobInfo();
		info.setName("job");
		info.setIgnoreResults(ignoreResults);
		JobParameterList params = new JobParameterList();
		// The job sets Quality to "Low", overriding the service's default "High".
		params.addElement(new Parameter("Quality", "Low", ParameterType.kString));
		JobID id = new JobID();
		assertEquals(DMSResult.errNone, broker.SubmitJob(user, service, info, params, id));
		return id;
	}

	/** the provider takes the next job of its service, as a provider does */
	private static JobID take(ConnectionID provider) {
		Vector<JobID> requests = new Vector<JobID>();
		assertEquals(DMSResult.errNone, broker.ListRequests(provider, requests));
		// An empty queue returns errNoJobs, so the assertion fails before firstElement could
		// throw. The tests expect the earliest submitted job first: in
		// providerErrorFailsJobAndDisconnectRequeuesItsJobs the second take must return the second
		// job.
		JobID id = requests.firstElement();
		assertEquals(DMSResult.errNone, broker.AcceptRequests(provider, id, new JobInfo(), new JobParameterList()));
		return id;
	}

	@Test(timeout = 60000)
	public void connectDisconnectAndPrivileges() {
		UserInfo info = new UserInfo();
		info.setRealName("Some User");
		assertEquals(DMSResult.errNone, broker.AddUser(admin, "user1", new Password("secret", false, true), info));

		ConnectionID wrong = new ConnectionID();
		ConnectionInfo ci = new ConnectionInfo();
		ci.setType(1);
		ci.setUserName("user1");
		ci.setPassword(new Password("guess"));
		// A wrong password is refused with errBadUserOrPassword; the ID is not used again.
		assertEquals(DMSResult.errBadUserOrPassword, broker.Connect(wrong, ci));

		ConnectionID user = connectUser("user1", "secret");
		// a plain user may not manage users; an unknown connection may do nothing
		assertEquals(DMSResult.errInsufficientPrivileges,
				broker.AddUser(user, "user2", new Password("x", false, true), new UserInfo()));
		assertEquals(DMSResult.errBadConnectionID,
				broker.AddUser(new ConnectionID(), "user2", new Password("x", false, true), new UserInfo()));
		Vector<String> connected = new Vector<String>();
		assertEquals(DMSResult.errNone, broker.ListConnectedUsers(admin, connected));
		// user1 is listed while its connection is still open.
		assertTrue(connected.contains("user1"));

		assertEquals(DMSResult.errNone, broker.Heartbeat(user));
		assertEquals(DMSResult.errNone, broker.Disconnect(user));
		// After Disconnect the same ID is refused for every call, a heartbeat as well as a
		// submission.
		assertEquals(DMSResult.errBadConnectionID, broker.Heartbeat(user));
		assertEquals(DMSResult.errBadConnectionID, broker.SubmitJob(user, TRANSCODE, new JobInfo(), null, new JobID()));
	}

	@Test(timeout = 60000)
	public void userLogsInThroughTheWorkgroupServer() throws Exception {
		// the workgroup server's engine, from its file (asset-server stand-in)
		File file = File.createTempFile("engine", ".properties");
		// The host matches the WorkgroupServerName set below; "editor" exists only in this file
		// and not among the broker's users.
		Files.write(file.toPath(), "host=wgserver.test\nuser.editor.password=secret\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty(AssetEngine.ENGINE_FILE, file.getPath());
		System.setProperty("com.dratetro.dms.broker.WorkgroupServerName", "wgserver.test");
		try {
			ConnectionInfo ci = new ConnectionInfo();
			ci.setType(1);
			ci.setUserName("editor");
			ci.setPassword(new Password("guess"));
			assertEquals(DMSResult.errBadUserOrPassword, broker.Connect(new ConnectionID(), ci));
			connectUser("editor", "secret");
		} finally {
			// Both properties are cleared so the workgroup route stays off for the tests that run
			// after this one.
			System.clearProperty("com.dratetro.dms.broker.WorkgroupServerName");
			System.clearProperty(AssetEngine.ENGINE_FILE);
			file.delete();
		}
	}

	@Test(timeout = 60000)
	public void providerRunsSubmittedJobToCompleted() throws Exception {
		String service = service("1.0.0");
		ConnectionID provider = new ConnectionID();
		assertEquals(DMSResult.errNone, connectProvider(provider, service, "P1"));
		JobID id = submit(admin, service);
		// State 1 straight after submission, before any provider has taken the job.
		assertEquals(1, job(id).getState());

		// This service has one job, so take must return it.
		assertEquals(id.toString(), take(provider).toString());
		JobInfo running = job(id);
		assertEquals(2, running.getState());
		assertEquals("P1", running.getProvider());

		// The results list carries the job's ID; Output is read back through GetJobResults below.
		JobParameterList results = new JobParameterList(id);
		results.addElement(new Parameter("Output", "/media/out.mxf", ParameterType.kString));
		JobInfo update = new JobInfo();
		update.setID(id);
		assertEquals(DMSResult.errNone, broker.SubmitResults(provider, id, update, results));
		// State 3 once results are in.
		assertEquals(3, job(id).getState());
		JobParameterList stored = new JobParameterList();
		assertEquals(DMSResult.errNone, broker.GetJobResults(admin, id, stored));
		assertEquals("/media/out.mxf", stored.GetParameter("Output").getValue());
		// a finished job cannot be taken or finished again
		assertEquals(DMSResult.errJobNotAvailable, broker.AcceptRequests(provider, id, new JobInfo(), new JobParameterList()));
		assertEquals(DMSResult.errJobNotProcessing, broker.SubmitResults(provider, id, update, results));

		// a job that ignores its results (as the plug-in helper's are) is stored as ignored, with its end time
		JobID ignored = submit(admin, service, true);
		assertEquals(ignored.toString(), take(provider).toString());
		update.setID(ignored);
		// The results list is empty; the job still moves on because it was submitted with
		// ignoreResults set.
		assertEquals(DMSResult.errNone, broker.SubmitResults(provider, ignored, update, new JobParameterList(ignored)));
		JobInfo history = job(ignored);
		assertEquals(JobInfo.kHistoryState, history.getState());
		assertNotNull(history.getCompleteTime());
	}

	@Test(timeout = 60000)
	public void providerErrorFailsJobAndDisconnectRequeuesItsJobs() throws Exception {
		String service = service("1.0.0");
		ConnectionID provider = new ConnectionID();
		assertEquals(DMSResult.errNone, connectProvider(provider, service, "P2"));
		JobID failing = submit(admin, service);
		JobID held = submit(admin, service);

		// The first take returns the earlier job, "failing"; its ID is not checked here.
		take(provider);
		JobInfo update = new JobInfo();
		update.setJobError(new com.dratetro.dms.utils.JobError("disk full"));
		assertEquals(DMSResult.errNone, broker.SubmitResults(provider, failing, update, new JobParameterList()));
		// A JobError in the update ends the job in state 4 rather than 3.
		assertEquals(4, job(failing).getState());

		assertEquals(held.toString(), take(provider).toString());
		assertEquals(2, job(held).getState());
		// Disconnecting the provider while "held" is in state 2 puts it back to state 1, pending.
		assertEquals(DMSResult.errNone, broker.Disconnect(provider));
		assertEquals(1, job(held).getState());
	}

	@Test(timeout = 60000)
	public void connectedProvidersOfAllServicesAreListed() throws Exception {
		String service = service("1.0.0");
		ConnectionID provider = new ConnectionID();
		assertEquals(DMSResult.errNone, connectProvider(provider, service, "P7"));
		Vector<String> providers = new Vector<String>();
		// no service name: the providers of every service
		assertEquals(DMSResult.errNone, broker.ListConnectedProviders(admin, null, providers));
		assertTrue(providers.contains("P7"));
	}

	@Test(timeout = 60000)
	public void restartedBrokerRequeuesJobsLeftProcessing() throws Exception {
		String service = service("1.0.0");
		ConnectionID provider = new ConnectionID();
		assertEquals(DMSResult.errNone, connectProvider(provider, service, "P6"));
		JobID id = submit(admin, service);
		take(provider);
		assertEquals(2, job(id).getState());

		// A second Broker over the same database, used without connecting, through the internal
		// connection ID; it reports the job that the first broker still shows in state 2 as state
		// 1 again.
		Broker restarted = new Broker();
		JobInfo info = new JobInfo();
		assertEquals(DMSResult.errNone, restarted.GetJobInfo(BrokerInternalConnectionID.BROKER_INTERNAL_ID, id, info));
		assertEquals(1, info.getState());
	}

	@Test(timeout = 60000)
	public void batchRollsUpToCompleted() throws Exception {
		String service = service("1.0.0");
		ConnectionID provider = new ConnectionID();
		assertEquals(DMSResult.errNone, connectProvider(provider, service, "P3"));
		JobStuffList stuff = new JobStuffList();
		for (int i = 0; i < 2; i++) {
			// Two child jobs, clip0 and clip1, on this test's service with empty parameters and
			// priority 50.
			JobStuff js = new JobStuff();
			JobInfo info = new JobInfo();
			info.setName("clip" + i);
			js.setInfo(info);
			js.setParams(new JobParameterList());
			js.setServiceName(service);
			js.setPriority(50);
			stuff.addElement(js);
		}
		Vector<JobID> children = new Vector<JobID>();
		JobID batch = new JobID();
		assertEquals(DMSResult.errNone,
				broker.SubmitBatch(admin, "no profile", stuff, new NotifyInfo(), children, batch));
		// Batch IDs start with "B", which marks them apart from plain job IDs.
		assertTrue(batch.toString().startsWith("B"));
		assertEquals(2, children.size());
		assertEquals(1, job(children.get(0)).getState());

		for (int i = 0; i < 2; i++) {
			JobID id = take(provider);
			assertEquals(2, job(batch).getState());
			JobInfo update = new JobInfo();
			update.setID(id);
			assertEquals(DMSResult.errNone, broker.SubmitResults(provider, id, update, new JobParameterList()));
			// Trace: after the first child's results the batch stays at 2 because one child is
			// still open; after the second it reaches 3.
			assertEquals(i == 0 ? 2 : 3, job(batch).getState());
		}
	}

	@Test(timeout = 60000)
	public void cancelPendingJob() throws Exception {
		String service = service("1.0.0");
		JobID id = submit(admin, service);
		assertEquals(DMSResult.errNone, broker.CancelJob(admin, id));
		// Cancelling a pending job gives state 6; a second cancel of the same job returns
		// errCantCancel.
		assertEquals(6, job(id).getState());
		assertEquals(DMSResult.errCantCancel, broker.CancelJob(admin, id));
		ConnectionID provider = new ConnectionID();
		assertEquals(DMSResult.errNone, connectProvider(provider, service, "P4"));
		// The provider connects only after the cancel and finds no jobs, so a cancelled job is
		// never offered.
		assertEquals(DMSResult.errNoJobs, broker.ListRequests(provider, new Vector<JobID>()));
	}

	@Test(timeout = 60000)
	public void profileAddUpdateDelete() throws Exception {
		String service = service("1.0.0");
		// a profile without parameters takes the service's inputs and a priority
		Profile empty = new Profile();
		empty.setParameters(new ParameterList());
		// Adding a profile with an empty parameter list stores the service's input defaults plus a
		// priority.
		assertEquals(DMSResult.errNone, broker.AddProfile(admin, service, "fast", empty));
		Profile stored = new Profile();
		assertEquals(DMSResult.errNone, broker.GetProfile(admin, service, "fast", stored));
		assertEquals("High", stored.getParameters().GetParameter("Quality").getValue());
		// The priority added is "50", stored as a string parameter.
		assertEquals("50", stored.getParameters().GetParameter("Priority").getValue());
		assertEquals(DMSResult.errProfileExists, broker.AddProfile(admin, service, "fast", empty));

		Profile changed = new Profile();
		ParameterList params = new ParameterList();
		params.addElement(new Parameter("Quality", "Draft", ParameterType.kString));
		changed.setParameters(params);
		// The update passes only Quality; the stored profile's Quality becomes "Draft".
		assertEquals(DMSResult.errNone, broker.UpdateProfile(admin, service, "fast", changed));
		Vector<Profile> profiles = new Vector<Profile>();
		assertEquals(DMSResult.errNone, broker.ListProfilesInfo(admin, service, profiles));
		// Exactly one profile, since the service was registered by this test alone.
		assertEquals(1, profiles.size());
		assertEquals("Draft", profiles.get(0).getParameters().GetParameter("Quality").getValue());

		assertEquals(DMSResult.errNone, broker.DeleteProfile(admin, service, "fast"));
		assertEquals(DMSResult.errUnknownProfile, broker.GetProfile(admin, service, "fast", new Profile()));
		// Deleting a profile that is already gone returns errUnknownProfile, the same as getting
		// it.
		assertEquals(DMSResult.errUnknownProfile, broker.DeleteProfile(admin, service, "fast"));
	}

	@Test(timeout = 60000)
	public void serviceAddFromXml() throws Exception {
		String service = service("1.0.0");
		ServiceInfo info = new ServiceInfo();
		assertEquals(DMSResult.errNone, broker.GetServiceInfo(admin, service, info));
		// The UI name is "UI " followed by the service name.
		assertEquals("UI " + service, info.getUIName());
		ServiceParameterList inputs = new ServiceParameterList();
		assertEquals(DMSResult.errNone, broker.GetServiceInputParameterList(admin, service, inputs));
		assertEquals("High", inputs.GetParameter("Quality").getValue());

		// Registering the same version again is refused with errSameVersionServiceExists, and a
		// lower version such as 0.9.0 against 1.0.0 with errHigherVersionServiceExists.
		assertEquals(DMSResult.errSameVersionServiceExists, broker.AddServiceFromXMLString(admin, sdf(service, "1.0.0")));
		assertEquals(DMSResult.errHigherVersionServiceExists, broker.AddServiceFromXMLString(admin, sdf(service, "0.9.0")));
		assertEquals(DMSResult.errBadSDF, broker.AddServiceFromXMLString(admin, "<not a service/>"));
		ConnectionID user = connectUser("Administrator", "");
		// The delete goes through a second Administrator connection opened here, not the shared
		// one.
		assertEquals(DMSResult.errNone, broker.DeleteService(user, service));
		assertEquals(DMSResult.errUnknownService, broker.GetServiceInfo(admin, service, new ServiceInfo()));
	}

	@Test(timeout = 60000)
	public void userAddDelete() {
		assertEquals(DMSResult.errNone, broker.AddUser(admin, "temp", new Password("pw", false, true), new UserInfo()));
		// A second add under the same user name returns errUserExists.
		assertEquals(DMSResult.errUserExists, broker.AddUser(admin, "temp", new Password("pw", false, true), new UserInfo()));
		Vector<String> users = new Vector<String>();
		assertEquals(DMSResult.errNone, broker.ListUsers(admin, users));
		assertTrue(users.contains("temp"));

		assertEquals(DMSResult.errNone, broker.DeleteUser(admin, "temp"));
		users.clear();
		// The result code is not checked here; only the list's contents are.
		broker.ListUsers(admin, users);
		assertFalse(users.contains("temp"));
		assertEquals(DMSResult.errUnknownUser, broker.DeleteUser(admin, "temp"));
	}

	@Test(timeout = 60000)
	public void licensedServiceProviderRefusedWithoutDongle() {
		// the dongle properties were never published: the provider is refused, not let in
		assertEquals(DMSResult.errProviderDongleNotFound,
				connectProvider(new ConnectionID(), "com.dratetro.dms.sendtoarchive", "P5"));
	}
}
