/*
 * Adapts one IDMSProviderEngine to the IEngine job interface: it feeds a job's parameters into the
 * engine, starts it, and then translates the engine's state and error codes into a
 * ProviderJOBresults status string that callers poll. The expected order is construct,
 * SetPropertyFileName for optional name translations and extra parameters, SetEngine (which
 * initializes the engine API), then StartJob and repeated GetStatus calls until the status leaves
 * Processing. The status text held in jobResults ("Idle", "Processing", "Warning", "Error") gates
 * GetStatus and GetResults, while jobRunning, set true only through setJobRunning, gates AbortJob
 * and IsThisYourJob. Logging goes both to java.util.logging and to a LoggerInterface shared by all
 * instances.
 */
package com.dratetro.dms.providerlib;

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
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

public class GenericEngine implements ActionListener, IEngine
{

    public static final String NoError = "";

    private IDMSProviderEngine engine = null;

    private static boolean enabled = false;

    /**
     * Sequence number taken from globalIndexCount at construction, so instances built in turn get
     * 0, 1, 2 and so on unless SetGlobalIndexCount resets the counter.
     */
    private int jobIndex;

    private static int globalIndexCount = 0;

    /**
     * Engine output read from its Result parameter when GetStatus sees a warning or completion;
     * StartJob resets it at the start of each job.
     */
    private String result;

    private boolean jobRunning;

    /**
     * Static, so the logger passed to the most recent constructor is the one every instance and
     * the static log helpers use.
     */
    private static LoggerInterface loggerInterface = null;

    /**
     * One-shot 1000 ms timer whose handler restarts it, so once started it fires about once a
     * second until kill stops and drops it.
     */
    private Timer timer;

    protected JOB _myJob = null;

    private static final Logger logger = Logger.getLogger(GenericEngine.class.getPackage().getName());
    
    /**
     * Loaded by SetPropertyFileName; StartJob reads Translate_<name> keys to rename parameters and
     * ParamN/ValueN pairs to add fixed ones.
     */
    private Properties properties = new Properties();
    
    /**
     * Its status string is the job lifecycle flag checked by GetStatus and GetResults; it starts
     * as Idle.
     */
    private ProviderJOBresults jobResults = new ProviderJOBresults();

    public GenericEngine(LoggerInterface logger)
    {
        // Assigns the static field, replacing the logger for every existing instance as well.
        this.loggerInterface = logger;

        this.jobIndex = globalIndexCount++;

        timer = new Timer(1000, this);
        timer.setRepeats(false);
        // Coalescing merges queued firings into a single event if the handler falls behind.
        timer.setCoalesce(true);
        
        jobResults.SetStatus("Idle");
    }

    public void SetPropertyFileName(String fileName)
    {
        try
        {
            Log("GenericEngine::SetPropertyFileName", "Filename :" + fileName);
            // The stream is closed by try-with-resources; a missing or unreadable file is printed
            // and logged rather than thrown. Calling again loads more keys into the same
            // Properties, overwriting any with the same name.
            try (FileInputStream in = new FileInputStream(fileName))
            {
                properties.load(in);
            }
        }
        catch (IOException e)
        {
            System.out.println(e.getMessage());
            Log("GenericEngine::SetPropertyFileName", "Exception  :" +e.getMessage());
        }
    }

    public int GetIndex()
    {
        return this.jobIndex;
    }

    public JOB GetJob()
    {
        return (this._myJob);
    }

    public void SetEngine(IDMSProviderEngine Engine)
    {
        engine = Engine;
        // InitAPI runs as soon as the engine is attached, so the engine must be set before
        // StartJob, GetStatus, GetResults or AbortJob, which all call into it.
        engine.InitAPI();
    }

    public void SetJob(JOB job)
    {
        this._myJob = job;
    }

    public void AbortJob()
    {
        // Does nothing unless jobRunning was set through setJobRunning; it then stops and deletes
        // the engine job and returns the status to Idle.
        if (jobRunning)
        {
            engine.Stop();
            engine.Delete();
            jobRunning = false;
            jobResults.SetStatus("Idle");
        }
    }

    /**
     * True only while jobRunning is set, a job is stored and its ID string equals JobId exactly; a
     * null JobId gives false.
     */
    public boolean IsThisYourJob(String JobId)
    {
        if (jobRunning)
        {

            if (_myJob != null)
            {
                if ((JobId != null) && JobId.equals(_myJob.GetJobID().toString()))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }

        }
        else
        {
            return false;
        }

    }

    /**
     * Deletes the engine job before reading its Result parameter, so the engine must still answer
     * GetParam after Delete.
     */
    protected String DeleteAndGetResult(IDMSProviderEngine engine)
    {
        engine.Delete();

        String Result = engine.GetParam(Defs.paramResult);

        return (Result);

    }

