package com.dratetro.dmfengine.natives;

import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.natives.appdata.ExtractAAFFromFileRequest;
import com.dratetro.dmfengine.natives.appdata.ExtractAAFFromFileResponse;
import com.dratetro.dmfengine.natives.appdata.ExtractAAFFromVolumeRequest;
import com.dratetro.dmfengine.natives.appdata.ExtractAAFFromVolumeResponse;
import com.dratetro.dmfengine.natives.appdata.IsHostRunningResponse;
import com.dratetro.dmfengine.natives.appdata.IsVolumeSupportedRequest;
import com.dratetro.dmfengine.natives.appdata.IsVolumeSupportedResponse;
import com.dratetro.dmfengine.natives.oop.SocketClient;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.nxn.platform.PlatformManager;

/**
 * Provides the native methods for starting/stopping the AMA host,
 * checking if it is running, extracting an AAF from an AMA source,
 * and getting the AAF info from an AMA source.
 * 
 */
public class AMAHostImpl implements IAMAHost
{
	// Force the native dll(s) to be loaded.
	private NativeDllLoader dllLoader_DO_NOT_DELETE_ME = new NativeDllLoader();
		
	
    /**
     * The logger.
     */
    protected static final Logger s_Logger = Logger.getLogger(
        AMAHostImpl.class.getPackage().getName());
    
    /**
     * This can not be run simultaneously from multiple threads.
     */
    private static final Object hostLock = new Object();

    private static native void NativeInitLogger(Logger logger, Class imeRef);
    private static native boolean NativeStartHost();
    private static native void NativeStopHost();
    private static native boolean NativeIsHostRunning();
    private static native String[] NativeExtractAAFFromFile(
        String amaInputFile, String outputDirectory, String xmlOptions);

    private static native String[] NativeExtractAAFFromVolume(
            String amaInputVolume, String outputDirectory, String xmlOptions);
    
    /**
     * Returns true once the host has been started, else returns false.
     * 
     */
    public static boolean isAMAHostStarted()
    {
    	// Only startHost sets this, once the host reports running; nothing in this class sets it
    	// back to false.
    	return AMAHostStarted;
    }
    
    private static boolean hasCallInitIMEHostLogging = false;
    
    /**
     * Hands the logger to the native side at most once per JVM, and only on Windows; elsewhere it
     * does nothing. It is called before each extract and volume query, so logging is set up before
     * any native work starts.
     */
    private static void InitIMEHostLogging() 
    {
    	if (PlatformManager.isWindows())
    	{
    		if(false == hasCallInitIMEHostLogging) 
    		{
    			NativeInitLogger(s_Logger, AMAHostImpl.class);
    			hasCallInitIMEHostLogging = true;
    		}
    	}
    };

    public static AMAHostImpl getInstance()
    {
		return new AMAHostImpl();
    }
   //--------Out Of Process IAMAHost alternatives
  	private static String NATIVE_COMMAND_START_HOST = "START_HOST";
  	private static String NATIVE_COMMAND_STOP_HOST = "STOP_HOST";
  	private static String NATIVE_COMMAND_IS_HOST_RUNNING = "IS_HOST_RUNNING";
  	private static String NATIVE_COMMAND_EXTRACT_AAF_FROM_FILE = "EXTRACT_AAF_FROM_FILE";
  	private static String NATIVE_COMMAND_EXTRACT_AAF_FROM_VOLUME = "EXTRACT_AAF_FROM_VOLUME";
  	private static String NATIVE_COMMAND_IS_VOLUME_SUPPORTED = "IS_VOLUME_SUPPORTED";
  	/**
  	 * Sent as the whole payload for commands that carry no arguments, so the receiver still gets a
  	 * well-formed XML document.
  	 */
  	private static String XML_BASE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
  	
  	/**
  	 * Does not wait for a reply, and failures are only logged, so the host thread ends without
  	 * throwing. startHost learns the outcome by polling isHostRunning.
  	 */
  	private void nativeOOPStartHost()
  	{
  		 try
  		 {
  			SocketClient client = new SocketClient();
  			client.sendCommandNoResponse(NATIVE_COMMAND_START_HOST + XML_BASE);
  		 }
  		 catch (Exception e)
  		 {
  			 Logger.getLogger(AMAHostImpl.class.getName()).log(Level.WARNING, "error in OOP StartHost: {0}", new Object[]{e.getMessage()});
  		 }
  	}
  	
