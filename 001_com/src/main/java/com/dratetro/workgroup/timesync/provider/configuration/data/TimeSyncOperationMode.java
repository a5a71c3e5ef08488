package com.dratetro.workgroup.timesync.provider.configuration.data;

/**
 * Whether this host gives the time to the workgroup (Master) or takes it (Slave).
 */
public enum TimeSyncOperationMode {
    Master, Slave
}
