package com.dratetro.inews.gnews;

import com.dratetro.inews.ServerUnavailableException;
import com.dratetro.inews.gnews.converters.ConverterFactory;
import com.dratetro.inews.gnews.converters.InvalidByteFormatException;
import com.dratetro.inews.gnews.converters.JavaToGXDRConverter;
import com.dratetro.inews.gnews.converters.NoMoreBytesToReadException;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

/**
 * Acts on system notifications by replying to paranoid timers and publishing queue IDs from
 * special notifications.
 */
public class SystemNotificationHandler
{

	private GNEWSSession mSession;

	public SystemNotificationHandler(GNEWSSession aSession)
	{
		super();
		
		if (aSession == null)
			throw new IllegalArgumentException("Cannot create a GXDRNotificationHandler with a null session.");
		
		mSession = aSession;
	}
	
	public void processNotifications(List<SystemNotification> aNotifications)
	{
		//  Don't do this with a null list
		if (aNotifications == null)
			throw new IllegalArgumentException ("Cannot process a null notifications list.");
		
		//  For each SystemNotification in the list, process paranoid and special notifications.
		//  Other notification types are ignored.
		for (SystemNotification notification : aNotifications)
		{
			// Only paranoid and special notifications are acted on; every other type passes
			// through with no effect.
			if (notification.getNotificationType() == SystemNotification.SYSPARANOID)
				processSysParanoid(notification);
			else if (notification.getNotificationType() == SystemNotification.SYSSPECIAL)
				processSysSpecial(notification);
		}
	}
	
	protected void processSysParanoid(SystemNotification aNotification)
	{
		//  Don't do this with a null param
		if ((aNotification == null) || (aNotification.getNotificationType() != SystemNotification.SYSPARANOID))
			throw new IllegalArgumentException("Must provide a notificaiton of type SYSPARANOID to processSysParanoid.");
	
		//  Paranoid notification should respond with the Paranoid timeout value from the payload:
		byte[] payload = aNotification.getPayload();
		// The timeout is decoded low byte first. For example, bytes 0x2C, 0x01 give 44 + 256 =
		// 300, and values of 0x8000 and above become negative after the short cast.
		if ((payload == null) || (payload.length != 2))
			throw new IllegalArgumentException("Notification provided must have a payload of exactly two bytes.");
			
		//  Interpert the payload as a signed short:
		//   bytes are stored in least-significant byte first.  Compute the short by:
		//   Value of the byte at index 0 + (value of byte at index 1 * 256):
		short timeout = (short) ((payload[0] & 0xFF) + ((payload[1] & 0xFF) << 8));
		
		//  Send an Event Type of Timer Notification (code ETPARANOID)
		try
		{
			// Echoes the timeout back to the server with event type ETPARANOID.
			mSession.getRequestHandler().makeRequest(JavaToGXDRConverter.javaToGxdrShort(timeout), JavaToGXDRConverter.compressLong(ETPARANOID), mSession, true, false);
		}
		catch (NoMoreBytesToReadException ex)
		{
			// A protocol or end-of-stream failure while replying ends the session. A plain
			// IOException leaves the session connected.
			mSession.disconnect();
		}
		catch (ServerUnavailableException ex)
		{
			mSession.disconnect();
		}
		catch (IOException ex)
		{
			Logger.getLogger(getClass().getName()).severe(ex.getMessage());
		}
	}
	
	protected void processSysSpecial(SystemNotification aNotification)
	{
		//  Don't do this with a null param
		if ((aNotification == null) || (aNotification.getNotificationType() != SystemNotification.SYSSPECIAL))
			throw new IllegalArgumentException("Must provide a notificaiton of type SYSSPECIAL to processSysParanoid.");
	
		//  SysSpecial notification should respond with a four byte payload corresponding to the QID:
		byte[] payload = aNotification.getPayload();
		if ((payload == null) || (payload.length != 4))
			throw new IllegalArgumentException("Notification provided must have a payload of exactly four bytes.");
			
		//  Intepret to a long and published to the QueueNotificationPublisher
		try
		{
			// Any conversion failure is reported as a bad payload, the same as a wrong length.
			long qid = ConverterFactory.getInstance().getGXDRToJavaConverter().gxdrToJavaLongFourBytes(payload);
			
			mSession.getQueueNotificationPublisher().publishNotification(qid);
		}
		catch (InvalidByteFormatException e)
		{
			throw new IllegalArgumentException("Notification provided must have a payload of exactly four bytes.");
		}
	
	}
	
	/**
	 * Event type of the reply to a paranoid notification. It is package-visible and not final.
	 */
	static long ETPARANOID = 136;

}