  	/**
  	 * A reply that cannot be deserialized counts as not running.
  	 */
  	private boolean nativeOOPIsHostRunning()
  	{
  		
  		SocketClient client = new SocketClient();
  		String result = client.sendCommand(NATIVE_COMMAND_IS_HOST_RUNNING + XML_BASE);
  		Logger.getLogger(AMAHostImpl.class.getName()).log(Level.INFO, "result from EXTRACT_AAF_FROM_FILE is {0}", result);
  		IsHostRunningResponse response = IsHostRunningResponse.JAXBDeserialize(result);
  		if (null != response)
  			return response.isResult();
  		return false;
  	}
  	
  	private void nativeOOPStopHost()
  	{
  		SocketClient client = new SocketClient();
		client.sendCommandNoResponse(NATIVE_COMMAND_STOP_HOST + XML_BASE);
  	}
  	
  	private String[] nativeOOPExtractAAFFromFile(
  	        String pathAMAContentFile, String outputFolder, String xmlOptions)
  	{
  		SocketClient client = new SocketClient();
  		ExtractAAFFromFileRequest request = new ExtractAAFFromFileRequest(pathAMAContentFile, outputFolder, xmlOptions);
  		String result = client.sendCommand(NATIVE_COMMAND_EXTRACT_AAF_FROM_FILE + request.JAXBSerialize());
  		Logger.getLogger(AMAHostImpl.class.getName()).log(Level.INFO, "result from EXTRACT_AAF_FROM_FILE is {0}", result);
  		ExtractAAFFromFileResponse response = ExtractAAFFromFileResponse.JAXBDeserialize(result);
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
  	 * Returns the response's results with the error string appended as the last element, so n
  	 * results come back as n+1 items. Returns null when the reply cannot be deserialized.
  	 */
  	private List<String> nativeOOPExtractAAFFromVolume(
  			String pathAMAContentVolume, String outputFolder, String xmlOptions)
  	{
  		SocketClient client = new SocketClient();
      	ExtractAAFFromVolumeRequest request = new ExtractAAFFromVolumeRequest(pathAMAContentVolume, outputFolder, xmlOptions);
      	String result = client.sendCommand(NATIVE_COMMAND_EXTRACT_AAF_FROM_VOLUME + request.JAXBSerialize());
      	Logger.getLogger(AMAHostImpl.class.getName()).log(Level.WARNING, "result from EXTRACT_AAF_FROM_VOLUME is {0}", result);
      	ExtractAAFFromVolumeResponse response = ExtractAAFFromVolumeResponse.JAXBDeserialize(result);
      	if (null != response)
      	{
      		List<String> retList = response.getResults();
      		// The error is appended as the last item in the list.
      		retList.add(response.getError());
      		return retList;
      	}
      	return null;
  	}
  	
  	/**
  	 * Returns the volume name on success; every other outcome starts with "__ERROR: ", which
  	 * validateAMAVolumePath tests for. An unreadable reply gives "__ERROR: null response", and a
  	 * true result with no name gives "__ERROR: null volumename". A false result with error "E"
  	 * gives "__ERROR: E", and with no error text it gives just "__ERROR: ".
  	 */
  	private String nativeOOPIsVolumeSupported(
  			String pathAMAContentVolume, String xmlOptions)
  	{
  	    String volumeName = "__ERROR: ";
  		SocketClient client = new SocketClient();
      	IsVolumeSupportedRequest request = new IsVolumeSupportedRequest(pathAMAContentVolume, xmlOptions);
      	String result = client.sendCommand(NATIVE_COMMAND_IS_VOLUME_SUPPORTED + request.JAXBSerialize());
      	Logger.getLogger(AMAHostImpl.class.getName()).log(Level.WARNING, "result from IS_VOLUME_SUPPORTED is " + result);
      	IsVolumeSupportedResponse response = IsVolumeSupportedResponse.JAXBDeserialize(result);
      	if (null == response)
        {
      	    Logger.getLogger(AMAHostImpl.class.getName()).log(Level.WARNING, "null response to IS_VOLUME_SUPPORTED");
            volumeName += "null response";
        }
      	else if(response.isResult())
      	{
      	    Logger.getLogger(AMAHostImpl.class.getName()).log(Level.INFO, "IS_VOLUME_SUPPORTED is true");
              String responseVolumename = response.getVolumeName();
              if(null != responseVolumename && !responseVolumename.isEmpty())
              {
                  volumeName = responseVolumename;
                  Logger.getLogger(AMAHostImpl.class.getName()).log(Level.INFO, "IS_VOLUME_SUPPORTED returned true, volumeName is {0}", volumeName);
              }
              else
              {
                  volumeName += "null volumename";
                  Logger.getLogger(AMAHostImpl.class.getName()).log(Level.WARNING, "IS_VOLUME_SUPPORTED returned false, No volumeName");
              }
              
      	}
      	else if(null != response.getError() && !response.getError().isEmpty())
      	{
      	    volumeName += response.getError();
            Logger.getLogger(AMAHostImpl.class.getName()).log(Level.WARNING, "IS_VOLUME_SUPPORTED returned false, volumeName is {0}", volumeName);
      	}
      	
  		return volumeName;
  	}
  	
    /**
     * Held for the whole of startHost, including its sleeps; startHost calls notifyAll on it once
     * the host reports running.
     */
    public final static Object hostThreadLock = new Object();
    private static Thread hostThread = null;
    
    private static boolean AMAHostStarted =false;
    
    private static final int HOST_THREAD_WAIT_MS = 5 * 1000;
    /**
     * Polls before startHost gives up on a host that does not answer (about a minute).
     */
    private static final int HOST_START_ATTEMPTS = 12;
    
    /**
     * Blocks until the host reports running, then returns true; false when it does not answer
     * within HOST_START_ATTEMPTS polls. Concurrent callers queue on hostThreadLock for the full
     * wait.
     */
    public boolean startHost()
    {
        boolean result = false;
        
        synchronized(hostThreadLock)
        {
            
            // A new host thread is started only when none has been created yet or the host is not
            // responding; otherwise polling starts at once.
            if (null == hostThread || !isHostRunning())
            {
                // The host is not running.  Start a new thread that
                // hosts it.
            	Logger.getLogger(AMAHostImpl.class.getName()).log(Level.INFO, "starting IME AMA host thread");
                // The start call runs on its own thread so that this thread can go on polling
                // isHostRunning.
                hostThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                    	if (WorkflowUtils.isOutOfProc())
                    		nativeOOPStartHost();
                    	else
                    		NativeStartHost();
                    } 
                });
                
	            hostThread.start();
                 
                // Now wait a little, before checking to see if the host
                // is up and running.  This reduces deadlock problems.
                try
                {
                    // An interrupt only cuts this pause short; polling still follows.
                    Thread.sleep(HOST_THREAD_WAIT_MS);
                }
                catch (InterruptedException ex)
                {
                }; 
            }
            
