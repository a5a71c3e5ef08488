package com.dratetro.workgroup.configuration;

/**
 * Something whose settings a configuration factory carries; it takes back an edited factory.
 */
public interface IConfigured
{
    /**
     * Applies the settings held by the edited factory.
     *
     * @return the factory as it stands after the update.
     */
    IConfigurationFactory update(IConfigurationFactory factory);
}
