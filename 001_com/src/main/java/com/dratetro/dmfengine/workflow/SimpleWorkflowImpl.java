package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.IJobStatusRepository;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.appdata.profile.Activities;
import com.dratetro.dmfengine.appdata.profile.Activity;
import com.dratetro.dmfengine.appdata.profile.ProcessDefinition;
import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.appdata.profile.ProfilePackage;
import com.dratetro.dmfengine.services.IExternalService;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;
import com.dratetro.dmfengine.util.STPUtil;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A workflow is a linear list of nodes run one slice at a time. nodeIterator always sits just
 * after currentNode, and split nodes can splice further nodes in at that position.
 */
@XmlRootElement(name="simpleWorkflow")
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "simpleWorkflow")

public final class SimpleWorkflowImpl implements IWorkflow{
	protected static final Logger logger=Logger.getLogger(SimpleWorkflowImpl.class.getPackage().getName());
	protected static boolean propertiesLoaded = false;
	protected boolean cancelled=false;
	
	/**
	 * Only SEVERE is changed, and only while a conTranscode consolidate is in progress; every
	 * other level is returned as given.
	 */
	public static Level ReviseLogLevel(Level v, String msg)
	{
		// The flag is static, so it is shared by all workflow instances rather than held per job.
		if (isInCosolidateOfContranscodeAction && v == Level.SEVERE)
            v = Level.WARNING;
        return v;
	}
	
	/**
	 * A state flag indicating that we are currently executing a consolidate step that is tagged for conTranscode,
	 * i.e. a transcode action takes over if the consolidate fails. While this flag is set, messages that would
	 * otherwise be logged at SEVERE level are downgraded to WARNING, since a consolidate failure is not an actual
	 * error for the conTranscode process.
	 */
	private static boolean isInCosolidateOfContranscodeAction = false;
	@XmlTransient
	private int percentComplete = 0;
	@XmlTransient
	protected IWorkflowNode currentNode = null;
	@XmlTransient
	private IExternalService transcodeConsolidateService = null;
	@XmlTransient
	private IJobStatusRepository statusRepository = null;
	@XmlTransient
	private boolean completed = false;
	@XmlTransient
	private String errorMessage = null;
	
	@XmlAnyElement
	protected List<IWorkflowNode> nodes = new LinkedList<IWorkflowNode>();
	/**
	 * This iterator must be the only thing that changes nodes during execution. A structural
	 * change made through the list itself makes the next iterator call throw
	 * ConcurrentModificationException.
	 */
	@XmlTransient
	ListIterator nodeIterator = nodes.listIterator(); //An iterator used exclusively for executeSlice
	@XmlElement(name="jobInfo")
	protected JobInfo jobInfo = null;
	@XmlElement(name="profileInfo")
	protected ProfileInfo profile = null;
	
	public SimpleWorkflowImpl(JobInfo job, IExternalService transcodeConsolidateService)
	{
		Init(job, transcodeConsolidateService, false);
	}
	
	public SimpleWorkflowImpl(JobInfo job, IExternalService transcodeConsolidateService, boolean isStitchedWorkflow)
	{
		Init(job, transcodeConsolidateService, isStitchedWorkflow);
	}
	
	/**
	 * The node list always ends with an EndNode, so it is never empty and next() below cannot
	 * fail. Stitched workflows get no StartNode, so their first node becomes currentNode.
	 */
	private void Init(JobInfo job, IExternalService transcodeConsolidateService, boolean isStitchedWorkflow)
	{
		jobInfo = job;
		this.transcodeConsolidateService = transcodeConsolidateService;
		profile = job.getProfile();
		CreateWorkflowNodesFromProfile(isStitchedWorkflow);
		nodeIterator = nodes.listIterator();
		currentNode = (IWorkflowNode) nodeIterator.next(); //Initialize the currentNode
	}
	
