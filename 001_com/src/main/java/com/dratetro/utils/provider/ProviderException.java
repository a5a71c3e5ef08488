package com.dratetro.utils.provider;

/**
 * A failure of a provider's engine; the detail, when given, says why.
 */
public class ProviderException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String iDetail;

    public ProviderException(String message)
    {
        this(message, null);
    }

    public ProviderException(String message, String detail)
    {
        super(detail == null ? message : message + ": " + detail);
        iDetail = detail;
    }

    public String GetDetail()
    {
        return iDetail;
    }
}
