package com.dratetro.workgroup.configuration;

import java.io.Serializable;

/**
 * A property name with its text value, as a configuration object hands it out.
 */
public class ConfigurationProperty implements IConfigurationProperty, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_name;
    private final String m_value;

    public ConfigurationProperty(String name, String value)
    {
        m_name = name;
        m_value = value;
    }

    public String getName()
    {
        return m_name;
    }

    public Object getValue()
    {
        return m_value;
    }

    public String stringValue()
    {
        return m_value;
    }

    public String toString()
    {
        return m_name + "=" + m_value;
    }
}
