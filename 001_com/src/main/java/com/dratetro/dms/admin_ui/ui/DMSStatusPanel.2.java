package com.dratetro.dms.admin_ui.ui;

import com.dratetro.dms.admin_ui.datamodel.DerivedJobCalculator;
import com.dratetro.dms.admin_ui.datamodel.JobDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.JobFilterComboBoxModel;
import com.dratetro.dms.admin_ui.datamodel.JobFilterableListDataModel;
import com.dratetro.dms.admin_ui.datamodel.JobListModelAdapter;
import com.dratetro.dms.admin_ui.datamodel.JobRowGrouper;
import com.dratetro.dms.admin_ui.datamodel.JobTableModelAdapter;
import com.dratetro.dms.admin_ui.datamodel.ProviderDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderFilterComboBoxModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderFilterableListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderTableModelAdapter;
import com.dratetro.dms.admin_ui.datamodel.ProviderTableSorter;
import com.dratetro.dms.admin_ui.datamodel.ServiceDefaultListDataModel;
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
import com.dratetro.dms.broker_interface.ProviderList;
import com.dratetro.dms.broker_interface.ServiceList;
import com.dratetro.dms.broker_interface.UserList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;
import com.dratetro.workgroup.common.ui.swing.BackgroundColorCellRendererDecorator;
import com.dratetro.workgroup.common.ui.swing.CollapsibleRowWidgetCellEditor;
import com.dratetro.workgroup.common.ui.swing.HidableColumnModel;
import com.dratetro.workgroup.common.ui.swing.ProgressBarCellRenderer;
import com.dratetro.workgroup.common.ui.swing.TableColumnPersister;
import com.dratetro.workgroup.common.ui.swing.TableSorter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

/**
 * JPanel subclass that displays the Broker Status
 *
 */
public class DMSStatusPanel extends JPanel implements IUIUpdates
{
	/**
	 * Gates the save prompt in promptSaveProfile.
	 */
	private boolean editing = false;

	private Timer heartbeatTimer;

    private BrokerProxy brokerProxy;
    private ConnectionID connectionId = new ConnectionID();

	private UIJobList jobList = new UIJobList();
	private ProviderList providerList = new ProviderList();
	private ServiceList serviceList = new ServiceList();
	private UserList userList = new UserList();

    private Vector<String> profileNames = new Vector<String>();
    private Vector<ParameterList> parameterLists = null;
    private Profile profile = null;

    private ParameterList currentParams = null;
	private ParameterList originalParams = null;

	/**
	 * -1 means no sub-job is selected.
	 */
	private int selectedSubJobIndex = -1;

    //List of data sources for the Jobs tab
	private TreeMap<Integer, UIJobDisplayInfo> jobInfoMap = new TreeMap<Integer, UIJobDisplayInfo>();
	private JobDefaultListDataModel jobListModel;
	private JobFilterableListDataModel filterableJobListModel;
	private JobListModelAdapter jobListAdapter;
	private JobFilterableListDataModel filteredJobModel;
	private JobTableModelAdapter jobTableModel;
	private HidableColumnModel jobColumnModel = new HidableColumnModel();
    private TableColumnPersister jobColumnPersister;
	private CollapsibleTableModelDecorator jobTableDecorator;
	private TableSorter jobTableSorter;
	private ProviderFilterComboBoxModel jobServiceFilter;
	private JobFilterComboBoxModel jobComboModel;

	//List of data sources for the Providers tab
	private Vector<ProviderInfo> providerInfos = new Vector<ProviderInfo>();
	private ProviderDefaultListDataModel providerListModel;
	private ProviderFilterableListDataModel filterableProviderModel;
	private ProviderFilterableListDataModel filteredProviderModel;
	private ProviderTableModelAdapter providerTableAdapter;
	private HidableColumnModel providerColumnModel = new HidableColumnModel();
    private TableColumnPersister providerColumnPersister;
	private ProviderTableSorter providerTableSorter;
	private ProviderFilterComboBoxModel providerFilterCombo;
	private ProviderFilterComboBoxModel providerConnectedFilter;

