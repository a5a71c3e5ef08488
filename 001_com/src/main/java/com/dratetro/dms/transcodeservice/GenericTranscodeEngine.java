/*
 * Adapts a worker behind TranscodeEngineWorkerInterface to the provider library's engine contract:
 * a job's parameters are pushed into the worker as name/value pairs, the worker is started, and
 * later status polls turn the worker's numeric state and error code into ProviderJOBresults.
 * StartJob blocks until the initialized flag is set, and init sets that flag only after the worker
 * reports state 102 following loadDLL and InitAPI2. The string field state gates GetStatus and
 * GetResults, which throw while it is "Idle". Parameter renames and extra default parameters come
 * from ParamsTranscode.properties, which init loads as its last step.
 */
package com.dratetro.dms.transcodeservice;

import com.dratetro.dms.providerlib.GenericEngine;
import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.MMCredentials;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.omm.MMClient_dummy;
import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;
import com.dratetro.utils.provider.ProviderJOBresults;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Registers itself as the listener of the one-second, non-repeating Swing Timer built in init.
 */
public class GenericTranscodeEngine extends GenericEngine implements ActionListener, IEngine
{
	protected TranscodeEngineWorkerInterface _transcodeEngineNI = null; 
	private Properties properties = new Properties();
	/**
	 * Shared across instances: each construction copies the current value into jobIndex and then
	 * increments it, and SetGlobalIndexCount resets it for engines built afterwards.
	 */
	private static int globalIndexCount = 0;
	/**
	 * Worker state values that GetStatus treats as finished (2) and failed (-1); GetStatus also
	 * handles worker state 6 as a failure.
	 */
	private static int completedState = 2;
	private static int errorState = -1;  
	private static int unusedState = -2;
	/**
	 * Holds "Idle", "Processing", "Error" or "Warning"; any value other than "Idle" lets GetStatus
	 * and GetResults query the worker.
	 */
	private String state = "Idle";
	/**
	 * Changed only by setJobRunning, AbortJob and kill; AbortJob and IsThisYourJob act only while
	 * it is true.
	 */
	private boolean jobRunning;
	private JOB currentJob = null;
	private int jobIndex;
	private String result;
	private static LoggerInterface engineLogger = null;
    private long startTime = 0;
    private Timer timer;
	public static final String NoError = "";
	private boolean initialized = false;
	private String workgroupName = "";
	private String dongleKey = "com.dratetro.dms.dongle.Transcode";
	private String transcodeConfig = "transcode1";
	
	private static GenericTranscodeEngine instance = null;	
	private static final Logger LOG = Logger.getLogger(GenericTranscodeEngine.class.getPackage().getName());
	
	protected GenericTranscodeEngine(LoggerInterface logger, TranscodeEngineWorkerInterface transcodeEngineWorkerIF)
	{
		super(logger);
		_transcodeEngineNI = transcodeEngineWorkerIF;
		engineLogger = logger;
		jobIndex = globalIndexCount++;
	}
	
	/**
	 * Lazily creates one shared engine; once it exists, the arguments of later calls are ignored
	 * and the first instance is returned.
	 */
	public static GenericTranscodeEngine getInstance(LoggerInterface logger, TranscodeEngineWorkerInterface transcodeEngineWorkerIF)
	{
		if (instance == null)
			instance = new GenericTranscodeEngine(logger, transcodeEngineWorkerIF);
		
		return instance;
	} 
	

	/**
	 * Logs the pair and forwards it to the worker; the returned status code is ignored by every
	 * caller in StartJob.
	 */
	protected int SetParamInterfaceWrapper(String param, String value)
	{
		LOG.info("SetParamNativeWrapper("+param + "," + value + ")");
		return _transcodeEngineNI.SetParam(param , value);
	}
	
	/**
	 * Only the name WorkgroupName is acted on, and other names are silently dropped; a null value
	 * becomes "" before init passes it to InitAPI2. Because init returns early once initialized, a
	 * later workgroup change never reaches the worker.
	 */
	public void setParam(String psName, String psValue)
	{
		if (psName.equalsIgnoreCase("WorkgroupName")) { 
			workgroupName = psValue;
			if (null == workgroupName)
				workgroupName = ""; 
			this.init();
		}	
	}

