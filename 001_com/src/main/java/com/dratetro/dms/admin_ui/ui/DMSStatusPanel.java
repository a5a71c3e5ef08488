package com.dratetro.dms.admin_ui.ui;
import com.dratetro.dms.admin_ui.datamodel.JobDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.JobFilterComboBoxModel;
import com.dratetro.dms.admin_ui.datamodel.JobFilterableListDataModel;
import com.dratetro.dms.admin_ui.datamodel.JobListModelAdapter;
import com.dratetro.dms.admin_ui.datamodel.JobTableModelAdapter;
import com.dratetro.dms.admin_ui.datamodel.ProviderDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderFilterComboBoxModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderFilterableListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderTableModelAdapter;
import com.dratetro.dms.admin_ui.datamodel.ProviderTableSorter;
import com.dratetro.dms.admin_ui.datamodel.ServiceDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ServiceFilterComboBoxModel;
import com.dratetro.dms.admin_ui.datamodel.ServiceTableModelAdapter;
import com.dratetro.dms.admin_ui.datamodel.ServiceTableSorter;
import com.dratetro.dms.admin_ui.datamodel.UserDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.UserFilterableListDataModel;
import com.dratetro.dms.admin_ui.datamodel.UserTableModelAdapter;
import com.dratetro.dms.admin_ui.datamodel.UserTableSorter;
import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.dms.admin_ui.net.UIJobList;
import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.broker_interface.Params;
import com.dratetro.dms.broker_interface.ProviderList;
import com.dratetro.dms.broker_interface.ServiceList;
import com.dratetro.dms.broker_interface.UserList;
import com.dratetro.dms.upgrade.IResolvedParameterLookup;
import com.dratetro.dms.upgrade.IResolvedParameterResultReader;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.PropertyFileReader;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;
import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;
import com.dratetro.workgroup.common.ui.swing.HidableColumnModel;
import com.dratetro.workgroup.common.ui.swing.TableColumnPersister;
import com.dratetro.workgroup.common.ui.swing.TableSorter;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Controller class for the DMS Status Monitor UI.
 * 
 */
@SuppressWarnings({ "serial", "deprecation" })
public class DMSStatusPanel extends JPanel implements IUIUpdates {

	// Set to true before a login that uses credentials from the parameter map. The next window
	// close then only checks profile state and disconnects, without disposing the frame, and
	// resets this flag so later closes take the normal path.
	boolean exitRequested = false;
	
	static final String helpBasePath = "Help/DMSHelp/";
	static final String jobsHelpPage = helpBasePath + "IDH_Jobs_Page.html";
	static final String providersHelpPage = helpBasePath + "IDH_Providers_Page.html";
	static final String servicesHelpPage = helpBasePath + "IDH_Services_Page.html";
	static final String usersHelpPage = helpBasePath + "IDH_Users_Page.html";
	static final String profilesHelpPage = helpBasePath + "IDH_Profiles_Page.html";

	/**
	 * Used to lock thread access to the busy property.
	 */
	private Boolean busy = Boolean.FALSE;

	/**
	 * Parent frame of the panel.
	 */
	private static JFrame parentFrame = null;

	/**
	 * Used to report exceptions to the user.
	 */
	private ExceptionDialog exceptionDialog = null;

	/**
	 * Determines whether an exit confirmation is shown.
	 */
	private boolean confirmExit = true;
	
	/**
	 * Set to true when the logged-in user is found to be an administrator.
	 */
	private boolean compactJobs = false;

	/**
	 * False if the DMS Status Monitor is running as a plugin to another application. True if running standalone.
	 */
	private boolean interactive = true;
	
	/**
	 * Used for running code at regular time intervals.
	 */
	private Timer heartbeatTimer;
	
	/**
	 * Text to use for the disable subjob button.
	 */
	private String disableSubJobsLabel = "Disable Sub Jobs";

	/**
	 * URL of the DMS broker.
	 */
	private String brokerUrl = "";

	/**
	 * String showing the host that the user wants to connect to.
	 */
	private String brokerHost = "";
	
