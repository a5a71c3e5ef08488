package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterConstraints;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class represents the DMS Broker
 */

public class Broker
	implements IProviders, IServices, IProfiles, ICapabilities, IConnections, IJobs, ILogging
{	

	private static final int DEFAULT_LEVEL = 1;
	private static final String SEND_TO_PROTOOLS_SERVICE = "com.dratetro.dms.sendtoprotools";
	private static final String NEARLINE_ARCHIVE_SERVICE = "com.dratetro.dms.NearlineArchive";
	private static final String PUB_SERVICE = "com.dratetro.dms.PubService";

	private IBrokerStore store;
	private static final int STATE_ONE = 1;
	private static final int TYPE_PROVIDER = 0;
	private static final long SESSION_TIMEOUT_MS =  30 * 60 * 1000; // half an hour
	private static final short CURRENT_VERSION = 1;
	private static short counter = 0;

	private Hashtable<String, String> properties = null;

	// Logging
	private static final Logger logger = Logger.getLogger(Broker.class.getPackage().getName());

	long mainElapsedTime = 0;
	long subroutineTime = 0;
	long subroutineStartTime = 0;
	long lastActivityTime = 0;
	
	// helper methods
	
	/**
	 * Expand a JOBINFO_LINK parameter into instances of the referred parameters
	 * based on slot count arrays
	 * 
	 * @param parameters
	 * @param slot_values
	 * @param slot_counts
	 * @param slot_names
	 * @param curValidSlots
	 * @return an int representing the count of valid slots we have
	 */
	private int expandLinkParameters(JobParameterList parameters, int[] slot_values,
			int[] slot_counts, String[] slot_names, int curValidSlots) {
		// Runs after the plain repeated names fill slots 0..curValidSlots-1. For a JOBINFO_LINK
		// value such as "A,B", the slots of A and B are cleared and one slot named
		// "JOBINFO_LINK,A,B," is appended at curValidSlots, so the linked names advance together.
		// The cleared slots leave null gaps, which callers skip or compact.
		int slots = parameters.size();
		String name;
		String value;
		Parameter parameter;
		int count;

		// should be called as many times as there are slots
		
		// search for a JOBINFO_LINK
		for(int i=0; i < slots; i++) {
			parameter = parameters.elementAt(i);
			name = parameter.getName();
			if(name.equals("JOBINFO_LINK")) {
				value = parameter.getValue();
				// expand the links
				StringTokenizer linktokens = new StringTokenizer(value, ",");
				count = 0;
				while(linktokens.hasMoreTokens()) {
					String curToken = linktokens.nextToken();
					int slot = findSlot(curToken,slot_names);
					if(slot != -1) {
						// if it's in the list, get rid of it
						count = slot_counts[slot];
						slot_names[slot] = null;
						slot_values[slot] = 0;
						slot_counts[slot] = 0;
					}
				}
				// If none of the linked names repeats, no combined slot is made, and they are
				// copied whole into every sub job.
				if (count != 0) {
					// create our combined slot -- this will be sorted... 
					// we flag it as a link by having the ","s around it!
					slot_names[curValidSlots] = name + "," + value + ",";
					slot_values[curValidSlots] = 0;
					slot_counts[curValidSlots] = count;
					curValidSlots++;
				}
			}
		}
		return curValidSlots;
	}

	/**
	 * Moves the used slots to the front of the arrays
	 * 
	 * @param slot_values
	 * @param slot_names
	 * @return the number of used slots
	 */
	private int compactSlots(int[] slot_values, String[] slot_names) {
		// Only the two arrays passed in are moved. Callers pass the counts array here so each
		// count stays beside its name. Kept slots stay in order. Example: names
		// {null,"A",null,"B"} become {"A","B",null,null}, and 2 is returned.
		int i;
		int slots = slot_values.length;
		int curValidSlots = 0;
		
		// check if a slot is a slot -- if not, compact
		for(i=0; i<slots; i++) {
			if(slot_names[i] != null) {
				if(curValidSlots!=i) {
					slot_names[curValidSlots] = slot_names[i];
					slot_values[curValidSlots] = slot_values[i];
					slot_names[i]=null;
					slot_values[i]=0;
				}
				curValidSlots++;
			}
		}
		return curValidSlots;
	}

	/**
	 * This method kicks off a job 
	 * A constituent will be created combing every replicating parameter with an entry
	 * for basically every combination of options
	 * 
	 * @param jinfo contains information about the parent job
	 * @param new_state state to set the batch job to
	 * @return a DMSResult
	 */
	private DMSResult reallyKickOffJob(JobInfo jinfo, int new_state)
	{
		// Splits a job into one sub job per combination of its repeated parameters, then turns the
		// parent into a batch that holds the sub job IDs. Without a parameter record (batchRecord
		// -1), a single sub job with no parameters is made.
		logger.info("ReallyKickOffJob("+jinfo+","+new_state+")");
		Vector<JobID> subJobs = new Vector<JobID>();
		JobID parentID = jinfo.getID();
		JobParameterList parameters = new JobParameterList();
		int batchRecord = lookUpJobParams(parentID, parameters);
		// Sub job IDs are made in sequence: the first is nextJobId(toBatchId(parentID)), and each
		// following one is nextJobId of the previous.
		JobID nextSubJobID = toBatchId(parentID);
		JobID subJobID = null;
		String service = jinfo.getService();
		String user = jinfo.getUser();
		String consumer = jinfo.getConsumer();
		String provider = jinfo.getPreferredProvider();
		boolean ignoreResults = jinfo.getIgnoreResults();
		DMSResult ret = DMSResult.errNone;
		JobParameterList curParams = null;
		Vector<JobParameterList> combosList = new Vector<JobParameterList>();
					
		if(batchRecord == -1) {
			combosList.addElement(null);
			curParams = null;
		} else {
			// we will create a combination for every combination of parameters used
			int parms = parameters.size();
			int[] slot_values = new int[parms];
			int[] slot_counts = new int[parms];
			String[] names = new String[parms];
			int slots = 0;
			String name;
	
			Parameter fromParameter;
			// gather the multiplication factors
			for(int i=0; i<parms; i++) {
				// Only names that are not array-capable and occur more than once get a slot.
				// findSlot keeps each name to one slot however many instances it has.
				fromParameter = parameters.elementAt(i);
				name = fromParameter.getName();
				if(name.equals("JOBINFO_LINK")) {
					continue;
				}
				int curSlot = findSlot(name,names);
				if(curSlot == -1) {
					// if the parameter is an array, treat it as just one!
					if(!fromParameter.getCanBeArray()) {
						int count = parameters.CountInstances(name);
						if(count > 1) {
							slot_values[slots]=0;
							slot_counts[slots]=count;
							names[slots]=name;
							slots++;
						}
					}
				}
			}
	
			// unroll the Job Link Parameters into the actual lists we have for calculating constituents 
			slots = expandLinkParameters(parameters, slot_values, slot_counts, names, slots);
			
			// calculate how many possible combinations there are going to be based on the slots
			int nMax = 1;
			// This is the product of the counts, skipping slots cleared by link expansion.
			// Example: A three times and B twice give 6 sub jobs, while a link of A and B, each
			// three times, gives 3.
			for(int i = 0; i < slots; i++) {
				if(names[i] != null) {
					// the count is the count!
					nMax *= slot_counts[i];
				}
			}
			// With no repeats, one sub job gets the full list. Otherwise the slots are compacted
			// first, because the recursion expects them to be contiguous.
			if(nMax==1) {
				combosList.addElement(parameters);
			} else {
				// compact it back up
				slots = compactSlots(slot_counts, names);
				
				// calculate the building of all the combinations for the sample.
				// we save them in the combosList for later
				expandCombinationLevel(0,slots, slot_counts ,slot_values, names, parameters, combosList);
			}
		}
		
		// first we have to construct a list of what we need to do
		// to minimize chance of errors -- if one of these job-starts fails, then start will fail... 
		JobParameterList batchList = new JobParameterList();
		batchList.setJobID(parentID);
		// A sub job whose submit fails is left out of the batch list and does not stop the loop.
		// Its ID is still consumed.
		for(int i=0;i<combosList.size();i++) {
			curParams = combosList.elementAt(i);					
			subJobID=nextJobId(nextSubJobID);
			nextSubJobID = subJobID;
			JobInfo subJobInfo = new JobInfo();
			subJobInfo.setConsumer(consumer);
			subJobInfo.setUser(user);
			subJobInfo.setIgnoreResults(ignoreResults);
			subJobInfo.setPreferredProvider(provider);
			// set this to the batch
			subJobInfo.setBatchID(parentID);
			if(curParams!=null) {
				curParams.setJobID(subJobID);
			}

			// submit as part of a batch
			if(submitSingleJob(user, consumer, service, subJobInfo, curParams, true, subJobID).equals(DMSResult.errNone)) {
				// add to temporary array
				Parameter batchParm = new Parameter("SubJobID");
				batchParm.setType(ParameterType.kString);
				batchParm.setValue(subJobID.toString());
				batchList.addElement(batchParm);
			}
		}
				
		// convert the original job into an empty batch job
		jinfo.setService("com.dratetro.dms.Batch");
		jinfo.setPreferredProvider(null);
		jinfo.setPriority(0);
		jinfo.setIgnoreResults(false);
		// set the state to the original state
		ret = changeJobState(jinfo, new_state, STATE_ONE, false);
		if(batchRecord != -1) {
			//Delete the previous batch job parameters
			try{
				// The delete runs even when changeJobState failed. Only the add below and the
				// queueing depend on earlier success.
				store.DeleteRecord(10, batchRecord);
			} catch(BrokerStoreException e) {
				e.printStackTrace();
				Log("ReallyKickOffJob",e);
				ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		// but we have the list
		if(ret.equals(DMSResult.errNone)) { // no point adding it if we are going to fail
			if(batchList.size() > 0) {
				try
				{
					// The list of "SubJobID" string parameters is stored under record kind 10, the
					// same kind deleted above. Nothing is written when no sub job was submitted.
					store.AddRecord(10, batchList);
				}
				catch(BrokerStoreException e) 
				{
					Log("ReallyKickOffJob", e);
					e.printStackTrace();
					ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
		}

		// we are done with the parent object
		if(ret.equals(DMSResult.errNone)) {
			// Sub jobs are moved to queued only after the parent and its list are stored.
			ret = moveBatchJobsToQueued(parentID);
		}
		return ret;
	}	

	/**
	 * Find which slot is available for the parameter name given, if any
	 * 
	 * @param name of the parameter you are looking for
	 * @param names the list of slots you are looking at
	 * @return the index in the array
	 */
	private int findSlot(String name, String[] names) {
		// At each index an exact name match is checked first, and a link slot matches any of its
		// members. Null entries are gaps and are skipped. The first matching index is returned, or
		// -1.
		int slots = names.length;
		int i;
		for(i=0;i<slots;i++) {
			if(names[i]!=null) {
				if(name.equals(names[i])) return i;
				// if it's a LINK, look for this parameter in it
				if(names[i].startsWith("JOBINFO_LINK")) {
					// check the list to see if its there
					// this is bad for a set of like words, but its ok
					if(names[i].indexOf("," + name + ",")!=-1) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Builds the sub jobs of a batch from two parameter lists and starts them
	 * 
	 * @param jinfo contains information about the parent job
	 * @param new_state state to set the batch job to
	 * @param parameters
	 * @param combined
	 * @return A DMSResult 
	 */
	private DMSResult buildSubJobsAndStart(JobInfo jinfo, int new_state,
			JobParameterList parameters, JobParameterList combined) {
		// we will create a combination for every combination of parameters used
		Vector<JobID> subJobs = new Vector<JobID>();
		JobID parentID = jinfo.getID();
		JobParameterList wasteBasket = new JobParameterList();
		// The parameters read here are not used. The lookup only supplies the record index, which
		// is deleted once the batch list is rebuilt.
		int batchRecord = lookUpJobParams(parentID, wasteBasket);
		JobID nextSubJobID = toBatchId(parentID);
		JobID subJobID = null;
		String service = jinfo.getService();
		String user = jinfo.getUser();
		String consumer = jinfo.getConsumer();
		String provider = jinfo.getPreferredProvider();
		boolean ignoreResults = jinfo.getIgnoreResults();
		DMSResult ret = DMSResult.errNone;
		JobParameterList curParams = null;
		Vector<JobParameterList> combosList = new Vector<JobParameterList>();

		// With an empty first list, a single sub job without parameters is made, whatever combined
		// holds.
		if(parameters.size()<=0) {
			combosList.addElement(null);
		} else {
			// gather the multiplication factors
			int parms = parameters.size();
			int[] slot_values1 = new int[parms];
			int[] slot_counts1 = new int[parms];
			String[] names1 = new String[parms];
			// countMaxInstances returns the largest repeat count, not a number of slots, and it is
			// at least 1.
			int slots1 = countMaxInstances(parameters,slot_values1,slot_counts1,names1);

			// get the slot/counts of the combined parameters
			int parms2 = combined.size();
			int[] slot_values2 = new int[parms2];
			int[] slot_counts2 = new int[parms2];
			String[] names2 = new String[parms2];
			int slots2 = countMaxInstances(combined,slot_values2,slot_counts2,names2);
			
			JobParameterList subParams = new JobParameterList();
			subParams.Append(parameters);
			subParams.Append(combined);

			// Both values at 1 mean no name repeats in either list, so a single sub job takes both
			// lists appended.
			if(slots1 == 1 && slots2 == 1) {
				// this is the minimal case that we have a array replica which we can just add all parms to every job
				combosList.addElement(subParams);
			} else {
				// compact it back up
				int validSlots1 = compactSlots(slot_counts1, names1);
				
				// compact it back up
				int validSlots2 = compactSlots(slot_counts2, names2);
				
				// This gives slots1 × slots2 sub jobs, where both values are largest repeat
				// counts, and every repeating name of one list advances together. Example: A and B
				// three times in parameters and C twice in combined give 6 jobs, with job (i, j)
				// taking A[i], B[i] and C[j].
				expandCombinations(slots1,validSlots1,slot_counts1,slot_values1,names1,slots2,validSlots2,slot_counts2,slot_values2,names2,subParams,combosList);
			}
		}
		
		// first we have to construct a list of what we need to do
		// to minimize chance of errors -- if one of these job-starts fails, then start will fail... 
		JobParameterList batchList = new JobParameterList();
		batchList.setJobID(parentID);
		for(int i=0; i < combosList.size(); i++) {
			curParams = combosList.elementAt(i);					
			subJobID = nextJobId(nextSubJobID);
			nextSubJobID = subJobID;
			JobInfo subJobInfo = new JobInfo();
			subJobInfo.setConsumer(consumer);
			subJobInfo.setUser(user);
			subJobInfo.setIgnoreResults(ignoreResults);
			subJobInfo.setPreferredProvider(provider);
			// Unlike reallyKickOffJob, sub jobs here copy the parent's notify setting.
			subJobInfo.setNotify(jinfo.getNotify());
			// set this to the batch
			subJobInfo.setBatchID(parentID);
			if(curParams!=null) {
				curParams.setJobID(subJobID);
			}

			// submit as part of a batch
			if(submitSingleJob(user, consumer, service, subJobInfo, curParams, true, subJobID).equals(DMSResult.errNone)) {
				// add to temporary array
				Parameter batchParm = new Parameter("SubJobID");
				batchParm.setType(ParameterType.kString);
				batchParm.setValue(subJobID.toString());
				batchList.addElement(batchParm);
			}
		}
				
		// convert the original job into an empty batch job
		jinfo.setService("com.dratetro.dms.Batch");
		jinfo.setPreferredProvider(null);
		jinfo.setPriority(0);
		jinfo.setIgnoreResults(false);
		// set the state to the original state
		ret = changeJobState(jinfo, new_state, STATE_ONE, false);
		if(batchRecord != -1) {
			//Delete the previous batch job parameters
			try{
				store.DeleteRecord(10, batchRecord);
			} catch(BrokerStoreException e) {
				e.printStackTrace();
				Log("BuildSubJobsAndStart",e);
				ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		// we have the list
		if(ret.equals(DMSResult.errNone)) { // no point adding it if we are going to fail
			if(batchList.size() > 0) {
				try
				{
					store.AddRecord(10, batchList);
				}
				catch(BrokerStoreException e) 
				{
					e.printStackTrace();
					Log("BuildSubJobsAndStart", e);
					ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
		}

		// we are done with the parent object
		if(ret.equals(DMSResult.errNone)) {
			ret = moveBatchJobsToQueued(parentID);
		}
		return ret;
	}

	/**
	 * @param parameters
	 * @param slot_values
	 * @param slot_counts
	 * @param names
	 * @return The largest instance count of any slot
	 */
	private int countMaxInstances(JobParameterList parameters,
			int[] slot_values, int[] slot_counts, String[] names) {
		// The slot arrays are filled as a side effect, as in the gathering step of
		// reallyKickOffJob. Example: A three times and B twice return 3, and a list with no
		// repeats returns 1.
		int parms = parameters.size();
		int slots1 = 0;
		String name;
		Parameter fromParameter;
		// gather the multiplication factors
		for(int i=0; i<parms; i++) {
			fromParameter = parameters.elementAt(i);
			name = fromParameter.getName();
			if(name.equals("JOBINFO_LINK")) continue;
			int curSlot = findSlot(name,names);
			if(curSlot == -1) {
				// if the parameter is an array, treat it as just one!
				if(!fromParameter.getCanBeArray()) {
					int count = parameters.CountInstances(name);
					if(count > 1) {
						slot_values[slots1]=0;
						slot_counts[slots1]=count;
						names[slots1]=name;
						slots1++;
					}
				}
			}
		}
		
		// unroll the Job Link Parameters into the actual lists we have for calculating constituents 
		slots1 = expandLinkParameters(parameters, slot_values, slot_counts, names, slots1);

		// figure out what the maximum count is
		int nMax = 1;
		for(int i = 0; i < slots1; i++) {
			if(names[i] != null) {
				// the count is the count!
				nMax = (slot_counts[i] > nMax) ? slot_counts[i] : nMax;
			}
		}
		return nMax;
	}

	/**
	 * @param max1
	 * @param slots1
	 * @param slot_counts1
	 * @param slot_values1
	 * @param names1
	 * @param max2
	 * @param slots2
	 * @param slot_counts2
	 * @param slot_values2
	 * @param names2
	 * @param combinedParms
	 * @param combosList
	 */
	private void expandCombinations(int max1, int slots1,
			int[] slot_counts1, int[] slot_values1, String[] names1, int max2, int slots2,
			int[] slot_counts2, int[] slot_values2, String[] names2,
			JobParameterList combinedParms, Vector combosList) {
		// the algorithm goes through every combination of slots where there
		// are multis and adds in all the parameter values that are multiple into every combination
		
		// i, j are the two arrays
		int i,j;
		for(i=0;i<max1;i++) {
			for(j=0;j<slots1;j++) {
				slot_values1[j] = i;
			}
			// for every value of i, loop through every value for j
			for(j=0;j<max2; j++) {
				for(int k = 0; k < slots2; k++) {
					slot_values2[k] = j;
				}
				// for every combination of parm1 and parm2 we bind up a job.
				addSplitCombination(names1,slot_values1,names2,slot_values2,combinedParms,combosList);
			}
		}
	}

	/**
	 * @param names1
	 * @param slot_values1
	 * @param names2
	 * @param slot_values2
	 * @param combinedParms
	 * @param combosList
	 */
	private void addSplitCombination(String[] names1, int[] slot_values1,
			String[] names2, int[] slot_values2, JobParameterList combinedParms, 
			Vector<JobParameterList> combosList) {
		// spin through and construct a thing to bind
		JobParameterList curParams = new JobParameterList();
		// The copies are set to null as slots are used, so each repeating name or link adds its
		// chosen instance only once per combination. The originals stay intact for findSlot.
		String[] names_check1 = new String[names1.length];
		for(int i = 0; i < names1.length; i++) {
			names_check1[i]=names1[i];
		}
		String[] names_check2 = new String[names2.length];
		for(int i = 0; i < names2.length; i++) {
			names_check2[i]=names2[i];
		}
		String name;
		Parameter fromParameter;
		int i;

		// spin through the list and replace anything you find
		for(i=0;i<combinedParms.size();i++) {
			fromParameter = combinedParms.elementAt(i);
			name = fromParameter.getName();
			// Names are looked up in the slots of list 1 first, so a name with a slot in both
			// lists is taken from list 1. Parameters with no slot are added to every combination
			// as the same objects.
			int index = findSlot(name,names1);
			int arrayCheck = -1;
			// check for a different type of thing
			if(index == -1) {
				arrayCheck = findSlot(name,names2);
			}
			// if it's in the "multiple array" check list
			if(index >= 0) {
				addSelectedParameters(name, index, names_check1, slot_values1, combinedParms,
						curParams);
			} else if(arrayCheck >= 0) {
				addSelectedParameters(name, arrayCheck, names_check2, slot_values2, combinedParms, curParams);
			} else {
				// otherwise just add the value
				curParams.addElement(fromParameter);
			}
		}
		combosList.addElement(curParams);
	}

	/**
	 * @param name
	 * @param multiCheckIndex index of the slot to take the parameters from
	 * @param names_check1
	 * @param slot_values1
	 * @param combinedParms
	 * @param curParams
	 */
	private void addSelectedParameters(String name, int multiCheckIndex,
			String[] names_check1, int[] slot_values1, JobParameterList combinedParms, JobParameterList curParams) {
		// A null entry means this slot was already added for this combination, so later instances
		// of the same name are dropped.
		if(names_check1[multiCheckIndex]==null) return;
		Parameter pulled_parameter;
		// if it's a JOBINFO_LINK, add all of it's elements
		if(names_check1[multiCheckIndex].startsWith("JOBINFO_LINK")) {
			// check the list to see if its there
			StringTokenizer links = new StringTokenizer(names_check1[multiCheckIndex],",");
			while(links.hasMoreTokens()) {
				String str = links.nextToken();
				if(str == null || str.length()==0 || str.equals("JOBINFO_LINK")) {
					// do nothing
				} else {
					// first try to find it with the index on the end...
					pulled_parameter = combinedParms.GetParameter(str,slot_values1[multiCheckIndex]);
					if(pulled_parameter == null) {
						pulled_parameter = combinedParms.GetParameter(str);
					}
					if(pulled_parameter!=null) {
						curParams.addElement(pulled_parameter);
					}
				}
			}
		} else {
			// add the single instance of it
			curParams.addElement(
					combinedParms.GetParameter(name, slot_values1[multiCheckIndex]));
		}
		// make sure we don't add this again
		names_check1[multiCheckIndex] = null;
	}

	/**
	 * Expand combinations based on values in array.
	 * Level being the current recursion level, levels being the total number of recursions, 
	 * we mark the arrays key information for building up the actual value lists
	 * @param level 
	 * @param levels total count of levels in this recursion
	 * @param values The possible values for any parameter
	 * @param slotvalues
	 * @param slotnames
	 * @param parameters 
	 * @param vector
	 */
	private void expandCombinationLevel(int level, int levels, int[] values, int[] slotvalues, String[] slotnames, JobParameterList parameters, Vector<JobParameterList> vector) {
		// The combinations run like an odometer: level k covers 0..values[k]-1 and the last level
		// changes fastest. Example: counts {2,3} give (0,0),(0,1),(0,2),(1,0),(1,1),(1,2), six
		// lists in that order. slotvalues is shared and overwritten, so each list must be built at
		// the leaf before the next index is set.
		if(level == levels) {
			addSubsetCombination(slotnames,slotvalues,parameters,vector);
		} else {
			for(int i = 0; i < values[level]; i++) {
				slotvalues[level] = i;
				// go deeper
				expandCombinationLevel(level+1,levels,values,slotvalues,slotnames,parameters,vector);
			}
		}
	}

	/**
	 * @param slotnames
	 * @param slotvalues
	 * @param parameters
	 * @param vector receives the built parameter list
	 */
	private void addSubsetCombination(String[] slotnames, int[] slotvalues, JobParameterList parameters, Vector<JobParameterList> vector) {
		// spin through and construct a thing to bind
		JobParameterList curParams = new JobParameterList();
		String[] slots = new String[slotnames.length];
		// initialize the temporary list with names -- used later
		for(int i = 0; i < slotnames.length; i++) {
			slots[i]=slotnames[i];
		}
		String name;
		Parameter fromParameter;
		int i;
		
		// spin through the list and replace anything you find
		for(i=0;i<parameters.size();i++) {
			fromParameter = parameters.elementAt(i);
			name = fromParameter.getName();
			int index = findSlot(name,slotnames);
			if(index == -1) {
				// if not in list, just add it!
				curParams.addElement(fromParameter);
			} else if (slots[index]!=null) {
				// if we find it in the list
				if(!slots[index].startsWith("JOBINFO_LINK")) {
					// add the single instance of it
					curParams.addElement(
							parameters.GetParameter(name, slotvalues[index]));
					// add it only once
					slots[index] = null;
				} else {
					Parameter pulled_parameter;
					// check the list to see if its there
					StringTokenizer links = new StringTokenizer(slots[index],",");
					// The slot is cleared before its members are added, so further instances of
					// any linked name in the list are skipped.
					slots[index] = null; // make sure we don't add this again
					while(links.hasMoreTokens()) {
						String str = links.nextToken();
						if(str == null || str.length()==0 || str.equals("JOBINFO_LINK")) {
							// do nothing
						} else {
							// first try to find it with the index on the end...
							pulled_parameter = parameters.GetParameter(str,slotvalues[index]);
							if(pulled_parameter == null) {
								pulled_parameter = parameters.GetParameter(str);
							}
							if(pulled_parameter!=null) {
								curParams.addElement(pulled_parameter);
							}
						}
					}
				}
			}
		}
		vector.addElement(curParams);
	}

	/**
	 * This is a helper function to get the user out of a job ID
	 *
	 * @param ID - ID of the job
	 * @return the username of the creator of this job
	 */
	private String getUserOfJob(JobID ID) {
		String user = null;
		JobInfo jobinfo = new JobInfo();
		int pos = lookUpJobInfo(ID,jobinfo);
		if(pos != -1) {
			user = jobinfo.getUser();
		}
		return user;
	}

	/**
	 * This is a helper function to get the provider out of a job ID
	 *
	 * @param ID - ID of the job
	 * @return the provider of this job
	 */
	private String getProviderOfJob(JobID ID) {
		String providerName = null;
		JobInfo jobinfo = new JobInfo();
		int pos = lookUpJobInfo(ID,jobinfo);
		if(pos != -1) {
			providerName = jobinfo.getProvider();
		}
		return providerName;
	}

	/**
	 * This is a helper function to get the service out of a job ID
	 *
	 * @param ID - ID of the job
	 * @return the service of this job
	 */
	private String getServiceOfJob(JobID ID) {
		String service = null;
		JobInfo jobinfo = new JobInfo();
		int pos = lookUpJobInfo(ID,jobinfo);
		if(pos != -1) {
			service = jobinfo.getService();
		}
		return service;
	}	

	/**
	 * This is a helper function to get the provider of a connection
	 *
	 * @param ID - ID of the connection
	 * @return the provider of this connection
	 */
	private String getConnectionProvider(ConnectionID ID) {
		String providerName = null;
		ConnectionInfo providerInfo = new ConnectionInfo();
		// The lookup result is not checked, and the provider is read from the ConnectionInfo
		// either way.
		LookUpConnection(ID, providerInfo);
		providerName = providerInfo.getProvider();
		return providerName;
	}

	/**
	 * See if the given CapabilitiesParameterList matches the given job
	 *
	 * @param p CapabilitiesParameterList to match with
	 * @param j JobInfo to search for a match
	 * @return boolean indicating a match or not
	 */
	private boolean matchesCapabilities(CapabilitiesParameterList p, JobInfo j)
	{
		// A job matches when no capabilities are given or the job has no parameter record.
		boolean found = true;
		int idx = 0;

		if (p != null) {
			JobParameterList jobPRs = new JobParameterList();
			idx = lookUpJobParams(j.getID(), jobPRs);
			if (idx != -1) {
				found = meetsConstraints(jobPRs, p);
			}
		}
		return found;
	}
	
	private boolean meetsConstraints(ParameterList pList, CapabilitiesParameterList capList) {
		int count = capList.size();
		boolean matches = true;
		
		// Only capability parameters with constraints are checked, and a constrained name missing
		// from the job does not fail the match. The loop stops at the first constraint not met.
		for(int i =0; i < count; i++) {
			Parameter parm;
			ParameterConstraints constraints;
			parm = capList.elementAt(i);
			
			// If a Capabilities parameter has constraints, then a matching job will have to
			// meet those constraints
			constraints = parm.getConstraints();
			if (constraints != null) {
				// Make sure the JobParameterList contains the parameter
				parm = pList.GetParameter(parm.getName());
				if (parm != null) {
					matches = constraints.MeetsConstraints(parm.getValue(), parm.getType());
				}
			}
			if (!matches) break;
		}
		return matches;
	}

	/**
	 * Performs an exchange sort on a Vector of JobInfo, sorting by priority and subtime
	 * ACTS ONLY ON THE SORTED LIST GIVEN IN LEFTBOUND TO RIGHTBOUND
	 *
	 * @param v the jobs to sort
	 * @param leftBound Left Bound
	 * @param rightBound Right Bound
	 */
	private void sortByPriority(Vector<JobInfo> v, int leftBound, int rightBound) {
		JobInfo tmp1;
		JobInfo tmp2;
		int priority1;
		int priority2;
		Date subtime1;
		Date subtime2;

		// Sorts by ascending priority value, with the earlier submit time first on ties, over
		// inclusive bounds. An empty range such as (0, -1) does nothing. The exchange sort makes
		// O(n²) comparisons.
		if (v.size() > 0 && rightBound > leftBound) {
			// ensure the bounds are valid.
			if (leftBound < 0) leftBound = 0;
			if (rightBound >= v.size()) rightBound = v.size() - 1;
			for (int i = leftBound; i < rightBound; i++) {
				for (int j = i+1; j <= rightBound; j++) {
					tmp1 = v.elementAt(i);
					tmp2 = v.elementAt(j);
					priority1 = tmp1.getPriority();
					priority2 = tmp2.getPriority();
					subtime1 = tmp1.getSubmitTime();
					subtime2 = tmp2.getSubmitTime();
					if (priority2 < priority1 || (priority1 == priority2 && subtime2.before(subtime1))) {
						v.setElementAt(tmp2, i);
						v.setElementAt(tmp1, j);
					}
				}
			}
		}
	}

	
	// profiling helper methods
	private void startProfiling() {
		// lastActivityTime counts stopSubroutineTimer calls here, not a time.
		lastActivityTime = 0;
		mainElapsedTime = System.currentTimeMillis();
		subroutineTime = 0;
		Log("+++++++++++++++++++++++++++START PROFILING++++++++++++++++++++++++++");
	}
	
	private void startSubroutineTimer() {
		subroutineStartTime = System.currentTimeMillis();
	}

	private void stopSubroutineTimer() {
		lastActivityTime++;
		subroutineTime += System.currentTimeMillis() - subroutineStartTime;
	}
	
	private void reportProfiling(String message) {
		// This turns the start timestamp into elapsed milliseconds, so each startProfiling should
		// be followed by exactly one report.
		mainElapsedTime = System.currentTimeMillis() - mainElapsedTime;
		Log(message);
		Log("  Time spent in main routine: " + mainElapsedTime + "ms");
		Log("  Time spent in subroutine:   " + subroutineTime + "ms");
		if(mainElapsedTime>0) {
			Log("  Subroutine takes up " + (100.0*subroutineTime/mainElapsedTime) + "% of the total time");
		}
		Log("  Subroutine was called " + lastActivityTime + " times");
		Log("+++++++++++++++++++++++++++END PROFILING++++++++++++++++++++++++++");
	}

	
    /* (non-Javadoc)
     * @see com.dratetro.dms.broker.IJobs#ListRequests(com.dratetro.dms.utils.ConnectionID, java.util.Vector)
     * This function is used by providers to find a list of requests for a given service or capability.
     */
    public DMSResult ListRequests(ConnectionID connID, Vector<JobID> requests) {
    	// "-1" parses to a negative limit, which means no limit.
    	return ListRequests(connID, requests,"-1");
    }
	
	private boolean matchesWildcardProvider(String desiredProvider, String callingProvider) {
		// Only '*' is translated. Other regex characters in the name keep their regex meaning, and
		// String.matches requires the whole name to match. Example: "render*" matches "render01"
		// but not "myrender01".
		String desiredPattern = desiredProvider.replace("*", ".*");
		boolean r=callingProvider.matches(desiredPattern);
		logger.info("handleWildcardProvider - desiredProvider="+desiredProvider+",desiredPattern"+desiredPattern+",callingprovider="+callingProvider+",r="+r);
		return  r;
	}

    /* (non-Javadoc)
     * @see com.dratetro.dms.broker.IJobs#ListRequests(com.dratetro.dms.utils.ConnectionID, java.util.Vector)
     * This function is used by providers to find a list of requests for a given service or capability.
     */
    public DMSResult ListRequests(ConnectionID connID, Vector<JobID> requests, String sLimit) {
      	logger.info("ListRequests("+connID+","+requests+","+sLimit+")");
        DMSResult ret = checkPrivileges(connID, 4);
        if(ret.equals(DMSResult.errNone)) { 
			try
			{
				if(store!=null) {
					int limit = -1;
					// get the limit of all the things we are looking for if they gave it to us
					if(sLimit!=null && sLimit.length()>0) {
						// A limit that is not a number throws NumberFormatException, which the
						// last catch only logs, leaving ret as errNone with nothing added. A null
						// store also leaves ret as errNone.
						limit = Integer.parseInt(sLimit);
					}
					ConnectionInfo info = new ConnectionInfo();
					// get the information about the connection itself, we'll use this to get the service
					int infoRecord = LookUpConnection(connID, info);
					if(infoRecord != -1) {
						BrokerStoreRecord curRecords[] = null;
						JobInfo curInfo = null;
						// Set up the filter mechanisms
							String calling_service = null;
							dbJobInfo filterInfo = new dbJobInfo();
							// we're looking for jobs in the request state. 
							filterInfo.setState(STATE_ONE);
							// if it's a provider, set the service so we only get information on the service we care about
							if(info.getType()==TYPE_PROVIDER){ // List Request should only be called by a provider
								calling_service = info.getService();
			                    filterInfo.setService(calling_service);
							}
							if(store instanceof SQLBrokerStore)
								curRecords = ((SQLBrokerStore)store).spListRequests(calling_service);
							else 
								//pulling the list of all items that meet our criteria
								curRecords = store.GetRecords(0, filterInfo, null);
						if(curRecords!=null) {
							int numrecords = curRecords.length;
							Vector<JobInfo> tempList = new Vector<JobInfo>(numrecords);
							String callingProvider = info.getProvider();
							String name = info.getService();
							CapabilitiesParameterList capslist = new CapabilitiesParameterList();
							// Capabilities are looked up by the connection's service and provider.
							// Without a capabilities record, every job that has no preferred
							// provider matches.
							int idx = lookUpCapabilities(name, callingProvider, capslist);
							CapabilitiesParameterList filtercaps;
							if (idx == -1) {
								filtercaps = null;
							} else {
								filtercaps = getCapabilityList(capslist);
							}						
							boolean prefer = false;
							int allowed = 0;
							for(int i = 0; i < numrecords; i++) {
								curInfo = (JobInfo)curRecords[i].GetXMLDoc();
								if(curInfo!=null) {
									String preferredProviderName = curInfo.getPreferredProvider();
									prefer = false;
									boolean matches = false;
									// A job that names a preferred provider goes only to that
									// provider, by exact name or '*' pattern, and skips the
									// capability check. All other jobs must meet the capability
									// constraints.
									if(preferredProviderName!=null && !preferredProviderName.equals("")) {
										// if preferred provider evaluates to ourself, we have a special case
										if(preferredProviderName.equals(callingProvider) 
											|| matchesWildcardProvider(preferredProviderName,callingProvider)) {
											// we'll allow the job on the top of our queue.
											matches = true;
											prefer = true;
										} 
									} else {
										// the filtercaps variable switch to signal as basic capabilities filtering
										if (filtercaps == null){ 
									    	matches = true;
							            } else {
										   	matches = matchesCapabilities(filtercaps, curInfo);
									    }
									}
									if (matches) {
										// if it doesn't have a preferred provider it could run anywhere, 
										// but must match our capabilities
										if (prefer) {
											// Each preferred job is inserted after the earlier
											// preferred ones, so preferred jobs come first in
											// arrival order and the rest follow.
											tempList.insertElementAt(curInfo, allowed);
											allowed++;
										} else {
											tempList.addElement(curInfo);
										}
									}
								}
								// The limit counts accepted jobs and is checked after every
								// record. A limit of 0 therefore stops after the first record and
								// yields errNoJobs.
								if(limit>=0) {
									if(tempList.size()>=limit) {
										break;
									}
								}
							}
							int total = tempList.size();
							if (total > 0) {
								// NONMYSQL requires some backup sorting
								if(!(store instanceof SQLBrokerStore)) {
									// sort the two halves independently -- this is so the preferredlist comes first
									sortByPriority(tempList, 0, allowed-1);
									sortByPriority(tempList, allowed, total-1);
								}
								for(int i = 0; i < total; i++) {
									requests.addElement((tempList.elementAt(i)).getID());
								}
								ret = DMSResult.errNone;
							} else {
								// if there were none, return an error.
								ret = DMSResult.errNoJobs;
							}
						} else {
							ret = DMSResult.errNoJobs;
						}
					} else {
						ret = DMSResult.errNoJobs;
					}
				}
			} catch (BrokerStoreException e) {
				Log("ListRequests", e);
			   	ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			} catch (Exception e) {
				Log("ListRequests", e);
			}
        }
        return ret;
    }	

}
