/*
 * Guice module that binds each engine and service interface to its implementation. The
 * application's injector uses it alone, or with the mock module's bindings laid over it. Five
 * bindings are singletons, one instance per injector, so the application, resource finders and
 * engine share the repository, resource manager, copy service, properties and scheduler. Job
 * objects come from a generated assisted-injection factory.
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.AMAMediaFolderManagerImpl;
import com.dratetro.dmfengine.IAMAMediaFolderManager;
import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.IJobFactory;
import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.IJobStatusRepository;
import com.dratetro.dmfengine.IOutputFileManager;
import com.dratetro.dmfengine.IProfileManager;
import com.dratetro.dmfengine.IWatchManager;
import com.dratetro.dmfengine.JobImpl;
import com.dratetro.dmfengine.JobManagerImpl;
import com.dratetro.dmfengine.JobStatusRepository;
import com.dratetro.dmfengine.OutputFileManagerImpl;
import com.dratetro.dmfengine.ProfileManagerImpl;
import com.dratetro.dmfengine.WatchManagerImpl;
import com.dratetro.dmfengine.autotasks.ITimerTaskScheduler;
import com.dratetro.dmfengine.autotasks.TimerTaskScheduler;
import com.dratetro.dmfengine.natives.IVideoAnalyzer;
import com.dratetro.dmfengine.natives.VideoAnalyzer;
import com.dratetro.dmfengine.services.CopyServiceImpl;
import com.dratetro.dmfengine.services.ExternalService;
import com.dratetro.dmfengine.services.ICopyService;
import com.dratetro.dmfengine.services.IExternalService;
import com.dratetro.dmfengine.util.IResourceManager;
import com.dratetro.dmfengine.util.ResourceManager;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;

public class IoCContainer extends AbstractModule
{
    public IoCContainer()
    {
    }

    @Override
    protected void configure()
    {
            bind(IJobStatusRepository.class).to(JobStatusRepository.class).in(Singleton.class); // single server
            // Unscoped here: each injection builds a new object unless the implementing class
            // declares a scope itself.
            bind(IJobManager.class).to(JobManagerImpl.class);
            bind(IProfileManager.class).to(ProfileManagerImpl.class);
            bind(IAMAMediaFolderManager.class).to(AMAMediaFolderManagerImpl.class);
            bind(IWatchManager.class).to(WatchManagerImpl.class);
            bind(IOutputFileManager.class).to(OutputFileManagerImpl.class);
            bind(IVideoAnalyzer.class).to(VideoAnalyzer.class);
            bind(IExternalService.class).to(ExternalService.class);
            bind(IResourceManager.class).to(ResourceManager.class).in(Singleton.class); // single server
            bind(ICopyService.class).to(CopyServiceImpl.class).in(Singleton.class); // single server
            bind(IServiceProperties.class).to(ServicePropertiesImpl.class).in(Singleton.class); // central for Restlet and engine
            bind(ITimerTaskScheduler.class).to(TimerTaskScheduler.class).in(Singleton.class);
            
            // Guice generates the IJobFactory implementation; its methods build JobImpl, passing
            // the method arguments to the assisted constructor parameters and injecting the rest.
            install(new FactoryModuleBuilder().implement(IJob.class, JobImpl.class).build(IJobFactory.class));
    }

}
