package com.dratetro.workgroup.configuration;

/**
 * A configuration factory tied to one identified owner, such as a health status provider.
 */
public interface IIdentifiableConfigurationFactory extends IConfigurationFactory
{
    String getID();
}
