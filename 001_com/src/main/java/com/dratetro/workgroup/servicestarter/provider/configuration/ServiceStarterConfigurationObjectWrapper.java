/*
 * Holds the Service Starter settings and the EC2 workgroup and VPN settings as typed fields,
 * loaded from a ConfigurationObject and written back to it. Both the constructor and
 * setConfigurationObj load the fields through initFromConfigurationObject, which reads each
 * property in its own try block. A property that can't be read leaves its field at a default or at
 * its earlier value. The getters and setters change only these in-memory fields; nothing reaches
 * the configuration object until update() runs, and update() writes every persisted field back
 * with addProperty. Invalid IP prefixes are stored as a count plus numbered sub-sections
 * "InvalidIPAddressPrefixes/0", "InvalidIPAddressPrefixes/1" and so on.
 */
package com.dratetro.workgroup.servicestarter.provider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Wraps the Service Starter settings held inside
 * of a configuration object.
 */
public class ServiceStarterConfigurationObjectWrapper
{

    /**
     * Read failures in initFromConfigurationObject are logged at warning level, and write failures
     * in updateConfigurationObject at severe level; neither kind is rethrown to the caller.
     */
    private static final Logger s_logger = Logger.getLogger(ServiceStarterConfigurationObjectWrapper.class.getName());

    // Configuration object
    private ConfigurationObject m_configurationObj;



    // Auto Update feature
    private boolean m_autoUpdate = false;
    /**
     * Kept in memory only: neither initFromConfigurationObject nor updateConfigurationObject reads
     * or writes this flag, so it starts false for every new wrapper.
     */
    public boolean isAutoUpdate()                            { return m_autoUpdate; }
    public void setAutoUpdate(boolean val)                   { m_autoUpdate = val;  }






    /*  Constructor
    */
    public ServiceStarterConfigurationObjectWrapper(ConfigurationObject configObj)
    {
        // The reference must be set before the load below, because every read goes through
        // m_configurationObj; with a null object each lookup throws, is caught and logged, and the
        // fields keep their defaults.
        m_configurationObj = configObj;


        // Field initializers run before this body even though they are declared further down, so
        // m_invalidIPPrefixes already holds an empty Vector when the load clears and fills it.
        initFromConfigurationObject();
    }





    // Invalid IP Address Prefixes
    private Vector      m_invalidIPPrefixes = new Vector();

    // Automatically Start Services
    private boolean m_automaticallyStartServices = true;

    // Automatic Start Type
    public static final int AUTOSTART_ONCE        = 0;				/* only start services once           */
    /**
     * Stored and reloaded as a plain integer with no range check, so any int a caller sets is
     * written and later read back unchanged.
     */
    public static final int AUTOSTART_ALWAYS      = 1;				/* always start services              */
    /**
     * Also the value the load falls back to when "AutomaticStartType" is missing or is not
     * numeric.
     */
    private int m_automaticStartType = AUTOSTART_ALWAYS;        // enable auto start always


    // Check Valid IP Addresses
    private boolean m_checkValidIPAddresses = true;

    // Check Valid Address Type
    public static final int CHECK_VALID_IPADDRESS_ANY  = 0;
    /**
     * Stored as an integer under "CheckForValidAddressType"; the load resets to 0 before reading,
     * which equals CHECK_VALID_IPADDRESS_ANY.
     */
    public static final int CHECK_VALID_IPADDRESS_ALL  = 1;
    private int m_checkValidAddressType = CHECK_VALID_IPADDRESS_ANY;

    /**
     * This default matches the value the load resets to before it reads "CheckDNSRegistration".
     */
    private boolean m_checkForProperDNSRegistration = false;

    // Time Delay auto start configuration
    private boolean m_timeDelayAutoStart = true;
    /**
     * The load resets to 10 before reading "TimeDelayAutoStartValue", so unreadable or non-numeric
     * text keeps 10.
     */
    private int m_timeDelayAutoStartValue = 10;


