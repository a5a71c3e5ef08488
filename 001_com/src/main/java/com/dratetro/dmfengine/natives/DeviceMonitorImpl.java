/*
 * Wraps native device monitoring: init and stop pass straight through, and getDeviceStatus turns
 * the native string array into a DeviceStatus.
 */
package com.dratetro.dmfengine.natives;

import com.dratetro.dmfengine.appdata.amamediafolder.DeviceStatus;

import java.util.logging.Logger;

/**
 * The native implementation of the device monitor.
 */
public class DeviceMonitorImpl implements IDeviceMonitor
{
    // Force the native dll(s) to be loaded.
    private NativeDllLoader dllLoader_DO_NOT_DELETE_ME = new NativeDllLoader();   
    
    /**
     * The logger.
     */
    protected static final Logger logger = Logger.getLogger(
            DeviceMonitorImpl.class.getPackage().getName());
      
    private static native boolean NativeInit();
    
    private static native boolean NativeStop();
    
    private static native String[] NativeGetDeviceStatus();
    public boolean init()
    {
        return NativeInit();
    }
    public boolean stop()
    {
        return NativeStop();
    }
    public DeviceStatus getDeviceStatus()
    {
        String[] stringArray = NativeGetDeviceStatus();
        // Any array length other than 3 yields a default DeviceStatus instead of a partly filled
        // one.
        if (stringArray.length != 3)
        {
            return new DeviceStatus();
        }
        
        // Elements 1 and 2 must be decimal integers; otherwise parseInt throws
        // NumberFormatException.
        return new DeviceStatus(stringArray[0],  
        		Integer.parseInt(stringArray[1]),           
        		Integer.parseInt(stringArray[2]));
    }    
}
