package com.dratetro.workgroup.configuration;

/**
 * Thrown when configuration values cannot be loaded from or written to the store.
 */
public class ConfigurationServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ConfigurationServiceException(String message)
    {
        super(message);
    }

    public ConfigurationServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
