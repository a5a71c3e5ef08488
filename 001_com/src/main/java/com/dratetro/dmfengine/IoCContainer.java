/*
 * Guice module that wires the engine interfaces to their implementations. The status repository,
 * resource manager, service properties and timer scheduler are Singleton-scoped, so each injector
 * shares one instance of each. The job, profile, media folder and watch managers are bound
 * unscoped here, and the factory module makes IJobFactory build JobImpl.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.autotasks.ITimerTaskScheduler;
import com.dratetro.dmfengine.autotasks.TimerTaskScheduler;
import com.dratetro.dmfengine.util.IResourceManager;
import com.dratetro.dmfengine.util.ResourceManager;
import com.dratetro.dmfservice.IServiceProperties;
import com.dratetro.dmfservice.ServicePropertiesImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;

public class IoCContainer extends AbstractModule {
    @Override
    protected void configure() {

        bind(IJobStatusRepository.class).to(JobStatusRepository.class).in(Singleton.class);

        bind(IJobManager.class).to(JobManagerImpl.class);
        bind(IProfileManager.class).to(ProfileManagerImpl.class);
        bind(IAMAMediaFolderManager.class).to(AMAMediaFolderManagerImpl.class);
        bind(IWatchManager.class).to(WatchManagerImpl.class);

        bind(IResourceManager.class).to(ResourceManager.class).in(Singleton.class);

        bind(IServiceProperties.class).to(ServicePropertiesImpl.class).in(Singleton.class);

        bind(ITimerTaskScheduler.class).to(TimerTaskScheduler.class).in(Singleton.class);

        // JobImpl receives the JobInfo passed to createJob, and Guice supplies its other
        // dependencies.
        install(new FactoryModuleBuilder().implement(IJob.class, JobImpl.class).build(IJobFactory.class));
    }
}