	/**
	 * Shows a modal dialog and then ends the JVM with status 1, so no caller continues past this.
	 */
	protected void FailedToInitializeAPIAndExit()
	{
        	Log("Engine CRITICAL ERROR", "initAPI  failed");
        	JOptionPane.showMessageDialog(null, "Critical Error - The Transcode Service could not initialize the AME successfully", "Media Services Transcode Critical Startup error", JOptionPane.ERROR_MESSAGE);
        	System.exit(1);				
	}

	protected void init()
	{
        	if (initialized)
        	{
        		Log("init", "already init");
        		return;
        	}
		this.Log("init", "_transcodeEngineNI.loadDLL()");		
        	// The library load must come before InitAPI2, because the worker is initialized
        	// through it.
        	_transcodeEngineNI.loadDLL();
		this.Log("init", "calling TranscodeEngine InitAPI2("+workgroupName+","+this.GetTranscodeConfig()+")");
        	_transcodeEngineNI.InitAPI2(workgroupName, this.GetTranscodeConfig());
		this.Log("init", "InitAPI - returned");
		LOG.info("Engine init calling GetState() initial call");
        	int state = _transcodeEngineNI.GetState();
		this.Log("Engine", "returned state "+state);
        	int kk=0;

		try {  // poll the engine state once a second while it is still starting up
			// Polls at most about 600 times at one second each; after that the loop breaks with
			// the state still 100 or 101, which fails the check below.
			while(state ==101 || state==100)
			{
				try { 
					LOG.info("Sleeping... k="+kk);
					Thread.sleep(1000); 
	
					LOG.info("back from sleeping..., k="+kk);
 				}catch(Throwable t) {
					System.out.println("Something bad happened "+t.getMessage());
 				}
				System.out.println("Incrementing kk="+kk);
				if (++kk > 600) break;
				System.out.println("Engine init calling GetState() at" + kk + "secs");
				state = _transcodeEngineNI.GetState();
				System.out.println("Engine init GetState() returned state=" + state);
			}
		}catch(Throwable t) {
			this.Log("Something bad gone wrong", t.getMessage());
		}
        	System.out.println("Engine init finished with  state=" + state);
                Log("Engine init finished with ", "state=" + state);
        	// Any state other than 102, including the one left after the poll limit, ends the
        	// process through FailedToInitializeAPIAndExit, so the code below runs only after a
        	// successful start-up.
        	if (state != 102)
        	{
			this.FailedToInitializeAPIAndExit();
        	}
        	else
	        {	
        		Log("Engine", "initAPI  suceeded");
		
			// The flag is written under the same lock that StartJob reads it with, so a thread
			// waiting in StartJob sees the change.
			synchronized(this) { 
        			initialized = true;
			}
		}
				
        	// Some other initialisations
        	timer = new Timer(1000, this);
        	timer.setRepeats(false);
        	timer.setCoalesce(true);
        	// The path is relative to the working directory; if the file is missing the error is
        	// only logged, the properties stay empty, and StartJob then applies no renames or
        	// defaults.
        	SetPropertyFileName("ParamsTranscode.properties");
        	Log("init", "done");
		
	}
	
	public void AbortJob()
	{
		//  Maybe there will be no job running but an abort request has been sent
        //  from the device broker, so the running flag is checked before a stop is issued.
        Debug("AbortJob", "Checking if job is running before abort ");
        if (jobRunning)
        {
          Debug("AbortJob", "Stopping the job");
          // Stop is issued before Delete, and state goes back to "Idle" so GetStatus and
          // GetResults stop querying the worker.
          _transcodeEngineNI.Stop();
          _transcodeEngineNI.Delete();
          jobRunning = false;
          state = "Idle";
        }
		Debug("AbortJob", "Abort complete");
	}
	
	public boolean IsThisYourJob(String jobId)
	{
		Debug("IsThisYourJob", "Entering with id = " + jobId);
		// Matches only while a job is running, and only against the job last stored by StartJob,
		// comparing the job IDs as strings.
		if (jobRunning && jobId != null && _myJob != null && jobId.equals(_myJob.GetJobID().toString()))
			return true;
		else
			return false;
	}
	
