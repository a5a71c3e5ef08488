/*
 * Keeps one process-wide configuration, wrapped in UMMDAggregatedConfiguration and guarded by a
 * lock on this class. getConfigurationInstance builds it lazily from a ServiceConfiguration, and
 * setConfiguration replaces or clears it. getEntryFromConfiguration reads typed entries and falls
 * back to the given default on any failure.
 */
package com.dratetro.ummd;

import com.dratetro.workgroup.remoting.ServiceConfiguration;

import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

/**
 * Class which holds singleton access to the current service configuration instance.
 */
public class ServiceConfigurationFactory {
	private static Logger s_logger = Logger.getLogger(ServiceConfigurationFactory.class.getName());
	private static UMMDAggregatedConfiguration s_serviceConfig = null;

	public static Configuration
	getConfigurationInstance() {
		synchronized(ServiceConfigurationFactory.class) {
			if(s_serviceConfig != null){
				// return the cached instance
				return s_serviceConfig;
			} else {
				// If construction throws, the field stays null, so null is returned here and the
				// next call tries again.
				try {
					s_serviceConfig = new UMMDAggregatedConfiguration(
							new ServiceConfiguration(null));
				} catch (ConfigurationException e) {
					s_logger.warning(
							"Unable to retrieve service configuration. "
							+"Using defaults. Message="
							+e.getMessage()
					);
				}
				return s_serviceConfig;
			}
		}
	}

	public static void
	setConfiguration(Configuration config) {

		synchronized(ServiceConfigurationFactory.class) {
			// Null clears the cached instance, so the next getConfigurationInstance call rebuilds
			// it from a new ServiceConfiguration.
			s_serviceConfig
			= config == null
			? null
			: new UMMDAggregatedConfiguration(config);
		}
	}

	public static <T> T
	getEntryFromConfiguration(
			String component,
			String name,
			Class<T> type,
			T defaultValue) {
		return getEntryFromConfiguration(getConfigurationInstance(), component, name, type, defaultValue);
	}

	public static <T> T
	getEntryFromConfiguration(
			Configuration conf,
			String component,
			String name,
			Class<T> type,
			T defaultValue) {
		T value;
		if(conf != null) {
			try {
				// Any exception from getEntry, such as a missing or mistyped entry, yields
				// defaultValue instead of propagating.
				value = (T)conf.getEntry(component, name, type, defaultValue);
			} catch(Exception ex) {
				s_logger.warning("Failed to read the configuration value. Will use the default value.");
				value = defaultValue;
			}
		} else {
			value = defaultValue;

			s_logger.severe("Configuration is null. Will use the default value.");
		}

		return value;
	}
}
