/*
 * Puts caller-supplied defaults under a Jini Configuration. The defaulted forms route to the
 * five-argument getEntry, which asks the wrapped configuration with NO_DEFAULT and turns a missing
 * entry into the default.
 */
package com.dratetro.ummd;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.NoSuchEntryException;

/**
 * The service configuration with the media indexer's defaults beneath it: an entry the service
 * configuration lacks gives the default the caller names.
 */
public class UMMDAggregatedConfiguration implements Configuration {

	private final Configuration m_configuration;

	public UMMDAggregatedConfiguration(Configuration configuration) {
		m_configuration = configuration;
	}

	public Object getEntry(String component, String name, Class type) throws ConfigurationException {
		// There is no default on this path: a missing entry throws NoSuchEntryException to the
		// caller.
		return m_configuration.getEntry(component, name, type);
	}

	public Object getEntry(String component, String name, Class type, Object defaultValue) throws ConfigurationException {
		return getEntry(component, name, type, defaultValue, Configuration.NO_DATA);
	}

	public Object getEntry(String component, String name, Class type, Object defaultValue, Object data)
			throws ConfigurationException {
		// With no wrapped configuration, every defaulted lookup gives the default.
		if (m_configuration == null) return defaultValue;
		try {
			// NO_DEFAULT makes a missing entry throw NoSuchEntryException, which is caught below.
			// Any other ConfigurationException still reaches the caller.
			return m_configuration.getEntry(component, name, type, Configuration.NO_DEFAULT, data);
		} catch (NoSuchEntryException e) {
			return defaultValue;
		}
	}
}
