package com.dratetro.workgroup.tm.net;

import java.util.Iterator;

/**
 * Interface for a response, consisting of a status and message, a set
 * of named parameters, and an optional payload (which may be empty).
 */
public interface Response
{
    /** Response status returned on success */
    public static final int STATUS_OK = 200;

    /** Invalid status */
    public static final int STATUS_UNKNOWN = 0;

    /** Response status if the PWT for a composition is in use */
    public static final int STATUS_PWT_IN_USE = 300;

    /** Response status if the current workgroup user does not have
    permission to perform the operation */
    public static final int STATUS_NO_PERMISSION = 301;

    /** Response status returned for a not-supported operation */
    public static final int STATUS_NOT_SUPPORTED = 302;

    /** Response status returned if the item for which status was
        requested was not found */
    public static final int STATUS_NOT_FOUND = 303;

    /** Response status returned for a bad request */
    public static final int STATUS_BAD_REQUEST = 400;

    /** Response status returned for a bad request method */
    public static final int STATUS_BAD_METHOD = 401;

    /** Response status returned for a bad request protocol */
    public static final int STATUS_BAD_PROTOCOL = 402;

    /** Response status returned for a bad request version */
    public static final int STATUS_BAD_VERSION = 403;

    /** Response status returned for a bad compositionID */
    public static final int STATUS_BAD_COMPOSITON = 404;

    /** Response status if a clip already exists at a particular
        location when playing catchup with a sender transfer session */
    public static final int STATUS_ITEM_EXISTS = 405;

    /** Response status returned for a frame sender error */
    public static final int STATUS_FRAME_SENDER = 410;

    /** Response status if you provide an invalid bin or composition
        name when transferring between AAF/OMF files. */
    public static final int STATUS_INVALID_NAME = 415;

    /** Response status if there is no disk space available
        when transferring between AAF/OMF files. */
    public static final int STATUS_NO_DISK_SPACE = 420;

    /** Response status if any media in a track in a composition
        cannot be exported once the bin is flattened
        when transferring between AAF/OMF files. */
    public static final int STATUS_BAD_MEDIA_FORMAT = 425;

    /** Response status if there is an error with metadata.
        Can include metadata syncing errors and errors associated
        with adding marks to Avid mediafiles. */
    public static final int STATUS_METADATA_ERROR = 430;

    /** Response status returned when the server throws an
        unexpected internal exception */
    public static final int STATUS_INTERNAL_ERROR = 500;

    /** Response status returned when the server generates a
        policy violation for incoming transfer. */
    public static final int STATUS_DENIED_FOR_INCOMING = 501;

    /** Response status returned for an unsupported protocol command */
    public static final int STATUS_NOT_IMPLEMENTED = 502;

    /**
     * Enumeration of transfer manager response status codes
     */
    public static class ResponseStatus
    {
        private ResponseStatus()
        {
            // Prevent instantiation
        }
    }

    /**
     * Get the status code for the response.
     *
     * @return  The status code for the response.
     */
    public int getStatus();

    /**
     * Set the status code for the response.
     *
     * @param statusCode  The status code for the response.
     */
    public void setStatus(int statusCode);

    /**
     * Get a human-readable description of the response.
     *
     * @return  A human-readable description of the response.
     */
    public String getMessage();

    /**
     * Set the human-readable description of the response.
     *
     * @param message   The human-readable description of the response.
     */
    public void setMessage(String message);

    /**
     * Set the payload from byte array
     *
     * @param data The payload
     */
    public void setPayload(byte[] data);

    /**
     * Get the payload, or null if none
     *
     * @return The payload, or null if none
     */
    public byte[] getPayload();

    /**
     * Get the payload as a UTF-8 string.
     *
     * @return  The payload as a UTF-8 string.
     */
    public String getPayloadString();

    /**
     * Set a parameter, name and value
     *
     * @param paramName   The parameter name
     * @param paramValue The parameter value
     */
    public void setParameter(String paramName, String paramValue);

    /**
     * Get a parameter value
     *
     * @param paramName   The parameter name
     *
     * @return      The parameter value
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


}
