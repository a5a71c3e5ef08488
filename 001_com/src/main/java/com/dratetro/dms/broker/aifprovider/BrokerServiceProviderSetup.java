package com.dratetro.dms.broker.aifprovider;

import com.dratetro.workgroup.remoting.IServiceRegistrant;

import java.util.logging.Logger;

public class BrokerServiceProviderSetup
{

	private static BrokerServiceProviderSetup s_ourInstance = new BrokerServiceProviderSetup();
	private static final Logger s_logger = Logger
			.getLogger(BrokerServiceProviderSetup.class.getPackage().getName());

	/**
	 * Gets the singleton instance of the BrokerServiceProviderSetup
	 * class
	 * 
	 * @return The one and only instance of the
	 *         BrokerServiceProviderSetup class
	 */
	public static BrokerServiceProviderSetup getInstance()
	{
		return s_ourInstance;
	}

	/**
	 * 
	 * Private constructor. No initialization required.
	 * 
	 */
	private BrokerServiceProviderSetup()
	{
	}

	public void install() throws IServiceRegistrant.RegistrationException
	{
		s_logger.info("Installing AvidAIFDMSServiceProvider");
		BrokerServiceProvider.getInstance().register();
	}

	public void remove()
	{
		s_logger.info("Removing SimepleJavaServiceTemplateProvider");
		BrokerServiceProvider.getInstance().unregister();
	}
}
