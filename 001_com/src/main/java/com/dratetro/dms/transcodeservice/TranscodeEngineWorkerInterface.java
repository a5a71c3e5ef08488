package com.dratetro.dms.transcodeservice;

/**
 * Worker that performs the actual transcode for an engine.
 * 
 */
public interface TranscodeEngineWorkerInterface
{

  /**
   * The file-based worker stores these as the workgroup directory and the mode and resets its
   * state. Call this before Start.
   */
  public abstract void InitAPI2(String whichEngine, String whichTranscode);

  public abstract void Destroy();

  /**
   * @return -1 is failure, 0 is success
   */
  public abstract int Start(); 

  /**
   * @return -1 is failure, 0 is success
   */
  public abstract int Delete();

  /**
   * @return -1 is failure, 0 is success
   */
  public abstract int Stop(); 

  /**
   * @return the current job state
   */
  public abstract int GetState(); 

  public abstract int GetPercentCompleted();  

  /**
   * The file-based worker sends these with the next Start request.
   */
  public abstract int SetParam(String paramName, String paramValue);   

  public abstract  String GetParam(String paramName);
  public abstract  int GetLastError();
  public abstract String GetErrorString(int lastError);
  
  public abstract void loadDLL();
}
