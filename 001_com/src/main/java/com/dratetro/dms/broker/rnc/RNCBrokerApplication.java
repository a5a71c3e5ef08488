/*
 * Entry point for the RNC broker. It runs the base startup in Windows-service mode, so no look and
 * feel is set, and supplies an RNCBrokerWindow before wiring auto-purge.
 */
package com.dratetro.dms.broker.rnc;

import com.dratetro.dms.broker.application.BrokerApplication;
import com.dratetro.dms.broker.application.BrokerWindow;

public class RNCBrokerApplication extends BrokerApplication
{
	public RNCBrokerApplication()
	{
		super(true);
	}

	@Override
	protected void InitializeBrokerWindow()
	{
		BrokerWindow window = new RNCBrokerWindow();
		initializeAutoPurge(window);
	}

	public static void main(String[] args)
	{
		new RNCBrokerApplication();
	}
}
