/*
 * Builds a settings dialog from properties in which two keys share the @2 prefix, then checks that
 * the properties the dialog returns still hold the @1 key's value before disposing it.
 */
package com.dratetro.utils;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

public class IniDialogTest {

	@Test
	public void twoKeysAtOnePositionStillBuildTheDialog() {
		Properties props = new Properties();
		props.setProperty("@1%tBroker_Name", "main");
		props.setProperty("@2%?Client_Notification_Timeout_Ms", "1000");
		props.setProperty("@2%?Use_HyperSQL", "TRUE");
		props.setProperty("@3%bAuto_Purge", "TRUE");
		IniDialog dialog = new IniDialog(null, props, "Settings", null);
		assertEquals("main", dialog.GetProperties().getProperty("@1%tBroker_Name"));
		dialog.dispose();
	}
}
