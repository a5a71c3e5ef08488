/*
 * Swing panel for editing the lookup service's event transport choices and its optional lease and
 * delay durations. The constructor reads values from a LookupConfigurationObjectWrapper into
 * cached fields, builds fixed-position components seeded from those fields, then calls updateState
 * to push values and enabled states into the components. Checkbox and slider listeners update the
 * cached fields, refresh the components and notify dirty listeners. apply copies checkbox
 * selections and slider values back into the wrapper and writes them through; reset reloads the
 * cached fields from the wrapper and rebuilds every component.
 */
package com.dratetro.workgroup.lookup.provider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.DirtyNotifierJPanel;
import com.dratetro.workgroup.configuration.IConfigurationUI;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Lookup Service config UI.
 * 
 */
public class AvidLookupServiceConfigPanel extends DirtyNotifierJPanel implements IConfigurationUI {

	/** Serial UID */
    private static final long serialVersionUID = 1L;
    
    /** The configuration object that is presently bound into this UI */
    private ConfigurationObject m_configurationObject;

    /** Whether events may be sent via RMI */
    private boolean m_sendEventsViaRMI = false;
    
    /** Whether events may be sent via UDP */
    private boolean m_sendEventsViaUDP = true;
    
    /** Override lease duration settings */
    private boolean m_overrideLeases = false;

    /** Override Delay Duration settings */
    private boolean m_overrideDelay = false;

    /** Current lease duration */
    private int m_leaseDuration = 10;

    /** Current delay duration */
    private int m_delayDuration = 120;
    private JLabel minLeaseLabel;
    private JSlider leaseDurationSlider;
    private JCheckBox setLeaseDurationCheckBox;
    private JSeparator jSeparator2;
    private JCheckBox setDelayDurationCheckBox;

     /** Logger */
    private static final Logger s_logger = Logger.getLogger(AvidLookupServiceConfigPanel.class.getPackage().getName());

    /** Local copy of configuration information */
    private final LookupConfigurationObjectWrapper m_configObjWrapper;
	private JCheckBox m_sendEventsViaRMICheckBox;
	private JTextPane m_warningText;
	private JLabel maxLeaseLabel;
	private JLabel currentLeaseDurationLabel;
	private JLabel currentDelayLabel;
	private JLabel maxDelayLabel;
	private JLabel currentDelayDurationLabel;
	private JLabel minDelayLabel;
	private JSlider delayDurationSlider;
	private JLabel leaseLabel;
	private JLabel eventDistributionLabel;
	private JSeparator jSeparator1;
	private JCheckBox m_sendEventsViaUDPCheckBox;
	
	/**
	 * Accessor method for m_configObjWrapper.
	 * 
	 * @return A LookupConfigurationObjectWrapper.
	 */
	public LookupConfigurationObjectWrapper getConfigObjWrapper() {
		return m_configObjWrapper;
	}
	
    /**
     * Constructor without a configuration object.
     */
    public AvidLookupServiceConfigPanel() {
    	// No wrapper is created and initFromConfigurationObject is not called, so the fields keep
    	// their declared defaults: UDP on, RMI off, lease 10, delay 120, both overrides off.
    	m_configObjWrapper = null;
        initialize();
        updateState();
    }
    
    /**
     * Constructor
     * 
     * @param configObj A ConfigurationObject representing the configuration information that this UI panel is editing.
     */
    public AvidLookupServiceConfigPanel(final ConfigurationObject configObj) {

        // The steps must run in this order, because initialize seeds checkbox selections and
        // slider values from the fields that initFromConfigurationObject fills.
        m_configurationObject = configObj;
    	
        // Set the config object and create the wrapper.
    	m_configObjWrapper = new LookupConfigurationObjectWrapper(m_configurationObject);
        
        // Initialize the protected elements
    	initFromConfigurationObject();
    	    	
        // Build the UI
        initialize();
        
        // Initialize all of the UI components
        updateState();
    }
    
    /**
     * Set true at the end of the first initialize and never cleared. It lets markDirty ignore
     * anything fired while the first build runs.
     */
    private boolean m_initialized = false;

    /** Whether the last write to the configuration object succeeded */
    private boolean m_updateSucceeded = false;
    
