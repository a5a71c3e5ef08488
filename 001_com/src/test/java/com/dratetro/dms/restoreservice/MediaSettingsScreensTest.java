/*
 * Checks the media-error settings screens against a configuration store in a temporary folder.
 * Before each test the store directory property points at that folder, and a product entry is
 * added if none exists. After each test the archive and restore error-setting singletons are
 * resynced from an empty store, and the property is restored. The two tests drive the restore
 * dialog and the archive configuration panel by clicking buttons, which find and row locate by
 * their shown text. Results are then read back from a freshly loaded configuration and from the
 * singletons.
 */
package com.dratetro.dms.restoreservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.archivemgr.util.MediaErrorSetting;
import com.dratetro.dms.archiveservice.ArchiveAIFProvider;
import com.dratetro.dms.archiveservice.ArchiveConfigUIFactory;
import com.dratetro.dms.archiveservice.ArchiveErrorSetting;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The media-error settings of the services, edited in the configuration dialog of application
 * mode and through the configuration UI factory the service registers.
 */
public class MediaSettingsScreensTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Holds the property value from before the test; null means it was unset, and restore then
     * clears it instead of setting it.
     */
    private String m_configDir;

    @Before
    public void useTemporaryStore()
    {
        m_configDir = System.getProperty(ConfigurationStore.DIRECTORY_PROPERTY);
        System.setProperty(ConfigurationStore.DIRECTORY_PROPERTY, m_folder.getRoot().getPath());
        // what the provider's framework start adds before the configuration is checked
        if (WorkgroupProcessSetup.getInstance().getProductInfo() == null)
        {
            WorkgroupProcessSetup.getInstance().addProductEntry(new ProductInfo("Media Service", "1.0.0"));
        }
    }

    @After
    public void restore() throws Exception
    {
        // The configuration object sits over a new empty folder, so syncing from it puts both
        // singletons back to defaults. Without this, a level chosen in one test would carry into
        // the next.
        ConfigurationObject defaults = new ConfigurationObject(MediaErrorSetting.MEDIA_SETTINGS,
            new ConfigurationStore(m_folder.newFolder()));
        ArchiveErrorSetting.getInstance().syncWithConfig(defaults);
        RestoreErrorSetting.getInstance().syncWithConfig(defaults);
        if (m_configDir == null)
        {
            System.clearProperty(ConfigurationStore.DIRECTORY_PROPERTY);
        }
        else
        {
            System.setProperty(ConfigurationStore.DIRECTORY_PROPERTY, m_configDir);
        }
    }

    /**
     * Depth-first search. Only buttons and labels have a shown text here; every other component
     * gets null and never matches. The first match in component order is returned, or null.
     */
    private static <T extends Component> T find(Container parent, Class<T> type, String text)
    {
        for (Component c : parent.getComponents())
        {
            String shown = c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText() : null;
            if (type.isInstance(c) && text.equals(shown))
            {
                return type.cast(c);
            }
            if (c instanceof Container)
            {
                T found = find((Container) c, type, text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** The choice buttons of the row the label heads. */
    private static Container row(Container panel, String label)
    {
        // A missing label leaves heading null and getParent throws a NullPointerException. The
        // choices must be the component right after the label in the same parent; if the label is
        // last, getComponent(i + 1) throws.
        JLabel heading = find(panel, JLabel.class, label);
        Container rows = heading.getParent();
        for (int i = 0; i < rows.getComponentCount(); i++)
        {
            if (rows.getComponent(i) == heading)
            {
                return (Container) rows.getComponent(i + 1);
            }
        }
        return null;
    }

    private static String stored(String name) throws Exception
    {
        // Loads a new configuration object instead of reusing the test's, so the value checked is
        // the one that was stored, not one held only in memory.
        ConfigurationObject config = new ConfigurationObject(MediaErrorSetting.MEDIA_SETTINGS, ConfigurationStore.DEFAULT);
        config.autoLoad();
        return (String) config.getProperty(MediaErrorSetting.MEDIA_SETTINGS, name).getValue();
    }

    /** Application mode: the dialog on the synced settings, Warning chosen, Apply, Quit. */
    @Test
    public void restoreDialogInApplicationMode() throws Exception
    {
        RestoreServiceConfigDialog dialog = new RestoreServiceConfigDialog(RestoreService.syncConfig());
        Container choices = row(dialog.getContentPane(), "No media file required");
        // The restore dialog offers no Error choice for this row; the same check is repeated after
        // the reload below.
        assertNull("restore offers no Error choice", find(choices, AbstractButton.class, "Error"));
        find(choices, AbstractButton.class, "Warning").doClick();
        // Apply comes before QUIT. The stored value is checked right after these clicks.
        find(dialog.getContentPane(), AbstractButton.class, "Apply").doClick();
        find(dialog.getContentPane(), AbstractButton.class, "QUIT").doClick();

        // Choosing Warning is expected to store a value that starts with 2, followed by the row's
        // label and false.
        assertEquals("2:No media file required:false", stored("NO_FILE_REQUIRED"));

        // the next start reads the setting back and still offers no Error choice
        ConfigurationObject config = RestoreService.syncConfig();
        // After the reload, the singleton must hold WARNING and the new dialog must show Warning
        // selected.
        assertEquals(MediaErrorSetting.WARNING, RestoreErrorSetting.getInstance().getErrorLevel(RestoreErrorSetting.NO_FILE_REQUIRED));
        dialog = new RestoreServiceConfigDialog(config);
        choices = row(dialog.getContentPane(), "No media file required");
        assertNull(find(choices, AbstractButton.class, "Error"));
        assertTrue(find(choices, AbstractButton.class, "Warning").isSelected());
        dialog.dispose();
    }

    /** The configuration tool's part: the factory's panel edited, the service's update() applies it. */
    @Test
    public void archiveSettingsThroughConfigUIFactory() throws Exception
    {
        // The configuration is loaded and the singleton synced from it before the factory is
        // built, as a running service would have done.
        ConfigurationObject config = new ConfigurationObject(MediaErrorSetting.MEDIA_SETTINGS, ConfigurationStore.DEFAULT);
        config.autoLoad();
        ArchiveErrorSetting.getInstance().syncWithConfig(config);
        ArchiveConfigUIFactory factory = new ArchiveConfigUIFactory(config);
        JPanel panel = factory.getUI();
        AbstractButton warning = find(row(panel, "Media file cannot be found"), AbstractButton.class, "Warning");
        assertNotNull(warning);
        warning.doClick();
        // apply() on the panel must succeed, and only then is update(factory) called to push the
        // edit to the service.
        assertTrue(((IConfigurationUI) panel).apply());

        ArchiveAIFProvider.getInstance().update(factory);

        assertEquals("2:Media file cannot be found", stored("MEDIA_FILE_CANNOT_BE_FOUND"));
        // The untouched Empty metadata row is expected to keep its stored value starting with 3,
        // so only the edited row changes.
        assertEquals("3:Empty metadata", stored("EMPTY_METADATA"));
        assertEquals(MediaErrorSetting.WARNING,
            ArchiveErrorSetting.getInstance().getErrorLevel(ArchiveErrorSetting.MEDIA_FILE_CANNOT_BE_FOUND));
    }
}
