package com.dratetro.workgroup.configuration;

/**
 * One named value of a configuration object.
 */
public interface IConfigurationProperty
{
    String getName();

    Object getValue();

    /**
     * @return the value as text, or null when there is no value.
     */
    String stringValue();
}
