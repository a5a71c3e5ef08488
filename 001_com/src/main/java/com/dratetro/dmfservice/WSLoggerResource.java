/*
 * Accepts remote log messages sent by HTTP PUT as XML and forwards each new one to
 * java.util.logging at a level chosen from the message's bit flags. Static state shared by every
 * request, guarded by a lock on the class, remembers the highest sequence id accepted. A resent or
 * older message therefore gets a warning reply instead of being logged twice. For a short window
 * after the first accepted message, three known registration texts are dropped. Every outcome,
 * including a parse failure, is answered with a ClientError body built by createResponse.
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.util.Stopwatch;

import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * WSlogger restlet handles remote logging
 *
 */
public class WSLoggerResource extends ServerResource
{
	/**
	 * Highest message id accepted so far. It starts at -1, so a first message with id 0 or more is
	 * accepted.
	 */
	static       int  sequenceId       = -1;
	static final int  LogNone          = 0;
	static final int  LogError         = 1;
	static final int  LogWarning       = 2;
	static final int  LogVerbose       = 4;
	static final int  LogTrace         = 8;
	static final int  LogInfo          = 16;
	static final int  LogFull          = 31;
	/**
	 * Time in milliseconds of the first call to FilterLogMessages, or -1 before any. It starts the
	 * 200-second filter window.
	 */
	static       long FirstMessageTime = -1;

	@Put("xml")
	public Representation putXML(final XstreamRepresentation representation) throws ResourceException
	{
		Representation result = null;
		Stopwatch      timer  = new Stopwatch();
		timer.start();

		try
		{
			// parsing xml request
			final JAXBContext   jaxbContext = JAXBContext.newInstance(WsLoggerMessage.class);
			final Unmarshaller  unmarshaller   = jaxbContext.createUnmarshaller();

			WsLoggerMessage msg = null;
			try
			{
				final InputStreamReader reader = new InputStreamReader(representation.getStream(), "UTF8");
				// DTDs and external entities are not resolved for incoming messages
				final XMLInputFactory xif = XMLInputFactory.newInstance();
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				final XMLStreamReader xsr = xif.createXMLStreamReader(reader);
				// Any failure from reading the stream to unmarshalling is swallowed and leaves msg
				// null. The branch below answers that as an invalid message, not as a server
				// error.
				msg = (WsLoggerMessage)unmarshaller.unmarshal(xsr);
			}
			catch (Exception e)
			{
			}
			// The id check, the filter window and the update of sequenceId must run as one step on
			// the static fields. Without the lock, two concurrent PUTs with the same id could both
			// be logged.
			synchronized (WSLoggerResource.class)
			{
			// Example: after id 5 was accepted, id 5 or 3 gets the "already logged" reply, while
			// id 7 is logged and becomes the new sequenceId. Ids need not be consecutive.
			if (msg != null && msg.getId() > sequenceId)
			{
				String LogMessage = msg.getText();
				if (!FilterLogMessages( LogMessage ))
				{
				if ( msg.getContext()!= null && !msg.getContext().isEmpty())
				{
					LogMessage += " at <<"+ msg.getContext() + ">>";
				}
					// The first matching bit wins: level 3 logs as SEVERE, 12 as INFO and 16 as
					// FINER. A level with none of these bits, such as 0, logs nothing but is still
					// accepted.
					if ((msg.getLevel() & LogError)!=0)
					{
						Logger.getLogger(WSLoggerResource.class.getName()).log(Level.SEVERE, LogMessage);
					}
					else if ((msg.getLevel() & LogWarning)!=0)
					{
						Logger.getLogger(WSLoggerResource.class.getName()).log(Level.WARNING, LogMessage);
					}
					else if (( msg.getLevel() & (LogVerbose|LogTrace))!=0)
					{
						Logger.getLogger(WSLoggerResource.class.getName()).log(Level.INFO, LogMessage);
					}
					else if (( msg.getLevel() & (LogInfo))!=0)
					{
						Logger.getLogger(WSLoggerResource.class.getName()).log(Level.FINER, LogMessage);
					}
				}
				// This runs even when the message was filtered out, so a resend of a filtered
				// message gets the duplicate reply.
				sequenceId = msg.getId();
				result = createResponse(MediaType.APPLICATION_XML, Status.SUCCESS_ACCEPTED, "Message logged. Seq("+String.valueOf(sequenceId)+")");
			}
			else if (msg == null)
			{
				result = createResponse(MediaType.APPLICATION_XML, Status.SUCCESS_MISC_PERSISTENT_WARNING, "Invalid message. Seq("+String.valueOf(sequenceId)+")");
			}
			else
			{
				result = createResponse(MediaType.APPLICATION_XML, Status.SUCCESS_MISC_PERSISTENT_WARNING, "Message already logged, seq("+String.valueOf(sequenceId)+")");
			}
			}
		}
		catch (Exception e)
		{
			Logger.getLogger(WSLoggerResource.class.getName()).log(Level.SEVERE, "EXCEPTION: {0} ", e.getMessage());
			result = createResponse(MediaType.APPLICATION_XML, Status.SERVER_ERROR_INTERNAL, e.getMessage());
		}
		
		timer.stop();
		if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
		{
			System.out.println( "ProfileResource@Put took "+timer.getElapsedTime()+ " milliseconds" );

		}
		return result;

	}

	protected Representation createResponse(MediaType media, final Status status, final String message)
	{
		setStatus(status);
		final StringBuilder sb = new StringBuilder( status.getReasonPhrase() + ": " );
		sb.append( message==null ? status.getDescription() : message );
		final ClientError e = new ClientError(status.getCode(), sb.toString());
		return new XstreamRepresentation<ClientError>(media, e);
	}

	/**
	 * Returns true to drop a message. Within 200000 ms (200 seconds) of the first call, texts
	 * containing any of the three phrases are dropped; after that, every message passes.
	 */
	private boolean FilterLogMessages(String LogMessage)
	{
		if (FirstMessageTime == -1)
			FirstMessageTime = Calendar.getInstance().getTimeInMillis();
		
		if (FirstMessageTime + 200000 > Calendar.getInstance().getTimeInMillis())
		{
			if (
				(LogMessage.indexOf("Attempting to register a duplicate ID") != -1) ||
				(LogMessage.indexOf("Duplicate definition entry (not added)") != -1) ||
				(LogMessage.indexOf("Plugin definition registration failed") != -1) 
				)
			return true;
		}

		return false;
	}
}
