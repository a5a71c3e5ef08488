/*
 * Adapts a media settings object to the configuration-factory interface: it gives the settings
 * page a fixed name, returns the object, and builds a MediaConfigPanel over it.
 */
package com.dratetro.dms.CopyMediaService;

import com.dratetro.dms.MoveMediaService.MediaConfigPanel;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;

import javax.swing.JPanel;

public class CopyMediaConfigUIFactory implements IConfigurationFactory {

    ConfigurationObject configObject;

    public CopyMediaConfigUIFactory(ConfigurationObject configObject) {
        this.configObject = configObject;
    }

    public JPanel getUI() {

        // A new panel is built on each call, and every one edits the same held object.
        return new MediaConfigPanel(configObject);
    }

    public String getName() {

        return "Copy Media Service Setting";
    }

    public IConfigurationObject getConfigurationObject() {
        return configObject;
    }

    public void setConfigurationObject(ConfigurationObject configObject) {
        this.configObject = configObject;
    }

}
