package com.dratetro.dms.MoveMediaService;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;

import javax.swing.JPanel;

/**
 * This class allows our MoveService to register a Service Configuration Panel Factory with the 
 * configuration service. 
 */
public class MoveMediaConfigUIFactory implements IConfigurationFactory {

	   ConfigurationObject	configuration;
	   
	   public MoveMediaConfigUIFactory(ConfigurationObject configuration) {
	       this.configuration = configuration;
	   }
	   
	   /**
	    * Each call builds a new panel over the same ConfigurationObject, so edits from every panel
	    * land in one object.
	    */
	   public JPanel getUI() {
	       // Create our configuration UI here.
	       return new MediaConfigPanel(configuration);
	   }
	   
	   public String getName() {
	        return "Move Media Service Setting";
	   }

	   public IConfigurationObject getConfigurationObject() { return this.configuration; }
	   /**
	    * Replacing the object affects only panels built afterwards.
	    */
	   public void setConfigurationObject(ConfigurationObject configuration) { this.configuration = configuration; }
}
