/*
 * Drives a transcode job that another process runs, using two key/value files in a shared
 * directory: requests go to input.txt and status comes back in output.txt. SetParam collects job
 * parameters and records the JobID, and InitAPI2 stores the workgroup and mode. Start writes a
 * Start request built from these and polls until the job shows progress, ends, or about three
 * minutes pass. GetState reads output.txt only while the cached state is 1, and it accepts only
 * records whose JobID matches. Stop writes Cancel to input.txt, and Delete writes Done to
 * output.txt.
 */
package com.dratetro.dms.transcodeservice;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * File based worker. Requests are written to input.txt and the job status is
 * read from output.txt, both in the out-of-process directory.
 */
public class TranscodeEngineWorkerJavaImpl implements
    TranscodeEngineWorkerInterface
{

  private String workgroup = null;
  private String whichMode = null;

  /**
   * Holds -1 until Start sets it to 0. After that, only a matching status record changes it.
   */
  private int percent = -1;
  private int state = 0;
  
  private String jobId = "";
  private Process process;
  
  private static final Logger LOGGER = Logger
      .getLogger(TranscodeEngineWorkerJavaImpl.class.getPackage().getName());
   
  private int lastError = 0;
  private String lastErrorString = "";
  
  /**
   * Holds the parameters collected by SetParam. Start, Stop and Delete each clear it, so the
   * values apply to a single request.
   */
  private Map<String, String> params = null;


  private File inputFile;
  private File outputFile;
  private static String INPUT_FILE_NAME = "input.txt";
  private static String OUTPUT_FILE_NAME = "output.txt";
  
  private static String PERCENT_KEY       = "Percent";
  private static String STATE_KEY         = "State";
  private static String LAST_ERROR_KEY    = "LastError";
  private static String LAST_ERROR_STRING_KEY    = "LastErrorString";
  
  private static String WHICH_MODE_KEY       = "WhichMode";
  private static String WORKGROUP_KEY       = "Workgroup";
  private static String OPERATION_KEY       = "Operation";
  
  private static String START_OP      = "Start";
  private static String CANCEL_OP     = "Cancel";
  private static String TERMINATE_OP  = "Terminate";
  private static String DONE_OP  = "Done";
  

  
  private static String FILE_SEPARATOR = System.getProperty("file.separator");
  private TranscodeEngineWorkerJavaImpl(String outProcDir)
  {
    super();
    params = new LinkedHashMap<String, String>();
    
    inputFile = new File(outProcDir+FILE_SEPARATOR+INPUT_FILE_NAME);
    outputFile = new File(outProcDir+FILE_SEPARATOR+OUTPUT_FILE_NAME);
    params.clear();//clear for a restart
    // Leaves input.txt holding an empty map, so no earlier request stays in it.
    FileRWRetryHelper.write(inputFile, params); //init the file
  
  }

  public static TranscodeEngineWorkerJavaImpl getInstance(String filePath)
  {
    // Each call builds a new worker and rewrites input.txt; instances share nothing.
    return new TranscodeEngineWorkerJavaImpl(filePath);
  }

  public void InitAPI2(String workgroupDir, String whichMode)
  {
    workgroup = workgroupDir;
    this.whichMode = whichMode;

    percent = -1;
    // Any state other than 1 keeps GetState from reading output.txt, so nothing is read before
    // Start.
    state = 102;
  }

  public int Start()
  {
    int hr;
    int retry =0;
    lastError = 0;
    lastErrorString = "";
    percent = 0;
    hr = 0;
    state = 1;


    Map<String, String> startJobParams = new LinkedHashMap<String, String>();
    // Emptying output.txt first means the polls below cannot pick up a status left over from an
    // earlier run.
    FileRWRetryHelper.write(outputFile,startJobParams);//write to clear the file

    startJobParams.put(OPERATION_KEY,START_OP);
    startJobParams.put(WHICH_MODE_KEY, whichMode);
    startJobParams.put(WORKGROUP_KEY, workgroup);
    
    // The collected params go in after the three fixed entries, so a SetParam that uses one of
    // those keys replaces its value.
    startJobParams.putAll(params);
    FileRWRetryHelper.write(inputFile,startJobParams);
    retry =0;
    GetState();
    // poll every 2 seconds until the job makes progress or leaves the running state
    while (state == 1
        && percent < 1)
    {
      try
      {
        // An interrupt ends polling and Start returns -1.
        Thread.sleep(2000);
      } catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
        hr = -1;
        break;
      }
      retry++;
      // retry counts sleeps. After the 91st two-second sleep it exceeds 90, so a job that never
      // reports progress makes Start return -1 after about 182 seconds.
      if (retry > 90)
      {
        hr = -1;
        break;
      }
      GetState();
    }
    // retry is at most 91 here, so this branch always runs and the params for this job are
    // dropped.
    if(retry <=300)//reset the input file
    {
    params.clear();//clear for a restart
    FileRWRetryHelper.write(inputFile, params); //init the file
    }
    LOGGER.info("StartJob returns="+hr);
    // The loop also ends with hr still 0 when state leaves 1, for example -1 or 6. A failed job
    // therefore returns 0, and callers must read GetState.
    return hr;
  }
 

  public int Delete()
  {
    params.clear();//clear for a restart
    params.put(OPERATION_KEY,DONE_OP);
    // Done goes to output.txt, not input.txt, and replaces the status record there.
    FileRWRetryHelper.write(outputFile,params); 
    params.clear();//clear for a restart
    return 0;
  }

  public int Stop()
  {
    params.clear();//clear for a restart
    params.put(OPERATION_KEY,CANCEL_OP);
    // Cancel is sent alone, because the map was cleared just before.
    FileRWRetryHelper.write(inputFile,params); 
    params.clear();//clear for a restart
    return 0;
  }

  public void Destroy()
  {
    // Do nothing
  }
  
 
  
  private int getIntParam(Map<String, String> params, String nameIn, int defaultValue)
  {
    // parseInt(null) also throws NumberFormatException, so a missing key yields defaultValue just
    // as a malformed value does.
    String name = "-1";
    int value = -1;
    name = params.get(nameIn);
    try{
    value = Integer.parseInt(name);
    }
    catch( NumberFormatException exe)
    {
      value = defaultValue;
    }
    return value;
  }
  /**
   * @return true if the given job id equals the id of the current job
   */
  boolean isCurrentJob(String outProcJobId)
  {
    // jobId starts as "", so before SetParam("JobID", ...) runs, only a record with an empty JobID
    // matches. A record without a JobID never matches, because equals(null) is false.
    boolean isCurrent = false;
    if(jobId.equals(outProcJobId))
    {
      isCurrent = true;
    }
    
    return isCurrent;
  }
  public int GetState()
  {
    Map<String, String> getjobStatusParams = new HashMap<String, String>();
    if(state == 1)
    {
      // Otherwise the map stays empty and the cached state is returned unchanged.
      getjobStatusParams = FileRWRetryHelper.read(outputFile);
    }
    if(getjobStatusParams.size() >0 && isCurrentJob(getjobStatusParams.get("JobID")))
    {
     LOGGER.info("found jobID="+jobId);
    
    percent = getIntParam(getjobStatusParams, PERCENT_KEY, 0);
    // For example, State "6" with Percent "40" sets state to 6. State "2" with Percent "100" sets
    // it to 2. State "2" at 99 leaves state at 1, so polling continues.
    int outProcState = getIntParam(getjobStatusParams, STATE_KEY, 1);
    //Set state
    if (outProcState == -1 ||
        outProcState == 6)
    {
      state = outProcState;
    }
    //special case where the dll will set to running at 100%
    if (outProcState == 2 && percent == 100 )
    {
      state = outProcState;
    }
    
    //Read last error
    lastError = getIntParam(getjobStatusParams, LAST_ERROR_KEY, 0);
    lastErrorString = getjobStatusParams.get(LAST_ERROR_STRING_KEY);
    if(lastErrorString== null )
    {
      lastErrorString= "";
    }
    if(lastErrorString.length() == 0  && (outProcState == -1
    || outProcState == 6))
    {
      // Only states -1 and 6 replace an empty error string with this text.
      lastErrorString = "Unknown Error has occurred";
    }
    }
    LOGGER.info("return state="+state+", _lastErrorString="+lastErrorString);
    return state;
  }

  public int GetPercentCompleted()
  {
    LOGGER.info("return "+percent+"% completed");
    return percent;
  }

  public int SetParam(String paramName, String paramValue)
  {
    params.put(paramName, paramValue);
    // The JobID is also what GetState matches output.txt records against.
    if(paramName.equals("JobID"))
    {
        jobId = paramValue;
    }
    return 0;
  }

  public String GetParam(String paramName)
  {
    String paramValue = "";
    return paramValue;
  }
  
  public int GetLastError( )
  {
    return lastError;
  }

  public String GetErrorString(int lastError)
  {
    return lastErrorString;
    
  }

  public void loadDLL()
  {
    // do nothing.

  }
}
