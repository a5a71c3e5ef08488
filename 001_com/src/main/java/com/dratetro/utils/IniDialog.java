/*
 * Turns a Properties object into a settings form and writes edits back into it. Keys encode a
 * display position after '@', a one-letter type after '%', and the label text, e.g.
 * '@3%pLog_File'. PropertiesToDialogItems sorts keys by position, and AddPropertyItem builds a
 * label and a matching editor for each visible row. The editors are kept in iComponents in row
 * order, and DialogItemsToProperties walks the keys in the same order to read each editor back by
 * row index, so both passes must skip the same keys. OK sets the updated flag and hides the
 * dialog; Cancel or closing the window only hides it.
 */
package com.dratetro.utils;

import com.dratetro.gui.AvDialog;
import com.dratetro.gui.AvFileChoosers;
import com.dratetro.gui.AvLabel;
import com.dratetro.gui.AvTextField;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;

class IniDialog extends AvDialog
{
	/**
	 * Set only by DoOK, so it stays false after Cancel or closing the window; this is how the
	 * caller tells the two apart.
	 */
	boolean iUpdated = false;
	
	public boolean GetUpdated()
	{
		return iUpdated;
	}
	
	/**
	 * Copies the editors' values into the Properties given to the constructor and returns that
	 * same object, so the caller's instance is changed in place.
	 */
	public Properties GetProperties()
	{
		DialogItemsToProperties();
		return iProperties;
	}

	/**
	 * Returns the number of rows actually shown, which is also the grid row for the help and
	 * OK/Cancel buttons. Hidden items, and Mac-only items off a Mac, take no row: keys at
	 * positions 1, 2 and 3 with 2 hidden give rows 0 and 1 and a return of 2.
	 */
	private int PropertiesToDialogItems()
	{
        int rowNumber = 0;
		
		iComponents = new Vector<JComponent>();
		iTabTables = new Vector<JComponent>();
		
		Enumeration names = iProperties.propertyNames();
		if (names != null && names.hasMoreElements())
		{
			// Items are shown in the order given by the position encoded in their names
			Vector<String> namesSorted = new Vector<String>();
			// Each position must lie in 1..size. A missing or out-of-range position makes
			// setElementAt throw; of two keys with one position only the last is shown.
			namesSorted.setSize(iProperties.size());
			while (names.hasMoreElements())
			{
				String name = (String) names.nextElement();
				namesSorted.setElementAt(name, GetPosition(name) - 1);
			}
			for (int i = 0; i < namesSorted.size(); i++)
			{
				String name = namesSorted.elementAt(i);
				// Slots stay null when two keys share a position, because the vector is only as
				// long as the key count.
				if (name == null) continue;
				String value = (String) iProperties.get(name);
		
				if (AddPropertyItem(name, value, rowNumber))
				{
					rowNumber++;
				}
			}
		}
	
		return rowNumber;
	}

	/**
	 * Must sort and skip exactly as PropertiesToDialogItems does, so that rowNumber here matches
	 * the editor stored for that row; hidden items keep their stored value untouched.
	 */
	private void DialogItemsToProperties()
	{
		int rowNumber = 0;
		
		Enumeration names = iProperties.propertyNames();
		if (names != null && names.hasMoreElements())
		{
			Vector<String> namesSorted = new Vector<String>();
			namesSorted.setSize(iProperties.size());
			while (names.hasMoreElements())
			{
				String name = (String) names.nextElement();
				namesSorted.setElementAt(name, GetPosition(name) - 1);
			}
			for (int i = 0; i < namesSorted.size(); i++)
			{
				String nameLong = namesSorted.elementAt(i);
				if (nameLong == null) continue;
				String nameShort = nameLong;
				// Mac-only items carry their real type after the Mac-only marker
				if (IsMacOnly(nameLong))
				{
					// Example: '@4%M%bBeep' becomes '%M%bBeep' and then '%bBeep', so FindValue
					// sees type 'b'.
					nameShort = RemovePosition(nameLong).substring(2);
				}
				// Only visible items have a component
				if (IsVisible(nameLong))
				{
					JComponent item = iComponents.elementAt(rowNumber);
					String value = FindValue(nameShort, item);
					// The value is stored under the full key, with its position and type codes, so
					// the set of keys never changes.
					iProperties.put(nameLong, value);
					rowNumber++;
				}
			}
		}
	}