    //This indicates where we should be pulling the workgroup name from
    private int m_workgroupNameSource = 0;

    //VPN Settings
    private int m_vpnMode = 0;
    /**
     * Unlike the Service Starter fields, the workgroup source, VPN mode and these strings are not
     * reset before they are read, so after setConfigurationObj a failed read keeps the value taken
     * from the previous configuration object.
     */
    private String m_vpnAddress = "";
    private String m_vpnUsername = "";
    /**
     * Held as a String and written back by update exactly as it is, like the address and username.
     */
    private String m_vpnPassword = "";





    // Pre-defined prefixes
    private static final String PREDEFINED_PREFIX_AIPIA      = "169.254.xxx.xxx";
    /**
     * Used only when the stored prefix count is zero, negative or unreadable; in that case these
     * two strings become the whole list.
     */
    private static final String PREDEFINED_PREFIX_LOCALHOST  = "127.0.0.1";



    /** @return ConfigurationObject instance of the wrapped configuration */
    public ConfigurationObject getConfigurationObj() { return m_configurationObj; }

    /**
     * set the wrapped configuration object to a different configuration object - the
     * settings will be reloaded from it
     *
     * @param configurationObj the configuration object to load
     */
    public void setConfigurationObj(ConfigurationObject configurationObj)
    {
        // Replaces the source before the reload, so the reads below come from the new object;
        // fields whose reads fail there may still hold values from the old one.
        m_configurationObj = configurationObj;


        initFromConfigurationObject();
    }