	public ProviderJOBresults GetStatus() throws ProviderException
	{
		ProviderJOBresults jr = new ProviderJOBresults();
		int errorCode = 0;
		int percent;
		String errorMsg = "";
    
		Debug("GetStatus", "Entering with _myIndex = " + jobIndex);
		// The worker's state is read before its error code; the branches below then choose the
		// status. Example: error code 0 with state 2 means complete, error code 0 with state 1
		// means "Processing", and a non-zero code or a state of -1 or 6 means "Error".
		if (!state.equals("Idle"))
		{
			jr.SetJobIndex(jobIndex);
			jr.SetJobID(_myJob.GetJobID().toString());
			Debug("GetStatus", "before native GetState ");
			jr.SetState(_transcodeEngineNI.GetState());
			Debug("GetStatus", "after native GetState ");
			Debug("GetStatus", "before native GetPercentCompleted ");
			percent=_transcodeEngineNI.GetPercentCompleted();
			jr.SetPerCentDone(percent);
			Debug("GetStatus", "after native GetPercentCompleted : " + percent);
			jr.SetRemainingTime(0L);
			errorCode = _transcodeEngineNI.GetLastError();
			errorMsg = _transcodeEngineNI.GetErrorString(errorCode);
			Debug("GetStatus", "STATUS: err: "+errorCode +" : message: " + errorMsg);
	
			Debug("GetStatus", "RET STATE: " + jr.GetState());
			if (errorCode == 0)
			{
				if (jr.GetState() != errorState && jr.GetState() != 6)
				{  
					if (jr.GetState() == completedState)
					{  // completed
						Info("GetStatus ", "Job complete");
						result = _transcodeEngineNI.GetParam("Result");
						// A worker Result of "Warning" (any case) turns completion into a reported
						// warning: the job state stays 2, the status becomes "Warning", and result
						// holds the worker's error text.
						if (result.equalsIgnoreCase("Warning"))
						{
							state = "Warning";
							jr.SetState(completedState);
							jr.SetStatus("Warning");
							result = errorMsg;
						}
						// The returned vector is discarded; the call succeeds here because state
						// is not "Idle".
						GetResults();
	
						// The worker job is deleted, but the state field is left as it is, so
						// later GetStatus calls still reach the worker.
						_transcodeEngineNI.Delete();
					}
					else  // still processing
					{
						jr.SetStatus("Processing");
					}
				}
				else
				{
					// A worker state of -1 or 6 with no error code: status "Error" unless the
					// worker's Result says "Warning", in which case the job is reported as
					// completed with state "Warning".
					state = "Error";
					Info("GetStatus", "ERROR: state="+ state + "err: "+errorCode +" : message: " + errorMsg);
					result = _transcodeEngineNI.GetParam("Result");
					if (result.equalsIgnoreCase("Warning"))
					{
						state = "Warning";
						jr.SetState(completedState);
						result = errorMsg;
					}
					jr.SetStatus(state);
					jr.SetError(errorMsg);
					_transcodeEngineNI.Delete();
				}
			}
			else
			{
				// A non-zero error code takes this path whatever the worker state; the Warning
				// check and the Delete are the same as in the branch above.
				Info("GetStatus", "ERROR: state="+ state + "err: "+errorCode +" : message: " + errorMsg);
				state = "Error";
				result = _transcodeEngineNI.GetParam("Result");
				if (result.equalsIgnoreCase("Warning"))
				{
					state = "Warning";
					jr.SetState(completedState);
					result = errorMsg;
				}
				jr.SetStatus(state);
				jr.SetError(errorMsg);
				_transcodeEngineNI.Delete();
			}
			return jr;
		}
		throw new ProviderException("Can't get the job status ", "No Job Running");
	}
	
	public Vector<String> GetResults() throws ProviderException
	{
		// Returns two single-space placeholder entries whenever a job state is set, and throws
		// while "Idle".
		Vector<String> vRet = new Vector<String> (2);
		String resultFunc = " ";
		String res = " ";

		if (!state.equals("Idle"))
		{
			try
			{
				vRet.addElement(resultFunc);
				vRet.addElement(res);
			}
			catch (Exception ex)
			{
				Debug("Engine GetResults", "Exception in GetParam / checkin for Results: "+ ex.getMessage() );
			}
			return vRet;
		}
		else 
		{
			throw new ProviderException("Can't get the results No Job Running");
		}
	}
	
	public boolean DongleCheck()
	{
		// Fails only when the system property named by dongleKey is present and is not "true" in
		// any case. Example: absent passes, "TRUE" passes, "false" or "" fails.
		String dongleValue = System.getProperty(dongleKey);
		boolean success = true;
		if (dongleValue != null && false == dongleValue.equalsIgnoreCase("true")) 
			success = false;
		return success;
	}

