package com.dratetro.dms.broker;

import com.dratetro.dms.broker.bg.AvidEditorBroker;
import com.dratetro.dms.broker.rnc.RNCBroker;
import com.dratetro.dms.utils.DMSResult;

import java.util.logging.Logger;

/**
 * Holds the one broker of this process. The window (desktop, remote editing client or editor
 * mode) or the service daemon creates it with getBroker, getRNCBroker or getAvidEditorBroker;
 * afterwards getBroker returns that same broker to everyone else (the /Broker servlet, the
 * daemon's admin service, auto purge). Creating it starts the broker's notification threads and
 * installs the built-in batch service.
 */
public class GlobalBroker
{
	private static final Logger s_logger = Logger.getLogger(GlobalBroker.class.getPackage().getName());

	private static Broker theBroker = null;

	/** First port the RMI side of the broker exports from (0: any free port). */
	private static int initialRMIPort = 0;

	public static synchronized Broker getBroker()
	{
		if (theBroker == null)
			start(new Broker());
		return theBroker;
	}

	public static synchronized RNCBroker getRNCBroker()
	{
		if (theBroker == null)
			start(RNCBroker.getInstance());
		return (RNCBroker) theBroker;
	}

	public static synchronized AvidEditorBroker getAvidEditorBroker()
	{
		if (theBroker == null)
			start(AvidEditorBroker.getInstance());
		return (AvidEditorBroker) theBroker;
	}

	public static void setInitialRMIPort(int port)
	{
		initialRMIPort = port;
	}

	public static int getInitialRMIPort()
	{
		return initialRMIPort;
	}

	private static void start(Broker broker)
	{
		theBroker = broker;
		broker.initThreads();
		DMSResult res = BatchDefs.InitializeBatchService(broker);
		if (!res.equals(DMSResult.errNone))
			s_logger.severe("Failed to install the batch service: " + res);
	}
}
