package com.dratetro.workgroup.setup;

/**
 * What a workgroup process offers the workgroup.
 */
public enum WorkgroupCapability
{
    /** A process that serves the workgroup. */
    DAEMON,
    /** A process that only uses the workgroup. */
    NONE
}
