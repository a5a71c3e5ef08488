package com.dratetro.dms.pluginhelper;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PluginHelper2 extends PluginHelper implements IPluginHelper2 {
	/**
	 * Each call builds a new helper, so no instance is shared between callers.
	 */
	public static PluginHelper2 instance() {
		return new PluginHelper2();
	}

	/**
	 * @param jidstring
	 *                the job id
	 * @return a map of the supplemental information
	 * @throws Exception
	 *                 if any error occurs
	 */
	public Map<String, String> GetJobResult(String jidstring) throws Exception {
		// create a new JobID
		JobID jobID = new JobID(jidstring);

		// create an empty JobParameterList to hold the parameters
		JobParameterList jobParameterList = new JobParameterList();

		// attempt to get the job results
		DMSResult status = mBroker.GetJobResults(mConnectionID, jobID, jobParameterList);
		// Any status other than errNone becomes a plain Exception carrying the localized message.
		// No partial results are returned.
		if (!status.equals(DMSResult.errNone)) {
			throw new Exception(status.GetLclUIString());
		}

		// copy the parameters into a map.
		// Note this does not recursively explore and flatten the parameters.
		HashMap<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < jobParameterList.size(); i++) {
			Parameter p = jobParameterList.elementAt(i);
			// Null entries are skipped. A parameter with a duplicate name overwrites the earlier
			// value, so the last one wins.
			if (p != null) {
				String name = p.getName();
				String value = p.getValue();
				result.put(name, value);
			}
		}

		return result;
	}

	/**
	 * @param serviceName
	 *                the name of the service
	 * @param profileName
	 *                the name of the profile
	 * @param profile
	 *                the profile to add
	 * @return errNone if profile added successfully, else an error code
	 */
	public DMSResult AddProfile(String serviceName, String profileName, Profile profile) {
		// The broker status is passed back unchanged, and this method never throws on failure.
		DMSResult r = mBroker.AddProfile(mConnectionID, serviceName, profileName, profile);
		return r;
	}

	/**
	 * @param serviceName
	 *                the name of the service
	 * @param profileName
	 *                the name of the profile
	 * @param profile
	 *                the profile to update
	 * @return errNone if profile updated successfully, else an error code
	 */
	public DMSResult UpdateProfile(String serviceName, String profileName, Profile profile) {
		DMSResult r = mBroker.UpdateProfile(mConnectionID, serviceName, profileName, profile);
		return r;
	}

	/**
	 * @param serviceName
	 *                the name of the service
	 * @param profileName
	 *                the name of the profile
	 * 
	 * @return The parameter list of the specified profile.
	 */
	public ParameterList getProfileParameterList(String serviceName, String profileName) throws Exception {
		Profile profile = new Profile();
		DMSResult status = mBroker.GetProfile(mConnectionID, serviceName, profileName, profile);
		// errNoKnownProfiles is accepted as well as errNone, so this call does not throw in that
		// case. It returns whatever parameters the newly constructed Profile holds.
		if (!(status.equals(DMSResult.errNone) || status.equals(DMSResult.errNoKnownProfiles))) {
			throw new Exception(status.GetLclUIString());
		}
		ParameterList parameterList = profile.getParameters();
		return parameterList;
	}

	/**
	 * @param serviceName
	 *                the name of the service
	 * @return List of job info structs for the specified service
	 * @throws Exception
	 *                 if any error occurs
	 */
	public List<JobInfo> ListJobInfo(String serviceName) throws Exception {
		// A null or empty service name fails here with IllegalArgumentException before the broker
		// is contacted.
		if (serviceName == null || serviceName.length() == 0)
			throw new IllegalArgumentException("serviceName is empty");

		// create a filter
		JobInfo filter = new JobInfo();
		filter.setService(serviceName);

		// get job info
		Vector<JobInfo> jobInfos = new Vector<JobInfo>();
		DMSResult status = mBroker.ListJobsInfo(mConnectionID, filter, jobInfos);
		if (!status.equals(DMSResult.errNone)) {
			throw new Exception(status.GetLclUIString());
		}
		// Copying the Vector into an array gives a snapshot, and the wrapper makes the returned
		// list read-only. Callers cannot alter it or the Vector behind it.
		return Collections.unmodifiableList(Arrays.asList(jobInfos.toArray(new JobInfo[0])));
	}

	/**
	 * @param jidstring
	 *                the job id
	 * @return the JobInfo structure
	 * @throws Exception
	 *                 if any error occurs
	 */
	public JobInfo GetJobInfo(String jidstring) throws Exception {
		// create a new JobInfo
		JobInfo jobInfo = new JobInfo();
		JobID jid = new JobID(jidstring);
		DMSResult status = mBroker.GetJobInfo(mConnectionID, jid, jobInfo);
		if (!status.equals(DMSResult.errNone)) {
			throw new Exception(status.GetLclUIString());
		}

		return jobInfo;
	}

    /**
     * Change the job priority
     *
     * @param  jidstring the job id
     * @param  newPriority the new priority
     * @return the modified JobInfo structure sent to the broker (on errNone)
     * @throws Exception  if any error occurs
     */
    public JobInfo setJobPriority( String jidstring, int newPriority )
                                                           throws Exception {
        // set data
        JobInfo info = new JobInfo();
        JobID   id   = new JobID(jidstring);
        // Only the ID and priority are set on this JobInfo. The returned object is this request,
        // not the job's full state read back from the broker.
        info.setID( id );
        info.setPriority( newPriority );

        // update
        DMSResult  result = mBroker.SetJobInfo( mConnectionID, id, info );
        if ( ! result.equals(DMSResult.errNone) ) {
            throw new Exception( result.GetLclUIString() );
        }
        return info;
    }

	/**
	 * @param jobIDString
	 *                jobIDString
	 * @return errNone if the job was restarted successfully, else an error code
	 */
	public DMSResult RetryJob(String jobIDString){
		// Unlike the job queries above, a failure here is returned as a status and not thrown.
		DMSResult r = mBroker.RestartJob(mConnectionID, new JobID(jobIDString));
		return r;
	}

}
