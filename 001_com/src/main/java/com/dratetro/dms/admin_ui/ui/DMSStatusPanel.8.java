package com.dratetro.dms.admin_ui.ui;
import com.dratetro.dms.admin_ui.datamodel.JobDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ServiceDefaultListDataModel;
import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.broker_interface.Params;
import com.dratetro.dms.upgrade.IResolvedParameterLookup;
import com.dratetro.dms.upgrade.IResolvedParameterResultReader;
import com.dratetro.dms.upgrade.ResolvedParameterLookupFactory;
import com.dratetro.dms.upgrade.ResolvedParameterResultReaderFactory;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

/**
 * Panel for browsing a service's profiles and editing their sub jobs, alone or across several
 * selected profiles at once. It also merges job updates into the job list. Sub jobs are held as
 * one ParameterList per sub job, and the index in parameterLists equals the zero-based sub job ID
 * stored on each Parameter.
 */
public class DMSStatusPanel extends JPanel implements IUIUpdates {

    private boolean compactJobs = false;
    private String disableSubJobsLabel = "Disable Sub Jobs";
    private String currentUser = "";
    private BrokerProxy brokerProxy;
    private ConnectionID connectionId = new ConnectionID();
    private Vector<String> profileNames = new Vector<String>();
    /**
     * Entry n holds the parameters of sub job n. onAddSubJob and onDeleteSubJob keep each
     * Parameter's sub job ID equal to its position here.
     */
    private Vector<ParameterList> parameterLists = null;
    private Vector<JComponent> fieldComponents = new Vector<JComponent>();
    private Profile profile = null;
    private ParameterList currentParams = null;
    /**
     * -1 means no sub job selected; multi-profile editing returns early while it stays negative.
     */
    private int selectedSubJobIndex = -1;
    /**
     * Profile name to Integer sub job index, used by onSaveAllProfiles. onServiceSelected resets
     * every listed profile to 0.
     */
    private HashMap parameterMap = new HashMap();
    private TreeMap<Integer, UIJobDisplayInfo> jobInfoMap = new TreeMap<Integer, UIJobDisplayInfo>();
    private JobDefaultListDataModel jobListModel;
    private ServiceDefaultListDataModel serviceListModel;
    private JPanel mainPanel = new JPanel();
    private boolean multipleProfilesSelected = false;
    

    private IResolvedParameterLookup parameterLookup;
    private IResolvedParameterResultReader parameterResultReader;

