/*
 * Builds and shows the application's main window, which hosts one OuterForm and remembers its own
 * position and size between runs. Command-line flags choose which of the form's two tabs comes
 * first, and the full argument array is also passed on to OuterForm. Per-user preferences store
 * the window bounds: the constructor restores them after packing, and each close request writes
 * them back. main installs the look and feel before constructing the frame so that every component
 * is created under it.
 */
package com.dratetro.workgroup.tm_dms_adminui;

import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class AppFrame extends JFrame {
	/**
	 * Per-user preferences node chosen by this class's package; the save and load methods read and
	 * write the same four keys in it.
	 */
	private Preferences mPrefs;
	public AppFrame(String[] args) {
		super();
		mPrefs = java.util.prefs.Preferences.userNodeForPackage(getClass());
		boolean bDMSFirst = true;
		// Flags are matched ignoring case and the last one wins, so "-dmsfirst -tmfirst" leaves
		// bDMSFirst false; unrecognized arguments are skipped here.
		if( args.length > 0 ) {
			for( int i = 0; i < args.length; i++ ) {
				if( args[i].equalsIgnoreCase("-tmfirst") ) {
					bDMSFirst = false;
				} else if( args[i].equalsIgnoreCase("-dmsfirst")
					) {
					bDMSFirst = true;
				}
			}
		}
		ExceptionDialog exd = new ExceptionDialog(this);
		OuterForm outerForm = new OuterForm(this,exd,args,bDMSFirst);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				saveWindowState();
			}
		});

		Class c = getClass();
		Image windowIcon = Toolkit.getDefaultToolkit().getImage(c.getResource("images/MediaService_and_TransferStatus_128x128.png"));
		if( windowIcon != null ) {
			this.setIconImage(windowIcon);
		}
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(outerForm,BorderLayout.CENTER);
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.pack();
		// Runs after pack() so the stored or default bounds replace the packed size.
		loadAndSetWindowState();
		this.show();
	}
	private void saveWindowState() {
		Point pos = this.getLocation();
		Dimension size = this.getSize();
		mPrefs.putInt("mainwindow.x", pos.x);
		mPrefs.putInt("mainwindow.y", pos.y);
		mPrefs.putInt("mainwindow.width", size.width);
		mPrefs.putInt("mainwindow.height", size.height);
	}
	private void loadAndSetWindowState() {
		Dimension screenSize = this.getToolkit().getScreenSize();
		// The defaults centre the 800x600 default size: on a 1920x1080 screen x is 960-400=560 and
		// y is 540-300=240.
		int defaultx = screenSize.width / 2 - 400;
		int defaulty = screenSize.height / 2 - 300;
		this.setSize(mPrefs.getInt("mainwindow.width",800),mPrefs.getInt("mainwindow.height",600));
		this.setLocation(mPrefs.getInt("mainwindow.x", defaultx), mPrefs.getInt("mainwindow.y", defaulty)
		);
	}
	static public void main(String[] args) {
		try {
			// A failure here only prints a message, and construction continues with the default
			// look and feel.
			UIManager.setLookAndFeel("com.dratetro.plaf.AvidLookAndFeel");
		} catch(Exception e){ System.out.println("Could not set look and feel"); }
		try {
			new AppFrame(args);
		} catch(Exception e) { e.printStackTrace(); }
	}
}
