/*
 * Holds the broker's seven settings as fields and moves them between a ConfigurationObject and JVM
 * system properties. The constructor and setConfigurationObj load each value from the object under
 * CONFIG_PATH, then publish all fields as system properties. update, or setCleanStart when
 * auto-update is on, writes every field back with addProperty and republishes the properties. The
 * other setters only change fields, so nothing leaves the object until one of those two calls.
 */
package com.dratetro.dms.broker.aifprovider.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Configuration parameters for the Broker
 * 
 */
public class BrokerServiceProviderConfigurationSettings {

    private static final Logger s_logger = Logger.getLogger(BrokerServiceProviderConfigurationSettings.class.getName() );

    private ConfigurationObject  m_configurationObj;
    
    /**
     * Only setCleanStart consults this flag.
     */
    private boolean m_autoUpdate = false;
    public boolean isAutoUpdate() {
        return m_autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.m_autoUpdate = autoUpdate;
    }


    public BrokerServiceProviderConfigurationSettings(
        ConfigurationObject configObj) {

        // With a null object every lookup throws, each is caught and logged, and the field
        // defaults are published unchanged.
        m_configurationObj = configObj;

        initFromConfigurationObject();
    }

    /**
     * These defaults are what gets used and later written back when a property cannot be read.
     */
    boolean cleanStart = false;
    String dbHostname = "localhost";
    
    String smtpHostname = "";
    String smtpUsername = "";
    String smtpPassword = "";
    String smtpFromAddress = "";
    
    String interplayEngineHostname = "";
    
    public ConfigurationObject getConfigurationObj() {
        return m_configurationObj;
    }

    public void setConfigurationObj(ConfigurationObject configurationObj) {
        this.m_configurationObj = configurationObj;

        // Reloads in place. A property missing from the new object keeps the value loaded from the
        // previous one, not the field default.
        initFromConfigurationObject();
    }

