package com.dratetro.dms.utils;

/**
* The connection ID the broker uses for its own calls (service registration, upgrades).
*/
public class BrokerInternalConnectionID
{
	public static final ConnectionID BROKER_INTERNAL_ID = new ConnectionID( "BrokerInternalConnection" );
}
