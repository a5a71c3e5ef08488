/*
 * Runs a desktop status window for the media services broker engine and drives its startup and
 * shutdown. The constructor calls InitializeBrokerWindow, which creates the data directories,
 * builds the Swing window, and redirects System.out and System.err into a history pane and the
 * logger. It then loads the INI settings file and publishes its values as system properties,
 * optionally starts the workgroup framework, and refuses to run a second copy. Only after that
 * does it create the broker singleton and start the web server. The window, the INI file, the
 * purge configuration and the admin child process are shared state that later button, window and
 * MRJ callbacks reuse.
 */
package com.dratetro.dms.broker.application;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;
import com.dratetro.dms.broker.GlobalBroker;
import com.dratetro.dms.broker.autopurge.AutoPurgeConfig;
import com.dratetro.dms.broker.autopurge.AutoPurgeFeature;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;
import com.dratetro.gui.AvFrame;
import com.dratetro.gui.AvLabel;
import com.dratetro.gui.AvOptionPane;
import com.dratetro.gui.AvWindowUtilities;
import com.dratetro.utils.IniFile;
import com.dratetro.utils.Runcheck;
import com.dratetro.workgroup.common.util.HTMLHelpSpawner;
import com.dratetro.workgroup.remoting.entry.AvidProductInfoFactory;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupCapability;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import net.jini.lookup.entry.Name;

/**
 * Main window of the engine; it also implements the MRJ quit and about callbacks, so a platform
 * Quit command goes through the same confirmation as the Quit button.
 */
public class BrokerWindow implements MRJQuitHandler, MRJAboutHandler {
    /**
     * Relative path prefix that showHelp joins with a page name to form the path requested from
     * the local web server.
     */
    static final String HELP_ROOT = "Help/DMSHelp/";

    /**
     * Created in InitializeBrokerWindow and used as the parent of every dialog and of the license
     * check; it stays null until that method runs.
     */
    AvFrame frame = null;

    private static final long serialVersionUID = 1L;

    // Set once the web server has been started
    private boolean iRunning = false;

    /**
     * Created on demand by StartServer and set back to null by QuitBroker.
     */
    private WebServer  iServer = null;

    /**
     * Port handed to Runcheck.CanRun by CheckRunability to detect another running copy on this
     * machine.
     */
    private static final int kBrokerRunCheckPort 	= 752;

    /**
     * Relative path, so it resolves against the process working directory rather than the data
     * directory.
     */
    private static final String kIconLocation	 	= "../Shared/Images/DMSIcon.gif";
    private static final String kWindowName			= "Avid Interplay Media Services";
    private static final String kWindowDesc			= "This is the Avid Interplay Media Services Engine";

    /**
     * Loaded by LoadAndCheckIniFile and read again by UpdateNotificationSettings and DoSettings;
     * InitializeBrokerWindow dereferences it right after loading, so it must not be used earlier
     * in startup.
     */
    private IniFile	iIniFile = null;

    private static final String kRunningLabel		= "The Media Services Engine is currently running.";
    private static final String kNotRunningLabel		= "The Media Services Engine is not running.";

    /**
     * Shows kNotRunningLabel from SetUpComponents onward and switches to kRunningLabel only when
     * StartServer reports success.
     */
    private AvLabel iStatusText						= null;
    /**
     * Receives all text written to System.out and System.err once InitializeBrokerWindow installs
     * the filter streams; FilterStream trims it so it never grows without bound.
     */
    private JTextArea	iHistoryTextArea			= null;
    private JScrollPane iHistoryScrollPane			= null;
    private JButton		iSettingsButton				= null;
    private JButton		iQuitButton					= null;
    private JButton		iAdminButton				= null;
    private JButton		iHelpButton					= null;	
    /**
     * The two filter streams are wrapped in PrintStreams and installed as System.out and
     * System.err, so console output from any thread ends up in the logger and the history pane.
     */
    private FilterStream	iFilterStream;
    private PrintStream iOutputStream;
    private DMSErrorFilterStream iErrorFilterStream;
    private PrintStream iErrorOutputStream;
    /**
     * Local host name from GetMachineName; it is shown in the window and becomes the database
     * machine when the INI leaves that entry empty.
     */
    private String iMachineName;

    // Use our logger...
    private static final Logger s_logger = Logger.getLogger(BrokerWindow.class 
            .getPackage().getName());

    // Support Administration UI...
    private AdminUIThread mAdminUIThread = null;
    /**
     * Object whose monitor guards mAdminUIThread in DoAdmin, QuitBroker and at the end of
     * AdminUIThread.run.
     */
    private String mAdminUIThreadCS = "mAdminUIThreadCS";


    // Purge Settings for the Auto Purge Feature...
    private AutoPurgeConfig mPurgeConfigSettings;
    /**
     * True in service mode. It selects the service data directory, the prefilled INI defaults, and
     * suppresses the first-run welcome dialog.
     */
    private boolean windowService = false;
    /**
     * Gets the Auto Purge configuration class...
     * @return the AutoPurgeCofig object
     */
    public AutoPurgeConfig getAutoPurgeConfiguration() { return mPurgeConfigSettings; }
    /**
     * getUserDir reads this flag each time it is called, so it must be set before any code that
     * resolves the data directory.
     */
    public void setWindowService(boolean ws)
    {
        windowService = ws;
    }

