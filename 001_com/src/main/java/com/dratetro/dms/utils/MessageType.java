package com.dratetro.dms.utils;

/**
* What a message between broker clients asks for.
*/
public enum MessageType
{
	/** Asks a provider to cancel the job whose ID is the message body. */
	CANCEL_JOB
}
