/*
 * Publishes a service provider to broker services found through Jini discovery. startAsService()
 * starts a lookup cache for BrokerService. Each broker found gets the service info, input and
 * output parameter lists and provider info, and its broker URL is then used to build the
 * connection manager and check the engine before the manager starts. Settings must be made before
 * startAsService(), since registration reads them when a broker appears. A JVM shutdown hook
 * disconnects and terminates the connection manager.
 */
package com.dratetro.dms.providerlib.aif;

import com.dratetro.dms.broker.aifprovider.BrokerService;
import com.dratetro.dms.broker.aifprovider.BrokerServiceEntry;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.providerlib.IProviderConfiguration;
import com.dratetro.dms.providerlib.connManager;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.workgroup.services.LoggerFactory;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

public class AIFProvider implements IProviderConfiguration
{
	/**
	 * Obtained once at construction and shared with the connection manager and the engines created
	 * in initializeEngine.
	 */
	private LoggerInterface logger = LoggerFactory.GetLogger();	
	
	//Service Properties.
	private String providerName;
	private String appName;
	private String serviceName;
	private String serviceDescription;
	private Vector serviceInputParams;
	private Vector serviceOutputParams;
	private String serviceVersion;

	private String workgroupName;
	
	private int maxJobsSupported;
	private boolean allowMultipleInstances;
	
	private boolean dongleCheck;
	private String dongleKey;
	
	private static final Logger LOG = Logger.getLogger(AIFProvider.class.getPackage().getName());

			
	IEngineFactory engineFactory = null;
    /**
     * This value, from setMaxJobs, is what the connection manager receives; maxJobsSupported is
     * kept separately and not passed on.
     */
    private int maxJobs = 1;
    private String brokerUrl;
    private boolean autoconnect;
    /**
     * This is what SetAllowMultipleInstances receives. Nothing in this class changes it from true;
     * setAllowMultipleInstances writes a different field.
     */
    private boolean allowMultipleInstancesEnabled = true;

    /**
     * Passed to connManager.SetStatusTimer when the manager is created.
     */
    private static final int STATUS_TIMER_SECONDS = 10;

    private connManager connectionManager;
    /**
     * Stays null until the hook has actually been registered with the runtime.
     */
    private ShutdownHook shutdownHook = null;

	
	
	/**
	 * Parameter vectors start empty so registration can iterate them even when no setter is
	 * called.
	 */
	public AIFProvider()
	{	
		serviceInputParams = new Vector();
		serviceOutputParams = new Vector();
		maxJobsSupported = 1;
		allowMultipleInstances = false;
		
		//Assign defaults
		providerName = appName = serviceName = "unknown";
		serviceDescription = "description";
		workgroupName = "unknown";
		serviceVersion = "999.999.999.999";
		dongleKey = "";
	}
	
	public void setMaxJobsSupported(int jobsSupported)
	{
		maxJobsSupported = jobsSupported;
	}

