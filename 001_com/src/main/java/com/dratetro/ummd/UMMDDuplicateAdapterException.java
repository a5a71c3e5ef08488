package com.dratetro.ummd;

/**
 * Exception thrown when an attempt is made to register an adapter with an name that is already registered.
 * 
 */
public class UMMDDuplicateAdapterException extends IllegalArgumentException {

    private static final long serialVersionUID = 263768984283798847L;

    /**
     * Unchecked, since it extends IllegalArgumentException, so callers need not declare it.
     */
    public UMMDDuplicateAdapterException(String message)
    {
        super(message);
    }
}
