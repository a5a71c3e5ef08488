package com.dratetro.dms.upgrade;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.ConnectionID;

/**
 * Creates the reader of the outcomes stored in the profiles on the broker.
 */
public class ResolvedParameterResultReaderFactory {
	public static IResolvedParameterResultReader createResolvedParameterResultReader(BrokerProxy broker, ConnectionID connectionID) {
		return new ResolvedParameterResultReader(broker, connectionID);
	}
}
