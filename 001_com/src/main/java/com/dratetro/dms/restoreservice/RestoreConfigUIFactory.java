/*
 * Wraps one ConfigurationObject for the configuration machinery. getUI builds a new
 * MediaConfigPanel over the held object on each call, and getConfigurationObject returns that same
 * object, which RestoreAIFProvider.update then applies and syncs.
 */
package com.dratetro.dms.restoreservice;

import com.dratetro.dms.MoveMediaService.MediaConfigPanel;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;

import javax.swing.JPanel;

/**
 * Creates the Restore Service configuration pane.
 * 
 */
public class RestoreConfigUIFactory implements IConfigurationFactory {

    ConfigurationObject m_ConfigurationObject;

    public RestoreConfigUIFactory(ConfigurationObject pConfigurationObject) {
        m_ConfigurationObject = pConfigurationObject;
    }

    public JPanel getUI() {
        return new MediaConfigPanel(m_ConfigurationObject);     
    }

    public String getName() {
        return "Avid Restore Service Setting";
    }

    public IConfigurationObject getConfigurationObject() {
        return m_ConfigurationObject;
    }

    /**
     * After this call, later getUI and getConfigurationObject calls use the new object; panels
     * built earlier were given the old one.
     */
    public void setConfigurationObject( ConfigurationObject pConfigurationObject ) {
        m_ConfigurationObject = pConfigurationObject;
    }

}
