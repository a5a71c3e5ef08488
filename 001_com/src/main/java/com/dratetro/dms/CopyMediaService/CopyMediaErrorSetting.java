/*
 * Copy-media form of MediaErrorSetting, shared as one lazily built instance. It declares two error
 * keys and, in setDefault, maps each to a localized message and an integer (3 and 1). The provider
 * and the startup check both reach it through getInstance and fill it from configuration with
 * syncWithConfig.
 */
package com.dratetro.dms.CopyMediaService;

import com.dratetro.dms.archivemgr.util.MediaErrorSetting;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

public class CopyMediaErrorSetting extends MediaErrorSetting {

    public static final ErrorKey MEDIA_FILE_CANNOT_BE_FOUND  =new ErrorKey("MEDIA_FILE_CANNOT_BE_FOUND");
    
    public  static final ErrorKey NO_FILE_REQUIRED =new ErrorKey("NO_FILE_REQUIRED");
    
    // only one instance
    protected static CopyMediaErrorSetting s_ourInstance = null;
    
    protected void setDefault(){
    	
    	setErrorMap(MEDIA_FILE_CANNOT_BE_FOUND,LocalizationHelper.getString("com.dratetro.dms.CopyMediaService.MEDIA_FILE_CANNOT_BE_FOUND"),3);
    	setErrorMap(NO_FILE_REQUIRED, LocalizationHelper.getString("com.dratetro.dms.CopyMediaService.NO_FILE_REQUIRED"),1);

    }
    
    public String getName(){
    	return "CopyMediaErrorSetting";
    }

    /**
     * Built on the first call and reused afterwards, so settings synced by one caller are seen by
     * all.
     */
    public static CopyMediaErrorSetting getInstance(){

        if (null == s_ourInstance) 
        {
            try 
            {
            	s_ourInstance = new CopyMediaErrorSetting();
            } 
            catch (Exception e) 
            {
                s_ourInstance.s_logger.severe("Could not create CopyMediaErrorSetting.  Details: " + e);
                s_ourInstance = null;
            }
        }
       
        return s_ourInstance;
    }

    protected CopyMediaErrorSetting (){
    	super();
    	
    }
}