	/**
	 * Saves off the user information when the user logs in.
	 */
	private String currentUser = "";
	
	/**
	 * Used to save the encrypted password. 
	 */
	private Password password = new Password();
	
	/**
	 * Target broker proxy. Controls all the communication with the Broker.
	 */
	private BrokerProxy brokerProxy;
	
	/**
	 * Boolean indicating whether we are currently connected or not. Start off being not connected.
	 */
	private Boolean connected2 = Boolean.FALSE;
	
	/**
	 * Connection Info. Managed along with ConnectionID. Tells DMS who is running the App.
	 */
	private ConnectionInfo connectionInfo = new ConnectionInfo();
	
	/**
	 * Connection ID. Managed along with ConnectionInfo. Tells DMS who is running the App.
	 */
	private ConnectionID connectionId = new ConnectionID();
	
	/**
	 * Last result returned from the broker.
	 */
	private DMSResult lastResult = new DMSResult();
	
	/**
	 * List of jobs.
	 */
	private UIJobList jobList = new UIJobList();

	/**
	 * List of providers.
	 */
	private ProviderList providerList = new ProviderList();
	
	/**
	 * List of Services.
	 */
	private ServiceList serviceList = new ServiceList();
	
	/**
	 * List of Users.
	 */
	private UserList userList = new UserList();

	/**
	 * List of Profile names shown in the main interface.
	 */
	private Vector<String> profileNames = new Vector<String>();
	
	/**
	 * List of ParameterLists shown in the main interface.
	 */
	private Vector<ParameterList> parameterLists = null;


	/**
	 * List of available components available for various parameters.
	 */
	private Vector<JComponent> fieldComponents = new Vector<JComponent>();
	
	/**
	 * The current Profile being displayed in the main UI.
	 */
	private Profile profile = null;
	
	/**
	 * The current parameters being displayed in the main UI.
	 */
	private ParameterList currentParams = null;

	/**
	 * The original ParameterList that should be monitored for any changes. 
	 */
	private ParameterList originalParams = null;
	
	/**
	 * Index of the selected subjob. 
	 */
	private int selectedSubJobIndex = -1;
	
	/**
	 * Map of various parameters.
	 */
	private HashMap parameterMap  = new HashMap();
	
	private boolean connected = false;
	
	/**
	 * Runs various tasks in the background.
	 */
	private SwingWorker jobWorker;

	// Popup menu items
	private JMenuItem cancelJobItem;
	private JMenuItem jobMenuItem2;
	private JMenuItem jobMenuItem3;
	private JMenuItem jobDetailsItem;
	private JMenuItem deleteJobItem;
	private JMenuItem providerMenuItem1;
	private JMenuItem jobHelpItem;
	private JMenuItem providerMenuItem3;
	private JMenuItem deleteProviderItem;
	private JMenuItem providerDetailsItem;
	private JMenuItem providerHelpItem;
	private JMenuItem installServiceItem;
	private JMenuItem deleteServiceItem;
	private JMenuItem serviceDetailsItem;
	
	private JMenuItem profileMenuItem1;
	private JMenuItem profileMenuItem2;
	private JMenuItem addUserItem;

	private JMenuItem brokerMenuItem1;
	private JMenuItem brokerSettingsMenuItem;
	private JMenuItem brokerMenuItem3;

	private JPopupMenu jobPopupMenu;
	private JPopupMenu providerPopupMenu;
	private JPopupMenu servicePopupMenu;
	private JPopupMenu userPopupMenu;
	

	//Jobs Tab
	
	/**
	 * Map of job display information to indices that they correspond to.
	 */
	private TreeMap<Integer, UIJobDisplayInfo> jobInfoMap = new TreeMap<Integer, UIJobDisplayInfo>();
	
