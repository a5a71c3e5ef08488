/*
 * Builds the transcode engine for one config string and pairs it with a worker chosen once per
 * factory. The constructor reads the out-of-process directory property. A non-empty value gives a
 * file-based worker in that directory; otherwise the native worker is used. CreateEngine maps the
 * config to an engine class, hands it the factory's worker and sets the config on the engine. Any
 * config it does not recognise gets a mock worker instead.
 */
package com.dratetro.dms.transcodeservice;

import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.transcodeservice.Bg.BgTranscodeEngine;
import com.dratetro.dms.transcodeservice.rnc.RNCTranscodeEngine;
import com.dratetro.dms.workgroup.services.LoggerInterface;

import java.util.logging.Logger;

/**
 * Creates the transcode engine matching the configured transcode config.
 * 
 */
public class TranscodeEngineFactory implements IEngineFactory  
{
  public static final String BG         = "bg";
  public static final String TRANSCODE1 = "transcode1";
  public static final String TRANSCODE2 = "transcode2";
  public static final String TRANSCODE3 = "transcode3";
  public static final String TRANSCODE4 = "transcode4";
  public static final String SPHERE = "sphere";
  

  private static final String SET_BG_MODE_PARAM = "SetBGtranscdeoMode";


  /**
   * Java null if not set. Will be the path used to create the file based interop. 
   */
  static final String OUT_PROC_DIR_PROPERTY =
      "com.dratetro.dms.TranscodeService.OutProcDir";
  /**
   * The delayInit setting RNCTranscodeService prints at start; true makes the RNC engine run its init before each job.
   */
  static final String RNC_DELAY_INIT_PROPERTY = "com.dratetro.dms.RNCTranscodeSerivce.delayInit";
  private static final Logger LOGGER = Logger.getLogger(TranscodeEngineFactory.class.getPackage().getName());
  TranscodeEngineWorkerInterface _worker = DefaultTranscodeEngineWorkerNativeImpl.getInstance();
  String _config = "";
  public TranscodeEngineFactory(String config)
  {

    // This is the same key as OUT_PROC_DIR_PROPERTY. Both null and "" keep the native worker.
    String outProcDir = System.getProperty("com.dratetro.dms.TranscodeService.OutProcDir");
    System.out.println("com.dratetro.dms.TranscodeService.OutProcDir="+outProcDir);
    if (outProcDir!=null && outProcDir.length() > 0)
    {
      _worker = TranscodeEngineWorkerJavaImpl
      .getInstance(outProcDir);
    } else
    {
      _worker = DefaultTranscodeEngineWorkerNativeImpl.getInstance(); //get the real thing.
    }
    
    _config = config;
  
  }
 

  public IEngine CreateEngine(LoggerInterface workGroupLogger)
  {
    GenericTranscodeEngine engine = null;
    
    try
    {
        
      // equals is called on _config, so a null config throws here; the catch below then leaves the
      // engine null.
      if (_config.equals(BG))
      {
          engine = BgTranscodeEngine.getInstance(workGroupLogger, _worker);
          if(_worker instanceof TranscodeEngineWorkerJavaImpl)
          {
            // Only the file-based worker gets this flag. SetParam stores it in that worker's
            // params map, which goes out with the next Start request.
            _worker.SetParam(SET_BG_MODE_PARAM, "true");
          }
      }else if (_config.equals(SPHERE))
      {
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case.
        engine = RNCTranscodeEngine.getInstance(workGroupLogger, _worker, Boolean.getBoolean(RNC_DELAY_INIT_PROPERTY));
      }
      else if (_config.equals(TRANSCODE1) || _config.equals(TRANSCODE2)
          || _config.equals(TRANSCODE3) || _config.equals(TRANSCODE4))
      {
  
        engine = GenericTranscodeEngine.getInstance(workGroupLogger, _worker);
      }else
      {
        LOGGER.severe("Using MockTranscodeEngineWorkerJavaImpl because config is not set");
        // Any other config, including "", gets a Bg engine over the mock worker rather than
        // failing.
        engine = BgTranscodeEngine.getInstance(workGroupLogger, MockTranscodeEngineWorkerJavaImpl.getInstance());
      }
      if(  engine!= null)
      {
        engine.SetTranscodeConfig(_config);
      }
        
    } catch (Exception e)
    {
     
     // Exceptions are only printed. The method returns whatever engine was assigned, which is null
     // if the failure came first.
     System.out.println("Cannot create engine "+e.getMessage());
      
    }
    return engine;
  }
}