    /** populate settings from configuration */
    public void initFromConfigurationObject()
    {
        // Receives each numbered prefix before it is appended to m_invalidIPPrefixes.
        String ipPrefix;

        // Each read below catches its own exceptions, so this outer catch is reached only from
        // statements outside them, such as clearing m_invalidIPPrefixes after it was set to null;
        // that exception skips every read that follows it.
        try
        {
            try
            {
                // obtain Auto Start Servers config info
                m_automaticallyStartServices = true;
                // Boolean.valueOf returns true only for the text "true" in any case, so any other
                // stored text becomes false without an exception, while a lookup that throws
                // leaves the true set just above.
                m_automaticallyStartServices = Boolean.valueOf(m_configurationObj.getProperty("AvidServiceStarterServiceSettings",
                        "AutomaticallyStartAvidServices").getValue().toString());
            }
            catch (ClassCastException cce)
            {
                // Both catch branches log the same message, so a ClassCastException is handled
                // exactly like any other failure.
                s_logger.warning("Could not retrieve AutoStart Services from Configuration object.  Details: " + cce);
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve AutoStart Services from Configuration object.  Details: " + e);
            }

            try
            {
                // obtain Automatic Start Type setting
                m_automaticStartType = AUTOSTART_ALWAYS;
                // Integer.valueOf throws NumberFormatException for text such as "always"; the
                // general catch then leaves AUTOSTART_ALWAYS in place.
                m_automaticStartType = Integer.valueOf(m_configurationObj.getProperty("AvidServiceStarterServiceSettings",
                        "AutomaticStartType").getValue().toString());
            }
            catch (ClassCastException cce)
            {
                s_logger.warning("Could not retrieve AutoStart Service Type from Configuration object.  Details: " + cce);
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve AutoStart Service Type from Configuration object.  Details: " + e);
            }

            try
            {
                // obtain Check Valid IP config info
                m_checkValidIPAddresses = true;
                // Same rule as the auto-start flag: any present text other than "true" turns this
                // check off.
                m_checkValidIPAddresses = Boolean.valueOf(m_configurationObj.getProperty("AvidServiceStarterServiceSettings",
                        "CheckForValidIPAddresses").getValue().toString());
            }
            catch (ClassCastException cce)
            {
                s_logger.warning("Could not retrieve Check Valid IPAddresses from Configuration object.  Details: " + cce);
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve Check Valid IPAddresses from Configuration object.  Details: " + e);
            }

            try
            {
                // obtain Address Type setting
                m_checkValidAddressType = 0;
                // The parsed number is kept without a range check, so a stored 5 stays 5 even
                // though only 0 and 1 are named.
                m_checkValidAddressType = Integer.valueOf(m_configurationObj.getProperty("AvidServiceStarterServiceSettings",
                        "CheckForValidAddressType").getValue().toString());
            }
            catch (ClassCastException cce)
            {
                s_logger.warning("Could not retrieve Check Valid IPAddress Type from Configuration object.  Details: " + cce);
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve Check Valid IPAddress Type from Configuration object.  Details: " + e);
            }



            // Check to see if there have been any user-defined Invalid IP prefixes...
            int invalidIPPrefixCount = 0;

            // If the count can't be read, invalidIPPrefixCount stays 0 and the built-in prefixes
            // are used below.
            try
            {
                // obtain Invalid IP Prefix Count info
                invalidIPPrefixCount = Integer.valueOf(m_configurationObj.getProperty("InvalidIPAddressPrefixes",
                        "InvalidIPAddressPrefixesCount").getValue().toString());
            }
            catch (ClassCastException cce)
            {
                s_logger.warning("Could not retrieve Invalid IP Prefix Count from Configuration object.  Details: " + cce);
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve Invalid IP Prefix Count from Configuration object.  Details: " + e);
            }

            // Clearing first keeps a reload from appending to the old entries; this is the same
            // Vector that getInvalidIPPrefixes hands out, so callers holding it see the change.
            m_invalidIPPrefixes.removeAllElements();



            // Example: a stored count of 3 where entry 1 fails yields a two-item list; the next
            // update then writes count 2 with indices 0 and 1, so the old entry 2 moves to index
            // 1.
            if (invalidIPPrefixCount > 0)
            {
                for (int loop = 0; loop < invalidIPPrefixCount; loop++)
                {
                    try
                    {
                        // Runs for each numbered sub-section before its property is read; if it
                        // throws, that entry is skipped with a warning and the loop goes on with
                        // the next index.
                        m_configurationObj.autoLoad("InvalidIPAddressPrefixes/" + Integer.toString(loop));

                        ipPrefix = m_configurationObj.getProperty("InvalidIPAddressPrefixes/" + Integer.toString(loop),
                                "InvalidIPAddressPrefix").getValue().toString();

                        // The raw Vector is filled only with Strings here, which
                        // updateConfigurationObject relies on when it casts each element.
                        m_invalidIPPrefixes.add(ipPrefix);
                    }
                    catch (ClassCastException cce)
                    {
                        s_logger.warning("Could not retrieve Invalid IP Prefix from Configuration object.  Details: " + cce);
                    }
                    catch (Exception e)
                    {
                        s_logger.warning("Could not retrieve Invalid IP Prefix from Configuration object.  Details: " + e);
                    }
                }
            }
            else
            {
                // Add pre-defined ones
                m_invalidIPPrefixes.add(PREDEFINED_PREFIX_AIPIA);
                m_invalidIPPrefixes.add(PREDEFINED_PREFIX_LOCALHOST);
            }


            try
            {
                // obtain Time Delay Auto Start info
                m_timeDelayAutoStart = true;
                // Reset to true first, so only a read that succeeds can switch the delayed start
                // off.
                m_timeDelayAutoStart = Boolean.valueOf(m_configurationObj.getProperty("AvidServiceStarterServiceSettings",
                        "TimeDelayAutoStart").getValue().toString());
            }
            catch (ClassCastException cce)
            {
                s_logger.warning("Could not retrieve TimeDelay AutoStart from Configuration object.  Details: " + cce);
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve TimeDelay AutoStart from Configuration object.  Details: " + e);
            }

            try
            {
                // obtain Time Delay Auto Start Value info
                m_timeDelayAutoStartValue = 10;
                // Any int is accepted, including zero or negative values, since nothing here
                // checks the range.
                m_timeDelayAutoStartValue = Integer.valueOf(m_configurationObj.getProperty("AvidServiceStarterServiceSettings",
                        "TimeDelayAutoStartValue").getValue().toString());
            }
            catch (ClassCastException cce)
            {
                s_logger.warning("Could not retrieve TimeDelay AutoStart Value from Configuration object.  Details: " + cce);
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve TimeDelay AutoStart Value from Configuration object.  Details: " + e);
            }

            try
            {
                // obtain Check DNS Registration info
                m_checkForProperDNSRegistration = false;

                // Present text other than "true" leaves the check off, the same result as the
                // default.
                m_checkForProperDNSRegistration = Boolean.valueOf(m_configurationObj.getProperty("AvidServiceStarterServiceSettings",
                        "CheckDNSRegistration").getValue().toString());
            }
            catch (ClassCastException cce)
            {
                s_logger.warning("Could not retrieve Check DNS Registration from Configuration object.  Details: " + cce);
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve Check DNS Registration from Configuration object.  Details: " + e);
            }

            try
            {
                // obtain workgroup name source
                m_workgroupNameSource = Integer.valueOf(m_configurationObj.getProperty("AvidAmazonEC2Settings", "WorkgroupNameSource").getValue().toString());
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve Amazon EC2 Workgroup Name Source from Configuration object.  Details: " + e);
            }

            try
            {
                // obtain vpn mode
                m_vpnMode = Integer.valueOf(m_configurationObj.getProperty("AvidAmazonEC2Settings", "EstablishVPN").getValue().toString());
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve Amazon EC2 VPN Mode from Configuration object.  Details: " + e);
            }

            try
            {
                // obtain vpn address
                m_vpnAddress = m_configurationObj.getProperty("AvidAmazonEC2Settings", "VPNAddress").getValue().toString();
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve Amazon EC2 VPN Address from Configuration object.  Details: " + e);
            }

            try
            {
                // obtain vpn username
                m_vpnUsername = m_configurationObj.getProperty("AvidAmazonEC2Settings", "VPNUsername").getValue().toString();
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve Amazon EC2 VPN Username from Configuration object.  Details: " + e);
            }

            try
            {
                // obtain vpn password
                m_vpnPassword = m_configurationObj.getProperty("AvidAmazonEC2Settings", "VPNPassword").getValue().toString();
            }
            catch (Exception e)
            {
                s_logger.warning("Could not retrieve Amazon EC2 VPN Password from Configuration object.  Details: " + e);
            }


        }
        catch (Exception e)
        {
            // Logging here means that later settings kept their default or previous values, as no
            // read after the failing statement took place.
            s_logger.warning("Could not read Service Starter settings from configuration.  Details: " + e);
        }
    }



