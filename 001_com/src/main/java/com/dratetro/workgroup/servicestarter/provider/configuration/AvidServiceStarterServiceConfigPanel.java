/*
 * Edits the Service Starter settings held by a ServiceStarterConfigurationObjectWrapper through a
 * grid of Swing controls. The constructor lays out the controls and attaches listeners, then
 * copies the wrapper's values into them. apply() copies the controls back into the wrapper and
 * calls its update(); reset() reloads the wrapper and then the controls. Listeners keep dependent
 * controls enabled or disabled and report edits through markDirty(), which does nothing while
 * m_initialized is false, so filling the controls from stored values is not counted as an edit.
 */
package com.dratetro.workgroup.servicestarter.provider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.DirtyNotifierJPanel;
import com.dratetro.workgroup.configuration.IConfigurationUI;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Service Starter config UI: automatic start (once or always, after a delay), the valid-IP check
 * (any or all addresses, with the invalid prefixes), the DNS registration check, and the cloud
 * instance's workgroup-name source and VPN.
 */
public class AvidServiceStarterServiceConfigPanel extends DirtyNotifierJPanel implements IConfigurationUI
{
    private static final long serialVersionUID = 1L;

    private static final Logger s_logger = Logger.getLogger(AvidServiceStarterServiceConfigPanel.class.getPackage().getName());

    /**
     * apply() stores the selected index, not the text, and initFromConfigurationObject() restores
     * that index, so reordering these entries changes the meaning of saved settings.
     */
    private static final String[] WORKGROUP_NAME_SOURCES = { "Local configuration", "Instance user data" };
    /**
     * Index 0 is the no-VPN mode; updateEnables() enables the VPN address, user and password
     * fields for any index above 0.
     */
    private static final String[] VPN_MODES = { "No VPN", "Establish VPN" };

    private final ServiceStarterConfigurationObjectWrapper m_configObjWrapper;
    /**
     * False while the controls are being filled from stored values, during construction and
     * reset(); markDirty() ignores every call until it is true.
     */
    private boolean m_initialized = false;

    private final JCheckBox m_autoStartCheckBox = new JCheckBox("Automatically start services");
    private final JRadioButton m_startOnceRadio = new JRadioButton("Start services once");
    private final JRadioButton m_startAlwaysRadio = new JRadioButton("Always start services");
    private final JCheckBox m_delayCheckBox = new JCheckBox("Delay the start by (seconds):");
    /**
     * Delay in seconds, starting at 10; the model limits it to 0 through 3600 in steps of 1.
     */
    private final JSpinner m_delaySpinner = new JSpinner(new SpinnerNumberModel(10, 0, 3600, 1));
    private final JCheckBox m_checkIPCheckBox = new JCheckBox("Check for valid IP addresses");
    private final JRadioButton m_anyAddressRadio = new JRadioButton("Any address valid");
    private final JRadioButton m_allAddressesRadio = new JRadioButton("All addresses valid");
    private final JTextField m_invalidPrefixesField = new JTextField(24);
    private final JCheckBox m_dnsCheckBox = new JCheckBox("Check for proper DNS registration");
    private final JComboBox m_workgroupNameSourceCombo = new JComboBox(WORKGROUP_NAME_SOURCES);
    private final JComboBox m_vpnModeCombo = new JComboBox(VPN_MODES);
    private final JTextField m_vpnAddressField = new JTextField(24);
    private final JTextField m_vpnUsernameField = new JTextField(24);
    private final JPasswordField m_vpnPasswordField = new JPasswordField(24);

    public AvidServiceStarterServiceConfigPanel(ConfigurationObject configObj)
    {
        m_configObjWrapper = new ServiceStarterConfigurationObjectWrapper(configObj);
        // initialize() attaches the listeners before the fill, so the fill fires them, but their
        // markDirty() calls do nothing because m_initialized is still false.
        initialize();
        initFromConfigurationObject();
        // Set last, so from here on a change to any watched control reports the panel as dirty.
        m_initialized = true;
    }

