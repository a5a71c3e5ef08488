/*
 * Starts the editor broker in this JVM, with user.home pointed at a directory whose settings file
 * names a loopback SMTP server and a daily purge shortly ahead. It shares one broker, one admin
 * connection and one provider connection across all tests as static state. Helpers submit, cancel
 * and complete jobs and poll with a deadline. The tests run in name order a to d: the daily purge
 * first, then the interval purge driven through the auto purge singleton at run time, then
 * notifications caught by a test mail server and a test FTP server. Each test that leaves a
 * pending job cancels it, so the next completion finds only its own request.
 */
package com.dratetro.dms.broker.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.dms.HeadlessBroker;
import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.broker.GlobalBroker;
import com.dratetro.dms.broker.autopurge.AutoPurgeConfig;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.utils.TestFtpServer;
import com.dratetro.utils.TestMailServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The editor broker program started in this process with a settings file of its own (SMTP server
 * on loopback, daily auto purge a minute or two ahead) on a HyperSQL server at a free loopback
 * port: auto purge at the start time and by job count, job notifications by mail and FTP.
 * The daily purge runs first (methods in name order), so it purges nothing of the later tests.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditorBrokerTest {

	/**
	 * The same name is used to register the service, to connect the provider and to submit every
	 * job.
	 */
	private static final String SERVICE = "com.dratetro.dms.transcodeservice";

	/**
	 * These fields are static because the broker is started once in startBroker and shared by
	 * every test method.
	 */
	private static HeadlessBroker database;
	private static File home;
	private static String oldHome;
	private static Broker broker;
	private static ConnectionID admin;
	/**
	 * The provider connection for the service, used by complete to take jobs and report results.
	 */
	private static ConnectionID provider;

	@BeforeClass
	public static void startBroker() throws Exception {
		// The database is started before the broker, which connects to it when it starts.
		database = HeadlessBroker.database();
		// The broker runs inside this JVM, so its web server settings are set here as system
		// properties; stop clears them again.
		System.setProperty("jetty.host", "127.0.0.1");
		System.setProperty("jetty.port", Integer.toString(HeadlessBroker.freePort()));

		// the settings file of the editor broker, as its Settings dialog writes it
		home = database.home("editorbroker");
		// Saved so it can be restored at shutdown, since every later test in this JVM would
		// otherwise see the redirected home.
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		Calendar purgeAt = Calendar.getInstance();
		// at least 40 s ahead, so the broker has started and scheduled the purge before it is due
		purgeAt.add(Calendar.MINUTE, purgeAt.get(Calendar.SECOND) < 20 ? 1 : 2);
		File dir = new File(home, "AvidEditorMediaServices");
		// The settings directory is created under the redirected home before the file is written
		// into it.
		dir.mkdirs();
		// Written in ISO-8859-1. The readable keys set up the following: the daily purge on for
		// cancelled, completed and error jobs, pending left blank, the interval purge blank, an
		// interval of 30 and a job count of 50.
		Files.write(new File(dir, "DMS Broker.ini").toPath(), ("@1%tDatabase_Computer_Name=localhost\n"
				+ "@2%tSMTP_Server=127.0.0.1\n@3%tFrom_Address=broker@example.com\n"
				+ "@4%tSMTP_Username_(Optional)=dms\n@5%aSMTP_Password_(Optional)=secret\n"
				+ "@12%oAuto_Purge_Enabled=TRUE\n@13%cPurge_Start_Time="
				+ new SimpleDateFormat("h:mm a", Locale.US).format(purgeAt.getTime()) + "\n"
				+ "@14%yPurge_PENDING_Jobs=\n@15%yPurge_CANCELLED_Jobs=TRUE\n@16%yPurge_COMPLETED_Jobs=TRUE\n"
				+ "@17%yPurge_ERROR_Jobs=TRUE\n@20%oInterval_Auto_Purge_Enabled=\n@18%tPurge_Interval_Time=30\n"
				+ "@19%tPurge_Job_Count=50\n").getBytes(StandardCharsets.ISO_8859_1));

		// main runs with no arguments; afterwards GlobalBroker returns the broker it created in
		// this JVM, which must be the editor broker type.
		EditorBrokerApplication.main(new String[0]);
		broker = GlobalBroker.getBroker();
		assertTrue(broker instanceof AvidEditorBroker);

		admin = HeadlessBroker.admin(broker, null);
		// Registers the service with a single string parameter, Quality, that has the default
		// High.
		assertEquals(DMSResult.errNone, broker.AddServiceFromXMLString(admin,
				HeadlessBroker.sdf(SERVICE, "1.0.0", new Parameter("Quality", "High", ParameterType.kString))));
		provider = new ConnectionID();
		ConnectionInfo pi = new ConnectionInfo();
		// The provider connection is given type 0 for the service, under the provider and
		// application name P1.
		pi.setType(0);
		pi.setService(SERVICE);
		pi.setProvider("P1");
		pi.setMachine("localhost");
		pi.setApplication("P1");
		assertEquals(DMSResult.errNone, broker.Connect(provider, pi));
	}

	@AfterClass
	public static void stop() throws Exception {
		// The auto purge singleton is told about the shutdown before the properties are restored.
		AutoPurgeConfig.getInstance().notifyShutdown();
		System.setProperty("user.home", oldHome);
		System.clearProperty("jetty.host");
		System.clearProperty("jetty.port");
		// database is null if startBroker failed before assigning it.
		if (database != null)
			database.stop();
	}

	/**
	 * Each job carries Quality Low. The broker fills the ID in the JobID passed to SubmitJob, and
	 * every job is submitted over the admin connection.
	 */
	private static JobID submit(NotifyInfo notify) {
		JobInfo info = new JobInfo();
		info.setName("job");
		info.setNotify(notify);
		JobParameterList params = new JobParameterList();
		params.addElement(new Parameter("Quality", "Low", ParameterType.kString));
		JobID id = new JobID();
		assertEquals(DMSResult.errNone, broker.SubmitJob(admin, SERVICE, info, params, id));
		return id;
	}

	private static JobID cancelled() {
		JobID id = submit(null);
		assertEquals(DMSResult.errNone, broker.CancelJob(admin, id));
		return id;
	}

	/** the provider takes the job and reports it done */
	private static void complete(JobID id) {
		Vector<JobID> requests = new Vector<JobID>();
		// The first listed request must be this job, which holds only while no other pending job
		// is queued for the service; tests a and b cancel their pending jobs to keep it so.
		assertEquals(DMSResult.errNone, broker.ListRequests(provider, requests));
		assertEquals(id.toString(), requests.firstElement().toString());
		// The job is accepted first, and results are then submitted for it; completing a job is
		// what triggers the notifications in tests c and d.
		assertEquals(DMSResult.errNone, broker.AcceptRequests(provider, id, new JobInfo(), new JobParameterList()));
		JobInfo update = new JobInfo();
		update.setID(id);
		assertEquals(DMSResult.errNone, broker.SubmitResults(provider, id, update, new JobParameterList(id)));
	}

	private static boolean exists(JobID id) {
		// Any result other than errNone, such as for a job that has been purged, counts as absent.
		return broker.GetJobInfo(admin, id, new JobInfo()).equals(DMSResult.errNone);
	}

	/**
	 * Polls every 100 ms and fails only after the deadline has passed. For example, 20000 ms
	 * allows about 200 polls, and the test's own timeout sets an outer limit.
	 */
	private static void waitFor(String what, long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/**
	 * Test c uses type 1 with a mail address and test d uses type 3 with an ftp URL; both notify
	 * on completion and on errors.
	 */
	private static NotifyInfo notify(int type, String address) {
		NotifyInfo notify = new NotifyInfo();
		notify.iType = type;
		notify.setEMail(address);
		notify.iOnCompletion = true;
		notify.iOnErrors = true;
		return notify;
	}

	@Test(timeout = 180000)
	public void a_dailyPurgeAtTheStartTimeOfTheSettingsKeepsPendingJobs() throws Exception {
		// This job stays pending because the settings leave pending jobs out of the purge.
		JobID pending = submit(null);
		JobID cancelled = cancelled();
		assertTrue(exists(cancelled));
		// The 170 s wait covers the 40 to 100 s delay until the purge time and fits inside the 180
		// s timeout.
		waitFor("the daily purge", 170000, () -> !exists(cancelled));
		assertTrue(exists(pending));
		// Cancelling the pending job keeps complete in later tests from finding it first.
		assertEquals(DMSResult.errNone, broker.CancelJob(admin, pending));
	}

	@Test(timeout = 30000)
	public void b_intervalPurgeWhenMoreJobsThanTheCount() throws Exception {
		// The singleton is shared with the running broker, so changes made here take effect
		// without a restart.
		AutoPurgeConfig config = AutoPurgeConfig.getInstance();
		JobID first = cancelled();
		JobID second = cancelled();
		int count = broker.CountJobs();
		// The job count is set to exactly the number of jobs stored now, so the interval purge
		// must not remove anything until one more job exists.
		config.setAutoPurgeIntervalProperties(true, 100, count);
		Thread.sleep(1000);
		assertTrue(exists(first) && exists(second));

		// more jobs than the count, but no job state chosen (@14-@17): nothing is purged
		config.setAutoPurgeProperties(false, config.getStartTime(), false, false, false, false);
		JobID pending = submit(null);
		Thread.sleep(1000);
		assertTrue(exists(first) && exists(second) && exists(pending));

		// Only the last three state flags are set, and the pending job is checked to survive, so
		// only the two cancelled jobs are expected to go.
		config.setAutoPurgeProperties(false, config.getStartTime(), false, true, true, true);
		waitFor("the interval purge", 10000, () -> !exists(first) && !exists(second));
		assertTrue(exists(pending));
		// Restoring the defaults and cancelling the pending job leave nothing behind for tests c
		// and d.
		config.setAutoPurgeIntervalProperties(false, config.getDefaultInterval(), config.getDefaultJobCount());
		assertEquals(DMSResult.errNone, broker.CancelJob(admin, pending));
	}

	@Test(timeout = 90000)
	public void c_completedJobIsMailedThroughTheSmtpServerOfTheSettings() throws Exception {
		// The mail and login lists are taken from the server before the job runs, and the
		// emptiness check reads the mail list under its own monitor.
		TestMailServer server = new TestMailServer();
		List<String> mails = server.mails;
		List<String> logins = server.logins;
		try {
			JobID id = submit(notify(1, "ops@example.com"));
			complete(id);
			waitFor("the mail", 20000, () -> { synchronized (mails) { return !mails.isEmpty(); } });
			String mail = mails.get(0);
			assertTrue(mail, mail.contains("To: ops@example.com"));
			assertTrue(mail, mail.contains("From: broker@example.com"));
			assertTrue(mail, mail.contains("Complete"));
			// The recorded login must end with the username and password from the settings file.
			assertTrue(logins.get(0), logins.get(0).endsWith(" dms secret"));
		} finally {
			// The server is closed in finally so it does not stay running into the next test.
			server.close();
		}
	}

	@Test(timeout = 60000)
	public void d_completedJobIsPutOnTheFtpAddressOfItsNotification() throws Exception {
		File root = Files.createTempDirectory("ftproot").toFile();
		// The notification URL points at /notes/, so that directory must exist under the server
		// root before the job completes.
		new File(root, "notes").mkdir();
		TestFtpServer server = new TestFtpServer(root, "dms", "pw");
		int port = server.port;
		try {
			JobID id = submit(notify(3, "ftp://dms:pw@127.0.0.1:" + port + "/notes/"));
			complete(id);
			// The file is named after the job ID with a .txt suffix.
			File file = new File(root, "notes/" + id + ".txt");
			waitFor("the FTP file", 20000, file::exists);
			// The file can exist before any text has been written to it, so the test waits again
			// for a nonzero length before reading it.
			waitFor("the FTP file's text", 20000, () -> file.length() > 0);
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("Complete"));
		} finally {
			// The FTP server is closed in finally so it does not stay running after the test.
			server.close();
		}
	}
}
