package com.dratetro.workgroup.tm.datamodel;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one job status record parsed from a TM response by parseData.
 */
public class TMJobInfo implements Serializable
{
  /**
   * Fields are separated by single spaces and must appear in this order. TID and STATE must be
   * non-empty, while the other fields may be empty.
   */
  public static final Pattern TM_JOB_INFO_PATTERN = Pattern.compile( "TID<([^>]+)> "
      + "STATE<([^>]+)> "
      + "AMOUNTCOMPLETE<([^>]*)> "
      + "TOTALSIZE<([^>]*)> "
      + "XFERRATE<([^>]*)> "
      + "STARTTIME<([^>]*)> "
      + "FINISHTIME<([^>]*)> "
      + "MEDIANAME<([^>]*)> "
      + "FILENAME<([^>]*)> "
      + "TAPEID<([^>]*)> "
      + "ERRORCODE<([^>]*)> "
      + "ERRORSTRING<([^>]*)> "
      + "CHECKINS<([^>]*)>" );

  /**
   * The same as TM_JOB_INFO_PATTERN but without the trailing CHECKINS field.
   */
  public static final Pattern TM_JOB_INFO_PATTERN_OLD = Pattern.compile( "TID<([^>]+)> "
                                                                         + "STATE<([^>]+)> "
                                                                         + "AMOUNTCOMPLETE<([^>]*)> "
                                                                         + "TOTALSIZE<([^>]*)> "
                                                                         + "XFERRATE<([^>]*)> "
                                                                         + "STARTTIME<([^>]*)> "
                                                                         + "FINISHTIME<([^>]*)> "
                                                                         + "MEDIANAME<([^>]*)> "
                                                                         + "FILENAME<([^>]*)> "
                                                                         + "TAPEID<([^>]*)> "
                                                                         + "ERRORCODE<([^>]*)> "
                                                                         + "ERRORSTRING<([^>]*)>" );
  /**
   * Not part of the response. parseData never sets it.
   */
  public String		tmHost;
  public int        jobID;
  public String       state;
  public float        amountComplete;
  public float        totalSize;
  public float        xferRate;
  public long         startTime;
  public long         finishTime;
  public String       mediaName;
  public String       fileNAME;
  public String       tapeID;
  public int          errorCode;
  public String       errorString;
  public long         checkINS;

  /**
   * Creates a new instance of this class
   */
  public TMJobInfo( )
  {
    // default
  }
  
  /**
   * All other fields keep their defaults of zero or null.
   */
  public TMJobInfo( String tmHost, int jobID, String state )
  {
      this.tmHost = tmHost;
      this.jobID = jobID;
      this.state = state;
  }

  /**
   * Sets the TM host.
   * 
   * @param tmHost the TM host to set.
   */
  public void setTmHost(String tmHost)
  {
    this.tmHost = tmHost;
  }

  /**
   * Sets the job ID.
   * 
   * @param jobID the job ID to set.
   */
  public void setJobID(int jobID)
  {
    this.jobID = jobID;
  }

  /**
   * Sets the state.
   * 
   * @param state the state to set.
   */
  public void setState(String state)
  {
    this.state = state;
  }

  /**
   * Sets the amountComplete.
   * 
   * @param amountComplete the amountComplete to set.
   */
  public void setAmountComplete(float amountComplete)
  {
    this.amountComplete = amountComplete;
  }

  /**
   * Sets the totalSize.
   * 
   * @param totalSize the totalSize to set.
   */
  public void setTotalSize(float totalSize)
  {
    this.totalSize = totalSize;
  }

  /**
   * Sets the xferRate.
   * 
   * @param xferRate the xferRate to set.
   */
  public void setXferRate(float xferRate)
  {
    this.xferRate = xferRate;
  }

  /**
   * Sets the startTime.
   * 
   * @param startTime the startTime to set.
   */
  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  /**
   * Sets the finishTime.
   * 
   * @param finishTime the finishTime to set.
   */
  public void setFinishTime(long finishTime)
  {
    this.finishTime = finishTime;
  }

