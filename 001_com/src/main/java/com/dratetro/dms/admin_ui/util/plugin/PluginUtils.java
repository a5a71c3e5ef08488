/*
 * Static helpers that build the DMS status panel, either for embedding in a caller's frame or in a
 * window of its own. dmsStatusPopup keeps at most one window per hostname and username pair in the
 * shared openFrames map. A second request for the same pair reuses the open window instead of
 * creating another, and each window's close listener removes its entry. getStackTraceString turns
 * a Throwable into text for error messages.
 */
package com.dratetro.dms.admin_ui.util.plugin;

import com.dratetro.dms.admin_ui.ui.DMSStatusPanel;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class PluginUtils
{
	/**
	 * Maps "hostname_user" keys to their open status windows; dmsStatusPopup reads and writes it
	 * while holding its lock.
	 */
	private static HashMap<String, JFrame> openFrames = new HashMap<String, JFrame>();

	/**
	 * Catches anything the panel constructor throws and shows it with its stack trace, then
	 * returns null, so callers must handle a null component.
	 */
	public static Component dmsAdminPane(JFrame mainframe, HashMap hmPreferences) throws Exception
	{
		DMSStatusPanel p = null;
		try
		{
			p = new DMSStatusPanel(mainframe, null, hmPreferences);
		}
		catch (Throwable t)
		{
			JOptionPane.showMessageDialog(null, LocalizationHelper.formatMessage("com.dratetro.dms.admin_ui.util.plugin.PluginUtils.PluginWindowCreateError", getStackTraceString(t)), LocalizationHelper.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
		}

		return p;
	}

	public static void dmsStatusPopup(Frame mainframe, HashMap hmPreferences) throws Exception
	{
		// For example, "db1" and "admin" give the key "db1_admin"; a missing preference appears as
		// "null" in the key.
		String hostname = (String) hmPreferences.get("Hostname"), 
			user = (String) hmPreferences.get("Username"), 
			key = hostname + "_" + user;

		synchronized (openFrames){
			JFrame openFrame = openFrames.get(key);
			// An existing window is shown again and restored from a minimized state, and no second
			// panel is built.
			if (openFrame != null){
				openFrame.setVisible(true);
				openFrame.setExtendedState(Frame.NORMAL);
				return;
			}
			JFrame pluginFrame = new JFrame(LocalizationHelper.formatMessage("com.dratetro.dms.admin_ui.util.plugin.PluginUtils.PluginWindowTitle", hostname, user));
			ExceptionDialog exceptionDlg = new ExceptionDialog(pluginFrame);
			DMSStatusPanel p = new DMSStatusPanel(pluginFrame, exceptionDlg, hmPreferences);
			// Registered inside the lock, so two calls for the same key cannot both create a
			// window.
			openFrames.put(key, pluginFrame);

			// windowClosed fires after disposal, which DISPOSE_ON_CLOSE causes. Dropping the entry
			// there lets the next call for this key build a fresh window.
			pluginFrame.addWindowListener(new OpenFrameListener(key){
				@Override
				public void windowClosed(WindowEvent e)
				{
					openFrames.remove(getKey());
				}
			});
			pluginFrame.getContentPane().setLayout(new BorderLayout());
			pluginFrame.getContentPane().add(p, BorderLayout.CENTER);
			pluginFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			pluginFrame.pack();
			// The fixed 1024 by 600 size replaces the size that pack computed.
			pluginFrame.setSize(1024, 600);
			pluginFrame.setLocationRelativeTo(mainframe);
			pluginFrame.setVisible(true);
		}
	}

	public static String getStackTraceString(Throwable t)
	{
		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		// Prints the trace into an in-memory buffer, which toString converts with the platform's
		// default charset.
		t.printStackTrace(new PrintStream(byteOS));

		return byteOS.toString();
	}
	
	/**
	 * Carries the map key into the anonymous listener subclass, which reads it back through getKey
	 * when its window closes.
	 */
	private static class OpenFrameListener extends WindowAdapter
	{
		private String key = "";

		public OpenFrameListener(String key)
		{
			this.key = key;
		}

		public String getKey()
		{
			return key;
		}
	}
}
