package com.dratetro.dms.admin_ui.ui;
import com.dratetro.dms.admin_ui.datamodel.JobFilterComboBoxModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderFilterComboBoxModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderTableSorter;
import com.dratetro.dms.admin_ui.datamodel.ServiceTableSorter;
import com.dratetro.dms.admin_ui.datamodel.UserTableSorter;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Administration panel with tabs for DMS login, jobs, providers, services, users and profiles.
 * Every button, combo and list is routed to a handler method of this class. The tables and filter
 * combos are bound to the model fields below.
 */
public class DMSStatusPanel extends JPanel implements IUIUpdates
{
    /**
     * Read once, when the login form is built, to fill the user name field. Changing it afterwards
     * does not update the field.
     */
    private String currentUser = "";
    private JComboBox brokerHostCombo;

    /**
     * Becomes the job table's model in initComponents. JTable rejects a null model, so this must
     * be assigned before that runs.
     */
    private CollapsibleTableModelDecorator jobTableDecorator;
    /**
     * Created with the field, so it exists before initComponents installs it on the job table.
     * DefaultListSelectionModel starts in MULTIPLE_INTERVAL_SELECTION mode, so several rows in
     * separate ranges can be selected. The row indices refer to rows of jobTableDecorator as the
     * table sees them.
     */
    private ListSelectionModel jobSelectionModel = new DefaultListSelectionModel();
    /**
     * Bound to the job service filter combo (comboBox3) when initComponents runs, so it must be
     * assigned before then.
     */
    private ProviderFilterComboBoxModel jobServiceFilter;
    /**
     * Bound to the job user filter combo (comboBox5) when initComponents runs, so it must be
     * assigned before then.
     */
    private JobFilterComboBoxModel jobComboModel;

    /**
     * Bound to the provider service filter combo (comboBox6) when initComponents runs.
     */
    private ProviderFilterComboBoxModel providerFilterCombo;
    /**
     * Bound to the provider status filter combo (comboBox7) when initComponents runs.
     */
    private ProviderFilterComboBoxModel providerConnectedFilter;

    /**
     * Becomes the provider table's model in initComponents, so it must be non-null by then. The
     * same holds for the service and user sorters below.
     */
    private ProviderTableSorter providerTableSorter;
    /**
     * Installed on the provider table. Multiple-interval selection is on by default, and the
     * indices refer to rows of providerTableSorter.
     */
    private ListSelectionModel providerSelectionModel = new DefaultListSelectionModel();
    private ServiceTableSorter serviceTableSorter;
    /**
     * Installed on the service table. Indices refer to rows of serviceTableSorter.
     */
    private ListSelectionModel serviceSelectionModel = new DefaultListSelectionModel();
    private UserTableSorter userTableSorter;
    /**
     * Installed on the user table. Indices refer to rows of userTableSorter.
     */
    private ListSelectionModel userSelectionModel = new DefaultListSelectionModel();