    /** synch settings to configuration */
    public void update()
    {
        // Public entry point and the only path in this class that writes fields back to the
        // configuration object.
        updateConfigurationObject();
    }

    /** write settings into the configuration object */
    private void updateConfigurationObject()
    {
        // Holds each prefix as it is cast from the raw Vector before being written.
        String invalidIPPrefix;


        try
        {
            // Each property is written in its own try block, so one failed addProperty does not
            // stop the ones after it.
            m_configurationObj.addProperty("AvidServiceStarterServiceSettings",
                    "AutomaticallyStartAvidServices", Boolean.toString(m_automaticallyStartServices));
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update AutoStart Services in configuration object.  Details: " + e);
        }

        try
        {
            m_configurationObj.addProperty("AvidServiceStarterServiceSettings",
                    "AutomaticStartType", Integer.toString(m_automaticStartType));
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update AutoStart Service Type in configuration object.  Details: " + e);
        }

        try
        {
            m_configurationObj.addProperty("AvidServiceStarterServiceSettings",
                    "CheckForValidIPAddresses", Boolean.toString(m_checkValidIPAddresses));
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update Check Valid IP Addresses in configuration object.  Details: " + e);
        }

        try
        {
            m_configurationObj.addProperty("AvidServiceStarterServiceSettings",
                    "CheckForValidAddressType", Integer.toString(m_checkValidAddressType));
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update Check Valid IP Address Type in configuration object.  Details: " + e);
        }




        // Invalid IP Address Prefix
        try
        {
            // The count is written before the entries, so it records the full list size even if
            // some entry writes below fail.
            m_configurationObj.addProperty("InvalidIPAddressPrefixes",
                    "InvalidIPAddressPrefixesCount", Integer.toString(m_invalidIPPrefixes.size()));
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update Invalid IP Prefix Count in configuration object.  Details: " + e);
        }

        try
        {
            // One try block wraps the whole loop: the first failure stops the remaining entries,
            // and a later load then finds fewer entries than the count and logs a warning for each
            // one missing; only indices below the current size are written, and higher-numbered
            // sub-sections are left as they are.
            for (int loop = 0; loop < m_invalidIPPrefixes.size(); loop++)
            {
                // An element that is not a String throws ClassCastException here, which ends the
                // loop through the catch below.
                invalidIPPrefix = (String)m_invalidIPPrefixes.elementAt(loop);

                m_configurationObj.addProperty("InvalidIPAddressPrefixes/" + Integer.toString(loop),
                        "InvalidIPAddressPrefix", invalidIPPrefix);
            }
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update Invalid IP Prefix in configuration object.  Details: " + e);
        }


        try
        {
            m_configurationObj.addProperty("AvidServiceStarterServiceSettings",
                    "TimeDelayAutoStart", Boolean.toString(m_timeDelayAutoStart));
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update TimeDelay AutoStart in configuration object.  Details: " + e);
        }


        try
        {
            m_configurationObj.addProperty("AvidServiceStarterServiceSettings",
                    "TimeDelayAutoStartValue", Integer.toString(m_timeDelayAutoStartValue));
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update TimeDelay AutoStart Value in configuration object.  Details: " + e);
        }


        try
        {
            m_configurationObj.addProperty("AvidServiceStarterServiceSettings",
                    "CheckDNSRegistration", Boolean.toString(m_checkForProperDNSRegistration));
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update Check DNS Registration in configuration object.  Details: " + e);
        }

        try
        {
            m_configurationObj.addProperty("AvidAmazonEC2Settings", "WorkgroupNameSource", Integer.toString(m_workgroupNameSource));
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update Amazon EC2 Workgroup Name Source in configuration object.  Details: " + e);
        }

        try
        {
            m_configurationObj.addProperty("AvidAmazonEC2Settings", "EstablishVPN", Integer.toString(m_vpnMode));
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update Amazon EC2 VPN Mode in configuration object.  Details: " + e);
        }

        try
        {
            m_configurationObj.addProperty("AvidAmazonEC2Settings", "VPNAddress", m_vpnAddress);
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update Amazon EC2 VPN Address in configuration object.  Details: " + e);
        }

        try
        {
            m_configurationObj.addProperty("AvidAmazonEC2Settings", "VPNUsername", m_vpnUsername);
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update Amazon EC2 VPN Username in configuration object.  Details: " + e);
        }

        try
        {
            m_configurationObj.addProperty("AvidAmazonEC2Settings", "VPNPassword", m_vpnPassword);
        }
        catch (Exception e)
        {
            s_logger.severe("Could not update Amazon EC2 VPN Password in configuration object.  Details: " + e);
        }
    }