  /**
   * Sets the mediaName.
   * 
   * @param mediaName the mediaName to set.
   */
  public void setMediaName(String mediaName)
  {
    this.mediaName = mediaName;
  }

  /**
   * Sets the fileNAME.
   * 
   * @param fileNAME the fileNAME to set.
   */
  public void setFileNAME(String fileNAME)
  {
    this.fileNAME = fileNAME;
  }

  /**
   * Sets the tapeID.
   * 
   * @param tapeID the tapeID to set.
   */
  public void setTapeID(String tapeID)
  {
    this.tapeID = tapeID;
  }

  /**
   * Sets the errorCode.
   * 
   * @param errorCode the errorCode to set.
   */
  public void setErrorCode(int errorCode)
  {
    this.errorCode = errorCode;
  }

  /**
   * Sets the errorString.
   * 
   * @param errorString the errorString to set.
   */
  public void setErrorString(String errorString)
  {
    this.errorString = errorString;
  }

  /**
   * Sets the checkINS.
   * 
   * @param checkINS the checkINS to set.
   */
  public void setCheckINS(long checkINS)
  {
    this.checkINS = checkINS;
  }

  public String getTmHost()
  {
    return tmHost;
  }

  public int getJobID()
  {
    return jobID;
  }

  public String getState()
  {
    return state;
  }

  public float getAmountComplete()
  {
    return amountComplete;
  }

  public float getTotalSize()
  {
    return totalSize;
  }

  public float getXferRate()
  {
    return xferRate;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public long getFinishTime()
  {
    return finishTime;
  }

  public String getMediaName()
  {
    return mediaName;
  }

  public String getFileNAME()
  {
    return fileNAME;
  }

  public String getTapeID()
  {
    return tapeID;
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  public String getErrorString()
  {
    return errorString;
  }

  public long getCheckINS()
  {
    return checkINS;
  }

  /**
   * Parses a TM job info response into the fields of this object.
   * 
   * @param response_Payload the response text to parse
   * @return true if the response matched the expected format
   */
  public boolean parseData(String response_Payload)
  {
    boolean result = false;
    
    //
    // Check if this is TMAPI V2 format or older TMAPI format
    //
    boolean TMAPI_V2 = response_Payload.indexOf( "CHECKINS<") > 0;

    // The V2 pattern is used whenever "CHECKINS<" appears after the first character. Since
    // matches() must cover the whole payload, a record in the wrong format yields false.
    Pattern pattern = TMAPI_V2 ?
                      TM_JOB_INFO_PATTERN :
                      TM_JOB_INFO_PATTERN_OLD;
    
        
    Matcher m = pattern.matcher( response_Payload );

    if( m.matches() )
    {
      // result is set before any conversion. An empty numeric field reads as zero; if one is
      // malformed, valueOf throws NumberFormatException, and the fields set before it keep their
      // new values.
      result = true;
      setJobID( Integer.valueOf( m.group( 1 )));
      setState( m.group( 2 ));
      setAmountComplete( Float.valueOf( number( m.group( 3 ))));
      setTotalSize( Float.valueOf( number( m.group( 4 ))));
      setXferRate( Float.valueOf( number( m.group( 5 ))));
      setStartTime( Long.valueOf( number( m.group( 6 ))));
      setFinishTime( Long.valueOf( number( m.group( 7 ))));
      setMediaName( m.group( 8 ));
      setFileNAME( m.group( 9 ));
      setTapeID( m.group( 10 ));
      setErrorCode( Integer.valueOf( number( m.group( 11 ))));
      setErrorString( m.group( 12 ));
      // For the old format, checkINS keeps its previous value.
      if (TMAPI_V2){
          setCheckINS(  Long.valueOf( number( m.group( 13 ))));
      }
    }

    // When there is no match, no field is changed.
    return result;
  }

  /**
   * The pattern lets the numeric fields after STATE be empty; such a field reads as zero.
   */
  private static String number( String field )
  {
    return field.length() == 0 ? "0" : field;
  }
}
