package com.dratetro.workgroup.timesync.provider.configuration.data;

/**
 * Where a master takes its time from.
 */
public enum TimeSyncMasterType {
    LocalClock, NTPServer, TimeCodeReader
}
