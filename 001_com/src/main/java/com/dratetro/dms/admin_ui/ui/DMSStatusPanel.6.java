package com.dratetro.dms.admin_ui.ui;
import com.dratetro.dms.admin_ui.datamodel.JobFilterComboBoxModel;
import com.dratetro.dms.admin_ui.datamodel.JobFilterableListDataModel;
import com.dratetro.dms.admin_ui.datamodel.JobTableModelAdapter;
import com.dratetro.dms.admin_ui.datamodel.ProviderFilterComboBoxModel;
import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.dms.admin_ui.net.UIJobList;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.broker_interface.BrokerInterfaceStatus;
import com.dratetro.dms.utils.Password;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;
import com.dratetro.workgroup.common.ui.swing.CheckListChooser;
import com.dratetro.workgroup.common.ui.swing.HidableColumnModel;
import com.dratetro.workgroup.common.ui.swing.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.WordUtils;

public class DMSStatusPanel extends JPanel implements IUIUpdates {

	// Determines if compact jobs is set or not
	private boolean compactJobs = false;

    private String brokerHost = "";
    private String currentUser = "";

    private Password password = new Password();
    private UIJobList jobList = new UIJobList();

    private Vector<String> profileNames = new Vector<String>();
    /**
     * Maps each profile name to an Integer index.
     */
    private HashMap parameterMap = new HashMap();
    private boolean connected = false;

    /**
     * Last job set received, keyed by Integer. Reset rebuilds the list from it.
     */
    private TreeMap<Integer, UIJobDisplayInfo> jobInfoMap = new TreeMap<Integer, UIJobDisplayInfo>();
    private JobFilterableListDataModel filterableJobListModel; // Plain model (so we can get the username list for the purge dialog)
    private JobFilterableListDataModel filteredJobModel;
    private JobTableModelAdapter jobTableModel;
    private HidableColumnModel jobColumnModel = new HidableColumnModel();
    private CollapsibleTableModelDecorator jobTableDecorator;
    private ListSelectionModel jobSelectionModel = new DefaultListSelectionModel();
    private ProviderFilterComboBoxModel jobServiceFilter;
    private JobFilterComboBoxModel jobComboModel;

    private boolean inParametersTab = false;

    private JPanel mainPanel = new JPanel();

    private boolean multipleProfilesSelected = false;
    private JComboBox brokerHostCombo;
    private JComboBox priorityComparatorCombo;
    private JComboBox statusFilterCombo;
    private JList profileList;
    private JPanel parametersPanel;
    private JPanel dialogParentPanel;
    private JPanel jobListPanel;
    private JPanel optionsPanel;
    private JPasswordField passwordField;
    private JSpinner intervalSpinner;
    private JTabbedPane tabbedPane;
    private JTextField userNameField;

     private void onTabChanged(ChangeEvent event) {
        //If we already have parameters loaded into the parameters tab,
        //then save the current profile before switching away from
        //the parameters tab.
        if (inParametersTab)
            promptSaveProfile();

        multipleProfilesSelected = false;

        // getFirstVisibleIndex is -1 when the list shows no profiles; then the selection is only
        // cleared.
        if(profileList.getFirstVisibleIndex() >= 0){
            profileList.setSelectedIndex(0);

            //Dealing with special case of first profile selected in parameter list but still
            //mapping to profile #1
            for(int i = 0; i < profileNames.size(); i++) {
                // Every profile name is reset to index 0. A repeated name overwrites its earlier
                // entry, so the map keeps one entry per distinct name.
                parameterMap.put(profileNames.get(i), new Integer(0));
            }

            if(profileList.getSelectedValue() != null){
                parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters for ") + profileList.getSelectedValue().toString(), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
            }
            else{
                parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
            }
        }
        else {
            profileList.clearSelection();
        }

        Component comp = tabbedPane.getSelectedComponent();

        // inParametersTab is set only when the parameters tab is entered. The next tab change
        // reads it to decide whether to prompt for a save.
        if (comp == dialogParentPanel) {
            inParametersTab = true;
            ensureServiceList();
            refreshProfileList();
        } else if (comp == optionsPanel || comp == jobListPanel) {
        	ensureServiceList();
        	inParametersTab = false;
        } else {
            inParametersTab = false;
        }
    }

