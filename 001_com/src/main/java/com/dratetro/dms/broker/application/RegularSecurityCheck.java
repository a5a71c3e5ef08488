/*
 * Checks the broker license dongle once at startup and then every kSleepTime on a daemon thread.
 * start creates the single instance. Its constructor exits the process if the security state is
 * bad or no valid broker dongle is found. Otherwise it publishes the dongle feature flags as
 * system properties and starts the thread. run counts consecutive failed checks, resets the count
 * and refreshes the flags on each good check, and shuts down once the count reaches
 * kMaxInvalidBrokerCount.
 */
package com.dratetro.dms.broker.application;

import com.dratetro.gui.AvOptionPane;
import com.dratetro.security.Security;

import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

class RegularSecurityCheck extends Thread
 {
	private BrokerWindow	iBrokerWindow;
	private Security        iSecurity;
	
	//8 hour sleep time
	private final static int kSleepTime           = 1000 * 60 * 60 * 8;
	/**
	 * With the eight-hour interval, five consecutive failures take at least 5 × 8 = 40 hours from
	 * startup before the process ends.
	 */
	private final static int kMaxInvalidBrokerCount = 5;
	/**
	 * Consecutive failure count, used only by the checker thread once it is running.
	 */
	private int 			_invalidCount = 0;
	private static RegularSecurityCheck instance = null;
	private static final Logger s_logger = Logger.getLogger(RegularSecurityCheck.class.getPackage().getName());

	/**
	 * Calls made after an instance exists do nothing, so the brokerWindow passed later is ignored.
	 */
	public static void start(BrokerWindow	brokerWindow)
	{
		if (instance==null)
			instance = new RegularSecurityCheck(brokerWindow);
	}
		
	private RegularSecurityCheck(BrokerWindow		brokerWindow)
	{
		iSecurity = Security.getInstance(brokerWindow.getFrame());
		
		// A null Security or a bad state exits with status 0 and no message. An invalid dongle
		// shows an error dialog first.
		if(iSecurity == null || iSecurity.IsStateOK() == false)
		{
			brokerWindow.getFrame().setVisible(false);
			brokerWindow.getFrame().dispose();
			System.exit(0);
		}
			
		else if (iSecurity.IsValidBroker() == false)	
		{
			AvOptionPane.showConfirmDialog(brokerWindow.getFrame(),"Could not find valid DMS Broker Dongle","Bad Dongle",JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);
			brokerWindow.getFrame().setVisible(false);
	        brokerWindow.getFrame().dispose();
			System.exit(0);		
		}
		else
		{
			setProviderDongleValues(brokerWindow);
		}
		
		iBrokerWindow = brokerWindow;
		// Daemon status lets the JVM exit without waiting for this sleeping thread.
		setDaemon(true);
		start();
	}
	
	@Override
	public void run()
 	{
 		boolean		keepGoing = true;
 			
 		while( keepGoing )		
 		{
 			// Each check comes after a sleep, so the first periodic check runs one full interval
 			// after startup. An interrupt only cuts that sleep short.
 			try							{sleep(kSleepTime);}
 			catch(InterruptedException	ie){}
 
 			if (iSecurity.IsValidBroker() == false)	
 			{
 				_invalidCount++;
 				s_logger.info("BROKER BAD DONGLE Count" + _invalidCount);

 				//five successive bad readings then end 
 				//of us
 				if(_invalidCount == kMaxInvalidBrokerCount)
 				{
 					s_logger.info("BROKER BAD DONGLE");
 					iBrokerWindow.getFrame().setVisible(false);
 					iBrokerWindow.getFrame().dispose();
 					
 					AvOptionPane.showConfirmDialog(iBrokerWindow.getFrame(),"Could not find valid DMS Broker Dongle","Bad Dongle",JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);
                    Runtime.getRuntime().runFinalization();
 					System.exit(0);

 				}
 			}
			else //reset count
			{
				// One good reading clears the streak, so only consecutive failures can end the
				// process. Refreshing the properties here keeps them in step with the current
				// Security flags.
				_invalidCount = 0;
				setProviderDongleValues(iBrokerWindow);
			}
 		}
 	}

 	/**
 	 * Copies five static Security flags into system properties as strings, so any code in the same
 	 * JVM can read them with System.getProperty.
 	 */
 	public void setProviderDongleValues(BrokerWindow	brokerWindow)	
 	{
 		// Get the system properties and make sure we got them
 		Properties prop = System.getProperties();
 		if (prop != null)
 		{
 			// Set the component properties on them
 			prop.put("com.dratetro.dms.dongle.STB",String.valueOf(Security._createProxyOK));
 			prop.put("com.dratetro.dms.dongle.STA",String.valueOf(Security._sendToArchiveOK));
 			prop.put("com.dratetro.dms.dongle.STP",String.valueOf(Security._sendToProtoolsOK));	
    		prop.put("com.dratetro.dms.dongle.Proencode",String.valueOf(Security._proEncodeOK));
    		prop.put("com.dratetro.dms.dongle.DS",String.valueOf(Security._rp_DS));
 			// Set the system properties
 			System.setProperties(prop);
 		}
 		else // Error
 		{
 			// If the properties cannot be read, the broker shows an error and exits with status 0.
 			s_logger.info("The System Properties could not set Provider dongle bits.");

 			//error
 			AvOptionPane.showConfirmDialog(brokerWindow.getFrame(),"System could not Read and Set Provider Bits","System Error",JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);
 			brokerWindow.getFrame().setVisible(false);
			brokerWindow.getFrame().dispose();
			System.exit(0);
 		}
 	}
}
