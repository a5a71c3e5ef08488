package com.dratetro.workgroup.configuration;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The remote service through which the workgroup's configuration tool edits the settings a
 * process offers.
 */
public interface IConfigurationService extends Remote
{
    /**
     * @return the configuration factories the process offers.
     */
    List<IConfigurationFactory> getConfigurationFactories() throws RemoteException;

    /**
     * Hands an edited factory to the object it configures.
     *
     * @return the factory as that object returns it.
     */
    IConfigurationFactory update(IConfigurationFactory factory) throws RemoteException, ConfigurationServiceSetup.InstallException;
}