    /**
     * Initializes the UI objects.
     */
    private void initialize() {
  	    setSize(300, 200);
  	    // With no layout manager, each component's setBounds fixes its place. The preferred size
  	    // covers the furthest component: the warning pane ends at x 14+448=462 and y 357+42=399.
  	    setLayout(null);
  	    setPreferredSize(new Dimension(476, 413));
  	    m_sendEventsViaRMICheckBox = new JCheckBox();
  	    add(m_sendEventsViaRMICheckBox);
  	    m_sendEventsViaRMICheckBox.setText("Allow Events to be sent via RMI");
  	    m_sendEventsViaRMICheckBox.setSelected(m_sendEventsViaRMI);
  	    m_sendEventsViaRMICheckBox.setBounds(14, 84, 448, 28);
  	    // This listener does not change m_sendEventsViaRMI. updateConfigurationObject reads the
  	    // checkbox selection directly, so the field only seeds the initial and post-reset
  	    // selection. The UDP checkbox works the same way.
  	    m_sendEventsViaRMICheckBox.addItemListener(new ItemListener() {
  	    	public void itemStateChanged(ItemEvent evt) { 
  	    		s_logger.finest("m_disableEventsCheckbox.itemStateChanged, event="+evt);
  	    		markDirty();
  	    		updateState();
  	    	}
  	    });
  	    {
  	    	m_warningText = new JTextPane();
  	    	add(m_warningText);
  	    	m_warningText.setText("Note: Changing these settings can adversely affect your system.  Do not make changes to these settings unless you are well informed.");
  	    	m_warningText.setBounds(14, 357, 448, 42);
  	    	// Disabled and not editable, so the note is display-only.
  	    	m_warningText.setEnabled(false);
  	    	m_warningText.setEditable(false);
  	    }
  	    {
  	    	m_sendEventsViaUDPCheckBox = new JCheckBox();
  	    	add(m_sendEventsViaUDPCheckBox);
  	    	m_sendEventsViaUDPCheckBox.setText("Allow Events to be sent via UDP");
  	    	m_sendEventsViaUDPCheckBox.setSelected(m_sendEventsViaUDP);
  	    	m_sendEventsViaUDPCheckBox.setBounds(14, 49, 448, 28);
  	    	m_sendEventsViaUDPCheckBox.addItemListener(new ItemListener() {
  	    		public void itemStateChanged(ItemEvent evt) { 
  	    			s_logger.finest("m_disableEventsCheckbox.itemStateChanged, event="+evt);
  	    			markDirty();
  	    			updateState();
  	    		}
  	    	});
  	    }
  	    {
  	    	jSeparator1 = new JSeparator();
  	    	add(jSeparator1);
  	    	jSeparator1.setBounds(7, 245, 455, 7);
  	    }
  	    {
  	    	eventDistributionLabel = new JLabel();
  	    	add(eventDistributionLabel);
  	    	eventDistributionLabel.setText("Event Distribution Types");
  	    	eventDistributionLabel.setBounds(14, 21, 210, 28);
  	    }
  	    {
  	    	leaseLabel = new JLabel();
  	    	add(leaseLabel);
  	    	leaseLabel.setText("Lease Duration:");
  	    	leaseLabel.setBounds(42, 154, 91, 28);
  	    }
  	    {
  	    	currentDelayLabel = new JLabel();
  	    	add(currentDelayLabel);
  	    	currentDelayLabel.setText("Maximum Delay:");
  	    	currentDelayLabel.setEnabled(m_overrideDelay);
  	    	currentDelayLabel.setBounds(42, 280, 91, 28);
  	    	// Enabled states set during the build are provisional. The updateEnables call at the
  	    	// end of updateState sets the final state from the two override flags.
  	    	currentDelayLabel.setEnabled(false);
  	    }
  	    {
  	    	delayDurationSlider = new JSlider();
  	    	add(delayDurationSlider);
  	    	delayDurationSlider.setBounds(56, 308, 357, 28);
  	    	delayDurationSlider.setMinimum(0);
  	    	delayDurationSlider.setMaximum(600);
  	    	delayDurationSlider.setValue(m_delayDuration);
  	    	delayDurationSlider.setName("Delay Duration");
  	    	delayDurationSlider.setMajorTickSpacing(10);
  	    	// The listener is attached after setValue, so building the slider fires no change
  	    	// event. Most components here follow the same order.
  	    	delayDurationSlider.setEnabled(false);
  	    	delayDurationSlider.addChangeListener(new ChangeListener() {
  	    		public void stateChanged(ChangeEvent evt) { 
  	    			delayDurationSliderStateChanged(evt);
  	    		}
  	    	});
  	    }
  	    {
  	    	minDelayLabel = new JLabel();
  	    	add(minDelayLabel);
  	    	minDelayLabel.setText("0 sec");
  	    	minDelayLabel.setBounds(63, 329, 49, 28);
  	    	minDelayLabel.setHorizontalTextPosition(SwingConstants.LEFT);
  	    	minDelayLabel.setHorizontalAlignment(SwingConstants.LEFT);
  	    	minDelayLabel.setEnabled(false);
  	    }
  	    {
  	    	maxLeaseLabel = new JLabel();
  	    	add(maxLeaseLabel);
  	    	maxLeaseLabel.setText("120 min");
  	    	maxLeaseLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  	    	maxLeaseLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
  	    	maxLeaseLabel.setBounds(357, 210, 49, 28);
  	    	maxLeaseLabel.setEnabled(false);
  	    }
  	    {
  	    	currentDelayDurationLabel = new JLabel();
  	    	add(currentDelayDurationLabel);
  	    	// Placeholder text only; updateState replaces it with the delay in seconds, e.g. "120
  	    	// sec".
  	    	currentDelayDurationLabel.setText("10 min");
  	    	currentDelayDurationLabel.setBounds(140, 280, 91, 28);
  	    	currentDelayDurationLabel.setEnabled(false);
  	    }
  	    {
  	    	setDelayDurationCheckBox = new JCheckBox();
  	    	add(setDelayDurationCheckBox);
  	    	setDelayDurationCheckBox.setSelected(m_overrideDelay);
  	    	setDelayDurationCheckBox.setBounds(14, 259, 357, 28);
  	    	setDelayDurationCheckBox.setText("Delay response to Multicast Announcements");
  	    	setDelayDurationCheckBox.addItemListener(new ItemListener() {
  	    		public void itemStateChanged(ItemEvent evt) { 
  	    			setDelayDurationCheckBoxStateChanged(evt);
  	    		}
  	    	});
  	    }
  	    {
  	    	jSeparator2 = new JSeparator();
  	    	add(jSeparator2);
  	    	jSeparator2.setBounds(14, 119, 455, 7);
  	    }
  	    {
  	    	setLeaseDurationCheckBox = new JCheckBox();
  	    	add(setLeaseDurationCheckBox);
  	    	setLeaseDurationCheckBox.setText("Override default Lease durations");
  	    	setLeaseDurationCheckBox.setSelected(m_overrideLeases);
  	    	setLeaseDurationCheckBox.setBounds(14, 126, 217, 28);
  	    	setLeaseDurationCheckBox.addItemListener(new ItemListener() {
  	    		public void itemStateChanged(ItemEvent evt) { 
  	    			setLeaseDurationCheckBoxStateChanged(evt);
  	    		}
  	    	});
  	    }
  	    {
  	    	leaseDurationSlider = new JSlider();
  	    	add(leaseDurationSlider);
  	    	// The value is set while the slider still has its default 0–100 range, so a stored 110
  	    	// is clamped to 100 here. updateState sets 110 again once the 5–120 range is in place.
  	    	leaseDurationSlider.setValue(m_leaseDuration);
  	    	leaseDurationSlider.setMaximum(120);
  	    	leaseDurationSlider.setMinimum(5);
  	    	leaseDurationSlider.setMajorTickSpacing(10);
  	    	leaseDurationSlider.setEnabled(m_overrideLeases);
  	    	leaseDurationSlider.setName("Lease Duration");
  	    	leaseDurationSlider.setBounds(56, 189, 357, 28);
  	    	leaseDurationSlider.addChangeListener(new ChangeListener() {
  	    		public void stateChanged(ChangeEvent evt) { 
  	    			leaseDurationSliderStateChanged(evt);
  	    		}
  	    	});
  	    }
  	    {
  	    	minLeaseLabel = new JLabel();
  	    	add(minLeaseLabel);
  	    	minLeaseLabel.setText("5 min");
  	    	minLeaseLabel.setHorizontalAlignment(SwingConstants.LEFT);
  	    	minLeaseLabel.setHorizontalTextPosition(SwingConstants.LEFT);
  	    	minLeaseLabel.setEnabled(m_overrideLeases);
  	    	minLeaseLabel.setBounds(63, 217, 49, 28);
  	    }
  	    maxDelayLabel = new JLabel();
  	    add(maxDelayLabel);
  	    maxDelayLabel.setText("600 sec");
  	    maxDelayLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  	    maxDelayLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
  	    maxDelayLabel.setEnabled(m_overrideLeases);
  	    maxDelayLabel.setBounds(357, 329, 49, 28);
  	    currentLeaseDurationLabel = new JLabel();
  	    add(currentLeaseDurationLabel);
  	    currentLeaseDurationLabel.setText(m_leaseDuration+" min");
  	    currentLeaseDurationLabel.setEnabled(m_overrideLeases);
  	    currentLeaseDurationLabel.setBounds(133, 154, 91, 28);
  	    // Any listener events fired after this point, including those from the updateState call
  	    // that follows a build, can reach notifyDirtyListeners.
  	    m_initialized = true;
    }    

