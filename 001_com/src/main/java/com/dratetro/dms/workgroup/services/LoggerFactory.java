package com.dratetro.dms.workgroup.services;

public class LoggerFactory
{
	private static LoggerInterface _logger = null;
	
	/**
	 * Built once, on the first call; changing the property afterwards has no effect.
	 */
	public static LoggerInterface GetLogger()
	{ 
		if (_logger==null)
		{ 
			// a system property selects which logger implementation is used
			boolean useAIF = Boolean.getBoolean("com.dratetro.dms.logging.useAIFLogging");
			
			if (useAIF)
				_logger = new AIF_Logger();
			else
				_logger = new WG_Logger( null, null );
		}
		
		return _logger;
	}
}
