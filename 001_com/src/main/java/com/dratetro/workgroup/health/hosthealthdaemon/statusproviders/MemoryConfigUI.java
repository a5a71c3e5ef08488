/*
 * Shows six memory thresholds in a Swing panel as editable text fields and writes them back to a
 * shared ConfigurationObject. The thresholds are physical memory, virtual memory and available
 * page file, each with a warning and a critical limit. The constructor builds the components,
 * keeps the configuration object and fills the fields from it; reset refills them from the same
 * object. apply parses and range-checks each field in turn and stores each valid value with
 * addProperty. The first bad field stops the chain, so limits stored before it stay written and
 * later ones are left untouched.
 */
package com.dratetro.workgroup.health.hosthealthdaemon.statusproviders;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.framework.ui.layout.ParagraphLayout;
import com.dratetro.workgroup.health.common.ConfigUtil;

import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * User interface for displaying the configuration properties of the memory status provider.
 * 
 */
public class MemoryConfigUI extends JPanel implements IConfigurationUI
{
    /** The Java logger client. */
    private static Logger s_logger = Logger.getLogger(MemoryConfigUI.class.getName());

    /** Local reference to Configuration object. */
    private ConfigurationObject m_configurationObject;

    /**
     * The text fields hold the user's unvalidated strings, read only by the setXxxLimit methods;
     * the labels carry display text only.
     */
    private JLabel m_pageFileCriticalLabel;
    private JTextField m_pageFileCriticalTF;
    private JLabel m_pageFileWarningLabel;
    private JTextField m_pageFileWarningTF;
    private JLabel m_physicalMemoryCriticalLabel;
    private JTextField m_physicalMemoryCriticalTF;
    private JLabel m_physicalMemoryWarningLabel;
    private JTextField m_physicalMemoryWarningTF;
    private JLabel m_virtualMemoryCriticalLabel;
    private JTextField m_virtualMemoryCriticalTF;
    private JLabel m_virtualMemoryWarningLabel;
    private JTextField m_virtualMemoryWarningTF;

