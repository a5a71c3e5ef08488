/*
 * Command-line entry point that configures a provider library Provider for a transcode service,
 * installs a TranscodeEngineFactory, and starts the provider. It then creates one engine and
 * passes it the provider's workgroup name through setParam("WorkgroupName", ...). Reconnection is
 * controlled by a system property, and a shutdown hook kills the engine if one was created.
 * Start-up exceptions are logged, not rethrown.
 */
package com.dratetro.dms.transcodeservice;

import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.providerlib.Provider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MockTranscodeService extends TranscodeService {
	private static final Logger LOG = Logger.getLogger(MockTranscodeService.class.getPackage().getName());
	/**
	 * Static so the shutdown hook can reach it; it stays null, and the hook does nothing, until
	 * the engine is created below.
	 */
	private static IEngine engine = null;
	
	public static void main(String argv[])
	{
		try
		{
			String reconnectKey = "com.dratetro.dms.BgTranscodeService.Reconnect";
			String reconnectString = System.getProperty(reconnectKey);
			// Reconnect stays on unless the property is exactly "false"; the match is
			// case-sensitive, so "FALSE" keeps it on.
			boolean reconnectFlag = reconnectString == null || !reconnectString.equals("false");
			System.out.println("Starring MockTranscodeService  transcode, "+reconnectKey + "="+reconnectString+",reconnectFlag="+reconnectFlag);
			
			Runtime.getRuntime().addShutdownHook(new Thread() {
		         @Override
				public void run() {
		        	System.out.println("Shutdown hook ran and kill engine!");
		        	if( engine != null ) {
		        		try {
		        			engine.kill();
		        		}
		        		catch(Exception e) { }
		        	}
		         }
			});
			
			// Create a provider
			Provider p = new Provider();
			// Set up the service/program parameters
			p.setAppName("Avid Editor Transcode Mock");
			p.setServiceName("com.dratetro.dms.transcodeservice"); 
			p.setMaxJobsSupported(1);
			p.setIniFileName("DMSTranscode.ini");
			p.setDMSHelpTopic("IDH_Broker");
			p.setAllowMultipleInstances(true);
			p.setDongleCheck(false);
			p.setWindowService(true);
			p.setDefaultProviderName("Avid Editor Transcode");
			p.setReconnectAllowed(reconnectFlag);
			p.setSubmitResultInterval(1);
			
			// Create factory
			IEngineFactory transcodeFactory =
				new TranscodeEngineFactory("");
			
			// Set factory
			p.SetEngineFactory(transcodeFactory);
			
			// Finally start the provider app
			p.start();    
			
			// Without reconnect, exit if the broker connection was not made
			if (!reconnectFlag ) {
				// Waits a fixed five seconds, then exits with status 0 if the provider is still
				// not connected.
				try { Thread.sleep(5000); } catch(Exception ex) {}
				if ( ! p.isConnected() ) { 
					LOG.severe("Failed to connect to broker, exiting");
					System.exit(0);
				}
			}
			
			// The engine is created only after the provider has started, using the provider's
			// logger.
			IEngine ee = transcodeFactory.CreateEngine(p.GetLogger()); 

			//set the workgroup name parameter
			engine = ee; 
			try{
				ee.setParam("WorkgroupName", p.getWorkgroupName());
			}catch(Throwable t) {
				LOG.log(Level.SEVERE, "Caught Exception during set workgroupname", t);
			}
			
		}
		catch(Exception ex)
		{
			LOG.log(Level.SEVERE, "Caught Exception in BGTranscodeSerivce start up", ex);
		}
	}
		
}
