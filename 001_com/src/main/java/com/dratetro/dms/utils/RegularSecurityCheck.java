/*
 * Checks a dongle through Security once at startup and again each hour on a daemon thread, and
 * ends the process when the checks fail. The static start builds a single instance. Its
 * constructor exits at once if Security is missing, not in an OK state or reports no valid broker;
 * otherwise it publishes Security's flags as system properties and then starts the thread. The
 * thread publishes the flags again after each good check and exits only after five failed checks
 * in a row.
 */
package com.dratetro.dms.utils;

import com.dratetro.gui.AvOptionPane;
import com.dratetro.security.Security;

import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class RegularSecurityCheck extends Thread {
	private JFrame			iFrame;
	private Security iSecurity;
	private String			iType;

	private static final int 	kSleepTime 			= 3600000;	// 1 hour
	private static final int 	kMaxInvalidBrokerCount 	= 5; 		// 5 hours before bad broker

	private int 		_invalidCount = 0;
	/**
	 * Set by start(JFrame), so repeat calls create no second checker.
	 */
	private static RegularSecurityCheck instance = null;

	/**
	 * This static overload is separate from Thread.start(); the no-argument start() in the
	 * constructor is the thread's own.
	 */
	public static void
	start( JFrame frame ) {
		if ( instance == null ) {
			instance = new RegularSecurityCheck( frame );
		}
	}

	private RegularSecurityCheck(
					 JFrame frame
					 ) {
		iSecurity = Security.getInstance( frame );

		if ( ( null == iSecurity ) || !iSecurity.IsStateOK() )
		{
			if ( frame != null )
			{
				frame.setVisible( false );
				frame.dispose();
			}
			System.exit( 0 );

		}
		else if ( !iSecurity.IsValidBroker() ) {
			if ( frame != null ) {
				AvOptionPane.showConfirmDialog(
										   frame,
										   "Could not find valid DMS Broker Dongle",
										   "Bad Dongle",
										   JOptionPane.YES_NO_OPTION,
										   JOptionPane.ERROR_MESSAGE
										   );
				frame.setVisible( false );
				frame.dispose();
			}
			System.exit( 0 );
		}
		else {
			setProviderDongleValues( frame );
		}

		// The frame is stored before start() so the new thread sees it, and setDaemon has to come
		// before start() because Thread rejects it afterwards.
		iFrame = frame;
		setDaemon( true );	// spawn a daemon task
		start();
	}

	public void
	run() {
		boolean keepGoing = true;
		while ( keepGoing ) {
			// An interrupt only ends the sleep early, and the check then runs at once.
			try {
				sleep( kSleepTime );
			} catch ( InterruptedException ie ) {
			}

			if ( !iSecurity.IsValidBroker() ) {
				_invalidCount++;
				System.out.println( "BAD DMS DONGLE Count" + _invalidCount );
				// The count reaches 5 only after five failed checks with no good check between
				// them, about five hours at one check per hour.
				if ( _invalidCount == kMaxInvalidBrokerCount ) {
					System.out.println( "BAD DMS DONGLE" );
					if ( iFrame != null ) {
						iFrame.setVisible( false );
						iFrame.dispose();
						AvOptionPane.showConfirmDialog(
												   iFrame,
												   "Could not find valid DMS Dongle",
												   "Bad Dongle",
												   JOptionPane.YES_NO_OPTION,
												   JOptionPane.ERROR_MESSAGE
												   );
					}
					System.runFinalization();
					System.exit( 0 );
				}
			}
			else {
				// A good check resets the run of failures.
				_invalidCount = 0;
				setProviderDongleValues( iFrame );
			}
		}
	}

	public void
	setProviderDongleValues( JFrame frame ){

		// Each Security flag is written as text from String.valueOf under its own
		// com.dratetro.dms.dongle key in the JVM-wide properties; if no properties come back, the
		// error is shown over the frame when there is one and the process exits.
		Properties prop = System.getProperties();
		if ( null != prop ) {
			prop.put( "com.dratetro.dms.dongle.STB", String.valueOf( Security._createProxyOK ) );
			prop.put( "com.dratetro.dms.dongle.STA", String.valueOf( Security._sendToArchiveOK ) );
			prop.put( "com.dratetro.dms.dongle.STP", String.valueOf( Security._sendToProtoolsOK ) );
			prop.put( "com.dratetro.dms.dongle.Proencode", String.valueOf( Security._proEncodeOK ) );
			prop.put( "com.dratetro.dms.dongle.DS", String.valueOf( Security._rp_DS ) );
			prop.put( "com.dratetro.dms.dongle.Transcode", String.valueOf( Security._transcodeOK ) );
			prop.put( "com.dratetro.dms.dongle.Transcode2", String.valueOf( Security._transcode2OK ) );
			prop.put( "com.dratetro.dms.dongle.Transcode3", String.valueOf( Security._transcode3OK ) );
			prop.put( "com.dratetro.dms.dongle.Transcode4", String.valueOf( Security._transcode4OK ) );
			prop.put( "com.dratetro.dms.dongle.Archive", String.valueOf( Security._archiveOK ) );
			prop.put( "com.dratetro.dms.dongle.CopyMedia", String.valueOf( Security._copyOK ) );
			prop.put( "com.dratetro.dms.dongle.MoveMedia", String.valueOf( Security._moveOK ) );
			prop.put( "com.dratetro.dms.dongle.IDS", String.valueOf( Security._idsOK ) );
			prop.put( "com.dratetro.dms.dongle.WPS", String.valueOf( Security._wpsOK ) );
			System.setProperties( prop );
		} else {
			System.out.println( "The System Properties could not set Provider dongle bits." );
			if ( frame != null ) {
				AvOptionPane.showConfirmDialog(
											   frame,
											   "System could not Read and Set Provider Bits",
											   "System Error",
											   JOptionPane.YES_NO_OPTION,
											   JOptionPane.ERROR_MESSAGE );
				frame.setVisible( false );
				frame.dispose();
			}
			System.exit( 0 );
		}
	}

	public void
	setProviderType( String type ) {
		iType = type;
	}
}