	/**
	 * Each branch's cast relies on AddPropertyItem having built that kind of component for the
	 * same type code.
	 */
	private String FindValue(String name, JComponent item)
	{
		String value = null;
		char type = GetType(name);

		switch(type)
		{
			case kPassword :
				if ( item instanceof JPasswordField )
				{
					JPasswordField pf = (JPasswordField) item;
					value = new String(pf.getPassword());
				}
				break;
				
			case kBooleanOnOff:
			case kBooleanYesNo:
			case kBooleanTrueFalse :
			{
				JComboBox popup = (JComboBox) item;
				// Index 0 always holds the true label (On, Yes or True).
				if (popup.getSelectedIndex() == 0)
				{
					value = kBooleanTrueStringValue;
				}
				else
				{
					value = kBooleanFalseStringValue;
				}
				break;
			}
			case kTimeIn15MinuteIncrements : {
				JSpinner spinner = (JSpinner) item;
				value = spinner.getValue().toString();
			}
			break;
				
			default :
			{
				AvTextField field = (AvTextField) item;
				value = field.getText();
				break;
			}
		}
		return value;
	}
	
	/**
	 * Created during field initialisation, before the constructor body runs, so the setup code
	 * below can use them.
	 */
	private JButton iCancelButton = NewButton("Cancel", null);
	private JButton iOKButton = NewButton("OK", null);
	private JButton iHelpButton = NewButton("Help", null);


	private SymAction iSymAction;
	
	private String iHelpURL;
	
	private void SetUpComponents(Container contentPane, String helpURL, String helpSet)
	{
		contentPane.setLayout(new GridBagLayout());

		// Must exist before the rows are built, because each Browse button registers this listener
		// when it is created.
		iSymAction = new SymAction();

		int numRows = PropertiesToDialogItems();

		iHelpURL = helpURL;
		SetupHelp(helpURL, helpSet, numRows);
        
		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout( new FlowLayout(FlowLayout.RIGHT));
		
		buttonPanel.add(iCancelButton);
		buttonPanel.add(iOKButton);
		
		getContentPane().add(buttonPanel,
							 SetUpGBC(1, numRows, 0, 1, 0.0, 0.0,
									  GridBagConstraints.HORIZONTAL,
									  GridBagConstraints.EAST,
									  10, 10, 10, 10));

		iCancelButton.addActionListener(iSymAction);
		iOKButton.addActionListener(iSymAction);
		iHelpButton.addActionListener(iSymAction);

		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);

