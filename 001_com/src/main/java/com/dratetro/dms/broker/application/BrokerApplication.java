/*
 * Starts the broker application: main uses the no-argument constructor, which runs init with
 * windowService false. init flags the JVM as running under the Web GUI through a system property
 * and sets the look and feel only outside Windows-service mode. It then builds the broker window
 * and wires auto-purge. Subclasses override InitializeBrokerWindow to supply their own window.
 * They still call initializeAutoPurge afterwards, because it reads that window's auto-purge
 * configuration.
 */
package com.dratetro.dms.broker.application;

import com.dratetro.dms.broker.autopurge.AutoPurgeConfigListener;
import com.dratetro.dms.broker.autopurge.AutoPurgeIntervalScheduler;
import com.dratetro.dms.broker.autopurge.AutoPurgeScheduler;

import java.util.Properties;

import javax.swing.UIManager;

public class BrokerApplication
 {
	private AutoPurgeConfigListener autoPurgeListener;

 	public BrokerApplication()
 	{
 		this(false);
 	}
 	
 	public BrokerApplication(boolean windowService)
 	{
 		init(windowService);
	}

 	private void init(boolean windowService)
  	{
		// Mark that we are running within the Web GUI
		Properties prop = System.getProperties();
		prop.put("com.dratetro.dms.webgui","TRUE");
		System.setProperties(prop);
		
  		 try
 		 {
			try {
				// A failed look-and-feel change is swallowed, so the window is still built with
				// the default look.
				if (windowService == false) //do not set for windows service!
					UIManager.setLookAndFeel("com.dratetro.plaf.AvidLookAndFeel");
			} catch (Exception ex) {
			   }
			InitializeBrokerWindow();
 		 }
 		 catch (Exception e)
 		 {
 			e.printStackTrace(); 
 		 }
  	}
 	
 	protected void InitializeBrokerWindow()
 	{
 		 BrokerWindow window = new BrokerWindow();
 		 initializeAutoPurge(window);
 	}

	public static void main(String[] args)
 	{
 		new BrokerApplication();
 	}
	
	protected void initializeAutoPurge(BrokerWindow window) {
		// Both schedulers are registered with the listener before notifyReady is called, so any
		// notification that call triggers reaches them.
		autoPurgeListener = AutoPurgeConfigListener.getInstance();
		autoPurgeListener.registerHandler(AutoPurgeScheduler.getInstance());
		autoPurgeListener.registerHandler(AutoPurgeIntervalScheduler.getInstance());
		window.getAutoPurgeConfiguration().addObserver(autoPurgeListener);
		window.getAutoPurgeConfiguration().notifyReady();
	}

 }
