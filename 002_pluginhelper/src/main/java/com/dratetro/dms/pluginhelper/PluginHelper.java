/*
 * Wraps a single broker connection for a plugin. login creates the broker proxy and the
 * connection, and every later call passes the stored connection ID to the broker and turns any
 * result other than errNone into an exception carrying the localized message. submitBatch turns
 * maps of asset IDs and string parameters into one job per asset through getJobStuff, then submits
 * them all as one batch. The IDs it returns feed getJobStates, cancelJobs and deleteJobs. login
 * must run before the other broker calls, because mBroker, mConnectionID and mConnectionInfo are
 * set only there. The static methods at the end drive these calls for manual and timing tests.
 */
package com.dratetro.dms.pluginhelper;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuff;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class PluginHelper implements IPluginHelper {
	private static final Logger s_logger = Logger.getLogger(PluginHelper.class.getName());

	/**
	 * Shared connection state, all assigned by login. mConnectionInfo is read again later for the
	 * user name, password, machine name and IP when jobs are built, so it must stay the object
	 * that was used to connect.
	 */
	BrokerProxy mBroker = null;
	ConnectionID mConnectionID = null;
	ConnectionInfo mConnectionInfo = null;
    /**
     * True only between a successful Connect in login and the next logout call; isLogin reports
     * it.
     */
    private boolean login = false;
	
	/**
	 * Returns a fresh, unconnected helper on each call, not a shared one, so each caller must log
	 * in on its own instance.
	 */
	public static PluginHelper instance() {
		return new PluginHelper();
	}

    public void login(String appname, String host, String user, String password, Boolean pwdencrypted) throws Exception {
        String brokerurl = "http://" + host;
        Password pwd = new Password(password,pwdencrypted);
        // The proxy is assigned before Connect runs, so after a failed connect mBroker is non-null
        // and SetUICallBack will accept a callback even though login threw.
        mBroker = new BrokerProxy(brokerurl);
        InetAddress addr = null;
        String localIP = "";
        String localMachine = "";
        addr = InetAddress.getLocalHost();
        localIP = addr.getHostAddress();
        localMachine = addr.getCanonicalHostName();	        
        
        mConnectionInfo = new ConnectionInfo();
        mConnectionInfo.setType(1);
        mConnectionInfo.setUserName(user);
        mConnectionInfo.setPassword(pwd);
        mConnectionInfo.setMachineIP(localIP);
        mConnectionInfo.setMachine(localMachine);
        mConnectionInfo.setApplication(appname); /*name to show submiter - use this plugin*/
        
        mConnectionID = new ConnectionID();
        //call to DMS broker to connect
        DMSResult status = mBroker.Connect(mConnectionID, mConnectionInfo);
        if (!status.equals(DMSResult.errNone)) {
        	throw new Exception(LocalizationHelper.formatMessage("DMS LOGIN FAILED: {0}", status.GetLclUIString()));
        }
        
        // Reached only when Connect returned errNone, so a failed login leaves the flag false.
        this.login = true;
    }
    
    /**
     * Requires a prior login, since mBroker is dereferenced directly and is null until login
     * creates it.
     */
    public void logout() throws Exception {
		DMSResult status = mBroker.Disconnect(mConnectionID);
		// The flag is cleared before the status check, so isLogin reports false even when
		// Disconnect fails and this method throws.
		this.login = false;
		if (!status.equals(DMSResult.errNone)) {
			throw new Exception(LocalizationHelper.formatMessage("DMS LOGOUT FAILED: {0}", status.GetLclUIString()));
		}
    }
    
    /**
     * ListProfiles fills the vector in place. When the broker reports errNoKnownProfiles, the
     * vector comes back as returned without an exception, typically empty.
     */
    public Vector getProfileNames(String serviceName) throws Exception {
    	Vector<String> profileNames = new Vector<String>();
    	
        DMSResult status = mBroker.ListProfiles(mConnectionID, serviceName, profileNames);
        
        //this function can return with "not known profile found" error, which is workable also
        if (!(status.equals(DMSResult.errNone)) && !(status.equals(DMSResult.errNoKnownProfiles))) {
            throw new Exception(status.GetLclUIString());
        }
        
        return profileNames;
    }
    
    /**
     * Groups the profile's parameters into a map keyed by sub-job ID, where each value is a map
     * from parameter name to value. For example, A and B under sub-job "1" and C under sub-job "2"
     * give {"1": {A, B}, "2": {C}}.
     */
    public Map getProfileParameters(String serviceName, String profileName) throws Exception {
        Profile profile = new Profile();
    	
        DMSResult status = mBroker.GetProfile(mConnectionID, serviceName, profileName, profile);
        
        //this function can return with "not known profile found" error, which is workable also
        if (!(status.equals(DMSResult.errNone)) && !(status.equals(DMSResult.errNoKnownProfiles))) {
            throw new Exception(status.GetLclUIString());
        }
        
        ParameterList parameterList = profile.getParameters();
        
        HashMap profileResultMap = new HashMap();
        for(int i=0; (i < parameterList.size()); i++) {
        	Parameter parameter = parameterList.elementAt(i);
        	String subjobID = parameter.getProfileSubJobID();
        	// Reuses the inner map already created for this sub-job ID; a null sub-job ID is a
        	// valid HashMap key and groups all such parameters together.
        	HashMap sublist = (HashMap)profileResultMap.get(subjobID);
        	if (sublist == null) {
        		sublist = new HashMap();
        	}  	
        	// A repeated parameter name within the same sub-job overwrites the earlier value, so
        	// only the last one survives.
        	sublist.put(parameter.getName(), parameter.getValue());
            // Putting the inner map back each time is harmless for an existing group; it is what
            // inserts a newly created group.
            profileResultMap.put(subjobID, sublist);
        }
        
        return profileResultMap;
    }
    
    /**
     * Fetches the whole profile just to look up one parameter. It returns null both when the name
     * is absent and when the profile is unknown (errNoKnownProfiles).
     */
    public String getProfileParameterValue(String serviceName, String profileName, String parameterName) throws Exception {
        Profile profile = new Profile();
    	
        DMSResult status = mBroker.GetProfile(mConnectionID, serviceName, profileName, profile);
        
        //this function can return with "not known profile found" error, which is workable also
        if (!(status.equals(DMSResult.errNone)) && !(status.equals(DMSResult.errNoKnownProfiles))) {
            throw new Exception(status.GetLclUIString());
        }
        
        ParameterList parameterList = profile.getParameters();
        
        Parameter parametere = parameterList.GetParameter(parameterName);
        if (parametere != null) {
        	return parametere.getValue();
        }
        
        return null;
    }    
	
	/**
	 * Expects args to hold "parms" (required; a missing entry fails when the profile key is read),
	 * optionally "asset_mobids" and "asset_monikers" (key is the asset ID, value is the display
	 * name), optionally "asset_unique_mobids" and optionally "job_priority" as a decimal string.
	 */
	public Vector<String> submitBatch(HashMap args) throws Exception {
		Vector<String> jobids = new Vector<String>();

		HashMap mobAssets = (HashMap)args.get("asset_mobids");
		HashMap monikerAssets = (HashMap)args.get("asset_monikers");
		HashMap parms = (HashMap)args.get("parms");
		
		String priorityString = (String)args.get("job_priority");
		// A non-numeric priority throws NumberFormatException. An absent one becomes -1, and like
		// 0 it leaves the default priority of 50 from getJobStuff in place.
		int priority = priorityString == null ? -1 : Integer.parseInt(priorityString);
		
		JobStuffList jsl = new JobStuffList();
		if (mobAssets != null) {
			Iterator it = mobAssets.keySet().iterator();
			while(it.hasNext()) {
				String key = (String)it.next();
				JobStuff js = getJobStuff((String)mobAssets.get(key), "mob", key, parms);
				// Only a positive priority overrides the default; it is written to both the
				// JobStuff and its JobInfo.
				if (priority > 0) {
					js.setPriority(priority);
					js.getInfo().setPriority(priority);
				}
				jsl.addElement(js);
			}
		}
		if (monikerAssets != null) {
			HashMap uniqueMobIds = (HashMap)args.get("asset_unique_mobids");
			// Only the map sizes are compared, not their keys. A moniker key missing from the mob
			// ID map therefore gets a null secondary ID and no unique_mobid parameter, without any
			// error.
			if (uniqueMobIds != null && uniqueMobIds.size() != monikerAssets.size())  {
				throw new IllegalArgumentException("Number of moniker and mobid mismatch");
			}
			Iterator it = monikerAssets.keySet().iterator();
			while(it.hasNext()) {
				String key = (String)it.next();
				String mobIds = uniqueMobIds != null ? (String)uniqueMobIds.get(key) : null;
				JobStuff js = getJobStuff((String)monikerAssets.get(key), "moniker", key, mobIds, parms);
				if (priority > 0) {
					js.setPriority(priority);
					js.getInfo().setPriority(priority);
				}
				jsl.addElement(js);
			}
		}

		// The batch-level profile name comes from the lowercase "profile" key. It is also copied
		// into every job's parameter list by getJobStuff.
		String profile = parms.containsKey("profile") ? (String)parms.get("profile") : "";		
		NotifyInfo ni = new NotifyInfo();
		// The notification address is set to the local machine IP captured at login.
		ni.setEMail(mConnectionInfo.getMachineIP());
		
		JobID batchID = new JobID();
		Vector<JobID> IDs = new Vector<JobID>();
		
		// SubmitBatch fills batchID and IDs in place. If both asset maps are absent or empty, an
		// empty job list is submitted.
		DMSResult status = mBroker.SubmitBatch(mConnectionID, profile, jsl, ni, IDs, batchID);
		// The returned vector always starts with the batch ID, followed by the per-job IDs in the
		// broker's order. Callers that pass it to getJobStates or cancelJobs therefore include the
		// batch itself.
		jobids.add(batchID.toString());
		for (int i = 0; i < IDs.size(); i++) {
			jobids.add( IDs.get(i).toString() );
		}
		// The IDs are collected before the status check, but a failed status throws and discards
		// them.
		if (!status.equals(DMSResult.errNone)) {
			throw new Exception(status.GetLclUIString());
		}
		
		return jobids;
	}
	
	/**
	 * Builds a job without a secondary ID, as used for mob assets.
	 */
	protected JobStuff getJobStuff(String displayName, String idType, String id, HashMap parms) {
		return getJobStuff(displayName, idType, id, null, parms);
	}
	
	/**
	 * Builds a parameter list in a fixed order: first the ID under the name idType ("mob" or
	 * "moniker"), then an optional unique_mobid, then mmCredentials, then every entry of parms as
	 * a string parameter. It then wraps the list with a JobInfo into a JobStuff.
	 */
	protected JobStuff getJobStuff(String displayName, String idType, String id, String secondaryID, HashMap parms) {
		JobParameterList jpl = new JobParameterList();
		
		Parameter p = new Parameter(idType, id, ParameterType.kString);
		jpl.addElement(p);

		if (secondaryID != null) {
			//this is the moniker version, so we need to pass the mobid as well
			s_logger.info("submitBatch: getJobStuff secondaryID=" + secondaryID);
			Parameter p2 = new Parameter("unique_mobid", secondaryID, ParameterType.kString);
			jpl.addElement(p2);
		}
		// With no Source_Server the credentials value keeps its tag structure but every field is
		// empty. Otherwise it carries the server name, the logged-in user and the password in the
		// form Password.getEncryptedPassword returns.
		if (parms.get("Source_Server")==null) {
		p = new Parameter("mmCredentials");
			p.setType(ParameterType.kMMCredentials);
			p.setValue("<hostname></hostname>"
					+ "<userid></userid>"
					+ "<password></password>");
		}else {
			p = new Parameter("mmCredentials");
			p.setType(ParameterType.kMMCredentials);
			p.setValue("<hostname>" + parms.get("Source_Server") + "</hostname>"
					+ "<userid>" + mConnectionInfo.getUserName() + "</userid>"
					+ "<password>" + mConnectionInfo.getPassword().getEncryptedPassword() + "</password>");
		}

		jpl.addElement(p);
		
		// Every parms entry is copied verbatim via toString, including Service and profile, so a
		// null value in parms throws NullPointerException here.
		Iterator it = parms.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			p = new Parameter(entry.getKey().toString(), entry.getValue().toString(), ParameterType.kString);
			jpl.addElement(p);
		}
		
		// Results are ignored; the job is named after the asset's display name and attributed to
		// the logged-in user and the local canonical host name.
		JobInfo ji = new JobInfo();
		ji.setIgnoreResults(true);
		ji.setName(displayName);
		ji.setUser(mConnectionInfo.getUserName());
		ji.setConsumer(mConnectionInfo.getMachine());
		ji.setProfileName(parms.containsKey("profile") ? (String)parms.get("profile") : "");
		ji.setService((String)parms.get("Service"));
		
		JobStuff js = new JobStuff();
		js.setInfo(ji);
        // Default priority; submitBatch overwrites it only when job_priority is positive.
        js.setPriority(50);
		js.setServiceName((String)parms.get("Service"));
		js.setParams(jpl);
		
		return js;
	}

	/**
	 * Registers broker UI callbacks; this works only after login has created the proxy.
	 */
	public void SetUICallBack(IUIUpdates callBack) throws IllegalStateException {
		if (this.mBroker == null) {
			throw new IllegalStateException("DMS broker is not created");
		}
		mBroker.SetUICallBack(callBack);
	}
	
	/**
	 * ListJobStates fills the map from job ID to state string. Any overall failure throws, and no
	 * partial map is returned.
	 */
	public HashMap<String, String> getJobStates(Vector<String> jobIDList) throws Exception {
		HashMap<String, String> jobStateMap = new HashMap<String, String>();
		
        DMSResult status = mBroker.ListJobStates(mConnectionID, jobIDList, jobStateMap);
        if (!status.equals(DMSResult.errNone)) {
            throw new Exception(status.GetLclUIString());
        }
        
        return jobStateMap;
	}
	
	/**
	 * After the broker reports per-job results, each one is replaced with DMSResult("true") when
	 * it was errNone, and with DMSResult("false") otherwise. For example, {a: errNone, b: another
	 * error} becomes {a: "true", b: "false"}.
	 */
	public HashMap<String, DMSResult> deleteJobs(Vector<String> jobIDList) throws Exception {
		HashMap<String, DMSResult> results = new HashMap<String, DMSResult>();
		
        DMSResult status = mBroker.DeleteJobs(mConnectionID, jobIDList, results);
        if (!status.equals(DMSResult.errNone)) {
            throw new Exception(status.GetLclUIString());
        }
        
        Set jobids = results.keySet();
        for (Iterator it = jobids.iterator();it.hasNext();) {
        	String jobid = (String)it.next();
        	DMSResult result = results.get(jobid);
        	// Replacing the value of an existing key is not a structural change to a HashMap, so
        	// the keySet iteration does not fail with ConcurrentModificationException.
        	if (result.equals(DMSResult.errNone)) {
        		results.put(jobid, new DMSResult(Boolean.TRUE.toString()));
        	} else {
        		results.put(jobid, new DMSResult(Boolean.FALSE.toString()));
        	}
        }
        
        return results;
	}	
	
	/**
	 * Same flow as deleteJobs, but through CancelJobs: an overall failure throws, and per-job
	 * results are folded to "true" or "false".
	 */
	public HashMap<String, DMSResult> cancelJobs(Vector<String> jobIDList) throws Exception {
		HashMap<String, DMSResult> results = new HashMap<String, DMSResult>();
		
        DMSResult status = mBroker.CancelJobs(mConnectionID, jobIDList, results);
        if (!status.equals(DMSResult.errNone)) {
            throw new Exception(status.GetLclUIString());
        }
        
        Set jobids = results.keySet();
        for (Iterator it = jobids.iterator();it.hasNext();) {
        	String jobid = (String)it.next();
        	DMSResult result = results.get(jobid);
        	if (result.equals(DMSResult.errNone)) {
        		results.put(jobid, new DMSResult(Boolean.TRUE.toString()));
        	} else {
        		results.put(jobid, new DMSResult(Boolean.FALSE.toString()));
        	}
        }
        
        return results;
	}	

    /**
     * Builds a fixed archive parameter set for the timing tests. Note that "Profile" with a
     * capital P is an ordinary job parameter, while only the lowercase "profile" added below is
     * read as the profile name by submitBatch and getJobStuff.
     */
    private static HashMap<String, String> createParms(String profileName) {
		HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("unique_mobid", "12345");
        parms.put("mmCredential", "com.dratetro.dms.archiveXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXx");
        parms.put("Service", "com.dratetro.dms.archive");
        parms.put("Source_Server", "ram3");
        parms.put("Destination_Path", "AvidAM\\Bin1");
        parms.put("Destination_Server", "ram3");
        parms.put("Quality", "Highest");
        parms.put("Profile", "This is my profile");
        parms.put("Partition", "bigone");
        if (profileName != null) {
        	parms.put("profile", profileName);
        }
        return parms;
	}

    /**
     * Submits one batch of numOfJobs moniker jobs. The moniker map and the unique mob ID map share
     * the same keys, differing only by the loop index, so the size check in submitBatch passes.
     * For example, numOfJobs = 3 gives indices 0, 1 and 2 in both maps.
     */
    private static void submitOneArchiveBatchJob(PluginHelper ph, int numOfJobs, String profileName) 
            throws Exception {

        // create the map to support creating multiple jobs
		HashMap<String, HashMap<String, String>> jobargs = new HashMap<String, HashMap<String, String>> ();
		
		HashMap<String, String> items = new HashMap<String, String>();
		for (int i=0; i < numOfJobs; i++) {
			items.put("1|2763674A-AD63-4577-89F4-2DB000B97F03|*|" + i + "|*", "My Clip Name " + i);
		}
		HashMap<String, String> parms = createParms(profileName);
		// now create the child map that goes with the parent map (string->string)
		// supports multiple jobs within a batch job
		// we will create (numOfJobs) jobs
		HashMap<String, String> mobidList = new HashMap<String, String>();
		for (int j=0; j < numOfJobs; j++) {
		   mobidList.put("1|2763674A-AD63-4577-89F4-2DB000B97F03|*|" + j + "|*"
		                , "060a2b340101010101010f0013-000000-000135ce71adec7a-060e2b347f7f-2a80_" + j);
		}
		
        jobargs.put("asset_monikers", items);
		jobargs.put("parms", parms); // job parameters
		jobargs.put("asset_unique_mobids", mobidList); // embedded mob ids
		ph.submitBatch(jobargs);    	
    }
    
    /**
     * Runs avgLoopLimit passes of numOfBatchJobs submissions each and returns the average time per
     * pass in milliseconds, truncated by integer division. For example, 10 batches of 20 ms over 5
     * passes total 1000 ms and return 200.
     */
    private static long submitBatchesOfArchiveJobs(PluginHelper ph, int numOfBatchJobs, int numOfJobs, String profileName)
            throws Exception {
    	
    	long total = 0;
        int avgLoopLimit = 5;
    	for (int avgLoop = 0; avgLoop < avgLoopLimit; avgLoop++) {
            for (int i=0; i < numOfBatchJobs; i++) {
                System.out.println("Processing Loop: " + avgLoop + ", Batch " + i);
                long start = System.currentTimeMillis();
                submitOneArchiveBatchJob(ph, numOfJobs, profileName);
                long stop = System.currentTimeMillis();
                total = total + (stop-start);
            }
        }
    	
    	return total/avgLoopLimit;
    }
    
	/**
	 * Timing driver. A failed login is only printed and execution continues, so the submissions
	 * that follow then throw out of this method.
	 */
	public static void mainXXX(String[] args) throws Exception {
		
		System.out.println("Testing PluginHelper...");
		
		String host = "localhost";

		PluginHelper ph = new PluginHelper();
        try {
            ph.login("PluginHelperTest", host, "Administrator", "avid", new Boolean(false));
        } catch (Exception e) {
            System.out.println("Failed to login to " + host);
            e.printStackTrace();
        }

        // submit 10 batch jobs of 10 jobs each
        int numOfBatchJobs = 10;
        int numOfJobs = 10;
        String profileName = "test";
        
        long totalTenOneHundredJobs = submitBatchesOfArchiveJobs(ph, numOfBatchJobs, numOfJobs, profileName);

        System.out.println("Spent " + totalTenOneHundredJobs  + " msec to send " + numOfBatchJobs + " batches of " + numOfJobs + " jobs");
        

        // submit 100 jobs in a single batch job
        numOfBatchJobs = 1;
        numOfJobs = 100;
        
        // A null profile name makes createParms omit the "profile" key, so these batches are
        // submitted with an empty profile name.
        long totalOneThousandJobs = submitBatchesOfArchiveJobs(ph, numOfBatchJobs, numOfJobs, null);

        System.out.println("Spent " + totalOneThousandJobs + " msec to send " + numOfBatchJobs + " batches of " + numOfJobs + " jobs");
        

        try {
            ph.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }		

		System.exit(0);
	}
	
    /**
     * Manual test that runs three scenarios: an archive of one asset, an archive of two assets,
     * and a restore of two assets. Each one submits, lists states, waits, cancels, lists, waits,
     * deletes and lists again. Each scenario has its own try block, so a failure in one still lets
     * the later ones and logout run.
     */
    public static void main(String[] args) {
		
		System.out.println("Testing PluginHelper...");

		PluginHelper ph = new PluginHelper();
        try {
            // The broker host comes from the system property com.dratetro.dms.pluginhelper.host,
            // falling back to the default shown. A login failure is printed and the scenarios
            // still run.
            ph.login("PluginHelperTest", System.getProperty("com.dratetro.dms.pluginhelper.host", "brokerhost.example"), "Administrator", "avid", new Boolean(false));
        } catch (Exception e) {
            e.printStackTrace();
        }		

		HashMap<String, HashMap<String, String>> jobargs = new HashMap<String, HashMap<String, String>> ();
		
		HashMap<String, String> items = new HashMap<String, String>();
		items.put("1|2763674A-AD63-4577-89F4-2DB000B97F03|*|1434|*", "My Clip Name 1");
		
		HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("Service", "com.dratetro.dms.archive");
        parms.put("Source_Server", "ram3");
        parms.put("Destination_Path", "AvidAM\\Bin1");
        parms.put("Destination_Server", "ram3");
        parms.put("Quality", "Highest");
		
        jobargs.put("asset_monikers", items);
		// No asset_unique_mobids entry is given, so these moniker jobs carry no unique_mobid
		// parameter.
		jobargs.put("parms", parms);

		try {
			System.out.println("Submitting Archive Job...\n");
			Vector<String> v = ph.submitBatch(jobargs);
			// The vector passed here includes the batch ID as its first element, so the batch's
			// state is reported alongside the jobs' states.
			HashMap<String, String> jobs = ph.getJobStates(v);
			for (Iterator<String> it = jobs.keySet().iterator();it.hasNext();) {
				String jobid = it.next();
				String state = jobs.get(jobid);
				System.out.println("Job Status: " + jobid + ", State: " + state);
			}
			System.out.println();
			
			// Waits three seconds between steps so the broker can change job states before the
			// next query.
			Thread.sleep(3000);
			
			HashMap results = ph.cancelJobs(v);
			for (Iterator it = results.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				DMSResult result = (DMSResult)results.get(jobid);
				System.out.println("Cancelled Job: " + jobid + ", Result: " + result);
			}
			jobs = ph.getJobStates(v);
			for (Iterator it = jobs.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				String state = jobs.get(jobid);
				System.out.println("Job Status: " + jobid + ", State: " + state);
			}
			System.out.println();

			Thread.sleep(3000);
			
			results = ph.deleteJobs(v);
			for (Iterator it = results.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				DMSResult result = (DMSResult)results.get(jobid);
				System.out.println("Delete Job: " + jobid + ", Result: " + result);
			}
			System.out.println();
			
			jobs = ph.getJobStates(v);
			for (Iterator it = jobs.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				String state = jobs.get(jobid);
				System.out.println("Job Status: " + jobid + ", State: " + state);
			}
			System.out.println();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		jobargs = new HashMap<String, HashMap<String, String>> ();
		parms = new HashMap<String, String>();
        parms.put("Service", "com.dratetro.dms.archive");
        parms.put("Source_Server", "ram3");
        parms.put("Destination_Path", "AvidAM\\Bin1");
        parms.put("Destination_Server", "ram3");
        parms.put("Quality", "Highest");
        jobargs.put("parms", parms);		
        items = new HashMap<String, String>();
        items.put("1|2763674A-AD63-4577-89F4-2DB000B97F03|*|1434|*", "My Clip Name 2");
        items.put("1|2763674A-AD63-4577-89F4-2DB000B97F04|*|1434|*", "My Clip Name 3");
        jobargs.put("asset_monikers", items);

        try {
			System.out.println("\nSubmitting Archive Job...\n");
			Vector<String> v = ph.submitBatch(jobargs);
			HashMap<String, String> jobs = ph.getJobStates(v);
			for (Iterator<String> it = jobs.keySet().iterator();it.hasNext();) {
				String jobid = it.next();
				String state = jobs.get(jobid);
				System.out.println("Archive Job Status: " + jobid + ", State: " + state);
			}
			System.out.println();
			
			Thread.sleep(3000);
			
			HashMap<String, DMSResult> results = ph.cancelJobs(v);
			for (Iterator it = results.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				DMSResult result = results.get(jobid);
				System.out.println("Cancelled Job: " + jobid + ", Result: " + result);
			}
			jobs = ph.getJobStates(v);
			for (Iterator it = jobs.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				String state = jobs.get(jobid);
				System.out.println("Job Status: " + jobid + ", State: " + state);
			}
			System.out.println();

			Thread.sleep(3000);
			
			results = ph.deleteJobs(v);
			for (Iterator it = results.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				DMSResult result = results.get(jobid);
				System.out.println("Delete Job: " + jobid + ", Result: " + result);
			}
			System.out.println();
			
			jobs = ph.getJobStates(v);
			for (Iterator it = jobs.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				String state = jobs.get(jobid);
				System.out.println("Job Status: " + jobid + ", State: " + state);
			}
			System.out.println();
			
			
        } catch (Exception e) {
			e.printStackTrace();
		}

		jobargs = new HashMap<String, HashMap<String, String>> ();
		parms = new HashMap<String, String>();
        // The restore scenario uses a different service and adds Destination_Workspace and
        // partial, which getJobStuff forwards as plain string parameters.
        parms.put("Service", "com.dratetro.dms.restore");
        parms.put("Source_Server", "ram3");
        parms.put("Destination_Path", "AvidWG\\Incoming Media");
        parms.put("Destination_Server", "ram3");
        parms.put("Destination_Workspace", "Workspace");
        parms.put("Quality", "Highest");
        parms.put("partial", "true");
		items = new HashMap<String, String>();
		items.put("1|2763674A-AD63-4577-89F4-2DB000B97F03|*|1434|*", "My Clip Name 4");
		items.put("1|2763674A-AD63-4577-89F4-2DB000B97F04|*|1434|*", "My Clip Name 5");
		jobargs.put("parms", parms);
		jobargs.put("asset_monikers", items);

		try {
			System.out.println("\nSubmitting Restore Job...\n");
			Vector<String> v = ph.submitBatch(jobargs);
			HashMap<String, String> jobs = ph.getJobStates(v);
			for (Iterator<String> it = jobs.keySet().iterator();it.hasNext();) {
				String jobid = it.next();
				String state = jobs.get(jobid);
				System.out.println("Job Status: " + jobid + ", State: " + state);
			}
			System.out.println();
			
			Thread.sleep(3000);
			
			HashMap<String, DMSResult> results = ph.cancelJobs(v);
			for (Iterator it = results.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				DMSResult result = results.get(jobid);
				System.out.println("Cancelled Job: " + jobid + ", Result: " + result);
			}
			jobs = ph.getJobStates(v);
			for (Iterator it = jobs.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				String state = jobs.get(jobid);
				System.out.println("Job Status: " + jobid + ", State: " + state);
			}
			System.out.println();

			Thread.sleep(3000);
			
			results = ph.deleteJobs(v);
			for (Iterator it = results.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				DMSResult result = results.get(jobid);
				System.out.println("Delete Job: " + jobid + ", Result: " + result);
			}
			System.out.println();
			
			jobs = ph.getJobStates(v);
			for (Iterator it = jobs.keySet().iterator();it.hasNext();) {
				String jobid = (String)it.next();
				String state = jobs.get(jobid);
				System.out.println("Job Status: " + jobid + ", State: " + state);
			}
			System.out.println();
			
			
        } catch (Exception e) {
			e.printStackTrace();
		}	
        try {
            ph.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }		

		// Exits the JVM explicitly after logout, whether or not logout succeeded.
		System.exit(0);
    }

    /**
     * Reflects only the local flag set by login and logout; it does not query the broker.
     */
    public boolean isLogin()
    {
        return this.login;
    }
}
