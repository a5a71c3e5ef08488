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
 * User interface for displaying the configuration properties of the disk status provider.
 * 
 */
public class DiskConfigUI extends JPanel implements IConfigurationUI
{
    /** The Java logger client. */
    private static Logger s_logger = Logger.getLogger(DiskConfigUI.class.getName());

    /** Local reference to Configuration object. */
    private ConfigurationObject m_configurationObject;

    /**
     * Declaration order has no effect on the panel; rows appear in the order initComponents adds
     * them.
     */
    private JLabel m_diskTimeCriticalLabel;
    private JTextField m_diskTimeCriticalTF;
    private JLabel m_diskTimeWarningLabel;
    private JTextField m_diskTimeWarningTF;
    private JLabel m_freeSpaceCriticalLabel;
    private JTextField m_freeSpaceCriticalTF;
    private JLabel m_freeSpaceWarningLabel;
    private JTextField m_freeSpaceWarningTF;

    /**
     * Constructor.
     * 
     * @param configurationObject
     *            Configuration object used to get/set display properties.
     */
    public DiskConfigUI(ConfigurationObject configurationObject)
    {
        // The fields must exist before setConfiguration fills them. The configuration object must
        // also be assigned first, because setConfiguration reads from it.
        initComponents();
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
                setDiskTimeWarningLimit() && setDiskTimeCriticalLimit() &&
                setFreeSpaceWarningLimit() && setFreeSpaceCriticalLimit();
        // The && chain short-circuits, so the first setter that fails skips every later one.
        // Earlier setters have already added their values. For example, an invalid critical disk
        // time leaves the new warning disk time stored and both free-space limits untouched.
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
     * Sets the configurable values for the Disk UI.
     */
    private void setConfiguration()
    {
    	// Overwrites every field from the same keys the setters write, so reset discards edits not
    	// yet applied. Only warning and critical keys are edited here; the _Lo and _Hi keys are
    	// not.
    	ConfigUtil.setTextFieldWithFloatProperty(m_diskTimeWarningTF, DiskConstants.s_DISK_TIME_WARNING_KEY, m_configurationObject);
    	ConfigUtil.setTextFieldWithFloatProperty(m_diskTimeCriticalTF, DiskConstants.s_DISK_TIME_CRITICAL_KEY, m_configurationObject);
    	ConfigUtil.setTextFieldWithFloatProperty(m_freeSpaceWarningTF, DiskConstants.s_FREE_SPACE_WARNING_KEY, m_configurationObject);
    	ConfigUtil.setTextFieldWithFloatProperty(m_freeSpaceCriticalTF, DiskConstants.s_FREE_SPACE_CRITICAL_KEY, m_configurationObject);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {

        m_diskTimeWarningLabel = new JLabel();
        m_diskTimeWarningTF = new JTextField();
        m_freeSpaceWarningLabel = new JLabel();
        m_freeSpaceWarningTF = new JTextField();
        m_diskTimeCriticalLabel = new JLabel();
        m_diskTimeCriticalTF = new JTextField();
        m_freeSpaceCriticalLabel = new JLabel();
        m_freeSpaceCriticalTF = new JTextField();

        // The layout is set before the add calls, since each add passes a ParagraphLayout
        // constraint.
        setLayout(new ParagraphLayout());

        m_diskTimeWarningLabel.setText(Messages.getString("DiskConfigUI.PercentDiskTimeWarning")); //$NON-NLS-1$
        add(m_diskTimeWarningLabel, ParagraphLayout.NEW_PARAGRAPH);
        add(m_diskTimeWarningTF, ParagraphLayout.STRETCH_H);

        m_diskTimeCriticalLabel.setText(Messages.getString("DiskConfigUI.PercentDiskTimeCritical")); //$NON-NLS-1$
        add(m_diskTimeCriticalLabel, ParagraphLayout.NEW_PARAGRAPH);
        add(m_diskTimeCriticalTF, ParagraphLayout.STRETCH_H);

        m_freeSpaceWarningLabel.setText(Messages.getString("DiskConfigUI.PercentFreeSpaceWarning")); //$NON-NLS-1$
        add(m_freeSpaceWarningLabel, ParagraphLayout.NEW_PARAGRAPH);
        add(m_freeSpaceWarningTF, ParagraphLayout.STRETCH_H);

        m_freeSpaceCriticalLabel.setText(Messages.getString("DiskConfigUI.PercentFreeSpaceCritical")); //$NON-NLS-1$
        add(m_freeSpaceCriticalLabel, ParagraphLayout.NEW_PARAGRAPH);
        add(m_freeSpaceCriticalTF, ParagraphLayout.STRETCH_H);
    }//GEN-END:initComponents

    /**
     * Sets the warning limit of disk time (in %).
     * 
     * @return <code>true</code>, if successful, <code>false</code> otherwise.
     */
    private boolean setDiskTimeWarningLimit()
    {
        boolean bRet = false;

        try
        {
	    	// Float.parseFloat trims surrounding whitespace. An empty field throws
	    	// NumberFormatException, which is logged below, and the stored value is left
	    	// unchanged.
	    	float value = Float.parseFloat(m_diskTimeWarningTF.getText());
	    	// Both bounds are exclusive for disk time: 0 and 100 are rejected, while 99.9 is
	    	// accepted. The text NaN parses but fails both comparisons, so it is rejected too.
	    	if ( (value > 0)  && (value < 100) )
	    	{
	    		m_configurationObject.addProperty(DiskConstants.s_DISK_TIME_WARNING_KEY, value);
	    		bRet = true;
	    	}
	    	else
	    	{
	            s_logger.warning("Warning limit for % disk time not configured, as an invalid value was specified!"); //$NON-NLS-1$
	    	}
        }
        catch (NumberFormatException e) 
        {
            s_logger.warning("Warning limit for % disk time not configured as text field did not contain a float value!"); //$NON-NLS-1$
        }

        return bRet;
    }
    
    /**
     * Sets the critical limit of disk time (in %).
     * 
     * @return <code>true</code>, if successful, <code>false</code> otherwise.
     */
    private boolean setDiskTimeCriticalLimit()
    {
        boolean bRet = false;

        try
        {
	    	float value = Float.parseFloat(m_diskTimeCriticalTF.getText());
	    	// Checked only against 0 and 100, independently of the warning limit.
	    	if ( (value > 0)  && (value < 100) )
	    	{
	    		m_configurationObject.addProperty(DiskConstants.s_DISK_TIME_CRITICAL_KEY, value);
	    		bRet = true;
	    	}
	    	else
	    	{
	            s_logger.warning("Critical limit for % disk time not configured, as an invalid value was specified!"); //$NON-NLS-1$
	    	}
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Critical limit for % disk time not configured as text field did not contain a float value!"); //$NON-NLS-1$
        }

        return bRet;
    }
    
    /**
     * Sets the warning limit of free disk space (in %).
     * 
     * @return <code>true</code>, if successful, <code>false</code> otherwise.
     */
    private boolean setFreeSpaceWarningLimit()
    {
        boolean bRet = false;

        try
        {
	    	float value = Float.parseFloat(m_freeSpaceWarningTF.getText());
	    	// Free space accepts 100 but not 0, unlike disk time: a warning of 100 is stored here,
	    	// but a disk time of 100 is not.
	    	if ((value > 0) && (value <= 100))
	    	{
	    		m_configurationObject.addProperty(DiskConstants.s_FREE_SPACE_WARNING_KEY, value);
	    		bRet = true;
	    	} 
	    	else
            {
                // Not configured if an invalid value was specified.
                s_logger.warning("Warning limit for Disk free space not configured, as an invalid value was specified!"); //$NON-NLS-1$
            }
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Warning limit for Disk free space not configured as text field did not contain a float value!"); //$NON-NLS-1$
        }

        return bRet;
    }
    
    /**
     * Sets the critical limit of free disk space (in %).
     * 
     * @return <code>true</code>, if successful, <code>false</code> otherwise.
     */
    private boolean setFreeSpaceCriticalLimit()
    {
        boolean bRet = false;

        try
        {
	        float value = Float.parseFloat(m_freeSpaceCriticalTF.getText());
	        if ((value > 0) && (value <= 100))
	        {
	        	m_configurationObject.addProperty(DiskConstants.s_FREE_SPACE_CRITICAL_KEY, value);
	        	bRet = true;
	        }
            else
            {
                // Not configured if an invalid value was specified.
                s_logger.warning("Critical limit for Disk free space not configured, as an invalid value was specified!"); //$NON-NLS-1$
            }
        }
        catch (NumberFormatException e)
        {
            s_logger.warning("Critical limit for Disk free space not configured as text field did not contain a float value!"); //$NON-NLS-1$
        }

        return bRet;
    }
}
