package com.dratetro.dms.admin_ui.ui;

import com.dratetro.dms.admin_ui.datamodel.ServiceDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.UserFilterableListDataModel;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.upgrade.IResolvedParameterLookup;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.PropertyFileReader;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Status and administration panel: it builds the job, provider, service and user context menus,
 * renders the selected service's parameters as editable controls, and shows errors in a shared
 * dialog.
 */
public class DMSStatusPanel extends javax.swing.JPanel implements IUIUpdates {

   private ExceptionDialog exceptionDialog = null;

   private boolean compactJobs = false;

   // This is the label to use during editing the disable sub jobs parameter
   private String     disableSubJobsLabel = "Disable Sub Jobs";

   private String       currentUser          = "";                 // The current login, optionally used for filtering


   // Track parameter field components in here
   private Vector<JComponent> fieldComponents    = new <JComponent> Vector();
   private Profile            profile            = null;

    /** A ptr to the currently selected/displayed params */
   private ParameterList currentParams   = null;
   /** A ptr to a clone of the current params. This list is cloned and updated
    *  every time we display service params */
   private ParameterList originalParams  = null;

   private HashMap parameterMap          = new HashMap(); // Parameter IDs keyed by profile name

   private JMenuItem cancelJobItem;
   private JMenuItem retryJobItem;
   private JMenuItem jobPriorityItem;
   private JMenuItem jobDetailsItem;
   private JMenuItem deleteJobItem;
   private JMenuItem purgeJobItem;
   private JMenuItem jobHelpItem;
   private JMenuItem registerProviderItem;
   private JMenuItem deleteProviderItem;
   private JMenuItem providerDetailsItem;
   private JMenuItem providerHelpItem;
   private JMenuItem installServiceItem;
   private JMenuItem deleteServiceItem;
   private JMenuItem serviceDetailsItem;
   private JMenuItem serviceHelpItem;
   private JMenuItem addUserItem;
   private JMenuItem deleteUserItem;
   private JMenuItem brokerSettingsMenuItem;
   private JMenuItem userHelpItem;
   private JPopupMenu jobPopupMenu;
   private JPopupMenu providerPopupMenu;
   private JPopupMenu servicePopupMenu;
   private JPopupMenu userPopupMenu;

   private ServiceDefaultListDataModel serviceListModel;
   private UserFilterableListDataModel filterableUserModel;

   PropertyFileReader  propertyReader = null;

   private JPanel mainPanel = new JPanel();           // Holds the toggleable parameter controls

   // Track parameter field components in here
   private Vector<JComponent> parameterComponents   = new <JComponent> Vector();

   private IResolvedParameterLookup parameterLookup;

   private JButton deleteProviderButton;
   private JButton providerActionButton;
   private JButton deleteServiceButton;
   private JButton serviceActionButton;
   private JButton addUserButton;
   private JButton deleteUserButton;
   private JComboBox serviceComboBox;
   private JPanel parameterPanel;
   private JTable jobTable;
   private JTable providerTable;
   private JTable serviceTable;
   private JTable userTable;

   /**
    * Rejects edits that would make the document longer than maxLength, and beeps instead.
    */
   private class MaxLengthDocumentFilter extends DocumentFilter {
      private int maxLength = 200;

      public MaxLengthDocumentFilter(  ) {
      }

      @Override
      public void insertString(DocumentFilter.FilterBypass fp, int offset, String str, AttributeSet attr) 
           throws BadLocationException {

         // Only insert if max length is not exceeded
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
         if ((fp.getDocument().getLength() + str.length() - length <= maxLength)) {
            super.replace( fp, offset, length, str, attr);
         } else {
            Toolkit.getDefaultToolkit().beep();
         }
      }
   }

   /**
    * Shows its menu on both press and release, because platforms differ on which of the two events
    * is the popup trigger.
    */
   private class PopupMouseAdapter extends MouseAdapter {
      JPopupMenu popupMenu;
      
      PopupMouseAdapter(JPopupMenu popupMenu) {
         this.popupMenu = popupMenu;
      }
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

