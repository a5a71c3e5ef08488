/*
 * Swing panel for editing the broker settings inside the configuration framework. Construction
 * lays out fixed-position labels and fields, wraps the given ConfigurationObject in a settings
 * object with auto-update on, and fills the fields from it. apply copies the fields into the
 * settings object, and reset refills the fields from it. The write to the configuration object
 * happens through setCleanStart, because it is the only setter that honours auto-update.
 */
package com.dratetro.dms.broker.aifprovider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationUI;

import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class BrokerServiceProviderConfigurationPanel extends JPanel implements IConfigurationUI {

    private static final long                         serialVersionUID            = 1L;

    /**
     * Null when built with the no-argument constructor.
     */
    private BrokerServiceProviderConfigurationSettings configurationSettings;
    private ConfigurationObject                       configurationObject;
    private JTextField dbHostnameTextField;
    private JComboBox cleanStartComboBox;
    private JTextField engineTextField;
    private JLabel cleanStartLabel;
    private JLabel engineLabel;
    private JLabel smtpPasswordLabel;
    private JTextField smtpPasswordTextField;
    private JLabel dbHostnameLabel;
    private JLabel smtpUsernameLabel;
    private JTextField smtpUsernameTextField;
    private JTextField fromAddrTextField;
    private JLabel fromAddrLabel;
    private JTextField smtpServerTextField;
    private JLabel smtpServerLabel;

    private static final Logger s_logger = Logger.getLogger(
                                                    BrokerServiceProviderConfigurationPanel.class.getPackage().getName());

    public BrokerServiceProviderConfigurationPanel() {
        // With settings left null, reset only logs a warning because the NullPointerException is
        // caught. apply lets that exception propagate.
        super();

        initialize();

        configurationObject = null;
        configurationSettings = null;
    }

    public BrokerServiceProviderConfigurationPanel(ConfigurationObject configObj) {
        super();

        // Must run before initFromConfigurationSettings, which writes into the fields created
        // here.
        initialize();

        configurationObject = configObj;
        configurationSettings = new BrokerServiceProviderConfigurationSettings(configurationObject);
        // Makes the setCleanStart call in updateConfigurationSettings write every field to the
        // configuration object, so apply persists immediately.
        configurationSettings.setAutoUpdate(true);

        initFromConfigurationSettings();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Positions are absolute once setLayout(null) runs. Labels sit at x=5, width 133, and
        // fields at x=145, width 150. Rows sit about 35 pixels apart, from y=5 to y=212.
        setSize(300, 200);
        
        dbHostnameLabel = new JLabel();
        this.add(dbHostnameLabel);
        dbHostnameLabel.setBounds(5, 10, 133, 15);
        dbHostnameLabel.setLayout(null);
        dbHostnameLabel.setName("dbHostnameLabel");
        dbHostnameLabel.setText("Database Computer Name");
        
        smtpUsernameTextField = new JTextField();
        this.add(smtpUsernameTextField);
        smtpUsernameTextField.setText("");
        smtpUsernameTextField.setName("smtpUsernameTextField");
        smtpUsernameTextField.setBounds(145, 107, 150, 25);
        
        smtpUsernameLabel = new JLabel();
        this.add(smtpUsernameLabel);
        smtpUsernameLabel.setText("SMTP Username (opt.)");
        smtpUsernameLabel.setLayout(null);
        smtpUsernameLabel.setName("smtpUsernameLabel");
        smtpUsernameLabel.setBounds(5, 114, 133, 15);
        
        fromAddrLabel = new JLabel();
        this.add(fromAddrLabel);
        fromAddrLabel.setText("FROM Address");
        fromAddrLabel.setLayout(null);
        fromAddrLabel.setName("fromAddrLabel");
        fromAddrLabel.setBounds(5, 77, 133, 15);
        
        fromAddrTextField = new JTextField();
        this.add(fromAddrTextField);
        fromAddrTextField.setText("");
        fromAddrTextField.setName("fromAddrTextField");
        fromAddrTextField.setBounds(145, 70, 150, 25);
        
        smtpServerTextField = new JTextField();
        this.add(smtpServerTextField);
        smtpServerTextField.setText("");
        smtpServerTextField.setName("smtpServerTextField");
        smtpServerTextField.setBounds(145, 36, 150, 25);
        
        smtpServerLabel = new JLabel();
        this.add(smtpServerLabel);
        smtpServerLabel.setText("SMTP Server");
        smtpServerLabel.setLayout(null);
        smtpServerLabel.setName("smtpServerLabel");
        smtpServerLabel.setBounds(5, 43, 133, 15);
        this.setLayout(null);
        // Height 256 covers the last row, which ends at 212 + 25 = 237.
        this.setPreferredSize(new Dimension(300,256));
        
        dbHostnameTextField = new JTextField();
        dbHostnameTextField.setName("dbHostnameTextField");
        dbHostnameTextField.setBounds(145, 5, 150, 25);
        this.add(dbHostnameTextField);
        // Shown only until initFromConfigurationSettings replaces it with the stored host, which
        // itself defaults to "localhost".
        dbHostnameTextField.setText("localhost");
        
        // Declared as JTextField, so updateConfigurationSettings reads it with getText like the
        // plain text fields.
        smtpPasswordTextField = new JPasswordField();
        this.add(smtpPasswordTextField);
        smtpPasswordTextField.setText("");
        smtpPasswordTextField.setName("smtpPasswordTextField");
        smtpPasswordTextField.setBounds(145, 144, 150, 25);
        
        smtpPasswordLabel = new JLabel();
        this.add(smtpPasswordLabel);
        smtpPasswordLabel.setText("SMTP Password (opt.)");
        smtpPasswordLabel.setLayout(null);
        smtpPasswordLabel.setName("smtpPasswordLabel");
        smtpPasswordLabel.setBounds(5, 151, 133, 15);
        
        engineTextField = new JTextField();
        this.add(engineTextField);
        engineTextField.setText("");
        engineTextField.setName("jPasswordField1");
        engineTextField.setBounds(145, 212, 150, 25);
        
        engineLabel = new JLabel();
        this.add(engineLabel);
        engineLabel.setText("Interplay Engine Hostname");
        engineLabel.setLayout(null);
        engineLabel.setName("engineLabel");
        engineLabel.setBounds(5, 219, 133, 15);
        
        cleanStartLabel = new JLabel();
        this.add(cleanStartLabel);
        cleanStartLabel.setText("Clean Start?");
        cleanStartLabel.setLayout(null);
        cleanStartLabel.setName("cleanStartLabel");
        cleanStartLabel.setBounds(5, 185, 133, 15);

        // initFromConfigurationSettings and updateConfigurationSettings both map index 0 to true
        // and index 1 to false. Reordering these entries would flip the clean-start value.
        ComboBoxModel cleanStartComboBoxModel = 
                new DefaultComboBoxModel<String>(
                        new String[] { "Yes", "No" });
        cleanStartComboBox = new JComboBox<String>();
        this.add(cleanStartComboBox);
        cleanStartComboBox.setModel(cleanStartComboBoxModel);
        cleanStartComboBox.setBounds(145, 180, 76, 21);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.workgroup.configuration.IConfigurationUI#apply()
     */
    public boolean apply() {
        // Logs before the values are copied, and always returns true. Failures inside the settings
        // write are logged there, not reported here.
        s_logger.info("Configuration changes applied.");

        updateConfigurationSettings();

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.workgroup.configuration.IConfigurationUI#reset()
     */
    public void reset() {
        // Refills from the settings object's in-memory fields, not from the configuration object.
        // It discards unapplied edits but does not pick up changes made to the configuration
        // object elsewhere.
        s_logger.info("Configuration changes reset.");

        initFromConfigurationSettings();
    }

    /**
     * Initializes the UI from the ConfigurationSettings
     */
    private void initFromConfigurationSettings() {
        // A single try covers all the fields, so an exception on one field leaves the remaining
        // fields unchanged.
        try {
            dbHostnameTextField.setText(configurationSettings.getDbHostname() );
            smtpServerTextField.setText(configurationSettings.getSMTPHostname() );
            fromAddrTextField.setText(configurationSettings.getFromAddress() );
            smtpUsernameTextField.setText(configurationSettings.getSMTPUsername() );
            smtpPasswordTextField.setText(configurationSettings.getSMTPPassword() );
            // index 0 is "Yes", index 1 is "No"
            cleanStartComboBox.setSelectedIndex(
                    (configurationSettings.getCleanStart()) ? 0 : 1 );
            engineTextField.setText(configurationSettings.getEngineHostname() );
        } catch (Exception e) {
            s_logger
                    .log(Level.WARNING, "Could not populate configuration panel with settings.  Details: " + e, e);

        }
    }

    /**
     * Updates the Configuration Settings from the current field values
     */
    private void updateConfigurationSettings() {
        // The string setters only store values. setCleanStart must stay last, because with
        // auto-update it writes all fields at once, including the new strings set just above.
        configurationSettings.setDbHostname(dbHostnameTextField.getText() );
        configurationSettings.setSMTPHostname(smtpServerTextField.getText() );
        configurationSettings.setFromAddress(fromAddrTextField.getText() );
        configurationSettings.setSMTPUsername(smtpUsernameTextField.getText() );
        configurationSettings.setSMTPPassword(smtpPasswordTextField.getText() );
        configurationSettings.setEngineHostname(engineTextField.getText() );
        configurationSettings.setCleanStart(
                cleanStartComboBox.getSelectedIndex() == 0 ? true : false );
    }

}
