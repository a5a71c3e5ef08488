package com.dratetro.workgroup.configuration;

import java.io.Serializable;

import javax.swing.JPanel;

/**
 * Offers a settings panel for a configuration object. Factories travel to the configuration tool
 * and back, so they are serializable.
 */
public interface IConfigurationFactory extends Serializable
{
    /**
     * @return a new panel editing the factory's configuration object, or null when the factory has
     *         no panel.
     */
    JPanel getUI();

    /**
     * @return the name the configuration tool shows for these settings.
     */
    String getName();

    IConfigurationObject getConfigurationObject();

    /**
     * Replaces the configuration object that later panels edit. Factories that keep their object
     * for good leave this as it is.
     */
    default void setConfigurationObject(ConfigurationObject configurationObject)
    {
    }
}
