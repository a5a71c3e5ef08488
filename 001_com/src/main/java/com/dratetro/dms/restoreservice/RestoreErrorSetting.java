/*
 * Adds the single restore-specific key NO_FILE_REQUIRED, with a localized message, to the error
 * map kept by MediaErrorSetting. A lazily created shared instance is synced with the MediaSettings
 * configuration by the provider and the service.
 */
package com.dratetro.dms.restoreservice;

import com.dratetro.dms.archivemgr.util.MediaErrorSetting;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

public class RestoreErrorSetting extends MediaErrorSetting
{
    static final public ErrorKey NO_FILE_REQUIRED         = new ErrorKey("NO_FILE_REQUIRED");
    static protected RestoreErrorSetting s_ourInstance    = null;
    
    protected void setDefault()
    {
        setErrorMap(NO_FILE_REQUIRED, LocalizationHelper.getString("com.dratetro.dms.restoreservice.NO_FILE_REQUIRED"),
                        1, false);
    }
    
    public String getName()
    {
        return "RestoreErrorSetting";
    }
    
    //
    // singleton
    //
    static public RestoreErrorSetting getInstance()
    {
        // Created on first use without locking. If construction throws, the field stays null and
        // null is returned, so the next call tries again.
        if (null == s_ourInstance)
		{
			try
			{
				s_ourInstance = new RestoreErrorSetting();
			}
			catch (Exception e)
			{
				s_ourInstance.s_logger.severe("Could not create RestoreErrorSetting.  Details: " + e );
				s_ourInstance = null;
			}
		}
		return s_ourInstance;
    }

}