    /**
     * Update the value and enabled states for UI components based on the values that have been cached in protected
     * members.
     */
    protected void updateState() {
        try {
        	s_logger.info("Updating UI state...");
        	
            // setValue fires the change listener only when the value differs. The listener then
            // re-enters updateState once with an unchanged value and calls markDirty, so the 110
            // clamp case marks the panel dirty during construction.
            delayDurationSlider.setValue(m_delayDuration);
            currentDelayDurationLabel.setText(m_delayDuration+" sec");

            leaseDurationSlider.setValue(m_leaseDuration);
            currentLeaseDurationLabel.setText(m_leaseDuration+" min");
            
            // Runs last, so enabled states always follow the flags, whatever the build step set.
            updateEnables();
        } catch (Exception e) {
            // Any failure, such as components not yet built, is only logged and leaves the
            // components partly updated.
            s_logger.warning("Could not update State.  Details: " + e);
        }
    }
    
    /**
     * Each override flag controls its slider, caption, current-value label and min/max labels. The
     * override and transport checkboxes themselves are never disabled.
     */
    protected void updateEnables() {
    	s_logger.info("Updating Enables");
        leaseLabel.setEnabled(m_overrideLeases);
    	currentLeaseDurationLabel.setEnabled(m_overrideLeases);
    	leaseDurationSlider.setEnabled(m_overrideLeases);
    	minLeaseLabel.setEnabled(m_overrideLeases);
    	maxLeaseLabel.setEnabled(m_overrideLeases);
        
    	currentDelayLabel.setEnabled(m_overrideDelay);
    	currentDelayDurationLabel.setEnabled(m_overrideDelay);
    	delayDurationSlider.setEnabled(m_overrideDelay);
    	minDelayLabel.setEnabled(m_overrideDelay);
    	maxDelayLabel.setEnabled(m_overrideDelay);
    }