	/**
	 * get a property and convert to integer.
	 * If key is not defined or parsing fails - the default value is returned. 
	 * 
	 * @param key
	 * @param defaultValue
	 * @return the integer value from property or same as defaultValue if property value was missing/not parsable
	 */
	private Integer getPropertyInt(String key, int defaultValue) {
		final String propString = WorkflowUtils.getProperties().getProperty(key, null);
		try {
			// For example "250" gives 250, while a missing key or "abc" gives defaultValue.
			return (propString != null) ? Integer.parseInt(propString) : defaultValue;
		}
		catch (NumberFormatException fe) { return defaultValue; }
	}
		
	/**
	 * The list must hold at least one node; an empty one makes setWorkflowNodes throw
	 * NoSuchElementException.
	 */
	public SimpleWorkflowImpl(List<IWorkflowNode> nodes)
	{
		setWorkflowNodes(nodes);
	}

	/**
	 * Leaves currentNode null, so executeSlice and getCurrentState fail until nodes are set with
	 * setWorkflowNodes.
	 */
	public SimpleWorkflowImpl() {}
	
	/**
	 * Takes effect on the next executeSlice, which marks the workflow completed without running
	 * the current node.
	 */
	public boolean cancel()
	{
		cancelled = true;
		return cancelled;
	}
	
	/**
	 * Only undoes a cancel. If executeSlice already ran after the cancel, completed stays true.
	 */
	public boolean retry()
	{
		if (!cancelled)
			return false;
		
		cancelled = false;
		return true;
	}

