/*
 * Shows and edits the workgroup time synchronization settings as a Swing panel whose widgets are
 * placed by absolute bounds. Setting values are cached in fields: initFromConfigurationObject
 * fills them from the configuration wrapper, initialize builds every widget seeded from them, and
 * updateState reads the widgets back into the fields and then sets which widgets are enabled. Each
 * widget listener calls markDirty and then updateState, so every edit notifies dirty listeners and
 * refreshes the enables. apply verifies the input, then writes the widget values through the
 * wrapper and commits them; reset reloads from the wrapper and rebuilds all widgets.
 */
package com.dratetro.workgroup.timesync.provider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.DirtyNotifierJPanel;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.timesync.provider.configuration.data.TimeSyncConfigurationObjectWrapper;
import com.dratetro.workgroup.timesync.provider.configuration.data.TimeSyncMasterType;
import com.dratetro.workgroup.timesync.provider.configuration.data.TimeSyncOperationMode;

import java.text.NumberFormat;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class AvidTimeSynchronizationServiceConfigPanel extends DirtyNotifierJPanel implements IConfigurationUI
{
	/**
	 * Configuration object passed to the second constructor; it stays null when the no-argument
	 * constructor is used.
	 */
	private ConfigurationObject m_configurationObject;	
	private JLabel m_timeStampIntervalLabel;
	private JCheckBox stopSettingClockCheckBox;
	private JSeparator m_setClockSeparator;
	private JSeparator m_masterSlaveSeparator;
	private JCheckBox m_setClockCheckbox;
	private JRadioButton m_slaveModeRadioButton;
	private JRadioButton m_tcReaderMasterRadioButton;
	private JTextField m_ntpServerTextField;
	private JLabel m_ntpServerLabel;
	private JRadioButton m_ntpServerMasterRadioButton;
	private JRadioButton m_localClockMasterRadioButton;
	private ButtonGroup m_masterTypeButtonGroup;
	private JRadioButton m_masterModeRadioButton;
	private ButtonGroup m_operationModeButtonGroup;
	private JFormattedTextField m_timeStampIntervalTextField;
	/**
	 * Cached setting values from here on are the defaults used when nothing is read from
	 * configuration; initialize copies them into the widgets and updateState overwrites them from
	 * the widgets.
	 */
	private TimeSyncOperationMode m_operationMode = TimeSyncOperationMode.Master;
	private TimeSyncMasterType m_masterType = TimeSyncMasterType.LocalClock;
	/**
	 * All reads and writes of stored settings go through this wrapper; the no-argument constructor
	 * leaves it null.
	 */
	private final TimeSyncConfigurationObjectWrapper m_configObjWrapper;
	
	public TimeSyncConfigurationObjectWrapper getConfigObjWrapper() {
		return m_configObjWrapper;
	}

	private static final Logger s_logger = Logger.getLogger(AvidTimeSynchronizationServiceConfigPanel.class.getPackage().getName());
	/**
	 * Default interval of 10, in the seconds named by the interval label.
	 */
	private int m_timeStampInterval = 10;
	private String m_ntpServerAddress = "";
	private boolean m_setClock = false;
	private boolean m_stopSettingClock = true;
	private NumberFormat m_timeStampIntervalFormat;
	
	public AvidTimeSynchronizationServiceConfigPanel()
	{
		// The final wrapper must be assigned in every constructor; here it is null and no
		// configuration is loaded, so the field defaults seed the widgets.
		m_configObjWrapper = null;
		initialize();
		updateState();
	}

	public AvidTimeSynchronizationServiceConfigPanel(ConfigurationObject configObj)
	{
		m_configurationObject = configObj;
		m_configObjWrapper = new TimeSyncConfigurationObjectWrapper(m_configurationObject);
		// Must run before initialize, because initialize seeds each widget from the cached fields.
		initFromConfigurationObject();
		initialize();
		// Needed after building because the NTP label and field start disabled; updateEnables sets
		// their real state from the mode and master type.
		updateState();
	}
	
	private boolean m_initialized = false;
	private void initialize()
	{
		this.setSize(new java.awt.Dimension(300,200));
		m_operationModeButtonGroup = new ButtonGroup();
		{
			m_masterTypeButtonGroup = new ButtonGroup();
		}
		{
			m_timeStampIntervalLabel = new JLabel();
			m_timeStampIntervalLabel.setBounds(45, 45, 193, 25);
			m_timeStampIntervalLabel.setLayout(null);
			m_timeStampIntervalLabel.setName("TimeStampIntervalLabel");
			this.add(m_timeStampIntervalLabel);
			m_timeStampIntervalLabel.setText("Time Stamp Interval (in seconds)");
		}
			// With a null layout, every child is positioned only by its setBounds call.
			this.setLayout(null);
			this.setPreferredSize(new java.awt.Dimension(477, 341));

		{
			m_timeStampIntervalFormat = NumberFormat.getIntegerInstance();
			m_timeStampIntervalFormat.setParseIntegerOnly(true);
			// Without grouping, an interval such as 10000 is shown as 10000 rather than 10,000,
			// which matters because updateState parses the raw text with Integer.valueOf, which
			// rejects separators.
			m_timeStampIntervalFormat.setGroupingUsed(false);
			m_timeStampIntervalTextField = new JFormattedTextField(m_timeStampIntervalFormat);
			m_timeStampIntervalTextField.setName("TimeStampIntervalTextField");
			m_timeStampIntervalTextField.setValue(new Integer(m_timeStampInterval));
			m_timeStampIntervalTextField.setBounds(241, 45, 219, 25);
			this.add(m_timeStampIntervalTextField);
			// Runs on each key release, so partial text such as an empty field fails to parse in
			// updateState and only logs a warning.
			m_timeStampIntervalTextField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent evt) {
					s_logger.finest("m_timeStampIntervalTextField.keyReleased, event="+evt);
					markDirty();
					updateState();
				}
			});
		}
		{
			m_masterModeRadioButton = new JRadioButton();
			this.add(m_masterModeRadioButton);
			m_masterModeRadioButton.setText("Master Mode (distributes timestamps to the rest of the workgroup)");
			m_masterModeRadioButton.setSelected(m_operationMode == TimeSyncOperationMode.Master);
			m_masterModeRadioButton.setBounds(11, 11, 449, 30);
			m_operationModeButtonGroup.add(m_masterModeRadioButton);
			// Operation-mode buttons use an ActionListener, which fires on a user click, while the
			// master-type buttons below use an ItemListener, which fires for both the deselected
			// and the newly selected button, so one master-type change runs markDirty and
			// updateState twice.
			m_masterModeRadioButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					s_logger.finest("m_masterModeRadioButton.actionPerformed, event="+evt);
					markDirty();
					updateState();
				}
			});
		}
		{
			m_localClockMasterRadioButton = new JRadioButton();
			this.add(m_localClockMasterRadioButton);
			m_localClockMasterRadioButton.setText("Get Time Sync reference from the local PC clock");
			m_localClockMasterRadioButton.setSelected(m_masterType == TimeSyncMasterType.LocalClock);
			m_localClockMasterRadioButton.setBounds(45, 73, 415, 30);
			m_masterTypeButtonGroup.add(m_localClockMasterRadioButton);
			m_localClockMasterRadioButton.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent evt) {
					s_logger.finest("m_localClockMasterRadioButton.itemStateChanged, event="+evt);
					markDirty();
					updateState();
				}
			});
		}
		{
			m_ntpServerMasterRadioButton = new JRadioButton();
			this.add(m_ntpServerMasterRadioButton);
			m_ntpServerMasterRadioButton.setText("Get Time Sync reference from an NTP Server");
			m_ntpServerMasterRadioButton.setSelected(m_masterType == TimeSyncMasterType.NTPServer);
			m_ntpServerMasterRadioButton.setBounds(45, 102, 415, 30);
			m_masterTypeButtonGroup.add(m_ntpServerMasterRadioButton);
			m_ntpServerMasterRadioButton.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent evt) {
					s_logger.finest("m_ntpServerMasterRadioButton.itemStateChanged, event="+evt);
					markDirty();
					updateState();
				}
			});
		}
		{
			m_ntpServerLabel = new JLabel();
			this.add(m_ntpServerLabel);
			m_ntpServerLabel.setText("NTP Server Name");
			m_ntpServerLabel.setBounds(81, 135, 114, 30);
			m_ntpServerLabel.setEnabled(false);
		}
		{
			m_ntpServerTextField = new JTextField();
			this.add(m_ntpServerTextField);
			m_ntpServerTextField.setText(m_ntpServerAddress);
			m_ntpServerTextField.setBounds(205, 135, 255, 30);
			m_ntpServerTextField.setEnabled(false);
			m_ntpServerTextField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent evt) {
					s_logger.finest("m_ntpServerTextField.keyReleased, event="+evt);
					markDirty();
					updateState();
				}
			});
		}
		{
			m_tcReaderMasterRadioButton = new JRadioButton();
			this.add(m_tcReaderMasterRadioButton);
			m_tcReaderMasterRadioButton.setText("Get Time Sync reference from an internal TimeCode Reader");
			m_tcReaderMasterRadioButton.setSelected(m_masterType == TimeSyncMasterType.TimeCodeReader);
			m_tcReaderMasterRadioButton.setBounds(45, 168, 415, 30);
			m_masterTypeButtonGroup.add(m_tcReaderMasterRadioButton);
			// Starts disabled, but updateEnables re-enables it whenever Master mode is selected.
			m_tcReaderMasterRadioButton.setEnabled(false);
			m_tcReaderMasterRadioButton.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent evt) {
					s_logger.finest("m_tcReaderMasterRadioButton.itemStateChanged, event="+evt);
					markDirty();
					updateState();
				}
			});
		}
		{
			m_slaveModeRadioButton = new JRadioButton();
			this.add(m_slaveModeRadioButton);
			m_slaveModeRadioButton.setText("Slave Mode (receives timestamps from other Masters in the workgroup)");
			m_slaveModeRadioButton.setSelected(m_operationMode == TimeSyncOperationMode.Slave);
			m_slaveModeRadioButton.setBounds(11, 206, 449, 30);
			m_operationModeButtonGroup.add(m_slaveModeRadioButton);
			m_slaveModeRadioButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					s_logger.finest("m_slaveModeRadioButton.actionPerformed, event="+evt);
					markDirty();
					updateState();
				}
			});
		}
		{
			m_setClockCheckbox = new JCheckBox();
			this.add(m_setClockCheckbox);
			m_setClockCheckbox.setText("Set the local PC clock to match the \"Workgroup\" time");
			m_setClockCheckbox.setSelected(m_setClock);
			m_setClockCheckbox.setBounds(11, 263, 449, 30);
			m_setClockCheckbox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent evt) {
					s_logger.finest("m_setClockCheckbox.itemStateChanged, event="+evt);
					markDirty();
					updateState();
				}
			});
		}
		{
			m_masterSlaveSeparator = new JSeparator();
			this.add(m_masterSlaveSeparator);
			m_masterSlaveSeparator.setBounds(66, 201, 345, 7);
		}
		{
			m_setClockSeparator = new JSeparator();
			this.add(m_setClockSeparator);
			m_setClockSeparator.setBounds(66, 246, 345, 7);
		}
		{
			stopSettingClockCheckBox = new JCheckBox();
			this.add(stopSettingClockCheckBox);
			stopSettingClockCheckBox.setText("Stop setting if the clock is updated by a different mechanism");
			stopSettingClockCheckBox.setSelected(m_stopSettingClock);
			stopSettingClockCheckBox.setBounds(51, 288, 409, 30);
			stopSettingClockCheckBox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent evt) {
					s_logger.finest("stopSettingClockCheckBox.itemStateChanged, event="+evt);
					markDirty();
					updateState();
				}
			});
		}
		// Set only once every widget and listener exists; it is never cleared, so when reset
		// rebuilds the widgets the markDirty guard no longer applies.
		m_initialized = true;
	}
	
	protected void updateState()
	{
		try
		{
			s_logger.info("Updating UI state...");
			// Both buttons are checked; their ButtonGroup allows at most one to be selected, and
			// if neither is, the previous mode is kept.
			if(m_masterModeRadioButton.isSelected()) m_operationMode = TimeSyncOperationMode.Master;
			if(m_slaveModeRadioButton.isSelected()) m_operationMode = TimeSyncOperationMode.Slave;
			
			s_logger.info("Operation Mode is "+m_operationMode.toString());
			
			if(m_localClockMasterRadioButton.isSelected()) m_masterType = TimeSyncMasterType.LocalClock;
			if(m_ntpServerMasterRadioButton.isSelected()) m_masterType = TimeSyncMasterType.NTPServer;
			if(m_tcReaderMasterRadioButton.isSelected()) m_masterType = TimeSyncMasterType.TimeCodeReader;
			
			s_logger.info("Master Type is "+m_masterType.toString());
			
			// If the interval text does not parse, the exception is caught below, so the NTP
			// address and the enables keep their previous values until a later pass succeeds.
			m_timeStampInterval = Integer.valueOf(m_timeStampIntervalTextField.getText());
			m_ntpServerAddress = m_ntpServerTextField.getText();
			
			updateEnables();
		}
		catch(Exception e)
		{
			s_logger.warning("Could not update State.  Details: "+e);
		}
	}

	protected void updateEnables()
	{
		s_logger.info("Updating Enables");
		// Example: in Slave mode the interval field, all three master-type buttons and the NTP
		// widgets are disabled, while the set-clock box is enabled.
		m_timeStampIntervalTextField.setEnabled(m_operationMode==TimeSyncOperationMode.Master);
		m_localClockMasterRadioButton.setEnabled(m_operationMode==TimeSyncOperationMode.Master);
		m_ntpServerMasterRadioButton.setEnabled(m_operationMode==TimeSyncOperationMode.Master);
		// The NTP label and field need both Master mode and the NTP master type.
		m_ntpServerLabel.setEnabled((m_operationMode==TimeSyncOperationMode.Master)&&(m_masterType==TimeSyncMasterType.NTPServer));
		m_ntpServerTextField.setEnabled((m_operationMode==TimeSyncOperationMode.Master)&&(m_masterType==TimeSyncMasterType.NTPServer));
		m_tcReaderMasterRadioButton.setEnabled(m_operationMode==TimeSyncOperationMode.Master);
		// Set-clock is enabled in Slave mode or in Master mode with an NTP or time code master;
		// Master with the local clock disables it.
		m_setClockCheckbox.setEnabled(((m_operationMode==TimeSyncOperationMode.Master)&&(m_masterType!=TimeSyncMasterType.LocalClock))||(m_operationMode==TimeSyncOperationMode.Slave));
		// Follows the set-clock box's selection, not its enabled state, so a ticked but disabled
		// set-clock box still leaves this box enabled.
		stopSettingClockCheckBox.setEnabled(m_setClockCheckbox.isSelected());
	}
	
	protected void markDirty()
	{
		// Ignore events fired while the components are still being built
		if(!m_initialized) return;
		s_logger.fine("Marking configuration Dirty");
		notifyDirtyListeners();
	}

	public boolean apply()
	{
		if(!verifyConfiguration())
		{
			s_logger.warning("Configuration changes not applied because they didn't pass verification.");
			return false;
		}
		
		s_logger.info("Configuration changes applied.");
		updateConfigurationObject();
		return true;
	}

	public void reset()
	{
		s_logger.info("Configuration changes reset.");
		initFromConfigurationObject();
		// Discards every child component; initialize then creates new widgets and button groups
		// from the reloaded fields.
		removeAll();
		initialize();
		updateState();
	}
	
	/**
	 * Checks the fields from the last updateState, except the interval, which is re-read from the
	 * widget text in Master mode. Slave mode always passes, and an interval of 0 is accepted.
	 */
	private boolean verifyConfiguration()
	{
		if(m_operationMode == TimeSyncOperationMode.Master)
		{
			try
			{
				m_timeStampInterval = Integer.valueOf(m_timeStampIntervalTextField.getText());
			}
			catch(NumberFormatException e)
			{
				s_logger.warning("Configuration invalid.  Time stamp interval is not a number.");
				// The dialog is modal, so apply returns false only after the user dismisses it.
				JOptionPane.showMessageDialog(this,
						"When operating as a Time Synchronization Master, the Time Stamp Interval needs to be a number >= 0.",
						"Invalid Time Stamp Interval",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if(m_timeStampInterval < 0)
			{
				s_logger.warning("Configuration invalid.  Time stamp interval is negative.");
				JOptionPane.showMessageDialog(this,
						"When operating as a Time Synchronization Master, the Time Stamp Interval needs to be >= 0.",
						"Invalid Time Stamp Interval",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			// Applies only to the NTP master type; other master types accept an empty address.
			if(m_masterType == TimeSyncMasterType.NTPServer && m_ntpServerAddress.length() == 0)
			{
				s_logger.warning("Configuration invalid.  No NTP Server Address specified.");
				JOptionPane.showMessageDialog(this,
						"When in NTP Master Mode, the NTP Server Address needs to be provided.",
						"Invalid NTP Server Address",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	private void initFromConfigurationObject()
	{
		// A failing read leaves the fields already read with their new values and the rest with
		// their previous ones.
		try
		{
			this.m_operationMode = getConfigObjWrapper().getOperationMode();
			this.m_masterType = getConfigObjWrapper().getMasterType();
			this.m_timeStampInterval = getConfigObjWrapper().getTimeStampInterval();
			this.m_ntpServerAddress = getConfigObjWrapper().getNtpServerAddress();
			this.m_setClock = getConfigObjWrapper().isSetClock();
			this.m_stopSettingClock = getConfigObjWrapper().isStopSettingClockOnExternalChange();
		}
		catch(Exception e)
		{
			s_logger.warning("Could not read configuration.  Details: "+e);
		}
	}
	
	private void updateConfigurationObject()
	{
		// Values are taken from the widgets directly rather than from the cached fields, so the
		// write reflects what is shown even if the last updateState stopped early.
		if(this.m_masterModeRadioButton.isSelected()) this.getConfigObjWrapper().setOperationMode(TimeSyncOperationMode.Master);
		if(this.m_slaveModeRadioButton.isSelected()) this.getConfigObjWrapper().setOperationMode(TimeSyncOperationMode.Slave);
		if(this.m_localClockMasterRadioButton.isSelected()) this.getConfigObjWrapper().setMasterType(TimeSyncMasterType.LocalClock);
		if(this.m_ntpServerMasterRadioButton.isSelected()) this.getConfigObjWrapper().setMasterType(TimeSyncMasterType.NTPServer);
		if(this.m_tcReaderMasterRadioButton.isSelected()) this.getConfigObjWrapper().setMasterType(TimeSyncMasterType.TimeCodeReader);
		this.getConfigObjWrapper().setTimeStampInterval(new Integer(this.m_timeStampIntervalTextField.getText()));
		this.getConfigObjWrapper().setNtpServerAddress(this.m_ntpServerTextField.getText());
		this.getConfigObjWrapper().setSetClock(this.m_setClockCheckbox.isSelected());
		this.getConfigObjWrapper().setStopSettingClockOnExternalChange(this.stopSettingClockCheckBox.isSelected());
		// Commits the values set above; without this call the setters alone are not committed.
		this.getConfigObjWrapper().update();
	}
}