	//List of data sources for the Services tab
	private Vector<ServiceInfo> serviceInfos = new Vector<ServiceInfo>();
	private ServiceDefaultListDataModel serviceListModel;
	private ServiceTableModelAdapter serviceTableAdapter;
	private HidableColumnModel serviceColumnModel = new HidableColumnModel();
    private TableColumnPersister serviceColumnPersister;
	private ServiceTableSorter serviceTableSorter;

    //List of data sources for the Users tab
	private Vector<UserInfo> userInfos = new Vector<UserInfo>();
	private UserDefaultListDataModel userListModel;
    private UserTableModelAdapter userTableAdapter;
    private UserFilterableListDataModel filterableUserModel;
    private HidableColumnModel userColumnModel = new HidableColumnModel();
    private TableColumnPersister userColumnPersister;
    private UserTableSorter userTableSorter;

    private boolean multipleProfilesSelected = false;
    private JButton loginButton;
    private JButton logoutButton;

    private JComboBox brokerHostCombo;
    private JComboBox serviceComboBox;
    private JList profileList;
    private JPanel jobsTabPanel;
    private JPanel loginPanel;
    private JPanel dialogParentPanel;
    private JPasswordField passwordField;
    private JTable jobTable;
    private JTable providerTable;
    private JTable serviceTable;
    private JTable userTable;
    private JTabbedPane tabbedPane;
    private JTextField userNameField;

    /*
     * Initialize login controls from saved preferences.
     */
    private void loadLoginPreferences()
    {
    	Preferences userPreferences = Preferences.userNodeForPackage(this.getClass());

    	// Host history is read from the keys dms_broker_host1 to dms_broker_host5.
    	for(int hostIndex = 1; hostIndex <= 5; ++hostIndex)
    	{
			String hostName = userPreferences.get("dms_broker_host" + hostIndex, "");
			if(hostName.length() > 0)
				brokerHostCombo.addItem(hostName);

			// The first slot is selected even when it is blank. Blank slots 2 to 5 are skipped, so
			// the combo holds only the hosts that were actually saved.
			if(hostIndex == 1)
				brokerHostCombo.setSelectedItem(hostName);
    	}

		String lastUser = userPreferences.get("dms_last_user", "");
		userNameField.setText(lastUser);
    }

	private void checkHeartbeat()
    {

    	DMSResult result = brokerProxy.Heartbeat(connectionId);

        // Any result other than errNone counts as a lost connection. The panel keeps the login tab
        // but shows itself disconnected.
        if(false == result.equals(DMSResult.errNone))
    	{
        	System.out.println("FAILED to heartbeat DMS Broker. - ERROR: " + result.resultString);
        	disconnect();
    	    updateLoginStatus(true, false);

    	    // A cancelled java.util.Timer cannot be scheduled again, so a fresh Timer is needed
    	    // after the next login.
    	    heartbeatTimer.cancel();
    	}
    }

    /**
     * Update the login controls when the status of the connection changes
     */
    private void updateLoginControls(boolean loggedIn, boolean status) {
        brokerHostCombo.setEnabled(!status);
        userNameField.setEditable(!status);
        passwordField.setEditable(!status);
        loginButton.setEnabled(!status);
        logoutButton.setEnabled(status);

        //set the default button for the root pane, so it is triggered by the Enter key
        JFrame parentFrame = getParentFrame();
        if(parentFrame != null) {
            JRootPane rootPane = parentFrame.getRootPane();
            if(rootPane != null) {
            	//if already connected then set no default button
                rootPane.setDefaultButton(status ? null : loginButton);
            }
        }

        // The tab is inserted before the enable loop runs, so the loop's index 0 really is the
        // login panel.
        if (loggedIn) {
            // add the "DMS Login/Logout" tab if it is not already present
        	if(tabbedPane.indexOfComponent(loginPanel) == -1)
        		tabbedPane.insertTab(LocalizationHelper.getString("DMS Login/Logout"), null, loginPanel, null, 0); //$NON-NLS-1$

        	//when not connected, show the Login panel
        	if(!status) {
        		tabbedPane.setSelectedComponent(loginPanel);
        	}
        } else {
        	// remove the "DMS Login/Logout" tab if it is present
        	if(tabbedPane.indexOfComponent(loginPanel) != -1)
            	tabbedPane.remove(loginPanel);

        }

        // When the login tab is present it sits at index 0, and starting at 1 keeps it enabled so
        // the user can still reconnect. Without it, every tab follows the connection state.
        for (int i = loggedIn ? 1 : 0; i < tabbedPane.getTabCount(); ++i ) {
            tabbedPane.setEnabledAt(i, status);
        }

        if(status) {
            // Runs after the loop so the jobs tab is already enabled when it is selected.
            tabbedPane.setSelectedComponent(jobsTabPanel);
        }
    }