    private void initFromConfigurationObject() {
        // Each setting has its own try, so one missing property does not stop the rest. Catching
        // Throwable also absorbs a NullPointerException when getProperty or getValue yields null.
        try {
            // Boolean.valueOf gives true only for "true", ignoring case, so a stored "Yes" reads
            // as false. This matches the Boolean.toString form written in
            // updateConfigurationObject.
            cleanStart = Boolean.valueOf( m_configurationObj.getProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                            BrokerServiceProviderConfigurationConstants.CLEANSTART).
                                    getValue().toString() ).booleanValue();
        } catch (Throwable th) {
            s_logger.log(Level.WARNING,
                    "Could not retrieve setting from Configuration object.  Details: " +
                    th);
        }
        try {
            dbHostname = m_configurationObj.getProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.DB_HOSTNAME)
                            .getValue().toString();
        } catch (Throwable th) {
            s_logger.log(Level.WARNING,
                    "Could not retrieve setting from Configuration object.  Details: " +
                    th);
        }
        try {
            smtpFromAddress = m_configurationObj.getProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.SMTP_FROMADDRESS)
                            .getValue().toString();
        } catch (Throwable th) {
            s_logger.log(Level.WARNING,
                    "Could not retrieve setting from Configuration object.  Details: " +
                    th);
        }
        try {
            smtpHostname = m_configurationObj.getProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.SMTP_HOSTNAME)
                            .getValue().toString();
        } catch (Throwable th) {
            s_logger.log(Level.WARNING,
                    "Could not retrieve setting from Configuration object.  Details: " +
                    th);
        }
        try {
            smtpUsername = m_configurationObj.getProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.SMTP_USERNAME)
                            .getValue().toString();
        } catch (Throwable th) {
            s_logger.log(Level.WARNING,
                    "Could not retrieve setting from Configuration object.  Details: " +
                    th);
        }
        
        try {
            smtpPassword = m_configurationObj.getProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.SMTP_PASSWORD)
                            .getValue().toString();
        } catch (Throwable th) {
            s_logger.log(Level.WARNING,
                    "Could not retrieve setting from Configuration object.  Details: " +
                    th);
        }
        
        try {
            interplayEngineHostname = m_configurationObj.getProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.INTERPLAY_ENGINE_HOSTNAME)
                            .getValue().toString();
        } catch (Throwable th) {
            s_logger.log(Level.WARNING,
                    "Could not retrieve setting from Configuration object.  Details: " +
                    th);
        }
        
        // Runs even when every lookup failed, so the system properties always reflect the current
        // fields after loading.
        updateSystemProperties();
    }
    

    public void update() {

        // Public entry point for writing the settings back. The ini-file loader calls it after
        // merging.
        updateConfigurationObject();
    }

    private void updateConfigurationObject() {
        // A single try covers all the writes, so an exception part-way, say at SMTP_HOSTNAME,
        // leaves the later keys unwritten and skips the system-property update.
        try {

            m_configurationObj.addProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.CLEANSTART,
                                                    Boolean.toString(cleanStart));
            
            m_configurationObj.addProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.DB_HOSTNAME,
                                                    dbHostname);
            
            m_configurationObj.addProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.SMTP_FROMADDRESS,
                                                    smtpFromAddress);
            m_configurationObj.addProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.SMTP_HOSTNAME,
                                                    smtpHostname);
            
            m_configurationObj.addProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.SMTP_USERNAME,
                                                    smtpUsername);
            
            m_configurationObj.addProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.SMTP_PASSWORD,
                                                    smtpPassword);
            
            m_configurationObj.addProperty(
                    BrokerServiceProviderConfigurationConstants.CONFIG_PATH,
                    BrokerServiceProviderConfigurationConstants.INTERPLAY_ENGINE_HOSTNAME,
                                                    interplayEngineHostname);
            
            updateSystemProperties();
            
        } catch (Exception e) {
            s_logger.severe("Could not update settings in configuration object.  Details: " +
                    e);
        }
    }
    
    private void updateSystemProperties() {
        // Properties is a Hashtable, which rejects null values. A field set to null through a
        // setter makes put throw here; when called from updateConfigurationObject, that exception
        // is caught and logged.
        Properties prop = System.getProperties();
        if (prop != null) {
            // Published as "Y" or "N", unlike the "true" or "false" stored in the configuration
            // object.
            prop.put("com.dratetro.dms.broker.db.CleanStart", cleanStart ? "Y" : "N");
            prop.put("com.dratetro.dms.broker.db.MachineName", dbHostname);
            
            prop.put("com.dratetro.dms.broker.smtp.server", smtpHostname);
            prop.put("com.dratetro.dms.broker.smtp.username", smtpUsername);
            prop.put("com.dratetro.dms.broker.smtp.password", smtpPassword);
            prop.put("com.dratetro.dms.broker.from.address", smtpFromAddress);
            
            // whether certain debug info should be dumped
            prop.put("com.dratetro.dms.broker.db.userdebug", "false");
            prop.put("com.dratetro.dms.broker.db.filedebug", "false");
            
            // Interplay Server name
            prop.put("com.dratetro.dms.broker.WorkgroupServerName", interplayEngineHostname);
            
            System.setProperties(prop);           
        } else {
            System.out.println("The System Properties are not set. " +
                    "The Broker won't be able to process e-mail notifications.");
        }
    }

    public boolean getCleanStart() {
        return cleanStart;
    }

    public void setCleanStart(boolean b) {
        cleanStart = b;
        
        // Update ConfigurationObject
        if (isAutoUpdate()) {
            // Writes every field, not just cleanStart, so any pending string changes are persisted
            // too.
            updateConfigurationObject();
        }
    }
    
    public String getDbHostname() {
        return dbHostname;
    }

    public void setDbHostname(String host) {
        // This and the other string setters neither persist nor republish; call update or
        // setCleanStart afterwards.
        dbHostname = host;
    }
    
    public String getSMTPPassword() {
        return smtpPassword;
    }

    public void setSMTPPassword(String password) {
        smtpPassword = password;
    }
    
    public String getFromAddress() {
        return smtpFromAddress;
    }

    public void setFromAddress(String addr) {
        smtpFromAddress = addr;
    }
    
    public String getSMTPUsername() {
        return smtpUsername;
    }

    public void setSMTPUsername(String user) {
        smtpUsername = user;
    }
    
    public String getSMTPHostname() {
        return smtpHostname;
    }

    public void setSMTPHostname(String host) {
        smtpHostname = host;
    }
    
    public String getEngineHostname() {
        return interplayEngineHostname;
    }

    public void setEngineHostname(String host) {
        interplayEngineHostname = host;
    }

}
