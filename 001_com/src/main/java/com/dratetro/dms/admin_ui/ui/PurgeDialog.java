/*
 * Collects the criteria for purging jobs: a service and a submitting user picked from
 * caller-supplied combo box models, and one or more job states chosen with check boxes. The
 * constructor builds and packs the form. The caller then shows it and, once it closes, reads
 * getAction; if that is PURGE_OK, the caller reads getService, getUser and getStateMap. Pressing
 * Purge, or Enter since it is the default button, runs onPurge. onPurge rejects an empty state
 * selection, asks for confirmation, and only then records PURGE_OK and disposes. Cancel records
 * PURGE_CANCEL, and closing the window leaves it.
 */
package com.dratetro.dms.admin_ui.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Form for the Purge dialog.
 *
 *
 */

public class PurgeDialog extends JDialog {
	
	/** The PURGE_CANCEL. */
	public static final int PURGE_CANCEL = 0;
    
    /** The PURGE_OK. */
    public static final int PURGE_OK = 1;
    
    /**
     * Creates new form PurgeDialog.
     *
     * @param parent The parent frame.
     * @param modal Indicates if the form is modal.
     * @param serviceModel The service model.
     * @param userModel The user model.
     */
    public PurgeDialog( JFrame parent, boolean modal, ComboBoxModel serviceModel, ComboBoxModel userModel ) {
        // The modal flag goes to JDialog; when it is true, setVisible(true) blocks the caller
        // until dispose, which lets the caller read the result right after showing the dialog.
        super( parent, modal );
        // owner must be set before initComponents, which registers it as the accessible parent.
        owner = parent;
        this.serviceModel = serviceModel;
        this.userModel = userModel;
        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        // The components must exist before the default button can be set and before the dialog is
        // positioned.
        initComponents();
        getRootPane().setDefaultButton( purgeButton );
        // Centring on the parent comes after the pack in initComponents, so the final size is
        // known.
        setLocationRelativeTo( parent );
        setTitle( LocalizationHelper.getString("Purge Jobs") );
    }
    
    
    /**
     * Gets the service.
     *
     * @return the service
     */
    public String getService() {
        // The cast assumes the service model holds Strings; with no selection this returns null,
        // which the confirmation message shows as the text null.
        return (String)serviceComboBox.getSelectedItem();
    }
    
    
    /**
     * Gets the user.
     *
     * @return the user
     */
    public String getUser() {
        // Same String cast as getService, applied to the user model.
        return (String)userComboBox.getSelectedItem();
    }
    
    
    /**
     * Gets the state map, one bit per selected job state.
     *
     * @return the state map
     */
    public int getStateMap() {
        // Each state sets its own bit: pending 1, completed 2, error 4, cancelled 8. For example,
        // pending plus error gives 5, and nothing selected gives 0.
        int result = 0;
        
        if ( pendingCheckBox.isSelected() )
        {
            result |= 1;
        }
        if ( cancelledCheckBox.isSelected() )
        {
            result |= 8;
        }
        if ( completedCheckBox.isSelected() )
        {
            result |= 2;
        }
        if ( errorCheckBox.isSelected() )
        {
            result |= 4;
        }
        
        // The bit values do not follow the check-box order, which lists cancelled before
        // completed.
        return result;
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
        submittedByLabel = new JLabel();
        statesLabel = new JLabel();
        serviceComboBox = new JComboBox();
        userComboBox = new JComboBox();
        pendingCheckBox = new JCheckBox();
        // Component names give each control a fixed identifier that does not depend on the
        // localized text.
        pendingCheckBox.setName("pendingCheckBox");
        cancelledCheckBox = new JCheckBox();
        cancelledCheckBox.setName("cancelledCheckBox");
        completedCheckBox = new JCheckBox();
        completedCheckBox.setName("completedCheckBox");
        errorCheckBox = new JCheckBox();
        errorCheckBox.setName("errorCheckBox");
        buttonPanel = new JPanel();
        purgeButton = new JButton();
        purgeButton.setName("purgeBtn");
        cancelButton = new JButton();
        cancelButton.setName("cancelBtn");
        
        // Labels go in column 0, right-aligned, and inputs go in column 1; the gridy values below
        // set the top-to-bottom order.
        getContentPane().setLayout( new GridBagLayout() );
        
        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        setName("purgeDialog");
        getAccessibleContext().setAccessibleParent(owner);
        serviceLabel.setText( LocalizationHelper.getString("Service") );
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        // Insets are top, left, bottom, right; the first row gets a larger top margin than the
        // rows under it.
        gridBagConstraints1.insets = new Insets( 10, 30, 0, 5 );
        getContentPane().add(serviceLabel, gridBagConstraints1);
        
        submittedByLabel.setText( LocalizationHelper.getString("Submitted by") );
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = GridBagConstraints.EAST;
        gridBagConstraints2.insets = new Insets( 5, 30, 0, 5 );
        getContentPane().add(submittedByLabel, gridBagConstraints2);
        
        statesLabel.setText( LocalizationHelper.getString("States") );
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        // Unlike the two labels above it, this label has no left margin, and it shares row 2 with
        // the first state check box.
        gridBagConstraints3.insets = new Insets( 5, 0, 0, 5 );
        getContentPane().add(statesLabel, gridBagConstraints3);
        
        serviceComboBox.setModel( serviceModel );
        // A minimum size with a null preferred size lets the UI compute the preferred width from
        // the model's items, while GridBagLayout never shrinks the box below 104 by 19.
        serviceComboBox.setMinimumSize(new Dimension(104, 19));
        serviceComboBox.setPreferredSize(null);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 0;
        // HORIZONTAL fill stretches the box to the width of column 1, which the widest component
        // in that column sets.
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.insets = new Insets( 10, 5, 0, 30 );
        getContentPane().add(serviceComboBox, gridBagConstraints4);
        
        userComboBox.setModel( userModel );
        userComboBox.setMinimumSize(new Dimension(104, 19));
        userComboBox.setPreferredSize(null);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.insets = new Insets( 5, 5, 0, 30 );
        getContentPane().add(userComboBox, gridBagConstraints5);
        
        // The four state boxes fill rows 2 to 5 of column 1; only the first has a top margin, so
        // they form a tight stack.
        pendingCheckBox.setText( LocalizationHelper.getString("Pending") );
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.insets = new Insets( 5, 0, 0, 30 );
        getContentPane().add(pendingCheckBox, gridBagConstraints6);
        
        cancelledCheckBox.setText( LocalizationHelper.getString("Cancelled") );
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 3;
        gridBagConstraints7.anchor = GridBagConstraints.WEST;
        gridBagConstraints7.insets = new Insets( 0, 0, 0, 30 );
        getContentPane().add(cancelledCheckBox, gridBagConstraints7);
        
        completedCheckBox.setText( LocalizationHelper.getString("Completed") );
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 4;
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        gridBagConstraints8.insets = new Insets( 0, 0, 0, 30 );
        getContentPane().add(completedCheckBox, gridBagConstraints8);
        
        errorCheckBox.setText( LocalizationHelper.getString("Error") );
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 5;
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        gridBagConstraints9.insets = new Insets( 0, 0, 0, 30 );
        getContentPane().add(errorCheckBox, gridBagConstraints9);
        
        purgeButton.setText( LocalizationHelper.getString("Purge") );
        // The buttons forward to the private handlers, which decide whether the dialog closes.
        purgeButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                onPurge( evt );
            }
        });
        
        buttonPanel.add(purgeButton);
        
        cancelButton.setText( LocalizationHelper.getString("Cancel") );
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                onCancel( evt );
            }
        });
        
        buttonPanel.add(cancelButton);
        
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 6;
        // gridwidth 3 lets the button row span the full form width, so the panel's default
        // FlowLayout centres the buttons under the whole form.
        gridBagConstraints10.gridwidth = 3;
        gridBagConstraints10.fill = GridBagConstraints.BOTH;
        gridBagConstraints10.insets = new Insets( 5, 0, 10, 0 );
        getContentPane().add(buttonPanel, gridBagConstraints10);
        
        // pack sizes the dialog to its components' preferred sizes; the constructor relies on that
        // size when it centres the dialog.
        pack();
    }
    
    
    /**
     * On purge action.
     *
     * @param evt the triggered event.
     */
    private void onPurge( ActionEvent evt ) {
        
        // The message lists the user, service and chosen states, each on a tab-indented line, with
        // each English phrase passed through LocalizationHelper.
        String query = LocalizationHelper.getString("Are you sure you want to delete all jobs that meet the criteria") + ":\n\n\t" +
        			   	LocalizationHelper.getString("Submitted by") + ":" + getUser() + "\n\t" +
        			   	LocalizationHelper.getString("Service") + ":" + getService() + "\n\t" +
        			   	LocalizationHelper.getString("State") +":";
        
        // added tracks whether a state has already been written, so later states are preceded by a
        // comma; for example, pending and error give "Pending, Error".
        boolean added = false;
        String statesArg = "";
        
        if ( pendingCheckBox.isSelected() )
        {
            statesArg += LocalizationHelper.getString("Pending");
            added = true;
        }
        if ( cancelledCheckBox.isSelected() )
        {
            if ( added )
                statesArg += ", ";
            statesArg += LocalizationHelper.getString("Cancelled");
            added = true;
        }
        if ( completedCheckBox.isSelected() )
        {
            if ( added )
                statesArg += ", ";
            statesArg += LocalizationHelper.getString("Completed");
            added = true;
        }
        if ( errorCheckBox.isSelected() )
        {
            if ( added )
                statesArg += ", ";
            // This last branch does not update added because no state follows it.
            statesArg += LocalizationHelper.getString("Error");
        }
        
        // An empty list means no box is ticked; the dialog stays open with action unchanged so the
        // user can correct the choice.
        if ( statesArg.length() == 0 )
        {
            JOptionPane.showMessageDialog( this, LocalizationHelper.getString("Please select at least one state from which to purge jobs"), LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE );
            return;
        }
        
        query += statesArg;
        
        // Answering No, or closing the confirmation box, leaves the purge dialog open for further
        // edits.
        if ( JOptionPane.showConfirmDialog( this, query, LocalizationHelper.getString("Confirm"), JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
        {
            // action is set before dispose, so the value is in place when a modal show returns to
            // the caller.
            action = PURGE_OK;
            dispose();
        }
    }
    
    
    /**
     * On cancel.
     *
     * @param evt the triggered event
     */
    private void onCancel( ActionEvent evt ) {
        // Cancel records PURGE_CANCEL and closes; the window close button reaches the same result
        // through the field's initial value.
        action = PURGE_CANCEL;
        dispose();
    }
    
    
    /** The action. */
    private int action = PURGE_CANCEL;
    
    /** The owner. */
    private JFrame owner;
    
    /** The service model. */
    private ComboBoxModel serviceModel;
    
    /** The user model. */
    private ComboBoxModel userModel;
    
    /** The cancel button. */
    private JButton cancelButton;
    
    /** The cancelled check box. */
    private JCheckBox cancelledCheckBox;
    
    /** The completed check box. */
    private JCheckBox completedCheckBox;
    
    /** The error check box. */
    private JCheckBox errorCheckBox;
    
    /** The pending check box. */
    private JCheckBox pendingCheckBox;
    
    /** The purge button. */
    private JButton purgeButton;
    
    /** The button panel. */
    private JPanel buttonPanel;
    
    /** The service combo box. */
    private JComboBox serviceComboBox;
    
    /** The service label. */
    private JLabel serviceLabel;
    
    /** The states label. */
    private JLabel statesLabel;
    
    /** The user combo box. */
    private JComboBox userComboBox;
    
    /** The submitted by label. */
    private JLabel submittedByLabel;
}
