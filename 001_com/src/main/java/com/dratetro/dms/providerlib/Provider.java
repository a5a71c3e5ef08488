/*
 * Holds the settings of a provider process, set through the setters, and turns them into a running
 * ProviderWindow. init() first registers the process as a workgroup daemon and applies the
 * look-and-feel, both skipped when windowService is true. It then creates the window and copies
 * most settings onto it, so settings must be made before init() to take effect. start() runs
 * init() if needed, hands over the engine and starts the window, while stop, windowInit, GetLogger
 * and isConnected forward to the window once it exists. Static helpers build per-user or shared
 * application directory paths.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.gui.AvWindowUtilities;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.entry.AvidProductInfoFactory;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupCapability;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

import net.jini.lookup.entry.Name;

public class Provider
{
	private String appName;
	private String serviceName;
	private String serviceDescription;

	private String iniFileName;
	private String iniFileExtraParams;
	private String dmsHelpTopic;
	private String providerSettingsHelpTopic;
	private String workgroupName;

	private int maxJobsSupported;
	private boolean allowMultipleInstances;
	private ProviderWindow providerWindow;

	private boolean dongleCheck;
	private String dongleKey;
	
	/**
	 * Named after the package rather than the class, so it shares its logger and handlers with
	 * other classes in this package that do the same.
	 */
	private static final Logger LOG = Logger.getLogger(Provider.class.getPackage().getName());

	
	/**
	 * Set only at the end of a successful init(); a failure there exits the process, so init()
	 * never leaves a half-built window behind with this flag set.
	 */
	private boolean initialized;
	private boolean debug;
	/**
	 * When true, init() skips both the workgroup daemon registration and the look-and-feel calls,
	 * but the flag is still passed to the window.
	 */
	private boolean windowService;
	
	private String defaultProviderName;
	
	private String userVisibleAppName;
	
	private boolean reconnectAllowed;
	private int submitResultInterval;

	
	
	public void setSubmitResultInterval(int i)
	{
		submitResultInterval = i;
	}
	
	public void setUserVisibleAppName(String sAppName)
	{
		userVisibleAppName = sAppName;
	}
	
	public void setWindowService(boolean isWindowService)
	{
		windowService = isWindowService;
	}
	
	public void setReconnectAllowed(boolean isReconnectAllowed)
	{
		reconnectAllowed = isReconnectAllowed;
	}

	public void setDefaultProviderName(String sDefaultProviderName)
	{
	    defaultProviderName = sDefaultProviderName;
	}
	
	public void init()
	{
		// A repeated init() does nothing, so setter calls made after the first init() never reach
		// the window.
		if (true == initialized)
		{
			return;
		}

		if (true == debug)
		{
			System.err.println("+++++++Provider.init ENTERING");
		}
		
        // Prints the negation, so "Starting framework true" means the framework is about to be
        // started.
        System.err.println("Starting framework " + !windowService);
        if (!windowService)
            startWG5Framework();
		
        System.err.println("Starting framework done");
        

		System.err.println("AvWindowUtilities.DoAvidLookAndFeel");
		// The utility look-and-feel setup runs before UIManager.setLookAndFeel, and both are
		// guarded by the same windowService check.
		if ( !windowService )
		    AvWindowUtilities.DoAvidLookAndFeel(true);
		System.err.println("AvWindowUtilities.DoAvidLookAndFeel done");
		
		try
		{			
			// A failure here is only reported on stderr and Swing keeps its default look-and-feel;
			// startup continues.
			if ( !windowService )
			    UIManager.setLookAndFeel("com.dratetro.plaf.AvidLookAndFeel");
		}
		catch (Exception e)
		{
			// Just use the default 
			System.err.println("Avid Look and Feel Exception, using Default.");		
		}	
 
		
		try
		{
		    System.err.println("new ProviderWindow");
			// Each setting is copied once here; engineFactory is whatever SetEngineFactory stored
			// before this point and may still be null.
			providerWindow = new ProviderWindow();
			providerWindow.setProductName(appName);
			providerWindow.setImageName(serviceName);
			providerWindow.setEngineFactory(engineFactory);
			providerWindow.setMaxJobsSupported(maxJobsSupported);
			providerWindow.setIniFilename( iniFileName );
			providerWindow.setIniFileExtraParams(iniFileExtraParams);
			providerWindow.setDMSHelpTopic(dmsHelpTopic);
			providerWindow.setProviderSettingsHelpTopic(providerSettingsHelpTopic);
			providerWindow.setAllowMultipleInstances(allowMultipleInstances);
			providerWindow.setDongleCheck(dongleCheck);
			providerWindow.setDongleKey(dongleKey);
			providerWindow.set_windowService(windowService);
			providerWindow.setDefaultProviderName(defaultProviderName);
			providerWindow.setUserVisibleAppName(userVisibleAppName);
			providerWindow.setReconnectAllowed(reconnectAllowed);
			providerWindow.setSubmitResultInterval(submitResultInterval);
	        System.err.println("new ProviderWindow - done");
		}
    	catch(Throwable e)
    	{
    	    System.err.println( e );
    	    
    		System.err.println("Caught exception " + e.toString());

    		e.printStackTrace();
    			
    		LOG.log(Level.SEVERE, "", e);
    		
    		System.exit(1);
    	} 

		
		
		initialized = true;
		
		if (true == debug)		
		{
			System.err.println("+++++++Provider.init EXITING");
		}

	}
	
	/**
	 * Defaults used when a setter is never called: one job, no multiple instances, no dongle
	 * check, reconnect allowed and a submit-result interval of 5.
	 */
	public Provider()
	{	
	    appName = "unknown";
	    serviceName = "unknown";
		serviceDescription = "description";
		
		iniFileName = "DMSProvider.ini";
		iniFileExtraParams = "";
		dmsHelpTopic = "IDH_Broker";
		providerSettingsHelpTopic = "IDH_Broker";
	
		workgroupName = "unknown";
		
		maxJobsSupported = 1;
		allowMultipleInstances = false;
		
		providerWindow = null;

		dongleCheck = false;
		dongleKey = "";	
		
		initialized = false;
		
		debug = false;

		windowService = false;
		
		reconnectAllowed = true;
		
		submitResultInterval = 5;
	}
	
	/**
	 * Separate from init(); before init() there is no window and this call does nothing.
	 */
	public void windowInit()
	{
		if (providerWindow != null)
			providerWindow.init();
	}
	
	public void setDMSHelpTopic(String sDMSHelpTopic)
	{
		dmsHelpTopic = sDMSHelpTopic;
	}

	/**
	 * Both are package-private; the factory reaches the window in init(), the engine only in
	 * start().
	 */
	IEngineFactory engineFactory = null;
    IEngine engine = null;
	
	public void setEngine(IEngine aengine)
	{
		engine = aengine;
	}

	public void setProviderSettingsHelpTopic(String sProviderSettingsHelpTopic)
	{
		providerSettingsHelpTopic = sProviderSettingsHelpTopic;
	}


	public void setIniFileName(String sIniFileName)
	{
		iniFileName = sIniFileName;
	}
	
	public void setIniFileExtraParams(String sIniFileExtraParams)
	{
		iniFileExtraParams = sIniFileExtraParams;
	}
	
	/**
	 * Adds a trailing separator when missing, e.g. "/home/u" becomes "/home/u/" on a system whose
	 * separator is "/".
	 */
	public static String getUserPath()
	{
		String userPath = System.getProperty("user.home");
		
		// Fall back to the working directory when no home directory is set
		if (userPath == null)
			userPath = System.getProperty("user.dir");
		
		if (!userPath.endsWith(File.separator))
			userPath += File.separator;
		
		return userPath;
	}
	
	/**
	 * Appends the name and a separator to the user path, e.g. "/home/u/" with "App" gives
	 * "/home/u/App/".
	 */
	public static String getUserApplicationPath(String applicationName)
	{
		String userPath = getUserPath();
		
		userPath += applicationName + File.separator;
		
		return userPath;
	}

	/**
	 * Returns true only when the directory was missing and mkdirs created it now; an existing
	 * directory and a failed mkdirs both give false.
	 */
	public static boolean createUserApplicationDir(String applicationPath)
	{
		boolean status = false;
		
		File appDir = new File(applicationPath);
		
		if (!appDir.exists())
		{
			System.out.println("Creating directory: " + applicationPath);
			
			//Attempt to create the directory.
			status = appDir.mkdirs();
		}
		
		return status;
	}
	
	/**
	 * With globalPath, a set ALLUSERSPROFILE of "C:\ProgramData" yields "C:\ProgramData\" plus the
	 * fixed folder from the code and "App\"; when it is unset, the per-user path is returned.
	 */
	public static String getUserApplicationPath(String applicationName, boolean globalPath)
	{
		if (!globalPath)
		{
			return getUserApplicationPath(applicationName);
		}
		else
		{
			// Shared path below ALLUSERSPROFILE; falls back to the per-user path if unset
			String apPath = System.getenv("ALLUSERSPROFILE");
			
			if (apPath == null)
				apPath = getUserApplicationPath(applicationName);
			else
			{
			
				if (!apPath.endsWith(File.separator))
					apPath += File.separator;
				
				apPath += "Avid";
				apPath += File.separator;
				apPath += applicationName;
				apPath += File.separator;
			}
				
			return apPath;
		}
	}
	
	public void setMaxJobsSupported(int jobsSupported)
	{
		maxJobsSupported = jobsSupported;
	}

	public void setAppName(String sAppName)
	{
		appName = sAppName;
	}

	public void setServiceName(String sServiceName)
	{
		serviceName = sServiceName;
	}

	public void setServiceDescription(String sServiceDescription)
	{
		serviceDescription = sServiceDescription;
	}
	
	public void SetEngineFactory( IEngineFactory factory )
	{
	    engineFactory = factory;
	}
	
	public void setAllowMultipleInstances(boolean bAllowMultipleInstances)
	{
		allowMultipleInstances = bAllowMultipleInstances;
	}	

	public void setDongleCheck(boolean bDongleCheck)
	{
		dongleCheck = bDongleCheck;
	}

	public String getDongleKey()
	{
		return dongleKey;
	}
	
	public void setDongleKey(String sDongleKey)
	{
		dongleKey = sDongleKey;	
	}
	
	/**
	 * Returns null until init() has built the window.
	 */
	public LoggerInterface GetLogger()
	{
	    if ( providerWindow != null )
	        return providerWindow.GetLogger();
	    
	    return null;
	}

	public String getWorkgroupName()
	{		
		return workgroupName;			
	}
	
	/**
	 * Runs init() on demand, so callers may call start() alone once the settings are in place.
	 */
	public void start()
	{
	    try
	    {	
			if (true == debug)		
			{
				System.err.println("+++++++Provider.start ENTERING");
			}
			
			if (false == initialized)
			{
				init();
			}	
				
			if (true == debug)
			{
				System.err.println("+++++++Provider.start calling window.start");
			}
			
	        // Without a prior setEngine call the window keeps whatever engine it already has; the
	        // engineFactory was passed earlier in init().
	        if ( null != engine )
	        {
	            providerWindow.setEngine( engine );
	        }
	        
	        System.err.println("Starting provider window");
	        providerWindow.start();
	    }
	    catch(Throwable e)
	    {
	        System.err.println( e );
	        System.out.println( "Yikes " + e );
	        
			e.printStackTrace();
				
			LOG.log(Level.SEVERE, "", e);
	        
	        System.exit(1);
	    }
	}

	/**
	 * Safe to call before init(); only the message is printed then.
	 */
	public void stop()
	{
		System.out.println("Provider::stop");

		if (providerWindow != null)
			providerWindow.stop();	    
	}
	
	/**
	 * Steps run in order: mark the process as a daemon, set its capability, add the product
	 * entries (product info, name, type with description and, if it resolves, the host name),
	 * install, then read the discovery groups. An exception anywhere is logged and swallowed,
	 * leaving workgroupName at "unknown".
	 */
	protected void startWG5Framework()
	{
		try
		{
			//
			// Set up WorkgroupProcessSetup to be a daemon.
			//
			WorkgroupProcessSetup setup = WorkgroupProcessSetup.getInstance();
			setup.setDaemon();

			setup.setCapabilities(WorkgroupCapability.DAEMON);

			//
			// Set up the name of the daemon
			//
			WorkgroupProcessSetup.getInstance().addProductEntry(new AvidProductInfoFactory().create(appName, this.getClass()));
			setup.addProductEntry(new Name(appName));
			setup.addProductEntry(new SimpleProductType(Locale.ENGLISH, appName, serviceDescription));
			// A host name lookup failure only logs a warning; registration continues without that
			// entry.
			try
			{
		    	//
		    	// Retrieve the default host name, and make it available to peer entities.
		    	//
		    	setup.addProductEntry(HostName.getLocalHostName());
			}
			catch( UnknownHostException e)
			{
		    	//
		    	// Something with LocalHostName gone wrong
		    	//
		    	LOG.warning("Could not get LocalHostName to register with WorkgroupProcessSetup. Details: " + e);
			}
			
			//
			// Install this service and as such provide WG access to it.
			//
			setup.install();
			// Read after install(); the first configured group becomes workgroupName, and with no
			// groups the "unknown" default stays.
			String[] groups = DiscoveryConfiguration.getGroups();
			if (groups.length > 0)
				workgroupName = (groups.length > 0) ? groups[0] : "";
		}
		catch (Exception e)
		{
			LOG.severe(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports false before init() because there is no window to ask.
	 */
	public boolean isConnected()
	{
	    if (providerWindow != null)
	        return providerWindow.getConnectionStateFromConnMgr();
	    
	    return false;
	}
}
