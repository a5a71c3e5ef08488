/*
 * Keeps service settings in a java.util.Properties and reads them as strings or numbers, using the
 * caller's default when a key is absent or its value does not parse. reload replaces every setting
 * from a stream or a file path.
 */
package com.dratetro.dmfservice;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServicePropertiesImpl implements IServiceProperties {

    protected Properties properties = new Properties();

    @Override
    public Set<Object> getKeySet() {
        return properties.keySet();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * "250" gives 250, while "25O", "" or a value beyond the long range throws
     * NumberFormatException and yields the default. The result is never null, because the default
     * is a primitive.
     */
    @Override
    public Long getPropertyLong(String key, long defaultValue) {
        String propString = properties.getProperty(key, null);

        // try and parse the property string. if it is not a number, return default value instead.
        try {
            return (propString != null) ? Long.parseLong(propString) : defaultValue;
        } catch (NumberFormatException fe) {
            return defaultValue;
        }
    }
    
    /**
     * Same rules within the int range: "3000000000" exceeds Integer.MAX_VALUE and returns the
     * default.
     */
    @Override
    public Integer getPropertyInt(String key, int defaultValue) {
        String propString = properties.getProperty(key, null);

        // try and parse the property string. if it is not a number, return default value instead.
        try {
            return (propString != null) ? Integer.parseInt(propString) : defaultValue;
        } catch (NumberFormatException fe) {
            return defaultValue;
        }
    }

    @Override
    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * Clears first so that keys missing from the new source disappear; if load throws, the
     * settings are left empty or partly loaded.
     */
    @Override
    public void reload(InputStream inputStream) throws IOException {
        properties.clear();
        properties.load(inputStream);
    }

    /**
     * Returns false only when the file cannot be opened, which is logged at INFO; other read
     * errors propagate as IOException. The finally block closes the stream in every case where it
     * was opened.
     */
    @Override
    public boolean reload(String fileString) throws IOException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(fileString);
            reload(stream);
        } catch (FileNotFoundException nfe) {
            Logger.getLogger(ServicePropertiesImpl.class.getPackage().getName()).log(Level.INFO, null, nfe);
            return false;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return true;
    }

}
