/*
 * Swing panel that edits the administrator authentication settings held in the
 * "administratorsettings" group of a configuration object. The constructor builds the controls in
 * a GridBagLayout through lazy getters, loads the stored method, username, password digest, engine
 * hostname and project into them, then sets which fields are enabled. Selecting a radio button or
 * typing in a text field reports the panel dirty through the inherited notifier, and typing in
 * either password field also sets m_passwordChanged. apply writes the chosen method and its fields
 * back, digesting a new password only after both entries match, and reset reloads the controls
 * from the stored values.
 */
package com.dratetro.workgroup.avidsystemconfigurationservice.provider.configuration;

import com.dratetro.workgroup.configuration.DirtyNotifierJPanel;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationProperty;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.framework.systemconfig.common.AuthenticationMethodEnum;
import com.dratetro.workgroup.framework.systemconfig.common.PasswordEncryption;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AdministratorSettingsConfigPanel extends DirtyNotifierJPanel implements IConfigurationUI
{
    /**
     * Source of every property read here and target of every property written; it is set only by
     * the configuration-object constructor, so with the no-argument constructor it stays null.
     */
    private IConfigurationObject m_configurationObject;
    
    /**
     * Named after the package, so any class in this package that asks for a logger the same way
     * shares this one.
     */
    private static final Logger s_logger = Logger.getLogger(AdministratorSettingsConfigPanel.class.getPackage().getName());

    /**
     * Created with the field rather than by a getter, so it already exists when initialize
     * configures it.
     */
    private JLabel m_adminPasswordLabel = new JLabel();
    /**
     * Left null so getAdminPasswordField builds it on first call; initialize makes that call, and
     * apply, updateControls and initializeFromConfigurationObject then use the field directly.
     */
    private JPasswordField m_adminPasswordField = null;
    
    /*
     * Flag indicating whether the password was changed or not (prevent storing the "obfuscated" password if not changed...)  
     */
    private boolean m_passwordChanged = false;

    /**
     * These controls are likewise created lazily by their getters during initialize; all later
     * code reads the fields directly and assumes initialize has already run.
     */
    private JLabel m_retypeAdminPasswordLabel;
    private JTextField interplayProjectTextField;
    private JLabel interplayProjectLabel;
    private JRadioButton ulsAuthenticationRadioButton;
    private JTextField interplayEngineTextField;
    private JLabel interplayEngineLabel;
    private JTextField userNameTextField;
    private JLabel usernameLabel;
    /**
     * Holds the three authentication radio buttons, so selecting one deselects the others.
     */
    private ButtonGroup authenticateChoiceButtonGroup;
    private JRadioButton authenticateInterplayEngineRadioButton;
    private JRadioButton authenticateInternalRadioButton;
    private JPasswordField m_retypeAdminPasswordField;
    
    public AdministratorSettingsConfigPanel()
    {
        // No configuration object is known here, so nothing is loaded and updateControls is not
        // run.
        initialize();
    }
    
    public AdministratorSettingsConfigPanel(IConfigurationObject configObj)
    {
        // The controls must exist before stored values can be loaded into them.
        initialize();
        m_configurationObject = configObj;
        // Selecting the stored radio button fires the item listeners that update enabling, but
        // only when the selection actually changes.
        initializeFromConfigurationObject();
        // Needed for the default case: when the stored method is INTERNAL, the preselected
        // internal button does not change, no item event fires, and without this call every field
        // would stay enabled.
        updateControls();
    }       

    /**
     * Initializes the layout
     */
    private void initialize()
    {
        GridBagLayout thisLayout = new GridBagLayout();
        setLayout(thisLayout);
        setSize(300, 200);
        
        m_adminPasswordLabel.setBounds(11, 10, 204, 15);
        m_adminPasswordLabel.setLayout(null);
        m_adminPasswordLabel.setName("My Label");
        // Every control sits on an odd row and column; the even rows and columns given in
        // rowHeights and columnWidths are 7-pixel gaps. Labels go in column 3 and inputs in column
        // 5.
        add(m_adminPasswordLabel, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        m_adminPasswordLabel.setText("Administrator Password:");
        m_adminPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        setPreferredSize(new java.awt.Dimension(513, 319));
        // Only rows 11, 13, 17 and 19 carry weight (0.1 each), so they share any extra height.
        thisLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0, 0.1, 0.0, 0.0, 0.0, 0.1, 0.0, 0.1, 0.0};
        thisLayout.rowHeights = new int[] {7, 22, 7, 19, 7, 25, 7, -175, 7, 29, 7, 20, 7, 20, 7, 30, 7, 20, 7, 20, 3};
        // Column 5, which holds the inputs, is the only column with weight, so it takes all extra
        // width when the panel widens.
        thisLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0};
        thisLayout.columnWidths = new int[] {7, 64, 7, 114, 7, 7, 7};
        add(getAdminPasswordField(), new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(getRetypeAdminPasswordLabel(), new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(getRetypeAdminPasswordField(), new GridBagConstraints(5, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Radio buttons span five columns from column 1, covering the label and input columns
        // below them. Top to bottom: internal radio on row 1, password and retype on rows 3 and 5,
        // engine radio on row 7, then server, database and username on rows 9, 11 and 13, and the
        // ULS radio on row 15.
        add(getAuthenticateInternalRadioButton(), new GridBagConstraints(1, 1, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(getAuthenticateInterplayEngineRadioButton(), new GridBagConstraints(1, 7, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(getUsernameLabel(), new GridBagConstraints(3, 13, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(getUserNameTextField(), new GridBagConstraints(5, 13, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(getInterplayEngineLabel(), new GridBagConstraints(3, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(getInterplayEngineTextField(), new GridBagConstraints(5, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(getUlsAuthenticationRadioButton(), new GridBagConstraints(1, 15, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(getInterplayProjectLabel(), new GridBagConstraints(3, 11, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(getInterplayProjectTextField(), new GridBagConstraints(5, 11, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    
    /** 
     * Invoke this method to apply any configuration changes made to the dialog to the 
     * connected configuration object.
     * @return false if the typed passwords don't match, true otherwise
     */
    
    public boolean apply()
    {
        try
        {
            s_logger.info("User initiated an Apply of the configuration");
        
            // Defaults to INTERNAL and is overridden by the two checks below; the button group
            // lets only one button be selected, so at most one override applies, and with neither
            // button selected the result stays INTERNAL.
            AuthenticationMethodEnum authenticationMethod = AuthenticationMethodEnum.INTERNAL;
            
            if (authenticateInterplayEngineRadioButton.isSelected())
            {
                authenticationMethod = AuthenticationMethodEnum.INTERPLAYENGINE;
            }
            
            if (ulsAuthenticationRadioButton.isSelected())
            {
                authenticationMethod = AuthenticationMethodEnum.ULS;
            }
            
            // The method and username are written before the password check, so they stay written
            // even when a mismatch makes the method return false. The username is written whatever
            // the method, including when its field is disabled.
            m_configurationObject.addProperty("administratorsettings","AuthenticationMethod",authenticationMethod.toString());
            m_configurationObject.addProperty("administratorsettings","AdministratorUsername", userNameTextField.getText());
            
            switch (authenticationMethod)
            {
                case INTERNAL:
                    // Skipped when no key was typed in either password field, which leaves the
                    // stored digest as it is instead of digesting the digest text that
                    // initializeFromConfigurationObject put into the fields.
                    if (m_passwordChanged)
                    {
                        // The two entries are compared as whole strings, so for example "abc" and
                        // "abc " differ and the error dialog is shown.
                        String pwd = new String(m_adminPasswordField.getPassword());
                        String retype = new String(m_retypeAdminPasswordField.getPassword());
                        if (!pwd.equals(retype))
                        {
                            JOptionPane.showMessageDialog(this, "The password you typed did not match.  Please retype your password in both entry fields.", "Passwords Don't Match", JOptionPane.ERROR_MESSAGE);
                            // Returning here, before the digest is written, leaves the stored
                            // digest unchanged.
                            return false;
                        }
                        // Only the result of PasswordEncryption.encrypt is stored under
                        // AdministratorPasswordDigest; the typed text itself is not written.
                        String digest = PasswordEncryption.encrypt(pwd);
                        m_configurationObject.addProperty("administratorsettings","AdministratorPasswordDigest", digest);
                    }
                    break;
                    
                case INTERPLAYENGINE:
                    // Hostname and project are written only for this method; choosing another
                    // method leaves their stored values in place.
                    m_configurationObject.addProperty("administratorsettings","InterplayEngineHostname", interplayEngineTextField.getText());
                    m_configurationObject.addProperty("administratorsettings","InterplayEngineProject", interplayProjectTextField.getText());
                    break;
                    
                // ULS writes nothing beyond the method and username already stored above.
                case ULS:
                    break;
            }
            
            
        }
        catch (Exception e)
        {
            // Any exception from the writes or the encryption ends up here and is logged; the
            // method then continues to return true.
            s_logger.severe("Could not store the Administrator password.  Details: " + e);
        }
        return true;
    }

    /** 
     * Invoke this method to reset configuration object properties to their initial state and so instruct 
     * the connected UI to refresh its controls according to the values of configuration object properties.  
     */
    public void reset()
    {
        s_logger.info("User initiated a Reset of the configuration");
        // Refills the controls from the configuration object. Enabling follows through the radio
        // item listeners, and m_passwordChanged is cleared so the reloaded text is not digested.
        initializeFromConfigurationObject();
        m_passwordChanged = false;
    }

    /**
     * Fills the controls from the properties of the configuration object.
     */
    private void initializeFromConfigurationObject()
    {
        try
        {
            //  authentication method
            AuthenticationMethodEnum authenticationMethod = AuthenticationMethodEnum.INTERNAL;
            try
            {
                IConfigurationProperty authenticationMethodProperty;
                authenticationMethodProperty = m_configurationObject.getProperty("administratorsettings","AuthenticationMethod");
                authenticationMethod = AuthenticationMethodEnum.valueOf(authenticationMethodProperty.stringValue());
            }
            catch (Exception e)
            {
                // Only the method falls back here; loading continues with the remaining
                // properties.
                s_logger.log(Level.WARNING, "Could not get authentication method configuration setting.  Details: " + e, e);
            }
            
            // Within the button group, the one call passing true moves the selection, and the
            // calls passing false do not clear the selected button.
            authenticateInternalRadioButton.setSelected(authenticationMethod  == AuthenticationMethodEnum.INTERNAL);
            authenticateInterplayEngineRadioButton.setSelected(authenticationMethod  == AuthenticationMethodEnum.INTERPLAYENGINE);
            ulsAuthenticationRadioButton.setSelected(authenticationMethod  == AuthenticationMethodEnum.ULS);
            
            //  Internal authentication parameters
            try
            {
                IConfigurationProperty adminUsernameProperty;
                adminUsernameProperty = m_configurationObject.getProperty("administratorsettings","AdministratorUsername");
                IConfigurationProperty adminPasswordProperty;
                adminPasswordProperty = m_configurationObject.getProperty("administratorsettings","AdministratorPasswordDigest");
            
                // If getProperty returned null for the username, the NullPointerException is
                // raised here and the password fields are skipped too; a null digest still leaves
                // the username filled.
                userNameTextField.setText(adminUsernameProperty.stringValue());
            
                // Both fields receive the stored digest text, not a password, so they match each
                // other; apply only digests field text once a keystroke has set m_passwordChanged.
                m_adminPasswordField.setText(adminPasswordProperty.stringValue());
                m_retypeAdminPasswordField.setText(adminPasswordProperty.stringValue());
            }
            catch (NullPointerException e)
            {
                // If there are no properties - ignore error
            }
            
            //  Interplay Engine authentication parameters
            try
            {
                IConfigurationProperty interplayEngineProperty;
                interplayEngineProperty = m_configurationObject.getProperty("administratorsettings","InterplayEngineHostname");
                IConfigurationProperty interplayProjectProperty;
                interplayProjectProperty = m_configurationObject.getProperty("administratorsettings","InterplayEngineProject");
                
                // If the hostname property is null, the project field is skipped as well, and both
                // engine fields keep their previous text.
                interplayEngineTextField.setText(interplayEngineProperty.stringValue());
                interplayProjectTextField.setText(interplayProjectProperty.stringValue());
            }
            catch (NullPointerException e)
            {
                // If there are no properties - ignore error
            }
        }
        catch (Exception e)
        {
            // Reached by exceptions other than NullPointerException from the two property blocks,
            // or by any from the radio button updates; controls keep whatever they already held.
            s_logger.log(Level.WARNING, "Could not get Administrator Password configuration settings.  Details: " + e, e);
        }
    }
    
    /**
     * This method initializes m_adminPasswordField - used to type the Administrator Password in the simple Avid dialog
     *  
     * @return javax.swing.JPasswordField
     */
    private JPasswordField getAdminPasswordField()
    {
        // Created only on the first call; later calls return the same field, so the key listener
        // is attached once.
        if (m_adminPasswordField == null)
        {
            m_adminPasswordField = new JPasswordField();
            m_adminPasswordField.setBounds(224, 8, 209, 20);
            // Placeholder text shown until a configuration object is loaded; with the no-argument
            // constructor it stays.
            m_adminPasswordField.setText("********");
            // keyTyped fires for each typed key, so the first keystroke marks the password
            // changed; setText from code fires no key event, which keeps loading from setting the
            // flag.
            m_adminPasswordField.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyTyped(java.awt.event.KeyEvent e) {
                    s_logger.info("Password field changed.");
                    onPasswordChanged();
                }
            });
        }
        return m_adminPasswordField;
    }

    /**
     * Shared by both password fields; the flag stays set until reset clears it, since apply does
     * not clear it.
     */
    private void onPasswordChanged()
    {
        m_passwordChanged = true;
        markDirty();
    }
    
    private void onUsernameChanged()
    {
        markDirty();
    }
    
    private void onInterplayEngineChanged()
    {
        markDirty();
    }
    
    private void onInterplayProjectChanged()
    {
        markDirty();
    }
    
    /**
     * Single path from every change handler to the inherited notifyDirtyListeners.
     */
    private void markDirty()
    {
        notifyDirtyListeners();
    }
    
    /**
     * This method initializes m_retypeAdminPasswordLabel	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getRetypeAdminPasswordLabel()
    {
        if (m_retypeAdminPasswordLabel == null)
        {
            m_retypeAdminPasswordLabel = new JLabel();
            m_retypeAdminPasswordLabel.setName("My Label");
            m_retypeAdminPasswordLabel.setBounds(11, 45, 204, 15);
            m_retypeAdminPasswordLabel.setLayout(null);
            m_retypeAdminPasswordLabel.setText("Retype Administrator Password:");
            m_retypeAdminPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return m_retypeAdminPasswordLabel;
    }
    /**
     * This method initializes m_retypeAdminPasswordField
     * @return javax.swing.JPasswordField	
     */
    private JPasswordField getRetypeAdminPasswordField()
    {
        if (m_retypeAdminPasswordField == null)
        {
            m_retypeAdminPasswordField = new JPasswordField();
            m_retypeAdminPasswordField.setBounds(224, 43, 209, 20);
            m_retypeAdminPasswordField.setText("********");
            // Typing only in the retype field also sets the flag, so apply then compares and
            // digests both fields.
            m_retypeAdminPasswordField.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyTyped(java.awt.event.KeyEvent e) {
                    s_logger.info("Password field changed.");
                    onPasswordChanged();
                }
            });
        }
        return m_retypeAdminPasswordField;
    }
    /**
     * This method initializes authenticateInternalRadioButton  
     *  
     * @return javax.swing.JRadioButton 
     */
    private JRadioButton getAuthenticateInternalRadioButton() {
        if (authenticateInternalRadioButton == null) {
            authenticateInternalRadioButton = new JRadioButton();
            authenticateInternalRadioButton.setText("Authenticate internally");
            // Selected before its item listener is attached, so this default fires no event; the
            // constructor's updateControls handles enabling for it.
            authenticateInternalRadioButton.setSelected(true);
            authenticateInternalRadioButton.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    authenticateInternalRadioButtonItemStateChanged(e);
                }
            });
            // Joins the group after the listener is attached, so selection changes made through
            // the group reach authenticateInternalRadioButtonItemStateChanged.
            getAuthenticateChoiceButtonGroup().add(authenticateInternalRadioButton);
        }
        return authenticateInternalRadioButton;
    }

    /**
     * This method initializes authenticateInterplayEngineRadioButton	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getAuthenticateInterplayEngineRadioButton() {
        if (authenticateInterplayEngineRadioButton == null) {
            authenticateInterplayEngineRadioButton = new JRadioButton();
            authenticateInterplayEngineRadioButton.setText("Authenticate using Interplay Engine");
            authenticateInterplayEngineRadioButton.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    authenticateInterplayEngineRadioButtonItemStateChanged(e);
                }
            });
            getAuthenticateChoiceButtonGroup().add(authenticateInterplayEngineRadioButton);
        }
        return authenticateInterplayEngineRadioButton;
    }

    /**
     * This method initializes authenticateChoiceButtonGroup	
     * 	
     * @return javax.swing.ButtonGroup	
     */
    private ButtonGroup getAuthenticateChoiceButtonGroup() {
        if (authenticateChoiceButtonGroup == null) {
            authenticateChoiceButtonGroup = new ButtonGroup();
        }
        return authenticateChoiceButtonGroup;
    }

    /**
     * This method initializes usernameLabel	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getUsernameLabel() {
        if (usernameLabel == null) {
            usernameLabel = new JLabel();
            usernameLabel.setText("Username:");
            usernameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return usernameLabel;
    }

    /**
     * This method initializes userNameTextField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getUserNameTextField() {
        if (userNameTextField == null) {
            userNameTextField = new JTextField();
            // Default text shown before a configuration object is loaded, and kept when the stored
            // username cannot be read.
            userNameTextField.setText("Administrator");
            userNameTextField.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyTyped(java.awt.event.KeyEvent e) {
                    s_logger.info("Username field changed.");
                    onUsernameChanged();
                }
            });
        }
        return userNameTextField;
    }

    /**
     * This method initializes interplayEngineLabel	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getInterplayEngineLabel() {
        if (interplayEngineLabel == null) {
            interplayEngineLabel = new JLabel();
            interplayEngineLabel.setText("Server:");
            interplayEngineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return interplayEngineLabel;
    }

    /**
     * This method initializes interplayEngineTextField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getInterplayEngineTextField() {
        if (interplayEngineTextField == null) {
            interplayEngineTextField = new JTextField();
            interplayEngineTextField.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyTyped(java.awt.event.KeyEvent e) {
                    s_logger.info("Interplay Engine field changed.");
                    onInterplayEngineChanged();
                }
            });
        }
        return interplayEngineTextField;
    }

    /**
     * This method initializes ulsAuthenticationRadioButton	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getUlsAuthenticationRadioButton() {
        if (ulsAuthenticationRadioButton == null) {
            ulsAuthenticationRadioButton = new JRadioButton();
            ulsAuthenticationRadioButton.setText("Authenticate using Avid ULS");
            getAuthenticateChoiceButtonGroup().add(ulsAuthenticationRadioButton);
            // Disabled, so the user cannot pick ULS here; initializeFromConfigurationObject can
            // still select it when the stored method is ULS.
            ulsAuthenticationRadioButton.setEnabled(false);
            ulsAuthenticationRadioButton.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    ulsAuthenticationRadioButtonItemStateChanged(e);
                }
            });
            getAuthenticateChoiceButtonGroup().add(ulsAuthenticationRadioButton);
        }
        return ulsAuthenticationRadioButton;
    }

    /**
     * This method initializes interplayProjectLabel	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getInterplayProjectLabel() {
        if (interplayProjectLabel == null) {
            interplayProjectLabel = new JLabel();
            interplayProjectLabel.setText("Database:");
            interplayProjectLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return interplayProjectLabel;
    }

    /**
     * This method initializes interplayProjectTextField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getInterplayProjectTextField() {
        if (interplayProjectTextField == null) {
            interplayProjectTextField = new JTextField();
            interplayProjectTextField.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyTyped(java.awt.event.KeyEvent e) {
                    s_logger.info("Interplay Engine field changed.");
                    onInterplayProjectChanged();
                }
            });
        }
        return interplayProjectTextField;
    }

    /**
     * Updates which controls are enabled when the internal authentication choice changes
     * 
     * @param evt
     */
    private void authenticateInternalRadioButtonItemStateChanged(java.awt.event.ItemEvent evt) {
        // On a switch, ItemEvents fire for both the deselected and the newly selected button, so
        // moving from internal to engine runs updateControls and markDirty twice.
        updateControls();
        markDirty();
    }

    /**
     * Internal enables only the two password rows; the engine option enables server, database and
     * username; ULS, or no selection, disables all of them. For example, with the engine selected
     * the password fields are disabled but keep their text.
     */
    private void updateControls() {
        m_adminPasswordLabel.setEnabled(authenticateInternalRadioButton.isSelected());
        m_adminPasswordField.setEnabled(authenticateInternalRadioButton.isSelected());
        m_retypeAdminPasswordLabel.setEnabled(authenticateInternalRadioButton.isSelected());
        m_retypeAdminPasswordField.setEnabled(authenticateInternalRadioButton.isSelected());
        interplayEngineLabel.setEnabled(authenticateInterplayEngineRadioButton.isSelected());
        interplayEngineTextField.setEnabled(authenticateInterplayEngineRadioButton.isSelected());
        interplayProjectLabel.setEnabled(authenticateInterplayEngineRadioButton.isSelected());
        interplayProjectTextField.setEnabled(authenticateInterplayEngineRadioButton.isSelected());
        usernameLabel.setEnabled(authenticateInterplayEngineRadioButton.isSelected());
        userNameTextField.setEnabled(authenticateInterplayEngineRadioButton.isSelected());
    }

    /**
     * Updates which controls are enabled when the Interplay Engine authentication choice changes
     *  
     * @param evt
     */
    private void authenticateInterplayEngineRadioButtonItemStateChanged(java.awt.event.ItemEvent evt) {
        updateControls();
        markDirty();
    }

    /**
     * Updates which controls are enabled when the ULS authentication choice changes
     *  
     * @param evt
     */
    private void ulsAuthenticationRadioButtonItemStateChanged(java.awt.event.ItemEvent evt) {
        // Runs updateControls even though ULS enables no field, so switching to it disables the
        // others.
        updateControls();
        markDirty();
    }
}
