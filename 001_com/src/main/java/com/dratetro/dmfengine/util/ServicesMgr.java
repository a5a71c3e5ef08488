/*
 * Asks the native video analyzer to check or start each named service in turn, waiting and
 * rechecking once when a start is reported, and throws on the first service that does not end up
 * reporting zero.
 */
package com.dratetro.dmfengine.util;

import com.dratetro.dmfengine.natives.IVideoAnalyzer;
import com.dratetro.dmfengine.natives.VideoAnalyzer;

import java.util.logging.Logger;

/**
 * A class that manages services
 */
public class ServicesMgr
{
	protected final static Logger s_logger = Logger.getLogger(ServicesMgr.class.getPackage().getName());

	public static final String SERVICES_LIST = "SERVICE.DEPENDENCYSERVICES";

	public static enum ControlCode
	{
		CheckStatus(0), StartIfNotUp(1), Restart(2);

		private int code;

		private ControlCode(int c)
		{
			code = c;
		}

		public int getCode()
		{
			return code;
		}
	};

	private ServicesMgr()
	{

	}

	public static int startService(String[] services, ControlCode controlCode, long sleepWait)
	{

		if (services == null || services.length == 0)
		{
			throw new IllegalArgumentException("Invalid input");
		}
		// Locks on an interned constant string, so concurrent calls run one at a time.
		synchronized (SERVICES_LIST)
		{
			IVideoAnalyzer va = new VideoAnalyzer();
			for (String service : services)
			{
				int retCode = va.checkService(service, controlCode.getCode());
				// For example, a return of 1 logs, sleeps sleepWait milliseconds and rechecks with
				// code 0; a recheck result of 2 then throws with "native error code :2".
				if (retCode == 1)
				{ // need to check again
					s_logger.info("DependencyServicesChecker successfully started Windows service :" + service);
					try
					{
						Thread.sleep(sleepWait);
					}
					catch (InterruptedException ie)
					{
					}
					retCode = va.checkService(service, ControlCode.CheckStatus.getCode());
				}
				if (retCode != 0)
				{
					throw new RuntimeException("Failed to start service : " + service + "  native error code :"
							+ retCode);
				}
			}
			return 0;
		}
	}
}
