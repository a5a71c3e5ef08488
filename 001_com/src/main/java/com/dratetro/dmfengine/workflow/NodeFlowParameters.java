package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Parameters passed into and out of a workflow node.
 */
public class NodeFlowParameters {
	protected static final Logger logger = Logger.getLogger(NodeFlowParameters.class.getPackage().getName());
	
    private String uncPath = null;
    private List<String> amaAAFs = null;
    /* Avid AAF file names keyed by operationGroupID. */
    private Map<UUID, String> avidAAFs = new HashMap<UUID, String>();
    private String jobKey = null;
    private IMediaServiceJobInfo serviceJobInfo;

	
	
	public String getUncPath() {
		
		return uncPath;
	}
	public void setUncPath(String uncPath) {
		this.uncPath = uncPath;
	}
	public List<String> getAmaAAFs() {
		return amaAAFs;
	}
	public void setAmaAAFs(List<String> amaAAFs) {
		this.amaAAFs = amaAAFs;
	}
	/**
	 * Remove an Avid AAF file name with a specified operationGroupID from the set. 
	 * 
	 * @param operationGroupID The operationGroupID associated to the Avid AAF to remove
	 * @return The removed AAF name with a specified operationGroupID.
	 */
	public String removeAvidAAF(final UUID operationGroupID) {
		
		// Returns null when the group has no entry.
		return avidAAFs.remove(operationGroupID);
	}
	
	/**
	 * Retrieve an Avid AAF file name with a specified operationGroupID. 
	 * 
	 * @param operationGroupID The operationGroupID associated to the Avid AAF to retrieve
	 * @return The AAF name with a specified operationGroupID.
	 */
	public String getAvidAAF(final UUID operationGroupID) {
		
		// Returns null when the group has no entry.
		return avidAAFs.get(operationGroupID);
	}
	public void setAvidAAF(final UUID operationGroupID, final String avidAAF) {
		this.avidAAFs.put(operationGroupID, avidAAF);
	}
	
	/**
	 * Returns the live map, so changes made through it affect this object.
	 */
	public Map<UUID, String> getAvidAAFs() {
		
		return avidAAFs;
	}
	
	public NodeFlowParameters() {
		
	}
	
	public NodeFlowParameters(final String unc, final String avidAAF,
					final List<String> amaAAFs) {
		this.uncPath = unc;
		// Constructors without a group ID store the AAF under anonymousGroupID.
		this.avidAAFs.put(BaseWorkflowNode.anonymousGroupID, avidAAF);
		this.amaAAFs = amaAAFs;
		// Set to "" rather than null, so a later copyFrom from this object overwrites the target's
		// jobKey.
		this.jobKey = "";
		this.serviceJobInfo = null;
	}
	
	public NodeFlowParameters(final String unc, final UUID operationGroupID, final String avidAAF,
			final List<String> amaAAFs) {
		this.uncPath = unc;
		this.avidAAFs.put(operationGroupID, avidAAF);
		this.amaAAFs = amaAAFs;
		this.jobKey = "";
		this.serviceJobInfo = null;
	}
	
	public NodeFlowParameters(final String unc, final String avidAAF,
					final List<String> amaAAFs, final String jobKey) {
		this.uncPath = unc;
		this.avidAAFs.put(BaseWorkflowNode.anonymousGroupID, avidAAF);
		this.amaAAFs = amaAAFs;
		this.jobKey = jobKey;
		this.serviceJobInfo = null;
	}

	public NodeFlowParameters(final String unc, final UUID operationGroupID, final String avidAAF,
            final List<String> amaAAFs, final String jobKey) {
        this.uncPath = unc;
        this.avidAAFs.put(operationGroupID, avidAAF);
        this.amaAAFs = amaAAFs;
        this.jobKey = jobKey;
        this.serviceJobInfo = null;
    }

	/**
	 * Each non-null field of from replaces the one here, and null fields leave the current value.
	 * The map and list are shared by reference, so a later setAvidAAF on either object is seen by
	 * both.
	 */
	public void copyFrom(final NodeFlowParameters from) {

		if(null != from.uncPath) {
			this.uncPath = from.uncPath;
		}
		if(null != from.amaAAFs) {
			this.amaAAFs = from.amaAAFs;
		}
		if(null != from.avidAAFs) {
			this.avidAAFs  = from.avidAAFs;
		}

		if(null != from.jobKey) {
			this.jobKey = from.jobKey;
		}
		if(null != from.serviceJobInfo) {
			this.serviceJobInfo = from.serviceJobInfo;
		}
	}
	
	public String getJobKey() {
		
		return jobKey;
	}
	
	public void setJobKey(final String jobKey) {
		
		this.jobKey = jobKey;
	}

	public IMediaServiceJobInfo getServiceJobInfo() {
		
		return serviceJobInfo;
	}
	
	public void setServiceJobInfo(IMediaServiceJobInfo serviceJobInfo) {
		
		this.serviceJobInfo = serviceJobInfo;
	}
	
}
