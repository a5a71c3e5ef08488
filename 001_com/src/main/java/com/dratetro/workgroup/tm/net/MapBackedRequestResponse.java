package com.dratetro.workgroup.tm.net;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An implementation of the Request and Response interfaces that is
 * backed by a Map.
 */
public class MapBackedRequestResponse implements Request, Response, Serializable
{
    /** Request/response parameters stored by parameter name */
    private Map mParms = new HashMap();

    /** Response only: The response status (default is unknown) */
    private int mResponseStatus = STATUS_UNKNOWN;

    /** Response only: The response message (default is unknown) */
    private String mResponseMsg = "UNKNOWN";

    /** Request or response only: THe request/response payload */
    private byte[] mBody;

    /** Request only: The request command */
    private String mCommand;

    /**
     * Clear all parameters
     */
    public void clearAllParameters()
    {
        mParms.clear();
    }

    /**
     * Get a parameter value.
     *
     * @param paramName     The parameter name
     * @return              The parameter value
     */
    public String getParameter(String paramName)
    {
        return(String)mParms.get(paramName);
    }

    /**
     * Get the response status
     *
     * @return  Get the response status
     */
    public int getStatus()
    {
        return mResponseStatus;
    }

    /**
     * Set the request command
     *
     * @param cmd The command to set
     */
    public void setCommand(String cmd)
    {
        mCommand = cmd;
    }

    /**
     * Set a parameter value
     *
     * @param paramName The parameter name
     * @param paramValue    The parameter value
     */
    public void setParameter(String paramName, String paramValue)
    {
        mParms.put(paramName, paramValue);
    }

    /**
     * Get the request command
     *
     * @return The current command
     */
    public String getCommand()
    {
        return mCommand;
    }

    /**
     * Set the response status
     *
     * @param s The response status
     */
    public void setStatus(int s)
    {
        mResponseStatus = s;
    }

    /**
     * Returns an iterator that walks through all current parameter keys
     *
     * @return An iterator that walks through all current parameter keys
     */
    public Iterator parameterKeysIterator()
    {
        return mParms.keySet().iterator();
    }

    /**
     * Get the request or response payload
     *
     * @return  The payload bytes
     */
    public byte[] getPayload()
    {
        return mBody;
    }

    /**
     * Set the request or response payload
     *
     * @param data  The payload bytes
     */
    public void setPayload(byte[] data)
    {
        mBody = data;
    }

    /**
     * Get the response message (if any)
     *
     * @return  The response message
     */
    public String getMessage()
    {
        return mResponseMsg;
    }

    /**
     * Set the response message
     *
     * @param msg   The response message
     */
    public void setMessage(String msg)
    {
        mResponseMsg = msg;
    }

    /**
     * Get the response payload as a string
     *
     * @return  The payload as a string
     */
    public String getPayloadString()
    {
        if(mBody == null)
        {
            // no payload came (an empty list)
            return "";
        }
        try
        {
            return new String(mBody, "UTF-8");
        }
        catch(UnsupportedEncodingException exc)
        {
            // This will never happen.
            return "";
        }
    }
}
