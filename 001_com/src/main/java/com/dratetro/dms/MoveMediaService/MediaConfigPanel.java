package com.dratetro.dms.MoveMediaService;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationProperty;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.configuration.IDirtyListener;
import com.dratetro.workgroup.configuration.IDirtyNotifier;
import com.dratetro.workgroup.remoting.entry.ProductInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A Swing panel to allow the user to configure how the Move Media service
 * reacts to each media error setting (Ok, Warning or Error).
 */
public class MediaConfigPanel extends JPanel implements IConfigurationUI, IDirtyNotifier {

	/**
	 * Values are "choice:label" or "choice:label:extra". Each property gets one row: a label, then
	 * its radio buttons.
	 */
	static final long serialVersionUID = 8022033479762873404L;

	private ConfigurationObject configuration;

	private static final Logger LOGGER = Logger.getLogger(MediaConfigPanel.class.getPackage().getName());

	JPanel				  container;
	/**
	 * Both maps are keyed by property name. A property has an entry only if its value split into
	 * two or three fields when the panel was built.
	 */
	HashMap	buttonGroups = new HashMap();
	HashMap	labels = new HashMap();
	/**
	 * Returned by getSelectedChoice when no button in a group is selected. "2" is the Warning
	 * button's name.
	 */
	private final String defaultChoice = "2";
	
	private ArrayList<IDirtyListener> dirtyListeners = new ArrayList<IDirtyListener>();
	
	public void addDirtyListener(IDirtyListener dirtyListener) {
		synchronized(dirtyListeners) {
			dirtyListeners.add(dirtyListener);
		}
	}
	
	public void removeDirtyListener(IDirtyListener dirtyListener) {
		synchronized(dirtyListeners) {
			dirtyListeners.remove(dirtyListener);
		}
	}
	
	/**
	 * Listeners are called while the list lock is held. A listener that adds or removes listeners
	 * from dirty() changes the list mid-iteration and gets a ConcurrentModificationException.
	 */
	private void notifyDirtyListeners() {
		synchronized(dirtyListeners) {
			for(IDirtyListener dl : dirtyListeners) {
				dl.dirty(this);
			}
		}
	}

	/** Create a panel with the specified configuration object  
	 * 
	 * @param configuration A ConfigurationObject to read / update
	 */
	public MediaConfigPanel(ConfigurationObject configuration) {
		this.configuration = configuration;
		layoutPanel();
		// Layout must run first, because restoreSelections only touches groups already in
		// buttonGroups.
		restoreSelections();	// Set values as per configuration store
		notifyDirtyListeners();
	}

	// Build up the layout of the application 
	private void layoutPanel() {

		add(buildPropertyPanel());

	}

