/*
 * Drives the admin status panel against one broker process shared by all tests of the class,
 * started before them and stopped after. Each test sets up what it needs through a separate admin
 * client, logs the panel in through its login tab, and acts on it the way a user would. Component
 * lookups and state checks run on the Swing event thread. Dialogs are found by polling the open
 * windows while the button that opened them runs later on that thread. Each result is then checked
 * again on the broker through the client's connection.
 */
package com.dratetro.dms.admin_ui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.dms.HeadlessBroker;
import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.application.BrokerWindow;
import com.dratetro.dms.pluginhelper.PluginHelper2;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Profile;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin panel logged in to the headless broker (its own program on loopback, HyperSQL at a
 * free port) through its login tab; a job submitted by another client shows in the job table and
 * the panel's Cancel reaches the broker and comes back as the job's new state. Needs a display
 * (Xvfb).
 */
public class DMSStatusPanelTest {

	/**
	 * Installed in the job test, where batch jobs are submitted for it.
	 */
	private static final String SERVICE = "com.dratetro.dms.transcodeservice";
	/**
	 * Installed in the profile test; the service's Quality input (default High) becomes a field of
	 * the profile editor.
	 */
	private static final String PTF = "com.dratetro.dms.PTFService";

	/**
	 * Shared by every test, so services installed by one test remain in the broker's database for
	 * the others.
	 */
	private static HeadlessBroker broker;
	private static String host;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new HeadlessBroker();
		host = broker.host();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		// Null when the constructor failed, for instance when the broker never opened its web
		// port.
		if (broker != null)
			broker.stop();
	}

	/**
	 * Runs the call with invokeAndWait and hands back its result; a checked or runtime exception
	 * from the call is rethrown on the test thread. Must not be called from the event thread
	 * itself, where invokeAndWait refuses to run.
	 */
	private static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/**
	 * Depth-first search by component name, returning the first match in child order or null; it
	 * starts from a frame and goes down through its root pane.
	 */
	private static Component named(Container in, String name) {
		for (Component c : in.getComponents()) {
			if (name.equals(c.getName()))
				return c;
			if (c instanceof Container) {
				Component found = named((Container) c, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** the job table's row holding the job, its cells joined, or null */
	private static String row(final JTable table, final String jobId) throws Exception {
		return onEdt(new Callable<String>() {
			public String call() {
				for (int r = 0; r < table.getRowCount(); r++) {
					StringBuilder cells = new StringBuilder();
					for (int c = 0; c < table.getColumnCount(); c++)
						cells.append(table.getValueAt(r, c)).append('|');
					if (cells.indexOf(jobId) >= 0) {
						// Selecting the row is a side effect the Cancel button relies on, since it
						// acts on the selected row.
						table.getSelectionModel().setSelectionInterval(r, r);
						return cells.toString();
					}
				}
				return null;
			}
		});
	}

	private static String dump(final JTable table) throws Exception {
		return onEdt(new Callable<String>() {
			public String call() {
				StringBuilder rows = new StringBuilder();
				for (int r = 0; r < table.getRowCount(); r++) {
					for (int c = 0; c < table.getColumnCount(); c++)
						rows.append(table.getValueAt(r, c)).append('|');
					rows.append('\n');
				}
				return rows.toString();
			}
		});
	}

	/** waits at most 30 s for the condition, checked every 200 ms */
	private static void waitUntil(Callable<Boolean> condition, Callable<String> failure) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// The condition is tried before the first sleep, so one that already holds returns at
		// once; the failure text is built only on timeout.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail(failure.call());
			Thread.sleep(200);
		}
	}

	private static void waitForRow(final JTable table, final String jobId, final String state) throws Exception {
		// String.valueOf turns a missing row (null) into "null", so the wait goes on instead of
		// failing with a NullPointerException.
		waitUntil(() -> String.valueOf(row(table, jobId)).contains(state),
				() -> "job " + jobId + " " + state + " not in the table: " + dump(table));
	}

	/** the administrator's connection of another client, which installs the service */
	private static ConnectionID install(BrokerProxy client, String service) throws Exception {
		// The connection stays open and is returned, so the test can query the broker with it and
		// must disconnect it.
		ConnectionID id = HeadlessBroker.admin(client, null);
		assertEquals(DMSResult.errNone, client.AddServiceFromXMLString(id,
				HeadlessBroker.sdf(service, "1.0.0", new Parameter("Quality", "High", ParameterType.kString))));
		return id;
	}

	@Test(timeout = 120000)
	public void loginSeeSubmittedJobAndCancelIt() throws Exception {
		// another client installs the service and submits a job
		BrokerProxy client = broker.proxy();
		ConnectionID id = install(client, SERVICE);
		PluginHelper2 dms = PluginHelper2.instance();
		// A plug-in session separate from both the client and the panel; it only submits the batch
		// and logs out before the panel logs in.
		dms.login("DMSStatusPanelTest", host, "Administrator", "", false);
		HashMap<String, String> mobs = new HashMap<String, String>();
		mobs.put("mob-clip1", "clip1");
		mobs.put("mob-clip2", "clip2");
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("Service", SERVICE);
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("asset_mobids", mobs);
		args.put("parms", parms);
		// Two media ids make a batch of two jobs; the test takes element 0 as the batch's id and
		// element 1 as the first job's id.
		final Vector<String> batch = dms.submitBatch(args);
		final String jobId = batch.get(1);
		dms.logout();

		final JFrame frame = login();
		try {
			final JTable table = (JTable) named(frame, "tableJob");
			// the login's refresh shows the batch's group row and, expanded, its 2 jobs, not the batch's own record
			waitForRow(table, batch.get(0), "Pending");
			// Every composite row is expanded so the job rows appear; the rows a group adds come
			// right after it and are not composite, so the growing count does no harm.
			onEdt(() -> {
				CollapsibleTableModelDecorator jobs = (CollapsibleTableModelDecorator) table.getModel();
				for (int r = 0; r < jobs.getRowCount(); r++)
					if (jobs.isCompositeRow(r))
						jobs.toggleExpanded(r);
				return null;
			});
			waitForRow(table, jobId, "Pending");
			String rows = dump(table);
			// job ids are the batch's number with the job's own after it
			assertEquals(rows, 3, rows.lines().filter(row -> row.contains(batch.get(0).substring(1))).count());

			// Cancel on the selected row asks first; answer yes
			click(frame, "btnJobCancel");
			// The confirmation is modal, so it is looked for among the open windows while the
			// click queued by click runs on the event thread.
			final JOptionPane yes = dialog(frame);
			onEdt(new Callable<Void>() {
				public Void call() {
					// Setting the option pane's value closes its dialog with that answer, as
					// pressing Yes would.
					yes.setValue(JOptionPane.YES_OPTION);
					return null;
				}
			});
			waitForRow(table, jobId, "Cancelled");
			JobInfo info = new JobInfo();
			// The new state is checked on the broker too, through the client's connection, not
			// just in the table.
			assertEquals(DMSResult.errNone, client.GetJobInfo(id, new JobID(jobId), info));
			assertEquals("Cancelled", JobInfo.kStateNames[info.getState()]);
		} finally {
			// Logout and dispose run even when an assertion fails, so the next test's frame logs
			// in cleanly.
			logout(frame);
			client.Disconnect(id);
		}
	}

	/** the admin panel in a window, logged in to the broker as the administrator through its login tab */
	private static JFrame login() throws Exception {
		final JFrame frame = onEdt(new Callable<JFrame>() {
			public JFrame call() throws Exception {
				JFrame f = new JFrame();
				// The panel is the frame's only content; pack and setVisible come before the login
				// fields are filled in.
				f.getContentPane().add(new DMSStatusPanel(f, null, new HashMap()));
				f.pack();
				f.setVisible(true);
				((JComboBox) named(f, "comboHostname")).setSelectedItem(host);
				((JTextField) named(f, "txtUserName")).setText("Administrator");
				((JTextField) named(f, "pwdPassword")).setText("");
				((AbstractButton) named(f, "btnLogin")).doClick();
				return f;
			}
		});
		// Logout being enabled is taken as the sign the login succeeded.
		assertTrue("logout enabled after login", onEdt(new Callable<Boolean>() {
			public Boolean call() {
				return named(frame, "btnLogout").isEnabled();
			}
		}));
		return frame;
	}

	private static void logout(final JFrame frame) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				((AbstractButton) named(frame, "btnLogout")).doClick();
				frame.dispose();
				return null;
			}
		});
	}

	/** the message or question the panel shows in a window of its own */
	private static JOptionPane dialog(JFrame frame) throws Exception {
		// Polls the open windows every 100 ms for up to 10 s, skipping the test's own frame.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != frame && w instanceof Container) {
					Component pane = find((Container) w, JOptionPane.class);
					if (pane != null)
						return (JOptionPane) pane;
				}
			Thread.sleep(100);
		}
		fail("no dialog shown");
		return null;
	}

	/** clicks the button later, as a user would, so the dialog it opens does not hold the test */
	private static void click(final JFrame frame, final String button) {
		// A direct doClick would block inside the modal dialog; invokeLater keeps the test thread
		// free to find and answer it.
		SwingUtilities.invokeLater(() -> ((AbstractButton) named(frame, button)).doClick());
	}

	/** the named component once shown */
	private static Component shown(final JFrame frame, final String name) throws Exception {
		// Polls on the event thread until the named component exists and is showing, then returns
		// it.
		waitUntil(() -> onEdt(() -> named(frame, name) != null && named(frame, name).isShowing()), () -> name + " not shown");
		return named(frame, name);
	}

	@Test(timeout = 120000)
	public void addProfileChangeAValueAndSave() throws Exception {
		BrokerProxy client = broker.proxy();
		ConnectionID id = install(client, PTF);
		final JFrame frame = login();
		try {
			// Profiles tab: the service chosen, Add profile answered with a name
			final JTabbedPane tabs = (JTabbedPane) named(frame, "tabpaneDMS");
			// The tab is picked by its title, not by its position.
			onEdt(() -> { tabs.setSelectedIndex(tabs.indexOfTab("Profiles")); return null; });
			final JComboBox services = (JComboBox) named(frame, "comboboxServices");
			// The combo lists services by UI name, which HeadlessBroker.service builds as "UI "
			// followed by the service name.
			waitUntil(() -> onEdt(() -> comboHas(services, "UI " + PTF)), () -> "service not offered");
			onEdt(() -> { services.setSelectedItem("UI " + PTF); return null; });
			click(frame, "btnProfileAdd");
			final JOptionPane name = dialog(frame);
			// The input value is the profile name typed in; OK then closes the dialog with it.
			onEdt(() -> { name.setInputValue("fast"); name.setValue(JOptionPane.OK_OPTION); return null; });

			// the new profile selected, its editor built with the service's parameter and the priority
			final JTextField quality = (JTextField) shown(frame, "Quality");
			assertEquals("High", onEdt(() -> quality.getText()));
			shown(frame, "Priority");
			onEdt(() -> { quality.setText("Low"); return null; });
			// Editing a value must enable Save before it is clicked.
			assertTrue(onEdt(() -> named(frame, "btnProfileSave").isEnabled()));
			click(frame, "btnProfileSave");
			final JOptionPane saved = dialog(frame);
			onEdt(() -> { saved.setValue(JOptionPane.OK_OPTION); return null; });

			Profile stored = new Profile();
			// Read back through the client: the edited Quality and the Priority of 50, which was
			// not touched in the editor.
			assertEquals(DMSResult.errNone, client.GetProfile(id, PTF, "fast", stored));
			assertEquals("Low", stored.getParameters().GetParameter("Quality").getValue());
			assertEquals("50", stored.getParameters().GetParameter("Priority").getValue());
		} finally {
			logout(frame);
			client.Disconnect(id);
		}
	}

	private static boolean comboHas(JComboBox combo, String item) {
		for (int i = 0; i < combo.getItemCount(); i++)
			if (item.equals(combo.getItemAt(i)))
				return true;
		return false;
	}

	/**
	 * Depth-first search for the first component of the given type, or null.
	 */
	private static Component find(Container in, Class<?> type) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c))
				return c;
			if (c instanceof Container) {
				Component found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test(timeout = 120000)
	public void engineHostInTheBrokerSettingsDisablesUserEditNotJobDetails() throws Exception {
		// The settings file lies in the broker program's own home folder, under a folder named
		// after the broker service.
		File ini = new File(new File(broker.home("broker"), BrokerWindow.kBrokerServiceName), "DMS Broker.ini");
		// ISO-8859-1 maps each byte to one char and back, so writing the saved text restores the
		// file byte for byte.
		String settings = new String(Files.readAllBytes(ini.toPath()), "ISO-8859-1");
		// Only an empty Interplay_Engine_Hostname entry is filled in; if the file holds no such
		// empty entry, the text stays as it is.
		Files.write(ini.toPath(), settings.replace("Interplay_Engine_Hostname=", "Interplay_Engine_Hostname=wgserver").getBytes("ISO-8859-1"));
		try {
			final JFrame frame = login();
			try {
				// With an engine host set, Job Details stays enabled while Edit is disabled.
				assertTrue(onEdt(() -> named(frame, "btnJobDetails").isEnabled()));
				assertFalse(onEdt(() -> named(frame, "btnEdit").isEnabled()));
			} finally {
				logout(frame);
			}
		} finally {
			// The original settings are written back even on failure, because later tests share
			// the same broker.
			Files.write(ini.toPath(), settings.getBytes("ISO-8859-1"));
		}
	}
}