	private Vector<JobUpdater> jobUpdaters = new Vector<JobUpdater>();
	private JobDefaultListDataModel jobListModel;
	private JobFilterableListDataModel filterableJobListModel;
	private JobListModelAdapter jobListAdapter;
	private JobFilterableListDataModel filteredJobModel;
	private JobTableModelAdapter jobTableModel;
	private HidableColumnModel jobColumnModel = new HidableColumnModel();
	private TableColumnPersister jobColumnPersister;
	private CollapsibleTableModelDecorator jobTableDecorator;
	private TableSorter jobTableSorter;
	private ListSelectionModel jobSelectionModel = new DefaultListSelectionModel();
	private List jobSelection;
	private ProviderFilterComboBoxModel jobServiceFilter;
	private JobFilterComboBoxModel jobComboModel;

	private Vector<ProviderInfo> providerInfos = new Vector<ProviderInfo>();
	private ProviderDefaultListDataModel providerListModel;
	private ProviderFilterableListDataModel filterableProviderModel;
	private ProviderFilterableListDataModel filteredProviderModel;
	private ProviderTableModelAdapter providerTableAdapter;
	private HidableColumnModel providerColumnModel = new HidableColumnModel();
	private TableColumnPersister providerColumnPersister;
	private ProviderTableSorter providerTableSorter;
	private ListSelectionModel providerSelectionModel = new DefaultListSelectionModel();
	private List providerSelection;
	private ProviderFilterComboBoxModel providerFilterCombo, providerStateCombo, providerConnectedFilter;


	private Vector<ServiceInfo> serviceInfos= new Vector<ServiceInfo>();
	private ServiceDefaultListDataModel serviceListModel;
	private ServiceTableModelAdapter serviceTableAdapter;
	private HidableColumnModel serviceColumnModel = new HidableColumnModel();
	private TableColumnPersister serviceColumnPersister;
	private ServiceTableSorter serviceTableSorter;
	private ListSelectionModel serviceSelectionModel = new DefaultListSelectionModel();
	private List serviceSelection;
	
	private Vector<UserInfo> userInfos= new Vector<UserInfo>();
	private UserDefaultListDataModel userListModel;
	private UserTableModelAdapter userTableAdapter;
	private UserFilterableListDataModel filterableUserModel;
	private HidableColumnModel userColumnModel = new HidableColumnModel();
	private TableColumnPersister userColumnPersister;
	private UserTableSorter userTableSorter;
	private ListSelectionModel userSelectionModel = new DefaultListSelectionModel();
	private List userSelection;
	private ServiceFilterComboBoxModel serviceFilterCombo;
	
	private boolean loadingProfiles = false;

	PropertyFileReader propertyReader = null;

	private JPanel parametersPanel = new JPanel();
	private boolean parametersModified = false;
	private Vector<JComponent> parameterComponents = new Vector<JComponent>();
	private IResolvedParameterLookup resolvedParameterLookup;
	private IResolvedParameterResultReader resolvedParameterResultReader;

