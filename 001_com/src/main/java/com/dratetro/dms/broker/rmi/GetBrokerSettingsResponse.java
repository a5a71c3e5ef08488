/*
 * Carries broker settings as a serializable response. The two-argument constructor passes the
 * result status to BrokerResponse, keeps the given map and copies selected entries into string
 * fields. The getters return those fields unchanged, except the two boolean getters, which parse
 * their strings. The no-argument constructor leaves the map null and each string field at its
 * default.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Response object for getting broker settings.
 *
 */
public class GetBrokerSettingsResponse extends BrokerResponse implements Serializable
{

        /**
         * Stays null until the two-argument constructor runs.
         */
        private Map<String, String> m_settingsMap = null;
        private String m_dbPath = "";
        private String m_smtpServiceParam = "";
        private String m_fromAddressParam = "";
        private String m_smtpUsernameParam = "";
        private String m_smtpPasswordParam = "";
        /**
         * The default "false" makes isCleanStart return false when the no-argument constructor was
         * used.
         */
        private String m_isCleanStart = "false";
        private String m_isDebugParamEnabled = "false";
        private String m_dbUserDebugParam = "";
        private String m_dbFileDebugParam = "";
    private String m_workgroupServer = "";
    private String m_workgroupFramework = "";

    public GetBrokerSettingsResponse()
    {

    }

    public GetBrokerSettingsResponse( DMSResult dmsResult, HashMap<String, String> resultsMap )
    {
        super( dmsResult );

        // Stored by reference, not copied, so later edits to the caller's map show through
        // getBrokerSettingsMap but not in the fields already unpacked below; a null map fails at
        // the first get.
        m_settingsMap = resultsMap;

        // unpack the map into fields
        m_dbPath = m_settingsMap.get( "@1%tDatabase_Computer_Name" );
        m_smtpServiceParam = m_settingsMap.get( "@2%tSMTP_Server" );
        m_fromAddressParam = m_settingsMap.get( "@3%tFrom_Address" );
        m_smtpUsernameParam = m_settingsMap.get( "@4%tSMTP_Username_(Optional)" );
        m_smtpPasswordParam = m_settingsMap.get( "@5%aSMTP_Password_(Optional)" );

        // A key absent from the map sets its field to null, replacing the field's default.
        m_isCleanStart = m_settingsMap.get( "@6%yClean_Start" );

        m_isDebugParamEnabled = m_settingsMap.get( "@7%?Debug" );

        m_dbUserDebugParam = m_settingsMap.get( "@8%?DBUserDebug" );
        m_dbFileDebugParam = m_settingsMap.get( "@9%?DBFileDebug" );

        m_workgroupServer = m_settingsMap.get("@10%tInterplay_Engine_Hostname");
        m_workgroupFramework = m_settingsMap.get("@11%?Enable_Interplay_Framework_(Optional)");
    }

    public Map<String, String> getBrokerSettingsMap()
    {
        // Returns the same map instance given to the constructor, or null after the no-argument
        // constructor.
        return m_settingsMap;
    }

    public String getDBPath()
    {
        return m_dbPath;
    }

    public String getSMTPServiceParam()
    {
        return m_smtpServiceParam;
    }

    public String getFromAddressParam()
    {
        return m_fromAddressParam;
    }

    public String getSMTPUsernameParam()
    {
        return m_smtpUsernameParam;
    }

    public String getSMTPPasswordParam()
    {
        return m_smtpPasswordParam;
    }

    public boolean isCleanStart()
    {
        boolean ret = false;
        // Case-insensitive match, so "TRUE" or "True" gives true; any other text, including "yes"
        // or "1", gives false.
        if ( m_isCleanStart.toLowerCase().compareTo( "true" ) == 0 )
        {
            ret = true;
        }
        return ret;
    }

    public boolean isDebugParamEnabled()
    {
        boolean ret = false;
        if ( m_isDebugParamEnabled.toLowerCase().compareTo( "true" ) == 0 )
        {
            ret = true;
        }
        return ret;
    }

    public String getUserDebugParam()
    {
        return m_dbUserDebugParam;
    }

    public String getFileDebugParam()
    {
        return m_dbFileDebugParam;
    }

    public String getWorkgroupServer()
    {
        return m_workgroupServer;
    }

    public String getWorkgroupFramework()
    {
        return m_workgroupFramework;
    }
}
