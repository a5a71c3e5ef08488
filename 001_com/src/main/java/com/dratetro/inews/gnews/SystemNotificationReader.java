package com.dratetro.inews.gnews;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SystemNotificationReader
{
	
	/**
	 * Reads one block: a 3-byte response code, a 1-byte table code, a 2-byte sequence number, a
	 * 1-byte payload length and then the payload. The payload is therefore at most 255 bytes.
	 */
	public List<SystemNotification> getNotifications(InputStream aStream) throws IOException
	{
		//  Don't do this with a null stream.
		if (aStream == null)
			throw new IllegalArgumentException("Cannot pass null InputStream into getNotifications.");
		
		//  Read all available SystemNotification from the InputStream.  This method must know 
		//  at which point to stop reading the InputStream and return control to the caller.
		//  This method makes this determination by reading the code for how long the Notification
		//  payload is.  We know that any number of SystemNotifications can appear in the server
		//  response but we don't know until we read the code how many will appear.
		List<SystemNotification> retval;
		
		retval = new ArrayList<SystemNotification>();
		
		//  Read the first three bytes which are the GNEWS response code.
		byte[] responseCode = new byte[3];
		
		// The response code, table code and sequence number are read only to advance the stream;
		// their values are discarded.
		DataInputStream dataStream = new DataInputStream(aStream);
		dataStream.readFully(responseCode);
		
		//  Read the next byte that is a "table code".
		aStream.read();
		
		//  Read the next two bytes that denote a sequence number.
		//  Read the next byte that is the number of bytes in the payload.
		byte[] seqNumberBytes = new byte[2];
		dataStream.readFully(seqNumberBytes);
		int totalNotificationsPayloadSize = aStream.read();
		// -1 means the stream ended before the length byte.
		if (totalNotificationsPayloadSize < 0)
			throw new EOFException("Reached the end of the byte stream unexpectedly.");
		//  Read the entire byte array that is the payload
		byte[] notificationPayload = new byte[totalNotificationsPayloadSize];
		dataStream.readFully(notificationPayload);
		//  Now cycle through the payload and create new system notifications and increment the byte counter.  Continue to cycle until
		//  the entire payload byte array has been consumed.
		
		InputStream inStream = getNewInputStreamFromByteArray(notificationPayload);

		int notificationBytesProcessed = 0;
		SystemNotification tempNotification;
		
		// Each notification consumes its type byte plus its payload. For example, a 7-byte payload
		// holding a paranoid (1+2) and a special (1+4) notification yields two entries. A length
		// of 0 returns an empty list.
		while (notificationBytesProcessed < notificationPayload.length)
		{
			//  Create the new notification and add returnable SystemNotification list:
			tempNotification = getNewNotification(inStream);
			retval.add(tempNotification);
			// If a notification's fixed length runs past the payload end, the counter overshoots
			// and the loop stops.
			notificationBytesProcessed += tempNotification.getPayload().length + 1; //  the one byte is for the 1 byte Notification Code.
		}
		return retval;
		
	}
	
	
	/**
	 * Separate so that subclasses can supply their own notifications.
	 */
	protected SystemNotification getNewNotification(InputStream aInStream) throws IOException
	{
		//  This creates a new SystemNotification using the InputStream; however, this call also parses
		//  the stream and resolves the state of the SystemNotification so when this method returns
		//  the stream is already advanced past the SystemNotification read.
		return new SystemNotification(aInStream);
	}
	
	/**
	 * Creates a new ByteArrayInputStream that wraps the aBytes array.  Kept as a separate
	 * method so that it can be overridden, for example in unit tests.
	 * 
	 * @param aBytes
	 * @return a new InputStream that reads bytes wrapping aBytes array.
	 */
	protected InputStream getNewInputStreamFromByteArray(byte[] aBytes)
	{
		return new ByteArrayInputStream(aBytes);
	}
	
}