     private void onLoginClicked(ActionEvent event) {
        brokerHost = brokerHostCombo.getSelectedItem().toString();
        currentUser = userNameField.getText();

        try {
            char passwordChars[] = passwordField.getPassword();
            password = new Password(new String(passwordChars));

            // Wipe password from memory
            Arrays.fill(passwordChars, ' ');
        } catch (Exception e) {
            // Ignore, cause we want the password to just be empty here.
        }

        // Login is attempted only when both host and user are non-empty; otherwise the connected
        // state stays as it was.
        if (brokerHost.length() > 0 && currentUser.length() > 0) {
            if (loginToDMS(brokerHost, currentUser, password.toString(), new Boolean(false))) {
                // The stored password and the field are cleared only after a successful login.
                // After a failure both keep what was typed.
                password = new Password("");
                passwordField.setText("");

                setConnected(true);
            } else {
                setConnected(false);
            }
        }
    }

     /**
      * Returns false only when isLoggedIn() is false, and then makes closing the frame exit the
      * application. Otherwise it warns, logs and returns true.
      */
     private boolean isLogoutBlocked(){
    	// preventing logout or closing while profile preservation processing is running
        if (!isLoggedIn()) {
        	getParentFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            return false;
        } else {
    		String msgTitle = LocalizationHelper.getString("Resolving profiles for upgraded service...");
    		String msg = LocalizationHelper.getString("Profiles preservation processing is still running, logout or closing is not allowed");
    		// Wraps the message at 160 characters on the platform line separator. false leaves
    		// over-long words unbroken.
    		msg = WordUtils.wrap(msg, 160, IOUtils.LINE_SEPARATOR, false);
			String title = LocalizationHelper.getString("Error")+" : "+msgTitle;
    		
    		JOptionPane.showMessageDialog(this,msg,title,JOptionPane.WARNING_MESSAGE);
    		
    		String tag = getParentFrame().getTitle();
    		System.out.println("WARNING: Attempt to logout or closing " + tag + " while Profile Preservation processing is still running...");

    		return true;
        }
    }

    /**
     * Assumes mainPanel children alternate toggle button, then its section, so the component after
     * a button is the one shown or hidden. A button in the last position changes nothing.
     */
    private void onToggleSectionClicked(ActionEvent event) {
        JToggleButton panelLabel = (JToggleButton)event.getSource();

        for (int i = 0; i < mainPanel.getComponentCount(); i++) {
            Component mainPanelComponent = mainPanel.getComponent(i);

            if (panelLabel == mainPanelComponent) {
                // This is the right component, show the next one.
                if (i + 1 < mainPanel.getComponentCount()) {
                    JComponent nextPanel = (JComponent)mainPanel.getComponent(i + 1);

                    if (panelLabel.isSelected()) {
                        panelLabel.setForeground(Color.WHITE);
                        nextPanel.setVisible(true);
                    } else {
                        panelLabel.setForeground(Color.BLACK);
                        nextPanel.setVisible(false);
                    }
                }

                break;
            }
        }
    }

    private void onDisconnectClicked(ActionEvent e) {
        // When blocked, nothing happens: the password is kept and the connection stays open.
        if (!isLogoutBlocked()) {
            password = new Password("");
            disconnect();
            connected = false;
        }
    }

    private void onServiceFilterChanged(ActionEvent e) {
        String serviceName = (String)jobServiceFilter.getSelectedItem();

        // "All" is compared against its localized text and turns into a null filter, which shows
        // every service.
        if (serviceName.equals(LocalizationHelper.getString("All"))) {
            filteredJobModel.setServiceFilter(null);
        } else {
            filteredJobModel.setServiceFilter(serviceName);
        }

        // Row indices change once the filter is applied, so any old selection would point at
        // different jobs.
        jobSelectionModel.clearSelection();
    }

    private void onUsernameFilterChanged(ActionEvent e) {
        String userName = (String)jobComboModel.getSelectedItem();

        if (userName.equals(LocalizationHelper.getString("All"))) {
            filteredJobModel.setUsernameFilter(null);
        } else {
            filteredJobModel.setUsernameFilter(userName);
        }

        jobSelectionModel.clearSelection();
    }

    private void onStatusFilterChanged(ActionEvent e) {
        String status = (String)statusFilterCombo.getSelectedItem();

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
        } else if (status.equals(LocalizationHelper.getString("Paused"))) {
            filteredJobModel.setStatusFilter("Paused");
        } else if (status.equals(LocalizationHelper.getString("Unknown"))) {
            // Labels are localized, so each one is mapped back to the state string the filter
            // matches. "Unknown" maps to "unavailable", and an unrecognized label is passed
            // through unchanged.
            filteredJobModel.setStatusFilter("unavailable");
        } else {
            filteredJobModel.setStatusFilter(status);
        }

