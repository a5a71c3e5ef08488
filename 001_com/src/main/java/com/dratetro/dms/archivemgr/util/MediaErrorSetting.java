package com.dratetro.dms.archivemgr.util;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationProperty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * How a media service reacts to each media error it can meet: Ok (1, go on), Warning (2, go on and
 * report a warning) or Error (3, stop the job). A subclass names its errors with their default
 * levels in setDefault(). The levels are kept in the MediaSettings configuration as
 * "level:label", or "level:label:false" for an error that offers no Error choice.
 */
public abstract class MediaErrorSetting
{
    public static final int OK = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

    /** The configuration path of the settings. */
    public static final String MEDIA_SETTINGS = "MediaSettings";

    protected static Logger s_logger = Logger.getLogger(MediaErrorSetting.class.getPackage().getName());

    /**
     * Names one media error; keys of the same name are equal.
     */
    public static class ErrorKey
    {
        private final String m_name;

        public ErrorKey(String name)
        {
            m_name = name;
        }

        public String getName()
        {
            return m_name;
        }

        public boolean equals(Object other)
        {
            return other instanceof ErrorKey && m_name.equals(((ErrorKey) other).m_name);
        }

        public int hashCode()
        {
            return m_name.hashCode();
        }

        public String toString()
        {
            return m_name;
        }
    }

    private static class ErrorEntry
    {
        String label;
        int defaultLevel;
        int level;
        boolean allowError;
    }

    private final Map<ErrorKey, ErrorEntry> m_errors = new LinkedHashMap<ErrorKey, ErrorEntry>();

    protected MediaErrorSetting()
    {
        setDefault();
    }

    /**
     * Names the errors with their labels and default levels (setErrorMap).
     */
    protected abstract void setDefault();

    public abstract String getName();

    protected void setErrorMap(ErrorKey key, String label, int defaultLevel)
    {
        setErrorMap(key, label, defaultLevel, true);
    }

    /**
     * @param allowError false for an error that may only be set to Ok or Warning
     */
    protected void setErrorMap(ErrorKey key, String label, int defaultLevel, boolean allowError)
    {
        ErrorEntry entry = new ErrorEntry();
        entry.label = label;
        entry.defaultLevel = defaultLevel;
        entry.level = defaultLevel;
        entry.allowError = allowError;
        m_errors.put(key, entry);
    }

    /**
     * @return the level set for the error (OK, WARNING or ERROR), or 0 when this setting does not
     *         name the error.
     */
    public synchronized int getErrorLevel(ErrorKey key)
    {
        ErrorEntry entry = m_errors.get(key);
        return entry == null ? 0 : entry.level;
    }

    /**
     * Takes each error's level from the MediaSettings of the configuration; an error the
     * configuration does not hold yet is added to it with its default level (stored when the
     * configuration is applied).
     */
    public synchronized void syncWithConfig(ConfigurationObject config)
    {
        for (Map.Entry<ErrorKey, ErrorEntry> error : m_errors.entrySet())
        {
            String name = error.getKey().getName();
            ErrorEntry entry = error.getValue();
            IConfigurationProperty property = config.getProperty(MEDIA_SETTINGS, name);
            if (property == null)
            {
                entry.level = entry.defaultLevel;
                config.addProperty(MEDIA_SETTINGS, name,
                    entry.defaultLevel + ":" + entry.label + (entry.allowError ? "" : ":false"));
                continue;
            }
            String value = (String) property.getValue();
            try
            {
                entry.level = Integer.parseInt(value.split(":")[0].trim());
            }
            catch (NumberFormatException e)
            {
                s_logger.warning(getName() + ": unreadable setting " + name + "=" + value);
            }
        }
    }

    public synchronized String toString()
    {
        StringBuilder text = new StringBuilder(getName()).append('[');
        for (Map.Entry<ErrorKey, ErrorEntry> error : m_errors.entrySet())
        {
            if (text.charAt(text.length() - 1) != '[')
            {
                text.append(", ");
            }
            text.append(error.getKey().getName()).append('=').append(error.getValue().level);
        }
        return text.append(']').toString();
    }
}
