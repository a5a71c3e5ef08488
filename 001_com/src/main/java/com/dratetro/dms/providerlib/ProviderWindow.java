/*
 * Runs a job provider either as a Swing window or, in window-service mode, with no UI at all. init
 * opens or creates the settings file and works out the log path. It then loads settings, lays out
 * the window, sets up the logger and creates a connection manager. start runs init if it has not
 * run, connects automatically when the settings allow, and then enables the Connect button.
 * Settings flow from the ini file into fields in GetSettings and on to the connection manager
 * through applyConnMgrSettings. The status and connect-state callbacks repaint labels, icons and
 * the button, and stop tears everything down only once.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.dms.utils.RegularSecurityCheck;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;
import com.dratetro.gui.AvFrame;
import com.dratetro.gui.AvLabel;
import com.dratetro.gui.AvOptionPane;
import com.dratetro.utils.IniFile;
import com.dratetro.workgroup.common.util.HTMLHelpSpawner;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import javax.help.HelpSet;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;

/**
 * Passed as both the first and the second constructor argument of every connection manager it
 * creates, so the manager reads configuration from it and reports status back to it.
 */
public class ProviderWindow implements IProviderConfiguration, IProviderStatus
{
	private AvFrame _AvFrame = null;
	static final String HELP_DIR = "Help/DMSHelp/";
	/**
	 * Read from the Debug_Messages setting in GetSettings and handed to the logger as both of its
	 * levels in setUpLogger.
	 */
	private int _Debug			= 0;
	private String _LogFilePath = null;

	private LoggerInterface _Logger = null ;
	private boolean _bPause = false;
	private boolean _bInit = false;
	/**
	 * When true, entry and exit traces go to standard error, and in doConnect and SetConnectState
	 * also to the logger; nothing here ever clears it.
	 */
	private boolean _bVbose = true;
	/**
	 * Only consulted in init, so setDongleCheck and setDongleKey take effect only when called
	 * before init first runs.
	 */
	private boolean _bDongleCheck = false;
	private String _DongleKey = "";
	private String	_ProviderName;

	private String  _BrokerUrl;
	private String  _productName;		// Product Name; Used in Title &  Formulating log file name etc.
	private String  _imageName;		// Resource name for Image
	private String  _userVisibleAppName = null;
	private IEngineFactory _EngineFactory;
	private IEngine _Engine = null;
	/**
	 * Loaded from the Automatically_Connect setting by GetSettings, so a value from setAutoConnect
	 * is overwritten the next time settings are reloaded.
	 */
	private boolean 	_Autoconnect;
	private boolean _bConnected = false;
	private int _ConnectState = 0;	// 0 = disconnected, 1 = connecting, 2 = connected
	private boolean 	_binNameOfDay = false;
	/**
	 * Created in init if absent and replaced by a fresh instance on every doConnect, so a
	 * reference to an earlier manager goes stale after a reconnect.
	 */
	private connManager _ConnMgr;
	private PrintStream _LogFile;
	private long _LastTime;
	/**
	 * The starting value 1 also ends up in _DefaultIniContent, whose initializer runs later in
	 * declaration order, until setMaxJobsSupported rebuilds that text.
	 */
	private int _MaxJobs = 1;
	private String _pendingMessage = "";

	private String  _DefaultWorkspace;
	private String  _UnityName;
	private String  _ProjectName;
	private String  _BinName;

	private boolean _bTerminated = false; //Used to prevent reentrancy in stop()

	private boolean _WindowService = false;
	private String  _DefaultProviderName;
	/**
	 * Pushed to a connection manager only in doConnect, not in applyConnMgrSettings, so changes
	 * apply from the next connect on.
	 */
	private boolean _ReconnectAllowed = true;
	private int _SubmitResultInterval = 5;
	/**
	 * A java.util.logging logger named after the package; here it records only button clicks,
	 * separate from the provider log in _Logger.
	 */
	private static final Logger LOG = Logger.getLogger(ProviderWindow.class.getPackage().getName());
	private JProgressBar[] progressBars = new JProgressBar[10];

	public void setSubmitResultInterval(int interval)
	{
		// Takes effect on the next doConnect, the only place the interval reaches a connection
		// manager.
		_SubmitResultInterval = interval;
	}

	public void setReconnectAllowed(boolean value)
	{
		_ReconnectAllowed = value;
	}

	public void setUserVisibleAppName(String AppName)
	{
		// useful in case the app name is different from product name.
		this._userVisibleAppName = AppName;
	}

	/**
	 * Must be set before init, which decides from this flag whether to build any Swing components
	 * at all.
	 */
	public void set_windowService(boolean set)
	{
		// If true, the produced app will NOT have any UI and will run as a window service.
		this._WindowService = set;
	}

	public void setDefaultProviderName(String value)
	{
		// Used only as the provider name in the window-service default ini content built by
		// buildDefaultIniContent.
		this._DefaultProviderName = value;
	}

	/// <summary>
	/// Combine local machine name, app name and the last digits of the current time to formulate a Provider Name
	/// </summary>
	public String getAutoGenerateProviderName()
	{
		String retProviderName = "";
		try
		{
			// If the host name can't be resolved the result starts with an empty string, giving
			// for example "_App_1234".
			InetAddress inetAddr = InetAddress.getLocalHost();
			retProviderName = inetAddr.getHostName();
		}
		catch (UnknownHostException ignored) {}

		if (null == _userVisibleAppName || 0 == _userVisibleAppName.length())
		{
			// _userVisibleAppName should be set to some kind of non-null value.
			_userVisibleAppName = _productName;
		}

		String millis = Long.toString( System.currentTimeMillis());


		// The suffix is the last four digits of the millisecond clock, for example host "studio1",
		// app "Edit" and clock 1700000012345 give "studio1_Edit_2345".
		retProviderName += "_" + _userVisibleAppName + "_" + millis.substring(millis.length() - 4);

		return retProviderName;}

