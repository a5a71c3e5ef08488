package com.dratetro.dmfservice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * Central access to the service properties shared between the application, finders and engine.
 */
public interface IServiceProperties
{

    public abstract String getProperty(String key, String defValue);

    public abstract Long getPropertyLong(String key, long defLong);

    public abstract Integer getPropertyInt(String key, int defInt);

    /**
     * Bound as a singleton, so a value set here is seen by every holder.
     */
    public abstract void setProperty(String key, String value);

    public abstract void reload(InputStream is) throws IOException;

    /**
     * Called at startup with the dmfservice.properties path.
     */
    public abstract boolean reload(String filePath) throws IOException;

    public abstract Set<Object> getKeySet();
}
