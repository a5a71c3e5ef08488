/*
 * Defines two error keys for the Move service and their default entries, and keeps one lazily
 * created shared instance. MoveMediaAIFProvider and MoveMediaService reach it through
 * getInstance() and pass it the loaded MediaSettings configuration via syncWithConfig.
 */
package com.dratetro.dms.MoveMediaService;

import com.dratetro.dms.archivemgr.util.MediaErrorSetting;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

public class MoveMediaErrorSetting extends MediaErrorSetting {
	public static final ErrorKey MEDIA_FILE_CANNOT_BE_FOUND= new ErrorKey("MEDIA_FILE_CANNOT_BE_FOUND"); 
	public static final ErrorKey NO_FILE_REQUIRED = new ErrorKey("NO_FILE_REQUIRED"); 
	protected static MoveMediaErrorSetting s_ourInstance = null;
	
	/**
	 * Seeds both keys with a localized text and a level: 3 for a media file that cannot be found,
	 * 1 for no file required.
	 */
	protected void setDefault() {
		setErrorMap(MEDIA_FILE_CANNOT_BE_FOUND, LocalizationHelper.getString("com.dratetro.dms.movemediaservice.MEDIA_FILE_CANNOT_BE_FOUND"), 3);
		setErrorMap(NO_FILE_REQUIRED, LocalizationHelper.getString("com.dratetro.dms.movemediaservice.NO_FILE_REQUIRED"), 1);	
	}
	
	public String getName() {
		return "MoveMediaErrorSetting";
	}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static MoveMediaErrorSetting getInstance() {	
		if (null == s_ourInstance) {
			try {	
				s_ourInstance = new MoveMediaErrorSetting();						
			} catch (Exception e) {
				s_ourInstance.s_logger.severe("Could not create MoveMediaErrorSetting.  Details: " + e);
				s_ourInstance = null;
			}
		}
		return s_ourInstance;
	}
	
	protected MoveMediaErrorSetting() {
		super();	
	}
}
