package com.dratetro.workgroup.configuration;

/**
 * A settings panel that edits a configuration object.
 */
public interface IConfigurationUI
{
    /**
     * Copies the panel's values into the configuration object.
     *
     * @return false when the entered values are invalid.
     */
    boolean apply();

    /**
     * Refills the panel from the configuration object.
     */
    void reset();
}
