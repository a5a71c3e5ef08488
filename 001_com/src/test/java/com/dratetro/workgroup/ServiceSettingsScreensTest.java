/*
 * Drives settings panels the way the configuration tool does, against a ConfigurationStore in a
 * fresh temporary folder for each test. A test loads a ConfigurationObject for some paths, gets a
 * panel from a factory, changes a control by click or typed text, then calls the panel's apply
 * before the object's apply. Each check reads the value through a new object loaded from the same
 * store, so it sees only what was stored. The last two tests cover the administrator password: a
 * reset must undo the typing, and the same password stored twice must give different digests.
 */
package com.dratetro.workgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.avidsystemconfigurationservice.provider.configuration.AdministratorSettingsConfigUIFactory;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.framework.systemconfig.common.PasswordEncryption;
import com.dratetro.workgroup.health.hosthealthdaemon.statusproviders.DiskConfigUIFactory;
import com.dratetro.workgroup.health.hosthealthdaemon.statusproviders.DiskConstants;
import com.dratetro.workgroup.lookup.provider.configuration.AvidLookupServiceConfigUIFactory;
import com.dratetro.workgroup.lookup.provider.configuration.ConfigurationConstants;
import com.dratetro.workgroup.servicestarter.provider.configuration.AvidServiceStarterServiceConfigUIFactory;
import com.dratetro.workgroup.timesync.provider.configuration.AvidTimeSynchronizationServiceConfigUIFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Does the configuration tool's part for each settings screen: takes its factory's panel, edits a
 * control, applies, and reads the value back through a new configuration object; the time-sync and
 * lookup screens are then reset and edited again.
 */
