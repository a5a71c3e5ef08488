/*
 * Publishes one license-status health item, grouped under a Licensing category item, and refreshes
 * it from the security dongle checks whenever updates are polled. The constructor builds the
 * configuration object and its factory, registers both items in one collection, and runs a first
 * check. getMutableHealthUpdates rechecks the dongle and returns only the items the collection
 * reports as changed, except on the first poll after the changed flag is set, when it clears the
 * flag and returns null. update replaces the configuration object only when it is given a factory
 * of this provider's own type.
 */
package com.dratetro.dms.broker.aifprovider.health;

import com.dratetro.security.Security;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.IConfigurableHealthStatusProvider;
import com.dratetro.workgroup.health.common.IItemCollection;
import com.dratetro.workgroup.health.common.IMutableHealthStatusProvider;
import com.dratetro.workgroup.health.common.StrHealthStatusItem;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrokerServiceProviderHealthProvider implements IMutableHealthStatusProvider,
	IConfigurableHealthStatusProvider
{
	private BrokerServiceProviderHealthProviderConfigFactory m_configFactory;
    private ConfigurationObject m_configurationObject;

    /**
     * Lock held by setConfigSettingsChanged while it writes the changed flag.
     */
    private final Object    m_synch = new Object();
    private static final Logger     s_logger =
        Logger.getLogger(BrokerServiceProviderHealthProvider.class.getPackage().getName());
    
    /**
     * The same ID is given to the category item and the config factory, so both refer to this
     * provider.
     */
    private static String s_statusProviderID = "BrokerServiceProviderHealthProvider";
    private static CategoryItem     s_categoryItem = new CategoryItem("Licensing",s_statusProviderID); 

    /**
     * These placeholder values are overwritten before the constructor returns, because it ends by
     * calling updateItems.
     */
    private String dongleLicenseMessage = "Checking for license dongle...";
    private int dongleLicenseStatus = 0;
    private StrHealthStatusItem licenseHealthItem;
    private IItemCollection 
    	m_healthItems;

    public BrokerServiceProviderHealthProvider()
    {
        populateConfigurationObject();

        m_healthItems = new IItemCollection();
        m_healthItems.add(s_categoryItem);
        licenseHealthItem = new StrHealthStatusItem("License Status");
        m_healthItems.add(licenseHealthItem);
        // The item is seeded with the placeholder state first, and updateItems then replaces it
        // with a real check result.
        licenseHealthItem.setStatus(dongleLicenseStatus);
        licenseHealthItem.setValue(dongleLicenseMessage);
        updateItems();
    }

    public Vector getHealthStatusItems()
    {
    	return m_healthItems.getItemsVector();
    }

    public Vector getMutableHealthUpdates()
    {
        //  Check if config settings changed
        if(getConfigSettingsChanged())
        {
            //  Reset changed flag
            setConfigSettingsChanged(false);

            return null;
        }
        
        // Reruns checkDongle and copies its status and message into the item before the changed
        // set is collected.
        boolean structureChanged = updateItems();
        if(structureChanged)
        {
        	return null;
        }

        return m_healthItems.getChanged();
    }

    public Vector getHealthUpdates()
    {
    	return null;
    }

    private boolean updateItems()
    {
        //  Has the structure changed??
        boolean bStructureChanged = false;
        try
        {
        	checkDongle();
        }
        catch(Throwable th)
        {
            s_logger.log(Level.WARNING, "Problem updating items.  Details: " + th, th);
        }

        licenseHealthItem.setValue(dongleLicenseMessage);
        licenseHealthItem.setStatus(dongleLicenseStatus);
        return bStructureChanged;
    }

    private void populateConfigurationObject()
    {
    	m_configurationObject = 
            new ConfigurationObject(BrokerServiceProviderHealthProviderConstants.s_path, ConfigurationStore.DEFAULT);

        updateSettings(m_configurationObject);
        m_configFactory = new BrokerServiceProviderHealthProviderConfigFactory(
            	m_configurationObject,
            	s_statusProviderID);
    }

    public IConfigurationFactory update(IConfigurationFactory configFactory)
    {
        // A factory of any other type is returned as is, and the current configuration is left
        // unchanged.
        if(configFactory instanceof BrokerServiceProviderHealthProviderConfigFactory)
        {
            s_logger.info("Updating Avid AIF DMS Service Health Provider configuration settings...");

            ConfigurationObject co = (ConfigurationObject)configFactory.getConfigurationObject();

            updateSettings(co);

            m_configurationObject = co;
            
            s_logger.info("Avid AIF DMS Service Health Provider configuration settings updated.");
        }

        return configFactory;
    }

    
    private void updateSettings(ConfigurationObject co)
    {
        
    }

    /**
     * Starts true so that the first getMutableHealthUpdates call takes the null branch.
     */
    private boolean m_bConfigSettingsChanged = true;
    private boolean getConfigSettingsChanged()
    {
        return m_bConfigSettingsChanged;
    }

    private void setConfigSettingsChanged(boolean bChange)
    {
        synchronized(m_synch)
        {
            m_bConfigSettingsChanged = bChange;
        }
    }

    public IConfigurationFactory getConfigurationFactory()
    {
        return m_configFactory;
    }
    
//    Dongle license checks
   
    public String getDongleLicenseMessage()
	{
		return dongleLicenseMessage;
	}
	public void setDongleLicenseMessage(String licenseMessage)
	{
		this.dongleLicenseMessage = licenseMessage;
	}
	public int getDongleLicenseStatus()
	{
		return dongleLicenseStatus;
	}
	public void setDongleLicenseStatus(int licenseStatus)
	{
		this.dongleLicenseStatus = licenseStatus;
	}
	
	private void checkDongle()
	{
		// The failure state is set first, so it remains unless a check below succeeds. The checks
		// run in order, so a valid broker wins: it sets status 0. A provider or ProEncode dongle
		// changes only the message and leaves status 2.
		this.setDongleLicenseStatus(2);
		this.setDongleLicenseMessage("No valid dongle found.");
		
		if (Security.getInstance(null).IsValidBroker())
		{
			this.setDongleLicenseStatus(0);
			this.setDongleLicenseMessage("Valid Broker dongle found");
		}
		else if (Security.getInstance(null).IsValidProvider())
		{
			this.setDongleLicenseMessage("Provider dongle found instead of Broker dongle");
		}
		else if (Security.getInstance(null).IsValidProEncodeProvider())
		{
			this.setDongleLicenseMessage("ProEncode dongle found instead of Broker dongle");
		}

	}
	
}
