/*
 * Reads the broker's INI settings file and merges it into a
 * BrokerServiceProviderConfigurationSettings object. LoadAndCheckIniFile finds the service user
 * directory and creates it if needed. It records the file path in a system property, opens the
 * file with a default text and passes it to UpdateConfigurationSettings. That method copies each
 * non-empty value over the matching setting and then calls update, which writes every field back
 * to the configuration object.
 */
package com.dratetro.dms.broker.aifprovider.configuration;

import com.dratetro.dms.broker.application.BrokerWindow;
import com.dratetro.utils.IniFile;

import java.io.File;

public class BrokerServiceProviderConfigurationIniFile {

    /**
     * These key strings are used exactly as written, both in the default text and in the GetValue
     * lookups, so the two places must stay in step.
     */
    private static final String kDBPath = "@1%tDatabase_Computer_Name";
    private static final String kSMTPServerParam = "@2%tSMTP_Server";
    private static final String kFromAddressParam = "@3%tFrom_Address";
    private static final String kSMTPUsernameParam = "@4%tSMTP_Username_(Optional)";
    private static final String kSMTPPasswordParam = "@5%aSMTP_Password_(Optional)";
    private static final String kcleanStart = "@6%yClean_Start";
    private static final String kWorkgroupServer = "@10%tInterplay_Engine_Hostname";
    private static final String kWorkgroupFramework = "@11%?Enable_Interplay_Framework_(Optional)";

    private static final String kIniFileName = "DMS Broker.ini";
    private static final String kDoDebugParam = "@7%?Debug";
    private static final String kDBUserDebugParam = "@8%?DBUserDebug";
    private static final String kDBFileDebugParam = "@9%?DBFileDebug";

    /**
     * Lists every key with an empty value, one per CRLF-separated line, ending with a blank line.
     * It is handed to IniFile together with the file path.
     */
    private static final String kDefaultIniFileContents =

    kDBPath + "="
    + "\r\n" + kSMTPServerParam + "="
    + "\r\n" + kFromAddressParam + "="
    + "\r\n" + kSMTPUsernameParam + "="
    + "\r\n" + kSMTPPasswordParam + "="
    + "\r\n" + kcleanStart + "="
    + "\r\n" + kDoDebugParam + "="
    + "\r\n" + kDBUserDebugParam + "="
    + "\r\n" + kDBFileDebugParam + "="
    + "\r\n" + kWorkgroupServer + "="
    + "\r\n" + kWorkgroupFramework + "="
    + "\r\n" + "\r\n";

    public static void LoadAndCheckIniFile(BrokerServiceProviderConfigurationSettings configSettings) {

        // the settings file the broker window writes in service mode, read by GetBrokerSettings too
        String dir = BrokerWindow.getServiceUserDir(BrokerWindow.kBrokerServiceName);
        // mkdirs ignores a directory that already exists, and its result is not checked.
        new File(dir).mkdirs();
        // The path is built by plain concatenation, so it is only correct if dir already ends with
        // a separator. The property is set before the file is read.
        System.setProperty("com.dratetro.dms.broker.IniFile", dir + kIniFileName);
        IniFile iIniFile = new IniFile(dir + kIniFileName, kDefaultIniFileContents);

        UpdateConfigurationSettings(iIniFile, configSettings);

    }

    /**
     * Merges rather than replaces. A key that is missing or empty leaves the current setting
     * alone. For example, an empty SMTP_Server line keeps an SMTP host of "mail1" already loaded
     * from the configuration object. A null iniFile skips everything, including update.
     */
    private static void UpdateConfigurationSettings(IniFile iniFile,
            BrokerServiceProviderConfigurationSettings configSettings) {

        if (iniFile != null) {
            // DB Hostname

            String dbHost = iniFile.GetValue(kDBPath);
            if (dbHost != null && dbHost.length() > 0) {
                configSettings.setDbHostname(dbHost);
            }

            // SMTP Server
            String smtpHost = iniFile.GetValue(kSMTPServerParam);
            if (smtpHost != null && smtpHost.length() > 0) {
                configSettings.setSMTPHostname(smtpHost);
            }

            // SMTP Username
            String smtpUser = iniFile.GetValue(kSMTPUsernameParam);
            if (smtpUser != null && smtpUser.length() > 0) {
                configSettings.setSMTPUsername(smtpUser);
            }

            // SMTP Password
            String smtpPwd = iniFile.GetValue(kSMTPPasswordParam);
            if (smtpPwd != null && smtpPwd.length() > 0) {
                configSettings.setSMTPPassword(smtpPwd);
            }

            // From Address
            String fromAddress = iniFile.GetValue(kFromAddressParam);
            if (fromAddress != null && fromAddress.length() > 0) {
                configSettings.setFromAddress(fromAddress);
            }

            // Workgroup Server
            String workgroupServer = iniFile.GetValue(kWorkgroupServer);
            if (workgroupServer != null && workgroupServer.length() > 0) {
                configSettings.setEngineHostname(workgroupServer);
            }

            // Writes all seven fields back, including cleanStart, which this method never changes.
            // It also republishes the system properties.
            configSettings.update();
        }
    }

}