    /**
     * Mark the configuration object as dirty.
     */
    protected void markDirty() {
    	// Events fired before the first build completes are dropped instead of being reported as
    	// user edits.
    	if (!m_initialized)
    		return;
    	s_logger.fine("Marking configuration Dirty");
        notifyDirtyListeners();
    }

    /**
     * Apply the edited configuration object to the main application configuration
     */
	@Override
	public boolean apply() {
        // verifyConfiguration always returns true, so this branch does not run at present.
        if (!verifyConfiguration()) {
            s_logger.warning("Configuration changes not applied because they didn't pass verification.");
        }
        s_logger.info("Configuration changes applied.");
        // The return value reports only whether updateConfigurationObject ran to the end without
        // an exception.
        updateConfigurationObject();
		return m_updateSucceeded;
	}

    /**
     * Reset the UI from the configuration object.
     */
	@Override
	public void reset() {
		s_logger.info("Configuration changes reset.");
		// Values come from the wrapper's cache, which holds what was read when the wrapper was
		// built or last applied. Components are then discarded and rebuilt, so the checkboxes pick
		// up the restored flags without firing listeners.
		initFromConfigurationObject();
		removeAll();
		initialize();
        updateState();
	}

	/**
     * This routine verifies the UI configuration values.
	 * 
	 * @return true if the UI configuration is valid, and false if it is not.
	 */
	private boolean verifyConfiguration() {
		return true;
	}

