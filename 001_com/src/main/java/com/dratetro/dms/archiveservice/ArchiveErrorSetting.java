/*
 * Holds the archive-specific media error entries as one lazily created shared instance. It
 * registers three error keys, each with a localized message and a numeric value, and
 * ArchiveAIFProvider syncs it with configuration.
 */
package com.dratetro.dms.archiveservice;

import com.dratetro.dms.archivemgr.util.MediaErrorSetting;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

public class ArchiveErrorSetting extends MediaErrorSetting {

	public static final MediaErrorSetting.ErrorKey MEDIA_FILE_CANNOT_BE_FOUND = 
		new MediaErrorSetting.ErrorKey("MEDIA_FILE_CANNOT_BE_FOUND");
	
	public final static MediaErrorSetting.ErrorKey NO_FILE_REQUIRED =     			
			new MediaErrorSetting.ErrorKey("NO_FILE_REQUIRED");
	
	public final static MediaErrorSetting.ErrorKey	EMPTY_METADATA	=			
			new MediaErrorSetting.ErrorKey("EMPTY_METADATA");
    /**
     * Lazily set by getInstance; shared by every caller.
     */
    protected static ArchiveErrorSetting s_ourInstance = null;

    /**
     * Registers each archive error key with its localized text and number. These act as the
     * starting values that a later syncWithConfig can replace.
     */
    protected void setDefault()
	{
		setErrorMap(MEDIA_FILE_CANNOT_BE_FOUND, 
				    LocalizationHelper.getString("com.dratetro.dms.archiveservice.MEDIA_FILE_CANNOT_BE_FOUND"), 
			        3);

		setErrorMap(NO_FILE_REQUIRED, 
				LocalizationHelper.getString("com.dratetro.dms.archiveservice.Archive_NO_FILE_REQUIRED"), 
				1);    
		
		setErrorMap(ArchiveErrorSetting.EMPTY_METADATA, 
				LocalizationHelper.getString("com.dratetro.dms.archiveservice.Archive_EMPTY_METADATA"), 
				3);
 
	}
	
	public String getName()
	{
		return "ArchiveErrorSetting";
	}
	
    /**
     * Creates the instance on first use and returns the same one afterwards. If construction
     * throws, the field is reset to null.
     */
    public static ArchiveErrorSetting getInstance() {        
        if (null == s_ourInstance) {
            try {
                s_ourInstance = new ArchiveErrorSetting();
            }
            catch (Exception e) {
                s_ourInstance.s_logger.severe("Could not create ArchiveErrorSetting.  Details: " + e);
                s_ourInstance = null;
            }            
        }
        
        return s_ourInstance;        
    }
}
