/*
 * RNC broker window run as a Windows service. Its startup sets service mode, creates directories
 * and loads the ini file. It then creates the RNC broker through GlobalBroker and starts the HTTP
 * server. StartLicenseCheck is left empty, so no dongle check runs.
 */
package com.dratetro.dms.broker.rnc;

import com.dratetro.dms.broker.GlobalBroker;
import com.dratetro.dms.broker.application.BrokerWindow;

import java.util.logging.Logger;

public class RNCBrokerWindow extends BrokerWindow
{
    private static final long serialVersionUID = 1L;
    private static final Logger s_logger = Logger.getLogger(RNCBrokerWindow.class.getPackage().getName());

    public RNCBrokerWindow()
    {
        s_logger.info("Creating RNCBrokerWindow...");
    }

    @Override
    protected void InitializeBrokerWindow()
    {
        s_logger.info("InitializeBroker...");
        setWindowService(true);
        CreateBrokerDirectories();
        LoadAndCheckIniFile();
        // Called so the RNC broker exists before the HTTP server starts; the returned broker is
        // not kept.
        GlobalBroker.getRNCBroker();

        // A failed server start is logged and does not stop startup.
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
