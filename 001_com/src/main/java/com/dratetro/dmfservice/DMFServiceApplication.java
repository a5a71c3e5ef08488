/*
 * Builds and hosts the REST service that fronts the media-folder engine. The constructor sets up a
 * per-user data folder and file logging, then reads the properties file. It then chooses
 * in-process or out-of-process native code, creates a Guice injector and starts the engine
 * managers one after another, handing each to WorkflowUtils so that engine code can reach it.
 * createInboundRoot then maps URL paths to resources built through the injector's FinderFactory.
 * main serves the application over HTTP on port 58885 under /DMFService.
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IAMAMediaFolderManager;
import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.IJobManagerStatus;
import com.dratetro.dmfengine.IOutputFileManager;
import com.dratetro.dmfengine.IProfileManager;
import com.dratetro.dmfengine.IWatchManager;
import com.dratetro.dmfengine.autotasks.ITimerTaskScheduler;
import com.dratetro.dmfengine.natives.AMAHostImpl;
import com.dratetro.dmfengine.natives.NativeDllLoader;
import com.dratetro.dmfengine.services.CopyServiceImpl;
import com.dratetro.dmfengine.services.ICopyService;
import com.dratetro.dmfengine.util.STPUtil;
import com.dratetro.dmfengine.util.WorkflowUtils;
import com.dratetro.dmfengine.workflow.SimpleWorkflowImpl;
import com.dratetro.dmfservice.config.ConfigListResource;
import com.dratetro.dmfservice.html.JobStatusPage;
import com.dratetro.dmfservice.serverstatus.ServiceStatusResource;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.nxn.platform.PlatformManager;

import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Restlet;
import org.restlet.data.Protocol;
import org.restlet.ext.guice.FinderFactory;
import org.restlet.ext.guice.RestletGuice;
import org.restlet.resource.Finder;
import org.restlet.routing.Router;

public class DMFServiceApplication extends Application
{
    /**
     * Created as the constructor's very first step, before logging or any engine object exists;
     * nothing in this class reads the field afterwards.
     */
    @SuppressWarnings("unused")
    private final NativeDllLoader dllLoader_DO_NOT_DELETE_ME;

    /**
     * Static and null until an instance is constructed; each construction overwrites it with UTF8
     * followed by the JVM default encoding.
     */
    public static String[] getEncodings() { return encodings; }
    private static String[] encodings;
    public static String getDefaultEncoding() { return defaultEncoding; }
    private static String defaultEncoding;
    /**
     * Epoch milliseconds taken when the constructor starts; static, so a second instance would
     * replace it.
     */
    public static long getStartTimeMS() { return startTimeMS; }
    private static long startTimeMS;
    
    /**
     * Relative path, resolved against the working directory unless dmfservice.home is set, in
     * which case the constructor prefixes that directory; the same path is later handed to
     * serviceProperties.reload.
     */
    protected static String dmfProperties = "resources/dmfservice.properties";

    public static boolean hasMultiLanguageSupportedData = false;
    public static boolean checked_hasMultiLanguageSupportedData = false;
    
    /** Home directory taken from the "dmfservice.home" system property */
    protected final static String dirHome = System.getProperty("dmfservice.home");

    /**
     * Every manager stays null until the constructor gets it from the injector, and stays null if
     * an earlier step there throws.
     */
    protected IJobManager jobManager = null;
    private IWatchManager watchManager = null;
    private IOutputFileManager outputFileManager = null;
    protected IProfileManager profileManager = null;
    protected IAMAMediaFolderManager amaMediaFolderManager = null;
    /**
     * Replaced or read only through the synchronized accessors below, so request threads see the
     * latest mode.
     */
    protected ProcessMode processMode = new ProcessMode("Normal");
    protected Injector injector = null;
    protected FinderFactory finderFactory = null;
    protected ITimerTaskScheduler timerTaskScheduler = null;
    protected IServiceProperties serviceProperties = null;
    protected ICopyService copyService = null;
    protected ILicenseSystem licenseSystem = null;
    protected String userDirPath = "";
    
    /**
     * Both loggers share one rotating file handler and stop forwarding to parent handlers, so
     * engine and service records land in the same file.
     */
    protected final static Logger serviceLogger = Logger.getLogger("com.dratetro.dmfservice");
    /** Engine logger, written to the same file as the service logger */
    protected final static Logger appLogger = Logger.getLogger("com.dratetro.dmfengine");


    /**
     * Tries PUBLIC, then APPDATA, then user.home, then the working directory. For example, on
     * Windows with PUBLIC=C:\Users\Public the result is C:\Users\Public\Documents followed by the
     * fixed folder name, created with any missing parents.
     */
    private String initializeUserDir()
    {
        // Pick a base folder from the environment, falling back to the user's home and finally the working directory
        String osDir = System.getenv("PUBLIC");
        if (osDir == null)
        {
            osDir = System.getenv("APPDATA");
        }
        if (osDir == null)
        {
            osDir = System.getProperty("user.home");
        }
        if (osDir == null) osDir = ".";
        String userDir = null;
        if (PlatformManager.isWindows())
        {
            userDir = osDir + File.separator + "Documents" + File.separator + "Avid Dynamic Media Folders";
        }
        else
        {
            userDir = osDir + File.separator + "Avid" + File.separator + "Avid Dynamic Media Folders"; 
        }
        File dir = new File(userDir);
	    if (!dir.exists())
	    {
	        dir.mkdirs();
	    }
	    return userDir;
    }

    /**
     * Creates the logs folder under the user folder. The handler pattern uses %g for the rotation
     * generation and %u for a uniqueness number, so the first file is dmfservice_00.log. Each file
     * holds about 5,000,000 bytes, five files rotate, and appending keeps records across restarts.
     */
    private void initializeLoggers(String userDir) throws SecurityException, IOException
    {
        String logDir = userDir + File.separator + "logs";
        File dir = new File(logDir);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        System.out.println("\nLog file : "+logDir);
        // rotating log: up to 5 files of about 5 MB each
    	FileHandler serviceHandler = new FileHandler(logDir+"/dmfservice_%g%u.log", 5000000, 5, true);
    	
    	serviceHandler.setFormatter(new LoggingFormatter());
    	// Without this, records would also reach the root logger's console handler.
    	serviceLogger.setUseParentHandlers(false);
    	serviceLogger.addHandler(serviceHandler);
    	serviceLogger.setLevel(Level.FINE);
    	
    	appLogger.setUseParentHandlers(false);
    	appLogger.addHandler(serviceHandler);
    	appLogger.setLevel(Level.FINE);
    	
    	FileHandler appHandler = new FileHandler(logDir + "/APPGUI_%g%u.log", 5000000, 5, true);
    	appHandler.setFormatter(new LoggingFormatter());
    	appHandler.close();
    	
    	// Logged only after both loggers have the file handler, so the start banner and system
    	// information land in the log file.
    	serviceLogger.log(Level.INFO, "Starting........\nLogging into: {0}", logDir);
    	serviceLogger.info(STPUtil.getSysInfo());
    }
    
	/**
	 * Order matters: logging comes before anything else logs, and properties are read before the
	 * platform mode and the injector because servertype picks the module. The shared properties
	 * and copy service precede the managers, and the scheduler goes last because it needs both
	 * properties and the job manager.
	 */
	public DMFServiceApplication()
	{
		dllLoader_DO_NOT_DELETE_ME = new NativeDllLoader();
		startTimeMS = Calendar.getInstance().getTimeInMillis();
		try
		{
		    userDirPath = initializeUserDir();
		    initializeLoggers(userDirPath);
    		WorkflowUtils.updateUserDir(userDirPath); // Share for engine use   		
    		    		
	    	// Stays empty when the properties file cannot be read; getModule then treats it as a
	    	// normal server.
	    	String value = "";
	    	
	    	Properties properties = new Properties();
		    try
			{
	    	    // For example, dmfservice.home=/opt/dmf makes the path
	    	    // /opt/dmf/resources/dmfservice.properties.
	    	    if (dirHome != null && !dirHome.isEmpty())
	    	    {
	    	        dmfProperties = dirHome + '/' + dmfProperties;
	    	    }
	    		FileInputStream in = new FileInputStream(dmfProperties);
	    		// The finally block closes the stream even when load fails; any IOException skips
	    		// WorkflowUtils.setProperties and leaves the properties empty.
	    		try
	    		{
	    		    properties.load(in);
	    		}
	    		finally
	    		{
	    		    in.close();
	    		}
		    	WorkflowUtils.setProperties(properties);
		    	// The default of normal applies only when the file loads but lacks the key.
		    	value = properties.getProperty("servertype", "normal");
	    	}
			catch (IOException e)
			{
			    // No properties, defaults assumed
			}
		    
		    // Windows follows the outofproc property, and only the exact text true enables it.
		    // Every other platform is always out of process.
		    if (PlatformManager.isWindows())
            {
                String prop = properties.getProperty("outofproc", "false");
                if (prop.equals("true"))
                {
                    WorkflowUtils.setOutOfProc(true);
                }
                else
                {
                    WorkflowUtils.setOutOfProc(false);
                }
            }
            else if (PlatformManager.isMacOSX()) {
                WorkflowUtils.setOutOfProc(true);
            }
            else
            {
                // The native libraries exist only for Windows: elsewhere the native code service answers.
                Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.INFO, "Platform ({0}) uses out-of-proc native code", PlatformManager.getGenericOSFlavor());
                WorkflowUtils.setOutOfProc(true);
            }
	    	
	    	// getEncoding reports the historical name of the JVM default charset; on a UTF-8
	    	// default that name is UTF8, so the array then holds the same name twice.
	    	OutputStreamWriter os = new OutputStreamWriter(new ByteArrayOutputStream());
	        defaultEncoding = os.getEncoding();
	        encodings = new String[] { "UTF8", defaultEncoding};
            Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.INFO, "Defualt file encoding is <<{0}>>", defaultEncoding);
            Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.INFO, "Defualt locale is <<{0}>>", Locale.getDefault());
            
	    	// Built from the servertype value read above, so switching to the mock module needs
	    	// only servertype=mock in the file.
	    	injector = RestletGuice.createInjector( getModule(value) );
			finderFactory = injector.getInstance(FinderFactory.class);
            serviceProperties = injector.getInstance(IServiceProperties.class); // share between finder and app
            // Because IServiceProperties is bound as a singleton, finders that inject it see what
            // this reload reads.
            serviceProperties.reload(DMFServiceApplication.dmfProperties);      // load spec file
            copyService = injector.getInstance(ICopyService.class); // share between finder and app
            // Publishes the injector's single copy service for engine code that is not created by
            // the injector.
            CopyServiceImpl.setSingleton(copyService);
            // Created directly rather than by the injector, and started before any manager;
            // isAuthorized needs this field set.
            licenseSystem = new LicenseSystemImpl();
            licenseSystem.start();
            //assure clear workspace before job are restarted / recovered
            WorkflowUtils.clearEmptyStagingDirectories();
            // Registered with WorkflowUtils before start, so engine code that reaches the job
            // manager through WorkflowUtils during startup finds it.
            jobManager = injector.getInstance(IJobManager.class);
			WorkflowUtils.setJobManager(jobManager);
			jobManager.start();
			profileManager = injector.getInstance(IProfileManager.class);
            WorkflowUtils.setProfileManager(profileManager);
            amaMediaFolderManager = injector.getInstance(IAMAMediaFolderManager.class);
            WorkflowUtils.setAmaMediaFolderManager(amaMediaFolderManager);
            amaMediaFolderManager.start();
            outputFileManager = injector.getInstance(IOutputFileManager.class);
            WorkflowUtils.setOutputFileManager(outputFileManager);
            outputFileManager.start();
            watchManager = injector.getInstance(IWatchManager.class);;
            WorkflowUtils.setWatchManager(watchManager);
            watchManager.start();
            // Receives the same properties and job manager set up above, so it must come after
            // both.
            timerTaskScheduler = injector.getInstance(ITimerTaskScheduler.class);
            timerTaskScheduler.schedule(serviceProperties, jobManager);
		}
		catch (Throwable t)
		{
			// Any failure is logged and swallowed, so the object is still built, with every field
			// assigned after the failing step left null.
			Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "EXCEPTION CAUGHT in dmfservice constructor");
			Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, t.toString(), t);
			t.printStackTrace();
		}	
	}
	
	/**
	 * Matches mock in any letter case, so MOCK also selects it. Modules.override keeps every
	 * binding of the main module and replaces only those the mock module declares.
	 */
	private Module getModule(String value)
	{
		final Module modules;
		if ("mock".equalsIgnoreCase(value))
		{
		    Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.INFO, "Running MOCK dmfservice");
			modules = Modules.override(new IoCContainer()).with(new IoCMockContainer());
		}
		else
		{
		    Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.INFO, "Running Normal dmfservice");
			modules = new IoCContainer();
		}
		return modules;
	}

	/**
	 * Builds a new router on each call. Each resource comes from the injector's finder; a null
	 * finder is logged as severe and its path is left unattached while the other routes still
	 * work. Requires a constructor that finished, since it uses finderFactory, injector and the
	 * job manager.
	 */
	@Override
    public synchronized Restlet createInboundRoot()
    {
        Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.FINE, "createInboundRoot() called");
	    Restlet retVal = null;
	    
	    Router router = new Router(getContext());
	    Finder f;
	  
	    f = finderFactory.finder(AllJobDetailsResource.class);
	    if (f != null) router.attach("/jobs/detail", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for AllJobDetailsResource.class");
	    
	    f = finderFactory.finder(JobResource.class);
	    if (f != null) router.attach("/jobs/detail/{jobid}", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for JobResource.class");
	    
	    f = finderFactory.finder(AllJobStatusResource.class);
	    if (f != null) router.attach("/jobs/status", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for AllJobStatusResource.class");
	    
	    f = finderFactory.finder(STPJobStatusResource.class);
	    if (f != null) router.attach("/jobs/status/{jobid}", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for STPJobStatusResource.class");
	    
	    f = finderFactory.finder(JobURIsResource.class);
	    if (f != null) router.attach("/jobs/{jobid}", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for JobURIsResource.class");

	    f = finderFactory.finder(AllJobURIsResource.class);
	    if (f != null) router.attach("/jobs", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for AllJobURIsResource.class");
	    
	    f = finderFactory.finder(AllAMADeviceStatusResource.class);
	    if (f != null) router.attach("/devicestatus", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for AllAMADeviceStatusResource.class");

	    f = finderFactory.finder(ProfileResource.class);
	    if (f != null) router.attach("/profiles/{profileid}", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for ProfileResource.class");

	    f = finderFactory.finder(AllProfileURIsResource.class);
	    if (f != null) router.attach("/profiles", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for AllProfileURIsResource.class");

	    f = finderFactory.finder(AMAMediaFolderResource.class);
	    if (f != null) router.attach("/amamediafolders/{folderid}", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for AMAMediaFolderResource.class");

	    f = finderFactory.finder(AllAMAMediaFolderURIsResource.class);
	    if (f != null) router.attach("/amamediafolders", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for AllAMAMediaFolderURIsResource.class");

	    f = finderFactory.finder(AllDMFErrorsResource.class);
	    if (f != null) router.attach("/errors", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for AllDMFErrorsResource.class");

	    f = finderFactory.finder(AllActivityResource.class);
	    if (f != null) router.attach("/activity", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for AllActivityResource.class");

	    
	    // The same version text is logged and shown on the admin page.
	    String version = injector.getInstance(ServiceVersion.class).toString();
        Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.INFO, "DMF Service Version is: {0}", version);

        // The admin page is a single Restlet instance, not a per-request resource. The cast
        // requires the bound job manager to implement IJobManagerStatus, or building the routes
        // fails here.
        router.attach("/admin", injector.getInstance(JobStatusPage.class)
                .setRepository(getJobManager().getStatusRepository())
                .setJobManagerStatus((IJobManagerStatus)getJobManager()).setVersion(version));
	       
	    f = finderFactory.finder(ProcessModeResource.class);
	    if (f != null) router.attach("/config/mode", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for ProcessModeResource.class");
	    
	    f = finderFactory.finder(ConfigListResource.class);
	    if (f != null) router.attach("/config", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for ConfigListResource.class");
	    
	    f = finderFactory.finder(WSLoggerResource.class);
	    if (f != null) router.attach("/logger", f);
	    else Logger.getLogger(DMFServiceApplication.class.getName()).log(Level.SEVERE, "null Finder for WSLoggerResource.class");
	    
	    // One Heartbeat instance serves every request on this path.
	    router.attach("/heartbeat", injector.getInstance(Heartbeat.class)); // liveness check
	    
	    // These two routes are attached without the null check used above.
	    router.attach("/servicestatus", finderFactory.finder(ServiceStatusResource.class));
	    
	    router.attach("/dmfraw", finderFactory.finder(DMFRawResource.class));
	    
	    retVal = router;
	    return retVal;
    }

    /**
     * Each manager getter returns null if the constructor failed before that manager was obtained.
     */
    public IJobManager getJobManager() { return jobManager; }

    public IWatchManager getWatchManager() {return watchManager;}

    public IOutputFileManager getOutputFileManager() {return outputFileManager;}

    public IProfileManager getProfileManager() { return profileManager; }
    
    public IAMAMediaFolderManager getAMAMediaFolderManager() { return amaMediaFolderManager; }

    /**
     * Synchronized on the application, pairing with setProcessMode so a swapped mode is visible to
     * other request threads.
     */
    public synchronized ProcessMode getProcessMode() { return processMode; }

    public synchronized void setProcessMode(ProcessMode mode) { processMode = mode; }

    public synchronized IServiceProperties getAppProperties() { return serviceProperties; }

    /**
     * Delegates to the licence system, which exists only once the constructor has reached that
     * step.
     */
    public boolean isAuthorized() { return licenseSystem.isAuthorized(); }

    public ILicenseSystem getLicenseSystem() { return licenseSystem; }

    /** Messages the LoggingFormatter keeps for the levels DMFLoggedMessages.getLevelsToLog() names. */
    private static final DMFLoggedMessages dmfLoggedMessages = new DMFLoggedMessages();

    /**
     * One static instance shared by all callers, including the logging formatter.
     */
    public static DMFLoggedMessages getDmfLoggedMessages() { return dmfLoggedMessages; }

    private static boolean toKeepTranscodeOutputAAFCopy = false;

    public static void setToKeepTranscodeOutputAAFCopy(boolean keep) { toKeepTranscodeOutputAAFCopy = keep; }

    /**
     * Whether the service runs for the maker's own staff, for whom the licence may be overridden.
     * Nothing identifies such a user, so it is never the case.
     */
    public static boolean isInternalUser() { return false; }
    
    /**
     * Asks SimpleWorkflowImpl first, then AMAHostImpl. The first answer that is a different Level
     * object wins, compared by reference. For example, if the workflow returns the same level but
     * the host returns a lower one, the host's level is used; if neither changes it, the input
     * level is returned.
     */
    public static Level ReviseLogLevel(Level level, String msg)
    {
        Level revised = SimpleWorkflowImpl.ReviseLogLevel(level, msg);
        if (revised != level) return revised;

        revised = AMAHostImpl.ReviseLogLevel(level, msg);
        if (revised != level) return revised;

        return level;
    }

     /**
      * The application is constructed before the component starts; Restlet calls createInboundRoot
      * after that. Paths then sit under /DMFService, so the liveness check is
      * /DMFService/heartbeat on port 58885.
      */
     public static void main(String[] args) throws Exception
     {
         // Create a new Component. 
         Component component = new Component();

         // Add a new HTTP server listening on port 58885. 
         component.getServers().add(Protocol.HTTP, 58885);

         // Attach the application. 
         Application app = new DMFServiceApplication();
         component.getDefaultHost().attach("/DMFService", app);

         // Start the component; the HTTP server connector is started with it. 
         component.start();
     }
}