    public AvFrame getFrame()
    {
        return frame;
    }
    //--------------------------------------------------------------------------
    private void UpdateNotificationSettings(IniFile iniFile)
    {
        if (iniFile != null)
        {
            // Setup the system props, as many of the DB classes make use of them.
            s_logger.info("Updating DMS Broker configuration settings...");

            String dbMachine = iniFile.GetValue("@1%tDatabase_Computer_Name");
            String smtpServer = iniFile.GetValue("@2%tSMTP_Server");
            String smtpUsername = iniFile.GetValue("@4%tSMTP_Username_(Optional)");
            String smtpPassword = iniFile.GetValue("@5%aSMTP_Password_(Optional)");
            String fromAddress = iniFile.GetValue("@3%tFrom_Address");

            String sWorkgroupServer = iniFile.GetValue("@10%tInterplay_Engine_Hostname");

            // support the AutoPurge feature
            // -----------------------------
            boolean isAutoPurgeEnabled = iniFile
            .GetBooleanValue("@12%oAuto_Purge_Enabled");
            String purgeStartTime = iniFile.GetValue("@13%cPurge_Start_Time");
            boolean isPurgePending = iniFile
            .GetBooleanValue("@14%yPurge_PENDING_Jobs");
            boolean isPurgeCompleted = iniFile
            .GetBooleanValue("@16%yPurge_COMPLETED_Jobs");
            boolean isPurgeCancelled = iniFile
            .GetBooleanValue("@15%yPurge_CANCELLED_Jobs");
            boolean isPurgeError = iniFile.GetBooleanValue("@17%yPurge_ERROR_Jobs");

            String purgeIntervalTime = iniFile.GetValue("@18%tPurge_Interval_Time");
            String purgeJobCount = iniFile.GetValue("@19%tPurge_Job_Count");

            boolean isAutoPurgeIntervalEnabled = iniFile
            .GetBooleanValue("@20%oInterval_Auto_Purge_Enabled");

            String clientNotificationTimeout= iniFile.GetValue("@21%?Client_Notification_Timeout_Ms");
            String useHyperSQL = iniFile.GetValue("@21%?Use_HyperSQL");

            // A missing timeout becomes 5000 and is written into the INI, so the key is present
            // when the file is saved below.
            if ( clientNotificationTimeout == null )
            {
                clientNotificationTimeout = "5000";
                iniFile.SetValue("@21%?Client_Notification_Timeout_Ms", clientNotificationTimeout);
            }
            // A missing host name is stored as an empty string so that the key exists in the saved
            // file.
            if ( sWorkgroupServer == null )
            {
                sWorkgroupServer = "";
                iniFile.SetValue("@10%tInterplay_Engine_Hostname", sWorkgroupServer);
            }
            String sWorkgroupFramework = iniFile.GetValue("@11%?Enable_Interplay_Framework_(Optional)");
            // A missing or empty framework flag becomes "Y". InitializeBrokerWindow treats any
            // value other than n, no or empty as enabled, so a fresh file starts the framework.
            if (sWorkgroupFramework == null || sWorkgroupFramework.equalsIgnoreCase(""))
            {
                sWorkgroupFramework = "Y";
                iniFile.SetValue("@11%?Enable_Interplay_Framework_(Optional)", sWorkgroupFramework);
            }
            // Read before the reset below, so this run still performs a clean start that the user
            // asked for.
            boolean cleanStart = iniFile.GetBooleanValue("@6%yClean_Start");

            // Both null and empty debug values map to "0", so the published property is never null
            // or blank.
            String dbUserDebug = iniFile.GetValue("@8%?DBUserDebug");
            if ( dbUserDebug == null)
                dbUserDebug = "0";
            else if (dbUserDebug.length() == 0)
                dbUserDebug = "0";

            // Same null-or-empty to "0" rule as the user debug value.
            String dbFileDebug = iniFile.GetValue("@9%?DBFileDebug");
            if ( dbFileDebug == null)
                dbFileDebug = "0";
            else if (dbFileDebug.length() == 0)
                dbFileDebug = "0";

            // Update the Clean Start setting back to false...
            iniFile.SetBooleanValue("@6%yClean_Start", false);

            // Save the changes immediately, so that we don't lose cleanstart.
            iniFile.Save();

            // Clean Start as a Y/N value
            String cs = cleanStart ? "Y" : "N";

            // Were going to default these to the current machine name.
            if ( dbMachine == null )
                dbMachine = iMachineName;
            else if ( dbMachine.length() == 0 )
                dbMachine = iMachineName;

            // These are the default values that we'll use to turn off e-mail
            // notification (by making it impossible to instantiate the mail
            // session and doing the appropriate logging.
            if ( smtpServer == null )
                smtpServer = "";

            if ( fromAddress == null )
                fromAddress = "";

            // System.getProperties returns the live property set, so the puts below are seen by
            // later System.getProperty calls anywhere in the process.
            Properties prop = System.getProperties();

            if ( prop != null )
            {
                // Clean start is published as "Y" or "N"; because the INI was already saved with
                // false, the next launch publishes "N" unless the user sets it again.
                prop.put("com.dratetro.dms.broker.db.CleanStart", cs);
                prop.put("com.dratetro.dms.broker.db.MachineName", dbMachine);
                prop.put("com.dratetro.dms.broker.smtp.server", smtpServer);
                prop.put("com.dratetro.dms.broker.smtp.username", smtpUsername);
                prop.put("com.dratetro.dms.broker.smtp.password", smtpPassword);
                prop.put("com.dratetro.dms.broker.from.address", fromAddress);
                prop.put("com.dratetro.dms.broker.db.userdebug", dbUserDebug);
                prop.put("com.dratetro.dms.broker.db.filedebug", dbFileDebug);
                prop.put("com.dratetro.dms.broker.WorkgroupServerName", sWorkgroupServer);
                // A missing HyperSQL entry is published as an empty string.
                if ( useHyperSQL == null )
                    useHyperSQL = "";
                prop.put("com.dratetro.dms.broker.db.useHyperSQL", useHyperSQL);

                // Set the client notification timeout here as well, if it is a valid number.
                try
                {
                    // The parse only validates the text, and the parsed number is not kept. For
                    // example, "5000" is published as is, while "5s" is skipped and logged as
                    // severe.
                    long value = Long.parseLong(clientNotificationTimeout);
                    prop.put("com.dratetro.dms.broker.ClientNotificationTimeout", clientNotificationTimeout);
                }
                catch (NumberFormatException nfe)
                {
                    s_logger.severe("Invalid client notification timeout specified: " + clientNotificationTimeout);
                }

                // support the AutoPurge feature
                // -----------------------------
                // Override with the persistent defaults...
                mPurgeConfigSettings.setAutoPurgeProperties(isAutoPurgeEnabled, purgeStartTime,
                        isPurgePending, isPurgeCancelled, isPurgeCompleted, isPurgeError);

                // Determine defaults.
                long interval = mPurgeConfigSettings.getDefaultInterval();
                try
                {
                    // The interval is in minutes so convert to milliseconds.
                    interval = 60 * 1000L * Long.parseLong(purgeIntervalTime);
                }
                catch (NumberFormatException nfe) {}

                // Same fallback rule as the interval: for example, "50" gives a count of 50, while
                // blank or non-numeric text keeps the configuration default.
                long count = mPurgeConfigSettings.getDefaultJobCount();
                try
                {
                    count = Long.parseLong(purgeJobCount);
                }
                catch (NumberFormatException nfe) {}

                // Override with the persistent defaults...
                mPurgeConfigSettings.setAutoPurgeIntervalProperties(isAutoPurgeIntervalEnabled,
                        interval, count);

                s_logger.info("DMS Broker configuration settings update completed.");
            }
            else
            {
                // Reached only when System.getProperties returned null; in that case no properties
                // are published and purge settings are not updated.
                s_logger.info("The System Properties are not set. The Broker won't be able to process e-mail notifications.");
            }
        }
    }
    //--------------------------------------------------------------------------------------
    private	String GetMachineName()
    {
        String result;
        try
        {
            InetAddress us = InetAddress.getLocalHost();
            result = us.getHostName();
        }
        catch ( UnknownHostException e )
        {
            result = "Unknown";
        }
        return result;
    }
    //--------------------------------------------------------------------------------------
    protected	void InitializeBroker()
    {
        // Force the creation of the Broker class.
        GlobalBroker.getBroker();
    }
    /**
     * Startup sequence with deliberate order. Directories are created before the INI is loaded
     * from the same folder. The GUI exists before System.out is redirected, because FilterStream
     * writes straight into the history pane. The INI is loaded before the framework flag is read.
     * The single-copy check runs before the broker and server are started.
     */
    protected	void InitializeBrokerWindow()
    {

        s_logger.info("Entering BrokerWindow");
        CreateBrokerDirectories();
        iMachineName = GetMachineName();
        s_logger.info("after GetMachineName");
        // The wrapped byte buffer only satisfies the FilterOutputStream constructor; the
        // overridden write methods send the text to the logger and history pane instead.
        iFilterStream = new FilterStream(new ByteArrayOutputStream());
        iOutputStream = new PrintStream(iFilterStream);
        iErrorFilterStream = new DMSErrorFilterStream(new ByteArrayOutputStream());
        iErrorOutputStream = new PrintStream(iErrorFilterStream);

        // Create the GUI...
        //-------------------------------------------
        frame = new AvFrame(kWindowName);
        iStatusText = new AvLabel();
        iHistoryTextArea = new JTextArea();
        iHistoryScrollPane = new JScrollPane();
        iSettingsButton = AvWindowUtilities.NewButton(null, null);
        iQuitButton = AvWindowUtilities.NewButton(null, null);
        iAdminButton = AvWindowUtilities.NewButton(null, null);
        iHelpButton = AvWindowUtilities.NewButton(null, null);

        s_logger.info("after streams");

        // Perform regular license checking after GUI has been primed
        StartLicenseCheck();

        SetUpMRJHandlers();
        s_logger.info("after SetUpMRJHandlers");

        SetUpComponents(frame.getContentPane());
        s_logger.info("after SetUpComponents");

        //Divert System.out....
        //---------------------
        System.setOut(iOutputStream);
        System.setErr(iErrorOutputStream);

        // Load and process the INI File on startup
        //-----------------------------------------
        LoadAndCheckIniFile();

        // If we're NOT using the framework skip this code
        String sUseFW = iIniFile.GetValue("@11%?Enable_Interplay_Framework_(Optional)");
        if (sUseFW.compareToIgnoreCase("n") == 0 || 
                sUseFW.compareToIgnoreCase("no") == 0 ||
                sUseFW.compareToIgnoreCase("") == 0)
        {
            s_logger.info("Framework disabled");

        }
        else
        {
            s_logger.info("Starting Interplay Framework");

            // Any failure, including errors, is only logged, so the window still comes up without
            // the framework.
            try
            {
                startWG5Framework();
            }
            catch (Throwable t)
            {
                s_logger.info("Starting the Framework caused: " + t.getMessage());
            }

            s_logger.info("Finished Starting Interplay Framework");
        }

        // Log a start message
        //--------------------
        s_logger.info("Starting log for \"" + iMachineName + "\" at " + new Date().toString());

        // Set the window icon and position
        //---------------------------------
        frame.SetWindowIcon(kIconLocation);
        frame.PositionWindow(null);
        frame.setVisible(true);

        // Check to see if anyone else is running the broker
        //--------------------------------------------------
        CheckRunability();

        s_logger.info("after LoadAndCheckIniFile");

        // Now let's initialize the Broker instance...
        //--------------------------------------------
        InitializeBroker();

        // Start the webserver here...
        //----------------------------
        if ( StartServer() )
        {
            iStatusText.setText(kRunningLabel);
            iRunning = true;
        }

        s_logger.info("Exiting BrokerWindow");

    }