	/**
	 * Reloads the engine host, provider name, auto-connect, job limit and debug level from the
	 * settings file into fields, then pushes them to any existing connection manager.
	 */
	public void GetSettings()
	{
		// A host stored under the older broker key is moved to the engine key and the file is
		// saved, so later reads find it in one place.
		String hostname = _SettingsFile.GetValue(SETTING_MEDIA_SERVICES_ENGINE_HOSTNAME);
		if (hostname == null)
		{
			hostname = _SettingsFile.GetValue(SETTING_BROKER_HOSTNAME);
			if(hostname != null)
			{
				_SettingsFile.RemoveProperty(SETTING_BROKER_HOSTNAME);
				_SettingsFile.SetValue(SETTING_MEDIA_SERVICES_ENGINE_HOSTNAME, hostname);
				_SettingsFile.Save();
			}
		}


		// The broker's web port is 8080 unless -Dcom.dratetro.dms.broker.port names another.
		_BrokerUrl = "http://"  + hostname + ":" + System.getProperty("com.dratetro.dms.broker.port", "8080") + "/Broker";
		_ProviderName = _SettingsFile.GetValue(SETTING_PROVIDER_NAME);


		// This runs before a missing name is generated below; in init the label is built later by
		// SetUpComponents, which picks up the final name.
		if (_nameLabel != null && _ProviderName != null)
			_nameLabel.setText(_ProviderName);

		// An empty or missing name is replaced by a generated one and saved, so the next start
		// reuses it instead of generating another.
		if (null == _ProviderName || 0 == _ProviderName.length())
		{
			_ProviderName = getAutoGenerateProviderName();
			_SettingsFile.SetValue(SETTING_PROVIDER_NAME, _ProviderName);
			_SettingsFile.Save();
		}
		_Autoconnect = _SettingsFile.GetBooleanValue(SETTING_AUTO_CONNECT);


		// A stored value of -1 is treated as unset, and the current _MaxJobs is written and saved
		// as the default.
		if (_SettingsFile.GetIntValue(SETTING_MAX_JOBS)==-1)
		{
			_SettingsFile.SetValue(SETTING_MAX_JOBS,new Integer(_MaxJobs).toString());
			_SettingsFile.Save();
		}
		// Example: a stored 20 becomes 16 and a stored 0 becomes 1; the clamp applies in memory
		// only, and the file keeps what was stored.
		_MaxJobs = _SettingsFile.GetIntValue(SETTING_MAX_JOBS);
		_Debug = _SettingsFile.GetIntValue(SETTING_DEBUG_MESSAGES);
		// Clamp Maxjobs to the range 1..16
		if (_MaxJobs<1)
			_MaxJobs = 1;
		if (_MaxJobs>16)
			_MaxJobs = 16;

		applyConnMgrSettings();
	}

	/**
	 * Called from GetSettings, init and doConnect; does nothing while no manager exists.
	 */
	private void applyConnMgrSettings()
	{
		// apply the current set of settings to the connection manager, if it exists.
		if (_ConnMgr != null)
		{
			_ConnMgr.SetStatusTimer(10);
			_ConnMgr.SetMaxJobs(_MaxJobs);
			_ConnMgr.SetDefaultWS(_DefaultWorkspace);
			_ConnMgr.SetBinName(_BinName);
			_ConnMgr.SetProjectName(_ProjectName);
			_ConnMgr.SetBinNameOfDay(_binNameOfDay);
			_ConnMgr.setBroker(_BrokerUrl);
			_ConnMgr.setProvider(_ProviderName);
			_ConnMgr.SetUnityName(_UnityName);
			_ConnMgr.SetAllowMultipleInstances(_bInstanceMode);
		}
	}

	/// <summary>
	///	Startup and setup of the IniFile settings object.
	/// </summary>
	void initIniFile()
	{
		// The directory comes from Provider and depends on whether this runs as a window service.
		String path =   Provider.getUserApplicationPath(getProductName(), _WindowService);
		openIniFile(path);
	}

	/**
	 * Used only in window-service mode, where there is no settings dialog, so it fills in the
	 * default provider name and a localhost engine.
	 */
	String buildDefaultIniContent()
	{
		String defaultIniContent =
						"@1%tProvider_Name=" + _DefaultProviderName + "\r\n" +
						SETTING_MEDIA_SERVICES_ENGINE_HOSTNAME +
						"=localhost\r\n" +
						SETTING_AUTO_CONNECT +
						"=TRUE\r\n" +
						SETTING_DEBUG_MESSAGES +
						"=1\r\n" +
						SETTING_MAX_JOBS +
						"=" + _MaxJobs +
						"\r\n";
		return defaultIniContent;
	}

	/// <summary>
	/// Open the ini file from a user settable directory, or use default content
	/// </summary>
	void openIniFile(String iniPath)
	{
		String iniFileDirectory         = iniPath;
		// The file name is appended with no separator, so iniPath must already end in one.
		String completeIniFileName      = iniFileDirectory + _IniFileName;
		String content                  = _DefaultIniContent;

		// Failing to create the directory is only reported, and opening the settings file goes
		// ahead either way.
		if (Provider.createUserApplicationDir(iniFileDirectory))
			System.err.println("Created directory: " + iniFileDirectory);
		else
			System.err.println("Could not create directory: " + iniFileDirectory);


		// Service mode swaps in content with a real name and host, while the window uses blank
		// fields that the first-run dialog asks for.
		if ( _WindowService )
		{
			content = buildDefaultIniContent();
		}


		// Extra parameters are appended after the base default content, so they add entries at its
		// end.
		if ( _IniFileExtraParams.length() > 0 )
		{
			String contentToUse =  new String(content + _IniFileExtraParams);
			_SettingsFile   = new IniFile(completeIniFileName, contentToUse);
		}
		else
		{
			_SettingsFile   = new IniFile(completeIniFileName, content);
		}
	}

	/**
	 * Does no setup: the window, settings and logger exist only after init or start.
	 */
	public ProviderWindow()
	{
		if (true == _bVbose) System.err.println("+++++++ProviderWindow.Ctor ENTERING");

		_bTerminated = false;
	}

