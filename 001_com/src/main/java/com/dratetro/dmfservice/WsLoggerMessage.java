package com.dratetro.dmfservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A log message a client plug-in sends with PUT /logger. The id is the client's sequence number; the
 * level is a bit mask of the WSLoggerResource Log* constants; the context tells where the client was.
 */
@XmlRootElement(name = "wsLoggerMessage")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsLoggerMessage")
public class WsLoggerMessage
{
	@XmlElement(name = "id")
	private int id = 0;

	@XmlElement(name = "level")
	private int level = 0;

	@XmlElement(name = "text")
	private String text = "";

	@XmlElement(name = "context")
	private String context = "";

	public WsLoggerMessage()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getLevel()
	{
		return level;
	}

	public String getText()
	{
		return text;
	}

	public String getContext()
	{
		return context;
	}
}
