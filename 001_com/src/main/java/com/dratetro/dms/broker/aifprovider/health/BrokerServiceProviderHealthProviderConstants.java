/*
 * Holds the configuration path the health provider uses to build its configuration object, along
 * with status item keys and default limit values.
 */
package com.dratetro.dms.broker.aifprovider.health;

public class BrokerServiceProviderHealthProviderConstants
{
    private BrokerServiceProviderHealthProviderConstants()
    {
        
    }
    public static String s_path = "AvidAIFDMSServiceHealthProvider";
    public static String s_myItemConfigKey = "My Status Item";
    /**
     * Each key appends a suffix to the item key, giving "My Status Item.Warning" and "My Status
     * Item.Critical".
     */
    public static String s_myWarningKey = s_myItemConfigKey + ".Warning";
    public static String s_myCriticalKey = s_myItemConfigKey + ".Critical";
    
    public static int s_defaultMyLoLimit = 0;
    public static int s_defaultMyErrorLimit = 75;
    public static int s_defaultMyWarningLimit = 50;
    public static int s_defaultMyHiLimit = 100;
    public static float s_defaultMyValue = 30;
}
