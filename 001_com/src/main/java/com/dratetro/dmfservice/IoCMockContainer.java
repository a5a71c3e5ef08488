/*
 * Guice module that, laid over the main module by Modules.override, replaces only the
 * external-service binding with a mock implementation.
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.services.IExternalService;
import com.dratetro.mock.dmfengine.MockMixDownService;
import com.google.inject.AbstractModule;

public class IoCMockContainer extends AbstractModule
{
    public IoCMockContainer()
    {
    }

    @Override
    protected void configure()
    {
        bind(IExternalService.class).to(MockMixDownService.class);
    }
}