    /*
     * Recreate the data lists used to query the broker.
     */
    private void resetDataLists()
    {
    	// Each list is bound to the current proxy and connection id, so brokerProxy and
    	// connectionId must be set before this runs.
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

    	addSubJobSelectionListener();
    	addProfileSelectionListener();
    	addCountListeners();
    }

    private void refreshAllLists() {
    	updateJobList();
    	updateProviderList();
    	updateUserList();
    }

    private void refreshProfileList() {
    	//update the profile list from the broker.
    	String selectedService = (String)serviceComboBox.getSelectedItem();

    	// With no service selected the profile list is left as it is.
    	if(selectedService == null)
    		return;

    	ServiceInfo currentService = serviceListModel.getServiceByUIName(selectedService);
    	// A UI name with no matching service is queried with an empty service name.
    	String currentServiceName = (currentService != null) ? currentService.getName() : "";

    	String currentProfileName = (String)profileList.getSelectedValue();

    	profileNames = new Vector<String>();
    	brokerProxy.ListProfiles(connectionId, currentServiceName, profileNames);

    	// Sorting the full-range subList sorts the vector in place.
    	Collections.sort(profileNames.subList(0, profileNames.size()));

    	profileList.setEnabled(true);
    	profileList.setListData(profileNames);

    	// The previous selection is restored after the list is replaced, as long as the name still
    	// exists.
    	selectProfile(currentProfileName, true);
    }

    private void createJobModels() {
    	// Chain: map to default list, then two filter stages, then the list and table adapters,
    	// then the sorter, then the collapsible decorator. The combo filters sit on the first
    	// filter stage, and both adapters read from the second.
    	jobListModel = new JobDefaultListDataModel(jobInfoMap);
    	filterableJobListModel = new JobFilterableListDataModel(jobListModel);
    	filteredJobModel = new JobFilterableListDataModel(filterableJobListModel);
        jobListAdapter = new JobListModelAdapter(filteredJobModel);
        jobTableModel = new JobTableModelAdapter(filteredJobModel);
        jobTableSorter = new TableSorter(jobTableModel);
        // Row grouping works on sorted rows, so the decorator wraps the sorter rather than the
        // other way round.
        jobTableDecorator = new CollapsibleTableModelDecorator(jobTableSorter, new JobRowGrouper(), new DerivedJobCalculator());
        jobComboModel = new JobFilterComboBoxModel(filterableJobListModel, "User", true); //$NON-NLS-1$
        // Reads the provider model built by createProviderModels, so that method must run before
        // this one, or this filter gets a null source. The class name and getter are passed as
        // strings, so renaming getUIServiceName breaks the filter without a compile error.
        jobServiceFilter = new ProviderFilterComboBoxModel(filterableProviderModel, 0, "com.dratetro.dms.utils.ProviderInfo", "getUIServiceName", true); //$NON-NLS-1$ $NON-NLS-2$
    }

