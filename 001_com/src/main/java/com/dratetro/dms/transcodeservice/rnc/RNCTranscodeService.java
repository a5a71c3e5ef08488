/*
 * Entry point that starts the sphere transcode service. It prints the start time and JVM
 * environment details and registers a shutdown hook that kills the current engine. It then
 * configures and starts a provider with a sphere engine factory, creates the engine, and sets its
 * workgroup name. The static currentEngine links main and the hook, which skips the kill while it
 * is still null. Any exception in start-up is printed to standard error and logged, and main
 * returns.
 */
package com.dratetro.dms.transcodeservice.rnc;

import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.providerlib.Provider;
import com.dratetro.dms.transcodeservice.TranscodeEngineFactory;
import com.dratetro.dms.transcodeservice.TranscodeService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RNCTranscodeService extends TranscodeService {

	private final static Logger LOGGER = Logger.getLogger(RNCTranscodeService.class.getPackage().getName());

	private static IEngine currentEngine = null;


	public static void main(String args[]) {

		try {
			
			//Can we get some more info about the environment this jvm is running
			DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date dt = new Date();
			String s = null;
			s = sdf.format(dt);
			System.out.println("RNCTranscodeSerivce starting at time=" + s);
			
			String key = "java.awt.headless";
			String value = System.getProperty(key);
			System.out.println(key + "=" + value);
			
			String home = System.getProperty("user.home");
		    // getCanonicalPath can throw IOException, which falls to the outer catch and stops
		    // start-up before the hook or provider are set up.
		    String current = new File( "." ).getCanonicalPath();
		    System.out.println("home=" + home+",current="+current);
		    
		    String version = System.getProperty("java.version");
		    String runtime = System.getProperty("java.runtime.version");
		    System.out.println("java version=" + version + ",runtime="+runtime);
		    
		    String dir = System.getProperty("java.dir");
		    System.out.println("java.dir="+dir);
		    
		    key = "com.dratetro.dms.RNCTranscodeSerivce.delayInit";
		    value = System.getProperty(key);
		    System.out.println(key + "=" + value);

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

			p.setAppName("InterplaySphereTranscode");
			p.setServiceName("com.dratetro.dms.transcodeservice");
			p.setMaxJobsSupported(1);
			p.setIniFileName("DMSTranscode.ini");
			p.setDMSHelpTopic("IDH_Broker");
			p.setAllowMultipleInstances(true);
			p.setDongleCheck(false);
			p.setWindowService(true);
			p.setDefaultProviderName("SphereTranscode");

			
			IEngineFactory ef = new TranscodeEngineFactory("sphere");
			p.SetEngineFactory(ef);
			p.start();


			
			// The engine is created right after the provider starts, with no wait or connection
			// check. A failure in setParam below is not caught on its own, so it reaches the outer
			// handler and skips the final log line.
			IEngine engine = ef.CreateEngine(p.GetLogger() );
			currentEngine = engine;
			
			engine.setParam("WorkgroupName", p.getWorkgroupName() );
			LOGGER.info("Finished setting WorkgroupName");

		} catch (Exception ex) {
			System.err.println("Caught Exception: " + ex.getMessage());
			LOGGER.log(Level.SEVERE, "Caught Exception in  SphereTranscodeSerivce start up", ex);
		}


	}

}