            for (int i=0; i < HOST_START_ATTEMPTS; i++)
            {
                 result = isHostRunning();
                 if (result)
                 {
                 	AMAHostStarted = true;
                 	
                 	hostThreadLock.notifyAll();
                 	
                     return result;
                 }
                 
                 // Attempts 0, 4, 8 and so on are logged, so at 5 s per poll this is about one
                 // message every 20 s.
                 if (i % 4 == 0)
                 {
                     // Only log this message every fourth attempt to
                     // keep the log file from filling up.
                	 Logger.getLogger(AMAHostImpl.class.getName()).log(Level.INFO, "waiting for Host ready");
                 }
                 
                // Now wait a little.  This reduces deadlock problems.
                try
                {
                    Thread.sleep(HOST_THREAD_WAIT_MS);
                }
                catch (InterruptedException ex)
                {
                    Thread.currentThread().interrupt();
                    break;
                };                 
            }            
            Logger.getLogger(AMAHostImpl.class.getName()).log(Level.SEVERE, "Host did not answer");
            // Wakes the waiters too: the host is not coming.
            hostThreadLock.notifyAll();
            return result;
       } 
    }
    
    public void stopHost()
    {
    	if (WorkflowUtils.isOutOfProc())
    		nativeOOPStopHost();
    	else
    		NativeStopHost();
    }
    
    public boolean isHostRunning()
    {
    	if (WorkflowUtils.isOutOfProc())
    		return nativeOOPIsHostRunning();
    	else
    		return NativeIsHostRunning();
    }
    
    public String[] extractAAFFromFile(String amaInputFile, 
        String outputDirectory, String xmlOptions)
    {
    	// Runs before hostLock is taken; only the native call itself is serialized.
    	InitIMEHostLogging();
    	
        synchronized(hostLock)
        {
        	if (WorkflowUtils.isOutOfProc())
        		return nativeOOPExtractAAFFromFile(amaInputFile, outputDirectory, xmlOptions);
        	
            return NativeExtractAAFFromFile(
                amaInputFile, outputDirectory, xmlOptions);
        }
    }
    
    /** 
     * Extract the AAF contents from an ama volume, writing the extracted
     * aaf files to the specified directory.
     * 
     * @param amaInputVolume The ama input volume.
     * @param outputDirectory The output directory.
     * @param xmlOptions Xml options describing how the ama volume should be
     *  extracted.
     * 
     * @return The list of results.
     */
    public List<String> extractAAFFromVolume(String amaInputVolume, String outputDirectory, String xmlOptions)
    {
    	InitIMEHostLogging();
    	
        synchronized(hostLock)
        {    
        	if (WorkflowUtils.isOutOfProc())
        		return nativeOOPExtractAAFFromVolume(amaInputVolume, outputDirectory, xmlOptions);
        	
        	String [] stringArray = NativeExtractAAFFromVolume(
                amaInputVolume, outputDirectory, xmlOptions);
            // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
            // remove on this path. The out-of-process list, by contrast, has already had an item
            // added.
            return Arrays.asList(stringArray);
        }
    }
    
    private static native String NativeIsVolumeSupported(
            String amaInputVolume, String xmlOptions);
    
    
    /**
     * Get the volume name for a given AMA volume path.
     * @param amaInputVolume the volume path of an AMA volume.
     * @param xmlOptions options affecting the query.
     * @return Returns the volume name, or a string starting with "__ERROR:"
     *          if the amaInputVolume path was not recognized.
     */
    public String isVolumeSupported(String amaInputVolume, String xmlOptions)
    {

    	InitIMEHostLogging();
    	
    	if (WorkflowUtils.isOutOfProc())
    		return nativeOOPIsVolumeSupported(amaInputVolume, xmlOptions);
    		
        return NativeIsVolumeSupported(amaInputVolume, xmlOptions);    
    } 
    
    /**
     * Recursively find the topmost AMA volume with a
     * synchronous call.
     * 
     * @param amaInputVolume the top-level folder
     * @param topLevelOnly check only the top-level folder
     * @param folder receives the volume name when topLevelOnly is set
     *  
     * @return List<String> of volumes that were successfully validated,
     * or null if none was found.
     */
    public java.util.List<String> validateAMAVolume(
            String amaInputVolume, String xmlOptions, boolean topLevelOnly, 
            AMAMediaFolder folder)
    {        	
       	InitIMEHostLogging();

        // With topLevelOnly the search depth is 0, so only amaInputVolume itself is queried and
        // folder receives the volume name. Otherwise up to three levels of subfolders are searched
        // and no name is recorded.
        List<String> result = new LinkedList<String>();

        // Reaching the depth limit counts as success, so an empty list can come back. Null is
        // returned only when validateAMAVolumePath reports false, for example for a path that is
        // not a directory.
        if (validateAMAVolumePath(amaInputVolume, 
            topLevelOnly ? 0 : 3, xmlOptions, 
            (topLevelOnly) ? folder : null, result))
        {
        	return result;
        }
        
        return null;
    }
    
    /**
     * Recursively find the topmost AMA volumes below a folder,
     * adding the validated ones to results.
     * 
     * @param madiaFolder the folder to check
     * @param depthRemaining how many levels of subfolders to search
     * @param amaMediaFolder receives the volume name; may be null
     *  
     * @return true if a volume was validated or the search depth was reached.
     */
    protected boolean validateAMAVolumePath(
            String madiaFolder, int depthRemaining, String xmlOptions, 
            AMAMediaFolder amaMediaFolder, List<String> results)
    {      
        boolean result = false;

       	InitIMEHostLogging();
        // A non-directory is never a volume and ends this branch with false.
        java.io.File volumeFile = new java.io.File(madiaFolder);
        if (!volumeFile.isDirectory())
        {
            return false;
        }
        
        String volumeName = isVolumeSupported(madiaFolder, xmlOptions);
        // Once a folder validates, its subfolders are not searched, so only the topmost volume on
        // each path is collected.
        if (!volumeName.startsWith("__ERROR:"))
        {
        	if (null != amaMediaFolder)
        	{
        		amaMediaFolder.setVolumeName(volumeName);
        	}
            results.add(madiaFolder);
            result = true;
            s_Logger.log( java.util.logging.Level.INFO, "volume {0} validated for AMA", madiaFolder);
        } 
        else
        {
            s_Logger.log( java.util.logging.Level.WARNING, "volume {0} NOT validated for AMA", madiaFolder);
            // Reaching the depth limit without finding a volume is reported as true, the same as a
            // success.
            if(depthRemaining<1)
            {
                return true;
            }
            boolean anyValid = false;
            // Every subfolder is visited even after one validates, so all volumes at this level
            // are collected, in listFiles order.
            java.io.File[] subFiles = volumeFile.listFiles();
            if (null == subFiles)
            {
                return false;
            }
            for (java.io.File subFile : subFiles)
            {
                if (subFile.isDirectory())
                {
                    boolean subValid = validateAMAVolumePath(
                    		subFile.getAbsolutePath(), depthRemaining - 1, 
                    		xmlOptions, amaMediaFolder, results);
                    if (subValid)
                    {
                        anyValid = true;
                    }
                }
            }
            
            result = anyValid;

        }

        return result;
    } 
    
    /**
     * Downgrades SEVERE native messages that contain known texts to WARNING or INFO; any other
     * level or text is returned unchanged. msg must not be null, and an empty msg keeps v.
     */
    public static Level ReviseLogLevel(Level v, String msg) 
    {
        if (! msg.isEmpty() && Level.SEVERE == v && 0 <= msg.indexOf("MPEG2TransportStreamContainer::Open not a valid Transport Stream") ) 
        {
            return Level.WARNING;
        }

        // This rule needs both texts and uses 0 < rather than 0 <=, so a match at the very start
        // of msg does not count.
        if (! msg.isEmpty() && Level.SEVERE == v && 0 < msg.indexOf("AAFNormalization.cpp Line: 80") && 0 < msg.indexOf(" file:") ) {
            return Level.INFO;
        }
        
        if (! msg.isEmpty() && Level.SEVERE == v && 0 <= msg.indexOf("Path URL in Locator not properly % escaped") ) {
            return Level.INFO;
        }
        
        if (! msg.isEmpty() && Level.SEVERE == v && 0 <= msg.indexOf("IACFClassFactory::CreateComponent failed") ) {
            return Level.INFO;
        }
        
        if (! msg.isEmpty() && Level.SEVERE == v && 0 <= msg.indexOf("IACFClassFactory::CreateInstance failed") ) {
            return Level.INFO;
        }
        
        if (! msg.isEmpty() && Level.SEVERE == v && 0 <= msg.indexOf("IACFClassFactory::GetClassFactory failed") ) {
            return Level.INFO;
        }
        
        if (! msg.isEmpty() && Level.SEVERE == v && 0 <= msg.indexOf("IACFClassFactory::FindDefinition failed") ) {
            return Level.INFO;
        }
        
        if (! msg.isEmpty() && Level.SEVERE == v && 0 <= msg.indexOf("IACFClassFactory::EnumDefinitions failed") ) {
            return Level.INFO;
        }
        
        return v;
    }

}