    private void setupJobTable() {
		//setup the jobTable
		jobTableSorter.setTableHeader(jobTable.getTableHeader());
		jobTableSorter.setColumnOffset(-1);
		jobTable.setColumnModel(jobColumnModel);
		jobTable.createDefaultColumnsFromModel();
		// Columns are looked up by their localized header text, so these strings must match the
		// headers the model produces, or getColumn throws.
		jobTable.getColumn(LocalizationHelper.getString("Progress")).setCellRenderer(new ProgressBarCellRenderer()); //$NON-NLS-1$

		JobStatusCellRenderer statusRenderer = new JobStatusCellRenderer(jobTableDecorator);

       	TableColumn statusColumn = jobTable.getColumn(LocalizationHelper.getString("Status")); //$NON-NLS-1$

		int cellWidth = statusRenderer.getCellWidth();

		// The status column is fixed to the renderer's icon width. Rows take the renderer's height
		// so the icon is never clipped.
		statusColumn.setResizable(false);
		jobTable.getColumn(LocalizationHelper.getString("Status")).setMaxWidth(cellWidth); //$NON-NLS-1$
		jobTable.getColumn(LocalizationHelper.getString("Status")).setMinWidth(cellWidth); //$NON-NLS-1$
       	jobTable.moveColumn(jobTable.getColumnModel().getColumnIndex(LocalizationHelper.getString("Status")), 0); //$NON-NLS-1$

		int cellHeight = statusRenderer.getCellHeight();
		jobTable.setRowHeight(cellHeight);

		BackgroundColorCellRendererDecorator.adaptToTable(jobTable, statusRenderer);

		statusColumn.setCellRenderer(statusRenderer);
		// Painting the grid in the background color hides the grid lines.
		jobTable.setGridColor(jobTable.getBackground());

		//setup the column persistence
		ArrayList<String> computedFieldList = new ArrayList<String>(10);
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
        // The "job_" prefix keeps this table's keys apart from the other tables, which share the
        // same preferences node.
        jobColumnPersister = new TableColumnPersister(Preferences.userNodeForPackage(this.getClass()), jobTable, jobColumnModel, computedFieldList, "job_"); //$NON-NLS-1$
        jobColumnPersister.restore();

		//turn off the object reference column
		jobColumnModel.setColumnVisible("OBJREF", false); //$NON-NLS-1$
		//make the collapsible widget column always visible, and move it to the front
		jobColumnModel.setColumnVisible("", true); //$NON-NLS-1$
		// Both this move and the Status move target index 0, and this one runs last. The final
		// order is the widget column, then Status, then the rest.
		jobTable.moveColumn(jobTable.getColumnModel().getColumnIndex(""), 0); //$NON-NLS-1$

		CollapsibleRowWidgetCellEditor cellEditor = new CollapsibleRowWidgetCellEditor(jobTableDecorator);
		// The same object renders and edits the widget cell, so a click acts on the cell that was
		// drawn.
		jobTable.getColumn("").setCellRenderer(cellEditor); //$NON-NLS-1$
		jobTable.getColumn("").setCellEditor(cellEditor); //$NON-NLS-1$

		createJobContextMenu();
		createJobTableHeaderMenu();
    }

    private void createProviderModels() {
    	providerInfos = new Vector<ProviderInfo>();
    	providerListModel = new ProviderDefaultListDataModel(providerInfos);
    	filterableProviderModel = new ProviderFilterableListDataModel(providerListModel);
    	filteredProviderModel = new ProviderFilterableListDataModel(filterableProviderModel);
    	providerTableAdapter = new ProviderTableModelAdapter(filteredProviderModel);
    	providerTableSorter = new ProviderTableSorter(providerTableAdapter, filteredProviderModel);
    	providerFilterCombo = new ProviderFilterComboBoxModel(filterableProviderModel, 0, "com.dratetro.dms.utils.ProviderInfo", "getUIServiceName", true); //$NON-NLS-1$ $NON-NLS-2$
    	providerConnectedFilter = new ProviderFilterComboBoxModel(filterableProviderModel, 0, "com.dratetro.dms.utils.ProviderInfo", "getConnectedString", true); //$NON-NLS-1$ $NON-NLS-2$
    }

