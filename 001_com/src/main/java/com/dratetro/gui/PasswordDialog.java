package com.dratetro.gui;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** This dialog lets a user set a username and password.  It can be used
* to prompt for it only, modify it only, or both.
*
*/
public class PasswordDialog extends AvDialog {
	
	/**
	 * Sentinel for either length bound; any other value, including 0, is enforced as a limit.
	 */
	public static final int kNoLimit = -1;
	
	/**
	 * Named flag values let call sites read as words; disallowing empty passwords is the true
	 * value.
	 */
	public static final boolean kDisallowEmptyPasswords = true;
	public static final boolean kAllowEmptyPasswords = false;
	
	public static final boolean kWantUserName = true;
	public static final boolean kDontWantUserName = false;
	
	public static final boolean kChangingPassword = true;
	public static final boolean kNotChangingPassword = false;
	
	/**
	 * A null list turns the taboo check off entirely.
	 */
	public static final String[] kNoTabooPasswords = null;
	public static final String kNoHelp = null;
	
	private AvTextField iUserName;
	private AvPasswordField iPassword1;
	private AvPasswordField iPassword2;
	private JButton iOKButton = NewButton("OK", null);
	private JButton iCancelButton = NewButton("Cancel", null);
	private boolean iUpdated = false;
	private boolean iDisallowEmptyPasswords = true;
	private int iMinPasswordLength = kNoLimit;
	private int iMaxPasswordLength = kNoLimit;
	private String[] iTabooPasswords;
	private String iHelpURL;
	private JButton iHelpButton;
	private Frame iParent;

	private void SetUpComponents(Container theContentPane,
				     String theMessage, 
			   String theInitialPassword,
			   String theInitialUserName,
			   boolean theWantUserNameFlag,
			   boolean theChangingPasswordFlag,
			   boolean theDisallowEmptyPasswordsFlag,
			   int theMinPasswordLength,
			   int theMaxPasswordLength,
			   String[] theTabooPasswords,
			   String theHelpURL) 
	{
	    theContentPane.setLayout(new GridBagLayout());
	    int aRow = 0;
	    
	    if (theMessage != null) {
		AvLabel aTitle = new AvLabel(theMessage);
		theContentPane.add(aTitle, SetUpGBC(0, aRow, 0, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 10, 10, 0, 10));
		aRow++;
	    }
	    // The user name row appears when a name is wanted, or when one is given only to display.
	    // In the display case it is a read-only label and GetUserName returns null.
	    if ((theInitialUserName != null) || (theWantUserNameFlag == kWantUserName)) {
		AvLabel aUserNameLabel = new AvLabel("User Name:");
		theContentPane.add(aUserNameLabel, SetUpGBC(0, aRow, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 10, 10, 0, 10));
		
		if (theWantUserNameFlag == kWantUserName) {
		    iUserName = new AvTextField(15);
		    if (theInitialUserName != null) {
			iUserName.setText(theInitialUserName);
		    }
		    theContentPane.add(iUserName, SetUpGBC(1, aRow, 0, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 10, 10, 0, 10));
		}
		else {
		    AvLabel aFakeUserName = new AvLabel(theInitialUserName);
		    theContentPane.add(aFakeUserName, SetUpGBC(1, aRow, 0, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 10, 10, 0, 10));
		}
		aRow++;
	    }

	    AvLabel aPassword1Label = null;
	    // Changing mode adds a confirmation field; its presence (iPassword2 non-null) is what
	    // enables the match check in DoOK.
	    if (theChangingPasswordFlag == kChangingPassword) {
		aPassword1Label = new AvLabel("New Password:");
	    }
	    else {
		aPassword1Label = new AvLabel("Password:");
	    }
	    theContentPane.add(aPassword1Label, SetUpGBC(0, aRow, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 10, 10, 0, 10));
	    
	    // An initial password is prefilled only when not changing it; when changing, both fields
	    // start empty, so the default constructor's "" is unused.
	    if ((theInitialPassword != null) && (theChangingPasswordFlag != kChangingPassword)) {
		iPassword1 = new AvPasswordField(theInitialPassword, 15);
	    }
	    else {
		iPassword1 = new AvPasswordField(15);
	    }
	    theContentPane.add(iPassword1, SetUpGBC(1, aRow, 0, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 10, 10, 0, 10));
	    aRow++;

	    if (theChangingPasswordFlag == kChangingPassword) {
		AvLabel aConfirmPasswordLabel = new AvLabel("Confirm New Password:");
		theContentPane.add(aConfirmPasswordLabel, SetUpGBC(0, aRow, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 10, 10, 0, 10));

		iPassword2 = new AvPasswordField(15);
		theContentPane.add(iPassword2, SetUpGBC(1, aRow, 0, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 10, 10, 0, 10));
		aRow++;
	    }
	    
	    if (theHelpURL != null) {
	    	iHelpURL = theHelpURL;
	    	iHelpButton = NewButton("Help", null);
	    	// Help takes column 0 of the last row, beside the OK and Cancel panel in column 1.
	    	theContentPane.add(iHelpButton, SetUpGBC(0, aRow, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, 10, 10, 10, 10));
	    }
	    JPanel okCancelPanel = new JPanel();
	    okCancelPanel.setOpaque(false);
	    okCancelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	    okCancelPanel.add(iCancelButton);
	    okCancelPanel.add(iOKButton);
	    theContentPane.add(okCancelPanel, SetUpGBC(1, aRow, 0, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 10, 10, 10, 10));
	    
	    SymAction lSymAction = new SymAction();
	    iCancelButton.addActionListener(lSymAction);
	    iOKButton.addActionListener(lSymAction);
	    if(iHelpButton!=null){
	    	iHelpButton.addActionListener(lSymAction);
	    }
	}