        jobSelectionModel.clearSelection();
    }

    private void onPriorityFilterChanged(ActionEvent e) {
        String comparator = (String)priorityComparatorCombo.getSelectedItem();

        // Comparison modes: 0 = equal, 1 = greater than, 2 = less than
        if (comparator.equals(LocalizationHelper.getString("All"))) {
        	filteredJobModel.setPriorityFilter(0, null);

        } else if (comparator.equals(" = ")) {
            filteredJobModel.setPriorityFilter(0, intervalSpinner.getValue().toString());

        } else if (comparator.equals(" > ")) {
            filteredJobModel.setPriorityFilter(1, intervalSpinner.getValue().toString());

        } else {
            filteredJobModel.setPriorityFilter(2, intervalSpinner.getValue().toString());
        }

        jobSelectionModel.clearSelection();
    }

    private void onPriorityOperatorChanged(ChangeEvent e) {
        // While the comparator is "All", a spinner change must not apply a priority filter.
        if (priorityComparatorCombo.getSelectedItem().equals(LocalizationHelper.getString("All"))) {
            // Do nothing
            return;
        }

        // The handler never reads its event, so the id and command here only satisfy the
        // ActionEvent constructor.
        onPriorityFilterChanged(new ActionEvent(priorityComparatorCombo, 1, "comboBoxChanged"));
    }

    private void onResetFilters(ActionEvent e) {
        jobServiceFilter.setSelectedItem(LocalizationHelper.getString("All"));
        jobComboModel.setSelectedItem(LocalizationHelper.getString("All"));
        statusFilterCombo.setSelectedItem(LocalizationHelper.getString("All"));
        jobSelectionModel.clearSelection();

        // Just select "All" in the priority filter combo box
        priorityComparatorCombo.setSelectedIndex(0);

        // Set the spinner to its minimum
        SpinnerNumberModel numberModel = (SpinnerNumberModel)intervalSpinner.getModel();
        intervalSpinner.setValue(numberModel.getMinimum());

        // Reset the list contents
        updateJobs(jobInfoMap);
    }


    /**
     * Visibility is matched by column name. The checked flags are read from the same CheckInfo
     * objects once setVisible returns, so the chooser must have finished by then.
     */
    private void onChooseColumns(ActionEvent e) {
        Set visibleColumns = new HashSet();

        // Assemble a set of the string names of the currently visible columns
        int numColumns = jobColumnModel.getColumnCount();
        for (int i = 0; i < numColumns; i++) {
            visibleColumns.add(jobColumnModel.getColumn(i).getIdentifier().toString());
        }

        // Assemble a flat list of the columns in their original order along with whether or not they are visible
        List columnInfos = new LinkedList();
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
        chooser.setVisible(true);

        // Now set the columns visible/invisible based on the user's new choice
        Set newVisibleColumns = new HashSet();
        Iterator itr = columnInfos.iterator();
        while (itr.hasNext()) {
            CheckListChooser.CheckInfo checkInfo = (CheckListChooser.CheckInfo)itr.next();

            if (checkInfo.checked) {
                // The label holds the column name, which is how the column model finds the column.
                jobColumnModel.setColumnVisible(checkInfo.label, true);
            } else {
                jobColumnModel.setColumnVisible(checkInfo.label, false);
            }
        }
    }

    private void onExportList(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setSelectedFile(new File(LocalizationHelper.getString("joblist.txt")));

        // Use the current column model to determine which columns we export.
        Set columnNames = new HashSet();

        // Assemble a set of the string names of the currently visible columns
        int numColumns = jobColumnModel.getColumnCount();

        // Skip column 0, which is not visible and has an empty identifier
        for (int i = 1; i < numColumns; i++) {
            String colName = jobColumnModel.getColumn(i).getIdentifier().toString();

                 if(!colName.equals(""))  columnNames.add(colName);
        }

        // Nothing is written unless the user approves the save dialog.
        if (fileChooser.showSaveDialog(DMSStatusPanel.this) == JFileChooser.APPROVE_OPTION) {
            try {
                TableUtils.exportTableModelTabDelimited(jobTableDecorator, columnNames, fileChooser.getSelectedFile());
            } catch (IOException ex) {
                handleException(ex, LocalizationHelper.getString("An error was encountered while trying to write the transaction list to the file"), false);
            }
        }
    }

    /**
     * Cancels the selected jobs that are Pending or Processing. The rest are listed in an error
     * before the request is sent.
     */
    private void onCancelJobs(ActionEvent e) {
        List selectedJobs = getSelectedJobs();

        if(!confirmSelection(selectedJobs, LocalizationHelper.getString("Are you sure you want to cancel the selected Jobs?"), LocalizationHelper.getString("Confirm Job Cancel"), LocalizationHelper.getString("Jobs")))
            return;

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
			// State names are compared ignoring case, so "pending" and "PENDING" both qualify.
			if(info.getState().equalsIgnoreCase("Pending") || info.getState().equalsIgnoreCase("Processing")){
				jobKeys.add(info.getJobID());
			}
			else{
				name = info.getJobName();
				id = info.getJobID();
				nonCancellableJobs.append(name+", "+id+"\n");
			}
		}

		if(nonCancellableJobs.length() > 0)
			showError(panel, LocalizationHelper.getString("The following jobs cannot be Cancelled because they are not Pending or Processing")+"\n\n"+nonCancellableJobs);

		// The broker call runs off the event thread. Failed items are gathered into one message
		// with localized text, and the raw action and result go to the console.
		Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                	// Skips the broker call when no selected job could be cancelled.
                	if(!jobKeys.isEmpty()){
	                    Vector rsc = jobList.CancelJob(jobKeys);
	                    StringBuffer message = new StringBuffer();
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
	                        showError(panel, LocalizationHelper.getString("Cancel Errors") + "...\n\n" + message);
                	}
                } catch (Exception ex) {
                    handleException(ex, LocalizationHelper.getString("An error occurred when trying to cancel a job"), false);
                }
            }
        });
        t.start();
    }

    /**
     * Requeues only Cancelled or Error jobs. The others are reported with their state.
     */
    private void onRequeueJobs(ActionEvent e) {
        List selectedJobs = getSelectedJobs();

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

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    StringBuffer message = new StringBuffer();
                    Iterator itr = jobKeys.iterator();

                    while(itr.hasNext()){
                    	String key = (String)itr.next();
             			// Requeue sends one request per key, so GetLastStatus is read straight
             			// after each failed call to pair the status with that key.
             			if (!jobList.requeueJob(key)) {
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

    /**
     * Deletes every selected job except those Processing, which must be cancelled first.
     */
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
			if(!info.getState().equalsIgnoreCase("Processing")){
				jobKeys.add(info.getJobID());
			}
			else{
				name = info.getJobName();
				id = info.getJobID();
				remainingJobs.append(name+", "+id+"\n");
			}
		}
		if(remainingJobs.length() > 0)
			showError(panel, LocalizationHelper.getString("The following jobs cannot be Deleted because they are Processing. You must cancel them first")+"...\n\n"+remainingJobs);


        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                	// Skips the broker call when every selected job was Processing.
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

    private void onPurgeJobs(ActionEvent e) {
    	final String serviceName;
    	final String userName;
    	final int stateMap;

    	JobFilterComboBoxModel serviceModel = new JobFilterComboBoxModel(filterableJobListModel, "Service", false);

    	//Check if compact jobs is used or not and use the proper user model.
    	ComboBoxModel userModel;
    	// With compactJobs off, only the current user is offered, so a purge is limited to that
    	// user's jobs.
    	if (compactJobs) {
    		userModel = new JobFilterComboBoxModel(filterableJobListModel, "User", false);
    	} else {
    		userModel = new DefaultComboBoxModel( new String[] { currentUser });
    	}

        PurgeDialog purgeDialog = new PurgeDialog(getParentFrame(), true, serviceModel, userModel);

        purgeDialog.setVisible(true);

        // Action 1 means the user confirmed the purge
        if (purgeDialog.getAction() == 1) {
        	String serviceKey = purgeDialog.getService();
        	
        	//Has to be final for processing inside thread usage below
			if (serviceKey.equals(LocalizationHelper.getString("All")))
				serviceName = "*";
			else
				serviceName = serviceKey;
			
        	userName = purgeDialog.getUser();
        	stateMap = purgeDialog.getStateMap();

            // The purge runs off the event thread. Only error statuses are collected, because one
            // purge sends several requests and only some may fail; with no errors the user gets a
            // completion notice.
            Thread t = new Thread(new Runnable() {

                public void run() {
                    try {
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

        // The thread reads only the final copies taken above, so disposing the dialog here, even
        // while the purge runs, leaves those values intact.
        purgeDialog.dispose();
    }

}
