/*
 * Runs the AAF consolidate and transcode prep steps, either through native methods in this process
 * or by sending a command to a separate process over a socket, as WorkflowUtils.isOutOfProc()
 * decides on each call. Both public methods hold one static lock, so only one prep of either kind
 * runs at a time across all instances. Out-of-process calls serialize a request with JAXB, put the
 * command name in front, and deserialize the reply into the same two-element result/error array.
 * If the reply does not deserialize, the caller gets null instead of an array.
 */
package com.dratetro.dmfengine.natives;

import com.dratetro.dmfengine.natives.appdata.PrepConsolidateRequest;
import com.dratetro.dmfengine.natives.appdata.PrepConsolidateResponse;
import com.dratetro.dmfengine.natives.appdata.PrepTranscodeRequest;
import com.dratetro.dmfengine.natives.appdata.PrepTranscodeResponse;
import com.dratetro.dmfengine.natives.oop.SocketClient;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.util.logging.Logger;

public class AAFPrepImpl implements IAAFPrep
{
    // Force the native dll(s) to be loaded.
    private NativeDllLoader dllLoader_DO_NOT_DELETE_ME = new NativeDllLoader();

    /**
     * The logger.
     */
    protected static final Logger s_Logger = Logger.getLogger(AAFPrepImpl.class.getPackage().getName());

    private static native String[] nativePrepConsolidateAAF(String aafInputFile,
                                                String outputDirectory, String xmlOptions);

    private static native String[] nativePrepTranscodeAAF(String aafInputFile,
                                                String outputDirectory, String xmlOptions);


    /**
     * Builds a new instance on every call rather than sharing one; calls are still serialized
     * because the lock is static.
     */
    public static AAFPrepImpl getInstance()
    {
        return new AAFPrepImpl();
    }

    //--------Out Of Process IAAFPREP alternatives
    private static String NATIVE_COMMAND_PREP_CONSOLIDATE = "PREP_CONSOLIDATE";
    /**
     * The command name is joined directly to the serialized request XML, with no separator between
     * them.
     */
    private static String NATIVE_COMMAND_PREP_TRANSCODE = "PREP_TRANSCODE";

    private String[] nativeOOPPrepConsolidateAAF(String pathAMAContentFile, String outputFolder, String xmlOptions)
    {
        // A new client is created for each request, so nothing is shared between calls.
        SocketClient client = new SocketClient();
        PrepConsolidateRequest request = new PrepConsolidateRequest(pathAMAContentFile, outputFolder, xmlOptions);
        String result = client.sendCommand(NATIVE_COMMAND_PREP_CONSOLIDATE + request.JAXBSerialize());
        System.out.println("result from EXTRACT_AAF_FROM_FILE is " + result);
        // A null here makes the method return null, so callers must check for null before indexing
        // the array.
        PrepConsolidateResponse response = PrepConsolidateResponse.JAXBDeserialize(result);
        if (null != response)
        {
            String[] ret = new String[2];
            // Index 0 holds the result and index 1 the error, which is the layout the interface
            // documents.
            ret[0] = response.getResult();
            ret[1] = response.getError();
            return ret;
        }
        return null;
    }

    private String[] nativeOOPPrepTranscodeAAF(String pathAMAContentFile, String outputFolder, String xmlOptions)
    {
        SocketClient client = new SocketClient();
        PrepTranscodeRequest request = new PrepTranscodeRequest(pathAMAContentFile, outputFolder, xmlOptions);
        String result = client.sendCommand(NATIVE_COMMAND_PREP_TRANSCODE + request.JAXBSerialize());
        System.out.println("result from EXTRACT_AAF_FROM_FILE is " + result);
        // Same null rule as the consolidate path: if deserialization fails, the method returns
        // null, not an empty array.
        PrepTranscodeResponse response = PrepTranscodeResponse.JAXBDeserialize(result);
        if (null != response)
        {
            String[] ret = new String[2];
            ret[0] = response.getResult();
            ret[1] = response.getError();
            return ret;
        }
        return null;
    }
   
    /**
     * This can not be run simultaneously from multiple threads.
     */
    private static final Object AAFPrepLock = new Object();

    public String[] prepConsolidateAAF(String aafInputFile,
                                                String outputDirectory, String xmlOptions)
    {
        // The lock is held for the whole native or socket call, so a long consolidate also blocks
        // any transcode waiting on the same lock.
        synchronized(AAFPrepLock)
        {
            // The mode is read again on every call instead of being cached in the instance.
            if (WorkflowUtils.isOutOfProc())
                return nativeOOPPrepConsolidateAAF(aafInputFile, outputDirectory, xmlOptions);
            return nativePrepConsolidateAAF(aafInputFile, outputDirectory, xmlOptions);
        }
    }
    public String[] prepTranscodeAAF(String aafInputFile,
                                                String outputDirectory, String xmlOptions)
    {
        synchronized(AAFPrepLock)
        {
            if (WorkflowUtils.isOutOfProc())
                return nativeOOPPrepTranscodeAAF(aafInputFile, outputDirectory, xmlOptions);
            return nativePrepTranscodeAAF(aafInputFile, outputDirectory, xmlOptions);
        }
    }
}