    /**
     * Counts the in-memory list, which can differ from the stored count until update runs.
     */
    public int getInvalidIPPrefixCount()
    {
        return m_invalidIPPrefixes.size();
    }

    /**
     * Returns the live Vector, not a copy; changes made through it are written on the next update
     * and are cleared by the next load.
     */
    public Vector getInvalidIPPrefixes()
    {
        return m_invalidIPPrefixes;
    }
    /**
     * Replaces the list reference without a check; a null list makes the next load fail at the
     * clear step and the next update fail at the count and the loop.
     */
    public void setInvalidIPPrefixes(Vector invalidIPPrefixes)
    {
        m_invalidIPPrefixes = invalidIPPrefixes;
    }

    /**
     * Reflects the last load or setter call, not the current configuration object, until update is
     * called.
     */
    public boolean isAutomaticallyStartServices()
    {
        return m_automaticallyStartServices;
    }
    public void setAutomaticallyStartServices(boolean automaticallyStartServices)
    {
        m_automaticallyStartServices = automaticallyStartServices;
    }

    public int getAutomaticStartType()
    {
        return m_automaticStartType;
    }
    /**
     * No validation: a value outside AUTOSTART_ONCE and AUTOSTART_ALWAYS is stored and written as
     * it is.
     */
    public void setAutomaticStartType(int automaticStartType)
    {
        m_automaticStartType = automaticStartType;
    }


