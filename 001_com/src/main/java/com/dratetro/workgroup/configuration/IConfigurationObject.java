package com.dratetro.workgroup.configuration;

/**
 * Configuration values grouped by path, each path holding named properties.
 */
public interface IConfigurationObject
{
    /**
     * @return the property, or null when the path holds no property of that name.
     */
    IConfigurationProperty getProperty(String path, String name);

    /**
     * Sets a property; the change is pending until the object is applied.
     */
    void addProperty(String path, String name, String value);
}
