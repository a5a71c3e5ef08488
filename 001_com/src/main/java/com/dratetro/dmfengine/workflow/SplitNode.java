/*
 * Splits clip processing per input path. When run, it turns each AMA AAF path in its in-flow
 * parameters into a sub-job built from a copy of the sub-profile and a fresh profile ID. With
 * exactly one path, the sub-job's nodes are stitched into the parent workflow just after this
 * node. With several paths, each sub-job goes to the job manager instead. Progress is
 * all-or-nothing, and the node always reports the SPLIT_CLIPS state.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.util.Collections;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name="splitNode")
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "splitNode")

public class SplitNode extends BaseWorkflowNode {
	private static final Logger logger = Logger.getLogger(SplitNode.class.getName());
	/**
	 * Template profile for every sub-job; executeSlice throws IllegalStateException if this is
	 * still null.
	 */
	@XmlElement(name="subProfile")
	protected ProfileInfo subProfile = null;

	@Override
	public int getPercentComplete()
	{
		// The split finishes in a single slice, so progress jumps from 0 straight to 100.
		return wasExecuted() ? 100 : 0;	
	}

	public SplitNode() {}

	public SplitNode(IWorkflow workflow)
	{
		super(workflow);
	}
	
	@Override
	public boolean executeSlice()
	{
		// Falls back to the out-flow UNC path when the node has no job info.
		String pathClipName = null != getJobInfo() ? getJobInfo().getFullPathClipName() : outFlowParameters.getUncPath();
		logger.log(Level.INFO, "calling SplitNode.executeSlice() for \"{0}\"", pathClipName);
		if(null == subProfile)
		{
			String error = "Workflow Split node with no sub workflow";
			logger.log(Level.SEVERE, error);
			throw new IllegalStateException(error);
		}
		// Each of the input AMA AAFs is the input of a new sub process/profile
		for(String s : inFlowParameters.getAmaAAFs())
		{
			// Each input gets its own profile object, so sub-jobs never share the template
			// instance.
			ProfileInfo newSubProfile = subProfile.CopyViaSerialization();
			JobInfo parentJob = getWorkflow().getJobInfo();
			JobInfo subJob = new JobInfo();
			subJob.setPaths(Collections.singletonList(s));
			subJob.setProfile(newSubProfile);
			subJob.setProfileID(UUID.randomUUID());
			logger.log(Level.INFO, "Creating subProfileID {0}", subJob.getProfileID().toString());
			subJob.setClipName(parentJob.getClipName());
			subJob.setGroupID(parentJob.getGroupID());
			subJob.setGroupName(parentJob.getGroupName());
			subJob.setKind(parentJob.getKind());
			subJob.setCompleted(false);
			subJob.setOriginatingID(parentJob.getOriginatingID());
			subJob.setFullPathClipName(pathClipName);
			
			// The stitched workflow has no StartNode, so the next node gets s through this node's
			// out-flow parameters, which the parent copies into its in-flow parameters on advance.
			if(inFlowParameters.getAmaAAFs().size() == 1)
			{
				// A single input is stitched into this workflow instead of becoming a separate job
				SimpleWorkflowImpl stitchSubWorkflow  = new SimpleWorkflowImpl(subJob, getWorkflow().getTranscodeConsolidateService(), true);
				stitchSubWorkflowIntoParent(stitchSubWorkflow);
				NodeFlowParameters outParams = getOutFlowParameters();
				outParams.setAmaAAFs(Collections.singletonList(s));
			}
			else
			{
				try
				{
					IJobManager jobManager = WorkflowUtils.getJobManager();
					jobManager.addJob(subJob);
				}
				catch (Exception ex)
				{
					// A failed addJob is only logged; the loop continues and the node still counts
					// as executed.
					logger.log(Level.SEVERE, "Invalid split job request, exception while adding subjob: {0}, ex: {1}", new Object[]{s, ex});
				}
			}
		}
		setExecuted(true);
		// Returning true tells the parent workflow to advance, including into any nodes just
		// stitched in.
		return true;
	}
	
	public void stitchSubWorkflowIntoParent(SimpleWorkflowImpl subWorkflow)
	{
		if(null == getWorkflow())
		{
			throw new IllegalArgumentException("Null workflow administrator");
		}
		logger.info("stitching subworkflow into parent workflow");
		getWorkflow().insertSubWorkflow(subWorkflow);
	}
	
	/**
	 * Returns the state of this node.
	 * @return IJob.State
	 */
	@Override
	public IJob.State getCurrentState()
	{
		return IJob.State.SPLIT_CLIPS;
	}
	
	public ProfileInfo getSubProfile()
	{
		return subProfile;
	}
	
	public void setSubProfile(ProfileInfo subProfile)
	{
		this.subProfile = subProfile;
	}
}
