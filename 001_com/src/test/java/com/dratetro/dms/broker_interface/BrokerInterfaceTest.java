/*
 * Runs the admin UI's bean classes against one broker that starts once for the whole class and is
 * shared through static fields. Each bean is wired by bean() to the same proxy and administrator
 * connection before use. Each test installs its service from a service definition file written
 * into the broker's home directory. It then works the beans as the UI would: job list actions,
 * provider registration, a service upgrade that resolves saved profiles, and user management.
 * Results are checked through each bean's status objects and through direct proxy calls.
 */
package com.dratetro.dms.broker_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.HeadlessBroker;
import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.dms.admin_ui.net.UIJobList;
import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.upgrade.IResolvedParameterLookup;
import com.dratetro.dms.upgrade.IResolvedParameterResult;
import com.dratetro.dms.upgrade.ResolvedParameterLookupFactory;
import com.dratetro.dms.upgrade.ResolvedParameterResultReaderFactory;
import com.dratetro.dms.upgrade.ServiceUpgradeUtil;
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
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceDefinitionFile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin UI's beans against the headless broker (its own program on loopback, HyperSQL at a
 * free port), as the admin UI calls them after its login.
 */
public class BrokerInterfaceTest {

	/**
	 * Each service test installs under its own service name, so the jobs, providers and profiles
	 * one test leaves on the shared broker do not meet another test's checks.
	 */
	private static final String TRANSCODE = "com.dratetro.dms.transcodeservice";
	private static final String PTF = "com.dratetro.dms.PTFService";

