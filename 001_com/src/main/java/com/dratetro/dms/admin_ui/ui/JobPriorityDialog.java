/*
 * Lets the user pick a job priority from 1 to 100 with a spinner. The constructor builds the
 * components and then puts the caller's initial priority into a spinner model. OK checks the
 * range, records PRIORITY_OK and disposes the dialog. Cancel or closing the window disposes it and
 * leaves PRIORITY_CANCEL. For a modal dialog the caller reads getAction and getPriority once it
 * returns.
 */
package com.dratetro.dms.admin_ui.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;

/**
 * Allows interaction with user for setting the priority of a Job
 */
public class JobPriorityDialog extends javax.swing.JDialog
{
    public static final int PRIORITY_CANCEL = 0;

    public static final int PRIORITY_OK = 1;
    /** Creates new form JobPriority */
    public JobPriorityDialog(java.awt.Frame parent, boolean modal, int initialPriority)
    {
        super(parent, modal);

        initComponents();
        getRootPane().setDefaultButton(okButton);
        // This replaces the default spinner model with fixed bounds 1..100 and step 1.
        // SpinnerNumberModel throws IllegalArgumentException if initialPriority is outside 1..100.
        prioritySpinner.setModel(new SpinnerNumberModel(initialPriority, 1, 100, 1));
        setLocationRelativeTo(parent);
    }

    /** Provide the user selected priority
     *
     * @return the selected priority
     */
    public int getPriority()
    {
        // The cast holds because the model was built from int arguments, so it holds Integer
        // values.
        return ((Integer) prioritySpinner.getValue()).intValue();
    }

    /** Return which action the user chose
     *
     * @return PRIORITY_OK or PRIORITY_CANCEL
     */
    public int getAction()
    {
        return action;
    }

    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        priorityLabel = new javax.swing.JLabel();
        prioritySpinner = new javax.swing.JSpinner();
		prioritySpinner.setName("spinPriority");
        okButton = new javax.swing.JButton();
		okButton.setName("btnOk");
        cancelButton = new javax.swing.JButton();
		cancelButton.setName("btnJobPriorityCancel");

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(LocalizationHelper.getString("Set Job Priority"));
        priorityLabel.setText(LocalizationHelper.getString("Priority"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        // The label and spinner leave gridx and gridy unset, so they sit side by side on the first
        // row; the buttons are placed explicitly on row 1.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(30, 30, 0, 5);
        getContentPane().add(priorityLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(30, 5, 0, 30);
        getContentPane().add(prioritySpinner, gridBagConstraints);

        okButton.setText(LocalizationHelper.getString("Ok"));
        // Minimum, preferred and maximum sizes are all fixed at 65x23, so the label text does not
        // change the OK button's size.
        okButton.setMaximumSize(new java.awt.Dimension(65, 23));
        okButton.setMinimumSize(new java.awt.Dimension(65, 23));
        okButton.setPreferredSize(new java.awt.Dimension(65, 23));
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onOk(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 30, 0);
        getContentPane().add(okButton, gridBagConstraints);

        cancelButton.setText(LocalizationHelper.getString("Cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onCancel(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 30, 30);
        getContentPane().add(cancelButton, gridBagConstraints);

        pack();
    }

    /**
     * Cancel only disposes; action keeps its initial PRIORITY_CANCEL value.
     */
    private void onCancel(ActionEvent evt)
    {
        dispose();
    }

    private void onOk(ActionEvent evt)
    {
        Integer priority = ((Integer) prioritySpinner.getValue());

        // Checks the same 1..100 bounds as the spinner model before accepting the value. If it
        // fails, the error is shown and the dialog stays open.
        if ((priority.intValue() < 1) || (priority.intValue() > 100))
        {
            JOptionPane.showMessageDialog(this, LocalizationHelper.getString("Priority must be between 1 and 100"),
                                          LocalizationHelper.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            action = PRIORITY_OK;
            dispose();
        }
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel priorityLabel;
    private javax.swing.JSpinner prioritySpinner;

    /**
     * Stays PRIORITY_CANCEL unless onOk accepts a value.
     */
    private int action = PRIORITY_CANCEL;
}
