package com.dratetro.dms.transcodeservice;

import java.util.logging.Logger;

/**
 * Default implementation calling native TranscodeEngine API with no exception handling.
 * 
 */
public class DefaultTranscodeEngineWorkerNativeImpl implements TranscodeEngineWorkerInterface {

    private static final Logger LOGGER = Logger.getLogger(DefaultTranscodeEngineWorkerNativeImpl.class.getPackage().getName());

    protected TranscodeEngine te = null;
    private static boolean loaded = false;

    /**
     * Every call blocks the calling thread for at least ten seconds beyond the native init.
     */
    public void InitAPI2(String pConfigPath,
            String pAllocatorConfig) {
        // Without the library there is nothing to initialise; GetState then reports the failure.
        if (loaded)
            te.InitAPI2(pConfigPath, pAllocatorConfig);

        // pause for ten seconds after initialising the native engine
        try
        {
            Thread.sleep(10000);
        }
        catch (Exception ex)
        {
        }
    }

    public int Start() {
        return te.Start();
    }

    public int Delete() {
        return te.Delete();
    }

    public int Stop() {
        return te.Stop();
    }

    /**
     * Leaves the native engine untouched; te is not released here.
     */
    public void Destroy() {
        // do nothing
    }

    public int GetState() {
        // 103: initialisation failed (the library could not be loaded).
        return loaded ? te.GetState() : 103;
    }

    public int GetPercentCompleted() {
        return te.GetPercentCompleted();
    }

    public int SetParam(String keyName,
            String keyValue) {
        return te.SetParam(keyName, keyValue);
    }

    public String GetParam(String keyName) {
        return te.GetParam(keyName);
    }

    public int GetLastError() {
        return te.GetLastError();
    }

    public String GetErrorString(int errorCode) {
        return te.GetErrorString(errorCode);
    }

    public static DefaultTranscodeEngineWorkerNativeImpl getInstance() {
        return new DefaultTranscodeEngineWorkerNativeImpl();
    }

    private DefaultTranscodeEngineWorkerNativeImpl() {
        te = TranscodeEngine.getInstance();
    }

    public void loadDLL() {
        // The static flag makes the load happen once per JVM across all instances. It is set only
        // after loadLibrary returns, so a load that throws is attempted again on the next call.
        if (!loaded) {
            // load the dll now
            try {
                LOGGER.info("Loading TranscodeAPI");
                System.loadLibrary("TranscodeAPI");
                LOGGER.info("Loading TranscodeAPI - done");

                loaded = true;
            } catch (Exception | UnsatisfiedLinkError ex) {
                LOGGER.severe("loadDLL failed" + ex.toString());
                ex.printStackTrace();
            }

            // pause for ten seconds after loading the native library
            try {
                Thread.sleep(10000);
            } catch (Exception ex) {
            }
        }
    }
}
