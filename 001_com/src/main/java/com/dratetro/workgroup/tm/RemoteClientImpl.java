/*
 * Publishes a cache engine over Java RMI. Each remote call is passed to a CacheClient worker, and
 * any failure is rethrown as a RemoteException that carries a localized message with the target
 * host and is also logged at SEVERE. main reads cacheserver.properties and sets up file and
 * console logging. It then tries a series of ports until it can create a registry and bind a
 * RemoteClientImpl, under the name "remotetmclient", that wraps a CachingClient over a
 * SocketClient. The port that succeeds is kept in static state so that shutdown later unbinds from
 * the same registry.
 */
package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.logging.SingleLineDateStampedFormatter;
import com.dratetro.workgroup.tm.datamodel.TMJobInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteClientImpl extends UnicastRemoteObject implements RemoteClient
{
	/**
	 * The delegate for every remote method; set once in the constructor and never replaced.
	 */
	private CacheClient mWorker;
	private Logger mLogger;

    // To append a new RMI port, replace 42054 with the new port number and expand the var CACHE_SECONDARY_RMI_PORT
    // Also append a new "else if" case in getNextRMIPort() method
    public static final int CACHE_DEFAULT_RMI_PORT   = 1099;
    public static final int CACHE_SECONDARY_RMI_PORT = 42000;
    public static final int RMI_PORT_INTERVAL        = 3;
	public static final int RMI_PORT_MAX_TRIES       = 20;

	/**
	 * Stays at the default port until main binds, so a shutdown that runs before binding looks up
	 * the registry on 1099.
	 */
	private static int sBoundRMIPort = CACHE_DEFAULT_RMI_PORT;
	
	/**
	 * As a UnicastRemoteObject subclass, the instance is exported for RMI while it is being
	 * constructed, before it is bound to any name.
	 */
	public RemoteClientImpl(CacheClient worker) throws RemoteException
	{
		mWorker = worker;
		// Uses the same logger name that initLogging configures, so errors logged here reach the
		// file and console handlers set up in main.
		mLogger = Logger.getLogger("com.dratetro.tm.CacheServer");
	}

	@SuppressWarnings("rawtypes")
	public List getTransactionStatusList(Client.TransferManagerAddress tm) throws RemoteException, Client.ServerException
	{
		// Catches every Exception, not only IOException as most methods below do, so runtime
		// failures in the worker also reach the caller as a RemoteException with the cause
		// attached.
		try
		{
			return mWorker.getTransactionStatusList(tm);
		}
		catch (Exception iox) 
		{
			String err = LocalizationHelper.getString("problem getting transaction list from") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		} 
	}

	@SuppressWarnings("rawtypes")
	public List getTransactionStatusList(Client.TransferManagerAddress tm, Date modifiedSince) throws RemoteException, Client.ServerException
	{
		try
		{
			return mWorker.getTransactionStatusList(tm, modifiedSince);
		}
		catch (Exception iox) 
		{
			String err = LocalizationHelper.getString("problem getting transaction list from") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		} 
	}

	public TxResponse getCachedTransactionStatusList(Client.TransferManagerAddress tm, Date modifiedSince) throws RemoteException, Client.ServerException
	{
		try
		{
			return mWorker.getCachedTransactionStatusList(tm, modifiedSince);
		}
		catch (Exception iox) 
		{
			String err = LocalizationHelper.getString("problem getting cached transaction list from") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		} 
	}
	
	public void cancelTransaction(Client.TransferManagerAddress tm, String username, int transaction_id)	throws RemoteException, Client.ServerException
	{
		// Only an IOException is wrapped and logged here; anything else the worker throws
		// propagates unchanged.
		try
		{
			mWorker.cancelTransaction(tm, username, transaction_id);
		}
		catch (IOException iox) 
		{
			String err = LocalizationHelper.getString("problem in cancelTransaction") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		} 
	}

	public void retryTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws RemoteException, Client.ServerException {
		try
		{
			mWorker.retryTransaction(tm, username, transaction_id);
		}
		catch (IOException iox)
		{
			String err = LocalizationHelper.getString("problem in retryTransaction") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}

	public void pauseTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws RemoteException, Client.ServerException
	{
		try
		{
			mWorker.pauseTransaction(tm, username, transaction_id);
		}
		catch (IOException iox)
		{
			String err = LocalizationHelper.getString("problem in pauseTransaction") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}

	public void resumeTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws RemoteException, Client.ServerException
	{
		try
		{
			mWorker.resumeTransaction(tm, username, transaction_id);
		}
		catch (IOException iox)
		{
			String err = LocalizationHelper.getString("problem in resumeTransaction") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}

	/**
	 * Both handlers share one formatter and the same level, so file and console output carry
	 * identical lines for the same set of messages.
	 */
	private static Logger initLogging(String logfile, int loglimit, int logcount, Level loglevel) throws IOException
	{
		Logger logger = Logger.getLogger("com.dratetro.tm.CacheServer");
		
		// A negative limit becomes 1,000,000 bytes per file, and zero is passed through unchanged,
		// which FileHandler treats as no size limit. main passes 0 when "loglimit" is missing or
		// unparsable, so log files then grow without rotation.
		loglimit = (loglimit < 0) ? (1000 * 1000) : loglimit;
		// FileHandler needs at least one file, so zero or negative counts become 1.
		logcount = (logcount < 1) ? 1 : logcount;
		
		Formatter formatter = new SingleLineDateStampedFormatter();
		
		FileHandler fh = new FileHandler(logfile, loglimit, logcount);
		fh.setFormatter(formatter);
		fh.setLevel(loglevel);
		logger.addHandler(fh);
		
		ConsoleHandler ch = new ConsoleHandler();
		ch.setFormatter(formatter);
		ch.setLevel(loglevel);
		logger.addHandler(ch);
		
		return logger;
	}

	public static void shutdown()
	{
		try
		{
			// getRegistry does not contact the registry itself, so any failure shows up at unbind.
			// Every exception, such as a name that is not bound or a registry that is unreachable,
			// is silently ignored.
			Registry r = LocateRegistry.getRegistry(sBoundRMIPort);
			r.unbind("remotetmclient");
		} catch (Exception e) {};
	}

	public void sendTransactionToHistory(Client.TransferManagerAddress tm, String username, int transaction_id) throws RemoteException, Client.ServerException {
		try {
			mWorker.sendTransactionToHistory(tm, username, transaction_id);
		} catch (IOException iox) {
			String err = LocalizationHelper.getString("problem in sendTransactionToHistory") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}

	@SuppressWarnings("rawtypes")
	public List getDeviceList(Client.TransferManagerAddress tm, Client.DeviceType type) throws RemoteException, Client.ServerException
	{
		try {
			return mWorker.getDeviceList(tm, type);
		} catch (IOException iox) {
			String err = LocalizationHelper.getString("problem in getDeviceList") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}

	public int sendToWorkgroup(Client.TransferManagerAddress tm, String username, String destination, String workspace, byte[] buffer) throws RemoteException, Client.ServerException
	{
		try
		{
			return mWorker.sendToWorkgroup(tm, username, destination, workspace, buffer);
		}catch(IOException iox){
			String err = LocalizationHelper.getString("problem in sendToWorkgroup") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}

	public int sendToPlayback(Client.TransferManagerAddress tm, String username, String destination, Boolean overwrite, String priority, byte[] buffer) throws RemoteException, Client.ServerException
	{
		try {
			return mWorker.sendToPlayback(tm, username, destination, overwrite, priority, buffer);
		}catch(IOException iox){
			String err = LocalizationHelper.getString("problem in sendToPlayback") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}

	public int getFromIngestFile(Client.TransferManagerAddress tm, String username, String source, String destination, String workspace, byte[] buffer) throws RemoteException, Client.ServerException
	{
		try
		{
			return mWorker.getFromIngestFile(tm, username, source, destination, workspace, buffer);
		}catch(IOException iox){
			String err = LocalizationHelper.getString("problem in getFromIngestFile") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}

	public String getTransactionStatus(Client.TransferManagerAddress tm, String transactionID) throws RemoteException, Client.ServerException
	{
		try
		{
			return mWorker.getTransactionStatus(tm, transactionID);
		}catch(IOException iox){
			String err = LocalizationHelper.getString("problem in getTransactionStatus") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}
	
	public TMJobInfo getTMJobInfo(Client.TransferManagerAddress tm, String transactionID) throws RemoteException, Client.ServerException
	{
		try
		{
			return mWorker.getTMJobInfo(tm, transactionID);
		}catch(IOException iox){
			String err = LocalizationHelper.getString("problem in getTMJobInfo") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}
	
	public int getFromIngest(Client.TransferManagerAddress tm, String username, String source, String destination, String workspace, String project, byte[] buffer) throws RemoteException, Client.ServerException
	{
		try
		{
			return mWorker.getFromIngest(tm, username, source, destination, workspace, project, buffer);
		}catch(IOException iox){
			String err = LocalizationHelper.getString("problem in sendToWorkgroup") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		}
	}
	
	public Client.DeviceCapabilities getDeviceCapabilities(Client.TransferManagerAddress tm, String deviceName) throws RemoteException, Client.ServerException
	{
		try
		{
			return mWorker.getDeviceCapabilities(tm, deviceName);
		}
		catch (IOException iox) 
		{
			String err = LocalizationHelper.getString("problem getting device capabilities from") + " " + tm.mHost;
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		} 
	}
	
	public String getTMParm(Client.TransferManagerAddress tm, String parmName) throws RemoteException, Client.ServerException
	{
		try
		{
			return mWorker.getTMParm(tm, parmName);
		}
		catch (IOException iox) 
		{
			// Unlike the other methods, this message is built from a pattern, with the parameter
			// name filling {0} and the host filling {1}.
			String err = LocalizationHelper.formatMessage("problem getting parameter {0} from {1}", parmName, tm.mHost);
			RemoteException t = new RemoteException(err, iox);
			mLogger.log(Level.SEVERE, err, t);
			throw t;
		} 		
	}
	
	/** 
	 * Get the next RMI registry port in series
	 * 
	 * @param current_port	The RMI port to use to determine the next
	 * 
	 * @return The next port number in the series after the input current_port
	 */
	public static int getNextRMIPort(int current_port)
	{
		// In case the port set changes, we'll need a case for each version... and we want the
		// ports to sort of round-robin, so can't do sequential now that we have multiple 
		// port ranges in addition to the default
		
		int next_port = -1;
		
		// The ports run 1099, 42000, 42003, …, 42054 and then back to 1099. That cycle has 20
		// ports, which equals RMI_PORT_MAX_TRIES, so main tries each of them exactly once.
		if (current_port == CACHE_DEFAULT_RMI_PORT)
		{
			next_port = CACHE_SECONDARY_RMI_PORT;
		}
		else if (current_port >= (CACHE_SECONDARY_RMI_PORT + 54))
		{
			next_port = CACHE_DEFAULT_RMI_PORT;
		}
		else
		{
			// Any other port below 42054 advances by 3; for example, 42051 gives 42054, and 5000
			// gives 5003.
			next_port = current_port + RMI_PORT_INTERVAL;
		}
			
		return next_port;
	}

	public static void main(String argv[])
	{
		try
		{
			Properties p = new Properties();
			// The properties are loaded from the classpath root rather than from the working
			// directory.
			try (InputStream in = RemoteClientImpl.class.getResourceAsStream("/cacheserver.properties"))
			{
				p.load(in);
			}
			
			String logfile = p.getProperty("logfile");
			Level loglevel = Level.INFO;
			int loglimit = 0;
			int logcount = 0;
			// If a setting is missing or malformed, the parse fails silently and the default from
			// above stays in place: 0 for the limit and count, INFO for the level.
			try { loglimit = Integer.parseInt(p.getProperty("loglimit"), 10); } catch (Throwable t) {} // NOSONAR
			try { logcount = Integer.parseInt(p.getProperty("logcount"), 10); } catch (Throwable t) {}
			try { loglevel = Level.parse(p.getProperty("loglevel")); } catch (Throwable t) {}
			
			Logger logger = initLogging(logfile, loglimit, logcount, loglevel);
			
			String hostname = p.getProperty("hostname");
			if (hostname == null)
			{
				hostname = InetAddress.getLocalHost().getHostName();
			}
			// This property has to be set before the RemoteClientImpl is created and exported,
			// because RMI reads it then to fill in the host that remote stubs will contact.
			System.setProperty("java.rmi.server.hostname", hostname);

			// Unlike the logging settings, these two are required. A missing or non-numeric value
			// throws here, goes to the outer catch, and no registry is ever created.
			long refreshinterval = Long.parseLong(p.getProperty("refreshinterval"));
			long maxage = Long.parseLong(p.getProperty("maxage"));
			
			int rmi_port = CACHE_DEFAULT_RMI_PORT;
			boolean bound = false;		

			// Each failed attempt, at creating the registry, building the caching client or
			// binding, moves on to the next port in the cycle. The loop stops at the first success
			// or after 20 attempts.
			for (int i = 0; i < RMI_PORT_MAX_TRIES && !bound; i++)
			{
				try
				{
					logger.config("Attempting to create TM Cache RMI registry on port: " + rmi_port);
					Registry r = LocateRegistry.createRegistry(rmi_port);
					CachingClient cc = new CachingClient(new SocketClient(), refreshinterval, maxage);
					RemoteClientImpl rc = new RemoteClientImpl(cc);
					// rebind replaces any existing binding under this name rather than failing on
					// a duplicate.
					r.rebind("remotetmclient", rc);
					bound = true;
					// This is recorded only after rebind succeeds, so shutdown targets the
					// registry that actually holds the binding.
					sBoundRMIPort = rmi_port;
					logger.config("Created TM Cache RMI registry on port: " + rmi_port);					
				}
				catch (Exception e)
				{
					logger.config("Unable to create Cache RMI registry on port: " + rmi_port);
					rmi_port = getNextRMIPort(rmi_port);
				}
			}
	
			// If all 20 attempts fail, the process exits with status -1 instead of running with no
			// reachable endpoint.
			if (!bound)
			{
				logger.severe("FATAL ERROR: Unable to create TM Cache RMI registry.");
				System.exit(-1);				
			}
						
			logger.info("Cache Engine ready");
		}
		catch (Exception e)
		{
			// Failures before binding, such as unreadable properties or a hostname that cannot be
			// resolved, end up here and are printed to standard output, not to the configured log.
			System.out.println("Exception occurred: " + e);
		}
	}
}
