package com.dratetro.dms.utils;

import java.util.logging.Logger;

/**
* STAND-IN: job notifications of type 2 (pop-up) go to a message receiver on the submitter's
* machine, and no such receiver exists in this project; this stand-in only logs the message.
*/
public class DMSPopUpMessage
{
	private static final Logger s_logger = Logger.getLogger( DMSPopUpMessage.class.getName() );

	public static void Send( String address, String subject, String message )
	{
		s_logger.info( "Pop-up message for " + address + ": " + subject + "\n" + message );
	}
}
