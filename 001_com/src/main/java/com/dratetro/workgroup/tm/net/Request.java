package com.dratetro.workgroup.tm.net;

import java.util.Iterator;

/**
 *  Interface for a request, consisting of a command, a
 *  set of named parameters, and an optional payload (which may be
 *  empty).
 */

public interface Request
{

    /**
     * Set the request command
     *
     * @param cmd   The new request command
     */
    public void setCommand(String cmd);

    /**
     * Get the request command
     *
     * @return  The current request command
     */
    public String getCommand();

    /**
     * Set a parameter, name and value
     *
     * @param paramName   The parameter name (must not be null)
     * @param paramValue The parameter value (must not be null)
     */
    public void setParameter(String paramName, String paramValue);

    /**
     * Get the value of a parameter
     *
     * @param paramName   The parameter name
     * @return           The parameter value
     */
    public String getParameter(String paramName);

    /**
     * Get an iterator that walks through all current parameter keys.
     *
     * @return  An iterator that walks through all current parameter keys.
     */
    public Iterator parameterKeysIterator();

    /**
     * Clear all parameters
     */
    public void clearAllParameters();

    /**
     * Set the payload for the request
     *
     * @param data The payload, which may be null
     */
    public void setPayload(byte[] data);

    /**
     * Get the payload for the request, if any
     *
     * @return  The payload, which will be null if the request doesn't have one
     */
    public byte[] getPayload();
}
