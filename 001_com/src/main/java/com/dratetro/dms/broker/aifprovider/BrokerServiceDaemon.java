/*
 * Starts the broker process: main reads an optional first argument, and start then checks
 * licensing, sets the process up as a daemon with its product and host entries, installs it,
 * starts the web server and registers the broker service provider. The value "application" as
 * first argument selects application mode, which skips the license check and keeps the process
 * alive through a dialog; otherwise a shutdown hook is added that only logs.
 */
package com.dratetro.dms.broker.aifprovider;

import com.dratetro.dms.broker.GlobalBroker;
import com.dratetro.dms.broker.application.WebServer;
import com.dratetro.security.Security;
import com.dratetro.workgroup.framework.ui.daemon.DaemonInApplicationModeDialog;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.entry.AvidProductInfoFactory;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupCapability;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.net.UnknownHostException;
import java.util.Locale;
import java.util.logging.Logger;

public class BrokerServiceDaemon
{
	private static final BrokerServiceDaemon thisInstance = new BrokerServiceDaemon();
	private static final Logger s_logger = Logger
			.getLogger(BrokerServiceDaemon.class.getPackage().getName());

	public static BrokerServiceDaemon getInstance()
	{
		return thisInstance;
	}

	private BrokerServiceDaemon()
	{
	}

	public void start(boolean ignoreLicense) throws WorkgroupProcessSetup.SetupException,
			IServiceRegistrant.RegistrationException
	{
		// The initial RMI port is set first, before the license check and all setup and
		// registration steps below.
		GlobalBroker.setInitialRMIPort(42000);
				
		 // A missing or not-OK Security object, or a failed broker check, ends the process with
		 // status -1 before any setup is done.
		 if(!ignoreLicense)
			 {
			     Security iSecurity = Security.getInstance ( null );		     
			     if (iSecurity == null || !iSecurity.IsStateOK())
			     {
			    	 s_logger.warning("Could not validate Broker licensing. Could not get Security object.  Shutting down.");
			    	 System.exit(-1);
			     }
			     else if (!iSecurity.IsValidBroker())
			     {
			    	 s_logger.warning("Could not validate Broker licensing. Shutting down.");
			    	 System.exit(-1);
			     }
			 }
		
		WorkgroupProcessSetup wps = WorkgroupProcessSetup.getInstance();
		wps.setDaemon();
		wps.setCapabilities(WorkgroupCapability.DAEMON);

		WorkgroupProcessSetup
				.getInstance()
				.addProductEntry(
						new AvidProductInfoFactory().create(
								"Avid DMS Broker Service",
								BrokerServiceDaemon.class));

		wps.addProductEntry(new SimpleProductType(Locale.ENGLISH,
				"Avid DMS Broker Service",
				"The Broker process that distributes DMS jobs to DMS providers"));

		try
		{
			// A host name lookup failure is only logged; setup continues without the host entry.
			wps.addProductEntry(HostName.getLocalHostName());
		}
		catch (UnknownHostException e)
		{
			s_logger.warning("Could not get LocalHostName to register with WorkgroupProcessSetup. Details: "
							+ e);
		}

		wps.install();

		WebServer.getInstance().Start();

		// Register service provider
		BrokerServiceProviderSetup ps = BrokerServiceProviderSetup.getInstance();

		// Installing registers the lazily built provider singleton, so the provider's constructor,
		// with its configuration loading and license request, runs here, after the process setup
		// is installed and the web server started.
		ps.install();

	}

	public static void main(String[] args)
	{
		try
		{
			WorkgroupProcessSetup.getInstance();
			s_logger.info("The Avid DMS Broker Service daemon is starting");

			boolean application = false;
			if (args.length > 0)
			{
				// Any other first argument, or none, means daemon mode; the same flag is passed to
				// start as ignoreLicense, so application mode skips the license check.
				application = args[0].equalsIgnoreCase("application");
			}

			getInstance().start(application);

			if (application)
			{
				s_logger.info("The Avid DMS Broker Service daemon is starting in Application Mode");
				DaemonInApplicationModeDialog appDialog = new DaemonInApplicationModeDialog(
						"Avid DMS Broker Service");
				appDialog.show();
				s_logger.info("The Avid DMS Broker Service daemon is stopping (Application Mode)");
				// Once show returns, the process exits with status 0.
				System.exit(0);
			}
			else
			{
				s_logger.info("The Avid DMS Broker Service daemon is starting in Daemon Mode");
				Runtime.getRuntime().addShutdownHook(new ShutdownThread());
			}
		}
		catch (WorkgroupProcessSetup.SetupException e)
		{
			// Setup and registration failures are logged and main returns without calling
			// System.exit.
			s_logger.severe("The daemon failed to start.  Details: " + e);
		}
		catch (IServiceRegistrant.RegistrationException e)
		{
			s_logger.severe("The daemon failed to start.  Details: " + e);
		}
	}

  static class ShutdownThread extends Thread
	{
		public void run()
		{
			s_logger.info("The Avid DMS Broker Service daemon is stopping (Daemon Mode)");
		}
	}

}