	/**
	 * Constructor
	 * @param theParent java.awt.Frame
	 * @param theTitle java.lang.String
	 * @param theMessage java.lang.String
	 * @param theInitialPassword java.lang.String
	 * @param theInitialUserName java.lang.String
	 * @param theWantUserNameFlag boolean
	 * @param theChangingPasswordFlag boolean
	 * @param theDisallowEmptyPasswordsFlag boolean
	 * @param theMinPasswordLength int
	 * @param theMaxPasswordLength int
	 * @param theTabooPasswords String[]
	 * @param theHelpURL java.lang.String
	 */
	public PasswordDialog(Frame theParent, 
			      String theTitle, 
			      String theMessage,
			      String theInitialPassword,
			      String theInitialUserName,
			      boolean theWantUserNameFlag,
			      boolean theChangingPasswordFlag,
			      boolean theDisallowEmptyPasswordsFlag,
			      int theMinPasswordLength,
			      int theMaxPasswordLength,
			      String[] theTabooPasswords,
			      String theHelpURL)
	{
		super(theParent, theTitle, true);
		iParent = theParent;
		iDisallowEmptyPasswords = theDisallowEmptyPasswordsFlag;
		iMinPasswordLength = theMinPasswordLength;
		iMaxPasswordLength = theMaxPasswordLength;
		iTabooPasswords = theTabooPasswords;

		SetUpComponents(getContentPane(),
				theMessage, 
				theInitialPassword,
				theInitialUserName,
				theWantUserNameFlag,
				theChangingPasswordFlag,
				theDisallowEmptyPasswordsFlag,
				theMinPasswordLength,
				theMaxPasswordLength,
				theTabooPasswords,
				theHelpURL);
		// Components that were not created (user name, confirmation, Help) are still null in this
		// list.
		JComponent [] tabComps = new JComponent [] { iUserName, iPassword1, iPassword2, iHelpButton, iCancelButton, iOKButton };
		SetUpFocus(tabComps, null);
		SetOKCancelHelp(iOKButton, iCancelButton, iHelpButton);

		PositionWindow(theParent);
	}

