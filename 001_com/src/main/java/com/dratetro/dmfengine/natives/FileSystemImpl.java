/*
 * Tells whether files can be locked exclusively, returning one of the status strings below,
 * through a native call or a socket command chosen by WorkflowUtils.isOutOfProc(). The list
 * overload checks files in order and stops at the first status that is not a grant. getInstance
 * lazily creates one shared instance under a lock.
 */
package com.dratetro.dmfengine.natives;

import com.dratetro.dmfengine.natives.appdata.CanGetExclusiveLockRequest;
import com.dratetro.dmfengine.natives.appdata.CanGetExclusiveLockResponse;
import com.dratetro.dmfengine.natives.oop.SocketClient;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides native methods for accessing file system resources.
 * 
 */
public class FileSystemImpl implements IFileSystem
{
    // Force the native dll(s) to be loaded.
    private NativeDllLoader dllLoader_DO_NOT_DELETE_ME = new NativeDllLoader(); 
    
    /**
     * The logger.
     */
    protected static final Logger logger = Logger.getLogger(
            FileSystemImpl.class.getPackage().getName());
       
    private final static Object singletonLock = new Object();
    private static FileSystemImpl singleton = null;    
    
    
    public static FileSystemImpl getInstance()
    {
        synchronized(singletonLock)
        {
            if (null == singleton)
            {
                singleton = new FileSystemImpl();
            }
        }
        
        return singleton;
    }
    
    private static native String NativeCanGetExclusiveLock(String filename);
    
  //--------Out Of Process IFileSystem alternative
  	private static String NATIVE_COMMAND_CAN_GET_EXCLUSIVE_LOCK = "CAN_GET_EXCLUSIVE_LOCK";
  	private String nativeOOPCanGetExclusiveLock(String filename)
  	{
  		SocketClient client = new SocketClient();
  		CanGetExclusiveLockRequest request = new CanGetExclusiveLockRequest(filename);
  		String requestString = request.JAXBSerialize();
  		// Both the request and the reply are printed to standard output as well as being sent.
  		System.out.println("request for CAN_GET_EXCLUSIVE_LOCK: " + requestString);
  		String result = client.sendCommand(NATIVE_COMMAND_CAN_GET_EXCLUSIVE_LOCK + requestString);
  		System.out.println("result from CAN_GET_EXCLUSIVE_LOCK is " + result);
  		CanGetExclusiveLockResponse response = CanGetExclusiveLockResponse.JAXBDeserialize(result);
  		if (null != response)
  			return response.getResult();  		
  		// A null return from here also ends the list overload early, because null never equals
  		// STATUS_ACCESS_GRANTED.
  		return null;
  	}
  	
    /**
     * Callers compare results to these constants with equals, so any other text, such as "internal
     * error", counts as not granted.
     */
    public static final String STATUS_ACCESS_DENIED = "access denied";
    public static final String STATUS_ACCESS_GRANTED = "access granted";
    public static final String STATUS_IN_USE = "in use";

    
    public String canGetExclusiveLock(String fileName)
    {
    	
    	if (WorkflowUtils.isOutOfProc())
    		return nativeOOPCanGetExclusiveLock(fileName);
    	else
    		return NativeCanGetExclusiveLock(fileName);
    }

    public String canGetExclusiveLock(List<String> fileNames)
    {
        // For an empty list the loop never runs, so this default is what gets returned.
        String result = "internal error"; 
        for (String fileName : fileNames)
        {
        	result = canGetExclusiveLock(fileName);
            // Example: for files a, b, c, where a is granted and b is "in use", the method returns
            // "in use" after checking b, and c is never checked.
            if (!STATUS_ACCESS_GRANTED.equals(result))
            {
                logger.log(Level.FINER, "canGetExclusiveLock(list) returning early for {0} with status {1}", 
                	new Object[] {fileName, result});
                return result;
            }
            else
            {
            	logger.log(Level.FINER, "canGetExclusiveLock(list) returning for {0} with status {1}", 
                	new Object[] {fileName, result});            	
            }
        }
        
        // Reached only when every file was granted, so the result is the last grant status.
        return result;
    }
}