   /**
    * Returns exactly one control per parameter, in list order, so index y of the result matches
    * params.elementAt(y). Parameters that are not shown still get a hidden placeholder to keep
    * that alignment.
    */
   private Vector<JComponent> createParameterComponents( ParameterList params, boolean togglePanel) {
      Vector<JComponent> vecControls = new Vector<JComponent>();

      // Get the profile ID for highlighting the resolved parameters
      Integer id = (Integer)parameterMap.get(profile.getName());
      
      int paramCount = params.size();
      int x = 0;
      for ( int y=0 ; y<paramCount ; ++y) {
         URL url =  this.getClass().getResource("images/warning_icon.png");

         ImageIcon warningIcon = new ImageIcon(url, "Attention: Resolved Parameter");
         JLabel resolvedLabel = new JLabel("!!!!!");

         // If the icon image did not load, its height is not positive and the text marker "!!!!!"
         // is used instead.
         if((warningIcon != null) && (warningIcon.getIconHeight() > 0 )) {
            resolvedLabel = new JLabel("", warningIcon, SwingConstants.CENTER);
         }

         resolvedLabel.setVisible(false);

         Parameter param = params.elementAt(y);

         String strParamName  = param.getName();

         // Create the controls. We need to know not only the UI type
         // but the layout
         GridBagConstraints gbcCtrl = new GridBagConstraints();

         JComponent oControl = null;
         boolean skip = false;

         String excludedProfile = getSelectedServiceName();

         // A property named after the parameter with a "1" suffix makes it a choice list. For
         // example, "Format" reads "Format1", "Format2" and so on.
         if ( propertyReader.doesPropertyExist( excludedProfile,
                                                strParamName + "1") ) {

            // Without a profile-qualified entry, the lookup falls back to an empty profile name
            // for every numbered item.
            if ( !propertyReader.doesQualifiedPropertyExist( excludedProfile,
                                                             strParamName + "1") ) {
               excludedProfile = "";
            }

            JComboBox cboData = new JComboBox();
            String strValue = null;

            // Property file values always start with 1 and increment
            int i = 1;
            // The list stops at the first missing number, so with entries 1, 2 and 4, only 1 and 2
            // appear.
            do {
               strValue = null;
               strValue = propertyReader.getProperty( excludedProfile, (strParamName + i));
               i++;
               if ( null != strValue ) {
                  cboData.addItem(strValue.trim());
               }
            } while ( null != strValue );

            // On a non-editable combo box, a value that is not among the items leaves the
            // selection on the first item.
            cboData.setSelectedItem( param.getValue().trim());
            oControl = cboData;

         } else {

            // Priority and the publish interval are edited with a spinner
            if ( strParamName.compareToIgnoreCase( "Priority") == 0 ||
                  strParamName.compareToIgnoreCase( "Publish ingesting clip interval") == 0 ) {

                  boolean bPriority = strParamName.compareToIgnoreCase( "Priority") == 0 ? true : false;
                  gbcCtrl.insets = new Insets(5, 10, 5, 340);

                  String strValue = null;
                  // Publish interval range is 3..30, starting at 3. Priority below uses 1..100,
                  // starting at 50.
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
                     // A value whose first character is NUL keeps the default. Any other text must
                     // parse as an integer within min..max, or the parse or the spinner model
                     // throws.
                     if ( strValue.charAt(0)!=0) {
                        value = Integer.parseInt(strValue);
                     }
                  }

                  JSpinner prioritySpiner = new JSpinner();
                  SpinnerModel prioritySpinerModel = new SpinnerNumberModel(
                        value,
                        minValue,
                        maxValue,
                        1);
                  prioritySpiner.setModel(prioritySpinerModel);
                  oControl = prioritySpiner;
            } else

            if ( strParamName.compareToIgnoreCase( disableSubJobsLabel) == 0 ) {
               // This parameter gets no label or row. The invisible field only fills its slot in
               // the returned vector.
               skip = true;
               
               JTextField fake = new JTextField("");
               fake.setVisible(false);
               oControl = fake;
               
            } else {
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

                  if (param.getValue().compareToIgnoreCase( "true") == 0 ) {
                     chkData.setSelected( true);
                  }
                  oControl = chkData;

               } else {
                  // Need a special type of textfield component for password
                  // so that it does not come up in a the clear
                  if (strParamName.equalsIgnoreCase("Destination_Password")) {
                     JPasswordField passField = null;
                     
                     String value = param.getValue();
                     
                     try {
                        // A leading NUL char empties both the stored value and the field. The
                        // catch covers an empty or null value, which also produces an empty field.
                        if(value.charAt(0)==0) {
                           param.setValue("");
                           passField = new JPasswordField("");
                        }
                     } catch(Exception e) {
                        value = "";
                     }

                     if(passField==null) {
                        passField = new JPasswordField(value);
                     }

                     oControl = passField;
                  } else {
                     JTextField edtData =  null;
                     
                     String value = param.getValue();
                     
                     try {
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
                     oControl = edtData;
                  }
               }
            }

         }

         // Skipped parameters leave their grid row y empty. The row numbering is not compacted.
         if ( !skip ) {

            JLabel labLabel = new JLabel( strParamName);
            labLabel.setAlignmentX(0);
            GridBagConstraints gbcLabel = new GridBagConstraints();

            // Set Tooltip and tag UI component with param name for
            // validation and updating
            GridBagConstraints gbcToggle= new GridBagConstraints();
            String strDescription = param.getUIDescription();
            if ( strDescription.length() > 0) {
               oControl.setToolTipText( strDescription);
            }

            oControl.setName( strParamName);

            // Toggle layout places the toggle in column 0 and the control in column 1. The other
            // layout places the label in column 0, the resolved marker in column 1 and the control
            // in column 2, all on row y.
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
               toggle.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                      onToggleSectionClicked(evt);
                  }
                });

