/*
 * Starts transcode service 1. It sets up the workgroup process and configures a Provider with its
 * name, ini file, help topic, dongle key and a one-job limit. It then registers a factory for
 * config "transcode1" and starts the provider. Finally it builds an engine from the same factory
 * and gives it the dongle key and workgroup name.
 */
package com.dratetro.dms.transcodeservice;

import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.providerlib.Provider;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

public class TranscodeService
{
    public static void main(String[] args) throws Exception
    {
        WorkgroupProcessSetup.getInstance();

    	String ciName ="Transcode Service", dongle = "com.dratetro.dms.dongle.Transcode", txCfg = "transcode1";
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
    	// The cast holds for every engine CreateEngine builds, because each branch assigns to a
    	// GenericTranscodeEngine.
    	GenericTranscodeEngine ci = (GenericTranscodeEngine) engineFactory.CreateEngine(ciProvider.GetLogger());

    	ci.SetDongleKey(dongle);
    	ci.setParam("WorkgroupName", ciProvider.getWorkgroupName());
    }
}
