/*
 * Broker window for the editor transcode mode, run as a Windows service. InitializeBrokerWindow
 * replaces the base startup with a fixed order: service mode, broker directories, the ini file,
 * creating the editor broker through GlobalBroker, then the HTTP server. StartLicenseCheck is
 * emptied so no dongle check runs.
 */
package com.dratetro.dms.broker.bg;

import com.dratetro.dms.broker.GlobalBroker;
import com.dratetro.dms.broker.application.BrokerWindow;

import java.util.logging.Logger;

public class AvidEditorBrokerWindow extends BrokerWindow
{
    private static final long serialVersionUID = 2L;
    private static final Logger s_logger = Logger.getLogger(AvidEditorBrokerWindow.class.getPackage().getName());


    public AvidEditorBrokerWindow()
    {
        s_logger.info("Creating AvidEditorBrokerWindow...");
    }

    @Override
    protected String getBrokerServiceName()
    {
        // Overrides the broker service name the base window uses for this mode.
        return "AvidEditorMediaServices";
    }

    @Override
    protected void InitializeBrokerWindow()
    {
        s_logger.info("AvidEditorBrokerWindow...");
        setWindowService(true);
        CreateBrokerDirectories();
        LoadAndCheckIniFile();
        
        // Called for its effect before the server starts; the returned broker is not kept.
        GlobalBroker.getAvidEditorBroker();

        // A failed start is only logged, and initialization continues without the server.
        if ( StartServer() == true)
        {
            s_logger.info("HTTP Server started");
        }
        else
        {
            s_logger.info("HTTP Server failed to start");
        }
    }

    /*
     * overriding this to avoid requiring a dongle on the machine
     */
    @Override
    protected void StartLicenseCheck()
    {
    }
 
}
