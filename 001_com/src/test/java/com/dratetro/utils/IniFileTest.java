/*
 * Tests IniFile twice: a file created from defaults text in a temporary folder is read, changed,
 * saved and opened again, and the integer getter is fed malformed text. Reopening passes different
 * defaults text, yet the saved values win and CreatedNew turns false because the file already
 * exists.
 */
package com.dratetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void settingsRoundTripThroughTheFile() throws Exception {
		String path = new File(tmp.getRoot(), "broker.ini").getPath();
		IniFile ini = new IniFile(path, "@1%iMax_Jobs=4\r\n@2%bAuto_Purge=TRUE\r\n");
		assertTrue(ini.CreatedNew());
		assertEquals(4, ini.GetIntValue("@1%iMax_Jobs"));
		assertTrue(ini.GetBooleanValue("@2%bAuto_Purge"));

		ini.SetValue("@1%iMax_Jobs", "12");
		ini.SetBooleanValue("@2%bAuto_Purge", false);
		ini.SetValue("@3%tName", "broker one");
		// Removing a key that was never set must not throw, and the key stays absent after the
		// reload.
		ini.RemoveProperty("@9%tGone");
		ini.Save();

		IniFile reloaded = new IniFile(path, "@1%iMax_Jobs=4\r\n");
		assertFalse(reloaded.CreatedNew());
		assertEquals(12, reloaded.GetIntValue("@1%iMax_Jobs"));
		assertFalse(reloaded.GetBooleanValue("@2%bAuto_Purge"));
		assertEquals("broker one", reloaded.GetValue("@3%tName"));
		assertNull(reloaded.GetValue("@9%tGone"));
	}

	@Test
	public void intValuesRejectSignsAndLetters() {
		IniFile ini = new IniFile();
		ini.SetValue("a", "-5");
		ini.SetValue("b", "4x");
		ini.SetValue("c", "");
		// A leading minus, a trailing letter, an empty value and a missing key all read as -1, so
		// a negative number cannot be read back.
		assertEquals(-1, ini.GetIntValue("a"));
		assertEquals(-1, ini.GetIntValue("b"));
		assertEquals(-1, ini.GetIntValue("c"));
		assertEquals(-1, ini.GetIntValue("missing"));
	}
}