	/**
	 * Builds everything once; later calls return early because of _bInit, although they still
	 * reset _bTerminated first.
	 */
	public void init()
	{
		_bTerminated = false;

		if (true == _bVbose) System.err.println("+++++++ProviderWindow.init ENTERING");

		if (true == _bInit)
		{
			if (true == _bVbose) System.err.println("+++++++ProviderWindow.init Already done. EXITING");
			return;
		}

		// Components are made before the dongle check so that its dialog has a parent frame; in
		// service mode the frame stays null.
		if ( _WindowService == false )
		{
			_AvFrame = new AvFrame();
			_AvFrame.setTitle(this.getProductName());
			helpButton = _AvFrame.NewButton("Help", null);
			quitButton = _AvFrame.NewButton("Quit", null);
			settingsButton = _AvFrame.NewButton("Settings...", null);
			connectButton = _AvFrame.NewButton("Connect", null);
			historyArea = new JTextArea();
			historyScroll = new JScrollPane();
			this._StatusLabel = new AvLabel(Defs.kStatusText[Defs.kStatusIdle]);
			_statusDetailLabel = new AvLabel("");
			_finishedJobsLabel = new AvLabel("");
			_statusIconLabel = new JLabel();
			_animationLabel = new JLabel();
		}

		// ProviderWindow should always do a  dongle check for a given key, if it has been set by the application.
		System.err.println("_bDongleCheck = " + _bDongleCheck);
		if (_bDongleCheck)
		{
			com.dratetro.dms.utils.RegularSecurityCheck.start(_AvFrame);
			String value = System.getProperty( _DongleKey);
			// Unless the system property named by _DongleKey equals "true", ignoring case, a
			// dialog is shown and the JVM exits at once.
			if (null == value || false == value.equalsIgnoreCase("true"))
			{
				AvOptionPane.showConfirmDialog(_AvFrame,
						"Could not find valid DMS Dongle",
						"Bad Dongle",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE);
				System.runFinalization();
				System.exit(0);
			}
		}

		// Must come before GetSettings, which reads _SettingsFile.
		this.initIniFile();

		// get path and name of LOG FILE
		_LogFilePath    = null;
		// Logs go under the user's home, or the working directory if there is no home, in a folder
		// named after the product.
		String homePath = System.getProperty("user.home");
		if (null == homePath)
			homePath    = System.getProperty("user.dir");

		if (!homePath.endsWith(File.separator))
			homePath += File.separator;

		String logFolderPath = homePath + getProductName() + File.separator;
		// Only the window mode creates the logs folder here; service mode relies on it already
		// existing.
		if (! _WindowService)
		{
			File logFolder = new File(logFolderPath + "logs" + File.separator);
			if (!logFolder.exists())
			{
				// create the structure, if does not exist already
				logFolder.mkdirs();
			}
		}

		// MONTH is 0-based, hence the +1. HOUR_OF_DAY is the 24-hour field, so 2 and 14
		// o'clock give different names. Example: month field 2, day 7, hour 2 and minute 5 give
		// "ProviderLog.3-7-2-5.txt".
		Calendar cal = Calendar.getInstance();
		int mon = (cal.get(Calendar.MONTH)) + 1;
		String timeDate = "";
	  timeDate = "" + mon + "-" + cal.get(Calendar.DATE) + "-"
						+ cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE);
		timeDate = timeDate.replace(':', '-');

		_LogFilePath = logFolderPath + "logs" + File.separator + "ProviderLog" +
						"." + timeDate + ".txt";

		// Runs after the settings file is open and before SetUpComponents, so the layout can show
		// the provider name.
		GetSettings();

		if (false == _WindowService)
			SetUpComponents(this._AvFrame.getContentPane());

		// Comes after SetUpComponents because the logger is given historyArea, which is null in
		// service mode.
		setUpLogger();
		_Logger.Log("I am " + _ProviderName, LoggerInterface.Type_Log, "Provider", "Window");
		_Logger.Log("I can do " + _MaxJobs + " jobs", LoggerInterface.Type_Log, "Provider", "Window");
		_Logger.Log("Default workspace is " + _DefaultWorkspace, LoggerInterface.Type_Log, "Provider", "Window");

		// The manager takes _Logger, so it must be created after setUpLogger.
		if (_ConnMgr == null)
			_ConnMgr = new connManager(this,this,this._Logger,_imageName);

		applyConnMgrSettings();

		if (false == _WindowService)
		{
			_AvFrame.PositionWindow(null);
			_AvFrame.setVisible(true);

			// A newly created settings file triggers the welcome message and the settings dialog
			// before the user can act.
			showFirstRunIfNeeded(_SettingsFile);
		}

		// Set only after all the setup above has run; until then every call to init repeats it.
		_bInit = true;

		// the connect button stays disabled until start() is called
		if (false == _WindowService)
		{
			connectButton.setEnabled(false);
		}

