package com.dratetro.workgroup.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

/**
 * Persistent configuration values: one properties file per path ("Media/Settings" is the file
 * Media/Settings.properties) under the store's directory. The default store's directory is the
 * system property dratetro.config.dir, read at each access, else ~/.dratetro/config.
 */
public class ConfigurationStore implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Names the directory of the default store. */
    public static final String DIRECTORY_PROPERTY = "dratetro.config.dir";

    public static final ConfigurationStore DEFAULT = new ConfigurationStore(null);

    /** The store's directory; null for the default store. */
    private final File m_directory;

    public ConfigurationStore(File directory)
    {
        m_directory = directory;
    }

    public File getDirectory()
    {
        if (m_directory != null)
        {
            return m_directory;
        }
        return new File(System.getProperty(DIRECTORY_PROPERTY,
            System.getProperty("user.home") + File.separator + ".dratetro" + File.separator + "config"));
    }

    private File getFile(String path)
    {
        String name = (path == null || path.length() == 0) ? "default" : path;
        return new File(getDirectory(), name + ".properties");
    }

    /**
     * @return the values stored under the path; none when nothing was stored there yet.
     */
    public synchronized Properties load(String path) throws ConfigurationServiceException
    {
        Properties values = new Properties();
        File file = getFile(path);
        if (file.isFile())
        {
            try (InputStream in = new FileInputStream(file))
            {
                values.load(in);
            }
            catch (IOException e)
            {
                throw new ConfigurationServiceException("Could not read configuration " + file, e);
            }
        }
        return values;
    }

    /**
     * Writes the changes into the values stored under the path.
     */
    public synchronized void store(String path, Map<String, String> changes) throws ConfigurationServiceException
    {
        Properties values = load(path);
        values.putAll(changes);
        File file = getFile(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            values.store(out, path);
        }
        catch (IOException e)
        {
            throw new ConfigurationServiceException("Could not write configuration " + file, e);
        }
    }

    /**
     * The default store stays the one shared instance after a trip through serialization.
     */
    private Object readResolve() throws ObjectStreamException
    {
        return m_directory == null ? DEFAULT : this;
    }
}
