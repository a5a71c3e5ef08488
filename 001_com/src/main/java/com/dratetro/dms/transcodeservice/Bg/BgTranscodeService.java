/*
 * Entry point that starts the bg transcode service. It reads a reconnect switch from a system
 * property, registers a shutdown hook that kills the engine, and configures and starts a provider
 * with a bg engine factory. It then creates the engine and passes it the provider's workgroup
 * name. The static currentEngine is shared between main and the hook, so the hook does nothing
 * until the engine has been created. Any exception during start-up is logged, and main returns.
 */
package com.dratetro.dms.transcodeservice.Bg;

import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.providerlib.Provider;
import com.dratetro.dms.transcodeservice.TranscodeEngineFactory;
import com.dratetro.dms.transcodeservice.TranscodeService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BgTranscodeService extends TranscodeService {


	private final static Logger LOGGER = Logger.getLogger(BgTranscodeService.class.getPackage().getName());

	private static IEngine currentEngine = null;

	public static void main(String args[]) {

		try {

			String reconnectKey= "com.dratetro.dms.BgTranscodeService.Reconnect";
			String reconnectPar = System.getProperty(reconnectKey);
		
			boolean reconnectFlag = true;
			// Only the exact text false turns reconnect off; a missing property or any other
			// value, such as FALSE, keeps it on.
			if ( reconnectPar != null && reconnectPar.equals("false")) {
				reconnectFlag = false;
			}
			
			System.out.println("Starring bg transcode, " + reconnectKey + "=" + reconnectPar+",reconnectFlag=" + reconnectFlag);
			
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {

					System.out.println("Shutdown hook ran and kill engine!");
					if ( currentEngine != null) {
						try {
							currentEngine.kill();
						} catch (Exception e) {

						}
					}
				}

			});

			Provider p = new Provider();

			p.setAppName("Avid Editor Transcode");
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
			LOGGER.info("setSubmitResultInterval to 1");

			IEngineFactory ef = new TranscodeEngineFactory("bg");
			p.SetEngineFactory(ef);

			
			p.start();
			
			// With reconnect off, the provider gets five seconds to connect; if it is still not
			// connected, the process exits with status 0 before any engine is created.
			if ( !reconnectFlag ) {
				//allow connection time
				try {
				Thread.sleep( 5000);
				} catch (Exception ex) {
					
				}
				if ( !p.isConnected() ) {
					LOGGER.severe("Failed to connect to broker, exiting");
					System.exit(0);
				}
			}

			IEngine e = ef.CreateEngine(p.GetLogger());
			currentEngine = e; 
			
			try {
				e.setParam("WorkgroupName", p.getWorkgroupName() );
			} catch(Throwable t) {
				LOGGER.log(Level.SEVERE, "Caught Exception during set workgroupname", t);
			}

		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Caught Exception in BGTranscodeSerivce start up", ex);
		}


	}
	
}