	// Build the property setting radio panels and return the JPanel as a dummy container
	private JPanel buildPropertyPanel() {
		JPanel container = new JPanel();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(3, 20, 3, 3);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.weightx = 1.0;
		container.setLayout(new GridBagLayout());

		// Titled border naming the product
		ProductInfo product = configuration.getProductInfo();
		// getBorder() is this panel's own border, placed inside the titled border and its 5-pixel
		// padding.
		container.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder("Configure " + product.m_name),
								BorderFactory.createEmptyBorder(5, 5, 5, 5)),
								getBorder()));

		// get our values
		Collection props = configuration.getProperties();

		// gridy is incremented before each row, so the first property lands in row 1.
		constraints.gridy = 0;
		for (Iterator it = props.iterator(); it.hasNext();) {	// Create GUI controls for each property value
			IConfigurationProperty property = (IConfigurationProperty)it.next();
			String name = property.getName();
			// A label that holds a colon changes the field count. "1:Lost:file" takes the
			// three-field form and hides Error, and four or more fields give no row at all.
			String[] tokens = ((String)property.getValue()).split(":");	// Get display label and choice fields
			
			if (tokens.length == 2) {	// Choice and label: all three choices
				String labelstring = tokens[1]; 
				constraints.gridx = 0;
				constraints.gridy++;
				container.add(new JLabel(labelstring), constraints);
				labels.put(name, labelstring);
				
				constraints.gridx = 1;
				container.add(createChoicePanel(name, false), constraints);
			}
			else if (tokens.length == 3) {	// Choice, label and a third field: no Error choice
				String labelstring = tokens[1]; 
				constraints.gridx = 0;
				constraints.gridy++;
				container.add(new JLabel(labelstring), constraints);
				labels.put(name, labelstring);
				
				constraints.gridx = 1;
				container.add(createChoicePanel(name, true), constraints);
			}
		}
		return container;
	}

	// Build up a panel with a group of 2-3 radio buttons
	private JPanel createChoicePanel(String name, boolean hasWarning) {

		JRadioButton ok = new JRadioButton("Ok");
		// Button names carry the stored choice values "1", "2" and "3". getSelectedChoice and
		// selectChoice match on these names.
		ok.setName("1");		
		ok.setToolTipText("Continue execution");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyDirtyListeners();
			}
		});
		
		JRadioButton warning = new JRadioButton("Warning");
		warning.setName("2");
		warning.setToolTipText("Continue the job and report a warning on Media Services status");
		warning.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyDirtyListeners();
			}
		});
		
		JRadioButton error= new JRadioButton("Error");
		error.setName("3");
		error.setToolTipText("Stop the job and report an error on Media Services status");
		error.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyDirtyListeners();
			}
		});
		ButtonGroup group = new ButtonGroup();
		group.add(ok);
		group.add(warning);
		if(!hasWarning){
			group.add(error);
		}
		JPanel panel = new JPanel();
		panel.add(ok);
		panel.add(warning);
		if(!hasWarning){
			panel.add(error);			
		}
		buttonGroups.put(name, group);
		return panel;
	}

	/**
	 * Returns the selected button's name, or defaultChoice if none is selected, e.g. after a
	 * stored "3" on a two-button group.
	 */
	private String getSelectedChoice(ButtonGroup buttonGroup) {
		for (Enumeration e=buttonGroup.getElements(); e.hasMoreElements();) {
			JRadioButton button = (JRadioButton)e.nextElement();
			if (button.isSelected())
				return button.getName();
		}
		return defaultChoice;
	}
	
	/**
	 * A choice that matches no button name leaves the group's selection unchanged.
	 */
	private void selectChoice(ButtonGroup buttonGroup, String choice) {
		for (Enumeration e=buttonGroup.getElements(); e.hasMoreElements();) {
			JRadioButton button = (JRadioButton)e.nextElement();
			if (button.getName().equals(choice))
				button.setSelected(true);
		}
 	}
	
	/** Apply / Commit gui changes to configuration store
	 * 
	 * @return true all set fine;
	 */
	public boolean apply() {
		LOGGER.info("Configuration changes applied.");
		// Only rows built at layout time are written. Properties skipped there are left as they
		// are.
		for (Object categoryObject: buttonGroups.keySet()) {
			String category = (String) categoryObject;
			ButtonGroup choice = (ButtonGroup)buttonGroups.get(category);
			if (choice == null)
				continue;
			String selected = getSelectedChoice(choice);
			String labels2 = (String)labels.get(category);
			String dataToServer = selected +":"+ labels2;
			
			// A row without the Error choice keeps its third field, so it is built the same way
			// next time.
			if(choice.getButtonCount() == 2){
				dataToServer += ":false";
			}
			LOGGER.info("Wrote data to server=" + dataToServer);

			// Stores "choice:label[:false]", e.g. "3:Missing media", in MediaSettings under the
			// property name. The dialog and the provider's update() then call apply() on the
			// configuration object.
			configuration.addProperty("MediaSettings", category, dataToServer);
		}
		return true;
	}

	/** Reset Gui from Configuration store
	 * 
	 */
	public void reset() {
		LOGGER.info("Configuration changes reset.");
		restoreSelections();
	}

	private void restoreSelections() {
		// get our values
		try {
			Collection props = configuration.getProperties();
			for (Iterator it = props.iterator(); it.hasNext();) {	// Select the stored choice for each property value
				IConfigurationProperty property = (IConfigurationProperty)it.next();
				String name = property.getName();
				String[] tokens = ((String)property.getValue()).split(":");	// Get display label and choice fields

				// Fewer than two fields means no row was built. The null check also skips
				// properties that had four or more fields.
				if (tokens.length >= 2) {			
					ButtonGroup bgroup = (ButtonGroup)buttonGroups.get(name);
					if (bgroup == null)
						continue;
					selectChoice(bgroup, tokens[0]);
				}

			}
		} catch (Exception e) {
			// Any failure, such as a non-String value, is printed and stops restoring the
			// remaining properties.
			e.printStackTrace();
		}
	}
}