    /* Constructor */
    public BrokerWindow() 
    {
        InitializeBrokerWindow();

    }
    /* Starts the periodic license check. */
    protected void StartLicenseCheck()
    {
        com.dratetro.dms.utils.RegularSecurityCheck.start(frame);
        s_logger.info("after RegularSecurityCheck");
    }

    //-----------------------------------------
    private void SetUpMRJHandlers()
    {
        if ( MRJApplicationUtils.isMRJToolkitAvailable() )
        {
            MRJApplicationUtils.registerQuitHandler(this);
            MRJApplicationUtils.registerAboutHandler(this);
        }
    }
    //-----------------------------------------
    //-----------------------------------------
    private void showHelp(ActionEvent evt) 
    {
        String hostname = "localhost";
        String url		= HELP_ROOT + "IDH_Broker.html";
        String port 	= "8080";

        HTMLHelpSpawner.openWebsite(frame, hostname, url, port);
    }
    //-----------------------------------------
    private void SetUpComponents(Container contentPane)
    {
        contentPane.setLayout(new GridBagLayout());

        ImageIcon titleIcon = new ImageIcon("../Shared/Images/BrokerHeader.jpg");

        JLabel windowLabel = new JLabel();

        // Falls back to a large centered text title when the header image did not finish loading.
        if ( titleIcon.getImageLoadStatus() != MediaTracker.COMPLETE )
        {
            windowLabel.setText(kWindowName);
            windowLabel.setForeground(Color.black);
            windowLabel.setFont(new Font("SansSerif", Font.PLAIN, 24));
            windowLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }

        contentPane.add(windowLabel, AvWindowUtilities.SetUpGBC(0,0, 0,1, 0,0,
                GridBagConstraints.NONE, GridBagConstraints.WEST, 0,0,0,0));

        //----------------------------
        // Program name
        //----------------------------

        AvLabel machineNameLabel = new AvLabel("Name:");
        contentPane.add(machineNameLabel, AvWindowUtilities.SetUpGBC(0,1, 1,1, 0,0,
                GridBagConstraints.NONE, GridBagConstraints.NORTHEAST, 10,10,0,5));
        AvLabel machineName = new AvLabel(iMachineName);
        contentPane.add(machineName, AvWindowUtilities.SetUpGBC(1,1, 1,1, 0,0,
                GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 10,0,0,10));
        //----------------------------
        // Status
        //----------------------------
        AvLabel statusLabel = new AvLabel("Status:");
        contentPane.add(statusLabel, AvWindowUtilities.SetUpGBC(0,2, 1,1, 0,0,
                GridBagConstraints.NONE, GridBagConstraints.NORTHEAST, 10,10,0,5));

        // The starting status; InitializeBrokerWindow replaces it only after StartServer succeeds.
        iStatusText.setText(kNotRunningLabel);

        contentPane.add(iStatusText, AvWindowUtilities.SetUpGBC(1,2,0,1,1,0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 10,0,0,10));


        //----------------------------
        // History
        //----------------------------

        AvLabel historyLabel = new AvLabel("History:");
        contentPane.add(historyLabel, AvWindowUtilities.SetUpGBC(0,3, 1,1, 0,0,
                GridBagConstraints.NONE, GridBagConstraints.NORTHEAST, 10,10,0,5));

        // Read-only and not focusable, since it only displays redirected console output.
        iHistoryTextArea.setRequestFocusEnabled(false);
        iHistoryTextArea.setToolTipText("This area shows the status output from the Media Services Engine.");
        iHistoryTextArea.setEnabled(true);
        iHistoryTextArea.setEditable(false);
        iHistoryTextArea.setLineWrap(false);
        iHistoryScrollPane.setViewportView(iHistoryTextArea);

        // Using the same size for preferred and minimum keeps the grid from collapsing the history
        // area when the window shrinks.
        Dimension historySize = new Dimension(200,120);
        iHistoryScrollPane.setPreferredSize(historySize);
        iHistoryScrollPane.setMinimumSize(historySize);

        contentPane.add(iHistoryScrollPane, AvWindowUtilities.SetUpGBC(1,3, 0,1,1,1,
                GridBagConstraints.BOTH, GridBagConstraints.CENTER, 10,0,0,10));

        //----------------------------
        // Help button
        //----------------------------
        iHelpButton.setText("Help");
        iHelpButton.setToolTipText("Open a window displaying on-line help");
        contentPane.add(iHelpButton, AvWindowUtilities.SetUpGBC(0,4, 1,1, 0,0,
                GridBagConstraints.NONE, GridBagConstraints.WEST, 10, 10, 10, 10));
        // The Help button is wired to showHelp directly; SymAction is attached only to the
        // Settings, Quit and Admin buttons below.
        iHelpButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showHelp(evt);
            }} );

        //----------------------------
        // Buttons
        //----------------------------
        iSettingsButton.setText("Settings...");
        iSettingsButton.setToolTipText("Configure the Media Services Engine");
        iQuitButton.setText("Quit");
        iQuitButton.setToolTipText("Quit the Media Services Engine");
        iAdminButton.setText("Admin Tool");
        iAdminButton.setToolTipText("Open the Administation Tool in a browser window");

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        // A right-aligned flow layout places the three buttons left to right as Quit, Admin Tool,
        // Settings.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(iQuitButton);
        buttonPanel.add(iAdminButton);
        buttonPanel.add(iSettingsButton);

        contentPane.add(buttonPanel, AvWindowUtilities.SetUpGBC(1,4, 0,1, 0,0,
                GridBagConstraints.NONE, GridBagConstraints.EAST, 10, 10, 10, 10));

        // add events
        //-----------

        // Window events...
        //-----------------
        SymWindow aSymWindow = new SymWindow();
        frame.addWindowListener(aSymWindow);

        // Button events...
        //-----------------
        SymAction lSymAction = new SymAction();
        iSettingsButton.addActionListener(lSymAction);
        iQuitButton.addActionListener(lSymAction);
        iAdminButton.addActionListener(lSymAction);

        // Set up the focus traversal policy to match the UI conventions
        //--------------------------------------------------------------
        JComponent[] focusComps =
        {
                iHelpButton,
                iQuitButton, iAdminButton, iSettingsButton };

        frame.SetUpFocus(focusComps, iAdminButton);

        // Set up the default buttons
        //---------------------------
        frame.SetOKCancelHelp(iSettingsButton, iQuitButton, iHelpButton);
        // Must come after iHelpButton has been created and placed, because JavaHelp attaches to
        // that button.
        initHelp();
    }

    //--------------------------------------------------------------------------------------------------
    private	void CheckRunability()
    {
        // Perform a process check
        //------------------------
        if ( Runcheck.CanRun(kBrokerRunCheckPort) == false )
        {
            AvOptionPane.showMessageDialog(frame,						  

                    "You cannot run multiple copies of the Interplay Media Services Engine\n" 
                    + "application on this machine. This copy will now quit.",
                    "Fatal Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }
    //-----------------------------------------
    /**
     * Check and create some of the Broker directories
     */
    protected	void CreateBrokerDirectories()
    {
        String localDir = getUserDir();
        s_logger.info("Local directory is: " + localDir);
        File  dirToMake = new File(localDir + "jspscratch" + File.separator);
        if ( !dirToMake.exists() )
        {
            dirToMake.mkdirs();
        }
        dirToMake = new File(localDir + "servlets" + File.separator);
        if ( !dirToMake.exists() )
        {
            dirToMake.mkdirs();
        }
        dirToMake = new File(localDir + "store" + File.separator);
        if ( !dirToMake.exists() )
        {
            dirToMake.mkdirs();
        }
        dirToMake = new File(localDir + "webroot" + File.separator);
        s_logger.info("BrokerApplication webroot dir: " + dirToMake.getAbsolutePath());

        if ( !dirToMake.exists() )
        {
            dirToMake.mkdirs();
        }
    }
    /**
     * Returns the directory called name under user.home, or under
     * user.dir if user.home is not set.
     */
    private static String getUserDirFromUserHome(String name)
    {
        String localDir = System.getProperty("user.home");
        if ( localDir == null )
            localDir = System.getProperty("user.dir");

        // Adds a separator only when one is missing, so both "/home/u" and "/home/u/" give the
        // same result.
        if (!localDir.endsWith(File.separator))
            localDir = localDir + File.separator;

        localDir = localDir + name + File.separator;
        return localDir;
    }

    /**
     * Name of the broker service, used for the shared data directory.
     */
    protected String getBrokerServiceName() { 
        return kBrokerServiceName;
    }

    /** Service name of the broker run as a service, also read by the service daemon. */
    public static final String kBrokerServiceName = "InterplaySphereMediaServices";

    /**
     * Resolved fresh on each call from windowService, so the directories and the INI path agree
     * only while that flag is unchanged.
     */
    private String getUserDir()
    {
        // Desktop mode uses a different folder name under the home directory.
        if ( windowService ) 
            return getServiceUserDir(getBrokerServiceName());
        else
            return getUserDirFromUserHome("Avid Interplay Media Services Engine");
    }

    /**
     * The data directory of the broker run as the service serviceName: ALLUSERSPROFILE plus a
     * fixed folder and the service name. If that variable is absent, it falls back to the home
     * directory, with the service name as the folder.
     */
    public static String getServiceUserDir(String serviceName)
    {
        /* all user's profile */
        String userPath = System.getenv("ALLUSERSPROFILE");
        // Without ALLUSERSPROFILE, the service name itself becomes the folder under the home
        // directory.
        if (userPath== null) 
            return getUserDirFromUserHome(serviceName);

        if (!userPath.endsWith(File.separator))
            userPath = userPath + File.separator;
        // For example, "C:\ProgramData" with service name S gives "C:\ProgramData\<fixed
        // folder>\S\", ending with a separator.
        userPath = userPath + "Avid" 
                            + File.separator + serviceName + File.separator;
        return userPath;
    }
    //-----------------------------------------
    protected		void LoadAndCheckIniFile()
    {
        String localDir = getUserDir();
        // Broker.GetBrokerSettings reads the same file
        System.setProperty("com.dratetro.dms.broker.IniFile", localDir + "DMS Broker.ini");

        if ( windowService == true )
        {
            iIniFile = new IniFile(localDir + "DMS Broker.ini" , 
                "@1%tDatabase_Computer_Name=localhost\r\n"                    +
                "@2%tSMTP_Server=\r\n"                                        +
                "@3%tFrom_Address=\r\n"                                       +
                "@4%tSMTP_Username_(Optional)=\r\n"                           +
                "@5%aSMTP_Password_(Optional)=\r\n"                           +
                "@6%yClean_Start=\r\n"										  +
                "@7%?Debug=\r\n"											  +
                "@8%?DBUserDebug=\r\n"										  +
                "@9%?DBFileDebug=\r\n"										  +
                "@10%tInterplay_Engine_Hostname=\r\n"						  +					
                "@11%?Enable_Interplay_Framework_(Optional)=\r\n"	  		  +					
                "@12%oAuto_Purge_Enabled=TRUE\r\n"	  		    			  +					
                "@13%cPurge_Start_Time=12:00 AM\r\n"                  		  +					
                "@14%yPurge_PENDING_Jobs=\r\n"   							  +					
                "@15%yPurge_CANCELLED_Jobs=TRUE\r\n"						  +					
                "@16%yPurge_COMPLETED_Jobs=TRUE\r\n"						  +					
                "@17%yPurge_ERROR_Jobs=TRUE\r\n"							  +					
                "@20%oInterval_Auto_Purge_Enabled=TRUE\r\n"					  +
                "@18%tPurge_Interval_Time=30\r\n"							  +					
                "@19%tPurge_Job_Count=50\r\n"								  +					
                "@21%?Client_Notification_Timeout_Ms=1000\r\n"       		  +                             
                "\r\n"
                );
        } else
        {
            iIniFile = new IniFile(localDir + "DMS Broker.ini" , 
                "@1%tDatabase_Computer_Name=\r\n"							  +
                "@2%tSMTP_Server=\r\n"                                        +
                "@3%tFrom_Address=\r\n"                                       +
                "@4%tSMTP_Username_(Optional)=\r\n"                           +
                "@5%aSMTP_Password_(Optional)=\r\n"                           +
                "@6%yClean_Start=\r\n"										  +
                "@7%?Debug=\r\n"											  +
                "@8%?DBUserDebug=\r\n"										  +
                "@9%?DBFileDebug=\r\n"										  +
                "@10%tInterplay_Engine_Hostname=\r\n"						  +					
                "@11%?Enable_Interplay_Framework_(Optional)=\r\n"	  		  +					
                "@12%oAuto_Purge_Enabled=\r\n"	  		    			      +					
                "@13%cPurge_Start_Time=\r\n"                  		          +					
                "@14%yPurge_PENDING_Jobs=\r\n"   							  +					
                "@15%yPurge_CANCELLED_Jobs=\r\n"						      +					
                "@16%yPurge_COMPLETED_Jobs=\r\n"						      +					
                "@17%yPurge_ERROR_Jobs=\r\n"							      +					
                "@20%oInterval_Auto_Purge_Enabled=\r\n"					      +
                "@18%tPurge_Interval_Time=\r\n"							      +					
                "@19%tPurge_Job_Count=\r\n"								      +					
                "@21%?Client_Notification_Timeout_Ms=\r\n"       		   	  +                             
                "\r\n"
                );
        }
        // Make sure the AutoPurgeConfig & AutoPurgeFeature classes are loaded
        // and initialized.
        enableAutoPurgeFeature(localDir);

        // Update the property settings for DMS Broker's e-mail settings
        // and set up any system properties.
        UpdateNotificationSettings(iIniFile);

        // If we're just starting for the first time, let the user know...
        //----------------------------------------------------------------
        if ( !windowService && iIniFile.CreatedNew() )
        {
            String EOL = System.getProperty("line.separator");
            AvOptionPane.showMessageDialog(frame,			

                    "This appears to be your first time running the Avid Interplay Media Services Engine." + EOL + EOL +
                    "If you wish to enable e-mail notification, please" + EOL +
                    "fill in the SMTP Server and From Address settings." + EOL +
                    "If you leave these fields blank, the Broker will not send" + EOL +
                    "any mail notification as jobs are completed or report errors." + EOL +
                    "Important: If you wish to have automatic purges for jobs, please enable it.",
                    "Welcome to the DMS Broker",

                    JOptionPane.INFORMATION_MESSAGE);
            DoSettings();
        }
    }
    //-----------------------------------------
    /**
     * Enable the auto purge feature
     */
    private void enableAutoPurgeFeature(String localDir)
    {
        if ( iIniFile.CreatedNew() == false )
        {
            // Load the Auto Purge feature from the existing ini file.
            //------------------------------------------
            String dmsBrokerIniFilePath = localDir + "DMS Broker.ini";
            AutoPurgeFeature autoP = AutoPurgeFeature.getInstance(dmsBrokerIniFilePath);
            autoP.loadIniFile();
            autoP.enabled();

            // reload this since the purge settings we saved will also
            // be mixed within this ini file (above file) so we don't
            // get any unknown @ records when we save it back out.
            iIniFile.Load();
        }

        // The config instance receives the values set by the user
        // in the DMS Settings Dialog.
        mPurgeConfigSettings = AutoPurgeConfig.getInstance();
    }
    //-----------------------------------------
    /**
     * Intialize and bring up the Broker UI
     */
    public static void main(String[] args)
    {
        // The constructor already performs the full startup, including showing the window and
        // starting the web server.
        new BrokerWindow().frame.setVisible(true);
    }
    //------------------------------------------
    class SymWindow extends WindowAdapter
    {
        /**
         * Routes the window close through QuitBroker's confirmation instead of exiting directly.
         */
        public void windowClosing(WindowEvent event)
        {
            QuitBroker();
        }
    }
    //------------------------------------------
    protected boolean StartServer()
    {
        if ( iServer == null )
            iServer = new WebServer();

        try
        {
            if ( iServer != null )
                iServer.Start();
        }
        catch ( RuntimeException e )
        {
            return false;
        }

        return ( iServer != null );
    }
    //------------------------------------------
    private boolean StopServer()
    {
        if ( iServer != null )
            iServer.Stop();

        return ( iServer != null );
    }
    //------------------------------------------
    class	SymAction implements ActionListener
    {
        /**
         * Compares the event source by identity against the button fields, so only those exact
         * button objects are matched.
         */
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();

            if ( object == iSettingsButton )
            {
                DoSettings();
            }
            else if ( object == iQuitButton )
            {
                QuitBroker();
            }
            else if ( object == iAdminButton )
            {
                DoAdmin();
            }
            else if ( object == iHelpButton )
            {
                DoHelp();
            }
        }
    }
    //-----------------------------------------
    private		 	void DoAdmin()
    {
        // start the Engine administration process...
        // ------------------------------------------
        synchronized (mAdminUIThreadCS)
        {
            if (mAdminUIThread == null)
            {
                mAdminUIThread = new AdminUIThread();
                mAdminUIThread.start();
            }
            else
            {
                s_logger.info("AdminUI already running");
            }
        }
    }
    //-----------------------------------------
    private 	void DoSettings()
    {
        if ( iIniFile.UpdateWithDialog(frame, 
            "Avid Interplay Media Services Engine Settings", getSettingsDialogHelpUrl(),
                    "IDH_Broker_Settings") )
        {
            iIniFile.Save();

            // Now update system properties.
            //------------------------------
            UpdateNotificationSettings(iIniFile);
        }
    }
    //---------------------------------
    private 	void DoHelp()
    {
    }
    //---------------------------------
    private String getSettingsDialogHelpUrl()
    {
        try
        {
            ClassLoader cl = BrokerWindow.class.getClassLoader();
            URL url = HelpSet.findHelpSet(cl, "Avid_Interplay_Media_Services_Help.hs");
            return url.toString();

        }
        catch ( Exception ee )
        {
            s_logger.log(Level.SEVERE, "HelpSet " + ee.getMessage(), ee);
            s_logger.info("HelpSet: Avid_Interplay_Media_Services_Help.hs not found");
            return null;
        }
    }

    /**
     * Attaches the help topic with id "IDH_Broker" to the Help button. It catches Throwable so
     * that a missing help library or helpset does not stop the window from being built.
     */
    private void initHelp()
    {
        try
        {
            ClassLoader cl = BrokerWindow.class.getClassLoader();
            URL url = HelpSet.findHelpSet(cl, "Avid_Interplay_Media_Services_Help.hs");

            HelpSet hs = new HelpSet(null, url);

            // create a help broker
            HelpBroker hb = hs.createHelpBroker();

            // add help to the button
            hb.enableHelpOnButton(iHelpButton, "IDH_Broker", hs);

        }
        catch ( Throwable e )
        {
            s_logger.log(Level.SEVERE, "HelpSet " + e.getMessage(), e);
            s_logger.info("HelpSet: Avid_Interplay_Media_Services_Help.hs, IDH_Broker not found");
        }
    }

    //---------------------------------
    private void QuitBroker()
    {
        int choice = AvOptionPane.showConfirmDialog(frame, 

                "Do you really want to quit the Media Services Engine?",
                "Quit Confirmation", JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (choice == JOptionPane.YES_OPTION) 
        {
            // Try to guarantee a clean close....
            iServer = null;

            // Notify the Auto Purge Feature that the Engine is being
            // shutdown so that it can stop it.
            getAutoPurgeConfiguration().notifyShutdown();

            frame.setVisible(false);

            // The same lock as DoAdmin, so an admin launch cannot start between this check and the
            // exit.
            synchronized (mAdminUIThreadCS)
            {
                if (mAdminUIThread != null)
                {
                    mAdminUIThread.TerminateAndExit();
                }
            }

            frame.dispose();
            System.runFinalization();

            System.exit(0);
        }
    }
    //-----------------------------------------
    class FilterStream extends FilterOutputStream
    {
        private static final int kMaxHistoryLines = 500;
        private static final int kRemainingHistoryLines = 150;

        private String iNewLineSequence;
        private OutputStream iFileStream;

        /**
         * INFO for standard output; DMSErrorFilterStream raises it to SEVERE for standard error.
         */
        protected Level logLevel = Level.INFO;
        private WG_Logger _WGLog;
        
		/**
		 * Casts to WG_Logger, so passing any other LoggerInterface implementation throws
		 * ClassCastException.
		 */
		public void SetLoggerInterface(LoggerInterface loginterface) {
			_WGLog = (WG_Logger)loginterface;
		}


        public FilterStream(OutputStream aStream)
        {
            super(aStream);
        }
        public void SetFileStream(OutputStream fs)
        {
            iFileStream = fs;
        }
        /**
         * Null or empty arrays are ignored; otherwise the whole array goes through the
         * three-argument write.
         */
        public void write(byte[] byteArray) throws IOException
        {
            if (byteArray != null && byteArray.length > 0)
                write(byteArray, 0, byteArray.length);
        }
        /**
         * Decodes each chunk with the platform default charset, logs it as one record at logLevel,
         * trims the history, appends, and scrolls to the bottom.
         */
        public void write(byte[] byteArray, int offset, int length) throws IOException
        {
            if (byteArray != null && byteArray.length > 0)
            {
                String aString = new String(byteArray, offset, length);

                s_logger.log(logLevel, aString);

                int lc = iHistoryTextArea.getLineCount();
                // For example, with 501 lines it finds the start of line index 351 (501 − 150),
                // deletes everything before it, and leaves 150 lines.
                if (lc > kMaxHistoryLines)
                {
                    try
                    {
                        int truncateStart = iHistoryTextArea.getLineStartOffset(lc - kRemainingHistoryLines);
                        iHistoryTextArea.replaceRange("", 0, truncateStart);
                    }
                    catch (Exception e)
                    {   // Truncation failed, just clear the history...
                        // If the offset lookup or replace fails, the whole history is cleared
                        // rather than left over the limit.
                        iHistoryTextArea.setText("");
                    }
                }
                iHistoryTextArea.append(aString);
    			// Text ending in a bare carriage return gets a newline, so the next output starts
    			// on a new line; "\r\n" already ends in a newline and is left alone.
    			if ( aString.endsWith("\r") )
					iHistoryTextArea.append("\n");
                // Moving the scroll bar to its maximum keeps the newest output in view.
                JScrollBar vScroll = iHistoryScrollPane.getVerticalScrollBar();
                if (vScroll != null)
                    vScroll.setValue(vScroll.getMaximum());
            }
        }
    }
    //-----------------------------------------
    class DMSErrorFilterStream extends FilterStream
    {
        public DMSErrorFilterStream(OutputStream aStream)
        {
            super(aStream);
            logLevel = Level.SEVERE;
        }
    }
    //---------------------------------
    //  We are a quit handler so make sure we quick clean here as well.
    public void handleQuit()
    {
        QuitBroker();
    }

    //---------------------------------
    public void handleAbout()
    {
        ShowSplashScreen();
    }
    //---------------------------------
    private void ShowSplashScreen()
    {
    }
    //---------------------------------
    protected void startWG5Framework()
    {
        try 
        {                  
            WorkgroupProcessSetup wps = WorkgroupProcessSetup.getInstance();                       

            wps.setDaemon();
            wps.setCapabilities(WorkgroupCapability.DAEMON);

            WorkgroupProcessSetup.getInstance().
                    addProductEntry(new AvidProductInfoFactory().create(
                            "Avid Interplay Media Services", getClass()));

            wps.addProductEntry( new Name( "Avid Interplay Media Services" ) );
            wps.addProductEntry(new SimpleProductType(  Locale.ENGLISH, 
                    "Avid Interplay Media Services", 
                    "This is the Avid Interplay Media Services Engine"));
            try {
                wps.addProductEntry(HostName.getLocalHostName());
            } catch (UnknownHostException e) {              
                s_logger.warning("Could not get LocalHostName to register with WorkgroupProcessSetup. Details: " + e);
            }              
            // start framework
            wps.install();
        } catch (Exception e) {
            s_logger.severe(e.getMessage());
        }
    }

    //---------------------------------
    /**
     * OutputHandler from the AdminUI
     *
     */
    class AdminUIStreamHandler extends Thread
    {
        InputStream  mInputStream = null;
        boolean      mExitflag = false;
        String       mAdminUIStreamHandlerCS = "AdminUIStreamHandler";

        public AdminUIStreamHandler(InputStream is, String type)
        {
            mInputStream = is;
            // We don't care if this is running, no.
            setDaemon(true);
            setName("AdminUIStreamHandler - " + type);
        }
        public void run() 
        {
            try
            {
                InputStreamReader streamReader = new InputStreamReader(mInputStream);
                BufferedReader bufferedReader = new BufferedReader(streamReader);

                // Drain the stream so the child process does not block
                while (bufferedReader.readLine() != null)
                {
                }	

                s_logger.info(getName() + " Exiting.");
            }
            catch (Throwable t)
            {
                // Errors end only this drainer thread; they are logged and printed, but the child
                // process is not affected.
                s_logger.log(Level.SEVERE, getName() + " caught exception, exiting.", t);
                t.printStackTrace();
            }
        }
    }

    //---------------------------------
    /**
     * The Administration Thread Class
     *
     */
    class AdminUIThread extends Thread
    {
        String classpath = "./jars;"									+
        "jars/TM_DMS_AdminUI.jar;"										+ 
        "jars/DMSAdminUI.jar;"											+
        "jars/DMSClientjarsrary.jar;"									+
        "jars/BrokerInterface.jar;"										+
        "jars/TransferManagerUI.jar;"									+
        "jars/workgroup-common.jar;"									+
        "jars/DMSHelp.jar;"												+
        "jars/TMHelp.jar";
        /**
         * Main class and single argument passed to the child JVM.
         */
        String mainclass = "com.dratetro.workgroup.tm_dms_adminui.AppFrame";
        String arguments = "-dmsfirst";
        Process mProcess = null;
        /**
         * The constructor appends the hash code, creating a new string object, so each admin
         * thread locks its own object.
         */
        String mCS = "AdminUIThread_";			// Should be unique...

        public AdminUIThread()
        {
            mCS += this.hashCode();
            setDaemon(true);		// We don't care if this is running, no.
            setName("AdminUIThread");
        }

        /**
         * Destroys the child process if one exists and clears the reference. Because it takes mCS,
         * it waits while run is still inside the launch block.
         */
        public void TerminateAndExit()
        {
            try
            {
                synchronized (mCS)
                {
                    if (mProcess != null)
                    {
                        mProcess.destroy();
                        mProcess = null;
                    }
                }
            }
            catch (Throwable t)
            {
                s_logger.log(Level.SEVERE, "Caught error launching AdminUI...", t);
                t.printStackTrace();
            }
        }
        /**
         * Launches and starts the drainers while holding mCS, then waits outside the lock so that
         * TerminateAndExit can destroy the process meanwhile. The final block clears
         * mAdminUIThread on every path, including after exceptions.
         */
        public void run()
        {
            try
            {
                synchronized (mCS)
                {
                    Runtime runtime = Runtime.getRuntime();
                    // Uses the java executable of the running JVM, so the child runs on the same
                    // Java installation.
                    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
                    // The array form of exec passes each argument as is, without shell parsing.
                    // The child reuses this JVM's classpath, taken from java.class.path.
                    mProcess = runtime.exec(new String[] { java, "-cp", System.getProperty("java.class.path"), mainclass, arguments });
                    s_logger.info("Started AdminUI");

                    AdminUIStreamHandler outputHandler = new AdminUIStreamHandler(mProcess.getInputStream(), "StdOut");
                    AdminUIStreamHandler errorHandler = new AdminUIStreamHandler(mProcess.getErrorStream(), "StdErr");
                    outputHandler.start();
                    errorHandler.start();
                }

                // Blocks until the child exits, including when TerminateAndExit destroys it.
                int exitcode = mProcess.waitFor();
                s_logger.info("AdminUI terminated with exit code: " + exitcode);
            }
            catch (Throwable t)
            {
                s_logger.log(Level.SEVERE, "Caught error launching AdminUI...", t);
                t.printStackTrace();
            }
            // Takes the outer lock that DoAdmin and QuitBroker use, so clearing the field cannot
            // race with a new launch or shutdown.
            synchronized (mAdminUIThreadCS)
            {
                mAdminUIThread = null;
            }
        }
    }
}