               mainPanel.add(toggle, gbcToggle);

               // Controls are added hidden, so this layout at first shows only the column of
               // toggles.
               oControl.setVisible(false);
               mainPanel.add(oControl, gbcCtrl);

            } else {
               gbcToggle.gridx = 0;
               gbcToggle.gridy = y;
               gbcToggle.fill = GridBagConstraints.NONE;
               gbcToggle.anchor = GridBagConstraints.FIRST_LINE_START;
               gbcToggle.insets = new Insets(5, 10, 5, 0);
               parameterPanel.add( labLabel, gbcToggle);

               // The warning marker appears only for parameters the lookup reports as resolved for
               // this profile and ID.
               if(parameterLookup.profileParameterWasResolved(profile.getName(), param.getName(), id.toString())) {
                  resolvedLabel.setVisible(true);
               } else {
                  resolvedLabel.setVisible(false);
               }
               
               gbcCtrl.gridy = y;
               gbcCtrl.weightx =1;
               gbcCtrl.fill = GridBagConstraints.BOTH;

               gbcCtrl.gridx = 1;
               gbcCtrl.insets = new Insets(5, 10, 5, 0);
               gbcCtrl.anchor = GridBagConstraints.LINE_END;
               parameterPanel.add( resolvedLabel, gbcCtrl);

               gbcCtrl.gridx = 2;
               gbcCtrl.insets = new Insets(5, 10, 5, 5);
               gbcCtrl.anchor = GridBagConstraints.LINE_START;
               parameterPanel.add( oControl, gbcCtrl);
            }
         }          
         // Added even when skip is set, keeping the one-control-per-parameter rule.
         vecControls.add( oControl);
      }

      return vecControls;
   }

   /**
    * Rebuilds the toggle-style view in mainPanel and stores its controls in parameterComponents. A
    * null list only clears the panel.
    */
   private void buildToggleParameterPanel( ParameterList params) {
      mainPanel.removeAll();
      mainPanel.validate();
      // Cleared even when params is null, so no earlier snapshot outlives a rebuild.
      originalParams = null;

      if ( null == params) {
         return;
      }

      mainPanel.setLayout( new GridBagLayout());
      mainPanel.setPreferredSize (null);

      parameterComponents = createParameterComponents( params, true);

      JPanel panTemp = new JPanel();
      panTemp.setBackground(this.getBackground());

      GridBagConstraints gbcTemp = new GridBagConstraints();
      gbcTemp.gridx = 1;
      // The filler panel sits one row past the last parameter row, which is size - 1. With weighty
      // 1, it takes up the spare height so the rows stay at the top.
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
    * Rebuilds the plain view in parameterPanel. currentParams is set before the null check, so a
    * null list also clears it along with fieldComponents and originalParams.
    */
   private void buildParameterPanel( ParameterList params) {
      currentParams = params;
      originalParams = null;
            
      parameterPanel.removeAll();
      parameterPanel.validate();
      parameterPanel.repaint();

      if ( null == params) {
         fieldComponents = null;
         return;
      }

      parameterPanel.setLayout( new GridBagLayout());
      parameterPanel.setPreferredSize (null);

      // The snapshot is taken before the controls are built. Building the controls can reset
      // NUL-prefixed values to empty through param.setValue.
      originalParams = cloneParameterList( currentParams);

      fieldComponents = new Vector<JComponent> ();
      fieldComponents = createParameterComponents( params, false);

      // Add a panel to 'bottom' to keep items from being centered in the middle
      // so that the entries start at the top of the panel
      JPanel panTemp = new JPanel();
      panTemp.setBackground(this.getBackground());

      GridBagConstraints gbcTemp = new GridBagConstraints();
      gbcTemp.gridx = 0;
      gbcTemp.gridy = fieldComponents.size() + 1;
      gbcTemp.weighty = 1;
      gbcTemp.fill = GridBagConstraints.NONE;
      gbcTemp.anchor = GridBagConstraints.EAST;
      gbcTemp.insets = new Insets(5, 20, 5, 0);
      parameterPanel.add( panTemp, gbcTemp);
      parameterPanel.validate();
      this.repaint();
   }

   /**
    * The combo box holds UI display names. The selection must be non-null and known to
    * serviceListModel, or the lookup chain fails.
    */
   private String getSelectedServiceName() {
      String strUIName = (String)serviceComboBox.getSelectedItem();

      return serviceListModel.getServiceByUIName(strUIName).getName();
   }



   /**
    * The header popup offers column customization and is attached to the table header, not the
    * rows.
    */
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
      jobTable.getTableHeader().addMouseListener(h);

   }

   /**
    * The Help item has no action listener here. The other items delegate to the matching handler
    * for the selected jobs.
    */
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

      jobHelpItem = new JMenuItem( LocalizationHelper.getString( "Help"));
      jobPopupMenu.add(jobHelpItem);

      PopupMouseAdapter h = new PopupMouseAdapter(jobPopupMenu);
      jobTable.addMouseListener( h);
   }

   public void createProviderContextMenu() {
      providerPopupMenu = new JPopupMenu();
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

   public void createUserContextMenu() {
      userPopupMenu = new JPopupMenu();

      addUserItem = new JMenuItem( LocalizationHelper.getString( "Add") );
      addUserItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addUser(evt);
         }
       });
      userPopupMenu.add(addUserItem);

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

   /**
    * The user list is filtered to the logged-on user only when compactJobs is false and a user is
    * set. Otherwise the filter is removed.
    */
   private void updateControlsEnabled() {
      
      // If not in compactJobs view, filter on the currently logged on user
      if(!compactJobs && currentUser != null) {
         filterableUserModel.setUsernameFilter(currentUser);
      } else {
         filterableUserModel.setUsernameFilter(null);
      }
      
      // Provider, service and user add, delete and action controls, both buttons and menu items,
      // are enabled only while compactJobs is true.
      deleteProviderButton.setEnabled( compactJobs);
      providerActionButton.setEnabled( compactJobs);
      deleteServiceButton.setEnabled( compactJobs);
      serviceActionButton.setEnabled( compactJobs);
      deleteUserButton.setEnabled( compactJobs);
      addUserButton.setEnabled( compactJobs);
      
      deleteProviderItem.setEnabled( compactJobs);
      registerProviderItem.setEnabled( compactJobs);
      deleteServiceItem.setEnabled( compactJobs);
      installServiceItem.setEnabled( compactJobs);
      deleteUserItem.setEnabled( compactJobs);
      addUserItem.setEnabled( compactJobs);
   }

   /**
    * The stack trace is always printed. The dialog is created once, on the first call that finds a
    * parent frame. Before that, no dialog is shown.
    */
   private void handleException( final Exception ex, final String string, boolean bExit) {
      ex.printStackTrace();

      if ( null == exceptionDialog) {
         final JFrame parentFrame = getParentFrame();

         if ( null != parentFrame) {
            exceptionDialog = new ExceptionDialog( parentFrame);
         }
      }

      if ( null != exceptionDialog) {
         exceptionDialog.show( ex, string);
      }

      // The process ends with status 1 once the dialog call returns.
      if ( bExit) {
         Runtime.getRuntime().exit(1);
      }
   }
  
}