public class ServiceSettingsScreensTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();
	private ConfigurationStore m_store;

	/**
	 * A new store per test, rooted in the rule's folder, so no test sees another's writes.
	 */
	@Before
	public void makeStore() {
		m_store = new ConfigurationStore(m_folder.getRoot());
	}

	/**
	 * Loads every given path into one object in the order given; with no paths the object has
	 * nothing loaded.
	 */
	private ConfigurationObject load(String... paths) throws Exception {
		ConfigurationObject config = new ConfigurationObject(m_store);
		for (String path : paths) config.autoLoad(path);
		return config;
	}

	/** The first component of the type whose text starts with text. */
	private static <T extends Component> T find(Container parent, Class<T> type, String text) {
		// Depth-first over the component tree: only buttons and text components have text to
		// match, but every container is still searched. An empty text matches any control of the
		// type, which the password tests rely on.
		for (Component c : parent.getComponents()) {
			String shown = c instanceof AbstractButton ? ((AbstractButton) c).getText()
					: c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
			if (type.isInstance(c) && shown != null && shown.startsWith(text)) return type.cast(c);
			// A match is returned before its children are searched, so an outer match wins over a
			// nested one.
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Clicks the named control on the factory's panel, applies it and stores the changes. */
	private void edit(IConfigurationFactory factory, ConfigurationObject config, String control) throws Exception {
		edit(factory.getUI(), config, control);
	}

	/** Clicks the named control on the panel, applies it and stores the changes. */
	private void edit(JPanel panel, ConfigurationObject config, String control) throws Exception {
		find(panel, AbstractButton.class, control).doClick();
		assertTrue(((IConfigurationUI) panel).apply());
		config.apply();
	}

	private String read(String path, String name) throws Exception {
		// A fresh object leaves out changes still pending in the test's own object, and getValue
		// is turned into text, so booleans and numbers compare as strings such as "true" or
		// "75.0".
		return load(path).getProperty(path, name).getValue().toString();
	}

	@Test
	public void serviceStarterScreen() throws Exception {
		// One object with all three paths is given to two new factories in turn, so the second
		// edit starts from what the first applied.
		ConfigurationObject config = load("AvidServiceStarterServiceSettings", "AvidAmazonEC2Settings", "InvalidIPAddressPrefixes");
		edit(new AvidServiceStarterServiceConfigUIFactory(config), config, "Check for proper DNS registration");
		assertEquals("true", read("AvidServiceStarterServiceSettings", "CheckDNSRegistration"));
		edit(new AvidServiceStarterServiceConfigUIFactory(config), config, "Start services once");
		// Clicking "Start services once" is expected to store AutomaticStartType as 0.
		assertEquals("0", read("AvidServiceStarterServiceSettings", "AutomaticStartType"));
	}

	@Test
	public void timeSyncScreen() throws Exception {
		ConfigurationObject config = load("TimeSyncSettings");
		JPanel panel = new AvidTimeSynchronizationServiceConfigUIFactory(config).getUI();
		edit(panel, config, "Slave Mode");
		assertEquals("Slave", read("TimeSyncSettings", "OperationMode"));
		((IConfigurationUI) panel).reset();
		// The reset runs on the same panel after Slave was applied; the second edit must then
		// store Master over it.
		edit(panel, config, "Master Mode");
		assertEquals("Master", read("TimeSyncSettings", "OperationMode"));
	}

	@Test
	public void lookupScreen() throws Exception {
		ConfigurationObject config = load(ConfigurationConstants.LOOKUP_PATH, ConfigurationConstants.ULS_SERVERS_PATH);
		JPanel panel = new AvidLookupServiceConfigUIFactory(config).getUI();
		edit(panel, config, "Allow Events to be sent via RMI");
		assertEquals("true", read(ConfigurationConstants.LOOKUP_PATH, ConfigurationConstants.LOOKUP_SENDEVENTSVIARMI));
		((IConfigurationUI) panel).reset();
		// The same check box is clicked again after a reset; the test expects the box to show the
		// applied true, so this click turns it off and false is stored.
		edit(panel, config, "Allow Events to be sent via RMI");
		assertEquals("false", read(ConfigurationConstants.LOOKUP_PATH, ConfigurationConstants.LOOKUP_SENDEVENTSVIARMI));
	}

	@Test
	public void diskHealthScreen() throws Exception {
		// The object is built for one path, so autoLoad and addProperty here take no path
		// argument.
		ConfigurationObject config = new ConfigurationObject(DiskConstants.PATH, m_store);
		config.autoLoad();
		// The four thresholds are seeded so the panel has values to show; the warning field is
		// then found by startsWith, which matches "80" or "80.0" and none of the other values.
		config.addProperty(DiskConstants.s_DISK_TIME_WARNING_KEY, 80f);
		config.addProperty(DiskConstants.s_DISK_TIME_CRITICAL_KEY, 95f);
		config.addProperty(DiskConstants.s_FREE_SPACE_WARNING_KEY, 20f);
		config.addProperty(DiskConstants.s_FREE_SPACE_CRITICAL_KEY, 5f);
		JPanel panel = new DiskConfigUIFactory(config, "disk").getUI();
		find(panel, JTextField.class, "80").setText("75");
		assertTrue(((IConfigurationUI) panel).apply());
		config.apply();
		// The typed "75" is stored as a float and reads back as "75.0".
		assertEquals("75.0", read(DiskConstants.PATH, DiskConstants.s_DISK_TIME_WARNING_KEY));
	}

	@Test
	public void administratorScreen() throws Exception {
		ConfigurationObject config = load("administratorsettings");
		JPanel panel = new AdministratorSettingsConfigUIFactory(config).getUI();
		// The store is empty, so the test expects the panel to show Administrator as the username.
		find(panel, JTextField.class, "Administrator").setText("operator");
		assertTrue(((IConfigurationUI) panel).apply());
		config.apply();
		assertEquals("operator", read("administratorsettings", "AdministratorUsername"));
	}

	@Test
	public void administratorPasswordIsKeptWhenTypingIsUndoneByReset() throws Exception {
		ConfigurationObject config = load("administratorsettings");
		// A known username and digest are applied first, so the panel opens with a stored
		// password.
		config.addProperty("administratorsettings", "AdministratorUsername", "Administrator");
		String digest = PasswordEncryption.encrypt("secret");
		config.addProperty("administratorsettings", "AdministratorPasswordDigest", digest);
		config.apply();
		JPanel panel = new AdministratorSettingsConfigUIFactory(config).getUI();
		JPasswordField password = find(panel, JPasswordField.class, "");
		// Each key listener is called with a typed 'x', the notice a keystroke would give, without
		// a window being shown.
		for (KeyListener l : password.getKeyListeners()) {
			l.keyTyped(new KeyEvent(password, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
		}
		((IConfigurationUI) panel).reset();
		// After the reset, apply must leave the stored digest as it was rather than take a new one
		// from the field.
		assertTrue(((IConfigurationUI) panel).apply());
		config.apply();
		assertEquals(digest, read("administratorsettings", "AdministratorPasswordDigest"));
	}

	@Test
	public void administratorPasswordIsStoredSaltedNotAsItsPlainHash() throws Exception {
		// Each round uses a new object and panel on the same store and types the same password.
		String[] stored = new String[2];
		for (int i = 0; i < 2; i++) {
			ConfigurationObject config = load("administratorsettings");
			JPanel panel = new AdministratorSettingsConfigUIFactory(config).getUI();
			for (Component c : panel.getComponents()) {
				// Only the panel's direct children are set; find below searches deeper and expects
				// one field to hold "secret".
				if (c instanceof JPasswordField) ((JPasswordField) c).setText("secret");
			}
			JPasswordField password = find(panel, JPasswordField.class, "secret");
			for (KeyListener l : password.getKeyListeners()) {
				// The listeners hear a typed 't', but the field's text is not changed by it, so
				// "secret" is what gets applied.
				l.keyTyped(new KeyEvent(password, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 't'));
			}
			assertTrue(((IConfigurationUI) panel).apply());
			config.apply();
			stored[i] = read("administratorsettings", "AdministratorPasswordDigest");
		}
		// the SHA-256 of "secret": a fast unsalted hash gave this value each time
		assertNotEquals("2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b", stored[0]);
		// Two stores of the same password must give different digests.
		assertNotEquals(stored[0], stored[1]);
	}
}
