/*
 * Holds the section name and key names under which the broker settings are stored in the
 * configuration object, plus licence identifiers. BrokerServiceProviderConfigurationSettings pairs
 * CONFIG_PATH with each key in both getProperty and addProperty.
 */
package com.dratetro.dms.broker.aifprovider.configuration;

import com.dratetro.workgroup.license.service.common.FeatureID;
import com.dratetro.workgroup.license.service.common.ProductID;

public class BrokerServiceProviderConfigurationConstants
{
    /**
     * Section name for every read and write of the keys below. Changing it makes the settings
     * class look in a different section, so values stored under the old name are no longer read.
     */
    public static final String CONFIG_PATH      = "BrokerServiceProviderConfigurationSettings";
    
    /**
     * These readable labels are also the stored property keys, so their exact spelling, including
     * spaces, must stay the same across releases.
     */
    public static final String DB_HOSTNAME      = "Database Computer Name";
    public static final String SMTP_HOSTNAME    = "SMTP Server";
    public static final String SMTP_FROMADDRESS     = "SMTP From Address";
    public static final String SMTP_USERNAME    = "SMTP Username";
    public static final String SMTP_PASSWORD    = "SMTP Password";
    public static final String INTERPLAY_ENGINE_HOSTNAME    = "Interplay Engine Hostname";
    
    public static final String CLEANSTART       = "Clean Start";

    public static final String         CONFIG_LICENSELOCKID = "LicenseLockID";
    public static final ProductID      CONFIG_LICENSEPRODUCT  = new ProductID(55999);
    public static final FeatureID      CONFIG_LICENSEFEATURE_RUNBROKER  = new FeatureID(710000);
}
