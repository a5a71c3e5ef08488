/*
 * Runs the mock transcode provider as a separate process against a headless broker. Setup adds the
 * service definition with Quality High, waits until the broker lists the provider as connected,
 * then logs in through the plug-in helper and adds a "low" profile that overrides Quality. The job
 * tests share that broker and helper: submit sends one clip under the profile and waitForState
 * polls its state. The window test and the logger test build their own objects and do not use the
 * broker.
 */
package com.dratetro.dms.providerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.HeadlessBroker;
import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.pluginhelper.PluginHelper2;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mock transcode provider (its own program, window-service mode) takes the jobs submitted to
 * the headless broker through its connection manager and runs them on its engine.
 */
public class ProviderTest {

	/**
	 * The service name is used for the definition, the provider listing, the profile and each
	 * job's "Service" parameter, so all four must stay equal.
	 */
	private static final String SERVICE = "com.dratetro.dms.transcodeservice";
	/**
	 * Set once in startBrokerAndProvider and shared by every test; stop releases it.
	 */
	private static HeadlessBroker broker;
	private static PluginHelper2 dms;

	@BeforeClass
	public static void startBrokerAndProvider() throws Exception {
		broker = new HeadlessBroker();
		BrokerProxy admin = broker.proxy();
		// This admin connection serves setup only and is disconnected once the provider is listed.
		ConnectionID id = HeadlessBroker.admin(admin, null);
		assertEquals(DMSResult.errNone, admin.AddServiceFromXMLString(id,
				HeadlessBroker.sdf(SERVICE, "1.0.0", new Parameter("Quality", "High", ParameterType.kString))));

		broker.start("provider", "com.dratetro.dms.transcodeservice.MockTranscodeService",
				"-Dcom.dratetro.dms.broker.port=" + broker.webPort());
		// Polls every 200 ms for up to 60 s. ListConnectedProviders fills the vector, so the loop
		// ends on the first non-empty answer or when the deadline passes.
		long end = System.currentTimeMillis() + 60000;
		Vector<String> connected = new Vector<String>();
		while (connected.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			admin.ListConnectedProviders(id, SERVICE, connected);
		}
		// The provider's log goes into the failure message, so a provider that never connects
		// shows its own output.
		assertTrue("provider connected: " + broker.log("provider"), !connected.isEmpty());
		admin.Disconnect(id);

		dms = PluginHelper2.instance();
		dms.login("ProviderTest", broker.host(), "Administrator", "", false);
		// The profile carries only the parameter it overrides; submit picks it by the name "low".
		Profile profile = new Profile();
		ParameterList params = new ParameterList();
		params.addElement(new Parameter("Quality", "Low", ParameterType.kString));
		profile.setParameters(params);
		assertEquals(DMSResult.errNone, dms.AddProfile(SERVICE, "low", profile));
	}

	@AfterClass
	public static void stop() throws Exception {
		// Both checks are needed because setup can fail before either field is set, and
		// @AfterClass still runs.
		if (dms != null)
			dms.logout();
		if (broker != null)
			broker.stop();
	}

	/**
	 * Maps "mob-<clip>" to the clip name under asset_mobids and names the service and profile in
	 * parms. Element 1 of the submitBatch result is used as the job ID, as TranscodeProviderTest
	 * also does.
	 */
	private static String submit(String clip) throws Exception {
		HashMap<String, String> mobs = new HashMap<String, String>();
		mobs.put("mob-" + clip, clip);
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("Service", SERVICE);
		parms.put("profile", "low");
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("asset_mobids", mobs);
		args.put("parms", parms);
		return dms.submitBatch(args).get(1);
	}

	/**
	 * Returns the last state seen, even on timeout, so the caller's assertEquals reports the real
	 * state rather than a null.
	 */
	private static String waitForState(String job, String state) throws Exception {
		Vector<String> ids = new Vector<String>();
		ids.add(job);
		long end = System.currentTimeMillis() + 60000;
		// The first read happens before any sleep, so a job already in the wanted state returns at
		// once.
		String now = dms.getJobStates(ids).get(job);
		while (!state.equals(now) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			now = dms.getJobStates(ids).get(job);
		}
		return now;
	}

