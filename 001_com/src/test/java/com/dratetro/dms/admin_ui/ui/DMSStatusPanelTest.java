package com.dratetro.dms.admin_ui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.dms.HeadlessBroker;
import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.pluginhelper.PluginHelper2;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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

	private static final String SERVICE = "com.dratetro.dms.transcodeservice";

	private static HeadlessBroker broker;
	private static String host;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new HeadlessBroker();
		host = broker.host();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		if (broker != null)
			broker.stop();
	}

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

	private static String waitForRow(JTable table, String jobId, String state) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		String row = row(table, jobId);
		while ((row == null || !row.contains(state)) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			row = row(table, jobId);
		}
		if (row == null || !row.contains(state))
			fail("job " + jobId + " " + state + " not in the table: " + dump(table));
		return row;
	}

	@Test(timeout = 120000)
	public void loginSeeSubmittedJobAndCancelIt() throws Exception {
		// another client installs the service and submits a job
		BrokerProxy client = broker.proxy();
		ConnectionID id = HeadlessBroker.admin(client, null);
		assertEquals(DMSResult.errNone, client.AddServiceFromXMLString(id,
				HeadlessBroker.sdf(SERVICE, "1.0.0", new Parameter("Quality", "High", ParameterType.kString))));
		PluginHelper2 dms = PluginHelper2.instance();
		dms.login("DMSStatusPanelTest", host, "Administrator", "", false);
		HashMap<String, String> mobs = new HashMap<String, String>();
		mobs.put("mob-clip1", "clip1");
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("Service", SERVICE);
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("asset_mobids", mobs);
		args.put("parms", parms);
		final String jobId = dms.submitBatch(args).get(1);
		dms.logout();

		final JFrame frame = onEdt(new Callable<JFrame>() {
			public JFrame call() throws Exception {
				JFrame f = new JFrame();
				f.getContentPane().add(new DMSStatusPanel(f, null, new HashMap()));
				f.pack();
				f.setVisible(true);
				return f;
			}
		});
		try {
			final JTable table = onEdt(new Callable<JTable>() {
				public JTable call() {
					((JComboBox) named(frame, "comboHostname")).setSelectedItem(host);
					((JTextField) named(frame, "txtUserName")).setText("Administrator");
					((JTextField) named(frame, "pwdPassword")).setText("");
					((AbstractButton) named(frame, "btnLogin")).doClick();
					return (JTable) named(frame, "tableJob");
				}
			});
			assertTrue("logout enabled after login", onEdt(new Callable<Boolean>() {
				public Boolean call() {
					return named(frame, "btnLogout").isEnabled();
				}
			}));
			waitForRow(table, jobId, "Pending");

			// Cancel on the selected row asks first; answer yes
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((AbstractButton) named(frame, "btnJobCancel")).doClick();
				}
			});
			JOptionPane confirm = null;
			long end = System.currentTimeMillis() + 10000;
			while (confirm == null && System.currentTimeMillis() < end) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w.isShowing() && w != frame && w instanceof Container) {
						Component pane = find((Container) w, JOptionPane.class);
						if (pane != null)
							confirm = (JOptionPane) pane;
					}
			}
			assertTrue("cancel asks for confirmation", confirm != null);
			final JOptionPane yes = confirm;
			onEdt(new Callable<Void>() {
				public Void call() {
					yes.setValue(JOptionPane.YES_OPTION);
					return null;
				}
			});
			waitForRow(table, jobId, "Cancelled");
			JobInfo info = new JobInfo();
			assertEquals(DMSResult.errNone, client.GetJobInfo(id, new JobID(jobId), info));
			assertEquals("Cancelled", JobInfo.kStateNames[info.getState()]);
		} finally {
			onEdt(new Callable<Void>() {
				public Void call() {
					((AbstractButton) named(frame, "btnLogout")).doClick();
					frame.dispose();
					return null;
				}
			});
			client.Disconnect(id);
		}
	}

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
}