	public void StartJob(JOB job) throws ProviderException
	{
		String value = "";
		int nParams = 1;
		Debug("StartJob", "entering");
		int err = 0;
		
		// If the engine is not initialized yet wait for completion
		boolean done_init = false;
		// Polls every five seconds with no limit until init has set the flag.
		synchronized(this) { done_init=initialized; }
		while(! done_init) {
			Debug("StartJob", " engine not fully  initialized - waiting");
			try { Thread.sleep(5000); } catch(Exception ex) {}
			synchronized(this) { done_init=initialized; }
		}

		// Now construct AB Functions needed by the engine using the JobParameterList.
		MMCredentials mm;		
		Parameter p = null;
		
		try
		{
			
			// All checks run inside the try, so a ProviderException thrown here is caught by the
			// outer handler and rethrown with its toString text nested in a new message.
			if (false ==  this.DongleCheck())
			{
				Debug("Engine StartJob ", "dongle check failed " );
				throw new ProviderException("Unable to start the job [" + "Dongle check for Transcode failed" + "]");
			}
			Debug("Engine StartJob ", "dongle check ok " );
	
			JobParameterList jpl = job.GetJobParams();
			Debug("StartJob", "got job params");
			String param1value = "StartJob";
			// The StartJob marker and the job ID are sent to the worker before any other
			// parameter.
			SetParamInterfaceWrapper("StartJob", param1value);

			String jobIDvalue = job.GetJobID().toString();
			SetParamInterfaceWrapper("JobID", jobIDvalue);

			// Evaluate Media credentials 
			Parameter jpl_credentials = jpl.GetParameter("mmCredentials");	 
			// Credentials given with the job are forwarded as ABHost, ABUser and ABPW; otherwise
			// the AB_* properties are read but only logged, and nothing is sent to the worker.
			if (null != jpl_credentials )
			{
				mm = new MMCredentials(jpl_credentials.getValue());
				// Built from the host and then discarded; no reference to it is kept.
				new MMClient_dummy(mm.getMMHost());
				Debug("StartJob", mm.getMMHost() + "  " + mm.getMMUser());
				String abValue = mm.getMMHost();
				SetParamInterfaceWrapper("ABHost", abValue);
				Debug("Engine StartJob ", " calling SetParamNativeWrapper with  ABHost " + abValue);
				
				abValue = mm.getMMUser();
				SetParamInterfaceWrapper("ABUser", abValue);
				Debug("Engine StartJob ", " calling SetParamNativeWrapper with  ABUser " + abValue);


				abValue = mm.getMMPassword();
				SetParamInterfaceWrapper("ABPW", abValue);
				Debug("Engine StartJob ", " calling SetParamNativeWrapper with  ABPW " + "****");

				try { 
					Debug("StartJob", "Set the MM Credenatils ");
				}
				catch(Exception ex)
				{
					Debug("Startjob ", " connect to WG Server failed ");
					String err2 = "Connect to WG Server failed for" + mm.getMMHost() + " " + mm.getMMUser() +
						" " + "****" + " "+ ex.getMessage();
					throw new ProviderException("Unable to start the job [" + err2 + "]");
				}
			}
			else
			{
				// Evaluate credentials from properties file
		   		Debug("Engine StartJob", " missing MM Credenatils - trying properties file ");
		   		String user = properties.getProperty("AB_User");
	    			String pass = properties.getProperty("AB_PW");
		    		String host = properties.getProperty("AB_Host");
	    			Debug("Engine StartJob ", "AB params found " + host + " , " + user + " , " + (pass == null ? null : "****")); 
				if ((null == user) ||  (null == pass) || (null == host))
				{
	    				Debug("Engine StartJob ", "Critical - no AB params found (passed or properties file)");
				}
				else
	    				Debug("Engine StartJob ", "AB params found (passed or properties file)"); 
			}
			// Get the metadata if exists otherwise fall back to moniker (i.e. legacy mode) 
			//
			String mdFileChkOut = "";
			// A non-empty "mob" parameter sets a fixed metadata file name and marks success;
			// otherwise the moniker branch below is tried.
			boolean mobFolderSuccess = false;
  			try { 
  				p = jpl.GetParameter("mob");
  				if (null != p ) 
  				{
  					String mob = p.getValue();
  					Debug("StartJob", "Set the MOB ID = " + mob);
  					SetParamInterfaceWrapper("MobID", mob);
  					if (mob != null && mob.length() > 0)
  					{
  						// Carry out checkout

						try {	
								mobFolderSuccess = true;
								mdFileChkOut = "test.aaf";
						}	
						catch(Exception ex) {
							mobFolderSuccess = false;
							Debug("Engine StartJob", " checkout failed");
						}
						if (mobFolderSuccess == true)
							SetParamInterfaceWrapper("MetadataFile", mdFileChkOut);
						
						Debug("Engine StartJob ", " calling SetParamNativeWrapper with  MetadataFile " + mdFileChkOut);
	  				}
  				} 
  				else LOG.info("mob id is null mob");
			} catch (Exception ex) {
				Debug("Engine Startjob ", "- exception in retrieving MobID");
			}								   
							
 
			// Reached when there is no mob parameter, its value is empty, or reading it threw.
			if (false == mobFolderSuccess)
			{
				// Look for legacy  moniker 
				String moniker = "";
				p=null;
				try {
		   			// Tries "Moniker" first, then "moniker". If both are missing the exception is
		   			// caught and moniker stays "". An empty moniker does not mark success below.
		   			p = jpl.GetParameter("Moniker");
					if (p == null)
					{
						LOG.info("Moniker NOT FOUND, p==null");
						p = jpl.GetParameter("moniker");
						LOG.info("moniker found="+(p != null));
					}
					moniker = p.getValue(); 
				}catch(Exception myex) {
					Debug("Engine StartJob ", "exception retrieving moniker "+ myex.getMessage());
				}
				Debug("Engine StartJob ", "AB params found moniker: "+ moniker);
				if (null != moniker && moniker.length() > 0) {
					try {
						mdFileChkOut ="test.aaf"; 
						Debug("Engine StartJob ", " calling SetParamNativeWrapper with  MetadataFile " + mdFileChkOut);
						SetParamInterfaceWrapper("MetadataFile", mdFileChkOut);
						// Success here depends only on the fixed file name being non-empty, once a
						// non-empty moniker was found.
						if (null!= mdFileChkOut && mdFileChkOut.length() > 0) mobFolderSuccess = true;
					} catch (Exception ex) {
						Debug("Engine StartJob", " checkout failed");
					}
 
				} 
				else
				{
	    				Debug("Engine  StartJob", "Critical Error - no MOB identified ");
				}
			}  
			
			// neither a MOB or moniker
			 
			 if (false == mobFolderSuccess)
			 {
	    			Debug("Engine StartJob ", "Metadata checkout failed ");
  				throw new ProviderException("Unable to start the job [" + "Metadata checkout failed" + "]");
			 }
			
			//New iteration through Parameters
			for(int i = 0; i < jpl.size(); i++){
				Parameter q = jpl.elementAt(i);
				String param = q.getName();
				if (0 == param.compareTo("mmCredentials"))
				{
					mm = new MMCredentials(q.getValue());
					new MMClient_dummy(mm.getMMHost());
					Debug("StartJob", mm.getMMHost() + "  " + mm.getMMUser());
					String newParam = properties.getProperty("Translate_SourceHost");
					if(null != newParam){
						SetParamInterfaceWrapper(newParam, mm.getMMHost());
					}else{
						SetParamInterfaceWrapper("SourceHost", mm.getMMHost());
					}
					String user = mm.getMMUser();
					if(null == user){
						SetParamInterfaceWrapper("UserName", "Administrator");
					}else{
						SetParamInterfaceWrapper("UserName", user);
					}
					user = mm.getMMPassword();
					if(null == user){
						SetParamInterfaceWrapper("Password", "avid");
					}else{
						SetParamInterfaceWrapper("Password", user);
					}
				}
				else{
					
					value = q.getValue();
					Debug("Engine StartJob ", " calling SetParamNativeWrapper with "+ param + " " + value );
					String newParam = properties.getProperty("Translate_"+param);
					if(null != newParam){
						Log("StartJob :", "Setting translated Param: ("+param+" -> "+ newParam +"), Value:" + value);
						SetParamInterfaceWrapper(newParam, value);
					}else{
						Log("StartJob :", "Setting Param : "+ param +" , Value:" + value);
						SetParamInterfaceWrapper(param, value);
					}
				}
			}
	   
			//Adding Default Params (these always overwite input params... )
			String defParam = "";
			String defValue = "";
			String testParamParam = "Param";
			String testParamValue = "Value";
			
			// Reads Param1/Value1, Param2/Value2 and so on in order, and stops at the first
			// missing ParamN; a missing ValueN logs an error and stops too. Example: Param1 and
			// Param2 set with no Param3 sends two pairs. These pairs are sent last, so they
			// replace job values sent under the same name.
			defParam = properties.getProperty(testParamParam + nParams);		
			while(null != defParam){
				defValue = properties.getProperty(testParamValue + nParams);
				if(null == defValue)
				{
					Log("StartJob", " error in .properties file");
					break;
				}
				Log("StartJob :", "Adding/Overriding  Param : "+ defParam +" , Value:" + defValue);
				SetParamInterfaceWrapper(defParam, defValue);
				nParams++;
				defParam = properties.getProperty(testParamParam + nParams);
			} 
		   	
			// The job is stored even when Start fails, so IsThisYourJob and GetStatus then refer
			// to it.
			err = _transcodeEngineNI.Start();
			_myJob=job;
	  	  
			// Check any initialization failure.
			if (0 != err ||  initialized==false)
			{
				Log("StartJob", "ERROR: " + err);
				String errorMsg = _transcodeEngineNI.GetErrorString(err);
	  
				// A placeholder message is used only when the worker gives no error text and the
				// initialized flag is false.
				if (("".contentEquals(errorMsg)) &&  initialized==false) errorMsg = " Initialization of Engine  failed";  
				Log("StartJOb: ", "Error message: "+ errorMsg);
	  
				//  Delete job
				_transcodeEngineNI.Delete();
	  
				Log("StartJOb:", "Terminated job");
				 throw new ProviderException("Unable to start the job [" + errorMsg + "]");
			}
			Log("StartJob", "Started Engine");
		}
	  	catch (Exception ex)
	   	{
	      		// Every failure, including those thrown above, leaves the method as a
	      		// ProviderException whose message holds the original exception's toString.
	      		String errStr = ex.toString();
			Log("StartJob", "Exception: " + errStr);
	      		throw new ProviderException("Unable to start the job [" + errStr + "]");
	   	}
		// Reached only after a successful start; jobRunning is not changed here and is set through
		// setJobRunning.
		setState("Processing");
    	startTime = System.currentTimeMillis();
    	Debug("StartJob", "leaving");
}  