	/**
	 * Returns true once the workflow is finished (cancelled, end node reached, no next node, or an
	 * exception) and false when it should be called again. Each call runs one slice of currentNode
	 * and advances only if that slice reports so.
	 */
	public boolean executeSlice()
	{
		if (cancelled)
		{
			completed = true;
			return true;
		}
		// This check sits outside the try below, so the exception reaches the caller instead of
		// being stored in errorMessage.
		if (null == currentNode)
		{
			throw new NullPointerException("currentNode is null");
		}
        //If the currentNode is the end node, our work in this workflow is complete.
        if (!currentNode.isEndNode())
        {
            //Execute the slice of work for the currentNode
            try
            {
                boolean isConsolidateFailedInConTranscode = false;
                boolean advance = false;
                // The flag is set before the slice runs so that messages logged during the
                // consolidate are already downgraded. Any failure reading the profile leaves the
                // flag unset.
                if (currentNode instanceof ConsolidatePrepNode)
                {
                	ConsolidatePrepNode conPrep = (ConsolidatePrepNode)currentNode;
                    //This is the beginning of a consolidate step. We need to determine if this is part of a conTranscode process.
                	//If it is then we want to suppress any SEVERE messages
                    try
                    {
                        if (conPrep.getActivity().getOutputDetail().getOutputConsolidateVideoProfile().isPerformTranscodeIfConsolidateFails())
                        {	
                            isInCosolidateOfContranscodeAction = true;                            
                        }
                    }
                    catch (Exception e) {}
                }
                try
                {
                    advance = currentNode.executeSlice();
                }
                catch (ConsolidateFailedInContranscodeException conEx)
                {
                    advance = true; //we need to advance the workflow onto the transcode step that we inject.
                    isConsolidateFailedInConTranscode = true; //NOTE: we do not clear the isInCosolidateOfContranscodeAction here on purpose!
                
                    Logger.getLogger(SimpleWorkflowImpl.class.getName()).log(Level.WARNING, 
                                                                             "Consolidate step has failed with:{0}, "
                                                                                 + " a transcode action will proceed instead.", new Object[]{conEx.getMessage()});	
                }
                finally
                {	
                    // The flag stays set across slices and is cleared only when the consolidate
                    // fails or its matching wait step completes. This block also runs when the
                    // slice throws another exception, which then reaches the outer catch.
                    if (isInCosolidateOfContranscodeAction)
                    {  
                        if (isConsolidateFailedInConTranscode)
                        {
                            isInCosolidateOfContranscodeAction = false;
                        }
                        else if ((currentNode instanceof WaitConsolidateNode) && advance)
                        {
                            //We are on a successfully completed wait_consolidate step which started from a consolidate operation tagged for conTranscode 
                            WaitConsolidateNode conWait = (WaitConsolidateNode)currentNode;
                        
                            try
                            {
                                if (conWait.getActivity().getOutputDetail().getOutputConsolidateVideoProfile().isPerformTranscodeIfConsolidateFails())
                                {
                                    isInCosolidateOfContranscodeAction = false;
                                }                            
                            }
                            catch (Exception e) {}
                        }
                    }                
                }
                // Each node stepped over still gets initialize() and its in-flow parameters from
                // the node before it, so parameters pass along the whole chain.
                if (advance)
                {
                	boolean isConTransSplitNode; //flag which indicates if the node which we are about to advance into is a conTranscode split.
                    do
                    {
                    	isConTransSplitNode = false;
                        IWorkflowNode lastNode = currentNode;
                        // Running off the list marks the workflow completed without setting
                        // errorMessage, so isError stays false.
                        if (!nodeIterator.hasNext())
                        {
                            Logger.getLogger(SimpleWorkflowImpl.class.getName()).log(Level.SEVERE, "Unexpected error: no valid next action can be found. The current step node is {0}.", new Object[]{lastNode.getClass().getName()});
                            completed = true;
                            return true;
                        }
                        currentNode = (IWorkflowNode) nodeIterator.next();
                        if (currentNode instanceof SplitNode)
                        {
                        	SplitNode split = (SplitNode)currentNode;
                        	try
                        	{
                        		// A sub-profile that cannot be read counts as not being a
                        		// conTranscode split.
                        		for (Activity activity : split.getSubProfile().getProcessDefinition().getProfilePackage().getActivities().getActivities())
                        		{
                        			if (activity.isConTranscodeSplit())
                        			{
                        				isConTransSplitNode = true;
                        				break;	                        		
                        			}
                        		}
                        	}
                        	catch (Exception e) {}
                        }
                        NodeFlowParameters inParams = new NodeFlowParameters();
                        inParams.copyFrom(lastNode.getOutFlowParameters());
                        currentNode.setInFlowParameters(inParams);
                        currentNode.initialize();
                        // The first EndNode reached finishes the workflow; it is never executed
                        // itself.
                        if (currentNode.isEndNode())
                        {
                            completed = true;
                            return true;
                        }
                        //After a failed consolidate keep advancing until the conTranscode split is reached;
                        //otherwise keep advancing past any conTranscode split.
                        if ((isConsolidateFailedInConTranscode && isConTransSplitNode) || ((!isConsolidateFailedInConTranscode && !isConTransSplitNode)))	
                        {	
                        	break;
                        }
                    } 
                    while (true);
                }
                try
                {
                	// The property is read on every slice; zero, negative, missing or unparsable
                	// values mean no pause.
                	int sleepTime = getPropertyInt("WorkflowPauseMillis", 0);
                	if (sleepTime > 0)
                		Thread.sleep(sleepTime);
                }
                catch (InterruptedException e)
                {
                	Thread.currentThread().interrupt();
                }
                return false;
            }
            catch (Exception e)
            {
                errorMessage = e.getMessage();
                completed = true;
                return true;
            }
        }
        else
        {
            completed = true;
            return true;
        }
	}
	
	/**
	 * Return the workflow nodes of this workflow
	 * @return List the workflow nodes
	 */
	public List<IWorkflowNode> getWorkflowNodes()
	{
		// Returns the live list, not a copy.
		return nodes;	
	}
	
	/**
	 * Allows the caller to set the list of workflow nodes. In addition, this method will implicitly set the current node and iterator of these nodes.
	 * After being set, executeSlice will execute based on the nodes provided.
	 * @param nodes the list of nodes representing this workflow.
	 */
	public final void setWorkflowNodes(List<IWorkflowNode> nodes)
	{
		// The list is used as given and must be non-empty, since next() is called at once.
		this.nodes = nodes;
		nodeIterator = nodes.listIterator();
		currentNode = (IWorkflowNode) nodeIterator.next();
	}
	
	//needed for the IJob call to get the ListIterator of the CURRENT workflow
	public ListIterator getCurrentWorkflowIterator()
	{
		// Moving this iterator changes which node executeSlice advances to next.
		return nodeIterator;
	}
	
