/*
 * Supplies provider settings from an INI file in the working directory: provider name, engine
 * host, auto-connect, debug level and maximum jobs. Setters for file name, extra text and maximum
 * jobs only shape the default text and path, so they must run before initialize, which creates the
 * IniFile; the getters that read settings and validate all use that object and need initialize
 * first. Reading the engine host moves a value found under the older broker key to the engine key
 * and saves the file.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.utils.IniFile;

public class IniFileProviderConfiguration implements IProviderConfiguration
{
    private IniFile iniFile;
    /**
     * Only feeds the default text; getMaxJobs reads the file, not this field.
     */
    private int maxJobsSupported = 1;
    
    private static final String providerNameKey =       "@1%tProvider_Name";
    private static final String brokerHostnameKey =     "@2%tDMS_Broker_Computer_Name";
    private static final String engineHostnameKey =     "@2%tMedia_Services_Engine_Hostname";
    private static final String autoConnectKey  =       "@3%yAutomatically_Connect";
    private static final String debugMessagesKey =      "@4%?Debug_Messages";
    private static final String maxJobsKey =            "@5%?MaxJobs";
    
    /**
     * Default text handed to IniFile, built here with a max-jobs value of 1 and rebuilt by
     * setMaxJobsSupported. Each line ends with CRLF, so appended extra parameters start on a new
     * line.
     */
    private String defaultIniContents = providerNameKey + "=" + "\r\n"
                                        + engineHostnameKey + "=" + "\r\n"
                                        + autoConnectKey + "=" + "FALSE" + "\r\n"
                                        + debugMessagesKey + "=" + "1" + "\r\n"
                                        + maxJobsKey + "=" + maxJobsSupported  + "\r\n";
    
    private String iniFileExtraParams = "";
    /**
     * Resolved against the user.dir working directory; setIniFilename keeps that directory and
     * swaps the file name.
     */
    private String iniFilePath = System.getProperty("user.dir") + System.getProperty("file.separator") + "DMSProvider.ini";


    public boolean CheckSettings()
    {
        return(false);
    }

    public void DoSettings()
    {
    }

    public IEngineFactory getEngineFactory()
    {
        return(null);
    }

    public String getEngineHostname() 
    {
    	// The older broker-host key is migrated on first read: its value moves to the engine key,
    	// the old entry is removed and the file saved, so later reads find the new key directly.
    	String hostname = iniFile.GetValue(engineHostnameKey);
    	if(null == hostname)
    	{
    		//try to get the hostname from the old key
            hostname = iniFile.GetValue(brokerHostnameKey);
        	if(null != hostname)
        	{
        		//found a value there - remove it and store in the new key
        		iniFile.RemoveProperty(brokerHostnameKey);
        		iniFile.SetValue(engineHostnameKey, hostname);
        		iniFile.Save();
        	}
    	}

        return hostname;
    }

    public String getProviderName() 
    {
        return iniFile.GetValue(providerNameKey);
    }

    public boolean getAutoconnect() 
    {
        return iniFile.GetBooleanValue(autoConnectKey);
    }

    public int getMaxJobs() 
    {
       return iniFile.GetIntValue(maxJobsKey);
    }
    
    public void setMaxJobs(int max)
    {
    }
    
    public int getDebugOutput() 
    {
        return iniFile.GetIntValue(debugMessagesKey);
    }

    public void initialize() 
    {
    	createIniFile();
    }

    void createIniFile()
    {
    	// Extra parameters, if any, are appended after the defaults.
    	if (iniFileExtraParams.length() > 0)
    	{
    		String contents = new String (defaultIniContents + iniFileExtraParams);
    		iniFile = new IniFile(iniFilePath, contents);
    	}
    	else
    	{
    		iniFile = new IniFile(iniFilePath, defaultIniContents);
    	}
    }
    

    /**
     * True only when both the engine host (after the same key migration as getEngineHostname) and
     * the provider name are non-null and non-empty; the default text leaves both blank, so a file
     * built from it fails until they are filled in.
     */
    public boolean validate() 
    {
    	boolean status = true;
        String engineHostname = iniFile.GetValue(engineHostnameKey);
        if(null == engineHostname)
        {
            //no value found for the new engine hostname
        	//so let's see if there is one for DMS_Broker_Computer_Name
            engineHostname = iniFile.GetValue(brokerHostnameKey);
        	if(null != engineHostname)
        	{
        		//found a value there - remove it and store in the new key
        		iniFile.RemoveProperty(brokerHostnameKey);
        		iniFile.SetValue(engineHostnameKey, engineHostname);
        		iniFile.Save();
        		
        	}
        }
        
        String providerName = iniFile.GetValue(providerNameKey);

        int debugLevel = 0;        
        
        if( (null == engineHostname) || engineHostname.equals(""))
        {
        	status = false;
        }
        else 
        {
            if((null == providerName) || providerName.equals(""))
            {
            	status = false;
            }
            else 
            {
            	status = true;
            }            
        }        
        
        return status;        
    }
    
    public void setMaxJobsSupported(int maxJobsSupported)
    {
        // Must be called before initialize to matter, since the value only reaches the file
        // through the default text passed to IniFile there.
        this.maxJobsSupported = maxJobsSupported;
        defaultIniContents =        providerNameKey + "=" + "\r\n" 
                                    + engineHostnameKey + "=" + "\r\n"
                                    + autoConnectKey + "=" + "FALSE" + "\r\n"
                                    + debugMessagesKey + "=" + "1" + "\r\n"
                                    + maxJobsKey + "=" + this.maxJobsSupported  + "\r\n";
    }
    
    public void setIniFilename(String filename)
    {
        iniFilePath = System.getProperty("user.dir") + System.getProperty("file.separator") + filename;
    }
    
    public void setIniFileExtraParams (String iniParams)
    {
    	this.iniFileExtraParams = iniParams;
    }
}