    /**
     * Throws when the status is Idle; otherwise refreshes and returns the shared jobResults object
     * itself, not a copy. It relies on StartJob having succeeded so that the engine and _myJob are
     * set.
     */
    public ProviderJOBresults GetStatus() throws ProviderException
    {

        int jobState;

        int err;

        String message = "";

        ProviderJOBresults results = null;

        String status = jobResults.GetStatus();

        logger.fine("GenericEngine::GetStatus(), m_jobResults.GetStatus()=" + status);
        if (!status.equals("Idle"))
        {
            results = jobResults;
            results.SetJobIndex(this.jobIndex);
            results.SetJobID(_myJob.GetJobID().toString());
            results.SetPerCentDone(engine.GetPercentCompleted());
            results.SetRemainingTime(0);
            results.SetState(engine.GetState());

            // A nonzero last error takes precedence over the state: for example err 21
            // (PARAMETER_MISSING) goes straight to the outer else, giving status Error with that
            // message, jobRunning false and the engine job deleted.
            err = engine.GetLastError();
            if (err != IDMSProviderEngine.NO_ERROR)
            {
                message = engine.GetErrorString(err);
            }

            jobState = results.GetState();

            logger.fine("GenericEngine::GetStatus() " + _myJob.GetJobID().toString() + " STATUS: err: " + err + " : message: " + message + "RET STATE: " + jobState);

            if (err == IDMSProviderEngine.NO_ERROR)
            {
                if (jobState != IDMSProviderEngine.ENGINE_ERROR)
                {
                    results.SetError("");

                    // State -2 (warning) and 2 (complete) both capture the engine's Result and
                    // delete the job; a warning leaves status Warning, while completion resets it
                    // to Idle, so the next GetStatus or GetResults call throws. Any other state,
                    // such as 1 (processing), reports Processing.
                    if (jobState == IDMSProviderEngine.ENGINE_WARNING)
                    {
                        logger.info("GenericEngine::GetStatus() jobState is IDMSProviderEngine.ENGINE_WARNING");
                        this.result = DeleteAndGetResult(engine);
                        results.SetStatus("Warning");
                    }
                    else if (jobState == IDMSProviderEngine.JOB_COMPLETE)
                    {
                        logger.info("GenericEngine::GetStatus() jobState is IDMSProviderEngine.JOB_COMPLETE");
                        this.result = DeleteAndGetResult(engine);
                        results.SetStatus("Idle");
                    }
                    else
                    {
                        results.SetStatus("Processing");
                    }
                }
                else
                {
                    // State -1 with no last error: the engine job is deleted and jobRunning
                    // cleared so AbortJob will not try to stop it again.
                    results.SetStatus("Error");

                    err = engine.GetLastError();
                    message = engine.GetErrorString(err);
                    engine.Delete();

                    Debug("GetStatus", "ERROR: err: " + err + " : message: " + message);
                    results.SetStatus("Error");
                    results.SetError(message);

                    jobRunning = false;
                }
            }
            else
            {
                results.SetStatus("Error");
                results.SetError(message);

                jobRunning = false;
                engine.Delete();
            }
        }
        else
        {
            //The Job Is Not Running
            throw new ProviderException("Can't get the job status ", "No Job Running");
        }

        return (results);
    }

    /**
     * Returns the engine's OutMoniker then MetadataOutPath in a two-slot Vector while the status
     * is not Idle; if GetParam throws, the exception is only logged and the Vector may hold fewer
     * elements. After GetStatus reports completion the status is Idle and this throws, so callers
     * wanting these outputs must ask before then; after a warning the status stays Warning and
     * this still answers.
     */
    public Vector GetResults() throws ProviderException
    {
        Vector vResult = new Vector(2);
        String MetaDataOutPath;
        String OutMoniker;

        if (!jobResults.GetStatus().equals("Idle"))
        {
            try
            {
                MetaDataOutPath = engine.GetParam("MetadataOutPath");
                OutMoniker = engine.GetParam("OutMoniker");
                Debug("OutMoniker =", OutMoniker);
                vResult.addElement(OutMoniker);
                vResult.addElement(MetaDataOutPath);
            }
            catch (Exception e)
            {
                Debug("Engine GetResults", "Exception in GetParam / checkin for Results: " + e.getMessage());
            }
        }
        else
        {
            throw new ProviderException("Can't get the results No Job Running");
        }
        return vResult;
    }

    /**
     * Returns true if the dongle check passes
     */
    public boolean DongleCheck()
    {

        // Returns true unconditionally, so the dongle branch in StartJob is never taken.
        return true;
    }

