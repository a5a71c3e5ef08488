package com.dratetro.workgroup.health.producer.statusproviders;

/**
 * Item name and default thresholds of the process CPU status, shared with the host health
 * settings screens.
 */
public class ProcessConstants
{
    /** The name of the item that carries a process's % CPU. */
    public static final String s_CPU_ITEM_NAME = "% CPU"; //$NON-NLS-1$

    /** Default % CPU threshold used as a low or starting limit */
    public static final float s_DEF_CPU_LO = 0;

    /** Default % CPU threshold used as a high or ending limit */
    public static final float s_DEF_CPU_HI = 100;

    /** Default % CPU threshold used as a warning limit */
    public static final float s_DEF_CPU_WARNING = 75;

    /** Default % CPU threshold used as a critical limit */
    public static final float s_DEF_CPU_CRITICAL = 85;
}
