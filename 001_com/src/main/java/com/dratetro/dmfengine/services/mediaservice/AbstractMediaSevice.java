/*
 * Adapts a DMS plugin-helper session to the IMediaService interface. It logs in, submits jobs
 * built from an IMediaServiceJobInfo, and queries, reprioritizes, retries, cancels or deletes them
 * by their batch and job IDs. Job queries and changes check for an active DMS login first and fail
 * with MediaServiceFailedException without one, so login must come before submitJob and the status
 * calls. The parms map is seeded with the subclass's DMS service name; setParam, setParameters and
 * clearParameters edit it, and submitJob sends it with every batch. waitForStatus blocks on this
 * object's monitor until a callback listener sees a status the filter accepts, or the timeout
 * passes.
 */
package com.dratetro.dmfengine.services.mediaservice;

import com.dratetro.dmfservice.DMFServiceApplication;
import com.dratetro.dms.pluginhelper.IPluginHelper2;
import com.dratetro.dms.pluginhelper.PluginHelper2;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply getDMSServiceName, which names the DMS service for parms, profile lookups, log
 * text and, through getName, the client name given to dms.login.
 */
public abstract class AbstractMediaSevice implements IMediaService
{
    protected static final Logger s_logger = Logger.getLogger(AbstractMediaSevice.class.getPackage().getName());



    /**
     * One plugin-helper session serves every call, and its login state gates the job operations.
     */
    private IPluginHelper2 dms;
    private HashMap parms = null;
    /**
     * serverName, userName and encryptedPWD are set only by a successful login and cleared by
     * logout; toString shows the first two.
     */
    private String serverName;
    private String userName;
    private String encryptedPWD;


    /**
     * The abstract getDMSServiceName is called here, during construction, so an override that
     * reads subclass instance fields sees their default values; any failure is wrapped in
     * MediaServiceFailedException.
     */
    protected AbstractMediaSevice() throws MediaServiceFailedException
    {
        try
        {
          dms = PluginHelper2.instance();
          parms = new HashMap();
          // The Service entry identifies this service in every submitted batch, and
          // clearParameters restores it.
          parms.put("Service", getDMSServiceName());
        }catch( Exception e)
        {
            throw new MediaServiceFailedException(e);
        }
    }

	/**
	 * Check status of the job with DMS.
	 * 
	 * 
	 * @param jobid
	 *            the DMS job ID
	 * @return the job status
	 */
	@Override
	public STATUS checkStatus(MediaServiceJobID jobid) throws MediaServiceFailedException
	{
          if (jobid == null)
            {
                throw new IllegalArgumentException("MediaServiceJobID is null");
            }
          try
          {
                 if(!dms.isLogin())
                 {
                   throw new MediaServiceFailedException(this  +" is not login to DMS");
                 }
        
        if (jobid instanceof MediaServiceJobID)
        {
            // The query vector holds the batch ID first, then the job ID.
            Vector<String> v = new Vector<String>();
            v.add(jobid.getBatchID());
            v.add(jobid.getJobID());
            
            String state = "Completed";
            try
            {
                // getJobStates answers with a map keyed by job ID; if the call itself throws, the
                // job is reported as the Error state rather than failing the query.
                state = dms.getJobStates(v).get(jobid.getJobID());
            }catch(Exception e)
            {
               s_logger.info(getName()   +" DMS status on job"  +jobid +" got an exception:"  +e.getMessage() );
               state = "Error";
            }
            // A "?" state means DMS does not know the job, and that is raised as a failure instead
            // of being mapped to a STATUS.
            if("?".equals(state))
            {
               throw new MediaServiceFailedException("Job status unknown on job :"+ jobid );
            }
            s_logger.fine(getName() +" DMS status on job" +jobid+"="+ state );
      
            return STATUS.get(state);
        } 

        {
            s_logger.severe(getName() + " incorrect input DMS jobid:" +jobid );
            throw new MediaServiceFailedException(getName() +" incorrect input DMS jobid:" +jobid );
        } 

         }catch(Exception e)
         {
          s_logger.info(getName() +  " failed to get DMS status on job:" +jobid );
          // Every exception from the try, including the not-logged-in and unknown-status ones, is
          // rewrapped here, so callers get a MediaServiceFailedException whose cause is the
          // original exception.
          throw new MediaServiceFailedException(e);
         }
	}

