/*
 * Reports whether a valid Avid license is available, through a native call or by sending
 * IS_VALID_AVID_LICENSE to an out-of-process host over a socket, chosen by
 * WorkflowUtils.isOutOfProc() on each call. getInstance creates one shared instance lazily under a
 * lock.
 */
package com.dratetro.dmfengine.natives;

import com.dratetro.dmfengine.natives.appdata.IsValidAvidLicenseResponse;
import com.dratetro.dmfengine.natives.oop.SocketClient;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a method to get the avid licensing status
 * 
 */
public class AvidLicensingImpl implements IAvidLicensing
{
	// Force the native dll(s) to be loaded.
	private NativeDllLoader dllLoader_DO_NOT_DELETE_ME = new NativeDllLoader();
		
		
    /**
     * The logger.
     */
    protected static final Logger logger = Logger.getLogger(
            AvidLicensingImpl.class.getPackage().getName());
    
    /**
     * Guards the lazy creation in getInstance, so concurrent first calls cannot build two
     * instances.
     */
    private final static Object singletonLock = new Object();
    private static AvidLicensingImpl singleton = null;

    private static native boolean NativeIsValidAvidLicense();
    
   //--------Out Of Process IAvidLicensing alternative
  	private static String NATIVE_COMMAND_IS_VALID_AVID_LICENSE = "IS_VALID_AVID_LICENSE";
  	private static String XML_BASE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
  	private boolean  nativeOOPIsValidAvidLicense()
  	{
  		SocketClient client = new SocketClient();
  		// The request carries only the XML declaration and no body, since the command needs no
  		// arguments.
  		String result = client.sendCommand(NATIVE_COMMAND_IS_VALID_AVID_LICENSE + XML_BASE);
  		Logger.getLogger(AvidLicensingImpl.class.getName()).log(Level.FINER, "result from IS_VALID_AVID_LICENSE is {0}", result);
  		IsValidAvidLicenseResponse response = IsValidAvidLicenseResponse.JAXBDeserialize(result);
  		// A missing reply is logged here and then reported as false by the final return.
  		if ( null == response )
  		{
  			Logger.getLogger(AvidLicensingImpl.class.getName()).log(Level.SEVERE, "DMF Service can't obtain a response in checking Avid license. Try stop and restart the service.");
  		}
  		// A reply that says the license is invalid gets its own SEVERE message, separate from the
  		// no-reply case.
  		if ( null != response && !response.isResult() )
  		{
  			Logger.getLogger(AvidLicensingImpl.class.getName()).log(Level.SEVERE, "DMF Service can't obtain a valid Avid license!!");
  		}
  		if ( null != response)
  			return response.isResult();
  		return false;
  	}

    public static AvidLicensingImpl getInstance()
    {
        synchronized(singletonLock)
        {
            if (null == singleton)
            {
                singleton = new AvidLicensingImpl();
            }
        }
        
        // The field is assigned only inside the lock above and never reset, so every call returns
        // the same object.
        return singleton;
    }
    
    public boolean isValidAvidLicense()
    {
    	if (WorkflowUtils.isOutOfProc())
    		return nativeOOPIsValidAvidLicense();
    	else
    		return NativeIsValidAvidLicense();
    }


}