    private void setupProviderTable() {
		//setup the providerTable
		providerTableSorter.setTableHeader(providerTable.getTableHeader());
		providerTable.setColumnModel(providerColumnModel);
		providerTable.createDefaultColumnsFromModel();

		ProviderStatusCellRenderer statusRenderer = new ProviderStatusCellRenderer(providerTableSorter);

       	TableColumn statusColumn = providerTable.getColumn(LocalizationHelper.getString("Status")); //$NON-NLS-1$

		int cellWidth = statusRenderer.getCellWidth();

		statusColumn.setResizable(false);
		providerTable.getColumn(LocalizationHelper.getString("Status")).setMaxWidth(cellWidth); //$NON-NLS-1$
		providerTable.getColumn(LocalizationHelper.getString("Status")).setMinWidth(cellWidth); //$NON-NLS-1$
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
        providerColumnPersister = new TableColumnPersister(Preferences.userNodeForPackage(this.getClass()), providerTable, providerColumnModel, computedProviderFieldList, "provider_"); //$NON-NLS-1$
        providerColumnPersister.restore();

        createProviderContextMenu();
    }

    private void createServiceModels() {
    	serviceList = new ServiceList();
    	serviceList.SetProxy(brokerProxy);
    	serviceList.SetCID(connectionId);

    	// Vector for service table entries
    	serviceInfos = new Vector<ServiceInfo>();

    	serviceListModel = new ServiceDefaultListDataModel(serviceInfos);
    	serviceTableAdapter = new ServiceTableModelAdapter(serviceListModel);
    	serviceTableSorter = new ServiceTableSorter(serviceTableAdapter, serviceListModel);
    }

    private void setupServiceTable() {
		//setup the serviceTable
		serviceTableSorter.setTableHeader(serviceTable.getTableHeader());
		serviceTable.setColumnModel(serviceColumnModel);
		serviceTable.createDefaultColumnsFromModel();

		//create an anonymous class to pick the right color for the cell
		BackgroundColorCellRendererDecorator.ColorSpecifier stripCS = new BackgroundColorCellRendererDecorator.ColorSpecifier() {
			Color stripeColor = new Color(229, 240, 246);

			@Override
			public Color getColorForCell(int row, int col) {
	   			// Row 0 and the other even view rows keep the table background, while rows 1, 3, 5
	   			// and so on get the stripe.
	   			if(row % 2 != 0) {
	   	   			return stripeColor;
	   			}

	   			return serviceTable.getBackground();
			}
		};

		BackgroundColorCellRendererDecorator.adaptToTable(serviceTable, stripCS);
		// Row height is taken from the height of the Completed.jpg image so these rows match the
		// icon tables.
		int rowHeight = new ImageIcon(this.getClass().getResource("images/Completed.jpg")).getIconHeight(); //$NON-NLS-1$
		serviceTable.setRowHeight(rowHeight);

		//setup the column persistence
		ArrayList<String> computedServiceFieldList = new ArrayList<String>(4);
		computedServiceFieldList.add(LocalizationHelper.getString("Name")); //$NON-NLS-1$
		computedServiceFieldList.add(LocalizationHelper.getString("Version")); //$NON-NLS-1$
		computedServiceFieldList.add(LocalizationHelper.getString("Manufacturer")); //$NON-NLS-1$
		computedServiceFieldList.add(LocalizationHelper.getString("Description")); //$NON-NLS-1$
        serviceColumnPersister = new TableColumnPersister(Preferences.userNodeForPackage(this.getClass()), serviceTable, serviceColumnModel, computedServiceFieldList, "service_"); //$NON-NLS-1$
        serviceColumnPersister.restore();

        createServiceContextMenu();
    }

    private void createUserModels() {
        // Vector for users table entries
    	userInfos = new Vector<UserInfo>();

    	userListModel = new UserDefaultListDataModel(userInfos);
    	filterableUserModel = new UserFilterableListDataModel(userListModel);
    	userTableAdapter = new UserTableModelAdapter(filterableUserModel);
    	userTableSorter = new UserTableSorter(userTableAdapter, filterableUserModel);
    }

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
	   			// Same striping as the service table: odd view rows are striped.
	   			if(row % 2 != 0) {
	   	   			return stripeColor;
	   			}

