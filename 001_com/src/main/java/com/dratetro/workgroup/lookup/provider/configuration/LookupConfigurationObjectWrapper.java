package com.dratetro.workgroup.lookup.provider.configuration;

import com.dratetro.workgroup.configuration.IConfigurationObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to aid in managing the Lookup Configuration Object.
 * 
 */
public class LookupConfigurationObjectWrapper {
    
    /** Logger */
    private static final Logger s_logger = Logger.getLogger(LookupConfigurationObjectWrapper.class.getName());
   
    /**
     * Automatically updates the configuration object as properties change.  If this is false, it will only update
     * the configuration object during an explicit call to update().
     */
    public boolean isAutoUpdate() {
		// False by default. The panel relies on this: it calls several setters, then update()
		// once.
		return m_autoUpdate;
	}

    /**
     * Set the auto update mode.  If true, changing any of the properties of this object will result in a change posted
     * to the underlying configuration object.  If set to false, the explicit update() call must be made.
     * 
     * @param autoUpdate The new auto update mode.
     */
	public void setAutoUpdate(boolean autoUpdate) {
		this.m_autoUpdate = autoUpdate;
	}

	/**
     * Constructor
     * 
     * @param configObj The basic configuration object to wrap.
     */
    public LookupConfigurationObjectWrapper(final IConfigurationObject configObj) {
        // Reads every property at once. Fields not found keep the defaults declared below.
        m_configurationObj = configObj;
        initFromConfigurationObject();
    }

	/** The wrapped configuration object */
    private IConfigurationObject m_configurationObj;

    /**
     * When true, every setter rewrites all properties, not only the one that changed.
     */
    private boolean m_autoUpdate = false;
    
    /** The property that indicates whether events will be sent out */
    boolean m_disableEvents = false;

    /** The default duration at which to grant leases */
    int m_leaseDuration = 0;

    /** The maximum delay before responding to multicast announcements */
    int m_delayDuration = 120;

    /** Determines whether events are sent through RMI */
    boolean m_sendEventsViaRMI = false;

    /** Determines whether events are sent through UDP */
    boolean m_sendEventsViaUDP = true;
    
    /** Cached list of addresses to ULS servers */
    String[] m_ulsAddresses = new String[0];
    
    /**
     * Accessor method for m_configurationObj.
     * 
     * @return A m_configurationObj.
     */
    public IConfigurationObject getConfigurationObj() {
        return m_configurationObj;
    }

    /**
     * Set accessor method for m_configurationObj.
     * 
     * @param configurationObj A IConfigurationObject object.
     */
    public void setConfigurationObj(final IConfigurationObject configurationObj) {
        m_configurationObj = configurationObj;
        // Fields are not reset first. A property missing from the new object keeps the value read
        // from the previous one.
        initFromConfigurationObject();
    }

    /**
     * Reads in configuration data from the configuration object into the cache
     */
    private void initFromConfigurationObject() {
        
        // Lease Duration
        try {
        	// A NullPointerException anywhere in the lookup chain silently keeps the current
        	// value. Other failures, such as non-numeric text making Integer.valueOf throw, are
        	// logged and also keep it.
        	m_leaseDuration = Integer.valueOf(
        			m_configurationObj.getProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_PATH, 
        					com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_LEASEDURATION)
        					.getValue().toString());
        } catch(NullPointerException e) {
        	// Missing property: keep the default
        } catch(Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve m_leaseDuration from Configuration object.  Details: " + e, e);
        }
        
