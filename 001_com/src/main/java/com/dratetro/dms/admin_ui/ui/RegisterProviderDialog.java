/*
 * Collects what is needed to register a provider: a service chosen from a caller-supplied combo
 * box model, a provider name and an application name. The constructor builds and packs the form
 * and centres it on the parent. The caller then shows it, reads getAction, and on REGISTER_OK
 * reads the getters. onRegister records REGISTER_OK only when the provider name is non-empty;
 * Cancel and the window close button leave the initial REGISTER_CANCEL.
 */
package com.dratetro.dms.admin_ui.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for registering a new provider.
 *
 *
 */

public class RegisterProviderDialog extends JDialog {
	
	/** The REGISTER_CANCEL. */
	public static final int REGISTER_CANCEL = 0;
    
    /** The REGISTER_OK. */
    public static final int REGISTER_OK = 1;
    
    /**
     * Creates a new RegisterProviderDialog.
     *
     * @param parent The parent frame. 
     * @param modal Indicates if the form is modal.
     * @param serviceModel the service combo box model.
     */
    public RegisterProviderDialog( Frame parent, boolean modal, ComboBoxModel serviceModel ) {
        // When modal is true, setVisible(true) blocks until one of the handlers disposes the
        // dialog, so the caller can read the result right after.
        super( parent, modal );
        owner = parent;
        this.serviceModel = serviceModel;
        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        // Positioning follows initComponents because the pack there fixes the size used for
        // centring.
        initComponents();
        setLocationRelativeTo( parent );
        setTitle( LocalizationHelper.getString("Register Provider") );
    }
    
    
    /**
     * Gets the service.
     *
     * @return the service
     */
    public String getService() {
        // The cast requires the service model to hold Strings; the result is null when nothing is
        // selected.
        return (String)serviceComboBox.getSelectedItem();
    }
    
    
    /**
     * Gets the provider name.
     *
     * @return the provider name
     */
    public String getProviderName() {
        // The text is returned exactly as typed, so surrounding spaces are kept.
        return providerNameField.getText();
    }
    
    
    /**
     * Gets the app name.
     *
     * @return the app name
     */
    public String getAppName() {
        // This value may be empty; onRegister checks only the provider name.
        return appNameField.getText();
    }
    
    
    /**
     * Gets the action.
     *
     * @return the action
     */
    public int getAction() {
        return action;
    }
    
    
    /**
     * Inits the components.
     */
    private void initComponents() {
        serviceLabel = new JLabel();
        providerNameLabel = new JLabel();
        appNameLabel = new JLabel();
        serviceComboBox = new JComboBox();
        // Names give each control a fixed identifier that does not depend on the localized labels.
        serviceComboBox.setName("comboService");
        providerNameField = new JTextField();
        providerNameField.setName("txtProviderName");
        appNameField = new JTextField();
        appNameField.setName("txtAppName");
        buttonPanel = new JPanel();
        registerButton = new JButton();
        registerButton.setName("btnRegister");
        cancelButton = new JButton();
        cancelButton.setName("btnRegisterProviderCancel");
        
        // Labels sit in column 0 anchored east, and inputs sit in column 1 filling horizontally,
        // one pair per row.
        getContentPane().setLayout( new GridBagLayout() );
        
        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        serviceLabel.setText( LocalizationHelper.getString("Service") );
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        // Only anchor and insets are set here, so gridx and gridy keep their RELATIVE defaults.
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets( 10, 30, 0, 5 );
        getContentPane().add(serviceLabel, gridBagConstraints1);
        
        providerNameLabel.setText( LocalizationHelper.getString("Provider Name") );
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = GridBagConstraints.EAST;
        gridBagConstraints2.insets = new Insets( 10, 30, 0, 5 );
        getContentPane().add(providerNameLabel, gridBagConstraints2);
        
        appNameLabel.setText( LocalizationHelper.getString("Application Name") );
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        gridBagConstraints3.insets = new Insets( 10, 30, 0, 5 );
        getContentPane().add(appNameLabel, gridBagConstraints3);
        
        serviceComboBox.setModel( serviceModel );
        // A 104 by 19 minimum with a null preferred size lets the UI compute the preferred width,
        // while the layout never shrinks the box below that minimum.
        serviceComboBox.setMinimumSize(new Dimension(104, 19));
        serviceComboBox.setPreferredSize(null);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.insets = new Insets( 10, 0, 0, 30 );
        getContentPane().add(serviceComboBox, gridBagConstraints4);
        
        // Pressing Enter in the provider name field fires this listener.
        providerNameField.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                onProviderNameAction( evt );
            }
        });
        
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.insets = new Insets( 10, 0, 0, 30 );
        getContentPane().add(providerNameField, gridBagConstraints5);
        
        // The application name field gets no listener, and no default button is set, so Enter
        // there triggers nothing in this dialog.
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.insets = new Insets( 10, 0, 0, 30 );
        getContentPane().add(appNameField, gridBagConstraints6);
        
        registerButton.setText( LocalizationHelper.getString("Register") );
        // Register goes through the name check in onRegister, while Cancel closes at once.
        registerButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                onRegister( evt );
            }
        });
        
        buttonPanel.add(registerButton);
        
        cancelButton.setText( LocalizationHelper.getString("Cancel") );
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                onCancel( evt );
            }
        });
        
        buttonPanel.add(cancelButton);
        
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 3;
        // gridwidth 2 spans both columns, so the panel's default FlowLayout centres the buttons
        // under the form.
        gridBagConstraints7.gridwidth = 2;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.insets = new Insets( 10, 0, 10, 0 );
        getContentPane().add(buttonPanel, gridBagConstraints7);
        
        // pack sizes the dialog to its components before the constructor centres it.
        pack();
    }
    
    
    /**
     * Triggers on cancel action.
     *
     * @param evt the event trigger
     */
    private void onCancel( ActionEvent evt ) {
        // action is not touched here, so it keeps REGISTER_CANCEL from its initializer.
        dispose();
    }
    
    
    /**
     * Triggers on register action.
     *
     * @param evt the event trigger
     */
    private void onRegister( ActionEvent evt ) {
        // Only a zero-length name is rejected, so a name made of spaces passes; the error message
        // leaves the dialog open.
        if ( providerNameField.getText().length() == 0 )
        {
            JOptionPane.showMessageDialog( this, LocalizationHelper.getString("Please enter a name for this Provider"), LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE );
            return;
        }
        
        // action is set before dispose, so a modal show sees the value as soon as it returns.
        action = REGISTER_OK;
        dispose();
    }
    
    
    /**
     * Triggers when hitting return on Provider Name field.
     *
     * @param evt the event trigger
     */
    private void onProviderNameAction(ActionEvent evt) {
        
    }
    
    
    /** The action. */
    private int action = REGISTER_CANCEL;
    
    /** The owner. */
    private Frame owner;
    
    /** The service combo box model. */
    private ComboBoxModel serviceModel;
    
    /** The cancel button. */
    private JButton cancelButton;
    
    /** The register button. */
    private JButton registerButton;
    
    /** The service combo box. */
    private JComboBox serviceComboBox;
    
    /** The button panel. */
    private JPanel buttonPanel;
    
    /** The application name label. */
    private JLabel appNameLabel;
    
    /** The provider name label. */
    private JLabel providerNameLabel;
    
    /** The service label. */
    private JLabel serviceLabel;
    
    /** The application name field. */
    private JTextField appNameField;
    
    /** The provider name field. */
    private JTextField providerNameField;
}