	   			return userTable.getBackground();
			}
		};

		BackgroundColorCellRendererDecorator.adaptToTable(userTable, stripCS);
		// Same row height source as the service table.
		int rowHeight = new ImageIcon(this.getClass().getResource("images/Completed.jpg")).getIconHeight(); //$NON-NLS-1$
		userTable.setRowHeight(rowHeight);

		//setup the column persistence
		ArrayList<String> computedUserFieldList = new ArrayList<String>(5);
		computedUserFieldList.add(LocalizationHelper.getString("Admin")); //$NON-NLS-1$
		computedUserFieldList.add(LocalizationHelper.getString("Username")); //$NON-NLS-1$
		computedUserFieldList.add(LocalizationHelper.getString("Real Name")); //$NON-NLS-1$
		computedUserFieldList.add(LocalizationHelper.getString("eMail")); //$NON-NLS-1$
		computedUserFieldList.add(LocalizationHelper.getString("Phone")); //$NON-NLS-1$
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
    	if(p == null)
    		return;

    	String serviceName = p.getServiceName();
    	DMSResult result = brokerProxy.AddProfile(connectionId, serviceName, p.getName(), p);
    	// A broker failure leaves the profile list and the current profile unchanged, with no
    	// message to the user.
    	if (!result.equals(DMSResult.errNone))
    		return;

    	profileNames = new Vector<String>();
    	brokerProxy.ListProfiles(connectionId, serviceName, profileNames);

    	// The list is reloaded from the broker rather than having the name appended, so it matches
    	// the broker's stored set.
    	Collections.sort(profileNames.subList(0, profileNames.size()));

    	profileList.setEnabled(true);
    	profileList.setListData(profileNames);
    	selectProfile(p.getName(), false);
    	profile = p;
    	clearChangedOutcomes(true);
    }

    /**
     * checkProfileState - trigger a save-changes check if user starts switching tabs
     */
    public void checkProfileState() {
    	// Only prompts while the profile panel is the selected tab; switching from any other tab
    	// skips the check.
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
    	// Prompts only while editing a loaded profile. Returns true only when the save dialog was
    	// shown.
    	if(profile != null && editing)
    	{
			HashMap<Integer, Parameter> tempChanges = getChangedParameters();

			if((tempChanges != null) && (!tempChanges.isEmpty())) {
				// With several profiles selected, changed fields do not mark the profile dirty, so
				// the prompt below appears only if it was already dirty.
				if (!multipleProfilesSelected) {
					// there are some parameters which have changed, that means that we have to save a new profile
					profile.SetDirty(true);
					loadProfileValues(tempChanges);
				}
			}

			if(profile.GetDirty()) {
    			int userResponse = JOptionPane.showConfirmDialog(dialogParentPanel, LocalizationHelper.formatMessage("Save Changes to Profile {0}?", profile.getName()), LocalizationHelper.getString("Save Profile"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$

    			if(userResponse == JOptionPane.YES_OPTION) {
    				clearChangedOutcomes(true);
    			} else if ((userResponse == JOptionPane.NO_OPTION) && profile.IsNewProfile()){
    				//deleteProfile as we have a new (unsaved) profile and the user does not want to keep it
					deleteProfile();
      			} else {
					if(originalParams != null) {
						currentParams = cloneParameterList(originalParams);
						// Needs selectedSubJobIndex to be a valid index whenever originalParams is
						// set; the -1 default would throw here. A clone is stored so that later
						// edits do not change originalParams, which stays the baseline for
						// getChangedParameters.
						parameterLists.set(selectedSubJobIndex, currentParams);
					}

					buildParameterPanel(currentParams);
				}

    			// Dirty is cleared on every branch, so the next check only prompts again after new
    			// edits.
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
			HashMap<Integer, Parameter> changedParamValues = new HashMap<Integer, Parameter>();
			// Must run before the comparison so that values typed into panel fields but not yet
			// written back are counted. If either list is null, an empty map is returned rather
			// than null.
			syncFieldValues(); //sync the panel fields with the parameterlist

			if((currentParams != null) && (originalParams != null)) {
				changedParamValues = originalParams.compareParamValues(currentParams);
			}

			return changedParamValues;
	}
}
