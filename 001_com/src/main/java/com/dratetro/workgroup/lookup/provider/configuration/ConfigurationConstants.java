package com.dratetro.workgroup.lookup.provider.configuration;

/**
 * This class contains configuration constants that are available to this package.  The constants define the Category
 * and tag names used in the Workgroup configuration system.
 * 
 */
public class ConfigurationConstants {
    
    /** Path to add lookup configurations */
    public static final String LOOKUP_PATH = "LookupSettings";

    /** Path to add ULS server configurations */
    public static final String ULS_SERVERS_PATH = "ULSSettings";

    /** Name of configuration item that determines whether to send lookup events via RMI */
    public static final String LOOKUP_SENDEVENTSVIARMI = "SendEventsViaRMI";

    /** Name of configuration item that determines whether to send lookup events via UDP  */
    public static final String LOOKUP_SENDEVENTSVIAUDP = "SendEventsViaUDP";
    
    /** Name of configuration item that describes the default duration at which to grant leases */
    public static final String LOOKUP_LEASEDURATION = "LeaseDuration";

    /** Name of configuration item that describes the maximum delay before responding to multicast announcements */
    public static final String LOOKUP_DELAYDURATION = "DelayDuration";
    
    /** Name of configuration item that describes the operating mode */
    public static final String LOOKUP_OPERATINGMODE = "OperatingMode";
    
    /** This tag describes the number of ULS servers. */
    public static final String NUM_ULS_SERVERS = "NumOfULSServers";

    /** This is the prefix for the individual ULS server tags.  A number appended indicates the ULS number */
    public static final String ULS_SERVERS_PREFIX = "ULSServer";
    
}