    public int getCheckValidAddressType()
    {
        return m_checkValidAddressType;
    }
    /**
     * Accepts any int; only 0 and 1 have named constants in this class.
     */
    public void setCheckValidAddressType(int checkValidAddressType)
    {
        m_checkValidAddressType = checkValidAddressType;
    }

    public boolean isCheckValidIPAddresses()
    {
        return m_checkValidIPAddresses;
    }
    /**
     * Takes effect in the configuration object only after update writes
     * "CheckForValidIPAddresses".
     */
    public void setCheckValidIPAddresses(boolean checkValidIPAddresses)
    {
        m_checkValidIPAddresses = checkValidIPAddresses;
    }

    public boolean isTimeDelayAutoStart()
    {
        return m_timeDelayAutoStart;
    }
    public void setTimeDelayAutoStart(boolean timeDelayAutoStart)
    {
        m_timeDelayAutoStart = timeDelayAutoStart;
    }

    /**
     * Returns the value last loaded or set, 10 if "TimeDelayAutoStartValue" could not be read.
     */
    public int getTimeDelayAutoStartValue()
    {
        return m_timeDelayAutoStartValue;
    }
    /**
     * Written as text by update, and parsed back with Integer.valueOf on the next load.
     */
    public void setTimeDelayAutoStartValue(int timeDelayAutoStartValue)
    {
        m_timeDelayAutoStartValue = timeDelayAutoStartValue;
    }

    /**
     * Getter for the DNS registration flag, named without the usual "is" prefix.
     */
    public boolean checkForProperDNSRegistration()
    {
        return m_checkForProperDNSRegistration;
    }
    public void setCheckForProperDNSRegistration(boolean checkForProperDNSRegistration)
    {
        m_checkForProperDNSRegistration = checkForProperDNSRegistration;
    }

    /**
     * Read from and written to the "AvidAmazonEC2Settings" section, not the Service Starter
     * section.
     */
    public int getWorkgroupNameSource()
    {
        return m_workgroupNameSource;
    }
    public void setWorkgroupNameSource(int workgroupNameSource)
    {
        m_workgroupNameSource = workgroupNameSource;
    }

    /**
     * Persisted under the key "EstablishVPN" as an integer, and returned here as stored.
     */
    public int getVpnMode()
    {
        return m_vpnMode;
    }
    public void setVpnMode(int vpnMode)
    {
        m_vpnMode = vpnMode;
    }

    public String getVpnAddress()
    {
        return m_vpnAddress;
    }
    /**
     * Stored unchanged; update writes it to "VPNAddress" exactly as given.
     */
    public void setVpnAddress(String vpnAddress)
    {
        m_vpnAddress = vpnAddress;
    }

    public String getVpnUsername()
    {
        return m_vpnUsername;
    }
    /**
     * Stored unchanged and written to "VPNUsername" on the next update.
     */
    public void setVpnUsername(String vpnUsername)
    {
        m_vpnUsername = vpnUsername;
    }

    public String getVpnPassword()
    {
        // Returns the password as the plain String that was loaded from or is written to
        // "VPNPassword".
        return m_vpnPassword;
    }
    public void setVpnPassword(String vpnPassword)
    {
        m_vpnPassword = vpnPassword;
    }
}