    private void initialize()
    {
        setLayout(new GridBagLayout());
        // Each ButtonGroup allows at most one radio of its pair to be selected, so the pair acts
        // as a two-way choice.
        ButtonGroup startGroup = new ButtonGroup();
        startGroup.add(m_startOnceRadio);
        startGroup.add(m_startAlwaysRadio);
        ButtonGroup addressGroup = new ButtonGroup();
        addressGroup.add(m_anyAddressRadio);
        addressGroup.add(m_allAddressesRadio);

        int row = 0;
        // The third argument is the indent level: options that depend on a check box above them
        // use 1, which moves them 21 pixels further right.
        addRow(row++, m_autoStartCheckBox, null, 0);
        addRow(row++, m_startOnceRadio, m_startAlwaysRadio, 1);
        addRow(row++, m_delayCheckBox, m_delaySpinner, 1);
        addRow(row++, m_checkIPCheckBox, null, 0);
        addRow(row++, m_anyAddressRadio, m_allAddressesRadio, 1);
        addRow(row++, new JLabel("Invalid address prefixes (comma separated):"), m_invalidPrefixesField, 1);
        addRow(row++, m_dnsCheckBox, null, 0);
        addRow(row++, new JLabel("Workgroup name source:"), m_workgroupNameSourceCombo, 0);
        addRow(row++, new JLabel("VPN:"), m_vpnModeCombo, 0);
        addRow(row++, new JLabel("VPN address:"), m_vpnAddressField, 1);
        addRow(row++, new JLabel("VPN user name:"), m_vpnUsernameField, 1);
        addRow(row++, new JLabel("VPN password:"), m_vpnPasswordField, 1);

        // Only the controls that gate other controls get updateEnables listeners; the rest only
        // mark the panel dirty.
        m_autoStartCheckBox.addItemListener(new UpdateEnablesItemListener(this));
        m_checkIPCheckBox.addItemListener(new UpdateEnablesItemListener2(this));
        m_delayCheckBox.addItemListener(new UpdateEnablesItemListener3(this));
        m_vpnModeCombo.addItemListener(new UpdateEnablesItemListener4(this));
        // Only one radio of each pair has a listener. Selecting its partner deselects it through
        // the ButtonGroup, which also fires an item event here, so one listener sees every change
        // of the pair.
        m_startAlwaysRadio.addItemListener(new MarkDirtyItemListener(this));
        m_allAddressesRadio.addItemListener(new MarkDirtyItemListener2(this));
        m_dnsCheckBox.addItemListener(new MarkDirtyItemListener3(this));
        m_workgroupNameSourceCombo.addItemListener(new MarkDirtyItemListener4(this));
        m_delaySpinner.addChangeListener(new MarkDirtyChangeListener(this));
        // One listener serves all four text fields, so every inserted or removed character calls
        // markDirty(), including text set by initFromConfigurationObject().
        DocumentListener textListener = new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { markDirty(); }
            public void removeUpdate(DocumentEvent e) { markDirty(); }
            public void changedUpdate(DocumentEvent e) { markDirty(); }
        };
        m_invalidPrefixesField.getDocument().addDocumentListener(textListener);
        m_vpnAddressField.getDocument().addDocumentListener(textListener);
        m_vpnUsernameField.getDocument().addDocumentListener(textListener);
        m_vpnPasswordField.getDocument().addDocumentListener(textListener);
    }

    private void addRow(int row, JComponent first, JComponent second, int indent)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        // The left inset is 7 pixels plus 21 per indent level: indent 0 gives 7 and indent 1 gives
        // 28.
        c.insets = new Insets(2, 7 + 21 * indent, 2, 7);
        add(first, c);
        if (second != null)
        {
            c.gridx = 1;
            // The constraints object is shared with the first component, so the insets are
            // reassigned here to drop the indent and line up the second column across rows.
            c.insets = new Insets(2, 7, 2, 7);
            add(second, c);
        }
    }

    /** Tells the configuration tool that the panel holds edits not yet applied. */
    void markDirty()
    {
        // Events fired while stored values are loaded would otherwise report an unchanged
        // configuration as edited.
        if (!m_initialized)
            return;
        s_logger.fine("Marking configuration Dirty");
        notifyDirtyListeners();
    }

    /** Enables the controls that depend on a check box or the VPN mode. */
    void updateEnables()
    {
        boolean autoStart = m_autoStartCheckBox.isSelected();
        m_startOnceRadio.setEnabled(autoStart);
        m_startAlwaysRadio.setEnabled(autoStart);
        m_delayCheckBox.setEnabled(autoStart);
        // The spinner needs both check boxes: with automatic start on but the delay off, it stays
        // disabled.
        m_delaySpinner.setEnabled(autoStart && m_delayCheckBox.isSelected());
        boolean checkIP = m_checkIPCheckBox.isSelected();
        m_anyAddressRadio.setEnabled(checkIP);
        m_allAddressesRadio.setEnabled(checkIP);
        m_invalidPrefixesField.setEnabled(checkIP);
        // Disabling a control keeps its value, and apply() still saves that value.
        boolean vpn = m_vpnModeCombo.getSelectedIndex() > 0;
        m_vpnAddressField.setEnabled(vpn);
        m_vpnUsernameField.setEnabled(vpn);
        m_vpnPasswordField.setEnabled(vpn);
    }

    public boolean apply()
    {
        // Every control is written back, enabled or not, so settings under a switched-off option
        // keep the values last shown.
        ServiceStarterConfigurationObjectWrapper w = m_configObjWrapper;
        w.setAutomaticallyStartServices(m_autoStartCheckBox.isSelected());
        // The start type is ONCE only when the once radio is selected; with neither radio selected
        // it falls back to ALWAYS.
        w.setAutomaticStartType(m_startOnceRadio.isSelected()
                ? ServiceStarterConfigurationObjectWrapper.AUTOSTART_ONCE
                : ServiceStarterConfigurationObjectWrapper.AUTOSTART_ALWAYS);
        w.setTimeDelayAutoStart(m_delayCheckBox.isSelected());
        w.setTimeDelayAutoStartValue(((Number) m_delaySpinner.getValue()).intValue());
        w.setCheckValidIPAddresses(m_checkIPCheckBox.isSelected());
        // Likewise the address check is ALL only when that radio is selected, and ANY otherwise.
        w.setCheckValidAddressType(m_allAddressesRadio.isSelected()
                ? ServiceStarterConfigurationObjectWrapper.CHECK_VALID_IPADDRESS_ALL
                : ServiceStarterConfigurationObjectWrapper.CHECK_VALID_IPADDRESS_ANY);
        Vector prefixes = new Vector();
        // Splits on commas and keeps the trimmed, non-empty pieces: " 10., ,169.254." gives
        // ["10.", "169.254."], and an empty field gives an empty vector.
        for (String prefix : m_invalidPrefixesField.getText().split(","))
        {
            if (prefix.trim().length() > 0)
                prefixes.add(prefix.trim());
        }
        w.setInvalidIPPrefixes(prefixes);
        w.setCheckForProperDNSRegistration(m_dnsCheckBox.isSelected());
        // Combo indexes are stored as plain ints, and initFromConfigurationObject() clamps them
        // back into range.
        w.setWorkgroupNameSource(m_workgroupNameSourceCombo.getSelectedIndex());
        w.setVpnMode(m_vpnModeCombo.getSelectedIndex());
        w.setVpnAddress(m_vpnAddressField.getText());
        w.setVpnUsername(m_vpnUsernameField.getText());
        // getPassword() returns a char array, which is turned into a String for the wrapper.
        w.setVpnPassword(new String(m_vpnPasswordField.getPassword()));
        // Nothing reaches the configuration object until the wrapper's update() runs after all the
        // setters.
        w.update();
        s_logger.info("Configuration changes applied.");
        return true;
    }

    public void reset()
    {
        // markDirty() is muted during the reload. The wrapper is reloaded from its configuration
        // object before it is copied into the controls, so edits that were not applied are
        // discarded.
        m_initialized = false;
        m_configObjWrapper.initFromConfigurationObject();
        initFromConfigurationObject();
        m_initialized = true;
    }

    /** Fills the controls from the wrapper's settings. */
    private void initFromConfigurationObject()
    {
        ServiceStarterConfigurationObjectWrapper w = m_configObjWrapper;
        m_autoStartCheckBox.setSelected(w.isAutomaticallyStartServices());
        // Both radios are set from the one stored value, so exactly one of the pair ends up
        // selected: ONCE picks the once radio and any other type picks always.
        m_startOnceRadio.setSelected(w.getAutomaticStartType() == ServiceStarterConfigurationObjectWrapper.AUTOSTART_ONCE);
        m_startAlwaysRadio.setSelected(w.getAutomaticStartType() != ServiceStarterConfigurationObjectWrapper.AUTOSTART_ONCE);
        m_delayCheckBox.setSelected(w.isTimeDelayAutoStart());
        m_delaySpinner.setValue(Integer.valueOf(w.getTimeDelayAutoStartValue()));
        m_checkIPCheckBox.setSelected(w.isCheckValidIPAddresses());
        // The same applies to addresses: ALL selects the all radio, and any other type selects
        // any.
        m_allAddressesRadio.setSelected(w.getCheckValidAddressType() == ServiceStarterConfigurationObjectWrapper.CHECK_VALID_IPADDRESS_ALL);
        m_anyAddressRadio.setSelected(w.getCheckValidAddressType() != ServiceStarterConfigurationObjectWrapper.CHECK_VALID_IPADDRESS_ALL);
        StringBuffer prefixes = new StringBuffer();
        // Prefixes are joined with ", " and apply() splits on commas and trims, so ["10.",
        // "169.254."] shows as "10., 169.254." and reads back unchanged.
        for (Object prefix : w.getInvalidIPPrefixes())
        {
            if (prefixes.length() > 0)
                prefixes.append(", ");
            prefixes.append(prefix);
        }
        m_invalidPrefixesField.setText(prefixes.toString());
        m_dnsCheckBox.setSelected(w.checkForProperDNSRegistration());
        // Each stored index is clamped into the combo's range. With two entries, a stored 5
        // becomes 1 and -1 becomes 0, so setSelectedIndex never gets an index past the end or
        // clears the selection.
        m_workgroupNameSourceCombo.setSelectedIndex(Math.min(Math.max(w.getWorkgroupNameSource(), 0), WORKGROUP_NAME_SOURCES.length - 1));
        m_vpnModeCombo.setSelectedIndex(Math.min(Math.max(w.getVpnMode(), 0), VPN_MODES.length - 1));
        m_vpnAddressField.setText(w.getVpnAddress());
        m_vpnUsernameField.setText(w.getVpnUsername());
        m_vpnPasswordField.setText(w.getVpnPassword());
        // Called directly because setSelected with an unchanged value fires no item event, so the
        // listeners alone could leave the enables stale.
        updateEnables();
    }

    /**
     * Attached to m_startAlwaysRadio; through their ButtonGroup it sees changes to both start
     * radios.
     */
    static class MarkDirtyItemListener implements java.awt.event.ItemListener
    {
        final AvidServiceStarterServiceConfigPanel panel;

        MarkDirtyItemListener (AvidServiceStarterServiceConfigPanel panel)
        {
            super();
            this.panel = panel;
        }

        public void itemStateChanged(ItemEvent evt)
        {
            // Any item state change, selected or deselected, flags the panel as holding unsaved edits.
            panel.markDirty();
        }

    }

    /**
     * Attached to m_allAddressesRadio; through their ButtonGroup it sees changes to both address
     * radios.
     */
    static class MarkDirtyItemListener2 implements java.awt.event.ItemListener
    {
        final AvidServiceStarterServiceConfigPanel panel;

        MarkDirtyItemListener2 (AvidServiceStarterServiceConfigPanel panel)
        {
            super();
            this.panel = panel;
        }

        public void itemStateChanged(ItemEvent evt)
        {
            // Any item state change, selected or deselected, flags the panel as holding unsaved edits.
            panel.markDirty();
        }

    }

    /**
     * Attached to m_autoStartCheckBox, which gates the start radios, the delay check box and the
     * spinner.
     */
    static class UpdateEnablesItemListener implements java.awt.event.ItemListener
    {
        final AvidServiceStarterServiceConfigPanel panel;

        UpdateEnablesItemListener (AvidServiceStarterServiceConfigPanel panel)
        {
            super();
            this.panel = panel;
        }

        public void itemStateChanged(ItemEvent evt)
        {
            // Enables are refreshed for the new state first, then the panel is flagged as holding
            // unsaved edits.
            panel.updateEnables();
            panel.markDirty();
        }

    }

    /**
     * Attached to m_checkIPCheckBox, which gates the address radios and the prefix field.
     */
    static class UpdateEnablesItemListener2 implements java.awt.event.ItemListener
    {
        final AvidServiceStarterServiceConfigPanel panel;

        UpdateEnablesItemListener2 (AvidServiceStarterServiceConfigPanel panel)
        {
            super();
            this.panel = panel;
        }

        public void itemStateChanged(ItemEvent evt)
        {
            // Enables are refreshed for the new state first, then the panel is flagged as holding
            // unsaved edits.
            panel.updateEnables();
            panel.markDirty();
        }

    }

    /**
     * Attached to m_dnsCheckBox.
     */
    static class MarkDirtyItemListener3 implements java.awt.event.ItemListener
    {
        final AvidServiceStarterServiceConfigPanel panel;

        MarkDirtyItemListener3 (AvidServiceStarterServiceConfigPanel panel)
        {
            super();
            this.panel = panel;
        }

        public void itemStateChanged(ItemEvent evt)
        {
            // Any item state change, selected or deselected, flags the panel as holding unsaved edits.
            panel.markDirty();
        }

    }

    /**
     * Attached to m_workgroupNameSourceCombo. Each choice deselects one entry and selects another,
     * which fires two item events, so markDirty() runs twice per choice.
     */
    static class MarkDirtyItemListener4 implements java.awt.event.ItemListener
    {
        final AvidServiceStarterServiceConfigPanel panel;

        MarkDirtyItemListener4 (AvidServiceStarterServiceConfigPanel panel)
        {
            super();
            this.panel = panel;
        }

        public void itemStateChanged(ItemEvent evt)
        {
            // Any item state change, selected or deselected, flags the panel as holding unsaved edits.
            panel.markDirty();
        }

    }

    /**
     * Attached to m_delayCheckBox, which gates the spinner.
     */
    static class UpdateEnablesItemListener3 implements java.awt.event.ItemListener
    {
        final AvidServiceStarterServiceConfigPanel panel;

        UpdateEnablesItemListener3 (AvidServiceStarterServiceConfigPanel panel)
        {
            super();
            this.panel = panel;
        }

        public void itemStateChanged(ItemEvent evt)
        {
            // Enables are refreshed for the new state first, then the panel is flagged as holding
            // unsaved edits.
            panel.updateEnables();
            panel.markDirty();
        }

    }

    /**
     * Attached to m_delaySpinner.
     */
    static class MarkDirtyChangeListener implements javax.swing.event.ChangeListener
    {
        final AvidServiceStarterServiceConfigPanel panel;

        MarkDirtyChangeListener (AvidServiceStarterServiceConfigPanel panel)
        {
            super();
            this.panel = panel;
        }

        public void stateChanged(ChangeEvent evt)
        {
            // Fired on every change of the watched model, so each step flags the panel as holding
            // unsaved edits.
            panel.markDirty();
        }

    }

    /**
     * Attached to m_vpnModeCombo. It receives both the deselect and the select event of a choice,
     * and since updateEnables() reads the selected index, the result is the same after either
     * event.
     */
    static class UpdateEnablesItemListener4 implements java.awt.event.ItemListener
    {
        final AvidServiceStarterServiceConfigPanel panel;

        UpdateEnablesItemListener4 (AvidServiceStarterServiceConfigPanel panel)
        {
            super();
            this.panel = panel;
        }

        public void itemStateChanged(ItemEvent evt)
        {
            // Enables are refreshed for the new state first, then the panel is flagged as holding
            // unsaved edits.
            panel.updateEnables();
            panel.markDirty();
        }

    }
}
