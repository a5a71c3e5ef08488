package com.dratetro.dmfengine.autotasks;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfservice.IServiceProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation for the TimerTaskScheduler. TimerTaskSCheduler used to analyze the Timer task that need to be
 * scheduled upon server startup
 *
 */
public class TimerTaskScheduler implements ITimerTaskScheduler{
    /**  server logger. */
    protected static final Logger s_logger = Logger.getLogger(TimerTaskScheduler.class.getPackage().getName());
    
    /**
     * Java internal timer instance.
     */
    private static Timer timer = new Timer();    
    
    /**
     * Schedules the timer tasks generated from the serviceProperties
     *  
     * @param properties The service Properties
     * @param jobManager The job Manager for the current job app data based on job engines
     */
    @Override
	public void schedule(IServiceProperties properties, IJobManager jobManager) {
    	// Tasks are built for every configured class, but only those with a start date get
    	// scheduled.
    	List<AbstractTimerTask> result = generateTasks(properties, jobManager);
        for (AbstractTimerTask timerTask : result) {
        	s_logger.info("schedule task=" + timerTask.toString());
            if (timerTask.getStartDate() != null) {
                // The timer is static, so all instances share one thread. A task can be scheduled
                // only once, and after cancel() any further schedule throws IllegalStateException.
                timer.scheduleAtFixedRate(timerTask, timerTask.getStartDate(), timerTask.getPeriod());
            }
        }    	    
    
    }
    
	@Override
	public List<AbstractTimerTask> generateTasks(IServiceProperties properties, IJobManager jobManager) {
		// The value under this class's name is a ';'-separated list of fully qualified task class
		// names.
		String pstring = properties.getProperty(getClass().getName(), null);
		if (pstring == null) {
			return Collections.emptyList();
		}

        String items[] = pstring.split(";");

        List<AbstractTimerTask> result = new ArrayList<AbstractTimerTask>();
		// One try covers the whole loop: the first class that fails to load, instantiate or init
		// stops the rest, and tasks built before it are still returned.
		try {
			for (String taskString : items) {
	                Class<?> tkClass = Class.forName(taskString);
	                Object tkTask = tkClass.newInstance();
	                // Classes that are not AbstractTimerTask subclasses are dropped without a log
	                // entry.
	                if (tkTask instanceof AbstractTimerTask) {
						result.add(((AbstractTimerTask) tkTask).init(properties, jobManager));
	                }	
			}
		} catch (Exception nf) {
			s_logger.log(Level.SEVERE, "Exception during scheduling TimerTask based on the configuration file");
			s_logger.log(Level.SEVERE, nf.getMessage(), nf);
		}
	        
		return result;
	}    
    
	@Override
    public void cancel() {
    	// Stops the shared timer for every instance and discards all scheduled tasks.
    	timer.cancel();
    }
}
