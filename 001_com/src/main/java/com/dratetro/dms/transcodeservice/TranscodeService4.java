/*
 * Starts transcode service 4. It sets up the workgroup process and configures a Provider with its
 * name, ini file, help topic, dongle key and a one-job limit. It then registers a factory for
 * config "transcode4" and starts the provider. Finally it builds an engine from that factory and
 * passes it the dongle key, config and workgroup name.
 */
package com.dratetro.dms.transcodeservice;

import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.providerlib.Provider;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

public class TranscodeService4
{

    public static void main(String[] args) throws Exception
    {
    	WorkgroupProcessSetup.getInstance();

    	String ciName ="Transcode Service 4", dongle = "com.dratetro.dms.dongle.Transcode", txCfg = "transcode4";
    	int maxJobs = 1;
    	String iniFileName = "DMSTranscode.ini";
    	String helpTopic= "IDH_Transcode";

    	Provider ciProvider = new Provider();
    	ciProvider.setAppName(ciName);
    	ciProvider.setServiceName("com.dratetro.dms.transcodeservice");
    	ciProvider.setMaxJobsSupported(maxJobs);
    	ciProvider.setIniFileName(iniFileName);
    	ciProvider.setDMSHelpTopic(helpTopic);
    	ciProvider.setAllowMultipleInstances(true);
    	ciProvider.setDongleCheck(true);
    	ciProvider.setDongleKey(dongle);
    	ciProvider.setUserVisibleAppName("Transcode");
    	IEngineFactory engineFactory =  new TranscodeEngineFactory(txCfg);
    	ciProvider.SetEngineFactory(engineFactory);
    	ciProvider.start();
    	// The cast holds because every CreateEngine branch assigns to a GenericTranscodeEngine.
    	GenericTranscodeEngine ci = (GenericTranscodeEngine) engineFactory.CreateEngine(ciProvider.GetLogger());
    	
    	ci.SetDongleKey(dongle);
    	// Sets the same config that CreateEngine already applied to the engine.
    	ci.SetTranscodeConfig(txCfg);
    	ci.setParam("WorkgroupName", ciProvider.getWorkgroupName());
    }
}
