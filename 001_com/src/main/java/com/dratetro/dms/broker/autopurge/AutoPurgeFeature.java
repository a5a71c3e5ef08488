package com.dratetro.dms.broker.autopurge;

import com.dratetro.dms.broker.BrokerDefs;
import com.dratetro.utils.IniFile;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * The auto purge entries of an existing broker settings file: loadIniFile adds the entries a file
 * from before auto purge lacks (with the service defaults) and saves it; enabled tells whether
 * the daily auto purge is on.
 */
public class AutoPurgeFeature
{
    private static AutoPurgeFeature theInstance = null;

    private final String m_iniPath;
    private IniFile m_iniFile = null;

    private AutoPurgeFeature(String iniPath)
    {
        m_iniPath = iniPath;
    }

    public static synchronized AutoPurgeFeature getInstance(String iniPath)
    {
        if (theInstance == null || !theInstance.m_iniPath.equals(iniPath))
            theInstance = new AutoPurgeFeature(iniPath);
        return theInstance;
    }

    public void loadIniFile()
    {
        m_iniFile = new IniFile(m_iniPath);
        Properties defaults = new Properties();
        try
        {
            defaults.load(new StringReader(BrokerDefs.kDefaultIniFileContentsForWS));
        }
        catch (IOException e)
        {
            // read from a string
        }
        String[] keys = { BrokerDefs.kAutoPurgeEnabled, BrokerDefs.kPurgeStartTime, BrokerDefs.kPurgePendingJobs,
                BrokerDefs.kPurgeCancelledJobs, BrokerDefs.kPurgeCompletedJobs, BrokerDefs.kPurgeErrorJobs,
                BrokerDefs.kAutoPurgeIntervalEnable, BrokerDefs.kPurgeIntervalTime, BrokerDefs.kPurgeJobCount };
        boolean added = false;
        for (String key : keys)
        {
            if (m_iniFile.GetValue(key) == null)
            {
                m_iniFile.SetValue(key, defaults.getProperty(key, ""));
                added = true;
            }
        }
        if (added)
            m_iniFile.Save();
    }

    public boolean enabled()
    {
        return m_iniFile != null && m_iniFile.GetBooleanValue(BrokerDefs.kAutoPurgeEnabled);
    }
}
