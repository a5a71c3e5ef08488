package com.dratetro.dms.utils;

import java.util.UUID;

/**
* Identifies a message; a new MessageID carries a fresh unique ID.
*/
public class MessageID extends DMSBase
{
	public String iID;

	public MessageID()
	{
		iID = UUID.randomUUID().toString();
	}

	public String toString()
	{
		return( iID );
	}
}