        // Delay Duration
        try {
        	m_delayDuration = Integer.valueOf(
        			m_configurationObj.getProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_PATH, 
        					com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_DELAYDURATION)
        					.getValue().toString());
        } catch(NullPointerException e) {
        	// Missing property: keep the default
        } catch(Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve m_delayDuration from Configuration object.  Details: " + e, e);
        }
        
        // Send Events via UDP
        try {
        	// Boolean.valueOf never throws. Any text other than "true" (in any case) gives false.
        	m_sendEventsViaUDP = Boolean.valueOf(
        			m_configurationObj.getProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_PATH, 
        					com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_SENDEVENTSVIAUDP)
        					.getValue().toString());
        } catch(NullPointerException e) {
        	// Missing property: keep the default
        } catch(Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve m_sendEventsViaUDP from Configuration object.  Details: " + e, e);
        }

        // Send Events via RMI
        try {
        	m_sendEventsViaRMI = Boolean.valueOf(
        			m_configurationObj.getProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_PATH, 
        					com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_SENDEVENTSVIARMI)
        					.getValue().toString());
        } catch(NullPointerException e) {
        	// Missing property: keep the default
        } catch(Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve m_sendEventsViaRMI from Configuration object.  Details: " + e, e);
        }

        // Num of ULS hosts
        try {
            // Server keys are the prefix plus a zero-based index; a count of 2 reads "ULSServer0"
            // and "ULSServer1". A negative count throws when the array is created, and the
            // previous array is kept.
            int ulsAddressCount = Integer.valueOf(
            		m_configurationObj.getProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.ULS_SERVERS_PATH, 
					com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.NUM_ULS_SERVERS)
					.getValue().toString());
            // Initialize the array
            String[] ulsAddresses = new String[ulsAddressCount];
            // Retrieve the servers
            for (int loop = 0; loop < ulsAddressCount; loop++) {
            	String ulsAddress = 
            		m_configurationObj.getProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.ULS_SERVERS_PATH, 
            				com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.ULS_SERVERS_PREFIX + loop)
            		.getValue().toString();
                ulsAddresses[loop] = ulsAddress;
            } 
            m_ulsAddresses = ulsAddresses;
        } catch(NullPointerException e) {
        	// Missing property: keep the default
        } catch(Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve m_ulsAddresses from Configuration object.  Details: " + e, e);
        }
    }

    /**
     * Update the backing configuration object.
     */
    public void update() {
    	updateConfigurationObject();
    }

    /**
     * Updates all of the configuration values in the configuration object with the values currently stored in protected
     * members.
     */
    private void updateConfigurationObject() {
        
        // Update Lease Duration
        try {
        	// Each property is written in its own try block, so one failure does not stop the
        	// rest.
        	m_configurationObj.addProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_PATH, 
        			com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_LEASEDURATION, 
        			Integer.toString(m_leaseDuration));
        } catch(Exception e) {
            s_logger.log(Level.SEVERE, "Could not update RandomRegistration in configuration object.  Details: " + e, e);
        }
        
        // Update Delay Duration
        try {
        	m_configurationObj.addProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_PATH, 
        			com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_DELAYDURATION, 
        			Integer.toString(m_delayDuration));
        } catch(Exception e) {
            s_logger.log(Level.SEVERE, "Could not update DelayDuration in configuration object.  Details: " + e, e);
        }
        
        // Update Send Events Via UDP
        try {
        	m_configurationObj.addProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_PATH, 
        			com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_SENDEVENTSVIAUDP, 
        			Boolean.toString(m_sendEventsViaUDP));
        } catch(Exception e) {
            s_logger.log(Level.SEVERE, "Could not update DisableEvents in configuration object.  Details: " + e, e);
        }

        // Update Send Events Via RMI
        try {
        	m_configurationObj.addProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_PATH, 
        			com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.LOOKUP_SENDEVENTSVIARMI, 
        			Boolean.toString(m_sendEventsViaRMI));
        } catch(Exception e) {
            s_logger.log(Level.SEVERE, "Could not update m_sendEventsViaRMI in configuration object.  Details: " + e, e);
        }

        // Update ULS servers
        try {
        	// The count is written before the entries, and only indices below the array length are
        	// written.
        	m_configurationObj.addProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.ULS_SERVERS_PATH, 
        			com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.NUM_ULS_SERVERS, 
        			Integer.toString(m_ulsAddresses.length));
            // An empty array writes a count of 0 and no entries.
            for (int loop = 0; loop < m_ulsAddresses.length; loop++) {
            	m_configurationObj.addProperty(com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.ULS_SERVERS_PATH, 
            			com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants.ULS_SERVERS_PREFIX + loop, 
            			m_ulsAddresses[loop]);
            }
        } catch(Exception e) {
            s_logger.log(Level.SEVERE, "Could not update m_operatingMode in configuration object.  Details: " + e, e);
        }
    }

	/**
	 * Accessor method for m_leaseDuration.
	 * 
	 * @return A int.
	 */
	public int getLeaseDuration() {
		return m_leaseDuration;
	}

	/**
	 * Set accessor method for m_leaseDuration.
	 * 
	 * @param leaseDuration A int object.
	 */
	public void setLeaseDuration(int leaseDuration) {
		this.m_leaseDuration = leaseDuration;
        if (isAutoUpdate()) {
        	updateConfigurationObject();
        }
	}

	/**
	 * Accessor method for m_delayDuration.
	 * 
	 * @return A int.
	 */
	public int getDelayDuration() {
		return m_delayDuration;
	}

	/**
	 * Set accessor method for m_delayDuration.
	 * 
	 * @param delayDuration A int object.
	 */
	public void setDelayDuration(int delayDuration) {
		this.m_delayDuration = delayDuration;
        if (isAutoUpdate()) {
        	updateConfigurationObject();
        }
	}

	/**
	 * Accessor method for m_sendEventsViaRMI.
	 * 
	 * @return A boolean.
	 */
	public boolean isEventsSendViaRMI() {
		return m_sendEventsViaRMI;
	}

	/**
	 * Set accessor method for m_sendEventsViaRMI.
	 * 
	 * @param sendEventsViaRMI A boolean object.
	 */
	public void setSendEventsViaRMI(boolean sendEventsViaRMI) {
		this.m_sendEventsViaRMI = sendEventsViaRMI;
        if (isAutoUpdate()) {
        	updateConfigurationObject();
        }
	}

	/**
	 * Accessor method for m_sendEventsViaUDP.
	 * 
	 * @return A boolean.
	 */
	public boolean isEventsSendViaUDP() {
		return m_sendEventsViaUDP;
	}

	/**
	 * Set accessor method for m_sendEventsViaUDP.
	 * 
	 * @param sendEventsViaUDP A boolean object.
	 */
	public void setSendEventsViaUDP(boolean sendEventsViaUDP) {
		this.m_sendEventsViaUDP = sendEventsViaUDP;
        if (isAutoUpdate()) {
        	updateConfigurationObject();
        }
	}

	/**
	 * Accessor method for m_ulsAddresses.
	 * 
	 * @return A String[].
	 */
	public String[] getUlsAddresses() {
		// Returns the cached array itself. Changes made to it show up in the next update().
		return m_ulsAddresses;
	}

	/**
	 * Set accessor method for m_ulsAddresses.
	 * 
	 * @param ulsAddresses A String[] object.
	 */
	public void setUlsAddresses(String[] ulsAddresses) {
		// The array is stored as given, and its length becomes the count written by update().
		this.m_ulsAddresses = ulsAddresses;
        if (isAutoUpdate()) {
        	updateConfigurationObject();
        }
	}
    
}