	// Swing components
	private JButton dmsButton01;
	private JButton dmsButton02;
	private JButton dmsButton08;
	private JButton dmsButton04;
	private JButton dmsButton05;
	private JButton dmsButton06;
	private JButton dmsButton07;
	private JButton dmsButton03;
	private JButton dmsButton09;
	private JButton dmsButton10;
	private JButton dmsButton11;
	private JButton dmsButton12;
	private JButton dmsButton13;
	private JButton dmsButton14;
	private JButton dmsButton15;
	private JButton dmsButton16;
	private JButton dmsButton17;
	private JButton dmsButton18;
	private JButton dmsButton19;
	private JButton dmsButton20;
	private JButton dmsButton21;
	private JButton dmsButton22;
	private JButton dmsButton23;
	private JButton dmsButton24;
	private JButton dmsButton25;
	private JButton dmsButton26;
	private JButton dmsButton27;
	private JButton dmsButton28;
	private JButton dmsButton29;
	private JButton dmsButton30;
	private JButton dmsButton31;
	private JButton dmsButton32;
	private JButton dmsButton33;
	private JButton dmsButton34;
	private JButton dmsButton35;
	private JComboBox brokerHostCombo;
	private JComboBox dmsComboBox02;
	private JComboBox dmsComboBox03;
	private JComboBox dmsComboBox04;
	private JComboBox dmsComboBox05;
	private JComboBox dmsComboBox06;
	private JComboBox dmsComboBox07;
	private JComboBox serviceComboBox;
	private JPanel dmsPanel01;
	private JLabel dmsLabel01;
	private JLabel dmsLabel02;
	private JLabel dmsLabel03;
	private JLabel dmsLabel04;
	private JLabel dmsLabel05;
	private JLabel dmsLabel06;
	private JLabel dmsLabel07;
	private JLabel dmsLabel08;
	private JLabel dmsLabel09;
	private JLabel dmsLabel10;
	private JLabel dmsLabel11;
	private JLabel dmsLabel12;
	private JLabel dmsLabel13;
	private JList dmsList01;
	private JList dmsList02;
	private JPanel dmsPanel02;
	private JPanel dmsPanel03;
	private JPanel dmsPanel04;
	private JPanel dmsPanel05;
	private JPanel dmsPanel06;
	private JPanel dmsPanel07;
	private JPanel dmsPanel08;
	private JPanel dmsPanel09;
	private JPanel dmsPanel10;
	private JPanel dmsPanel11;
	private JPanel dmsPanel12;
	private JPanel dmsPanel13;
	private JPanel dmsPanel14;
	private JPanel dmsPanel15;
	private JPanel dmsPanel16;
	private JPanel dmsPanel17;
	private JPanel dmsPanel18;
	private JPanel dmsPanel19;
	private JPanel dmsPanel20;
	private JPanel dmsPanel21;
	private JPanel dmsPanel22;
	private JPanel dmsPanel23;
	private JPanel dmsPanel24;
	private JPanel dmsPanel25;
	private JPanel dmsPanel26;
	private JPanel dmsPanel27;
	private JPanel dmsPanel28;
	private JPanel dmsPanel29;
	private JPanel dmsPanel30;
	private JPanel dmsPanel31;
	private JPanel dmsPanel32;
	private JPanel dmsPanel33;
	private JPanel dmsPanel34;
	private JPanel dmsPanel35;
	private JPasswordField passwordField;
	private JScrollPane dmsScrollPane01;
	private JScrollPane dmsScrollPane02;
	private JScrollPane dmsScrollPane03;
	private JScrollPane dmsScrollPane04;
	private JScrollPane dmsScrollPane05;
	private JScrollPane dmsScrollPane06;
	private JScrollPane dmsScrollPane07;
	private JSpinner dmsSpinner;
	private JSplitPane dmsSplitPane01;
	private JSplitPane dmsSplitPane02;
	private JTable dmsTable01;
	private JTable dmsTable02;
	private JTable dmsTable03;
	private JTable dmsTable04;
	private JTabbedPane dmsTabbedPane;
	private JTextField userNameField;