    /**
     * Constructor.
     * 
     * @param configurationObject
     *            Configuration object used to get/set display properties.
     */
    public MemoryConfigUI(ConfigurationObject configurationObject)
    {
        // Must run before setConfiguration, because the text fields it fills are null until
        // initComponents creates them.
        initComponents();
        // Stored before setConfiguration, which reads every property from this object.
        m_configurationObject = configurationObject;
        setConfiguration();
    }
    
    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationUI#apply()
     */
    public boolean apply()
    {
        // Only return true if all values are successfully applied.
        boolean bRet =
                setPhysicalMemoryWarningLimit() && setPhysicalMemoryCriticalLimit()
                        && setVirtualMemoryWarningLimit() && setVirtualMemoryCriticalLimit()
                        && setPageFileWarningLimit() && setPageFileCriticalLimit();

        // The && chain short-circuits in layout order. For example, if the virtual memory warning
        // field holds "abc", both physical memory limits are already stored, the virtual critical
        // and both page file fields are never parsed, and false is returned. Earlier writes are
        // not undone.
        return bRet;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationUI#reset()
     */
    public void reset()
    {
        // Reset the UI from the saved configuration values.
        setConfiguration();
    }
    
    /**
     * Sets the configurable values for the Memory UI.
     */
    private void setConfiguration()
    {
    	// Each call loads one field from the float property stored under its key. The same keys
    	// are written back by the matching setXxxLimit method.
    	ConfigUtil.setTextFieldWithFloatProperty(m_physicalMemoryWarningTF, MemoryConstants.s_PHYSICAL_MEMORY_WARNING_KEY, m_configurationObject);
    	ConfigUtil.setTextFieldWithFloatProperty(m_physicalMemoryCriticalTF, MemoryConstants.s_PHYSICAL_MEMORY_CRITICAL_KEY, m_configurationObject);
    	ConfigUtil.setTextFieldWithFloatProperty(m_virtualMemoryWarningTF, MemoryConstants.s_VIRTUAL_MEMORY_WARNING_KEY, m_configurationObject);
    	ConfigUtil.setTextFieldWithFloatProperty(m_virtualMemoryCriticalTF, MemoryConstants.s_VIRTUAL_MEMORY_CRITICAL_KEY, m_configurationObject);
    	ConfigUtil.setTextFieldWithFloatProperty(m_pageFileWarningTF, MemoryConstants.s_PAGE_FILE_USAGE_WARNING_KEY, m_configurationObject);
    	ConfigUtil.setTextFieldWithFloatProperty(m_pageFileCriticalTF, MemoryConstants.s_PAGE_FILE_USAGE_CRITICAL_KEY, m_configurationObject);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {

        // All twelve components are created before the layout is set and any of them is added.
        m_physicalMemoryWarningLabel = new JLabel();
        m_physicalMemoryWarningTF = new JTextField();
        m_physicalMemoryCriticalLabel = new JLabel();
        m_physicalMemoryCriticalTF = new JTextField();
        m_virtualMemoryWarningLabel = new JLabel();
        m_virtualMemoryWarningTF = new JTextField();
        m_virtualMemoryCriticalLabel = new JLabel();
        m_virtualMemoryCriticalTF = new JTextField();
        m_pageFileWarningLabel = new JLabel();
        m_pageFileWarningTF = new JTextField();
        m_pageFileCriticalLabel = new JLabel();
        m_pageFileCriticalTF = new JTextField();

        // Each label below opens a new paragraph and its field follows with NEW_LINE_STRETCH_H.
        // The pairs therefore appear in the same order in which apply validates them.
        setLayout(new ParagraphLayout());

        // The label text is looked up by key through Messages, so the wording lives outside this
        // class.
        m_physicalMemoryWarningLabel.setText(Messages.getString("MemoryConfigUI.PhysicalMemoryWarning")); //$NON-NLS-1$
        add(m_physicalMemoryWarningLabel, ParagraphLayout.NEW_PARAGRAPH);
        add(m_physicalMemoryWarningTF, ParagraphLayout.NEW_LINE_STRETCH_H);

        m_physicalMemoryCriticalLabel.setText(Messages.getString("MemoryConfigUI.PhysicalMemoryCritical")); //$NON-NLS-1$
        add(m_physicalMemoryCriticalLabel, ParagraphLayout.NEW_PARAGRAPH);
        add(m_physicalMemoryCriticalTF, ParagraphLayout.NEW_LINE_STRETCH_H);

        m_virtualMemoryWarningLabel.setText(Messages.getString("MemoryConfigUI.VirtualMemoryWarning")); //$NON-NLS-1$
        add(m_virtualMemoryWarningLabel, ParagraphLayout.NEW_PARAGRAPH);
        add(m_virtualMemoryWarningTF, ParagraphLayout.NEW_LINE_STRETCH_H);

        m_virtualMemoryCriticalLabel.setText(Messages.getString("MemoryConfigUI.VirtualMemoryCritical")); //$NON-NLS-1$
        add(m_virtualMemoryCriticalLabel, ParagraphLayout.NEW_PARAGRAPH);
        add(m_virtualMemoryCriticalTF, ParagraphLayout.NEW_LINE_STRETCH_H);

        m_pageFileWarningLabel.setText(Messages.getString("MemoryConfigUI.PageFileWarning")); //$NON-NLS-1$
        add(m_pageFileWarningLabel, ParagraphLayout.NEW_PARAGRAPH);
        add(m_pageFileWarningTF, ParagraphLayout.NEW_LINE_STRETCH_H);

        m_pageFileCriticalLabel.setText(Messages.getString("MemoryConfigUI.PageFileCritical")); //$NON-NLS-1$
        add(m_pageFileCriticalLabel, ParagraphLayout.NEW_PARAGRAPH);
        add(m_pageFileCriticalTF, ParagraphLayout.NEW_LINE_STRETCH_H);

    }//GEN-END:initComponents

    /**
     * Sets the warning limit of physical memory.
     * 
     * @return <code>true</code>, if successful, <code>false</code> otherwise.
     */
    private boolean setPhysicalMemoryWarningLimit()
    {
        // Starts false, so every path except a successful store reports failure to apply.
        boolean bRet = false;

        try
        {
	    	// Float.parseFloat trims surrounding whitespace and accepts forms such as "12.5" or
	    	// "1e1". Empty or non-numeric text throws NumberFormatException, which is handled
	    	// below.
	    	float value = Float.parseFloat(m_physicalMemoryWarningTF.getText());
	    	// Accepts values in (0, 100]: "0" is rejected, "100" is accepted and "100.5" is
	    	// rejected. "NaN" parses but fails both comparisons, and "Infinity" fails the upper
	    	// bound.
	    	if ( (value > 0) && (value <= 100) )
	    	{
	    		// Only reached for an in-range value, so the configuration object never receives
	    		// an out-of-range limit from this panel.
	    		m_configurationObject.addProperty(MemoryConstants.s_PHYSICAL_MEMORY_WARNING_KEY, value);
	    		bRet = true;
	    	}
	    	else
	    	{
	            // The old property value is kept; the user gets no message from this panel, only a
	            // log entry.
	            s_logger.warning("Warning limit for Physical Memory not configured, as an invalid value was specified!"); //$NON-NLS-1$
	    	}
	    	
        }
        catch (NumberFormatException e)
        {
            // A parse failure stores nothing and is treated the same as an out-of-range value.
            s_logger.warning("Warning limit for Physical Memory not configured as text field did not contain a float value!"); //$NON-NLS-1$
        }

        return bRet;
    }

    /**
     * Sets the critical limit of physical memory.
     * 
     * @return <code>true</code>, if successful, <code>false</code> otherwise.
     */
    private boolean setPhysicalMemoryCriticalLimit()
    {
        // Same pattern as the warning limit, applied to the physical memory critical field.
        boolean bRet = false;

        try
        {
	    	float value = Float.parseFloat(m_physicalMemoryCriticalTF.getText());
	    	// The critical limit is checked on its own against the same (0, 100] range and is
	    	// never compared with the warning value.
	    	if ( (value > 0) && (value <= 100) )
	    	{
	    		// Reached only when the warning limit was stored first, because apply calls this
	    		// method after it.
	    		m_configurationObject.addProperty(MemoryConstants.s_PHYSICAL_MEMORY_CRITICAL_KEY, value);
	    		bRet = true;
	    	}
	    	else
	    	{
	            s_logger.warning("Critical limit for Physical Memory not configured, as an invalid value was specified!"); //$NON-NLS-1$
	    	}
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Critical limit for Physical Memory not configured as text field did not contain a float value!"); //$NON-NLS-1$
        }

        return bRet;
    }

    /**
     * Sets the warning limit of virtual memory.
     * 
     * @return <code>true</code>, if successful, <code>false</code> otherwise.
     */
    private boolean setVirtualMemoryWarningLimit()
    {
        // Runs only if both physical memory limits were stored successfully.
        boolean bRet = false;

        try
        {
	    	float value = Float.parseFloat(m_virtualMemoryWarningTF.getText());
	    	// Uses the same (0, 100] bounds as the physical memory limits.
	    	if ( (value > 0) && (value <= 100) )
	    	{
	    		// Written under the virtual memory warning key, which setConfiguration reads back
	    		// on reset.
	    		m_configurationObject.addProperty(MemoryConstants.s_VIRTUAL_MEMORY_WARNING_KEY, value);
	    		bRet = true;
	    	}
	    	else
	    	{
	            s_logger.warning("Warning limit for Virtual Memory not configured, as an invalid value was specified!"); //$NON-NLS-1$
	    	}
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Warning limit for Virtual Memory not configured as text field did not contain a float value!"); //$NON-NLS-1$
        }

        return bRet;
    }

    /**
     * Sets the critical limit of virtual memory.
     * 
     * @return <code>true</code>, if successful, <code>false</code> otherwise.
     */
    private boolean setVirtualMemoryCriticalLimit()
    {
        // Same validation pattern, applied to the virtual memory critical field.
        boolean bRet = false;

        try
        {
	    	float value = Float.parseFloat(m_virtualMemoryCriticalTF.getText());
	    	// The same (0, 100] range; a value of 0.5 passes and -1 fails.
	    	if ( (value > 0) && (value <= 100) )
	    	{
	    		m_configurationObject.addProperty(MemoryConstants.s_VIRTUAL_MEMORY_CRITICAL_KEY, value);
	    		bRet = true;
	    	}
	    	else
	    	{
	            s_logger.warning("Critical limit for Virtual Memory not configured, as an invalid value was specified!"); //$NON-NLS-1$
	    	}
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Critical limit for Virtual Memory not configured as text field did not contain a float value!"); //$NON-NLS-1$
        }

        return bRet;
    }

    /**
     * Sets the warning limit of available page file.
     * 
     * @return <code>true</code>, if successful, <code>false</code> otherwise.
     */
    private boolean setPageFileWarningLimit()
    {
        // Runs only after all four memory limits above have been stored.
        boolean bRet = false;

        try
        {
	    	float value = Float.parseFloat(m_pageFileWarningTF.getText());
	    	// The page file limits are checked against the same (0, 100] range as the memory
	    	// limits.
	    	if ((value > 0) && (value <= 100))
	    	{
	    		// Stored under the page file usage warning key, which setConfiguration uses to
	    		// refill this field.
	    		m_configurationObject.addProperty(MemoryConstants.s_PAGE_FILE_USAGE_WARNING_KEY, value);
	    		bRet = true;
	    	}
	    	else
            {
                // Not configured if an invalid value was specified.
                s_logger.warning("Warning Limit for available Page file not configured, as an invalid value was specified!"); //$NON-NLS-1$
            }
        }
        catch (NumberFormatException e)
        {
            // The field keeps whatever text the user entered; only reset restores the stored
            // value.
            s_logger.warning("Warning limit for available Page file usage not configured as text field did not contain a float value!"); //$NON-NLS-1$
        }

        return bRet;
    }

    /**
     * Sets the critical limit of available page file.
     * 
     * @return <code>true</code>, if successful, <code>false</code> otherwise.
     */
    private boolean setPageFileCriticalLimit()
    {
        // Last link in the apply chain, so its result alone decides apply's result once every
        // earlier limit has succeeded.
        boolean bRet = false;

        try
        {
	        float value = Float.parseFloat(m_pageFileCriticalTF.getText());
	        // Also (0, 100]: "100" passes, while "101" is logged and rejected.
	        if ((value > 0) && (value <= 100))
	        {
	        	// After this store, every limit shown in the panel has been written to the
	        	// configuration object.
	        	m_configurationObject.addProperty(MemoryConstants.s_PAGE_FILE_USAGE_CRITICAL_KEY, value);
	        	bRet = true;
	        }
            else
            {
                // Not configured if an invalid value was specified.
                s_logger.warning("Critical Limit for available Page file not configured, as an invalid value was specified!"); //$NON-NLS-1$
            }
        }
        catch (NumberFormatException e)
        {
            // The parse-failure path leaves the critical page file property as it was.
            s_logger.warning("Critical limit for available Page file usage not configured as text field did not contain a float value!"); //$NON-NLS-1$
        }
        	
        // A false result here makes apply return false, even though the other five limits are
        // already stored.
        return bRet;
    }
}