		// Runs last so the tab order includes every editor and browse button the rows added.
		SetUpFocusStuff();
	}

	private void SetupHelp(String urlString, String helpSet, int numRows)
	{
        // With no help URL, the Help button is never placed on the form.
        if (urlString == null) return;		
		
		iHelpButton.setToolTipText("Open a window displaying help for this dialog");

		getContentPane().add(iHelpButton,
							 SetUpGBC(0, numRows, 1, 1, 0.0, 0.0,
									  GridBagConstraints.NONE,
									  GridBagConstraints.WEST,
									  10, 10, 10, 10));
		
		try 
		{
	    	// Only a URL ending in '.hs' is wired to JavaHelp here, with the help ID defaulting to
	    	// 'IDH_Broker'. A '.chm' URL is handled by DoHelp instead. Errors while loading the
	    	// helpset are ignored, which leaves the button without JavaHelp.
	    	if (urlString.endsWith(".hs"))
	    	{
		    	URL url = new URL(urlString);
		    	HelpSet hs = new HelpSet(null, url);
		    	HelpBroker hb = hs.createHelpBroker();
		    	hb.enableHelpOnButton(iHelpButton, helpSet != null ? helpSet : "IDH_Broker" , hs);
	    	}
		}
		catch (Exception x)
		{
		}		
	}
	
	
	/**
	 * Tab order is the row editors and browse buttons in the order they were added, then Help,
	 * Cancel and OK.
	 */
	private void SetUpFocusStuff()
	{
		iTabTables.addElement(iHelpButton);
		iTabTables.addElement(iCancelButton);
		iTabTables.addElement(iOKButton);

		JComponent comps[] = new JComponent[iTabTables.size()];
		for (int i = 0; i < iTabTables.size(); i++)
		{
			comps[i] = iTabTables.elementAt(i);
		}
		SetUpFocus(comps, iOKButton);
		SetOKCancelHelp(iOKButton, iCancelButton, iHelpButton);
	}

	private Properties iProperties;
	private Vector<JComponent> iComponents;
	private Vector<JComponent> iTabTables;
	private Frame iParent  = null;

    public IniDialog(Frame parent, Properties prop, String dialogTitle, String helpURL)
    {
        this(parent, prop, dialogTitle, helpURL, null);
    }
    
	public IniDialog(Frame parent, Properties prop, String dialogTitle, String helpURL, String helpSet)
	{
		super(parent, dialogTitle, true);

        iParent  = parent;

		iProperties = prop;
		SetUpComponents(getContentPane(), helpURL, helpSet);

		PositionWindow(parent);
	}

	/**
	 * Closing the window from its frame acts like Cancel, so the updated flag stays false.
	 */
	class SymWindow extends WindowAdapter
	{
		@Override
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == IniDialog.this)
				DoCancel();
				
		}
	}

	/**
	 * Element 0 is always the true label, and both AddPropertyItem and FindValue rely on that
	 * index. Any type other than on/off or yes/no gets True/False.
	 */
	private String[] GetBooleanLabels(char inBooleanType)
	{
		String[] strings = new String[2];
		
		switch(inBooleanType)
		{
			case kBooleanOnOff :
				strings[0] = "On";
				strings[1] = "Off";
				break;
			case kBooleanYesNo :
				strings[0] = "Yes";
				strings[1] = "No";
				break;
			default:
				strings[0] = "True";
				strings[1] = "False";
				break;
				
		}
		
		return strings;
	}

	/**
	 * Filled lazily by CalcTFSizes on the first call to either getter, then shared by every text
	 * and password field.
	 */
	private Dimension iMinTFSize = null;
	private Dimension iMaxTFSize = null;
	
	// Text fields get a sample field's height with fixed minimum and maximum widths
	private void CalcTFSizes()
	{
		AvTextField temp = new AvTextField("Hello");
		Dimension dim = temp.getPreferredSize();
		iMinTFSize = new Dimension(kMinTFWidth, dim.height);
		iMaxTFSize = new Dimension(kMaxTFWidth, dim.height);
	}

	private Dimension GetMaxTextFieldSize()
	{
		if (iMaxTFSize == null)
		{
			CalcTFSizes();
		}	
		return iMaxTFSize;
	}
	
	private Dimension GetMinTextFieldSize()
	{
		if (iMinTFSize == null)
		{
			CalcTFSizes();
		}	
		return iMinTFSize;
	}

	/**
	 * Returns false only for hidden items, including Mac-only items off a Mac. Such items add no
	 * component, which keeps iComponents indexed by row.
	 */
	private boolean AddPropertyItem(String name, String value, int rowNumber)
	{
		name = RemovePosition(name);
		
		char type = GetType(name);

		boolean result = true; //Used
				
		if (type == kMacOnly)
		{
			if ( IsMacSystem() )
			{
				// The real type code follows the two-character marker, e.g. '%M%oSound' is treated
				// as on/off on a Mac.
				type = GetType(name.substring(2));
			}
			else
			{
				type = kHidden;
			}
		}
		
		switch(type)
		{	
			case kHidden :
				result = false;
				break;
	
			case kPassword :
			{
				AddLabel(name, rowNumber);					
				JPasswordField password = new JPasswordField(value);
				password.setMinimumSize(GetMinTextFieldSize());
				password.setMaximumSize(GetMaxTextFieldSize());
				password.setPreferredSize(GetMinTextFieldSize());
				AddComponent(password, rowNumber, true, true);
				break;		
			}
			
			case kBooleanOnOff:
			case kBooleanYesNo:
			case kBooleanTrueFalse :
				
				int index = 1;
				String labels[] = GetBooleanLabels(type);
		
				AddLabel(name, rowNumber);
				JComboBox popup = new JComboBox();
				popup.addItem(labels[0]);
				popup.addItem(labels[1]);
		
				// The match is exact and case-sensitive: 'true' selects index 1 and is saved back
				// as 'FALSE'.
				if(value.equals(kBooleanTrueStringValue))
				{
					index = 0;
				}
		
				popup.setSelectedIndex(index);
				AddComponent(popup, rowNumber, false, true);
				break;
			case kTimeIn15MinuteIncrements :{
				AddLabel(name, rowNumber);
				JComponent field = TimeSpinnerFactory.CreateSpinner(value,
						TimeSpinnerFactory.GetTimeValuesInLocaleSpecific15MinuteIncrements());
				AddComponent(field, rowNumber, false, true);
				}
				break;
			case kDirectoryPath :
			case kFilePath : {
				JButton browseButton = null;
				
				AddLabel(name, rowNumber);
				AvTextField field = new AvTextField(value);
								
				field.setMinimumSize(GetMinTextFieldSize());
				field.setMaximumSize(GetMaxTextFieldSize());
				field.setPreferredSize(GetMinTextFieldSize());
				// Path fields don't take the rest of the row, which leaves column 2 for the Browse
				// button.
				AddComponent(field, rowNumber, true, false);
				
				browseButton = NewButton("Browse...", null);
				getContentPane().add(browseButton,
									 SetUpGBC(2, rowNumber, 1, 1, 0.0, 0.0,
											  GridBagConstraints.NONE,
											  GridBagConstraints.WEST,
											  10, 0, 0, 10));

				browseButton.addActionListener(iSymAction);
				iTabTables.addElement(browseButton);
				
				// Lets DoBrowseButton find which field and which kind of chooser belong to the
				// clicked button.
				BrowseItemInfo info = new BrowseItemInfo(browseButton, field, type);
				iBrowseButtons.addElement(info);
			}
			break;
			// Text, integer, floating-point and unknown type codes all get a plain text field,
			// with no number checking.
			default :
				AddLabel(name, rowNumber);
				AvTextField field = new AvTextField(value);
				
				field.setMinimumSize(GetMinTextFieldSize());
				field.setMaximumSize(GetMaxTextFieldSize());
				field.setPreferredSize(GetMinTextFieldSize());
				AddComponent(field, rowNumber, true, true);
				
				break;
		}
	
		return result;
	}
	
	/**
	 * Takes the full key. It must agree with AddPropertyItem on which items get no row, or the
	 * write-back reads the wrong editor.
	 */
	private boolean IsVisible(String name)
	{
		char type = GetType(name);

		boolean result = true;
				
		switch(type)
		{	
			case kHidden :
				result = false;
				break;
	
			case kMacOnly :
	
				if ( !IsMacSystem() )
				{
					result = false;
				}
				break;
		}
		return result;
	}
	
	private boolean IsMacOnly(String name)
	{
		char type = GetType(RemovePosition(name));
	
		boolean result = false;
	
		switch(type)
		{
			case kMacOnly : 
				result = true;
				break;
			default: break;
		}
		return result;
	}
	private boolean IsMacSystem()
	{
		boolean result = false;

		String myMachine = System.getProperty("os.name");
	
		// Only an exact os.name of 'Mac OS' counts; a longer value that starts with it does not.
		if (myMachine.equals("Mac OS" ))
		{	
			result = true;
		}
		return result;
	}

	private char GetType(String name) 
	{
		String nameShort = RemovePosition(name);
		char result = 0;
		if (nameShort.startsWith(kTypeDelimiter)) result = nameShort.charAt(1);
		return result;
	}
	private final static String kTypeDelimiter = "%";
	private final static String kPositionDelimiter = "@";
	private final static String kPositionStartDelimiter = kPositionDelimiter;
	private final static String kPositionEndDelimiter = kTypeDelimiter;
	private int GetPosition(String name)
	{
		int result = -1;
		int index = name.indexOf(kPositionEndDelimiter);
		if (name.startsWith(kPositionStartDelimiter) && index != -1)
		{
			String sPosition = name.substring(1, index);
			try
			{
				Integer iPosition = new Integer(sPosition);
				result = iPosition;
			}
			catch (NumberFormatException nfe)
			{
			}
		}
		return result;
	}
	private String RemovePosition(String name)
	{
		int index = name.indexOf(kPositionEndDelimiter);
		if (name.startsWith(kPositionStartDelimiter) && index != -1)
		{
			name = name.substring(index);
		}
		return name;		
	}

	private String GetRealName(String name)
	{
		String result = name;

		if (name.startsWith(kPositionStartDelimiter))
		{
			name = GetRealName(RemovePosition(name));
		}
		else if(name.startsWith(kTypeDelimiter))
		{
			name = GetRealName(name.substring(2));
		}
	
		return name;
	}
	
	/**
	 * Example: '%yAuto_Save' is shown as 'Auto Save?' and '%tLog_Dir' as 'Log Dir:'.
	 */
	private String GetDisplayName(String name)
	{
		char type = GetType(name);
		String suffix = ":";	
	
		name = GetRealName(name);
		
		name = name.replace('_', ' ');
	
		if (type == kBooleanYesNo)
		{
			suffix = "?";
		}
	
		name = name + suffix;
	
		return name;
	}
	
	private void AddLabel(String name, int rowNumber)
	{
		AvLabel label = new AvLabel(GetDisplayName(name));
	
		getContentPane().add(label,
							 SetUpGBC(0, rowNumber, 1, 1, 0.0, 0.0,
									  GridBagConstraints.NONE,
									  GridBagConstraints.EAST,
									  10, 10, 0, 5));
	}
	
	/**
	 * Each editor's index in iComponents equals its row number. fullWidth stretches the editor
	 * horizontally, and last lets it take the rest of the row.
	 */
	private void AddComponent(JComponent comp, int rowNumber,
							  boolean fullWidth, boolean last)
	{
		iComponents.addElement(comp);
		iTabTables.addElement(comp);
	
		int stretch = GridBagConstraints.NONE;
		int width = 1;
		
		if (fullWidth) stretch = GridBagConstraints.HORIZONTAL;
		if (last) width = GridBagConstraints.REMAINDER;
			
		getContentPane().add(comp,
							 SetUpGBC(1, rowNumber,
									  width,
									  1, 
									  0.0, 0.0,
									  stretch,
									  GridBagConstraints.WEST,
									  10, 0, 0, 10));
	}

	void DoCancel()
	{
		setVisible(false);
	}

	void DoOK()
	{
		iUpdated = true;
		setVisible(false);
	}

	void DoHelp()
	{
		// Only '.chm' help is opened here; '.hs' help goes through the broker attached in
		// SetupHelp.
		if(iHelpURL != null && iHelpURL.endsWith(".chm"))
			AvHelp.DoHelp(iHelpURL,iParent);
	}
	
	
	private Vector<BrowseItemInfo> iBrowseButtons = new Vector<BrowseItemInfo>();
	
	/**
	 * Starts the directory or file chooser at the field's current text; a null result leaves the
	 * field unchanged.
	 */
	private void DoBrowseButton(Object clickedItem)
	{
		for (int i = 0; i < iBrowseButtons.size(); i++)
		{
			BrowseItemInfo info = iBrowseButtons.elementAt(i);
			if (info.GetButton() == clickedItem)
			{
				AvTextField field = info.GetTextField();
				String currentLocation = field.getText();
			
				if (info.GetType() == kDirectoryPath)
				{
					currentLocation =
						AvFileChoosers.BrowseDirectory(currentLocation,
												"Select the directory for the setting",
												this);
				}
				else
				{
					currentLocation =
						AvFileChoosers.BrowseFile(currentLocation, "Please select a file", this);
				}
										  
				if(currentLocation != null)
				{
					field.setText(currentLocation);	
				}
				break;
			}
		}
	}
			
	
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// Any source other than the three fixed buttons is handled as a browse button.
			if (object == iCancelButton)
				DoCancel();
			else if (object == iOKButton)
				DoOK();
			else if (object == iHelpButton)
				DoHelp();
			else
				DoBrowseButton(object);
		}
	}
	
	class BrowseItemInfo
	{
		private JButton iButton;
		private AvTextField iTextField;
		private char iType;
		public BrowseItemInfo(JButton button, AvTextField field, char type)
		{
			iButton = button;
			iTextField = field;
			iType = type;
		}
		public JButton GetButton() { return iButton; }
		public AvTextField GetTextField() { return iTextField; }
		public char GetType() { return iType; }
	}
	
	/**
	 * Same strings that IniFile's GetBooleanValue and SetBooleanValue read and write.
	 */
	private static final String kBooleanTrueStringValue = "TRUE";
	private static final String kBooleanFalseStringValue = "FALSE";
	private static final char kBooleanTrueFalse = 'b'; 
	private static final char kBooleanOnOff = 'o'; 
	private static final char kBooleanYesNo = 'y'; 
	private static final char kText = 't';
	private static final char kTimeIn15MinuteIncrements = 'c';
	private static final char kFilePath = 'p';
	private static final char kDirectoryPath = 'd';
	private static final char kInteger = 'i';
	private static final char kFloatingPoint = 'f';
	private static final char kHidden = '?';
	private static final char kMacOnly = 'M';
	private static final char kPassword = 'a';

	/**
	 * Widths in pixels: fields prefer the minimum width and may grow to the maximum.
	 */
	private static final int kMinTFWidth = 140;
	private static final int kMaxTFWidth = 300;
}
