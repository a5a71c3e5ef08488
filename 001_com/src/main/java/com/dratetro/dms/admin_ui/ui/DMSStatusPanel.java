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
import com.dratetro.dms.admin_ui.datamodel.DerivedJobCalculator;
import com.dratetro.dms.admin_ui.datamodel.JobRowGrouper;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.workgroup.common.ui.swing.BackgroundColorCellRendererDecorator;
import com.dratetro.workgroup.common.ui.swing.CollapsibleRowWidgetCellEditor;
import com.dratetro.workgroup.common.ui.swing.ProgressBarCellRenderer;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import javax.swing.ImageIcon;
import javax.swing.JRootPane;
import javax.swing.table.TableColumn;
import com.dratetro.dms.admin_ui.datamodel.UIListDataEvent;
import com.dratetro.dms.admin_ui.datamodel.UIListDataListener;
import com.dratetro.dms.upgrade.ResolvedParameterLookupFactory;
import com.dratetro.dms.upgrade.ResolvedParameterResultReaderFactory;
import com.dratetro.utils.TextEncodings;
import java.util.Set;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import com.dratetro.dms.broker_interface.BrokerInterfaceStatus;
import com.dratetro.workgroup.common.ui.swing.CheckListChooser;
import com.dratetro.workgroup.common.ui.swing.TableUtils;
import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.WordUtils;
import com.dratetro.dms.broker_interface.LTB;
import com.dratetro.dms.upgrade.ServiceUpgradeUtil;
import java.util.ListIterator;
import java.util.Map;
import javax.swing.JDialog;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.workgroup.common.util.HTMLHelpSpawner;
import java.lang.reflect.Method;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Controller class for the DMS Status Monitor UI.
 * <p>
 * JPanel subclass that displays the Broker Status
 * <p>
 * Status and administration panel: it builds the job, provider, service and user context menus,
 * renders the selected service's parameters as editable controls, and shows errors in a shared
 * dialog.
 * <p>
 * Administration panel with tabs for DMS login, jobs, providers, services, users and profiles.
 * Every button, combo and list is routed to a handler method of this class. The tables and filter
 * combos are bound to the model fields below.
 * <p>
 * Admin panel for jobs, providers, services and users. Each action that changes broker state runs
 * on a new thread, so the handler returns as soon as the thread is started.
 * <p>
 * Panel for browsing a service's profiles and editing their sub jobs, alone or across several
 * selected profiles at once. It also merges job updates into the job list. Sub jobs are held as
 * one ParameterList per sub job, and the index in parameterLists equals the zero-based sub job ID
 * stored on each Parameter.
 * <p>
 * Broker callbacks fetch whole lists on background threads and apply them on the event thread,
 * keeping table selection across each refresh.
 */
@SuppressWarnings({ "serial", "deprecation" })
public class DMSStatusPanel extends JPanel implements IUIUpdates {

	// Set by the constructor just before it logs in with credentials from the parameter map. In
	// that case the window-closing handler only offers to save the profile and disconnects; it
	// skips the logout-block check and does not dispose the frame. It then clears the flag, so the
	// next close takes the guarded path.
	boolean exitRequested = false;
	
	// Help pages are resolved relative to the broker host: openHelp passes a path such as these,
	// together with brokerHost and port 8080, to HTMLHelpSpawner.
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
	 * Static, so all instances share one frame. It is also handed to ServiceUpgradeUtil during an
	 * upgrade.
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
	 * When false, priority changes and job details are refused for any job whose owner differs from
	 * currentUser.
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
	 * This is the label to use during editing the disable sub jobs parameter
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
	 * The current login, optionally used for filtering
	 * Read once, when the login form is built, to fill the user name field. Changing it afterwards
	 * does not update the field.
	 * Compared case-insensitively with each job's owner; a null owner never matches.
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
	 * Used together with brokerProxy by the upgrade utility and the parameter factories.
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
	 * Entry n holds the parameters of sub job n. onAddSubJob and onDeleteSubJob keep each
	 * Parameter's sub job ID equal to its position here.
	 */
	private Vector<ParameterList> parameterLists = null;


	/**
	 * List of available components available for various parameters.
	 * Track parameter field components in here
	 */
	private Vector<JComponent> fieldComponents = new Vector<JComponent>();
	
	/**
	 * The current Profile being displayed in the main UI.
	 */
	private Profile profile = null;
	
	/**
	 * The current parameters being displayed in the main UI.
	 * A ptr to the currently selected/displayed params
	 */
	private ParameterList currentParams = null;

	/**
	 * The original ParameterList that should be monitored for any changes. 
	 * A ptr to a clone of the current params. This list is cloned and updated
	 * every time we display service params
	 */
	private ParameterList originalParams = null;
	
	/**
	 * Index of the selected subjob. 
	 * -1 means no sub-job is selected.
	 * -1 means no sub job selected; multi-profile editing returns early while it stays negative.
	 */
	private int selectedSubJobIndex = -1;
	
	/**
	 * Map of various parameters.
	 * Parameter IDs keyed by profile name
	 * Maps each profile name to an Integer index.
	 * Profile name to Integer sub job index, used by onSaveAllProfiles. onServiceSelected resets
	 * every listed profile to 0.
	 */
	private HashMap parameterMap  = new HashMap();
	
	// Separate from connected2. ensureServiceList sets it the first time the Profiles, Services or
	// Providers tab is shown, so the service list is fetched once per session. onDisconnectClicked
	// clears it, so the first such tab visit after the next login fetches the list again.
	private boolean connected = false;
	
	/**
	 * Runs various tasks in the background.
	 */
	private SwingWorker jobWorker;

	// Popup menu items
	private JMenuItem cancelJobItem;
	private JMenuItem jobMenuItem2;
	private JMenuItem jobMenuItem3;
	// Assigned in createJobContextMenu. It runs showJobDetails, which only shows the first
	// selected job.
	private JMenuItem jobDetailsItem;
	// Assigned in createJobContextMenu. It runs onDeleteJobs, the same handler as the Delete
	// button under the job table.
	private JMenuItem deleteJobItem;
	private JMenuItem providerMenuItem1;
	private JMenuItem jobHelpItem;
	private JMenuItem providerMenuItem3;
	// Enabled only for administrators, by updateControlsEnabled.
	private JMenuItem deleteProviderItem;
	private JMenuItem providerDetailsItem;
	private JMenuItem providerHelpItem;
	// Popup twin of the Install button (dmsButton32). updateControlsEnabled enables both only for
	// administrators.
	private JMenuItem installServiceItem;
	private JMenuItem deleteServiceItem;
	// Popup item that runs showServiceDetails. It is not tied to the administrator state.
	private JMenuItem serviceDetailsItem;
	
	private JMenuItem profileMenuItem1;
	private JMenuItem profileMenuItem2;
	// Popup twin of addUserButton. Both are enabled only when compactJobs is set.
	private JMenuItem addUserItem;

	private JMenuItem brokerMenuItem1;
	// Despite its name, createUserContextMenu stores the user Edit item here.
	// updateInterplayButtons enables or disables it together with editButton, from the same broker
	// setting.
	private JMenuItem brokerSettingsMenuItem;
	private JMenuItem brokerMenuItem3;

	// Each popup is attached to its table (the job header has a separate one) through a
	// PopupMouseAdapter, which opens it on whichever mouse event the platform reports as the popup
	// trigger.
	private JPopupMenu jobPopupMenu;
	private JPopupMenu providerPopupMenu;
	private JPopupMenu servicePopupMenu;
	private JPopupMenu userPopupMenu;
	

	//Jobs Tab
	
	/**
	 * Map of job display information to indices that they correspond to.
	 * List of data sources for the Jobs tab
	 * Last job set received, keyed by Integer. Reset rebuilds the list from it.
	 */
	private TreeMap<Integer, UIJobDisplayInfo> jobInfoMap = new TreeMap<Integer, UIJobDisplayInfo>();
	
	// Queue of job notifications. OnJobInfoUpdate adds to it from the broker callback thread,
	// which is why a Vector is used: each add is synchronized. mergeJobsOnEdt passes the whole
	// vector to jobListModel.mergeJobDisplayInfo on the event thread.
	private Vector<JobUpdater> jobUpdaters = new Vector<JobUpdater>();
	// Bottom of the job model chain. It wraps jobInfoMap; the Total label reads its size, and
	// updateJobs and mergeJobsOnEdt merge new data into it.
	private JobDefaultListDataModel jobListModel;
	/**
	 * Plain model (so we can get the username list for the purge dialog)
	 */
	private JobFilterableListDataModel filterableJobListModel;
	private JobListModelAdapter jobListAdapter;
	// Receives the service, user, status and priority filters from the four job filter controls.
	// The Displayed label follows its size, and the table adapter and sorter read rows from it.
	private JobFilterableListDataModel filteredJobModel;
	// Lists columns in model order, so onChooseColumns offers the columns in their original order
	// even when the view has moved or hidden some of them.
	private JobTableModelAdapter jobTableModel;
	// Installed on jobTable. onChooseColumns and onExportList treat the columns it reports as the
	// visible ones.
	private HidableColumnModel jobColumnModel = new HidableColumnModel();
	// Saves and restores job column layout in this package's user Preferences node, with keys
	// prefixed by job_.
	private TableColumnPersister jobColumnPersister;
	// The model actually installed on jobTable. It sits above jobTableSorter and groups rows with
	// JobRowGrouper, so a selected view row may be a composite group row that getSelectedJobs
	// expands into its child rows.
	private CollapsibleTableModelDecorator jobTableDecorator;
	// Sorts the job table model by header clicks. setupJobTable gives it the table header and a
	// column offset.
	private TableSorter jobTableSorter;
	// Indices here are rows of jobTableDecorator, group rows included. The filter handlers clear
	// it because a filter change invalidates row positions.
	private ListSelectionModel jobSelectionModel = new DefaultListSelectionModel();
	private List jobSelection;
	// A provider filter model used for jobs. It lists service names read from
	// filterableProviderModel through getUIServiceName, so createProviderModels must run before
	// createJobModels.
	private ProviderFilterComboBoxModel jobServiceFilter;
	// Backs the job user filter combo with the User values of filterableJobListModel. The final
	// true argument is also passed when building the purge dialog's models, which use false
	// instead.
	private JobFilterComboBoxModel jobComboModel;

	/**
	 * List of data sources for the Providers tab
	 */
	private Vector<ProviderInfo> providerInfos = new Vector<ProviderInfo>();
	// Receives each fetched provider vector in applyProviderList. The previous vector is kept in
	// providerInfos so clearFilters can merge it again.
	private ProviderDefaultListDataModel providerListModel;
	// The layer the provider filter combos and jobServiceFilter read their choices from. No filter
	// is set on it, so those choices do not depend on the filters set on filteredProviderModel.
	private ProviderFilterableListDataModel filterableProviderModel;
	// Holds the service and connected-state filters. getSelectedProviders and the restore step
	// address its rows through providerTableSorter's model and view indices.
	private ProviderFilterableListDataModel filteredProviderModel;
	private ProviderTableModelAdapter providerTableAdapter;
	private HidableColumnModel providerColumnModel = new HidableColumnModel();
	private TableColumnPersister providerColumnPersister;
	// Installed directly as providerTable's model. It converts view rows to rows of
	// filteredProviderModel (modelIndex) and back (viewIndex).
	private ProviderTableSorter providerTableSorter;
	/**
	 * Installed on the provider table. Multiple-interval selection is on by default, and the
	 * indices refer to rows of providerTableSorter.
	 * Cleared whenever either provider filter changes.
	 */
	private ListSelectionModel providerSelectionModel = new DefaultListSelectionModel();
	private List providerSelection;
	// providerFilterCombo offers service names and providerConnectedFilter offers connected-state
	// strings, both read from filterableProviderModel through the named getter. Choosing the
	// localized All entry removes the matching filter.
	private ProviderFilterComboBoxModel providerFilterCombo, providerStateCombo, providerConnectedFilter;


	/**
	 * List of data sources for the Services tab
	 */
	private Vector<ServiceInfo> serviceInfos= new Vector<ServiceInfo>();
	// Also resolves a combo display name to its ServiceInfo through getServiceByUIName. Every
	// Profiles tab call to the broker uses the internal name it returns.
	private ServiceDefaultListDataModel serviceListModel;
	private ServiceTableModelAdapter serviceTableAdapter;
	private HidableColumnModel serviceColumnModel = new HidableColumnModel();
	private TableColumnPersister serviceColumnPersister;
	// Sorter installed as serviceTable's model. getSelectedServices maps view rows through its
	// modelIndex.
	private ServiceTableSorter serviceTableSorter;
	private ListSelectionModel serviceSelectionModel = new DefaultListSelectionModel();
	private List serviceSelection;
	
	/**
	 * List of data sources for the Users tab
	 */
	private Vector<UserInfo> userInfos= new Vector<UserInfo>();
	// Receives fetched user vectors in applyUserList.
	private UserDefaultListDataModel userListModel;
	private UserTableModelAdapter userTableAdapter;
	// updateControlsEnabled sets a user name filter on it for non-administrators, so they see only
	// their own row in the Users tab.
	private UserFilterableListDataModel filterableUserModel;
	private HidableColumnModel userColumnModel = new HidableColumnModel();
	private TableColumnPersister userColumnPersister;
	// Installed as userTable's model. Its modelIndex and viewIndex convert between table rows and
	// filterableUserModel rows.
	private UserTableSorter userTableSorter;
	private ListSelectionModel userSelectionModel = new DefaultListSelectionModel();
	private List userSelection;
	// Created in the constructor after initComponents and installed on serviceComboBox. Its items
	// are service display names from serviceListModel.
	private ServiceFilterComboBoxModel serviceFilterCombo;
	
	private boolean loadingProfiles = false;

	// Loaded from parameters.properties at the end of the constructor. A key made of a parameter
	// name plus a counter starting at 1 (name1, name2, …) holds one choice for that parameter,
	// grouped under a service name or under the unqualified group.
	PropertyFileReader propertyReader = null;

	// initComponents replaces this panel with a new one. onTabChanged, onServiceSelected and
	// onProfileSelectionChanged rewrite its titled border to name the selected profile.
	private JPanel parametersPanel = new JPanel();
	private boolean parametersModified = false;
	/**
	 * Track parameter field components in here
	 */
	private Vector<JComponent> parameterComponents = new Vector<JComponent>();
	private IResolvedParameterLookup resolvedParameterLookup;
	private IResolvedParameterResultReader resolvedParameterResultReader;

	// Swing components
	private JButton dmsButton01;
	private JButton dmsButton02;
	// Job Details button. Like the Details menu item, it runs showJobDetails.
	private JButton dmsButton08;
	private JButton dmsButton04;
	private JButton dmsButton05;
	private JButton dmsButton06;
	private JButton dmsButton07;
	private JButton dmsButton03;
	// Export list button on the Jobs tab. It runs onExportList.
	private JButton dmsButton09;
	// Jobs tab Help button. It opens the jobs help page on the broker host.
	private JButton dmsButton10;
	// Purge button under the job table. It runs onPurgeJobs.
	private JButton dmsButton11;
	// Retry button under the job table. It runs onRequeueJobs.
	private JButton dmsButton12;
	private JButton dmsButton13;
	private JButton dmsButton14;
	private JButton dmsButton15;
	// Job Priority button. It runs changeJobPriority.
	private JButton dmsButton16;
	private JButton dmsButton17;
	private JButton dmsButton18;
	private JButton dmsButton19;
	// Profiles tab Help button.
	private JButton dmsButton20;
	// Rename button for profiles. updateButtonStates enables it only for an administrator with a
	// profile selected.
	private JButton dmsButton21;
	// Save button for a single profile. It is hidden while several profiles are selected and is
	// enabled under the same rule as Rename.
	private JButton dmsButton22;
	// Save All button. onProfileSelectionChanged shows it only while several profiles are
	// selected.
	private JButton dmsButton23;
	private JButton dmsButton24;
	private JButton dmsButton25;
	private JButton dmsButton26;
	// Providers tab Help button.
	private JButton dmsButton27;
	// Register provider button. updateControlsEnabled enables it only for administrators.
	private JButton dmsButton28;
	private JButton dmsButton29;
	// Service Details button.
	private JButton dmsButton30;
	// Services tab Help button.
	private JButton dmsButton31;
	/**
	 * Install service button
	 */
	private JButton dmsButton32;
	private JButton dmsButton33;
	private JButton dmsButton34;
	// Users tab Help button.
	private JButton dmsButton35;
	// Editable combo prefilled with up to five recent hosts from Preferences. Its current item,
	// typed or chosen, is read as text in onLoginClicked.
	private JComboBox brokerHostCombo;
	private JComboBox dmsComboBox02;
	private JComboBox dmsComboBox03;
	private JComboBox dmsComboBox04;
	private JComboBox dmsComboBox05;
	private JComboBox dmsComboBox06;
	private JComboBox dmsComboBox07;
	// Service selector on the Profiles tab. Its items are display names; every action event runs
	// onServiceSelected.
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
	// Cleared on disconnect and after a successful manual login, so the typed password does not
	// stay in the form.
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
	// Filled from Preferences, then from the Username parameter, and locked while connected.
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

