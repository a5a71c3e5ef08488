/*
 * Caches the six time synchronization settings stored under the TimeSyncSettings path of a
 * configuration object as typed fields, loaded once by the constructor. Getters and setters touch
 * only those fields, and changes reach the configuration object only when update() is called.
 * Values are stored as strings (enum constant names, a decimal integer, "true" or "false"), the
 * same forms the loader parses, so a value that has been written reads back unchanged.
 */
package com.dratetro.workgroup.timesync.provider.configuration.data;

import com.dratetro.workgroup.configuration.IConfigurationObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to aid in managing the Time Synchronization Configuration Object: each setting is
 * read in its own try (a missing one keeps its default), and update() writes them all.
 */
public class TimeSyncConfigurationObjectWrapper {

    private static final Logger s_logger = Logger.getLogger(TimeSyncConfigurationObjectWrapper.class.getName());

    public static final String TIMESYNC_PATH = "TimeSyncSettings";
    private static final String OPERATION_MODE = "OperationMode";
    private static final String MASTER_TYPE = "MasterType";
    private static final String TIMESTAMP_INTERVAL = "TimeStampInterval";
    private static final String NTP_SERVER_ADDRESS = "NTPServerAddress";
    private static final String SET_CLOCK = "SetClock";
    private static final String STOP_SETTING_CLOCK = "StopSettingClockOnExternalChange";

    private final IConfigurationObject m_configurationObj;

    /**
     * These defaults apply when a setting is missing, or, for the first three settings, when it
     * cannot be parsed: Master, LocalClock, 10, an empty address, don't set the clock, and stop on
     * external change.
     */
    private TimeSyncOperationMode m_operationMode = TimeSyncOperationMode.Master;
    private TimeSyncMasterType m_masterType = TimeSyncMasterType.LocalClock;
    private int m_timeStampInterval = 10;
    private String m_ntpServerAddress = "";
    private boolean m_setClock = false;
    private boolean m_stopSettingClockOnExternalChange = true;

    public TimeSyncConfigurationObjectWrapper(final IConfigurationObject configObj) {
        m_configurationObj = configObj;
        initFromConfigurationObject();
    }

    /**
     * A null property or property value raises NullPointerException here, and each caller treats
     * that as a missing setting.
     */
    private String read(String name) {
        return m_configurationObj.getProperty(TIMESYNC_PATH, name).getValue().toString();
    }

    private void initFromConfigurationObject() {
        try {
            // Enum valueOf needs the exact, case-sensitive constant name, as written by update().
            // For example, "master" throws IllegalArgumentException, which is logged and leaves
            // Master in place.
            m_operationMode = TimeSyncOperationMode.valueOf(read(OPERATION_MODE));
        } catch (NullPointerException e) {
            // Missing property: keep the default
        } catch (Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve OperationMode from Configuration object.  Details: " + e, e);
        }
        try {
            m_masterType = TimeSyncMasterType.valueOf(read(MASTER_TYPE));
        } catch (NullPointerException e) {
            // Missing property: keep the default
        } catch (Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve MasterType from Configuration object.  Details: " + e, e);
        }
        try {
            // Only decimal text is accepted: "15" gives 15, while "15s" throws
            // NumberFormatException, which is logged and keeps the default of 10.
            m_timeStampInterval = Integer.valueOf(read(TIMESTAMP_INTERVAL));
        } catch (NullPointerException e) {
            // Missing property: keep the default
        } catch (Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve TimeStampInterval from Configuration object.  Details: " + e, e);
        }
        try {
            // For this setting and the two below, only NullPointerException is caught; any other
            // exception from the configuration object propagates out of the constructor.
            m_ntpServerAddress = read(NTP_SERVER_ADDRESS);
        } catch (NullPointerException e) {
            // Missing property: keep the default
        }
        try {
            // Boolean.valueOf returns true only for "true", ignoring case; any other text, such as
            // "yes", gives false instead of keeping the default.
            m_setClock = Boolean.valueOf(read(SET_CLOCK));
        } catch (NullPointerException e) {
            // Missing property: keep the default
        }
        try {
            // So a stored "1" turns this default-true setting off.
            m_stopSettingClockOnExternalChange = Boolean.valueOf(read(STOP_SETTING_CLOCK));
        } catch (NullPointerException e) {
            // Missing property: keep the default
        }
    }

    /**
     * Writes every setting into the configuration object.
     */
    public void update() {
        // One try covers every write: if one write fails, the writes after it are skipped and the
        // earlier ones stay written.
        try {
            // Enum name() gives the exact constant name that valueOf() in the loader expects.
            m_configurationObj.addProperty(TIMESYNC_PATH, OPERATION_MODE, m_operationMode.name());
            m_configurationObj.addProperty(TIMESYNC_PATH, MASTER_TYPE, m_masterType.name());
            m_configurationObj.addProperty(TIMESYNC_PATH, TIMESTAMP_INTERVAL, Integer.toString(m_timeStampInterval));
            m_configurationObj.addProperty(TIMESYNC_PATH, NTP_SERVER_ADDRESS, m_ntpServerAddress);
            m_configurationObj.addProperty(TIMESYNC_PATH, SET_CLOCK, Boolean.toString(m_setClock));
            m_configurationObj.addProperty(TIMESYNC_PATH, STOP_SETTING_CLOCK, Boolean.toString(m_stopSettingClockOnExternalChange));
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "Could not update the time synchronization settings.  Details: " + e, e);
        }
    }

    public TimeSyncOperationMode getOperationMode() {
        return m_operationMode;
    }

    /**
     * Setters change only the cached field; call update() to store the change.
     */
    public void setOperationMode(TimeSyncOperationMode operationMode) {
        m_operationMode = operationMode;
    }

    public TimeSyncMasterType getMasterType() {
        return m_masterType;
    }

    public void setMasterType(TimeSyncMasterType masterType) {
        m_masterType = masterType;
    }

    public int getTimeStampInterval() {
        return m_timeStampInterval;
    }

    public void setTimeStampInterval(int timeStampInterval) {
        m_timeStampInterval = timeStampInterval;
    }

    public String getNtpServerAddress() {
        return m_ntpServerAddress;
    }

    public void setNtpServerAddress(String ntpServerAddress) {
        m_ntpServerAddress = ntpServerAddress;
    }

    public boolean isSetClock() {
        return m_setClock;
    }

    public void setSetClock(boolean setClock) {
        m_setClock = setClock;
    }

    public boolean isStopSettingClockOnExternalChange() {
        return m_stopSettingClockOnExternalChange;
    }

    public void setStopSettingClockOnExternalChange(boolean stopSettingClock) {
        m_stopSettingClockOnExternalChange = stopSettingClock;
    }
}