	public IJob.State getCurrentState()
	{
		if (cancelled)
			return IJob.State.CANCELLED;
		return currentNode.getCurrentState();
	}
	
	/**
	 * Weighted mean of the non-end nodes, truncated. For multipliers 1 and 3 at 100% and 50%:
	 * 0.25*1 + 0.75*0.5 = 0.625, giving 62. With no non-end nodes, or all multipliers zero, the
	 * result is 0.
	 */
	public int getPercentComplete()
	{
		if (completed)
			return 100;
		int sumStageMultipliers = 0;
		for(IWorkflowNode node : nodes)
			if(!node.isEndNode())
				sumStageMultipliers += node.getPctMultiplier();
		double stageFactor = 1d / (double)sumStageMultipliers;
		double pct = 0;
		for(IWorkflowNode node : nodes)
		{	
			if(!node.isEndNode())
			{
				double thisPct = (double)node.getPercentComplete()/100.0d;
				pct += thisPct * (stageFactor*(double)node.getPctMultiplier());
			}
		}
	    int result = (int)(pct*100.0d);
		return result;
	}
	
	/**
	 * Builds the node list from the profile's activities. A job may have at most one path, and a
	 * non-stitched workflow needs exactly one because get(0) is read.
	 */
	protected void CreateWorkflowNodesFromProfile(boolean isStitchedWorkflow)
	{
		Activity activity;
		if(jobInfo.getPaths().size() > 1)
			throw new IllegalArgumentException("job has more than one input path");
		if(!isStitchedWorkflow)
		{
			NodeFlowParameters startParameters=null;
			if(jobInfo.getProfile().isSubProfile())
				startParameters = new NodeFlowParameters(null, null, Collections.singletonList(jobInfo.getPaths().get(0)));
			else
				startParameters = new NodeFlowParameters(jobInfo.getPaths().get(0), null, null);
			StartNode startNode = new StartNode(this);
			startNode.setOutFlowParameters(startParameters);
			nodes.add(startNode);
		}
		// Each StageAMANode gets the next index, and after the loop all of them get the final
		// count as suffix size. A top-level profile with two relinking copies gives indices 0, 1,
		// 2 and size 3.
		int LinkCycleIndex = 0;
		List<StageAMANode> Nodes=new LinkedList<StageAMANode>();
		
		if(!jobInfo.getProfile().isSubProfile())
		{
			nodes.add(new LinkNode(this, jobInfo.getProfile().getProfileSettings(), false));
			StageAMANode n = new StageAMANode(this, LinkCycleIndex++);
			nodes.add(n);
			Nodes.add(n);  //add to array list to set final file suffix size
		}
		
		for(ListIterator activityIter = (jobInfo.getProfile().getProcessDefinition().getProfilePackage().getActivities().getActivities().listIterator());
			activityIter.hasNext(); )
		{
			activity = (Activity) activityIter.next();
			if(activity.getID().equals("copy"))
			{
				nodes.add(new LaunchCopyNode(this, activity));
				nodes.add(new WaitCopyNode(this));
				if(activityIter.hasNext() || activity.getDestinationDetail().getRelinkAfterCopy()) //no need to relink if this is the last activity, unless relink after copy
				{
					nodes.add(new LinkNode(this, jobInfo.getProfile().getProfileSettings(), activity.getDestinationDetail().getAutoCheckin()));
					if(activity.getDestinationDetail().getRelinkAfterCopy())
					{
						StageAMANode n = new StageAMANode(this, LinkCycleIndex++);
						nodes.add(n);
						Nodes.add(n); //add to array list to set final file suffix size later
					}
				}
			}
			else if(activity.getID().equals("transcode") || activity.getID().equals("consolidate"))
			{
				// In a sub-profile, a run of consecutive transcode/consolidate activities becomes
				// all prep nodes, then one shared StageAvidNode, then all launch/wait nodes. Each
				// activity's nodes share one operationGroupID. A top-level profile puts the same
				// run into one SplitNode instead.
				if(getJobInfo().getProfile().isSubProfile())
				{
					// Add the Prep/Convert/Wait nodes to the current list
					LinkedList<IWorkflowNode> prepNodes = new LinkedList<IWorkflowNode>();
					LinkedList<IWorkflowNode> workNodes = new LinkedList<IWorkflowNode>();
					
					StageAvidNode stageNode = new StageAvidNode(this, BaseWorkflowNode.wildcardGroupID);
					SplitNode conTranscode_TranscodeSplitNode = null;
					boolean hasAdvancedToNext = false;
					do
					{
						UUID operationGroupID = UUID.randomUUID();
						if(activity.getID().equals("transcode"))
						{
							prepNodes.add(new TranscodePrepNode(this, operationGroupID, activity));
							workNodes.add(new LaunchTranscodeNode(this, operationGroupID, activity));
							workNodes.add(new WaitTranscodeNode(this, operationGroupID));
							
						}
						else if(activity.getID().equals("consolidate"))
						{
							// An activity marked as the conTranscode split is run as a transcode
							// even though its ID is consolidate.
							if(activity.isConTranscodeSplit())
							{
								prepNodes.add(new TranscodePrepNode(this, operationGroupID, activity));
								workNodes.add(new LaunchTranscodeNode(this, operationGroupID, activity));
								workNodes.add(new WaitTranscodeNode(this, operationGroupID));
							}
							else
							{
								ConsolidatePrepNode conNode = new ConsolidatePrepNode(this, operationGroupID, activity);
								prepNodes.add(conNode);
								workNodes.add(new LaunchConsolidateNode(this, operationGroupID, activity));
								workNodes.add(new WaitConsolidateNode(this, operationGroupID, activity));
								try
								{
									// If the output detail cannot be read, no fallback split is
									// added.
									if (activity.getOutputDetail().getOutputConsolidateVideoProfile().isPerformTranscodeIfConsolidateFails())
									{
										conNode.setToBackupAAF(true);
										//add a split that performs the transcode if the consolidate fails
										conTranscode_TranscodeSplitNode = MakeSplitNode(activity, activityIter, true);
									}
								}
								catch (Exception e) {}
							}
						}
						if(activityIter.hasNext())
						{
							activity = (Activity) activityIter.next();
							hasAdvancedToNext = true;
						}
						else
						{
							hasAdvancedToNext = false;
							break;
						}
					} while (activity.getID().equals("transcode") || activity.getID().equals("consolidate"));
					
					if(hasAdvancedToNext) // Back the iterator up so the next pass has the appropriate 'next', we don't want to duplicate
						activityIter.previous();
					nodes.addAll(prepNodes);
					nodes.add(stageNode);
					nodes.addAll(workNodes);
					
					// The fallback split comes after the work nodes. executeSlice steps past it
					// unless the consolidate failed, and steps straight to it when it did.
					if (conTranscode_TranscodeSplitNode != null)
						nodes.add(conTranscode_TranscodeSplitNode);
					
					// This gives the group its own EndNode ahead of the one added after the loop;
					// executeSlice stops at whichever it reaches first.
					nodes.add(new EndNode(this));
				}
				else
				{			
					SplitNode splitNode = MakeSplitNode(activity, activityIter, false);
					nodes.add(splitNode);
				}
			}
			
		}
		nodes.add(new EndNode(this)); //this gets added to EVERY workflow constructed from profile
		
		// Set only after the loop, when LinkCycleIndex holds the total number of StageAMANodes.
		for (StageAMANode n : Nodes)
			n.setFileSuffixSize(LinkCycleIndex);	
	}
	
