package com.dratetro.dmfengine.autotasks;

/**
 * The Class JobsCleanUpTask.
 * Keeps a maximum number of jobs per state, configured under this class name.
 * 
 */
public class JobsCleanUpTask extends KeepMaxJobsTask {

    /**
     * Property keys use the runtime class name, so they are prefixed with this class's name.
     */
    @Override
    public String getClassPathName() {    	
    	return this.getClass().getName();
    }
}
