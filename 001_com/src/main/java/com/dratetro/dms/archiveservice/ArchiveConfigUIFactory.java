/*
 * Supplies the configuration service with a named entry and a settings panel for one shared
 * configuration object.
 */
package com.dratetro.dms.archiveservice;

import com.dratetro.dms.MoveMediaService.MediaConfigPanel;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;

import javax.swing.JPanel;

public class ArchiveConfigUIFactory implements IConfigurationFactory {

	ConfigurationObject configObject;

	public ArchiveConfigUIFactory(ConfigurationObject configObject) {
		this.configObject = configObject;
	}

	public JPanel getUI() {
		// Each call builds a fresh panel, but all of them edit the object currently held.
		return new MediaConfigPanel(configObject);
	}

	public String getName() {
		return "Avid Archive Service Setting"; 
	}

	public IConfigurationObject getConfigurationObject() {
		return configObject;
	}

	/**
	 * Replacing the object changes what later getUI and getConfigurationObject calls use.
	 */
	public void setConfigurationObject(ConfigurationObject configObject) {
		this.configObject = configObject;
	
	}
}