	@Override
	public boolean setPriority(MediaServiceJobID jobid, int priority)
			throws MediaServiceFailedException 
    {
        if (jobid == null)
        {
            throw new IllegalArgumentException("MediaServiceJobID is null");
        }
        // The login check sits outside the try, so its exception reaches the caller unwrapped.
        if(!dms.isLogin())
        {
          throw new MediaServiceFailedException(this  +" is not login to DMS");
        }
        
        try
        {
            dms.setJobPriority(jobid.getJobID(), priority);
            // Success always returns true; a DMS failure throws rather than returning false.
            return true;
        }catch(Exception e)
        {
          s_logger.info(getName() +  " failed to setPriority on job:" +jobid );
          throw new MediaServiceFailedException(e);
        }
         
	}


	@Override
	public void getJobInfo2(MediaServiceJobID jobid, IMediaServiceJobInfo result)
			throws MediaServiceFailedException 
    {
        if (jobid == null)
        {
            throw new IllegalArgumentException("MediaServiceJobID is null");
        }
        try
		{
            if(!dms.isLogin())
            {
              throw new MediaServiceFailedException(this  +" is not login to DMS");
            }
      
            if (jobid instanceof MediaServiceJobID)
            {
				try
				{
					STATUS status = STATUS.ERROR;
					// If the first status query fails, the service logs in again with the host,
					// user and password stored in result itself, then retries once; a second
					// failure falls to the catch below.
					try
					{
                      status = checkStatus(jobid);
                    } catch (Exception e)
                    {
						s_logger.log(Level.WARNING,getName() + "unknown DMS status get error :"+ e.getMessage());
						login(result);
						status = checkStatus(jobid);
                    }

					result.setValue(IMediaServiceJobInfo.JOB_STATUS, status);
						
					JobInfo jobInfo = dms.GetJobInfo(jobid.getJobID());
					JobStatus js = jobInfo.getJobStatus();
					result.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED,
							js == null ? 0.0 : js.getPercentDone());
			
					String details ="";
					// Details come from the job error for ERROR, the Result entry of the job
					// result for DONE, and the status detail otherwise; a DONE job with no Result
					// entry keeps the empty string.
					if(status == STATUS.ERROR)
					{
					
					    JobError je = jobInfo.getJobError();
					    details = je != null? je.iDescription:status.toString();
					}else if(status == STATUS.DONE)
					{
					     Map<String, String> resultMap = dms.GetJobResult(jobid.getJobID());
					     String resultString = resultMap.get("Result");
					     if(resultString != null)
					     {
					    	details = resultString;
					     }
					}else
					{
						details = js != null ? js.iStatusDetail : status.toString() ;

					}
					result.setValue(IMediaServiceJobInfo.JOB_DETAILS,details);
					// Priority is stored as a decimal string, not as a number.
					result.setValue(IMediaServiceJobInfo.Priority, String.valueOf(jobInfo.getPriority()));
							
					
					if(jobInfo.getStartTime() != null)
					{	
					   result.setValue(IMediaServiceJobInfo.JOB_START_TIME, jobInfo.getStartTime());
					}

				} 
                catch (Exception e)
				{
					s_logger.log(Level.SEVERE,getName() + " DMS jobInfo on job" + jobid + " got an exception:" + e.getMessage(),e);
					// This inner wrap is wrapped once more by the outer catch.
					throw new MediaServiceFailedException(getName()	+ " failed to find DMS jobid:" + jobid);
                }

            } 
            else
            {
				s_logger.severe(getName() + " incorrect input DMS jobid:"+ jobid);
				throw new MediaServiceFailedException(getName()+ " incorrect input DMS jobid:"+ jobid);
			}

		}catch(Exception e)
         {
			s_logger.log(Level.SEVERE,getName() + " failed to get DMS jobInfo on job:"	+ jobid,e);
			throw new MediaServiceFailedException(e);
         }   
	}





    @Override
    public IMediaServiceJobInfo getJobInfo(MediaServiceJobID jobid)
            throws MediaServiceFailedException {
        if (jobid == null) {
            throw new IllegalArgumentException("MediaServiceJobID is null");
        }
        // The result is created before the try so that a partly filled object can be returned.
        IMediaServiceJobInfo result = new DefaultServiceJobInfo();

        try {
            if (!dms.isLogin()) {
                throw new MediaServiceFailedException(this + " is not login to DMS");
            }

            if (jobid instanceof MediaServiceJobID) {
                try {
                    // Unlike getJobInfo2, there is no login retry here, no DONE result lookup and
                    // no priority field.
                    STATUS status = checkStatus(jobid);

                    result.setValue(IMediaServiceJobInfo.JOB_STATUS, status);

                    JobInfo dmsjobInfo = dms.GetJobInfo(jobid.getJobID());
                    JobStatus js = dmsjobInfo.getJobStatus();
                    result.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED, js == null ? 0.0 : js.getPercentDone());

                    String details;
                    if (status == STATUS.ERROR) {
                        JobError je = dmsjobInfo.getJobError();
                        details = je != null ? je.iDescription : status.toString();
                    } else {
                        details = js != null ? js.iStatusDetail : status.toString();

                    }
                    result.setValue(IMediaServiceJobInfo.JOB_DETAILS, details);

                    if (dmsjobInfo.getStartTime() != null) {
                        result.setValue(IMediaServiceJobInfo.JOB_START_TIME, dmsjobInfo.getStartTime());
                    }

                } catch (Exception e) {
                    // A failure in checkStatus leaves result empty; a later failure keeps the
                    // fields already set.
                    s_logger.log(Level.SEVERE, getName() + " DMS jobInfo on job" + jobid + " got an exception:" + e.getMessage(), e);
                    // Just return what we have into the result
                }

            } else {
                s_logger.severe(getName() + " incorrect input DMS jobid:" + jobid);
                throw new MediaServiceFailedException(getName() + " incorrect input DMS jobid:" + jobid);
            }

        } catch (Exception e) {
            s_logger.log(Level.SEVERE, getName() + " failed to get DMS jobInfo on job:" + jobid, e);
            throw new MediaServiceFailedException(e);

        }
        return result;
    }




	@Override
	public boolean deleteJob(MediaServiceJobID id)
			throws MediaServiceFailedException 
    {
        if (id == null)
        {
           throw new IllegalArgumentException("MediaServiceJobID is null");
        }
        if(!dms.isLogin())
        {
          throw new MediaServiceFailedException(this  +" is not login to DMS");
        }
        if ((id instanceof MediaServiceJobID))
        {
            Vector v = new Vector();
            v.add(id.getJobID());
            try
            {
                s_logger.info(getName() + " cleanup DMS on job=" + id);
                HashMap<String, DMSResult> result = dms.deleteJobs(v);
                // DMS answers per job ID; a missing entry counts as success, and otherwise only
                // the UI string "true" does.
                DMSResult dmsResult = result.get(id.getJobID());
                return dmsResult == null ? true : "true".equals(dmsResult.GetUIString());
            }catch (InvocationTargetException ite)
            {
                // The reflective wrapper is dropped so that the cause is the exception DMS
                // actually raised.
                throw new MediaServiceFailedException(ite.getTargetException());
            }
            catch(Exception e)
            {
                throw new MediaServiceFailedException(e);
            }
        }
        throw new MediaServiceFailedException(getName()	+ " wrong DMS ID type" );
	}
        
    @Override
    public boolean retryJob(MediaServiceJobID id) throws MediaServiceFailedException {
        if (id ==null){
            throw new IllegalArgumentException("id is null");
        }
        if(!dms.isLogin()) {
            throw new MediaServiceFailedException(this + " is not login to DMS");
        }
        try{
            DMSResult dmsResult = dms.RetryJob(id.getJobID());
            // Same outcome rule as deleteJob: a null result means success, otherwise the UI string
            // must be "true".
            return dmsResult == null?true:"true".equals(dmsResult.GetUIString());
        }catch(Exception e){
            throw new MediaServiceFailedException(e);
        }
    }

	
	@Override
	public boolean cancelJob(MediaServiceJobID id)
			throws MediaServiceFailedException
    {
        if (id ==null){
            throw new IllegalArgumentException("id is null");
        }
        if(!dms.isLogin()) {
          throw new MediaServiceFailedException(this + " is not login to DMS");
        }
       try{
        Vector v = new Vector();
        v.add(id.getJobID());
        HashMap<String, DMSResult> result = dms.cancelJobs(v);
        DMSResult dmsResult = result.get(id.getJobID());
        return dmsResult == null?true:"true".equals(dmsResult.GetUIString());
       }catch (InvocationTargetException ite)
        {
          throw new MediaServiceFailedException(ite.getTargetException());
        }
        catch(Exception e)
        {
          throw new MediaServiceFailedException(e);
        }
	}

	@Override
	public List<String> getProfileNames() {
        try
        {
           // The names are copied into a read-only list, and any failure yields an empty list
           // instead of an exception.
           return Collections.unmodifiableList(new ArrayList<String>(dms.getProfileNames(getDMSServiceName())));
        }catch(Exception e)
        {
         s_logger.info(getName() + " failed to DMS profile:"  +  e.getMessage() );
         return Collections.emptyList();
        }
	}

	@Override
	public int login(IMediaServiceJobInfo info) throws MediaServiceFailedException
	{

        if (info == null)
        {
            throw new IllegalArgumentException("IMediaServiceJobInfo is null");
        }
        String servername = (String)info.getValue(IMediaServiceJobInfo.MSHOSTNAME);
        String uname =(String)info.getValue(IMediaServiceJobInfo.MSUSERNAME);
        String  pwd = (String)info.getValue(IMediaServiceJobInfo.MSPASSWORD);
        // Host and user must be non-empty, while the password may be empty.
        if(servername.length() == 0 || uname.length() == 0)
        {
           throw new IllegalArgumentException("null input");
        }
        // An existing session is ended first, and errors from that logout are ignored so the new
        // login still proceeds.
        if(dms.isLogin())
        {
           try
           {
            logout();
           }catch(Exception e){}
        }
        
        try
        {
            dms.login(getName(), servername, uname, pwd, true);
            // Credentials are stored only after dms.login returns, so a failed attempt leaves them
            // unset.
            this.serverName = servername;
            this.userName = uname;
            this.encryptedPWD = pwd;
            // The result is always 0 on success; every failure throws.
            return 0;
        }catch (InvocationTargetException ite)
        {
            throw new MediaServiceFailedException(getName() +" failed to login to DMS server:"+servername+":"+ite.getTargetException());
        }

        catch(Exception e)
        {
            throw new MediaServiceFailedException(getName() +" failed to login to DMS server:"+servername+":"+e);
        }

	}

	@Override
	public int logout() throws MediaServiceFailedException
	{
      if(!dms.isLogin())
      {
         // With no session there is nothing to end, and DMS is not called.
         return 0;
      }
      try
      {
        dms.logout();
        // Stored credentials are cleared only after the DMS logout succeeds.
        this.encryptedPWD = null;
        this.userName = null;
        this.serverName = null;
        return 0;
      }catch (InvocationTargetException ite)
      {
         throw new MediaServiceFailedException(ite.getTargetException());
      }
      catch(Exception e)
      {
         throw new MediaServiceFailedException(e);
      }
    }

    @Override
    public MediaServiceJobID submitJob(IMediaServiceJobInfo jobInfo) throws MediaServiceFailedException
    {
        if (jobInfo == null)
        {
          throw new IllegalArgumentException("IMediaServiceJobInfo is null");
        }
        if(!dms.isLogin())
        {
              throw new MediaServiceFailedException(this  +" is not login to DMS");
        }
        MediaServiceJobID jobid = null;
        HashMap jobargs = new HashMap();
        // The parms map itself is placed in the arguments, not a copy.
        jobargs.put("parms", parms);
        String monikerString = (String)jobInfo.getValue(IMediaServiceJobInfo.MONIKER);
        String mobIDString = (String)jobInfo.getValue(IMediaServiceJobInfo.MOB_ID,null);
        // Display names fall back from JOB_DISPLAY_NAME to MOB_NAME to the moniker; with moniker
        // m1 and neither name set, asset_monikers becomes {m1=m1}.
        String mobName = (String)jobInfo.getValue(IMediaServiceJobInfo.MOB_NAME,monikerString);

        HashMap items = new HashMap();

        String jobDisplayName = (String)jobInfo.getValue( IMediaServiceJobInfo.JOB_DISPLAY_NAME,mobName);

        items.put(monikerString,jobDisplayName);



        jobargs.put("asset_monikers", items);

        // The mob ID map is added only for a non-empty mob ID, keyed by the same moniker.
        if(mobIDString != null && mobIDString.length() > 0)
        {
            HashMap ids = new HashMap();

            ids.put(monikerString, mobIDString);

            jobargs.put("asset_unique_mobids", ids);
        }

        // Priority is read without a default and is sent only when non-empty.
        String priority = (String)jobInfo.getValue(IMediaServiceJobInfo.Priority);

        if(priority != null && priority.length() > 0 )
        {
            jobargs.put("job_priority", priority);
        }

        try
        {
            // submitBatch returns the batch ID at index 0 and the sub-job ID at index 1; for
            // example, [B1, J7] becomes MediaServiceJobID(B1, J7).
            Vector v = dms.submitBatch(jobargs);
            String batchID = (String)v.get(0);
            String subjobid =(String)v.get(1);
            jobid = new MediaServiceJobID(batchID, subjobid);
            s_logger.fine(getName()+" submitting job mobID="+mobIDString +" return " + jobid.toString() );
            return jobid;
        }catch (InvocationTargetException ite)
        {
            Throwable tg = ite.getTargetException();
            String msg = tg != null ? tg.getMessage():ite.getMessage();
            // This service's toString (host, user, service and parms) is appended to the DMS
            // message before logging and rethrowing.
            msg += toString();
            s_logger.severe(msg +  " id="+mobIDString);
            throw new MediaServiceFailedException(msg, ite.getCause());
        }catch(Exception e)
        {
            s_logger.severe(getName() + " failed to submit DMS job : "+ e.getMessage()+ " id="+mobIDString);
            throw new MediaServiceFailedException(e);
        }
    }


    @Override
    public STATUS waitForStatus(MediaServiceJobID jobID, IJobStatusFilter filter, int timeOutInSec)
    {
        // The current status is tested first with 0 percent, so a status the filter already
        // accepts returns without registering a callback.
        STATUS state = checkStatus(jobID);
        if (filter.accept(jobID, state, 0))
            return state;

        // The listener notifies this object, which is the monitor waited on below.
        myJobStatusListener cb = new myJobStatusListener(jobID, filter, this);
        try
        {
            synchronized (this)
            {
                // The callback is registered while holding this monitor, so an update that arrives
                // before wait starts blocks in the listener's synchronized block until wait
                // releases the monitor, and its notify is not lost.
                dms.SetUICallBack(cb);
                // A timeout of 0 waits with no limit; otherwise seconds become milliseconds in int
                // arithmetic, so 30 gives 30000 ms.
                if (timeOutInSec == 0)
                {
                    wait();
                }
                else
                {
                    wait(timeOutInSec * 1000);
                }
            }
        }
        catch (InterruptedException ie)
        {
            // The interrupt flag is restored, and the method goes on to return whatever the
            // listener recorded.
            Thread.currentThread().interrupt();
        }
        finally
        {
            // The callback is removed on every exit path, including timeout and interrupt.
            dms.SetUICallBack(null);
        }

        // cb.status stays unset if the wait ends before an accepted update arrives.
        return STATUS.get(cb.status);
    }

    // support the callback
    private static class myJobStatusListener extends AbstractJobStatusListener
    {
        protected Object notifier;
        protected String status;
        protected double percentCompleted;
        protected IJobStatusFilter filter;

        public myJobStatusListener(MediaServiceJobID jobID,IJobStatusFilter filter,Object notifier)
        {
            super(jobID);
            this.notifier = notifier;
            this.filter = filter;
        }

        @Override
        public void onJobUpdate(STATUS state, double percentCompleted) throws IllegalStateException
        {
            // Only updates the filter accepts are recorded and wake the waiter; the base class has
            // already dropped updates for other jobs.
            if (filter.accept(jobID, state, percentCompleted))
            {
                this.status = state.toString();
                this.percentCompleted = percentCompleted;
                synchronized (notifier)
                {
                  notifier.notify();
                }
            }
        }
    }

    /**
     * addListener keeps duplicates out by equals; removeListener drops one matching entry.
     */
    protected ArrayList<IJobStatusListener> jobListener = new ArrayList<IJobStatusListener>();

    @Override
    public void addListener(IJobStatusListener listerner)
    {
      if (!this.jobListener.contains(listerner)) { this.jobListener.add(listerner); }
    }

    @Override
    public void removeListener(IJobStatusListener listerner)
    {
      this.jobListener.remove(listerner);
    }

    @Override
    public void setParam(String name, String value) {
        // Entries join the parms map that submitJob sends with every later batch, and a name that
        // is already present is overwritten.
        this.parms.put(name, value);
    }

    
    @Override
    public void setParameters(Map<String,String> inPartameters )
    {
    	this.parms.putAll(inPartameters);
    }

    @Override
    public void clearParameters()
    {
    	// Clearing also removes the Service entry, so it is put back at once.
    	this.parms.clear();
    	this.parms.put("Service", getDMSServiceName());
    }

    @Override
    public Map getProfileParameters(String profileName) throws Exception
    {
       // Profile lookups are scoped by this service's DMS name.
       return dms.getProfileParameters( getDMSServiceName(),  profileName);
    }

    @Override
    public String getProfileParameterValue(String profileName,String parameter) throws Exception {
         return dms.getProfileParameterValue(getDMSServiceName(),profileName,parameter);
    }





    /**
     * Gets the dmS service name.
     * 
     * @return the dmS service name
     */
    protected abstract String getDMSServiceName();

    /**
     * Gets the name.
     * 
     * @return the name
     */
    protected String getName()
    {
          // getName defaults to the service name and is used in log messages and as the client
          // name passed to dms.login.
          return getDMSServiceName();
    }


    @Override
    protected void finalize() throws Throwable {
        try
        {
            // The callback is detached before logout when the object is finalized.
            dms.SetUICallBack(null);
            logout();
        }
        finally
        {
           super.finalize();
        }
    }
    
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // The text includes host, user, service and each parms entry in brackets, but not the
        // stored password.
        buf.append("DMS host:").append(this.serverName).append(" username=").append(this.userName).append(" service:").append(getName());
        Iterator iterator = this.parms.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry me = (Map.Entry)iterator.next();
            buf.append(" [").append(me).append("] ");
        }
        return buf.toString();
    }


    /*
     * check DMS with any running or pending jobs
     * 
     */
    public synchronized boolean anyJobsActive()
    {
        // The result becomes true at the first PROCESSING or PENDING job, and any failure leaves
        // it false.
        boolean result = false;
        
        try
        {    
                if(!dms.isLogin())
                {
                    dms.login( getName(),"localhost","administrator", "<password>", true);
                }
                if(!dms.isLogin())
                {
                    throw new MediaServiceFailedException("not logged in to DMS"  );
                }

               // Only jobs of the transcode service are examined.
               List<JobInfo> jobList = dms.ListJobInfo("com.dratetro.dms.transcodeservice");
               for (JobInfo job : jobList)
               {
                    String state  = job.getStateName();
                    STATUS status = STATUS.get(state);
                    if (status.equals(STATUS.PROCESSING) || status.equals(STATUS.PENDING)) {
                        result = true;
                        break;
                    }
               }
        }
        catch(Exception ex)
        {
           String message = ex.getMessage();
           // Failures are logged only once more than 200000 ms (200 s) have passed since
           // application start; messages starting with "There Are No Jobs" go to FINEST, others to
           // SEVERE.
           if (Calendar.getInstance().getTimeInMillis() > (DMFServiceApplication.getStartTimeMS() + 200000)) {
               // more than a few minutes since startup
               if (message != null && message.startsWith("There Are No Jobs")) {
                   Logger.getLogger(AbstractMediaSevice.class.getName()).log(
                        Level.FINEST,  "exception while getting dms job list", ex.getMessage());
               } else {
                   Logger.getLogger(AbstractMediaSevice.class.getName()).log(
                        Level.SEVERE,  "exception while getting dms job list: {0}", ex.getMessage());
               }
           }
        }

        return result;
    }    
}
