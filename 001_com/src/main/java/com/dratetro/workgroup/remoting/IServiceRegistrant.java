package com.dratetro.workgroup.remoting;

/**
 * A service that publishes itself in the workgroup.
 */
public interface IServiceRegistrant
{
    /** Thrown when a service cannot be published. */
    public static class RegistrationException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public RegistrationException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    /**
     * Publishes the service with its entries to the workgroup's lookup services.
     */
    void register() throws RegistrationException;

    /**
     * Withdraws the service from the workgroup.
     */
    void unregister();

    void addListener(IRegistrationListener listener);
}
