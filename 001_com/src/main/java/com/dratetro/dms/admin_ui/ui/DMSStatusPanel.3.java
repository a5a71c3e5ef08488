package com.dratetro.dms.admin_ui.ui;
import com.dratetro.dms.admin_ui.datamodel.JobDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.JobFilterableListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ServiceDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.UIListDataEvent;
import com.dratetro.dms.admin_ui.datamodel.UIListDataListener;
import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.upgrade.IResolvedParameterLookup;
import com.dratetro.dms.upgrade.IResolvedParameterResultReader;
import com.dratetro.dms.upgrade.ResolvedParameterLookupFactory;
import com.dratetro.dms.upgrade.ResolvedParameterResultReaderFactory;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.PropertyFileReader;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.utils.TextEncodings;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class DMSStatusPanel extends JPanel implements IUIUpdates
{

    private boolean compactJobs = false;

    // <IGNORE STRING>
    private String disableSubJobsLabel = "Disable Sub Jobs";
    
    private BrokerProxy brokerProxy;

    private ConnectionID connectionId = new ConnectionID();
    private Vector<String> profileNames = new Vector<String>();
    private Vector<ParameterList> parameterLists = null;
    private Vector<JComponent> fieldComponents = new Vector<JComponent>();
    private Profile profile = null;
    private ParameterList currentParams = null;
    private ParameterList originalParams = null;
    private int selectedSubJobIndex = -1;
    private HashMap parameterMap = new HashMap<String, Integer>();
    private JobDefaultListDataModel jobListModel;
    private JobFilterableListDataModel filteredJobModel;
    private ServiceDefaultListDataModel serviceListModel;
    
    private boolean inParametersTab = false;
    
    PropertyFileReader propertyReader = null;
    
    private IResolvedParameterLookup parameterLookup;
    private IResolvedParameterResultReader parameterResultReader;

    private JButton addSubJobButton;
    private JButton copySubJobButton;
    private JButton addProfileButton;
    private JButton copyProfileButton;
    private JButton deleteProfileButton;
    private JButton dmsButton21;
    private JButton dmsButton22;
    private JComboBox serviceComboBox;
    private JLabel displayedCountLabel;
    private JLabel selectedCountLabel;
    private JLabel totalCountLabel;
    private JList subJobList;
    private JList profileList;
    private JTable jobTable;

    
    private void loadProfileValues(HashMap<Integer, Parameter> fields) {
        // Get a reference to the keys
        Iterator iterator = (Iterator)fields.keySet().iterator();
        
        Parameter field;
        String key;
        String name;
        String value;
        int index = 0;
        Parameter originalParam;
        
        String group = getSelectedServiceName();
        
        while (iterator.hasNext()) {
            
            index = (Integer)iterator.next();
            field = fields.get(index);
            name = field.getName();
            
            key = name + "1";
            if (propertyReader.doesPropertyExist(group, key)) {
                if (!propertyReader.doesQualifiedPropertyExist(group, key))
                    group = "";
                
                originalParam = originalParams.elementAt(index);
                if (originalParam != null) {
                    if (!propertyReader.doesPropertyValueExist(group, name, originalParam.getValue())) {
                        if (propertyReader.doesPropertyValueExist(group, name, originalParam.getValue().trim())) {
                            originalParam.setValue(originalParam.getValue().trim());
                            currentParams.setElementAt(originalParam, index);
                            parameterLists.set(selectedSubJobIndex, currentParams);
                            saveProfile();
                        }
                        else {
                            int valueIndex = propertyReader.getPropertyValueIndex(group, name, originalParam.getValue(), true);
                            value = propertyReader.getProperty(group, name + valueIndex);
                            if (value == null) {
                                field.setOutcome(1);
                                field.setValue(propertyReader.getProperty(group, name + "1"));
                            }
                            else {
                                field.setValue(value);
                            }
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
        Parameter originalParam = originalParams.GetParameter(key);
        Parameter currentParam = currentParams.GetParameter(key);
        
        if (originalParam != null && currentParam != null) {
            if (originalParam.iValue == null || !originalParam.iValue.equals(currentParam.iValue)) {
                currentParam.iValue = TextEncodings.PlainToBase64(currentParam.iValue);
            }
        }
    }
    
    
    private void clearChangedOutcomes(boolean changedOnly) {
        // Only perform this when a profile is loaded; currentParams and originalParams should not be null
        if (profile != null && compactJobs) {
            syncFieldValues();
            if (currentParams != null && originalParams != null && !profile.IsNewProfile()) {
                if (changedOnly) {
                    HashMap compareMap = originalParams.compareParamValues(currentParams);
                    if (compareMap != null && !compareMap.isEmpty()) {
                        Set<Integer> compareSet = compareMap.keySet();
                        for (Integer index: compareSet) {
                            Parameter field = (Parameter)compareMap.get(index);
                            field.setOutcome(0);
                            currentParams.setElementAt(field, index);
                            parameterLists.set(selectedSubJobIndex, currentParams);
                        }
                    }
                }
                else {
                    for (int i = 0; i < currentParams.size(); i++) {
                        Parameter field = currentParams.elementAt(i);
                        field.setOutcome(0);
                        currentParams.setElementAt(field, i);
                        parameterLists.set(selectedSubJobIndex, currentParams);
                    }
                }
                
                encodeDestinationPassword();
            }
            saveProfile();
        }
    }
    

    /**
     * Saves the current profile to the broker and rebuilds the parameter panel.
     */
    private void saveProfile() {
        profile.buildParamList(parameterLists);
        brokerProxy.UpdateProfile(connectionId, profile.getServiceName(), profile.getName(), profile);
        parameterResultReader = ResolvedParameterResultReaderFactory.createResolvedParameterResultReader(brokerProxy, connectionId);
        parameterLookup = ResolvedParameterLookupFactory.createResolvedParameterLookup(parameterResultReader);
        if (! profile.IsNewProfile())
            profile.SetDirty(false);
        originalParams = cloneParameterList(currentParams);
        buildParameterPanel(currentParams);
    }
    
    /**
     * Deletes the current profile
     */
    private void deleteProfile() {
        if (null != profile && compactJobs  ) {
            profile.SetIsNewProfile(false);
            profile.SetDirty(false);

            DMSResult result = brokerProxy.DeleteProfile(connectionId, profile.getServiceName(), profile.getName());
            if( !result.equals(DMSResult.errNone) ) 
            {
                //<IGNORE STRING>
                //TODO: return the failed info to the user....???
            }

            int currentProfileIndex = profileList.getSelectedIndex();
            profileNames = new Vector<String>();

            DMSResult resultList = brokerProxy.ListProfiles(connectionId, profile.getServiceName(), profileNames);
            if( !resultList.equals(DMSResult.errNone) ) 
            {
                // <IGNORE STRING>
                //TODO: return the failed info to the user....???
            }
            currentParams = null;
            parameterLists = new Vector<ParameterList>();
            profile = null;
            Collections.sort(profileNames.subList(0, profileNames.size()));
            profileList.setEnabled( true );
            profileList.setListData( profileNames );
            int maxIndex = profileNames.size() - 1;
            String profileToSelect = null;
            if (maxIndex > -1) {
                int indexToSelect =currentProfileIndex;
                if (indexToSelect > maxIndex)
                    indexToSelect = maxIndex;
                profileToSelect = (String)profileNames.elementAt(indexToSelect);
            }
            selectProfile(profileToSelect, false);
        }
    }
    
    /**
     * Updates the enable/disable state of the various buttons, based on what 
     * is currently selected.
     */
    private void updateButtonStates(ParameterList pList) {
        boolean isSelectedProfile = profileList.getSelectedIndex() > -1 ? true : false;
        boolean isSelectedSubjob = selectedSubJobIndex > -1 ? true : false;
        boolean isMultipleSubJobs = parameterLists != null && parameterLists.size() > 1 ? true : false;
        
        String serviceUIName = (String)serviceComboBox.getSelectedItem();
        
        ServiceInfo si = null;
        if(serviceUIName != null && serviceUIName.length() > 0){
            si = (ServiceInfo)serviceListModel.getServiceByUIName(serviceUIName);
        }        
        
        String service = si == null ? "" : si.getName();   
        
        boolean isDisableSubJobs = true;
        if(null != pList){
            int size = pList.size();
            for(int m = 0; m < size; m++) {
                Parameter param = (Parameter)pList.elementAt(m);

                String label = param.getName();
                String value = param.getValue();
                
                if(label.compareToIgnoreCase( disableSubJobsLabel ) == 0){
                    if( value.compareToIgnoreCase("0") != 0 ){
                        isDisableSubJobs = false;
                        break;
                    }                    
                }
            }
        }

        addSubJobButton.setEnabled(compactJobs && isSelectedProfile && isDisableSubJobs);
        copySubJobButton.setEnabled(compactJobs && isSelectedProfile && isSelectedSubjob && isMultipleSubJobs && isDisableSubJobs);
        addProfileButton.setEnabled(compactJobs);
        copyProfileButton.setEnabled(compactJobs  && isSelectedProfile);
        deleteProfileButton.setEnabled(compactJobs  && isSelectedProfile);
        dmsButton21.setEnabled(compactJobs  && isSelectedProfile);
        dmsButton22.setEnabled(compactJobs && isSelectedProfile);
    }
    
    /**
     * Copies the values from the visible field components to their corresponding parameter. 
     */
    private void syncFieldValues() {
        if (profile == null || fieldComponents == null || currentParams == null)
            return;
            
        if (fieldComponents.size() != currentParams.size())
            return;
        
        for (int i = 0; i < fieldComponents.size(); i++) {
            JComponent component = (JComponent)fieldComponents.get(i);
            Parameter parameter = currentParams.GetParameter(component.getName());
            String value = "";
            value = getComponentValue(component);
            if (component.isVisible())
                parameter.setValue(value);
        }
    }
    
    /**
     * Add the profile selection listener.
     */
    private void addProfileSelectionListener() {
        ListSelectionModel lsm = profileList.getSelectionModel();
        
        parameterResultReader = ResolvedParameterResultReaderFactory.createResolvedParameterResultReader(brokerProxy, connectionId);
        parameterLookup = ResolvedParameterLookupFactory.createResolvedParameterLookup(parameterResultReader);
        lsm.addListSelectionListener(new ListSelectionListener(){
           public void valueChanged(ListSelectionEvent e) {
              if (e.getValueIsAdjusting()) {
                 return;
              }
              
              promptSaveProfile();
              
              String selectedProfileName = (String)profileList.getSelectedValue();
              if (selectedProfileName != null) {
                  String serviceUIName = (String) serviceComboBox.getSelectedItem();
                  ServiceInfo si = (ServiceInfo)serviceListModel.getServiceByUIName(serviceUIName);
                  String service = si.getName();
                  
                  // Get the profile and retrieve the ParameterLists from it
                  Profile profile = new Profile();
                  DMSResult result = brokerProxy.GetProfile(connectionId, service, selectedProfileName, profile);
                  if(!result.equals(DMSResult.errNone)) {
                      //<IGNORE STRING>
                      //TODO: return the failed info to the user....???
                  }
                  // Set profile property of class and rebuild the parameter
                  // lists
                  DMSStatusPanel.this.profile = profile;
                  DMSStatusPanel.this.profile.SetDirty(false);
                  DMSStatusPanel.this.parameterLists = profile.buildSubJobs();
                  
                  Integer index = (Integer)parameterMap.get(DMSStatusPanel.this.profile.getName());
                  if (index == null) {
                      index = DMSStatusPanel.this.subJobList.getSelectedIndex();
                      parameterMap.put(DMSStatusPanel.this.profile.getName(), new Integer(index));
                      selectedSubJobIndex = index;
                  }
                  else {
                      selectedSubJobIndex = index;
                  }

                  if (selectedSubJobIndex < 0)
                      selectSubJob(0);
                  else
                      selectSubJob(selectedSubJobIndex);
                  
              }
              else {
                  subJobList.setListData(buildSubJobIndexList());
              }
           }

        });
    }

    /**
     * Builds the list of index position for all the subJobs.
     */
    private Vector buildSubJobIndexList() {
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
        displayedCountLabel.setText(LocalizationHelper.getString("Displayed: " + filteredJobModel.size()));
        selectedCountLabel.setText(LocalizationHelper.getString("Selected: " + jobTable.getSelectedRowCount()));
        totalCountLabel.setText(LocalizationHelper.getString("Total: " + jobListModel.size()));

        ListSelectionModel jobSelectModel = jobTable.getSelectionModel();
        
        filteredJobModel.addListDataListener(new UIListDataListener() {
            public void notify(UIListDataEvent e) {
                displayedCountLabel.setText(LocalizationHelper.getString("Displayed: " + filteredJobModel.size()));
            }
        });
        
        jobSelectModel.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
               if (e.getValueIsAdjusting()) {
                  return;
               }
               selectedCountLabel.setText(LocalizationHelper.getString("Selected: " + jobTable.getSelectedRowCount()));
            }
        });
        
        jobTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                totalCountLabel.setText(LocalizationHelper.getString("Total: " + jobListModel.size()));
            }
        });
        
    }
    
    /**
     * Add the subJob selection listener.
     */
    private void addSubJobSelectionListener() {
        ListSelectionModel lsm = subJobList.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener(){
           public void valueChanged(ListSelectionEvent e) {
              if (e.getValueIsAdjusting()) {
                 return;
              }
              
              if(!DMSStatusPanel.this.inParametersTab)
                  return;
              
              promptSaveProfile();
              int newIndex = subJobList.getSelectedIndex();
              ParameterList newList = null;
              if (newIndex >= 0 && newIndex < parameterLists.size()) {
                  parameterMap.put(profile.getName(), new Integer(newIndex));
                  selectedSubJobIndex = newIndex;
                  newList = (ParameterList)parameterLists.elementAt(newIndex);
              }
              
              buildParameterPanel(newList);
              promptSaveProfile();
              updateButtonStates(newList);
           }
        });
    }
    
    /**
     * Returns a deep copy of the given list, or null if the list is null.
     */
    private ParameterList cloneParameterList(ParameterList list) {
        if (list == null)
            return null;
        
        ParameterList clonedList = new ParameterList();
        for(int i=0; i< list.size(); i++) {
            try {
                clonedList.addElement((Parameter) ((Parameter) list.elementAt(
                        i)).clone());
            }
            catch (Exception ex) {}
        }
        return clonedList;
    }

}
