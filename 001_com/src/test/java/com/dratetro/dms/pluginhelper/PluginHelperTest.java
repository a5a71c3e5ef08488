/*
 * Starts one broker for the whole class and installs a transcode service on it at startup. The
 * tests log in through PluginHelper2 and submit batches with map-shaped arguments. One test also
 * acts as a provider over BrokerProxy to take a job and hand in its result; another receives job
 * updates through an exported callback. The last two tests check refusals: a wrong password, an
 * address where no broker listens, and a raw request whose arguments no broker call takes.
 */
package com.dratetro.dms.pluginhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.dms.HeadlessBroker;
import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;

import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The headless broker (its own program on loopback, HyperSQL at a free port), used through the plug-in helper and
 * BrokerProxy as clients in another process use it.
 */
public class PluginHelperTest {

	private static final String SERVICE = "com.dratetro.dms.transcodeservice";

	private static HeadlessBroker broker;
	private static String host;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new HeadlessBroker();
		host = broker.host();
		// the administrator installs the service, as the admin tool does
		broker.install(HeadlessBroker.sdf(SERVICE, "1.0.0", new Parameter("Quality", "High", ParameterType.kString)));
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		if (broker != null)
			broker.stop();
	}

	private static PluginHelper2 login() throws Exception {
		PluginHelper2 dms = PluginHelper2.instance();
		// The Administrator account logs in with an empty password.
		dms.login("PluginHelperTest", host, "Administrator", "", false);
		assertTrue(dms.isLogin());
		return dms;
	}

	/**
	 * Builds the argument map submitBatch reads: "asset_mobids" maps a mob ID to each clip, and
	 * "parms" names the service and profile. The returned vector holds the batch ID first and then
	 * one ID per clip, so two clips give three entries.
	 */
	private static Vector<String> submit(PluginHelper2 dms, String profile, String... clips) throws Exception {
		HashMap<String, String> mobs = new HashMap<String, String>();
		for (String clip : clips)
			mobs.put("mob-" + clip, clip);
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("Service", SERVICE);
		parms.put("profile", profile);
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("asset_mobids", mobs);
		args.put("parms", parms);
		return dms.submitBatch(args);
	}

	@Test(timeout = 120000)
	public void submitFollowCancelAndDeleteJobs() throws Exception {
		PluginHelper2 dms = login();

		Profile profile = new Profile();
		ParameterList params = new ParameterList();
		params.addElement(new Parameter("Quality", "Low", ParameterType.kString));
		profile.setParameters(params);
		assertEquals(DMSResult.errNone, dms.AddProfile(SERVICE, "low", profile));
		assertTrue(dms.getProfileNames(SERVICE).contains("low"));
		// The profile's stored value is read back before the jobs use it.
		assertEquals("Low", dms.getProfileParameterValue(SERVICE, "low", "Quality"));

		Vector<String> ids = submit(dms, "low", "clip1", "clip2");
		assertEquals("batch and two jobs", 3, ids.size());
		// Index 0 is the batch ID, so the jobs start at index 1.
		String first = ids.get(1), second = ids.get(2);
		assertEquals("Pending", dms.getJobStates(ids).get(first));
		assertEquals(SERVICE, dms.GetJobInfo(first).getService());
		List<String> listed = new ArrayList<String>();
		for (JobInfo info : dms.ListJobInfo(SERVICE))
			listed.add(info.getID().toString());
		assertTrue(listed.containsAll(ids.subList(1, 3)));

		// a provider, reaching the broker over BrokerProxy too, runs the first job and hands in its result
		BrokerProxy proxy = new BrokerProxy("http://" + host + "/Broker");
		ConnectionID provider = new ConnectionID();
		ConnectionInfo ci = new ConnectionInfo();
		// Type 0 connects as a provider of the named service, unlike the user login PluginHelper2
		// makes.
		ci.setType(0);
		ci.setService(SERVICE);
		ci.setProvider("P1");
		ci.setMachine("localhost");
		ci.setApplication("P1");
		assertEquals(DMSResult.errNone, proxy.Connect(provider, ci));
		Vector<JobID> requests = new Vector<JobID>();
		assertEquals(DMSResult.errNone, proxy.ListRequests(provider, requests));
		assertTrue(requests.toString().contains(first));
		JobID taken = new JobID(first);
		JobInfo takenInfo = new JobInfo();
		JobParameterList takenParams = new JobParameterList();
		// Accepting the request hands the provider the job's parameters, including Quality Low
		// taken from the "low" profile.
		assertEquals(DMSResult.errNone, proxy.AcceptRequests(provider, taken, takenInfo, takenParams));
		assertEquals("the job's parameters come back to the provider", "Low",
				takenParams.GetParameter("Quality").getValue());
		JobInfo done = new JobInfo();
		done.setState(3);
		JobParameterList results = new JobParameterList();
		results.addElement(new Parameter("OutputFile", "clip1.mxf", ParameterType.kString));
		// Once the result is handed in, the plug-in side sees the job as Completed and reads
		// OutputFile from its result map.
		assertEquals(DMSResult.errNone, proxy.SubmitResults(provider, taken, done, results));
		assertEquals("Completed", dms.getJobStates(ids).get(first));
		assertEquals("clip1.mxf", dms.GetJobResult(first).get("OutputFile"));

		Vector<String> cancel = new Vector<String>();
		cancel.add(second);
		// cancelJobs maps each job ID to its result, whose text is "true" on success.
		assertEquals("true", dms.cancelJobs(cancel).get(second).toString());
		assertEquals("Cancelled", dms.getJobStates(ids).get(second));

		// The batch ID and the completed job are deleted along with the cancelled one. Afterwards
		// getJobStates reports "?" for an ID the broker no longer knows.
		Map<String, DMSResult> deleted = dms.deleteJobs(ids);
		assertEquals("true", deleted.get(second).toString());
		assertEquals("?", dms.getJobStates(cancel).get(second));

		assertEquals(DMSResult.errNone, proxy.Disconnect(provider));
		dms.logout();
	}

	@Test(timeout = 60000)
	public void uiCallBackReceivesJobUpdates() throws Exception {
		PluginHelper2 dms = login();
		// A synchronized Vector, because the callback adds IDs on an RMI thread while the test
		// thread polls contains.
		final List<String> updated = new Vector<String>();
		IUIUpdates callBack = new IUIUpdates() {
			public void OnJobInfoUpdate(JobInfo jobInfo) {
				updated.add(jobInfo.getID().toString());
			}
			public void OnProviderInfoUpdate(ProviderInfo providerInfo) {}
			public void OnServiceInfoUpdate(ServiceInfo serviceInfo) {}
			public void OnUserInfoUpdate(UserInfo userInfo) {}
			public void OnJobListChanged() {}
		};
		// exported here only to listen on loopback; SetUICallBack takes its stub
		UnicastRemoteObject.exportObject(callBack, 0, null,
				port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress()));
		dms.SetUICallBack(callBack);
		String job = submit(dms, "", "clip3").get(1);
		// Polls every 100 ms for up to 30 s, within the test's 60 s timeout.
		long end = System.currentTimeMillis() + 30000;
		while (!updated.contains(job) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue("update of the submitted job received", updated.contains(job));
		// The callback is cleared before logout.
		dms.SetUICallBack(null);
		dms.logout();
	}

	@Test(timeout = 60000)
	public void wrongPasswordOrNoBrokerRefuseTheLogin() throws Exception {
		try {
			// A refused login surfaces as an exception carrying a message, not as a result code.
			PluginHelper2.instance().login("PluginHelperTest", host, "Administrator", "wrong", false);
			fail("logged in with a wrong password");
		} catch (Exception expected) {
			assertNotNull(expected.getMessage());
		}
		BrokerProxy nobody = new BrokerProxy("http://127.0.0.1:" + HeadlessBroker.freePort());
		// With no listener at that port, Heartbeat returns errConnectionTimedOut instead of
		// throwing.
		assertEquals(DMSResult.errConnectionTimedOut, nobody.Heartbeat(new ConnectionID()));
	}

	@Test(timeout = 60000)
	public void requestHoldingAClassNoBrokerCallTakesIsRefusedUnread() throws Exception {
		// Posts a call in the serialized form BrokerProxy sends, the method name followed by its
		// argument array, but the array holds an ArrayList, a type no broker call takes. The
		// broker answers HTTP 400.
		HttpURLConnection post = (HttpURLConnection) new URL("http://" + host + "/Broker").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (ObjectOutputStream out = new ObjectOutputStream(post.getOutputStream())) {
			out.writeObject("Disconnect");
			out.writeObject(new Object[] { new ArrayList<String>() });
		}
		assertEquals(HttpURLConnection.HTTP_BAD_REQUEST, post.getResponseCode());
	}
}
