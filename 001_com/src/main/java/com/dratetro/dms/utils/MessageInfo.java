/*
 * Holds one message as public fields with getters and setters: an ID, a sender and a receiver as
 * Recipient, a MessageType, and a text body whose meaning depends on the type.
 */
package com.dratetro.dms.utils;

/**
* A message between broker clients (e.g. the broker asking a provider to cancel a job).
*/
public class MessageInfo extends DMSBase
{
	/**
	 * The constructor leaves this null; setID supplies it, for instance a new MessageID with a
	 * fresh UUID.
	 */
	public MessageID iID;
	public Recipient iFrom;
	public Recipient iTo;
	public MessageType iType;
	public String iBody;

	public MessageInfo()
	{
	}

	public MessageID getID()
	{
		return( iID );
	}

	public void setID( MessageID id )
	{
		iID = id;
	}

	public Recipient getFrom()
	{
		return( iFrom );
	}

	public void setFrom( Recipient from )
	{
		iFrom = from;
	}

	public Recipient getTo()
	{
		return( iTo );
	}

	public void setTo( Recipient to )
	{
		iTo = to;
	}

	public MessageType getType()
	{
		return( iType );
	}

	public void setType( MessageType type )
	{
		iType = type;
	}

	public String getBody()
	{
		return( iBody );
	}

	public void setBody( String body )
	{
		iBody = body;
	}
}