    public void StartJob(JOB job) throws ProviderException
    {

        int err;
        String message = "";
        this.result = "";

        Debug("StartJob", "entering");
        try
        {
            // Check For the Dongles
            if (false == DongleCheck())
            {
                Debug("Startjob", "Dongle Check failed");

                throw new ProviderException("Engine Start failed because Dongle check failed");
            }

            JobParameterList list = job.GetJobParams();

            Debug("StartJob", "got job params");

            // If recieve job parameters then pass them on to the Engine
            for (int i = 0; i < list.size(); i++)
            {
                Parameter p = list.elementAt(i);
                String name = p.getName();
                if (0 == name.compareTo(Defs.paramMMCredentials))
                {
                    MMCredentials creds = new MMCredentials(p.getValue());
                    MMClient_dummy mmclient = new MMClient_dummy(creds.getMMHost());

                    // If the properties define Translate_SourceHost, its value is used as the
                    // engine parameter name for the host in place of SourceHost.
                    String translateSourceHost = properties.getProperty("Translate_SourceHost");
                    
                    // A credentials parameter without a host aborts the start; the exception is
                    // caught by the outer handler and rethrown wrapped as "Unable to start the
                    // job".
                    if (null == creds.getMMHost())
                    {
                    	Log("StartJob", " Source Host missing  abandoning job");
                        throw new ProviderException("Engine Start failed missing Host parameter");                    	
                    }
                    
                    if (null != translateSourceHost)
                    {
                    	engine.SetParam(translateSourceHost, creds.getMMHost());
                    	Log("StartJob" , "SetParam (translated) :" + translateSourceHost + " , " + creds.getMMHost());
                    }
                    else
                    {
                    	engine.SetParam("SourceHost", creds.getMMHost());
                    	Log("StartJob" , "SetParam SourceHost, " + creds.getMMHost() );
                    }
                    
                    // A missing user or password in the credentials is replaced by a fixed default
                    // rather than rejected.
                    String user = creds.getMMUser();

                    if (null == user)
                    {
                        engine.SetParam("UserName", "Administrator");                        
                    }
                    else
                    {
                        engine.SetParam("UserName", user);
                    }

                    String pass = creds.getMMPassword();

                    if (null == pass)
                    {
                        engine.SetParam("Password", "avid");
                    }
                    else
                    {
                    	engine.SetParam("Password", pass);
                    }

                }
                else
                {
                    String value = p.getValue();
                    // A null value is sent as an empty string rather than skipped.
                    if (null == value)
                    {
                    	Log("Startjob", "Parameter :" + name + " was passed with null value - setting to empty string");
                        value = "";
                    }

                    Debug("ArchiveEngine StartJob ", " calling ArchiveMGr SetParam with " + name + " " + value);
            
                    // Names are renamed through Translate_<name>: with Translate_workspace=Folder
                    // in the properties, a workspace parameter of X becomes
                    // engine.SetParam("Folder", "X").
                    String translatedName = properties.getProperty("Translate_" + name);
                    if (null != translatedName)
                    {
                    	Log("StartJob :", "Setting translated Param: (" + name + " -> " + translatedName + "), Value:" + value );
                    	engine.SetParam(translatedName, value);
                    }
                    else
                    {
                    	Log("StartJob :", "Setting Param : " + name + " , Value:" + value );
                    	engine.SetParam(name, value);
                    }
                }
            }
            
            // ParamN/ValueN pairs from the properties are sent after the job parameters, counting
            // from 1 and stopping at the first missing ParamN: with Param1 and Param3 defined but
            // no Param2, only Param1 is applied. A ParamN without a ValueN also ends the loop at
            // that point.
            int count = 1;
            
            String param = properties.getProperty("Param"+count);
            while (null != param)
            {
                String paramValue = properties.getProperty("Value" + count);
                if (null == paramValue)
                {
                    Log("StartJob" , " error in EngineParams.properties file"); 
                    break;
                }
                else
                {
                	Log("StartJob :", "Adding/Overriding  Param : " + param + " , Value:" + paramValue );
                    engine.SetParam(param, paramValue);
                }
                
                count++;
                param = properties.getProperty("Param"+count);
            }
            
            
            try
            {
            	// JobID is sent after every other parameter, taken from the job itself.
            	engine.SetParam("JobID", job.GetJobID().toString());

            	err = engine.Start();
            }
            catch (Exception e)
            {
                // If setting the JobID or starting throws, Stop and Delete are each tried in their
                // own try, so a failure in one does not skip the other; the original message is
                // rethrown and then wrapped again by the outer catch.
                Log("StartJob"," failed " +e.getMessage());
                logger.log(Level.SEVERE, "StartJob failed", e);
            	Log("StartJob" ," cleaning up");

            	try
            	{
                    //attempt to stop and delete this
                    engine.Stop();            		
            	}
            	catch (Exception io)
            	{
                    Log("Startjob", "Stop  error " + io.getMessage());
                    logger.log(Level.SEVERE, "StartJob Stop failed", io);
            	}
            	
        		try
        		{
        			engine.Delete();            			
        		}
            	catch (Exception io)
            	{
                    Log("Startjob", "Delete error " + io.getMessage());
                    logger.log(Level.SEVERE, "StartJob Delete failed", io);
            	}          		
            	
            	throw new ProviderException(e.getMessage());
            }

            
            // save the job reference
            this.SetJob(job);
            // The job is stored even when Start returns an error code, but the status only becomes
            // Processing after this check passes, so a failed start leaves the status unchanged.
            if (err != IDMSProviderEngine.NO_ERROR)
            {
                Log("StartJob", "ERROR: " + err);

                message = engine.GetErrorString(err);
                Log("StartJOb: ", "Error message: " + message);
                engine.Stop();
                engine.Delete();
                Log("StartJOb:", "Terminated job");
                throw new ProviderException(err + ":" + message);
            }

            Log("StartJob", "Started Engine");

        }
        catch (Exception e)
        {
            // Every failure in the start sequence, including the ProviderExceptions thrown above,
            // ends here and is rethrown with its text wrapped in brackets.
            String error = e.toString();

            Log("StartJob", "Exception: " + error);

            logger.log(Level.SEVERE, "StartJob Exception", e);
            
            throw new ProviderException("Unable to start the job [" + error + "]");
        }

        // Only reached after a clean start; jobRunning is not changed here, so callers set it
        // through setJobRunning for AbortJob and IsThisYourJob to act.
        jobResults.SetStatus("Processing");

        Debug("StartJob", "leaving");

    }

