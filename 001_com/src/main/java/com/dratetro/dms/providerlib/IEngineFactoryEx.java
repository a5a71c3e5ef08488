package com.dratetro.dms.providerlib;

/**
 * An engine factory that holds resources of its own, released by Destroy when the provider stops.
 */
public interface IEngineFactoryEx extends IEngineFactory
{
    void Destroy();
}
