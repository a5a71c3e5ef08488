package com.dratetro.dms.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Utility class to find information related to service/profile
 * parameters and its valid values. Class makes use of 
 * parameters.properties file, looked up in the working directory,
 * then in jar/, then in /workgroups/java/common/build/
 */
public class ValidParameterValues implements IDefaultParameterValue, IValidParameterValues{
    /**
     * Loaded once per instance on first use by getParameters.
     */
    private Properties _paramProperties = null;

    /**
     * Get default parameter of service's parameter
     * @return default parameter
     */
    public String defaultParameterValue(String serviceName, String parameterName) {
        Vector<String> values = validParameterValues(serviceName, parameterName);

        if (values.isEmpty()) {
            String value = new String();
            return value;
        }
        return values.elementAt(0);
    }

    /**
     * Get valid values of service's parameter
     * @return valid parameter values
     */
    public Vector<String> validParameterValues(String serviceName, String parameterName) {
        return validParameterValues(getParameters(), serviceName, parameterName);
    }
    /**
     * Get valid values of service's parameter
     * @return valid parameter values
     */
    public Vector<String> validParameterValues(Properties paramProperties, String serviceName, String parameterName) {

        Vector<String> values = new Vector<String>();
        String fullPropertyName = null;

        if (paramProperties.getProperty(serviceName + "." + parameterName + "1") != null) {
            fullPropertyName = serviceName + "." + parameterName; 
        }
        else  if (paramProperties.getProperty(parameterName + "1") != null) {
            fullPropertyName = parameterName;
        }
        
        if (fullPropertyName == null) return values;
        
        String val = null;
        int j = 1;
        do {
            val = paramProperties.getProperty(fullPropertyName + j);
            if (val != null) {
                values.add(val);
                j++;
            }
        } while (null != val);
        
        return values;
    }
    
    /**
     * Load the properties file once and cache its properties
     */
    private synchronized Properties getParameters() {
        if (_paramProperties == null) {
            _paramProperties = loadProperties();
        }
        return _paramProperties;
    }

    /**
     * Parse parameters.properties file
     */
    private Properties loadProperties()
    {
        Properties paramProperties = new Properties();
        
        File f = new File ("parameters.properties");
        if (!f.exists()) {
            f = new File ("jar/parameters.properties");
        }
        if (!f.exists()) {
            f = new File ("/workgroups/java/common/build/parameters.properties");
        }
        
        if(f.exists())
        {
            FileInputStream in = null;
            try 
            {
                in = new FileInputStream(f);
                paramProperties.load(in);
            } catch (IOException e) {
                System.out.println(e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        System.out.println(e.getMessage());
                    }
                }
            }
        }
        else
        {
            System.out.println("File: parameters.properties not found");
        }
        return paramProperties;
    }
}
