package com.dratetro.workgroup.health.common;

import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigured;

/**
 * A health status provider with settings, offered through its configuration factory.
 */
public interface IConfigurableHealthStatusProvider extends IConfigured
{
    IConfigurationFactory getConfigurationFactory();
}
