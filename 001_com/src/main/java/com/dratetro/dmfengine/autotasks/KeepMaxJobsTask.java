/*
 * Prunes finished jobs on a timer. init reads, for the COMPLETED, CANCELLED and ERROR states, how
 * many jobs to keep. run sorts the job manager's jobs newest first, has findJobsByState pick the
 * surplus for each configured state, and removes those jobs by id. init must run before run,
 * because jobManager and jobCheckList are only filled there.
 */
package com.dratetro.dmfengine.autotasks;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.IJob.State;
import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfservice.IServiceProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The Class KeepMaxJobsTask. Removes jobs beyond the configured number to keep for each finished state,
 * keeping the newest.
 * 
 */
public class KeepMaxJobsTask extends AbstractTimerTask {

    protected static List<State> jobFilters = Arrays.asList(new State[] { State.COMPLETED, State.CANCELLED, State.ERROR });

    /**
     * Maps a state to its keep count. Only states with a configured count of zero or more are
     * entered, so a state without a property is never pruned.
     */
    protected HashMap<State, Integer> jobCheckList = new HashMap<State, Integer>();

    @Override
    public AbstractTimerTask init(IServiceProperties properties, IJobManager jobManager) {
        super.init(properties, jobManager);

        for (State state : jobFilters) {
            // The key is the class name, a dot and the state's string form; the default of -1
            // marks the state as not configured.
            int numberOfJobsToKeep = properties.getPropertyInt(getClassPathName() + "." + state.toString(), -1);
            if (numberOfJobsToKeep >= 0) {
                jobCheckList.put(state, numberOfJobsToKeep);
          	  	s_Logger.info(getClassPathName() + " job state:" + state + " keep:" + numberOfJobsToKeep);
            }
        }
        return this;
    }

    @Override
    public String getClassPathName() {    	
    	return this.getClass().getName();
    }
    
    @Override
    public void run() {
        // Newest first (by job sequence number), so the jobs kept are the newest.
        List<IJob> jobs = new ArrayList<IJob>(this.jobManager.getJobs());
        Collections.sort(jobs, new Comparator<IJob>() {
            public int compare(IJob a, IJob b) {
                return Integer.compare(b.getJobSeqID(), a.getJobSeqID());
            }
        });
        // Each configured state is handled separately against the same sorted list, so states
        // don't affect each other's counts.
        Iterator<?> i = jobCheckList.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            s_Logger.finer("KeepMaxJobsTask job state:" + me.getKey() + " keep:" + me.getValue());

            State targetState = (State) me.getKey();
            int toKeep = ((Integer) me.getValue()).intValue();
            List<UUID> idList = findJobsByState(jobs, targetState, toKeep);
            s_Logger.finer("KeepMaxJobsTask removing total:" + idList.size());
    	    for (UUID uuid : idList) {
				this.jobManager.removeJob( uuid, true);
			}
        }
    }

    /**
     * Skips the first tokeep jobs in the target state and collects the ids of the rest. Because
     * the list comes sorted newest first, the survivors are the newest. For example, with tokeep 2
     * and COMPLETED jobs with sequence ids 9, 7, 5, 3 and 1, the ids of 5, 3 and 1 are returned.
     * With tokeep 0, every job in that state is returned.
     */
    protected List<UUID> findJobsByState(Collection<IJob> jobs, State tarGetstate, int tokeep) {
        ArrayList<UUID> idList = new ArrayList<UUID>();
        for (IJob job : jobs) {
            if (tarGetstate == job.getState()) {
                if (tokeep <= 0) {
                    idList.add(job.getJobInfo().getId());
                }
                tokeep--;
            }
        }

        return idList;
    }
}
