/*
 * Asks the user for the path of a service package file, either typed into a text field or picked
 * with a file chooser. Install accepts the path only when it names an existing regular file that
 * can be read; it then records INSTALL_OK and disposes the dialog. Cancel records INSTALL_CANCEL
 * and disposes. After the dialog closes, the caller reads getAction and then getFilePath. The last
 * file chosen with Browse is kept in a static field, so the next chooser in any instance opens in
 * that file's folder.
 */
package com.dratetro.dms.admin_ui.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class InstallServiceDialog extends javax.swing.JDialog
{
    private Frame owner;
    /**
     * Starts as cancel, so closing the window without pressing Install also reports
     * INSTALL_CANCEL.
     */
    private int action = INSTALL_CANCEL;
	private String pathToServices="";
	
	/** Creates new form InstallServiceDialog */
    public InstallServiceDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
		owner = parent;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        initComponents();
        // Pressing Enter runs the same validation as clicking Install.
        this.getRootPane().setDefaultButton(btnInstall);
        setLocationRelativeTo(parent);
        this.setTitle(LocalizationHelper.getString("Install Service"));
    }

    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        buttonPanel = new javax.swing.JPanel();
        btnInstall = new javax.swing.JButton();
		btnInstall.setName("btnInstall");
        btnCancel = new javax.swing.JButton();
		btnCancel.setName("btnInstallServiceCancel");
        inputPanel = new javax.swing.JPanel();
        pathLabel = new javax.swing.JLabel();
        txtFilePath = new javax.swing.JTextField();
		txtFilePath.setName("txtPackageFilePath");
        btnBrowse = new javax.swing.JButton();
		btnBrowse.setName("btnBrowse");

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        btnInstall.setText(LocalizationHelper.getString("Install"));
        btnInstall.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onInstall(evt);
            }
        });

        buttonPanel.add(btnInstall);

        btnCancel.setText(LocalizationHelper.getString("Cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onCancel(evt);
            }
        });

        buttonPanel.add(btnCancel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The button row spans all three columns of row 1, under the label, field and Browse
        // button placed in row 0.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 20, 0);
        getContentPane().add(buttonPanel, gridBagConstraints);

        inputPanel.setLayout(new java.awt.GridBagLayout());

        pathLabel.setText(LocalizationHelper.getString("Package"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        inputPanel.add(pathLabel, gridBagConstraints);

        // Minimum and preferred sizes are both fixed at 200x20, so the field keeps that size when
        // the dialog is packed.
        txtFilePath.setMinimumSize(new java.awt.Dimension(200, 20));
        txtFilePath.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        inputPanel.add(txtFilePath, gridBagConstraints);

        btnBrowse.setText(LocalizationHelper.getString("Browse") + "...");
        btnBrowse.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                browseForFile(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        inputPanel.add(btnBrowse, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(20, 30, 0, 30);
        getContentPane().add(inputPanel, gridBagConstraints);

        pack();
    }
    private void browseForFile(java.awt.event.ActionEvent evt)
    {
		JFileChooser fc = new JFileChooser();
		fc.setName("fileChooser");
		fc.setDialogTitle(LocalizationHelper.getString("Service Package Location"));
		// lastDirectory holds the last chosen file, not its folder. JFileChooser uses the parent
		// folder when it is given a file that is not a directory.
		if (lastDirectory != null)
			fc.setCurrentDirectory(lastDirectory);
		
        // Only an approved choice fills the field and updates the shared lastDirectory. Cancelling
        // the chooser leaves both unchanged.
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            txtFilePath.setText(fc.getSelectedFile().getAbsolutePath());
			lastDirectory = fc.getSelectedFile();
        }
    }
    private void onInstall(ActionEvent e)
    {
		String path = txtFilePath.getText();
		File file = new File(path);
		
		// isFile is false for a missing path, a directory or an empty field, so all of these show
		// the error and leave the dialog open.
		if (!file.isFile())
		{
			JOptionPane.showMessageDialog(this, LocalizationHelper.formatMessage("File: \"{0}\" is not a file.",path ) +
												"\n\n" + LocalizationHelper.getString("Please enter the path and name of a file"),
											 LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		else if (!file.canRead())
		{
			// An unreadable file also leaves the dialog open with action unchanged, so the user
			// can correct the path.
			JOptionPane.showMessageDialog(this, LocalizationHelper.formatMessage("File: \"{0}\" is not readable.", path) +
												"\n\n" + LocalizationHelper.getString("Please enter the path and name of a file"),
										 LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			// This is the only place action becomes INSTALL_OK.
			action = INSTALL_OK;
			this.dispose();
		}
	}

    private void onCancel(ActionEvent e)
    {
        action = INSTALL_CANCEL;
        this.dispose();
    }
	
//----------------------------------- Getters ----------------------------------------
	
	public String getFilePath()
	{
		// Returns whatever is in the field at the time of the call, whatever the action, so
		// callers should check getAction first.
		return txtFilePath.getText();
	}
	
    public int getAction()
    {
        return action;
    }

	/**
	 * Static, so it is shared by every instance of this dialog within the JVM.
	 */
	static private File lastDirectory = null;
	private JTextField txtFilePath;
	private JButton btnCancel;
	private JButton btnInstall;
	private JButton btnBrowse;
	private JLabel pathLabel;
	private JPanel buttonPanel;
	private JPanel inputPanel;
    /**
     * Values returned by getAction.
     */
    public static final int INSTALL_CANCEL = 0;
    public static final int INSTALL_OK = 1;

    

}
