package com.dratetro.inews.gnews;

import com.dratetro.inews.Message;
import com.dratetro.inews.ServerUnavailableException;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.UnableToDeliverMessageException;
import com.dratetro.inews.gnews.converters.GXDRToJavaConverter;
import com.dratetro.inews.gnews.converters.JavaToGXDRConverter;
import com.dratetro.inews.gnews.converters.NoMoreBytesToReadException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** The MessageHandler is responsible for sending and retrieving inews messages to and from the inews server.*/
public class MessageHandler
{
	/*****************************************************/
	/*       MEMBER VARIABLES                            */
	/*                                                   */
	private GNEWSSession mSession;
	/*                                                   */
	/*****************************************************/



	/*****************************************************/
	/*       LOCAL CONSTANTS                             */
	/*                                                   */
	protected static final long ETMESSAGECHECK = 150;
	/**
	 * Event codes sent as the request type; each response must carry the same event type or the
	 * session is treated as closed.
	 */
	protected static final long ETRECVMESSAGE = 108;
	protected static final long ETSENDMESSAGE = 106;
	/**
	 * Separator between the time, sender and text fields of a received message payload.
	 */
	protected static final String MESSAGE_TEXT_DELIMITER = "\n";
	/*                                                   */
	/*****************************************************/






	/*****************************************************/
	/*       CONSTRUCTORS                                */
	/*                                                   */

	/** Constructs a new MessageHandler object for the provided session.  */
	public MessageHandler(GNEWSSession aSession)
	{
		// A session is required because every request goes through its request handler and every
		// failure disconnects it.
		if (aSession == null) throw new IllegalArgumentException("Cannot pass null session into GNEWSSearch constructor.");
		this.mSession = aSession;
	}

	/*                                                   */
	/*****************************************************/






	/*****************************************************/
	/*       PUBLIC FUNCTIONALITY                        */
	/*                                                   */

	/** Makes a receive message request to the server and returns a Message if a message is waiting.  */
	public Message getMessage()
		throws SessionLostException
	{
		mSession.resetHeartbeatTimer();

		Message retval = null;

		try
		{
			// The receive request carries no payload; the event type alone identifies it.
			ServerResponse response = mSession.getRequestHandler().makeRequest(
					new byte[0], 
					JavaToGXDRConverter.compressLong(ETRECVMESSAGE), 
					mSession, 
					true, 
					true);

			// If the session has been closed.
			if (response.getEventType() != ETRECVMESSAGE) 
			{
				// The session is disconnected before throwing, so callers always find it closed
				// after a SessionLostException.
				mSession.disconnect();
				throw new SessionLostException("Lost connection with the iNews server.");
			}

			// Make sure we have a valid response.
			if (response.getResponseCode() > 0)
			{
				// Incoming text is always decoded as UTF-16LE, whatever charset the session uses
				// when sending.
				String payloadAsString = GXDRToJavaConverter.gxdrMaxStringToJavaString(new ByteArrayInputStream(response.getPayload()), 
						"utf-16le", 
						(byte)2);

				// Payload layout is "time\nsender\ntext". For "10:05\nuser1\nHi there" this gives
				// time "10:05", sender "user1" and text "Hi there".
				String time = payloadAsString.substring(0, payloadAsString.indexOf(MESSAGE_TEXT_DELIMITER));
				String sender = payloadAsString.substring(payloadAsString.indexOf(MESSAGE_TEXT_DELIMITER)+1, 
						payloadAsString.indexOf(MESSAGE_TEXT_DELIMITER, payloadAsString.indexOf(MESSAGE_TEXT_DELIMITER)+1));

				String message = "";
				if (payloadAsString.lastIndexOf(MESSAGE_TEXT_DELIMITER) < payloadAsString.length())
				{
					message = payloadAsString.substring(time.length() + sender.length() + 2 * MESSAGE_TEXT_DELIMITER.length());
				}

				// Built through the overridable factory so subclasses can return their own Message
				// type.
				retval = getNewMessage(sender, message, time);
			}
		}
		catch (IOException ex)
		{
			// Every transport failure closes the session and surfaces as SessionLostException, so
			// callers handle a single failure type.
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (ServerUnavailableException ex) 
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (NoMoreBytesToReadException ex) 
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}

		return retval;
	}

	/** 
	 * Method that is overridden in order to provide client specific implementation of the Message class.
	 */
	protected Message getNewMessage(String aSender, String aMessage, String aTime)
	{
		// The recipient is always this session's user name.
		return new Message(mSession.mUsername, aSender, aMessage, aTime);
	}

	/** 
	 * Method to issue request to the server to see if a message is waiting. 
	 */
	public boolean hasNewMessage()
		throws SessionLostException
	{
		mSession.resetHeartbeatTimer();

		boolean retval = false;

		try
		{
			// Like the receive request, the message check sends only the event type.
			ServerResponse response = mSession.getRequestHandler().makeRequest(
					new byte[0], 
					JavaToGXDRConverter.compressLong(ETMESSAGECHECK), 
					mSession, 
					true,
					true);

			// If the session has been closed.
			if (response.getEventType() != ETMESSAGECHECK) 
			{
				// The session is disconnected before the exception reaches the caller.
				mSession.disconnect();
				throw new SessionLostException("Lost connection with the iNews server.");
			}

			// If something is waiting.
			if (response.getResponseCode() == ServerResponse.D_SUCCESS) retval = true;			
		}
		catch (IOException ex)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (ServerUnavailableException ex) 
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (NoMoreBytesToReadException ex) 
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}

		return retval;
	}

	/** 
	 * Sends the provided Message to the server, to be delivered to the iNews user specified in aMessage. 
	 * @param aMessage Message that needs to be delivered, aMessage.getRecipient() should represent the user you want to deliver the message to.
	 */
	public void sendMessage(Message aMessage)
		throws SessionLostException, UnableToDeliverMessageException
	{
		// Null is rejected before the heartbeat reset and before anything is written.
		if (aMessage == null) throw new IllegalArgumentException("Cannot pass a null message into sendMessage.");
		mSession.resetHeartbeatTimer();

		ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		try
		{
			// Field order is text, then recipient. Both use the session charset and the same
			// (byte)2 argument as the other max strings.
			boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString(aMessage.getText(), mSession.getCharset(), (byte)2));
			boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString(aMessage.getRecipient(), mSession.getCharset(), (byte)2));

			ServerResponse response = mSession.getRequestHandler().makeRequest(
					boStream.toByteArray(), 
					JavaToGXDRConverter.compressLong(ETSENDMESSAGE), 
					mSession,
					true,
					true);

			// If the session has been closed.
			if (response.getEventType() != ETSENDMESSAGE)
			{
				mSession.disconnect();
				throw new SessionLostException("Lost connection with the iNews server.");
			}

			// If we were unable to deliver the message.
			if ((response.getResponseCode() != ServerResponse.D_NOLOG) && (response.getResponseCode() != ServerResponse.D_LOGGEDIN))
			{
				// Only response codes 22 and 24 count as delivered. Any other code raises
				// UnableToDeliverMessageException and leaves the session open.
				throw new UnableToDeliverMessageException("Unable to deliver the message to the recipiant provided.");
			}
		}
		catch (IOException ex)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (ServerUnavailableException ex) 
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (NoMoreBytesToReadException ex) 
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
	}

	/*                                                   */
	/*****************************************************/
}
