package com.dratetro.workgroup.health.hosthealthdaemon.statusproviders;

/**
 * Memory related constants.
 */
public class MemoryConstants
{
	//the perf counter path used to get values for the memory
    public static String PATH = "Memory"; //$NON-NLS-1$
	
    /** The name of the counter used for Physical Memory. */
    public static String s_PHYSICAL_MEMORY_ITEM_NAME = "Physical Memory"; //$NON-NLS-1$

    /** The name of the counter used for Virtual Memory. */
    public static String s_VIRTUAL_MEMORY_ITEM_NAME = "Virtual Memory"; //$NON-NLS-1$

    /** The name of the counter used for Available Page File. */
    public static String s_PAGE_FILE_USAGE_ITEM_NAME = "Available Page File"; //$NON-NLS-1$

    //
    // Configurable key names
    //

    /** The default key used to lookup the physical memory threshold used as a low or starting limit */
    public static String s_PHYSICAL_MEMORY_LO_KEY = s_PHYSICAL_MEMORY_ITEM_NAME + "_Lo"; //$NON-NLS-1$

    /** The default key used to lookup the physical memory threshold used as a warning limit */
    public static String s_PHYSICAL_MEMORY_WARNING_KEY = s_PHYSICAL_MEMORY_ITEM_NAME + "_Warning"; //$NON-NLS-1$

    /** The default key used to lookup the physical memory threshold used as a critical limit */
    public static String s_PHYSICAL_MEMORY_CRITICAL_KEY = s_PHYSICAL_MEMORY_ITEM_NAME + "_Critical"; //$NON-NLS-1$

    /** The default key used to lookup the physical memory threshold used as a high or end limit */
    public static String s_PHYSICAL_MEMORY_HI_KEY = s_PHYSICAL_MEMORY_ITEM_NAME + "_Hi"; //$NON-NLS-1$

    /** The default key used to lookup the virtual memory threshold used as a low or starting limit */
    public static String s_VIRTUAL_MEMORY_LO_KEY = s_VIRTUAL_MEMORY_ITEM_NAME + "_Lo"; //$NON-NLS-1$

    /** The default key used to lookup the virtual memory threshold used as a warning limit */
    public static String s_VIRTUAL_MEMORY_WARNING_KEY = s_VIRTUAL_MEMORY_ITEM_NAME + "_Warning"; //$NON-NLS-1$

    /** The default key used to lookup the virtual memory threshold used as a critical limit */
    public static String s_VIRTUAL_MEMORY_CRITICAL_KEY = s_VIRTUAL_MEMORY_ITEM_NAME + "_Critical"; //$NON-NLS-1$

    /** The default key used to lookup the virtual memory threshold used as a high or end limit */
    public static String s_VIRTUAL_MEMORY_HI_KEY = s_VIRTUAL_MEMORY_ITEM_NAME + "_Hi"; //$NON-NLS-1$

    /** The default key used to lookup the page file usage threshold used as a low or start limit */
    public static String s_PAGE_FILE_USAGE_LO_KEY = s_PAGE_FILE_USAGE_ITEM_NAME + "_Lo"; //$NON-NLS-1$
        
    /** The default key used to lookup the page file usage threshold used as a warning limit */
    public static String s_PAGE_FILE_USAGE_WARNING_KEY = s_PAGE_FILE_USAGE_ITEM_NAME + "_Warning"; //$NON-NLS-1$
    
    /** The default key used to lookup the page file usage threshold used as a critical limit */
    public static String s_PAGE_FILE_USAGE_CRITICAL_KEY = s_PAGE_FILE_USAGE_ITEM_NAME + "_Critical"; //$NON-NLS-1$
    
    /** The default key used to lookup the page file usage threshold used as a high or end limit */
    public static String s_PAGE_FILE_USAGE_HI_KEY = s_PAGE_FILE_USAGE_ITEM_NAME + "_Hi"; //$NON-NLS-1$

    
    /*
     * Default properties
     */
    /** Default physical memory threshold used as a low or starting limit */
    public static float s_DEF_PHYSICAL_MEMORY_LO = 0;

    /** Default physical memory threshold used as a critical limit */
    public static float s_DEF_PHYSICAL_MEMORY_CRITICAL = 4;
    
    /** Default physical memory threshold used as a warning limit */
    public static float s_DEF_PHYSICAL_MEMORY_WARNING = 14;
    
    /** Default physical memory threshold used as a high or end limit */
    public static float s_DEF_PHYSICAL_MEMORY_HI = 1000;

    /** Default virtual memory threshold used as a low or starting limit */
    public static float s_DEF_VIRTUAL_MEMORY_LO = 0;

    /** Default virtual memory threshold used as a critical limit */
    public static float s_DEF_VIRTUAL_MEMORY_CRITICAL = 4;

    /** Default virtual memory threshold used as a warning limit */
    public static float s_DEF_VIRTUAL_MEMORY_WARNING = 14;

    /** Default virtual memory threshold used as a high or end limit */
    public static float s_DEF_VIRTUAL_MEMORY_HI = 1000;

    /** Default page file usage threshold used as a low or starting limit; */
    public static float s_DEF_PAGE_FILE_USAGE_LO = 0;

    /** Default page file usage threshold used as a critical limit; */
    public static float s_DEF_PAGE_FILE_USAGE_CRITICAL = 5;

    /** Default page file usage threshold used as a warning limit; */
    public static float s_DEF_PAGE_FILE_USAGE_WARNING = 10;

    /** Default page file usage threshold used as a high or end limit; */
    public static float s_DEF_PAGE_FILE_USAGE_HI = 100;
    
    /**
     * Utility class
     */
    private MemoryConstants()
    {
    }
}