    /**
     * Builds the whole component tree. The tabs are added in the order Login (index 0), Jobs,
     * Providers, Services, Users, Profiles (index 5). The combo and table models are read from
     * fields here, so those fields must be assigned before this runs; assigning them later does
     * not rebind the widgets. Each call creates new components and adds one more tab pane to this
     * panel.
     */
    private void initComponents() {
        // setName gives the strings that getName() returns. Several differ from the field names:
        // comboBox3 is comboJobFilterService, comboBox5 is comboJobFilterUser, comboBox4 is
        // comboJobFilterStatus and comboBox2 is comboJobFilterPriority. Any lookup by name must
        // use these strings, not the field names.
        tabbedPane = new JTabbedPane();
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
        comboBox3.setName("comboJobFilterService");
        comboBox5 = new JComboBox();
        comboBox5.setName("comboJobFilterUser");
        comboBox4 = new JComboBox();
        comboBox4.setName("comboJobFilterStatus");
        comboBox2 = new JComboBox();
        comboBox2.setName("comboJobFilterPriority");
        intervalSpinner = new JSpinner();
        // This spinner is the priority value shown beside the operator combo in row 3 of the job
        // filters.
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
        // This button is the sub-job Delete button. It is labelled Delete and wired to
        // onDeleteSubJob below, and its component name matches that role.
        copySubJobButton.setName("btnDeleteSubJob");
        parametersPanel = new JPanel();
        parameterScrollPane = new JScrollPane();
        panel20 = new JPanel();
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
        setLayout(new GridBagLayout());

        //======== tabbedPane ========
        {
            // Tabs stay in one row with scroll arrows when they do not fit, instead of wrapping
            // into extra rows. This matters at the 400-pixel minimum width set above.
            tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
            // The tab strip itself does not take keyboard focus.
            tabbedPane.setFocusable(false);
            tabbedPane.setOpaque(true);
            // The tab pane prefers 734×475. Each tab page asks for 729×452 inside it.
            tabbedPane.setPreferredSize(new Dimension(734, 475));
            // Copies this panel's current background once. A later background change on this panel
            // does not reach the tab pane. panel20 is set the same way.
            tabbedPane.setBackground(getBackground());
            // Registered before any tab is added. JTabbedPane selects index 0 and fires a change
            // event when its first tab is inserted, so onTabChanged runs once during construction,
            // while only the login tab exists. The later addTab calls leave the selection at 0.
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
                    // This 150-pixel preferred width sets the width of column 2, unless the login
                    // buttons row below is wider. The password field and host combo fill that same
                    // width.
                    userNameField.setPreferredSize(new Dimension(150, 22));
                    loginFormPanel.add(userNameField, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));

                    //---- passwordField ----
                    passwordField.setMinimumSize(new Dimension(50, 22));
                    // null returns the field to its computed preferred size. HORIZONTAL fill still
                    // widens it to the width of column 2.
                    passwordField.setPreferredSize(null);
                    loginFormPanel.add(passwordField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 0), 0, 0));

                    //---- brokerHostCombo ----
                    brokerHostCombo.setEditable(true);
                    // Editable, so the selected item may be free text typed by the user rather
                    // than one of the list entries. The 24-pixel widths do not hold in practice.
                    // HORIZONTAL fill stretches the combo to the width of column 2, which is the
                    // widest preferred width in that column (at least the 150 of userNameField).
                    brokerHostCombo.setMinimumSize(new Dimension(24, 22));
                    brokerHostCombo.setPreferredSize(new Dimension(24, 22));
                    loginFormPanel.add(brokerHostCombo, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 0), 0, 0));

                    //======== loginButtonsPanel ========
                    {

                        //---- loginButton ----
                        loginButton.setText(LocalizationHelper.getString("Login"));
                        loginButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onLoginClicked(e);
                            }
                        });
                        loginButtonsPanel.add(loginButton);

                        //---- logoutButton ----
                        logoutButton.setText(LocalizationHelper.getString("Logout"));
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
                // Both coordinates are RELATIVE and no earlier component ended a row with
                // REMAINDER, so GridBagLayout puts the form in row 0 at the first free column.
                // That is column 1, right of the spacer that fills column 0 for rows 0 to 3.
                // Column 2 stays empty and has zero width. Spare width is split by column weight
                // 0.3 : 1.0 : 0.5 across spacer, form and right filler. For 180 spare pixels that
                // gives 30, 100 and 50.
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
                            // If the named font is not installed, AWT substitutes its default
                            // logical font. The title keeps its size and bold style, but the face
                            // may differ.
                            jobFiltersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Filters"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("MS Sans Serif", Font.BOLD, 13)));
                            jobFiltersPanel.setMinimumSize(new Dimension(300, 188));
                            jobFiltersPanel.setPreferredSize(new Dimension(300, 188));
                            jobFiltersPanel.setLayout(new GridBagLayout());

                            //---- jobServiceLabel ----
                            jobServiceLabel.setText(LocalizationHelper.getString("Service"));
                            // Minimum, preferred and maximum are all 40×15 and fill is NONE, so
                            // the label stays 40 pixels wide in every locale. A longer translation
                            // is cut short with an ellipsis.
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
                            comboBox3.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onServiceFilterChanged(e);
                                }
                            });
                            // The service combo spans columns 1 and 2. The operator combo and
                            // spinner in row 3 each have weight 0.5, so spare width splits evenly
                            // between those two columns.
                            jobFiltersPanel.add(comboBox3, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 0, 0, 10), 0, 0));

                            //---- comboJobFilterUser ----
                            comboBox5.setModel(jobComboModel);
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
                            // With All added just above, the indices are 0 All, 1 Pending, 2
                            // Processing, 3 Completed, 4 Cancelled, 5 Error, 6 Unknown. The texts
                            // are localized, so only the index is the same in every locale.
                            // Reordering these lines changes what each index means. The items are
                            // added before the action listener is attached, so the first item
                            // becoming selected during filling does not call
                            // onStatusFilterChanged.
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
                            // Index 0 is the localized All, then 1 " > ", 2 " < ", 3 " = ". The
                            // operator strings are not localized and carry a space on each side.
                            // Any text comparison against the selected item must include those
                            // spaces. As with the status combo, the items go in before the
                            // listener, so filling does not call onPriorityFilterChanged.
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
                            // The model set above holds whole numbers from 1 to 100 in steps of 1,
                            // starting at 1, so the arrows stop at 1 and 100. Every value change
                            // calls onPriorityOperatorChanged, not onPriorityFilterChanged.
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
                            clearJobFiltersButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onResetFilters(e);
                                }
                            });
                            // The clear button spans all three columns in row 4. The filler added
                            // next, in row 5, carries weighty 1.0 and takes the leftover height,
                            // so the filter rows stay at the top.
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
                            // As the first component with RELATIVE coordinates, it lands at (0,
                            // 0), above Selected in row 1 and Total in row 2. An ipady of 10 makes
                            // each counter row taller than its text. The lookup keys include the
                            // trailing ": ".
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
                        // The filters panel has weighty 0, while statistics and tools each have
                        // 1.0. Spare height splits evenly between these two: 100 spare pixels give
                        // 50 each.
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
                            // The "..." is appended after the lookup, so the localization key is
                            // "Customize columns" without it. The export button below works the
                            // same way.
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
                        dmsButton10.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                openHelp(e, "Help/DMSHelp/IDH_Jobs_Page.html");
                            }
                        });
                    }
                    // JSplitPane keeps the divider from moving past the left component's minimum
                    // size. The 300-pixel minimum of jobFiltersPanel keeps the side panel at least
                    // that wide.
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
                            jobTable.setSelectionModel(jobSelectionModel);
                            jobsScrollPane.setViewportView(jobTable);
                        }
                        jobTablePanel.add(jobsScrollPane, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                            GridBagConstraints.EAST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 10, 0), 0, 0));

                        //======== jobButtonsPanel ========
                        {
                            // One row, with the column count taken from the number of buttons. All
                            // six buttons get the width of the widest one, with five 5-pixel gaps
                            // (25 pixels) between them. The panel is added with fill NONE, so it
                            // keeps that width and sits centered under the table.
                            jobButtonsPanel.setLayout(new GridLayout(1, 0, 5, 0));

                            //---- cancelJobButton ----
                            cancelJobButton.setText(LocalizationHelper.getString("Cancel"));
                            // A fixed action command keeps e.getActionCommand() the same in every
                            // locale. Buttons without one report their localized label as the
                            // command.
                            cancelJobButton.setActionCommand("cancelTransaction");
                            cancelJobButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    onCancelJobs(e);
                                }
                            });
                            jobButtonsPanel.add(cancelJobButton);

                            //---- dmsButton12 ----
                            dmsButton12.setText(LocalizationHelper.getString("Retry"));
                            // Fixed command for the same reason as the Cancel button.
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
                // The only child of the jobs tab, so RELATIVE places it at (0, 0). The insets keep
                // 10 pixels around it, with 15 below.
                jobsTabPanel.add(jobsSplitPane, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 2, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(10, 10, 15, 10), 0, 0));
            }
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
                            // Row 5 lies below the status combo in row 2. The filler panel26,
                            // added above in row 7, carries weighty 1.0. Rows 1, 3, 4 and 6 are
                            // empty and collapse, so the clear button sits just under the filters.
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
                    // The 300-pixel minimum of panel27 bounds how far left this divider can move.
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
                            providerTable.setSelectionModel(providerSelectionModel);
                            providersScrollPane.setViewportView(providerTable);
                        }
                        // A gridwidth of 0 is REMAINDER. The table ends row 0 and spans every
                        // column, so the button row added at (1, 1) lies below it.
                        panel30.add(providersScrollPane, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0, 1, 1.0, 1.0,
                            GridBagConstraints.EAST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 10, 0), 0, 0));

                        //======== panel29 ========
                        {
                            // Same equal-width rule as the job buttons: three buttons with two
                            // 5-pixel gaps.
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
                    serviceTable.setSelectionModel(serviceSelectionModel);
                    scrollPane6.setViewportView(serviceTable);
                }
                // REMAINDER width, as on the provider tab. The table spans both columns above the
                // help button (column 0) and the button row (column 1).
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
                    userTable.setSelectionModel(userSelectionModel);
                    scrollPane7.setViewportView(userTable);
                }
                // REMAINDER width, as on the services tab. The table covers the help button column
                // and the button column below it.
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
                        // Called for every selection event, including the series fired with
                        // getValueIsAdjusting() true while the user drags across the list.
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
                        // Two rows are fixed and the column count comes from the number of
                        // buttons. Four buttons give a 2×2 grid, filled row by row: Add and Delete
                        // on top, Copy and Rename below. A fifth button would open a third column.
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
                // Column 0 gets weight 0.2, the sub jobs column 1 gets 0 and the parameters column
                // 2 gets 1.0. Of 120 spare pixels, the profiles column gains 20, sub jobs none and
                // parameters 100.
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
                        // The selection mode set just above allows at most one sub job.
                        // profileList keeps JList's default multiple-interval selection, so
                        // profile handlers may see several selected profiles.
                        subJobList.setToolTipText("List of SubJobs for the Selected Profile");
                        // A fixed cell width makes the list's preferred width 100 pixels, whatever
                        // the item text. subJobsPanel has weightx 0, so this column does not grow
                        // with the window.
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
                        // All three sizes are 0×0. The parameters area therefore takes its size
                        // only from the leftover space its weight of 1.0 grants, not from its
                        // content, and a long parameter list cannot make the Profiles tab ask for
                        // more room.
                        parameterScrollPane.setMaximumSize(new Dimension(0, 0));
                        parameterScrollPane.setMinimumSize(new Dimension(0, 0));
                        parameterScrollPane.setPreferredSize(new Dimension(0, 0));
                        parameterScrollPane.setRequestFocusEnabled(false);

                        //======== panelParams ========
                        {
                            panel20.setBackground(getBackground());
                            panel20.setToolTipText("Parameters for the selected SubJob");
                            // The viewport scrolls over the preferred size of its view. While
                            // panel20 reports 0×0 there is nothing to scroll, so scroll bars
                            // appear only once panel20 is given a preferred size larger than the
                            // viewport.
                            panel20.setPreferredSize(new Dimension(0, 0));
                            panel20.setLayout(new GridBagLayout());
                        }
                        parameterScrollPane.setViewportView(panel20);
                    }
                    // The first component in parametersPanel, so its RELATIVE coordinates put it
                    // at (0, 0). It takes all spare space through its weights of 1.0.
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
                        dmsButton22.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onSaveProfile(e);
                            }
                        });
                        panel19.add(dmsButton22);

                        //---- btnProfileSaveAll ----
                        dmsButton23.setText(LocalizationHelper.getString("Save All"));
                        dmsButton23.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onSaveAllProfiles(e);
                            }
                        });
                        panel19.add(dmsButton23);
                    }
                    // Spans columns 0 and 1 in row 2. Column 0 holds parameterScrollPane and
                    // column 1 holds detailPanel, which its default constraints placed at (1, 0).
                    // Row 1 is empty and collapses.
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
                    // Fixed at 50×19 like the job filter label. A longer translation is truncated
                    // rather than widening the row.
                    label12.setMaximumSize(new Dimension(50, 19));
                    label12.setMinimumSize(new Dimension(50, 19));
                    label12.setPreferredSize(new Dimension(50, 19));
                    panel24.add(label12, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 0, 0, 5), 0, 0));

                    //---- comboboxServices ----
                    serviceComboBox.setMinimumSize(new Dimension(200, 19));
                    serviceComboBox.setOpaque(false);
                    // null returns the combo to its computed preferred size. The 200-pixel minimum
                    // set above still applies when space is short.
                    serviceComboBox.setPreferredSize(null);
                    // Attached while the combo is still empty. When items are later added through
                    // its default model, the first one becomes selected and this listener fires.
                    // So onServiceSelected runs while the combo is being filled, not only when the
                    // user picks a service.
                    serviceComboBox.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            onServiceSelected(e);
                        }
                    });
                    panel24.add(serviceComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 5), 0, 0));
                }
                // Both coordinates are RELATIVE and nothing earlier in this panel ended a row with
                // REMAINDER, so GridBagLayout places the service selector in row 0 at the first
                // free column. That cell is (0, 0), above the profiles list. It shares column 0
                // with panel22 and the help button, so the combo inside can only widen as far as
                // that column.
                dialogParentPanel.add(panel24, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(20, 10, 0, 10), 0, 0));
            }
            tabbedPane.addTab(LocalizationHelper.getString("Profiles"), dialogParentPanel);
        }
        // The only child of this panel. It fills all space, with 5 pixels on every side.
        add(tabbedPane, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 2, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
    }

    // Variables declaration
    private JList subJobList;
    private JScrollPane scrollPane1;
    private JButton addSubJobButton;
    private JButton copySubJobButton;
    private JPanel panel2;
    private JPanel subJobsPanel;
    private JPanel panel20;
    private JScrollPane parameterScrollPane;
    private JPanel detailPanel;
    private JButton dmsButton20;
    private JButton dmsButton21;
    private JButton dmsButton22;
    private JButton dmsButton23;
    private JPanel panel19;
    private JPanel parametersPanel;
    private JTabbedPane tabbedPane;
    private JPanel optionsPanel;
    private JButton dmsButton35;
    private JButton deleteUserButton;
    private JButton editButton;
    private JButton addUserButton;
    private JTable userTable;
    private JScrollPane scrollPane7;
    private JPanel panel34;
    private JPanel panel33;
    private JScrollPane scrollPane6;
    private JTable serviceTable;
    private JButton dmsButton32;
    private JButton deleteServiceButton;
    private JButton dmsButton30;
    private JButton dmsButton31;
    private JPanel panel32;
    private JPanel jobsTabPanel;
    private JComboBox comboBox2;
    private JPanel jobSidePanel;
    private JButton customizeColumnsButton;
    private JButton dmsButton09;
    private JPanel jobToolsPanel;
    private JLabel label7;
    private JLabel label8;
    private JButton clearJobFiltersButton;
    private JLabel jobPriorityLabel;
    private JLabel jobStatusLabel;
    private JLabel jobUserLabel;
    private JLabel jobServiceLabel;
    private JComboBox comboBox3;
    private JComboBox comboBox4;
    private JComboBox comboBox5;
    private JSpinner intervalSpinner;
    private JPanel jobTablePanel;
    private JTable jobTable;
    private JScrollPane jobsScrollPane;
    private JPanel jobFiltersPanel;
    private JPanel jobStatisticsPanel;
    private JPanel jobListPanel;
    private JPanel panel22;
    private JPanel panel23;
    private JPanel dialogParentPanel;
    private JButton deleteProfileButton;
    private JButton copyProfileButton;
    private JButton addProfileButton;
    private JScrollPane profilesScrollPane;
    private JList profileList;
    private JLabel label12;
    private JComboBox serviceComboBox;
    private JPanel panel24;
    private JPanel loginPanel;
    private JPasswordField passwordField;
    private JTextField userNameField;
    private JLabel label9;
    private JLabel dmsHostLabel;
    private JButton loginButton;
    private JPanel loginFormPanel;
    private JButton logoutButton;
    private JButton loginSpareButton;
    private JPanel panel14;
    private JLabel label13;
    private JPanel loginButtonsPanel;
    private JPanel loginSpacerPanel;
    private JPanel loginRightFiller;
    private JPanel jobToolsFiller;
    private JPanel jobFiltersFiller;
    private JLabel displayedCountLabel;
    private JButton cancelJobButton;
    private JButton dmsButton08;
    private JButton dmsButton10;
    private JButton dmsButton11;
    private JButton dmsButton12;
    private JPanel jobButtonsPanel;
    private JButton deleteJobButton;
    private JSplitPane jobsSplitPane;
    private JSplitPane providersSplitPane;
    private JPanel panel26;
    private JButton dmsButton27;
    private JComboBox comboBox6;
    private JComboBox comboBox7;
    private JPanel panel27;
    private JLabel label11;
    private JLabel label10;
    private JButton clearProviderFiltersButton;
    private JPanel panel28;
    private JPanel panel29;
    private JButton dmsButton28;
    private JButton deleteProviderButton;
    private JButton dmsButton26;
    private JPanel panel30;
    private JScrollPane providersScrollPane;
    private JTable providerTable;
    private JButton dmsButton16;
    // End of variables declaration
}