	public JobInfo getJobInfo()
	{
		return jobInfo;
	}
	
	/**
	 * ListIterator.add inserts at the cursor, right after currentNode, and the previous() call
	 * steps back so the inserted node is what next() returns. Walking the sub list backwards keeps
	 * its order: with current X, next Y and sub list [A, B, End], the list becomes X, A, B, Y and
	 * the next advance lands on A. End nodes are left out so the parent continues after the
	 * inserted nodes.
	 */
	public void insertSubWorkflow(IWorkflow subWorkflow)
	{
		// Get the list of nodes from the subWorkflow
        List<IWorkflowNode> subWorkflowList = subWorkflow.getWorkflowNodes();
        // Create an iterator starting at the end of the list
        ListIterator subIter = subWorkflowList.listIterator(subWorkflowList.size());
        // Iterate backwards through the sub-workflow list and insert each node
        // into the main workflow's list right after the current position.
        while (subIter.hasPrevious())
        {
        	IWorkflowNode node = (IWorkflowNode) subIter.previous();
        	// Skip any end nodes
            if (!node.isEndNode())
            {
            	node.setWorkflow(this);
            	nodeIterator.add(node);
            	nodeIterator.previous();
            }
        }
	}
	
	public boolean isCompleted()
	{
		return completed;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public boolean isError()
	{
		return errorMessage != null;
	}
	
	public IExternalService getTranscodeConsolidateService()
	{
		return transcodeConsolidateService;
	}
	
	public void setTranscodeConsolidateService(IExternalService transcodeConsolidateService)
	{
		this.transcodeConsolidateService = transcodeConsolidateService;
	}
	
	public IJobStatusRepository getStatusRepository()
	{
		return statusRepository;
	}
	public void setStatusRepository(IJobStatusRepository statusRepository)
	{
		this.statusRepository = statusRepository;
	}

	@Override
	public IJobStatusRepository getJobStatusRepository() {
		return statusRepository;
	}

	@Override
	public boolean updateJobIfNeeded(IMediaServiceJobInfo info) {
		// The priority is compared as a string and parsed only when it differs; a non-numeric
		// priority throws NumberFormatException. An absent existing priority counts as different.
		final String existingPriority = (String)info.getValue(IMediaServiceJobInfo.Priority);
		if (!STPUtil.isNullOrEmpty(jobInfo.getPriority()) && !jobInfo.getPriority().equals(existingPriority)) {
			logger.log(Level.INFO, " start setting job with new priority:{0}", jobInfo.getPriority());
			return transcodeConsolidateService.setPriority(Integer.parseInt(jobInfo.getPriority()));
		}
		return false;
	}

	/**
	 * Without isConTranscode, collects the given activity and every directly following
	 * transcode/consolidate activity, leaving activityIter so that its next() returns the first
	 * other activity. With it, the split holds only the given activity.
	 */
	private SplitNode MakeSplitNode(Activity activity, ListIterator activityIter, boolean isConTranscode)
	{
		SplitNode splitNode = new SplitNode(this);
		Activities subActivities = new Activities();
		
		if (!isConTranscode)
		{
			boolean hasAdvancedToNext = false;
			do
			{
				subActivities.addActivity(activity);
				
				if(activityIter.hasNext())
				{
					activity = (Activity) activityIter.next();
					hasAdvancedToNext = true;
				}
				else
				{
					hasAdvancedToNext = false;
					break;
				}
			} while (activity.getID().equals("transcode") || activity.getID().equals("consolidate"));
			
			if(hasAdvancedToNext) // Back the iterator up so the next pass has the appropriate 'next', we don't want to duplicate
				activityIter.previous();
		}
		else
		{
			activity.setConTranscodeSplit(true);
			subActivities.addActivity(activity);
		}
		
		ProfilePackage subPackage = new ProfilePackage();
		subPackage.setActivities(subActivities);
		ProcessDefinition subProcessDefinition = new ProcessDefinition();
		subProcessDefinition.setProfilePackage(subPackage);
		ProfileInfo subProfile = new ProfileInfo();
		// Marking the copy as a sub-profile makes CreateWorkflowNodesFromProfile build
		// prep/stage/work nodes for it rather than another SplitNode.
		subProfile.setSubProfile(true);
		subProfile.setProfileSettings(getJobInfo().getProfile().getProfileSettings());
		subProfile.setProfileDetail(getJobInfo().getProfile().getProfileDetail());
		subProfile.setProcessDefinition(subProcessDefinition);
		
		splitNode.setSubProfile(subProfile);
		return splitNode;
	}
}
