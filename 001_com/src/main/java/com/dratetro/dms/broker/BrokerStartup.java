package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionInfo;

import java.util.logging.Logger;

/**
 * Start-up housekeeping of a broker, run by its constructors once the store is open. The store
 * has just dropped every connection, so no provider holds a job any more: the jobs left
 * processing (state 2) from the last run go back to pending (state 1), as they would when their
 * provider connects again.
 */
class BrokerStartup
{
	private static final Logger logger = Logger.getLogger(BrokerStartup.class.getPackage().getName());

	BrokerStartup(Broker broker)
	{
		logger.info("Broker start-up: releasing the jobs left processing");
		// A provider connection with no provider and service set selects the jobs of all providers.
		ConnectionInfo anyProvider = new ConnectionInfo();
		anyProvider.setType(0);
		broker.releaseProviderJobs(anyProvider);
	}
}
