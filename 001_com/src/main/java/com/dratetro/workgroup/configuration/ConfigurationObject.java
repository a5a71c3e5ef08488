package com.dratetro.workgroup.configuration;

import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Configuration values of a store: the values loaded per path plus the changes made since, which
 * apply() writes to the store. Reads see the changes before they are applied. The object travels
 * inside configuration factories, so it serializes with its values and changes.
 */
public class ConfigurationObject implements IConfigurationObject, Serializable
{
    private static final long serialVersionUID = 1L;

    private final ConfigurationStore m_store;

    /** The path of autoLoad(), the one-name addProperty forms and getProperties(). */
    private final String m_defaultPath;

    private final Map<String, Map<String, String>> m_loaded = new HashMap<String, Map<String, String>>();

    private final Map<String, Map<String, String>> m_changes = new HashMap<String, Map<String, String>>();

    private ProductInfo m_productInfo;

    public ConfigurationObject(ConfigurationStore store)
    {
        this(null, store);
    }

    public ConfigurationObject(String defaultPath, ConfigurationStore store)
    {
        m_defaultPath = defaultPath;
        m_store = store;
    }

    public String getDefaultPath()
    {
        return m_defaultPath;
    }

    /**
     * Loads the stored values of the default path.
     */
    public void autoLoad() throws ConfigurationServiceException
    {
        autoLoad(m_defaultPath);
    }

    /**
     * Loads the stored values of the path; changes not yet applied stay.
     */
    public synchronized void autoLoad(String path) throws ConfigurationServiceException
    {
        Properties stored = m_store.load(path);
        Map<String, String> values = new TreeMap<String, String>();
        for (String name : stored.stringPropertyNames())
        {
            values.put(name, stored.getProperty(name));
        }
        m_loaded.put(path, values);
    }

    public synchronized IConfigurationProperty getProperty(String path, String name)
    {
        String value = getValue(m_changes, path, name);
        if (value == null)
        {
            value = getValue(m_loaded, path, name);
        }
        return value == null ? null : new ConfigurationProperty(name, value);
    }

    private static String getValue(Map<String, Map<String, String>> values, String path, String name)
    {
        Map<String, String> pathValues = values.get(path);
        return pathValues == null ? null : pathValues.get(name);
    }

    public synchronized void addProperty(String path, String name, String value)
    {
        Map<String, String> pathChanges = m_changes.get(path);
        if (pathChanges == null)
        {
            pathChanges = new TreeMap<String, String>();
            m_changes.put(path, pathChanges);
        }
        pathChanges.put(name, value);
    }

    public void addProperty(String name, String value)
    {
        addProperty(m_defaultPath, name, value);
    }

    public void addProperty(String name, float value)
    {
        addProperty(m_defaultPath, name, Float.toString(value));
    }

    public void addProperty(String name, int value)
    {
        addProperty(m_defaultPath, name, Integer.toString(value));
    }

    /**
     * @return the properties of the default path, changes included, ordered by name.
     */
    public synchronized Collection<IConfigurationProperty> getProperties()
    {
        Map<String, String> values = new TreeMap<String, String>();
        if (m_loaded.containsKey(m_defaultPath))
        {
            values.putAll(m_loaded.get(m_defaultPath));
        }
        if (m_changes.containsKey(m_defaultPath))
        {
            values.putAll(m_changes.get(m_defaultPath));
        }
        Collection<IConfigurationProperty> properties = new ArrayList<IConfigurationProperty>();
        for (Map.Entry<String, String> value : values.entrySet())
        {
            properties.add(new ConfigurationProperty(value.getKey(), value.getValue()));
        }
        return properties;
    }

    /**
     * Writes the changes to the store; they then count as loaded values.
     */
    public synchronized void apply() throws ConfigurationServiceException
    {
        for (Map.Entry<String, Map<String, String>> pathChanges : m_changes.entrySet())
        {
            String path = pathChanges.getKey();
            m_store.store(path, pathChanges.getValue());
            Map<String, String> loaded = m_loaded.get(path);
            if (loaded == null)
            {
                loaded = new TreeMap<String, String>();
                m_loaded.put(path, loaded);
            }
            loaded.putAll(pathChanges.getValue());
        }
        m_changes.clear();
    }

    /**
     * @return the product whose settings these are: the process's product; a copy that travelled
     *         keeps the product of the process it came from.
     */
    public synchronized ProductInfo getProductInfo()
    {
        if (m_productInfo == null)
        {
            m_productInfo = WorkgroupProcessSetup.getInstance().getProductInfo();
        }
        return m_productInfo;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        getProductInfo();
        synchronized (this)
        {
            out.defaultWriteObject();
        }
    }
}