    //*****************************************************************************
    // Interface: ActionListener
    //*****************************************************************************
    public void actionPerformed(ActionEvent event)
    {
        if (jobRunning)
        {
        }
        // Restarting a non-repeating timer from its own handler is what keeps it ticking.
        timer.restart();
    }

    public boolean isRunning()
    { return jobRunning; }

    /**
     * Calls Destroy rather than Stop or Delete, clears jobRunning, and stops and releases the
     * timer; the status text in jobResults is left as it was.
     */
    public void kill()
    {
        engine.Destroy();
        jobRunning = false;

        if (timer != null)
        {
            timer.stop();
            timer = null;
        }
    }

    public void setJobRunning(boolean value)
    {
        jobRunning = value;
    }

    public void SetGlobalIndexCount(int index)
    {
        // Sets the static counter, so the next constructed instance takes this index.
        this.globalIndexCount = index;
    }

    public String GetResult()
    {
        return this.result;
    }

    //*****************************************************************************
    // Static Functions for Debug/Error/Log
    //*****************************************************************************
    public static void LogErr(String routine, String message)
    {
        // Each helper sends to the shared LoggerInterface when one was given and always to the
        // java.util.logging logger; this one uses the error type and SEVERE level.
        if (loggerInterface != null)
        {
            loggerInterface.Log(message, LoggerInterface.Type_Error, "Engine", routine);
        }

        logger.severe(routine + " " + message);
    }

    public static void Debug(String routine, String message)
    {
        if (loggerInterface != null)
        {
            loggerInterface.Log(message, LoggerInterface.Type_Debug, "Engine", routine);
        }
        logger.fine("Routine: " + routine + ", msg=" + message);
    }

    public static void Info(String routine, String message)
    {
        if (loggerInterface != null)
        {
            // Info reports to the LoggerInterface with the debug type but logs at INFO level.
            loggerInterface.Log(message, LoggerInterface.Type_Debug, "Engine", routine);
        }
        logger.info(message);
    }

    public static void Log(String routine, String message)
    {
        if (loggerInterface != null)
        {
            loggerInterface.Log(message, LoggerInterface.Type_Log, "Engine", routine);
            // Log alone also passes the plain message to LogMsg.
            loggerInterface.LogMsg(message);
        }
        logger.info("Routine: " + routine + ", msg=" + message);
    }

	public ProviderJOBresults getJobResults() 
	{
		return jobResults;
	}

	public void setJobResults(ProviderJOBresults jobResults) 
	{
		this.jobResults = jobResults;
	}

	/**
	 * Accepts and ignores parameters; StartJob sends parameters straight to the engine instead.
	 */
	public void setParam(String paramName, String value) 
	{
	}

	/**
	 * Always returns true after logging.
	 */
	public boolean isReadyToConnect() throws ProviderException 
	{
		Log("GenericEngine::isReadyToConnect","There is no initialization to be completed");
		return true;
	}	
}