    //Add Profile
    private void onAddProfile(ActionEvent e) {
        promptSaveProfile();
        String profileName = "";
        boolean profileExists = false;
        // The loop ends only once the trimmed name is non-empty and not already listed; Cancel or
        // closing the dialog returns without adding anything.
        while (!profileExists) {
            JOptionPane pane = new JOptionPane(LocalizationHelper.getString("Enter the profile name:"), JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            pane.setWantsInput(true);
            pane.setSelectionValues(null);
            pane.createDialog(this, LocalizationHelper.getString("Add Profile")).setVisible(true);
            Object obj = pane.getInputValue();
            if (obj == null || obj.equals(JOptionPane.UNINITIALIZED_VALUE)) {
                return;
            }
            profileName = ((String) obj).trim();
            if (!profileExists(profileName, true)) {
                if (profileName != null && !profileName.equals("")) {
                    profileExists = true;
                } else {
                    JOptionPane.showMessageDialog(this.getParentFrame(), LocalizationHelper.getString("Please enter a valid profile name."), LocalizationHelper.getString("Add profile error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        String serviceDisplayName = (String) serviceComboBox.getSelectedItem();
        ServiceInfo serviceInfo = serviceListModel.getServiceByUIName(serviceDisplayName);

        Profile newProfile = new Profile();
        newProfile.setName(profileName);
        newProfile.setServiceName(serviceInfo.getName());
        newProfile.SetIsNewProfile(true);
        newProfile.SetDirty(true);

        addProfile(newProfile);
    }

    //Delete Profiles
    private void onDeleteProfiles(ActionEvent e) {
        String profileName = "";
        Object[] profiles = profileList.getSelectedValues();
        int delete = 1; //0: Yes, 1: No

        for (int i = 0; i < profiles.length; i++) {
            profileName = (String) profiles[i];
            if (profiles.length > 0) {
                if (profiles.length == 1) {
                    // A single selection gets its own prompt. For several, only the first pass
                    // asks, and that answer is reused for every remaining profile.
                    delete = JOptionPane.showConfirmDialog(this, LocalizationHelper.formatMessage("Are you sure you want to delete Profile {0}?", profileName),
                            LocalizationHelper.getString("Confirm Profile Delete"), JOptionPane.YES_NO_OPTION);
                } else if (i == 0) {
                    //Display pop-up only first time
                    delete = JOptionPane.showConfirmDialog(this, LocalizationHelper.formatMessage("Are you sure you want to delete these {0} Profiles ?", profiles.length),
                            LocalizationHelper.getString("Confirm Profiles Delete"), JOptionPane.YES_NO_OPTION);
                }

                // Only the value 1 (No) skips the deletion.
                if (delete != 1) {
                    String serviceDisplayName = (String) serviceComboBox.getSelectedItem();
                    ServiceInfo serviceInfo = serviceListModel.getServiceByUIName(serviceDisplayName);

                    String serviceName = serviceInfo.getName();

                    //Delete profile from Broker
                    DMSResult result = brokerProxy.DeleteProfile(connectionId, serviceName, profileName);
                    if (!result.equals(DMSResult.errNone)) {
                        System.out.println("Broker delete for profile: " + profileName + "     failed with error: " + result);
                    }
                    parameterMap.remove(profileName);

                    //Save currently selected profile index
                    int lastSelectedIndex = profileList.getSelectedIndex();
                    profileNames = new Vector<String>();
                    
                    //re-list profiles
                    result = brokerProxy.ListProfiles(connectionId, serviceName, profileNames);
                    if (!result.equals(DMSResult.errNone)) {
                    }

                    //Updates parameter panel to default values depending upon
                    //service and profile selections
                    currentParams = null;
                    parameterLists = new Vector<ParameterList>();
                    profile = null;
                   
                    // Sorting the full subList sorts profileNames itself, so the list shows names
                    // alphabetically.
                    Collections.sort(profileNames.subList(0, profileNames.size()));
                    profileList.setEnabled(true);
                    profileList.setListData(profileNames);

                    //Find profile name for next selection
                    int lastProfileIndex = profileNames.size() - 1; //Find the profile count-1
                    String lastProfileName = null;
                    if (lastProfileIndex > -1) { //If there are profiles
                        // Clamps past the end. For example, deleting the selected fifth of five
                        // profiles leaves indices 0..3, so index 4 becomes 3.
                        if (lastSelectedIndex > lastProfileIndex) {
                            //If deleted profile is at the end choose the selection to next
                            lastSelectedIndex = lastProfileIndex;
                        }
                        //select the profile from model with set 'lastSelectedIndex'
                        lastProfileName = (String) profileNames.elementAt(lastSelectedIndex);

                    }
                    //Update profile selection
                    selectProfile(lastProfileName, false);
                }
            }
        }

    }

    // Copy Profile
    private void onCopyProfile(ActionEvent e) {
        promptSaveProfile();

        Profile newProfile = new Profile();
        newProfile.copy(profile);

        //Name suggested for the new profile            
        String name = profile.getName().trim();
        // Suggests "Copy1 of X", then "Copy2 of X" and so on, taking the first name not already
        // listed. If Copy1 and Copy2 exist, the result is "Copy3 of X". No error dialog is shown
        // while probing.
        String newName = LocalizationHelper.getString("Copy1 of ") + name;
        int copyIndex = 2;
        while (profileExists(newName, false)) {
            newName = LocalizationHelper.formatMessage("Copy{0} of ", Integer.toString(copyIndex)) + name;
            copyIndex++;
        }
        newProfile.setName(newName);
        addProfile(newProfile);
    }

    //Selects profile with given "profileName"
    private void selectProfile(String profileName, boolean errorExists) {        
        
        // A non-empty name is selected directly. With no name, errorExists picks the first entry,
        // otherwise the selection is cleared and updateButtonStates gets null.
        if (profileList.getModel().getSize() > 0) {
            if (profileName != null && profileName.length() > 0) {
                profileList.setSelectedValue(profileName, true);
            } else if (errorExists) {
                profileList.setSelectedIndex(0);
            } else {
                profileList.clearSelection();
                updateButtonStates((ParameterList)null);
            }
        }
        else {
            profileList.clearSelection();
            updateButtonStates((ParameterList)null);
        }
    }

    //Updates parameter panel to default values depending upon
    //service and profile selections
    private void resetPanels() {
        profileList.removeAll();
        panel22.validate();
        subJobList.setListData(new Vector<String>());
        subJobList.repaint();
        subJobsPanel.validate();
        panel20.removeAll();
        panel20.validate();

        profile = null;
        buildParameterPanel((ParameterList) null);
        currentParams = null;
        profileNames = new Vector<String>();
        parameterLists = new Vector<ParameterList>();

        this.repaint();
    }

    //Rename Profile
    private void onRenameProfile(ActionEvent e) {
        promptSaveProfile();

        String profileName = "";
        boolean profileExists = false;
        while (!profileExists) {
            JOptionPane pane = new JOptionPane(LocalizationHelper.formatMessage("Rename Profile {0} to:", profile.getName()), JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            pane.setWantsInput(true);
            pane.setSelectionValues(null);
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
        Profile newProfile = new Profile();
        newProfile.copy(profile);
        newProfile.setName(profileName);

        // A rename is a broker delete of the old name followed by adding a copy under the new one;
        // addProfile runs whatever the delete returns.
        DMSResult result = brokerProxy.DeleteProfile(connectionId, profile.getServiceName(), profile.getName());
        if (!result.equals(DMSResult.errNone)) {
        }

        addProfile(newProfile);
    }

    //Save Profile
    private void onSaveProfile(ActionEvent e) {
        // Acts only when a profile is loaded and compactJobs is set. It then reports the profile
        // as up to date and clears its new and dirty flags.
        if ( (profile != null) && compactJobs ) {
            clearChangedOutcomes(false);
            JOptionPane.showMessageDialog(this.dialogParentPanel, LocalizationHelper.formatMessage("Profile {0} is up to date.", profile.getName()), LocalizationHelper.getString("Save Profile"), JOptionPane.INFORMATION_MESSAGE);
            profile.SetIsNewProfile(false);
            profile.SetDirty(false);
            return;
        }
            
    }

    //Add Subjob
    private void onAddSubJob(ActionEvent e) {
        promptSaveProfile();

        // Expects at least one sub job, since get(-1) throws on an empty list. The new sub job
        // clones the last one, and its ID equals its index: with sub jobs 0..2 the new one gets
        // "3".
        int prevIndexNum = parameterLists.size() - 1;
        int thisIndexNum = prevIndexNum + 1;
        ParameterList newParamList = new ParameterList();
        ParameterList prevParamList = (ParameterList) parameterLists.get(prevIndexNum);
        int numParams = prevParamList.size();
        for (int p = 0; p < numParams; p++) {
            Parameter prevParam = (Parameter) prevParamList.elementAt(p);
            try {
                Parameter newParam = (Parameter) prevParam.clone();
                newParam.setProfileSubJobID(Integer.toString(thisIndexNum));
                newParamList.addElement(newParam);
            } catch (Exception exc) {
                System.out.println(exc.getMessage());
                exc.printStackTrace();
            }
        }
        parameterLists.add(newParamList);
        subJobList.clearSelection();
        subJobList.removeAll();
        subJobList.setListData(buildSubJobIndexList());
        
        selectSubJob(parameterLists.size() - 1);
        clearChangedOutcomes(true);
    }

    //Delete SubJob
    private void onDeleteSubJob(ActionEvent e) {
        // A profile must keep at least one sub job.
        if (parameterLists.size() <= 1) {
            JOptionPane.showMessageDialog(this.getParentFrame(), LocalizationHelper.getString("Cannot delete SubJob. Profiles need at least one SubJob"), LocalizationHelper.getString("Subjob operation error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        Integer iSelectedIndex = (Integer) subJobList.getSelectedValue();
        // The list shows 1-based Integer numbers, so choosing "2" removes parameterLists index 1.
        int selectedIndex = iSelectedIndex.intValue() - 1;
        int deleteIt = JOptionPane.showConfirmDialog(this, LocalizationHelper.formatMessage("Are you sure you want to delete SubJob {0}?", iSelectedIndex.toString()), LocalizationHelper.getString("Confirm SubJob Delete"), JOptionPane.YES_NO_OPTION);
        // Only an explicit No cancels.
        if (deleteIt == JOptionPane.NO_OPTION) {
            return;
        }
        subJobList.clearSelection();
        buildParameterPanel((ParameterList) null);
        fieldComponents = null;
        currentParams = null;

        parameterLists.remove(selectedIndex);

        //Reset Subjob ID of subsequent ParamLists         
        for (int i = selectedIndex; i < parameterLists.size(); i++) {
            ParameterList paramList = (ParameterList) parameterLists.elementAt(i);
            for (int j = 0; j < paramList.size(); j++) {
                Parameter param = (Parameter) paramList.elementAt(j);
                param.setProfileSubJobID(Integer.toString(i));
            }
        }
        
        //select last Subjob
        if (selectedIndex >= parameterLists.size()) {
            selectedIndex = parameterLists.size() - 1;
        }
        selectSubJob(selectedIndex);
        
        clearChangedOutcomes(true);
    }

    //Selects SubJob with given 'selectedIndex'
    private void selectSubJob(int selectedIndex) {
        // Clamps the index into 0..size-1 and records it in selectedSubJobIndex. With three sub
        // jobs, 5 becomes 2 and -1 becomes 0.
        if (parameterLists.size() > 0) {            
            int lastSubJob = parameterLists.size() - 1;
            if (selectedIndex < lastSubJob) {
                lastSubJob = selectedIndex;
            }
            
            if (lastSubJob >= 0) {
                subJobList.setListData(buildSubJobIndexList());
                subJobList.setSelectedIndex(lastSubJob);
                selectedSubJobIndex = lastSubJob;
            } else {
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
        promptSaveProfile();

        String sServiceDisplayName = (String) serviceComboBox.getSelectedItem();
        
        ServiceInfo serviceInfo = serviceListModel.getServiceByUIName(sServiceDisplayName);

        String sServiceName = "";
        // An unknown display name lists profiles for an empty service name.
        if (serviceInfo != null) { 
            sServiceName = serviceInfo.getName();
        }
        
        profileNames = new Vector<String>();
        parameterLists = new Vector<ParameterList>();
        
        brokerProxy.ListProfiles(connectionId, sServiceName, profileNames);

        Collections.sort(profileNames.subList(0, profileNames.size()));

        profileList.setEnabled(true);
        profileList.setListData(profileNames);
        // reset the parameter map for subjob index values
        for (int i = 0; i < profileNames.size(); i++) {
            parameterMap.put(profileNames.get(i), new Integer(0));
        }
        multipleProfilesSelected = false;

        // update profile selection
        selectProfile(null, true);

        if (profileList.getSelectedValue() != null) {
            parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters for ") + profileList.getSelectedValue().toString(), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
        } else {
            parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
        }

    }

    
    //Shows error if profile exists, given the profile name
    private boolean profileExists(String profileName, boolean showError) {
        boolean profileExists = false;
        // Only the cached names of the current service are checked. The match is exact and
        // case-sensitive, and null is never reported as existing.
        if ((profileName != null) && (profileNames.contains(profileName))) {
            profileExists = true;

            // Show error profile exists
            if (showError) {
                JOptionPane.showMessageDialog(this.getParentFrame(), LocalizationHelper.formatMessage("Profile {0} already exists. Please try a different name or delete the existing profile first", profileName), LocalizationHelper.getString("Profile operation error"), JOptionPane.ERROR_MESSAGE);
            }
        }

        return profileExists;
    }

    /**
     * Blanks the text between the first <password> and the first </password>. For example,
     * "a<password>x</password>b" becomes "a<password></password>b". The value is returned
     * unchanged if either tag is missing. value must not be null.
     */
    private String maskPassword(String value) {
        String maskedValue = "";
        String startTag = "<password>";
        String endTag = "</password>";
        int index = value.indexOf(startTag);
        if (index != -1) {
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
                // Only a parameter named exactly mmCredentials has its value masked before
                // display. Keys and values stay in the same order.
                if (param.GetName().equals("mmCredentials")) {
                    String maskedValue = maskPassword(param.GetValue());
                    values.add(maskedValue);
                } else {
                    values.add(param.GetValue());
                }
            }
            group.setValues(keys, values);
        }

        JDialog dialog = new DetailsDialog(this.getParentFrame(), true, serverName, true, propertyGroups);
        dialog.setVisible(true);
    }

    //Confirm Selection of Jobs, Items, Profiles
    private boolean confirmSelection(List selected, String confirm, String name, String label) {
        // if nothing selected then alert user they need to select something and return.
        if (selected.size() == 0) {
            JOptionPane.showMessageDialog(this, LocalizationHelper.formatMessage("No {0} are selected.", label), LocalizationHelper.getString("Selection required"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // if prompt needed and No was selected then return.
        if ((confirm != null) && (name != null) && (JOptionPane.showConfirmDialog(this, confirm, name, JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)) {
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
        Object[] profiles = profileList.getSelectedValues();

        if (profiles.length <= 0) {
            return;
        }

            
        int save = JOptionPane.showConfirmDialog(this, LocalizationHelper.formatMessage("Are you sure you want to Save All changes to selected profiles?", profileName),
                LocalizationHelper.getString("Confirm Profile Save All"), JOptionPane.YES_NO_OPTION);
        // Only the value 1 (No) cancels the save.
        if (save == 1) {
            return;
        }

        //Get profile service name
        String serviceDisplayName = (String) serviceComboBox.getSelectedItem();
        String serviceName = serviceListModel.getServiceByUIName(serviceDisplayName).getName();

        // One Profile object is reused and refilled by GetProfile for every selected profile.
        Profile selectedProfile = new Profile();
        
        for (int i = 0; i < profiles.length; i++) {
            

            profileName = (String) profiles[i];

            brokerProxy.GetProfile(connectionId, serviceName, profileName, selectedProfile);

            Vector profileParamLists = selectedProfile.buildSubJobs();

            int tNum = 0;

            int totalComponents = mainPanel.getComponentCount();
            JComponent comp;

            // mainPanel holds pairs: a toggle whose text is the parameter name, followed by its
            // value field. j skips past the field, and a toggle in last place ends the scan.
            for (int j = 0; j < totalComponents; j++) {
                //Get parameter name and new value from the toggle button and the field that follows it
                if (mainPanel.getComponent(j) instanceof JToggleButton) {
                    JToggleButton toggle = (JToggleButton) mainPanel.getComponent(j);
                    if (j + 1 < totalComponents) {
                        comp = (JComponent) mainPanel.getComponent(++j);
                    } else {
                        break;
                    }

                    // Only toggled parameters are written. The value replaces the one in the
                    // profile's current sub job, and the outcome resets to 0.
                    if (toggle.isSelected()) {
                        String cValue = getComponentValue(comp);

                        String paramName = toggle.getText();

                        // Each selected profile needs an entry in parameterMap, which
                        // onServiceSelected sets.
                        Integer subJobId = (Integer) parameterMap.get(selectedProfile.getName());
                        ParameterList subJobPList = (ParameterList) profileParamLists.elementAt(subJobId);

                        Parameter oldJobPParam = subJobPList.GetParameter(paramName, subJobId.toString());
                        int paramIndex = subJobPList.GetParameterIndex(paramName, subJobId);
                        // A parameter missing from that sub job leaves the profile unchanged.
                        if (oldJobPParam != null) {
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
            // The result reader and lookup are recreated after every profile update.
            parameterResultReader = ResolvedParameterResultReaderFactory.createResolvedParameterResultReader(brokerProxy, connectionId);
            parameterLookup = ResolvedParameterLookupFactory.createResolvedParameterLookup(parameterResultReader);
            if (!result.equals(DMSResult.errNone)) {
            }            
        }
    }

    //Returns getter value of the given JComponent Object
    private String getComponentValue(JComponent comp) {
        String cValue = "";
        
        if (comp instanceof JTextField) {
            cValue = ((JTextField) comp).getText();
        }
        if (comp instanceof JComboBox) {
            cValue = (String) ((JComboBox) comp).getSelectedItem();
        }
        if (comp instanceof JSpinner) {
            cValue = ((JSpinner) comp).getValue().toString();
        }
        // An unchecked box yields "" rather than "false", as does any other component type.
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
        // Waits for the final event of a selection gesture.
        if (e.getValueIsAdjusting()) {
            return;
        }

        Object[] profiles = profileList.getSelectedValues();
        int prevSelectedIndex;


        // Several profiles switch to the shared toggle panel, built from the currently selected
        // sub job.
        if (profiles != null && profiles.length > 1) {
            prevSelectedIndex = this.selectedSubJobIndex;
            //Check if SubJob index is valid
            if (prevSelectedIndex < 0) { //Index varies from 0 to n-1
                return;
            }

            ParameterList allSelectedProfilePList = parameterLists.elementAt(prevSelectedIndex);

            int size = allSelectedProfilePList.size();
            String prName = "";
            // Values of that sub job are changed in place in parameterLists: Priority becomes
            // "50", the disable-sub-jobs entry keeps its value, and everything else is blanked.
            for (int i = 0; i < size; i++) {
                prName = allSelectedProfilePList.elementAt(i).getName();
                if (prName.compareToIgnoreCase("Priority") == 0) {
                    allSelectedProfilePList.elementAt(i).setValue("50");
                } else if (prName.compareToIgnoreCase(disableSubJobsLabel) == 0) {
                    //do nothing
                } else {
                    allSelectedProfilePList.elementAt(i).setValue("");
                }
            }
            // The toggle panel is built only when entering multi-selection, so edits survive
            // extending the selection.
            if (!multipleProfilesSelected) {    
                buildToggleParameterPanel(allSelectedProfilePList);
            }
            multipleProfilesSelected = true;
            
            panel20.setVisible(false);            
            parameterScrollPane.setViewportView(mainPanel);
            
            // Swaps which of the two buttons is shown; the single-profile branch reverses this.
            dmsButton22.setVisible(false);
            dmsButton23.setVisible(true);
            
            parametersPanel.setBorder(BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Parameters for All Selected Profiles"),
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
            mainPanel.setVisible(true);
        } else {
            // Returning to zero or one selected profile restores the single-profile panel.
            promptSaveProfile();
            multipleProfilesSelected = false;
                        
            mainPanel.setVisible(false);            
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
    
    private void updateJobs(TreeMap<Integer, UIJobDisplayInfo> newJobsList) {
        // Selected keys are captured before the merge and restored after it, so a refresh keeps
        // the user's selection.
        Object keys = getSelectedJobKeys();
        TreeMap<Integer, UIJobDisplayInfo> mergedJobsMap = new TreeMap<Integer, UIJobDisplayInfo>();
        Set set = newJobsList.entrySet();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            int i = (Integer) entry.getKey();
            UIJobDisplayInfo jobInfo = newJobsList.get(i);
            mergedJobsMap.put(i, jobInfo);
            // Unless compactJobs is set, jobs of other users show "Unavailable" as both user and
            // job name. The match is case-insensitive, and a null user is masked too. The entries
            // are the same objects as in newJobsList, so jobInfoMap keeps the masked values.
            if (!compactJobs) {
                if (!currentUser.equalsIgnoreCase(jobInfo.getUser())) {
                    jobInfo.setUser(LocalizationHelper.getString("Unavailable"));
                    jobInfo.setJobName(LocalizationHelper.getString("Unavailable"));
                }
            }
            
        }
        this.jobListModel.mergeJobList(mergedJobsMap);
        
        restoreJobSelection(keys);
        jobInfoMap = newJobsList;
        
    }

    private JButton dmsButton22;
    private JButton dmsButton23;
    private JComboBox serviceComboBox;
    private JList subJobList;
    private JList profileList;
    private JPanel subJobsPanel;
    private JPanel parametersPanel;
    private JPanel panel20;
    private JPanel dialogParentPanel;
    private JPanel panel22;
    private JScrollPane parameterScrollPane;
}
