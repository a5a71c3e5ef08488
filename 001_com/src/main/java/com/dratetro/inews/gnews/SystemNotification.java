package com.dratetro.inews.gnews;

import java.io.IOException;
import java.io.InputStream;

/**
 * One notification: a single type byte followed by a payload whose fixed length depends on the
 * type.
 */
public class SystemNotification
{
	//  Notification key numbers sent from the server.
	public static final int SYSMSG = 136;
	public static final int SYSMAIL = 137;
	public static final int SYSMBOX = 139;
	public static final int SYSALL = 140;
	public static final int SYSSPECIAL = 142;
	public static final int SYSLOGOUT = 1;
	public static final int SYSPARANOID = 3;
	public static final int SYSMONON  = 9;
	public static final int SYSMONOFF = 10;
	public static final int SYSMONLOADPARTIAL = 11;
	public static final int SYSMONLOADCOMPLETE = 12;
	public static final int SYSMONLOADERROR = 13;
	public static final int SYSLOGOUTCOMMUNITY = 14;
	public static final int SYSALLCOMMUNITY = 15;

	

	
	protected byte[] mPayload;
	
	public SystemNotification(InputStream aInStream) throws IOException
	{
		super();
		
		mNotificationType = 0;
		
		//  Read the type of notification:
		mNotificationType = aInStream.read();
		
		//  Now, read the payload:
		//  For a SysParanoid notification, the payload is 2 bytes long.  Read the next 2 bytes.
		if (mNotificationType == SYSPARANOID)
		{
			mPayload = new byte[2];
			// Payload lengths are 2 for paranoid, 4 for special and monitor types, 1 for community
			// types and 0 otherwise. SystemNotificationReader counts bytes using exactly these
			// lengths.
			aInStream.read(mPayload);
		}
		//  For a SysSpecial or one of the mon Load notifications, the payload is 4 bytes long.
		//  Read the next 4 bytes.
		else if (mNotificationType == SYSSPECIAL || mNotificationType == SYSMONON || mNotificationType == SYSMONOFF
				|| mNotificationType == SYSMONLOADPARTIAL || mNotificationType == SYSMONLOADCOMPLETE || mNotificationType == SYSMONLOADERROR)
		{
			mPayload = new byte[4];
			aInStream.read(mPayload);
		}
		else if (mNotificationType == SYSLOGOUTCOMMUNITY || mNotificationType == SYSALLCOMMUNITY)
		{
			mPayload = new byte[1];
			aInStream.read(mPayload);
		}
		else
		{
			mPayload = new byte[0];
		}

		
	}
	
	protected SystemNotification()
	{
		super();
	}
	
	public byte[] getPayload()
	{
		return mPayload;
	}
	
	public int getNotificationType()
	{
		return mNotificationType;
	}
	
	/**
	 * Its initializer runs before the constructor body, so it is 0 until the type byte is read.
	 */
	protected int mNotificationType = 0;



	
}
