package com.dratetro.dmfengine.autotasks;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfservice.IServiceProperties;

import java.util.List;

/**
 * Interface for TimerTaskScheduler. TimerTaskSCheduler used to analyze the Timer task that need to be scheduled upon
 * server startup
 *
 */
public interface ITimerTaskScheduler {

	/**
	 * Schedules Timer Tasks based on the input configurations/surrounding environment
	 * @param properties service properties
	 * @param jobManager JobManger for getting jobs
	 */
    void schedule(IServiceProperties properties, IJobManager jobManager);
    
    /**
     * given properties and job manager load tasks
     * @param properties service properties
     * @param jobManager JobManger for getting jobs
     * @return List of timer tasks
     */
    List<AbstractTimerTask> generateTasks(IServiceProperties properties, IJobManager jobManager);
    
    /**
     * cancel timer. cancel all scheduled
     */
    void cancel();

}
