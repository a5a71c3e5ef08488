package com.dratetro.workgroup.health.common;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationProperty;

import javax.swing.JTextField;

/**
 * Reads settings of a configuration object's default path, changes not yet applied included.
 * A missing key throws NullPointerException.
 */
public class ConfigUtil
{
    private ConfigUtil()
    {
    }

    /**
     * Shows the key's value as a float in the field; a missing or non-numeric value leaves the
     * field as it is.
     */
    public static void setTextFieldWithFloatProperty(JTextField textField, String key, ConfigurationObject configObject)
    {
        IConfigurationProperty property = configObject.getProperty(configObject.getDefaultPath(), key);
        if (property == null)
        {
            return;
        }
        try
        {
            textField.setText(Float.toString(Float.parseFloat(property.stringValue())));
        }
        catch (NumberFormatException e)
        {
            // Not a number: the field keeps its text
        }
    }

    public static int getConfigurationChangeInt(ConfigurationObject configObject, String key)
    {
        return Integer.parseInt(getConfigurationChangeToString(configObject, key).trim());
    }

    public static String getConfigurationChangeString(ConfigurationObject configObject, String key)
    {
        return (String) getProperty(configObject, key).getValue();
    }

    public static String getConfigurationChangeToString(ConfigurationObject configObject, String key)
    {
        return getProperty(configObject, key).getValue().toString();
    }

    private static IConfigurationProperty getProperty(ConfigurationObject configObject, String key)
    {
        IConfigurationProperty property = configObject.getProperty(configObject.getDefaultPath(), key);
        if (property == null)
        {
            throw new NullPointerException("No configuration value for " + key);
        }
        return property;
    }
}