	/**
     * Initializes the protected state of this class by querying the m_configurationObject
	 */
	private void initFromConfigurationObject() {
        try {
        	m_sendEventsViaRMI = getConfigObjWrapper().isEventsSendViaRMI();
        	m_sendEventsViaUDP = getConfigObjWrapper().isEventsSendViaUDP();
        	// A stored 0 means "not overridden". For example, a stored 30 gives override on with
        	// the slider at 30, while a stored 0 gives override off.
        	m_overrideLeases = (getConfigObjWrapper().getLeaseDuration() != 0);
        	// When the stored value is 0, m_leaseDuration keeps its current value, so the greyed
        	// slider shows the default 10 or the last value used. The delay below works the same
        	// way.
        	if (m_overrideLeases)
        		m_leaseDuration = getConfigObjWrapper().getLeaseDuration();
        	m_overrideDelay = (getConfigObjWrapper().getDelayDuration() != 0);
        	if (m_overrideDelay)
        		m_delayDuration = getConfigObjWrapper().getDelayDuration();
        } catch (Exception e) {
            // Failures, such as having no wrapper in the no-argument panel, are logged; fields
            // read before the failure keep their new values.
            s_logger.warning("Could not read configuration.  Details: " + e);
        }
	}

	/**
     * This member uses the values in the member references to update the configuration object associated with
     * this UI element.
	 */
	private void updateConfigurationObject() {
        m_updateSucceeded = false;
        try {
        	// The wrapper's autoUpdate is false by default and this panel never sets it, so these
        	// setters only cache values. The update() call then writes all of them, plus the
        	// unchanged ULS address list, to the configuration object.
        	getConfigObjWrapper().setSendEventsViaRMI(m_sendEventsViaRMICheckBox.isSelected());
        	getConfigObjWrapper().setSendEventsViaUDP(m_sendEventsViaUDPCheckBox.isSelected());
        	// An unticked override writes 0, which the next read treats as "not overridden"; a
        	// ticked one writes the slider value, e.g. 45.
        	getConfigObjWrapper().setLeaseDuration(m_overrideLeases?leaseDurationSlider.getValue():0);
        	getConfigObjWrapper().setDelayDuration(m_overrideDelay?delayDurationSlider.getValue():0);
        	getConfigObjWrapper().update();
        	// Reached only if every wrapper call returned normally.
        	m_updateSucceeded = true;
        } catch (Exception e) {
            s_logger.warning("Could not update configuration.  Details: " + e);
        }
	}

	private void leaseDurationSliderStateChanged(ChangeEvent evt) {
		s_logger.fine("leaseDurationSlider.stateChanged, event="+evt);
		// Runs for every value change, including each step of a drag, so the label and dirty flag
		// track the drag continuously.
		m_leaseDuration = leaseDurationSlider.getValue();
		updateState();
		markDirty();
	}

	private void setLeaseDurationCheckBoxStateChanged(ItemEvent evt) {
		s_logger.info("setLeaseDurationCheckBox.itemStateChanged, event="+evt);
		// Toggling the override keeps m_leaseDuration, so unticking and then reticking restores
		// the earlier slider position.
		m_overrideLeases = setLeaseDurationCheckBox.isSelected();
		updateState();
		markDirty();
	}

	private void setDelayDurationCheckBoxStateChanged(ItemEvent evt) {
		s_logger.info("setDelayDurationCheckBoxStateChanged.itemStateChanged, event="+evt);
		// Same pattern as the lease checkbox: toggling only changes the flag and enabled states,
		// and the delay value is kept.
		m_overrideDelay = setDelayDurationCheckBox.isSelected();
		updateState();
		markDirty();
	}

	private void delayDurationSliderStateChanged(ChangeEvent evt) {
		s_logger.fine("delayDurationSlider.stateChanged, event="+evt);
		// The slider counts seconds, e.g. 300 shows "300 sec" and is written as 300 when the delay
		// override is ticked.
		m_delayDuration = delayDurationSlider.getValue();
		updateState();
		markDirty();
	}

}
