package com.dratetro.dms.broker_interface;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.ConnectionID;

/**
 * What the beans share: the broker they call and the connection they call it under.
 */
public abstract class BrokerBean
{
	protected BrokerProxy _Broker = null;
	protected ConnectionID _cID = null;

	public void SetProxy(BrokerProxy broker)
	{
		_Broker = broker;
	}

	public void SetCID(ConnectionID cID)
	{
		_cID = cID;
	}
}