	private static HeadlessBroker broker;
	private static File dir;
	private static BrokerProxy proxy;
	/**
	 * Connection ID from the administrator login in startBroker; every bean and every direct proxy
	 * call in this class runs under it.
	 */
	private static ConnectionID admin;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new HeadlessBroker();
		// Service definition files are written into this directory, and its path is handed to
		// InstallService with each file name.
		dir = broker.home("sdf");
		// the admin UI's login
		proxy = broker.proxy();
		admin = HeadlessBroker.admin(proxy, "AdminUI");
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		// JUnit runs this even when startBroker fails, and broker is still null if its constructor
		// threw.
		if (broker != null)
			broker.stop();
	}

	/**
	 * Returns the same bean it was given, typed as its own subclass, so a test can write bean(new
	 * ServiceList()) and use it at once.
	 */
	private static <T extends BrokerBean> T bean(T bean) {
		bean.SetProxy(proxy);
		bean.SetCID(admin);
		return bean;
	}

	/** a service definition file with the given input parameters */
	private static String sdfFile(String name, String version, Parameter... inputs) throws Exception {
		// The file is named from the service name and version, so two files with the same name and
		// version land on the same path, as the upgrade test's second 1.0.0 file does. Only the
		// bare name is returned; InstallService gets the directory separately.
		File file = new File(dir, name + "-" + version + ".sdf");
		assertTrue(ServiceDefinitionFile.WriteFile(file, HeadlessBroker.service(name, version, inputs), true));
		return file.getName();
	}

	private static Parameter param(String name, String value, boolean required) {
		Parameter p = new Parameter(name, value, ParameterType.kString);
		p.setRequired(required);
		return p;
	}

	/**
	 * Linear scan by job ID string that returns null when no job matches; the tests rely on that
	 * null to show a job was deleted or purged.
	 */
	private static UIJobDisplayInfo find(Vector jobs, String id) {
		for (Object job : jobs)
			if (((UIJobDisplayInfo) job).getJobID().equals(id))
				return (UIJobDisplayInfo) job;
		return null;
	}

	/**
	 * Collects "act: result" for each error status, so comparing against an empty list puts every
	 * failing message into the assertion output rather than a bare false.
	 */
	private static List<String> errors(Vector statuses) {
		List<String> errors = new ArrayList<String>();
		for (Object s : statuses)
			if (((BrokerInterfaceStatus) s).IsError())
				errors.add(((BrokerInterfaceStatus) s).GetAct() + ": " + ((BrokerInterfaceStatus) s).GetResult());
		return errors;
	}

	@Test(timeout = 120000)
	public void jobListActions() throws Exception {
		ServiceList services = bean(new ServiceList());
		// Installs version 1.0.0 with an optional Quality parameter whose default is High; the
		// jobs below override it.
		BrokerInterfaceStatus installed = services.InstallService(sdfFile(TRANSCODE, "1.0.0", param("Quality", "High", false)), dir.getPath());
		assertFalse(installed.GetResult(), installed.IsError());
		// A first install of a service name reports INSTALL; the upgrade test checks the UPGRADE
		// case.
		assertSame(ServiceList.ServiceAction.INSTALL, services.getServiceAction());

		// a batch of three clips, as the plug-ins submit them
		JobStuffList clips = new JobStuffList();
		// Three jobs at priority 50, each overriding Quality with Low, submitted together as one
		// batch.
		for (int i = 0; i < 3; i++) {
			JobStuff clip = new JobStuff();
			JobInfo info = new JobInfo();
			info.setName("clip" + i);
			clip.setInfo(info);
			JobParameterList params = new JobParameterList();
			params.addElement(new Parameter("Quality", "Low", ParameterType.kString));
			clip.setParams(params);
			clip.setServiceName(TRANSCODE);
			clip.setPriority(50);
			clips.addElement(clip);
		}
		Vector<JobID> ids = new Vector<JobID>();
		assertEquals(DMSResult.errNone, proxy.SubmitBatch(admin, "", clips, new NotifyInfo(), ids, new JobID()));
		// The IDs come back in submission order, so a, b and c are clip0, clip1 and clip2, which
		// the clip0 name check below confirms.
		String a = ids.get(0).toString(), b = ids.get(1).toString(), c = ids.get(2).toString();

		UIJobList jobs = bean(new UIJobList());
		Vector list = jobs.GetJobList();
		UIJobDisplayInfo first = find(list, a);
		assertNotNull(list.toString(), first);
		assertEquals("Pending", first.getState());
		// The list shows the service under its UI name, the service name prefixed with "UI ".
		assertEquals("UI " + TRANSCODE, first.getService());
		assertEquals("clip0", first.getJobName());

		// Cancels a and c and leaves b pending, so the three jobs can then be driven to different
		// states.
		Vector<String> cancel = new Vector<String>(Arrays.asList(a, c));
		assertEquals(Arrays.asList(), errors(jobs.CancelJob(cancel)));
		assertEquals("Cancelled", find(jobs.GetJobList(), a).getState());
		// A cancelled job can be requeued and goes back to Pending.
		assertTrue(jobs.requeueJob(a));
		assertEquals("Pending", find(jobs.GetJobList(), a).getState());
		// Requeue is refused for a job that is still pending, and the refusal is kept as the
		// bean's last status.
		assertFalse("a pending job is not requeued", jobs.requeueJob(b));
		assertTrue(jobs.GetLastStatus().IsError());

		assertFalse(jobs.setJobPriority(b, 80).IsError());
		assertEquals(80, find(jobs.GetJobList(), b).getPriority());

		// GetJobDetails fills three vectors and sets the found flag. The input vector holds the
		// job's own Quality value, Low, rather than the service default High.
		Vector result = new Vector(), in = new Vector(), out = new Vector();
		LTB found = new LTB(false);
		jobs.GetJobDetails(b, found, result, in, out);
		assertTrue(found.value);
		assertEquals("Quality", ((Params) in.get(0)).GetName());
		assertEquals("Low", ((Params) in.get(0)).GetValue());
		boolean pending = false;
		for (Object p : result)
			pending |= ((Params) p).GetName().equals("State") && ((Params) p).GetValue().equals("Pending");
		assertTrue(pending);

		// DeleteJobs takes a vector of job ID strings and answers with one status per action.
		assertEquals(Arrays.asList(), errors(jobs.DeleteJobs(new Vector<String>(Arrays.asList(b)))));
		assertNull(find(jobs.GetJobList(), b));

		// purge the cancelled jobs of the service, as the admin UI's purge dialog asks ("All" users)
		Vector statuses = jobs.PurgeJobs("All", "UI " + TRANSCODE, 8);
		assertEquals(Arrays.asList(), errors(statuses));
		list = jobs.GetJobList();
		assertNull(find(list, c));
		assertNotNull(find(list, a));
	}

	@Test(timeout = 60000)
	public void providerRegisterAndDelete() throws Exception {
		ServiceList services = bean(new ServiceList());
		assertFalse(services.InstallService(sdfFile(PTF, "1.0.0", param("Quality", "High", false)), dir.getPath()).IsError());

		ProviderList providers = bean(new ProviderList());
		// A second registration of the same provider name for the same service is refused, and the
		// refusal is kept as the last BIS status.
		assertTrue(providers.RegisterProvider("P1", PTF, "localhost", "PTF", "127.0.0.1"));
		assertFalse("registered twice", providers.RegisterProvider("P1", PTF, "localhost", "PTF", "127.0.0.1"));
		assertTrue(providers.GetLastBISStatus().IsError());
		ProviderInfo listed = null;
		for (ProviderInfo info : providers.GetProviderList())
			if (info.getProviderName().equals("P1"))
				listed = info;
		assertNotNull(listed);
		assertEquals("UI " + PTF, listed.getUIServiceName());
		assertEquals("Disconnected", listed.getConnectedString());
		Vector general = new Vector();
		providers.GetProviderDetails(PTF, "P1", general, new Vector());
		// The fifth entry of the general details holds the address passed as RegisterProvider's
		// last argument.
		assertEquals("127.0.0.1", ((Params) general.get(4)).GetValue());

		// Providers are named as "service|provider". Deleting P1 again afterwards yields exactly
		// one error status.
		assertEquals(Arrays.asList(), errors(providers.DeleteProviders("*", Arrays.asList(PTF + "|P1"))));
		// An empty list holds because no other test registers a provider.
		assertTrue(providers.GetProviderList().isEmpty());
		assertEquals(1, errors(providers.DeleteProviders("*", Arrays.asList(PTF + "|P1"))).size());
	}

	@Test(timeout = 60000)
	public void serviceUpgradeResolvesProfiles() throws Exception {
		String service = "com.dratetro.dms.upgradetest";
		ServiceList services = bean(new ServiceList());
		assertFalse(services.InstallService(sdfFile(service, "1.0.0", param("Quality", "High", false),
				param("Mode", "A", false)), dir.getPath()).IsError());
		// a profile holding an array parameter (Mode, three values)
		ParameterList params = new ParameterList();
		// The profile stores the array parameter Mode as three elements with the same name.
		params.addElement(param("Quality", "Low", false));
		for (String mode : new String[] { "A", "B", "C" })
			params.addElement(param("Mode", mode, false));
		Profile profile = new Profile();
		profile.setParameters(params);
		assertEquals(DMSResult.errNone, proxy.AddProfile(admin, service, "p1", profile));

		// A second 1.0.0 install is refused as a same-version service even though its parameter
		// set differs.
		BrokerInterfaceStatus same = services.InstallService(sdfFile(service, "1.0.0", param("Quality", "High", false)), dir.getPath());
		assertEquals(DMSResult.errSameVersionServiceExists.toString(), same.GetResult());

		// 1.1.0: Quality becomes required, Mode goes, Speed comes
		BrokerInterfaceStatus upgraded = services.InstallService(sdfFile(service, "1.1.0", param("Quality", "High", true),
				param("Speed", "Fast", false)), dir.getPath());
		assertFalse(upgraded.GetResult(), upgraded.IsError());
		assertSame(ServiceList.ServiceAction.UPGRADE, services.getServiceAction());
		// The UPGRADE action carries the ServiceInfo of the installed version, which the upgrade
		// utility then works from.
		ServiceInfo info = services.getServiceAction().getServiceInfo();
		assertEquals("1.1.0", info.getVersion());

		ServiceUpgradeUtil upgrade = ServiceUpgradeUtil.getInstance(admin, proxy, info);
		// p1 is the service's only profile, so one profile in total and one resolved.
		upgrade.resolveProfiles();
		assertEquals(1, upgrade.getTotalProfiles());
		assertEquals(1, upgrade.getTotalResolvedProfiles());

		Profile resolved = new Profile();
		assertEquals(DMSResult.errNone, proxy.GetProfile(admin, service, "p1", resolved));
		ParameterList now = resolved.getParameters();
		// Resolution removes every Mode value, keeps Quality at the profile's Low rather than the
		// new default High while marking it UPDATED, and adds Speed marked INSERTED.
		assertNull("all Mode values deleted", now.GetParameter("Mode"));
		assertEquals(IResolvedParameterResult.OutCome.UPDATED.ordinal(), now.GetParameter("Quality").getOutcome());
		assertEquals("Low", now.GetParameter("Quality").getValue());
		assertEquals(IResolvedParameterResult.OutCome.INSERTED.ordinal(), now.GetParameter("Speed").getOutcome());

		// the profiles editor marks the parameters the upgrade changed
		IResolvedParameterLookup lookup = ResolvedParameterLookupFactory.createResolvedParameterLookup(
				ResolvedParameterResultReaderFactory.createResolvedParameterResultReader(proxy, admin));
		// The lookup reads the stored resolution outcomes through the proxy. Speed at index "0"
		// was resolved; Priority was never part of the profile.
		assertTrue(lookup.profileHasResolvedParameters("p1"));
		assertTrue(lookup.profileParameterWasResolved("p1", "Speed", "0"));
		assertFalse(lookup.profileParameterWasResolved("p1", "Priority", "0"));

	}

	/** a login as the admin UI's login tab makes it, then the logout */
	private static DMSResult login(String user, String password) throws Exception {
		// Type 1 is the user login form. Disconnect runs whether or not Connect succeeded, and
		// Connect's result is what the caller checks.
		ConnectionInfo ci = new ConnectionInfo();
		ci.setType(1);
		ci.setUserName(user);
		ci.setPassword(new Password(password));
		ConnectionID id = new ConnectionID();
		DMSResult result = proxy.Connect(id, ci);
		proxy.Disconnect(id);
		return result;
	}

	@Test(timeout = 60000)
	public void userAddEditDelete() throws Exception {
		UserList users = bean(new UserList());
		HashMap<String, String> details = new HashMap<String, String>();
		for (Params p : users.GetUserDetails("Administrator"))
			details.put(p.GetName(), p.GetValue());
		// The built-in Administrator account reports "Yes" for its Administrator detail.
		assertEquals("Yes", details.get("Administrator"));

		UserInfo user = new UserInfo();
		user.setUserName("editor");
		user.setPassword(new Password("pw"));
		user.setRealName("Ed");
		assertFalse(users.AddUser(user).IsError());
		// Adding a user name that already exists gives an error status.
		assertTrue("added twice", users.AddUser(user).IsError());
		boolean listed = false;
		for (UserInfo u : users.GetUserList())
			listed |= u.getUserName().equals("editor");
		assertTrue(listed);

		user.setRealName("Edith");
		// SetUserDetails answers with a boolean, not a status. The user still holds the password
		// "pw" given at AddUser, which the logins below check.
		assertTrue(users.SetUserDetails(user));
		// the user logs in with the password given, not with another
		assertEquals(DMSResult.errNone, login("editor", "pw"));
		assertEquals(DMSResult.errBadUserOrPassword, login("editor", "wrong"));
		details.clear();
		for (Params p : users.GetUserDetails("editor"))
			details.put(p.GetName(), p.GetValue());
		assertEquals("Edith", details.get("Real Name"));
		assertEquals("No", details.get("Administrator"));

		assertFalse(users.DeleteUser("editor").IsError());
		// GetUserDetails returns null for a user that no longer exists.
		assertNull(users.GetUserDetails("editor"));
		UserInfo gone = new UserInfo();
		gone.setUserName("editor");
		// Editing a deleted user fails, and the reason is left as a non-empty last status string.
		assertFalse(users.SetUserDetails(gone));
		assertTrue(users.GetLastStatus().length() > 0);
		assertTrue("the administrator stays", users.DeleteUser("Administrator").IsError());
	}
}
