/*
 * Edits the list of processes to watch, each with a CPU warning and a CPU critical threshold, and
 * stores them in a ConfigurationObject under a count key plus keys indexed by row. Three parallel
 * Vectors hold the name, warning and critical strings, and a row's index is the same in all three.
 * The JList displays the name Vector. reset() loads the Vectors from the configuration, and
 * choosing a row copies it into the three text fields. Key releases in those fields write back
 * into the Vectors, the Add and Remove buttons grow or shrink all three, and apply() writes them
 * back to the configuration. Every button press and key release calls markDirty so listeners learn
 * of unsaved edits.
 */
package com.dratetro.workgroup.health.hosthealthdaemon.statusproviders;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.DirtyNotifierJPanel;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.health.common.ConfigUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProcessConfigUI2 extends DirtyNotifierJPanel implements IConfigurationUI {
	
	private static final Logger s_logger = Logger.getLogger( ProcessConfigUI2.class.getPackage().getName() );

	private JList m_processList = null;

	private JButton m_addButton = null;

	private JButton m_removeButton = null;

	private JLabel m_processListLabel = null;

	private JLabel m_processNameLabel = null;

	private JTextField m_processNameTextField = null;

	private JLabel m_cpuWarningLabel = null;

	private JTextField m_cpuWarningTextField = null;

	private JLabel m_cpuCriticalLabel = null;

	private JTextField m_cpuCriticalTextField = null;
	
	private ConfigurationObject m_configurationObject;
	
	/**
	 * After fillProcessList this Vector is handed to JList.setListData, and the list's model reads
	 * it directly. Adding, removing or replacing an element therefore shows up in the list once
	 * updateUI repaints it.
	 */
	private Vector m_processNameVector = new Vector();
	
	/**
	 * Thresholds are kept as text so the fields can show them as typed. They are turned back into
	 * floats only in apply().
	 */
	private Vector m_cpuWarningVector = new Vector();
	
	private Vector m_cpuCriticalVector = new Vector();

	/**
	 * This is the default constructor
	 */
	public ProcessConfigUI2() {
		super();
		initialize();
	}
	
	/**
	 * initialize must run before reset, because fillProcessList fills the JList that initialize
	 * creates. m_configurationObject must be set before reset, because the rows are read from it.
	 */
	public ProcessConfigUI2(ConfigurationObject configObj) {
		super();
		initialize();
		m_configurationObject = configObj;
		reset();
	}

	/**
	 * Reads the row count, then for each i builds keys by appending i. For example, row 2 reads
	 * the name key with "2" appended and the CPU key with "2_Warning" and "2_Critical" appended.
	 * Each of these values goes into its own Vector.
	 */
	private void fillProcessList() {
        try {
        	m_processNameVector.removeAllElements();
        	m_cpuWarningVector.removeAllElements();
        	m_cpuCriticalVector.removeAllElements();
        
            int numProcesses = ConfigUtil.getConfigurationChangeInt(m_configurationObject, ProcessConstants.s_NUM_PROCESSES_KEY);
        	String key;
        	String process;
        	String warning;
        	String critical;
        	for (int i=0; i < numProcesses; i++) { 
       	        key = ProcessConstants.s_PROCESS_NAME_KEY + i;
       	        process = ConfigUtil.getConfigurationChangeString(m_configurationObject, key);

        		key = ProcessConstants.s_CPU_USAGE_KEY + i + "_Warning";
        		warning = ConfigUtil.getConfigurationChangeToString(m_configurationObject, key);

        		key = ProcessConstants.s_CPU_USAGE_KEY + i + "_Critical";
        		critical = ConfigUtil.getConfigurationChangeToString(m_configurationObject, key);
        			        		
        		// The three adds happen only after all three reads have succeeded. If a read
        		// throws partway through a row, that row is dropped whole and the Vectors stay the
        		// same length.
        		m_processNameVector.add(process);
        		m_cpuWarningVector.add(warning);
        		m_cpuCriticalVector.add(critical);
        	}
        }
        catch(NullPointerException npe) {
        	// Missing configuration entry; stop reading and keep what was read so far.
        }
        catch (Exception e) {
        	s_logger.warning("Exception on configuration read: " + e.toString());
        	// Any failure other than a missing entry throws away every row read so far, so the
        	// list starts empty.
        	m_processNameVector.removeAllElements();
        	m_cpuWarningVector.removeAllElements();
        	m_cpuCriticalVector.removeAllElements();
        }
        
        getProcessList().setListData(m_processNameVector);
        getProcessList().updateUI();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {

		// The upper panel puts the list in column 0 over three rows, beside the Add button, the
		// Remove button and a filler panel. The lower panel is a two-column label and field grid.
		// In the outer layout only the upper panel gets vertical weight, so the list absorbs any
		// resizing.
		JPanel upperPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		upperPanel.setLayout(gbl);
		
		m_processListLabel = new JLabel();
		m_processListLabel.setText(Messages.getString("ProcessConfigUI2.MonitoredProcesses"));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		gbl.setConstraints(m_processListLabel, c);
		upperPanel.add(m_processListLabel);
		
		JList pl = getProcessList();
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(10, 10, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		JScrollPane jsp = new JScrollPane(pl);
		gbl.setConstraints(jsp, c);
		upperPanel.add(jsp);
		
		JButton ab = getAddButton();
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 0, 10);
		gbl.setConstraints(ab, c);
		upperPanel.add(ab);
		
		JButton rb = getRemoveButton();
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 0, 10);
		gbl.setConstraints(rb, c);
		upperPanel.add(rb);
		
		// The filler takes the spare height in column 1, which keeps the two buttons packed at the
		// top next to the list.
		JPanel empty = new JPanel();
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 3;
		c.weighty = 1.0;
		gbl.setConstraints(empty, c);
		upperPanel.add(empty);
		
		JPanel lowerPanel = new JPanel();
		gbl = new GridBagLayout();
		lowerPanel.setLayout(gbl);
		
		m_processNameLabel = new JLabel();
		m_processNameLabel.setText(Messages.getString("ProcessConfigUI2.ProcessName"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		gbl.setConstraints(m_processNameLabel, c);
		lowerPanel.add(m_processNameLabel);
		
		JTextField tf = getProcessNameTextField();
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 0, 10);
		gbl.setConstraints(tf, c);
		lowerPanel.add(tf);
		
		m_cpuWarningLabel = new JLabel();
		m_cpuWarningLabel.setText(Messages.getString("ProcessConfigUI2.CPUWarning"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(10, 10, 0, 0);
		gbl.setConstraints(m_cpuWarningLabel, c);
		lowerPanel.add(m_cpuWarningLabel);
		
		tf = getCpuWarningTextField();
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 0, 10);
		gbl.setConstraints(tf, c);
		lowerPanel.add(tf);
		
		m_cpuCriticalLabel = new JLabel();
		m_cpuCriticalLabel.setText(Messages.getString("ProcessConfigUI2.CPUCritical"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(10, 10, 10, 0);
		gbl.setConstraints(m_cpuCriticalLabel, c);
		lowerPanel.add(m_cpuCriticalLabel);
		
		tf = getCpuCriticalTextField();
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 10, 10);
		gbl.setConstraints(tf, c);
		lowerPanel.add(tf);
		
		gbl = new GridBagLayout();
		this.setLayout(gbl);
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(upperPanel, c);
		this.add(upperPanel);
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(lowerPanel, c);
		this.add(lowerPanel);
	}

	/**
	 * Single selection means one selected index addresses the same row in all three Vectors.
	 */
	private JList getProcessList() {
		if (m_processList == null) {
			m_processList = new JList();
			m_processList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_processList.addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged( ListSelectionEvent e ) {
						onProcessListSelectionChanged();
					}
				});
		}
		return m_processList;
	}
	
	/**
	 * Row -1 means nothing is selected. In that case the fields are blanked and disabled and
	 * Remove is disabled, which is why Remove can only act on a real row. The fields and button
	 * used here already exist because initialize creates them before any selection can happen.
	 */
	protected void onProcessListSelectionChanged() {
		int ix = m_processList.getSelectedIndex();
		if (ix != -1) {
			m_processNameTextField.setText((String)m_processNameVector.elementAt(ix));
			m_cpuWarningTextField.setText((String)m_cpuWarningVector.elementAt(ix));
			m_cpuCriticalTextField.setText((String)m_cpuCriticalVector.elementAt(ix));
			
			m_processNameTextField.setEnabled(true);
			m_cpuWarningTextField.setEnabled(true);
			m_cpuCriticalTextField.setEnabled(true);
			
			m_removeButton.setEnabled(true);
		} else {
			m_processNameTextField.setText("");
			m_cpuWarningTextField.setText("");
			m_cpuCriticalTextField.setText("");
			
			m_processNameTextField.setEnabled(false);
			m_cpuWarningTextField.setEnabled(false);
			m_cpuCriticalTextField.setEnabled(false);
			
			m_removeButton.setEnabled(false);
		}
	}

	private JButton getAddButton() {
		if (m_addButton == null) {
			m_addButton = new JButton();
			m_addButton.setName("m_addButton");
			m_addButton.setText(Messages.getString("ProcessConfigUI2.Add"));
			m_addButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						onAddButtonPressed();
						markDirty();
					}
				}
			);
		}
		return m_addButton;
	}
	
	/**
	 * Appends a row with a localized placeholder name and the default thresholds written by
	 * Float.toString. It then selects the new last index, for example index 2 when there were two
	 * rows. That selection fires the listener, which fills and enables the fields.
	 */
	protected void onAddButtonPressed() {
		String process = Messages.getString("ProcessConfigUI2.NewProcess");
		m_processNameVector.add(process);
        
		String warning = Float.toString(ProcessConstants.s_DEF_CPU_WARNING);
		m_cpuWarningVector.add(warning);
        
		String critical = Float.toString(ProcessConstants.s_DEF_CPU_CRITICAL);
		m_cpuCriticalVector.add(critical);
		
		getProcessList().updateUI();
		getProcessList().setSelectedIndex(m_processNameVector.size()-1);
	}

	private JButton getRemoveButton() {
		if (m_removeButton == null) {
			m_removeButton = new JButton();
			m_removeButton.setText(Messages.getString("ProcessConfigUI2.Remove"));
			m_removeButton.setName("m_removeButton");
			m_removeButton.setEnabled(false);
			m_removeButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						onRemoveButtonPressed();
						markDirty();
					}
				}
			);
		}
		return m_removeButton;
	}
	
	/**
	 * Removes the same index from all three Vectors. clearSelection then fires the listener with
	 * -1, which blanks and disables the fields and disables Remove again.
	 */
	protected void onRemoveButtonPressed() {
		int index = getProcessList().getSelectedIndex();
		m_processNameVector.removeElementAt(index);
		m_cpuWarningVector.removeElementAt(index);
		m_cpuCriticalVector.removeElementAt(index);
		getProcessList().updateUI();
		getProcessList().clearSelection();
	}
	
	/**
	 * Each field starts disabled and is enabled only while a row is selected. markDirty runs on
	 * every key release, even when the handler stores nothing.
	 */
	private JTextField getProcessNameTextField() {
		if (m_processNameTextField == null) {
			m_processNameTextField = new JTextField();
			m_processNameTextField.setEnabled(false);
			m_processNameTextField.addKeyListener(
				new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						onProcessNameFieldChanged();
						markDirty();
					}
				}
			);
		}
		return m_processNameTextField;
	}
	
	private JTextField getCpuWarningTextField() {
		if (m_cpuWarningTextField == null) {
			m_cpuWarningTextField = new JTextField();
			m_cpuWarningTextField.setEnabled(false);
			m_cpuWarningTextField.addKeyListener(
				new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						onCpuWarningFieldChanged();
						markDirty();
					}
				}
			);
		}
		return m_cpuWarningTextField;
	}
	
	private JTextField getCpuCriticalTextField() {
		if (m_cpuCriticalTextField == null) {
			m_cpuCriticalTextField = new JTextField();
			m_cpuCriticalTextField.setEnabled(false);
			m_cpuCriticalTextField.addKeyListener(
				new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						onCpuCriticalFieldChanged();
						markDirty();
					}
				}
			);
		}
		return m_cpuCriticalTextField;
	}
	
	/**
	 * An empty name is ignored. Clearing the field therefore leaves the last non-empty name in the
	 * Vector and in the list. updateUI repaints the list so the edited name shows at once.
	 */
	private void onProcessNameFieldChanged() {
		int ix = m_processList.getSelectedIndex();
		if (ix < 0 || ix >= m_processNameVector.size()) {
			return;
		}
		String txt = m_processNameTextField.getText();
		if (txt.length() == 0) {
			return;
		}
		m_processNameVector.setElementAt(txt, ix);
		m_processList.updateUI();
	}
	
	/**
	 * Text is stored only if Float.parseFloat accepts it. For example, typing "8" and then "x"
	 * stores "8", then rejects "8x", so the Vector keeps "8".
	 */
	private void onCpuWarningFieldChanged() {
		int ix = m_processList.getSelectedIndex();
		if (ix < 0 || ix >= m_cpuWarningVector.size()) {
			return;
		}
		String txt = m_cpuWarningTextField.getText();
		try {
			Float.parseFloat(txt);
			m_cpuWarningVector.setElementAt(txt, ix);
		} catch (NumberFormatException ex ) {
			// Non-numeric input is not stored
		}
	}
	
	private void onCpuCriticalFieldChanged() {
		int ix = m_processList.getSelectedIndex();
		if (ix < 0 || ix >= m_cpuCriticalVector.size()) {
			return;
		}
		String txt = m_cpuCriticalTextField.getText();
		try {
			Float.parseFloat(txt);
			m_cpuCriticalVector.setElementAt(txt, ix);
		} catch (NumberFormatException ex ) {
			// Non-numeric input is not stored
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.configuration.IConfigurationUI#apply()
	 */
	public boolean apply() {
		// Writes the count first, then each row's name and its two thresholds, parsed to float,
		// under the same indexed keys that fillProcessList reads. It returns true in every case
		// that completes.
		int numProcesses = m_processNameVector.size();
		m_configurationObject.addProperty(ProcessConstants.s_NUM_PROCESSES_KEY, numProcesses);
		for (int i=0; i< numProcesses; i++) {
			String process = (String)m_processNameVector.get(i);
			String key = ProcessConstants.s_PROCESS_NAME_KEY + i;
			m_configurationObject.addProperty(key, process);
			
			String warning = (String)m_cpuWarningVector.get(i);
			key = ProcessConstants.s_CPU_USAGE_KEY + i + "_Warning";
			m_configurationObject.addProperty(key, Float.parseFloat(warning));
			
			String critical = (String)m_cpuCriticalVector.get(i);
			key = ProcessConstants.s_CPU_USAGE_KEY + i + "_Critical";
			m_configurationObject.addProperty(key, Float.parseFloat(critical));
		}
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.configuration.IConfigurationUI#reset()
	 */
	public void reset() {
		// Reloads from the configuration object, which discards any edits not yet written by
		// apply().
		fillProcessList();
	}

	/**
	 * Called by every button and field listener after its handler, so listeners are notified even
	 * when a keystroke changed nothing.
	 */
	protected void markDirty()
	{
		s_logger.fine("Marking configuration Dirty");
		notifyDirtyListeners();
	}

}