	public void setProviderName(String sProviderName)
	{
		providerName = sProviderName;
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
	
	/**
	 * A null argument becomes an empty vector, keeping registerWithBroker's iteration free of null
	 * checks.
	 */
	public void setServiceInputParams(Vector inputparams)
	{
		if (null == inputparams)
		{
			inputparams = new Vector();
		}
		
		serviceInputParams = inputparams;
	}

	public void setServiceOutputParams(Vector outputParams)
	{
		if (null == outputParams)
		{
			outputParams = new Vector();
		}
		
		serviceOutputParams = outputParams;
	}

	public void setServiceVersion(String sServiceVersion)
	{
		serviceVersion = sServiceVersion;	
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
	
	public void setDongleKey(String sDongleKey)
	{
		dongleKey = sDongleKey;	
	}
	
	public String getWorkgroupName()
	{		
		return workgroupName;			
	}
    

    
	/**
	 * Builds the manager only once. A second broker therefore triggers no new manager, and
	 * brokerUrl as it stood at the first call is the one given to it.
	 */
	public void initializeConnectionManager()
	{
	    if ( connectionManager == null )
	    {
	        connectionManager = new connManager(this, logger, serviceName );	        
	        connectionManager.SetStatusTimer( STATUS_TIMER_SECONDS );
	        
	        connectionManager.SetMaxJobs( getMaxJobs() );
	        connectionManager.setBroker(brokerUrl);
	        connectionManager.setProvider(getProviderName());
	        connectionManager.SetAllowMultipleInstances(allowMultipleInstancesEnabled);

            // The shutdown hook is not set up if:
            //  - It has been set up before (assert failure)
            //  - Shutdown is in progress (IllegalStateException)
            //  - addShutdownHook is not permitted (RuntimePermission("shutdownHooks")).
	        try
	        {
	            assert (null == shutdownHook) : "Shutdown hook not null";
	            // The local hook is copied into the field only after addShutdownHook succeeds, so
	            // a rejected hook leaves the field null.
	            ShutdownHook shutdownHook = new ShutdownHook();
    	        Runtime.getRuntime().addShutdownHook( shutdownHook );
                this.shutdownHook = shutdownHook;
	        }
            catch (IllegalStateException ise)
            {
                //Shutdown in progress; no need to add the hook
            }
            catch (SecurityException se)
            {
                logger.Log("Shutdown hook could not be added for ConnectionManager; need RuntimePermission(\"shutdownHooks\")");
            }
	    }
	}

	/**
	 * Runs on the shutdown hook thread; it disconnects before terminating the manager.
	 */
	private void shutdown()
	{
        connectionManager.disconnect();
        connectionManager.terminate();
        System.runFinalization();
	}
	
	public void startAsService()
	{
		discoverBrokers();
	}
	

    /**
     * Inner class, so its callbacks reach the enclosing provider's registration and engine start
     * directly.
     */
    public class BrokerDiscoveryListener implements ServiceDiscoveryListener
    {
 
        public BrokerDiscoveryListener()
        {
        }

        /**
         * Registers with the broker first, then uses the first BrokerServiceEntry attribute; a
         * broker without one gets registered but starts no engine.
         */
        public void serviceAdded ( ServiceDiscoveryEvent event )
        {
            registerWithBroker( (BrokerService)event.getPostEventServiceItem().service );

            Entry[] attrs = event.getPostEventServiceItem().attributeSets;
            for (Entry entry : attrs)
            {
                if (entry instanceof BrokerServiceEntry)
                {
                    BrokerServiceEntry brokerAttr = (BrokerServiceEntry) entry;
                    onBrokerFound(brokerAttr.m_brokerURL.toString());
                    break;
                }
            }
        }

        public void serviceRemoved ( ServiceDiscoveryEvent event )
        {
            // NOTE: Not interested in this service.
        }

        public void serviceChanged ( ServiceDiscoveryEvent event )
        {
            // NOTE: Not interested in this service.
        }
        
    }
    
    /**
     * The template matches services by the BrokerService type only, and the listener fires for
     * each one found. A setup failure is logged and rethrown as IllegalStateException to the
     * caller of startAsService.
     */
    private void discoverBrokers()
    {
        try
        {
            DiscoveryManagement dm = DiscoveryConfiguration.getDiscoveryManager();
            ServiceDiscoveryManager sdm = new ServiceDiscoveryManager(dm, null);

            // Find Broker Service
            sdm.createLookupCache(
                    new ServiceTemplate(null, new Class[] { BrokerService.class }, null), 
                    null, new BrokerDiscoveryListener() );
        }
        catch (Exception ex)
        {
            logger.Log( "Could not start broker discovery.  Details: " + ex );
            logger.LogException( ex );
            throw new IllegalStateException( "Broker discovery could not be started", ex );
        }
    }

    /**
     * Any exception, including a failed local host lookup, is logged and ends registration early;
     * serviceAdded still goes on to read the broker URL.
     */
    private void registerWithBroker ( BrokerService broker )
    {
        try
        {
        // register our service info
        ServiceInfo si = new ServiceInfo();
        si.setManufacturer( "Avid Technology, Inc." );
        si.setName( serviceName );
        si.setUIName( appName );
        
        Vector inputParmTypes = new Vector();
        Iterator it = serviceInputParams.iterator();
        
        Object o;
        
        // Only Parameter elements contribute a type; other objects in the vector are skipped here
        // but still sent in the parameter lists below.
        while ( it.hasNext() )
        {
            o = it.next();
            if ( o instanceof Parameter )
            {
                Parameter parm = (Parameter)o;
                inputParmTypes.add( parm.getType() );
            }
        }
        
        si.setRequiredParameterTypes( inputParmTypes );
        
        si.setVersion( serviceVersion );
        
        broker.addService( serviceName, si );
        
        // register our service parameter list
        ServiceParameterList spl;
        spl = new ServiceParameterList( 1, serviceInputParams, 0 );
        spl.setServiceName( serviceName );
        ServiceParameterList outputl = new ServiceParameterList( 1, serviceOutputParams, 1 );
        outputl.setServiceName( serviceName );
        
        broker.setServiceParameterList( serviceName, spl, outputl );
        
        //register our provider
        ProviderInfo info = new ProviderInfo();
        info.setApplicationName( appName );
        // The machine name uses the canonical host name, while addProvider below is given the
        // plain host name.
        info.setMachineName( InetAddress.getLocalHost().getCanonicalHostName() );
        info.setMachineIP( InetAddress.getLocalHost().getHostAddress() );
        info.setProviderName( providerName );
        info.setUIServiceName( appName );
        
        broker.addProvider( serviceName, providerName, InetAddress.getLocalHost().getHostName(), appName, info );
        }
        catch ( Exception e )
        {
            logger.Log( "Could not register provider with broker.  Details: " + e );
            logger.LogException( e );
        }
    }

	// a broker has been found so go ahead and connect in the client
    private void onBrokerFound ( String brokerUrl )
    {
        this.setBrokerUrl( brokerUrl );

        initializeEngine();
    }
    
    
    private void setBrokerUrl ( String url )
    {
        brokerUrl = url;
    }
    
	
	/**
	 * Always true here, and DoSettings below does nothing.
	 */
	public boolean CheckSettings()
	{
        return true;
	}
    
	public void DoSettings()
	{
	}

	
	// Methods that are required by IProviderConfiguration
	
	public boolean getAutoconnect()
	{
		return autoconnect;
	}
	
	public int getDebugOutput()
	{
		return 0;
	}
		
	public IEngineFactory getEngineFactory()
	{
	    return engineFactory;
	}

	/**
	 * Falls back to "<Unknown>" when the local host name cannot be resolved.
	 */
	public String getEngineHostname()
	{
	    try {
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e) {
		}
		return "<Unknown>";
	}
	
	
	public int getMaxJobs()
	{
		return maxJobs;
	}
	
	public String getProviderName()
	{
	    return providerName;
	}

	
	public String getServiceName()
	{
	    return serviceName;
	}

	public String getAppName()
	{
	    return appName;
	}
	
	public Vector getServiceInputParams()
	{
	    return serviceInputParams;
	}

	public Vector getServiceOutputParams()
	{
	    return serviceOutputParams;
	}

	public String getServiceVersion()
	{
	    return serviceVersion;
	}
	
	public void setMaxJobs(int maxJobs)
	{
		this.maxJobs = maxJobs;
	}

	/**
	 * Creates a fresh engine through the factory on each call and only checks isReadyToConnect;
	 * the engine is not kept here. A not-ready engine or any exception, including an unset
	 * factory, disconnects the manager instead of starting it.
	 */
	private void initializeEngine()
	{
	    initializeConnectionManager();
		try {
	        if (engineFactory.CreateEngine(logger).isReadyToConnect())
		    {
	            // provider started ok, so now we can connect to the broker
				logger.Log("Initialization complete. Provider is ready to connect.");
				connectionManager.start();
			}
			else
				throw new Exception("Provider is not ready to connect.");
		}
		catch (Exception e) {
			logger.Log("Engine initialization failed: " + e.getMessage());
			connectionManager.disconnect();
		}
	}
	
	/**
	 * A non-static inner thread so run() can call the enclosing instance's private shutdown().
	 */
	private class ShutdownHook extends Thread
	{
	    ShutdownHook()
	    { }
	    
	    @Override
	    public void run()
	    {
	        AIFProvider.this.shutdown();
	    }
	}
}
