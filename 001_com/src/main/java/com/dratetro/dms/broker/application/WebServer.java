/*
 * Hosts the broker's embedded Jetty HTTP server. getInstance lazily creates one shared WebServer.
 * Loading the class also builds a GlobalBroker held in a static field. Start creates the working
 * folders under user.dir and configures the server from jetty.xml in the working directory. It
 * points the root context at webroot, with a work folder under the user's home, then mounts the
 * servlets and a resource handler and starts serving. Stop relies on Start having assigned
 * iServer.
 */
package com.dratetro.dms.broker.application;

import com.dratetro.dms.broker.GlobalBroker;

import java.io.File;
import java.util.logging.Logger;

import org.mortbay.http.handler.ResourceHandler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHttpContext;

public class WebServer
{
    private  Server iServer;
    private static final Logger s_logger = Logger.getLogger(WebServer.class.getPackage().getName());
	/**
	 * Built when the class is first initialized, before any instance exists, so the broker object
	 * exists even if Start is never called.
	 */
	static GlobalBroker gbroker = null;
	
	static {
		gbroker = new com.dratetro.dms.broker.GlobalBroker();
	}
	
	private static WebServer thisInstance = null;

	public static WebServer getInstance() {
		if (thisInstance == null) {
			thisInstance = new WebServer();
		}
		return thisInstance;
	}

    WebServer()
    {
    }

    /**
     * Each folder is created only when absent, relative to user.dir; for example, /opt/broker
     * yields /opt/broker/logs/. Only webroot/services uses mkdirs, because its parent webroot may
     * not exist yet.
     */
    private void CreateDirectories() {
    	String localDir = System.getProperty("user.dir");
    	s_logger.info("user.dir is " + localDir);
    	
    	String sep = System.getProperty("file.separator");
    	
        // temp work area
        File dirToMake = new File(localDir + sep + "jspscratch" + sep);
        if(!dirToMake.exists())
        {
            // create the directory
            dirToMake.mkdir();
        }

        // servlets
        dirToMake = new File(localDir + sep + "servlets" + sep);
        if(!dirToMake.exists())
        {
            // create the directory
            dirToMake.mkdir();
        }
        // store area
        dirToMake = new File(localDir + sep + "store" + sep);
        if(!dirToMake.exists())
        {
            // create the directory
            dirToMake.mkdir();
        }
        
        // log file directory 
        dirToMake = new File(localDir + sep + "logs" + sep);
        if(!dirToMake.exists())
        {
            // create the directory
            dirToMake.mkdir();
        }
        
        // webroot services directory 
        dirToMake = new File(localDir + sep + "webroot" + sep + "services" + sep);
        if(!dirToMake.exists())
        {
            // create the directories
            dirToMake.mkdirs();
        }
        
    }
    
    /**
     * Appends the separator only when it is missing. For example, "/opt/broker" becomes
     * "/opt/broker/" and "/opt/broker/" is unchanged, so the later webRoot + "webroot" forms a
     * proper child path.
     */
    private String constructPath(String basePath) {
    	String retVal = basePath;
    	if (!retVal.endsWith(File.separator))
    		retVal = retVal + File.separator;
    	return retVal;
    }
    
    public void Start()
    {
        try
        {
        		 
        	// Runs first so webroot and the other folders exist before the context is pointed at
        	// them.
        	CreateDirectories();
             // Create the server
             iServer = new Server();
             
             // configure the server with jetty.xml in CWD
        	 iServer.configure("jetty.xml");

            // Get the root context and set it up
             ServletHttpContext  context = (ServletHttpContext)(Object)iServer.getContext("/");
             String webRoot = constructPath(System.getProperty("user.dir"));
             String webRootTemp = constructPath(System.getProperty("user.home"));
             context.setResourceBase(webRoot + "webroot");
             context.setTempDirectory(new File(webRootTemp + "work"));
             // Tells the JSP servlet to keep the Java source it generates in the temp directory.
             context.setInitParameter("keepgenerated", "true");
             s_logger.info("Resource Base: " + context.getResourceBase());
             s_logger.info("Temp folder path: " + context.getTempDirectory());
             
             
             //Servlets
          	 context.addServlet("Dump","/dump/*","org.mortbay.servlet.Dump");
          	 context.addServlet("Dump","/dump/session","org.mortbay.servlet.SessionDump");
          	 context.addServlet("Broker","/Broker/*","com.dratetro.dms.broker.soap.brokerSoapServlet");
             context.addServlet("JSP", "*.jsp", "org.apache.jasper.servlet.JspServlet");
          	 // The Default servlet on "/" handles every request that no more specific mapping
          	 // above matches.
          	 context.addServlet("Default","/","org.mortbay.jetty.servlet.Default");

             // Add a resource handler
             ResourceHandler myHandler = new ResourceHandler();
             context.addHandler(myHandler);
             // start the server
             iServer.start();
            

        }
        catch (Exception e)
        {
             e.printStackTrace();
             // The failure is printed and then rethrown unchecked, so the caller learns that the
             // server did not start.
             throw new RuntimeException("Web server failed to start", e);
        }


    }

    public void Stop()
    {
        try
        {
            // If Start never ran, iServer is null. The resulting NullPointerException is caught
            // and printed rather than thrown.
            iServer.stop();
        }
        catch (Exception e)
        {
             e.printStackTrace();
        }


    }

}