	/**
	 * Constructor
	 */
	public PasswordDialog(){
		this(null, "Password", "Please enter your password here.", "", null,
				kDontWantUserName, kChangingPassword, kDisallowEmptyPasswords, kNoLimit, kNoLimit,
				kNoTabooPasswords, kNoHelp);
	}

	/**
	 * Return requested user name
	 * @return java.lang.String
	 */
	public String GetUserName() {
		String aUserName = null;
		if (iUserName != null) {
			aUserName = iUserName.getText();
		}
		return aUserName;
	}
	
	/**
	 * Return requested password
	 * @return java.lang.String
	 */
	public String GetPassword() {
		// iPassword1 is always created, so this needs no null check; it returns whatever text
		// remains after any clearing by failed checks.
		String aPasswordString = new String(iPassword1.getPassword());
		return aPasswordString;
	}
	
	/**
	 * Run the dialog
	 * @return boolean 
	 */
	public boolean Run() {
		// The dialog was created modal, so this call blocks until DoOK or DoCancel hides it; the
		// flag is read only afterwards.
		setVisible(true);
		return iUpdated;
	}

	/**
	 * Password Dialog (Test)
	 * @param args java.lang.String[]
	 */
	public static void main(String[] args) {
		String[] aTabooList = {"foo",  "bar", "foobar"};
		PasswordDialog aPasswordDialog = new PasswordDialog(null, 
			"Password Dialog", 
			"Please enter a new password here.", 
			"", 
			"",
			kWantUserName,
			kChangingPassword, 
			kDisallowEmptyPasswords, 
			4, 
			12, 
			aTabooList,
			null);
		if (aPasswordDialog.Run()) {
			System.out.println("The username you entered was: " + aPasswordDialog.GetUserName());
			System.out.println("The password you entered was: " + aPasswordDialog.GetPassword());
		}
		else {
			System.out.println("You hit Cancel.");
		}
		System.exit(0);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == iCancelButton)
				DoCancel();
			else if (object == iOKButton)
				DoOK();
		}
	}

	/** void DoCancel()
	 * This method should be called when the user presses the Cancel button.  It tells the 
	 * calling program that the password values it passed to this dialog shouldn't be changed
	 */
	void DoCancel() {
		setVisible(false);
	}

	/** boolean PasswordsEqual(char [], char [])
	 * Returns true if thePw1 and thePw2 contain exactly the same contents.
	 */
	private boolean PasswordsEqual(char [] thePw1, char [] thePw2) {
		boolean retVal = true;
		// Lengths are compared first so the loop never indexes past the shorter array; both arrays
		// must be non-null.
		if (thePw1.length != thePw2.length) {
			retVal = false;
		} else {
			for (int i = 0; i < thePw1.length; i++) {
				if (thePw1[i] != thePw2[i]) {
					retVal = false;
					break;
				}
			}
		}
		return retVal;
	}
	
	/** void DisplayMessage(String theMessage)
	 * Display theMessage to the user in a dialog box.
	 */
	void DisplayMessage(String theMessage) {
		// Messages are parented to the owner frame, which may be null, rather than to this dialog.
		AvOptionPane.showMessageDialog(iParent, theMessage, AvOptionPane.INFORMATION_MESSAGE);
	}

	/** void DoOK()
	 * Validates the entered values and hides the dialog if all checks pass.
	 */
	void DoOK() {
		// The flag starts true and each check below runs only while it is still true. The first
		// failing check shows its message and the rest are skipped. Run returns this flag once the
		// dialog is hidden.
		iUpdated = true;

		// Check to be sure that the password has a non-zero length if empty passwords aren't allowed
		// AND
		// the two passwords match

		// User name field must contain something.
		if (iUpdated && (iUserName != null)) {
			String aUserName = iUserName.getText();
			if (aUserName == null) {
				iUpdated = false;
			}
			else if (aUserName.length() == 0) {
				iUpdated = false;
			}
			if (iUpdated == false) {
			    DisplayMessage("The user name field cannot be empty. Please enter a valid user "
				    + "name."); 
			    // Only the first password field is cleared here, unlike ResetPasswords.
			    iPassword1.setText("");
			    iUserName.requestFocus();
			}
		}

		// Make sure that passwords match
		if (iUpdated && (iPassword2 != null)) {
			if (!PasswordsEqual(iPassword1.getPassword(), iPassword2.getPassword())) {
				iUpdated = false;
				DisplayMessage("The password fields don't match. Please re-enter "
				    + "the passwords."); 
				ResetPasswords();
			}
		}

		// Disallow empty passwords if the caller specifically requested it
		if (iUpdated && iDisallowEmptyPasswords) {
			char [] p1 = iPassword1.getPassword();
			// An empty array passes the alphanumeric check below, so only this check or a minimum
			// length rejects an empty password.
			if (p1 == null || p1.length == 0) {
				iUpdated = false;
				DisplayMessage("The password field cannot be empty. Please enter a valid password."); 
			}
		}

		// Password must be alphanumeric.
		if (iUpdated && !ValidPassword(iPassword1.getPassword())) {
			DisplayMessage("The password must consist of alphanumeric characters only. Please try again."); 
			ResetPasswords();
			iUpdated = false;
		}
		
		// Make sure that the password isn't too short or too long.
		if (iUpdated) {
			char [] pw = iPassword1.getPassword();
			// Both bounds are inclusive. With min 4 and max 12, lengths 4 to 12 pass and 3 or 13
			// fail. The message names only the bounds that are set.
			if ((iMinPasswordLength != kNoLimit && pw.length < iMinPasswordLength)
			|| (iMaxPasswordLength != kNoLimit && pw.length > iMaxPasswordLength)) {
				if (iMinPasswordLength == kNoLimit) {
					DisplayMessage("The password must contain " + iMaxPasswordLength + 
					    " or fewer characters."); 
				}
				else if (iMaxPasswordLength == kNoLimit) {
					DisplayMessage("The password must contain at least " + iMinPasswordLength +
					    " characters.");
				}
				else {
					DisplayMessage("The password must contain between " + iMinPasswordLength
					    + " and " + iMaxPasswordLength + 
					    " characters.");
				} 
				ResetPasswords();
				iUpdated = false;
			}
		}

		// Make sure that the password isn't taboo
		if (iUpdated 
		&&  iTabooPasswords != null 
		&&  PasswordIsTaboo(new String(iPassword1.getPassword()))) {
			DisplayMessage("The password you entered is not allowed. Please try another."); 
			ResetPasswords();
			iUpdated = false;
		}
		
		// If all of the above checks have passed, then hide the Dialog.
		if (iUpdated) {
			setVisible(false);
		}
	}

	/** private boolean PasswordIsTaboo(String)
	 * Check whether thePw can be found in iTabooPasswords[].
	 * Return true if it exists; return false if it doesn't.
	 */
	private boolean PasswordIsTaboo(String thePw) {
		boolean result = false;
		if (iTabooPasswords != null) {
			for (int i = 0; i < iTabooPasswords.length; i++) {
				// Every list element must be non-null, or equals is called on null and throws.
				if (iTabooPasswords[i].equals(thePw)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/** private void ResetPasswords()
	 * Clear out the iPassword1 and iPassword2 fields.
	 */
	private void ResetPasswords() {
		iPassword1.setText("");
		if (iPassword2 != null) {
			iPassword2.setText("");
		}
	}

	/** private boolean ValidPassword(char [])
	 * Returns true if thePw is alphanumeric; otherwise returns false.
	 */
	private boolean ValidPassword(char [] thePw) {
		boolean result = true;
		char ch;
		for (int i = 0; i < thePw.length; i++) {
			ch = thePw[i];
			// Only ASCII letters and digits pass; accented letters and other Unicode letters or
			// digits are rejected.
			if ((ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z') && (ch < '0' || ch > '9')) {
				result = false;
				break;
			}
		}
		return result;
	}
}