	@Test(timeout = 120000)
	public void submittedJobIsProcessedToCompleted() throws Exception {
		String job = submit("clip1");
		assertEquals(broker.log("provider"), "Completed", waitForState(job, "Completed"));
		assertTrue("taken by the mock provider", dms.GetJobInfo(job).getProvider() != null);
	}

	@Test(timeout = 30000)
	public void connectClickLeavesTheWindowLiveWhileTheEngineIsNotReady() throws Exception {
		// user.home is pointed at a temporary folder while the window starts, and restored in the
		// finally block even if init throws, so later code sees the real home.
		String home = System.getProperty("user.home");
		File dir = Files.createTempDirectory("provider").toFile();
		new File(dir, "Slow Provider").mkdirs();
		// The settings file is placed in a folder named after the product and has automatic
		// connect switched off, so the only connect attempt is the button click.
		Files.write(new File(dir, "Slow Provider/DMSProvider.ini").toPath(), ("@1%tProvider_Name=slow\r\n"
				+ "@2%tMedia_Services_Engine_Hostname=localhost\r\n@3%yAutomatically_Connect=FALSE\r\n").getBytes());
		System.setProperty("user.home", dir.getPath());
		ProviderWindow window = new ProviderWindow();
		window.setProductName("Slow Provider");
		// The engine never reports ready, so a connect can never finish; this is the case the
		// click must not hang on.
		window.setEngineFactory(logger -> new GenericEngine(logger) {
			public boolean isReadyToConnect() {
				return false;
			}
		});
		try {
			window.init();
			window.start();
		} finally {
			System.setProperty("user.home", home);
		}
		JButton connect = null;
		// Takes the Connect button from the frame titled with the product name; if none matches,
		// button stays null and the click throws.
		for (Frame frame : Frame.getFrames())
			if ("Slow Provider".equals(frame.getTitle()))
				connect = find(frame, "Connect");
		final JButton button = connect;
		long start = System.currentTimeMillis();
		// invokeAndWait returns only after the click handler has run on the event thread, so a
		// result under 5 s shows the handler does not wait for the engine.
		SwingUtilities.invokeAndWait(() -> button.doClick());
		assertTrue(System.currentTimeMillis() - start < 5000);
		// This loop has no deadline of its own; the 30 s test timeout bounds it.
		while (!"Connecting".equals(button.getText()))
			Thread.sleep(50);
		SwingUtilities.getWindowAncestor(button).dispose();
	}

	/**
	 * Depth-first search that returns the first JButton with exactly this text, or null.
	 */
	private static JButton find(Component c, String text) {
		if (c instanceof JButton && text.equals(((JButton) c).getText()))
			return (JButton) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JButton found = find(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test(timeout = 120000)
	public void cancelledJobEndsCancelledAndTheProviderGoesOn() throws Exception {
		String cancelled = submit("clip2");
		Vector<String> ids = new Vector<String>();
		ids.add(cancelled);
		dms.cancelJobs(ids);
		assertEquals("Cancelled", waitForState(cancelled, "Cancelled"));
		// A second job submitted after the cancel must still complete, which shows the provider
		// keeps taking work; the cancelled job is then checked again to be still Cancelled.
		String next = submit("clip3");
		assertEquals(broker.log("provider"), "Completed", waitForState(next, "Completed"));
		assertEquals("Cancelled", dms.getJobStates(ids).get(cancelled));
	}

	@Test
	public void engineErrorsAreLabelledErrorInTheHistory() {
		// as the provider window sets up its logger over the history area
		JTextArea history = new JTextArea();
		// The logger writes into the history text area, so the text area's content is what the
		// assertion checks.
		LoggerInterface logger = new WG_Logger(null, history);
		logger.SetLogLevel(LoggerInterface.Log_Normal, LoggerInterface.Log_Normal);
		logger.SetAutoFormat(true, 13, 20, 10, 99, true);
		logger.Log("disk full", LoggerInterface.Type_Error, "Engine", "Run");
		// Everything up to the first newline is dropped and the entry is expected on the following
		// line. The pattern wants "@", a time made of digits and colons, then the type, source,
		// method and message separated by spaces.
		String line = history.getText().substring(history.getText().indexOf("\n") + 1);
		assertTrue(line, line.matches("@[0-9:]+ Error +Engine +Run +disk full\\s*"));
	}
}