		if (true == _bVbose) System.err.println("+++++++ProviderWindow.init EXITING");
	}

	private void showFirstRunIfNeeded(IniFile iniFile)
	{
		// Fires only when the IniFile reports that it created the file on this run.
		if (iniFile != null && iniFile.CreatedNew())
		{
			showWelcomeDialog();
			DoSettings();
		}
	}

	private void openHelp(ActionEvent e)
	{
		// Help is always fetched from the engine host on port 8080, for example HELP_DIR +
		// "IDH_Broker.html" with the default topic, independent of the port property used for the
		// broker URL.
		String broker = this.getEngineHostname();
		if ((broker != null) && (broker.length() > 0))
			HTMLHelpSpawner.openWebsite(_AvFrame, broker, HELP_DIR + _dmsHelpTopic + ".html", "8080");
		else
			AvOptionPane.showMessageDialog(_AvFrame, "Please set hostname in the settings dialog", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Lays out a grid with captions in column 0, values in column 1 and icons or progress bars in
	 * column 2, and buttons in row 7. Expects the components made in init.
	 */
	private void SetUpComponents(Container content)
	{
		if (true == _bVbose) System.err.println("+++++++ProviderWIndow.SetUpComponents ENTERING");

		// Modify GridBagConstraints here to set layout
		content.setLayout(new GridBagLayout());

		// Header
		JLabel header = new JLabel();
		_nameLabel = new AvLabel();
		ImageIcon headerIcon = new ImageIcon(getHeaderImagePath());
		// Falls back to a large text header with the product name when the header image doesn't
		// fully load.
		if (headerIcon.getImageLoadStatus() == MediaTracker.COMPLETE)
		{
			header.setIcon(headerIcon);
		}
		else {
			header.setText(this.getProductName());
			header.setFont(new Font("SansSerif", Font.PLAIN, 24));
			header.setHorizontalAlignment(SwingConstants.CENTER);
		}
		content.add(header, _AvFrame.SetUpGBC( 0, 0, 0, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0));

		// Provider name
		AvLabel nameTitle = new AvLabel("Name:");
		content.add(nameTitle, _AvFrame.SetUpGBC( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 0, 10, 0, 10));
		_nameLabel = new AvLabel(" ");
		if (_ProviderName != null)
		_nameLabel.setText(_ProviderName);
		content.add(_nameLabel, _AvFrame.SetUpGBC( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0));

		// Status (text in label)
		AvLabel statusTitle = new AvLabel("Status:");
		content.add(statusTitle, _AvFrame.SetUpGBC( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHEAST, 0, 10, 0, 10));
		content.add(_StatusLabel, _AvFrame.SetUpGBC( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHWEST, 0, 0, 0, 0));
		content.add(_statusDetailLabel, _AvFrame.SetUpGBC( 1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHWEST, 0, 0, 0, 0));

		// Start time.
		AvLabel clockTitle = new AvLabel("Start Time:");
		content.add(clockTitle, _AvFrame.SetUpGBC( 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 0, 10, 0, 10));
		Date now = new Date();
		// The start time is captured once, when the layout is built, and never refreshed.
		AvLabel _clockLabel = new AvLabel(now.toString());
		content.add(_clockLabel, _AvFrame.SetUpGBC( 1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0));

		// Finished Jobs
		AvLabel finishedJobsTitle = new AvLabel("Finished Jobs:");
		content.add(finishedJobsTitle, _AvFrame.SetUpGBC( 0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 0, 10, 0, 10));
		content.add(_finishedJobsLabel, _AvFrame.SetUpGBC( 1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0));

		// 'traffic light' status indicator.
		_labelIdleIcon      = new ImageIcon(kIdleLabelImage);
		_animationIdleIcon      = new ImageIcon(kIdleAnimationImage);
		_labelProcessingIcon    = new ImageIcon(kProcessingLabelImage);
		_animationProcessingIcon= new ImageIcon(kProcessingAnimationImage);

		_statusIconLabel.setIcon(_labelIdleIcon);
		_animationLabel.setIcon(_animationIdleIcon);

		content.add(_statusIconLabel, _AvFrame.SetUpGBC( 2, 2, 1, 1, 0.0, 0.0,
		GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, 0, 10));

		content.add(_animationLabel, _AvFrame.SetUpGBC( 2, 3, 1, 1, 0.0, 0.0,
		GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, 0, 10));

		// Registering the label as observer lets the animated image repaint it; SetStatus moves
		// the observer when the animation changes.
		_animationIdleIcon.setImageObserver(_animationLabel);

		// History text area with label
		AvLabel historyTitle = new AvLabel("History:");
		content.add(historyTitle, _AvFrame.SetUpGBC( 0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.NORTHEAST, 10, 10, 0, 10));
		historyArea.setEditable(false);
		historyArea.setToolTipText("Maintains a history of the jobs processed, etc.");

		historyScroll.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		historyScroll.getViewport().add(historyArea);
		historyScroll.setMinimumSize(new Dimension(300, 120));
		historyScroll.setPreferredSize(new Dimension(300, 120));
		content.add(historyScroll, _AvFrame.SetUpGBC( 1, 6, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 10, 0, 0, 10));

		// The four bars start hidden and sit in column 2 alongside the status icons; GridBagLayout
		// sets their bounds, not these size and location calls.
		progressBars[0] = new JProgressBar(0, 100);
		progressBars[0].setSize( new Dimension(200, 20));
		progressBars[0].setLocation( new Point ( 30, 10));
		progressBars[0].setVisible(false);
		content.add(progressBars[0], _AvFrame.SetUpGBC( 2, 1, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 10, 0, 0, 10));

		progressBars[1] = new JProgressBar(0, 100);
		progressBars[1].setSize( new Dimension(200, 20));
		progressBars[1].setLocation( new Point ( 30, 10));
		progressBars[1].setVisible(false);
		content.add(progressBars[1], _AvFrame.SetUpGBC( 2, 2, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 10, 0, 0, 10));

		progressBars[2] = new JProgressBar(0, 100);
		progressBars[2].setSize( new Dimension(200, 20));
		progressBars[2].setLocation( new Point ( 30, 10));
		progressBars[2].setVisible(false);
		content.add(progressBars[2], _AvFrame.SetUpGBC( 2, 3, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 10, 0, 0, 10));

		progressBars[3] = new JProgressBar(0, 100);
		progressBars[3].setSize( new Dimension(200, 20));
		progressBars[3].setLocation( new Point ( 30, 10));
		progressBars[3].setVisible(false);
		content.add(progressBars[3], _AvFrame.SetUpGBC( 2, 4, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 10, 0, 0, 10));

		// buttons - setup a FlowLayout
		helpButton.setToolTipText("Open a browser window displaying on-line help for this window");
		content.add(helpButton, _AvFrame.SetUpGBC( 0, 7, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, 10, 10, 10, 10));
		helpButton.addActionListener(new ActionListener() {

			public void actionPerformed( ActionEvent evt )
			{
				openHelp(evt);
			}
		});

		quitButton.setToolTipText("Exit the provider application");
		settingsButton.setToolTipText("Specify the settings for the provider");
		connectButton.setToolTipText("Connect to the Media Services Engine and start processing jobs");

		// Buttons Panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(quitButton);
		buttonPanel.add(settingsButton);
		buttonPanel.add(connectButton);
		content.add(buttonPanel, _AvFrame.SetUpGBC( 1, 7, GridBagConstraints.REMAINDER, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 10, 10, 10, 10));

		// System handle close with confirmation
		_AvFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing( WindowEvent e)	{ confirmQuit(e); }
		});

		// Button event listeners
		ButtonActionListener bl = new ButtonActionListener();
		quitButton.addActionListener(bl);
		settingsButton.addActionListener(bl);
		connectButton.addActionListener(bl);

		// Window icon
		Image newWindowIcon = null;
		// Looks up "/images/<imageName>.png" on the classpath and falls back to getIconPath only
		// when that resource is not found.
		URL url = this.getClass().getResource("/images/"+_imageName+".png");
		if (url != null)
		{
			newWindowIcon = Toolkit.getDefaultToolkit().getImage(url);
		}
		if (newWindowIcon != null)
		{
			_AvFrame.setIconImage(newWindowIcon);
		}
		else
		{
			_AvFrame.SetWindowIcon(getIconPath());
		}
		// Keep this at the end of the windowing code
		JComponent[] controls = { quitButton, settingsButton, connectButton, helpButton };
		_AvFrame.SetUpFocus(controls, connectButton);
		_AvFrame.SetOKCancelHelp(connectButton, quitButton, helpButton);

	}

	void showWelcomeDialog()
	{
		String message =
						"This appears to be your first time running this version of " + _productName + " \n\n" +
						"Before using the Provider, you must configure the Provider by specifying\n" +
						"the name of your Media Services Engine and optinoally the name of " +
						"the Provider\n";

		AvOptionPane.showMessageDialog(_AvFrame, message, "Welcome to the " + _productName, JOptionPane.INFORMATION_MESSAGE);
	}

	// Override these methods to customize for different derived classes.
	String getHeaderImagePath()
	{
		return "../Shared/Images/SendToBrowseProviderHeader.jpg";
	}

	void setProductName(String Name)
	{
		_productName = Name;
	}

	void setImageName(String Name)
	{
		_imageName = Name;
	}

	void setEngineFactory(IEngineFactory engineFactory)
	{
		this._EngineFactory = engineFactory;
	}

	void setEngine(IEngine engine)
	{
		this._Engine = engine;
	}

	public IEngineFactory getEngineFactory()
	{
		return _EngineFactory;
	}


	/**
	 * Returns null for factories that implement only IEngineFactory; stop uses this to decide
	 * whether to call Destroy.
	 */
	public IEngineFactoryEx getEngineFactoryEx()
	{
		if (_EngineFactory instanceof com.dratetro.dms.providerlib.IEngineFactoryEx)
		{
			return (com.dratetro.dms.providerlib.IEngineFactoryEx)_EngineFactory;
		}
		else
		{
			// Old Provider. No EngineFactoryEx
			return null;
		}
	}

	String getProductName()
	{
		return _productName;
	}

	// Override these methods to customize for different derived classes.
	String getIconPath()
	{
		return "../Shared/Images/SendToBrowseIcon.gif";
	}


	public void start()
	{
		System.err.println("ProviderWindow::start");
		// Lets a host call start alone; init's own guard makes a second call harmless.
		if (false == _bInit)
			init();

		// Auto-connect needs a manager, the setting turned on, and a built broker URL; doConnect
		// then runs on this calling thread and may block while the engine is not ready.
		if (_ConnMgr != null && _Autoconnect && _BrokerUrl != null && _BrokerUrl.length() > 0)
		{
			doConnect();
		}

		// the connect button becomes usable once started
		if (this.connectButton != null && _WindowService == false)
		{
			connectButton.setEnabled(true);
		}
	}

	/**
	 * Shuts down in a fixed order: log the quit, kill the engine, destroy the extended factory,
	 * terminate the manager, then dispose the window.
	 */
	public  void stop()
	{
		System.err.println("ProviderWindow::stop");
		// _bTerminated also makes SetStatus ignore callbacks that arrive during shutdown.
		if (_bTerminated)
		{
			// Ignore another call to terminate
			return;
		}

		_bTerminated = true;

		if (null != _Logger)
		{
			_Logger.Log("Quiting Application");
		}

		if (null != _Engine)
		{
			_Engine.kill();
		}

		if (getEngineFactoryEx() != null)
		{
			getEngineFactoryEx().Destroy();
		}

		System.err.println("before _ConnManager.terminate()");

		if (null != _ConnMgr)
		{
			_ConnMgr.terminate();
		}

		if (!_WindowService)
		{
			System.err.println("before setVisible()");
			_AvFrame.setVisible(false);
			System.err.println("before dispose()");
			_AvFrame.dispose();
		}

	  System.err.println("before runFinalization()");
		// request a clean up of unused system resources
		System.runFinalization();

		System.err.println("before exit()");

		// Only the window exits the JVM; a window service returns to its host, which is the only
		// case that reaches the last print.
		if (!_WindowService)
		{
			// bring down the JVM
			System.exit(0);
		}
		System.err.println("after exit()");
	}

		// -----------------------------------------------------------------------
	// Button actions.
	// -----------------------------------------------------------------------

	void confirmQuit(WindowEvent e)
	{
		String message = "";
		String jobWarning = "Job Running! ";

		// The job warning is added only when a manager exists and reports a running job.
		if (_ConnMgr != null && _ConnMgr.jobRunning())
		{
			message = jobWarning;
			message += "Do you really want to quit?";
		}
		else
		{
			message = "Do you really want to quit?";
		}
		// Only Yes stops; No, Cancel or closing the dialog leave the provider running.
		int answer = AvOptionPane.showConfirmDialog(_AvFrame, message, "Quit Confirmation", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer == JOptionPane.YES_OPTION)
		{
			stop();
		}
	}

