package com.dratetro.workgroup.health.hosthealthdaemon.statusproviders;

/**
 * Disk related constants.
 */
public class DiskConstants
{
	//the perf counter path used to get values for the disk
    public static String PATH = "Disk"; //$NON-NLS-1$
    
    /** The name of the counter used for % Disk time. */
    public static String s_DISK_TIME_ITEM_NAME = "% Disk Time"; //$NON-NLS-1$

    /** The name of the counter used for % Free Space. */
    public static String s_FREE_SPACE_ITEM_NAME = "% Free Space"; //$NON-NLS-1$

    //
    // Configurable key names
    //

    /** The default key used to lookup the percentage disk time threshold used as a warning limit */
    public static String s_DISK_TIME_WARNING_KEY = s_DISK_TIME_ITEM_NAME + "_Warning"; //$NON-NLS-1$

    /** The default key used to lookup the percentage disk time threshold used as critical limit */
    public static String s_DISK_TIME_CRITICAL_KEY = s_DISK_TIME_ITEM_NAME + "_Critical"; //$NON-NLS-1$

    /** The default key used to lookup the percentage disk time threshold used as a low or starting limit */
    public static String s_DISK_TIME_LO_KEY = s_DISK_TIME_ITEM_NAME + "_Lo"; //$NON-NLS-1$

    /** The default key used to lookup the percentage disk time threshold used as a high or ending limit */
    public static String s_DISK_TIME_HI_KEY = s_DISK_TIME_ITEM_NAME + "_Hi"; //$NON-NLS-1$

    /** The default key used to lookup the percentage free disk space threshold used as a warning limit */
    public static String s_FREE_SPACE_WARNING_KEY = s_FREE_SPACE_ITEM_NAME + "_Warning"; //$NON-NLS-1$

    /** The default key used to lookup the percentage free disk space threshold used as critical limit */
    public static String s_FREE_SPACE_CRITICAL_KEY = s_FREE_SPACE_ITEM_NAME + "_Critical"; //$NON-NLS-1$

    /** The default key used to lookup the percentage free disk space threshold used as a low or starting limit */
    public static String s_FREE_SPACE_LO_KEY = s_FREE_SPACE_ITEM_NAME + "_Lo"; //$NON-NLS-1$

    /** The default key used to lookup the percentage free disk space threshold used as a high or ending limit */
    public static String s_FREE_SPACE_HI_KEY = s_FREE_SPACE_ITEM_NAME + "_Hi"; //$NON-NLS-1$

    /*
     * Default properties
     */
    /** Default percentage disk time threshold used as a low or starting limit */
    public static float s_DEF_DISK_TIME_LO = 0;

    /** Default percentage disk time threshold used as a warning limit */
    public static float s_DEF_DISK_TIME_WARNING = 75;

    /** Default percentage disk time threshold used as critical limit */
    public static float s_DEF_DISK_TIME_CRITICAL = 85;

    /** Default percentage disk time threshold used as a high or ending limit */
    public static float s_DEF_DISK_TIME_HI = 100;

    /** Default percentage free disk space threshold used as a low or starting limit */
    public static float s_DEF_DISK_FREE_SPACE_LO = 0;

    /** Default percentage free disk space threshold used as a warning limit */
    public static float s_DEF_DISK_FREE_SPACE_WARNING = 25;

    /** Default percentage free disk space threshold used as critical limit */
    public static float s_DEF_DISK_FREE_SPACE_CRITICAL = 15;

    /** Default percentage free disk space threshold used as a high or ending limit */
    public static float s_DEF_DISK_FREE_SPACE_HI = 100;
    
    /**
     * Utility class
     */
    private DiskConstants()
    {
    }
}
