/*
 * Checks ConfigurationObject's two ways of naming properties, path plus name and one path fixed at
 * construction, against the default ConfigurationStore. Each test points that store at a fresh
 * temporary folder through a system property and puts the old value back afterwards. The pattern
 * is to change values on one object, show that a new object cannot see them yet, call apply, and
 * read them back through a new object. Pending changes are visible on their own object before
 * apply, through ConfigUtil and after serialization inside a factory.
 */
package com.dratetro.workgroup.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dratetro.workgroup.health.common.ConfigUtil;
import com.dratetro.workgroup.health.hosthealthdaemon.statusproviders.ProcessConstants;
import com.dratetro.workgroup.lookup.provider.configuration.AvidLookupServiceConfigUIFactory;
import com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants;
import com.dratetro.workgroup.lookup.provider.configuration.LookupConfigurationObjectWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationObjectTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * The property's value before the test, or null when unset, kept so restoreDirectory can put
     * it back.
     */
    private String m_oldDirectory;

    @Before
    public void pointDefaultStoreAtFolder()
    {
        m_oldDirectory = System.getProperty(ConfigurationStore.DIRECTORY_PROPERTY);
        System.setProperty(ConfigurationStore.DIRECTORY_PROPERTY, m_folder.getRoot().getPath());
    }

    @After
    public void restoreDirectory()
    {
        // clearProperty is needed for the unset case because System.setProperty rejects a null
        // value.
        if (m_oldDirectory == null)
            System.clearProperty(ConfigurationStore.DIRECTORY_PROPERTY);
        else
            System.setProperty(ConfigurationStore.DIRECTORY_PROPERTY, m_oldDirectory);
    }

    /** The lookup settings wrapper writes through the path form; a new object reads them back after apply. */
    @Test
    public void pathFormSurvivesApplyIntoNewObject() throws Exception
    {
        ConfigurationObject config = new ConfigurationObject(ConfigurationStore.DEFAULT);
        config.autoLoad(ConfigurationConstants.LOOKUP_PATH);
        config.autoLoad(ConfigurationConstants.ULS_SERVERS_PATH);
        LookupConfigurationObjectWrapper wrapper = new LookupConfigurationObjectWrapper(config);
        wrapper.setLeaseDuration(300);
        wrapper.setUlsAddresses(new String[] { "127.0.0.1", "localhost" });
        // update hands the wrapper's values to config as pending changes; the check below shows
        // nothing reached the store before apply.
        wrapper.update();

        ConfigurationObject before = new ConfigurationObject(ConfigurationStore.DEFAULT);
        before.autoLoad(ConfigurationConstants.LOOKUP_PATH);
        assertNull(before.getProperty(ConfigurationConstants.LOOKUP_PATH, ConfigurationConstants.LOOKUP_LEASEDURATION));

        config.apply();

        ConfigurationObject reread = new ConfigurationObject(ConfigurationStore.DEFAULT);
        reread.autoLoad(ConfigurationConstants.LOOKUP_PATH);
        reread.autoLoad(ConfigurationConstants.ULS_SERVERS_PATH);
        LookupConfigurationObjectWrapper readBack = new LookupConfigurationObjectWrapper(reread);
        assertEquals(300, readBack.getLeaseDuration());
        // The addresses come back in the order set, localhost second.
        assertEquals("localhost", readBack.getUlsAddresses()[1]);
    }

    /** The one-name forms write the default path; ConfigUtil sees changes before apply, and a missing key throws. */
    @Test
    public void defaultPathFormAndPendingReads() throws Exception
    {
        // The two-argument form fixes a default path, so autoLoad and addProperty below take no
        // path.
        ConfigurationObject config = new ConfigurationObject(ProcessConstants.PATH, ConfigurationStore.DEFAULT);
        config.autoLoad();
        config.addProperty(ProcessConstants.s_NUM_PROCESSES_KEY, 1);
        config.addProperty(ProcessConstants.s_PROCESS_NAME_KEY + "0", "java");
        config.addProperty(ProcessConstants.s_CPU_USAGE_KEY + "0_Warning", 80.5f);

        // ConfigUtil reads pending changes, so these values show before apply; the float 80.5f
        // comes back as the text "80.5".
        assertEquals(1, ConfigUtil.getConfigurationChangeInt(config, ProcessConstants.s_NUM_PROCESSES_KEY));
        assertEquals("java", ConfigUtil.getConfigurationChangeString(config, ProcessConstants.s_PROCESS_NAME_KEY + "0"));
        assertEquals("80.5", ConfigUtil.getConfigurationChangeToString(config, ProcessConstants.s_CPU_USAGE_KEY + "0_Warning"));
        try
        {
            // An unknown key is expected to throw NullPointerException; the AssertionError is not
            // caught by the handler below, so the test fails if nothing throws.
            ConfigUtil.getConfigurationChangeInt(config, "no such key");
            throw new AssertionError("a missing key must throw");
        }
        catch (NullPointerException expected)
        {
        }

        config.apply();
        ConfigurationObject reread = new ConfigurationObject(ProcessConstants.PATH, ConfigurationStore.DEFAULT);
        reread.autoLoad();
        // Exactly the three keys added come back, since the folder started empty.
        assertEquals(3, reread.getProperties().size());
        // The path form with ProcessConstants.PATH reads the same place the one-name form wrote.
        assertEquals("java", reread.getProperty(ProcessConstants.PATH, ProcessConstants.s_PROCESS_NAME_KEY + "0").stringValue());
    }

    /** A factory carries its configuration object, pending changes included, through serialization; apply on the copy stores them. */
    @Test
    public void objectTravelsInsideFactory() throws Exception
    {
        ConfigurationObject config = new ConfigurationObject(ConfigurationConstants.LOOKUP_PATH, ConfigurationStore.DEFAULT);
        config.autoLoad();
        // The 45 is added as text and left pending, with no apply before serialization.
        config.addProperty(ConfigurationConstants.LOOKUP_DELAYDURATION, "45");
        IConfigurationFactory factory = new AvidLookupServiceConfigUIFactory(config);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(factory);
        }
        IConfigurationFactory copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            copy = (IConfigurationFactory) in.readObject();
        }
        // The copy read back in memory must still hold the unapplied 45.
        ConfigurationObject copied = (ConfigurationObject) copy.getConfigurationObject();
        assertEquals("45", copied.getProperty(ConfigurationConstants.LOOKUP_PATH, ConfigurationConstants.LOOKUP_DELAYDURATION).getValue());
        // apply on the copy writes to the default store, which the system property still points at
        // the test folder.
        copied.apply();

        ConfigurationObject reread = new ConfigurationObject(ConfigurationConstants.LOOKUP_PATH, ConfigurationStore.DEFAULT);
        reread.autoLoad();
        // Stored as the text "45", the value reads back through the wrapper as the int 45.
        assertEquals(45, new LookupConfigurationObjectWrapper(reread).getDelayDuration());
    }
}
