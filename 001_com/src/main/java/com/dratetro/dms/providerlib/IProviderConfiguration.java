package com.dratetro.dms.providerlib;

/**
 * The settings a provider's connection manager runs with: which engines to make, the provider's
 * name, how many jobs at once.
 */
public interface IProviderConfiguration
{
    boolean CheckSettings();

    void DoSettings();

    IEngineFactory getEngineFactory();

    String getEngineHostname();

    String getProviderName();

    boolean getAutoconnect();

    int getDebugOutput();

    int getMaxJobs();

    void setMaxJobs(int maxJobs);

    void setMaxJobsSupported(int maxJobsSupported);
}