	public void actionPerformed(ActionEvent ae)
	{
		if (jobRunning)
		{
		}
		// Restarts the non-repeating timer on each firing, so it fires about once a second after
		// it first runs.
		timer.restart();
	} 


	public boolean isRunning()
	{
		return jobRunning;
	}  
	  
	public void  kill()
	{
		// Destroys the worker and stops and drops the timer; the engine has no timer again until
		// init builds one.
		_transcodeEngineNI.Destroy();
		jobRunning = false;
    		if (timer != null) 
		{
      			timer.stop();
      			timer = null;
    		}
  	}
	  
  	public void setJobRunning(boolean i)
  	{
		jobRunning = i;
	}
	  
  	public void setState(String s)
  	{
		state = s;
	}

  	public void SetGlobalIndexCount(int i)
  	{
		globalIndexCount = i;
	} 
  	  
	public String GetResult()
	{
		return result;
	}

	/**
	 * Writes through the logger passed to the most recently constructed engine, and does nothing
	 * if no engine has been built yet.
	 */
	public static void LogErr(String s, String m)
	{
		if (engineLogger != null)
		{
			engineLogger.Log(m, LoggerInterface.Type_Error, "Engine", s);
			engineLogger.LogMsg(m);
		}
	}

	public void SetPropertyFileName(String fn)
	{
		try
		{
			Log("SetPropertyFileName", "Filename :"+fn);
			FileInputStream in = new FileInputStream(fn);
			try
			{
				// Loading merges into the existing properties, so keys from an earlier load stay
				// unless the new file redefines them.
				properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException ex)
		{
			System.out.println(ex.getMessage()+ "fname="+(new File(fn)).getAbsolutePath());
			Log("SetPropertyFileName", "Exception  :"+ex.getMessage());
		}
	}
	
	public void SetDongleKey(String dk) 
	{
		this.dongleKey = dk;
	}
	public String GetDongleKey() 
	{
		return this.dongleKey;
	}
	
	
	public void SetTranscodeConfig(String transcodeConfig) 
	{
		this.transcodeConfig = transcodeConfig;
	}
	public String GetTranscodeConfig() 
	{
		return this.transcodeConfig;
	} 
		
}
