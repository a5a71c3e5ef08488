/*
 * Swing form that edits one user's account details. The constructor copies an optional UserInfo's
 * values into working strings, turning nulls into empty text or false. buildLayout then builds
 * labelled inputs seeded from those strings. Save checks the username and the two password
 * entries, writes every value into the dialog's own userInfo field, records USER_OK and disposes
 * the dialog. Cancel or closing the window leaves USER_CANCEL. Callers show the dialog and, once
 * it has closed, read getAction and then getUserInfo.
 */
package com.dratetro.dms.admin_ui.ui;

import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UserInfoDialog extends JDialog
{
	public static final int USER_CANCEL = 0;
	public static final int USER_OK 	= 1;
	
	/**
	 * Result reported by getAction. It starts as USER_CANCEL, so closing the window through its
	 * frame, which only disposes it, reads as a cancel.
	 */
	private int action = USER_CANCEL;
			
	//	declare fields
	UserInfo userInfo = new UserInfo();
	
	/**
	 * True when a UserInfo was passed in; the constructor then makes the username field read-only.
	 */
	boolean existingUser = false;
	
	/**
	 * Working copies of the displayed values. The constructor fills them, buildLayout reads them
	 * to seed the inputs, and save overwrites the name and password ones with trimmed entries.
	 */
	String  userName = "";
	String  realName = "";
	String  email	 = "";
	String  phone	 = "";
	String  password = "";
	String  confirmPassword = "";
	boolean isAdmin	 = false;
	boolean passwordEdited = false;
	/**
	 * Password of the user passed in. save keeps it to tell whether the entered password is
	 * unchanged, and if so to carry its encryption flag across.
	 */
	Password originalPassword = new Password();
		      
	/** Creates new form UserInfoDialog */
    public UserInfoDialog (Frame parent, boolean modal, UserInfo userInfo, boolean canEditAdmin)
    {
        super(parent, modal);
        
        // A non-null argument marks an edit of an existing user.
        if (userInfo != null) {
        	existingUser = true;
        }
        else {
        	// This assigns the parameter, not the field. With no user given, the null checks below
        	// read a blank object and yield empty strings and false, while the field userInfo
        	// stays its own fresh instance.
        	userInfo = new UserInfo();
        }
        
        userName  = (userInfo.iUserName == null)       ? "" : userInfo.iUserName;
        realName  = (userInfo.iRealName == null)       ? "" : userInfo.iRealName;
        email     = (userInfo.iEMailAddress == null)   ? "" : userInfo.iEMailAddress;
        phone     = (userInfo.iPhone == null)          ? "" : userInfo.iPhone;
        // The first password input shows the text of the existing Password object, so an untouched
        // password can be saved again as is.
        password  = (userInfo.iPassword == null)       ? "" : userInfo.iPassword.toString();
        // Both password inputs start with the same text, so if neither is focused, save's match
        // check passes.
        confirmPassword = password;
        isAdmin   = (userInfo.iIsAdmin == null)        ? false : userInfo.iIsAdmin.booleanValue();
        originalPassword = (userInfo.iPassword == null) ? new Password() : userInfo.iPassword;
        

        
        // Must come before the next lines: saveButton, userNameField and adminCheckBox stay null
        // until buildLayout creates them.
        buildLayout();
        
        // Runs after buildLayout's pack, so centring uses the dialog's final size.
        setLocationRelativeTo(parent);
        
        // Pressing Enter anywhere in the dialog triggers save.
        getRootPane().setDefaultButton(saveButton);
        
        if (existingUser) {
        	userNameField.setEditable(false);
        }
        
        // The box is only disabled. save still reads isSelected, so the loaded admin value is
        // written back unchanged.
        if (!canEditAdmin) {
        	adminCheckBox.setEnabled(false);
        }
    }

	/**
	 * Holds the entered values only after a successful save. After a cancel it is the blank
	 * instance created with the dialog, not the object passed to the constructor.
	 */
	public UserInfo getUserInfo()
	{
		return userInfo;
	}
	
	/**
	 * USER_OK after a successful save, otherwise USER_CANCEL; only meaningful once the dialog has
	 * been disposed.
	 */
	public int getAction()
	{
		return action;
	}

	/**
	 * Creates every component, seeds it from the working strings and places it on a two-column
	 * GridBagLayout. Labels go in column 0 anchored east, inputs in column 1 filling horizontally,
	 * text entries in rows 0 to 5, the admin box in row 6 and the buttons across both columns in
	 * row 7.
	 */
	private void buildLayout()
	{
		// initialise labels
		userNameLabel = new JLabel();
		passwordLabel = new JLabel();
		confirmLabel  = new JLabel();
		realNameLabel = new JLabel();
		emailLabel    = new JLabel();
		phoneLabel    = new JLabel();
		
		// initialise fields
		password1Field = new JPasswordField();
		// setName gives each component a fixed identifier, separate from its localized label text.
		password1Field.setName("pwd1");
		
		password2Field = new JPasswordField();
		password2Field.setName("pwd2");
		
		userNameField  = new JTextField();
		userNameField.setName("txtUserName");
		
		realNameField  = new JTextField();
		realNameField.setName("txtRealName");
		
		emailField     = new JTextField();
		emailField.setName("txtEmail");

		phoneField     = new JTextField();
		phoneField.setName("txtPhone");
		
		adminCheckBox  = new JCheckBox();
		adminCheckBox.setName("checkboxAdmin");
		
		// initialise buttons
		buttonPanel    = new JPanel();
		saveButton     = new JButton();
		saveButton.setName("btnSave");

		cancelButton     = new JButton();
		cancelButton.setName("btnUserInfoCancel");
		
		// Closing through the window frame only disposes the dialog; action keeps whatever value
		// it had.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		
		getContentPane().setLayout(new GridBagLayout());
				
		// User Name Label
		userNameLabel.setText(LocalizationHelper.getString("Username"));
		
		// The username label and field set no gridx or gridy, so their cells come from
		// GridBagLayout's relative placement rather than fixed coordinates like the other rows.
		GridBagConstraints userNameLabelConstraint = new GridBagConstraints();
		userNameLabelConstraint.anchor = GridBagConstraints.EAST;
		userNameLabelConstraint.insets = new Insets(10, 0, 0, 10);
		getContentPane().add(userNameLabel, userNameLabelConstraint);
		
		// Password
		passwordLabel.setText(LocalizationHelper.getString("Password"));
		
		GridBagConstraints passwordLabelConstraint = new GridBagConstraints();
		passwordLabelConstraint.gridx=0;
		passwordLabelConstraint.gridy=1;
		passwordLabelConstraint.anchor = GridBagConstraints.EAST;
		passwordLabelConstraint.insets = new Insets(5, 0, 0, 10);
		getContentPane().add(passwordLabel,passwordLabelConstraint);

		// Re Enter Password
		confirmLabel.setText(LocalizationHelper.getString("Retype Password"));
		
		GridBagConstraints confirmLabelConstraint = new GridBagConstraints();
		confirmLabelConstraint.gridx=0;
		confirmLabelConstraint.gridy=2;
		confirmLabelConstraint.anchor = GridBagConstraints.EAST;
		confirmLabelConstraint.insets = new Insets(5, 20, 0, 10);
		getContentPane().add(confirmLabel,confirmLabelConstraint);

		// Real Name
		realNameLabel.setText(LocalizationHelper.getString("Real Name"));
		
		GridBagConstraints realNameLabelConstraint = new GridBagConstraints();
		realNameLabelConstraint.gridx=0;
		realNameLabelConstraint.gridy=3;
		realNameLabelConstraint.anchor = GridBagConstraints.EAST;
		realNameLabelConstraint.insets = new Insets(5, 0, 0, 10);
		getContentPane().add(realNameLabel,realNameLabelConstraint);

		// eMail
		emailLabel.setText(LocalizationHelper.getString("eMail"));
		
		GridBagConstraints emailLabelConstraint = new GridBagConstraints();
		emailLabelConstraint.gridx=0;
		emailLabelConstraint.gridy=4;
		emailLabelConstraint.anchor = GridBagConstraints.EAST;
		emailLabelConstraint.insets = new Insets(5, 0, 0, 10);
		getContentPane().add(emailLabel,emailLabelConstraint);
		
		// Phone
		phoneLabel.setText(LocalizationHelper.getString("Phone"));
		
		GridBagConstraints phoneLabelConstraint = new GridBagConstraints();
		phoneLabelConstraint.gridx=0;
		phoneLabelConstraint.gridy=5;
		phoneLabelConstraint.anchor = GridBagConstraints.EAST;
		phoneLabelConstraint.insets = new Insets(5, 0, 0, 10);
		getContentPane().add(phoneLabel,phoneLabelConstraint);

		//	Password1 field
		password1Field.setText(password);
		// Each time either password input gains focus it is emptied and passwordEdited is set, so
		// the user retypes both. If both are cleared and left blank, they match and an empty
		// password is saved.
		password1Field.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{	clearPassword1(evt);
			}
		});
		
		GridBagConstraints pwd1FieldConstraint = new GridBagConstraints();
		pwd1FieldConstraint.gridx=1;
		pwd1FieldConstraint.gridy=1;
		pwd1FieldConstraint.fill = GridBagConstraints.HORIZONTAL;
		pwd1FieldConstraint.anchor = GridBagConstraints.WEST;
		pwd1FieldConstraint.insets = new Insets(5, 0, 0, 20);
		getContentPane().add(password1Field, pwd1FieldConstraint);
		
		// confirm Password2 field
		password2Field.setText(confirmPassword);
		password2Field.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{	clearPassword2(evt);
			}
		});
		
		GridBagConstraints pwd2FieldConstraint = new GridBagConstraints();
		pwd2FieldConstraint.gridx=1;
		pwd2FieldConstraint.gridy=2;
		pwd2FieldConstraint.fill = GridBagConstraints.HORIZONTAL;
		pwd2FieldConstraint.anchor = GridBagConstraints.WEST;
		pwd2FieldConstraint.insets = new Insets(5, 0, 0, 20);
		getContentPane().add(password2Field, pwd2FieldConstraint);
		
		// User Name Field
		userNameField.setText(userName);
		
		GridBagConstraints userNameFieldConstraint = new GridBagConstraints();
		userNameFieldConstraint.fill = GridBagConstraints.HORIZONTAL;
		userNameFieldConstraint.anchor = GridBagConstraints.WEST;
		userNameFieldConstraint.insets = new Insets(10, 0, 0, 20);
		getContentPane().add(userNameField, userNameFieldConstraint);
		
		// Real Name Field
		realNameField.setText(realName);
		
		GridBagConstraints realNameFieldConstraint = new GridBagConstraints();
		realNameFieldConstraint.gridx=1;
		realNameFieldConstraint.gridy=3;
		realNameFieldConstraint.fill = GridBagConstraints.HORIZONTAL;
		realNameFieldConstraint.anchor = GridBagConstraints.WEST;
		realNameFieldConstraint.insets = new Insets(5, 0, 0, 20);
		getContentPane().add(realNameField, realNameFieldConstraint);
		
		// eMail Field
		emailField.setText(email);
		
		GridBagConstraints emailFieldConstraint = new GridBagConstraints();
		emailFieldConstraint.gridx=1;
		emailFieldConstraint.gridy=4;
		emailFieldConstraint.fill = GridBagConstraints.HORIZONTAL;
		emailFieldConstraint.anchor = GridBagConstraints.WEST;
		emailFieldConstraint.insets = new Insets(5, 0, 0, 20);
		getContentPane().add(emailField, emailFieldConstraint);
		
		// Phone Field
		phoneField.setText(phone);
		
		GridBagConstraints phoneFieldConstraint = new GridBagConstraints();
		phoneFieldConstraint.gridx=1;
		phoneFieldConstraint.gridy=5;
		phoneFieldConstraint.fill = GridBagConstraints.HORIZONTAL;
		phoneFieldConstraint.anchor = GridBagConstraints.WEST;
		phoneFieldConstraint.insets = new Insets(5, 0, 0, 20);
		getContentPane().add(phoneField, phoneFieldConstraint);
		
		// Admin Check Box
		adminCheckBox.setSelected(isAdmin);
		adminCheckBox.setText(LocalizationHelper.getString("Is Administrator"));
		
		GridBagConstraints adminCheckBoxConstraint = new GridBagConstraints();
		adminCheckBoxConstraint.gridx=1;
		adminCheckBoxConstraint.gridy=6;
		adminCheckBoxConstraint.anchor = GridBagConstraints.WEST;
		adminCheckBoxConstraint.insets = new Insets(10, 0, 0, 0);
		getContentPane().add(adminCheckBox, adminCheckBoxConstraint);

		saveButton.setText(LocalizationHelper.getString("Save"));
		saveButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed (java.awt.event.ActionEvent evt)
			{
				save(evt);
			}
		});
		
		buttonPanel.add(saveButton);
		
		cancelButton.setText(LocalizationHelper.getString("Cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed (java.awt.event.ActionEvent evt)
			{
				cancel(evt);
			}
		});
		
		buttonPanel.add(cancelButton);
		
		GridBagConstraints buttonPanelConstraint = new GridBagConstraints();
		buttonPanelConstraint.gridx=0;
		buttonPanelConstraint.gridy=7;
		// Spans both columns so the Save and Cancel pair sits centred under labels and inputs.
		buttonPanelConstraint.gridwidth=2;
		buttonPanelConstraint.insets = new Insets(10, 60, 10, 60);
		getContentPane().add(buttonPanel, buttonPanelConstraint);

		// Sizes the dialog to its components' preferred sizes, so it must follow every add.
		pack();	
	}
	
	private void clearPassword2(FocusEvent evt)
	{
		password2Field.setText("");
		passwordEdited = true;
	}

	private void clearPassword1(FocusEvent evt)
	{
		password1Field.setText("");
		passwordEdited = true;
	}

	/**
	 * Leaves userInfo untouched and closes the dialog.
	 */
	private void cancel(java.awt.event.ActionEvent evt)
	{
		action = USER_CANCEL;
		
		dispose();
	}

	/**
	 * Checks run in order: spaces, empty username, then password match. Any failure shows an error
	 * and returns without disposing, so the user can correct the entry.
	 */
	private void save(java.awt.event.ActionEvent evt)
	{
		// Surrounding blanks are dropped, so " bob " becomes "bob".
		userName = userNameField.getText().trim();
		
		// Only inner spaces remain after trimming, so "bob smith" is rejected here while "bob " is
		// not.
		if (userName.indexOf(' ') != -1)
		{
			JOptionPane.showMessageDialog(null, LocalizationHelper.getString("Username may not contain spaces"), LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// trim never returns null, so the length test decides. "   " trims to "" and is rejected.
		if (userName == null || userName.length() < 1)
		{
			//  set error message
			JOptionPane.showMessageDialog(null, LocalizationHelper.getString("You must enter a Username"), LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Both entries are trimmed before comparing, so "abc " and "abc" match and "abc" is saved.
		password        = new String(password1Field.getPassword()).trim();
		confirmPassword = new String(password2Field.getPassword()).trim();

		if (!password.equals(confirmPassword))
		{
			JOptionPane.showMessageDialog(null, LocalizationHelper.getString("Password entries do not match"), LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		//	collect data
		userInfo.setUserName(userName);
		userInfo.setRealName(realNameField.getText());
		userInfo.setPassword(new Password(password));
		userInfo.setEMailAddress(emailField.getText());
		userInfo.setPhone(phoneField.getText());
		userInfo.setIsAdmin(adminCheckBox.isSelected());
		
		// When the entered text equals the original Password's text, the original's encryption
		// flag is copied onto both the new Password and the UserInfo. An unchanged password thus
		// keeps its encrypted state rather than the flag the new Password object was built with.
		if (originalPassword.iPassword.compareTo(password) == 0)
		{
			userInfo.iPassword.setEncrypted(originalPassword.isEncrypted());
			userInfo.setPasswordEncrypted(originalPassword.isEncrypted());
		}

		// Set before dispose so the caller sees USER_OK once the dialog closes.
		action = USER_OK;
		
		dispose();
	}
	
    /** Variables declaration - do not modify */
    // UI Fields
    private JPasswordField password1Field, password2Field;
    /**
     * Every component field below is null until buildLayout assigns it.
     */
    private JTextField emailField, phoneField, realNameField, userNameField;
    private JCheckBox adminCheckBox;
    
    // UI Labels
    private JLabel emailLabel, passwordLabel, phoneLabel, realNameLabel, confirmLabel, userNameLabel;
    
    // UI Buttons
    private JButton saveButton, cancelButton;
    
    // Composite UI Components
    private JPanel buttonPanel;
 
}