	/**
	 * 
	 * @param frame - The parent frame of the DMS Status monitor UI.
	 * @param exceptionDialog - The parent exception dialog popup. 
	 * @param parameters - The various parameter information passed into the DMS Status monitor.
	 * @throws IOException - Any thrown Input/Output errors.
	 */
	public DMSStatusPanel(JFrame frame, ExceptionDialog exceptionDialog, HashMap parameters) throws IOException {
		this.exceptionDialog = exceptionDialog;

		parentFrame = frame;
		if (null != parentFrame) {
			Class clazz = this.getClass();
			Image icon = Toolkit.getDefaultToolkit().getImage(clazz.getResource("images/MediaService_and_TransferStatus_128x128.png"));
	        if (null != icon) {
	            parentFrame.setIconImage(icon);
	        }
			// The normal close path is skipped entirely while isLogoutBlocked() returns true.
			parentFrame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					if (!exitRequested)
					{
						if (!isLogoutBlocked())
						{
							checkProfileState();
							// Discards the stored password before disconnecting, so it is not kept
							// after the frame is disposed.
							password = new Password("");
							disconnect();
							DMSStatusPanel.this.getParentFrame().dispose();
						}
					}
					else
					{
						checkProfileState();
						disconnect();
						exitRequested = false;
					}
			    }
			});

		}

		// The lists are replaced before the models are built from them. The models must exist
		// before the table setup below uses them.
		jobList = new UIJobList();
		providerList = new ProviderList();
		serviceList = new ServiceList();
		userList = new UserList();
		createUserModels();
		createServiceModels();
		createProviderModels();
		createJobModels();


		
		initComponents();

		// Must come after initComponents, since serviceComboBox is dereferenced here.
		serviceFilterCombo = new ServiceFilterComboBoxModel(serviceListModel);
		serviceComboBox.setModel(serviceFilterCombo);
		
		setupJobTable();
		setupProviderTable();
		setupServiceTable();
		setupUserTable();


		// <-------------------------------------------->
		// Initialize settings from the parameter map
		// <-------------------------------------------->
		
		Object hostObj = parameters.get("Hostname");
		// A non-String value under this key makes the cast throw ClassCastException; the same
		// holds for the other keys read below.
		String host = (hostObj == null? null: (String) hostObj);

		Object userObj = parameters.get("Username");
		String user = (userObj == null? null: (String) userObj);

		Object pwdEnObj = parameters.get("Password");
		String pwdEn = (pwdEnObj == null? null: (String) pwdEnObj);

		Object isPlugInObj = parameters.get("RunAsPlugin");
		boolean isPlugIn = false;
		if (isPlugInObj != null)
		{
			String isPlugInStr = (String) isPlugInObj;
			// Only the text "true" in any letter case counts; every other value, or a missing key,
			// leaves plugin mode off.
			isPlugIn = isPlugInStr.equalsIgnoreCase("true");
		}
		interactive = !isPlugIn;
		
		Object disableLoginObj = parameters.get("NoInitialLoginPanel");
		boolean disableLoginPrompt = false;
		if (disableLoginObj != null)
		{
			String disableLoginStr = (String) disableLoginObj;
			disableLoginPrompt = disableLoginStr.equalsIgnoreCase("true");
		}

		// Host and user must be non-empty, but an empty password string still counts as supplied.
		boolean haveAllocatedMinCredentials = ((host != null) && (host.length() > 0)) && ((user != null) && (user.length() > 0)) && (pwdEn != null);
		
		// Equivalent to (interactive || !haveAllocatedMinCredentials) && !disableLoginPrompt. A
		// plugin given host, user and password gets disabled controls, and
		// NoInitialLoginPanel=true disables them in every mode.
		boolean enablePasswordControls = ((interactive) || (!interactive && !haveAllocatedMinCredentials)) && (!disableLoginPrompt);

		updateLoginControls(enablePasswordControls, false);

		// Runs before the user and host from the parameter map are applied, so values passed in
		// are set last.
		loadLoginPreferences();

		if ((user != null) && (user.length() > 0))
		{
			userNameField.setText(user);
		}
		if ((host != null) && (host.length() > 0))
		{
			brokerHostCombo.setSelectedItem(host);
		}
		
		// Establish broker connection
		if (haveAllocatedMinCredentials)
		{
			exitRequested  = true;
			// The parameter-map password is always treated as already encrypted.
			boolean success = loginToDMS(host, user, pwdEn, new Boolean(true));
			// loginToDMS does not update the connected flag itself. isConnected, and so
			// disconnect, only sees a login made through this constructor because of this call.
			setConnected(success);
		}

		propertyReader = new PropertyFileReader();
		propertyReader.readPropertyFile("parameters.properties");
		
	} // end CTOR

	
	/**
	 * Call to refresh whatever is changing.
	 */
	public void refreshUI()
	{
		revalidate();
		repaint();
	}
	

	/**
	 * Disconnects from the broker if currently connected.
	 */
	public boolean disconnect()
	{
		if (!isConnected())
			return true;

		// Any Throwable, including a null timer, is ignored so the broker disconnect still runs.
		try { heartbeatTimer.cancel(); } catch(Throwable tx) { };
		
		System.out.println("Attempting Broker disconnect");

		// The result is only logged. The password field is cleared and the method returns true
		// either way.
		DMSResult ret = brokerProxy.Disconnect(connectionId);
		
		if (ret.equals(DMSResult.errNone))
		{
			System.out.println("Broker disconnected succesfully");
		}
		else
		{
			System.out.println("Broker disconnect failed - connection already broken - error " + ret.resultString);
		}

		passwordField.setText("");
		
		updateLoginControls(true, false);

		return true;
	}
	
	/**
	 * Log into DMS
	 * @param host - Target host name.
	 * @param user - Public user name. Used to log into the DMS service.
	 * @param passwd - En-crypted password.
	 * @param isEncrypted - Boolean value indicating whether the password is actually encrypted or not.
	 * @return - Will return true if successfully logged in or false if the login failed.
	 */
	public boolean loginToDMS(String host, String user, String passwd, Boolean isEncrypted) {
		// Reset first so administrator status from an earlier session never carries into this
		// login.
		compactJobs = false;
		
		InetAddress localAddr;
		String machineIP;
		String localAddrName;

		brokerHostCombo.setSelectedItem(host);

		brokerHostCombo.setEnabled(interactive);
		userNameField.setText(user);
		if (host != null && !host.startsWith("http"))
		{
			brokerHost = host;
			brokerUrl = "http://" + host;
		}
		else
		{
			brokerHost = (host.length() >= "http://".length()? host.substring("http://".length()): "");
			brokerUrl = host;
		}
		currentUser = user;
		password = new Password(passwd, isEncrypted.booleanValue());

		try 
		{
			brokerProxy = new BrokerProxy(brokerUrl);
		}
		catch (Exception e)
		{
			handleException(e, LocalizationHelper.getString("Failed to create BrokerProxy object."), false);
			return false;
		}

		try 
		{
			localAddr = InetAddress.getLocalHost();
			machineIP = localAddr.getHostAddress();
			localAddrName = localAddr.getCanonicalHostName();
		}
		catch (Exception e)
		{
			handleException(e, LocalizationHelper.getString("Failed to get local host information."), false);
			return false;
		}
		
		connectionInfo = new ConnectionInfo();
		connectionInfo.setType(1);
		connectionInfo.setUserName(currentUser);
		connectionInfo.setPassword(password);
		connectionInfo.setMachineIP(machineIP);
		connectionInfo.setMachine(localAddrName);
		connectionInfo.setApplication("AdminUI");
		
		connectionId = new ConnectionID();

		lastResult = brokerProxy.Connect(connectionId, connectionInfo);

		// Every result other than errNone ends the login here with an error dialog and login
		// controls re-enabled. The heartbeat and UI callback are then never set up.
		if (lastResult.equals(DMSResult.errBadUserOrPassword) || lastResult.equals(DMSResult.errBadPassword))
		{
			updateLoginControls(true, false);
			JOptionPane.showMessageDialog(getParentFrame(), 
					LocalizationHelper.formatMessage("DMS LOGIN FAILED: {0}", lastResult.GetLclUIString()),
					LocalizationHelper.getString("Login Failure"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if (!lastResult.equals(DMSResult.errNone))
		{
			updateLoginControls(true, false);
			JOptionPane.showMessageDialog(getParentFrame(), 
					LocalizationHelper.formatMessage("DMS LOGIN FAILED: {0}", lastResult.GetLclUIString()),
					LocalizationHelper.getString("Login Failure"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// After a successful connect the login controls stay enabled only in interactive mode.
		updateLoginControls(interactive, true);

		// Host history is written only in interactive mode; plugin logins leave the stored history
		// unchanged.
		if (interactive) { saveBrokerHostHistory(); }
		resetDataLists();
		Vector<Params> userDetails = userList.GetUserDetails(currentUser);

		// With no details for the user, the login reports failure even though Connect succeeded.
		// Lists, callback and heartbeat are then not started.
		if (userDetails == null) { return false; }
		Iterator it = userDetails.iterator();
		while (it.hasNext())
		{
			Params thisVal = (Params)it.next();
			String name = thisVal.GetName();
			
			String value = thisVal.GetValue();
			// Both the name and the value are compared case-sensitively, so "yes" does not grant
			// administrator status.
			if (name.equals("Administrator") && value.equals("Yes") )
			{
				compactJobs = true;
			}
			
		}
		
		updateControlsEnabled();
		updateInterplayButtons();
		
		// Load all lists
		refreshAllLists();
		
		// Pass ourselves off as the IUIUpdates entity
		brokerProxy.SetUICallBack(this);
		// Start up heartbeat timer
		heartbeatTimer = new Timer(true); // run as a daemon
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				checkHeartbeat();
			}
		};

		// The first check runs 30 seconds after login, then every 30 seconds, on the timer thread
		// rather than the Swing event thread.
		heartbeatTimer.schedule(task, 30000, 30000);
				
		return true;
	}

	/**
	 * Sets whether we're connected or not.
	 * @param state - The true/false value to set the connected state to.
	 */
	private void setConnected(boolean state)
	{
		synchronized(connected2)
		{
			connected2 = state;
		}
	}
	
	/**
	 * Gets whether we're currently connected or not.
	 * @return - True if we're presently connected to the DMS service. False if we weren't connected.
	 */
	private boolean isConnected()
	{
		boolean ret;
		synchronized(connected2)
		{
			ret = connected2;
		}
		return ret;
	}
	
	/**
	 * Enables or disables the Interplay settings button and menu item, depending on whether the broker
	 * settings contain an Interplay engine host name.
	 */
	private void updateInterplayButtons()
	{
		HashMap returnValues = new HashMap();
		
		brokerProxy.GetBrokerSettings(returnValues);
		String settingValue = (String) returnValues.get("@10%tInterplay_Engine_Hostname");
	
		boolean enableButton = false;
		// The button and menu item are enabled only when the Interplay engine host name setting is
		// missing or empty, and disabled when it has a value.
		if (settingValue == null || settingValue.length() < 1)
		{
			enableButton = true;
		}
		
		if (enableButton == false )
		{
			brokerSettingsMenuItem.setEnabled(false);
			dmsButton08.setEnabled(false);
		}
		else
		{
			brokerSettingsMenuItem.setEnabled(true);
			dmsButton08.setEnabled(true);
		}

		return;

	}

	/**
	 * Small method that handles saving off recent connections.
	 */
	private void saveBrokerHostHistory()
	{
		// History is stored per user under this class's package node.
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		
		String keyBase = "dms_broker_host";
		prefs.put("dms_last_user", currentUser);
				
		// Keys are dms_broker_host1 to dms_broker_host5. Slot 1 is the most recent, and missing
		// keys read as empty strings.
		int i;
		Vector<String> recentHosts = new Vector<String>(5);
		for (i = 1; i <= 5; i++)
		{
			String key = keyBase + i;
			String value = prefs.get(key, "");
			recentHosts.add(i - 1, value);
		}

		// Find the position of this new value
		int index = recentHosts.indexOf(brokerHost);

		// The list always holds 5 entries after the insert below. For example [a,b,c,d,e] with
		// host c becomes [c,a,b,d,e], and with a new host f it becomes [f,a,b,c,d].
		if (index != -1)
		{
			// Remove it
			recentHosts.remove(index);
		}
		else
		{
			// Remove the oldest (last) entry
			recentHosts.remove(recentHosts.lastElement());
		}
		
		// Place the new value at the front
		recentHosts.add(0, brokerHost);
		
		// Store the non-empty entries
		for (i = 1; i <= 5; i++)
		{
			String value = recentHosts.get(i - 1);
			// Empty entries are not written, so an empty value never overwrites a stored key.
			if (value.length() > 0)
			{
				String key = keyBase + i;
				prefs.put(key, recentHosts.get(i - 1));
			}
		}
		
	}
}