		// Stored in the static field, so getParentFrame returns this frame from then on for every
		// instance.
		parentFrame = frame;
		// The icon and the close handler are only installed when a frame is passed in;
		// getParentFrame can still find an enclosing JFrame later.
		if (null != parentFrame) {
			Class clazz = this.getClass();
			// The icon is looked up next to this class on the classpath.
			Image icon = Toolkit.getDefaultToolkit().getImage(clazz.getResource("images/MediaService_and_TransferStatus_128x128.png"));
	        if (null != icon) {
	            parentFrame.setIconImage(icon);
	        }
			parentFrame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Normal close. If no upgrade is resolving profiles, it offers to save the
					// open profile, drops the password, disconnects and disposes the frame. When
					// blocked, the frame stays open.
					if (!exitRequested)
					{
						// isLogoutBlocked also switches the frame to EXIT_ON_CLOSE when it is not
						// blocked. JFrame applies that close operation after the listeners return,
						// so the application then exits.
						if (!isLogoutBlocked())
						{
							checkProfileState();
							password = new Password("");
							disconnect();
							DMSStatusPanel.this.getParentFrame().dispose();
						}
					}
					else
					{
						// Auto-login close: no block check and no dispose. Resetting the flag
						// makes the next close go through the guarded path.
						checkProfileState();
						disconnect();
						exitRequested = false;
					}
			    }
			});

		}

		// Fresh list helpers with no proxy yet. resetDataLists replaces them with helpers bound to
		// the broker after a successful login.
		jobList = new UIJobList();
		providerList = new ProviderList();
		serviceList = new ServiceList();
		userList = new UserList();
		// Order matters. createProviderModels must come before createJobModels, whose
		// jobServiceFilter reads filterableProviderModel, and all four must run before
		// initComponents calls setModel with these fields.
		createUserModels();
		createServiceModels();
		createProviderModels();
		createJobModels();


		
		// Builds every tab and widget and wires each listener to a handler method. Table and combo
		// models are taken from the fields set just above.
		initComponents();

		// serviceComboBox is the one combo whose model is set after initComponents, because this
		// model is built from serviceListModel here.
		serviceFilterCombo = new ServiceFilterComboBoxModel(serviceListModel);
		serviceComboBox.setModel(serviceFilterCombo);
		
		// The table setups need the JTables created by initComponents. Each one also builds its
		// context menu, and the job setup also builds the header menu.
		setupJobTable();
		setupProviderTable();
		setupServiceTable();
		setupUserTable();


		// <-------------------------------------------->
		// Initialize settings from the parameter map
		// <-------------------------------------------->
		
		Object hostObj = parameters.get("Hostname");
		// Parameter map values are cast to String; a missing key gives null.
		String host = (hostObj == null? null: (String) hostObj);

		Object userObj = parameters.get("Username");
		String user = (userObj == null? null: (String) userObj);

		Object pwdEnObj = parameters.get("Password");
		String pwdEn = (pwdEnObj == null? null: (String) pwdEnObj);

		// RunAsPlugin equal to true, in any case, makes the panel non-interactive: the host combo
		// is locked, host history is not saved, and a successful login hides the login tab.
		Object isPlugInObj = parameters.get("RunAsPlugin");
		boolean isPlugIn = false;
		if (isPlugInObj != null)
		{
			String isPlugInStr = (String) isPlugInObj;
			isPlugIn = isPlugInStr.equalsIgnoreCase("true");
		}
		// Plugin mode is the opposite of interactive.
		interactive = !isPlugIn;
		
		// NoInitialLoginPanel equal to true, in any case, keeps the login tab hidden from the
		// start.
		Object disableLoginObj = parameters.get("NoInitialLoginPanel");
		boolean disableLoginPrompt = false;
		if (disableLoginObj != null)
		{
			String disableLoginStr = (String) disableLoginObj;
			disableLoginPrompt = disableLoginStr.equalsIgnoreCase("true");
		}

		// Auto-login needs a non-empty host, a non-empty user and a Password entry of any value.
		boolean haveAllocatedMinCredentials = ((host != null) && (host.length() > 0)) && ((user != null) && (user.length() > 0)) && (pwdEn != null);
		
		// Example: a standalone run without NoInitialLoginPanel gives true; a plugin given all
		// three credentials gives false; NoInitialLoginPanel=true gives false in every case.
		boolean enablePasswordControls = ((interactive) || (!interactive && !haveAllocatedMinCredentials)) && (!disableLoginPrompt);

		// The first argument decides whether the login tab is present; the second, false here,
		// marks the panel as disconnected, which disables the other tabs.
		updateLoginControls(enablePasswordControls, false);

		// Preferences fill the host history and the last user name first; the explicit parameters
		// below override them.
		loadLoginPreferences();

		// A Username parameter replaces the remembered user in the form.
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
			// Marks this session for the short close path before connecting.
			exitRequested  = true;
			// The password from the parameter map is passed as already encrypted.
			boolean success = loginToDMS(host, user, pwdEn, new Boolean(true));
			// loginToDMS does not touch connected2, so the constructor records the auto-login
			// outcome itself.
			setConnected(success);
		}

		// Loaded after any auto-login. Nothing in the login path reads the parameter choices,
		// which are only needed once the Profiles tab builds controls.
		propertyReader = new PropertyFileReader();
		propertyReader.readPropertyFile("parameters.properties");
		
	} // end CTOR

	
	/**
	 * Call to refresh whatever is changing.
	 */
	public void refreshUI()
	{
		// revalidate queues a new layout pass and repaint schedules a redraw, for callers that
		// changed components from outside.
		revalidate();
		repaint();
	}
	

	/**
	 * Disconnects from the broker if currently connected.
	 */
	public boolean disconnect()
	{
		// Disconnecting while not connected does nothing and still reports success.
		if (!isConnected())
			return true;

		// Stops heartbeats before the broker link is closed. Any throwable from cancel is ignored.
		try { heartbeatTimer.cancel(); } catch(Throwable tx) { };
		
		System.out.println("Attempting Broker disconnect");

		// The broker result is only logged. The form is reset either way and the method returns
		// true.
		DMSResult ret = brokerProxy.Disconnect(connectionId);
		
		if (ret.equals(DMSResult.errNone))
		{
			System.out.println("Broker disconnected succesfully");
		}
		else
		{
			System.out.println("Broker disconnect failed - connection already broken - error " + ret.resultString);
		}

		// Clears any typed password.
		passwordField.setText("");
		
		// Shows the login tab and disables the other tabs.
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
		// Starts as non-administrator. It is only set again if the broker reports
		// Administrator=Yes for this user.
		compactJobs = false;
		
		InetAddress localAddr;
		String machineIP;
		String localAddrName;

		// The target host is shown in the form so that it stays visible after a failed login.
		brokerHostCombo.setSelectedItem(host);

		// Plugin mode locks the host combo.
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
		// currentUser is also the owner compared with each job's user for non-administrators.
		currentUser = user;
		password = new Password(passwd, isEncrypted.booleanValue());

		try 
		{
			// A new proxy is created for each login. A failure shows the exception dialog and ends
			// the login with false.
			brokerProxy = new BrokerProxy(brokerUrl);
		}
		catch (Exception e)
		{
			handleException(e, LocalizationHelper.getString("Failed to create BrokerProxy object."), false);
			return false;
		}

		try 
		{
			// The local address and canonical host name go into ConnectionInfo to identify this
			// client; registerProvider later reuses both.
			localAddr = InetAddress.getLocalHost();
			machineIP = localAddr.getHostAddress();
			localAddrName = localAddr.getCanonicalHostName();
		}
		catch (Exception e)
		{
			handleException(e, LocalizationHelper.getString("Failed to get local host information."), false);
			return false;
		}
		
		// Describes this client to the broker: user, password, machine name and IP, and the
		// application name AdminUI.
		connectionInfo = new ConnectionInfo();
		connectionInfo.setType(1);
		connectionInfo.setUserName(currentUser);
		connectionInfo.setPassword(password);
		connectionInfo.setMachineIP(machineIP);
		connectionInfo.setMachine(localAddrName);
		connectionInfo.setApplication("AdminUI");
		
		// A new ConnectionID for this session. The same object is passed to Connect, handed to
		// every list helper and used for heartbeat and disconnect.
		connectionId = new ConnectionID();

		// lastResult keeps the connect outcome for the checks below.
		lastResult = brokerProxy.Connect(connectionId, connectionInfo);

		// Password errors and any other failure take the same path: the form is re-enabled, an
		// error dialog shows the localized result, and the method returns false.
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
		// Success. In plugin mode loggedIn is false, which removes the login tab; the connected
		// state locks the form and enables the other tabs.
		updateLoginControls(interactive, true);

		// Host history is only recorded in interactive sessions.
		if (interactive) { saveBrokerHostHistory(); }
		// Must run before GetUserDetails, because userList has to be bound to the new proxy and
		// connection ID first.
		resetDataLists();
		// Each Params entry is one name and value pair describing the logged-in user.
		Vector<Params> userDetails = userList.GetUserDetails(currentUser);

		// No details: the method returns false here, before button states, list refreshes, the
		// callback and the heartbeat are set up.
		if (userDetails == null) { return false; }
		Iterator it = userDetails.iterator();
		while (it.hasNext())
		{
			Params thisVal = (Params)it.next();
			String name = thisVal.GetName();
			
			String value = thisVal.GetValue();
			// Administrator detection is case-sensitive: the name must be exactly Administrator
			// and the value exactly Yes.
			if (name.equals("Administrator") && value.equals("Yes") )
			{
				compactJobs = true;
			}
			
		}
		
		// Both steps read compactJobs and the new proxy, so they must follow the detection loop.
		updateControlsEnabled();
		updateInterplayButtons();
		
		// Load all lists
		refreshAllLists();
		
		// Pass ourselves off as the IUIUpdates entity
		brokerProxy.SetUICallBack(this);
		// Start up heartbeat timer
		heartbeatTimer = new Timer(true); // run as a daemon
		// The task runs on the Timer's daemon thread, so checkHeartbeat makes its broker call off
		// the event thread.
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				checkHeartbeat();
			}
		};

		// Example: a login at t=0 heartbeats at 30 s, 60 s, 90 s and so on, until checkHeartbeat
		// cancels the timer after the first failure.
		heartbeatTimer.schedule(task, 30000, 30000);
				
		// Only this path sets up the callback and the heartbeat.
		return true;
	}

	/**
	 * Sets whether we're connected or not.
	 * @param state - The true/false value to set the connected state to.
	 */
	private void setConnected(boolean state)
	{
		// The state is autoboxed into the field inside the block; isConnected reads it the same
		// way.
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
			// Unboxes the current flag; the panel starts disconnected.
			ret = connected2;
		}
		return ret;
	}
	
	/**
	 * Enables or disables the user Edit button and menu item, depending on whether the broker
	 * settings contain an Interplay engine host name.
	 */
	private void updateInterplayButtons()
	{
		// GetBrokerSettings fills this map with the broker's setting names and their string
		// values.
		HashMap returnValues = new HashMap();
		
		brokerProxy.GetBrokerSettings(returnValues);
		String settingValue = (String) returnValues.get("@10%tInterplay_Engine_Hostname");
	
		boolean enableButton = false;
		// Editing is allowed only when the setting is missing or empty. Any non-empty value
		// disables the user Edit button and menu item.
		if (settingValue == null || settingValue.length() < 1)
		{
			enableButton = true;
		}
		
		// Both controls always receive the same state.
		if (enableButton == false )
		{
			brokerSettingsMenuItem.setEnabled(false);
			editButton.setEnabled(false);
		}
		else
		{
			brokerSettingsMenuItem.setEnabled(true);
			editButton.setEnabled(true);
		}

		return;

	}

	/**
	 * Small method that handles saving off recent connections.
	 */
	private void saveBrokerHostHistory()
	{
		// Same Preferences node as loadLoginPreferences and the column persisters.
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		
		String keyBase = "dms_broker_host";
		// The user name is remembered for the next start.
		prefs.put("dms_last_user", currentUser);
				
		int i;
		Vector<String> recentHosts = new Vector<String>(5);
		// Reads slots dms_broker_host1 to dms_broker_host5. A missing slot reads as an empty
		// string, so the vector always starts with five entries.
		for (i = 1; i <= 5; i++)
		{
			String key = keyBase + i;
			String value = prefs.get(key, "");
			recentHosts.add(i - 1, value);
		}

		// Find the position of this new value
		int index = recentHosts.indexOf(brokerHost);

		// Example: stored [a, b, c, '', ''] with new host b: b is removed and put in front, giving
		// [b, a, c, '', '']. New host d: remove(Object) drops the first entry equal to the last
		// one (here the first blank), then d goes in front, giving [d, a, b, c, ''].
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
			// Five entries remain after one removal and one insertion, so indices 0 to 4 are
			// valid.
			String value = recentHosts.get(i - 1);
			// Empty values are skipped rather than written, so such a slot keeps whatever it
			// already held.
			if (value.length() > 0)
			{
				String key = keyBase + i;
				prefs.put(key, recentHosts.get(i - 1));
			}
		}
		
	}

	// Set once the profile selection listener has loaded a profile. promptSaveProfile does nothing
	// until then, and nothing in this class resets it.
	private boolean editing = false;
	// Guards resetDataLists so the sub job, profile and count listeners are attached only once, on
	// the first successful login.
	private boolean selectionListenersAdded = false;

    // True while the Profiles tab shows the toggle panel for several profiles. promptSaveProfile
    // then does not copy the edits into the current profile.
    private boolean multipleProfilesSelected = false;
    private JButton loginButton;
    private JButton logoutButton;
    private JList profileList;
    private JPanel jobsTabPanel;
    // updateLoginControls removes this tab from tabbedPane and inserts it again, so tab positions
    // shift; code finds tabs by component, not by index.
    private JPanel loginPanel;
    // The Profiles tab. checkProfileState and onTabChanged compare the selected tab with it.
    private JPanel dialogParentPanel;
    private JTable jobTable;
    private JTable providerTable;
    private JTable serviceTable;
    private JTable userTable;
    // Its change listener runs onTabChanged on every switch, including switches made by the code.
    private JTabbedPane tabbedPane;

    /*
     * Initialize login controls from saved preferences.
     */
    private void loadLoginPreferences()
    {
    	// Loads the same keys that saveBrokerHostHistory writes.
    	Preferences userPreferences = Preferences.userNodeForPackage(this.getClass());

    	// Slot 1 holds the most recent host, so it becomes the selection. If it is empty, the
    	// editable combo shows empty text.
    	for(int hostIndex = 1; hostIndex <= 5; ++hostIndex)
    	{
			String hostName = userPreferences.get("dms_broker_host" + hostIndex, "");
			if(hostName.length() > 0)
				brokerHostCombo.addItem(hostName);

			if(hostIndex == 1)
				brokerHostCombo.setSelectedItem(hostName);
    	}

		// The field gets the last user, or empty text on a first run.
		String lastUser = userPreferences.get("dms_last_user", "");
		userNameField.setText(lastUser);
    }

	// Runs on the heartbeat Timer thread. A failed heartbeat queues disconnect on the event
	// thread, asks the UI to show the disconnected state, and cancels the timer so no more
	// heartbeats run.
	private void checkHeartbeat()
    {

    	// Blocking broker call. A slow broker only delays the timer thread.
    	DMSResult result = brokerProxy.Heartbeat(connectionId);

        if(false == result.equals(DMSResult.errNone))
    	{
        	System.out.println("FAILED to heartbeat DMS Broker. - ERROR: " + result.resultString);
        	// disconnect changes Swing components, so it is queued to the event thread rather than
        	// called here.
        	SwingUtilities.invokeLater(new Runnable() {
        		public void run() {
        			disconnect();
        		}
        	});
    	    // Queues a LoginStatusTask, which empties the job, provider, service and user lists
    	    // and shows the login tab.
    	    updateLoginStatus(true, false);

    	    // Timer allows cancel from inside its own task: the current run finishes and no
    	    // further runs are scheduled.
    	    heartbeatTimer.cancel();
    	}
    }

    /**
     * Update the login controls when the status of the connection changes
     */
    private void updateLoginControls(boolean loggedIn, boolean status) {
        // status true means connected: the host, user and password fields and the Login button are
        // locked, and Logout is enabled.
        brokerHostCombo.setEnabled(!status);
        userNameField.setEditable(!status);
        passwordField.setEditable(!status);
        loginButton.setEnabled(!status);
        logoutButton.setEnabled(status);

        //set the default button for the root pane, so it is triggered by the Enter key
        JFrame parentFrame = getParentFrame();
        // Enter only triggers Login while disconnected.
        if(parentFrame != null) {
            JRootPane rootPane = parentFrame.getRootPane();
            if(rootPane != null) {
            	//if already connected then set no default button
                rootPane.setDefaultButton(status ? null : loginButton);
            }
        }

        // loggedIn decides whether the login tab exists. When it exists and the panel is
        // disconnected, that tab is brought to the front.
        if (loggedIn) {
            // add the "DMS Login/Logout" tab if it is not already present
        	if(tabbedPane.indexOfComponent(loginPanel) == -1)
        		tabbedPane.insertTab(LocalizationHelper.getString("DMS Login/Logout"), null, loginPanel, null, 0); //$NON-NLS-1$

        	//when not connected, show the Login panel
        	if(!status) {
        		// Selecting the tab fires onTabChanged.
        		tabbedPane.setSelectedComponent(loginPanel);
        	}
        } else {
        	// remove the "DMS Login/Logout" tab if it is present
        	if(tabbedPane.indexOfComponent(loginPanel) != -1)
            	tabbedPane.remove(loginPanel);

        }

        // Example: tabs Login, Jobs, Providers, Services, Users, Profiles with loggedIn true:
        // indices 1 to 5 follow status and the login tab stays enabled. With loggedIn false the
        // login tab is gone and the loop starts at index 0.
        for (int i = loggedIn ? 1 : 0; i < tabbedPane.getTabCount(); ++i ) {
            tabbedPane.setEnabledAt(i, status);
        }

        // On connection, the Jobs tab is shown, which fires onTabChanged.
        if(status) {
            tabbedPane.setSelectedComponent(jobsTabPanel);
        }
    }

    /*
     * Recreate the data lists used to query the broker.
     */
    private void resetDataLists()
    {
    	// Each helper is recreated and bound to the current proxy and connection ID, replacing
    	// those of any earlier session.
    	jobList = new UIJobList();
    	jobList.SetProxy(brokerProxy);
    	jobList.SetCID(connectionId);

    	providerList = new ProviderList();
    	providerList.SetProxy(brokerProxy);
    	providerList.SetCID(connectionId);

    	serviceList = new ServiceList();
    	serviceList.SetProxy(brokerProxy);
    	serviceList.SetCID(connectionId);

    	userList = new UserList();
    	userList.SetProxy(brokerProxy);
    	userList.SetCID(connectionId);

    	// The lists and models these listeners watch live as long as the panel: add them on the
    	// first login only, and on later logins only renew the parameter result reader.
    	if (!selectionListenersAdded) {
    		// The listeners read fields when they fire, so they keep working across sessions once
    		// added.
    		addSubJobSelectionListener();
    		addProfileSelectionListener();
    		addCountListeners();
    		selectionListenersAdded = true;
    	} else {
    		// Later logins only need a reader and lookup bound to the new proxy and connection ID.
    		parameterResultReader = ResolvedParameterResultReaderFactory.createResolvedParameterResultReader(brokerProxy, connectionId);
    		parameterLookup = ResolvedParameterLookupFactory.createResolvedParameterLookup(parameterResultReader);
    	}
    }

    // Each call starts its own daemon thread. Services are not fetched here; ensureServiceList
    // fetches them on the first visit to a tab that needs them.
    private void refreshAllLists() {
    	updateJobList();
    	updateProviderList();
    	updateUserList();
    }

    // Reloads the profile names of the service chosen in serviceComboBox from the broker and tries
    // to keep the current profile selected. An unknown display name lists profiles for an empty
    // service name.
    private void refreshProfileList() {
    	//update the profile list from the broker.
    	String selectedService = (String)serviceComboBox.getSelectedItem();

    	// No service chosen: the profile list is left as it is.
    	if(selectedService == null)
    		return;

    	// Turns the display name into the service's internal name.
    	ServiceInfo currentService = serviceListModel.getServiceByUIName(selectedService);
    	String currentServiceName = (currentService != null) ? currentService.getName() : "";

    	// Read before the list data is replaced, so the selection can be restored by name
    	// afterwards.
    	String currentProfileName = (String)profileList.getSelectedValue();

    	profileNames = new Vector<String>();
    	// The broker fills the new vector in place.
    	brokerProxy.ListProfiles(connectionId, currentServiceName, profileNames);

    	// Sorting a subList covering the whole vector sorts profileNames itself, in natural String
    	// order.
    	Collections.sort(profileNames.subList(0, profileNames.size()));

    	profileList.setEnabled(true);
    	profileList.setListData(profileNames);

    	// With errorExists true, a null name (nothing was selected before) falls back to the first
    	// profile.
    	selectProfile(currentProfileName, true);
    }

    // Builds the job chain bottom up; each layer wraps the one below, so a merge into jobListModel
    // reaches the table. jobServiceFilter reads filterableProviderModel, which must already exist.
    private void createJobModels() {
    	jobListModel = new JobDefaultListDataModel(jobInfoMap);
    	// Unfiltered layer. The job user combo and the purge dialog read their choices from it, so
    	// those choices include users that the filters currently hide.
    	filterableJobListModel = new JobFilterableListDataModel(jobListModel);
    	// Filters are applied on this second layer only.
    	filteredJobModel = new JobFilterableListDataModel(filterableJobListModel);
        jobListAdapter = new JobListModelAdapter(filteredJobModel);
        jobTableModel = new JobTableModelAdapter(filteredJobModel);
        jobTableSorter = new TableSorter(jobTableModel);
        // The decorator wraps the sorter, so grouping and collapsing work on rows that are already
        // sorted. DerivedJobCalculator is passed in for the group rows.
        jobTableDecorator = new CollapsibleTableModelDecorator(jobTableSorter, new JobRowGrouper(), new DerivedJobCalculator());
        // Lists the User values, with the true flag; the purge dialog builds its own copies with
        // false.
        jobComboModel = new JobFilterComboBoxModel(filterableJobListModel, "User", true); //$NON-NLS-1$
        // Same source and getter as providerFilterCombo, but a separate model, so the Jobs and
        // Providers service filters choose independently.
        jobServiceFilter = new ProviderFilterComboBoxModel(filterableProviderModel, 0, "com.dratetro.dms.utils.ProviderInfo", "getUIServiceName", true); //$NON-NLS-1$ $NON-NLS-2$
    }

    // Configures jobTable on top of jobTableDecorator: status column first with a fixed width,
    // saved column layout restored, OBJREF hidden, and the collapse widget column forced visible
    // and moved to the front. The context and header menus are built last.
    private void setupJobTable() {
		//setup the jobTable
		jobTableSorter.setTableHeader(jobTable.getTableHeader());
		jobTableSorter.setColumnOffset(-1);
		jobTable.setColumnModel(jobColumnModel);
		// Creates columns from the decorator model into jobColumnModel. The lookups below use
		// localized header names, so they follow the current locale.
		jobTable.createDefaultColumnsFromModel();
		// The Progress column draws its value as a progress bar.
		jobTable.getColumn(LocalizationHelper.getString("Progress")).setCellRenderer(new ProgressBarCellRenderer()); //$NON-NLS-1$

		// The renderer receives the decorator so it can tell group rows from job rows when drawing
		// status.
		JobStatusCellRenderer statusRenderer = new JobStatusCellRenderer(jobTableDecorator);

       	TableColumn statusColumn = jobTable.getColumn(LocalizationHelper.getString("Status")); //$NON-NLS-1$

		// The Status column's width is pinned to the renderer's width; it cannot be resized.
		int cellWidth = statusRenderer.getCellWidth();

		statusColumn.setResizable(false);
		jobTable.getColumn(LocalizationHelper.getString("Status")).setMaxWidth(cellWidth); //$NON-NLS-1$
		jobTable.getColumn(LocalizationHelper.getString("Status")).setMinWidth(cellWidth); //$NON-NLS-1$
       	// Moves Status to view position 0. The collapse column is moved in front of it later.
       	jobTable.moveColumn(jobTable.getColumnModel().getColumnIndex(LocalizationHelper.getString("Status")), 0); //$NON-NLS-1$

		// The row height comes from the status renderer so its icon fits.
		int cellHeight = statusRenderer.getCellHeight();
		jobTable.setRowHeight(cellHeight);

		BackgroundColorCellRendererDecorator.adaptToTable(jobTable, statusRenderer);

		statusColumn.setCellRenderer(statusRenderer);
		// The grid is drawn in the table background colour, so grid lines do not show.
		jobTable.setGridColor(jobTable.getBackground());

		//setup the column persistence
		ArrayList<String> computedFieldList = new ArrayList<String>(10);
		// These localized names are the columns the persister handles. The list is created with
		// capacity 10 and then holds eleven names, which ArrayList allows.
		computedFieldList.add(LocalizationHelper.getString("Status")); //$NON-NLS-1$
		computedFieldList.add(LocalizationHelper.getString("Service")); //$NON-NLS-1$
		computedFieldList.add(LocalizationHelper.getString("Job Name")); //$NON-NLS-1$
		computedFieldList.add(LocalizationHelper.getString("Job ID")); //$NON-NLS-1$
		computedFieldList.add(LocalizationHelper.getString("User")); //$NON-NLS-1$
		computedFieldList.add(LocalizationHelper.getString("Progress")); //$NON-NLS-1$
		computedFieldList.add(LocalizationHelper.getString("Priority")); //$NON-NLS-1$
		computedFieldList.add(LocalizationHelper.getString("Submit Time")); //$NON-NLS-1$
		computedFieldList.add(LocalizationHelper.getString("Start Time")); //$NON-NLS-1$
		computedFieldList.add(LocalizationHelper.getString("End Time")); //$NON-NLS-1$
		computedFieldList.add(LocalizationHelper.getString("Profile Name")); //$NON-NLS-1$
        // The layout is restored before OBJREF and the blank column are forced below, so those two
        // settings override anything saved.
        jobColumnPersister = new TableColumnPersister(Preferences.userNodeForPackage(this.getClass()), jobTable, jobColumnModel, computedFieldList, "job_"); //$NON-NLS-1$
        jobColumnPersister.restore();

		//turn off the object reference column
		jobColumnModel.setColumnVisible("OBJREF", false); //$NON-NLS-1$
		//make the collapsible widget column always visible, and move it to the front
		jobColumnModel.setColumnVisible("", true); //$NON-NLS-1$
		// The column with the empty header carries the collapse widget and ends up as the first
		// visible column.
		jobTable.moveColumn(jobTable.getColumnModel().getColumnIndex(""), 0); //$NON-NLS-1$

		// One object serves as both renderer and editor for the widget column, built on the
		// decorator.
		CollapsibleRowWidgetCellEditor cellEditor = new CollapsibleRowWidgetCellEditor(jobTableDecorator);
		jobTable.getColumn("").setCellRenderer(cellEditor); //$NON-NLS-1$
		jobTable.getColumn("").setCellEditor(cellEditor); //$NON-NLS-1$

		createJobContextMenu();
		createJobTableHeaderMenu();
    }

    // Provider chain: a default model over providerInfos, two filterable layers, a table adapter
    // and a sorter that also holds the filtered model. The filter combos read the first filterable
    // layer, while filters are set on the second.
    private void createProviderModels() {
    	providerInfos = new Vector<ProviderInfo>();
    	providerListModel = new ProviderDefaultListDataModel(providerInfos);
    	filterableProviderModel = new ProviderFilterableListDataModel(providerListModel);
    	filteredProviderModel = new ProviderFilterableListDataModel(filterableProviderModel);
    	providerTableAdapter = new ProviderTableModelAdapter(filteredProviderModel);
    	// The sorter keeps a reference to filteredProviderModel, in addition to the adapter.
    	providerTableSorter = new ProviderTableSorter(providerTableAdapter, filteredProviderModel);
    	// Distinct service names through getUIServiceName, with the true flag as for the job
    	// filters.
    	providerFilterCombo = new ProviderFilterComboBoxModel(filterableProviderModel, 0, "com.dratetro.dms.utils.ProviderInfo", "getUIServiceName", true); //$NON-NLS-1$ $NON-NLS-2$
    	// Distinct connected-state strings through getConnectedString; filterByStatus passes the
    	// chosen one to the filtered model.
    	providerConnectedFilter = new ProviderFilterComboBoxModel(filterableProviderModel, 0, "com.dratetro.dms.utils.ProviderInfo", "getConnectedString", true); //$NON-NLS-1$ $NON-NLS-2$
    }

    // Configures providerTable in the same way as the job table: a fixed-width status column moved
    // to the front, row height from the renderer, persisted layout with the provider_ prefix, then
    // the context menu.
    private void setupProviderTable() {
		//setup the providerTable
		providerTableSorter.setTableHeader(providerTable.getTableHeader());
		providerTable.setColumnModel(providerColumnModel);
		providerTable.createDefaultColumnsFromModel();

		// The status renderer is given the sorter rather than a decorator.
		ProviderStatusCellRenderer statusRenderer = new ProviderStatusCellRenderer(providerTableSorter);

       	TableColumn statusColumn = providerTable.getColumn(LocalizationHelper.getString("Status")); //$NON-NLS-1$

		int cellWidth = statusRenderer.getCellWidth();

		statusColumn.setResizable(false);
		providerTable.getColumn(LocalizationHelper.getString("Status")).setMaxWidth(cellWidth); //$NON-NLS-1$
		providerTable.getColumn(LocalizationHelper.getString("Status")).setMinWidth(cellWidth); //$NON-NLS-1$
       	// Status becomes the first view column.
       	providerTable.moveColumn(providerTable.getColumnModel().getColumnIndex(LocalizationHelper.getString("Status")), 0); //$NON-NLS-1$

		int cellHeight = statusRenderer.getCellHeight();
		providerTable.setRowHeight(cellHeight);

		BackgroundColorCellRendererDecorator.adaptToTable(providerTable, statusRenderer);

		statusColumn.setCellRenderer(statusRenderer);
		providerTable.setGridColor(providerTable.getBackground());

		//setup the column persistence
		ArrayList<String> computedProviderFieldList = new ArrayList<String>(6);
		computedProviderFieldList.add(LocalizationHelper.getString("Status")); //$NON-NLS-1$
		computedProviderFieldList.add(LocalizationHelper.getString("Provider")); //$NON-NLS-1$
		computedProviderFieldList.add(LocalizationHelper.getString("Service")); //$NON-NLS-1$
		computedProviderFieldList.add(LocalizationHelper.getString("Host")); //$NON-NLS-1$
		computedProviderFieldList.add(LocalizationHelper.getString("IP")); //$NON-NLS-1$
		computedProviderFieldList.add(LocalizationHelper.getString("Application")); //$NON-NLS-1$
        // Columns are restored from Preferences with the provider_ prefix.
        providerColumnPersister = new TableColumnPersister(Preferences.userNodeForPackage(this.getClass()), providerTable, providerColumnModel, computedProviderFieldList, "provider_"); //$NON-NLS-1$
        providerColumnPersister.restore();

        createProviderContextMenu();
    }

    // Runs in the constructor before any login, while brokerProxy is still null; resetDataLists
    // binds a fresh ServiceList after login.
    private void createServiceModels() {
    	serviceList = new ServiceList();
    	// The proxy is null at this point.
    	serviceList.SetProxy(brokerProxy);
    	serviceList.SetCID(connectionId);

    	// Vector for service table entries
    	serviceInfos = new Vector<ServiceInfo>();

    	// serviceInfos backs the model; applyServiceList later points the field at the newest
    	// vector after merging it.
    	serviceListModel = new ServiceDefaultListDataModel(serviceInfos);
    	serviceTableAdapter = new ServiceTableModelAdapter(serviceListModel);
    	// There is no filter layer for services; the adapter and sorter sit directly on the list
    	// model.
    	serviceTableSorter = new ServiceTableSorter(serviceTableAdapter, serviceListModel);
    }

    // Configures serviceTable with striped rows, a row height taken from an image resource, the
    // persisted layout (service_ prefix) and its context menu.
    private void setupServiceTable() {
		//setup the serviceTable
		serviceTableSorter.setTableHeader(serviceTable.getTableHeader());
		serviceTable.setColumnModel(serviceColumnModel);
		serviceTable.createDefaultColumnsFromModel();

		//create an anonymous class to pick the right color for the cell
		BackgroundColorCellRendererDecorator.ColorSpecifier stripCS = new BackgroundColorCellRendererDecorator.ColorSpecifier() {
			// Stripe colour shared by the service and user tables.
			Color stripeColor = new Color(229, 240, 246);

			@Override
			public Color getColorForCell(int row, int col) {
	   			// Example: row 0 gets the table background, row 1 the stripe, row 2 the background
	   			// again.
	   			if(row % 2 != 0) {
	   	   			return stripeColor;
	   			}

	   			return serviceTable.getBackground();
			}
		};

		BackgroundColorCellRendererDecorator.adaptToTable(serviceTable, stripCS);
		// Row height is the height of the Completed image, which is the icon size used for the job
		// and provider status columns.
		int rowHeight = new ImageIcon(this.getClass().getResource("images/Completed.jpg")).getIconHeight(); //$NON-NLS-1$
		serviceTable.setRowHeight(rowHeight);

		//setup the column persistence
		ArrayList<String> computedServiceFieldList = new ArrayList<String>(4);
		computedServiceFieldList.add(LocalizationHelper.getString("Name")); //$NON-NLS-1$
		computedServiceFieldList.add(LocalizationHelper.getString("Version")); //$NON-NLS-1$
		computedServiceFieldList.add(LocalizationHelper.getString("Manufacturer")); //$NON-NLS-1$
		computedServiceFieldList.add(LocalizationHelper.getString("Description")); //$NON-NLS-1$
        // Columns are restored with the service_ prefix.
        serviceColumnPersister = new TableColumnPersister(Preferences.userNodeForPackage(this.getClass()), serviceTable, serviceColumnModel, computedServiceFieldList, "service_"); //$NON-NLS-1$
        serviceColumnPersister.restore();

        createServiceContextMenu();
    }

    // User chain: a default model over userInfos, one filterable layer holding the optional user
    // name filter, a table adapter and a sorter.
    private void createUserModels() {
        // Vector for users table entries
    	userInfos = new Vector<UserInfo>();

    	userListModel = new UserDefaultListDataModel(userInfos);
    	// updateControlsEnabled sets or clears the user name filter on this layer.
    	filterableUserModel = new UserFilterableListDataModel(userListModel);
    	userTableAdapter = new UserTableModelAdapter(filterableUserModel);
    	// The sorter also keeps the filterable model, which restoreUserSelection uses to find
    	// rows.
    	userTableSorter = new UserTableSorter(userTableAdapter, filterableUserModel);
    }

    // Configures userTable like the service table, with the user_ prefix and the user context
    // menu.
    private void setupUserTable() {
		//setup the userTable
		userTableSorter.setTableHeader(userTable.getTableHeader());
		userTable.setColumnModel(userColumnModel);
		userTable.createDefaultColumnsFromModel();

		//create an anonymous class to pick the right color for the cell
		BackgroundColorCellRendererDecorator.ColorSpecifier stripCS = new BackgroundColorCellRendererDecorator.ColorSpecifier() {
			Color stripeColor = new Color(229, 240, 246);

			@Override
			public Color getColorForCell(int row, int col) {
	   			// Same odd-row striping as the service table.
	   			if(row % 2 != 0) {
	   	   			return stripeColor;
	   			}

	   			return userTable.getBackground();
			}
		};

		BackgroundColorCellRendererDecorator.adaptToTable(userTable, stripCS);
		int rowHeight = new ImageIcon(this.getClass().getResource("images/Completed.jpg")).getIconHeight(); //$NON-NLS-1$
		userTable.setRowHeight(rowHeight);

		//setup the column persistence
		ArrayList<String> computedUserFieldList = new ArrayList<String>(5);
		computedUserFieldList.add(LocalizationHelper.getString("Admin")); //$NON-NLS-1$
		computedUserFieldList.add(LocalizationHelper.getString("Username")); //$NON-NLS-1$
		computedUserFieldList.add(LocalizationHelper.getString("Real Name")); //$NON-NLS-1$
		computedUserFieldList.add(LocalizationHelper.getString("eMail")); //$NON-NLS-1$
		computedUserFieldList.add(LocalizationHelper.getString("Phone")); //$NON-NLS-1$
        // Columns are restored with the user_ prefix.
        userColumnPersister = new TableColumnPersister(Preferences.userNodeForPackage(this.getClass()), userTable, userColumnModel, computedUserFieldList, "user_"); //$NON-NLS-1$
        userColumnPersister.restore();

        createUserContextMenu();
    }

    /**
     * addProfile - store the profile at the broker, refresh the profile list and select it
     *
     */
    public void addProfile(Profile p)
    {
    	// A null profile is ignored.
    	if(p == null)
    		return;

    	String serviceName = p.getServiceName();
    	// On a broker error nothing in the UI changes.
    	DMSResult result = brokerProxy.AddProfile(connectionId, serviceName, p.getName(), p);
    	if (!result.equals(DMSResult.errNone))
    		return;

    	// The names are reloaded from the broker rather than appended, so the list shows what is
    	// actually stored.
    	profileNames = new Vector<String>();
    	brokerProxy.ListProfiles(connectionId, serviceName, profileNames);

    	// Sorts profileNames in place through a view of the whole vector.
    	Collections.sort(profileNames.subList(0, profileNames.size()));

    	profileList.setEnabled(true);
    	profileList.setListData(profileNames);
    	// Selecting the name fires the profile listeners, which fetch the profile from the broker
    	// and set this.profile; the assignment below then replaces it with p.
    	selectProfile(p.getName(), false);
    	// Keeps p's new and dirty flags for the prompt logic.
    	profile = p;
    	// For an administrator this saves again through saveProfile. A new profile keeps its dirty
    	// flag, so the next promptSaveProfile still asks about it.
    	clearChangedOutcomes(true);
    }

    /**
     * checkProfileState - trigger a save-changes check if user starts switching tabs
     */
    public void checkProfileState() {
    	// Only prompts when the Profiles tab is showing; called when the window closes.
    	if(tabbedPane.getSelectedComponent() == dialogParentPanel)
    		promptSaveProfile();
    }

    /**
     *
     * promptSaveProfile - prompt user to commit any unsaved changes
     *
     * @return true if the profile had unsaved changes, false otherwise
     */
    private boolean promptSaveProfile() {
    	// Nothing happens until a profile has been loaded (editing) and one is current.
    	if(profile != null && editing)
    	{
			// Reads the widgets back into currentParams, then compares them with originalParams by
			// position.
			HashMap<Integer, Parameter> tempChanges = getChangedParameters();

			if((tempChanges != null) && (!tempChanges.isEmpty())) {
				// With several profiles selected the difference is not applied here;
				// onSaveAllProfiles writes those edits.
				if (!multipleProfilesSelected) {
					// there are some parameters which have changed, that means that we have to save a new profile
					profile.SetDirty(true);
					// loadProfileValues can itself save the profile when it corrects a choice
					// value.
					loadProfileValues(tempChanges);
				}
			}

			// The profile is dirty after an edit found above, or when it was created new and
			// dirty.
			if(profile.GetDirty()) {
    			int userResponse = JOptionPane.showConfirmDialog(dialogParentPanel, LocalizationHelper.formatMessage("Save Changes to Profile {0}?", profile.getName()), LocalizationHelper.getString("Save Profile"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$

    			// Yes: clearChangedOutcomes saves the profile for administrators.
    			if(userResponse == JOptionPane.YES_OPTION) {
    				clearChangedOutcomes(true);
    			} else if ((userResponse == JOptionPane.NO_OPTION) && profile.IsNewProfile()){
    				//deleteProfile as we have a new (unsaved) profile and the user does not want to keep it
					deleteProfile();
      			} else {
					// No on an existing profile, or a closed dialog: the edits are discarded by
					// restoring the clone into the current sub job slot and rebuilding the panel
					// from it.
					if(originalParams != null) {
						currentParams = cloneParameterList(originalParams);
						// Requires selectedSubJobIndex to name a valid slot of parameterLists.
						parameterLists.set(selectedSubJobIndex, currentParams);
					}

					// Rebuilding also renews originalParams from the restored list.
					buildParameterPanel(currentParams);
				}

    			// Cleared in every branch. The method returns true because there were unsaved
    			// changes.
    			profile.SetDirty(false);
    			return true;
    		}

			return false;
    	}

		return false;
    }

    /**
     * getChangedParameters - make comparison of original and current lists and return changed entries
     *
     * @return HashMap of changed parameters
     */
    private HashMap<Integer, Parameter> getChangedParameters() {
			// Returns an empty map when either list is missing; otherwise whatever
			// compareParamValues returns, keyed by parameter position.
			HashMap<Integer, Parameter> changedParamValues = new HashMap<Integer, Parameter>();
			// Must run first, because the widgets hold edits that currentParams does not have yet.
			syncFieldValues(); //sync the panel fields with the parameterlist

			if((currentParams != null) && (originalParams != null)) {
				// Compared with originalParams, which buildParameterPanel cloned when the panel
				// was built.
				changedParamValues = originalParams.compareParamValues(currentParams);
			}

			return changedParamValues;
	}

    
    // Set while the Profiles tab is selected. The sub job listener ignores selection changes on
    // other tabs, and onTabChanged prompts to save when leaving this tab.
    private boolean inParametersTab = false;
    
    // Answers whether a profile parameter was resolved. createParameterComponents uses it to show
    // the warning marker; it is renewed after each save, install and login.
    private IResolvedParameterLookup parameterLookup;
    // Source for parameterLookup, created together with it from the proxy and connection ID.
    private IResolvedParameterResultReader parameterResultReader;

    private JButton addSubJobButton;
    // Labelled Delete in initComponents; this button runs onDeleteSubJob.
    private JButton copySubJobButton;
    private JButton addProfileButton;
    private JButton copyProfileButton;
    private JButton deleteProfileButton;
    // Shows how many jobs pass the filters.
    private JLabel displayedCountLabel;
    // Shows 1-based sub job numbers as Integers from buildSubJobIndexList.
    private JList subJobList;

    
    // For each changed parameter that has a choice list, the original value is checked against the
    // property file. A value that only matches after trimming is stored trimmed. A value matching
    // no choice is replaced by the choice at the index getPropertyValueIndex returns, or by choice
    // 1 with outcome 1 when that lookup is null. Each correction saves the profile at once.
    private void loadProfileValues(HashMap<Integer, Parameter> fields) {
        // Get a reference to the keys
        Iterator iterator = (Iterator)fields.keySet().iterator();
        
        Parameter field;
        String key;
        String name;
        String value;
        int index = 0;
        Parameter originalParam;
        
        // Group names are service names; it is reset for each field because the loop may change it
        // to the empty group.
        String group = getSelectedServiceName();
        
        while (iterator.hasNext()) {
            
            // Keys are positions in the parameter lists.
            index = (Integer)iterator.next();
            field = fields.get(index);
            name = field.getName();
            group = getSelectedServiceName();
            
            // Choice lists start at suffix 1, so a name1 key means the parameter has a choice
            // list.
            key = name + "1";
            // A name1 key under this service or in the unqualified group means the parameter has
            // choices.
            if (propertyReader.doesPropertyExist(group, key)) {
                if (!propertyReader.doesQualifiedPropertyExist(group, key))
                    group = "";
                
                // The original value is checked, not the edited one.
                originalParam = originalParams.elementAt(index);
                if (originalParam != null) {
                    // The exact value is a valid choice, so nothing changes.
                    if (!propertyReader.doesPropertyValueExist(group, name, originalParam.getValue())) {
                        // Example: an original value ' HD ' with choices HD and SD only matches
                        // after trimming, so HD is written back and saved.
                        if (propertyReader.doesPropertyValueExist(group, name, originalParam.getValue().trim())) {
                            originalParam.setValue(originalParam.getValue().trim());
                            currentParams.setElementAt(originalParam, index);
                            parameterLists.set(selectedSubJobIndex, currentParams);
                            saveProfile();
                        }
                        else {
                            // Asks the reader for the choice index matching the value; the choice
                            // stored at that index then replaces the field's value.
                            int valueIndex = propertyReader.getPropertyValueIndex(group, name, originalParam.getValue(), true);
                            value = propertyReader.getProperty(group, name + valueIndex);
                            // No choice at that index: the first choice is used and the outcome is
                            // set to 1.
                            if (value == null) {
                                field.setOutcome(1);
                                field.setValue(propertyReader.getProperty(group, name + "1"));
                            }
                            else {
                                field.setValue(value);
                            }
                            // The corrected field replaces the edited one in currentParams, the
                            // list is stored back into its sub job slot, and the profile is saved.
                            currentParams.setElementAt(field, index);
                            parameterLists.set(selectedSubJobIndex, currentParams);
                            saveProfile();
                        }
                    }
                }
            }
        }
    }    
    

    /**
     * Base64-encodes the destination password if it was changed.
     */
    private void encodeDestinationPassword() {
    	// <IGNORE STRING>
        String key = "Destination_Password";
        // Compares the raw iValue fields of both lists. When the original is missing or different,
        // the current value is replaced by its Base64 form; an unchanged value is not encoded
        // again. Example: stored value x, user types y, so the current value becomes Base64 of y.
        Parameter originalParam = originalParams.GetParameter(key);
        Parameter currentParam = currentParams.GetParameter(key);
        
        if (originalParam != null && currentParam != null) {
            // A null original counts as changed.
            if (originalParam.iValue == null || !originalParam.iValue.equals(currentParam.iValue)) {
                // Runs just before a save, after syncFieldValues, so the broker receives the
                // encoded form.
                currentParam.iValue = TextEncodings.PlainToBase64(currentParam.iValue);
            }
        }
    }
    
    
    // For an administrator with a loaded profile, this resets the outcome to 0 on changed
    // parameters (changedOnly) or on all parameters, encodes the destination password and saves. A
    // new profile skips the resets and the encoding but is still saved; non-administrators save
    // nothing.
    private void clearChangedOutcomes(boolean changedOnly) {
        // Only perform this when a profile is loaded; currentParams and originalParams should not be null
        if (profile != null && compactJobs) {
            // Picks up the widget edits before the comparison.
            syncFieldValues();
            // New profiles skip the outcome resets and the encoding.
            if (currentParams != null && originalParams != null && !profile.IsNewProfile()) {
                if (changedOnly) {
                    // Each returned Parameter is written into currentParams at its index with
                    // outcome 0.
                    HashMap compareMap = originalParams.compareParamValues(currentParams);
                    if (compareMap != null && !compareMap.isEmpty()) {
                        Set<Integer> compareSet = compareMap.keySet();
                        for (Integer index: compareSet) {
                            Parameter field = (Parameter)compareMap.get(index);
                            field.setOutcome(0);
                            currentParams.setElementAt(field, index);
                            // The slot assignment repeats for each entry and stores the same list
                            // object every time.
                            parameterLists.set(selectedSubJobIndex, currentParams);
                        }
                    }
                }
                else {
                    // Every parameter gets outcome 0, as onSaveProfile requests.
                    for (int i = 0; i < currentParams.size(); i++) {
                        Parameter field = currentParams.elementAt(i);
                        field.setOutcome(0);
                        currentParams.setElementAt(field, i);
                        parameterLists.set(selectedSubJobIndex, currentParams);
                    }
                }
                
                // Encoding comes after the resets, just before the save.
                encodeDestinationPassword();
            }
            // Reached for new and existing profiles alike.
            saveProfile();
        }
    }
    

    /**
     * Saves the current profile to the broker and rebuilds the parameter panel.
     */
    private void saveProfile() {
        // Flattens all sub job lists into the profile before the update, so edits in other sub
        // jobs are sent too.
        profile.buildParamList(parameterLists);
        // Writes the whole profile under its service and name.
        brokerProxy.UpdateProfile(connectionId, profile.getServiceName(), profile.getName(), profile);
        // A fresh reader and lookup, which createParameterComponents uses for the
        // resolved-parameter marker when the panel is rebuilt below.
        parameterResultReader = ResolvedParameterResultReaderFactory.createResolvedParameterResultReader(brokerProxy, connectionId);
        parameterLookup = ResolvedParameterLookupFactory.createResolvedParameterLookup(parameterResultReader);
        // A new profile stays dirty until onSaveProfile clears it or promptSaveProfile handles it.
        if (! profile.IsNewProfile())
            profile.SetDirty(false);
        // New baseline for change detection; buildParameterPanel below clones again from
        // currentParams.
        originalParams = cloneParameterList(currentParams);
        // Rebuilds the controls from the saved values, replacing fieldComponents.
        buildParameterPanel(currentParams);
    }
    
    /**
     * Deletes the current profile
     */
    private void deleteProfile() {
        // Only administrators delete. The flags are cleared first so that nothing prompts about
        // this profile during the reselection.
        if (null != profile && compactJobs  ) {
            profile.SetIsNewProfile(false);
            profile.SetDirty(false);

            // Deletes on the broker under the profile's own service name.
            DMSResult result = brokerProxy.DeleteProfile(connectionId, profile.getServiceName(), profile.getName());
            if( !result.equals(DMSResult.errNone) ) 
            {
                //<IGNORE STRING>
                //TODO: return the failed info to the user....???
            }

            // Read before the list is replaced, to pick a neighbour afterwards.
            int currentProfileIndex = profileList.getSelectedIndex();
            profileNames = new Vector<String>();

            DMSResult resultList = brokerProxy.ListProfiles(connectionId, profile.getServiceName(), profileNames);
            if( !resultList.equals(DMSResult.errNone) ) 
            {
                // <IGNORE STRING>
                //TODO: return the failed info to the user....???
            }
            // Editing state is cleared before reselecting, so the selection listener's prompt sees
            // no profile.
            currentParams = null;
            parameterLists = new Vector<ParameterList>();
            profile = null;
            // Sorts the new names in place.
            Collections.sort(profileNames.subList(0, profileNames.size()));
            profileList.setEnabled( true );
            profileList.setListData( profileNames );
            // Example: five profiles with index 4 selected; four remain (maxIndex 3), so index 3
            // is selected. Deleting the only profile selects nothing.
            int maxIndex = profileNames.size() - 1;
            String profileToSelect = null;
            if (maxIndex > -1) {
                int indexToSelect =currentProfileIndex;
                if (indexToSelect > maxIndex)
                    indexToSelect = maxIndex;
                profileToSelect = profileNames.elementAt(indexToSelect);
            }
            // A null name clears the selection and updates the buttons.
            selectProfile(profileToSelect, false);
        }
    }
    
    /**
     * Updates the enable/disable state of the various buttons, based on what 
     * is currently selected.
     */
    private void updateButtonStates(ParameterList pList) {
        // Button state depends on the profile list selection, the selected sub job, the sub job
        // count, compactJobs and the Disable Sub Jobs value.
        boolean isSelectedProfile = profileList.getSelectedIndex() > -1 ? true : false;
        boolean isSelectedSubjob = selectedSubJobIndex > -1 ? true : false;
        // Delete sub job needs at least two sub jobs.
        boolean isMultipleSubJobs = parameterLists != null && parameterLists.size() > 1 ? true : false;
        
        String serviceUIName = (String)serviceComboBox.getSelectedItem();
        
        ServiceInfo si = null;
        // The ServiceInfo lookup runs only for a non-empty display name.
        if(serviceUIName != null && serviceUIName.length() > 0){
            si = serviceListModel.getServiceByUIName(serviceUIName);
        }        
        
        String service = si == null ? "" : si.getName();   
        
        // Sub job add and delete stay enabled unless Disable Sub Jobs has a value other than '0',
        // compared ignoring case. Example: 1 disables them; 0, or no such parameter, leaves them
        // enabled.
        boolean isDisableSubJobs = true;
        if(null != pList){
            int size = pList.size();
            for(int m = 0; m < size; m++) {
                Parameter param = pList.elementAt(m);

                String label = param.getName();
                String value = param.getValue();
                
                // Parameter names are compared with disableSubJobsLabel ignoring case.
                if(label.compareToIgnoreCase( disableSubJobsLabel ) == 0){
                    if( value.compareToIgnoreCase("0") != 0 ){
                        isDisableSubJobs = false;
                        break;
                    }                    
                }
            }
        }

        // Add needs an administrator, a selected profile and sub jobs not disabled.
        addSubJobButton.setEnabled(compactJobs && isSelectedProfile && isDisableSubJobs);
        // copySubJobButton is the Delete sub job button. It also needs a selected sub job and more
        // than one sub job.
        copySubJobButton.setEnabled(compactJobs && isSelectedProfile && isSelectedSubjob && isMultipleSubJobs && isDisableSubJobs);
        // Any administrator may add a profile.
        addProfileButton.setEnabled(compactJobs);
        copyProfileButton.setEnabled(compactJobs  && isSelectedProfile);
        deleteProfileButton.setEnabled(compactJobs  && isSelectedProfile);
        // Rename and Save need an administrator and a selected profile.
        dmsButton21.setEnabled(compactJobs  && isSelectedProfile);
        dmsButton22.setEnabled(compactJobs && isSelectedProfile);
    }
    
    /**
     * Copies the values from the visible field components to their corresponding parameter. 
     */
    private void syncFieldValues() {
        // No-op when there is no profile, no components or no parameters.
        if (profile == null || fieldComponents == null || currentParams == null)
            return;
            
        // Copies only when there is one component per parameter, which createParameterComponents
        // guarantees for the panel it built last.
        if (fieldComponents.size() != currentParams.size())
            return;
        
        for (int i = 0; i < fieldComponents.size(); i++) {
            JComponent component = fieldComponents.get(i);
            // Matches by component name, which createParameterComponents sets to the parameter
            // name for every shown control.
            Parameter parameter = currentParams.GetParameter(component.getName());
            String value = "";
            // Text, combo, spinner and check box values are read as strings.
            value = getComponentValue(component);
            // Hidden components are skipped: the Disable Sub Jobs placeholder is invisible, so
            // that parameter keeps its stored value.
            if (component.isVisible())
                parameter.setValue(value);
        }
    }
    
    /**
     * Add the profile selection listener.
     */
    private void addProfileSelectionListener() {
        // Listens on the selection model itself rather than on the JList.
        ListSelectionModel lsm = profileList.getSelectionModel();
        
        // Builds the reader and lookup for the current connection. This method runs only on the
        // first login.
        parameterResultReader = ResolvedParameterResultReaderFactory.createResolvedParameterResultReader(brokerProxy, connectionId);
        parameterLookup = ResolvedParameterLookupFactory.createResolvedParameterLookup(parameterResultReader);
        // Loads the selected profile from the broker and shows its remembered sub job.
        // Multi-selection display is handled by onProfileSelectionChanged.
        lsm.addListSelectionListener(new ListSelectionListener(){
           public void valueChanged(ListSelectionEvent e) {
              // Acts only on the final event of a selection change.
              if (e.getValueIsAdjusting()) {
                 return;
              }
              
              // Offers to save the previous profile before it is replaced.
              promptSaveProfile();
              
              String selectedProfileName = (String)profileList.getSelectedValue();
              if (selectedProfileName != null) {
                  String serviceUIName = (String) serviceComboBox.getSelectedItem();
                  // Requires a service selected in the combo and known to the model; the profile
                  // is fetched by the internal service name.
                  ServiceInfo si = serviceListModel.getServiceByUIName(serviceUIName);
                  String service = si.getName();
                  
                  // Get the profile and retrieve the ParameterLists from it
                  Profile profile = new Profile();
                  // The broker fills the empty Profile passed in.
                  DMSResult result = brokerProxy.GetProfile(connectionId, service, selectedProfileName, profile);
                  if(!result.equals(DMSResult.errNone)) {
                      //<IGNORE STRING>
                      //TODO: return the failed info to the user....???
                  }
                  // Set profile property of class and rebuild the parameter
                  // lists
                  DMSStatusPanel.this.profile = profile;
                  // A freshly loaded profile starts clean, and editing turns the save prompt on.
                  DMSStatusPanel.this.profile.SetDirty(false);
                  editing = true;
                  // One ParameterList per sub job; a list's index is its sub job ID.
                  DMSStatusPanel.this.parameterLists = profile.buildSubJobs();
                  
                  // parameterMap remembers the last sub job shown for each profile. A first visit
                  // records the sub job list's current selection, which may be -1.
                  Integer index = (Integer)parameterMap.get(DMSStatusPanel.this.profile.getName());
                  // A profile not yet in the map takes the current sub job selection.
                  if (index == null) {
                      index = DMSStatusPanel.this.subJobList.getSelectedIndex();
                      parameterMap.put(DMSStatusPanel.this.profile.getName(), new Integer(index));
                      selectedSubJobIndex = index;
                  }
                  else {
                      selectedSubJobIndex = index;
                  }

                  // Example: a remembered -1 shows sub job 0; a remembered 2 with only two sub
                  // jobs is clamped by selectSubJob to 1.
                  if (selectedSubJobIndex < 0)
                      selectSubJob(0);
                  else
                      selectSubJob(selectedSubJobIndex);
                  
              }
              else {
                  // With no single selection, the sub job list is refilled from the current
                  // parameterLists.
                  subJobList.setListData(buildSubJobIndexList());
              }
           }

        });
    }

    /**
     * Builds the list of index position for all the subJobs.
     */
    private Vector buildSubJobIndexList() {
        // Items are 1-based Integers, and onDeleteSubJob subtracts one to get the index. Example:
        // three sub jobs give [1, 2, 3].
        Vector subJobIndexList = new Vector();
        for (int i = 0; i < parameterLists.size(); i++) {
            subJobIndexList.add(new Integer(i + 1));
        }
        return subJobIndexList;
    }
    
    /**
     * Initializes the displayed, selected and total job count labels and keeps them updated.
     */
    private void addCountListeners() {
        // Sets the first values. The listeners below keep Displayed, Selected and Total current.
        displayedCountLabel.setText(LocalizationHelper.getString("Displayed: ") + filteredJobModel.size());
        label7.setText(LocalizationHelper.getString("Selected: ") + jobTable.getSelectedRowCount());
        label8.setText(LocalizationHelper.getString("Total: ") + jobListModel.size());

        ListSelectionModel jobSelectModel = jobTable.getSelectionModel();
        
        // Displayed follows the filtered model, so filter changes update it.
        filteredJobModel.addListDataListener(new UIListDataListener() {
            public void notify(UIListDataEvent e) {
                displayedCountLabel.setText(LocalizationHelper.getString("Displayed: ") + filteredJobModel.size());
            }
        });
        
        // Selected counts selected view rows, group rows included.
        jobSelectModel.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
               if (e.getValueIsAdjusting()) {
                  return;
               }
               label7.setText(LocalizationHelper.getString("Selected: ") + jobTable.getSelectedRowCount());
            }
        });
        
        // Total is refreshed on any change of the installed table model, and always reads the
        // unfiltered base model.
        jobTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                label8.setText(LocalizationHelper.getString("Total: ") + jobListModel.size());
            }
        });
        
    }
    
    /**
     * Add the subJob selection listener.
     */
    private void addSubJobSelectionListener() {
        // Rebuilds the parameter panel for the chosen sub job and remembers the choice in
        // parameterMap.
        ListSelectionModel lsm = subJobList.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener(){
           public void valueChanged(ListSelectionEvent e) {
              if (e.getValueIsAdjusting()) {
                 return;
              }
              
              // Selection changes outside the Profiles tab are ignored.
              if(!DMSStatusPanel.this.inParametersTab)
                  return;
              
              // Offers to save the old sub job before switching.
              promptSaveProfile();
              int newIndex = subJobList.getSelectedIndex();
              ParameterList newList = null;
              // An index out of range, including -1 after clearSelection, builds an empty panel
              // and keeps selectedSubJobIndex.
              if (newIndex >= 0 && newIndex < parameterLists.size()) {
                  parameterMap.put(profile.getName(), new Integer(newIndex));
                  selectedSubJobIndex = newIndex;
                  newList = parameterLists.elementAt(newIndex);
              }
              
              // Sets currentParams to the new list and clones it as the baseline.
              buildParameterPanel(newList);
              // After the rebuild, currentParams and its clone are equal, so this call only
              // prompts when the profile is flagged dirty.
              promptSaveProfile();
              updateButtonStates(newList);
           }
        });
    }
    
    /**
     * Returns a deep copy of the given list, or null if the list is null.
     */
    private ParameterList cloneParameterList(ParameterList list) {
        // Deep copy made of Parameter clones, so edits to the original do not reach the copy.
        if (list == null)
            return null;
        
        ParameterList clonedList = new ParameterList();
        for(int i=0; i< list.size(); i++) {
            try {
                // A Parameter whose clone throws is skipped silently, so the copy can be shorter
                // than the source.
                clonedList.addElement((Parameter) list.elementAt(
                        i).clone());
            }
            catch (Exception ex) {}
        }
        return clonedList;
    }

   private JMenuItem retryJobItem;
   private JMenuItem jobPriorityItem;
   private JMenuItem purgeJobItem;
   private JMenuItem registerProviderItem;
   private JMenuItem serviceHelpItem;
   private JMenuItem deleteUserItem;
   private JMenuItem userHelpItem;

   /**
    * Holds the toggleable parameter controls
    */
   private JPanel mainPanel = new JPanel();

   private JButton deleteProviderButton;
   private JButton deleteServiceButton;
   private JButton addUserButton;
   private JButton deleteUserButton;

   // DocumentFilter installed on the plain parameter text fields. It refuses, with a beep, any
   // insert or replacement that would leave more than 200 characters.
   private class MaxLengthDocumentFilter extends DocumentFilter {
      /**
       * A value of 0 or less makes insertString refuse every insert.
       */
      private int maxLength = 200;

      public MaxLengthDocumentFilter(  ) {
      }

      @Override
      public void insertString(DocumentFilter.FilterBypass fp, int offset, String str, AttributeSet attr) 
           throws BadLocationException {

         // Only insert if max length is not exceeded
         // The total length may not exceed 200. A document of 195 accepts 5 more characters but
         // beeps at 6.
         if ((maxLength > 0) && (fp.getDocument().getLength() + str.length() <= maxLength)) {
            super.insertString( fp, offset, str, attr);
         } else {
            Toolkit.getDefaultToolkit().beep();
         }
      }

      @Override
      public void replace(DocumentFilter.FilterBypass fp, int offset, int length, String str, AttributeSet attr) 
           throws BadLocationException {

         // Only replace if max length is not exceeded
         // The net change is the new text minus the replaced span. At 200, replacing 10
         // characters with 10 is accepted.
         if ((fp.getDocument().getLength() + str.length() - length <= maxLength)) {
            super.replace( fp, offset, length, str, attr);
         } else {
            Toolkit.getDefaultToolkit().beep();
         }
      }
   }

   // Shows its popup on the mouse press or release that the platform reports as the popup trigger,
   // at the click point in the clicked component.
   private class PopupMouseAdapter extends MouseAdapter {
      JPopupMenu popupMenu;
      
      PopupMouseAdapter(JPopupMenu popupMenu) {
         this.popupMenu = popupMenu;
      }
      /**
       * Both press and release are checked because platforms report the trigger on different
       * events.
       */
      public void mousePressed(MouseEvent e) {
         showPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
         showPopup(e);                                 
      }

      private void showPopup(MouseEvent e) {
          if (e.isPopupTrigger()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
          }
      }
   }

   // Creates one component per parameter, in list order, and lays them out either as toggle
   // buttons with hidden fields in mainPanel (togglePanel) or as label, resolved marker and field
   // in panel20. Parameters with choices in the property file get a combo; Priority and the
   // publish interval a spinner; Disable Sub Jobs a hidden placeholder; the listed flags a check
   // box; Destination_Password a password field; all others a 200-character text field. One entry
   // per parameter keeps the returned vector aligned with the list.
   private Vector<JComponent> createParameterComponents( ParameterList params, boolean togglePanel) {
      Vector<JComponent> vecControls = new Vector<JComponent>();

      // Get the profile ID for highlighting the resolved parameters
      Integer id = (Integer)parameterMap.get(profile.getName());
      
      // Grid rows follow parameter positions.
      int paramCount = params.size();
      int x = 0;
      for ( int y=0 ; y<paramCount ; ++y) {
         // The warning icon is loaded once for each parameter. If it has no height, the label
         // keeps its text fallback.
         URL url =  this.getClass().getResource("images/warning_icon.png");

         ImageIcon warningIcon = new ImageIcon(url, "Attention: Resolved Parameter");
         JLabel resolvedLabel = new JLabel("!!!!!");

         // ImageIcon reports a height of 0 or less when the image failed to load.
         if((warningIcon != null) && (warningIcon.getIconHeight() > 0 )) {
            resolvedLabel = new JLabel("", warningIcon, SwingConstants.CENTER);
         }

         // Hidden until the lookup reports this parameter as resolved, which is checked on the
         // plain panel only.
         resolvedLabel.setVisible(false);

         // Names decide the control type, compared ignoring case.
         Parameter param = params.elementAt(y);

         String strParamName  = param.getName();

         // Create the controls. We need to know not only the UI type
         // but the layout
         GridBagConstraints gbcCtrl = new GridBagConstraints();

         JComponent oControl = null;
         boolean skip = false;

         // Choices are grouped under the selected service's internal name.
         String excludedProfile = getSelectedServiceName();

         // A name1 key means the parameter has a choice list.
         if ( propertyReader.doesPropertyExist( excludedProfile,
                                                strParamName + "1") ) {

            // Without a service-qualified entry, choices are read from the empty group.
            if ( !propertyReader.doesQualifiedPropertyExist( excludedProfile,
                                                             strParamName + "1") ) {
               excludedProfile = "";
            }

            // Non-editable combo, so the stored value is chosen from the listed choices.
            JComboBox cboData = new JComboBox();
            String strValue = null;

            // Property file values always start with 1 and increment
            int i = 1;
            // Reads name1, name2, … until one is missing. Example: Format1=HD and Format2=SD with
            // no Format3 give a combo holding HD and SD.
            do {
               strValue = null;
               strValue = propertyReader.getProperty( excludedProfile, (strParamName + i));
               i++;
               if ( null != strValue ) {
                  cboData.addItem(strValue.trim());
               }
            } while ( null != strValue );

            // Selects the trimmed stored value; choices are trimmed too, so padding does not stop
            // a match.
            cboData.setSelectedItem( param.getValue().trim());
            oControl = cboData;

         } else {

            // Priority and the publish interval are edited with a spinner
            if ( strParamName.compareToIgnoreCase( "Priority") == 0 ||
                  strParamName.compareToIgnoreCase( "Publish ingesting clip interval") == 0 ) {

                  // Priority uses its own range; the publish interval uses the defaults below.
                  boolean bPriority = strParamName.compareToIgnoreCase( "Priority") == 0 ? true : false;
                  gbcCtrl.insets = new Insets(5, 10, 5, 340);

                  String strValue = null;
                  // Publish interval: 3 to 30, default 3. Priority: 1 to 100, default 50.
                  int minValue = 3;
                  int maxValue = 30;
                  int defaulValue = 3;

                  if ( bPriority ) {
                     minValue = 1;
                     maxValue = 100;
                     defaulValue = 50;
                  }

                  int value = defaulValue;
                  strValue = param.getValue();

                  if ( null != strValue && strValue.length() > 0 ) {
                     // Compares the first character with character code 0; only a value starting
                     // with that character keeps the default. A value that is not a number makes
                     // parseInt throw.
                     if ( strValue.charAt(0)!=0) {
                        value = Integer.parseInt(strValue);
                     }
                  }

                  JSpinner prioritySpiner = new JSpinner();
                  // SpinnerNumberModel rejects a value outside min to max with
                  // IllegalArgumentException. Example: a stored Priority of 150 would throw here.
                  SpinnerModel prioritySpinerModel = new SpinnerNumberModel(
                        value,
                        minValue,
                        maxValue,
                        1);
                  prioritySpiner.setModel(prioritySpinerModel);
                  oControl = prioritySpiner;
            } else

            if ( strParamName.compareToIgnoreCase( disableSubJobsLabel) == 0 ) {
               // skip keeps the placeholder out of both panels, but it is still returned so
               // indices stay aligned with the parameters.
               skip = true;
               
               JTextField fake = new JTextField("");
               fake.setVisible(false);
               oControl = fake;
               
            } else {
               // These names are edited as check boxes. Only the stored value true, in any case,
               // ticks them.
               if ( strParamName.compareToIgnoreCase( "Send Partial") == 0 ||
                    strParamName.compareToIgnoreCase( "Partial") == 0 ||
                    strParamName.compareToIgnoreCase( "File Asset") == 0 ||
                    strParamName.compareToIgnoreCase( "Include Audio") == 0 ||
                    strParamName.compareToIgnoreCase( "Include ingesting clip") == 0 ||
                    strParamName.compareToIgnoreCase( "Use Source Workspace") == 0 ||
                    strParamName.compareToIgnoreCase( "Skip Motion Effect") == 0 ||
                    strParamName.compareToIgnoreCase( "Auto-Copy Subfolder") == 0 ||
                    strParamName.compareToIgnoreCase( "Copy Precompute Media") == 0 
                    ) {

                  JCheckBox chkData = new JCheckBox();

                  // getComponentValue turns the box back into true or an empty string.
                  if (param.getValue().compareToIgnoreCase( "true") == 0 ) {
                     chkData.setSelected( true);
                  }
                  oControl = chkData;

               } else {
                  // Need a special type of textfield component for password
                  // so that it does not come up in a the clear
                  if (strParamName.equalsIgnoreCase("Destination_Password")) {
                     // JPasswordField masks the typed characters.
                     JPasswordField passField = null;
                     
                     String value = param.getValue();
                     
                     try {
                        // A value starting with character code 0 is cleared in the parameter
                        // itself. An empty value throws in charAt, the exception is caught, and
                        // the field starts empty.
                        if(value.charAt(0)==0) {
                           param.setValue("");
                           passField = new JPasswordField("");
                        }
                     } catch(Exception e) {
                        value = "";
                     }

                     // Built from the stored value unless the check above already built an empty
                     // field.
                     if(passField==null) {
                        passField = new JPasswordField(value);
                     }

                     oControl = passField;
                  } else {
                     JTextField edtData =  null;
                     
                     String value = param.getValue();
                     
                     try {
                        // Same handling of a leading zero character and of empty values as the
                        // password field.
                        if(value.charAt(0)==0) {
                           param.setValue("");
                           edtData = new JTextField("");
                        }
                     } catch(Exception e) {
                        value = "";
                     }

                     if(edtData==null) {
                        edtData = new JTextField(value);
                     }

                     ((AbstractDocument)edtData.getDocument()).setDocumentFilter( new MaxLengthDocumentFilter());
                     // The text field carries the 200-character limit.
                     oControl = edtData;
                  }
               }
            }

         }

         // Skipped placeholders get no label and are not added to either panel.
         if ( !skip ) {

            JLabel labLabel = new JLabel( strParamName);
            labLabel.setAlignmentX(0);
            GridBagConstraints gbcLabel = new GridBagConstraints();

            // Set Tooltip and tag UI component with param name for
            // validation and updating
            GridBagConstraints gbcToggle= new GridBagConstraints();
            // An empty description sets no tooltip.
            String strDescription = param.getUIDescription();
            if ( strDescription.length() > 0) {
               oControl.setToolTipText( strDescription);
            }

            // The name ties the component back to its parameter for syncFieldValues.
            oControl.setName( strParamName);

            // Toggle layout: button in column 0 and a hidden field in column 1 of the same row.
            // onToggleSectionClicked relies on each field being added right after its button.
            if(togglePanel) {
               gbcToggle.gridx = 0;
               gbcToggle.gridy = y;
               gbcToggle.fill = GridBagConstraints.NONE;
               gbcToggle.anchor = GridBagConstraints.FIRST_LINE_START;
               gbcToggle.insets = new Insets(5, 10, 5, 0);

               gbcCtrl.gridx = 1;
               gbcCtrl.gridy = y;
               gbcCtrl.weightx =1;
               gbcCtrl.fill = GridBagConstraints.BOTH;
               gbcCtrl.anchor = GridBagConstraints.FIRST_LINE_END;
               gbcCtrl.insets = new Insets(5, 10, 5, 15);

               // Build toggle button to control visibility of parameter
               JToggleButton toggle = new JToggleButton(labLabel.getText());
               // A click shows or hides this parameter's field.
               toggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                      onToggleSectionClicked(evt);
                  }
                });

               mainPanel.add(toggle, gbcToggle);

               // Hidden until its toggle is selected. onSaveAllProfiles only writes fields whose
               // toggle is selected.
               oControl.setVisible(false);
               mainPanel.add(oControl, gbcCtrl);

            } else {
               // Plain layout: label in column 0, resolved marker in column 1, field in column 2.
               gbcToggle.gridx = 0;
               gbcToggle.gridy = y;
               gbcToggle.fill = GridBagConstraints.NONE;
               gbcToggle.anchor = GridBagConstraints.FIRST_LINE_START;
               gbcToggle.insets = new Insets(5, 10, 5, 0);
               panel20.add( labLabel, gbcToggle);

               // The marker is looked up by profile name, parameter name and the remembered sub
               // job index as text; parameterMap must hold an entry for this profile. Example: sub
               // job 0 of profile P asks about P, the parameter, and 0.
               if(parameterLookup.profileParameterWasResolved(profile.getName(), param.getName(), id.toString())) {
                  resolvedLabel.setVisible(true);
               } else {
                  resolvedLabel.setVisible(false);
               }
               
               gbcCtrl.gridy = y;
               gbcCtrl.weightx =1;
               gbcCtrl.fill = GridBagConstraints.BOTH;

               // The marker sits right-aligned next to the label.
               gbcCtrl.gridx = 1;
               gbcCtrl.insets = new Insets(5, 10, 5, 0);
               gbcCtrl.anchor = GridBagConstraints.LINE_END;
               panel20.add( resolvedLabel, gbcCtrl);

               // The field fills the rest of the row.
               gbcCtrl.gridx = 2;
               gbcCtrl.insets = new Insets(5, 10, 5, 5);
               gbcCtrl.anchor = GridBagConstraints.LINE_START;
               panel20.add( oControl, gbcCtrl);
            }
         }          
         // Added whether shown or skipped, so position y in the result is parameter y.
         vecControls.add( oControl);
      }

      return vecControls;
   }

   // Rebuilds mainPanel for editing several profiles from params. It clears originalParams and
   // returns with an empty panel when params is null. A filler in the row after the last control
   // takes the spare height so the rows stay at the top.
   private void buildToggleParameterPanel( ParameterList params) {
      mainPanel.removeAll();
      mainPanel.validate();
      // The toggle view takes no part in change detection.
      originalParams = null;

      // A null list leaves mainPanel empty.
      if ( null == params) {
         return;
      }

      mainPanel.setLayout( new GridBagLayout());
      // A null preferred size makes the panel compute its size from its children.
      mainPanel.setPreferredSize (null);

      // parameterComponents holds this view's controls; fieldComponents stays with the plain
      // panel.
      parameterComponents = createParameterComponents( params, true);

      JPanel panTemp = new JPanel();
      panTemp.setBackground(this.getBackground());

      GridBagConstraints gbcTemp = new GridBagConstraints();
      gbcTemp.gridx = 1;
      // gridy one past the last control row. The weights make this filler absorb the extra space.
      gbcTemp.gridy = parameterComponents.size() + 1;
      gbcTemp.weightx = 1;
      gbcTemp.weighty = 1;
      gbcTemp.fill = GridBagConstraints.BOTH;
      gbcTemp.anchor = GridBagConstraints.FIRST_LINE_END;
      gbcTemp.insets = new Insets(5, 10, 5, 15);

      mainPanel.add( panTemp, gbcTemp);
      mainPanel.validate();
      this.repaint();
   }

   /**
    * Rebuilds the plain view in panel20. currentParams is set before the null check, so a
    * null list also clears it along with fieldComponents and originalParams.
    */
   private void buildParameterPanel( ParameterList params) {
      // currentParams is set before the null check, so a null list also clears it.
      currentParams = params;
      originalParams = null;
            
      // Old controls are removed before the new ones are added.
      panel20.removeAll();
      panel20.validate();
      panel20.repaint();

      // A null list leaves the panel empty and clears fieldComponents, which makes syncFieldValues
      // a no-op.
      if ( null == params) {
         fieldComponents = null;
         return;
      }

      panel20.setLayout( new GridBagLayout());
      panel20.setPreferredSize (null);

      // The change-detection baseline is a deep clone made before the controls exist.
      originalParams = cloneParameterList( currentParams);

      fieldComponents = new Vector<JComponent> ();
      // Replaces the vector created on the line above.
      fieldComponents = createParameterComponents( params, false);

      // Add a panel to 'bottom' to keep items from being centered in the middle
      // so that the entries start at the top of the panel
      JPanel panTemp = new JPanel();
      panTemp.setBackground(this.getBackground());

      GridBagConstraints gbcTemp = new GridBagConstraints();
      gbcTemp.gridx = 0;
      // Filler row after the controls; weighty 1 pushes the entries to the top.
      gbcTemp.gridy = fieldComponents.size() + 1;
      gbcTemp.weighty = 1;
      gbcTemp.fill = GridBagConstraints.NONE;
      gbcTemp.anchor = GridBagConstraints.EAST;
      gbcTemp.insets = new Insets(5, 20, 5, 0);
      panel20.add( panTemp, gbcTemp);
      panel20.validate();
      this.repaint();
   }

   // Maps the combo's display name to the service's internal name. Requires a selected service
   // that serviceListModel knows.
   private String getSelectedServiceName() {
      String strUIName = (String)serviceComboBox.getSelectedItem();

      // An unknown display name gives null here.
      return serviceListModel.getServiceByUIName(strUIName).getName();
   }



   // Right-click menu on the job table header with a single item that opens the column chooser.
   public void createJobTableHeaderMenu() {
      
      JPopupMenu headerMenu = new JPopupMenu();
      
      JMenuItem customizeColumnsItem = new JMenuItem(
            LocalizationHelper.getString("Customize columns")+"..." );
      customizeColumnsItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onChooseColumns(evt);
         }
       });
      headerMenu.add(customizeColumnsItem);
      
      PopupMouseAdapter h = new PopupMouseAdapter(headerMenu);
      // Listens on the header, not on the table body.
      jobTable.getTableHeader().addMouseListener(h);

   }

   // Builds the job table popup. Its items call the same handlers as the buttons under the table.
   public void createJobContextMenu() {
      jobPopupMenu = new JPopupMenu();
      jobPopupMenu.setLabel( LocalizationHelper.getString( "Job Menu"));
      cancelJobItem = new JMenuItem( LocalizationHelper.getString( "Cancel") );
      cancelJobItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onCancelJobs(evt);
         }
       });
      jobPopupMenu.add(cancelJobItem);

      retryJobItem = new JMenuItem( LocalizationHelper.getString( "Retry") );
      retryJobItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onRequeueJobs(evt);
         }
       });
      jobPopupMenu.add(retryJobItem);

      jobPopupMenu.addSeparator();

      deleteJobItem = new JMenuItem( LocalizationHelper.getString( "Delete") );
      deleteJobItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onDeleteJobs(evt);
         }
       });
      jobPopupMenu.add(deleteJobItem);

      purgeJobItem = new JMenuItem( LocalizationHelper.getString( "Purge") );
      purgeJobItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onPurgeJobs(evt);
         }
       });
      jobPopupMenu.add(purgeJobItem);

      jobPopupMenu.addSeparator();
      jobPriorityItem = new JMenuItem( LocalizationHelper.getString( "Priority") );
      jobPriorityItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            changeJobPriority(evt);
         }
       });
      jobPopupMenu.add(jobPriorityItem);
      
      jobDetailsItem = new JMenuItem( LocalizationHelper.getString( "Details") );
      jobDetailsItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showJobDetails(evt);
         }
       });
      jobPopupMenu.add(jobDetailsItem);

      jobPopupMenu.addSeparator();

      // This item is added without a listener.
      jobHelpItem = new JMenuItem( LocalizationHelper.getString( "Help"));
      jobPopupMenu.add(jobHelpItem);

      // Attached to the table body, so a right click anywhere on the rows opens it.
      PopupMouseAdapter h = new PopupMouseAdapter(jobPopupMenu);
      jobTable.addMouseListener( h);
   }

   // Builds the provider popup. updateControlsEnabled later enables Register and Delete only for
   // administrators.
   public void createProviderContextMenu() {
      providerPopupMenu = new JPopupMenu();
      // Register runs the same dialog as the Register button.
      registerProviderItem = new JMenuItem( LocalizationHelper.getString( "Register") );
      registerProviderItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            registerProvider(evt);
         }
       });
      providerPopupMenu.add(registerProviderItem);
      deleteProviderItem = new JMenuItem( LocalizationHelper.getString( "Delete") );
      deleteProviderItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            deleteProviders(evt);
         }
       });
      providerPopupMenu.add(deleteProviderItem);
      providerDetailsItem = new JMenuItem( LocalizationHelper.getString( "Details") );
      providerDetailsItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showProviderDetails(evt);
         }
       });
      providerPopupMenu.add(providerDetailsItem);

      providerPopupMenu.addSeparator();
      providerHelpItem = new JMenuItem( LocalizationHelper.getString( "Help"));
      providerPopupMenu.add(providerHelpItem);

      PopupMouseAdapter h = new PopupMouseAdapter(providerPopupMenu);
      providerTable.addMouseListener( h);
   }

   // Builds the service popup with Install, Delete and Details, then Help.
   public void createServiceContextMenu() {
      servicePopupMenu = new JPopupMenu();
      installServiceItem = new JMenuItem( LocalizationHelper.getString( "Install") );
      installServiceItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            installService(evt);
         }
       });
      servicePopupMenu.add(installServiceItem);
      deleteServiceItem =  new JMenuItem( LocalizationHelper.getString( "Delete") );
      deleteServiceItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            deleteServices(evt);
         }
       });
      servicePopupMenu.add(deleteServiceItem);

      serviceDetailsItem = new JMenuItem( LocalizationHelper.getString( "Details") );
      serviceDetailsItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showServiceDetails(evt);
         }
       });
      servicePopupMenu.add(serviceDetailsItem);

      servicePopupMenu.addSeparator();
      serviceHelpItem = new JMenuItem( LocalizationHelper.getString( "Help"));
      servicePopupMenu.add(serviceHelpItem);

      //Add listener to the table so the popup menu can come up.
      PopupMouseAdapter h = new PopupMouseAdapter(servicePopupMenu);
      serviceTable.addMouseListener( h);
   }

   // Builds the user popup with Add, Edit and Delete, then Help.
   public void createUserContextMenu() {
      userPopupMenu = new JPopupMenu();

      addUserItem = new JMenuItem( LocalizationHelper.getString( "Add") );
      addUserItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addUser(evt);
         }
       });
      userPopupMenu.add(addUserItem);

      // Stored in brokerSettingsMenuItem so that updateInterplayButtons can enable it together
      // with editButton.
      brokerSettingsMenuItem = new JMenuItem( LocalizationHelper.getString( "Edit") );
      brokerSettingsMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            editUser(evt);
         }
       });
      userPopupMenu.add(brokerSettingsMenuItem);

      deleteUserItem = new JMenuItem( LocalizationHelper.getString( "Delete") );
      deleteUserItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            deleteUsers(evt);
         }
       });
      userPopupMenu.add(deleteUserItem);

      userPopupMenu.addSeparator();
      userHelpItem = new JMenuItem( LocalizationHelper.getString( "Help"));
      userPopupMenu.add(userHelpItem);
      
      PopupMouseAdapter h = new PopupMouseAdapter(userPopupMenu);
      userTable.addMouseListener( h);
   }

   // Applies the administrator state: non-administrators see only their own user row, and the
   // provider, service and user management controls are disabled for them.
   private void updateControlsEnabled() {
      
      // If not in compactJobs view, filter on the currently logged on user
      if(!compactJobs && currentUser != null) {
         // null removes the filter, so administrators see every user.
         filterableUserModel.setUsernameFilter(currentUser);
      } else {
         filterableUserModel.setUsernameFilter(null);
      }
      
      // Provider register and delete, service install and delete, and user add and delete follow
      // compactJobs, both as buttons and as menu items.
      deleteProviderButton.setEnabled( compactJobs);
      dmsButton28.setEnabled( compactJobs);
      deleteServiceButton.setEnabled( compactJobs);
      dmsButton32.setEnabled( compactJobs);
      deleteUserButton.setEnabled( compactJobs);
      addUserButton.setEnabled( compactJobs);
      
      // Menu items get the same state as their buttons.
      deleteProviderItem.setEnabled( compactJobs);
      registerProviderItem.setEnabled( compactJobs);
      deleteServiceItem.setEnabled( compactJobs);
      installServiceItem.setEnabled( compactJobs);
      deleteUserItem.setEnabled( compactJobs);
      addUserItem.setEnabled( compactJobs);
   }

   // Prints the stack trace, then shows the exception in a dialog, creating one on the parent
   // frame on first use. With bExit set it ends the JVM with status 1. With no dialog and no
   // frame, only the trace is printed. Worker threads call it too.
   private void handleException( final Exception ex, final String string, boolean bExit) {
      ex.printStackTrace();

      // The dialog is created once and then reused.
      if ( null == exceptionDialog) {
         final JFrame parentFrame = getParentFrame();

         if ( null != parentFrame) {
            exceptionDialog = new ExceptionDialog( parentFrame);
         }
      }

      if ( null != exceptionDialog) {
         exceptionDialog.show( ex, string);
      }

      // Only callers that pass true end the process.
      if ( bExit) {
         Runtime.getRuntime().exit(1);
      }
   }


    // Creates and lays out the six tabs in order: Login, Jobs, Providers, Services, Users and
    // Profiles. Components get setName values such as tableJob or btnLogin, and each listener
    // delegates to a handler of this class. The model fields must be set before this runs.
    private void initComponents() {
        tabbedPane = new JTabbedPane();
        // Component names give the widgets stable identifiers that do not depend on the localized
        // text.
        tabbedPane.setName("tabpaneDMS");
        loginPanel = new JPanel();
        loginSpacerPanel = new JPanel();
        loginSpareButton = new JButton();
        panel14 = new JPanel();
        loginFormPanel = new JPanel();
        label13 = new JLabel();
        label9 = new JLabel();
        dmsHostLabel = new JLabel();
        userNameField = new JTextField();
        userNameField.setName("txtUserName");
        passwordField = new JPasswordField();
        passwordField.setName("pwdPassword");
        brokerHostCombo = new JComboBox();
        brokerHostCombo.setName("comboHostname");
        loginButtonsPanel = new JPanel();
        loginButton = new JButton();
        loginButton.setName("btnLogin");
        logoutButton = new JButton();
        logoutButton.setName("btnLogout");
        loginRightFiller = new JPanel();
        jobsTabPanel = new JPanel();
        jobsSplitPane = new JSplitPane();
        jobSidePanel = new JPanel();
        jobFiltersPanel = new JPanel();
        jobServiceLabel = new JLabel();
        jobUserLabel = new JLabel();
        jobStatusLabel = new JLabel();
        jobPriorityLabel = new JLabel();
        comboBox3 = new JComboBox();
        // Job service filter combo; its model is jobServiceFilter.
        comboBox3.setName("comboJobFilterService");
        comboBox5 = new JComboBox();
        comboBox5.setName("comboJobFilterUser");
        comboBox4 = new JComboBox();
        comboBox4.setName("comboJobFilterStatus");
        comboBox2 = new JComboBox();
        comboBox2.setName("comboJobFilterPriority");
        intervalSpinner = new JSpinner();
        intervalSpinner.setName("spinJobFilterPriority");
        clearJobFiltersButton = new JButton();
        clearJobFiltersButton.setName("btnJobClearFilters");
        jobFiltersFiller = new JPanel();
        jobStatisticsPanel = new JPanel();
        displayedCountLabel = new JLabel();
        label7 = new JLabel();
        label8 = new JLabel();
        jobToolsPanel = new JPanel();
        customizeColumnsButton = new JButton();
        customizeColumnsButton.setName("btnJobColCustomize");
        dmsButton09 = new JButton();
        dmsButton09.setName("btnJobExportList");
        jobToolsFiller = new JPanel();
        dmsButton10 = new JButton();
        dmsButton10.setName("btnJobHelp");
        jobTablePanel = new JPanel();
        jobsScrollPane = new JScrollPane();
        jobTable = new JTable();
        jobTable.setName("tableJob");
        jobButtonsPanel = new JPanel();
        cancelJobButton = new JButton();
        cancelJobButton.setName("btnJobCancel");
        dmsButton12 = new JButton();
        dmsButton12.setName("btnJobRetry");
        deleteJobButton = new JButton();
        deleteJobButton.setName("btnJobDelete");
        dmsButton11 = new JButton();
        dmsButton11.setName("btnJobPurge");
        dmsButton16 = new JButton();
        dmsButton16.setName("btnPriority");
        dmsButton08 = new JButton();
        dmsButton08.setName("btnJobDetails");
        jobListPanel = new JPanel();
        providersSplitPane = new JSplitPane();
        panel28 = new JPanel();
        panel27 = new JPanel();
        label10 = new JLabel();
        label11 = new JLabel();
        comboBox6 = new JComboBox();
        comboBox6.setName("comboProviderFilterService");
        comboBox7 = new JComboBox();
        comboBox7.setName("comboProviderFilterStatus");
        panel26 = new JPanel();
        clearProviderFiltersButton = new JButton();
        clearProviderFiltersButton.setName("btnProviderClearFilters");
        dmsButton27 = new JButton();
        dmsButton27.setName("btnProviderHelp");
        panel30 = new JPanel();
        providersScrollPane = new JScrollPane();
        providerTable = new JTable();
        providerTable.setName("tableProvider");
        panel29 = new JPanel();
        dmsButton28 = new JButton();
        dmsButton28.setName("btnProviderRegister");
        deleteProviderButton = new JButton();
        deleteProviderButton.setName("btnProviderDelete");
        dmsButton26 = new JButton();
        dmsButton26.setName("btnProviderDetails");
        optionsPanel = new JPanel();
        scrollPane6 = new JScrollPane();
        serviceTable = new JTable();
        serviceTable.setName("tableService");
        panel32 = new JPanel();
        dmsButton32 = new JButton();
        dmsButton32.setName("btnServiceInstall");
        deleteServiceButton = new JButton();
        deleteServiceButton.setName("btnServiceDelete");
        dmsButton30 = new JButton();
        dmsButton30.setName("btnServiceDetails");
        dmsButton31 = new JButton();
        dmsButton31.setName("btnServiceHelp");
        panel33 = new JPanel();
        scrollPane7 = new JScrollPane();
        userTable = new JTable();
        userTable.setName("tableUser");
        panel34 = new JPanel();
        addUserButton = new JButton();
        addUserButton.setName("btnUserAdd");
        editButton = new JButton();
        editButton.setName("btnEdit");
        deleteUserButton = new JButton();
        deleteUserButton.setName("btnUserDelete");
        dmsButton35 = new JButton();
        dmsButton35.setName("btnUserHelp");
        dialogParentPanel = new JPanel();
        panel22 = new JPanel();
        profilesScrollPane = new JScrollPane();
        profileList = new JList();
        profileList.setName("listProfiles");
        panel23 = new JPanel();
        addProfileButton = new JButton();
        addProfileButton.setName("btnProfileAdd");
        deleteProfileButton = new JButton();
        deleteProfileButton.setName("btnProfileDelete");
        copyProfileButton = new JButton();
        copyProfileButton.setName("btnProfileCopy");
        dmsButton21 = new JButton();
        dmsButton21.setName("btnProfileRename");
        subJobsPanel = new JPanel();
        scrollPane1 = new JScrollPane();
        subJobList = new JList();
        subJobList.setName("listChildJobs");
        panel2 = new JPanel();
        addSubJobButton = new JButton();
        addSubJobButton.setName("btnAddSubJob");
        copySubJobButton = new JButton();
        copySubJobButton.setName("btnDeleteSubJob");
        parametersPanel = new JPanel();
        parameterScrollPane = new JScrollPane();
        panel20 = new JPanel();
        // Name of the plain parameter panel, which buildParameterPanel fills.
        panel20.setName("panelParams");
        detailPanel = new JPanel();
        panel19 = new JPanel();
        dmsButton22 = new JButton();
        dmsButton22.setName("btnProfileSave");
        dmsButton23 = new JButton();
        dmsButton23.setName("btnProfileSaveAll");
        dmsButton20 = new JButton();
        dmsButton20.setName("btnProfileHelp");
        panel24 = new JPanel();
        label12 = new JLabel();
        serviceComboBox = new JComboBox();
        serviceComboBox.setName("comboboxServices");

        //======== this ========
        setMinimumSize(new Dimension(400, 200));
        // The tabbed pane fills this panel through GridBagLayout.
        setLayout(new GridBagLayout());

        //======== tabbedPane ========
        {
            // Scrolling tab layout keeps all tabs on one row.
            tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
            tabbedPane.setFocusable(false);
            tabbedPane.setOpaque(true);
            tabbedPane.setPreferredSize(new Dimension(734, 475));
            tabbedPane.setBackground(getBackground());
            // Every tab switch runs onTabChanged, including those made by updateLoginControls.
            tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    onTabChanged(e);
                }
            });

            //======== loginPanel ========
            {
                loginPanel.setLayout(new GridBagLayout());

                //======== loginSpacerPanel ========
                {
                    loginSpacerPanel.setLayout(new GridBagLayout());
                }
                // Left spacer spanning four rows; its weight keeps the form off the left edge.
                loginPanel.add(loginSpacerPanel, new GridBagConstraints(0, 0, 1, 4, 0.3, 0.3,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));

                //======== loginFormPanel ========
                {
                    loginFormPanel.setLayout(new GridBagLayout());

                    //---- label13 ----
                    label13.setText(LocalizationHelper.getString("Username"));
                    loginFormPanel.add(label13, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 10), 0, 0));

                    //---- label9 ----
                    label9.setText(LocalizationHelper.getString("Password"));
                    loginFormPanel.add(label9, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 0, 0, 10), 0, 0));

                    //---- dmsHostLabel ----
                    dmsHostLabel.setText(LocalizationHelper.getString("DMS Host"));
                    loginFormPanel.add(dmsHostLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 0, 0, 10), 0, 0));

                    //---- userNameField ----
                    userNameField.setText(currentUser);
                    userNameField.setMinimumSize(new Dimension(50, 22));
                    userNameField.setPreferredSize(new Dimension(150, 22));
                    loginFormPanel.add(userNameField, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));

                    //---- passwordField ----
                    passwordField.setMinimumSize(new Dimension(50, 22));
                    passwordField.setPreferredSize(null);
                    loginFormPanel.add(passwordField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 0), 0, 0));

                    //---- brokerHostCombo ----
                    brokerHostCombo.setEditable(true);
                    // Editable, so any host can be typed as well as chosen from history.
                    brokerHostCombo.setMinimumSize(new Dimension(24, 22));
                    brokerHostCombo.setPreferredSize(new Dimension(24, 22));
                    loginFormPanel.add(brokerHostCombo, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 0), 0, 0));

                    //======== loginButtonsPanel ========
                    {

                        //---- loginButton ----
                        loginButton.setText(LocalizationHelper.getString("Login"));
                        // Login reads host, user and password from the form.
                        loginButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onLoginClicked(e);
                            }
                        });
                        loginButtonsPanel.add(loginButton);

                        //---- logoutButton ----
                        logoutButton.setText(LocalizationHelper.getString("Logout"));
                        // Logout is refused while profiles are being resolved after an upgrade.
                        logoutButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onDisconnectClicked(e);
                            }
                        });
                        loginButtonsPanel.add(logoutButton);
                    }
                    loginFormPanel.add(loginButtonsPanel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(10, 0, 0, 0), 0, 0));
                }
                // RELATIVE places the form after the left spacer in the grid.
                loginPanel.add(loginFormPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));

                //======== loginRightFiller ========
                {
                    loginRightFiller.setLayout(new GridBagLayout());
                }
                loginPanel.add(loginRightFiller, new GridBagConstraints(3, 0, 1, 4, 0.5, 0.5,
                    GridBagConstraints.EAST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            // The login tab is added first, at index 0; updateLoginControls may remove it and
            // re-insert it at index 0.
            tabbedPane.addTab(LocalizationHelper.getString("DMS Login/Logout"), loginPanel);

            //======== jobsTabPanel ========
            {
                jobsTabPanel.setPreferredSize(new Dimension(729, 452));
                jobsTabPanel.setLayout(new GridBagLayout());

                //======== jobsSplitPane ========
                {

                    //======== jobSidePanel ========
                    {
                        jobSidePanel.setLayout(new GridBagLayout());

                        //======== jobFiltersPanel ========
                        {
                            jobFiltersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Filters"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("MS Sans Serif", Font.BOLD, 13)));
                            // Fixed width keeps the filter column from collapsing in the split
                            // pane.
                            jobFiltersPanel.setMinimumSize(new Dimension(300, 188));
                            jobFiltersPanel.setPreferredSize(new Dimension(300, 188));
                            jobFiltersPanel.setLayout(new GridBagLayout());

                            //---- jobServiceLabel ----
                            jobServiceLabel.setText(LocalizationHelper.getString("Service"));
                            jobServiceLabel.setMaximumSize(new Dimension(40, 15));
                            jobServiceLabel.setMinimumSize(new Dimension(40, 15));
                            jobServiceLabel.setPreferredSize(new Dimension(40, 15));
                            jobServiceLabel.setRequestFocusEnabled(false);
                            jobFiltersPanel.add(jobServiceLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(5, 5, 0, 7), 0, 0));

                            //---- jobUserLabel ----
                            jobUserLabel.setText(LocalizationHelper.getString("User"));
                            jobFiltersPanel.add(jobUserLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(5, 5, 0, 7), 0, 0));

                            //---- jobStatusLabel ----
                            jobStatusLabel.setText(LocalizationHelper.getString("Status"));
                            jobFiltersPanel.add(jobStatusLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(5, 5, 0, 7), 0, 0));

                            //---- jobPriorityLabel ----
                            jobPriorityLabel.setText(LocalizationHelper.getString("Priority"));
                            jobFiltersPanel.add(jobPriorityLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(5, 5, 0, 7), 0, 0));

                            //---- comboJobFilterService ----
                            comboBox3.setModel(jobServiceFilter);
                            comboBox3.setOpaque(false);
                            // Each filter control re-applies its filter on every action event and
                            // clears the job selection.
                            comboBox3.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onServiceFilterChanged(e);
                                }
                            });
                            jobFiltersPanel.add(comboBox3, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 0, 0, 10), 0, 0));

                            //---- comboJobFilterUser ----
                            comboBox5.setModel(jobComboModel);
                            // User filter; choices come from the loaded jobs.
                            comboBox5.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onUsernameFilterChanged(e);
                                }
                            });
                            jobFiltersPanel.add(comboBox5, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 0, 0, 10), 0, 0));

                            //---- comboJobFilterStatus ----
                            comboBox4.addItem(LocalizationHelper.getString("All"));
                            // The status items are localized; onStatusFilterChanged maps them back
                            // to the state names it filters on.
                            comboBox4.addItem(LocalizationHelper.getString("Pending"));
                            comboBox4.addItem(LocalizationHelper.getString("Processing"));
                            comboBox4.addItem(LocalizationHelper.getString("Completed"));
                            comboBox4.addItem(LocalizationHelper.getString("Cancelled"));
                            comboBox4.addItem(LocalizationHelper.getString("Error"));
                            comboBox4.addItem(LocalizationHelper.getString("Unknown"));
                            comboBox4.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onStatusFilterChanged(e);
                                }
                            });
                            jobFiltersPanel.add(comboBox4, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 0, 0, 10), 0, 0));

                            //---- comboJobFilterPriority ----
                            comboBox2.addItem(LocalizationHelper.getString("All"));
                            // Comparators for the priority filter; the first item, All, turns it
                            // off.
                            comboBox2.addItem(" > ");
                            comboBox2.addItem(" < ");
                            comboBox2.addItem(" = ");
                            comboBox2.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onPriorityFilterChanged(e);
                                }
                            });
                            jobFiltersPanel.add(comboBox2, new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 0, 0, 5), 0, 0));

                            //---- spinJobFilterPriority ----
                            intervalSpinner.setModel(new SpinnerNumberModel(1, 1, 100, 1));
                            // A spinner change re-applies the current comparator, unless it is
                            // All.
                            intervalSpinner.addChangeListener(new ChangeListener() {
                                public void stateChanged(ChangeEvent e) {
                                    onPriorityOperatorChanged(e);
                                }
                            });
                            jobFiltersPanel.add(intervalSpinner, new GridBagConstraints(2, 3, 1, 1, 0.5, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 0, 0, 10), 0, 0));

                            //---- clearJobFiltersButton ----
                            clearJobFiltersButton.setText(LocalizationHelper.getString("Clear Filters"));
                            clearJobFiltersButton.setAlignmentX(0.5F);
                            // Resets every job filter and reloads the stored jobs.
                            clearJobFiltersButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onResetFilters(e);
                                }
                            });
                            jobFiltersPanel.add(clearJobFiltersButton, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(15, 0, 15, 0), 0, 0));

                            //======== jobFiltersFiller ========
                            jobFiltersPanel.add(jobFiltersFiller, new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0,
                                GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
                                new Insets(0, 0, 0, 0), 0, 0));
                        }
                        jobSidePanel.add(jobFiltersPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 0, 0), 0, 0));

                        //======== jobStatisticsPanel ========
                        {
                            jobStatisticsPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Statistics"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("MS Sans Serif", Font.BOLD, 13)));
                            jobStatisticsPanel.setMinimumSize(new Dimension(200, 188));
                            jobStatisticsPanel.setLayout(new GridBagLayout());

                            //---- displayedCountLabel ----
                            displayedCountLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
                            displayedCountLabel.setText(LocalizationHelper.getString("Displayed: "));
                            // Filled by addCountListeners on the first login.
                            jobStatisticsPanel.add(displayedCountLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 0, 10));

                            //---- label7 ----
                            label7.setFont(new Font("Tahoma", Font.PLAIN, 14));
                            label7.setText(LocalizationHelper.getString("Selected: "));
                            jobStatisticsPanel.add(label7, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 0, 10));

                            //---- label8 ----
                            label8.setFont(new Font("Tahoma", Font.PLAIN, 14));
                            label8.setText(LocalizationHelper.getString("Total: "));
                            jobStatisticsPanel.add(label8, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 0, 10));
                        }
                        jobSidePanel.add(jobStatisticsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));

                        //======== jobToolsPanel ========
                        {
                            jobToolsPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Tools"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("MS Sans Serif", Font.BOLD, 13)));
                            jobToolsPanel.setMinimumSize(new Dimension(200, 188));
                            jobToolsPanel.setLayout(new GridBagLayout());

                            //---- btnJobColCustomize ----
                            customizeColumnsButton.setText(LocalizationHelper.getString("Customize columns") + "...");
                            customizeColumnsButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onChooseColumns(e);
                                }
                            });
                            jobToolsPanel.add(customizeColumnsButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 21, 0, 21), 0, 0));

                            //---- btnJobExportList ----
                            dmsButton09.setText(LocalizationHelper.getString("Export list") + "...");
                            dmsButton09.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onExportList(e);
                                }
                            });
                            jobToolsPanel.add(dmsButton09, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 21, 0, 21), 0, 0));

                            //======== jobToolsFiller ========
                            jobToolsPanel.add(jobToolsFiller, new GridBagConstraints(0, 2, 0, 0, 1.0, 1.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 20, 0, 20), 0, 0));
                        }
                        jobSidePanel.add(jobToolsPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));

                        //---- btnJobHelp ----
                        dmsButton10.setText(LocalizationHelper.getString("Help"));
                        jobSidePanel.add(dmsButton10, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));
                        // Help is fetched from the broker host.
                        dmsButton10.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                openHelp(e, "Help/DMSHelp/IDH_Jobs_Page.html");
                            }
                        });
                    }
                    jobsSplitPane.setLeftComponent(jobSidePanel);

                    //======== jobTablePanel ========
                    {
                        jobTablePanel.setLayout(new GridBagLayout());

                        //======== jobsScrollPane ========
                        {
                            jobsScrollPane.setBackground(SystemColor.window);
                            jobsScrollPane.setAutoscrolls(true);
                            jobsScrollPane.setOpaque(false);
                            jobsScrollPane.setPreferredSize(new Dimension(454, 404));

                            //---- jobTable ----
                            jobTable.setModel(jobTableDecorator);
                            // The shared selection model that getSelectedJobs reads and the filter
                            // handlers clear.
                            jobTable.setSelectionModel(jobSelectionModel);
                            jobsScrollPane.setViewportView(jobTable);
                        }
                        jobTablePanel.add(jobsScrollPane, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                            GridBagConstraints.EAST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 10, 0), 0, 0));

                        //======== jobButtonsPanel ========
                        {
                            // A one-row grid with 5-pixel gaps gives all job buttons the same
                            // width.
                            jobButtonsPanel.setLayout(new GridLayout(1, 0, 5, 0));

                            //---- cancelJobButton ----
                            cancelJobButton.setText(LocalizationHelper.getString("Cancel"));
                            // The action command is set on the button only; the listener does not
                            // read it.
                            cancelJobButton.setActionCommand("cancelTransaction");
                            cancelJobButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onCancelJobs(e);
                                }
                            });
                            jobButtonsPanel.add(cancelJobButton);

                            //---- dmsButton12 ----
                            dmsButton12.setText(LocalizationHelper.getString("Retry"));
                            dmsButton12.setActionCommand("retryTransaction");
                            dmsButton12.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onRequeueJobs(e);
                                }
                            });
                            jobButtonsPanel.add(dmsButton12);

                            //---- deleteJobButton ----
                            deleteJobButton.setText(LocalizationHelper.getString("Delete"));
                            deleteJobButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onDeleteJobs(e);
                                }
                            });
                            jobButtonsPanel.add(deleteJobButton);

                            //---- dmsButton11 ----
                            dmsButton11.setText(LocalizationHelper.getString("Purge"));
                            dmsButton11.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onPurgeJobs(e);
                                }
                            });
                            jobButtonsPanel.add(dmsButton11);

                            //---- dmsButton16 ----
                            dmsButton16.setText(LocalizationHelper.getString("Priority"));
                            dmsButton16.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    changeJobPriority(e);
                                }
                            });
                            jobButtonsPanel.add(dmsButton16);

                            //---- dmsButton08 ----
                            dmsButton08.setText(LocalizationHelper.getString("Details"));
                            dmsButton08.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    showJobDetails(e);
                                }
                            });
                            jobButtonsPanel.add(dmsButton08);
                        }
                        jobTablePanel.add(jobButtonsPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));
                    }
                    jobsSplitPane.setRightComponent(jobTablePanel);
                }
                jobsTabPanel.add(jobsSplitPane, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 2, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(10, 10, 15, 10), 0, 0));
            }
            // The Jobs tab, selected by updateLoginControls on connect.
            tabbedPane.addTab(LocalizationHelper.getString("DMS Jobs"), jobsTabPanel);

            //======== jobListPanel ========
            {
                jobListPanel.setPreferredSize(new Dimension(729, 452));
                jobListPanel.setLayout(new GridBagLayout());

                //======== providersSplitPane ========
                {

                    //======== panel28 ========
                    {
                        panel28.setLayout(new GridBagLayout());

                        //======== panel27 ========
                        {
                            panel27.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Filters"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("MS Sans Serif", Font.BOLD, 13)));
                            panel27.setMinimumSize(new Dimension(300, 188));
                            panel27.setPreferredSize(new Dimension(300, 188));
                            panel27.setLayout(new GridBagLayout());

                            //---- label10 ----
                            label10.setText(LocalizationHelper.getString("Service"));
                            label10.setMaximumSize(new Dimension(40, 15));
                            label10.setMinimumSize(new Dimension(40, 15));
                            label10.setPreferredSize(new Dimension(40, 15));
                            panel27.add(label10, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(5, 5, 0, 7), 0, 0));

                            //---- label11 ----
                            label11.setText(LocalizationHelper.getString("Status"));
                            panel27.add(label11, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(5, 5, 0, 7), 0, 0));

                            //---- comboProviderFilterService ----
                            comboBox6.setModel(providerFilterCombo);
                            // Applies the chosen service to the provider table.
                            comboBox6.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    filterByService(e);
                                }
                            });
                            panel27.add(comboBox6, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 0, 0, 10), 0, 0));

                            //---- comboProviderFilterStatus ----
                            comboBox7.setModel(providerConnectedFilter);
                            // Applies the chosen connected state to the provider table.
                            comboBox7.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    filterByStatus(e);
                                }
                            });
                            panel27.add(comboBox7, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 0, 0, 10), 0, 0));

                            //======== panel26 ========
                            panel27.add(panel26, new GridBagConstraints(0, 7, 2, 1, 1.0, 1.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 0, 0, 0), 0, 0));

                            //---- btnProviderClearFilters ----
                            clearProviderFiltersButton.setText(LocalizationHelper.getString("Clear Filters"));
                            clearProviderFiltersButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    clearFilters(e);
                                }
                            });
                            panel27.add(clearProviderFiltersButton, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(15, 0, 15, 0), 0, 0));
                        }
                        panel28.add(panel27, new GridBagConstraints(0, 0, 1, 1, 0.25, 1.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 10, 0), 0, 0));

                        //---- btnProviderHelp ----
                        dmsButton27.setText(LocalizationHelper.getString("Help"));
                        panel28.add(dmsButton27, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));
                        dmsButton27.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                openHelp(e, "Help/DMSHelp/IDH_Providers_Page.html");
                            }
                        });
                    }
                    providersSplitPane.setLeftComponent(panel28);

                    //======== panel30 ========
                    {
                        panel30.setLayout(new GridBagLayout());

                        //======== providersScrollPane ========
                        {
                            providersScrollPane.setBackground(SystemColor.window);
                            providersScrollPane.setOpaque(false);
                            providersScrollPane.setPreferredSize(new Dimension(454, 404));

                            //---- tableProvider ----
                            providerTable.setModel(providerTableSorter);
                            // Row indices in this model are view rows of the provider sorter.
                            providerTable.setSelectionModel(providerSelectionModel);
                            providersScrollPane.setViewportView(providerTable);
                        }
                        panel30.add(providersScrollPane, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 1.0, 1.0,
                            GridBagConstraints.EAST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 10, 0), 0, 0));

                        //======== panel29 ========
                        {
                            panel29.setLayout(new GridLayout(1, 0, 5, 0));

                            //---- btnProviderRegister ----
                            dmsButton28.setText(LocalizationHelper.getString("Register"));
                            dmsButton28.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    registerProvider(e);
                                }
                            });
                            panel29.add(dmsButton28);

                            //---- btnProviderDelete ----
                            deleteProviderButton.setText(LocalizationHelper.getString("Delete"));
                            deleteProviderButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    deleteProviders(e);
                                }
                            });
                            panel29.add(deleteProviderButton);

                            //---- btnProviderDetails ----
                            dmsButton26.setText(LocalizationHelper.getString("Details"));
                            dmsButton26.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    showProviderDetails(e);
                                }
                            });
                            panel29.add(dmsButton26);
                        }
                        panel30.add(panel29, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));
                    }
                    providersSplitPane.setRightComponent(panel30);
                }
                jobListPanel.add(providersSplitPane, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(10, 10, 15, 10), 0, 0));
            }
            // The Providers tab panel is the field named jobListPanel; onTabChanged checks it to
            // load services.
            tabbedPane.addTab(LocalizationHelper.getString("Providers"), jobListPanel);

            //======== optionsPanel ========
            {
                optionsPanel.setPreferredSize(new Dimension(729, 452));
                optionsPanel.setLayout(new GridBagLayout());

                //======== scrollPane6 ========
                {
                    scrollPane6.setBackground(SystemColor.window);
                    scrollPane6.setOpaque(false);
                    scrollPane6.setPreferredSize(new Dimension(454, 404));

                    //---- serviceTable ----
                    serviceTable.setModel(serviceTableSorter);
                    // Selections are view rows; getSelectedServices maps them through the sorter.
                    serviceTable.setSelectionModel(serviceSelectionModel);
                    scrollPane6.setViewportView(serviceTable);
                }
                optionsPanel.add(scrollPane6, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 1.0, 1.0,
                    GridBagConstraints.EAST, GridBagConstraints.BOTH,
                    new Insets(10, 10, 10, 10), 0, 0));

                //======== panel32 ========
                {
                    panel32.setLayout(new GridLayout(1, 0, 5, 0));

                    //---- btnServiceInstall ----
                    dmsButton32.setText(LocalizationHelper.getString("Install"));
                    dmsButton32.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            installService(e);
                        }
                    });
                    panel32.add(dmsButton32);

                    //---- btnServiceDelete ----
                    deleteServiceButton.setText(LocalizationHelper.getString("Delete"));
                    deleteServiceButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            deleteServices(e);
                        }
                    });
                    panel32.add(deleteServiceButton);

                    //---- btnServiceDetails ----
                    dmsButton30.setText(LocalizationHelper.getString("Details"));
                    dmsButton30.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            showServiceDetails(e);
                        }
                    });
                    panel32.add(dmsButton30);
                }
                optionsPanel.add(panel32, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(0, 0, 15, 0), 0, 0));

                //---- btnServiceHelp ----
                dmsButton31.setText(LocalizationHelper.getString("Help"));
                optionsPanel.add(dmsButton31, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 10, 15, 0), 0, 0));
                dmsButton31.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        openHelp(e, "Help/DMSHelp/IDH_Services_Page.html");
                    }
                });
            }
            // The Services tab. Visiting it fetches the service list once per session.
            tabbedPane.addTab(LocalizationHelper.getString("Services"), optionsPanel);

            //======== panel33 ========
            {
                panel33.setPreferredSize(new Dimension(729, 452));
                panel33.setLayout(new GridBagLayout());

                //======== scrollPane7 ========
                {
                    scrollPane7.setBackground(SystemColor.window);
                    scrollPane7.setOpaque(false);
                    scrollPane7.setPreferredSize(new Dimension(454, 404));

                    //---- userTable ----
                    userTable.setModel(userTableSorter);
                    // User selections are mapped through userTableSorter.
                    userTable.setSelectionModel(userSelectionModel);
                    scrollPane7.setViewportView(userTable);
                }
                panel33.add(scrollPane7, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 1.0, 1.0,
                    GridBagConstraints.EAST, GridBagConstraints.BOTH,
                    new Insets(10, 10, 10, 10), 0, 0));

                //======== panel34 ========
                {
                    panel34.setLayout(new GridLayout(1, 0, 5, 0));

                    //---- btnUserAdd ----
                    addUserButton.setText(LocalizationHelper.getString("Add"));
                    addUserButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            addUser(e);
                        }
                    });
                    panel34.add(addUserButton);

                    //---- btnEdit ----
                    editButton.setText(LocalizationHelper.getString("Edit"));
                    editButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            editUser(e);
                        }
                    });
                    panel34.add(editButton);

                    //---- btnUserDelete ----
                    deleteUserButton.setText(LocalizationHelper.getString("Delete"));
                    deleteUserButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            deleteUsers(e);
                        }
                    });
                    panel34.add(deleteUserButton);
                }
                panel33.add(panel34, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(0, 0, 15, 0), 0, 0));

                //---- btnUserHelp ----
                dmsButton35.setText(LocalizationHelper.getString("Help"));
                panel33.add(dmsButton35, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 10, 15, 0), 0, 0));
                dmsButton35.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        openHelp(e, "Help/DMSHelp/IDH_Users_Page.html");
                    }
                });
            }
            // The Users tab.
            tabbedPane.addTab(LocalizationHelper.getString("Users"), panel33);

            //======== dialogParentPanel ========
            {
                dialogParentPanel.setPreferredSize(new Dimension(729, 452));
                dialogParentPanel.setLayout(new GridBagLayout());

                //======== panel22 ========
                {
                    panel22.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Profiles"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
                    panel22.setMinimumSize(new Dimension(200, 116));
                    panel22.setPreferredSize(new Dimension(200, 229));
                    panel22.setLayout(new GridBagLayout());

                    //======== profilesScrollPane ========
                    {
                        profilesScrollPane.setPreferredSize(new Dimension(200, 130));

                        //---- listProfiles ----
                        profileList.setToolTipText("List of Profiles for the selected service");
                        // Switches between the single-profile and multi-profile views. Loading the
                        // profile is done by the listener added in addProfileSelectionListener.
                        profileList.addListSelectionListener(new ListSelectionListener() {
                            public void valueChanged(ListSelectionEvent e) {
                                onProfileSelectionChanged(e);
                            }
                        });
                        profilesScrollPane.setViewportView(profileList);
                    }
                    panel22.add(profilesScrollPane, new GridBagConstraints(0, 1, 2, 1, 0.3, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(10, 5, 10, 5), 0, 0));

                    //======== panel23 ========
                    {
                        // Two rows of buttons: Add, Delete, Copy and Rename.
                        panel23.setLayout(new GridLayout(2, 0));

                        //---- btnProfileAdd ----
                        addProfileButton.setText(LocalizationHelper.getString("Add"));
                        addProfileButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onAddProfile(e);
                            }
                        });
                        panel23.add(addProfileButton);

                        //---- btnProfileDelete ----
                        deleteProfileButton.setText(LocalizationHelper.getString("Delete"));
                        deleteProfileButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onDeleteProfiles(e);
                            }
                        });
                        panel23.add(deleteProfileButton);

                        //---- btnProfileCopy ----
                        copyProfileButton.setText(LocalizationHelper.getString("Copy"));
                        copyProfileButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onCopyProfile(e);
                            }
                        });
                        panel23.add(copyProfileButton);

                        //---- btnProfileRename ----
                        dmsButton21.setText(LocalizationHelper.getString("Rename"));
                        dmsButton21.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onRenameProfile(e);
                            }
                        });
                        panel23.add(dmsButton21);
                    }
                    panel22.add(panel23, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 5, 0), 0, 0));
                }
                dialogParentPanel.add(panel22, new GridBagConstraints(0, 1, 1, 1, 0.2, 1.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(10, 10, 20, 10), 0, 0));

                //======== subJobsPanel ========
                {
                    subJobsPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Sub Jobs"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
                    subJobsPanel.setLayout(new GridBagLayout());

                    //======== scrollPane1 ========
                    {

                        //---- listChildJobs ----
                        subJobList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        // Single selection, so the sub job listener sees at most one index.
                        subJobList.setToolTipText("List of SubJobs for the Selected Profile");
                        // Fixed width keeps the narrow sub job column stable.
                        subJobList.setFixedCellWidth(100);
                        scrollPane1.setViewportView(subJobList);
                    }
                    subJobsPanel.add(scrollPane1, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(10, 5, 10, 5), 0, 0));

                    //======== panel2 ========
                    {

                        //---- btnAddSubJob ----
                        addSubJobButton.setText(LocalizationHelper.getString("Add"));
                        addSubJobButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onAddSubJob(e);
                            }
                        });
                        panel2.add(addSubJobButton);

                        //---- btnDeleteSubJob ----
                        copySubJobButton.setText(LocalizationHelper.getString("Delete"));
                        // The Delete sub job button, stored in the field copySubJobButton.
                        copySubJobButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onDeleteSubJob(e);
                            }
                        });
                        panel2.add(copySubJobButton);
                    }
                    subJobsPanel.add(panel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                dialogParentPanel.add(subJobsPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(10, 0, 20, 10), 0, 0));

                //======== parametersPanel ========
                {
                    parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
                    parametersPanel.setLayout(new GridBagLayout());

                    //======== parameterScrollPane ========
                    {
                        // Zero sizes leave all sizing of the scroll pane to the GridBag weights.
                        parameterScrollPane.setMaximumSize(new Dimension(0, 0));
                        parameterScrollPane.setMinimumSize(new Dimension(0, 0));
                        parameterScrollPane.setPreferredSize(new Dimension(0, 0));
                        parameterScrollPane.setRequestFocusEnabled(false);

                        //======== panelParams ========
                        {
                            panel20.setBackground(getBackground());
                            panel20.setToolTipText("Parameters for the selected SubJob");
                            // buildParameterPanel later resets this to null so the panel sizes
                            // itself to its controls.
                            panel20.setPreferredSize(new Dimension(0, 0));
                            panel20.setLayout(new GridBagLayout());
                        }
                        // onProfileSelectionChanged swaps this view between panel20 and mainPanel.
                        parameterScrollPane.setViewportView(panel20);
                    }
                    parametersPanel.add(parameterScrollPane, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(10, 5, 10, 5), 0, 0));

                    //---- detailPanel ----
                    parametersPanel.add(detailPanel, new GridBagConstraints());

                    //======== panel19 ========
                    {
                        panel19.setMinimumSize(new Dimension(297, 46));
                        panel19.setPreferredSize(new Dimension(297, 46));

                        //---- btnProfileSave ----
                        dmsButton22.setText(LocalizationHelper.getString("Save"));
                        // Saves the single selected profile.
                        dmsButton22.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onSaveProfile(e);
                            }
                        });
                        panel19.add(dmsButton22);

                        //---- btnProfileSaveAll ----
                        dmsButton23.setText(LocalizationHelper.getString("Save All"));
                        // Writes the expanded toggle fields into every selected profile.
                        dmsButton23.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onSaveAllProfiles(e);
                            }
                        });
                        panel19.add(dmsButton23);
                    }
                    parametersPanel.add(panel19, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                dialogParentPanel.add(parametersPanel, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
                    GridBagConstraints.EAST, GridBagConstraints.BOTH,
                    new Insets(10, 0, 20, 10), 0, 0));

                //---- btnProfileHelp ----
                dmsButton20.setText(LocalizationHelper.getString("Help"));
                dialogParentPanel.add(dmsButton20, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 10, 15, 0), 0, 0));
                dmsButton20.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        openHelp(e, "Help/DMSHelp/IDH_Profiles_Page.html");
                    }
                });

                //======== panel24 ========
                {
                    panel24.setLayout(new GridBagLayout());

                    //---- label12 ----
                    label12.setText(LocalizationHelper.getString("Service"));
                    label12.setMaximumSize(new Dimension(50, 19));
                    label12.setMinimumSize(new Dimension(50, 19));
                    label12.setPreferredSize(new Dimension(50, 19));
                    panel24.add(label12, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 0, 0, 5), 0, 0));

                    //---- comboboxServices ----
                    serviceComboBox.setMinimumSize(new Dimension(200, 19));
                    serviceComboBox.setOpaque(false);
                    serviceComboBox.setPreferredSize(null);
                    // Each selection change lists the service's profiles and selects the first.
                    serviceComboBox.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            onServiceSelected(e);
                        }
                    });
                    panel24.add(serviceComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 5), 0, 0));
                }
                dialogParentPanel.add(panel24, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(20, 10, 0, 10), 0, 0));
            }
            // Profiles is the last tab.
            tabbedPane.addTab(LocalizationHelper.getString("Profiles"), dialogParentPanel);
        }
        // The tabbed pane fills the panel with a 5-pixel margin.
        add(tabbedPane, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 2, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
    }
    private JScrollPane scrollPane1;
    private JPanel panel2;
    private JPanel subJobsPanel;
    // Plain parameter panel for a single profile; the scroll pane shows either it or mainPanel.
    private JPanel panel20;
    private JScrollPane parameterScrollPane;
    private JPanel detailPanel;
    private JPanel panel19;
    // The Services tab panel.
    private JPanel optionsPanel;
    // User Edit button, enabled under the same setting rule as its menu item.
    private JButton editButton;
    private JScrollPane scrollPane7;
    private JPanel panel34;
    private JPanel panel33;
    private JScrollPane scrollPane6;
    private JPanel panel32;
    // Priority comparator combo: All, greater, less or equal.
    private JComboBox comboBox2;
    private JPanel jobSidePanel;
    private JButton customizeColumnsButton;
    private JPanel jobToolsPanel;
    private JLabel label7;
    private JLabel label8;
    private JButton clearJobFiltersButton;
    private JLabel jobPriorityLabel;
    private JLabel jobStatusLabel;
    private JLabel jobUserLabel;
    private JLabel jobServiceLabel;
    // Job service filter combo.
    private JComboBox comboBox3;
    private JComboBox comboBox4;
    // Job user filter combo.
    private JComboBox comboBox5;
    // Priority value for the filter, from 1 to 100.
    private JSpinner intervalSpinner;
    private JPanel jobTablePanel;
    private JScrollPane jobsScrollPane;
    private JPanel jobFiltersPanel;
    private JPanel jobStatisticsPanel;
    // The Providers tab panel, despite its name.
    private JPanel jobListPanel;
    private JPanel panel22;
    private JPanel panel23;
    private JScrollPane profilesScrollPane;
    private JLabel label12;
    private JPanel panel24;
    private JLabel label9;
    private JLabel dmsHostLabel;
    private JPanel loginFormPanel;
    private JButton loginSpareButton;
    private JPanel panel14;
    private JLabel label13;
    private JPanel loginButtonsPanel;
    private JPanel loginSpacerPanel;
    private JPanel loginRightFiller;
    private JPanel jobToolsFiller;
    private JPanel jobFiltersFiller;
    private JButton cancelJobButton;
    private JPanel jobButtonsPanel;
    private JButton deleteJobButton;
    private JSplitPane jobsSplitPane;
    private JSplitPane providersSplitPane;
    private JPanel panel26;
    // Provider service filter combo.
    private JComboBox comboBox6;
    // Provider connected-state filter combo.
    private JComboBox comboBox7;
    private JPanel panel27;
    private JLabel label11;
    private JLabel label10;
    private JButton clearProviderFiltersButton;
    private JPanel panel28;
    private JPanel panel29;
    private JPanel panel30;
    private JScrollPane providersScrollPane;

    // End of variables declaration


     private void onTabChanged(ChangeEvent event) {
        //If we already have parameters loaded into the parameters tab,
        //then save the current profile before switching away from
        //the parameters tab.
        if (inParametersTab)
            promptSaveProfile();

        // Every tab switch leaves multi-profile mode.
        multipleProfilesSelected = false;

        // getFirstVisibleIndex is -1 when the list shows no rows. Otherwise the first profile is
        // selected, which fires the profile listeners.
        if(profileList.getFirstVisibleIndex() >= 0){
            profileList.setSelectedIndex(0);

            //Dealing with special case of first profile selected in parameter list but still
            //mapping to profile #1
            for(int i = 0; i < profileNames.size(); i++) {
                // Every listed profile is mapped back to sub job 0. This runs after the selection
                // above, so the profile just selected used its previous entry.
                parameterMap.put(profileNames.get(i), new Integer(0));
            }

            // The border names the profile when one is selected.
            if(profileList.getSelectedValue() != null){
                parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters for ") + profileList.getSelectedValue().toString(), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
            }
            else{
                parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
            }
        }
        else {
            // With no rows, any leftover selection is cleared.
            profileList.clearSelection();
        }

        Component comp = tabbedPane.getSelectedComponent();

        // Profiles tab: fetch services once, then reload the chosen service's profiles.
        if (comp == dialogParentPanel) {
            inParametersTab = true;
            ensureServiceList();
            refreshProfileList();
        } else if (comp == optionsPanel || comp == jobListPanel) {
        	// The Services and Providers tabs also need the service list.
        	ensureServiceList();
        	inParametersTab = false;
        } else {
            inParametersTab = false;
        }
    }

     private void onLoginClicked(ActionEvent event) {
        // The combo's current item, typed or chosen, is the host.
        brokerHost = brokerHostCombo.getSelectedItem().toString();
        // Read before the login attempt updates currentUser again.
        currentUser = userNameField.getText();

        try {
            // The char array is blanked with spaces once its text has been copied into a Password.
            char passwordChars[] = passwordField.getPassword();
            // Any exception while reading leaves the previous password object in place.
            password = new Password(new String(passwordChars));

            // Wipe password from memory
            Arrays.fill(passwordChars, ' ');
        } catch (Exception e) {
            // Ignore, cause we want the password to just be empty here.
        }

        // Without a host and user nothing happens.
        if (brokerHost.length() > 0 && currentUser.length() > 0) {
            // false: the typed password is passed as not yet encrypted.
            if (loginToDMS(brokerHost, currentUser, password.toString(), new Boolean(false))) {
                password = new Password("");
                passwordField.setText("");

                // Only a successful login records the connected state and clears the password
                // holder and field.
                setConnected(true);
            } else {
                setConnected(false);
            }
        }
    }

     private boolean isLogoutBlocked(){
    	// preventing logout or closing while profile preservation processing is running
        if (!isLoggedIn()) {
        	// Not blocked: closing the window afterwards exits the application through
        	// EXIT_ON_CLOSE.
        	getParentFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            return false;
        } else {
    		String msgTitle = LocalizationHelper.getString("Resolving profiles for upgraded service...");
    		String msg = LocalizationHelper.getString("Profiles preservation processing is still running, logout or closing is not allowed");
    		// The message is wrapped at 160 characters.
    		msg = WordUtils.wrap(msg, 160, IOUtils.LINE_SEPARATOR, false);
			String title = LocalizationHelper.getString("Error")+" : "+msgTitle;
    		
    		JOptionPane.showMessageDialog(this,msg,title,JOptionPane.WARNING_MESSAGE);
    		
    		// The frame title identifies the window in the log line.
    		String tag = getParentFrame().getTitle();
    		System.out.println("WARNING: Attempt to logout or closing " + tag + " while Profile Preservation processing is still running...");

    		// loggedIn is only true while installService resolves profiles after an upgrade, so
    		// only that blocks logout and closing.
    		return true;
        }
    }

    // Finds the clicked toggle among mainPanel's children and shows or hides the component right
    // after it. A selected toggle turns its text white and shows the field; an unselected one
    // turns it black and hides the field. The pairing relies on createParameterComponents adding
    // each field directly after its toggle.
    private void onToggleSectionClicked(ActionEvent event) {
        JToggleButton panelLabel = (JToggleButton)event.getSource();

        // Scans children in order; the filler panel comes last.
        for (int i = 0; i < mainPanel.getComponentCount(); i++) {
            Component mainPanelComponent = mainPanel.getComponent(i);

            if (panelLabel == mainPanelComponent) {
                // This is the right component, show the next one.
                if (i + 1 < mainPanel.getComponentCount()) {
                    // The next child is the field belonging to this toggle.
                    JComponent nextPanel = (JComponent)mainPanel.getComponent(i + 1);

                    // A selected toggle also marks the field for Save All.
                    if (panelLabel.isSelected()) {
                        panelLabel.setForeground(Color.WHITE);
                        nextPanel.setVisible(true);
                    } else {
                        panelLabel.setForeground(Color.BLACK);
                        nextPanel.setVisible(false);
                    }
                }

                // Stops after the clicked toggle.
                break;
            }
        }
    }

    // Logs out unless profile resolution blocks it. Clearing connected makes the next Profiles,
    // Services or Providers visit fetch services again.
    private void onDisconnectClicked(ActionEvent e) {
        if (!isLogoutBlocked()) {
            password = new Password("");
            disconnect();
            // connected2 is left as it was.
            connected = false;
        }
    }

    // Applies the chosen service to the job model; the localized All removes the filter. The job
    // selection is cleared because row positions change.
    private void onServiceFilterChanged(ActionEvent e) {
        String serviceName = (String)jobServiceFilter.getSelectedItem();

        // All is compared in its localized form.
        if (serviceName.equals(LocalizationHelper.getString("All"))) {
            filteredJobModel.setServiceFilter(null);
        } else {
            filteredJobModel.setServiceFilter(serviceName);
        }

        // Row indices are invalid after filtering.
        jobSelectionModel.clearSelection();
    }

    // Filters jobs by user; the localized All removes the filter.
    private void onUsernameFilterChanged(ActionEvent e) {
        String userName = (String)jobComboModel.getSelectedItem();

        if (userName.equals(LocalizationHelper.getString("All"))) {
            filteredJobModel.setUsernameFilter(null);
        } else {
            filteredJobModel.setUsernameFilter(userName);
        }

        jobSelectionModel.clearSelection();
    }

    // Maps the localized status back to a state name. Unknown becomes unavailable, and any other
    // text is passed on unchanged.
    private void onStatusFilterChanged(ActionEvent e) {
        String status = (String)comboBox4.getSelectedItem();

        if (status.equals(LocalizationHelper.getString("All"))) {
            filteredJobModel.setStatusFilter(null);
        } else if (status.equals(LocalizationHelper.getString("Pending"))) {
            filteredJobModel.setStatusFilter("Pending");
        } else if (status.equals(LocalizationHelper.getString("Processing"))) {
            filteredJobModel.setStatusFilter("Processing");
        } else if (status.equals(LocalizationHelper.getString("Completed"))) {
            filteredJobModel.setStatusFilter("Completed");
        } else if (status.equals(LocalizationHelper.getString("Cancelled"))) {
            filteredJobModel.setStatusFilter("Cancelled");
        } else if (status.equals(LocalizationHelper.getString("Error"))) {
            filteredJobModel.setStatusFilter("Error");
        } else if (status.equals(LocalizationHelper.getString("Paused"))) {
            filteredJobModel.setStatusFilter("Paused");
        } else if (status.equals(LocalizationHelper.getString("Unknown"))) {
            // The Unknown item filters on the state text unavailable.
            filteredJobModel.setStatusFilter("unavailable");
        } else {
            // Text that matches none of the known items is used as the filter unchanged.
            filteredJobModel.setStatusFilter(status);
        }

        jobSelectionModel.clearSelection();
    }

    // Sets the priority filter from the comparator and the spinner. Example: greater-than with the
    // spinner at 40 filters with mode 1 and the text 40.
    private void onPriorityFilterChanged(ActionEvent e) {
        String comparator = (String)comboBox2.getSelectedItem();

        // Comparison modes: 0 = equal, 1 = greater than, 2 = less than
        if (comparator.equals(LocalizationHelper.getString("All"))) {
        	filteredJobModel.setPriorityFilter(0, null);

        } else if (comparator.equals(" = ")) {
            // The spinner value is passed as text.
            filteredJobModel.setPriorityFilter(0, intervalSpinner.getValue().toString());

        } else if (comparator.equals(" > ")) {
            // Mode 1 is greater than, per the comment above.
            filteredJobModel.setPriorityFilter(1, intervalSpinner.getValue().toString());

        } else {
            // The remaining item is less than, mode 2.
            filteredJobModel.setPriorityFilter(2, intervalSpinner.getValue().toString());
        }

        jobSelectionModel.clearSelection();
    }

    // A spinner change re-applies the filter with the new number unless All is chosen, by calling
    // onPriorityFilterChanged with a synthetic event.
    private void onPriorityOperatorChanged(ChangeEvent e) {
        if (comboBox2.getSelectedItem().equals(LocalizationHelper.getString("All"))) {
            // Do nothing
            return;
        }

        // The event fields are placeholders; the handler does not read them.
        onPriorityFilterChanged(new ActionEvent(comboBox2, 1, "comboBoxChanged"));
    }

    // Resets the job filters, clears the selection and merges the stored jobs again so the table
    // is redrawn.
    private void onResetFilters(ActionEvent e) {
        // The two custom filter models are set directly.
        jobServiceFilter.setSelectedItem(LocalizationHelper.getString("All"));
        jobComboModel.setSelectedItem(LocalizationHelper.getString("All"));
        // Set through the combo, so its action handler also clears the status filter.
        comboBox4.setSelectedItem(LocalizationHelper.getString("All"));
        jobSelectionModel.clearSelection();

        // Just select "All" in the priority filter combo box
        comboBox2.setSelectedIndex(0);

        // Set the spinner to its minimum
        SpinnerNumberModel numberModel = (SpinnerNumberModel)intervalSpinner.getModel();
        // The spinner goes to its minimum, 1. onPriorityOperatorChanged ignores this change
        // because All is now selected.
        intervalSpinner.setValue(numberModel.getMinimum());

        // Reset the list contents
        updateJobs(jobInfoMap);
    }


    // Shows a checklist of every job model column except OBJREF, ticked when currently visible,
    // and applies the choices. The choices are read back from the same CheckInfo objects after
    // setVisible returns.
    private void onChooseColumns(ActionEvent e) {
        Set visibleColumns = new HashSet();

        // Assemble a set of the string names of the currently visible columns
        int numColumns = jobColumnModel.getColumnCount();
        for (int i = 0; i < numColumns; i++) {
            // Identifiers are compared as text with the model column names.
            visibleColumns.add(jobColumnModel.getColumn(i).getIdentifier().toString());
        }

        // Assemble a flat list of the columns in their original order along with whether or not they are visible
        List columnInfos = new LinkedList();
        // Model order, so the chooser lists columns in their original order.
        for (int i = 0; i < jobTableModel.getColumnCount(); i++) {
            String columnName = jobTableModel.getColumnName(i);

            //Exclude the hidden object reference column
            if(!columnName.equals("OBJREF")){
		            boolean columnVisible = visibleColumns.contains(columnName);
		
		            columnInfos.add(new CheckListChooser.CheckInfo(columnName, columnName, columnVisible));
            }
        }

        // Show the dialog with the CheckListChooser
        CheckListChooser chooser = new CheckListChooser(getParentFrame(), LocalizationHelper.getString("Choose columns"), columnInfos);
        // After this returns, each CheckInfo's checked flag holds the user's choice.
        chooser.setVisible(true);

        // Now set the columns visible/invisible based on the user's new choice
        Set newVisibleColumns = new HashSet();
        Iterator itr = columnInfos.iterator();
        while (itr.hasNext()) {
            CheckListChooser.CheckInfo checkInfo = (CheckListChooser.CheckInfo)itr.next();

            // Each listed column is shown or hidden by label.
            if (checkInfo.checked) {
                jobColumnModel.setColumnVisible(checkInfo.label, true);
            } else {
                jobColumnModel.setColumnVisible(checkInfo.label, false);
            }
        }
    }

    // Writes the job table as tab-delimited text to a chosen file (default name localized
    // joblist.txt), limited to the visible columns with non-empty headers.
    private void onExportList(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        // The suggested file name is localized.
        fileChooser.setSelectedFile(new File(LocalizationHelper.getString("joblist.txt")));

        // Use the current column model to determine which columns we export.
        Set columnNames = new HashSet();

        // Assemble a set of the string names of the currently visible columns
        int numColumns = jobColumnModel.getColumnCount();

        // Skip column 0, which is not visible and has an empty identifier
        for (int i = 1; i < numColumns; i++) {
            // Headers identify the columns to export.
            String colName = jobColumnModel.getColumn(i).getIdentifier().toString();

                 if(!colName.equals(""))  columnNames.add(colName);
        }

        // Export only runs when the user approves the save dialog.
        if (fileChooser.showSaveDialog(DMSStatusPanel.this) == JFileChooser.APPROVE_OPTION) {
            try {
                // Exports from the decorator model, the one the table displays.
                TableUtils.exportTableModelTabDelimited(jobTableDecorator, columnNames, fileChooser.getSelectedFile());
            } catch (IOException ex) {
                handleException(ex, LocalizationHelper.getString("An error was encountered while trying to write the transaction list to the file"), false);
            }
        }
    }

    // Cancels the selected Pending or Processing jobs after confirmation. The others are reported
    // at once, and the cancel request runs on a new thread, which gathers any per-job errors into
    // one message.
    private void onCancelJobs(ActionEvent e) {
        List selectedJobs = getSelectedJobs();

        if(!confirmSelection(selectedJobs, LocalizationHelper.getString("Are you sure you want to cancel the selected Jobs?"), LocalizationHelper.getString("Confirm Job Cancel"), LocalizationHelper.getString("Jobs")))
            return;

        // Job IDs to cancel; final so the worker thread can read them.
        final Vector jobKeys = new Vector();
        final DMSStatusPanel panel = DMSStatusPanel.this;
        String id = "";
        String name ="";

        StringBuffer nonCancellableJobs = new StringBuffer("");

        //Only pending and processing jobs can be cancelled, we
        //will have to check the selected jobs and only do a cancel request
        //on those
		Iterator itr = selectedJobs.iterator();
		while(itr.hasNext()){
			UIJobDisplayInfo info = (UIJobDisplayInfo)itr.next();
			// The state check ignores case.
			if(info.getState().equalsIgnoreCase("Pending") || info.getState().equalsIgnoreCase("Processing")){
				jobKeys.add(info.getJobID());
			}
			else{
				name = info.getJobName();
				id = info.getJobID();
				nonCancellableJobs.append(name+", "+id+"\n");
			}
		}

		// Jobs that cannot be cancelled are reported before the request is sent.
		if(nonCancellableJobs.length() > 0)
			showError(panel, LocalizationHelper.getString("The following jobs cannot be Cancelled because they are not Pending or Processing")+"\n\n"+nonCancellableJobs);

		// The request runs on a new thread, so the handler returns at once.
		Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                	if(!jobKeys.isEmpty()){
	                    // A single call with all IDs; it returns one status per action.
	                    Vector rsc = jobList.CancelJob(jobKeys);
	                    StringBuffer message = new StringBuffer();
	                    Iterator itr = rsc.iterator();
	                    BrokerInterfaceStatus item;
	
	                    while(itr.hasNext()){
	                        item = (BrokerInterfaceStatus)itr.next();
	
	            				// Only failed statuses are shown; localized text goes to the
	            				// dialog and raw text to the console.
	            				if (item.IsError()){
	                            message.append(item.GetLclAct() + ": " + item.GetLclResult() + "\n");
	                            System.out.println("ERROR: " + item.GetAct() + ": " + item.GetResult());
	            				}
	                    }
	                    if (message.length() > 0)
	                        showError(panel, LocalizationHelper.getString("Cancel Errors") + "...\n\n" + message);
                	}
                } catch (Exception ex) {
                    // A failure inside the worker shows the exception dialog without exiting.
                    handleException(ex, LocalizationHelper.getString("An error occurred when trying to cancel a job"), false);
                }
            }
        });
        t.start();
    }

    // Requeues selected Cancelled or Error jobs with one request per job on a worker thread; after
    // a failed request the list's last status is reported.
    private void onRequeueJobs(ActionEvent e) {
        List selectedJobs = getSelectedJobs();

        // No confirmation prompt, only the empty-selection check.
        if(!confirmSelection(selectedJobs, null, null, LocalizationHelper.getString("Jobs")))
            return;

        final Vector jobKeys = new Vector();
        final DMSStatusPanel panel = DMSStatusPanel.this;
        String id;
        String name;
        String state;

        StringBuffer nonRetryableJobs = new StringBuffer("");

        //Only cancelled and failed jobs can be requeued, we
        //will have to check the selected jobs and only do a retry request
        //on those
		Iterator itr = selectedJobs.iterator();
		UIJobDisplayInfo info;
		while(itr.hasNext()){
			info = (UIJobDisplayInfo)itr.next();
			// Only Cancelled or Error jobs, ignoring case.
			if(info.getState().equalsIgnoreCase("Cancelled") || info.getState().equalsIgnoreCase("Error")){
				jobKeys.add(info.getJobID());
			}
			else{
				name = info.getJobName();
				id = info.getJobID();
				state = info.getState();
				nonRetryableJobs.append(name+", "+id+", "+state+"\n");
			}
		}
		if(nonRetryableJobs.length() > 0)
			showError(panel, LocalizationHelper.getString("The following jobs cannot be requeued becaused they are not in a Cancelled or Failed state")+"\n\n"+nonRetryableJobs);

        // Requests are sent one at a time in selection order.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    StringBuffer message = new StringBuffer();
                    Iterator itr = jobKeys.iterator();

                    while(itr.hasNext()){
                    	String key = (String)itr.next();
             			// false marks a failed requeue.
             			if (!jobList.requeueJob(key)) {
             				// The last status describes the failed request just made.
             				BrokerInterfaceStatus item = jobList.GetLastStatus();
                            message.append(item.GetLclAct() + ": " + item.GetLclResult() + "\n");
                            System.out.println("ERROR: " + item.GetAct() + ": " + item.GetResult());
             			}
                    }
                    if (message.length() > 0)
                        showError(panel, LocalizationHelper.getString("Retry Errors") + "...\n\n" + message);
                } catch (Exception ex) {
                    handleException(ex, LocalizationHelper.getString("An error occurred when trying to requeue a job"), false);
                }
            }
        });
        t.start();
    }

    // Deletes the selected jobs that are not Processing after confirmation; Processing jobs are
    // listed as needing cancellation first.
    private void onDeleteJobs(ActionEvent e) {
        List selectedJobs = getSelectedJobs();

        if(!confirmSelection(selectedJobs, LocalizationHelper.getString("Are you sure you want to delete the selected Jobs?"), LocalizationHelper.getString("Confirm Job Delete"), LocalizationHelper.getString("Jobs")))
            return;

        final Vector jobKeys = new Vector();
        final DMSStatusPanel panel = DMSStatusPanel.this;
        String id;
        String name;

        StringBuffer remainingJobs = new StringBuffer("");

        //Processing jobs cannot be deleted, we
        //will have to check the selected jobs and only do a delete request
        //on the others
		Iterator itr = selectedJobs.iterator();
		UIJobDisplayInfo info;
		while(itr.hasNext()){
			info = (UIJobDisplayInfo)itr.next();
			// Every state except Processing can be deleted.
			if(!info.getState().equalsIgnoreCase("Processing")){
				jobKeys.add(info.getJobID());
			}
			else{
				name = info.getJobName();
				id = info.getJobID();
				remainingJobs.append(name+", "+id+"\n");
			}
		}
		// Processing jobs are reported before the request is sent.
		if(remainingJobs.length() > 0)
			showError(panel, LocalizationHelper.getString("The following jobs cannot be Deleted because they are Processing. You must cancel them first")+"...\n\n"+remainingJobs);


        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                	// Sends no request when all selected jobs were Processing.
                	if(!jobKeys.isEmpty()){
							Vector rsc = jobList.DeleteJobs(jobKeys);
							StringBuffer message = new StringBuffer("");
							Iterator itr = rsc.iterator();
							BrokerInterfaceStatus item;

							while(itr.hasNext()){
								item = (BrokerInterfaceStatus)itr.next();
								if (item.IsError()){
									message.append(item.GetLclAct() + ": " + item.GetLclResult() + "\n");
									System.out.println("ERROR: " + item.GetAct() + ": " + item.GetResult());
								}
							}   
							if (message.length() > 0)
								showError(panel, LocalizationHelper.getString("Delete Errors") + "...\n\n" + message);
                	}
                } catch (Exception ex) {
                    handleException(ex, LocalizationHelper.getString("An error occurred when trying to delete a job"), false);
                }
            }
        });
        t.start();
    }

    // Opens the purge dialog with service names from the loaded jobs and, for administrators, all
    // job users; other users can only purge their own jobs. On confirm, one PurgeJobs request runs
    // on a worker thread and reports either the errors or completion.
    private void onPurgeJobs(ActionEvent e) {
    	final String serviceName;
    	final String userName;
    	final int stateMap;

    	// Built from the unfiltered job layer, so hidden jobs still contribute choices.
    	JobFilterComboBoxModel serviceModel = new JobFilterComboBoxModel(filterableJobListModel, "Service", false);

    	//Check if compact jobs is used or not and use the proper user model.
    	ComboBoxModel userModel;
    	// Administrators may choose any user in the job list.
    	if (compactJobs) {
    		userModel = new JobFilterComboBoxModel(filterableJobListModel, "User", false);
    	} else {
    		// Non-administrators only get their own name.
    		userModel = new DefaultComboBoxModel( new String[] { currentUser });
    	}

        // Created with true as the second argument and the two choice models.
        PurgeDialog purgeDialog = new PurgeDialog(getParentFrame(), true, serviceModel, userModel);

        purgeDialog.setVisible(true);

        // Action 1 means the user confirmed the purge
        if (purgeDialog.getAction() == 1) {
        	// The localized All becomes the wildcard *.
        	String serviceKey = purgeDialog.getService();
        	
        	//Has to be final for processing inside thread usage below
			if (serviceKey.equals(LocalizationHelper.getString("All")))
				serviceName = "*";
			else
				serviceName = serviceKey;
			
        	userName = purgeDialog.getUser();
        	// The state selection is taken from the dialog as is.
        	stateMap = purgeDialog.getStateMap();

            // The values are copied into final locals so the thread can use them after the dialog
            // is disposed.
            Thread t = new Thread(new Runnable() {

                public void run() {
                    try {
                         // One request for all matching jobs.
                         Vector statusVector = jobList.PurgeJobs(userName, serviceName, stateMap);

                         StringBuffer message = new StringBuffer();
                         BrokerInterfaceStatus statusInfo;
                        Iterator itr = statusVector.iterator();
                            while(itr.hasNext()){
                                statusInfo = (BrokerInterfaceStatus)itr.next();
                                if (statusInfo.IsError()) {//We actually sent more than one request on delete so only some of them will have errors
        	                       message.append(statusInfo.GetLclAct() + ": " + statusInfo.GetLclResult() + "\n");
        	                       System.out.println("ERROR: " + statusInfo.GetAct() + ": " + statusInfo.GetResult());
                                }
                        }
                        if (message.length() > 0)
                            showError(DMSStatusPanel.this, LocalizationHelper.getString("Purge Errors") + "...\n\n" + message);
                        else
                            JOptionPane.showMessageDialog(DMSStatusPanel.this, LocalizationHelper.getString("Purge Complete"), "", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception ex) {
                        handleException(ex, LocalizationHelper.getString("An error occurred when trying to purge jobs"), false);
                    }
                }
            });
            t.start();
        }

        // Disposed whether or not a purge was started.
        purgeDialog.dispose();
    }


  // #################################
  // Private Implementation
  // #################################

  private void changeJobPriority(ActionEvent e)
  {
    // The selection is expanded from group rows.
    List selection = getSelectedJobs();

    // No confirmation text, so only an empty selection stops here.
    if (!confirmSelection(selection, null, null, LocalizationHelper.getString("Jobs")))
    {
      return;
    }

    // Ownership is checked on every selected job.
    UIJobDisplayInfo info = (UIJobDisplayInfo) selection.get(0);

    // Non-administrators may only change jobs they own; a single foreign job refuses the whole
    // request. Owners are compared ignoring case.
    if (!compactJobs)
    {
      for (Iterator ownerItr = selection.iterator(); ownerItr.hasNext();)
      {
      String user = ((UIJobDisplayInfo) ownerItr.next()).getUser();
      // A null owner never matches.
      if (!currentUser.equalsIgnoreCase(user))
      {
        DMSResult result = new DMSResult("INSUFFICIENT_PRIVILEGES");

        showError(this, LocalizationHelper.getString("Priority Errors") + "...\n\n" + result.GetLclUIString());
        return;
      }
      }
    }

    // Example: a single job opens the dialog at its own priority; several jobs start it at 50.
    int currentPriority = selection.size() > 1 ? 50 : ((UIJobDisplayInfo) selection.get(0)).getPriority();

    // Create Dialog Object and show it
    JobPriorityDialog dlg = new JobPriorityDialog(getParentFrame(), true, currentPriority);
    // After setVisible returns, getAction and getPriority give the user's choice.
    dlg.setVisible(true);

    // Check to see if the user cancelled the Dialog
    if (dlg.getAction() != 1)
    {
      return;
    }

    // IDs of the jobs that will get the new priority.
    final Vector jobIds = new Vector();

    final DMSStatusPanel panel = this;
    // final so the worker thread can read it.
    final int newPriority = dlg.getPriority();

    StringBuffer completedJobs = new StringBuffer();

    // Skip completed or processing jobs and jobs already at the new priority.
    Iterator jobItr = selection.iterator();
    while (jobItr.hasNext())
    {
      info = (UIJobDisplayInfo) jobItr.next();
      // Exact-case state check, unlike cancel and retry.
      if (info.getState().equals("Completed") || info.getState().equals("Processing"))
      {
        completedJobs.append(info.getJobName() + ", " + info.getJobID() + ", " + info.getState() + "\n");
      }
      else if (newPriority != info.getPriority())
      {
        // Jobs already at the new priority are skipped silently. Example: new priority 60 with
        // jobs at 60 and 40: only the job at 40 is sent.
        jobIds.add(info.getJobID());
      }
    }

    // let the user know that the priority of some jobs will not be changed.
    if (completedJobs.length() > 0)
    {
      showError(panel, LocalizationHelper
          .getString("The Priority of the following jobs cannot be changed because they are either Complete or Processing...") + "\n\n"
          + completedJobs);
    }

    // Operation is run in a different thread.
    Thread updateThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          StringBuffer errors = new StringBuffer();

          // Assemble all the errors into a single message.
          Iterator jobItr = jobIds.iterator();
          while (jobItr.hasNext())
          {
            // One request per job; failures are collected into one message.
            BrokerInterfaceStatus status = jobList.setJobPriority(jobItr.next().toString(), newPriority);

            if (status.IsError())
            {
              errors.append(status.GetLclAct() + ": " + status.GetLclResult() + "\n");
              System.out.println("ERROR: " + status.GetAct() + ": " + status.GetResult());
            }
          }

          if (errors.length() > 0)
          {
            showError(panel, LocalizationHelper.getString("Purge Errors") + "...\n\n" + errors);
          }
        }
        catch (Exception e)
        {
          handleException(e, LocalizationHelper.getString("An error occurred when trying to change the job priority"), false);
        }
      }
    });

    // Start the update operation
    updateThread.start();
  }

  // Shows details of the first selected job only, after an ownership check for non-administrators.
  // A History state in the result is replaced by the state shown in the table.
  private void showJobDetails(ActionEvent e)
  {
    List selection = getSelectedJobs();

    // Do nothing if nothing is selected or the user cancels.
    if (!confirmSelection(selection, null, null, LocalizationHelper.getString("Jobs")))
    {
      return;
    }

    // Get values from the selected object

    Vector resultParams = new Vector();
    Vector inputParams = new Vector();
    Vector outputParams = new Vector();
    Vector<PropertyGroup> groups = new Vector(3);

    // Only the first job is used, even with several selected.
    UIJobDisplayInfo info = (UIJobDisplayInfo) selection.get(0);

    // Non-administrators may only view their own jobs.
    if (!compactJobs)
    {
      String user = info.getUser();
      if (!currentUser.equalsIgnoreCase(user))
      {
        DMSResult result = new DMSResult("INSUFFICIENT_PRIVILEGES");

        showError(this, LocalizationHelper.getString("Detail Errors") + "...\n\n" + result.GetLclUIString());
        return;
      }

      // The three vectors are filled with result, input and output parameters.
      jobList.GetJobDetails(info.getJobID(), new LTB(false), resultParams, inputParams, outputParams);
    }
    else
    {
      jobList.GetJobDetails(info.getJobID(), new LTB(false), resultParams, inputParams, outputParams);
    }

    // Update state parameter if it is set to "History"
    Params state;
    int size = resultParams.size();
    for (int i = 0; i < size; i++)
    {
      state = (Params) resultParams.get(i);
      // A History value is replaced by the state from the table row.
      if (state.GetName().equalsIgnoreCase("State") && state.GetValue().equalsIgnoreCase("History"))
      {
        state.SetValue(info.getState());
        break;
      }
    }

    // Three groups, shown in this order.
    groups.add(new PropertyGroup(LocalizationHelper.getString("Job Information"), null, resultParams));
    groups.add(new PropertyGroup(LocalizationHelper.getString("Input Parameters"), null, inputParams));
    groups.add(new PropertyGroup(LocalizationHelper.getString("Output Parameters"), null, outputParams));

    // showPropertyDialog masks credentials before display.
    showPropertyDialog(groups, LocalizationHelper.getString("Job Details"));
  }

  // Applies the chosen service to the provider table; All removes the filter. The selection is
  // cleared because rows change.
  private void filterByService(ActionEvent e)
  {
    String profilename = (String) providerFilterCombo.getSelectedItem();
    // All is compared in its localized form.
    if (profilename.equals(LocalizationHelper.getString("All")))
    {
      filteredProviderModel.setServiceFilter(null);
    }
    else
    {
      filteredProviderModel.setServiceFilter(profilename);
    }
    providerSelectionModel.clearSelection();
  }

  // Filters providers by connected state; All removes the filter.
  private void filterByStatus(ActionEvent e)
  {
    String status = (String) providerConnectedFilter.getSelectedItem();

    if (status.equals(LocalizationHelper.getString("All")))
    {
      filteredProviderModel.setStatusFilter(null);
    }
    else
    {
      filteredProviderModel.setStatusFilter(status);
    }
    providerSelectionModel.clearSelection();
  }

  // Resets both provider combos, then merges the last provider vector again so the table is
  // redrawn with the selection kept.
  private void clearFilters(ActionEvent e)
  {
    providerFilterCombo.setSelectedItem(LocalizationHelper.getString("All"));
    providerConnectedFilter.setSelectedItem(LocalizationHelper.getString("All"));
    // Reuses the last fetched vector; no broker call is made.
    applyProviderList(providerInfos);
  }

  // Asks for the service, provider name and application in a dialog, then registers the provider
  // on a worker thread, using this machine's name and IP from the login ConnectionInfo.
  private void registerProvider(ActionEvent e)
  {
    // Create ComboBoxModel for Service, that uses the same objects as the service list model.
    ServiceFilterComboBoxModel serviceFilterModel = new ServiceFilterComboBoxModel(serviceListModel);

    // The dialog offers services from serviceListModel through a separate combo model.
    RegisterProviderDialog dlg = new RegisterProviderDialog(getParentFrame(), true, serviceFilterModel);
    dlg.setVisible(true);

    // 1 means the user confirmed.
    if (dlg.getAction() == 1)
    {
      // Get Service Name
      final String service = serviceListModel.getServiceByUIName(dlg.getService()).getName();
      // Values are copied to finals for the thread.
      final String provider = dlg.getProviderName();
      final String uiClassName = dlg.getAppName();

      Thread updateThread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // Machine name and IP come from the login ConnectionInfo.
            boolean result = providerList.RegisterProvider(provider, service, connectionInfo.getMachine(), uiClassName, connectionInfo.getMachineIP());
            if (!result)
            {
              // On failure the list's last status is shown in a dialog.
              BrokerInterfaceStatus status = providerList.GetLastBISStatus();
              JOptionPane.showMessageDialog(
                  DMSStatusPanel.this,
                  status.GetLclAct() + ": " + status.GetLclResult(),
                  LocalizationHelper.getString("Error"),
                  JOptionPane.ERROR_MESSAGE);
            }
          }
          catch (Exception e)
          {
            handleException(e, LocalizationHelper.getString("An error occurred registering provider: ") + provider, false);
          }
        }
      });

      updateThread.start();
    }

    dlg.dispose();
  }

  // Deletes the selected providers after confirmation, passing service|provider keys with * as the
  // first argument; one dialog is shown per failed status.
  private void deleteProviders(ActionEvent e)
  {
    List selection = getSelectedProviders();

    if (!confirmSelection(selection,
        LocalizationHelper.getString("Are you sure you want to delete the selected Providers?"),
        LocalizationHelper.getString("Confirm Provider Delete"),
        LocalizationHelper.getString("Providers")))
    {
      return;
    }

    // Keys for deletion; final so the thread can read them.
    final Vector toDelete = new Vector();
    final DMSStatusPanel panel = this;

    // Get the service and provider names of the Selected Objects.
    Iterator instanceItr = selection.iterator();
    while (instanceItr.hasNext())
    {
      ProviderInfo info = (ProviderInfo) instanceItr.next();
      // Example: service A with provider P1 gives the key A|P1.
      toDelete.add(info.getServiceName() + "|" + info.getProviderName());
    }

    // Operation is run in a different thread.
    Thread updateThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          if (!toDelete.isEmpty())
          {
            // One call for all keys, with * as the first argument.
            Vector errors = providerList.DeleteProviders("*", toDelete);
            for (ListIterator it = errors.listIterator(); it.hasNext();)
            {
              BrokerInterfaceStatus status = ((BrokerInterfaceStatus) it.next());
              if (status.IsError())
              {
                JOptionPane.showMessageDialog(
                    panel,
                    status.GetLclAct() + ": " + status.GetLclResult(),
                    LocalizationHelper.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                System.out.println("ERROR: " + status.GetAct() + ": " + status.GetResult());
              }
            }
          }
        }
        catch (Exception e)
        {
          handleException(e, LocalizationHelper.getString("An error occurred when trying to delete the Providers"), false);
        }
      }
    });

    // Start the update operation
    updateThread.start();
  }

  // Shows the general properties and capabilities of the first selected provider.
  private void showProviderDetails(ActionEvent e)
  {
    List selection = getSelectedProviders();

    // Do nothing if nothing is selected or the user cancels.
    if (!confirmSelection(selection, null, null, LocalizationHelper.getString("Providers")))
    {
      return;
    }

    // Get values from the selected object
    Vector generalProperties = new Vector();
    Vector capabilities = new Vector();
    Vector<PropertyGroup> groups = new Vector(3);

    // Only the first provider is used.
    ProviderInfo info = (ProviderInfo) selection.get(0);
    // Both vectors are filled by the broker.
    providerList.GetProviderDetails(info.getServiceName(), info.getProviderName(), generalProperties, capabilities);
    groups.add(new PropertyGroup(LocalizationHelper.getString("Provider Information"), null, generalProperties));
    groups.add(new PropertyGroup(LocalizationHelper.getString("Capabilities"), null, capabilities));

    showPropertyDialog(groups, LocalizationHelper.getString("Provider Details"));
  }

  // Installs or upgrades a service from a file chosen in the dialog, on a worker thread, with the
  // Install button disabled until the thread ends. After an upgrade it resolves existing profiles
  // through ServiceUpgradeUtil while loggedIn is true, which blocks logout and closing, then
  // reloads services and shows the report.
  private void installService(ActionEvent e)
  {
    InstallServiceDialog dlg = new InstallServiceDialog(getParentFrame(), true);
    dlg.setVisible(true);
    // 1 means the user confirmed.
    if (dlg.getAction() == 1)
    {
      final String filePath = dlg.getFilePath();
      final DMSStatusPanel panel = this;

      // Disable the install button while the install is in progress
      dmsButton32.setEnabled(false);

      // Operation is run in a different thread.
      Thread updateThread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            System.out.println("Installing/Upgrading service: " + filePath);
            // The user home directory, with a trailing separator, is passed as the second
            // argument.
            BrokerInterfaceStatus status = serviceList.InstallService(filePath, System.getProperty("user.home") + File.separator);
            // ServiceAction tells an install from an upgrade; its localized name titles the
            // dialogs.
            ServiceList.ServiceAction serviceAction = serviceList.getServiceAction();
            String service = serviceAction.toString();
            String localizedAction = LocalizationHelper.getString(service);

            // Error messages are wrapped at 160 characters.
            if (status.IsError())
            {
              String message = WordUtils.wrap(status.GetLclAct() + ":" + IOUtils.LINE_SEPARATOR + status.GetLclResult(), 160,
                  IOUtils.LINE_SEPARATOR, false);
              JOptionPane.showMessageDialog(
                  panel,
                  message,
                  LocalizationHelper.getString("Error") + " : " + localizedAction,
                  JOptionPane.ERROR_MESSAGE);
              System.out.println("ERROR: " + localizedAction + status.GetAct() + ": " + status.GetResult());
            }
            else
            {
              // A plain install only logs completion.
              if (serviceAction == ServiceList.ServiceAction.UPGRADE)
              {
                // Blocks logout and closing while profiles are being resolved.
                setLoggedIn(true);
                ServiceInfo serviceInfo = serviceAction.getServiceInfo();
                // The upgrade utility gets the session's connection ID, proxy, the upgraded
                // service and the shared parent frame.
                ServiceUpgradeUtil upgrade = ServiceUpgradeUtil.getInstance(connectionId, brokerProxy, serviceInfo, parentFrame);
                // Updates existing profiles for the upgraded service.
                upgrade.resolveProfiles();
                // Refreshes the service list on another daemon thread.
                updateServiceList();
                // Unblocks before the report dialog; the finally block clears the flag again.
                setLoggedIn(false);
                String message = upgrade.getFormattedReport().toString();
                JOptionPane.showMessageDialog(
                    panel,
                    message,
                    LocalizationHelper.getString("Completed") + ": " + localizedAction,
                    JOptionPane.INFORMATION_MESSAGE);
              }
              System.out.println("COMPLETED: " + localizedAction + status.GetAct() + ": " + status.GetResult());
            }
          }
          catch (Exception e)
          {
            handleException(e, LocalizationHelper.getString("An error occurred installing/upgrading service") + filePath, false);
          }
          finally
          {
            // The button is enabled again and the logout block cleared however the thread ends.
            dmsButton32.setEnabled(true);
            setLoggedIn(false);
          }
        }
      });

      // Start the update operation
      updateThread.start();
    }

    // Create the parameter result reader and lookup for the current connection.
    parameterResultReader = ResolvedParameterResultReaderFactory.createResolvedParameterResultReader(brokerProxy, connectionId);
    // Runs on the event thread whether or not the dialog was confirmed.
    parameterLookup = ResolvedParameterLookupFactory.createResolvedParameterLookup(parameterResultReader);
  }

  // Deletes the selected services after confirmation, with one request for all names, and shows
  // one dialog per failed status.
  private void deleteServices(ActionEvent e)
  {
    List selection = getSelectedServices();

    if (!confirmSelection(selection,
        LocalizationHelper.getString("Are you sure you want to delete the selected Services?"),
        LocalizationHelper.getString("Confirm Service Delete"),
        LocalizationHelper.getString("Services")))
    {
      return;
    }

    final Vector toDelete = new Vector();
    final DMSStatusPanel panel = this;

    // Get all the names of the Selected Objects.
    Iterator instanceItr = selection.iterator();
    while (instanceItr.hasNext())
    {
      ServiceInfo info = (ServiceInfo) instanceItr.next();
      // Internal names, not display names.
      toDelete.add(info.getName());
    }

    // Operation is run in a different thread.
    Thread updateThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          if (!toDelete.isEmpty())
          {
            for (int i = 0; i < toDelete.size(); i++)
            {
              System.out.println("Deleting service: " + (String) toDelete.get(i));
            }
            // One call for all selected services.
            Vector errors = serviceList.DeleteServices(toDelete);
            for (ListIterator it = errors.listIterator(); it.hasNext();)
            {
              BrokerInterfaceStatus status = ((BrokerInterfaceStatus) it.next());
              if (status.IsError())
              {
                JOptionPane.showMessageDialog(
                    panel,
                    status.GetLclAct() + ": " + status.GetLclResult(),
                    LocalizationHelper.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                System.out.println("ERROR: " + status.GetAct() + ": " + status.GetResult());
              }
            }
          }
        }
        catch (Exception e)
        {
          handleException(e, LocalizationHelper.getString("An error occurred when trying to delete the Providers"), false);
        }
      }
    });

    // Start the update operation
    updateThread.start();
  }

  // Shows properties and input and output parameters of the first selected service.
  private void showServiceDetails(ActionEvent e)
  {
    List selection = getSelectedServices();

    // Do nothing if nothing is selected or the user cancels.
    if (!confirmSelection(selection, null, null, LocalizationHelper.getString("Services")))
    {
      return;
    }

    // Get values from the selected object

    Vector serviceProperties = new Vector();
    Vector inputParams = new Vector();
    Vector outputParams = new Vector();
    Vector<PropertyGroup> groups = new Vector(3);

    // Only the first selected service is shown.
    ServiceInfo info = (ServiceInfo) selection.get(0);
    serviceList.GetServiceDetails(info.getName(), serviceProperties, inputParams, outputParams);
    groups.add(new PropertyGroup(LocalizationHelper.getString("Service Information"), null, serviceProperties));
    groups.add(new PropertyGroup(LocalizationHelper.getString("Input Parameters"), null, inputParams));
    groups.add(new PropertyGroup(LocalizationHelper.getString("Output Parameters"), null, outputParams));

    showPropertyDialog(groups, LocalizationHelper.getString("Service Details"));
  }

  // Opens the user dialog empty and, on OK, adds the user on a worker thread.
  private void addUser(ActionEvent e)
  {
    // null: no existing user; compactJobs tells the dialog whether the editor is an administrator.
    UserInfoDialog dlg = new UserInfoDialog(getParentFrame(), true, null, compactJobs);
    dlg.setVisible(true);

    if (dlg.getAction() == 1)
    {
      final UserInfo userInfo = dlg.getUserInfo();
      Thread updateThread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // The returned status is checked for errors.
            BrokerInterfaceStatus status = userList.AddUser(userInfo);

            if (status.IsError())
            {
              JOptionPane.showMessageDialog(
                  DMSStatusPanel.this,
                  status.GetLclAct() + ": " + status.GetLclResult(),
                  LocalizationHelper.getString("Error"),
                  JOptionPane.ERROR_MESSAGE);
              System.out.println("ERROR: " + status.GetAct() + ": " + status.GetResult());
            }
          }
          catch (Exception e)
          {
            handleException(e, LocalizationHelper.getString("An error occurred adding a user."), false);
          }
        }
      });
      updateThread.start();
    }
  }

  // Edits the first selected user in the dialog and, on OK, sends the changes on a worker thread.
  private void editUser(ActionEvent e)
  {

    List selection = getSelectedUsers();

    // Do nothing if nothing is selected or the user cancels.
    if (!confirmSelection(selection, null, null, LocalizationHelper.getString("Users")))
    {
      return;
    }

    // Only the first selected user is edited.
    UserInfo user = (UserInfo) selection.get(0);
    // Prefilled with the selected user's details.
    UserInfoDialog dlg = new UserInfoDialog(getParentFrame(), true, user, compactJobs);
    dlg.setVisible(true);

    if (dlg.getAction() == 1)
    {
      final UserInfo userInfo = dlg.getUserInfo();
      Thread updateThread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // false marks a failed update.
            if (!userList.SetUserDetails(userInfo))
            {
              // The last status is a text message here.
              String message = userList.GetLastStatus();
              JOptionPane.showMessageDialog(
                  DMSStatusPanel.this,
                  message,
                  LocalizationHelper.getString("Error"),
                  JOptionPane.ERROR_MESSAGE);
              System.out.println("ERROR: " + message);
            }
          }
          catch (Exception e)
          {
            handleException(e, LocalizationHelper.formatMessage("An error occurred editing user: {0}", userInfo.getUserName()), false);
          }
        }
      });
      updateThread.start();
    }
  }

  // Deletes the selected users after confirmation, one request per user, and reports all failures
  // in one message.
  private void deleteUsers(ActionEvent e)
  {
    List selection = getSelectedUsers();

    if (!confirmSelection(selection,
        LocalizationHelper.getString("Are you sure you want to delete the selected Users?"),
        LocalizationHelper.getString("Confirm User Delete"),
        LocalizationHelper.getString("Users")))
    {
      return;
    }

    final Vector toDelete = new Vector();
    final DMSStatusPanel panel = this;

    // Get all the User Names of the Selected Objects.
    Iterator instanceItr = selection.iterator();
    while (instanceItr.hasNext())
    {
      UserInfo info = (UserInfo) instanceItr.next();
      // Deletion is by user name.
      toDelete.add(info.getUserName());
    }

    // Operation is run in a different thread.
    Thread updateThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          if (!toDelete.isEmpty())
          {
            StringBuffer errors = new StringBuffer();

            // A failure does not stop the remaining deletions.
            for (int i = 0; i < toDelete.size(); i++)
            {
              System.out.println("Deleting user: " + (String) toDelete.get(i));
              // One request per user.
              BrokerInterfaceStatus status = userList.DeleteUser((String) toDelete.get(i));
              if (status.IsError())
              {
                // don't stop for the delete error.
                errors.append(status.GetLclAct() + ": " + status.GetLclResult() + "\n");
                System.out.println("ERROR: " + status.GetAct() + ": " + status.GetResult());
              }
            }

            // Show all the errors in a single message.
            if (errors.length() > 0)
            {
              showError(panel, LocalizationHelper.getString("Delete Errors") + "...\n\n" + errors);
            }
          }
        }
        catch (Exception e)
        {
          handleException(e, LocalizationHelper.getString("An error occurred when trying to delete the users"), false);
        }
      }
    });

    // Start the update operation
    updateThread.start();
  }


    //Add Profile
    private void onAddProfile(ActionEvent e) {
        // Offers to save the current profile before creating another.
        promptSaveProfile();
        String profileName = "";
        boolean profileExists = false;
        // Keeps asking until a new, non-blank name is given; Cancel returns. A duplicate shows an
        // error from profileExists and asks again. The flag named profileExists means the name was
        // accepted.
        while (!profileExists) {
            JOptionPane pane = new JOptionPane(LocalizationHelper.getString("Enter the profile name:"), JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            pane.setWantsInput(true);
            pane.setSelectionValues(null);
            pane.createDialog(this, LocalizationHelper.getString("Add Profile")).setVisible(true);
            Object obj = pane.getInputValue();
            // Closing or cancelling the dialog leaves the input uninitialized or null.
            if (obj == null || obj.equals(JOptionPane.UNINITIALIZED_VALUE)) {
                return;
            }
            // The name is trimmed before the checks.
            profileName = ((String) obj).trim();
            // Duplicate names are reported and the loop asks again.
            if (!profileExists(profileName, true)) {
                if (profileName != null && !profileName.equals("")) {
                    profileExists = true;
                } else {
                    JOptionPane.showMessageDialog(this.getParentFrame(), LocalizationHelper.getString("Please enter a valid profile name."), LocalizationHelper.getString("Add profile error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        // The profile is created under the service chosen in the combo.
        String serviceDisplayName = (String) serviceComboBox.getSelectedItem();
        ServiceInfo serviceInfo = serviceListModel.getServiceByUIName(serviceDisplayName);

        // A new profile starts new and dirty. If the user later declines to save it,
        // promptSaveProfile deletes it.
        Profile newProfile = new Profile();
        newProfile.setName(profileName);
        newProfile.setServiceName(serviceInfo.getName());
        newProfile.SetIsNewProfile(true);
        newProfile.SetDirty(true);

        // Stores it on the broker, refreshes the list and selects it.
        addProfile(newProfile);
    }

    //Delete Profiles
    private void onDeleteProfiles(ActionEvent e) {
        String profileName = "";
        // The names are captured once; later reselections do not change which profiles are
        // deleted.
        Object[] profiles = profileList.getSelectedValues();
        // 1 stands for No until a dialog answers.
        int delete = 1; //0: Yes, 1: No

        for (int i = 0; i < profiles.length; i++) {
            profileName = (String) profiles[i];
            // Always true inside the loop.
            if (profiles.length > 0) {
                // Example: three selected profiles: one prompt when i is 0, and that answer is
                // reused for all three.
                if (profiles.length == 1) {
                    delete = JOptionPane.showConfirmDialog(this, LocalizationHelper.formatMessage("Are you sure you want to delete Profile {0}?", profileName),
                            LocalizationHelper.getString("Confirm Profile Delete"), JOptionPane.YES_NO_OPTION);
                } else if (i == 0) {
                    //Display pop-up only first time
                    delete = JOptionPane.showConfirmDialog(this, LocalizationHelper.formatMessage("Are you sure you want to delete these {0} Profiles ?", profiles.length),
                            LocalizationHelper.getString("Confirm Profiles Delete"), JOptionPane.YES_NO_OPTION);
                }

                // Only Yes goes on with the deletion.
                if (delete == JOptionPane.YES_OPTION) {
                    // Each deletion looks up the service again.
                    String serviceDisplayName = (String) serviceComboBox.getSelectedItem();
                    ServiceInfo serviceInfo = serviceListModel.getServiceByUIName(serviceDisplayName);

                    String serviceName = serviceInfo.getName();

                    //Delete profile from Broker
                    DMSResult result = brokerProxy.DeleteProfile(connectionId, serviceName, profileName);
                    if (!result.equals(DMSResult.errNone)) {
                        System.out.println("Broker delete for profile: " + profileName + "     failed with error: " + result);
                    }
                    // Forgets the remembered sub job for the deleted profile.
                    parameterMap.remove(profileName);

                    //Save currently selected profile index
                    int lastSelectedIndex = profileList.getSelectedIndex();
                    // The names are reloaded from the broker after each deletion.
                    profileNames = new Vector<String>();
                    
                    //re-list profiles
                    result = brokerProxy.ListProfiles(connectionId, serviceName, profileNames);
                    if (!result.equals(DMSResult.errNone)) {
                    }

                    //Updates parameter panel to default values depending upon
                    //service and profile selections
                    currentParams = null;
                    // Editing state is cleared so the reselection does not prompt.
                    parameterLists = new Vector<ParameterList>();
                    profile = null;
                   
                    Collections.sort(profileNames.subList(0, profileNames.size()));
                    profileList.setEnabled(true);
                    profileList.setListData(profileNames);

                    //Find profile name for next selection
                    int lastProfileIndex = profileNames.size() - 1; //Find the profile count-1
                    String lastProfileName = null;
                    // With no profiles left, nothing is selected.
                    if (lastProfileIndex > -1) { //If there are profiles
                        // Example: with index 4 selected and four names left, index 3 is selected.
                        if (lastSelectedIndex > lastProfileIndex) {
                            //If deleted profile is at the end choose the selection to next
                            lastSelectedIndex = lastProfileIndex;
                        }
                        //select the profile from model with set 'lastSelectedIndex'
                        lastProfileName = profileNames.elementAt(lastSelectedIndex);

                    }
                    //Update profile selection
                    selectProfile(lastProfileName, false);
                }
            }
        }

    }

    // Copy Profile
    private void onCopyProfile(ActionEvent e) {
        // Saves or discards pending edits before copying.
        promptSaveProfile();

        Profile newProfile = new Profile();
        // Requires a loaded profile; the copy takes its data.
        newProfile.copy(profile);

        //Name suggested for the new profile            
        String name = profile.getName().trim();
        // Example: copying P when Copy1 of P exists tries Copy2 of P, then Copy3 of P, until a
        // free name is found; the prefix is localized.
        String newName = LocalizationHelper.getString("Copy1 of ") + name;
        int copyIndex = 2;
        // Checks the name without showing an error.
        while (profileExists(newName, false)) {
            newName = LocalizationHelper.formatMessage("Copy{0} of ", Integer.toString(copyIndex)) + name;
            copyIndex++;
        }
        newProfile.setName(newName);
        // Stores the copy and selects it.
        addProfile(newProfile);
    }

    //Selects profile with given "profileName"
    private void selectProfile(String profileName, boolean errorExists) {        
        
        // An empty list clears the selection and updates the buttons.
        if (profileList.getModel().getSize() > 0) {
            if (profileName != null && profileName.length() > 0) {
                // Selects the matching entry and scrolls to it.
                profileList.setSelectedValue(profileName, true);
            } else if (errorExists) {
                // errorExists: with no name given, the first profile is selected.
                profileList.setSelectedIndex(0);
            } else {
                // No name and no fallback: nothing is selected and the buttons are updated.
                profileList.clearSelection();
                updateButtonStates((ParameterList)null);
            }
        }
        else {
            // An empty list leaves nothing to select.
            profileList.clearSelection();
            updateButtonStates((ParameterList)null);
        }
    }

    //Updates parameter panel to default values depending upon
    //service and profile selections
    private void resetPanels() {
        // Resets the Profiles tab to an empty state. removeAll on the JList removes child
        // components.
        profileList.removeAll();
        panel22.validate();
        subJobList.setListData(new Vector<String>());
        subJobList.repaint();
        subJobsPanel.validate();
        panel20.removeAll();
        panel20.validate();

        // buildParameterPanel(null) also clears originalParams and fieldComponents.
        profile = null;
        // Empties panel20.
        buildParameterPanel((ParameterList) null);
        currentParams = null;
        profileNames = new Vector<String>();
        parameterLists = new Vector<ParameterList>();

        this.repaint();
    }

    //Rename Profile
    private void onRenameProfile(ActionEvent e) {
        // Saves or discards pending edits before renaming.
        promptSaveProfile();

        String profileName = "";
        boolean profileExists = false;
        // Same loop as onAddProfile; the current name is the default text.
        while (!profileExists) {
            JOptionPane pane = new JOptionPane(LocalizationHelper.formatMessage("Rename Profile {0} to:", profile.getName()), JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            pane.setWantsInput(true);
            pane.setSelectionValues(null);
            // The dialog starts with the current name.
            pane.setInitialSelectionValue(profile.getName());
            pane.createDialog(this, LocalizationHelper.getString("Rename Profile")).setVisible(true);
            Object obj = pane.getInputValue();
            if (obj == null || obj.equals(JOptionPane.UNINITIALIZED_VALUE)) {
                return;
            }
            profileName = ((String) obj).trim();
            if (!profileExists(profileName, true)) {
                if (profileName != null && !profileName.equals("")) {
                    profileExists = true;
                } else {
                    JOptionPane.showMessageDialog(this.getParentFrame(), LocalizationHelper.getString("Please enter a valid profile name."), LocalizationHelper.getString("Rename profile error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        // Rename is a copy under the new name; the old profile is deleted before the copy is
        // added.
        Profile newProfile = new Profile();
        newProfile.copy(profile);
        newProfile.setName(profileName);

        // Deleted under the profile's own service.
        DMSResult result = brokerProxy.DeleteProfile(connectionId, profile.getServiceName(), profile.getName());
        if (!result.equals(DMSResult.errNone)) {
        }

        // Stores and selects the renamed copy.
        addProfile(newProfile);
    }

    //Save Profile
    private void onSaveProfile(ActionEvent e) {
        // Administrators only: resets the outcome on every parameter, saves and confirms. Both
        // flags are cleared after the save.
        if ( (profile != null) && compactJobs ) {
            // false resets all parameters, not only the changed ones.
            clearChangedOutcomes(false);
            JOptionPane.showMessageDialog(this.dialogParentPanel, LocalizationHelper.formatMessage("Profile {0} is up to date.", profile.getName()), LocalizationHelper.getString("Save Profile"), JOptionPane.INFORMATION_MESSAGE);
            // The profile counts as stored from now on.
            profile.SetIsNewProfile(false);
            profile.SetDirty(false);
            return;
        }
            
    }

    //Add Subjob
    private void onAddSubJob(ActionEvent e) {
        // Saves or discards pending edits before adding.
        promptSaveProfile();

        // The new sub job copies the last one. Example: with sub jobs 0 to 2, sub job 3 is built
        // from clones of sub job 2 with the ID 3.
        int prevIndexNum = parameterLists.size() - 1;
        int thisIndexNum = prevIndexNum + 1;
        ParameterList newParamList = new ParameterList();
        // Requires at least one existing sub job.
        ParameterList prevParamList = parameterLists.get(prevIndexNum);
        int numParams = prevParamList.size();
        for (int p = 0; p < numParams; p++) {
            Parameter prevParam = prevParamList.elementAt(p);
            try {
                Parameter newParam = (Parameter) prevParam.clone();
                // The sub job ID is the new list's index, as text.
                newParam.setProfileSubJobID(Integer.toString(thisIndexNum));
                newParamList.addElement(newParam);
            } catch (Exception exc) {
                System.out.println(exc.getMessage());
                exc.printStackTrace();
            }
        }
        // Appended at the end, so the index equals the ID.
        parameterLists.add(newParamList);
        subJobList.clearSelection();
        subJobList.removeAll();
        // The list shows the new count, 1-based.
        subJobList.setListData(buildSubJobIndexList());
        
        // Selects the new sub job, which rebuilds the panel through the listener.
        selectSubJob(parameterLists.size() - 1);
        // Saves right away for administrators.
        clearChangedOutcomes(true);
    }

    //Delete SubJob
    private void onDeleteSubJob(ActionEvent e) {
        // At least one sub job must remain.
        if (parameterLists.size() <= 1) {
            JOptionPane.showMessageDialog(this.getParentFrame(), LocalizationHelper.getString("Cannot delete SubJob. Profiles need at least one SubJob"), LocalizationHelper.getString("Subjob operation error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The list shows 1-based numbers; a selection is required.
        Integer iSelectedIndex = (Integer) subJobList.getSelectedValue();
        // Example: item 2 is index 1.
        int selectedIndex = iSelectedIndex.intValue() - 1;
        int deleteIt = JOptionPane.showConfirmDialog(this, LocalizationHelper.formatMessage("Are you sure you want to delete SubJob {0}?", iSelectedIndex.toString()), LocalizationHelper.getString("Confirm SubJob Delete"), JOptionPane.YES_NO_OPTION);
        // Anything but Yes cancels.
        if (deleteIt != JOptionPane.YES_OPTION) {
            return;
        }
        subJobList.clearSelection();
        // Clears the panel before the list is changed.
        buildParameterPanel((ParameterList) null);
        fieldComponents = null;
        currentParams = null;

        // Later sub jobs shift down by one.
        parameterLists.remove(selectedIndex);

        //Reset Subjob ID of subsequent ParamLists         
        for (int i = selectedIndex; i < parameterLists.size(); i++) {
            // Example: deleting sub job 1 of 0, 1 and 2 moves the old sub job 2 to index 1 and
            // rewrites its parameters' IDs to 1.
            ParameterList paramList = parameterLists.elementAt(i);
            for (int j = 0; j < paramList.size(); j++) {
                Parameter param = paramList.elementAt(j);
                // Keeps each ID equal to its list position.
                param.setProfileSubJobID(Integer.toString(i));
            }
        }
        
        //select last Subjob
        if (selectedIndex >= parameterLists.size()) {
            // Deleting the last sub job selects the new last one.
            selectedIndex = parameterLists.size() - 1;
        }
        // Rebuilds the list and selects the sub job now at that index.
        selectSubJob(selectedIndex);
        
        // Saves the shorter list for administrators.
        clearChangedOutcomes(true);
    }

    //Selects SubJob with given 'selectedIndex'
    private void selectSubJob(int selectedIndex) {
        // Clamps the index to the last sub job; a negative index becomes 0. Example: with three
        // sub jobs, index 5 gives 2 and index -1 gives 0.
        if (parameterLists.size() > 0) {            
            int lastSubJob = parameterLists.size() - 1;
            // A smaller index is kept.
            if (selectedIndex < lastSubJob) {
                lastSubJob = selectedIndex;
            }
            
            // Selecting fires the sub job listener, which rebuilds the parameter panel while on
            // the Profiles tab.
            if (lastSubJob >= 0) {
                subJobList.setListData(buildSubJobIndexList());
                // Refills the list before selecting.
                subJobList.setSelectedIndex(lastSubJob);
                selectedSubJobIndex = lastSubJob;
            } else {
                // A negative request falls back to the first sub job.
                lastSubJob = 0;
                subJobList.setListData(buildSubJobIndexList());
                subJobList.setSelectedIndex(lastSubJob);
                selectedSubJobIndex = lastSubJob;
            }
            
        } else {            
            subJobList.removeAll();
        }
    }

    //Selects Service and populates Profiles
    private void onServiceSelected(ActionEvent e) {
        // Offers to save the old profile before the service changes.
        promptSaveProfile();

        String sServiceDisplayName = (String) serviceComboBox.getSelectedItem();
        
        // The display name is mapped to the internal name; an unknown name gives an empty service
        // name.
        ServiceInfo serviceInfo = serviceListModel.getServiceByUIName(sServiceDisplayName);

        String sServiceName = "";
        // null stays as the empty name.
        if (serviceInfo != null) { 
            sServiceName = serviceInfo.getName();
        }
        
        // Clears the sub jobs of the previous service.
        profileNames = new Vector<String>();
        parameterLists = new Vector<ParameterList>();
        
        // The broker fills profileNames for the chosen service.
        brokerProxy.ListProfiles(connectionId, sServiceName, profileNames);

        Collections.sort(profileNames.subList(0, profileNames.size()));

        profileList.setEnabled(true);
        profileList.setListData(profileNames);
        // reset the parameter map for subjob index values
        for (int i = 0; i < profileNames.size(); i++) {
            // Every profile of the new service starts at sub job 0.
            parameterMap.put(profileNames.get(i), new Integer(0));
        }
        // A service change leaves multi-profile mode.
        multipleProfilesSelected = false;

        // update profile selection
        selectProfile(null, true);

        // The border names the first profile, selected just above.
        if (profileList.getSelectedValue() != null) {
            parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters for ") + profileList.getSelectedValue().toString(), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
        } else {
            parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
        }

    }

    
    //Shows error if profile exists, given the profile name
    private boolean profileExists(String profileName, boolean showError) {
        // Exact, case-sensitive match against profileNames; a null name never exists.
        boolean profileExists = false;
        // Checks the current service's names only.
        if ((profileName != null) && (profileNames.contains(profileName))) {
            profileExists = true;

            // Show error profile exists
            if (showError) {
                JOptionPane.showMessageDialog(this.getParentFrame(), LocalizationHelper.formatMessage("Profile {0} already exists. Please try a different name or delete the existing profile first", profileName), LocalizationHelper.getString("Profile operation error"), JOptionPane.ERROR_MESSAGE);
            }
        }

        return profileExists;
    }

    // Blanks the text between the first <password> and the first </password>. Example:
    // a<password>x</password>b becomes a<password></password>b; without an end tag the value is
    // returned unchanged.
    private String maskPassword(String value) {
        String maskedValue = "";
        String startTag = "<password>";
        String endTag = "</password>";
        int index = value.indexOf(startTag);
        if (index != -1) {
            // The end tag is searched from the start of the string.
            int endIndex = value.indexOf(endTag);
            if (endIndex != -1) {
                maskedValue = value.substring(0, index);
                maskedValue += "<password></password>";
                maskedValue += value.substring(endIndex + endTag.length(), value.length());
            } else {
                maskedValue = value;
            }
        } else {
            maskedValue = value;
        }

        return maskedValue;
    }

    // Copies each group's Params into parallel key and value vectors, masking the mmCredentials
    // value, then shows a DetailsDialog titled with the given name.
    private void showPropertyDialog(Vector propertyGroups, String serverName) {
        //populate the model with value from the selected row
        for (int i = 0; i < propertyGroups.size(); i++) {
            PropertyGroup group = (PropertyGroup) propertyGroups.get(i);
            Vector properties = group.getProperties();
            Vector keys = new Vector(properties.size());
            Vector values = new Vector(properties.size());

            for (Iterator iter = properties.iterator(); iter.hasNext();) {
                Params param = (Params) iter.next();

                keys.add(param.GetName());
                // Only this parameter name is masked.
                if (param.GetName().equals("mmCredentials")) {
                    String maskedValue = maskPassword(param.GetValue());
                    values.add(maskedValue);
                } else {
                    values.add(param.GetValue());
                }
            }
            // Keys and values line up by index.
            group.setValues(keys, values);
        }

        // Created on the parent frame with the groups already filled.
        JDialog dialog = new DetailsDialog(this.getParentFrame(), true, serverName, true, propertyGroups);
        dialog.setVisible(true);
    }

    //Confirm Selection of Jobs, Items, Profiles
    private boolean confirmSelection(List selected, String confirm, String name, String label) {
        // if nothing selected then alert user they need to select something and return.
        if (selected.size() == 0) {
            // The label names what is missing, for example Jobs.
            JOptionPane.showMessageDialog(this, LocalizationHelper.formatMessage("No {0} are selected.", label), LocalizationHelper.getString("Selection required"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // if prompt needed and Yes was not selected then return.
        if ((confirm != null) && (name != null) && (JOptionPane.showConfirmDialog(this, confirm, name, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)) {
            return false;
        }

        // if we get here then yes was selected , or confirm is null [no prompt needed] so return true.
        return true;
    }

    //No Action
    private void onWindowEvent(WindowEvent evt) {
    }

    //Save All changes to the Selected profiles
    private void onSaveAllProfiles(ActionEvent e) {
        String profileName = "";
        // Several profiles may be selected.
        Object[] profiles = profileList.getSelectedValues();

        // No selection: nothing to save.
        if (profiles.length <= 0) {
            return;
        }

            
        // profileName is still empty when it is passed here.
        int save = JOptionPane.showConfirmDialog(this, LocalizationHelper.formatMessage("Are you sure you want to Save All changes to selected profiles?", profileName),
                LocalizationHelper.getString("Confirm Profile Save All"), JOptionPane.YES_NO_OPTION);
        // Anything but Yes cancels the save.
        if (save != JOptionPane.YES_OPTION) {
            return;
        }

        //Get profile service name
        String serviceDisplayName = (String) serviceComboBox.getSelectedItem();
        // Service name shared by all selected profiles.
        String serviceName = serviceListModel.getServiceByUIName(serviceDisplayName).getName();

        // One Profile object is passed to GetProfile for each name in turn.
        Profile selectedProfile = new Profile();
        
        for (int i = 0; i < profiles.length; i++) {
            

            profileName = (String) profiles[i];

            // Fetches the stored profile before changing it.
            brokerProxy.GetProfile(connectionId, serviceName, profileName, selectedProfile);

            // Per-sub-job lists of this profile, indexed by sub job ID.
            Vector profileParamLists = selectedProfile.buildSubJobs();

            int tNum = 0;

            // Walks mainPanel's children in pairs: a toggle button, then the field after it. Only
            // selected toggles write their field's value.
            int totalComponents = mainPanel.getComponentCount();
            JComponent comp;

            // j also advances inside the loop when a pair is taken.
            for (int j = 0; j < totalComponents; j++) {
                //Get parameter name and new value from the toggle button and the field that follows it
                if (mainPanel.getComponent(j) instanceof JToggleButton) {
                    JToggleButton toggle = (JToggleButton) mainPanel.getComponent(j);
                    // A toggle with no following component ends the scan.
                    if (j + 1 < totalComponents) {
                        // ++j takes the field, so the loop moves on to the next toggle.
                        comp = (JComponent) mainPanel.getComponent(++j);
                    } else {
                        break;
                    }

                    // Only expanded parameters are saved.
                    if (toggle.isSelected()) {
                        String cValue = getComponentValue(comp);

                        // The toggle text is the parameter name.
                        String paramName = toggle.getText();

                        // The sub job comes from parameterMap, which onServiceSelected and
                        // onTabChanged reset to 0 for every profile, so the first sub job is
                        // updated unless another was chosen for that profile.
                        Integer subJobId = (Integer) parameterMap.get(selectedProfile.getName());
                        // Requires an entry in parameterMap for this profile.
                        ParameterList subJobPList = (ParameterList) profileParamLists.elementAt(subJobId);

                        // Looked up by name and sub job ID.
                        Parameter oldJobPParam = subJobPList.GetParameter(paramName, subJobId.toString());
                        // The position of that parameter in the list.
                        int paramIndex = subJobPList.GetParameterIndex(paramName, subJobId);
                        if (oldJobPParam != null) {
                            // The outcome is reset to 0, as in clearChangedOutcomes.
                            oldJobPParam.setValue(cValue);
                            oldJobPParam.setOutcome(0);
                            subJobPList.setElementAt(oldJobPParam, paramIndex);
                        }

                        // update the profileParamLists
                        profileParamLists.set(subJobId, subJobPList);
                    }
                }
            }

            //Combines ParameterLists into a single ParamList
            selectedProfile.buildParamList(profileParamLists);

            //Update Profile
            DMSResult result = brokerProxy.UpdateProfile(connectionId, serviceName, profileName, selectedProfile);
            // A fresh reader and lookup after each update.
            parameterResultReader = ResolvedParameterResultReaderFactory.createResolvedParameterResultReader(brokerProxy, connectionId);
            parameterLookup = ResolvedParameterLookupFactory.createResolvedParameterLookup(parameterResultReader);
            if (!result.equals(DMSResult.errNone)) {
            }            
        }
    }

    //Returns getter value of the given JComponent Object
    private String getComponentValue(JComponent comp) {
        // Empty by default. A cleared check box yields an empty string, not false.
        String cValue = "";
        
        // JPasswordField is a JTextField, so its text is read here too.
        if (comp instanceof JTextField) {
            cValue = ((JTextField) comp).getText();
        }
        if (comp instanceof JComboBox) {
            // The combo's selected item; null when nothing is selected.
            cValue = (String) ((JComboBox) comp).getSelectedItem();
        }
        if (comp instanceof JSpinner) {
            cValue = ((JSpinner) comp).getValue().toString();
        }
        // A ticked box gives true.
        if (comp instanceof JCheckBox) {
            if (((JCheckBox) comp).isSelected()) {
                cValue = "true";
            }
        }
        
        return cValue;
    }

    //Fires event on Profile Selection, if multiple profiles are selected 
    //this displays mainPanel on All Selected Profile, Otherwise parameterTablePanel
    //on a Single Profile selection.
    private void onProfileSelectionChanged(ListSelectionEvent e) {
        // Acts only on the final event of a change.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // Multi-selection decides between mainPanel and panel20.
        Object[] profiles = profileList.getSelectedValues();
        int prevSelectedIndex;


        // With several profiles, the current sub job's list is used as a template: every value is
        // blanked except Priority, set to 50, and Disable Sub Jobs. This edits that ParameterList
        // in place.
        if (profiles != null && profiles.length > 1) {
            prevSelectedIndex = this.selectedSubJobIndex;
            //Check if SubJob index is valid
            if (prevSelectedIndex < 0) { //Index varies from 0 to n-1
                return;
            }

            // Requires a valid sub job index, checked just above.
            ParameterList allSelectedProfilePList = parameterLists.elementAt(prevSelectedIndex);

            int size = allSelectedProfilePList.size();
            String prName = "";
            for (int i = 0; i < size; i++) {
                prName = allSelectedProfilePList.elementAt(i).getName();
                // Priority starts at the middle value, 50.
                if (prName.compareToIgnoreCase("Priority") == 0) {
                    allSelectedProfilePList.elementAt(i).setValue("50");
                } else if (prName.compareToIgnoreCase(disableSubJobsLabel) == 0) {
                    //do nothing
                } else {
                    // Other values start blank.
                    allSelectedProfilePList.elementAt(i).setValue("");
                }
            }
            // The toggle panel is built once per multi-selection; further changes while several
            // profiles stay selected keep it.
            if (!multipleProfilesSelected) {    
                buildToggleParameterPanel(allSelectedProfilePList);
            }
            multipleProfilesSelected = true;
            
            // The scroll pane shows mainPanel instead of panel20.
            panel20.setVisible(false);            
            parameterScrollPane.setViewportView(mainPanel);
            
            // Save All replaces Save.
            dmsButton22.setVisible(false);
            dmsButton23.setVisible(true);
            
            parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters for All Selected Profiles"),
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
            mainPanel.setVisible(true);
        } else {
            // Single or no selection: offers to save, then returns to panel20 and the Save button.
            promptSaveProfile();
            multipleProfilesSelected = false;
                        
            mainPanel.setVisible(false);            
            // The plain panel goes back into the scroll pane.
            parameterScrollPane.setViewportView(panel20);            
            
            dmsButton22.setVisible(true);
            dmsButton23.setVisible(false);
            if (profileList.getSelectedValue() != null) {
                parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters for ") + profileList.getSelectedValue().toString(),
                        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
            } else {
                parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters"),
                        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
            }
            
            panel20.setVisible(true);
        }
    }
    
    // Merges a key-to-job map into the job model while keeping the selection. For
    // non-administrators, other users' jobs get a localized Unavailable user and job name; this
    // changes the UIJobDisplayInfo objects themselves, so the stored jobInfoMap holds the masked
    // values too.
    private void updateJobs(TreeMap<Integer, UIJobDisplayInfo> newJobsList) {
        // Keys are read from column 5 before the merge changes the rows.
        Object keys = getSelectedJobKeys();
        TreeMap<Integer, UIJobDisplayInfo> mergedJobsMap = new TreeMap<Integer, UIJobDisplayInfo>();
        Set set = newJobsList.entrySet();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Keys are positions from JobListUpdater.
            int i = (Integer) entry.getKey();
            UIJobDisplayInfo jobInfo = newJobsList.get(i);
            mergedJobsMap.put(i, jobInfo);
            // The job is masked unless the current user owns it or is an administrator.
            if (!compactJobs) {
                if (!currentUser.equalsIgnoreCase(jobInfo.getUser())) {
                    jobInfo.setUser(LocalizationHelper.getString("Unavailable"));
                    jobInfo.setJobName(LocalizationHelper.getString("Unavailable"));
                }
            }
            
        }
        // A copy of the map with the same objects is merged.
        this.jobListModel.mergeJobList(mergedJobsMap);
        
        // Re-selects rows whose key was selected before.
        restoreJobSelection(keys);
        // Kept for onResetFilters.
        jobInfoMap = newJobsList;
        
    }


	// Despite its name, true only while a service upgrade resolves profiles. isLogoutBlocked
	// refuses logout and window closing while it is set.
	private Boolean loggedIn = false;
	// Lock for loggedIn, since installService sets it from a worker thread.
	private final Object loggedInLock = new Object();

	// Event-thread task that applies one fetched provider vector.
	private class ProviderListUpdater implements Runnable {
		Vector<ProviderInfo> providers;

		public ProviderListUpdater(Vector<ProviderInfo> providers) {
			this.providers = providers;
		}

		@Override
		public void run() {
			applyProviderList(providers);
		}
	}


	// Merges providers into the list model between saving and restoring the selection by provider
	// name, then keeps the vector as providerInfos.
	private void applyProviderList(
		Vector<ProviderInfo> providers) {
			// The lock is the class object, shared by all instances.
			synchronized (DMSStatusPanel.class) {
				List selection = getSelectedProviders();
				// Selection is read before the merge and restored after it.
				providerListModel.mergeProviderList(providers);
				restoreProviderSelection(selection);
				// Kept for clearFilters.
				providerInfos = providers;
			}
	}

	// Event-thread task that applies one fetched service vector.
	private class ServiceListUpdater implements Runnable {

		Vector<ServiceInfo> services;

		public ServiceListUpdater(Vector<ServiceInfo> services) {
			this.services = services;
		}
		@Override
		public void run() {
			applyServiceList(services);
		}

	}

	// Merges services, restores the selection by name, keeps the vector and reloads the profile
	// list for the chosen service.
	private void applyServiceList(
			Vector<ServiceInfo> services) {
		List selection = getSelectedServices();
		serviceListModel.mergeServiceList(services);
		restoreServiceSelection(selection);
		this.serviceInfos = services;
		// A new service list may change the profiles of the chosen service.
		refreshProfileList();
	}

	// Merges users and restores the selection by user name.
	private void applyUserList(
			Vector<UserInfo> users) {
		List selection = getSelectedUsers();
		userListModel.mergeUserList(users);
		restoreUserSelection(selection);
		this.userInfos = users;
	}

	// Fetches the full job list on a new daemon thread and hands it to JobListUpdater on the event
	// thread. The lock is only held while the thread is started.
	public synchronized void updateJobList() {
		Thread jobMonitor = new Thread(new Runnable() {
			public void run() {
				try {
					// Blocking broker call off the event thread.
					Vector<UIJobDisplayInfo> jobList = DMSStatusPanel.this.jobList.GetJobList();
					// Model changes are made on the event thread.
					SwingUtilities.invokeLater(new JobListUpdater(jobList));
				} catch (Exception e) {
					handleException(
							e, LocalizationHelper
							.getString("An error occurred when trying to " +
							"retreive the list of transactions from the server"),
							false);
				}
			}
		});
		// A daemon thread does not keep the JVM alive.
		jobMonitor.setDaemon(true);
		jobMonitor.start();
	}

	// Same pattern as updateJobList, for providers.
	public synchronized void updateProviderList() {
		Thread serviceMonitor = new Thread(new Runnable() {
			public void run() {
				try {
					Vector<ProviderInfo> providerList = 
							DMSStatusPanel.this.providerList.GetProviderList();
					SwingUtilities.invokeLater(
							new ProviderListUpdater(providerList));
				} catch (Exception e) {
					handleException(e, LocalizationHelper.getString(
							"An error occurred when trying to retreive the " +
							"list of providers from the server"), false);
				}
			}
		});
		serviceMonitor.setDaemon(true);
		serviceMonitor.start();
	}
	// Fetches services only on the first call after connected was cleared.
	private void ensureServiceList() {
		if (!connected) {
			connected = true;
			updateServiceList();
		}
	}

	// Same pattern as updateJobList, for services; used at upgrade time and by callbacks.
	public synchronized void updateServiceList() {
		Thread serviceMonitor = new Thread(new Runnable() {
			public void run() {
				try {
					Vector<ServiceInfo> serviceList = 
							DMSStatusPanel.this.serviceList.GetServiceList();
					SwingUtilities.invokeLater(
							new ServiceListUpdater(serviceList));
				} catch (Exception e) {
					handleException(e, LocalizationHelper.getString(
							"An error occurred when trying to retreive the " +
							"list of services from the server"), false);
				}
			}
		});
		serviceMonitor.setDaemon(true);
		serviceMonitor.start();
	}

	// Same pattern as updateJobList, for users.
	public synchronized void updateUserList() {
		Thread userMonitor = new Thread(new Runnable() {
			public void run() {
				try {
					Vector<UserInfo> userList = 
							DMSStatusPanel.this.userList.GetUserList();
					SwingUtilities.invokeLater(new UserListUpdater(userList));
				} catch (Exception e) {
					handleException(e, LocalizationHelper.getString(
							"An error occurred when trying to retreive " +
							"the list of users from the server"), false);
				}
			}
		});
		userMonitor.setDaemon(true);
		userMonitor.start();
	}


	// Callback entry that may come from any thread; it only queues a LoginStatusTask on the event
	// thread.
	public synchronized void updateLoginStatus(
			boolean loggedIn, boolean connected) {
		try {
			SwingUtilities.invokeLater(
					new LoginStatusTask(loggedIn, connected));
		} catch (Exception e) {
			handleException(e, LocalizationHelper.getString(
					"An error occurred when trying to update the login status"),
					false);
		}
	}

	// Event-thread task for login state changes. When disconnected, it empties jobs, providers,
	// services and users through the normal merge paths before updating the login controls.
	private class LoginStatusTask implements Runnable {
		boolean connected = false;
		boolean loggedIn = true;

		public LoginStatusTask(boolean loggedIn, boolean connected){
			this.connected = connected;
			this.loggedIn = loggedIn;
		}
		@Override
		public void run() {
			// Empty lists go through the same merge paths as real data.
			if (!connected) {
				updateJobs(new TreeMap<java.lang.Integer,UIJobDisplayInfo>());
				applyProviderList(new Vector<ProviderInfo>());
				applyServiceList(new Vector<ServiceInfo>());
				applyUserList(new Vector<UserInfo>());
				updateLoginControls(loggedIn, connected);
			} else {
				// When connected, only the controls change.
				updateLoginControls(loggedIn, connected);
			}
		}
	}

	// Event-thread task that applies one fetched user vector.
	private class UserListUpdater implements Runnable {
		Vector<UserInfo> users;

		public UserListUpdater(Vector<UserInfo> users) {
			this.users = users;
		}

		@Override
		public void run() {
			applyUserList(users);
		}

	}

	// Collects the selected jobs without duplicates, scanning from the lowest to the highest
	// selected view row. A selected group row adds all its children, read from the base model; a
	// plain row gives the job stored in decorator column 1. Example: selecting a group of three
	// and one of its children yields three jobs.
	private List getSelectedJobs() {
		List selection = new ArrayList();
		// Both are -1 with no selection, so the loop does not run.
		int minIndex = jobSelectionModel.getMinSelectionIndex();
		int maxIndex = jobSelectionModel.getMaxSelectionIndex();
		for (int vrow = minIndex; vrow <= maxIndex ; vrow++) {
			if (jobSelectionModel.isSelectedIndex(vrow)) {
				// Group rows stand for their children.
				if (jobTableDecorator.isCompositeRow(vrow)) {
					// a group row stands for all of its child rows
					List children = jobTableDecorator.getChildRows(vrow);
					for (Iterator iterator = children.iterator(); iterator.hasNext();) {
						int brow = ((Integer) iterator.next()).intValue();
						// Children are base-model rows, read at column 0.
						UIJobDisplayInfo jdi =
							(UIJobDisplayInfo) jobTableDecorator.getBaseModelValueAt(brow,0);
						// Duplicates are skipped with contains.
						if (!selection.contains(jdi))selection.add(jdi);
					}
				} else {
					// A plain row's job is read at column 1 of the decorator.
					UIJobDisplayInfo jdi =  (UIJobDisplayInfo) 
						jobTableDecorator.getValueAt(vrow,1);

					// A child that is also selected on its own is not added twice.
					if (!selection.contains(jdi))selection.add(jdi);
				}
			}
		}
		return selection;
	}

	// Maps each selected view row through the sorter to a row of filteredProviderModel.
	private List getSelectedProviders() {
		List selection = new ArrayList();
		int[] rows = providerTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			// The view row is converted to a model row.
			int mrow = providerTableSorter.modelIndex(row);
			selection.add(filteredProviderModel.getItem(mrow));
		}
		return selection;
	}

	// Same mapping for services, on serviceListModel.
	private List getSelectedServices() {
		List selection = new ArrayList();
		int[] rows = serviceTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			selection.add(serviceListModel
					.getItem(serviceTableSorter.modelIndex(rows[i])));
		}
		return selection;
	}

	// Same mapping for users, on filterableUserModel.
	private List getSelectedUsers() {
		List selection = new ArrayList();
		int[] rows = userTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			selection.add(filterableUserModel
					.getItem(userTableSorter.modelIndex(rows[i])));
		}
		return selection;
	}

	// return list of keys for selected nodes.
	private Object getSelectedJobKeys() {
		// Column 5 of the decorator serves as the job key; restoreJobSelection matches on the same
		// column.
		LinkedList keys = new LinkedList();
		// With no selection both bounds are -1 and an empty list is returned.
		int minIndex = jobSelectionModel.getMinSelectionIndex();
		int maxIndex = jobSelectionModel.getMaxSelectionIndex();
		for (int vrow = minIndex; vrow <= maxIndex ; vrow++) {
			if (jobSelectionModel.isSelectedIndex(vrow)) {
				// Group rows are included with whatever column 5 holds for them.
				Object key = jobTableDecorator.getValueAt(vrow,5);
				keys.add(key);
			}
		}
		return keys;
	}
	// Re-selects every row whose column 5 value equals a saved key. The cost is keys times rows,
	// and selection is added to, not replaced.
	private void restoreJobSelection(Object keys) {
		LinkedList sel = (LinkedList) keys;
		ListSelectionModel  sm = jobTable.getSelectionModel();
		for (Iterator iterator = sel.iterator(); iterator.hasNext();) {
			Object e = iterator.next();
			// Scans all rows for each key.
			for (int i = 0; i<jobTableDecorator.getRowCount();i++) {
				Object v = jobTableDecorator.getValueAt(i,5);
				if (v != null && v.equals(e)) {
					// A key found in several rows selects all of them.
					sm.addSelectionInterval(i,i);
				}
			}
		}
	}

	// Finds each saved provider by name in the filtered model and selects its sorted view row;
	// providers that are filtered out or gone are skipped.
	private void restoreProviderSelection(List sel) {
		ListSelectionModel  sm = providerTable.getSelectionModel();
		for (Iterator iterator = sel.iterator(); iterator.hasNext();) {
			ProviderInfo pi = (ProviderInfo) iterator.next();
			// Looked up by provider name.
			int row = filteredProviderModel.getIndexOfItem(pi.getProviderName());
			if (row >= 0 && row < filteredProviderModel.size()) {
				// -1 means the row has no view position.
				int vrow = providerTableSorter.viewIndex(row); 
				if (vrow != -1) {
					sm.addSelectionInterval(vrow,vrow);
				}
			}
		}
	}

	// Same restore by internal service name.
	private void restoreServiceSelection(List sel) {
		ListSelectionModel sm = serviceTable.getSelectionModel();
		for (Iterator iterator = sel.iterator(); iterator.hasNext();) {
			ServiceInfo sinfo =  (ServiceInfo) iterator.next();
			int row = serviceListModel.getIndexOfItem(
					sinfo.getName());
			if (row >= 0 && row < serviceListModel.size()) {
				int vrow = serviceTableSorter.viewIndex(row); 
				if (vrow != -1) {
					sm.addSelectionInterval(vrow,vrow);
				}
			}
		}
	}

	// Same restore by user name.
	private void restoreUserSelection(List sel) {
		ListSelectionModel sm = userTable.getSelectionModel();
		for (Iterator iterator = sel.iterator(); iterator.hasNext();) {
			UserInfo userInfo =  (UserInfo) iterator.next();
			int row = filterableUserModel.getIndexOfItem(
					userInfo.getUserName());
			if (row >= 0 && row < filterableUserModel.size()) {
				int vrow = userTableSorter.viewIndex(row); 
				if (vrow != -1) {
					sm.addSelectionInterval(vrow,vrow);
				}
			}
		}
	}
	// Numbers the jobs 0, 1, 2 and so on in arrival order as map keys, so keys are positions, not
	// job IDs. A null list becomes empty.
	private class JobListUpdater implements Runnable {
		Vector jobs;
		public JobListUpdater(Vector jobs) {
			// A null vector becomes an empty one, which empties the table.
			if (jobs == null) {
				this.jobs = new Vector();
			} else {
				this.jobs = jobs;
			}
		}
		public void run() {
			TreeMap map = new TreeMap();
			int i = 0;
			for (Iterator iterator = jobs.iterator(); iterator.hasNext();) {
				UIJobDisplayInfo jd = (UIJobDisplayInfo) iterator.next();
				// Keys are positions in the fetched list.
				map.put(i++,jd);
			}
			updateJobs(map);
		}
	}

	// Stores the flag in confirmExit.
	public void setShouldUpdate(boolean confirmExit) {
		this.confirmExit = confirmExit;
	}

	// Runs computeJobMap through a SwingWorker. construct only queues the merge onto the event
	// thread, and finished copies the model's map into jobInfoMap.
	protected void refreshJob() {
		jobWorker = new SwingWorker() {

			@Override
			public Object construct() {
				return computeJobMap();
			}

			@Override
			public void finished() {
				// Takes the model's map as the new stored job set.
				jobInfoMap = jobListModel.getMap();
			}
		};
		jobWorker.start();
	}

	// Returns jobInfoMap as it is at call time, before the queued merge has run.
	private Object computeJobMap() {
		mergeJobsOnEdt();
		return jobInfoMap;
	}

	// Queues a merge of all pending JobUpdaters into the job model on the event thread, keeping
	// the selection.
	private void mergeJobsOnEdt() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run(){
				Object keys = getSelectedJobKeys();
				// Masking depends on compactJobs and currentUser, as in updateJobs.
				jobListModel.mergeJobDisplayInfo(jobUpdaters, compactJobs, currentUser);
				restoreJobSelection(keys);
				// Refreshed from the model after the merge.
				jobInfoMap = jobListModel.getMap();
			}
		});		
	}

	// Broker callback for one job. It converts the job to display info, queues a JobUpdater marked
	// archived when the state equals 99, and starts a refresh. A null job is only logged.
	public void OnJobInfoUpdate(JobInfo ji) {
		if (ji != null) {
			System.out.println("Notification for Job: " + ji.iID + " state " + ji.getState() + " " +
					(ji.iStatus!=null?ji.iStatus.iStatusName:null) + " STARTED");
		} else {
			System.out.println("Notification for Job: " + ji + " - STARTED");
			return;
		}

		// Conversion uses the list helper bound to this session.
		UIJobDisplayInfo jdi = jobList.JobInfo2UIJobDisplayInfo(ji);
		// The archived flag is true when the state equals 99.
		boolean archive = 99 == ji.getState();

		try{
			// Vector add, so callbacks on other threads do not corrupt the queue.
			jobUpdaters.add(
					new JobUpdater(jdi,archive));
			refreshJob();
		} catch (Exception e){
			handleException(
					e,
					LocalizationHelper.getString(
							"An error occurred when trying to update a Job"), false);
		}

		if (ji != null) {
			System.out.println("Notification for Job: " + ji.iID + " state " + ji.getState() + " " +
					(ji.iStatus!=null?ji.iStatus.iStatusName:null) + " COMPLETED");
		} else {
			System.out.println("Notification for Job: " + ji + " - COMPLETED");
		}
	}


	// Any provider notification reloads the whole provider list; the argument is only logged.
	public void OnProviderInfoUpdate(ProviderInfo pi) {
		if (pi != null) {
			System.out.println("Notification for Provider: " + pi.getProviderName() +
					" conencted state: " + pi.iConnected+ " - STARTED");
		} else {
			System.out.println("Notification for Provider: " + pi + " - STARTED");
		}
		// A full fetch on a daemon thread.
		updateProviderList();
		if (pi != null) {
			System.out.println("Notification for Provider : " + pi.getProviderName() +
					" conencted state: " + pi.iConnected+ " - COMPLETED");
		} else {
			System.out.println("Notification for Provider: " + pi + " - COMPLETED");
		}
	}

	// Any service notification reloads the whole service list.
	public void OnServiceInfoUpdate(ServiceInfo si) {
		if (si != null) {
			System.out.println("Notification for Service: " + si.getName() + " - STARTED");
		} else {
			System.out.println("Notification for Service: " + si + " - STARTED");
		}
		// This also reloads profiles once applied.
		updateServiceList();
		if (si != null) {
			System.out.println("Notification for Service: " + si.getName() + " - COMPLETED");
		} else {
			System.out.println("Notification for Service: " + si + " - COMPLETED");
		}
	}

	// Any user notification reloads the whole user list.
	public void OnUserInfoUpdate(UserInfo ui) {
		if (ui != null) {
			System.out.println("Notification for User: " + ui.iUserName + " - STARTED");
		} else {
			System.out.println("Notification for User: " + ui + " - COMPLETED");
		}
		// A full fetch on a daemon thread.
		updateUserList();
		if (ui != null) {
			System.out.println("Notification for User: " + ui.iUserName + " - COMPLETED");
		} else {
			System.out.println("Notification for User: " + ui + " - COMPLETED");
		}
	}


	// Broker callback: reloads the whole job list.
	public void OnJobListChanged() { 
		System.out.println("Notification for OnJobListChanged - STARTED ");
		// Starts a new fetch thread.
		updateJobList();
		System.out.println("Notification for OnJobListChanged - COMPLETED ");
	}

	// Returns the cached frame; otherwise walks up the parent chain and caches the outermost
	// JFrame found in the static field. It returns null when none is found.
	public JFrame getParentFrame() {
		if (parentFrame != null) return parentFrame;

		Component c = this;
		// The walk continues after a match, so the outermost frame wins.
		while (c != null) {
			if (JFrame.class.isInstance(c)) {
				parentFrame = (JFrame) c;
			}
			c = c.getParent();
		}

		return parentFrame;
	}

	/**
	 * Displays an error dialog.
	 */
	public void showError(Component parent, String error) {
		// The message goes into a read-only text area inside a scroll pane sized by
		// computeErrorSize, so long lists stay scrollable.
		JTextArea textArea = new JTextArea();
		textArea.setText(error);
		// parent must not be null; its background is copied.
		textArea.setBackground(parent.getBackground());
		textArea.setEditable(false);

		JScrollPane errorPane = new JScrollPane(textArea);
		// The width grows with the content and the height is capped at 640.
		Dimension errorSize = computeErrorSize(errorPane, textArea);
		errorPane.setPreferredSize(errorSize);
		errorPane.setBorder(BorderFactory.createEmptyBorder ());

		JOptionPane.showMessageDialog(parent,
				errorPane, LocalizationHelper.getString("Error"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Computes the preferred size for a scrollpane containing a text area based
	 * on its contents and other constraints.
	 */
	private Dimension computeErrorSize(Component scrollPane, Component textArea) {

		// Example: a pane preferred at 300×900, a text area at 280×880 and a widest glyph of 12
		// give a width of (300-280)+12+300 = 332 and a height capped at 640.
		int maxHeight = 640;
		// The widest character of the font is added as a margin.
		int inset = textArea.getFontMetrics(textArea.getFont()).getMaxAdvance();

		Dimension scrollPanePreferredSize = scrollPane.getPreferredSize();
		Dimension textPanePreferredSize = textArea.getPreferredSize();

		// The difference between pane and area covers the scroll bar and border.
		int errorScrollBarWidth = (int) (scrollPanePreferredSize.getWidth() - textPanePreferredSize
				.getWidth()) + inset;
		int textWidth = errorScrollBarWidth
				+ (int) scrollPanePreferredSize.getWidth();
		int errorWidth;

		errorWidth = textWidth;
		int textHeight = (int)scrollPanePreferredSize.getHeight();
		// Caps the height at 640.
		if (textHeight > maxHeight) textHeight = maxHeight;

		return new Dimension(errorWidth, textHeight);
	}

	// Only installService calls this.
	private void setLoggedIn(boolean l) {
		synchronized (loggedInLock) {
			loggedIn = l;
		}
	}
	// Read by isLogoutBlocked.
	private boolean isLoggedIn() {
		synchronized (loggedInLock) {
			return loggedIn;
		}
	}

	// Opens a help page from the broker host on port 8080. brokerHost starts as an empty string,
	// so the check only skips a null host.
	private void openHelp(ActionEvent e, String zone) {
		// The zone is the page path under the host.
		if (brokerHost != null) HTMLHelpSpawner.openWebsite(this,brokerHost,zone, "8080");
	}

	// ActionListener that calls a given Method on a target with the event. Any exception,
	// including one thrown by the method itself, is printed and swallowed.
	private class ReflectiveActionListener implements ActionListener {
		protected Object target;
		protected Method method;
		public ReflectiveActionListener(Object t, Method m) {
			target = t;
			method = m;
		}
		/**
		 * Method.invoke wraps an exception thrown by the method in InvocationTargetException.
		 */
		protected void invokeAction(ActionEvent e) throws Exception {
			method.invoke(target, e);
		}
		/**
		 * The listener never throws back into Swing.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				invokeAction(e);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
