/*
 * Gathers the configuration key names and default values used by the process configuration UI. The
 * CPU key and the default thresholds are copied from the producer-side constants of the same name,
 * so both sides use the same values.
 */
package com.dratetro.workgroup.health.hosthealthdaemon.statusproviders;

public class ProcessConstants {

	//--------------------------------------------------
	//	Public constants
	//--------------------------------------------------
	public static final String PATH = "Process";	

	
	// Items coming into the Status Provider...
	public static final String s_CPU_USAGE_KEY = com.dratetro.workgroup.health.producer.statusproviders.ProcessConstants.s_CPU_ITEM_NAME;

	public static final float s_DEF_CPU_LO = com.dratetro.workgroup.health.producer.statusproviders.ProcessConstants.s_DEF_CPU_LO;
	public static final float s_DEF_CPU_HI = com.dratetro.workgroup.health.producer.statusproviders.ProcessConstants.s_DEF_CPU_HI;

	/**
	 * These defaults become the starting thresholds of every row added through the Add button.
	 */
	public static final float s_DEF_CPU_WARNING = com.dratetro.workgroup.health.producer.statusproviders.ProcessConstants.s_DEF_CPU_WARNING;
	public static final float s_DEF_CPU_CRITICAL = com.dratetro.workgroup.health.producer.statusproviders.ProcessConstants.s_DEF_CPU_CRITICAL;

	
	// Configuration items...
	public static final String s_NUM_PROCESSES_KEY = "Number of Processes to Monitor";
	
	/**
	 * A row index is appended to this key, so row 0's name is stored under "Monitored Process0".
	 */
	public static final String s_PROCESS_NAME_KEY = "Monitored Process";


	public static final int s_DEF_NUM_PROCESSES = 0;

}