/**
 * Returns false when the engine host or the provider name is missing, checking the host first so
 * at most one message appears; in service mode it returns without any dialog.
 */
public boolean CheckSettings()
{
		boolean pass = true;
	// Minimal check, name of communication server set.
		String hostname = _SettingsFile.GetValue(SETTING_MEDIA_SERVICES_ENGINE_HOSTNAME);
		if (hostname == null)
		{
			hostname = _SettingsFile.GetValue(SETTING_BROKER_HOSTNAME);
			if(hostname != null)
			{
				_SettingsFile.RemoveProperty(SETTING_BROKER_HOSTNAME);
				_SettingsFile.SetValue(SETTING_MEDIA_SERVICES_ENGINE_HOSTNAME, hostname);
				_SettingsFile.Save();
			}
		}


		// bring name into memory.
		String name = _SettingsFile.GetValue(SETTING_PROVIDER_NAME);

		if(hostname == null	|| hostname.equals(""))
		{
			if ( !_WindowService )
			AvOptionPane.showMessageDialog(_AvFrame, "You must specify a name for the Media Services Engine.", "Settings Error", JOptionPane.ERROR_MESSAGE);
			pass = false;
		}
		else if(name == null	|| name.equals(""))
		{
			if ( !_WindowService )
		AvOptionPane.showMessageDialog(_AvFrame, "You must specify a name for this Provider.", "Settings Error", JOptionPane.ERROR_MESSAGE);
			pass = false;
		}
		return pass;
	}


	/**
	 * Builds a fresh manager, creates an engine, waits for it to be ready, and starts the manager;
	 * any failure, including the not-ready timeout, ends in the catch below.
	 */
	private void doConnect()
	{
		String method = "DoConnect";
	if(true == _bVbose)_Logger.Log("+++++++ProviderWindow.DoConnect Entering", LoggerInterface.Type_Log,"Provider", method);


		// reflect the new status
		SetStatus(Defs.kValidationandInitializing);

		// Replacing the manager drops any previous instance, so each connect starts from clean
		// manager state with the current settings.
		_ConnMgr = new connManager(this,this,this._Logger,_imageName);
		_ConnMgr.setReconnectAllowed(_ReconnectAllowed);
		_ConnMgr.setSubmitResultInterval(_SubmitResultInterval);
		applyConnMgrSettings();

		Object userData = null;
		SetConnectState(Defs.kConnectStateConnecting);

		try
		{
			IEngine engine = _EngineFactory.CreateEngine(this._Logger);

			int _retrynum = 0;
			// Up to 60 retries spaced 10 seconds apart, that is 61 readiness checks over about 600
			// seconds, all on the calling thread.
			final int MAX_RETRIES = 60;

			final long SLEEP_TIME = 10;
			boolean status = engine.isReadyToConnect();
			while(!status && _retrynum < MAX_RETRIES)
			{
				_Logger.Log("Engine initialization Not Complete. Provider not yet ready to connect.", LoggerInterface.Type_Log,"Provider", method);
				System.err.println("Engine initialization Not Complete. Provider not yet ready to connect.");
				try {
					Thread.sleep(SLEEP_TIME*1000);
				} catch (InterruptedException ex) {
					_Logger.Log("Engine initialization Sleep call interrupted.", LoggerInterface.Type_Log,"Provider", method);
					System.err.println("Engine initialization Sleep call interrupted.");
				}
				status = engine.isReadyToConnect();
				_retrynum++;
			}
			if(!status)
			{
				// The throw routes the timeout through the same catch as an engine creation
				// failure.
				SetConnectState(Defs.kConnectStateDisconnected);
				throw new Exception("Provider is not ready to connect.");
			}
			else {
				SetConnectState(Defs.kConnectStateConnected);
				_Logger.Log("Initialization complete. Provider is ready to connect. retrynum = " + _retrynum , LoggerInterface.Type_Log,"Provider", method);
				System.err.println("Initialization complete. Provider is ready to connect. retrynum = " + _retrynum);
			}
			_ConnMgr.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			// On failure the button returns to Connect, the error status and a dialog are shown,
			// the manager is disconnected, the click latch is cleared and settings are reloaded.
			SetConnectState(Defs.kConnectStateDisconnected);

			_Logger.Log("Engine initialization failed: " + ex.getMessage() , LoggerInterface.Type_Log,"Provider", method);
			System.err.println("Engine initialization failed: " + ex.getMessage());

			SetStatus(Defs.kInitializationError);
			if (!_WindowService)
				AvOptionPane.showMessageDialog(_AvFrame, Defs.kStatusText[Defs.kInitializationError], JOptionPane.ERROR_MESSAGE);
			_ConnMgr.disconnect();
			setConnectIntiated( false );
			GetSettings();
		}


	}

	void onQuitClicked(ActionEvent e)
	{
		LOG.warning("Quit button has been clicked");
		confirmQuit(null);
	}

	void onConnectClicked(ActionEvent e)
	{
		LOG.warning("Connect/Disconnect button has been clicked");

		// A click is ignored while connectInitiated is set; it is cleared here only by the failure
		// path of doConnect.
		if (connectInitiated == false)
		{

			setConnectIntiated( true );

			// In the connecting or connected state the same button disconnects and reloads
			// settings; otherwise it starts a connect.
			if ((_ConnectState == Defs.kConnectStateConnecting) || (_ConnectState == Defs.kConnectStateConnected))
			{
				_ConnMgr.disconnect();
				GetSettings();
			}
			else
			{
				// off the event thread, which doConnect would hold while the engine is not ready
				new Thread(this::doConnect, "Connect " + _ProviderName).start();
			}

		}
	}

	/**
	 * @param e whether a connect has been initiated
	 */
	public  void setConnectIntiated(boolean e) {
			this.connectInitiated = e;
	}

	public void DoSettings()
	{
			// Saves only when the dialog reports a change or acceptance, and reloads fields only
			// while disconnected, so a live connection keeps its settings until it disconnects.
			if (_SettingsFile.UpdateWithDialog(_AvFrame, "Provider Settings",getHelpSetName(),_providerSettingsHelpTopic ))
			{
				_SettingsFile.Save();
				if (_bConnected == false)
				{
					GetSettings();
				}
			}
	}

	private String getHelpSetName()
	{
		String helpSetName = null;
		ClassLoader loader = this.getClass().getClassLoader();
		try
		{
				// When the help set isn't found, findHelpSet returns null and toString throws,
				// which the catch turns into a null name.
				URL mainHelpSet = HelpSet.findHelpSet( loader,"Avid_Interplay_Media_Services_Help.hs");
				helpSetName = mainHelpSet.toString();
		}
		catch(Exception ee)
		{
			System.err.println("Settings HelpSet " + ee.getMessage());
			System.err.println("Settings HelpSet: Avid_Interplay_Media_Services_Help.hs not found");
		}
		return helpSetName;
	}

	/**
	 * Acts only on a real change of state, relabelling the button between Connect and Disconnect
	 * in window mode.
	 */
	public void SetConnected(boolean e)
	{
			// Ensure we are indeed changing connection states
			if (e != _bConnected)
			{
				_bConnected = e;
				if (_WindowService == false)
				{
					if (_bConnected)
					{
						connectButton.setText("Disconnect");
						connectButton.setToolTipText("Stop processing jobs and disconnect from the Media Services Engine");
					}
					else
					{
						connectButton.setText("Connect");
						connectButton.setToolTipText("Connect to the Media Services Engine and start processing jobs");
					}
					connectButton.updateUI();
				}
			}
	}

	public void SetConnectState(int state)
	{
		String method = "SetConnectState";

		if (true == _bVbose)_Logger.Log("+++++++ProviderWindow.SetConnectState Entering",LoggerInterface.Type_Log,"Provider", method);

		// Repeated reports of the same state are ignored; the button is disabled only while
		// connecting.
		if (state != _ConnectState)
		{
			_ConnectState = state;
			if (_WindowService == false)
			{
				if (true == _bVbose)_Logger.Log("+++++++ProviderWindow.SetConnectState connectState != _ConnectState",LoggerInterface.Type_Log,"Provider", method);
				if (_ConnectState == Defs.kConnectStateDisconnected)
				{
					if (true == _bVbose)_Logger.Log("+++++++ProviderWindow.SetConnectState connectState == Disconnected",LoggerInterface.Type_Log,"Provider", method);
					connectButton.setEnabled(true);
					connectButton.setText("Connect");
					connectButton.setToolTipText("Connect to the Media Services Engine and start processing jobs");
				}
				else
				{
					if (_ConnectState == Defs.kConnectStateConnecting)
					{
						if (true == _bVbose)_Logger.Log("+++++++ProviderWindow.SetConnectState connectState == Connecting",LoggerInterface.Type_Log,"Provider", method);
						connectButton.setEnabled(false);
						connectButton.setText("Connecting");
						connectButton.setToolTipText("Attempting to connect to Media Services Engine");
					}
					else
					{
						if (true == _bVbose)_Logger.Log("+++++++ProviderWindow.SetConnectState connectState == Connected",LoggerInterface.Type_Log,"Provider", method);
						connectButton.setEnabled(true);
						connectButton.setText("Disconnect");
						connectButton.setToolTipText("Stop processing jobs and disconnect from the Media Services Engine");
					}
				}
				if (true == _bVbose)_Logger.Log("+++++++ProviderWindow.SetConnectState calling updateUI",LoggerInterface.Type_Log,"Provider", method);
				connectButton.updateUI();
			}
		}
	}

	/**
	 * Counts finished jobs, successful or failed, since this window was created; shown next to
	 * Finished Jobs.
	 */
	private long _FinishedJobs = 0;
    public void SetStatus(int status)
    {
        SetStatus(status, null);
    }

	public void SetStatus(int status, String message)
	{
		// Ignores callbacks once stop has begun, since the window may already be disposed.
		if (_bTerminated)
		{
			return;
		}

		ImageIcon newLabel = null;
		ImageIcon newAnimation = null;
		ImageIcon oldAnimation = null;

		// Out-of-range codes fall back to the unknown status so the status text lookup stays in
		// range.
		if (status < 0 || status > 24)
			status = Defs.kStatusUnknown;

		if (null ==message)
			message ="";

		switch (status)
		{
			// Finishing cases fall through on purpose: they add one to the count, then show the
			// processing icons like the processing cases.
			case Defs.kStatusFinishingJobSuccess:
			case Defs.kStatusFinishingJobError:
					_FinishedJobs++;
			case Defs.kStatusProcessingJob:
			case Defs.kStatusProcessingJobs:
				newLabel    = _labelProcessingIcon;
				newAnimation= _animationProcessingIcon;
				oldAnimation= _animationIdleIcon;
				break;
			default:
				newLabel    = _labelIdleIcon;
				newAnimation= _animationIdleIcon;
				oldAnimation= _animationProcessingIcon;
				break;
		}
		// In service mode only the finished-job count changes.
		if (_WindowService == false)
		{
			_StatusLabel.setText(Defs.kStatusText[status]);
			_statusDetailLabel.setText(message);
			_statusIconLabel.setIcon(newLabel);

			_animationLabel.setIcon(newAnimation);
			_finishedJobsLabel.setText(Long.toString(_FinishedJobs));
			// Only the visible animation keeps the label as its observer, so the hidden one stops
			// repainting it.
			oldAnimation.setImageObserver(null);
			newAnimation.setImageObserver(_animationLabel);

			_statusIconLabel.updateUI();
			_animationLabel.updateUI();
		}
	}


	/**
	 * Does nothing; liveness calls are accepted and ignored.
	 */
	public void StillAlive()
	{
	}

	// Inner classes to handle button clicks
	class ButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			Object button = e.getSource();
			if (button == quitButton)
				onQuitClicked(e);
			else if (button == connectButton)
				onConnectClicked(e);
			else if (button == settingsButton)
				DoSettings();
			else if (button == helpButton)
			{
					// help is handled by its own listener
			}

		}
	}
	public void handleQuit()
	{
		// Takes the same confirmation path as the Quit button.
		confirmQuit(null);
	}
	public void handleAbout()
	{
		beep();
	}

	/**
	 * num must be 0..3; every other slot is null. A window service has no progress bars.
	 */
	public void updateProgressBar(int num, int progress)
	{
		if (_WindowService == false)
			progressBars[num].setValue(progress);
	}

	private void beep()
	{
	  Toolkit tk = Toolkit.getDefaultToolkit();
	  tk.beep();
	}

	// -------------------------------------------------
	// Create, configure and enable our logging facility
	// -------------------------------------------------
	private void setUpLogger()
	{
		if (true == _bVbose)System.err.println("+++++++ProviderWindow.logSetUp ENTERING");
		// Built only once; later calls just log that the logger already exists.
		if (_Logger == null)
		{
								 if (true == _bVbose)System.err.println("+++++++ProviderWindow.logSetUp setting up logger");
								 _Logger = WG_Logger.GetLogger();

			// Log lines go both to the history area and to the file from init, so the logger needs
			// _LogFilePath and historyArea set first.
			_Logger.SetTextArea(historyArea);
			_Logger.SetFileLogging( _LogFilePath );
			_Logger.SetMaxLogLines( 500, 10000);
			_Logger.SetLogLevel(_Debug, _Debug);

			// layout of the columns of each log line
			_Logger.SetAutoFormat(true, 13, 20, 10, 99, true);


		}
		else
		{
								 if (true == _bVbose)System.err.println("+++++++ProviderWindow.logSetUp logger already setup");
								 _Logger.Log("logSetUp() was called - Logger already initialized ");
		}
	}

	public LoggerInterface GetLogger()
	{
				// Builds the logger lazily; if init hasn't run, it gets a null log path and text
				// area.
				if (null==_Logger)
				{
					setUpLogger();
				}

				return _Logger;
	}

	/**
	 * Call before init: it sets the job limit and rebuilds the blank default content, so a new
	 * settings file gets, say, MaxJobs=4 after setMaxJobsSupported(4); an existing file's value
	 * still wins in GetSettings.
	 */
	public void setMaxJobsSupported(int maxJobs)
	{
			_MaxJobs = maxJobs;
			_DefaultIniContent =
							"@1%tProvider_Name=\r\n" +
							SETTING_MEDIA_SERVICES_ENGINE_HOSTNAME +
							"=\r\n" +
							SETTING_AUTO_CONNECT +
							"=TRUE\r\n" +
							SETTING_DEBUG_MESSAGES +
							"=1\r\n" +
							SETTING_MAX_JOBS +
							"=" + _MaxJobs +
							"\r\n";

	}

	public void setIniFilename(String theInitFile)
	{
			// Must be set before init, which opens the file under this name.
			_IniFileName = theInitFile;
	}

	public void setIniFileExtraParams(String strExtraIniParams)
	{
			_IniFileExtraParams = strExtraIniParams;
	}
  /**
   * Created in init only outside service mode and null in a window service; the UI-updating
   * methods check _WindowService before touching them.
   */
  private JButton helpButton = null;
	private JButton quitButton = null;
	private JButton settingsButton = null;
	private JButton connectButton = null;
	private JTextArea historyArea = null;
  private JScrollPane historyScroll = null;
	private AvLabel _StatusLabel = null;
	private AvLabel _statusDetailLabel = null;
	private AvLabel _finishedJobsLabel = null;
	private AvLabel _nameLabel = null;
	private ImageIcon _labelIdleIcon;
	private ImageIcon _animationIdleIcon;
	private ImageIcon _labelProcessingIcon;
	private ImageIcon _animationProcessingIcon;
	private JLabel _statusIconLabel = null;
	private JLabel _animationLabel = null;

	private IniFile _SettingsFile;
	/**
	 * Every setting is stored under these keys; the older broker key is kept only so its value can
	 * be moved to the engine hostname key.
	 */
	private static final String SETTING_PROVIDER_NAME = "@1%tProvider_Name";
	private static final String SETTING_BROKER_HOSTNAME = "@2%tDMS_Broker_Computer_Name";
	private static final String SETTING_MEDIA_SERVICES_ENGINE_HOSTNAME = "@2%tMedia_Services_Engine_Hostname";
	private static final String SETTING_AUTO_CONNECT = "@3%yAutomatically_Connect";
	private static final String SETTING_DEBUG_MESSAGES = "@4%?Debug_Messages";
	private static final String SETTING_MAX_JOBS = "@5%?MaxJobs";

	private String _IniFileName = "DMSProvider.ini";
	private String _IniFileExtraParams = "";

	  /**
	   * Built while _MaxJobs is still 1, so it reads MaxJobs=1 unless setMaxJobsSupported rebuilds
	   * it.
	   */
	  private String _DefaultIniContent = "@1%tProvider_Name=\r\n" + "@2%tMedia_Services_Engine_Hostname=\r\n" + "@3%yAutomatically_Connect=TRUE\r\n" + "@4%?Debug_Messages=1\r\n" + "@5%?MaxJobs="+ _MaxJobs + "\r\n";

	private String _dmsHelpTopic = "IDH_Broker";
	private String _providerSettingsHelpTopic = "IDH_Broker";
	/**
	 * Passed on to the connection manager as its multiple-instance flag by applyConnMgrSettings.
	 */
	private boolean _bInstanceMode = false;

	private static final String kIdleLabelImage = "../Shared/Images/ProviderLabelIdle.gif";
	private static final String kIdleAnimationImage = "../Shared/Images/ProviderAnimationIdle.gif";

	private static final String kProcessingLabelImage = "../Shared/Images/ProviderLabelProcessing.gif";
	private static final String kProcessingAnimationImage = "../Shared/Images/ProviderAnimationProcessing.gif";

	/**
	 * Latches a click on Connect so repeated clicks are ignored until something calls
	 * setConnectIntiated(false).
	 */
	private boolean connectInitiated = false;


	public void setDMSHelpTopic(String helpTopic)
	{
		this._dmsHelpTopic = helpTopic;
	}

	public void setProviderSettingsHelpTopic(String helpTopic)
	{
		this._providerSettingsHelpTopic = helpTopic;
	}

	public void setAllowMultipleInstances(boolean aFlag)
	{
		// Reaches the manager on the next applyConnMgrSettings, that is the next GetSettings, init
		// or doConnect.
		this._bInstanceMode = aFlag;
	}

	public void setDongleCheck(boolean value)
	{
		_bDongleCheck = value;
	}
	public void setDongleKey(String value)
	{
		_DongleKey = value;
	}

	public boolean getAutoConnect() {
		return this._Autoconnect;
	}

	public void setAutoConnect(boolean theVal) {
		this._Autoconnect = theVal;
	}

	public boolean getAutoconnect() {
		return this._Autoconnect;
	}

	public int getDebugOutput() {
		return 0;
	}

	public String getEngineHostname() {
		 // Like GetSettings, may move a host from the older key and save the file as a side effect
		 // of reading it.
		 String hostname = _SettingsFile.GetValue(SETTING_MEDIA_SERVICES_ENGINE_HOSTNAME);
		if (hostname == null)
		{
			hostname = _SettingsFile.GetValue(SETTING_BROKER_HOSTNAME);
			if(hostname != null)
			{
				_SettingsFile.RemoveProperty(SETTING_BROKER_HOSTNAME);
				_SettingsFile.SetValue(SETTING_MEDIA_SERVICES_ENGINE_HOSTNAME, hostname);
				_SettingsFile.Save();
			}
		}
		return hostname;
	}

	public int getMaxJobs()
	{
		return this._MaxJobs;
	}

	public void initialize()
	{
	}

	public void setMaxJobs(int maxJobs) {
		// Sets only the in-memory value; the next GetSettings replaces it from the settings file.
		_MaxJobs = maxJobs;
	}

	public String getProviderName()
	{
		return _ProviderName;
	}

	public boolean getConnectionStateFromConnMgr()
	{
		boolean bConnected_ = false;
		// Reports disconnected when no manager has been created yet.
		if (null != _ConnMgr)
		{
			bConnected_ = _ConnMgr.isConnected();
		}
		return bConnected_;
	}
}
