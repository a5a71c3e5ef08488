/*
 * Defines an unchecked exception whose four constructors hand an optional message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.dratetro.inews.gnews;

public class SystemNotificationHandlerNotConfiguredException extends RuntimeException
{

	public SystemNotificationHandlerNotConfiguredException()
	{
		super();
	}

	public SystemNotificationHandlerNotConfiguredException(String aMessage, Throwable aCause)
	{
		super(aMessage, aCause);
	}

	public SystemNotificationHandlerNotConfiguredException(String aMessage)
	{
		super(aMessage);
	}

	public SystemNotificationHandlerNotConfiguredException(Throwable aCause)
	{
		super(aCause);
	}
	
	/**
	 * Fixed so serialized instances keep matching this class when it is recompiled.
	 */
	private static final long serialVersionUID = 688964617648295045L;

}
